import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.response.ResponseLoaderFactory;
import ca.syberia.response.ResponseWriterFactory;
import ca.syberia.response.internals.ResponseFileType;

import java.util.List;

/**
 * Loads every response of the file given on the command line and writes them as NMX JSON to standard output.
 */
public class ExportToJson
{
    public static void main(String[] args) throws Exception
    {
        List<ChannelResponse> responses = ResponseLoaderFactory.create(args[0]).getAllChannelResponses();
        ResponseWriterFactory.create(System.out, ResponseFileType.JSON).exportChannelResponses(responses);
    }
}
