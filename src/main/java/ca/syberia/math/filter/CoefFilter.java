package ca.syberia.math.filter;

import java.util.List;

/**
 * A stage given by the coefficients of its numerator and denominator.
 */
public class CoefFilter extends GenericFilter
{
    private final int m_numerSymmetry;
    private final List<Double> m_denomCoefs;
    private final List<Double> m_numerCoefs;

    /**
     * The id and the padding algorithm are not kept by this model.
     */
    public CoefFilter(Long id, String name, String inputUnits, String outputUnits, int stage, int decimation, double delay,
                      int firstXOffset, double inputSampleRate, double gain, double gainFreq, int paddingAlgorithm,
                      boolean sPlane, int numerSymmetry, List<Double> denominators, List<Double> numerators)
    {
        super(name, inputUnits, outputUnits, stage, decimation, delay, firstXOffset, inputSampleRate, gain, gainFreq, sPlane);
        m_numerSymmetry = numerSymmetry;
        m_denomCoefs = denominators;
        m_numerCoefs = numerators;
    }

    @Override
    public boolean isPolesZeroesFilter() { return false; }

    public List<Double> getNumerCoefs() { return m_numerCoefs; }

    public List<Double> getDenomCoefs() { return m_denomCoefs; }

    public int getNumerSymmetry() { return m_numerSymmetry; }
}
