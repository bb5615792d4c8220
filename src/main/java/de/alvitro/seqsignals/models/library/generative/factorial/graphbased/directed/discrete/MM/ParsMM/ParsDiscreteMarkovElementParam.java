/*
 * Declares the parameter set that ParsDiscreteMarkovElement reads from: a structure prior
 * constant, permitted and forbidden fusions given as strings, and a ParsCAlgoLevelComponent.
 * ParsDiscreteMarkovElement takes the structure prior constant for its score function and the
 * level component reference for every level of its clustering job. Its covariant clone lets that
 * element's getCurrentParameterSet return this type without a cast. The nested StringParameterSet
 * and getAsStringParamSet declare the conversion of fusion strings into parameter sets.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoLevelComponent;
import de.alvitro.seqsignals.platform.parameters.ExpandableParameterSet;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.ParameterSetContainer;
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
		super(modelClass);
	}

	public ParsDiscreteMarkovElementParam(Class<? extends AbstractModel> modelClass, AlphabetContainer alphInfo_)
			throws Exception {
		super(modelClass, alphInfo_);
	}

	public ParsDiscreteMarkovElementParam() {
		this(ParsDiscreteMarkovElement.class);
	}

	/**
	 * Variant for rebuilding the parameter set from an XML StringBuffer; it declares
	 * NonParsableException like the element's XML constructor.
	 */
	public ParsDiscreteMarkovElementParam(StringBuffer rep)
			throws NonParsableException {
		super(rep);
	}

/**
 * Full constructor: initial order, equivalent sample size, alphabet container, index of the
 * random variable, structure prior constant and both fusion lists.
 */
public ParsDiscreteMarkovElementParam(
	byte initialOrder_, double ess_, AlphabetContainer alphInfo_, int randVarIdx_,
	double strucPriorConst_,
	String[] permittedFusions_, String[] forbiddenFusions_)
			throws Exception
{
	this(ParsDiscreteMarkovElement.class, alphInfo_);
	setConstructorParameters(initialOrder_, strucPriorConst_, randVarIdx_, ess_, permittedFusions_, forbiddenFusions_);
	local_extracted_parameters_are_set = true;
	computeLocalAdditionalParametersAfterSetting();
	if (notAllGivenLocalParametersInRightRange())
		throw new ParameterException("Error in constructor of " + getXMLTAG() + ": "
				+ "some values of the given parameters are not in the right range.");
}

/**
 * Takes the same values as the full constructor except the alphabet container.
 */
protected void setConstructorParameters(byte initialOrder_, double strucPriorConst_,
		int randVarIdx_, double ess_,
		String[] permittedFusions_, String[] forbiddenFusions_)
{
	setConstructorParameters(initialOrder_, ess_, randVarIdx_);
	my_strucPriorConst = strucPriorConst_;
	my_permittedFusions = permittedFusions_ == null ? new String[0] : permittedFusions_.clone();
	my_forbiddenFusions = forbiddenFusions_ == null ? new String[0] : forbiddenFusions_.clone();
}

protected void loadParameters()
	throws Exception
{
	boolean set = local_extracted_parameters_are_set;
	local_extracted_parameters_are_set = false;
	super.loadParameters();
	local_extracted_parameters_are_set = set;
	parameters.add(new SimpleParameter(SimpleParameter.DOUBLE, "strucPriorConst",
			"the constant added to the score for each leaf of the context tree", true));
	parameters.add(new ParameterSetContainer("permittedFusions", "the fusions of symbols that are permitted",
			new ExpandableParameterSet(null, new StringParameterSet(), "fusion", "symbols separated by ';'")));
	parameters.add(new ParameterSetContainer("forbiddenFusions", "the fusions of symbols that are forbidden",
			new ExpandableParameterSet(null, new StringParameterSet(), "fusion", "symbols separated by ';'")));
	if (local_extracted_parameters_are_set)
		putParamValuesIntoParameterObjects();
}

/**
 * Declared as the counterpart of extractParamValuesFromParameterObjects, which goes the other way,
 * from the parameter objects back into values.
 */
protected void putParamValuesIntoParameterObjects()
	throws Exception
{
	super.putParamValuesIntoParameterObjects();
	parameters.get(3).setValue(my_strucPriorConst);
	putPermittedFusionsIntoParameterObject();
	((ExpandableParameterSet) parameters.get(5).getValue()).replaceContentWith(getAsStringParamSet(my_forbiddenFusions));
}

/**
 * Declared separately for the permitted fusions only; the forbidden fusions have no matching
 * method here.
 */
protected void putPermittedFusionsIntoParameterObject()
	throws Exception
{
	((ExpandableParameterSet) parameters.get(4).getValue()).replaceContentWith(getAsStringParamSet(my_permittedFusions));
}

protected void extractParamValuesFromParameterObjects()
	throws Exception
{
	super.extractParamValuesFromParameterObjects();
	my_strucPriorConst = ((Double) parameters.get(3).getValue()).doubleValue();
	my_permittedFusions = getFusions((ExpandableParameterSet) parameters.get(4).getValue());
	my_forbiddenFusions = getFusions((ExpandableParameterSet) parameters.get(5).getValue());
}

private static String[] getFusions(ExpandableParameterSet set)
{
	ArrayList<String> ret = new ArrayList<String>();
	for (int i = 0; i < set.getNumberOfParameters(); i++) {
		Object v = ((ParameterSet) set.getParameterAt(i).getValue()).getParameterAt(0).getValue();
		if (v != null)
			ret.add((String) v);
	}
	return ret.toArray(new String[0]);
}

/**
 * Declares a boolean result with no checked exception, unlike the other hooks here.
 */
protected boolean notAllGivenLocalParametersInRightRange()
{
	return super.notAllGivenLocalParametersInRightRange()
			|| (alphabetInstance != null && my_levelComponent == null);
}

protected void computeLocalAdditionalParametersAfterSetting()
	throws Exception	
{
	super.computeLocalAdditionalParametersAfterSetting();
	if (alphabetInstance != null)
		my_levelComponent = new ParsCAlgoLevelComponent(
				(DiscreteAlphabet) alphabetInstance.getAlphabetAt(alphabetInstance.getPossibleLength() == 0 ? 0 : my_randVar_idx),
				my_permittedFusions, my_forbiddenFusions);
}

/****************************************************
 * 			Input, Output, Cloning procedures		*
 ****************************************************/

public String getXMLTAG() { return XMLTAG; }

public StringBuffer toXML()
{
	StringBuffer buf = super.toXML();
	XMLParser.appendDoubleWithTags(buf, my_strucPriorConst, "strucPriorConst");
	appendFusions(buf, my_permittedFusions, "permittedFusions");
	appendFusions(buf, my_forbiddenFusions, "forbiddenFusions");
	XMLParser.addTags(buf, XMLTAG);
	return buf;
}

private static void appendFusions(StringBuffer buf, String[] fusions, String tag)
{
	StringBuffer b = new StringBuffer();
	XMLParser.appendIntWithTags(b, fusions == null ? 0 : fusions.length, "number");
	for (int i = 0; fusions != null && i < fusions.length; i++)
		XMLParser.appendStringWithTags(b, fusions[i], "fusion");
	XMLParser.addTags(b, tag);
	buf.append(b);
}

private static String[] extractFusions(StringBuffer buf, String tag) throws NonParsableException
{
	StringBuffer b = XMLParser.extractForTag(buf, tag);
	String[] ret = new String[XMLParser.extractIntForTag(b, "number")];
	for (int i = 0; i < ret.length; i++)
		ret[i] = XMLParser.extractStringForTag(b, "fusion");
	return ret;
}

public void fromXML(StringBuffer rep) throws NonParsableException
{
	StringBuffer buf = XMLParser.extractForTag(rep, XMLTAG);
	if (buf == null)
		throw new NonParsableException("No " + XMLTAG + " found.");
	super.fromXML(buf);
	my_strucPriorConst = XMLParser.extractDoubleForTag(buf, "strucPriorConst");
	my_permittedFusions = extractFusions(buf, "permittedFusions");
	my_forbiddenFusions = extractFusions(buf, "forbiddenFusions");
	try {
		computeLocalAdditionalParametersAfterSetting();
	} catch (Exception e) {
		throw new NonParsableException("Error in " + XMLTAG + ".fromXML(): " + e.getMessage());
	}
}


/**
 * Covariant return type lets callers use the copy as ParsDiscreteMarkovElementParam without a
 * cast.
 */
public ParsDiscreteMarkovElementParam clone()
	throws CloneNotSupportedException
{
	ParsDiscreteMarkovElementParam clone = (ParsDiscreteMarkovElementParam) super.clone();
	clone.my_permittedFusions = my_permittedFusions == null ? null : my_permittedFusions.clone();
	clone.my_forbiddenFusions = my_forbiddenFusions == null ? null : my_forbiddenFusions.clone();
	clone.my_levelComponent = my_levelComponent == null ? null : my_levelComponent.clone();
	return clone;
}


/****************************************************
 * 			Independent checker methods				*
 ****************************************************/

protected int getNumberOfFreeConstructorParameters()
{
	// Declared protected, whereas ParsHomogeneMMParams declares the same method public.
	return super.getNumberOfFreeConstructorParameters() + 3;
}

public String getInstanceName() { return "ParsimoniousDiscreteMarkovElement"; }
public String getInstanceComment() {
	return "The parameters of a ParsimoniousDiscreteMarkovElement: those of a DiscreteMarkovElement, "
			+ "the structure prior constant and the permitted and forbidden fusions of symbols.";
}


/****************************************************
 * 				class-specific methods				*
 ****************************************************/

/**
 * Returns the level component of this parameter set.
 */
public  ParsCAlgoLevelComponent getRefToMyParsCAlgoLevelComponent()
{
	// Declares no checked exception, so ParsDiscreteMarkovElement calls it with no try block.
	return my_levelComponent;
}

/**
 * Returns a copy of the level component of this parameter set.
 */
public  ParsCAlgoLevelComponent getCloneOfMyParsCAlgoLevelComponent()
	throws Exception
{
	// Unlike getRefToMyParsCAlgoLevelComponent this copy variant declares Exception.
	checkForLocalParameterRequest();
	return my_levelComponent.clone();
}

/**
 * The throws clause is why ParsDiscreteMarkovElement.getMyStrucPriorConst and train also declare
 * Exception.
 */
public double getStrucPriorConst()
	throws Exception
	{
		checkForLocalParameterRequest();
		return my_strucPriorConst;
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
	}
	
	/**
	 * Variant taking an XML StringBuffer, declaring NonParsableException.
	 */
	public StringParameterSet(StringBuffer rep)
		throws NonParsableException
	{
		super((Class) null);
		fromXML(rep);
	}
	
	protected void loadParameters()
		throws Exception
		{
			parameters = new ArrayList<Parameter>();
			parameters.add(new SimpleParameter(SimpleParameter.STRING, "fusion", "symbols separated by ';'", true));
		}
	
	/**
	 * Declared with the broader ParameterSet return type, so callers need a cast to get a
	 * StringParameterSet.
	 */
	public ParameterSet clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
	public String getInstanceComment()
	{return "a fusion of symbols, the symbols separated by ';'";}

	public String getInstanceName()
	{return "fusion";}
}

/**
 * Private static converter from fusion strings to StringParameterSet objects; it declares
 * SimpleParameter.IllegalValueException for values a parameter will not accept.
 */
private static StringParameterSet[] getAsStringParamSet(String[] permittedFusionsString_)
throws SimpleParameter.IllegalValueException
{
	StringParameterSet[] ret = new StringParameterSet[permittedFusionsString_.length];
	for (int i = 0; i < ret.length; i++) {
		ret[i] = new StringParameterSet();
		ret[i].getParameterAt(0).setValue(permittedFusionsString_[i]);
	}
	return ret;
}


}
