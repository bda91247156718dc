package ca.syberia.math.filter;

import ca.syberia.math.Complex;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage given by its poles and zeros, in the S plane (rad/s) or the Z plane.
 */
public class PolesZerosFilter extends GenericFilter
{
    private List<Complex> m_poles = new ArrayList<Complex>();
    private List<Complex> m_zeros = new ArrayList<Complex>();
    private boolean m_assumeConjugate;

    public PolesZerosFilter() {}

    /**
     * The id and the padding algorithm are not kept by this model.
     */
    public PolesZerosFilter(Long id, String name, String inputUnits, String outputUnits, int stage, int decimation, double delay,
                            int firstXOffset, double inputSampleRate, double gain, double gainFreq, int paddingAlgorithm,
                            boolean sPlane, boolean assumeConjugates, List<Complex> poles, List<Complex> zeros)
    {
        super(name, inputUnits, outputUnits, stage, decimation, delay, firstXOffset, inputSampleRate, gain, gainFreq, sPlane);
        m_assumeConjugate = assumeConjugates;
        m_poles = poles;
        m_zeros = zeros;
    }

    @Override
    public boolean isPolesZeroesFilter() { return true; }

    public List<Complex> getPoles() { return m_poles; }
    public void setPoles(List<Complex> poles) { m_poles = poles; }

    public List<Complex> getZeros() { return m_zeros; }
    public void setZeros(List<Complex> zeros) { m_zeros = zeros; }

    public void setAssumeConjugate(boolean assumeConjugate) { m_assumeConjugate = assumeConjugate; }

    /**
     * Computes A0, the factor that makes the amplitude of the transfer function 1 at the given frequency.
     *
     * @param frequencyHz normalisation frequency in Hz.
     * @return 1 / |H(frequencyHz)|.
     * @throws InvalidFilterSettingsException where |H| is zero or not finite at that frequency.
     */
    public double getNormFactor(double frequencyHz) throws InvalidFilterSettingsException
    {
        final double real;
        final double imag;
        if (isSPlane())
        {
            real = 0;
            imag = 2 * Math.PI * frequencyHz;
        }
        else
        {
            final double angle = 2 * Math.PI * frequencyHz / getInputSampleRate();
            real = Math.cos(angle);
            imag = Math.sin(angle);
        }
        final double amplitude = distanceProduct(m_zeros, real, imag) / distanceProduct(m_poles, real, imag);
        if (amplitude == 0 || Double.isNaN(amplitude) || Double.isInfinite(amplitude))
        {
            throw new InvalidFilterSettingsException("Cannot normalise the filter at " + frequencyHz + " Hz: |H| = " + amplitude);
        }
        return 1 / amplitude;
    }

    private double distanceProduct(List<Complex> roots, double real, double imag)
    {
        double product = 1;
        for (Complex root : roots)
        {
            product *= Math.hypot(real - root.getReal(), imag - root.getImag());
            if (m_assumeConjugate)
            {
                product *= Math.hypot(real - root.getReal(), imag + root.getImag());
            }
        }
        return product;
    }
}
