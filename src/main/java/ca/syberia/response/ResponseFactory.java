package ca.syberia.response;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.geographic.Position;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.exceptions.UnknownResponseFileTypeException;
import ca.syberia.util.StringHelper;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPattern;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import net.jcip.annotations.ThreadSafe;

/**
 * Reads response files to produce a list of ChannelResponse objects.
 *<p>This implementation maintains no state.  It is thread safe.</p>
 */
@ThreadSafe
public class ResponseFactory
{
    /**
     * Only static methods are offered; the class is never instantiated.
     */
    private ResponseFactory() {}

    /**
     * Creates a ChannelResponse object.
     *
     * @param responsible Description of the station/channel
     * @return ChannelResponse object.  Null if it wasn't found.
     * @throws ResponseLoaderException if an error occurred.
     * @throws IOException if an error occurred communicating with the URL.
     * @throws UnknownResponseFileTypeException if the response file type is not supported.
     */
    public static ChannelResponse getChannelResponse(Responsible responsible) throws IOException, UnknownResponseFileTypeException, ResponseLoaderException, URISyntaxException
    {
        // A null response from the loader passes through, because the metadata step below ignores
        // it. Callers still get null for a channel that was not found.
        ChannelResponse response = getChannelResponse(responsible.getResponseUrl(),
                                                      responsible.getChannelPath(),
                                                      responsible.getValidTimeRange());

        // Runs after loading so that values from the Responsible take precedence over those read
        // from the response file.
        fillUpChannelResponseWithBinderMetadata(responsible, response);

        return response;
    }

    /**
     * Creates a ChannelResponse object.
     *
     * @param responseUrl URL of the response file.
     * @param channelPath Name of the station/channel.
     * @param timeRange Time range over which the response parameters
     * should be valid.
     * @return ChannelResponse object.  Null if it wasn't found.
     * @throws ResponseLoaderException if an error occurred.
     * @throws IOException if an error occurred communicating with the URL.
     * @throws UnknownResponseFileTypeException if the response file type is not supported.
     */
    public static ChannelResponse getChannelResponse(URL responseUrl, ChannelPath channelPath, TimeRange timeRange) throws IOException, UnknownResponseFileTypeException, ResponseLoaderException, URISyntaxException
    {
        // Loaders are cached per URL, so repeated calls for the same file reuse one parsed copy
        // until it expires or is removed.
        ResponseLoader loader = ResponseLoaderFactory.create(responseUrl);
        try
        {
            return loader.getChannelResponse(channelPath, timeRange);
        }
        catch(ResponseLoaderException e)
        {
            // force re-read on next attempt
            ResponseLoaderFactory.remove(responseUrl);
            throw e;
        }

    }

    /**
     * Creates a list of all the ChannelResponse objects that
     * match the supplied channel path pattern.
     *
     * @param responsible Description of the station/channel
     * @param pattern wildcard pattern.  If it is a valid channel path,
     *          there will be zero or one ChannelResponse objects in
     *          the return value.
     * @throws ResponseLoaderException if an error occurred.
     * @throws IOException if an error occurred communicating with the URL.
     * @throws UnknownResponseFileTypeException if the response file type is not supported.
     */
    public static List<ChannelResponse> getChannelResponses(Responsible responsible, ChannelPathPattern pattern) throws ResponseLoaderException, IOException, UnknownResponseFileTypeException, URISyntaxException
    {
        ResponseLoader loader = ResponseLoaderFactory.create(responsible.getResponseUrl());
        return loader.getChannelResponses(pattern);
    }


    /**
     * Creates a list of all the ChannelResponse objects contained
     * in the supplied response URL.
     *
     * @param responsible Description of the station/channel
     * @throws ResponseLoaderException if an error occurred.
     * @throws IOException if an error occurred communicating with the URL.
     * @throws UnknownResponseFileTypeException if the response file type is not supported.
     */
    public static List<ChannelResponse> getAllChannelResponses(Responsible responsible) throws ResponseLoaderException, IOException, UnknownResponseFileTypeException, URISyntaxException
    {
        ResponseLoader loader = ResponseLoaderFactory.create(responsible.getResponseUrl());
        return loader.getAllChannelResponses();
    }

    /**
     * This method forces the ResponseLoaderFactory to release all of
     * the cached response files.
     */
    public static void clear()
    {
        ResponseLoaderFactory.clear();
    }

    /**
     * Overwrites response fields with the Responsible's metadata. A null or empty source value
     * leaves the file's value untouched, so nothing is ever cleared here.
     */
    private static void fillUpChannelResponseWithBinderMetadata(Responsible responsible, ChannelResponse response)
    {
        if (response == null) return;

        FilterGroup filterGroup = response.getFilterGroup();
        if (filterGroup != null)
        {
            Double sampleRate = responsible.getSampleRate();
            if (sampleRate != null)
            {
                // The group's output rate is that of its final stage, so only that filter is
                // updated.
                filterGroup.getFilter(filterGroup.size()-1).setOutputSampleRate(sampleRate);
            }
        }

        ChannelInfo info = response.getChannel();
        if (info != null)
        {
            Double azimuth = responsible.getAzimuth();
            if (azimuth != null)
            {
                info.setAzimuth(azimuth);
            }
            Double dip = responsible.getDip();
            if (dip != null)
            {
                info.setDip(dip);
            }
            Position mapLocation = responsible.getMapLocation();
            // Elevation needs a known altitude. Latitude and longitude below are set from any
            // non-null location, so a position without altitude still updates the coordinates.
            if (mapLocation != null && mapLocation.hasKnownAltitude())
            {
                info.setElevation(mapLocation.getAltitude());
            }
            if (mapLocation != null)
            {
                info.setLatitude(mapLocation.getLatitudeDegrees());
                info.setLongitude(mapLocation.getLongitudeDegrees());
            }
            String networkDescription = responsible.getNetworkName();
            // An empty name from the Responsible never replaces the description read from the
            // file.
            if (networkDescription != null && !StringHelper.isEmpty(networkDescription))
            {
                info.setNetworkDescription(networkDescription);
            }
            String stationDescription = responsible.getStationName();
            if (stationDescription != null && !StringHelper.isEmpty(stationDescription))
            {
                info.setStationDescription(stationDescription);
            }
        }
    }
}
