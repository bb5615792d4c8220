/*
 * Declares the homogeneous Markov model parameter set whose element parameters are
 * ParsDiscreteMarkovElementParam objects, on top of HomogeneMMParams. The constructors take the
 * model class, an XML StringBuffer, or the estimation type, one input element parameter set and
 * the homogeneity flag. The getter by index and the covariant clone return the parsimonious types,
 * so callers need no cast.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;

public class ParsHomogeneMMParams
			extends	HomogeneMMParams
{
	
	/**
	 * Final tag name for this parameter set's XML.
	 */
	protected final static String XMLTAG = "ParsHomogeneMMParams";
	
	
	
	/**
	 * Takes the model class these parameters configure.
	 */
	public ParsHomogeneMMParams(Class<? extends AbstractModel> model_)
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsHomogeneMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	
	/**
	 * Takes the estimation type, the ParsDiscreteMarkovElementParam to use for the elements, and a
	 * byte choosing homogeneous or inhomogeneous.
	 */
	public ParsHomogeneMMParams(byte estim_,
			ParsDiscreteMarkovElementParam inputParam_,
			byte homoOrInhomo_)
		throws Exception
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsHomogeneMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}
	
	
	public ParsHomogeneMMParams()
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsHomogeneMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	
	/**
	 * Rebuilds the parameter set from XML and declares NonParsableException.
	 */
	public ParsHomogeneMMParams(StringBuffer rep_)
		throws NonParsableException
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsHomogeneMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	/**
	 * Declares no checked exception.
	 */
	protected void loadMyPhaseParams()
	{
		throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n" + 
				"\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}
	
	
	/***************************************************
	 * 					Getters & Setters				          *
	 ***************************************************/

	public ParsDiscreteMarkovElementParam getMarkovElementParamAt(int m_)
	throws Exception
	{
	
		// Takes the element index m_ and returns the element's parameters typed as
		// ParsDiscreteMarkovElementParam, declaring Exception.
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/***************************************************
	 * 			  Input, Output, Cloning procedures		       *
	 ***************************************************/

	public String getXMLTAG() { throw new Error("Unresolved compilation problem: \n");}
	
	/**
	 * Covariant return type, so a copy can be used as ParsHomogeneMMParams without a cast.
	 */
	public ParsHomogeneMMParams clone()
		throws CloneNotSupportedException
	{
		
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/***************************************************
	 * 			  Independent checker methods					       *
	 ***************************************************/

	public int getNumberOfFreeConstructorParameters()
	{

		// Declared public here, wider than the protected method of the same name in
		// ParsDiscreteMarkovElementParam.
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Both name and comment accessors take no arguments and declare no checked exception.
	 */
	public String getInstanceName()
	{throw new Error("Unresolved compilation problem: \n");}
	
	public String getInstanceComment()
	{throw new Error("Unresolved compilation problem: \n");}

}
