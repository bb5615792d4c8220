package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;
import de.alvitro.seqsignals.platform.parameters.ExpandableParameterSet;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.ParameterSetContainer;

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
		super(modelClass, newInstance);
	}
	
	public ParsPhasedMMParams()
	{
		this(ParsPhasedMarkovModel.class, false);
	}
	
	public ParsPhasedMMParams(StringBuffer buffer) throws NonParsableException
	{
		super(buffer);
	}
	
	// paramEstim: the way of estimating the parameters, phase: the number of random variables.
	public ParsPhasedMMParams(byte paramEstim, int phase, ParsDiscreteMarkovElementParam[] params) throws ParameterException, Exception
	{
		this();
		setConstructorParams(paramEstim, phase, params);
		finishConstruction();
	}
	
	public ParsPhasedMMParams clone() throws CloneNotSupportedException
	{
		return (ParsPhasedMMParams) super.clone();
	}
	
	public ParsPhasedMMParams clone_3() throws CloneNotSupportedException
	{
		return clone();
	}
	
	public String getInstanceName() {
		return "ParsimoniousPhasedMarkovModel";
	}
	
	public String getInstanceComment() {
		return "The parameters of a parsimonious phased Markov model: the way of estimating the parameters and "
				+ "one ParsDiscreteMarkovElementParam for each random variable of a phase.";
	}
	
	public ParsDiscreteMarkovElementParam getMarkovElementParamAt_2(int i) throws Exception {
		return (ParsDiscreteMarkovElementParam) getMarkovElementParamAt(i);
	}
	
	protected void loadMyPhaseParams()
	{
		parameters.add(new ParameterSetContainer("ParsDiscreteMarkovElementParams", "contains the ParsDiscreteMarkovElementParams",
				new ExpandableParameterSet(ParsDiscreteMarkovElement.class, new ParsDiscreteMarkovElementParam(),
						"ParsDiscreteMarkovElementParam", "used to instantiate a single ParsDiscreteMarkovElement")));
	}
	
	public String getXMLTAG() {
		return XMLTAG;
	}
	
	// Parsimonious elements need the MAP estimation of the parameters; ML and MP are rejected.
	protected boolean notAllGivenLocalParametersInRightRange() {
		return super.notAllGivenLocalParametersInRightRange()
				|| paramEstim == ML_PARAMESTIM || paramEstim == MP_PARAMESTIM;
	}
}
