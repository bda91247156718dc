/*
 * Stores the settings that every response stage shares and implements the stage interface on top
 * of them, so subclasses only have to say which kind of stage they are. The output sample rate is
 * worked out from the input rate and the decimation until it is set explicitly; from then on the
 * stored value is returned.
 */
package ca.syberia.math.filter;

/**
 * The settings that every stage has.
 */
public abstract class GenericFilter implements Filter
{
    private String m_name;
    private String m_inputUnits;
    private String m_outputUnits;
    private int m_stage;
    private int m_decimation;
    private double m_delay;
    private int m_firstXOffset;
    private double m_inputSampleRate;
    /**
     * Boxed so that null can mean the rate was never set; once setOutputSampleRate is called,
     * nothing here sets it back to null.
     */
    private Double m_outputSampleRate;
    private double m_gain;
    private double m_gainFreq;
    /**
     * True for an S-plane stage; the poles and zeros subclass reads it through isSPlane to choose
     * between the S-plane and Z-plane evaluation.
     */
    private boolean m_sPlane;

    /**
     * Leaves every string null and every number 0, so the derived output sample rate is 0 until a
     * rate is set.
     */
    protected GenericFilter() {}

    protected GenericFilter(String name, String inputUnits, String outputUnits, int stage, int decimation, double delay,
                            int firstXOffset, double inputSampleRate, double gain, double gainFreq, boolean sPlane)
    {
        m_name = name;
        m_inputUnits = inputUnits;
        m_outputUnits = outputUnits;
        m_stage = stage;
        m_decimation = decimation;
        m_delay = delay;
        m_firstXOffset = firstXOffset;
        m_inputSampleRate = inputSampleRate;
        m_gain = gain;
        m_gainFreq = gainFreq;
        m_sPlane = sPlane;
    }

    /**
     * @return true for a poles and zeros stage, false for a coefficients one.
     */
    public abstract boolean isPolesZeroesFilter();

    @Override
    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }

    @Override
    public int getStage() { return m_stage; }
    public void setStage(int stage) { m_stage = stage; }

    @Override
    public String getInputUnits() { return m_inputUnits; }
    public void setInputUnits(String inputUnits) { m_inputUnits = inputUnits; }

    @Override
    public String getOutputUnits() { return m_outputUnits; }
    public void setOutputUnits(String outputUnits) { m_outputUnits = outputUnits; }

    public int getDecimation() { return m_decimation; }
    public void setDecimation(int decimation) { m_decimation = decimation; }

    public double getDelay() { return m_delay; }
    public void setDelay(double delay) { m_delay = delay; }

    public int getFirstXOffset() { return m_firstXOffset; }
    public void setFirstXOffset(int firstXOffset) { m_firstXOffset = firstXOffset; }

    public double getInputSampleRate() { return m_inputSampleRate; }
    public void setInputSampleRate(double inputSampleRate) { m_inputSampleRate = inputSampleRate; }

    @Override
    public double getOutputSampleRate()
    {
        // An explicit rate wins even if the input rate or decimation changes later.
        if (m_outputSampleRate != null)
        {
            return m_outputSampleRate;
        }
        // A decimation of 0 is treated as 1 to avoid dividing by zero: 100 Hz with decimation 4
        // gives 25 Hz, and with decimation 0 gives 100 Hz.
        return m_inputSampleRate / (m_decimation == 0 ? 1 : m_decimation);
    }

    @Override
    public void setOutputSampleRate(double outputSampleRate) { m_outputSampleRate = outputSampleRate; }

    public double getGain() { return m_gain; }
    public void setGain(double gain) { m_gain = gain; }

    public double getGainFreq() { return m_gainFreq; }
    public void setGainFreq(double gainFreq) { m_gainFreq = gainFreq; }

    public boolean isSPlane() { return m_sPlane; }
    public void setSPlane(boolean sPlane) { m_sPlane = sPlane; }
}
