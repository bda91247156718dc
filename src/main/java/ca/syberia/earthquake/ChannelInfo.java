/*
 * Holds one channel's identity, validity window, position and orientation in mutable fields that
 * are read and set through paired getters and setters. The full constructor builds the channel
 * path from four codes and leaves both descriptions empty, while the copy constructor carries
 * every field over, the path object included.
 */
package ca.syberia.earthquake;

import ca.syberia.util.channelpath.ChannelPath;

/**
 * Metadata of a channel: its path, validity (seconds since 1970), position and orientation.
 */
public class ChannelInfo
{
    /**
     * Null after the no-argument constructor until setChannelPath is called; every number starts
     * at 0 there.
     */
    private ChannelPath m_channelPath;
    private double m_timeOn;
    private double m_timeOff;
    private double m_latitude;
    private double m_longitude;
    private double m_elevation;
    private double m_azimuth;
    private double m_dip;
    /**
     * Neither the no-argument nor the full constructor sets the network and station descriptions,
     * so they stay null until their setters or the copy constructor fill them.
     */
    private String m_networkDescription;
    private String m_stationDescription;

    public ChannelInfo() {}

    /**
     * The id argument is not stored anywhere. The path is built in network, station, location,
     * channel order, which differs from the order of the parameters, so passing the codes in the
     * wrong order changes the path without any error.
     */
    public ChannelInfo(long id, String station, String channel, String network, String location, double timeOn, double timeOff,
                       double latitude, double longitude, double elevation, double azimuth, double dip)
    {
        m_channelPath = new ChannelPath(network, station, location, channel);
        m_timeOn = timeOn;
        m_timeOff = timeOff;
        m_latitude = latitude;
        m_longitude = longitude;
        m_elevation = elevation;
        m_azimuth = azimuth;
        m_dip = dip;
    }

    /**
     * Copy constructor.
     */
    public ChannelInfo(ChannelInfo other)
    {
        // The ChannelPath reference is shared rather than duplicated, so the copy and the original
        // point at the same path object until one of them calls setChannelPath.
        m_channelPath = other.m_channelPath;
        m_timeOn = other.m_timeOn;
        m_timeOff = other.m_timeOff;
        m_latitude = other.m_latitude;
        m_longitude = other.m_longitude;
        m_elevation = other.m_elevation;
        m_azimuth = other.m_azimuth;
        m_dip = other.m_dip;
        m_networkDescription = other.m_networkDescription;
        m_stationDescription = other.m_stationDescription;
    }

    public ChannelPath getChannelPath() { return m_channelPath; }
    public void setChannelPath(ChannelPath channelPath) { m_channelPath = channelPath; }

    public double getTimeOn() { return m_timeOn; }
    public void setTimeOn(double timeOn) { m_timeOn = timeOn; }

    public double getTimeOff() { return m_timeOff; }
    public void setTimeOff(double timeOff) { m_timeOff = timeOff; }

    public double getLatitude() { return m_latitude; }
    public void setLatitude(double latitude) { m_latitude = latitude; }

    public double getLongitude() { return m_longitude; }
    public void setLongitude(double longitude) { m_longitude = longitude; }

    public double getElevation() { return m_elevation; }
    public void setElevation(double elevation) { m_elevation = elevation; }

    public double getAzimuth() { return m_azimuth; }
    public void setAzimuth(double azimuth) { m_azimuth = azimuth; }

    public double getDip() { return m_dip; }
    public void setDip(double dip) { m_dip = dip; }

    public String getNetworkDescription() { return m_networkDescription; }
    public void setNetworkDescription(String networkDescription) { m_networkDescription = networkDescription; }

    public String getStationDescription() { return m_stationDescription; }
    public void setStationDescription(String stationDescription) { m_stationDescription = stationDescription; }
}
