/*
 * Describes a SAC pole-zero response whose metadata lives in keyed comments and whose poles and
 * zeros live in a separate data object. The constants are the comment keys that implementations
 * look up to build the channel path, the coordinates, the orientation, the sample rate and the
 * units. Validity and description depend on the format variant and are left to implementors.
 */
package ca.syberia.response.read.sac;

import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.read.sac.paz.SacPazResponseComments;
import ca.syberia.response.read.sac.paz.SacPazResponseData;
import ca.syberia.util.channelpath.ChannelPath;

public interface SacPazResponse {
    
	/**
	 * These three keys carry the coordinates returned by getLongitude, getLatitude and
	 * getElevation.
	 */
	public static final String LONGITUDE = "LONG-SEED";
    public static final String LATITUDE = "LAT-SEED";
    public static final String ELEVATION = "ELEV-SEED";

    public static final String OWNER = "OWNER";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String DIP = "DIP";
	public static final String AZIMUTH = "AZIMUTH";
	/**
	 * Key for the combined channel identifier, which is used only for display.
	 */
	public static final String NSLC = "CHANNEL(NSCL)";
	public static final String STATION = "STATION";
	/**
	 * The channel code is stored under the "COMPONENT" key.
	 */
	public static final String CHANNEL = "COMPONENT";
	public static final String NETWORK = "NETWORK";
	public static final String LOCATION = "LOCATION";
	/**
	 * Keys for the start and end of the validity window, which concrete classes can use in
	 * getValidity.
	 */
	public static final String VALIDITY_START = "EFFECTIVE";
	public static final String VALIDITY_ENDS = "ENDDATE";
	public static final String INPUT_UNIT = "INPUT UNIT";
	public static final String RATE_HZ = "RATE (HZ)";

    public abstract String toString();

    public abstract ChannelPath getChannelPath() throws ResponseLoaderException;

    public abstract TimeRange getValidity() throws ResponseLoaderException;

    public abstract Double getDip();

    public abstract Double getAzimuth();

    public abstract Double getElevation();

    public abstract Double getLatitude();

    public abstract Double getLongitude();

    public abstract String getDescription();

    public abstract String getNetworkOwner();

    public abstract Double getSampleRate();

    public abstract String getInputUnits();

    public abstract SacPazResponseComments getComments();
    
    public abstract SacPazResponseData getResponse();
    
    public abstract String getOutputUnits();

	/**
	 * Reports whether this response belongs to the given channel path.
	 */
	public abstract boolean matchesChannelPath(final ChannelPath channelPath);
}
