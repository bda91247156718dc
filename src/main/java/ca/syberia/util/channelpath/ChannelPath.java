/*
 * Holds four channel codes and derives equality and hash from the dotted path string, so two
 * instances with the same codes are interchangeable as map keys.
 */
package ca.syberia.util.channelpath;

import java.util.Objects;

/**
 * The name of a channel: network, station, location and channel codes, written {@code NET.STA.LOC.CHA}.
 */
public class ChannelPath
{
    private final String m_network;
    private final String m_station;
    private final String m_location;
    private final String m_channel;

    /**
     * @param location the location code; null counts as empty.
     */
    public ChannelPath(String network, String station, String location, String channel)
    {
        // Network, station and channel must be non-null; a null one throws NullPointerException
        // naming the field.
        m_network = Objects.requireNonNull(network, "network");
        m_station = Objects.requireNonNull(station, "station");
        // Null becomes empty, so a missing location still yields four fields: NET.STA..BHZ.
        m_location = (location == null) ? "" : location;
        m_channel = Objects.requireNonNull(channel, "channel");
    }

    public String getNetwork() { return m_network; }

    public String getStation() { return m_station; }

    public String getLocation() { return m_location; }

    public String getChannel() { return m_channel; }

    public String getPath()
    {
        return m_network + "." + m_station + "." + m_location + "." + m_channel;
    }

    @Override
    public String toString()
    {
        return getPath();
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof ChannelPath) && getPath().equals(((ChannelPath) other).getPath());
    }

    @Override
    public int hashCode()
    {
        // Hashing the same string that equals compares keeps the two consistent.
        return getPath().hashCode();
    }
}
