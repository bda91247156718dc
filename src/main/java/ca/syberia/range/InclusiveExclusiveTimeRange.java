/*
 * An immutable half-open time range in nanoseconds that tests whether another range lies inside it
 * and prints itself as ISO-8601 instants.
 */
package ca.syberia.range;

import java.time.Instant;

/**
 * The time range [start, end) in nanoseconds since 1970.
 */
public class InclusiveExclusiveTimeRange implements TimeRange
{
    private final long m_start;
    private final long m_end;

    public InclusiveExclusiveTimeRange(long start, long end)
    {
        m_start = start;
        m_end = end;
    }

    @Override
    public long getStart() { return m_start; }

    @Override
    public long getEnd() { return m_end; }

    @Override
    public boolean contains(TimeRange range)
    {
        // Both bounds compare with <=, so [10, 20) contains [10, 20) and [12, 15) but not [5, 15).
        return m_start <= range.getStart() && range.getEnd() <= m_end;
    }

    @Override
    public String toString()
    {
        return "[" + toText(m_start) + ", " + toText(m_end) + ")";
    }

    private static String toText(long nanos)
    {
        // floorDiv and floorMod keep the nanosecond part non-negative, so -1 ns prints as one
        // nanosecond before 1970.
        return Instant.ofEpochSecond(Math.floorDiv(nanos, 1000000000L), Math.floorMod(nanos, 1000000000L)).toString();
    }
}
