package ca.syberia.geographic;

/**
 * A geographic position in degrees, with an altitude in metres that may be unknown.
 */
public class Position
{
    public static final Position NULL_POSITION = new Position(0, 0, null);

    private final double m_latitude;
    private final double m_longitude;
    private final Double m_altitude;

    /**
     * @param altitude altitude in metres, null when unknown.
     */
    public Position(double latitudeDegrees, double longitudeDegrees, Double altitude)
    {
        m_latitude = latitudeDegrees;
        m_longitude = longitudeDegrees;
        m_altitude = altitude;
    }

    public double getLatitudeDegrees() { return m_latitude; }

    public double getLongitudeDegrees() { return m_longitude; }

    /**
     * @return the altitude in metres, 0 when unknown.
     */
    public double getAltitude() { return hasKnownAltitude() ? m_altitude : 0; }

    public boolean hasKnownAltitude() { return m_altitude != null; }
}
