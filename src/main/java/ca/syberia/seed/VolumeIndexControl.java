package ca.syberia.seed;

import ca.syberia.seed.blockettes.Blockette;

import java.util.ArrayList;
import java.util.List;

/**
 * The volume index of a volume: the stations that blockette 11 lists.
 */
public class VolumeIndexControl
{
    static final int STATION_HEADER_INDEX = 11;

    private List<String> m_stationHeaderIndex;

    void read(Blockette blockette)
    {
        if (m_stationHeaderIndex == null)
        {
            m_stationHeaderIndex = new ArrayList<String>();
        }
        for (int count = blockette.integer(3); count > 0; count--)
        {
            m_stationHeaderIndex.add(blockette.fixed(5).trim());
            blockette.fixed(6); // sequence number of the station's first record
        }
    }

    /**
     * @return the station codes of blockette 11, null when the volume has none.
     */
    public List<String> getStationHeaderIndex() { return m_stationHeaderIndex; }
}
