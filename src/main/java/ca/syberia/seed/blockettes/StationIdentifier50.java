package ca.syberia.seed.blockettes;

public class StationIdentifier50
{
    private String m_network;
    private String m_station;
    private double m_latitude;
    private double m_longitude;
    private double m_elevation;

    public String getNetwork() { return m_network; }

    public String getStation() { return m_station; }

    public double getLatitude() { return m_latitude; }

    public double getLongitude() { return m_longitude; }

    public double getElevation() { return m_elevation; }
}
