/*
 * Turns a threshold t on the likelihood ratio into prior probabilities for two classes, 1/(t+1)
 * for class 0 and t/(t+1) for class 1, so that their ratio is t and they sum to 1. An instance is
 * made from a threshold, from a ThresholdAPrioriParameterSet (whose copy is kept) or from its XML
 * form; the nested parameter set carries the threshold as its only parameter. toXML and fromXML
 * store the two probabilities rather than the threshold, and getCurrentParameterSet recovers the
 * threshold from their ratio when no parameter set was kept.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.classpriors;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

import java.util.ArrayList;

/**
 * This is a class for a-priori probabilites of two classes derived from a given threshold on the likelihood ratio.
 */


public class ThresholdAPrioriProbability extends APrioriClassProbability
{
	/**
	 * Always set together, either from one threshold or from one XML record.
	 */
	private double probClass1, probClass2; 
	/**
	 * Non-null only when built from a parameter set; getCurrentParameterSet then returns a clone
	 * of it.
	 */
	private ParameterSet parameters;
	
	
	public ThresholdAPrioriProbability(ThresholdAPrioriParameterSet pars) throws Exception
	{
		this.fromParameterSet(pars);
		// Copied only after fromParameterSet has read the threshold from pars.
		this.parameters=pars.clone();
	}
	
	
	/** Creation of new prior distribution from its serialized representation. */
	public ThresholdAPrioriProbability(StringBuffer buf) throws NonParsableException 
	{ this.fromXML(buf); }
	
	
	
	public ThresholdAPrioriProbability(double threshold) 
	{
		// Example: threshold 3 gives 0.75 for class 1 and 0.25 for class 0; threshold -1 divides
		// by zero and yields infinite values.
		this.probClass2 = threshold / (threshold+1); 
		this.probClass1 = 1 / (threshold+1); 
	}
	
	
	@Override
	public double getAPrioriClassProbabilityFor(int numClass) 
	{
		if (numClass==0) return probClass1;
		// Any index other than 0 or 1 gets probability 0.
		if (numClass==1) return probClass2;
		else return 0;
	}
	
	
	@Override
	public boolean equals(Object o2)
	{
		if (o2 instanceof ThresholdAPrioriProbability)
		{
			ThresholdAPrioriProbability tapp = (ThresholdAPrioriProbability)o2;
			  // Compares the stored probabilities with ==, so objects built from the same
			  // threshold are equal, while values that differ only by rounding are not.
			  if (tapp.probClass1==this.probClass1 && tapp.probClass2==this.probClass2) return true;
		}
		return false;
		
	}
	
	
	
	
	/** 
	 * Method for storing a prior distribution in a compact but easy readable StringBuffer object. Required for 
	 * serialization of this object. */
	@Override
	public StringBuffer toXML()
	{
		StringBuffer buf = new StringBuffer();
		XMLParser.appendDoubleWithTags(buf, probClass1, "probClass1");
		XMLParser.appendDoubleWithTags(buf, probClass2, "probClass2");
		// The tag name must match the one fromXML extracts, spelled as it stands.
		XMLParser.addTags(buf, "ThresholdAPioriProbability");
		return buf;
	}

	
	/**
	 * Method for creating a prior distribution from its string-serialized representation. Note that 
	 * the representation is very compact. see <code>toXML</code>.
	 * 
	 */
	@Override
	public void fromXML(StringBuffer xml) throws NonParsableException
	{
		// Reads the two probabilities back without checking that they sum to 1.
		StringBuffer buf = XMLParser.extractForTag(xml, "ThresholdAPioriProbability");
		this.probClass1=XMLParser.extractDoubleForTag(buf, "probClass1");
		this.probClass2=XMLParser.extractDoubleForTag(buf, "probClass2");
	}
	
	
	/** Specialized ParameterSet to set up a threshold based a-priori class-probability.	 */
	public static class ThresholdAPrioriParameterSet extends ParameterSet
	{
	    /** Constructor for a new parameter set of the given instance class.	 */
		public ThresholdAPrioriParameterSet(Class<? extends ThresholdAPrioriProbability> instanceClass) {super(instanceClass); }
	    /** Constructor for a parameter set from its serialized representation.	 */
		public ThresholdAPrioriParameterSet(StringBuffer representation) throws NonParsableException {super(representation); }
		
		
		/** Constructor for creating new parameter set (according to underlying ParameterSet definition) and directly
		 * fill in the given threshold.	 */
		public ThresholdAPrioriParameterSet(double threshold) throws Exception
		{ super(); parameters.get(0).setValue(threshold); }
		
		@Override 
		protected void loadParameters() throws SimpleParameter.DatatypeNotValidException  
		{
			  parameters = new ArrayList<SimpleParameter>();
		      parameters.add( new SimpleParameter(7, "Threshold", "Threshold on the likelihood ratio", true) );
		}
		
		@Override
		public String getInstanceName() { return "Threshold a-priori probability";	}
		@Override
		public String getInstanceComment() { return "A-priori class probability based on a classification threshold.";	}
		
		
        @Override
        public ParameterSet clone() throws CloneNotSupportedException
        { ThresholdAPrioriParameterSet clone=(ThresholdAPrioriParameterSet) super.clone(); 
          return clone;
        }
		
	}


	@Override
	public void fromParameterSet(ParameterSet parameters) throws Exception
	{
		// The value at index 0 must be a Double; any other type fails the cast with a
		// ClassCastException.
		double threshold = (Double)parameters.getParameterAt(0).getValue();
		this.probClass2 = threshold / (threshold+1); 
		this.probClass1 = 1 / (threshold+1); 
	}


	@Override
	public ParameterSet getCurrentParameterSet() throws Exception
	{
		if (this.parameters!=null) return this.parameters.clone();
		else
		{
			ThresholdAPrioriParameterSet pars=new ThresholdAPrioriParameterSet(this.getClass());
			// The ratio probClass2 / probClass1 equals t: 0.75 and 0.25 give back threshold 3.
			pars.getParameterAt(0).setValue(this.probClass2/this.probClass1);
			return pars;
		}
	}
	

}
