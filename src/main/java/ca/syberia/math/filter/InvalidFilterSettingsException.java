package ca.syberia.math.filter;

/**
 * Thrown when the settings of a filter do not allow the asked computation.
 */
public class InvalidFilterSettingsException extends Exception
{
    public InvalidFilterSettingsException(String message)
    {
        super(message);
    }
}
