package ca.syberia.response.read.sac.paz.hydra;

import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.read.sac.SacPazResponse;
import ca.syberia.response.read.sac.paz.AbstractSacPazResponseLoader;
import ca.syberia.response.read.sac.paz.SacPazResponseComments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jcip.annotations.NotThreadSafe;

/**
 * This class responsible for loading response files/stream in
 * HYDRA format. The file/stream is loaded into a list of {@link HydraPazResponse} objects.
 * <p/>
 */
@NotThreadSafe
public class HydraPazResponseLoader extends AbstractSacPazResponseLoader {

    /**
     * Read-ahead limit for the mark taken before peeking at the next line. A peeked line longer
     * than this may invalidate the mark, and reset() then throws IOException.
     */
    private static final int LINE_WIDTH = 256;

    /**
     * The file should contain the NSLC path on the first line. This is an
     * anticipated syntax HYDRA_PAZ_NSLC_PATTERN
     */
    private static final String HYDRA_PAZ_NSLC_PATTERN = "(.{6})(.{4})(.{3})(.{2})";
    /**
     * Fixed-width columns of 6, 4, 3 and 2 characters, so the whole line must be exactly 15
     * characters long. The groups are read as station, channel, network and location, in that
     * order.
     */
    private static final int HYDRA_PAZ_NSLC_STATION_INDEX = 1;
    private static final int HYDRA_PAZ_NSLC_CHANNEL_INDEX = 2;
    private static final int HYDRA_PAZ_NSLC_NETWORK_INDEX = 3;
    private static final int HYDRA_PAZ_NSLC_LOCATION_INDEX = 4;

    /********** Comment BNF **********/
    private static final String HYDRA_PAZ_COMMENT_PATTERN = "[*]\\s(( ?[A-Za-z0-9])+)[:]\\s+(( ?[A-Za-z0-9/\\\\_-])+)(\\s{2,}(( ?[A-Za-z0-9])+)[:]\\s+(( ?[A-Za-z0-9/\\\\_-])+))?";
    /**
     * Matches "* Name: Value", optionally followed by two or more spaces and a second pair, e.g.
     * "* Network: XX  Station: ABC". Names and values allow only single inner spaces, which is why
     * two spaces separate the pairs. A value holding '.' or ':', or trailing whitespace, fails the
     * match. Groups 2, 4 and 7 are the inner repetitions and group 5 is the whole second pair.
     */
    private static final int HYDRA_PAZ_COMMENT_NAME1_INDEX = 1;
    private static final int HYDRA_PAZ_COMMENT_VALUE1_INDEX = 3;
    private static final int HYDRA_PAZ_COMMENT_NAME2_INDEX = 6;
    private static final int HYDRA_PAZ_COMMENT_VALUE2_INDEX = 8;

    /********** Format specifics information **********/
    private static final Pattern HYDRA_PAZ_NSLC_PATTERN_COMPILED = Pattern.compile(HYDRA_PAZ_NSLC_PATTERN);
    private static final Pattern HYDRA_PAZ_COMMENT_PATTERN_COMPILED = Pattern.compile(HYDRA_PAZ_COMMENT_PATTERN);

    /**
     * This rex is responsible for pre-processing the input file/stream. It deals
     * with some anomalies like poles and zeros at one line
     */
    public static final String HYDRA_FORMAT_REG_EXP_PREPROCESS_REX = "HydraFormatRegExpPreprocess.rex";

    /********** Constructors **********/

    /**
     * Creates a loader with the specified input. After the creation the loaded
     * Responses can be retrieved from {@link #getSacPazResponses()}.
     *
     * @param inputStream The HYDRA PAZ response stream.
     * @throws IOException                If an error occurs during reading.
     * @throws ResponseLoaderException If the input cannot be parsed.
     */
    public HydraPazResponseLoader(InputStream inputStream) throws IOException, ResponseLoaderException {
        readData(inputStream);
    }


    /**
     * @see AbstractSacPazResponseLoader#doReadData(InputStream)
     */
    @Override
    protected void doReadData(final InputStream inputStream) throws ResponseLoaderException, IOException {
        // Bytes are decoded with the platform default charset.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // The first non-empty line of each response is its NSLC line, even if it starts with the
        // comment delimiter.
        boolean firstLineFromResponse = true;
        boolean isReadingFinished = false;

        String line = reader.readLine();
        setReaderLineNumber(1);

        HydraPazResponse response = new HydraPazResponse();
        while (line != null && !isReadingFinished) {
            // empty line: nothing to do
            if (!line.isEmpty()) {

                // reads the channel path
                if (firstLineFromResponse) {
                    this.readChannelPathFromLine(line, response);
                    firstLineFromResponse = false;
                }

                // reads a comment
                else if (line.charAt(0) == SAC_PAZ_COMMENT_DELIMITER) {
                    // The delimiter returned here is ignored by this loader.
                    readCommentsBlock(line, response);
                }

                // read the response data
                else
                    readResponseData(line, response);
            }

            line = reader.readLine();
            setReaderLineNumber(getReaderLineNumber() + 1);

            // search for next response
            if ((line == null || line.isEmpty()) && !firstLineFromResponse) {
                // A blank line or end of stream after at least one line closes the response. The
                // next line is peeked, and reset() rewinds to it so the loop reads it normally.
                // The line number counts it only once because of the rewind.
                reader.mark(LINE_WIDTH); // mark for reseting
                String tempLine = reader.readLine();

                // new response
                this.getSacPazResponses().add(response);
                // At end of stream no new response is started. A response that never got a line is
                // never added, so trailing blank lines add nothing and an empty stream yields no
                // responses.
                if (tempLine != null) {
                    response = new HydraPazResponse();
                    firstLineFromResponse = true;
                    reader.reset();
                }

                // no more responses
                else
                    isReadingFinished = true;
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
        if (matcher.matches()) {
            // When the optional second pair is absent its groups are null, and commentProcessor
            // skips a null name or value.
            commentProcessor(matcher.group(HYDRA_PAZ_COMMENT_NAME1_INDEX), matcher.group(HYDRA_PAZ_COMMENT_VALUE1_INDEX), response.getComments());
            if (matcher.groupCount() > HYDRA_PAZ_COMMENT_NAME2_INDEX)
                commentProcessor(matcher.group(HYDRA_PAZ_COMMENT_NAME2_INDEX), matcher.group(HYDRA_PAZ_COMMENT_VALUE2_INDEX), response.getComments());
            return null;
        }

        // block delimiter
        else {
            // A comment line that is not a name/value pair must be a block delimiter, otherwise
            // the load fails with its line number.
            SacPazBlockDelimiterEnum delimiter = this.isThereBlockDelimiter(line);
            if (delimiter == null)
                throw new ResponseLoaderException("Syntax error found at comment: " + line + " (line: " + getReaderLineNumber() + ")");
            return delimiter;
        }
    }

    /**
     * Parses the comment and adds it to the comment table.
     *
     * @param commentName  Name of the comment
     * @param commentValue Value of the comment
     * @param destination  The destination comment table
     */
    private void commentProcessor(String commentName, String commentValue, SacPazResponseComments destination) {

        // store comment
        if (commentName != null && commentValue != null)
            destination.addComment(commentName.trim(), commentValue.trim());
    }

    /**
     * Reads the file first line. This line should contain the station,
     * component, network, and location path:
     * <pre>
     * ST   CH NW LO$
     * </pre>
     * All these elements are stored as comments of the response.
     *
     * @param line     The line that should contain the NSLC path.
     * @param response The response that should contain this information.
     */
    private void readChannelPathFromLine(String line, SacPazResponse response) {

        // common comment
        response.getComments().addComment(SacPazResponse.NSLC, line);

        // The raw line is kept under NSLC above even when it does not match. In that case no
        // station, channel, network or location comments are added.
        Matcher matcher = this.getChannelPathPattern().matcher(line);

        if (matcher.matches()) {
            String station = matcher.group(HYDRA_PAZ_NSLC_STATION_INDEX).trim();
            String channel = matcher.group(HYDRA_PAZ_NSLC_CHANNEL_INDEX).trim();
            String network = matcher.group(HYDRA_PAZ_NSLC_NETWORK_INDEX).trim();
            String location = matcher.group(HYDRA_PAZ_NSLC_LOCATION_INDEX).trim();

            // A column holding "--" is stored as an empty string.
            response.getComments().addComment(SacPazResponse.STATION, station.equalsIgnoreCase("--") ? "" : station);
            response.getComments().addComment(SacPazResponse.CHANNEL, channel.equalsIgnoreCase("--") ? "" : channel);
            response.getComments().addComment(SacPazResponse.NETWORK, network.equalsIgnoreCase("--") ? "" : network);
            response.getComments().addComment(SacPazResponse.LOCATION, location.equalsIgnoreCase("--") ? "" : location);
        }
    }

    /********** Getters **********/

    /**
     * Returns the pre-compiled pattern for the channel path.
     *
     * @return the pre-compiled pattern for the channel path.
     */
    private Pattern getChannelPathPattern() {
        return HYDRA_PAZ_NSLC_PATTERN_COMPILED;
    }

    /**
     * @see AbstractSacPazResponseLoader#getCommentPattern()
     */
    @Override
    protected Pattern getCommentPattern() {
        return HYDRA_PAZ_COMMENT_PATTERN_COMPILED;
    }

    /**
     * @see AbstractSacPazResponseLoader#getKeywordPattern()
     */
    @Override
    protected Pattern getKeywordPattern() {
        return SAC_PAZ_KEYWORD_PATTERN_COMPILED;
    }

    /**
     * @see AbstractSacPazResponseLoader#getDataPattern()
     */
    @Override
    protected Pattern getDataPattern() {
        return SAC_PAZ_DATA_PATTERN_COMPILED;
    }

    /**
     * @return {@link #HYDRA_FORMAT_REG_EXP_PREPROCESS_REX}
     * @see AbstractSacPazResponseLoader#getPreProcessingFileName()
     */
    @Override
    protected String getPreProcessingFileName() {
        return HYDRA_FORMAT_REG_EXP_PREPROCESS_REX;
    }

}
