/*
 * Reads blockette 50 into station and network codes, position, site name and network abbreviation,
 * and writes one back from a channel response. The constructor reads the fields one after another
 * from the given Blockette, so each read, including reads of unused fields, must stay in the
 * layout's order or every later field shifts. toBlockette emits the same fields in the same order,
 * using shared position formats whose widths match the widths the constructor reads.
 */
package ca.syberia.seed.blockettes;

import static ca.syberia.seed.blockettes.Blockette.formatFixed;
import static ca.syberia.seed.blockettes.Blockette.formatInteger;
import static ca.syberia.seed.blockettes.Blockette.formatNumber;
import static ca.syberia.seed.blockettes.Blockette.formatTime;
import static ca.syberia.seed.blockettes.Blockette.formatVariable;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.util.StringHelper;
import ca.syberia.util.channelpath.ChannelPath;

/**
 * Blockette 50, the station identifier: station and network codes, position and site name.
 */
public class StationIdentifier50
{
    public static final int TYPE = 50;

    /**
     * Width 10 with sign and six decimals, matching number(10) in the constructor: 45.5 is written
     * +45.500000.
     */
    static final String LATITUDE_FORMAT = "%+010.6f";
    /**
     * Width 11 leaves room for three integer digits: -73.6 is written -073.600000.
     */
    static final String LONGITUDE_FORMAT = "%+011.6f";
    /**
     * Width 7 with one decimal: 12.3 is written +0012.3.
     */
    static final String ELEVATION_FORMAT = "%+07.1f";

    /**
     * Only its length matters when reading; the constructor reads and discards that many
     * characters.
     */
    private static final String WORD_ORDERS = "321010";
    private static final String NOT_UPDATED = "N";

    private final String m_network;
    private final String m_station;
    private final double m_latitude;
    private final double m_longitude;
    private final double m_elevation;
    private final String m_siteName;
    private final int m_networkIdentifierCode;

    public StationIdentifier50(Blockette blockette)
    {
        m_station = blockette.fixed(5).trim();
        m_latitude = blockette.number(10);
        m_longitude = blockette.number(11);
        m_elevation = blockette.number(7);
        blockette.fixed(4 + 3); // numbers of channels and of comments
        m_siteName = blockette.variable();
        m_networkIdentifierCode = blockette.integer(3);
        blockette.fixed(WORD_ORDERS.length());
        blockette.variable(); // start and end of the station's validity
        blockette.variable();
        blockette.fixed(NOT_UPDATED.length());
        // The network code comes last in the layout, after the update flag.
        m_network = blockette.fixed(2).trim();
    }

    /**
     * Writes the blockette of the station of the given response.
     *
     * @param networkIdentifierCode the abbreviation (blockette 33) of the network's description.
     */
    public static String toBlockette(ChannelResponse response, int channels, int networkIdentifierCode)
    {
        final ChannelPath path = response.getChannel().getChannelPath();
        final String description = response.getChannel().getStationDescription();
        // A blank or null station description falls back to the station code as site name; the end
        // time is always written empty, and the channel count goes in four digits with zero
        // comments.
        return Blockette.create(TYPE, formatFixed(path.getStation(), 5),
                                formatNumber(LATITUDE_FORMAT, response.getChannel().getLatitude()),
                                formatNumber(LONGITUDE_FORMAT, response.getChannel().getLongitude()),
                                formatNumber(ELEVATION_FORMAT, response.getChannel().getElevation()),
                                formatInteger(channels, 4), formatInteger(0, 3),
                                formatVariable(StringHelper.isBlank(description) ? path.getStation() : description),
                                formatInteger(networkIdentifierCode, 3), WORD_ORDERS,
                                formatTime(response.getStartTime()), formatVariable(""), NOT_UPDATED,
                                formatFixed(path.getNetwork(), 2));
    }

    public String getNetwork() { return m_network; }

    public String getStation() { return m_station; }

    public double getLatitude() { return m_latitude; }

    public double getLongitude() { return m_longitude; }

    public double getElevation() { return m_elevation; }

    public String getSiteName() { return m_siteName; }

    public int getNetworkIdentifierCode() { return m_networkIdentifierCode; }
}
