package ca.syberia.seed;

import static ca.syberia.seed.blockettes.Blockette.formatInteger;
import static ca.syberia.seed.blockettes.Blockette.formatVariable;

import ca.syberia.seed.blockettes.Blockette;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The abbreviation dictionary of a volume: generic abbreviations (blockette 33) and units (blockette 34), by code.
 */
public class AbbreviationControl
{
    /**
     * Type code of a generic abbreviation blockette; read() stores any other type as a unit.
     */
    static final int GENERIC_ABBREVIATION = 33;
    static final int UNITS_ABBREVIATION = 34;

    private final Map<Integer, String> m_descriptions = new TreeMap<Integer, String>();
    private final Map<Integer, String> m_units = new TreeMap<Integer, String>();

    void read(Blockette blockette)
    {
        // Any blockette type other than 33 is stored as a unit. The code is the 3-digit field
        // right after the header.
        final Map<Integer, String> abbreviations = (blockette.getType() == GENERIC_ABBREVIATION) ? m_descriptions : m_units;
        abbreviations.put(blockette.integer(3), blockette.variable());
    }

    /**
     * @return the description of a blockette 33 code, null when none.
     */
    public String getDescription(int code) { return m_descriptions.get(code); }

    /**
     * @return the name of a blockette 34 code, null when none.
     */
    public String getUnit(int code) { return m_units.get(code); }

    /**
     * @return the code of a description, given a new one where it has none yet; 0 for no description.
     */
    int getDescriptionCode(String description)
    {
        // A null or empty description gets code 0 and is never stored.
        return (description == null || description.isEmpty()) ? 0 : getCode(m_descriptions, description);
    }

    /**
     * @return the code of a unit, given a new one where it has none yet.
     */
    int getUnitCode(String unit)
    {
        // Unlike descriptions, an empty unit gets a code of its own.
        return getCode(m_units, unit);
    }

    /**
     * Returns the lowest code already holding the text. Otherwise it adds the text under the
     * highest code plus one, so codes {1, 4} give 5 and an empty map gives 1; gaps are never
     * reused.
     */
    private static int getCode(Map<Integer, String> abbreviations, String text)
    {
        for (Map.Entry<Integer, String> abbreviation : abbreviations.entrySet())
        {
            if (Objects.equals(abbreviation.getValue(), text))
            {
                return abbreviation.getKey();
            }
        }
        final int code = abbreviations.keySet().stream().max(Integer::compare).orElse(0) + 1;
        abbreviations.put(code, text);
        return code;
    }

    /**
     * Gives descriptions first, then units, each in ascending code order. Unit blockettes get an
     * empty second variable field.
     */
    List<String> toBlockettes()
    {
        final List<String> blockettes = new ArrayList<String>();
        m_descriptions.forEach((code, description) ->
            blockettes.add(Blockette.create(GENERIC_ABBREVIATION, formatInteger(code, 3), formatVariable(description))));
        m_units.forEach((code, unit) ->
            blockettes.add(Blockette.create(UNITS_ABBREVIATION, formatInteger(code, 3), formatVariable(unit), formatVariable(""))));
        return blockettes;
    }
}
