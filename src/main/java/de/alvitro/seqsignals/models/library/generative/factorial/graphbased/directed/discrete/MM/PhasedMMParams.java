package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterException;

public class PhasedMMParams {

    protected static final String XMLTAG = "PhasedMMParams";

    protected int phase;
    protected int length_local;
    protected int[] alphLengths;

    protected byte paramEstim;
    protected byte modelType;
    protected DiscreteMarkovElementParam[] phaseParams_myClone;
    protected byte BNS_type;

    protected AlphabetContainer alphabetInstance;


    protected boolean extracted_parameters_have_right_values;
    protected boolean local_extracted_parameters_are_set;

    public static final byte ML_PARAMESTIM = 0;
    public static final byte MP_PARAMESTIM = 1;
    public static final byte MAP_PARAMESTIM = 2;

    public static final byte NOSTARTPROB = 2;


    public PhasedMMParams(Class<? extends AbstractModel> modelType, boolean paramEstim) {

        throw new Error("Unresolved compilation problems: \n" +
                "\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tCannot cast from ParameterSet to DiscreteMarkovElementParam\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe method replaceContentWith(ParameterSet[]) in the type ExpandableParameterSet is not applicable for the arguments (DiscreteMarkovElementParam[])\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe constructor ExpandableParameterSet(Class<DiscreteMarkovElement>, DiscreteMarkovElementParam, String, String) is undefined\n" +
                "\tThe method hasDefaultOrIsSet() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved to a variable\n" +
                "\tranged cannot be resolved to a variable\n" +
                "\tThe method replaceParametersWithRangedInstance() is undefined for the type PhasedMMParams\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tThe method getNumberOfParameters() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tThe method getParameterAt(int) of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }


    public PhasedMMParams() {

        throw new Error("Unresolved compilation problems: \n" +
                "\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tCannot cast from ParameterSet to DiscreteMarkovElementParam\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe method replaceContentWith(ParameterSet[]) in the type ExpandableParameterSet is not applicable for the arguments (DiscreteMarkovElementParam[])\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe constructor ExpandableParameterSet(Class<DiscreteMarkovElement>, DiscreteMarkovElementParam, String, String) is undefined\n" +
                "\tThe method hasDefaultOrIsSet() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved to a variable\n" +
                "\tranged cannot be resolved to a variable\n" +
                "\tThe method replaceParametersWithRangedInstance() is undefined for the type PhasedMMParams\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tThe method getNumberOfParameters() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tThe method getParameterAt(int) of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }

    public PhasedMMParams(StringBuffer xml) throws NonParsableException {

        throw new Error("Unresolved compilation problems: \n" +
                "\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tCannot cast from ParameterSet to DiscreteMarkovElementParam\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe method replaceContentWith(ParameterSet[]) in the type ExpandableParameterSet is not applicable for the arguments (DiscreteMarkovElementParam[])\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe constructor ExpandableParameterSet(Class<DiscreteMarkovElement>, DiscreteMarkovElementParam, String, String) is undefined\n" +
                "\tThe method hasDefaultOrIsSet() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved to a variable\n" +
                "\tranged cannot be resolved to a variable\n" +
                "\tThe method replaceParametersWithRangedInstance() is undefined for the type PhasedMMParams\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tThe method getNumberOfParameters() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tThe method getParameterAt(int) of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }

    public PhasedMMParams(byte paramEstim, int phase, DiscreteMarkovElementParam[] phaseParams_myClone) throws ParameterException, Exception {

        throw new Error("Unresolved compilation problems: \n" +
                "\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tCannot cast from ParameterSet to DiscreteMarkovElementParam\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe method replaceContentWith(ParameterSet[]) in the type ExpandableParameterSet is not applicable for the arguments (DiscreteMarkovElementParam[])\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe constructor ExpandableParameterSet(Class<DiscreteMarkovElement>, DiscreteMarkovElementParam, String, String) is undefined\n" +
                "\tThe method hasDefaultOrIsSet() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved to a variable\n" +
                "\tranged cannot be resolved to a variable\n" +
                "\tThe method replaceParametersWithRangedInstance() is undefined for the type PhasedMMParams\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tThe method getNumberOfParameters() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tThe method getParameterAt(int) of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }


    protected void setConstructorParams(byte paramEstim, int phase, DiscreteMarkovElementParam[] phaseParams) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected void computeLocalAdditionalParametersAndSetDefaults() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected void setModelType() {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected void setBNSType() {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected void determineAlphabetInstanceAndAlphLengths(boolean container_ok) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected boolean notAllGivenLocalParametersInRightRange() {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected void extractParamValuesFromParameterObjects() throws Exception {

        throw new Error("Unresolved compilation problems: \n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tCannot cast from ParameterSet to DiscreteMarkovElementParam\n");
    }


    protected void putParamValuesIntoParameterObjects() throws Exception {

        throw new Error("Unresolved compilation problems: \n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe method replaceContentWith(ParameterSet[]) in the type ExpandableParameterSet is not applicable for the arguments (DiscreteMarkovElementParam[])\n");
    }


    protected boolean setExtractedParametersAndParameterContainerToRightContent() throws Exception {

        throw new Error("Unresolved compilation problems: \n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\talphabet cannot be resolved or is not a field\n");
    }


    public byte getModelType() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }

    public byte getBNSType() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }

    public byte getParamEstim() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public DiscreteMarkovElementParam getRefToMarkovElementParamAt(int i) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public DiscreteMarkovElementParam getMarkovElementParamAt(int i) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int getRandVar_Idx(int pMCIdx) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int getPhase() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int getNumberOfDiscreteMarkovElementParamSets() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int getLength() {

        throw new Error("Unresolved compilation problem: \n");
    }


    public AlphabetContainer getAlphabet() {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int getInitialOrderForPhase(int randVar_idx) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int[] getAlphLengthsForRandVarDeps(byte[] randVar_deps) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int getProdAlphLengthsForRandVarDeps(byte[] randVar_deps) throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }

    public String getInstanceName() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String getInstanceComment() {
        throw new Error("Unresolved compilation problem: \n");
    }


    public PhasedMMParams clone_2() throws CloneNotSupportedException {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected DiscreteMarkovElementParam[] cloneMyPhaseParams() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected void loadParameters() throws Exception {

        throw new Error("Unresolved compilation problems: \n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tparameters cannot be resolved or is not a field\n");
    }


    protected void loadMyPhaseParams() {

        throw new Error("Unresolved compilation problems: \n" +
                "\tparameters cannot be resolved or is not a field\n" +
                "\tThe constructor ExpandableParameterSet(Class<DiscreteMarkovElement>, DiscreteMarkovElementParam, String, String) is undefined\n");
    }


    public boolean hasDefaultOrIsSet() {

        throw new Error("Unresolved compilation problems: \n" +
                "\tThe method hasDefaultOrIsSet() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tparameters cannot be resolved to a variable\n" +
                "\tranged cannot be resolved to a variable\n" +
                "\tThe method replaceParametersWithRangedInstance() is undefined for the type PhasedMMParams\n" +
                "\terrorMessage cannot be resolved to a variable\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\tparameters cannot be resolved\n" +
                "\terrorMessage cannot be resolved to a variable\n");
    }


    public int getNumberOfParameters() {

        throw new Error("Unresolved compilation problems: \n" +
                "\tThe method getNumberOfParameters() of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }


    public Parameter getParameterAt(int pos) {

        throw new Error("Unresolved compilation problems: \n" +
                "\tThe method getParameterAt(int) of type PhasedMMParams must override a superclass method\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }


    public void setLength(int length) throws Exception {

        throw new Error("Unresolved compilation problem: \n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }


    public byte getStartProbType() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }


    public StringBuffer toXML() {

        throw new Error("Unresolved compilation problem: \n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }


    public void fromXML(StringBuffer xml) throws NonParsableException {

        throw new Error("Unresolved compilation problem: \n" +
                "\tInstanceParameterSet cannot be resolved to a type\n");
    }


    public String getXMLTAG() {

        throw new Error("Unresolved compilation problem: \n");
    }


    public int getNumberOfFreeConstructorParameters() {

        throw new Error("Unresolved compilation problem: \n");
    }


    protected void checkForLocalParameterRequest() throws Exception {

        throw new Error("Unresolved compilation problem: \n");
    }
}
