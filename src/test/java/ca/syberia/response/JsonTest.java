/*
 * Checks the JSON response format: writing to a file or a stream and loading back, detection
 * without an extension, raw responses, and refusals. Responses come from classpath resources
 * through loadAll, are exported by ResponseWriterFactory, and are reread with
 * ResponseLoaderFactory. The results are compared with ResponseAssertions. A raw export carries no
 * channel of its own, so the loader stamps whichever channel and range are asked for. A truncated
 * JSON file is expected to fail at creation, and a response with an empty channel is expected to
 * fail when written.
 */
package ca.syberia.response;

import static ca.syberia.response.ResponseAssertions.assertSameResponses;
import static ca.syberia.response.ResponseFactoryTest.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.exceptions.ResponseWriterException;
import ca.syberia.response.internals.ResponseFileType;
import ca.syberia.response.write.json.JsonResponseWriter;
import ca.syberia.util.channelpath.ChannelPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonTest
{
    @TempDir
    File m_folder;

    /**
     * Loads every response from a classpath resource by its URL; DatalessSeedTest also uses it.
     */
    static List<ChannelResponse> loadAll(String resource) throws Exception
    {
        return ResponseLoaderFactory.create(JsonTest.class.getResource(resource)).getAllChannelResponses();
    }

    @Test
    void writesAndLoadsBackUsgsResponses() throws Exception
    {
        // A mutable copy is needed because a second response is appended.
        List<ChannelResponse> responses = new ArrayList<ChannelResponse>(loadAll("/IU_ANMO_BHZ.sac"));
        // the same station code in another network
        responses.add(loadAll("/IU_ANMO_BHZ.sac").get(0));
        // The copy is moved to network XX, so the two entries differ only by network and both must
        // survive the export.
        responses.get(1).getChannel().setChannelPath(new ChannelPath("XX", "ANMO", "00", "BHZ"));
        File json = new File(m_folder, "exported.json");
        ResponseWriterFactory.create(json, ResponseFileType.JSON).exportChannelResponses(responses);
        // The copy without an extension makes the loader detect JSON from the content alone.
        File noExtension = new File(m_folder, "exported");
        Files.copy(json.toPath(), noExtension.toPath());

        assertSameResponses(responses, ResponseLoaderFactory.create(json.getPath()).getAllChannelResponses());
        assertSameResponses(responses, ResponseLoaderFactory.create(noExtension.getPath()).getAllChannelResponses());
    }

    @Test
    void keepsCoefficientStagesThroughAStream() throws Exception
    {
        List<ChannelResponse> responses = loadAll("/IU_COLA_BHZ.json");
        // The COLA resource holds three stages, and all of them must survive the stream round
        // trip.
        assertEquals(3, responses.get(0).getFilterGroup().size());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Only this single response is written to the in-memory stream, which is then saved to a
        // file so the path-based loader can read it.
        ResponseWriterFactory.create(stream, ResponseFileType.JSON).exportChannelResponse(responses.get(0));
        File json = new File(m_folder, "stream.json");
        Files.write(json.toPath(), stream.toByteArray());

        assertSameResponses(responses, ResponseLoaderFactory.create(json.getPath()).getAllChannelResponses());
    }

    @Test
    void loadsARawResponseForAnyChannel() throws Exception
    {
        ChannelResponse response = loadAll("/IU_COLA_BHZ.json").get(0);
        File raw = new File(m_folder, "raw.json");
        ((JsonResponseWriter) ResponseWriterFactory.create(raw, ResponseFileType.JSON)).exportRawChannelResponse("STS-2", response);
        ResponseLoader loader = ResponseLoaderFactory.create(raw.getPath());

        ChannelPath path = new ChannelPath("XX", "TEST", "", "HHN");
        TimeRange range = range("2015-03-01T00:00:00Z", "2015-03-02T00:00:00Z");
        // Any path is accepted; the raw response is expected to take this path and the range's
        // start and end, converted from nanoseconds to seconds.
        ChannelResponse loaded = loader.getChannelResponse(path, range);
        assertEquals(path, loaded.getChannel().getChannelPath());
        assertEquals(range.getStart() / 1e9, loaded.getStartTime());
        assertEquals(range.getEnd() / 1e9, loaded.getChannel().getTimeOff());
        assertEquals(3, loaded.getFilterGroup().size());
        // Asking for another channel must not rename the response returned earlier, so each call
        // is expected to yield its own channel object.
        loader.getChannelResponse(new ChannelPath("XX", "OTHER", "", "HHE"), range);
        assertEquals(path, loaded.getChannel().getChannelPath());
        // A raw file names no channels, so listing all responses is expected to fail.
        assertThrows(ResponseLoaderException.class, loader::getAllChannelResponses);
    }

    @Test
    void refusesMalformedJsonAndResponsesWithoutChannel() throws Exception
    {
        File broken = new File(m_folder, "broken.json");
        // The networks array is never closed, and creation itself is expected to throw.
        Files.writeString(broken.toPath(), "{\"details\": \"NMX JSON Response Model\", \"networks\": [");
        assertThrows(ResponseLoaderException.class, () -> ResponseLoaderFactory.create(broken.getPath()));

        // An empty ChannelInfo has no channel path, and the writer is expected to refuse it.
        ChannelResponse noChannel = new ChannelResponse(new FilterGroup("empty"), 0, 0, new ChannelInfo());
        ResponseWriter writer = ResponseWriterFactory.create(new ByteArrayOutputStream(), ResponseFileType.JSON);
        assertThrows(ResponseWriterException.class, () -> writer.exportChannelResponse(noChannel));
    }
}
