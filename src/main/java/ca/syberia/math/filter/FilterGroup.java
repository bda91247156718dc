package ca.syberia.math.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stages of a response, in order.
 */
public class FilterGroup
{
    private final String m_name;
    private final List<Filter> m_filters = new ArrayList<Filter>();

    public FilterGroup(String name)
    {
        m_name = name;
    }

    public String getName() { return m_name; }

    public void addFilter(Filter filter) { m_filters.add(filter); }

    public Filter getFilter(int index) { return m_filters.get(index); }

    public int size() { return m_filters.size(); }

    public List<Filter> getFilters() { return m_filters; }

    /**
     * @return the output sample rate of the last stage, 0 when there is none.
     */
    public double getOutputSampleRate()
    {
        return m_filters.isEmpty() ? 0 : m_filters.get(m_filters.size() - 1).getOutputSampleRate();
    }
}
