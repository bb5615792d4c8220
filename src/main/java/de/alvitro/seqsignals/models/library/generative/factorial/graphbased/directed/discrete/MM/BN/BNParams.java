/*
 * Parameter set for a BayesNet: it keeps the phased Markov model parameters and adds one byte
 * parameter, bnsType, which selects how the network structure is scored. The bnsType entry is
 * appended after the inherited free constructor parameters. Its index in the parameters list is
 * therefore the superclass count, and getNumberOfFreeConstructorParameters reports one more. The
 * BNS_type field and that parameter object are kept in step through the extract and put methods.
 * The range 0 to 3 is given both to the NumberValidator and to
 * notAllGivenLocalParametersInRightRange.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;

public class BNParams extends PhasedMMParams {
	protected static final String XMLTAG = "BNParams";

	public BNParams(Class<? extends AbstractModel> modelClass,
            boolean withDefaultInitizalition) {
		super(modelClass, withDefaultInitizalition);
    }

	public BNParams() {
		this(BayesNet.class, false);
	}

	public BNParams(StringBuffer myXMLRep)throws NonParsableException {
		super(myXMLRep);
	}

	/**
	 * @param paramEst the way of estimating the parameters
	 * @param phase the number of random variables
	 * @param elemParams one parameter set per random variable
	 * @param bnsType the type of the Bayesian network structure
	 */
	public BNParams(byte paramEst, int phase, DiscreteMarkovElementParam[] elemParams, byte bnsType)
	throws ParameterException,Exception{
		// this() binds the set to BayesNet without default initialisation. The given values are
		// then stored, and only after that is finishConstruction called.
		this();
		setConstructorParams(paramEst, phase, elemParams, bnsType);
		finishConstruction();
	}

	/**
	 * Left empty; the structure type is set only through setConstructorParams or when values are
	 * extracted from the parameter objects.
	 */
	protected void setBNSType(){
	}

	/**
	 * The inherited part stores estimation, phase and element parameters, and this override then
	 * stores the structure type.
	 */
	protected void setConstructorParams(byte paramEst, int phase, DiscreteMarkovElementParam[] elemParams, byte bnsType)
	throws Exception{
		super.setConstructorParams(paramEst, phase, elemParams);
		BNS_type = bnsType;
	}

	/**
	 * The flag is cleared during the inherited loading and restored afterwards. Values are then
	 * written into the parameter objects only here, after the bnsType entry exists, because this
	 * class's putParamValuesIntoParameterObjects indexes that entry.
	 */
	protected void loadParameters()
	throws Exception {
		boolean set = local_extracted_parameters_are_set;
		local_extracted_parameters_are_set = false;
		super.loadParameters();
		local_extracted_parameters_are_set = set;
		// This entry lands at index super.getNumberOfFreeConstructorParameters(), which is the
		// slot the extract and put methods below address.
		parameters.add(new SimpleParameter(SimpleParameter.BYTE, "bnsType", "Determines the way of maximizing the "
				+ "network structure of the BayesNet (valid values are: BayesNetStructure.NO_BNS, BayesNetStructure.ML_BNS, "
				+ "BayesNetStructure.MAP_INTEGRATED_OVER_THETA_BNS and BayesNetStructure.MAP_USING_THETA_BNS)", true,
				new NumberValidator(0, 3)));
		if (set) {
			putParamValuesIntoParameterObjects();
		}
	}

	public byte getBNSType()throws Exception{
		checkForLocalParameterRequest();
		return BNS_type;
	}

	protected void extractParamValuesFromParameterObjects() throws Exception {
		super.extractParamValuesFromParameterObjects();
		// The stored value must be a Byte object; any other type makes the cast fail. The index is
		// the count of inherited free parameters, i.e. the slot added in loadParameters.
		BNS_type = ((Byte) parameters.get(super.getNumberOfFreeConstructorParameters()).getValue()).byteValue();
	}

	protected void putParamValuesIntoParameterObjects() throws Exception {
		super.putParamValuesIntoParameterObjects();
		parameters.get(super.getNumberOfFreeConstructorParameters()).setValue(BNS_type);
	}

	protected boolean notAllGivenLocalParametersInRightRange(){
		// True means invalid: for example, BNS_type 4 or -1 makes this true even when every
		// inherited check passes.
		return super.notAllGivenLocalParametersInRightRange() || BNS_type < 0 || BNS_type > 3;
	}

	public String getXMLTAG(){
		return XMLTAG;
	}

	public BNParams clone() throws CloneNotSupportedException{
		return (BNParams) super.clone();
	}

	public BNParams clone_3() throws CloneNotSupportedException{
		return clone();
	}

	public int getNumberOfFreeConstructorParameters() {
		// The one extra parameter is bnsType.
		return super.getNumberOfFreeConstructorParameters() + 1;
	}

	public String getInstanceName() {
		return "BayesNet";
	}

	public String getInstanceComment() {
		return "The parameters of a BayesNet, a generalization of phased Markov models that allows statistical "
				+ "dependences between non-adjacent positions of sequences over discrete alphabets.";
	}

}
