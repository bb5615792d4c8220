/*
 * Declares the parameter set that ParsDiscreteMarkovElement reads from: a structure prior
 * constant, permitted and forbidden fusions given as strings, and a ParsCAlgoLevelComponent.
 * ParsDiscreteMarkovElement takes the structure prior constant for its score function and the
 * level component reference for every level of its clustering job. Its covariant clone lets that
 * element's getCurrentParameterSet return this type without a cast. The nested StringParameterSet
 * and getAsStringParamSet declare the conversion of fusion strings into parameter sets.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoLevelComponent;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

public class
ParsDiscreteMarkovElementParam extends
		DiscreteMarkovElementParam

{

	/**
	 * Final, so unlike the element's XMLTAG it cannot be reassigned.
	 */
	protected final static String XMLTAG = "ParsDiscreteMarkovElementParam";

	/**
	 * Private to this class and never assigned here, so it stays null.
	 */
	private static String[] STRINGNULLARRAY;

	/**
	 * ParsDiscreteMarkovElement obtains the structure prior constant only through
	 * getStrucPriorConst, which declares Exception.
	 */
	protected double my_strucPriorConst;
	/**
	 * Permitted and forbidden fusions are passed to the full constructor as String arrays, one
	 * string per entry.
	 */
	protected String[] my_permittedFusions;
	protected String[] my_forbiddenFusions;
	/**
	 * ParsDiscreteMarkovElement places the reference from getRefToMyParsCAlgoLevelComponent at
	 * every order position of its job, so a single object serves all levels.
	 */
	protected ParsCAlgoLevelComponent my_levelComponent;

	/**
	 * Takes the model class that uses these parameters; the second variant also takes an
	 * AlphabetContainer.
	 */
	public ParsDiscreteMarkovElementParam(Class<? extends AbstractModel> modelClass) {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsDiscreteMarkovElementParam is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

	public ParsDiscreteMarkovElementParam(Class<? extends AbstractModel> modelClass, AlphabetContainer alphInfo_)
			throws Exception {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsDiscreteMarkovElementParam is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

	public ParsDiscreteMarkovElementParam() {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsDiscreteMarkovElementParam is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

	/**
	 * Variant for rebuilding the parameter set from an XML StringBuffer; it declares
	 * NonParsableException like the element's XML constructor.
	 */
	public ParsDiscreteMarkovElementParam(StringBuffer rep)
			throws NonParsableException {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsDiscreteMarkovElementParam is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

/**
 * Full constructor: estimation type, structure prior constant, alphabet container, discrete
 * alphabet length, a symmetric constant and both fusion lists.
 */
public ParsDiscreteMarkovElementParam(
	byte estim_, double strucPriorConst_, AlphabetContainer alphInfo_, int discreteAlphabetLength_,
	double improperSymmetricConst_,
	String[] permittedFusions_, String[] forbiddenFusions_)
			throws Exception
{
	super();
	throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsDiscreteMarkovElementParam is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
}

/**
 * Takes the same values as the full constructor except the alphabet container.
 */
protected void setConstructorParameters(byte estim_, double strucPriorConst_,
		int discreteAlphabetLength_, double improperSymmetricConst_,
		String[] permittedFusions_, String[] forbiddenFusions_)
{
	throw new Error("Unresolved compilation problem: \n");
}

protected void loadParameters()
	throws Exception
{
	throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
}

/**
 * Declared as the counterpart of extractParamValuesFromParameterObjects, which goes the other way,
 * from the parameter objects back into values.
 */
protected void putParamValuesIntoParameterObjects()
	throws Exception
{

	throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
}

/**
 * Declared separately for the permitted fusions only; the forbidden fusions have no matching
 * method here.
 */
protected void putPermittedFusionsIntoParameterObject()
	throws Exception
{
	
	throw new Error("Unresolved compilation problem: \n\tparameters cannot be resolved or is not a field\n");
}

protected void extractParamValuesFromParameterObjects()
	throws Exception
{
	
	throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
}

/**
 * Declares a boolean result with no checked exception, unlike the other hooks here.
 */
protected boolean notAllGivenLocalParametersInRightRange()
{

	throw new Error("Unresolved compilation problem: \n");
}

protected void computeLocalAdditionalParametersAfterSetting()
	throws Exception	
{
	throw new Error("Unresolved compilation problem: \n");
}

/****************************************************
 * 			Input, Output, Cloning procedures		*
 ****************************************************/

public String getXMLTAG() { throw new Error("Unresolved compilation problem: \n");}


/**
 * Covariant return type lets callers use the copy as ParsDiscreteMarkovElementParam without a
 * cast.
 */
public ParsDiscreteMarkovElementParam clone()
	throws CloneNotSupportedException
{
	throw new Error("Unresolved compilation problem: \n");
}


/****************************************************
 * 			Independent checker methods				*
 ****************************************************/

protected int getNumberOfFreeConstructorParameters()
{
	// Declared protected, whereas ParsHomogeneMMParams declares the same method public.
	throw new Error("Unresolved compilation problem: \n");
}

public String getInstanceName() { throw new Error("Unresolved compilation problem: \n"); }
public String getInstanceComment() { throw new Error("Unresolved compilation problem: \n");}


/****************************************************
 * 				class-specific methods				*
 ****************************************************/

/**
 * Returns the level component of this parameter set.
 */
public  ParsCAlgoLevelComponent getRefToMyParsCAlgoLevelComponent()
{
	// Declares no checked exception, so ParsDiscreteMarkovElement calls it with no try block.
	throw new Error("Unresolved compilation problem: \n");
}

/**
 * Returns a copy of the level component of this parameter set.
 */
public  ParsCAlgoLevelComponent getCloneOfMyParsCAlgoLevelComponent()
	throws Exception
{
	// Unlike getRefToMyParsCAlgoLevelComponent this copy variant declares Exception.
	throw new Error("Unresolved compilation problem: \n");
}

/**
 * The throws clause is why ParsDiscreteMarkovElement.getMyStrucPriorConst and train also declare
 * Exception.
 */
public double getStrucPriorConst()
	throws Exception
	{

		throw new Error("Unresolved compilation problem: \n");
	}

/**
 * Parameter set holding string values.
 */
public static class StringParameterSet
	extends ParameterSet
{	

	/**
	 * Static nested, so it can be created without an instance of the outer parameter class.
	 */
	public StringParameterSet()
	{
		// Passes a null model class to ParameterSet, cast to Class so the call picks that
		// constructor.
		super((Class) null);
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsDiscreteMarkovElementParam is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}
	
	/**
	 * Variant taking an XML StringBuffer, declaring NonParsableException.
	 */
	public StringParameterSet(StringBuffer rep)
		throws NonParsableException
	{
		super((Class) null);
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsDiscreteMarkovElementParam is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}
	
	protected void loadParameters()
		throws Exception
		{

			throw new Error("Unresolved compilation problem: \n");
		}
	
	/**
	 * Declared with the broader ParameterSet return type, so callers need a cast to get a
	 * StringParameterSet.
	 */
	public ParameterSet clone()
		throws CloneNotSupportedException
	{

		throw new Error("Unresolved compilation problem: \n");
	}
	
	public String getInstanceComment()
	{throw new Error("Unresolved compilation problem: \n");}

	public String getInstanceName()
	{throw new Error("Unresolved compilation problem: \n");}
}

/**
 * Private static converter from fusion strings to StringParameterSet objects; it declares
 * SimpleParameter.IllegalValueException for values a parameter will not accept.
 */
private static StringParameterSet[] getAsStringParamSet(String[] permittedFusionsString_)
throws SimpleParameter.IllegalValueException
{

	throw new Error("Unresolved compilation problem: \n");
}


}
