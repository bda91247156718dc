/*
 * Gives SAC pole-zero responses one shared implementation over a comments map and a data object,
 * both created empty here and filled through the getters by whoever parses the file. Numeric
 * metadata is parsed from comment strings on each call. The channel path is built from four
 * comments on first use and then cached. Subclasses supply only the validity window and the
 * description.
 */
package ca.syberia.response.read.sac.paz;

import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.read.sac.SacPazResponse;
import ca.syberia.util.Log;
import ca.syberia.util.channelpath.ChannelPath;

public abstract class AbstractSacPazResponse implements SacPazResponse {

	private final SacPazResponseData m_response;
	private final SacPazResponseComments m_comments;
	/**
	 * Lazily built cache, so comments changed after the first getChannelPath call are not
	 * reflected.
	 */
	private ChannelPath m_channelPath = null;
	

	public AbstractSacPazResponse() {
		super();
		m_response = new SacPazResponseData();
        m_comments = new SacPazResponseComments();
	}


	@Override
    public String toString() {
        return"Response CHANNEL_PATH: " + this.getComments().getComment(NSLC) + " Response data: "  + getResponse();
    }


    @Override
	public ChannelPath getChannelPath() throws ResponseLoaderException {
    	// Built from the network, station, location and channel comments, in that order.
    	if(m_channelPath == null){
	    	try{
	    		m_channelPath = new ChannelPath(
	    			getComments().getComment(NETWORK),
	    			getComments().getComment(STATION),
	    			getComments().getComment(LOCATION),
	    			getComments().getComment(CHANNEL)
	    		);
	    	}catch (Exception e) {
	    		// Any failure in building the path, such as a missing comment rejected by
	    		// ChannelPath, becomes a ResponseLoaderException.
	    		throw new ResponseLoaderException("Malformed response CHANNEL_PATH data.", e);
			}
    	}
    	
    	return this.m_channelPath;
    }

    
	@Override
    public abstract TimeRange getValidity() throws ResponseLoaderException;


	@Override
    public Double getDip(){
        return getValueFor(DIP);
    }
	

	@Override
    public Double getAzimuth(){
        return getValueFor(AZIMUTH);
    }


	@Override
    public Double getElevation(){
        return getValueFor(ELEVATION);
    }


	@Override
    public Double getLatitude(){
        return getValueFor(LATITUDE);
    }


	@Override
    public Double getLongitude(){
        return getValueFor(LONGITUDE);
    }


	@Override
    public abstract String getDescription();


	@Override
    public String getNetworkOwner(){
        return getComments().getComment(OWNER);
    }


    /**
     * Gives null when the key is absent, and "2.5" gives 2.5. A value that is not numeric throws
     * NumberFormatException from Double.valueOf.
     */
    private Double getValueFor(final String tag) {
        final String out = getComments().getComment(tag);

        if(out !=null)
            return Double.valueOf(out);

        return null;
    }


	@Override
    public Double getSampleRate() {
        return getValueFor(RATE_HZ);
    }


	@Override
    public String getInputUnits(){
        return getComments().getComment(INPUT_UNIT);
    }


	@Override
    public SacPazResponseComments getComments(){
		return m_comments;
	}


	@Override
    public SacPazResponseData getResponse() {
		return m_response;
	}


	@Override
    public String getOutputUnits(){
        // Fixed to "COUNTS" whatever the comments say.
        return "COUNTS";
    }


	@Override
	public boolean matchesChannelPath(final ChannelPath channelPath) {
		try {
			// Equality with the lazily built path. A null argument yields false as long as the
			// path can be built.
			return getChannelPath().equals(channelPath);
		} catch (ResponseLoaderException e) {
			Log.warning(this, 1, "Error loading response data.", e);
			// A path that cannot be built is treated as no match rather than being rethrown.
			return false;
		}
	}

}
