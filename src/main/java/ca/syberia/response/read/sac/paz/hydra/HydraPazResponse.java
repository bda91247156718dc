package ca.syberia.response.read.sac.paz.hydra;

import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.internals.MetricLengthUnit;
import ca.syberia.response.read.sac.paz.AbstractSacPazResponse;
import ca.syberia.util.StringHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This object is the java representation of the response file/stream in
 * HYDRA format. It should be accompanied by the response loader:<br/> {@link HydraPazResponseLoader}
 */
public class HydraPazResponse extends AbstractSacPazResponse {

    /**
     * Name of the comment that designates the sensor
     */
    private static final String HYDRA_SENSOR_COMMENT = "Sensor";

    /**
     * This is the format of the timestamps inside the HYDRA file
     */
    private static final String HYDRA_PAZ_TIMESTAMP_FORMAT = "dd MMM yyyy";

    /**
     * This is the tag of the comment that indicates the validity of the PAZ
     * data.
     */
    private static final String HYDRA_PAZ_VALIDITY_START_TAG = "VALID SINCE";

    /**
     * @see AbstractSacPazResponse#getValidity()
     */
    @Override
    public TimeRange getValidity() throws ResponseLoaderException {
        // Validity opens at VALID SINCE and never closes. Without that comment it starts at 0, the
        // epoch.
        TimeRange out = null;
        try {
            // about begin time
            DateFormat dateFormat = new SimpleDateFormat(HYDRA_PAZ_TIMESTAMP_FORMAT, Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String validityStart = this.getComments().getComment(HYDRA_PAZ_VALIDITY_START_TAG);
            // Start is in milliseconds here and is scaled to nanoseconds below, so 946684800000 ms
            // becomes 946684800000000000 ns.
            long start = (validityStart != null) ? dateFormat.parse(validityStart).getTime() : 0l;

            // build range
            out = new InclusiveExclusiveTimeRange(start * 1000000, Long.MAX_VALUE);  // millisecond from epoch to nanosecond
        } catch (ParseException e) {
            throw new ResponseLoaderException("Error while parsing response validity dates.", e);
        }
        return out;
    }

    /**
     * @return the DESCRIPTION comment, or the {@link HydraPazResponse#HYDRA_SENSOR_COMMENT}
     *         comment if the description is blank, or an empty string if
     *         neither is found.
     * @see AbstractSacPazResponse#getDescription()
     * @see HydraPazResponse#getComments()
     */
    @Override
    public String getDescription() {
        // A blank or missing description falls back to the Sensor comment. The result is never
        // null.
        String out = this.getComments().getComment(DESCRIPTION);
        if (StringHelper.isBlank(out))
            out = this.getComments().getComment(HYDRA_SENSOR_COMMENT);
        return (out == null) ? "" : out;
    }

    /**
     * Returns the INPUT UNIT comment. If it is not found then the default (common)
     * value of nanometer is used.
     *
     * @return Value of the INPUT UNIT comment.
     */
    @Override
    public String getInputUnits() {
        // Only a missing comment takes the nanometre default; an empty value is returned
        // unchanged.
        String out = this.getComments().getComment(INPUT_UNIT);
        if (out == null)
            out = MetricLengthUnit.MetricLengthUnits.NANOMETRE.getUnitSymbol();
        return out;
    }

}
