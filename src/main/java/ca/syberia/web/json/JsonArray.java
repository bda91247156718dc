package ca.syberia.web.json;

import org.json.JSONArray;

/**
 * A JSON array over {@code org.json}; changes go to the array that holds it.
 */
public class JsonArray
{
    private final JSONArray m_array;

    public JsonArray()
    {
        this(new JSONArray());
    }

    JsonArray(JSONArray array)
    {
        m_array = array;
    }

    JSONArray toJSONArray()
    {
        return m_array;
    }

    public int length()
    {
        return m_array.length();
    }

    public JsonObject getJsonObject(int index)
    {
        return new JsonObject(m_array.getJSONObject(index));
    }

    public JsonArray put(Object value)
    {
        m_array.put(JsonObject.unwrap(value));
        return this;
    }
}
