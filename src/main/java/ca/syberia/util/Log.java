/*
 * Funnels each level method into one private log call that picks a java.util.logging logger by the
 * source's class; verbose maps to FINE and debug to the lower FINER.
 */
package ca.syberia.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging through {@code java.util.logging}; the source is an object or a class, the number tells messages of a
 * source apart.
 */
public class Log
{
    private Log() {}

    public static void verbose(Object source, int id, String message)
    {
        log(source, Level.FINE, id, message, null);
    }

    public static void debug(Object source, int id, String message)
    {
        log(source, Level.FINER, id, message, null);
    }

    public static void warning(Object source, int id, String message)
    {
        log(source, Level.WARNING, id, message, null);
    }

    public static void warning(Object source, int id, String message, Throwable throwable)
    {
        log(source, Level.WARNING, id, message, throwable);
    }

    public static void error(Object source, int id, String message, Throwable throwable)
    {
        log(source, Level.SEVERE, id, message, throwable);
    }

    private static void log(Object source, Level level, int id, String message, Throwable throwable)
    {
        // A Class source is used as given and any other object by its runtime class, so a null
        // source throws NullPointerException; the message is prefixed with the id, e.g. id 7 and
        // "timeout" give "[7] timeout".
        final Class<?> sourceClass = (source instanceof Class) ? (Class<?>) source : source.getClass();
        Logger.getLogger(sourceClass.getName()).logp(level, sourceClass.getName(), null, "[" + id + "] " + message, throwable);
    }
}
