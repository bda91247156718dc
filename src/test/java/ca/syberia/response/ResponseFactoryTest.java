/*
 * Loads the USGS SAC pole-zero resource through the factory's URL lookup and checks the channel,
 * its validity period, its one pole-zero stage, units and dip. The class also provides the time
 * helpers other tests import. Those helpers turn ISO-8601 instants into epoch nanoseconds and into
 * InclusiveExclusiveTimeRange values.
 */
package ca.syberia.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.util.channelpath.ChannelPath;

import java.net.URL;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class ResponseFactoryTest
{
    /**
     * toEpochMilli drops anything below a millisecond; example: 2010-01-01T00:00:00Z gives
     * 1262304000000 ms, times 1000000, which is 1262304000000000000 ns.
     */
    static long nanos(String instant)
    {
        return Instant.parse(instant).toEpochMilli() * 1000000L;
    }

    static InclusiveExclusiveTimeRange range(String start, String end)
    {
        return new InclusiveExclusiveTimeRange(nanos(start), nanos(end));
    }

    @Test
    void loadsUsgsSacPolesAndZeros() throws Exception
    {
        URL url = getClass().getResource("/IU_ANMO_BHZ.sac");
        ChannelPath path = new ChannelPath("IU", "ANMO", "00", "BHZ");

        // The requested day lies inside the file's validity, so a response is expected rather than
        // null.
        ChannelResponse response = ResponseFactory.getChannelResponse(url, path,
                range("2010-01-01T00:00:00Z", "2010-01-02T00:00:00Z"));

        assertEquals(path, response.getChannel().getChannelPath());
        // Expected times are seconds: epoch nanoseconds divided by 1e9.
        assertEquals(nanos("2008-06-30T20:00:00Z") / 1e9, response.getStartTime());
        assertEquals(nanos("2020-01-01T00:00:00Z") / 1e9, response.getEndTime());
        assertEquals(1, response.getFilterGroup().size());
        PolesZerosFilter filter = (PolesZerosFilter) response.getFilterGroup().getFilter(0);
        assertEquals(3, filter.getZeros().size());
        assertEquals(2, filter.getPoles().size());
        // Pole 1 is the lower of the conjugate pair, -1 - 1i.
        assertEquals(-1.0, filter.getPoles().get(1).getReal());
        assertEquals(-1.0, filter.getPoles().get(1).getImag());
        assertEquals("m", filter.getInputUnits());
        assertEquals(-90.0, response.getChannel().getDip());
    }
}
