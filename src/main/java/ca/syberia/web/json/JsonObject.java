package ca.syberia.web.json;

import java.text.ParseException;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object over {@code org.json}; the objects and arrays it hands out are views of its own contents.
 */
public class JsonObject
{
    public static final Object NULL = JSONObject.NULL;

    private final JSONObject m_object;

    public JsonObject()
    {
        this(new JSONObject());
    }

    JsonObject(JSONObject object)
    {
        m_object = object;
    }

    /**
     * @throws ParseException when the text is no JSON object.
     */
    public JsonObject(JsonTokener tokener) throws ParseException
    {
        try
        {
            m_object = new JSONObject(tokener);
        }
        catch (JSONException e)
        {
            final ParseException parseException = new ParseException(e.getMessage(), 0);
            parseException.initCause(e);
            throw parseException;
        }
    }

    /**
     * @throws NoSuchElementException when the key is missing.
     */
    public JsonArray getJSONArray(String key)
    {
        if (!m_object.has(key))
        {
            throw new NoSuchElementException("No JSON array " + key);
        }
        return new JsonArray(m_object.getJSONArray(key));
    }

    public JsonObject getJsonObject(String key)
    {
        return new JsonObject(m_object.getJSONObject(key));
    }

    public String getString(String key)
    {
        return m_object.getString(key);
    }

    public int getInt(String key)
    {
        return m_object.getInt(key);
    }

    public double getDouble(String key)
    {
        return m_object.getDouble(key);
    }

    public boolean has(String key)
    {
        return m_object.has(key);
    }

    /**
     * @return true when the key is missing or its value is null.
     */
    public boolean isNull(String key)
    {
        return m_object.isNull(key);
    }

    public JsonObject put(String key, Object value)
    {
        m_object.put(key, unwrap(value));
        return this;
    }

    public String toString(int indent)
    {
        return m_object.toString(indent);
    }

    static Object unwrap(Object value)
    {
        if (value instanceof JsonObject)
        {
            return ((JsonObject) value).m_object;
        }
        if (value instanceof JsonArray)
        {
            return ((JsonArray) value).toJSONArray();
        }
        return value;
    }
}
