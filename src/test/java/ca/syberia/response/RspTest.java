/*
 * Checks loading of an RSP response resource. A lookup inside the record's validity must return
 * the response with its descriptions and pole-zero stage. A lookup after the end must return null.
 * A copy without an extension must be recognised from its content. When the end time in the text
 * is replaced by 0, the response is expected to stay valid for any later range.
 */
package ca.syberia.response;

import static ca.syberia.response.ResponseFactoryTest.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.util.channelpath.ChannelPath;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RspTest
{
    /**
     * The empty string is the blank location code.
     */
    static final ChannelPath PATH = new ChannelPath("XX", "RSP", "", "HHZ");

    @TempDir
    File m_folder;

    @Test
    void loadsAnRspRecordInsideItsValidity() throws Exception
    {
        URL url = getClass().getResource("/trillium.rsp");

        // The path is supplied by the caller, and the response is expected to carry it back
        // unchanged.
        ChannelResponse response = ResponseFactory.getChannelResponse(url, PATH, range("2015-01-01T00:00:00Z", "2015-01-02T00:00:00Z"));
        assertEquals(PATH, response.getChannel().getChannelPath());
        assertEquals("Trillium 120 / Taurus", response.getChannel().getStationDescription());
        assertEquals("Test network", response.getChannel().getNetworkDescription());
        PolesZerosFilter filter = (PolesZerosFilter) response.getFilterGroup().getFilter(0);
        assertEquals(2, filter.getZeros().size());
        assertEquals(3, filter.getPoles().size());
        assertEquals(-0.037, filter.getPoles().get(1).getReal());
        assertEquals(-0.037, filter.getPoles().get(1).getImag());
        // Exact comparisons are used here; they work only because these values are parsed straight
        // from the text.
        assertEquals(1.2E9, filter.getGain());
        assertEquals(1577836800.0, response.getEndTime());
        // After the record's end, the lookup is expected to return null, not throw.
        assertNull(ResponseFactory.getChannelResponse(url, PATH, range("2021-01-01T00:00:00Z", "2021-01-02T00:00:00Z")));
    }

    @Test
    void loadsAnRspRecordFoundByContentsAndAnOpenOne() throws Exception
    {
        Path original = Path.of(getClass().getResource("/trillium.rsp").toURI());
        File noExtension = new File(m_folder, "trillium");
        Files.copy(original, noExtension.toPath());
        // Loading without asking for a channel leaves the response with no channel path, so null
        // is expected.
        List<ChannelResponse> all = ResponseLoaderFactory.create(noExtension.getPath()).getAllChannelResponses();
        assertEquals(1, all.size());
        assertNull(all.get(0).getChannel().getChannelPath());
        assertEquals(3, ((PolesZerosFilter) all.get(0).getFilterGroup().getFilter(0)).getPoles().size());

        File open = new File(m_folder, "open.rsp");
        // Replacing the end value with 0 is expected to make the record open-ended, so a range in
        // 2100 still finds it.
        Files.writeString(open.toPath(), Files.readString(original).replace("= 1577836800", "= 0"));
        assertNotNull(ResponseLoaderFactory.create(open.getPath()).getChannelResponse(PATH, range("2100-01-01T00:00:00Z", "2100-01-02T00:00:00Z")));
    }
}
