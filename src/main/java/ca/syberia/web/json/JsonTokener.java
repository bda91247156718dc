package ca.syberia.web.json;

import org.json.JSONTokener;

/**
 * Reads JSON text, over {@code org.json}.
 */
public class JsonTokener extends JSONTokener
{
    public JsonTokener(String text)
    {
        super(text);
    }
}
