/*
 * Serves one RSP response, parsed from a stream in the constructor, through the general
 * ResponseLoader interface. A request by channel path and time range is answered only when the
 * response's validity window contains that range. Otherwise it is answered with null and a
 * warning. The response carries no channel path of its own, so the requested path is not checked
 * and is only copied into the result. Listing by pattern is refused, and listing all always
 * returns a one-element list.
 */
package ca.syberia.response.read.rsp;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.range.TimeRange;
import ca.syberia.response.ResponseLoader;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.internals.ResponseFileType;
import ca.syberia.util.Log;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPattern;
import ca.syberia.yfile.YFileFreqResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class RspResponseLoader implements ResponseLoader {
	
    private static final String COULD_NOT_READ_RSP_RESPONSE_DATA = "Could not read RSP response data";
    
	/**
	 * Parsed once at construction and shared by every later call.
	 */
	private final RspResponse m_response;
	
	
	/**
	 * The whole stream is read here, so parse errors surface as IOException from the constructor
	 * rather than from later calls.
	 */
	public RspResponseLoader(final InputStream inputStream) throws IOException {
		m_response = readData(inputStream);
	}

	
    @Override
    public ChannelResponse getChannelResponse( 
    		final ChannelPath channelPath,
            final TimeRange timeRange ) throws ResponseLoaderException {
        
    	ChannelResponse out = null;
        Log.verbose(this, 1, "Response for CHANNEL_PATH: " + channelPath); 

        final TimeRange validityRange = m_response.getValidity();
        // The requested range must lie wholly inside the validity window, not merely overlap it.
        if(validityRange.contains(timeRange)){
            Log.verbose(this, 2, "A match has been found!! Constructing output...");
			try {
				// Any channelPath is accepted, because the single response has no path to compare
				// it with.
				out = loadResponse(channelPath);
			} catch (IOException e) {
				throw new ResponseLoaderException(COULD_NOT_READ_RSP_RESPONSE_DATA, e);
			}
        }else{
            Log.warning(this, 1, 
            		"Response validity " + validityRange + 
            		" does not match requested time range " + timeRange);
        }

        // Null when the validity check failed.
        return out;
    }


	@Override
    public List<ChannelResponse> getChannelResponses(final ChannelPathPattern channelPathPattern) throws ResponseLoaderException {
		// Thrown at runtime rather than returning an empty list.
		throw new UnsupportedOperationException("The response type " + ResponseFileType.RSP + " "
				+ "supports only one response and doesn't include the CHANNEL_PATH for the data.");		
	}


    @Override
    public List<ChannelResponse> getAllChannelResponses() throws ResponseLoaderException {
    	ChannelResponse out = null;
    	
		try {
			// Passing null leaves the channel path in the result unset.
			out = loadResponse(null);
		} catch (IOException e) {
			throw new ResponseLoaderException(COULD_NOT_READ_RSP_RESPONSE_DATA, e);
		}

		// Capacity 1, since an RSP source holds exactly one response.
		List<ChannelResponse> answer = new ArrayList<ChannelResponse>(1);
    	answer.add(out);
    	
    	return answer;
    }
    

	@Override
    public boolean hasMultipleResponses(final ChannelPath channelPath) {
        // Always false, whatever path is given.
        return false;
    }

	
	/**
	 * The YFileFreqResponse constructor does the parsing of the stream.
	 */
	private RspResponse readData(final InputStream inputStream) throws IOException {
		YFileFreqResponse resp = new YFileFreqResponse(inputStream);
		return new RspResponse(resp);
	}
	
	
	private ChannelResponse loadResponse(ChannelPath channelPath) throws IOException {
		return m_response.getChannelResponse(channelPath);
	}
}
