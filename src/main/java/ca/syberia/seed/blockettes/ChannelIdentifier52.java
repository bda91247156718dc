package ca.syberia.seed.blockettes;

import static ca.syberia.seed.blockettes.Blockette.formatFixed;
import static ca.syberia.seed.blockettes.Blockette.formatInteger;
import static ca.syberia.seed.blockettes.Blockette.formatNumber;
import static ca.syberia.seed.blockettes.Blockette.formatTime;
import static ca.syberia.seed.blockettes.Blockette.formatVariable;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.miniSeed.blockettes.ComponentId;

import java.util.ArrayList;
import java.util.List;

/**
 * Blockette 52, the channel identifier, with the response blockettes (53, 54, 57, 58, 61) that follow it.
 */
public class ChannelIdentifier52
{
    public static final int TYPE = 52;

    private static final String SAMPLE_RATE_FORMAT = "%10.4E";
    private static final String ORIENTATION_FORMAT = "%05.1f";
    private static final String DIP_FORMAT = "%+05.1f";

    private final ComponentId m_componentId;
    private final double m_startTime;
    private final double m_endTime;
    private final List<String> m_responseBlockettes = new ArrayList<String>();

    public ChannelIdentifier52(Blockette blockette)
    {
        final String location = blockette.fixed(2).trim();
        final String channel = blockette.fixed(3).trim();
        blockette.fixed(4 + 3); // subchannel, instrument
        blockette.variable(); // comment
        blockette.fixed(3 + 3 + 10 + 11 + 7 + 5); // units, position (blockette 50's is used) and depth
        final double azimuth = blockette.number(5);
        final double dip = blockette.number(5);
        blockette.fixed(4 + 2); // data format, data record length
        final double sampleRate = blockette.number(10);
        blockette.fixed(10 + 4); // clock drift, number of comments
        blockette.variable(); // channel flags
        m_startTime = Blockette.parseTime(blockette.variable());
        final String end = blockette.variable();
        // an open end is kept as an end equal to the start
        m_endTime = end.isEmpty() ? m_startTime : Blockette.parseTime(end);
        m_componentId = new ComponentId(location, channel, azimuth, dip, sampleRate);
    }

    /**
     * Writes the blockette of the channel of the given response.
     *
     * @param signalUnitsCode the abbreviation (blockette 34) of the response's input units.
     */
    public static String toBlockette(ChannelResponse response, int signalUnitsCode)
    {
        final ChannelInfo channel = response.getChannel();
        final String units = formatInteger(signalUnitsCode, 3);
        return Blockette.create(TYPE, formatFixed(channel.getChannelPath().getLocation(), 2),
                                formatFixed(channel.getChannelPath().getChannel(), 3), formatInteger(0, 4 + 3),
                                formatVariable(""), units, units,
                                formatNumber(StationIdentifier50.LATITUDE_FORMAT, channel.getLatitude()),
                                formatNumber(StationIdentifier50.LONGITUDE_FORMAT, channel.getLongitude()),
                                formatNumber(StationIdentifier50.ELEVATION_FORMAT, channel.getElevation()),
                                formatNumber(ORIENTATION_FORMAT, 0), formatNumber(ORIENTATION_FORMAT, channel.getAzimuth()),
                                formatNumber(DIP_FORMAT, channel.getDip()), formatInteger(0, 4), "12",
                                formatNumber(SAMPLE_RATE_FORMAT, response.getFilterGroup().getOutputSampleRate()),
                                formatNumber(SAMPLE_RATE_FORMAT, 0), formatInteger(0, 4), formatVariable(""),
                                formatTime(response.getStartTime()),
                                response.getEndTime() == response.getStartTime() ? formatVariable("") : formatTime(response.getEndTime()),
                                "N");
    }

    public ComponentId getComponentId() { return m_componentId; }

    /**
     * @return the start of the channel's validity, in seconds since 1970.
     */
    public double getStartTime() { return m_startTime; }

    /**
     * @return the end of the channel's validity, in seconds since 1970; equal to the start when open.
     */
    public double getEndTime() { return m_endTime; }

    public List<String> getResponseBlockettes() { return m_responseBlockettes; }
}
