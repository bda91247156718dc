package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.blockettes.ComponentId;

public class ChannelIdentifier52
{
    private ComponentId m_componentId;
    private double m_startTime;
    private double m_endTime;

    public ComponentId getComponentId() { return m_componentId; }

    public double getStartTime() { return m_startTime; }

    public double getEndTime() { return m_endTime; }
}
