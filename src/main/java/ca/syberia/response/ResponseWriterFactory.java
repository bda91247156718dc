package ca.syberia.response;

import ca.syberia.response.exceptions.ResponseWriterException;
import ca.syberia.response.internals.ResponseFileType;
import ca.syberia.response.write.dataless.DatalessSeedResponseWriter;
import ca.syberia.response.write.json.JsonResponseWriter;
import ca.syberia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Creates a ResponseWriter object.
 */
public class ResponseWriterFactory
{
    private static final String RESPONSE_WRITER_CREATED = "Response writer created.";
    private static final String FORMAT_NOT_SUPPORTED = "Format not supported.";
    private static final String RESPONSE_FILE_TYPE_CANNOT_BE_UNKNOWN = "ResponseFileType cannot be unknown.";

    private ResponseWriterFactory() {}

    /**
     * Create the ResponseWriter.
     *
     * @param outputFile device/file to which the ResponseWriter will
     *        write ChannelResponse objects.
     * @param responseType type of the file to which to write the ChannelResponse objects.
     *
     * @throws ResponseWriterException if don't have permission or some other problem.
     * @throws IllegalArgumentException if invalid responseType parameter
     * @throws FileNotFoundException if couldn't open the file for some reason.
     */
    public static ResponseWriter create(File outputFile, ResponseFileType responseType) throws FileNotFoundException, ResponseWriterException
    {
        // Checked before the switch, where a null enum would throw NullPointerException rather
        // than this IllegalArgumentException.
        if (responseType == null || responseType == ResponseFileType.UNKNOWN)
        {
            throw new IllegalArgumentException(RESPONSE_FILE_TYPE_CANNOT_BE_UNKNOWN);
        }
        ResponseWriter out = null;

        switch (responseType)
        {
            case JSON:
                out = new JsonResponseWriter(outputFile);
                break;

            case DATALESS_SEED:
                out = new DatalessSeedResponseWriter(outputFile);
                break;

            // Known types without a file writer are reported as ResponseWriterException, not
            // IllegalArgumentException.
            default:
                throw new ResponseWriterException(FORMAT_NOT_SUPPORTED + " {" + responseType + "}");
        }

        Log.verbose(ResponseWriterFactory.class, 1, RESPONSE_WRITER_CREATED + " {" + responseType.getExtension() + "}");

        return out;
    }

    /**
     * Create the ResponseWriter.
     *
     * @param outputStream stream to which the ResponseWriter will
     *        write ChannelResponse objects.
     * @param responseType type of the file to which to write the ChannelResponse objects.
     *
     * @throws ResponseWriterException if don't have permission or some other problem.
     * @throws IllegalArgumentException if invalid responseType parameter
     */
    public static ResponseWriter create(OutputStream outputStream, ResponseFileType responseType) throws ResponseWriterException
    {
        // Same precondition as the file variant, for the same reason.
        if (responseType == null || responseType == ResponseFileType.UNKNOWN)
        {
            throw new IllegalArgumentException(RESPONSE_FILE_TYPE_CANNOT_BE_UNKNOWN);
        }
        ResponseWriter out = null;

        // Only JSON can be written to a bare stream; dataless SEED needs a File target.
        switch (responseType)
        {
            case JSON:
                out = new JsonResponseWriter(outputStream);
                break;

            default:
                throw new ResponseWriterException(FORMAT_NOT_SUPPORTED + " {" + responseType + "}");
        }

        Log.verbose(ResponseWriterFactory.class, 1, RESPONSE_WRITER_CREATED + " {" + responseType.getExtension() + "}");

        return out;
    }    
}
