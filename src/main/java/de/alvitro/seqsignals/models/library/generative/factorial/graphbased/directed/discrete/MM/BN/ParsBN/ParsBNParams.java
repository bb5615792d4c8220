/*
 * Parameter set for a ParsBayesNet: it inherits the bnsType handling of BNParams, binds itself to
 * ParsBayesNet, and holds its per-phase element parameters as ParsDiscreteMarkovElementParam
 * entries in an expandable set. Its range check adds a rule on the estimation method to the
 * inherited checks.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElement;
import de.alvitro.seqsignals.platform.parameters.ExpandableParameterSet;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.ParameterSetContainer;

public class ParsBNParams extends BNParams {
	protected static final String XMLTAG = "ParsBNParams";

	public ParsBNParams(Class<? extends AbstractModel> modelClass,
			boolean withDefaultInitizalition) {
		super(modelClass, withDefaultInitizalition);
	}

	public ParsBNParams(){
		this(ParsBayesNet.class, false);
	}

	public ParsBNParams(StringBuffer myXMLRep) throws NonParsableException {
		super(myXMLRep);
	}

	/**
	 * @param paramEst the way of estimating the parameters
	 * @param phase the number of random variables
	 * @param elemParams one parameter set per random variable
	 * @param bnsType the type of the Bayesian network structure
	 */
	public ParsBNParams(byte paramEst, int phase, ParsDiscreteMarkovElementParam[] elemParams, byte bnsType) throws ParameterException, Exception {
		// this() binds the set to ParsBayesNet before the values are stored and construction is
		// finished.
		this();
		setConstructorParams(paramEst, phase, elemParams, bnsType);
		finishConstruction();
	}

	public String getXMLTAG() {
		return XMLTAG;
	}

	public ParsBNParams clone() throws CloneNotSupportedException{
		return (ParsBNParams) super.clone();
	}

	public ParsBNParams clone_4() throws CloneNotSupportedException{
		return clone();
	}

	public String getInstanceName() {
		return "ParsBayesNet";
	}

	public String getInstanceComment() {
		return "The parameters of a ParsBayesNet, a BayesNet whose conditional probability parameters are estimated "
				+ "parsimoniously, i.e. partially clustered by context trees.";
	}

	/**
	 * This throws ClassCastException if the element parameter at i is not a
	 * ParsDiscreteMarkovElementParam.
	 */
	public ParsDiscreteMarkovElementParam getMarkovElementParamAt_2(int i) throws Exception {
		return (ParsDiscreteMarkovElementParam) getMarkovElementParamAt(i);
	}

	/**
	 * The per-phase container holds an ExpandableParameterSet whose template is a fresh
	 * ParsDiscreteMarkovElementParam. Each entry added to it thus describes a
	 * ParsDiscreteMarkovElement.
	 */
	protected void loadMyPhaseParams() {
		parameters.add(new ParameterSetContainer("ParsDiscreteMarkovElementParams", "contains the ParsDiscreteMarkovElementParams",
				new ExpandableParameterSet(ParsDiscreteMarkovElement.class, new ParsDiscreteMarkovElementParam(),
						"ParsDiscreteMarkovElementParam", "used to instantiate a single ParsDiscreteMarkovElement")));
	}

	/**
	 * Parsimonious elements need the MAP estimation of the parameters; ML and MP are rejected.
	 */
	protected boolean notAllGivenLocalParametersInRightRange() {
		// True means invalid. The inherited checks, including the bnsType range, are kept, and any
		// estimation method other than these two passes this extra test.
		return super.notAllGivenLocalParametersInRightRange()
				|| paramEstim == ML_PARAMESTIM || paramEstim == MP_PARAMESTIM;
	}

}
