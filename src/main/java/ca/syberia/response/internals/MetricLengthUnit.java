package ca.syberia.response.internals;

/**
 * Internal utility class to perform conversions for metric lengths, displacements.
 */
public class MetricLengthUnit {

	/**
	 * A private constructor to prevent object creation.
	 */
	private MetricLengthUnit() {
	}

	/**
	 * Returns the converter factor that from a supplied original unit will permit its conversion to a target unit.
	 * 
	 * @param originalUnit the metric unit of the units stored in the original file.
	 * @param targetUnit the metric unit object containing the target units for the response.
	 *
	 * @return the {@code double} factor which will permit the conversion from the original units to the target units.
	 */
	public static double getConverterFactorFor(MetricLengthUnits originalUnit, MetricLengthUnits targetUnit) {
		// Exponents are powers of ten relative to the metre. For example, km (3) to m (0) gives
		// 10^3 = 1000, mm (-3) to m (0) gives 1/10^3 = 0.001, and equal units give 10^0 = 1.
		int origin = originalUnit.getMultiplier();
		int target = targetUnit.getMultiplier();
		int factor = Math.abs(origin - target);
		if (target > origin) {
			return (1 / Math.pow(MetricUnit.METRIC_DECIMAL_FACTOR, factor));
		}
		return Math.pow(MetricUnit.METRIC_DECIMAL_FACTOR, factor);
	}

	/**
	 * Returns the object enumerator for the metric unit which results to be parsed from the name parameter. If the name
	 * is not found to be representative for the metric length units, it returns null.
	 * 
	 * @param unitName the {@code String} representing the unit name. Do not need to have the correct letter case.
	 * 
	 * @return the will return the instance of the unit or null in case the {@code String} cannot be represented in the
	 *         possible values.
	 */
	public static MetricLengthUnits findUnitsFor(String unitName) {
		MetricLengthUnits out = null;
		for (MetricLengthUnits unit : MetricLengthUnits.values()) {
			// The symbol is matched ignoring case, but an exact-case symbol replaces an earlier
			// loose match. So "Mm" gives MEGAMETRE, while "mm" and "MM" give MILLIMETRE. Null or
			// unmatched input returns null.
			if (unit.getUnitSymbol().equalsIgnoreCase(unitName) && (out == null || unit.getUnitSymbol().equals(unitName))) {
				out = unit;
			}
		}
		return out;
	}

	/**
	 * Enumerator with all the possible units to be parsed for a metric unit.
	 */
	public enum MetricLengthUnits {
		/**
		 * The second value is the base 10 exponent relative to the metre and feeds
		 * getConverterFactorFor directly.
		 */
		PICOMETRE("pm", -12),
		NANOMETRE("nm", -9),
		MICROMETRE("\u00b5m", -6),
		MILLIMETRE("mm", -3),
		CENTIMETRE("cm", -2),
		DECIMETRE("dm", -1),
		METRE("m", 0),
		DECAMETRE("dam", 1),
		HECTOMETRE("hm", 2),
		KILOMETRE("km", 3),
		MEGAMETRE("Mm", 6),
		GIGAMETRE("Gm", 9),
		TERAMETRE("Tm", 12);

		/** A string containing the symbol for the unit being parsed. **/
		private final String m_unitSymbol;

		/** A number representing the power to scale this units to the final units. **/
		private final int m_multiplier;

		/**
		 * A private constructor to initialize the units, the unit symbol and the scaling power to scale the units to
		 * meters.
		 *
		 * @param unitSymbol the word symbol representing the unit of these metric units.
		 * @param multiplierFromMetre the scaling factor represented as a base 10 power factor for these units.
		 */
		private MetricLengthUnits(String unitSymbol, int multiplierFromMetre) {
			m_unitSymbol = unitSymbol;
			m_multiplier = multiplierFromMetre;
		}

		/**
		 * @return a word representing the symbol for the current unit being parsed.
		 */
		public String getUnitSymbol() {
			return m_unitSymbol;
		}

		/**
		 * Returns the scaling power this units to the final units.
		 *
		 * @return the power of the base 10 scaling factor.
		 */
		public int getMultiplier() {
			return m_multiplier;
		}

		/**
		 * Returns the scaling power of this unit multiplied by the metric decimal factor.
		 *
		 * @return the scaling power times 10.
		 */
		public long getDecimalRatio() {
			// Multiplying by a long makes the product a long. For example, KILOMETRE gives 3 * 10
			// = 30.
			return getMultiplier() * (long) MetricUnit.METRIC_DECIMAL_FACTOR;
		}
	}
}
