package ca.syberia.yfile;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;

import java.io.IOException;

/**
 * Stand-in for the maker's Y-file response factory. Not yet implemented.
 */
public class YFileResponseFactory
{
    public static ChannelResponse createChannelResponse(YFileFreqResponse response, ChannelInfo channelInfo) throws IOException
    {
        throw new IOException("RSP responses are not yet implemented.");
    }
}
