/*
 * Checks the SAC pole-zero loaders on files built in a temporary folder: the USGS block layout and
 * the Hydra layout. It covers detection by content, gain conversion from nm or mm to metres, unit
 * normalisation, lookup by time range and pattern, and refusal of counts. It also checks
 * locale-independent date parsing and preprocessing rules. Those rules are read from a folder
 * named by a system property, and that property is cleared afterwards.
 */
package ca.syberia.response;

import static ca.syberia.response.ResponseFactoryTest.nanos;
import static ca.syberia.response.ResponseFactoryTest.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.range.TimeRange;
import ca.syberia.response.exceptions.ResponseLoaderException;
import ca.syberia.response.read.sac.paz.AbstractSacPazResponseLoader;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.ChannelPathPatterns;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SacPazTest
{
    /**
     * A one-day range inside the 2008 to 2020 validity written by usgs.
     */
    static final TimeRange IN_2010 = range("2010-01-01T00:00:00Z", "2010-01-02T00:00:00Z");

    @TempDir
    File m_folder;

    /**
     * Builds one USGS block: header lines padded by %-13s, constant 2, three zeros at the origin,
     * then the given poles and an end marker. Example: "* NETWORK      IU". Callers add the
     * closing EOR line.
     */
    static String usgs(String channel, String inputUnit, String poles)
    {
        return String.format("* %-13s%s%n", "CHANNEL(NSCL)", "IU ANMO " + channel + "00")
               + String.format("* %-13s%s%n", "NETWORK", "IU")
               + String.format("* %-13s%s%n", "STATION", "ANMO")
               + String.format("* %-13s%s%n", "LOCATION", "00")
               + String.format("* %-13s%s%n", "COMPONENT", channel)
               + String.format("* %-13s%s%n", "EFFECTIVE", "2008-06-30 20:00:00.0")
               + String.format("* %-13s%s%n", "ENDDATE", "2020-01-01 00:00:00.0")
               + String.format("* %-13s%s%n", "INPUT UNIT", inputUnit)
               + String.format("* %-13s%s%n", "DIP", "0.0")
               + "* ****\nCONSTANT              2.0000E00\nZEROS   3\n"
               + "  0.0000E+00  0.0000E+00\n  0.0000E+00  0.0000E+00\n  0.0000E+00  0.0000E+00\n"
               + poles + "* <EOE>\n";
    }

    /**
     * A conjugate pair at -1 ± 1i.
     */
    static final String POLES = "POLES   2\n -1.0000E+00  1.0000E+00\n -1.0000E+00 -1.0000E+00\n";

    /**
     * Writes the text under the given name and returns a file URL for the URL-based factory calls.
     */
    URL write(String name, String text) throws Exception
    {
        File file = new File(m_folder, name);
        Files.writeString(file.toPath(), text);
        return file.toURI().toURL();
    }

    @Test
    void loadsSeveralUsgsResponsesFoundByContents() throws Exception
    {
        // Two blocks differing in component and unit; the file has no extension, so the format
        // must come from the content.
        URL url = write("two_responses", usgs("BHZ", "NM", POLES) + usgs("BHN", "NM/S", POLES) + "* <EOR>\n");
        ChannelPath bhz = new ChannelPath("IU", "ANMO", "00", "BHZ");

        ChannelResponse response = ResponseFactory.getChannelResponse(url, bhz, IN_2010);
        PolesZerosFilter filter = (PolesZerosFilter) response.getFilterGroup().getFilter(0);
        // CONSTANT 2 counts/nm over A0 at 1 Hz: 2E9 * |H(1 Hz)| counts/m
        assertEquals(1.2550275820937075E10, filter.getGain(), 1.0);
        assertEquals(1.0, filter.getGainFreq());
        assertNull(ResponseFactory.getChannelResponse(url, bhz, range("2021-01-01T00:00:00Z", "2021-01-02T00:00:00Z")));
        // mm to m is a factor of 1E3, against 1E9 for nm, so the expected gain is 1E6 smaller:
        // 1.2550E10 becomes 1.2550E4.
        URL millimetres = write("millimetres.sac", usgs("BHZ", "mm", POLES) + "* <EOR>\n");
        assertEquals(1.2550275820937075E4, ((PolesZerosFilter) ResponseFactory.getChannelResponse(millimetres, bhz, IN_2010)
                                                .getFilterGroup().getFilter(0)).getGain(), 1E-6);

        ResponseLoader loader = ResponseLoaderFactory.create(url);
        List<ChannelResponse> all = loader.getAllChannelResponses();
        assertEquals(2, all.size());
        // "NM/S" is expected to come back as "m/s".
        assertEquals("m/s", all.get(1).getFilterGroup().getFilter(0).getInputUnits());
        // 0? matches location 00, and BH* matches both BHZ and BHN.
        List<ChannelResponse> selected = loader.getChannelResponses(ChannelPathPatterns.createChannelPathPattern("IU.ANMO.0?.BH*"));
        assertEquals(2, selected.size());
        assertEquals(1, loader.getChannelResponses(ChannelPathPatterns.createChannelPathPattern("IU.*.*.BHN")).size());
        // BHZ occurs once, so it has no competing responses.
        assertFalse(loader.hasMultipleResponses(bhz));
    }

    @Test
    void findsTheResponseValidInTheRangeAmongSeveralOfAChannel() throws Exception
    {
        // The end date is replaced before the start date; in the other order, the new 2020 start
        // would itself be rewritten to 2599.
        String openEnded = usgs("BHZ", "NM", POLES).replace("2020-01-01 00:00:00.0", "2599-12-31 00:00:00.0")
                                                   .replace("2008-06-30 20:00:00.0", "2020-01-01 00:00:00.0");
        URL url = write("two_periods.sac", usgs("BHZ", "NM", POLES) + openEnded + "* <EOR>\n");
        ChannelResponse response = ResponseFactory.getChannelResponse(url, new ChannelPath("IU", "ANMO", "00", "BHZ"),
                                                                      range("2021-01-01T00:00:00Z", "2021-01-02T00:00:00Z"));
        // The 2021 range lies only in the second period, so its 2020 start is expected.
        assertEquals(nanos("2020-01-01T00:00:00Z") / 1e9, response.getStartTime());
    }

    @Test
    void refusesUnsupportedInputUnits() throws Exception
    {
        // COUNTS is not a ground-motion unit the loader accepts, so a ResponseLoaderException is
        // expected.
        URL url = write("counts.sac", usgs("BHZ", "COUNTS", POLES) + "* <EOR>\n");
        assertThrows(ResponseLoaderException.class,
                     () -> ResponseFactory.getChannelResponse(url, new ChannelPath("IU", "ANMO", "00", "BHZ"), IN_2010));
    }

    @Test
    void loadsHydraResponses() throws Exception
    {
        // The second block's "--" location is expected to load as an empty location code.
        String hydra = "ANMO  BHZ IU 00\n* Sensor: STS-1  Network: IU\n* VALID SINCE: 01 Jan 2009\n"
                       + "CONSTANT 2.0000E00\nZEROS 1\n 0.0000E+00 0.0000E+00\n" + POLES
                       + "\nCOLA  BHE IU --\n* VALID SINCE: 01 Jan 2009\n"
                       + "CONSTANT 2.0000E00\nZEROS 1\n 0.0000E+00 0.0000E+00\n" + POLES;
        ResponseLoader loader = ResponseLoaderFactory.create(write("station.pzray", hydra).getPath());

        // The default locale is switched to French around the read to check that "01 Jan 2009"
        // parses independently of the locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        List<ChannelResponse> all;
        try
        {
            // Only this call runs under the French locale, so that is where the test expects
            // parsing to take place.
            all = loader.getAllChannelResponses();
        }
        finally
        {
            // Restored in finally, so a failure cannot leak the French locale into other tests.
            Locale.setDefault(locale);
        }
        assertEquals(nanos("2009-01-01T00:00:00Z") / 1e9, all.get(0).getStartTime());
        assertEquals(2, all.size());
        assertEquals(new ChannelPath("IU", "COLA", "", "BHE"), all.get(1).getChannel().getChannelPath());
        ChannelResponse anmo = loader.getChannelResponse(new ChannelPath("IU", "ANMO", "00", "BHZ"), IN_2010);
        // Hydra gives no input unit, and "m" is expected.
        assertEquals("m", anmo.getFilterGroup().getFilter(0).getInputUnits());
        assertEquals("STS-1", anmo.getChannel().getStationDescription());
        // 2008 is before VALID SINCE, so null is expected.
        assertNull(loader.getChannelResponse(new ChannelPath("IU", "ANMO", "00", "BHZ"),
                                             range("2008-01-01T00:00:00Z", "2008-01-02T00:00:00Z")));
    }

    @Test
    void appliesPreProcessingRules() throws Exception
    {
        // The single pole is written on the POLES line itself, which the plain loader is expected
        // to reject.
        String onePoleALine = usgs("BHZ", "NM", "POLES 1 -1.0000E+00 0.0000E+00\n") + "* <EOR>\n";
        ChannelPath bhz = new ChannelPath("IU", "ANMO", "00", "BHZ");
        assertThrows(ResponseLoaderException.class, () -> ResponseLoaderFactory.create(write("plain.sac", onePoleALine)));

        // The rule file holds a comment, a blank line, then a pattern and its replacement
        // separated by a tab. The rule moves the pole values onto their own line.
        write("USGSFormatRegExpPreprocess.rex", "# split a pole written beside its keyword\n\n"
                                                + "^(POLES\\s+\\d+)\\s+(\\S+)\\s+(\\S+)$\t$1\\n$2 $3\n");
        // The loader is pointed at the temporary folder to find the rule file; the property is
        // cleared in finally, so other tests load without rules.
        System.setProperty(AbstractSacPazResponseLoader.RESPONSE_PREPROCESSING_FILES_PATH_PROPERTY, m_folder.getPath());
        try
        {
            ChannelResponse response = ResponseFactory.getChannelResponse(write("ruled.sac", onePoleALine), bhz, IN_2010);
            PolesZerosFilter filter = (PolesZerosFilter) response.getFilterGroup().getFilter(0);
            assertEquals(1, filter.getPoles().size());
            assertEquals(-1.0, filter.getPoles().get(0).getReal());
        }
        finally
        {
            System.clearProperty(AbstractSacPazResponseLoader.RESPONSE_PREPROCESSING_FILES_PATH_PROPERTY);
        }
    }
}
