/*
 * Supplies what ResponseFactory needs per channel: the response file location, channel, time
 * range, and metadata that overrides the loaded channel info.
 */
package ca.syberia.response;

import ca.syberia.geographic.Position;
import ca.syberia.range.TimeRange;
import ca.syberia.util.channelpath.ChannelPath;

import java.net.URL;

public interface Responsible
{
    URL getResponseUrl();
    ChannelPath getChannelPath();
    TimeRange getValidTimeRange();
    Double getSampleRate();
    Double getAzimuth();
    Double getDip();
    Position getMapLocation();
    String getNetworkName();
    String getStationName();
}
