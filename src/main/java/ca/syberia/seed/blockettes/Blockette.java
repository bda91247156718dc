package ca.syberia.seed.blockettes;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Locale;

/**
 * The text of one SEED control blockette: a reader of its fields in order, and the formats to write them.
 * A blockette starts with its type (3 digits) and its whole length (4 digits); variable fields end with {@code ~}.
 */
public class Blockette
{
    public static final int HEADER_LENGTH = 7;

    private static final char VARIABLE_FIELD_END = '~';
    /**
     * A double, so parseTime computes in floating point and large day counts cannot overflow int.
     */
    private static final double SECONDS_PER_DAY = 86400;
    /**
     * Multipliers for the hour, minute and second fields, which are the third to fifth fields of a
     * time.
     */
    private static final double[] SECONDS_PER_TIME_FIELD = { 3600, 60, 1 };

    private final String m_text;
    /**
     * Fields are read only in order, starting after the 7-character type and length. The position
     * only moves forward.
     */
    private int m_position = HEADER_LENGTH;

    public Blockette(String text)
    {
        m_text = text;
    }

    public int getType()
    {
        return Integer.parseInt(m_text.substring(0, 3));
    }

    /**
     * @return the next fixed-width field.
     */
    public String fixed(int width)
    {
        // Reading past the end of the text throws StringIndexOutOfBoundsException.
        m_position += width;
        return m_text.substring(m_position - width, m_position);
    }

    public int integer(int width)
    {
        // Trimmed so space-padded numbers parse. A blank field throws NumberFormatException.
        return Integer.parseInt(fixed(width).trim());
    }

    public double number(int width)
    {
        return Double.parseDouble(fixed(width).trim());
    }

    /**
     * @return the next variable-length field, without its end mark.
     */
    public String variable()
    {
        // Without a following '~', indexOf gives -1 and substring throws. The position then moves
        // past the mark.
        final int end = m_text.indexOf(VARIABLE_FIELD_END, m_position);
        final String field = m_text.substring(m_position, end);
        m_position = end + 1;
        return field;
    }

    @Override
    public String toString()
    {
        return m_text;
    }

    /**
     * Joins the fields of a blockette behind its type and length.
     */
    public static String create(int type, String... fields)
    {
        final String body = String.join("", fields);
        // The length counts the 7-character header, so a 10-character body of type 33 starts with
        // "0330017". %04d does not cut, so a length over 9999 takes five digits.
        return formatInteger(type, 3) + formatInteger(body.length() + HEADER_LENGTH, 4) + body;
    }

    public static String formatInteger(int value, int width)
    {
        // Zero-padded to the width, sign included: formatInteger(-5, 3) gives "-05".
        return String.format(Locale.ROOT, "%0" + width + "d", value);
    }

    public static String formatNumber(String format, double value)
    {
        return String.format(Locale.ROOT, format, value);
    }

    /**
     * @return the text left-aligned in a fixed field of the given width, cut where longer.
     */
    public static String formatFixed(String text, int width)
    {
        // Pads with spaces on the right and cuts at the width: ("AB", 4) gives "AB  ".
        return String.format("%-" + width + "." + width + "s", text);
    }

    public static String formatVariable(String text)
    {
        return text + VARIABLE_FIELD_END;
    }

    /**
     * @param seconds seconds since 1970.
     * @return the time as a variable field {@code YYYY,DDD,HH:MM:SS.FFFF~}.
     */
    public static String formatTime(double seconds)
    {
        // Rounding comes before splitting off whole seconds, so 59.99996 s carries into the next
        // minute instead of printing "60.0000".
        seconds = Math.round(seconds * 10000) / 10000.0;
        // floor keeps the fraction positive before 1970: -0.5 gives 1969,365,23:59:59.5000.
        final long whole = (long) Math.floor(seconds);
        final LocalDateTime time = LocalDateTime.ofEpochSecond(whole, 0, ZoneOffset.UTC);
        // %07.4f pads seconds to two digits: 5.25 prints as "05.2500".
        return formatVariable(String.format(Locale.ROOT, "%04d,%03d,%02d:%02d:%07.4f", time.getYear(), time.getDayOfYear(),
                                            time.getHour(), time.getMinute(), time.getSecond() + (seconds - whole)));
    }

    /**
     * @param time a SEED time {@code YYYY,DDD[,HH[:MM[:SS[.FFFF]]]]}.
     * @return seconds since 1970.
     */
    public static double parseTime(String time)
    {
        // Year and day are required. More than five fields overrun SECONDS_PER_TIME_FIELD.
        // "2010,001,01:30" gives 14610 days × 86400 + 3600 + 1800 = 1262309400.
        final String[] fields = time.split("[,:]");
        double seconds = SECONDS_PER_DAY
                         * LocalDate.ofYearDay(Integer.parseInt(fields[0]), Integer.parseInt(fields[1])).toEpochDay();
        for (int i = 2; i < fields.length; i++)
        {
            seconds += Double.parseDouble(fields[i]) * SECONDS_PER_TIME_FIELD[i - 2];
        }
        return seconds;
    }
}
