package ca.syberia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats and parses dates in UTC with one strict pattern; times are seconds since 1970.
 */
public class DateFormatter
{
    private final String m_pattern;

    public DateFormatter(String pattern)
    {
        m_pattern = pattern;
    }

    public double parseToSeconds(String text) throws ParseException
    {
        return createFormat().parse(text).getTime() / 1000.0;
    }

    public String format(double seconds)
    {
        return createFormat().format(new Date(Math.round(seconds * 1000)));
    }

    // SimpleDateFormat is not thread safe: one for each call
    private SimpleDateFormat createFormat()
    {
        final SimpleDateFormat format = new SimpleDateFormat(m_pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
