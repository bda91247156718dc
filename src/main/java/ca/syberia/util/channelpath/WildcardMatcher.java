package ca.syberia.util.channelpath;

public class WildcardMatcher
{
    private WildcardMatcher() {}

    /**
     * @return a pattern that matches every channel path.
     */
    public static ChannelPathPattern createChannelPathPattern()
    {
        return channelPath -> true;
    }
}
