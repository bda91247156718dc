/*
 * Holds the parsed constant and the ordered pole and zero lists of one poles-and-zeros response,
 * and renders them as a single line of text.
 */
package ca.syberia.response.read.sac.paz;

import ca.syberia.math.Complex;

import java.util.ArrayList;
import java.util.List;

public class SacPazResponseData 
{

	private double m_constant;
	private final List<Complex> m_poles;
	private final List<Complex> m_zeros;
	
	private final static String COMMA = ",";
	private final static String STRING_SPACE = " ";

	
	public SacPazResponseData()
	{
		super();
		// Stays -1 until setConstant is called.
		m_constant = -1;
		m_poles = new ArrayList<Complex>();
		m_zeros = new ArrayList<Complex>();
	}
	
	public void setConstant(final String dataValue)
	{
		// Text that does not parse as a double throws NumberFormatException.
		m_constant = Double.parseDouble(dataValue);
	}

	public double getConstant()
	{
		return m_constant;
	}	
	
	public void addPole(final Complex pole)
	{
		m_poles.add(pole);
	}
	
	public List<Complex> getPoles()
	{
		// The live list is returned, so callers see later additions.
		return m_poles;
	}
	
	public void addZero(final Complex zero)
	{
		m_zeros.add(zero);
	}
	
	public List<Complex> getZeros()
	{
		return m_zeros;
	}
	
	
	/**
	 * A constant of 2.0 with one pole -1+0i and no zeros prints "Constant: 2.0 Poles: -1.0,0.0
	 * Zeros: ".
	 */
	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Constant: ");
		builder.append(getConstant());
		
		builder.append(" Poles: ");
		for(Complex e:getPoles())
		{
			builder.append(e.getReal());
			builder.append(COMMA);
			builder.append(e.getImag());
			builder.append(STRING_SPACE);
		}
		
		builder.append("Zeros: ");
		for(Complex e:getZeros())
		{
			builder.append(e.getReal());
			builder.append(COMMA);
			builder.append(e.getImag());
			builder.append(STRING_SPACE);
		}
		
		return builder.toString();
	}
}
