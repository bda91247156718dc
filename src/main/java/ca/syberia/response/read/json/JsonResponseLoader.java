/*
 * Loads channel responses from JSON, reading the whole stream into memory and parsing it into a
 * fixed list when the loader is constructed. Two shapes are accepted. In the full shape a networks
 * array nests stations, then channels, each carrying metadata and a channel_response. In the
 * headless shape the top-level object holds one channel_response and no metadata. In headless mode
 * the listing methods throw, and getChannelResponse returns a copy of the single response stamped
 * with the requested path and range. Each channel_response becomes a FilterGroup with one
 * pole-zero or coefficient filter per stage.
 */
package ca.syberia.response.read.json;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.geographic.Position;
import ca.syberia.math.Complex;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.Filter;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.TimeRange;
import ca.syberia.response.ResponseLoader;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.internals.json.JsonResponseSpecifications;
import ca.syberia.util.DateFormats;
import ca.syberia.util.Log;
import ca.syberia.util.Time;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPattern;
import ca.syberia.web.json.JsonArray;
import ca.syberia.web.json.JsonObject;
import ca.syberia.web.json.JsonTokener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class JsonResponseLoader implements ResponseLoader {

    private static final String JSON_HEADLESS_UNSUPPORTED_METHOD = "The loaded response is JSON headless format therefore this method is not supported.";

    // all responses loaded in
    final List<ChannelResponse> m_responses;

    // true when the JSON holds a single channel response without network/station/channel metadata
    private boolean m_isJsonStringHeadless;

    /**
     * Set only after readData returns. checkInitialized rejects queries until then.
     */
    private volatile boolean m_isInitialized = false;

    public JsonResponseLoader(final InputStream inputStream) throws ResponseLoaderException {
        m_responses = readData(inputStream);
        m_isInitialized = true;
    }

    @Override
    public List<ChannelResponse> getAllChannelResponses() throws ResponseLoaderException {
        checkInitialized();
        if(m_isJsonStringHeadless) {
            throw new ResponseLoaderException(JSON_HEADLESS_UNSUPPORTED_METHOD);
        }

        // Returns a new list, so callers cannot add to or remove from the loader's own list, but
        // the elements are shared.
        return new ArrayList<>(m_responses);
    }

    @Override
    public ChannelResponse getChannelResponse(final ChannelPath channelPath, final TimeRange timeRange) throws ResponseLoaderException {

        checkInitialized();

        // In headless mode any path and range are accepted.
        if (m_isJsonStringHeadless) {
            return fixMetadataForHeadlessChannelResponse(channelPath, timeRange);
        }

        for (final ChannelResponse response : m_responses) {

            final ChannelInfo channelInfo = response.getChannel();

            if (channelInfo.getChannelPath().equals(channelPath)) {
                // check to see if it is the right time bounds
                final TimeRange validity = new InclusiveExclusiveTimeRange(Time.secondsToNanos(response.getStartTime()),
                        response.getEndTime() == response.getStartTime() ? Long.MAX_VALUE : Time.secondsToNanos(response.getEndTime()));
                // The requested range must lie entirely inside the validity interval, and the
                // first match in file order wins.
                if (validity.contains(timeRange)) {
                    return response;

                }
            }
        }

        // No loaded response for this path covers the requested range.
        return null;
    }

    private void checkInitialized() throws ResponseLoaderException {
        if (!m_isInitialized) {
            throw new ResponseLoaderException("Response data not yet loaded, class not initialized yet.");
        }
    }

    /**
     * Builds the result from a new ChannelResponse made from the single stored response. It then
     * sets that result's start and end times and its channel's path and on/off times, converting
     * the range from nanoseconds to seconds.
     */
    private ChannelResponse fixMetadataForHeadlessChannelResponse(final ChannelPath channelPath, final TimeRange timeRange) {
        ChannelResponse headlessResponseCopy = new ChannelResponse(m_responses.get(0));
        headlessResponseCopy.setStartTime(Time.nanosToSeconds(timeRange.getStart()));
        headlessResponseCopy.setEndTime(Time.nanosToSeconds(timeRange.getEnd()));

        final ChannelInfo headlessResponseChannelInfo = headlessResponseCopy.getChannel();
        headlessResponseChannelInfo.setChannelPath(channelPath);
        headlessResponseChannelInfo.setTimeOn(Time.nanosToSeconds(timeRange.getStart()));
        headlessResponseChannelInfo.setTimeOff(Time.nanosToSeconds(timeRange.getEnd()));

        // return cloned instance
        return headlessResponseCopy;
    }

    @Override
    public List<ChannelResponse> getChannelResponses(final ChannelPathPattern channelPathPattern) throws ResponseLoaderException {
        checkInitialized();

        if(m_isJsonStringHeadless) {
            throw new ResponseLoaderException(JSON_HEADLESS_UNSUPPORTED_METHOD);
        }

        final List<ChannelResponse> result = new ArrayList<>();
        for (final ChannelResponse response : m_responses) {
            if (channelPathPattern.matchesChannelPath(response.getChannel().getChannelPath())) {
                result.add(response);
            }
        }
        return result;

    }

    @Override
    public boolean hasMultipleResponses(final ChannelPath channelPath) throws ResponseLoaderException {
        // Counts exact path matches over all loaded responses without the initialization or
        // headless checks the other queries make.
        int numberOfResponsesForChannelPath = 0;
        for (final ChannelResponse response : m_responses) {
            if (response.getChannel().getChannelPath().equals(channelPath)) {
                numberOfResponsesForChannelPath++;
            }
        }
        return numberOfResponsesForChannelPath > 1;
    }

    private List<ChannelResponse> readData(final InputStream inputStream) throws ResponseLoaderException {
        List<ChannelResponse> responses = null;

        // The whole stream is read and closed before parsing begins.
        final String json = readEntireStream(inputStream);

        try {
            final JsonTokener jsonTokener = new JsonTokener(json);
            ChannelInfo info = null;
            JsonArray jsonNetworks = null;

            final JsonObject topLevel = new JsonObject(jsonTokener);

            try {
                // A NoSuchElementException from this lookup, caught below, is what selects
                // headless mode. An empty networks array instead throws a ResponseLoaderException,
                // which is not caught here and so fails construction.
                jsonNetworks = topLevel.getJSONArray(JsonResponseSpecifications.NetworkKeys.NETWORKS.key());
                if (jsonNetworks.length() < 1) {
                    throw new ResponseLoaderException("Response JSON string contains no objects.");
                }

                m_isJsonStringHeadless = false;
            } catch (final NoSuchElementException e) {
                jsonTokener.back();
                m_isJsonStringHeadless = true;
                Log.debug(this, 1, "Processing a headless JSON string.");
            }

            if (m_isJsonStringHeadless) {
                responses = new ArrayList<>();
                // info is still null here, so readJsonResponse falls back to default metadata and
                // zero times.
                responses.add(readJsonResponse(topLevel.getJsonObject(JsonResponseSpecifications.ChannelKeys.CHANNEL_RESPONSE.key()), info));
            } else {
                responses = readFullJson(jsonNetworks, info);
            }
        } catch (final ParseException e) {
            Log.error(this, 2, "Unable to parse the JSON contents.", e);
            throw new ResponseLoaderException("Unable to parse the JSON contents.", e);
        }
        return responses;
    }

    /**
     * Walks networks, then stations, then channels. Channels without a channel_response key
     * produce no entry. The info parameter is overwritten for each channel that has a response, so
     * the value passed in is never used.
     */
    private List<ChannelResponse> readFullJson(final JsonArray jsonNetworks, ChannelInfo info) throws ParseException {

        final List<ChannelResponse> responses = new ArrayList<>();

        JsonObject jsonResponse = null;
        for (int i = 0; i < jsonNetworks.length(); i++) {
            final JsonObject jsonNetwork = jsonNetworks.getJsonObject(i);
            final String networkCode = jsonNetwork.getString(JsonResponseSpecifications.NetworkKeys.NETWORK_CODE.key());
            final JsonArray jsonStations = jsonNetwork.getJSONArray(JsonResponseSpecifications.NetworkKeys.STATIONS.key());
            for (int j = 0; j < jsonStations.length(); j++) {
                final JsonObject jsonStation = jsonStations.getJsonObject(j);
                final String stationCode = jsonStation.getString(JsonResponseSpecifications.StationKeys.STATION_CODE.key());

                // null values are read as 0
                final double latitude = parseDouble(jsonStation, JsonResponseSpecifications.StationKeys.LATITUDE.key());
                final double longitude = parseDouble(jsonStation, JsonResponseSpecifications.StationKeys.LONGITUDE.key());
                final double elevation = parseDouble(jsonStation, JsonResponseSpecifications.StationKeys.ELEVATION.key());

                final JsonArray jsonChannels = jsonStation.getJSONArray(JsonResponseSpecifications.StationKeys.CHANNELS.key());
                for (int k = 0; k < jsonChannels.length(); k++) {
                    final JsonObject jsonChannel = jsonChannels.getJsonObject(k);
                    final String locationCode = jsonChannel.getString(JsonResponseSpecifications.ChannelKeys.LOCATION_CODE.key());
                    final String channelCode = jsonChannel.getString(JsonResponseSpecifications.ChannelKeys.CHANNEL_CODE.key());

                    // The strict ISO 8601 format with milliseconds is required. A malformed
                    // timestamp raises ParseException and aborts the whole load.
                    final double validBeginAt = DateFormats.getISO8601StrictWithMillis()
                            .parseToSeconds(jsonChannel.getString(JsonResponseSpecifications.ChannelKeys.VALID_BEGIN_AT.key()));
                    // Setting end equal to begin marks the response as open-ended, which
                    // getChannelResponse relies on.
                    final double validEndAt;

                    if (jsonChannel.isNull(JsonResponseSpecifications.ChannelKeys.VALID_END_AT.key())) {
                        // use valid_begin_at as default
                        validEndAt = validBeginAt;
                    } else {
                        // use provided valid_end_at value
                        validEndAt = DateFormats.getISO8601StrictWithMillis()
                                .parseToSeconds(jsonChannel.getString(JsonResponseSpecifications.ChannelKeys.VALID_END_AT.key()));
                    }

                    final double azimuth = parseDouble(jsonChannel, JsonResponseSpecifications.ChannelKeys.AZIMUTH.key());
                    final double dip = parseDouble(jsonChannel, JsonResponseSpecifications.ChannelKeys.DIP.key());

                    if (jsonChannel.has(JsonResponseSpecifications.ChannelKeys.CHANNEL_RESPONSE.key())) {
                        jsonResponse = jsonChannel.getJsonObject(JsonResponseSpecifications.ChannelKeys.CHANNEL_RESPONSE.key());
                        // Every ChannelInfo is built with id 0 and uses station-level coordinates
                        // with channel-level azimuth and dip.
                        info = new ChannelInfo(0L, stationCode, channelCode, networkCode, locationCode, validBeginAt, validEndAt,
                                latitude, longitude, elevation, azimuth, dip);
                        responses.add(readJsonResponse(jsonResponse, info));
                    }
                }
            }
        }

        return responses;
    }

    private ChannelResponse readJsonResponse(final JsonObject jsonResponse, final ChannelInfo head) {
        // Stages are added in array order. stage_index is passed to each filter but is not used to
        // sort the stages.
        final FilterGroup filters = new FilterGroup(jsonResponse.getString(JsonResponseSpecifications.ChannelResponseKeys.NAME.key()));
        final JsonArray jsonStages = jsonResponse.getJSONArray(JsonResponseSpecifications.ChannelResponseKeys.RESPONSE_STAGES.key());

        for (int stage = 0; stage < jsonStages.length(); stage++) {
            final JsonObject jsonStage = jsonStages.getJsonObject(stage);

            final String stageName = jsonStage.getString(JsonResponseSpecifications.ResponseStageKeys.NAME.key());
            final String inputUnits = jsonStage.getString(JsonResponseSpecifications.ResponseStageKeys.INPUT_UNITS.key());
            final String outputUnits = jsonStage.getString(JsonResponseSpecifications.ResponseStageKeys.OUTPUT_UNITS.key());
            // Numeric stage fields go through parseInt and parseDouble, so a JSON null becomes 0.
            final int decimation = parseInt(jsonStage, JsonResponseSpecifications.ResponseStageKeys.DECIMATION.key());
            final int stageIndex = parseInt(jsonStage, JsonResponseSpecifications.ResponseStageKeys.STAGE_INDEX.key());
            final double delay = parseDouble(jsonStage, JsonResponseSpecifications.ResponseStageKeys.DELAY.key());
            final int firstXOffset = 0; // always zero
            final double inputSampleRate = parseDouble(jsonStage, JsonResponseSpecifications.ResponseStageKeys.INPUT_SAMPLE_RATE.key());
            final double gain = parseDouble(jsonStage, JsonResponseSpecifications.ResponseStageKeys.GAIN.key());
            final double gainFrequency = parseDouble(jsonStage, JsonResponseSpecifications.ResponseStageKeys.GAIN_FREQUENCY.key());
            final int paddingAlgorithm = 0; // always 0 in this model
            // Only transfer_function_type 2 (CONTINUOUS) yields an s-plane stage, while DISCRETE
            // and UNKNOWN yield false. This field and symmetry use getInt directly, so the
            // null-to-zero default does not apply to them.
            final boolean isSPlane = jsonStage
                    .getInt(JsonResponseSpecifications.ResponseStageKeys.TRANSFER_FUNCTION_TYPE.key()) == JsonResponseSpecifications.TransferFunctionType.CONTINUOUS.ordinal();
            final int symmetry = jsonStage.getInt(JsonResponseSpecifications.ResponseStageKeys.SYMMETRY.key());

            final JsonArray jsonFactors = jsonStage.getJSONArray(JsonResponseSpecifications.ResponseStageKeys.STAGE_FACTORS.key());
            final List<Complex> poles = new ArrayList<Complex>();
            final List<Complex> zeros = new ArrayList<Complex>();
            final List<Double> denominators = new ArrayList<Double>();
            final List<Double> numerators = new ArrayList<Double>();
            final int numFactors = jsonFactors.length();
            // Factors are sorted by factor_type. POLE 1 goes to poles and ZERO 2 to zeros.
            // DENOMINATOR 4 goes to denominators, keeping only the real part. Anything else,
            // including NUMERATOR 3, UNKNOWN 0 and a null type read as 0, goes to numerators, also
            // keeping only the real part.
            for (int factor = 0; factor < numFactors; factor++) {
                final JsonObject jsonFactor = jsonFactors.getJsonObject(factor);
                final double real = parseDouble(jsonFactor, JsonResponseSpecifications.StageFactorKeys.REAL_PART.key());
                final double imaginary = parseDouble(jsonFactor, JsonResponseSpecifications.StageFactorKeys.IMAGINARY_PART.key());
                final Complex complex = new Complex(real, imaginary);

                final int factorType = parseInt(jsonFactor, JsonResponseSpecifications.StageFactorKeys.FACTOR_TYPE.key());
                if (factorType == JsonResponseSpecifications.FactorType.POLE.value()) {
                    poles.add(complex);
                } else if (factorType == JsonResponseSpecifications.FactorType.ZERO.value()) {
                    zeros.add(complex);
                } else if (factorType == JsonResponseSpecifications.FactorType.DENOMINATOR.value()) {
                    denominators.add(real);
                } else {
                    numerators.add(real);
                }
            }

            Filter filter = null;
            // stage_type 2 gives a PolesZerosFilter, while every other value, including a null
            // read as 0, gives a CoefFilter.
            if (parseInt(jsonStage, JsonResponseSpecifications.ResponseStageKeys.STAGE_TYPE.key()) == JsonResponseSpecifications.StageType.POLES_ZEROS.value()) {
                // Only symmetry 3 turns on conjugate assumption for pole-zero stages. Coefficient
                // stages receive the symmetry value unchanged.
                final boolean assumeConjugates = symmetry == 3;
                filter = new PolesZerosFilter(null, stageName, inputUnits, outputUnits, stageIndex, decimation, delay,
                        firstXOffset, inputSampleRate, gain, gainFrequency, paddingAlgorithm, isSPlane, assumeConjugates, poles,
                        zeros);
            } else {
                filter = new CoefFilter(null, stageName, inputUnits, outputUnits, stageIndex, decimation, delay, firstXOffset,
                        inputSampleRate, gain, gainFrequency, paddingAlgorithm, isSPlane, symmetry, denominators, numerators);
            }
            filters.addFilter(filter);
        }

        // without channel metadata, fall back to the null position
        ChannelInfo computedHead = head;
        if (head == null) {
            computedHead = new ChannelInfo();
            computedHead.setElevation(Position.NULL_POSITION.getAltitude());
            computedHead.setLatitude(Position.NULL_POSITION.getLatitudeDegrees());
            computedHead.setLongitude(Position.NULL_POSITION.getLongitudeDegrees());
        }

        return new ChannelResponse(filters, head != null ? head.getTimeOn() : 0.0, head != null ? head.getTimeOff() : 0.0, computedHead);
    }

    /**
     * A JSON null reads as 0, so "decimation": null gives 0.
     */
    private int parseInt(final JsonObject json, final String key) {
        if (json.isNull(key)) {
            return 0;
        }
        return json.getInt(key);
    }

    /**
     * A JSON null reads as 0.0, so "gain": null gives 0.0.
     */
    private double parseDouble(final JsonObject json, final String key) {
        if (json.isNull(key)) {
            return 0;
        }
        return json.getDouble(key);
    }

    /**
     * Decodes the stream as UTF-8 in 1024-char chunks until read returns -1. Closing the
     * BufferedReader in the finally block also closes the caller's stream. A failure to close is
     * only logged, while a read failure becomes a ResponseLoaderException.
     */
    private static String readEntireStream(final InputStream inputStream) throws ResponseLoaderException {
        final int bufferSize = 1024;
        final StringBuffer buffer = new StringBuffer(bufferSize);
        final char[] chars = new char[bufferSize];
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int read;
            while ((read = reader.read(chars)) > -1) {
                buffer.append(chars, 0, read);
            }
        } catch (final IOException e) {
            throw new ResponseLoaderException("Error while reading the response data stream.", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.debug(JsonResponseLoader.class, 1, "Exception while trying to close the input stream.");
                }
            }
        }
        return buffer.toString();
    }

}
