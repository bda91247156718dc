/*
 * Shared assertions for the response format tests. They compare channel path, start and end time,
 * position, orientation and each filter stage between an expected and a loaded response. Strings,
 * flags and integers must match exactly, and doubles must agree to within a tolerance proportional
 * to the expected value. Each stage's kind is checked first, so the pole-zero or coefficient casts
 * that follow are well typed. List and stage order must match, because nothing is sorted before
 * comparison.
 */
package ca.syberia.response;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.Complex;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.math.filter.PolesZerosFilter;

import java.util.List;

/**
 * Compares responses field by field, numbers to a relative 1E-5 (the precision of dataless SEED).
 */
class ResponseAssertions
{
    /**
     * The size check comes first, so an extra or missing response fails with a clear message
     * rather than an index error.
     */
    static void assertSameResponses(List<ChannelResponse> expected, List<ChannelResponse> actual)
    {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++)
        {
            assertSameResponse(expected.get(i), actual.get(i));
        }
    }

    static void assertSameResponse(ChannelResponse expected, ChannelResponse actual)
    {
        // Descriptions, sample rate and channel times are not compared; only the fields below are.
        ChannelInfo channel = expected.getChannel();
        assertEquals(channel.getChannelPath(), actual.getChannel().getChannelPath());
        assertClose(expected.getStartTime(), actual.getStartTime());
        assertClose(expected.getEndTime(), actual.getEndTime());
        assertClose(channel.getLatitude(), actual.getChannel().getLatitude());
        assertClose(channel.getLongitude(), actual.getChannel().getLongitude());
        assertClose(channel.getElevation(), actual.getChannel().getElevation());
        assertClose(channel.getAzimuth(), actual.getChannel().getAzimuth());
        assertClose(channel.getDip(), actual.getChannel().getDip());
        assertEquals(expected.getFilterGroup().size(), actual.getFilterGroup().size());
        for (int i = 0; i < expected.getFilterGroup().size(); i++)
        {
            // Every stage is assumed to be a GenericFilter; any other filter type ends the test
            // with a ClassCastException.
            GenericFilter want = (GenericFilter) expected.getFilterGroup().getFilter(i);
            GenericFilter got = (GenericFilter) actual.getFilterGroup().getFilter(i);
            assertEquals(want.getStage(), got.getStage());
            assertEquals(want.getInputUnits(), got.getInputUnits());
            assertEquals(want.getOutputUnits(), got.getOutputUnits());
            assertEquals(want.isSPlane(), got.isSPlane());
            assertEquals(want.getDecimation(), got.getDecimation());
            assertEquals(want.getFirstXOffset(), got.getFirstXOffset());
            assertClose(want.getInputSampleRate(), got.getInputSampleRate());
            assertClose(want.getDelay(), got.getDelay());
            assertClose(want.getGain(), got.getGain());
            assertClose(want.getGainFreq(), got.getGainFreq());
            // The kinds must agree before the branch, so both casts below apply to the same
            // subclass.
            assertEquals(want.isPolesZeroesFilter(), got.isPolesZeroesFilter());
            if (want.isPolesZeroesFilter())
            {
                assertSameRoots(((PolesZerosFilter) want).getPoles(), ((PolesZerosFilter) got).getPoles());
                assertSameRoots(((PolesZerosFilter) want).getZeros(), ((PolesZerosFilter) got).getZeros());
            }
            else
            {
                assertEquals(((CoefFilter) want).getNumerSymmetry(), ((CoefFilter) got).getNumerSymmetry());
                assertSameNumbers(((CoefFilter) want).getNumerCoefs(), ((CoefFilter) got).getNumerCoefs());
                assertSameNumbers(((CoefFilter) want).getDenomCoefs(), ((CoefFilter) got).getDenomCoefs());
            }
        }
    }

    /**
     * Poles and zeros are paired by index, so the same roots in another order fail.
     */
    private static void assertSameRoots(List<Complex> expected, List<Complex> actual)
    {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++)
        {
            assertClose(expected.get(i).getReal(), actual.get(i).getReal());
            assertClose(expected.get(i).getImag(), actual.get(i).getImag());
        }
    }

    private static void assertSameNumbers(List<Double> expected, List<Double> actual)
    {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++)
        {
            assertClose(expected.get(i), actual.get(i));
        }
    }

    /**
     * The tolerance scales with the expected value: a gain of 1.2E9 allows 12000, but an expected
     * 0 allows no difference at all.
     */
    static void assertClose(double expected, double actual)
    {
        assertEquals(expected, actual, Math.abs(expected) * 1e-5);
    }
}
