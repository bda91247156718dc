package ca.syberia.earthquake;

import ca.syberia.math.filter.FilterGroup;

/**
 * The response of a channel: its filter stages, the validity (seconds since 1970) and the channel metadata.
 */
public class ChannelResponse
{
    private final FilterGroup m_filterGroup;
    private final ChannelInfo m_channel;
    private double m_startTime;
    private double m_endTime;

    public ChannelResponse(FilterGroup filterGroup, double startSeconds, double endSeconds, ChannelInfo channel)
    {
        m_filterGroup = filterGroup;
        m_startTime = startSeconds;
        m_endTime = endSeconds;
        m_channel = channel;
    }

    /**
     * Copy constructor: the copy has its own channel metadata.
     */
    public ChannelResponse(ChannelResponse other)
    {
        this(other.m_filterGroup, other.m_startTime, other.m_endTime,
             other.m_channel != null ? new ChannelInfo(other.m_channel) : null);
    }

    public FilterGroup getFilterGroup() { return m_filterGroup; }

    public ChannelInfo getChannel() { return m_channel; }

    public double getStartTime() { return m_startTime; }
    public void setStartTime(double startTime) { m_startTime = startTime; }

    public double getEndTime() { return m_endTime; }
    public void setEndTime(double endTime) { m_endTime = endTime; }
}
