package ca.syberia.yfile;

/*
 * Stand-in for the maker's Y-file response library (see YFileFreqResponse): builds the response of an RSP record.
 */

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.PolesZerosFilter;

import java.io.IOException;

public class YFileResponseFactory
{
    private static final String OUTPUT_UNITS = "COUNTS";

    private YFileResponseFactory() {}

    /**
     * Creates a response of one S-plane poles and zeros stage from the record; an open end is kept as an end equal
     * to the start.
     */
    public static ChannelResponse createChannelResponse(YFileFreqResponse response, ChannelInfo channelInfo) throws IOException
    {
        final YFileFreqResponse.Header header = response.getHeader();
        final double start = header.getStartDate();
        final double end = (header.getEndDate() == 0) ? start : header.getEndDate();
        channelInfo.setTimeOn(start);
        channelInfo.setTimeOff(end);

        final FilterGroup filters = new FilterGroup(header.getDescription());
        filters.addFilter(new PolesZerosFilter(null, header.getDescription(), response.getInputUnits(), OUTPUT_UNITS, 1, 1, 0, 0,
                                               response.getSampleRate(), response.getGain(), response.getGainFreq(), 0, true, false,
                                               response.getPoles(), response.getZeros()));
        return new ChannelResponse(filters, start, end, channelInfo);
    }
}
