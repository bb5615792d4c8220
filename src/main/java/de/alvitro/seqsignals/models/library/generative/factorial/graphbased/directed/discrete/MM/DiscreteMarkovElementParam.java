/*
 * Holds the three settings of a discrete Markov element (initial order, equivalent sample size and
 * random variable index) plus its alphabet. It keeps them in two places that must agree: the plain
 * my_ fields and the inherited parameter objects. Values arrive either through the value
 * constructor, which sets the fields first and then checks them, or through XML or the parameter
 * objects, in which case the getters pull them in lazily through checkForLocalParameterRequest.
 * The range checks reject negative values and an index at or past the alphabet's possible length.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM;

import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.InstanceParameterSet;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;

public class DiscreteMarkovElementParam extends InstanceParameterSet {

    /**
     * toXML wraps the whole content in this tag, and fromXML strips it first; a string without it
     * raises NonParsableException.
     */
    protected static final String XMLTAG = "DiscreteMarkovElementParam";

    public static final byte HOMOGENE = 0;
    public static final byte PHASED   = 1;

    protected byte my_initialOrder;
    protected double my_ess;
    protected int my_randVar_idx;

    protected AlphabetContainer alphabetInstance;

    /**
     * Result of the last range check; fromXML resets it to false until the values are synchronised
     * again.
     */
    protected boolean extracted_parameters_have_right_values;
    /**
     * When true the my_ fields are authoritative and are written into the parameter objects; when
     * false the getters first read them out of the parameter objects.
     */
    protected boolean local_extracted_parameters_are_set;

    public DiscreteMarkovElementParam() {
        // Uses DiscreteMarkovElement as the model class and gives no alphabet, so alphabetInstance
        // stays null until it is refreshed from the inherited alphabet.
        this(DiscreteMarkovElement.class);
    }

    public DiscreteMarkovElementParam(Class<? extends AbstractModel> modelClass, AlphabetContainer alphabet) throws Exception {
        super(modelClass, alphabet);
        alphabetInstance = alphabet;
    }

    public DiscreteMarkovElementParam(Class<? extends AbstractModel> modelClass) {
        super(modelClass);
    }

    public DiscreteMarkovElementParam(StringBuffer instanceParametersString) throws NonParsableException {
        super(instanceParametersString);
    }

    @Override
    public void fromXML(StringBuffer instanceParametersString) throws NonParsableException {
        // extractForTag returns null when the tag is absent, which is turned into a parse error.
        StringBuffer buf = XMLParser.extractForTag(instanceParametersString, XMLTAG);
        if (buf == null) {
            throw new NonParsableException("No " + XMLTAG + " found.");
        }
        super.fromXML(buf);
        local_extracted_parameters_are_set = XMLParser.extractBooleanForTag(buf, "localValuesAreSet");
        my_initialOrder = (byte) XMLParser.extractIntForTag(buf, "initialOrder");
        my_ess = XMLParser.extractDoubleForTag(buf, "ess");
        my_randVar_idx = XMLParser.extractIntForTag(buf, "randVar_idx");
        alphabetInstance = alphabet;
        extracted_parameters_have_right_values = false;
    }

    @Override
    public StringBuffer toXML() {
        // The local values follow the inherited content, and then everything is wrapped in XMLTAG,
        // the same layout that fromXML reads back.
        StringBuffer buf = super.toXML();
        XMLParser.appendBooleanWithTags(buf, local_extracted_parameters_are_set, "localValuesAreSet");
        XMLParser.appendIntWithTags(buf, my_initialOrder, "initialOrder");
        XMLParser.appendDoubleWithTags(buf, my_ess, "ess");
        XMLParser.appendIntWithTags(buf, my_randVar_idx, "randVar_idx");
        XMLParser.addTags(buf, XMLTAG);
        return buf;
    }

    public DiscreteMarkovElementParam(byte initialOrder, double ess, AlphabetContainer alphabet, int randVarIdx) throws Exception {
        this(DiscreteMarkovElement.class, alphabet);
        // The fields are set before the flag, so later synchronisation pushes these values into
        // the parameter objects instead of overwriting them.
        setConstructorParameters(initialOrder, ess, randVarIdx);
        local_extracted_parameters_are_set = true;
        computeLocalAdditionalParametersAfterSetting();
        // For example, randVarIdx 3 with an alphabet of possible length 3 fails because 3 >= 3,
        // and a negative ess fails too, both with ParameterException.
        if (notAllGivenLocalParametersInRightRange()) {
            throw new ParameterException("Error in constructor of " + getXMLTAG() + ": "
                    + "some values of the given parameters are not in the right range.");
        }
    }

    protected void setConstructorParameters(byte initialOrder, double ess, int randVarIdx )   {
        my_initialOrder = initialOrder;
        my_ess = ess;
        my_randVar_idx = randVarIdx;
    }

    /**
     * Brings the local values and the parameter objects into line: local values that are set are
     * written into the parameter objects, otherwise they are read from them.
     * @return true if both hold the same valid values
     */
    protected boolean setExtractedParametersAndParameterContainerToRightContent () throws Exception {
        // Decides the direction of copying: set fields go into the parameter objects (only if
        // those exist), and unset fields are filled from them.
        if (local_extracted_parameters_are_set) {
            if (parameters != null) {
                putParamValuesIntoParameterObjects();
            }
        } else {
            extractParamValuesFromParameterObjects();
            local_extracted_parameters_are_set = true;
        }
        alphabetInstance = alphabet;
        computeLocalAdditionalParametersAfterSetting();
        extracted_parameters_have_right_values = !notAllGivenLocalParametersInRightRange();
        return extracted_parameters_have_right_values;
    }

    protected void computeLocalAdditionalParametersAfterSetting() throws Exception {
        determineAlphabetInstanceAndAlphLengths(true);
    }

    /**
     * Sets the alphabet used by the element: the alphabet of this set, which must be discrete at
     * the position of the random variable.
     * @param tryAllTypesOfAlphabets if false, a missing alphabet is an error
     */
    public void determineAlphabetInstanceAndAlphLengths(boolean tryAllTypesOfAlphabets) throws Exception {
        // Always refreshed from the inherited alphabet, so a later change of that alphabet is
        // picked up here.
        alphabetInstance = alphabet;
        if (alphabetInstance == null) {
            if (!tryAllTypesOfAlphabets) {
                throw new Exception("Error in " + getXMLTAG() + ": no alphabet is given.");
            }
        } else if (!(alphabetInstance.getAlphabetAt(alphabetPosition()) instanceof DiscreteAlphabet)) {
            throw new Exception("Error in " + getXMLTAG() + ": the alphabet of random variable "
                    + my_randVar_idx + " is not discrete.");
        }
    }

    /**
     * @return true if some values of this set are still to be given
     */
    public boolean isFree() {
        // Free while no alphabet is given or while the local values have not yet been filled.
        return alphabet == null || !local_extracted_parameters_are_set;
    }

    private int alphabetPosition() {
        // A possible length of 0 maps every index to position 0; otherwise the index itself is
        // used, so possible length 4 with index 2 gives position 2.
        return alphabetInstance.getPossibleLength() == 0 ? 0 : my_randVar_idx;
    }

    protected void putParamValuesIntoParameterObjects() throws Exception {
        // Indices 0, 1 and 2 must match the order in which loadParameters adds the objects.
        parameters.get(0).setValue(my_initialOrder);
        parameters.get(1).setValue(my_ess);
        parameters.get(2).setValue(my_randVar_idx);
    }

    protected void extractParamValuesFromParameterObjects() throws Exception {
        getNumberOfParameters();
        // The casts need the stored values to be Byte, Double and Integer, as declared by the
        // BYTE, DOUBLE and INT types in loadParameters.
        my_initialOrder = ((Byte) parameters.get(0).getValue()).byteValue();
        my_ess = ((Double) parameters.get(1).getValue()).doubleValue();
        my_randVar_idx = ((Integer) parameters.get(2).getValue()).intValue();
    }

    protected boolean notAllGivenLocalParametersInRightRange() {
        // The index is bounded only when the alphabet has a positive possible length; with length
        // 0 any non-negative index passes.
        return my_initialOrder < 0 || my_ess < 0 || my_randVar_idx < 0
                || (alphabet != null && alphabet.getPossibleLength() > 0 && my_randVar_idx >= alphabet.getPossibleLength());
    }

    public int getRandVar_Idx() throws Exception {
        checkForLocalParameterRequest();
        return my_randVar_idx;
    }

    public int getDiscreteAlphabetLength() throws Exception {
        checkForLocalParameterRequest();
        // The length at the variable's position is narrowed to int.
        return (int) alphabetInstance.getAlphabetLengthAt(alphabetPosition());
    }

    public AlphabetContainer getAlphabet() {
        return alphabetInstance;
    }

    public int getInitialOrder() throws Exception {
        checkForLocalParameterRequest();
        return my_initialOrder;
    }

    public double getESS() throws Exception {
        checkForLocalParameterRequest();
        return my_ess;
    }

    public String getInstanceName() {
        return "DiscreteMarkovElement";
    }

    public String getInstanceComment() {
        return "The parameters of a DiscreteMarkovElement: the initial order, the equivalent sample size "
                + "and the index of the random variable whose conditional distribution it models.";
    }

    public DiscreteMarkovElementParam clone() throws CloneNotSupportedException {
        return (DiscreteMarkovElementParam) super.clone();
    }

    public DiscreteMarkovElementParam clone_2() throws CloneNotSupportedException {
        return clone();
    }

    protected void loadParameters() throws Exception {
        // Builds a fresh list, replacing any earlier parameter objects; each validator allows 0 up
        // to the maximum of its type.
        parameters = new ArrayList<Parameter>();
        parameters.add(new SimpleParameter(SimpleParameter.BYTE, "initialOrder",
                "the maximal number of parents of the random variable", true, new NumberValidator(0, Byte.MAX_VALUE)));
        parameters.add(new SimpleParameter(SimpleParameter.DOUBLE, "ess",
                "the equivalent sample size", true, new NumberValidator(0, Double.MAX_VALUE)));
        parameters.add(new SimpleParameter(SimpleParameter.INT, "randVar_idx",
                "the index of the random variable", true, new NumberValidator(0, Integer.MAX_VALUE)));
        // Copies already set local values into the new objects so that reloading does not lose
        // them.
        if (local_extracted_parameters_are_set) {
            putParamValuesIntoParameterObjects();
        }
    }

    public boolean hasDefaultOrIsSet() {
        try {
            // A failure here is reported through errorMessage, and the method returns false
            // instead of throwing.
            replaceParametersWithRangedInstance();
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return false;
        }
        if (!super.hasDefaultOrIsSet()) {
            errorMessage = "Not all parameters of " + getXMLTAG() + " are set.";
            return false;
        }
        if (alphabet == null) {
            errorMessage = "No alphabet is given for " + getXMLTAG() + ".";
            return false;
        }
        // Clears any message left by an earlier failed check.
        errorMessage = null;
        return true;
    }

    public String getXMLTAG() {
        return XMLTAG;
    }

    protected int getNumberOfFreeConstructorParameters() {
        // Three free values: initial order, ess and random variable index.
        return 3;
    }

    /**
     * Makes sure that the local values are set, reading them from the parameter objects if
     * necessary.
     */
    protected void checkForLocalParameterRequest() throws Exception {
        // Only the unset case is checked; once the fields are set, the getters return them without
        // running the range check again.
        if (!local_extracted_parameters_are_set) {
            if (!setExtractedParametersAndParameterContainerToRightContent()) {
                throw new Exception("Error in " + getXMLTAG() + ": the parameters are not set or not in the right range.");
            }
        }
    }

}
