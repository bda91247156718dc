/*
 * Holds one shared DateFormatter for strict ISO 8601 UTC times with milliseconds and a literal Z.
 */
package ca.syberia.util;

public class DateFormats
{
    private static final DateFormatter ISO8601_STRICT_WITH_MILLIS = new DateFormatter("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private DateFormats() {}

    public static DateFormatter getISO8601StrictWithMillis()
    {
        return ISO8601_STRICT_WITH_MILLIS;
    }
}
