/*
 * Parameter set for ParsPhasedMarkovModel: the phased settings of PhasedMMParams with a different
 * model class, a different template for new element sets and a stricter range check. Its full
 * constructor repeats the steps of the superclass constructor itself, so that the object starts
 * from this() with the right model class before any value is stored.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.NonParsableException;
import de.beltavik.parameters.ExpandableParameterSet;
import de.beltavik.parameters.ParameterException;
import de.beltavik.parameters.ParameterSetContainer;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;

/**
 * Parameter set of a {@link ParsPhasedMarkovModel}: a {@link PhasedMMParams} whose element
 * parameter sets are {@link ParsDiscreteMarkovElementParam}s. Estimation types ML and MP are not
 * supported.
 */
public class ParsPhasedMMParams extends PhasedMMParams {

	protected static final String XMLTAG = "ParsPhasedMMParams";

	public ParsPhasedMMParams() {
		// false selects the phased model type rather than the homogeneous one.
		super(ParsPhasedMarkovModel.class, false);
	}

	public ParsPhasedMMParams(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	public ParsPhasedMMParams(byte paramEstim, int length, ParsDiscreteMarkovElementParam[] phaseParams) throws ParameterException, Exception {
		// this() is used instead of the superclass's full constructor, which would start from
		// PhasedMarkovModel.class; the steps after it mirror that constructor.
		// setConstructorParams clones each element set through its own clone method, so the stored
		// sets stay ParsDiscreteMarkovElementParam, the type ParsPhasedMarkovModel casts them to.
		this();
		setConstructorParams(paramEstim, length, phaseParams);
		computeLocalAdditionalParametersAndSetDefaults();
		local_extracted_parameters_are_set = true;
		extracted_parameters_have_right_values = false;
		setExtractedParametersAndParameterContainerToRightContent();
		if (notAllGivenLocalParametersInRightRange()) throw new ParameterException("Error in constructor of " + getXMLTAG()
				+ ": some values of given parameters are not in right range.");
	}

	protected boolean notAllGivenLocalParametersInRightRange() {
		// Only MAP estimation passes here: ML and MP are rejected on top of the superclass rules.
		return super.notAllGivenLocalParametersInRightRange() || paramEstim == ML_PARAMESTIM || paramEstim == MP_PARAMESTIM;
	}

	protected void loadMyPhaseParams() {
		// The template of the expandable container is a ParsDiscreteMarkovElementParam, so element
		// sets added through the parameter list have the parsimonious type.
		parameters.add(new ParameterSetContainer("ParameterSetContainer", "contains the ParsDiscreteMarkovElementParameterSets",
				new ExpandableParameterSet(new ParsDiscreteMarkovElementParam(), "ParsDiscreteMarkovElementParam",
						"used to instantiate a single ParsDiscreteMarkovElement")));
	}

	public ParsPhasedMMParams clone() throws CloneNotSupportedException {
		return (ParsPhasedMMParams) super.clone();
	}

	public String getInstanceName() {
		return "ParsPhasedMarkovModel";
	}

	public String getInstanceComment() {
		return "The ParameterSet <code>ParsPhasedMMParams</code> is used to initialize parsimonious phased Markov models.";
	}

	public String getXMLTAG() {
		return XMLTAG;
	}
}
