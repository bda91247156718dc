/*
 * Checks how the response factory combines a Responsible binder with the SAC response file it
 * points to, and how response paths are resolved against a binder's URL. The binder's non-null
 * sample rate, orientation, position and names are expected to replace what the file holds. Where
 * the binder returns null, the file's own values are expected to remain. Path resolution is
 * checked for relative, rooted and absolute names under file, http and https binders.
 */
package ca.syberia.response;

import static ca.syberia.response.ResponseFactoryTest.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.geographic.Position;
import ca.syberia.range.TimeRange;
import ca.syberia.response.internals.ResponseLoaderHelper;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPatterns;

import java.net.MalformedURLException;
import java.net.URL;

import org.junit.jupiter.api.Test;

class BinderTest
{
    /**
     * Binder test double. One Double supplies sample rate, azimuth and dip, and one String
     * supplies both network and station names, so a single null clears all members fed by that
     * field.
     */
    static class Binder implements Responsible
    {
        final Double m_value;
        final Position m_position;
        final String m_name;

        Binder(Double value, Position position, String name)
        {
            m_value = value;
            m_position = position;
            m_name = name;
        }

        /**
         * getResource yields null when the resource is absent from the test classpath.
         */
        public URL getResponseUrl() { return BinderTest.class.getResource("/IU_ANMO_BHZ.sac"); }
        public ChannelPath getChannelPath() { return new ChannelPath("IU", "ANMO", "00", "BHZ"); }
        /**
         * Uses the nanosecond range helper from ResponseFactoryTest; the SAC file's period covers
         * this day.
         */
        public TimeRange getValidTimeRange() { return range("2010-01-01T00:00:00Z", "2010-01-02T00:00:00Z"); }
        public Double getSampleRate() { return m_value; }
        public Double getAzimuth() { return m_value; }
        public Double getDip() { return m_value; }
        public Position getMapLocation() { return m_position; }
        public String getNetworkName() { return m_name; }
        public String getStationName() { return m_name; }
    }

    @Test
    void writesTheBindersMetadataIntoTheResponse() throws Exception
    {
        // Example: 40.0 must come back as the filter group's output sample rate, azimuth and dip;
        // (1.5, 2.5, 300.0) must become latitude, longitude and elevation; "Binder" must become
        // both descriptions.
        ChannelResponse response = ResponseFactory.getChannelResponse(new Binder(40.0, new Position(1.5, 2.5, 300.0), "Binder"));
        ChannelInfo channel = response.getChannel();
        assertEquals(40.0, response.getFilterGroup().getOutputSampleRate());
        assertEquals(40.0, channel.getAzimuth());
        assertEquals(40.0, channel.getDip());
        assertEquals(1.5, channel.getLatitude());
        assertEquals(2.5, channel.getLongitude());
        assertEquals(300.0, channel.getElevation());
        assertEquals("Binder", channel.getNetworkDescription());
        assertEquals("Binder", channel.getStationDescription());

        // With a null value, null elevation and null name, the dip of -90, the elevation of 1820
        // and the station description are expected to come from the response file.
        ChannelInfo loaded = ResponseFactory.getChannelResponse(new Binder(null, new Position(1.5, 2.5, null), null)).getChannel();
        assertEquals(-90.0, loaded.getDip());
        assertEquals(1820.0, loaded.getElevation());
        assertEquals("Albuquerque, New Mexico, USA", loaded.getStationDescription());

        Binder binder = new Binder(null, null, null);
        // The binder is expected to yield exactly one response, and an LHZ pattern must not match
        // its BHZ channel path.
        assertEquals(1, ResponseFactory.getAllChannelResponses(binder).size());
        assertEquals(0, ResponseFactory.getChannelResponses(binder, ChannelPathPatterns.createChannelPathPattern("IU.ANMO.00.LHZ")).size());
    }

    @Test
    void resolvesResponsePathsAgainstTheBinder() throws Exception
    {
        URL fileBinder = new URL("file:/data/binders/station.xml");
        URL httpBinder = new URL("http://127.0.0.1:8080/binders/station.xml");
        // A relative name resolves against the binder's folder: /data/binders/ plus
        // responses/anmo.sac.
        assertEquals(new URL("file:/data/binders/responses/anmo.sac"), ResponseLoaderHelper.resolveResponseUrl("responses/anmo.sac", fileBinder));
        assertEquals(new URL("http://127.0.0.1:8080/binders/anmo.sac"), ResponseLoaderHelper.resolveResponseUrl("anmo.sac", httpBinder));
        assertEquals(new URL("https://127.0.0.1:8443/binders/anmo.sac"),
                     ResponseLoaderHelper.resolveResponseUrl("anmo.sac", new URL("https://127.0.0.1:8443/binders/station.xml")));
        // A name with a leading slash is expected to become a file URL, even when the binder was
        // fetched over http.
        assertEquals(new URL("file:/other/anmo.sac"), ResponseLoaderHelper.resolveResponseUrl("/other/anmo.sac", httpBinder));
        // An absolute URL is expected to pass through unchanged, whatever the binder's scheme.
        assertEquals(new URL("http://127.0.0.1:9090/anmo.sac"), ResponseLoaderHelper.resolveResponseUrl("http://127.0.0.1:9090/anmo.sac", fileBinder));
        // Without a binder URL, a relative name cannot be resolved, and the expected outcome is
        // MalformedURLException.
        assertThrows(MalformedURLException.class, () -> ResponseLoaderHelper.resolveResponseUrl("anmo.sac", null));
    }
}
