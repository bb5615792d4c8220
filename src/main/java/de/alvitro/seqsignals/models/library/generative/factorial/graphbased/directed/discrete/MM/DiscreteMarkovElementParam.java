package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.models.AbstractModel;

public class DiscreteMarkovElementParam {

    protected static final String XMLTAG = "DiscreteMarkovElementParam";

    public static final byte HOMOGENE = 0;
    public static final byte PHASED   = 1;

    protected byte my_initialOrder;
    protected double my_ess;
    protected int my_randVar_idx;

    protected AlphabetContainer alphabetInstance;

    protected boolean extracted_parameters_have_right_values;
    protected boolean local_extracted_parameters_are_set;

    public DiscreteMarkovElementParam() {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n\tInstanceParameterSet cannot be resolved to a type\n\tThe method fromXML(StringBuffer) of type DiscreteMarkovElementParam must override a superclass method\n\tInstanceParameterSet cannot be resolved to a type\n\talphabet cannot be resolved\n\talphabet cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved to a variable\n\tranged cannot be resolved to a variable\n\tThe method replaceParametersWithRangedInstance() is undefined for the type DiscreteMarkovElementParam\n\terrorMessage cannot be resolved to a variable\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\terrorMessage cannot be resolved to a variable\n\talphabet cannot be resolved to a variable\n\talphabet cannot be resolved\n\tlength cannot be resolved\n");
    }

    public DiscreteMarkovElementParam(Class<? extends AbstractModel> modelClass, AlphabetContainer alphabet) throws Exception {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n\tInstanceParameterSet cannot be resolved to a type\n\tThe method fromXML(StringBuffer) of type DiscreteMarkovElementParam must override a superclass method\n\tInstanceParameterSet cannot be resolved to a type\n\talphabet cannot be resolved\n\talphabet cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved to a variable\n\tranged cannot be resolved to a variable\n\tThe method replaceParametersWithRangedInstance() is undefined for the type DiscreteMarkovElementParam\n\terrorMessage cannot be resolved to a variable\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\terrorMessage cannot be resolved to a variable\n\talphabet cannot be resolved to a variable\n\talphabet cannot be resolved\n\tlength cannot be resolved\n");
    }

    public DiscreteMarkovElementParam(Class<? extends AbstractModel> modelClass) {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n\tInstanceParameterSet cannot be resolved to a type\n\tThe method fromXML(StringBuffer) of type DiscreteMarkovElementParam must override a superclass method\n\tInstanceParameterSet cannot be resolved to a type\n\talphabet cannot be resolved\n\talphabet cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved to a variable\n\tranged cannot be resolved to a variable\n\tThe method replaceParametersWithRangedInstance() is undefined for the type DiscreteMarkovElementParam\n\terrorMessage cannot be resolved to a variable\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\terrorMessage cannot be resolved to a variable\n\talphabet cannot be resolved to a variable\n\talphabet cannot be resolved\n\tlength cannot be resolved\n");
    }

    public DiscreteMarkovElementParam(StringBuffer instanceParametersString) throws NonParsableException {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n\tInstanceParameterSet cannot be resolved to a type\n\tThe method fromXML(StringBuffer) of type DiscreteMarkovElementParam must override a superclass method\n\tInstanceParameterSet cannot be resolved to a type\n\talphabet cannot be resolved\n\talphabet cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved to a variable\n\tranged cannot be resolved to a variable\n\tThe method replaceParametersWithRangedInstance() is undefined for the type DiscreteMarkovElementParam\n\terrorMessage cannot be resolved to a variable\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\terrorMessage cannot be resolved to a variable\n\talphabet cannot be resolved to a variable\n\talphabet cannot be resolved\n\tlength cannot be resolved\n");
    }

    public void fromXML(StringBuffer instanceParametersString) throws NonParsableException {
        throw new Error("Unresolved compilation problems: \n\tThe method fromXML(StringBuffer) of type DiscreteMarkovElementParam must override a superclass method\n\tInstanceParameterSet cannot be resolved to a type\n");
    }

    public DiscreteMarkovElementParam(byte initialOrder, double ess, AlphabetContainer alphabet, int randVarIdx) throws Exception {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.platform.InstanceParameterSet cannot be resolved\n\tInstanceParameterSet cannot be resolved to a type\n\talphabet cannot be resolved\n\talphabet cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved to a variable\n\tranged cannot be resolved to a variable\n\tThe method replaceParametersWithRangedInstance() is undefined for the type DiscreteMarkovElementParam\n\terrorMessage cannot be resolved to a variable\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\terrorMessage cannot be resolved to a variable\n\talphabet cannot be resolved to a variable\n\talphabet cannot be resolved\n\tlength cannot be resolved\n");
    }

    protected void setConstructorParameters(byte initialOrder, double ess, int randVarIdx )   {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected boolean setExtractedParametersAndParameterContainerToRightContent () throws Exception {
        throw new Error("Unresolved compilation problems: \n\talphabet cannot be resolved\n\talphabet cannot be resolved or is not a field\n");
    }

    protected void computeLocalAdditionalParametersAfterSetting() throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected void putParamValuesIntoParameterObjects() throws Exception {
        throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
    }

    protected void extractParamValuesFromParameterObjects() throws Exception {
        throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
    }

    protected boolean notAllGivenLocalParametersInRightRange() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getRandVar_Idx() throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getDiscreteAlphabetLength() throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public AlphabetContainer getAlphabet() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getInitialOrder() throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public double getESS() throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String getInstanceName() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public String getInstanceComment() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public DiscreteMarkovElementParam clone() throws CloneNotSupportedException {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected void loadParameters() throws Exception {
        throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
    }

    public boolean hasDefaultOrIsSet() {
        throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved to a variable\n\tranged cannot be resolved to a variable\n\tThe method replaceParametersWithRangedInstance() is undefined for the type DiscreteMarkovElementParam\n\terrorMessage cannot be resolved to a variable\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\terrorMessage cannot be resolved to a variable\n\talphabet cannot be resolved to a variable\n\talphabet cannot be resolved\n\tlength cannot be resolved\n");
    }

    public String getXMLTAG() {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected int getNumberOfFreeConstructorParameters() {
        throw new Error("Unresolved compilation problem: \n");
    }

    protected void checkForLocalParameterRequest() throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

}
