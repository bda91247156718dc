package ca.syberia.util;

public class StringHelper
{
    private StringHelper() {}

    /**
     * @return true when the text is null or has no characters.
     */
    public static boolean isEmpty(String text)
    {
        return text == null || text.isEmpty();
    }

    /**
     * @return true when the text is null or holds only white space.
     */
    public static boolean isBlank(String text)
    {
        return text == null || text.trim().isEmpty();
    }
}
