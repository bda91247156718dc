/*
 * Converts between seconds as a double and nanoseconds as a long, both counted since 1970.
 */
package ca.syberia.util;

/**
 * Conversions between seconds and nanoseconds since 1970.
 */
public class Time
{
    private static final double NANOS_PER_SECOND = 1e9;

    private Time() {}

    public static double nanosToSeconds(long nanos)
    {
        return nanos / NANOS_PER_SECOND;
    }

    public static long secondsToNanos(double seconds)
    {
        // Rounds to the nearest nanosecond: 1.5 seconds gives 1500000000.
        return Math.round(seconds * NANOS_PER_SECOND);
    }
}
