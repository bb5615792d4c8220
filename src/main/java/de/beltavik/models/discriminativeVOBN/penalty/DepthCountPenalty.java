/*
 * Supplies a split penalty that changes geometrically with the depth of a node and is divided by
 * how many samples the node holds: constant * beta^(depth + 1) / n. The class-specific form uses
 * one class's sample count instead of the total. Constant and beta come from entries 0 and 1 of a
 * parameter set, from the XML produced by toXML, or directly from two doubles.
 */
package de.beltavik.models.discriminativeVOBN.penalty;

import de.beltavik.parameters.validation.NumberValidator;
import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * Implements a constant * beta^(depth + 1) / n penalty for splitting a node
 * (n is the number of samples in the node).
 * 
 */
public class DepthCountPenalty implements Penalty {

	private double constant;
	private double beta;
	/**
	 * Holds a clone of the set given to the parameter-set constructor, and is null otherwise;
	 * getCurrentParameterSe hands out a further clone of it.
	 */
	private DepthCountPenaltyParameterSet parameters;

	public static class DepthCountPenaltyParameterSet extends ParameterSet {

		public DepthCountPenaltyParameterSet(
				Class<? extends DepthCountPenalty> c) {
			super();
		}

		public DepthCountPenaltyParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(representation);
		}

		public DepthCountPenaltyParameterSet(double constant, double beta)
				throws Exception {
			super();
			this.getParameterAt(0).setValue(constant);
			this.getParameterAt(1).setValue(beta);
		}

		@Override
		public DepthCountPenaltyParameterSet clone()
				throws CloneNotSupportedException {
			// The class has no fields of its own, so the superclass copy is returned unchanged.
			DepthCountPenaltyParameterSet clone = (DepthCountPenaltyParameterSet) super
					.clone();

			return clone;
		}

		@Override
		protected void loadParameters() throws SimpleParameter.DatatypeNotValidException {
			initParameterList();
			this.parameters.add(new SimpleParameter(DataType.DOUBLE,"constant","Constant value of penalty.",true));
			this.parameters.add(new SimpleParameter(DataType.DOUBLE,"beta","Mantissa of exponential part of penalty.",true,new NumberValidator<Double>(0.0,Double.MAX_VALUE)));
		}

		public String getInstanceName() {
			return "Depth per count penalty";
		}

		public String getInstanceComment() {
			return "A constant multiplied by beta to the power of the depth and divided by the number of counts/samples.";
		}

	}

	public DepthCountPenalty(DepthCountPenaltyParameterSet pars) {
		fromParameterSet(pars);
		try {
			// If cloning is refused, this stays null, while the constant and beta read from the
			// set above still apply.
			this.parameters = pars.clone();
		} catch (CloneNotSupportedException e) {
			this.parameters = null;
		}
	}

	public DepthCountPenalty(StringBuffer representation)
			throws NonParsableException {
		fromXML(representation);
	}

	public DepthCountPenalty(double constant, double beta) {
		this.constant = constant;
		this.beta = beta;
	}

	public DepthCountPenaltyParameterSet getCurrentParameterSe()
			throws CloneNotSupportedException,
			SimpleParameter.IllegalValueException {
		if (this.parameters != null)
			return this.parameters.clone();
		else {
			DepthCountPenaltyParameterSet ret = new DepthCountPenaltyParameterSet(
					this.getClass());
			ret.getParameterAt(0).setValue(constant);
			ret.getParameterAt(1).setValue(beta);
			return ret;
		}
	}

	public void fromParameterSet(ParameterSet pars) {
		// Entry 0 is the constant and entry 1 is beta, the same order the two-value parameter-set
		// constructor uses. Each entry must hold a Double, or the cast or unboxing fails.
		this.constant = (Double) pars.getParameterAt(0).getValue();
		this.beta = (Double) pars.getParameterAt(1).getValue();
	}

	public ParameterSet getCurrentParameterSet_2() {
		try {
			return getCurrentParameterSe();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public double getPenaltyFor(Node root) {
		// Example: constant 2, beta 0.5, depth 1 and 4 samples give 2 * 0.5^2 / 4 = 0.125. With
		// beta below one, deeper nodes get smaller penalties; with beta above one, they get larger
		// ones. The division is done in double, so a node with no samples yields an infinite or
		// NaN value rather than an exception.
		return this.constant
				* (Math.pow(this.beta, root.getDepth() + 1) / root
						.getNumberOfSamplesInNode());
	}

	@Override
	public double getPenaltyFor(Node root, int classNum) {
		// Uses the same formula but divides by the samples of class classNum only. A class that is
		// rare in the node therefore gets a larger penalty than the total-count version gives.
		return this.constant
				* (Math.pow(this.beta, root.getDepth() + 1) / root
						.getNumberOfSamplesForClass(classNum));
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags(buf, constant, "constant");
		// fromXML reads "constant" and "beta" inside the "depthCountPenalty" tag, so these names
		// must stay in step with it.
		XMLParser.appendObjectWithTags(buf, beta, "beta");
		XMLParser.addTags(buf, "depthCountPenalty");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation,
				"depthCountPenalty");
		this.constant = XMLParser.extractObjectForTags(buf, "constant",
				double.class);
		this.beta = XMLParser.extractObjectForTags(buf, "beta", double.class);
	}

}
