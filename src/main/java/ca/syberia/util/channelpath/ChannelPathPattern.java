package ca.syberia.util.channelpath;

/**
 * Tells which channel paths a pattern selects.
 */
public interface ChannelPathPattern
{
    boolean matchesChannelPath(ChannelPath channelPath);
}
