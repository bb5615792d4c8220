package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;
import de.alvitro.seqsignals.platform.parameters.ParameterException;

// ParsPhasedMMParams is just an PhasedMMParams that uses the ParsDiscreteMarkovElements instad of
// DiscreteMarkovElments.
// ParsPhasedMMParams is specialized for the ParsPhasedMarkovModel.
// Remember that this is an ExpandableParameterSet of ParsDiscreteMarkovElementParam for every
// different variable of a PhasedMarkovModel.

public class ParsPhasedMMParams extends PhasedMMParams
{
	// This is the unique XMLTAG used for this model. It appears as tag in any XML representation of this model.
	protected static final String XMLTAG="ParsPhasedMMParams";
	
	public ParsPhasedMMParams(Class<? extends AbstractModel> modelClass, boolean newInstance) {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsPhasedMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}
	
	public ParsPhasedMMParams()
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsPhasedMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}
	
	public ParsPhasedMMParams(StringBuffer buffer) throws NonParsableException
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsPhasedMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}
	
	public ParsPhasedMMParams(byte modelType, int phase, ParsDiscreteMarkovElementParam[] params) throws ParameterException, Exception
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsPhasedMMParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}
	
	public ParsPhasedMMParams clone_3() throws CloneNotSupportedException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public String getInstanceName() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public String getInstanceComment() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public ParsDiscreteMarkovElementParam getMarkovElementParamAt_2(int i) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected void loadMyPhaseParams()
	{
		throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}
	
	public String getXMLTAG() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	protected boolean notAllGivenLocalParametersInRightRange() {
		throw new Error("Unresolved compilation problem: \n");
	}
}
