/*
 * Turns channel responses into one indented UTF-8 JSON document, nested as networks, stations,
 * channels, a channel response, its stages and their factors. The export methods build a root with
 * createRoot, add each response through createResponseHierarchy and finish with writeJson. Network
 * and station objects are cached in two instance maps, so responses that share them are grouped
 * under one entry. Responses whose channel has no path are refused there and must go through
 * exportRawChannelResponse, which emits only a named stage list. Every write closes the stream, so
 * a second export on the same instance writes to a closed stream.
 */
package ca.syberia.response.write.json;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.Complex;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.Filter;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.response.ResponseWriter;
import ca.syberia.response.exceptions.ResponseWriterException;
import ca.syberia.response.internals.json.JsonResponseSpecifications;
import ca.syberia.response.internals.json.JsonResponseSpecifications.ChannelKeys;
import ca.syberia.response.internals.json.JsonResponseSpecifications.ChannelResponseKeys;
import ca.syberia.response.internals.json.JsonResponseSpecifications.FactorType;
import ca.syberia.response.internals.json.JsonResponseSpecifications.NetworkKeys;
import ca.syberia.response.internals.json.JsonResponseSpecifications.ResponseStageKeys;
import ca.syberia.response.internals.json.JsonResponseSpecifications.StageFactorKeys;
import ca.syberia.response.internals.json.JsonResponseSpecifications.StageType;
import ca.syberia.response.internals.json.JsonResponseSpecifications.StationKeys;
import ca.syberia.response.internals.json.JsonResponseSpecifications.TransferFunctionType;
import ca.syberia.util.DateFormats;
import ca.syberia.util.DateFormatter;
import ca.syberia.util.Log;
import ca.syberia.web.json.JsonArray;
import ca.syberia.web.json.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonResponseWriter implements ResponseWriter {
    
    /**
     * Message used by both list and single exports when a response has no channel path.
     */
    private final static String CANNOT_WRITE_RAW_RESPONSE_ERROR = "Cannot write raw response, use exportRawChannelResponse instead";
    
    /**
     * Symmetry value written for every poles-zeros stage.
     */
    private final static int PZ_DEFAULT_NO_SYMMETRY_VALUE = 0;
    /**
     * Spaces per nesting level passed to JsonObject.toString, so the output is pretty-printed.
     */
    private final static int INDENT_SIZE = 2;

    /**
     * Network objects keyed by network code; an entry is added once and later responses of that
     * network append into the same object.
     */
    private final Map<String, JsonObject> m_networks = new HashMap<String, JsonObject>();
    /**
     * Station objects keyed by "network.station", for example "XX.STA", so one station code under
     * two networks stays two separate entries.
     */
    private final Map<String, JsonObject> m_stations = new HashMap<String, JsonObject>();
    /**
     * Closed by writeJson after the first write, whichever constructor supplied it.
     */
    private final OutputStream m_outputStream;
    
    /**
     * The file is opened here, so an unopenable path fails at construction with
     * FileNotFoundException rather than at export time.
     */
    public JsonResponseWriter(File outputFile) throws FileNotFoundException {
        m_outputStream = new FileOutputStream(outputFile);
    }
    
    /**
     * The writer takes over closing this stream: writeJson closes it after writing.
     */
    public JsonResponseWriter(OutputStream outputStream) {
    	m_outputStream = outputStream;
    }
    
    @Override
    public void exportChannelResponse(ChannelResponse response) throws ResponseWriterException {
    	// A null channel path would fail later in createResponseHierarchy, so such responses are
    	// refused before any JSON is built.
    	if(isRaw(response))
    		throw new ResponseWriterException(CANNOT_WRITE_RAW_RESPONSE_ERROR);
    	
        JsonObject root = createRoot();
        createResponseHierarchy(root, response);
        
        writeJson(root);
    }

    /**
     * All responses go under one root and are written in a single call; an empty list writes just
     * the signature and an empty networks array.
     */
    @Override
    public void exportChannelResponses(List<ChannelResponse> responses) throws ResponseWriterException {
    	if(isRaw(responses))
    		throw new ResponseWriterException(CANNOT_WRITE_RAW_RESPONSE_ERROR);
    	
        JsonObject root = createRoot();
        
        for (ChannelResponse response : responses) {
        	createResponseHierarchy(root, response);
        }
        
        writeJson(root);
    }

    /**
     * Skips the raw check and the network hierarchy: the output is an object holding only the
     * channel response key, with the caller's name in place of a channel path, and carries no
     * signature.
     */
    public void exportRawChannelResponse(String responseName, ChannelResponse response) throws ResponseWriterException {
        JsonObject rawJsonResponse = new JsonObject();
        
        rawJsonResponse.put(ChannelResponseKeys.RESPONSE_STAGES.key(),  gatherStageData(response));
        rawJsonResponse.put(ChannelResponseKeys.NAME.key(), responseName);
        
        writeJson(new JsonObject().put(ChannelKeys.CHANNEL_RESPONSE.key(), rawJsonResponse));
    }

    /**
     * True only when the list holds exactly one response and that response has no channel path; an
     * empty list gives false.
     */
    private boolean isRaw(List<ChannelResponse> responses) {
    	return responses.size() == 1 && isRaw(responses.get(0));
    }

    /**
     * A response counts as raw when its channel has no channel path.
     */
    private boolean isRaw(ChannelResponse response) {
    	return response.getChannel().getChannelPath() == null;
    }

    /**
     * Serializes with INDENT_SIZE and encodes as UTF-8; a write failure is rethrown as
     * ResponseWriterException. The finally block closes the stream on success and failure alike,
     * and a failure to close is only logged at debug level, so it never replaces the result of the
     * write.
     */
    private void writeJson(JsonObject jsonToWrite) throws ResponseWriterException {
        try {
            getOutputStream().write(jsonToWrite.toString(INDENT_SIZE).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ResponseWriterException(e);
        } finally {
            try {
                if (getOutputStream() != null)
                    getOutputStream().close();
            } catch (IOException e) {
                Log.debug(JsonResponseWriter.class, 1, "Exception while trying to close the output stream.");
            }
        }
    }

    /**
     * Requires a non-null channel path, since its string form becomes the response name.
     */
    private JsonObject marshallToJson(ChannelResponse channelResponse) {
    	ChannelInfo channelInfo = channelResponse.getChannel();
    	
        JsonObject jsonChannelResponse = new JsonObject();
        
        jsonChannelResponse.put(ChannelResponseKeys.NAME.key(), channelInfo.getChannelPath().toString());
        jsonChannelResponse.put(ChannelResponseKeys.RESPONSE_STAGES.key(),  gatherStageData(channelResponse));
        
        return jsonChannelResponse;
    }
    
    /**
     * Builds one stage object per filter, in the order the filter group returns them. Every filter
     * must be a GenericFilter, and any that is not poles-zeros is cast to CoefFilter, so another
     * filter type throws ClassCastException. Both branches write the same keys; only the symmetry
     * source and the factor list differ.
     */
    private JsonArray gatherStageData(ChannelResponse response) {
        JsonArray jsonResponseStages = new JsonArray();
        
        for (Filter filter : response.getFilterGroup().getFilters()) {
            JsonObject jsonResponseStage = new JsonObject();
            // A null filter name becomes an empty string through jsonPrepare.
            jsonResponseStage.put(ResponseStageKeys.NAME.key(), jsonPrepare(filter.getName()));
            jsonResponseStage.put(ResponseStageKeys.STAGE_INDEX.key(), filter.getStage());
            jsonResponseStage.put(ResponseStageKeys.INPUT_UNITS.key(), filter.getInputUnits());
            jsonResponseStage.put(ResponseStageKeys.OUTPUT_UNITS.key(), filter.getOutputUnits());
            // S-plane filters are labelled continuous, all others discrete.
            jsonResponseStage.put(ResponseStageKeys.TRANSFER_FUNCTION_TYPE.key(), ((GenericFilter) filter).isSPlane() ? TransferFunctionType.CONTINUOUS.value(): TransferFunctionType.DISCRETE.value());
            
            JsonArray factors = null;
            
            if (((GenericFilter) filter).isPolesZeroesFilter()) {
                PolesZerosFilter pzFilter = (PolesZerosFilter) filter;
                
                jsonResponseStage.put(ResponseStageKeys.STAGE_TYPE.key(), StageType.POLES_ZEROS.value());
                jsonResponseStage.put(ResponseStageKeys.DELAY.key(), pzFilter.getDelay());
                jsonResponseStage.put(ResponseStageKeys.SAMPLE_OFFSET.key(), pzFilter.getFirstXOffset());
                jsonResponseStage.put(ResponseStageKeys.DECIMATION.key(), pzFilter.getDecimation());
                jsonResponseStage.put(ResponseStageKeys.INPUT_SAMPLE_RATE.key(), pzFilter.getInputSampleRate());
                jsonResponseStage.put(ResponseStageKeys.GAIN.key(), pzFilter.getGain());
                jsonResponseStage.put(ResponseStageKeys.GAIN_FREQUENCY.key(), pzFilter.getGainFreq());
                jsonResponseStage.put(ResponseStageKeys.SYMMETRY.key(), PZ_DEFAULT_NO_SYMMETRY_VALUE); //Poles and zeros filters don't use symmetry
                
                factors = gatherPolesZerosStageFactors(pzFilter);
            } else {
                CoefFilter coFilter = (CoefFilter) filter;
                
                jsonResponseStage.put(ResponseStageKeys.STAGE_TYPE.key(), StageType.COEFFICIENT.value());
                jsonResponseStage.put(ResponseStageKeys.DELAY.key(), coFilter.getDelay());
                jsonResponseStage.put(ResponseStageKeys.SAMPLE_OFFSET.key(), coFilter.getFirstXOffset());
                jsonResponseStage.put(ResponseStageKeys.DECIMATION.key(), coFilter.getDecimation());
                jsonResponseStage.put(ResponseStageKeys.INPUT_SAMPLE_RATE.key(), coFilter.getInputSampleRate());
                jsonResponseStage.put(ResponseStageKeys.GAIN.key(), coFilter.getGain());
                jsonResponseStage.put(ResponseStageKeys.GAIN_FREQUENCY.key(), coFilter.getGainFreq());
                // Coefficient stages take their symmetry from the numerator.
                jsonResponseStage.put(ResponseStageKeys.SYMMETRY.key(), coFilter.getNumerSymmetry());
                
                factors = gatherCoefficientsStageFactors(coFilter);
            }
            
            jsonResponseStage.put(ResponseStageKeys.STAGE_FACTORS.key(), factors);
            
            jsonResponseStages.put(jsonResponseStage);
        }
        
        return jsonResponseStages;
    }
    
    /**
     * Lists every numerator before any denominator, each with only a real part; for example
     * numerators [a, b] and denominator [c] give three entries typed numerator, numerator,
     * denominator in that order.
     */
    private JsonArray gatherCoefficientsStageFactors(CoefFilter coefficientsFilter) {
        JsonArray jsonCoefficientsStageFactors = new JsonArray();
        
        for (Double numerator : coefficientsFilter.getNumerCoefs()) {
            JsonObject jsonNumeratorStageFactor = new JsonObject();
            
            jsonNumeratorStageFactor.put(StageFactorKeys.FACTOR_TYPE.key(), FactorType.NUMERATOR.value());
            jsonNumeratorStageFactor.put(StageFactorKeys.REAL_PART.key(), numerator.doubleValue());
            
            jsonCoefficientsStageFactors.put(jsonNumeratorStageFactor);
        }
        
        for (Double denominator : coefficientsFilter.getDenomCoefs()) {
            JsonObject jsonDenominatorStageFactor = new JsonObject();

            jsonDenominatorStageFactor.put(StageFactorKeys.FACTOR_TYPE.key(), FactorType.DENOMINATOR.value());
            jsonDenominatorStageFactor.put(StageFactorKeys.REAL_PART.key(), denominator.doubleValue());
            
            jsonCoefficientsStageFactors.put(jsonDenominatorStageFactor);
        }
        
        return jsonCoefficientsStageFactors;
    }

    /**
     * Lists every pole before any zero, each with real and imaginary parts; for example two poles
     * and one zero give entries typed pole, pole, zero.
     */
    private JsonArray gatherPolesZerosStageFactors(PolesZerosFilter polesAndZerosFilter) {
        JsonArray jsonPolesZerosStageFactors = new JsonArray();
        
        for (Complex pole : polesAndZerosFilter.getPoles()) {
            JsonObject jsonPoleStageFactor = new JsonObject();
            
            jsonPoleStageFactor.put(StageFactorKeys.FACTOR_TYPE.key(), FactorType.POLE.value());
            jsonPoleStageFactor.put(StageFactorKeys.REAL_PART.key(), pole.getReal());
            jsonPoleStageFactor.put(StageFactorKeys.IMAGINARY_PART.key(), pole.getImag());
            
            jsonPolesZerosStageFactors.put(jsonPoleStageFactor);
        }
        
        for (Complex zero : polesAndZerosFilter.getZeros()) {
            JsonObject jsonZeroStageFactor = new JsonObject();
            
            jsonZeroStageFactor.put(StageFactorKeys.FACTOR_TYPE.key(), FactorType.ZERO.value());
            jsonZeroStageFactor.put(StageFactorKeys.REAL_PART.key(), zero.getReal());
            jsonZeroStageFactor.put(StageFactorKeys.IMAGINARY_PART.key(), zero.getImag());
            
            jsonPolesZerosStageFactors.put(jsonZeroStageFactor);
        }
        
        return jsonPolesZerosStageFactors;
    }

    public OutputStream getOutputStream() {
        return m_outputStream;
    }

    /**
     * The networks array starts empty and is filled by createResponseHierarchy.
     */
    private JsonObject createRoot() {
        JsonObject root = new JsonObject();
        
        root.put(JsonResponseSpecifications.JSON_SIGNATURE_KEY, JsonResponseSpecifications.JSON_RESPONSE_SIGNATURE);
        root.put(NetworkKeys.NETWORKS.key(), new JsonArray());
        
        return root;
    }

    /**
     * Finds or creates the network, then the station, then always appends a new channel. For
     * example, two responses on the same network and station but different channels yield one
     * network, one station and two channels. A new network or station is put into both its cache
     * map and its parent array, so later responses reach the same object.
     */
    private void createResponseHierarchy(JsonObject root, ChannelResponse response) {
    	ChannelInfo channelInfo = response.getChannel();
    	String networkCode = channelInfo.getChannelPath().getNetwork();
    	
    	JsonArray networks = root.getJSONArray(NetworkKeys.NETWORKS.key());
        JsonObject network = m_networks.get(networkCode);
        //Add the network to the output if it wasn't added earlier
        if (network == null){
            network = new JsonObject();
            network.put(NetworkKeys.NETWORK_CODE.key(), networkCode);
            network.put(NetworkKeys.STATIONS.key(), new JsonArray());
            
            m_networks.put(networkCode, network);
            
            networks.put(network); //This bit makes it appear in the output
        }
        
        JsonArray stations = network.getJSONArray(NetworkKeys.STATIONS.key());
        String stationCode = channelInfo.getChannelPath().getStation();
        // The dot joins network and station codes so the key matches what was stored in
        // m_stations.
        String stationKey = networkCode + "." + stationCode;
        
        JsonObject station = m_stations.get(stationKey);
        if (station == null) {
            station = new JsonObject();
            
            station.put(StationKeys.STATION_CODE.key(), channelInfo.getChannelPath().getStation());
            // Elevation, latitude and longitude come from the first response seen for the station;
            // later responses for it do not change them.
            station.put(StationKeys.ELEVATION.key(), jsonPrepare(channelInfo.getElevation() ));
            station.put(StationKeys.LATITUDE.key(), jsonPrepare(channelInfo.getLatitude()));
            station.put(StationKeys.LONGITUDE.key(), jsonPrepare(channelInfo.getLongitude()));
            station.put(StationKeys.CHANNELS.key(), new JsonArray());
            
            m_stations.put(stationKey, station);
            
            stations.put(station);
        }
        
        // Channels are never looked up in a cache, so the same channel exported twice appears
        // twice.
        JsonArray channels = station.getJSONArray(StationKeys.CHANNELS.key());
        
        JsonObject channel = new JsonObject();

        channel.put(ChannelKeys.CHANNEL_CODE.key(), response.getChannel().getChannelPath().getChannel());
        channel.put(ChannelKeys.AZIMUTH.key(), jsonPrepare(channelInfo.getAzimuth()));
        channel.put(ChannelKeys.DIP.key(), jsonPrepare(channelInfo.getDip() ));
        channel.put(ChannelKeys.LOCATION_CODE.key(), jsonPrepare(channelInfo.getChannelPath().getLocation()));
        // Sample rate is the filter group's output rate, after all stage decimation.
        channel.put(ChannelKeys.SAMPLE_RATE.key(), jsonPrepare(response.getFilterGroup().getOutputSampleRate()));
        // Begin and end times use strict ISO 8601 with milliseconds.
        DateFormatter formatter = DateFormats.getISO8601StrictWithMillis();
        channel.put(ChannelKeys.VALID_BEGIN_AT.key(), formatter.format(response.getStartTime()));
        // An end time identical to the start time, compared with ==, is written as JSON null
        // instead of a formatted date.
        if(response.getEndTime() == response.getStartTime())
        	channel.put(ChannelKeys.VALID_END_AT.key(), JsonObject.NULL);
        else {
			channel.put(ChannelKeys.VALID_END_AT.key(), formatter.format(response.getEndTime()));
        }
        // The channel response object, with name and stages, is nested inside its channel object.
        channel.put(ChannelKeys.CHANNEL_RESPONSE.key(), marshallToJson(response));
        
        channels.put(channel);
    }
    
    /**
     * Maps null to an empty string, so the key still gets a value; any other value passes through
     * unchanged.
     */
    private Object jsonPrepare(Object value) {
    	if(value == null)
    		return "";
    	
    	return value;
	}
     

}
