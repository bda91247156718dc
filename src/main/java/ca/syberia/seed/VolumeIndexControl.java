package ca.syberia.seed;

import java.util.List;

public class VolumeIndexControl
{
    private List<String> m_stationHeaderIndex;

    public List<String> getStationHeaderIndex() { return m_stationHeaderIndex; }
}
