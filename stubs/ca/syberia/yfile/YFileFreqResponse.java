package ca.syberia.yfile;

/*
 * Stand-in for the maker's Y-file response library: no served package reads the RSP (Y-file) response record, so
 * this reads its plain-text form, one field a line: the name padded to 19 columns, a description, " = ", the value;
 * "zero" and "pole" lines repeat, each with a real and an imaginary part.
 */

import ca.syberia.math.Complex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One RSP response record.
 */
public class YFileFreqResponse
{
    private static final String VALUE_SEPARATOR = " = ";

    private final Map<String, String> m_fields = new HashMap<String, String>();
    private final List<Complex> m_zeros = new ArrayList<Complex>();
    private final List<Complex> m_poles = new ArrayList<Complex>();
    private final Header m_header;

    public YFileFreqResponse(InputStream inputStream) throws IOException
    {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                final int separator = line.indexOf(VALUE_SEPARATOR);
                if (separator < 0)
                {
                    if (line.isBlank())
                    {
                        continue;
                    }
                    throw new IOException("Not an RSP field: " + line);
                }
                final String name = line.trim().split("\\s+", 2)[0];
                final String value = line.substring(separator + VALUE_SEPARATOR.length()).trim();
                if (name.equals("zero") || name.equals("pole"))
                {
                    final String[] parts = value.split("\\s+");
                    (name.equals("zero") ? m_zeros : m_poles).add(new Complex(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
                }
                else
                {
                    m_fields.put(name, value);
                }
            }
            m_header = new Header((long) getNumber("rtmStartDate"), (long) getNumber("rtmEndDate"),
                                  m_fields.get("szDescription"), m_fields.get("szDbComment"));
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
        {
            throw new IOException("Malformed RSP number", e);
        }
    }

    private double getNumber(String name)
    {
        final String value = m_fields.get(name);
        return (value == null) ? 0 : Double.parseDouble(value);
    }

    public Header getHeader() { return m_header; }

    public String getInputUnits() { return m_fields.get("szInputUnits"); }

    public double getGain() { return getNumber("rGain"); }

    public double getGainFreq() { return getNumber("rGainFreq"); }

    public double getSampleRate() { return getNumber("rSampleRate"); }

    public List<Complex> getZeros() { return m_zeros; }

    public List<Complex> getPoles() { return m_poles; }

    /**
     * The validity and descriptions of a record; dates in seconds since 1970, an end of 0 for an open one.
     */
    public static class Header
    {
        private final long m_startDate;
        private final long m_endDate;
        private final String m_description;
        private final String m_databaseComment;

        Header(long startDate, long endDate, String description, String databaseComment)
        {
            m_startDate = startDate;
            m_endDate = endDate;
            m_description = description;
            m_databaseComment = databaseComment;
        }

        public long getStartDate() { return m_startDate; }

        public long getEndDate() { return m_endDate; }

        public String getDescription() { return m_description; }

        public String getDatabaseComment() { return m_databaseComment; }
    }
}
