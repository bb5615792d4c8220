package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;
import de.alvitro.seqsignals.platform.parameters.ParameterException;

public class BNParams extends PhasedMMParams {
	protected static final String XMLTAG = "BNParams";

	public BNParams(Class<? extends AbstractModel> modelClass,
            boolean withDefaultInitizalition) {
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type BNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
    }

	public BNParams() {
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type BNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

	public BNParams(StringBuffer myXMLRep)throws NonParsableException {
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type BNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

	public BNParams(byte modelType, int phase, DiscreteMarkovElementParam[] elemParams, byte paramEst)
	throws ParameterException,Exception{
		throw new Error("Unresolved compilation problems: \n\tThe hierarchy of the type BNParams is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

	protected void setBNSType(){
		 throw new Error("Unresolved compilation problem: \n");
	}

	protected void setConstructorParams(byte modelType, int phase, DiscreteMarkovElementParam[] elemParams, byte paramEst)
	throws Exception{
		 throw new Error("Unresolved compilation problem: \n");
	}

	protected void loadParameters()
	throws Exception {
		 throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
	}

	public byte getBNSType()throws Exception{
		 throw new Error("Unresolved compilation problem: \n");
	}

	protected void extractParamValuesFromParameterObjects() throws Exception {
		 throw new Error("Unresolved compilation problem: \n\tparameters cannot be resolved or is not a field\n");
	}

	protected void putParamValuesIntoParameterObjects() throws Exception {
		 throw new Error("Unresolved compilation problem: \n\tparameters cannot be resolved or is not a field\n");
	}

	protected boolean notAllGivenLocalParametersInRightRange(){
		 throw new Error("Unresolved compilation problem: \n");
	}

	public String getXMLTAG(){
		 throw new Error("Unresolved compilation problem: \n");
	}

	public BNParams clone_3() throws CloneNotSupportedException{
		 throw new Error("Unresolved compilation problem: \n");
	}

	public int getNumberOfFreeConstructorParameters() {
		 throw new Error("Unresolved compilation problem: \n");
	}

	public String getInstanceName() {
		 throw new Error("Unresolved compilation problem: \n");
	}

	public String getInstanceComment() {
		 throw new Error("Unresolved compilation problem: \n");
	}

}
