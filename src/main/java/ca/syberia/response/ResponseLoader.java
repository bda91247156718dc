package ca.syberia.response;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPattern;

import java.util.List;

/**
 * ResponseLoader provides access to response information stored
 * in a file.
 */
public interface ResponseLoader
{
    /**
     * Fetches a ChannelResponse for a particular 
     * channel and time slice.
     *
     * @param channelPath Name of the station/channel
     * @param timeRange Time range over which the response should be valid
     * @return ChannelResponse or null if not found.
     * @throws ResponseLoaderException if an error occurred.
     */
    public ChannelResponse getChannelResponse(ChannelPath channelPath, TimeRange timeRange) throws ResponseLoaderException;

    /**
     * Fetches all the responses that match a particular
     * channel specification wildcarded pattern.
     *
     * @param pattern Pattern of signal name.  A valid signalName
     * will match zero or one responses.
     * @return Empty list if not found.
     * @throws ResponseLoaderException if an error occurred.
     */
    public List<ChannelResponse> getChannelResponses(ChannelPathPattern pattern) throws ResponseLoaderException;

    /**
     * Gets all the ChannelResponse objects defined in the
     * ResponseLoader's backing file.
     *
     * @return List of ChannelResponse objects.  Empty list if none
     * defined.
     * @throws ResponseLoaderException if an error occurred.
     */
    public List<ChannelResponse> getAllChannelResponses()
        throws ResponseLoaderException;

    /**
     * If the backing file defines more than one response for this
     * channel return true.
     *
     * @param channelPath Name of the station/channel
     * @return true if more than one response is defined for this channel.
     */
    public boolean hasMultipleResponses(ChannelPath channelPath)
        throws ResponseLoaderException;
}
