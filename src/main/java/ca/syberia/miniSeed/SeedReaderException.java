package ca.syberia.miniSeed;

/**
 * Thrown when a SEED volume cannot be read.
 */
public class SeedReaderException extends Exception
{
    public SeedReaderException(String message)
    {
        super(message);
    }
}
