package ca.syberia.seed;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.StationIdentifier50;

import java.util.ArrayList;
import java.util.List;

public class StationControl
{
    private StationIdentifier50 m_stationIdentifier;
    private final List<ChannelIdentifier52> m_channelIdentifiers = new ArrayList<ChannelIdentifier52>();

    public StationIdentifier50 getStationPath() { return m_stationIdentifier; }

    public StationIdentifier50 getStationIdentifier() { return m_stationIdentifier; }

    public List<ChannelIdentifier52> getChannelIdentifiers() { return m_channelIdentifiers; }

    public ChannelResponse createChannelResponse(ComponentId componentId, AbbreviationControl abbreviationControl, double start, double end)
    {
        return null;
    }
}
