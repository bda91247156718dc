package ca.syberia.range;

/**
 * A range of time in nanoseconds since 1970.
 */
public interface TimeRange
{
    long getStart();

    long getEnd();

    /**
     * @return true when the given range lies entirely inside this one.
     */
    boolean contains(TimeRange range);
}
