package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.response.exceptions.ResponseWriterException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes dataless SEED volumes. Not yet implemented.
 */
public class SeedManager
{
    private VolumeIndexControl m_volumeIndexControl;
    private final AbbreviationControl m_abbreviationControl = new AbbreviationControl();
    private final List<StationControl> m_stationControls = new ArrayList<StationControl>();

    public void readSeed(InputStream inputStream)
    {
    }

    public VolumeIndexControl getVolumeIndexControl() { return m_volumeIndexControl; }

    public AbbreviationControl getAbbreviationControl() { return m_abbreviationControl; }

    public List<StationControl> getStationControls() { return m_stationControls; }

    public ChannelResponse getChannelResponse(ChannelInfo channel, long startNanos, long endNanos)
    {
        return null;
    }

    public void writeDatalessSeedResponses(File file, List<ChannelResponse> responses) throws ResponseWriterException
    {
        throw new ResponseWriterException("Dataless SEED writing is not yet implemented.");
    }
}
