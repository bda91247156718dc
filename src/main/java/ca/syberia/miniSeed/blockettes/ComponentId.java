/*
 * Describes one channel of a SEED volume. The location, channel, orientation and sample rate are
 * fixed at construction, while the network, station and coordinates are filled in later through
 * setters.
 */
package ca.syberia.miniSeed.blockettes;

/**
 * Identifies a channel of a SEED volume: its codes, position, orientation and sample rate.
 */
public class ComponentId
{
    /**
     * Network and station are null until their setters are called, because the constructor does
     * not take them.
     */
    private String m_network;
    private String m_station;
    private final String m_location;
    private final String m_channel;
    /**
     * Latitude, longitude and elevation stay 0 until set.
     */
    private double m_latitude;
    private double m_longitude;
    private double m_elevation;
    private final double m_azimuth;
    private final double m_dip;
    private final double m_sampleRate;

    /**
     * Only the final fields are assigned here; all the others keep their default values.
     */
    public ComponentId(String location, String channel, double azimuth, double dip, double sampleRate)
    {
        m_location = location;
        m_channel = channel;
        m_azimuth = azimuth;
        m_dip = dip;
        m_sampleRate = sampleRate;
    }

    public String getNetwork() { return m_network; }
    public void setNetwork(String network) { m_network = network; }

    public String getStation() { return m_station; }
    public void setStation(String station) { m_station = station; }

    public String getLocation() { return m_location; }

    public String getChannel() { return m_channel; }

    public double getLatitude() { return m_latitude; }
    public void setLatitude(double latitude) { m_latitude = latitude; }

    public double getLongitude() { return m_longitude; }
    public void setLongitude(double longitude) { m_longitude = longitude; }

    public double getElevation() { return m_elevation; }
    public void setElevation(double elevation) { m_elevation = elevation; }

    public double getAzimuth() { return m_azimuth; }

    public double getDip() { return m_dip; }

    public double getSampleRate() { return m_sampleRate; }
}
