/*
 * Represents a closed interval of real numbers as an alphabet. It is built either from a parameter
 * set whose first two parameters hold the minimum and maximum, or from its XML form, and both
 * paths end in init. Membership, width and containment of another interval are computed directly
 * from the two bounds. toXML and fromXML write and read the same min and max tags inside a
 * ContinuousAlphabet tag.
 */
package de.alvitro.seqsignals.data;

import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

/**
 * The closed interval [min, max] of real numbers.
 */
public class ContinuousAlphabet extends Alphabet {

	private static final long serialVersionUID = 1L;

	/**
	 * The parameters of a {@link ContinuousAlphabet}: its minimum and maximum.
	 */
	public static class ContinuousAlphabetParameterSet extends ParameterSet {

		public ContinuousAlphabetParameterSet() {
			super(ContinuousAlphabet.class);
		}

		/**
		 * Sets the parameters by position, so index 0 must stay the minimum and index 1 the
		 * maximum, matching loadParameters and the constructor that reads them; a rejected value
		 * surfaces as an unchecked IllegalArgumentException.
		 */
		public ContinuousAlphabetParameterSet(double min, double max) {
			this();
			try {
				getParameterAt(0).setValue(min);
				getParameterAt(1).setValue(max);
			} catch (SimpleParameter.IllegalValueException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		public ContinuousAlphabetParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		@Override
		protected void loadParameters() throws Exception {
			parameters = new ArrayList<Parameter>();
			parameters.add(new SimpleParameter(SimpleParameter.DOUBLE, "Minimum", "The smallest value.", true));
			parameters.add(new SimpleParameter(SimpleParameter.DOUBLE, "Maximum", "The largest value.", true));
		}

		@Override
		public String getInstanceName() {
			return "Continuous alphabet";
		}

		@Override
		public String getInstanceComment() {
			return "An interval of real numbers.";
		}
	}

	private double min, max;

	public ContinuousAlphabet(ContinuousAlphabetParameterSet parameters) {
		init((Double) parameters.getParameterAt(0).getValue(), (Double) parameters.getParameterAt(1).getValue());
	}

	public ContinuousAlphabet(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}

	private void init(double min, double max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * @return whether <code>value</code> lies in the interval
	 */
	public boolean isEncodedSymbol(double value) {
		// Both bounds are inclusive: for [0.0, 1.0], the values 0.0 and 1.0 are in and 1.0000001
		// is not.
		return value >= min && value <= max;
	}

	@Override
	public double length() {
		return max - min;
	}

	@Override
	public boolean checkConsistency(Alphabet other) {
		// Tests containment, not equality: [0, 10] accepts [2, 5] but not [2, 11], and a discrete
		// alphabet is never accepted.
		return other instanceof ContinuousAlphabet && ((ContinuousAlphabet) other).min >= min && ((ContinuousAlphabet) other).max <= max;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendDoubleWithTags(buf, min, "min");
		XMLParser.appendDoubleWithTags(buf, max, "max");
		XMLParser.addTags(buf, "ContinuousAlphabet");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "ContinuousAlphabet");
		if (buf == null) {
			throw new NonParsableException("No continuous alphabet found.");
		}
		// The tags are read in the order toXML writes them, min before max.
		init(XMLParser.extractDoubleForTag(buf, "min"), XMLParser.extractDoubleForTag(buf, "max"));
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
