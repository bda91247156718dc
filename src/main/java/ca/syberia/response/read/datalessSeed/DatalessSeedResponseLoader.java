/*
 * Serves channel responses from a SeedManager that is filled once, from a dataless SEED stream,
 * when the loader is constructed. A single lookup passes the manager a ChannelInfo built from the
 * requested path and time range. A pattern lookup rebuilds a response for every channel identifier
 * of every station control and keeps the ones whose channel path matches. getAllChannelResponses
 * and hasMultipleResponses both go through that pattern lookup.
 */
package ca.syberia.response.read.datalessSeed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.range.TimeRange;
import ca.syberia.response.ResponseLoader;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.seed.SeedManager;
import ca.syberia.seed.StationControl;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.util.Time;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPattern;
import ca.syberia.util.channelpath.ChannelPathPatterns;
import ca.syberia.util.channelpath.WildcardMatcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DatalessSeedResponseLoader implements ResponseLoader {

    /**
     * Shared pattern that getAllChannelResponses hands to getChannelResponses as its filter.
     */
    private static final ChannelPathPattern CHANNEL_PATH_PATTERN_WILDCARD_MATCHER = WildcardMatcher.createChannelPathPattern();

    /**
     * Source of the all station metadata loaded in.
     */
    private final SeedManager m_seedManager = new SeedManager();

    /**
     * The stream is consumed by readSeed before any query can run.
     */
    public DatalessSeedResponseLoader(final InputStream inputStream) {
        // Load all data from stream
        readData(inputStream);
    }

    @Override
    public ChannelResponse getChannelResponse(final ChannelPath channelPath, final TimeRange timeRange)
            throws ResponseLoaderException {
        // Range bounds arrive in nanoseconds. The ChannelInfo stores them as seconds, while the
        // manager also receives the raw nanosecond bounds.
        final ChannelInfo channel = new ChannelInfo();
        channel.setChannelPath(channelPath);
        channel.setTimeOn(Time.nanosToSeconds(timeRange.getStart()));
        channel.setTimeOff(Time.nanosToSeconds(timeRange.getEnd()));

        return m_seedManager.getChannelResponse(channel, timeRange.getStart(), timeRange.getEnd());
    }

    @Override
    public List<ChannelResponse> getChannelResponses(final ChannelPathPattern channelPathPattern)
            throws ResponseLoaderException {

        final List<ChannelResponse> out = new ArrayList<>();

        // create Channel Responses
        if (m_seedManager.getVolumeIndexControl() != null && m_seedManager.getVolumeIndexControl().getStationHeaderIndex() != null) {
            for (final StationControl stationControl : m_seedManager.getStationControls()) {
                for (final ChannelIdentifier52 channelIdentifier52 : stationControl.getChannelIdentifiers()) {
                    // The component id is given the enclosing station's network, station code and
                    // coordinates before the response is built from it.
                    final ComponentId aComponentId = channelIdentifier52.getComponentId();
                    aComponentId.setStation(stationControl.getStationPath().getStation());
                    aComponentId.setNetwork(stationControl.getStationPath().getNetwork());
                    aComponentId.setElevation(stationControl.getStationIdentifier().getElevation());
                    aComponentId.setLatitude(stationControl.getStationIdentifier().getLatitude());
                    aComponentId.setLongitude(stationControl.getStationIdentifier().getLongitude());
                    // Each response is valid from the channel identifier's start time to its end
                    // time and is built using the volume's abbreviation control.
                    final ChannelResponse response = stationControl.createChannelResponse(aComponentId,
                            m_seedManager.getAbbreviationControl(),
                            channelIdentifier52.getStartTime(),
                            channelIdentifier52.getEndTime());

                    // Every channel's response is built before filtering, so the cost of this
                    // method grows with the whole volume, not with the number of matches.
                    if (channelPathPattern.matchesChannelPath(response.getChannel().getChannelPath())) {
                        out.add(response);
                    }
                }
            }
        } else {
            throw new ResponseLoaderException("Cannot list responses", new SeedReaderException("Cannot find a Station Control!"));
        }

        return out;
    }

    @Override
    public List<ChannelResponse> getAllChannelResponses() throws ResponseLoaderException {
        return getChannelResponses(CHANNEL_PATH_PATTERN_WILDCARD_MATCHER);
    }

    @Override
    public boolean hasMultipleResponses(final ChannelPath channelPath) throws ResponseLoaderException {
        // The path is turned into a pattern from its string form. The result is true only when two
        // or more responses match it.
        return this.getChannelResponses(ChannelPathPatterns.createChannelPathPattern(channelPath.toString())).size() > 1;
    }

    private void readData(final InputStream inputStream) {

        m_seedManager.readSeed(inputStream);

    }
}
