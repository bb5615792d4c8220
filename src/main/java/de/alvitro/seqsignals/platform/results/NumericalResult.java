/*
 * Stores a double or an int as a boxed Number, so getResult returns a Double or an Integer
 * depending on the constructor used.
 */
package de.alvitro.seqsignals.platform.results;

/**
 * A result holding one number.
 */
public class NumericalResult extends Result {

	private Number value;

	public NumericalResult(String name, String comment, double value) {
		super(name, comment);
		this.value = value;
	}

	public NumericalResult(String name, String comment, int value) {
		super(name, comment);
		this.value = value;
	}

	@Override
	public Number getResult() {
		return value;
	}
}
