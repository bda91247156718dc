package ca.syberia.response.internals;

/**
 * Internal utility class to perform conversions for metric times.
 */
public class MetricTimeUnit {

	/**
	 * A private constructor to prevent object creation.
	 */
	private MetricTimeUnit() {
	}

	/**
	 * Returns the converter factor that from a supplied original unit will permit its conversion to a target unit.
	 * 
	 * @param originalUnit the metric unit of the units stored in the original file.
	 * @param targetUnit the metric unit object containing the target units for the response.
	 *
	 * @return the {@code double} factor which will permit the conversion from the original units to the target units.
	 */
	public static double getConverterFactorFor(MetricTimeUnits originalUnit, MetricTimeUnits targetUnit) {
		// For example, ms (-3) to s (0) gives 1/10^3 = 0.001, ks (3) to s (0) gives 1000, and the
		// same unit gives 1.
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
	 * is not found to be representative for the metric time units, it returns null.
	 * 
	 * @param unitName the {@code String} representing the unit name. Do not need to have the correct letter case.
	 * 
	 * @return the will return the instance of the unit or null in case the {@code String} cannot be represented in the
	 *         possible values.
	 */
	public static MetricTimeUnits findUnitsFor(String unitName) {
		MetricTimeUnits out = null;
		for (MetricTimeUnits unit : MetricTimeUnits.values()) {
			// An exact-case symbol wins over a loose match, so "Ms" gives MEGASECOND, while "ms"
			// or "MS" gives MILLISECOND. Null or unmatched input returns null.
			if (unit.getUnitSymbol().equalsIgnoreCase(unitName) && (out == null || unit.getUnitSymbol().equals(unitName))) {
				out = unit;
			}
		}
		return out;
	}

	/**
	 * Enumerator with all the possible units to be parsed for a metric time unit.
	 */
	public enum MetricTimeUnits {
		/**
		 * The second value is the base 10 exponent relative to the second.
		 */
		PICOSECOND("ps", -12),
		NANOSECOND("ns", -9),
		MICROSECOND("\u00b5s", -6),
		MILLISECOND("ms", -3),
		CENTISECOND("cs", -2),
		DECISECOND("ds", -1),
		SECOND("s", 0),
		DECASECOND("das", 1),
		HECTOSECOND("hs", 2),
		KILOSECOND("ks", 3),
		MEGASECOND("Ms", 6),
		GIGASECOND("Gs", 9),
		TERASECOND("Ts", 12);

		/** A string containing the symbol for the unit being parsed. **/
		private final String m_unitSymbol;

		/** A number representing the power to scale this units to the final units. **/
		private final int m_multiplier;

		/**
		 * A private constructor to initialize the units, the unit symbol and the scaling power to scale the units to
		 * seconds.
		 *
		 * @param unitSymbol the word symbol representing the unit of these metric units.
		 * @param multiplierFromSecond the scaling factor represented as a base 10 power factor for these units.
		 */
		private MetricTimeUnits(String unitSymbol, int multiplierFromSecond) {
			m_unitSymbol = unitSymbol;
			m_multiplier = multiplierFromSecond;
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
	}
}
