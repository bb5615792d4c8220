/*
 * Penalty that raises a constant to the power of the number of edges under a node plus one, the
 * same for every class. The constant comes from a one-entry ParameterSet, from XML tagged
 * edgeExponentialPenalty, or directly. getCurrentParameterSet returns a clone of the stored set or
 * rebuilds one from the constant.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.penalty;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

import java.util.ArrayList;

public class EdgeExponentialPenalty implements Penalty {
	private double constant;
	/**
	 * Clone of the set given to the parameter-set constructor; null after the other constructors
	 * or a failed clone.
	 */
	private ParameterSet parameters;
	
	public static class EdgeExpPenaltyParameterSet extends ParameterSet {		
		
		public EdgeExpPenaltyParameterSet(Class<? extends EdgeExponentialPenalty> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		public EdgeExpPenaltyParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}
		
		/**
		 * Writes the constant into index 0, the single entry that loadParameters defines.
		 */
		public EdgeExpPenaltyParameterSet(double constant) throws Exception {
			this.parameters.get(0).setValue(constant);
		}
		
		public EdgeExpPenaltyParameterSet clone() throws CloneNotSupportedException {
			EdgeExpPenaltyParameterSet clone=(EdgeExpPenaltyParameterSet)super.clone();
			return clone;
		}	

		protected void loadParameters()
				throws SimpleParameter.DatatypeNotValidException {
			this.parameters=new ArrayList<>();
			this.parameters.add(new SimpleParameter(7,"constant","Constant value of penalty.",true));
		}

		public String getInstanceName() {
			return "Edge exponential penalty";
		}

		public String getInstanceComment() {
			return "A constant to the power of the number of edges in the subtree to be pruned.";
		}
	}
	
	/**
	 * Accepts any ParameterSet, but reads index 0 as a Double, so the set must hold a Double
	 * there.
	 */
	public EdgeExponentialPenalty(ParameterSet pars) {
		fromParameterSet(pars);
		try {
			this.parameters=pars.clone();
		}
		catch(CloneNotSupportedException e) {
			this.parameters=null;
		}
	}
	
	public EdgeExponentialPenalty(double constant) {
		super();
		this.constant=constant;
	}
	
	public EdgeExponentialPenalty(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}

	@Override
	public void fromParameterSet(ParameterSet pars) {
		this.constant=(Double)pars.getParameterAt(0).getValue();
	}

	@Override
	public ParameterSet getCurrentParameterSet()
			throws SimpleParameter.IllegalValueException, CloneNotSupportedException {
		// Returns a clone of the stored set rather than the set itself.
		if(this.parameters!=null)
			return parameters.clone();
		EdgeExpPenaltyParameterSet pars=new EdgeExpPenaltyParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(constant);
		return pars;
	}

	@Override
	public double getPenaltyFor(Node root) {
		// For constant 0.5 and 2 edges below: 0.5³ = 0.125. A constant above 1 makes the penalty
		// grow with subtree size, one below 1 makes it shrink, and exactly 1 gives 1 for every
		// node.
		return Math.pow(constant,root.countEdgesUnderNode()+1);
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf=new StringBuffer();
		XMLParser.appendDoubleWithTags(buf,constant,"constant");
		XMLParser.addTags(buf,"edgeExponentialPenalty");
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		// Reads only inside the edgeExponentialPenalty tag written by toXML.
		StringBuffer buf=XMLParser.extractForTag(representation,"edgeExponentialPenalty");
		this.constant=XMLParser.extractDoubleForTag(buf,"constant");
	}

	@Override
	public double getPenaltyFor(Node node, int classNum) {
		// The class number is ignored.
		return getPenaltyFor(node);
	}


}
