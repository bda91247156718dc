/*
 * Round-trips responses through the dataless SEED writer and loader. One SAC response, one JSON
 * response and a synthetic 400-tap coefficient filter are written to a temporary volume and read
 * back. The read-back list is compared field by field through ResponseAssertions, in the same
 * order. The loader is also checked for pattern selection, lookup by time range and the null
 * result outside validity. A text file is expected to fail at the first read rather than when the
 * loader is created.
 */
package ca.syberia.response;

import static ca.syberia.response.JsonTest.loadAll;
import static ca.syberia.response.ResponseAssertions.assertSameResponse;
import static ca.syberia.response.ResponseAssertions.assertSameResponses;
import static ca.syberia.response.ResponseFactoryTest.nanos;
import static ca.syberia.response.ResponseFactoryTest.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.internals.ResponseFileType;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPatterns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatalessSeedTest
{
    @TempDir
    File m_folder;

    @Test
    void writesAndLoadsBackAVolume() throws Exception
    {
        // Copied into an ArrayList because more responses are appended, and the loader's list is
        // not assumed to be modifiable.
        List<ChannelResponse> responses = new ArrayList<ChannelResponse>(loadAll("/IU_ANMO_BHZ.sac"));
        responses.addAll(loadAll("/IU_COLA_BHZ.json"));
        // a FIR longer than a record makes its blockette continue in the next records
        List<Double> taps = new ArrayList<Double>();
        // 400 taps of sin(i)/10 give distinct values within ±0.1, enough to spill over a single
        // record.
        for (int i = 0; i < 400; i++)
        {
            taps.add(Math.sin(i) / 10);
        }
        FilterGroup longFir = new FilterGroup("long");
        longFir.addFilter(new CoefFilter(null, "LONG", "COUNTS", "COUNTS", 1, 4, 0.125, 0, 100, 1, 1, 0, false, 0, new ArrayList<Double>(), taps));
        // ChannelResponse times are seconds as double, so nanoseconds are divided by 1e9; 86400
        // seconds gives one day of validity.
        double start = nanos("2012-05-01T00:00:00Z") / 1e9;
        responses.add(new ChannelResponse(longFir, start, start + 86400, new ChannelInfo(0L, "LONG", "HHZ", "XX", "", start, start + 86400, 10, 20, 30, 0, -90)));

        File seed = new File(m_folder, "volume.dataless");
        // The writer is chosen by file type, not by the .dataless name; the loader below must
        // recognise the volume from its path.
        ResponseWriterFactory.create(seed, ResponseFileType.DATALESS_SEED).exportChannelResponses(responses);
        ResponseLoader loader = ResponseLoaderFactory.create(seed.getPath());

        // Equality holds only if the volume keeps the write order and every stage, including the
        // continued FIR blockette.
        assertSameResponses(responses, loader.getAllChannelResponses());
        ChannelPath cola = new ChannelPath("IU", "COLA", "10", "BHZ");
        // Of ANMO, COLA and the XX channel, only IU COLA matches both C* and BH?, so one response
        // is expected.
        assertEquals(1, loader.getChannelResponses(ChannelPathPatterns.createChannelPathPattern("IU.C*.*.BH?")).size());
        assertFalse(loader.hasMultipleResponses(cola));
        // responses.get(1) is the COLA response appended second; the 2015 day must fall inside its
        // validity.
        assertSameResponse(responses.get(1), ResponseFactory.getChannelResponse(seed.toURI().toURL(), cola,
                                                                                range("2015-01-01T00:00:00Z", "2015-01-02T00:00:00Z")));
        // The ANMO response ends in 2020, so a 2021 range is expected to find nothing and return
        // null rather than throw.
        assertNull(loader.getChannelResponse(new ChannelPath("IU", "ANMO", "00", "BHZ"), range("2021-01-01T00:00:00Z", "2021-01-02T00:00:00Z")));
    }

    @Test
    void refusesAStreamThatIsNoVolume() throws Exception
    {
        // The name carries the .dataless extension but the content is plain text.
        File notSeed = new File(m_folder, "text.dataless");
        Files.writeString(notSeed.toPath(), "this is no SEED volume");
        // Creation is expected to succeed; only the read below must raise ResponseLoaderException.
        ResponseLoader loader = ResponseLoaderFactory.create(notSeed.getPath());
        assertThrows(ResponseLoaderException.class, loader::getAllChannelResponses);
    }
}
