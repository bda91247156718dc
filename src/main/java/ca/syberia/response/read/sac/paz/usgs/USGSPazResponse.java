package ca.syberia.response.read.sac.paz.usgs;

import ca.syberia.range.InclusiveExclusiveTimeRange;
import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.read.sac.paz.AbstractSacPazResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * This object is the java representation of the response file/stream in
 * USGS format.
 * It should be accompanied by the response loader:<br/> {@link USGSPazResponseLoader}
 */
public class USGSPazResponse extends AbstractSacPazResponse {

    /**
     * This is the format of the timestamps inside the USGS file
     */
    private static final String USGS_PAZ_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.S";

    /********** AbstractSacPazResponse methods **********/
    @Override
    public TimeRange getValidity() throws ResponseLoaderException {
        // A missing start gives 0, the epoch. A missing end gives Long.MAX_VALUE, an open range.
        TimeRange out = null;
        try {
            // about begin time
            DateFormat dateFormat = new SimpleDateFormat(USGS_PAZ_TIMESTAMP_FORMAT);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String start = this.getComments().getComment(VALIDITY_START);
            long initialValidity = 0;
            // Milliseconds to nanoseconds, e.g. 1000 ms gives 1000000000 ns.
            if (start != null)
                initialValidity = dateFormat.parse(start).getTime() * 1000000;

            // about end time
            String end = this.getComments().getComment(VALIDITY_ENDS);
            long endValidity = Long.MAX_VALUE;
            // TimeUnit.toNanos saturates at Long.MIN_VALUE or Long.MAX_VALUE instead of wrapping,
            // unlike the plain multiplication used for the start.
            if (end != null)
                endValidity = TimeUnit.MILLISECONDS.toNanos(dateFormat.parse(end).getTime());

            // build range
            out = new InclusiveExclusiveTimeRange(initialValidity, endValidity);  // millisecond from epoch to nanosecond
        } catch (ParseException e) {
            throw new ResponseLoaderException("Error while parsing response validity dates.", e);
        }
        return out;
    }

    @Override
    public String getDescription() {
        // Returns null when no DESCRIPTION comment exists.
        return this.getComments().getComment(DESCRIPTION);
    }

    @Override
    public String getInputUnits() {
        String out = this.getComments().getComment(INPUT_UNIT);
        // Only a missing comment takes the m/s default.
        if (out == null)
            out = "m/s";
        return out;
    }

}
