package ca.syberia.response.internals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enumerator to select with a regular expression which is the units from the input response for performing
 * additional validations with the new response being analyzed.
 */
public enum InputUnitType {
	
	/**
	 * Order matters because lookups walk values() in declaration order and return the first full
	 * match. Each pattern starts with the optional metric prefix group, so "km", "nm/ms" and
	 * "m/s^2" (also "m/s**2" or "m/s/s") all match.
	 */
	METRIC_DISPLACEMENT(MetricUnit.METRIC_PRE_AND_SUFIXES_REGEXP_SELECTOR + "m[ ]?", "m"),
	METRIC_VELOCITY(MetricUnit.METRIC_PRE_AND_SUFIXES_REGEXP_SELECTOR + "m[ ]?\\/[ ]?" + MetricUnit.METRIC_PRE_AND_SUFIXES_REGEXP_SELECTOR + "s", "m/s"),
	METRIC_ACCELERATION(MetricUnit.METRIC_PRE_AND_SUFIXES_REGEXP_SELECTOR + "m[ ]?\\/[ ]?" + MetricUnit.METRIC_PRE_AND_SUFIXES_REGEXP_SELECTOR + "s(\\^2|\\*\\*2|\\/s)", "m/s^2"),
	/**
	 * The empty pattern matches only an empty string, so "" resolves here, and anything unmatched
	 * falls back to the same value.
	 */
	UNKNOWN("", "");
	private final String m_regExp;
	private final String m_targetUnit;

	private InputUnitType(String matchingRegExp, String defaultTargetUnit) {
		m_regExp = matchingRegExp;
		m_targetUnit = defaultTargetUnit;
	}

	/**
	 * @return the regExp
	 */
	public String getRegExp() {
		return m_regExp;
	}

	/**
	 * @return the targetUnit
	 */
	public String getTargetUnit() {
		return m_targetUnit;
	}

	/**
	 * Parse the {@code inputUnits} and returns the unit type in function of the matched regular e for performing
	 * additional validations with the new response being analyzed.
	 * 
	 * @param inputUnits the {@code String} containing the ASCII value for the input units.
	 * 
	 * @return the input units idetified.
	 */
	public static InputUnitType getInputUnitType(String inputUnits) {
		for (InputUnitType type : values()) {
			// A pattern is compiled on every call. Matching is case-insensitive, so "MM" and "Mm"
			// both match as a displacement. A null input throws from matcher.
			Pattern pattern = Pattern.compile(type.getRegExp(), Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputUnits);
			if (matcher.matches()) {
				return type;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Parse the {@code inputUnits} and returns the unit type in function of the matched regular e for performing
	 * additional validations with the new response being analyzed. This method is not using case insensitive matchers.
	 * 
	 * @param inputUnits the {@code String} containing the ASCII value for the input units.
	 * 
	 * @return the input units identified.
	 */
	public static InputUnitType getInputUnitTypeStrict(String inputUnits) {
		for (InputUnitType type : values()) {
			// Matching is case-sensitive here, so "KM" returns UNKNOWN while getInputUnitType
			// accepts it.
			Pattern pattern = Pattern.compile(type.getRegExp());
			Matcher matcher = pattern.matcher(inputUnits);
			if (matcher.matches()) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
