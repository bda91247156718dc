/*
 * Converts between the text of a channel's response blockettes and a FilterGroup of poles-zeros
 * and coefficient stages. Reading walks the blockettes in order: 53, 54 and 61 each create the
 * stage for their stage number, and 57 and 58 then fill in the sample rate, decimation, delay and
 * gain of a stage made earlier. Writing goes the other way. For each stage it emits the transfer
 * blockette, an optional 57 and a 58, and it ends with a stage 0 gain equal to the product of all
 * stage gains. Unit names pass through the abbreviation control in both directions.
 */
package ca.syberia.seed;

import static ca.syberia.seed.blockettes.Blockette.formatInteger;
import static ca.syberia.seed.blockettes.Blockette.formatNumber;
import static ca.syberia.seed.blockettes.Blockette.formatVariable;

import ca.syberia.math.Complex;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.Filter;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.math.filter.InvalidFilterSettingsException;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.seed.blockettes.Blockette;
import ca.syberia.util.StringHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the response blockettes of a channel into filter stages and back: 53 (poles and zeros), 54 (coefficients),
 * 61 (FIR), 57 (decimation) and 58 (gain; stage 0, the overall sensitivity, is not a filter).
 */
class ResponseStages
{
    static final int POLES_ZEROS = 53;
    static final int COEFFICIENTS = 54;
    static final int DECIMATION = 57;
    static final int GAIN = 58;
    static final int FIR = 61;

    /**
     * Transfer function codes: A is Laplace in rad/s, B is analog in Hz and D is digital. Only A
     * and D are ever written, because B roots are converted to rad/s on reading.
     */
    private static final char LAPLACE_RADIANS = 'A';
    private static final char ANALOG_HERTZ = 'B';
    private static final char DIGITAL = 'D';
    private static final char NO_SYMMETRY = 'A';

    /**
     * Fixed-width formats for the written number fields; each width equals the width the reader
     * takes for that field: 12 for values and gains, 10 for the sample rate, 11 for delays and 14
     * for FIR coefficients.
     */
    private static final String VALUE_FORMAT = "%12.5E";
    private static final String SAMPLE_RATE_FORMAT = "%10.4E";
    private static final String DELAY_FORMAT = "%11.4E";
    private static final String FIR_COEFFICIENT_FORMAT = "%14.7E";

    private ResponseStages() {}

    /**
     * Builds one stage for each distinct stage number. Each blockette is parsed field by field in
     * the order of its layout, so the reads below must follow that layout exactly. A 57 or 58
     * whose stage has no filter yet, the stage 0 sensitivity included, is dropped.
     */
    static FilterGroup createFilterGroup(String name, List<String> responseBlockettes, AbbreviationControl abbreviations)
    {
        // Keyed by stage number and kept in first-seen order, which becomes the order of the
        // stages in the group; a second 53, 54 or 61 with the same number replaces the filter but
        // keeps its place.
        final Map<Integer, GenericFilter> stages = new LinkedHashMap<Integer, GenericFilter>();
        for (String text : responseBlockettes)
        {
            final Blockette blockette = new Blockette(text);
            final int type = blockette.getType();
            // only blockettes 53 and 54 give a transfer function type before their stage number
            final char transferFunction = (type == POLES_ZEROS || type == COEFFICIENTS) ? blockette.fixed(1).charAt(0) : DIGITAL;
            final int stage = blockette.integer(2);
            // Looked up before any put, so for a 57 or 58 this is the stage created by an earlier
            // blockette, or null.
            final GenericFilter filter = stages.get(stage);
            if (type == POLES_ZEROS)
            {
                // The two unit reads in a row take the input unit code and then the output unit
                // code, and the abbreviations turn each into a name.
                final String inputUnits = abbreviations.getUnit(blockette.integer(3));
                final String outputUnits = abbreviations.getUnit(blockette.integer(3));
                blockette.fixed(12 + 12); // A0 and its frequency: the gain comes from blockette 58
                // Zeros come before poles in the blockette; Hz roots are scaled to rad/s, so every
                // S-plane stage holds rad/s.
                final List<Complex> zeros = readRoots(blockette, transferFunction == ANALOG_HERTZ);
                final List<Complex> poles = readRoots(blockette, transferFunction == ANALOG_HERTZ);
                // Gain, rate and decimation start at 0 and are filled in later by 57 and 58. Both
                // A and B become S-plane stages, and only D stays digital.
                stages.put(stage, new PolesZerosFilter(null, null, inputUnits, outputUnits, stage, 0, 0, 0, 0, 0, 0, 0,
                                                       transferFunction != DIGITAL, false, poles, zeros));
            }
            else if (type == COEFFICIENTS)
            {
                final String inputUnits = abbreviations.getUnit(blockette.integer(3));
                final String outputUnits = abbreviations.getUnit(blockette.integer(3));
                // Numerators come before denominators; each coefficient is a 12-wide value
                // followed by a 12-wide error that is skipped.
                final List<Double> numerators = readCoefficients(blockette, 4, 12, 12);
                final List<Double> denominators = readCoefficients(blockette, 4, 12, 12);
                stages.put(stage, new CoefFilter(null, null, inputUnits, outputUnits, stage, 0, 0, 0, 0, 0, 0, 0,
                                                 transferFunction != DIGITAL, 0, denominators, numerators));
            }
            else if (type == FIR)
            {
                final String stageName = blockette.variable();
                // The symmetry letter is stored as its offset from A, so A gives 0 and C gives 2;
                // writing adds the offset back.
                final int symmetry = blockette.fixed(1).charAt(0) - NO_SYMMETRY;
                final String inputUnits = abbreviations.getUnit(blockette.integer(3));
                final String outputUnits = abbreviations.getUnit(blockette.integer(3));
                // FIR coefficients are 14 wide and have no error field, hence the error width of
                // 0.
                final List<Double> numerators = readCoefficients(blockette, 4, 14, 0);
                // The empty denominator list is what makes the writer emit this stage as a 61
                // again.
                stages.put(stage, new CoefFilter(null, stageName, inputUnits, outputUnits, stage, 0, 0, 0, 0, 0, 0, 0,
                                                 false, symmetry, new ArrayList<Double>(), numerators));
            }
            else if (type == DECIMATION && filter != null)
            {
                // The fields are read in blockette order: input rate (10 wide), decimation factor,
                // offset and delay (11 wide); the correction field after them is not read.
                filter.setInputSampleRate(blockette.number(10));
                filter.setDecimation(blockette.integer(5));
                filter.setFirstXOffset(blockette.integer(5));
                filter.setDelay(blockette.number(11));
            }
            else if (type == GAIN && filter != null)
            {
                // The gain comes first, then the frequency it applies at; the rest of the
                // blockette is not read.
                filter.setGain(blockette.number(12));
                filter.setGainFreq(blockette.number(12));
            }
        }

        final FilterGroup group = new FilterGroup(name);
        for (GenericFilter filter : stages.values())
        {
            group.addFilter(filter);
        }
        return group;
    }

    private static List<Complex> readRoots(Blockette blockette, boolean inHertz)
    {
        // For example, a root at 1 Hz read with inHertz becomes 6.2832 rad/s.
        final double scale = inHertz ? 2 * Math.PI : 1;
        final List<Complex> roots = new ArrayList<Complex>();
        // A three-digit count comes first; each root then has a 12-character real part and a
        // 12-character imaginary part, both scaled by the same factor.
        for (int count = blockette.integer(3); count > 0; count--)
        {
            roots.add(new Complex(blockette.number(12) * scale, blockette.number(12) * scale));
            blockette.fixed(12 + 12); // errors
        }
        return roots;
    }

    private static List<Double> readCoefficients(Blockette blockette, int countWidth, int width, int errorWidth)
    {
        final List<Double> coefficients = new ArrayList<Double>();
        // The count width is 4 for both 54 and 61; a count of 0 yields an empty list.
        for (int count = blockette.integer(countWidth); count > 0; count--)
        {
            coefficients.add(blockette.number(width));
            blockette.fixed(errorWidth);
        }
        return coefficients;
    }

    /**
     * Every stage must be a GenericFilter, and every stage that is not poles-zeros must be a
     * CoefFilter, or the casts throw ClassCastException.
     */
    static List<String> toBlockettes(FilterGroup group, AbbreviationControl abbreviations)
    {
        final List<String> blockettes = new ArrayList<String>();
        // A running product of the stage gains, written out as the stage 0 sensitivity: gains of
        // 1500 and 0.4 give 600.
        double sensitivity = 1;
        for (Filter stageFilter : group.getFilters())
        {
            final GenericFilter filter = (GenericFilter) stageFilter;
            final String stage = formatInteger(filter.getStage(), 2);
            final String units = formatInteger(abbreviations.getUnitCode(filter.getInputUnits()), 3)
                                 + formatInteger(abbreviations.getUnitCode(filter.getOutputUnits()), 3);
            final String transferFunction = String.valueOf(filter.isSPlane() ? LAPLACE_RADIANS : DIGITAL);
            if (filter.isPolesZeroesFilter())
            {
                final PolesZerosFilter polesZeros = (PolesZerosFilter) filter;
                // A0 is recomputed from the roots at the gain frequency, because reading skips the
                // stored value.
                blockettes.add(Blockette.create(POLES_ZEROS, transferFunction, stage, units,
                                                formatNumber(VALUE_FORMAT, getNormFactor(polesZeros)),
                                                formatNumber(VALUE_FORMAT, filter.getGainFreq()),
                                                formatRoots(polesZeros.getZeros()), formatRoots(polesZeros.getPoles())));
            }
            else if (!((CoefFilter) filter).getDenomCoefs().isEmpty() || ((CoefFilter) filter).getNumerCoefs().isEmpty())
            {
                // a FIR (blockette 61) has numerators only; a stage without coefficients is a gain stage
                final CoefFilter coefficients = (CoefFilter) filter;
                // Written with zero error fields, giving the 12-wide value and error pairs that
                // the reader expects.
                blockettes.add(Blockette.create(COEFFICIENTS, transferFunction, stage, units,
                                                formatCoefficients(coefficients.getNumerCoefs(), VALUE_FORMAT, true),
                                                formatCoefficients(coefficients.getDenomCoefs(), VALUE_FORMAT, true)));
            }
            else
            {
                final CoefFilter fir = (CoefFilter) filter;
                // An unnamed stage 3 is written as FIR3, and a name longer than 25 characters is
                // cut to its first 25.
                final String name = StringHelper.isBlank(fir.getName()) ? "FIR" + filter.getStage() : fir.getName();
                blockettes.add(Blockette.create(FIR, stage, formatVariable(name.substring(0, Math.min(name.length(), 25))),
                                                String.valueOf((char) (NO_SYMMETRY + fir.getNumerSymmetry())), units,
                                                formatCoefficients(fir.getNumerCoefs(), FIR_COEFFICIENT_FORMAT, false)));
            }
            // The delay comes from the stage, while the correction field is always written as 0.
            if (filter.getInputSampleRate() != 0 || filter.getDecimation() != 0)
            {
                // an analog stage without sampling has no blockette 57
                blockettes.add(Blockette.create(DECIMATION, stage, formatNumber(SAMPLE_RATE_FORMAT, filter.getInputSampleRate()),
                                                formatInteger(filter.getDecimation(), 5), formatInteger(filter.getFirstXOffset(), 5),
                                                formatNumber(DELAY_FORMAT, filter.getDelay()), formatNumber(DELAY_FORMAT, 0)));
            }
            blockettes.add(formatGain(stage, filter.getGain(), filter.getGainFreq()));
            sensitivity *= filter.getGain();
        }
        if (group.size() > 0)
        {
            // Skipped for an empty group; the sensitivity uses the gain frequency of the first
            // stage.
            blockettes.add(formatGain(formatInteger(0, 2), sensitivity, ((GenericFilter) group.getFilter(0)).getGainFreq()));
        }
        return blockettes;
    }

    /**
     * Falls back to 1 when the roots give a zero or non-finite amplitude, so writing a poles-zeros
     * stage does not stop on that exception.
     */
    private static double getNormFactor(PolesZerosFilter filter)
    {
        try
        {
            return filter.getNormFactor(filter.getGainFreq());
        }
        catch (InvalidFilterSettingsException e)
        {
            return 1;
        }
    }

    private static String formatGain(String stage, double gain, double frequency)
    {
        return Blockette.create(GAIN, stage, formatNumber(VALUE_FORMAT, gain), formatNumber(VALUE_FORMAT, frequency), formatInteger(0, 2));
    }

    private static String formatRoots(List<Complex> roots)
    {
        // A three-digit count, then for each root its real part, its imaginary part and two zero
        // errors, each 12 wide.
        final StringBuilder text = new StringBuilder(formatInteger(roots.size(), 3));
        for (Complex root : roots)
        {
            text.append(formatNumber(VALUE_FORMAT, root.getReal())).append(formatNumber(VALUE_FORMAT, root.getImag()))
                .append(formatNumber(VALUE_FORMAT, 0)).append(formatNumber(VALUE_FORMAT, 0));
        }
        return text.toString();
    }

    private static String formatCoefficients(List<Double> coefficients, String format, boolean withErrors)
    {
        // A four-digit count, then each value, followed by a zero error when withErrors is set (53
        // and 54) and by nothing for a FIR.
        final StringBuilder text = new StringBuilder(formatInteger(coefficients.size(), 4));
        for (Double coefficient : coefficients)
        {
            text.append(formatNumber(format, coefficient));
            if (withErrors)
            {
                text.append(formatNumber(format, 0));
            }
        }
        return text.toString();
    }
}
