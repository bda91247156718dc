package ca.syberia.util.channelpath;

import java.util.regex.Pattern;

public class ChannelPathPatterns
{
    private ChannelPathPatterns() {}

    /**
     * Creates a pattern of the form {@code NET.STA.LOC.CHA} where each field may use {@code *} (any characters) and
     * {@code ?} (one character).
     */
    public static ChannelPathPattern createChannelPathPattern(String pattern)
    {
        final StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
        {
            if (c == '*')
            {
                regex.append("[^.]*");
            }
            else if (c == '?')
            {
                regex.append("[^.]");
            }
            else
            {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        final Pattern compiled = Pattern.compile(regex.toString());
        return channelPath -> channelPath != null && compiled.matcher(channelPath.getPath()).matches();
    }
}
