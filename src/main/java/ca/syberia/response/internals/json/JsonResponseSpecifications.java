/*
 * Defines the JSON key names and integer type codes that the JSON response model is read with.
 * Each key enum turns a constant into its lowercase name, so STAGE_INDEX becomes "stage_index".
 * Each type enum turns a constant into its ordinal, so the order of the constants fixes the
 * numbers expected in the JSON.
 */
package ca.syberia.response.internals.json;

public class JsonResponseSpecifications {

    // prevent instantiation
    private JsonResponseSpecifications() {
    }

    public static final String JSON_SIGNATURE_KEY = "details";
    public static final String JSON_RESPONSE_SIGNATURE = "NMX JSON Response Model";

    /**
     * Codes follow declaration order: UNKNOWN 0, POLE 1, ZERO 2, NUMERATOR 3, DENOMINATOR 4. The
     * JSON loader compares stored factor_type integers against these, so inserting or reordering
     * constants changes how existing files are read.
     */
    public enum FactorType {
        UNKNOWN,
        POLE,
        ZERO,
        NUMERATOR,
        DENOMINATOR;

        public int value() {
            return this.ordinal();
        }
    }

    /**
     * POLES_ZEROS is 2. The loader builds a coefficient filter for any other stage_type, including
     * COEFFICIENT 1 and UNKNOWN 0.
     */
    public enum StageType {
        UNKNOWN,
        COEFFICIENT,
        POLES_ZEROS;

        public int value(){
            return this.ordinal();
        }
    }

    /**
     * CONTINUOUS is 2. The loader treats only that value as an s-plane transfer function.
     */
    public enum TransferFunctionType{
        UNKNOWN,
        DISCRETE,
        CONTINUOUS;

        public int value() {
            return this.ordinal();
        }
    }

    public enum ChannelResponseKeys {
        NAME,
        RESPONSE_STAGES;

        public String key() { return name().toLowerCase();}
    }

    public enum ResponseStageKeys {
        NAME,
        STAGE_INDEX,
        STAGE_TYPE,
        INPUT_UNITS,
        OUTPUT_UNITS,
        TRANSFER_FUNCTION_TYPE,
        DELAY,
        SAMPLE_OFFSET,
        DECIMATION,
        INPUT_SAMPLE_RATE,
        GAIN,
        GAIN_FREQUENCY,
        SYMMETRY,
        STAGE_FACTORS;

        public String key() { return name().toLowerCase();}
    }

    public enum StageFactorKeys {
        FACTOR_TYPE,
        REAL_PART,
        IMAGINARY_PART;

        public String key() { return name().toLowerCase();}
    }

    public enum NetworkKeys {
        NETWORKS,
        NETWORK_CODE,
        NAME,
        STATIONS;

        public String key() { return name().toLowerCase();}
    }

    public enum StationKeys {
        STATION_CODE,
        NAME,
        ELEVATION,
        LATITUDE,
        LONGITUDE,
        CHANNELS;

        public String key() { return name().toLowerCase();}
    }

    public enum ChannelKeys {
        CHANNEL_CODE,
        NAME,
        AZIMUTH,
        DIP,
        LOCATION_CODE,
        SAMPLE_RATE,
        SENSOR_TYPE,
        VALID_BEGIN_AT,
        VALID_END_AT,
        CHANNEL_RESPONSE;

        public String key() { return name().toLowerCase();}
    }
}
