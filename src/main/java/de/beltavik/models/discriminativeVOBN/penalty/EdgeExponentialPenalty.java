/*
 * Supplies a split penalty that is a constant raised to the number of edges below a node plus one,
 * the same for every class. A constant above one makes the penalty grow exponentially with subtree
 * size; a constant below one makes it shrink. The constant comes from entry 0 of a parameter set,
 * from the XML written by toXML, or directly from a double.
 */
package de.beltavik.models.discriminativeVOBN.penalty;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * Implements a constant^(number of edges under the node + 1) penalty for
 * splitting a node.
 * 
 */
public class EdgeExponentialPenalty implements Penalty {

	private double constant;
	/**
	 * Holds a clone of the set given to the parameter-set constructor, which here accepts any
	 * ParameterSet. It is null for the other constructors or when cloning is refused.
	 */
	private ParameterSet parameters;

	public static class EdgeExpPenaltyParameterSet extends ParameterSet {

		public EdgeExpPenaltyParameterSet(
				Class<? extends EdgeExponentialPenalty> c) {
			super();
		}

		public EdgeExpPenaltyParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(representation);
		}

		public EdgeExpPenaltyParameterSet(double constant) throws Exception {
			super();
			this.getParameterAt(0).setValue(constant);
		}

		@Override
		public EdgeExpPenaltyParameterSet clone()
				throws CloneNotSupportedException {
			// The class has no fields of its own, so the superclass copy is returned with no
			// further steps.
			EdgeExpPenaltyParameterSet clone = (EdgeExpPenaltyParameterSet) super
					.clone();

			return clone;
		}

		@Override
		protected void loadParameters() throws SimpleParameter.DatatypeNotValidException {
			initParameterList();
			this.parameters.add(new SimpleParameter(DataType.DOUBLE,"constant","Constant value of penalty.",true));
		}

		public String getInstanceName() {
			return "Edge exponential penalty";
		}

		public String getInstanceComment() {
			return "A constant to the power of the number of edges in the subtree to be pruned.";
		}

	}

	public EdgeExponentialPenalty(ParameterSet pars) {
		fromParameterSet(pars);
		try {
			// The constant is read before cloning, so a refused clone still leaves a working
			// penalty, just with no stored set.
			this.parameters = pars.clone();
		} catch (CloneNotSupportedException e) {
			this.parameters = null;
		}
	}

	public EdgeExponentialPenalty(double constant) {
		this.constant = constant;
	}

	public EdgeExponentialPenalty(StringBuffer representation)
			throws NonParsableException {
		fromXML(representation);
	}

	public void fromParameterSet(ParameterSet pars) {
		// Entry 0 must hold a Double; any other type raises ClassCastException, and a null value
		// raises NullPointerException on unboxing.
		this.constant = (Double) pars.getParameterAt(0).getValue();
	}

	public ParameterSet getCurrentParameterSet_2()
			throws SimpleParameter.IllegalValueException,
			CloneNotSupportedException {
		if(this.parameters!=null)
			return parameters.clone();
		EdgeExpPenaltyParameterSet pars=new EdgeExpPenaltyParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(constant);
		return pars;
	}

	@Override
	public double getPenaltyFor(Node root) {
		// Example: constant 2 with 3 edges below gives 2^4 = 16, and a node with no edges below
		// gets the constant itself. A constant of one gives 1 for every node. A negative constant
		// alternates in sign as the edge count changes.
		return Math.pow(this.constant, root.countEdgesUnderNode() + 1);
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		// The constant is written inside "edgeExponentialPenalty" tags, which fromXML extracts
		// before reading "constant".
		XMLParser.appendObjectWithTags(buf, constant, "constant");
		XMLParser.addTags(buf, "edgeExponentialPenalty");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation,
				"edgeExponentialPenalty");
		this.constant = XMLParser.extractObjectForTags(buf, "constant",
				double.class);
	}

	@Override
	public double getPenaltyFor(Node node, int classNum) {
		// Not class-specific
		return getPenaltyFor(node);
	}

}
