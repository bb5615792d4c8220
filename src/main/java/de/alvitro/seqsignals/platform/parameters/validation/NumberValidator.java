package de.alvitro.seqsignals.platform.parameters.validation;

/**
 * Accepts numbers in the closed interval [min, max].
 */
public class NumberValidator {

	private double min, max;

	public NumberValidator(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public NumberValidator(int min, int max) {
		this((double) min, (double) max);
	}

	/**
	 * @return whether <code>value</code> is a number within the bounds
	 */
	public boolean isValid(Object value) {
		if (!(value instanceof Number)) {
			return false;
		}
		double d = ((Number) value).doubleValue();
		return d >= min && d <= max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
