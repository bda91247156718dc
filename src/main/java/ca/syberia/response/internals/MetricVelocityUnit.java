package ca.syberia.response.internals;

/**
 * Internal utility class to perform conversions for the velocity metric systems such as m/s or nm/s.
 */
public class MetricVelocityUnit {

	/**
	 * A private constructor to prevent object creation.
	 */
	private MetricVelocityUnit() {
	}

	/**
	 * Returns the converter factor that from a supplied original unit will permit its conversion to a target unit.
	 * 
	 * @param originalUnit the metric unit of the units stored in the original file.
	 * @param targetUnit the metric unit object containing the target units for the response.
	 *
	 * @return the {@code double} factor which will permit the conversion from the original units to the target units.
	 */
	public static double getConverterFactorFor(MetricVelocityUnits originalUnit, MetricVelocityUnits targetUnit) {
		// The conversion is split into a length part and a time part, and the two are divided. For
		// example, METRE_PER_SECOND to NANOMETRE_PER_SECOND has numerator exponents 0 and -9,
		// which gives 10^9. Both denominators are seconds, which gives 1, so the factor is 1e9;
		// the reverse direction gives 1e-9.
		int numeratorOrigin = originalUnit.getNumerator().getMultiplier();
		int numeratorTarget = targetUnit.getNumerator().getMultiplier();

		int denominatorOrigin = originalUnit.getDenominator().getMultiplier();
		int denominatorTarget = targetUnit.getDenominator().getMultiplier();

		int numeratorFactor = Math.abs(numeratorOrigin) + Math.abs(numeratorTarget);
		int denominatorFactor = Math.abs(denominatorOrigin) + Math.abs(denominatorTarget);
		// Starting at 1 keeps a part neutral when its origin and target exponents are equal.
		double outNumerator = 1;
		double outDenominator = 1;

		if (numeratorTarget > numeratorOrigin) {
			outNumerator = (1 / Math.pow(MetricUnit.METRIC_DECIMAL_FACTOR, numeratorFactor));
		} else if (numeratorTarget < numeratorOrigin) {
			outNumerator = Math.pow(MetricUnit.METRIC_DECIMAL_FACTOR, numeratorFactor);
		}

		// A smaller target time unit grows the denominator. For example, s to ms gives 10^3 here
		// and a final factor of 0.001.
		if (denominatorTarget > denominatorOrigin) {
			outDenominator = (1 / Math.pow(MetricUnit.METRIC_DECIMAL_FACTOR, denominatorFactor));
		} else if (denominatorTarget < denominatorOrigin) {
			outDenominator = Math.pow(MetricUnit.METRIC_DECIMAL_FACTOR, denominatorFactor);
		}

		return (outNumerator / outDenominator);
	}

	/**
	 * Returns the object enumerator for the metric unit which results to be parsed from the name parameter. If the name
	 * is not found to be representative for the metric velocity units, it returns null.
	 * 
	 * @param unitName the {@code String} representing the unit name. Do not need to have the correct letter case.
	 * 
	 * @return the will return the instance of the unit or null in case the {@code String} cannot be represented in the
	 *         possible values.
	 */
	public static MetricVelocityUnits findUnitsFor(String unitName) {
		MetricVelocityUnits out = null;
		for (MetricVelocityUnits unit : MetricVelocityUnits.values()) {
			// This is a plain case-insensitive match with no exact-case preference, and the last
			// matching constant wins. Null or unmatched input returns null.
			if (unit.getUnitSymbol().equalsIgnoreCase(unitName)) {
				out = unit;
			}
		}
		return out;
	}

	/**
	 * Enumerator containing the all the possible unit symbol combinations for velocities in the metric system. We are
	 * assuming that the only relation possible between the numerator and denominator is the slash (/) character but
	 * future revisions may extend it. All the relationships can be represented by extending this enumerator in
	 * succeeding revisions. Also we are assuming that the length units can only be displacements and the time units can
	 * be only of seconds.
	 */
	public enum MetricVelocityUnits {
		/**
		 * Each constant pairs a length unit and a time unit. getUnitSymbol joins them, so "nm" +
		 * "/" + "s" gives "nm/s".
		 */
		METRE_PER_SECOND(MetricLengthUnit.MetricLengthUnits.METRE, "/", MetricTimeUnit.MetricTimeUnits.SECOND),
		NANOMETRE_PER_SECOND(MetricLengthUnit.MetricLengthUnits.NANOMETRE, "/", MetricTimeUnit.MetricTimeUnits.SECOND);

		private final MetricLengthUnit.MetricLengthUnits m_numerator;
		private final String m_relationRepresentation;
		private final MetricTimeUnit.MetricTimeUnits m_denominator;

		private MetricVelocityUnits(MetricLengthUnit.MetricLengthUnits numerator, String relationRepresentation,
				MetricTimeUnit.MetricTimeUnits denominator) {
			m_numerator = numerator;
			m_relationRepresentation = relationRepresentation;
			m_denominator = denominator;
		}

		/**
		 * @return the relationRepresentation
		 */
		public String getRelationRepresentation() {
			return m_relationRepresentation;
		}

		/**
		 * @return the numerator
		 */
		public MetricLengthUnit.MetricLengthUnits getNumerator() {
			return m_numerator;
		}

		/**
		 * @return the denominator
		 */
		public MetricTimeUnit.MetricTimeUnits getDenominator() {
			return m_denominator;
		}

		/**
		 * Returns the whole composition of the unit symbols constructed with the numerator symbol, plus the relation
		 * type plus the denominator symbol.
		 * 
		 * @return the unit symbol with have this value when the units hare converted to the physical names.
		 */
		public String getUnitSymbol() {
			return m_numerator.getUnitSymbol() + m_relationRepresentation + m_denominator.getUnitSymbol();
		}
	}
}
