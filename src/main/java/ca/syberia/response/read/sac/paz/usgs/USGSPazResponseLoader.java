package ca.syberia.response.read.sac.paz.usgs;

import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.read.sac.SacPazResponse;
import ca.syberia.response.read.sac.paz.AbstractSacPazResponseLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import net.jcip.annotations.NotThreadSafe;

/**
 * This class is responsible for loading response file/stream in
 * USGS format.
 * The file/stream is loaded into a list of {@link USGSPazResponse} objects.
 * <p/>
 */
@NotThreadSafe
public class USGSPazResponseLoader extends AbstractSacPazResponseLoader {

    /**
     * This rex is responsible for pre-processing the input file/stream. It deals
     * with some anomalies like poles and zeros at one line
     */
    public static final String USGS_FORMAT_REG_EXP_PREPROCESS_REX = "USGSFormatRegExpPreprocess.rex";


    /**
     * Creates a loader with the specified input. After the creation the loaded
     * Responses can be retrieved from {@link #getSacPazResponses()}.
     *
     * @param inputStream The USGS PAZ response stream.
     * @throws ResponseLoaderException If the input cannot be parsed.
     * @throws IOException          If an error occurs during reading.
     */
    public USGSPazResponseLoader(InputStream inputStream) throws ResponseLoaderException, IOException {
        readData(inputStream);
    }

    /**
     * @see AbstractSacPazResponseLoader#doReadData(InputStream)
     */
    @Override
    protected void doReadData(final InputStream inputStream) throws IOException, ResponseLoaderException {
        // Bytes are decoded with the platform default charset.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        // read lines
        String line = reader.readLine();
        setReaderLineNumber(1);
        // Holds the result of the last comment line read. It is null after a name/value comment
        // and keeps its value across data lines.
        SacPazBlockDelimiterEnum blockDelimiter = null;

        // first response
        USGSPazResponse response = new USGSPazResponse();
        // The first response is added before any line is read, so even an empty stream yields one
        // response.
        getSacPazResponses().add(response);
        // A line starting with the comment delimiter is a comment or a block delimiter; any other
        // line is response data.
        while (line != null) {

            // comment
            if (line.charAt(0) == SAC_PAZ_COMMENT_DELIMITER)
                blockDelimiter = this.readCommentsBlock(line, response);

            // response data
            else
                readResponseData(line, response);

            line = reader.readLine();
            setReaderLineNumber(getReaderLineNumber() + 1);

            // start next response
            if (blockDelimiter == SacPazBlockDelimiterEnum.END_OF_RESPONSE) {
                // After an end-of-response delimiter, the next line starts a new response unless
                // it is itself a block delimiter.
                SacPazBlockDelimiterEnum delimiter = this.isThereBlockDelimiter(line);
                if (delimiter == null) {
                    response = new USGSPazResponse();
                    getSacPazResponses().add(response);
                }
            }
        }

        // Set to -1 once the stream has been read.
        setReaderLineNumber(-1);
    }

    /**
     * @see AbstractSacPazResponseLoader#readCommentsBlock(String, SacPazResponse)
     */
    @Override
    protected SacPazBlockDelimiterEnum readCommentsBlock(String line, SacPazResponse response) throws ResponseLoaderException {

        // comment
        Matcher matcher = this.getCommentPattern().matcher(line);
        // Name and value come from the shared SAC comment pattern and are both trimmed before
        // storing.
        if (matcher.matches()) {
            String commentName = matcher.group(SAC_PAZ_COMMENT_NAME_INDEX).trim();
            String commentValue = matcher.group(SAC_PAZ_COMMENT_VALUE_INDEX).trim();
            response.getComments().addComment(commentName, commentValue);
            return null;
        }

        // block delimiter
        else {
            // A comment line that is neither a name/value pair nor a block delimiter fails the
            // load with its line number.
            SacPazBlockDelimiterEnum delimiter = this.isThereBlockDelimiter(line);
            if (delimiter == null)
                throw new ResponseLoaderException("Syntax error found at comment: " + line + " (line: " + getReaderLineNumber() + ")");
            return delimiter;
        }
    }

    /**
     * @return {@link #USGS_FORMAT_REG_EXP_PREPROCESS_REX}
     * @see AbstractSacPazResponseLoader#getPreProcessingFileName()
     */
    @Override
    protected String getPreProcessingFileName() {
        return USGS_FORMAT_REG_EXP_PREPROCESS_REX;
    }

}
