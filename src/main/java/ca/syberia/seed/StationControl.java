package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.StationIdentifier50;

import java.util.ArrayList;
import java.util.List;

/**
 * The station control header of a station: its blockette 50 and its channels.
 */
public class StationControl
{
    private final StationIdentifier50 m_stationIdentifier;
    private final List<ChannelIdentifier52> m_channelIdentifiers = new ArrayList<ChannelIdentifier52>();

    public StationControl(StationIdentifier50 stationIdentifier)
    {
        m_stationIdentifier = stationIdentifier;
    }

    /**
     * Adds a channel; its component takes the station's codes and position.
     */
    void addChannelIdentifier(ChannelIdentifier52 channelIdentifier)
    {
        final ComponentId componentId = channelIdentifier.getComponentId();
        componentId.setStation(m_stationIdentifier.getStation());
        componentId.setNetwork(m_stationIdentifier.getNetwork());
        componentId.setElevation(m_stationIdentifier.getElevation());
        componentId.setLatitude(m_stationIdentifier.getLatitude());
        componentId.setLongitude(m_stationIdentifier.getLongitude());
        m_channelIdentifiers.add(channelIdentifier);
    }

    /**
     * @return blockette 50, which holds the network and station codes.
     */
    public StationIdentifier50 getStationPath() { return m_stationIdentifier; }

    public StationIdentifier50 getStationIdentifier() { return m_stationIdentifier; }

    public List<ChannelIdentifier52> getChannelIdentifiers() { return m_channelIdentifiers; }

    /**
     * Creates the response of one of this station's channels.
     *
     * @param componentId the component of one of {@link #getChannelIdentifiers()}.
     * @param start start of the validity, seconds since 1970.
     * @param end end of the validity, seconds since 1970.
     */
    public ChannelResponse createChannelResponse(ComponentId componentId, AbbreviationControl abbreviationControl, double start, double end)
    {
        List<String> responseBlockettes = new ArrayList<String>();
        for (ChannelIdentifier52 channelIdentifier : m_channelIdentifiers)
        {
            if (channelIdentifier.getComponentId() == componentId)
            {
                responseBlockettes = channelIdentifier.getResponseBlockettes();
            }
        }

        final ChannelInfo info = new ChannelInfo(0L, componentId.getStation(), componentId.getChannel(), componentId.getNetwork(),
                                                 componentId.getLocation(), start, end, componentId.getLatitude(),
                                                 componentId.getLongitude(), componentId.getElevation(),
                                                 componentId.getAzimuth(), componentId.getDip());
        info.setStationDescription(m_stationIdentifier.getSiteName());
        info.setNetworkDescription(abbreviationControl.getDescription(m_stationIdentifier.getNetworkIdentifierCode()));

        final FilterGroup filters = ResponseStages.createFilterGroup(info.getChannelPath().toString(), responseBlockettes,
                                                                     abbreviationControl);
        if (filters.size() > 0)
        {
            filters.getFilter(filters.size() - 1).setOutputSampleRate(componentId.getSampleRate());
        }
        return new ChannelResponse(filters, start, end, info);
    }
}
