package ca.syberia.math.filter;

/**
 * One stage of a response.
 */
public interface Filter
{
    String getName();

    int getStage();

    String getInputUnits();

    String getOutputUnits();

    /**
     * @return the output sample rate; when never set, the input sample rate divided by the decimation.
     */
    double getOutputSampleRate();

    void setOutputSampleRate(double outputSampleRate);
}
