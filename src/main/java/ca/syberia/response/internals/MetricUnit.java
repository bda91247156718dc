package ca.syberia.response.internals;

/**
 * Holds the prefix pattern and base 10 factor shared by the unit classes. In the prefix group,
 * "da" is reached by backtracking, so "dam" still fully matches.
 */
public class MetricUnit {

	/**
	 * To tell whether an string is a metric type such as displacement, velocity or acceleration or not, we use regular
	 * expressions a well known method to search and match strings fast, efficient and compact way. This method helps us
	 * to identify the input units we have to use to perform conversions from there (if needed).
	 */
	static final String METRIC_PRE_AND_SUFIXES_REGEXP_SELECTOR = "(p|n|\u00b5|m|c|d|da|h|k|M|G|T)?";

	/**
	 * The metric system is built upon the base 10 units system. To keep the compactness and similarity between this
	 * units the constant factor that determines this relationship is the we defined the scales according to this
	 * constant factor..
	 */
	static final double METRIC_DECIMAL_FACTOR = 10d;

	/**
	 * A private constructor to prevent object creation.
	 */
	private MetricUnit() {
	}
}
