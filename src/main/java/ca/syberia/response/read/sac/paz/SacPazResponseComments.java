/*
 * Stores comment values by name, ignoring case, because each key is upper-cased both when stored
 * and when looked up.
 */
package ca.syberia.response.read.sac.paz;

import java.util.HashMap;
import java.util.Map;

public class SacPazResponseComments
{
	private final Map<String, String> m_comments;
	
	public SacPazResponseComments()
	{
		super();
		m_comments = new HashMap<String, String>();
	}
	
	public String getComment(final String key)
	{
		return m_comments.get(key.toUpperCase());
	}
	
	public void addComment(final String key, final String value)
	{
		// A key differing only in case replaces the earlier value.
		m_comments.put(key.toUpperCase(), value);
	}
}
