/*
 * Penalty that scales a constant by beta to the power of a node's depth plus one, divided by the
 * node's sample count. The class-specific variant divides by the count for that class instead.
 * Constant and beta come from a two-entry ParameterSet, from XML tagged depthCountPenalty, or
 * directly. getCurrentParameterSet delegates to getCurrentParameterSe and turns its checked
 * exceptions into a null result.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.penalty;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;

import java.util.ArrayList;

public class DepthCountPenalty implements Penalty {
	private double constant;
	private double beta;
	/**
	 * Typed as the concrete set so getCurrentParameterSe can return its clone without a cast.
	 */
	private DepthCountPenaltyParameterSet parameters;
	
	public static class DepthCountPenaltyParameterSet extends ParameterSet {
		
		public DepthCountPenaltyParameterSet(Class<? extends DepthCountPenalty> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		public DepthCountPenaltyParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}
		
		/**
		 * Index 0 takes the constant and index 1 takes beta, matching the order in loadParameters.
		 */
		public DepthCountPenaltyParameterSet(double constant, double beta) throws Exception {
			this.parameters.get(0).setValue(constant);
			this.parameters.get(1).setValue(beta);
		}
		
		public DepthCountPenaltyParameterSet clone() throws CloneNotSupportedException {
			DepthCountPenaltyParameterSet clone=(DepthCountPenaltyParameterSet)super.clone();
			return clone;
		}	

		protected void loadParameters()
				throws SimpleParameter.DatatypeNotValidException {
			this.parameters=new ArrayList<>();
			this.parameters.add(new SimpleParameter(7,"constant","Constant value of penalty.",true));
			// beta is limited to [0, Double.MAX_VALUE]; the constant has no range check.
			this.parameters.add(new SimpleParameter(7,"beta","Mantissa of exponential part of penalty.",true,new NumberValidator(0.0,Double.MAX_VALUE)));
		}

		public String getInstanceName() {
			return "Depth per count penalty";
		}

		public String getInstanceComment() {
			return "A constant multiplied by beta to the power of the depth and divided by the number of counts/samples.";
		}
	}
	
	public DepthCountPenalty(DepthCountPenaltyParameterSet pars) {
		// Both values are read before the clone is stored; if cloning fails, parameters stays null
		// and is rebuilt on request.
		fromParameterSet(pars);
		try {
			this.parameters=pars.clone();
		}
		catch(CloneNotSupportedException e) {
			this.parameters=null;
		}
	}
	
	public DepthCountPenalty(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}
	
	public DepthCountPenalty(double constant, double beta) {
		super();
		this.constant=constant;
		this.beta=beta;
	}

	/**
	 * Returns a clone of the stored set, or a new set filled from constant and beta at indices 0
	 * and 1.
	 */
	public DepthCountPenaltyParameterSet getCurrentParameterSe() throws CloneNotSupportedException, SimpleParameter.IllegalValueException {
		if(this.parameters!=null)
			return parameters.clone();
		DepthCountPenaltyParameterSet pars=new DepthCountPenaltyParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(constant);
		pars.getParameterAt(1).setValue(beta);
		return pars;
	}

	@Override
	public void fromParameterSet(ParameterSet pars) {
		this.constant=(Double)pars.getParameterAt(0).getValue();
		this.beta=(Double)pars.getParameterAt(1).getValue();
	}

	@Override
	public ParameterSet getCurrentParameterSet() {
		try {
			// Returns null instead of throwing when cloning or setting a value fails.
			return getCurrentParameterSe();
		}
		catch(CloneNotSupportedException | SimpleParameter.IllegalValueException e) {
			return null;
		}
	}
	
	@Override
	public double getPenaltyFor(Node root) {
		// Example: constant 2, beta 0.5, depth 1 and 10 samples give 2·0.5²/10 = 0.05. With beta
		// below 1, deeper nodes get smaller penalties. With zero samples the double division
		// yields infinity, or NaN if the power is also zero.
		return constant*(Math.pow(beta,root.getDepth()+1)/root.getNumberOfSamplesInNode());
	}

	@Override
	public double getPenaltyFor(Node root, int classNum) {
		// Same formula, using the chosen class's sample count instead of the node total.
		return constant*(Math.pow(beta,root.getDepth()+1)/root.getNumberOfSamplesForClass(classNum));
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf=new StringBuffer();
		XMLParser.appendDoubleWithTags(buf,constant,"constant");
		XMLParser.appendDoubleWithTags(buf,beta,"beta");
		XMLParser.addTags(buf,"depthCountPenalty");
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		// Reads only inside the depthCountPenalty tag written by toXML.
		StringBuffer buf=XMLParser.extractForTag(representation,"depthCountPenalty");
		this.constant=XMLParser.extractDoubleForTag(buf,"constant");
		this.beta=XMLParser.extractDoubleForTag(buf, "beta");
	}
}
