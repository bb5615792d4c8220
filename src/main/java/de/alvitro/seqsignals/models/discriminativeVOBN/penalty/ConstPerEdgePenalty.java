/*
 * Penalty that spreads a constant over the subtree below a node, as constant divided by the number
 * of edges under the node plus one, and the same for every class. The constant comes from a
 * one-entry ParameterSet, from XML tagged constPerEdgePenalty, or directly. getCurrentParameterSet
 * returns a clone of the stored set or rebuilds one from the constant.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.penalty;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

import java.util.ArrayList;

public class ConstPerEdgePenalty implements Penalty {

	/**
	 * Visible to subclasses, unlike the stored set.
	 */
	protected double constant;
	private ParameterSet parameters;
	
	public static class ConstPerEdgePenaltyParameterSet extends ParameterSet {		
		public ConstPerEdgePenaltyParameterSet(Class<? extends ConstPerEdgePenalty> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		public ConstPerEdgePenaltyParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}
		
		/**
		 * Writes the constant into index 0, the single entry that loadParameters defines.
		 */
		public ConstPerEdgePenaltyParameterSet(double constant) throws Exception {
			this.parameters.get(0).setValue(constant);
		}
		
		public ConstPerEdgePenaltyParameterSet clone() throws CloneNotSupportedException {
			ConstPerEdgePenaltyParameterSet clone=(ConstPerEdgePenaltyParameterSet)super.clone();
			return clone;
		}	
		
		protected void loadParameters()
				throws SimpleParameter.DatatypeNotValidException {
			this.parameters=new ArrayList<>();
			this.parameters.add(new SimpleParameter(7,"constant","Constant value of penalty.",true));
		}

		public String getInstanceName() {
			return "Constant per edge penalty";
		}

		public String getInstanceComment() {
			return "A constant penalty divided by the number of edges in the subtree to be pruned.";
		}
	}
		
	/**
	 * If cloning fails the set is dropped, and getCurrentParameterSet later rebuilds one from
	 * constant.
	 */
	public ConstPerEdgePenalty(ConstPerEdgePenaltyParameterSet pars) {
		fromParameterSet(pars);
		try {
			this.parameters=pars.clone();
		}
		catch(CloneNotSupportedException e) {
			this.parameters=null;
		}
	}
	
	public ConstPerEdgePenalty(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}
	
	public ConstPerEdgePenalty(double constant) {
		super();
		this.constant=constant;
	}

	@Override
	public ParameterSet getCurrentParameterSet() throws SimpleParameter.IllegalValueException, CloneNotSupportedException {
		if(this.parameters!=null)
			return parameters.clone();
		ConstPerEdgePenaltyParameterSet pars=new ConstPerEdgePenaltyParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(constant);
		return pars;
	}
	
	@Override
	public void fromParameterSet(ParameterSet pars) {
		this.constant=(Double)pars.getParameterAt(0).getValue();
	}

	@Override
	public double getPenaltyFor(Node root) {
		// A node with no edges below it gets the full constant; constant 6 with 2 edges below
		// gives 6/3 = 2, so larger subtrees get smaller penalties for a positive constant.
		return constant/(root.countEdgesUnderNode()+1.0);
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf=new StringBuffer();
		XMLParser.appendDoubleWithTags(buf,constant,"constant");
		XMLParser.addTags(buf,"constPerEdgePenalty");
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		// Reads only inside the constPerEdgePenalty tag written by toXML.
		StringBuffer buf=XMLParser.extractForTag(representation,"constPerEdgePenalty");
		this.constant=XMLParser.extractDoubleForTag(buf,"constant");
	}

	@Override
	public double getPenaltyFor(Node node, int classNum) {
		return getPenaltyFor(node);
	}

}
