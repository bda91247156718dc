/*
 * Wraps one frequency response read by the yfile library and derives its validity window, station
 * and network descriptions from that response's header. The loader asks it for the validity window
 * and then for a ChannelResponse, which the yfile factory builds from the wrapped response plus a
 * ChannelInfo holding the caller's channel path.
 */
package ca.syberia.response.read.rsp;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.TimeRange;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.yfile.YFileFreqResponse;
import ca.syberia.yfile.YFileResponseFactory;

import java.io.IOException;

/**
 * This class only knows how to construct channel response objects for one channel.  
 * 
 *
 */
public class RspResponse {

	/**
	 * Used as an open end for validity windows that have no usable end date.
	 */
	public static final long FOREVER = Long.MAX_VALUE;
    private final YFileFreqResponse m_response;

	
    /**
     * Constructor
     * 
     * @param rspResponseFromYfileLib
     */
    public RspResponse(YFileFreqResponse rspResponseFromYfileLib) {
        this.m_response = rspResponseFromYfileLib;
    }
    

    public TimeRange getValidity() {
        TimeRange out = null;
        // Both header dates are multiplied by 1000000000L, so a header value of 3 becomes
        // 3000000000.
        long start = m_response.getHeader().getStartDate()*1000000000L;
        long end = m_response.getHeader().getEndDate()*1000000000L;

        // Equal start and end dates mean no end is given, so the window is open-ended: start=end=5
        // gives [5000000000, FOREVER).
        if(start == end){
            out = new InclusiveExclusiveTimeRange(start, RspResponse.FOREVER);
        }else{
            // Otherwise an end at or below zero also means open-ended; start=2, end=7 gives
            // [2000000000, 7000000000), with the end excluded.
            out = new InclusiveExclusiveTimeRange(start, end<=0?RspResponse.FOREVER:end);
        }

        return out;
    }

   
    /**
     * Gets the response description
     * 
     * @return description
     */
    public String getDescription() {
        return m_response.getHeader().getDescription();
    }

    public String  getNetworkDescription(){
    	return m_response.getHeader().getDatabaseComment();
    }
    
    
	/**
	 * The channel path goes into the ChannelInfo as given and may be null, which is what the
	 * loader passes when it returns all responses.
	 */
	public ChannelResponse getChannelResponse( final ChannelPath channelPath ) throws IOException{
    	
    	ChannelInfo chInfo = new ChannelInfo();
    	chInfo.setChannelPath(channelPath);
		chInfo.setStationDescription(getDescription());
    	chInfo.setNetworkDescription(getNetworkDescription());
    	return YFileResponseFactory.createChannelResponse(m_response, chInfo);
	}
}
