/*
 * Penalty that returns the same constant for every node and class, whatever the subtree size,
 * depth or sample counts. The constant comes from a one-entry ParameterSet, from an XML block
 * tagged constPenalty, or directly. getCurrentParameterSet returns a clone of the stored set or
 * builds a new set from the constant.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.penalty;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

import java.util.ArrayList;

public class ConstPenalty implements Penalty {
	private double constant;
	/**
	 * Holds the set given to the parameter-set constructor, kept by reference; it is null after
	 * the other constructors.
	 */
	private ParameterSet parameters;
	
	/**
	 * Holds one entry, the constant, at index 0, which fromParameterSet reads by position.
	 */
	public static class ConstPenaltyParameterSet extends ParameterSet {
		public ConstPenaltyParameterSet(Class alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		public ConstPenaltyParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}
		
		public ConstPenaltyParameterSet(double constant) throws Exception {
			this.parameters.get(0).setValue(constant);
		}

		protected void loadParameters()
				throws SimpleParameter.DatatypeNotValidException {
			this.parameters=new ArrayList<>();
			this.parameters.add(new SimpleParameter(7,"constant","Constant value of penalty.",true));
		}

		public String getInstanceName() {
			return "Constant penalty";
		}

		public String getInstanceComment() {
			return "A constant penalty for each edge.";
		}
				
		public ParameterSet clone() throws CloneNotSupportedException {
			ConstPenaltyParameterSet clone=(ConstPenaltyParameterSet)super.clone();
			return clone;
		}		
	}
	
	public ConstPenalty(ConstPenaltyParameterSet pars) {
		fromParameterSet(pars);
		// Kept without cloning, while constant holds the value read just above.
		this.parameters=pars;
	}
	
	public ConstPenalty(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}
	
	public ConstPenalty(double constant) {
		super();
		this.constant=constant;
	}
	
	@Override
	public double getPenaltyFor(Node root) {
		return constant;
	}

	@Override
	public void fromParameterSet(ParameterSet pars) {
		this.constant=(Double)pars.getParameterAt(0).getValue();
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf=new StringBuffer();
		XMLParser.appendDoubleWithTags(buf,this.constant,"constant");
		XMLParser.addTags(buf,"constPenalty");
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		// Reads only inside the constPenalty tag written by toXML.
		StringBuffer buf=XMLParser.extractForTag(representation,"constPenalty");
		this.constant=XMLParser.extractDoubleForTag(buf,"constant");
	}

	@Override
	public double getPenaltyFor(Node node, int classNum) {
		return getPenaltyFor(node);
	}

	@Override
	public ParameterSet getCurrentParameterSet() throws Exception {
		// Returns a clone of the stored set rather than the set itself.
		if(this.parameters!=null)
			return this.parameters.clone();
		
		ConstPenaltyParameterSet pars=new ConstPenaltyParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(constant);
		return pars;
	}
}
