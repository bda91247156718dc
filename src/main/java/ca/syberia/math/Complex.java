/*
 * Holds the real and imaginary parts of a complex number, set once in the constructor and only
 * read afterwards.
 */
package ca.syberia.math;

/**
 * An immutable complex number.
 */
public class Complex
{
    private final double m_real;
    private final double m_imag;

    public Complex(double real, double imag)
    {
        m_real = real;
        m_imag = imag;
    }

    public double getReal() { return m_real; }

    public double getImag() { return m_imag; }
}
