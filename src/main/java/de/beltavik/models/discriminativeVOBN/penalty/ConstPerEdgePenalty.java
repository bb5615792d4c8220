/*
 * Supplies a split penalty that shrinks with the size of the subtree under a node: a fixed
 * constant divided by the number of edges below the node plus one. The constant comes from entry 0
 * of a parameter set, from the XML produced by toXML, or directly from a double. The same value
 * serves for every class.
 */
package de.beltavik.models.discriminativeVOBN.penalty;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * Implements a per-edge constant penalty for splitting a node in a tree
 * 
 * 
 */
public class ConstPerEdgePenalty implements Penalty {

	/**
	 * This is the numerator of the penalty; it is protected, so subclasses can see it.
	 */
	protected double constant;
	/**
	 * Holds a clone of the set passed to the parameter-set constructor. It is null when cloning is
	 * refused or when another constructor was used.
	 */
	private ParameterSet parameters;

	public static class ConstPerEdgePenaltyParameterSet extends ParameterSet {

		public ConstPerEdgePenaltyParameterSet(
				Class<? extends ConstPerEdgePenalty> c) {
			super();
		}

		public ConstPerEdgePenaltyParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(representation);
		}

		public ConstPerEdgePenaltyParameterSet(double constant) throws Exception {
			super();
			this.getParameterAt(0).setValue(constant);
		}

		@Override
		public ConstPerEdgePenaltyParameterSet clone()
				throws CloneNotSupportedException {
			// The class declares no fields of its own, so the superclass copy needs no further
			// work before it is returned.
			ConstPerEdgePenaltyParameterSet clone = (ConstPerEdgePenaltyParameterSet) super
					.clone();

			return clone;
		}

		@Override
		protected void loadParameters() throws SimpleParameter.DatatypeNotValidException {
			initParameterList();
			this.parameters.add(new SimpleParameter(DataType.DOUBLE,"constant","Constant value of penalty.",true));
		}

		public String getInstanceName() {
			return "Constant per edge penalty";
		}

		public String getInstanceComment() {
			return "A constant penalty divided by the number of edges in the subtree to be pruned.";
		}

	}

	public ConstPerEdgePenalty(ConstPerEdgePenaltyParameterSet pars) {
		fromParameterSet(pars);
		// Keeps a clone of the set rather than the caller's object. If cloning is refused, the
		// constant read above still applies and only the stored set is null.
		try {
			this.parameters = pars.clone();
		} catch (CloneNotSupportedException e) {
			this.parameters = null;
		}
	}

	public ConstPerEdgePenalty(StringBuffer representation)
			throws NonParsableException {
		fromXML(representation);
	}

	public ConstPerEdgePenalty(double constant) {
		this.constant = constant;
	}

	public ParameterSet getCurrentParameterSet_2()
			throws SimpleParameter.IllegalValueException,
			CloneNotSupportedException {
		if(this.parameters!=null)
			return parameters.clone();
		ConstPerEdgePenaltyParameterSet pars=new ConstPerEdgePenaltyParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(constant);
		return pars;
	}

	public void fromParameterSet(ParameterSet pars) {
		// Reads entry 0 as a Double; a value of another type raises ClassCastException, and a null
		// value raises NullPointerException on unboxing.
		this.constant = (Double) pars.getParameterAt(0).getValue();
	}

	@Override
	public double getPenaltyFor(Node root) {
		// The plus one means a node with no edges below gets the whole constant instead of a
		// division by zero. For example, constant 6 with 2 edges below gives 6 / 3 = 2, and more
		// edges lower the penalty further.
		return this.constant / (root.countEdgesUnderNode() + 1);
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		// fromXML must look for these same two tag names. The outer name differs from
		// ConstPenalty's, so the two stored forms are kept apart.
		XMLParser.appendObjectWithTags(buf, constant, "constant");
		XMLParser.addTags(buf, "constPerEdgePenalty");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation,
				"constPerEdgePenalty");
		this.constant = XMLParser.extractObjectForTags(buf, "constant",
				double.class);
	}

	@Override
	public double getPenaltyFor(Node node, int classNum) {
		// Not class-specific
		return getPenaltyFor(node);
	}

}
