package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.alvitro.seqsignals.platform.parameters.ParameterException;

public class ParsBNParams extends BNParams {
	protected static final String XMLTAG = "ParsBNParams";

	public ParsBNParams(Class<? extends AbstractModel> modelClass,
			boolean withDefaultInitizalition) {
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsBNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	public ParsBNParams(){
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsBNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	public ParsBNParams(StringBuffer myXMLRep) throws NonParsableException {
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsBNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	public ParsBNParams(byte modelType, int phase, ParsDiscreteMarkovElementParam[] elemParams, byte paramEst) throws ParameterException, Exception {
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type ParsBNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	public String getXMLTAG() {
		 throw new Error("Unresolved compilation problem: \n");
	}

	public ParsBNParams clone_4() throws CloneNotSupportedException{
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

	protected void loadMyPhaseParams() {
		 throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tThe constructor ExpandableParameterSet(Class<ParsDiscreteMarkovElement>, ParsDiscreteMarkovElementParam, String, String) is undefined\n");
	}

	protected boolean notAllGivenLocalParametersInRightRange() {
		 throw new Error("Unresolved compilation problem: \n");
	}

}
