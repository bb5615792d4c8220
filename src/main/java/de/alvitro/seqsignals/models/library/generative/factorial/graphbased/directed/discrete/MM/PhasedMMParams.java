/*
 * Holds the settings of a phased Markov model (an estimation mode, a phase, a total length and one
 * element parameter set per random variable) in local fields, and keeps them in step with the
 * inherited parameter objects. Two flags track the state: local_extracted_parameters_are_set says
 * whether the local fields hold the values, and extracted_parameters_have_right_values records the
 * last range check. Most getters first call checkForLocalParameterRequest, which reads the values
 * out of the parameter objects through setExtractedParametersAndParameterContainerToRightContent
 * if the fields are not yet set. Building from values runs setConstructorParams and then
 * finishConstruction. The alphabet and the per-variable alphabet lengths are derived again from
 * the elements whenever those change.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM;

import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.BayesNetStructure;
import de.alvitro.seqsignals.platform.parameters.ExpandableParameterSet;
import de.alvitro.seqsignals.platform.parameters.InstanceParameterSet;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.ParameterSetContainer;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;

/**
 * The parameters of a phased Markov model: the way of estimating the parameters and one
 * {@link DiscreteMarkovElementParam} per random variable of a phase. The values are kept in local
 * fields; the parameter objects of the set mirror them and are created on demand.
 */
public class PhasedMMParams extends InstanceParameterSet {

    /**
     * Wraps the serialized form: toXML adds this tag last, and fromXML extracts its content first.
     */
    protected static final String XMLTAG = "PhasedMMParams";

    /**
     * Number of random variables per phase; the range check requires it to be positive and equal
     * to the number of element sets.
     */
    protected int phase;
    /**
     * Total length, starting at one phase; the range check and setLength accept only multiples of
     * the phase, so with phase 3 the values 3, 6 and 9 pass and 4 fails.
     */
    protected int length_local;
    /**
     * Alphabet length per random variable, indexed by each element's random variable index rather
     * than its array position; an entry stays 0 if no element with an alphabet names that index.
     */
    protected int[] alphLengths;

    protected byte paramEstim;
    protected byte modelType;
    /**
     * The element sets of one phase. Getters that clone hand out copies, but
     * getRefToMarkovElementParamAt and getDiscreteMarkovElements return the stored objects, and
     * setDiscreteMarkovElements stores the given array itself.
     */
    protected DiscreteMarkovElementParam[] phaseParams_myClone;
    protected byte BNS_type;

    protected AlphabetContainer alphabetInstance;


    /**
     * Result of the last range check; construction and fromXML set it to false until the next
     * synchronisation recomputes it.
     */
    protected boolean extracted_parameters_have_right_values;
    /**
     * True once the local fields hold the values; while false, getters first read them from the
     * parameter objects.
     */
    protected boolean local_extracted_parameters_are_set;

    /** true as long as some values of the element parameter sets are still to be given */
    protected boolean free;

    /** the parameter objects of subclasses that keep them in an array, and the window used of it */
    protected Parameter[] localParameterList;
    protected int startIndex;
    protected int endIndex;

    /**
     * The three estimation modes the range check accepts, matching the 0..2 validator in
     * loadParameters.
     */
    public static final byte ML_PARAMESTIM = 0;
    public static final byte MP_PARAMESTIM = 1;
    public static final byte MAP_PARAMESTIM = 2;

    /**
     * Constant returned by getStartProbType.
     */
    public static final byte NOSTARTPROB = 2;


    public PhasedMMParams(Class<? extends AbstractModel> modelType, boolean paramEstim) {
        super(modelType);
        // Both setters are overridable, so a subclass can fix a different model type or network
        // structure type here.
        setModelType();
        setBNSType();
    }


    public PhasedMMParams() {
        // Uses PhasedMarkovModel as the model class.
        this(PhasedMarkovModel.class, false);
    }

    public PhasedMMParams(StringBuffer xml) throws NonParsableException {
        super(xml);
    }

    public PhasedMMParams(byte paramEstim, int phase, DiscreteMarkovElementParam[] phaseParams_myClone) throws ParameterException, Exception {
        // Order matters: this() sets the type fields, setConstructorParams copies the values, and
        // finishConstruction derives the alphabet and throws a ParameterException for out-of-range
        // values, such as paramEstim 3 or phase 2 with three elements.
        this();
        setConstructorParams(paramEstim, phase, phaseParams_myClone);
        finishConstruction();
    }

    /**
     * Completes a construction from values: derives the alphabet, marks the local values as set,
     * fills the parameter objects if they exist and checks the ranges.
     */
    protected void finishConstruction() throws Exception {
        computeLocalAdditionalParametersAndSetDefaults();
        // Marking the local values as set makes the next call write them into any existing
        // parameter objects instead of reading from them.
        local_extracted_parameters_are_set = true;
        extracted_parameters_have_right_values = false;
        setExtractedParametersAndParameterContainerToRightContent();
        // Repeats the range check, because the boolean result of the synchronisation above is not
        // used here.
        if (notAllGivenLocalParametersInRightRange()) {
            throw new ParameterException("Error in constructor of " + getXMLTAG() + ": "
                    + "some values of the given parameters are not in the right range.");
        }
    }


    protected void setConstructorParams(byte paramEstim, int phase, DiscreteMarkovElementParam[] phaseParams) throws Exception {
        this.paramEstim = paramEstim;
        this.phase = phase;
        // The length starts at one phase; setLength can raise it later.
        this.length_local = phase;
        phaseParams_myClone = new DiscreteMarkovElementParam[phaseParams.length];
        for (int i = 0; i < phaseParams.length; i++) {
            // Stores the result of clone() of each given element rather than the given object; a
            // null entry fails here with a NullPointerException.
            phaseParams_myClone[i] = phaseParams[i].clone();
        }
    }


    protected void computeLocalAdditionalParametersAndSetDefaults() throws Exception {
        // Passing true lets elements without an alphabet be skipped instead of failing.
        determineAlphabetInstanceAndAlphLengths(true);
    }


    /**
     * A phased model by default.
     */
    protected void setModelType() {
        modelType = DiscreteMarkovElementParam.PHASED;
    }


    /**
     * A phased Markov model learns no Bayesian network structure.
     */
    protected void setBNSType() {
        BNS_type = BayesNetStructure.NO_BNS;
    }


    /**
     * Takes the alphabet of the element parameter sets, which must agree, and the alphabet length
     * of each random variable.
     * @param container_ok if false, element parameter sets without alphabet are an error
     */
    protected void determineAlphabetInstanceAndAlphLengths(boolean container_ok) throws Exception {
        // Delegates to the private method so that setDiscreteMarkovElements uses the same logic
        // without going through an override.
        takeAlphabetAndAlphLengthsOfElements(container_ok);
    }

    private void takeAlphabetAndAlphLengthsOfElements(boolean container_ok) throws Exception {
        // Reset so that an alphabet from earlier elements cannot survive.
        alphabetInstance = null;
        // A null element array gives an empty length array, the loop is skipped and the alphabet
        // stays null.
        alphLengths = new int[phaseParams_myClone == null ? 0 : phaseParams_myClone.length];
        for (int i = 0; i < alphLengths.length; i++) {
            AlphabetContainer a = phaseParams_myClone[i].getAlphabet();
            if (a == null) {
                if (!container_ok) {
                    throw new Exception("Error in " + getXMLTAG() + ": the DiscreteMarkovElementParam " + i + " has no alphabet.");
                }
                // A skipped element leaves its alphabet length at 0.
                continue;
            }
            // The first alphabet found becomes the reference, and each later one must be
            // consistent with it.
            if (alphabetInstance == null) {
                alphabetInstance = a;
            } else if (!alphabetInstance.checkConsistency(a)) {
                throw new Exception("Error in " + getXMLTAG() + ": the DiscreteMarkovElementParams have different alphabets.");
            }
            int idx = phaseParams_myClone[i].getRandVar_Idx();
            // Out-of-range indices are ignored: with two elements whose indices are 0 and 5,
            // alphLengths[1] stays 0.
            if (idx >= 0 && idx < alphLengths.length) {
                alphLengths[idx] = phaseParams_myClone[i].getDiscreteAlphabetLength();
            }
        }
        // Also sets the inherited alphabet field, so the superclass sees the same alphabet.
        alphabet = alphabetInstance;
    }


    protected boolean notAllGivenLocalParametersInRightRange() {
        if (paramEstim != ML_PARAMESTIM && paramEstim != MP_PARAMESTIM && paramEstim != MAP_PARAMESTIM) {
            return true;
        }
        // Tested before the modulo below, so a phase of 0 returns here instead of dividing by
        // zero.
        if (phase <= 0 || phaseParams_myClone == null || phaseParams_myClone.length != phase) {
            return true;
        }
        // For example, phase 3 and length 7 give a remainder of 1, so the values count as out of
        // range.
        return length_local < 0 || length_local % phase != 0;
    }


    protected void extractParamValuesFromParameterObjects() throws Exception {
        getNumberOfParameters();
        // Position 0 holds the byte estimation parameter and position 1 the element container, in
        // the order loadParameters adds them.
        byte estim = ((Byte) parameters.get(0).getValue()).byteValue();
        ExpandableParameterSet content = (ExpandableParameterSet) parameters.get(1).getValue();
        DiscreteMarkovElementParam[] elements = new DiscreteMarkovElementParam[content.getNumberOfParameters()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = (DiscreteMarkovElementParam) content.getParameterAt(i).getValue();
        }
        // The phase is taken as the element count, so four elements give phase 4 and reset the
        // length to 4.
        setConstructorParams(estim, elements.length, elements);
    }


    protected void putParamValuesIntoParameterObjects() throws Exception {
        // The container receives clones, so the parameter objects and the local fields do not
        // share element sets.
        parameters.get(0).setValue(paramEstim);
        ((ExpandableParameterSet) parameters.get(1).getValue()).replaceContentWith(cloneMyPhaseParams());
    }


    /**
     * Brings the local values and the parameter objects into line: local values that are set are
     * written into the parameter objects, otherwise they are read from them.
     * @return true if the values are in the right range
     */
    protected boolean setExtractedParametersAndParameterContainerToRightContent() throws Exception {
        // Local values take precedence: if they are set, they overwrite the parameter objects
        // rather than being read from them.
        if (local_extracted_parameters_are_set) {
            // When the parameter objects have not been created yet, there is nothing to write
            // into.
            if (parameters != null) {
                putParamValuesIntoParameterObjects();
            }
        } else {
            extractParamValuesFromParameterObjects();
            local_extracted_parameters_are_set = true;
        }
        // Rederived in both branches, because either one may have replaced the elements.
        determineAlphabetInstanceAndAlphLengths(true);
        extracted_parameters_have_right_values = !notAllGivenLocalParametersInRightRange();
        return extracted_parameters_have_right_values;
    }


    public byte getModelType() throws Exception {
        // Like the other getters, this first makes sure the local fields hold the values.
        checkForLocalParameterRequest();
        return modelType;
    }

    public byte getBNSType() throws Exception {
        checkForLocalParameterRequest();
        return BNS_type;
    }

    public byte getParamEstim() throws Exception {
        checkForLocalParameterRequest();
        return paramEstim;
    }


    public DiscreteMarkovElementParam getRefToMarkovElementParamAt(int i) throws Exception {
        checkForLocalParameterRequest();
        // Returns the stored object, so changing it changes this parameter set; an index past the
        // end throws ArrayIndexOutOfBoundsException.
        return phaseParams_myClone[i];
    }


    public DiscreteMarkovElementParam getMarkovElementParamAt(int i) throws Exception {
        return getRefToMarkovElementParamAt(i).clone();
    }


    /**
     * The argument is an array position, not a random variable index.
     */
    public int getRandVar_Idx(int pMCIdx) throws Exception {
        return getRefToMarkovElementParamAt(pMCIdx).getRandVar_Idx();
    }


    public int getPhase() throws Exception {
        checkForLocalParameterRequest();
        return phase;
    }


    public int getNumberOfDiscreteMarkovElementParamSets() throws Exception {
        checkForLocalParameterRequest();
        return phaseParams_myClone.length;
    }


    public int getLength() {
        // Reads the field without synchronising, so it can be stale while the local values are
        // unset.
        return length_local;
    }


    public AlphabetContainer getAlphabet() {
        // Likewise returns the field without synchronising.
        return alphabetInstance;
    }


    /**
     * @param randVar_idx the index of a random variable
     * @return the initial order of the element parameter set of this random variable
     */
    public int getInitialOrderForPhase(int randVar_idx) throws Exception {
        checkForLocalParameterRequest();
        // Linear search by random variable index; the first matching element wins.
        for (int i = 0; i < phaseParams_myClone.length; i++) {
            if (phaseParams_myClone[i].getRandVar_Idx() == randVar_idx) {
                return phaseParams_myClone[i].getInitialOrder();
            }
        }
        throw new Exception("Error in " + getXMLTAG() + ".getInitialOrderForPhase(): no DiscreteMarkovElementParam for random variable " + randVar_idx + ".");
    }


    public int[] getAlphLengthsForRandVarDeps(byte[] randVar_deps) throws Exception {
        checkForLocalParameterRequest();
        int[] ret = new int[randVar_deps.length];
        for (int i = 0; i < ret.length; i++) {
            // Each byte is used directly as an index: with deps {0, 2} and lengths {4, 4, 2}, the
            // result is {4, 2}.
            ret[i] = alphLengths[randVar_deps[i]];
        }
        return ret;
    }


    public int getProdAlphLengthsForRandVarDeps(byte[] randVar_deps) throws Exception {
        int ret = 1;
        // Multiplies the lengths, so {4, 2} gives 8 and empty deps give 1; a large product wraps
        // around in int arithmetic.
        for (int l : getAlphLengthsForRandVarDeps(randVar_deps)) {
            ret *= l;
        }
        return ret;
    }

    public String getInstanceName() {
        return "PhasedMarkovModel";
    }

    public String getInstanceComment() {
        return "The parameters of a phased Markov model: the way of estimating the parameters and "
                + "one DiscreteMarkovElementParam for each random variable of a phase.";
    }


    public PhasedMMParams clone() throws CloneNotSupportedException {
        // super.clone() copies references, so the arrays below are replaced to keep the clone from
        // sharing them.
        PhasedMMParams clone = (PhasedMMParams) super.clone();
        clone.alphLengths = alphLengths == null ? null : alphLengths.clone();
        try {
            clone.phaseParams_myClone = phaseParams_myClone == null ? null : cloneMyPhaseParams();
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null element, becomes a
            // CloneNotSupportedException with the same message.
            throw new CloneNotSupportedException(e.getMessage());
        }
        if (localParameterList != null) {
            clone.localParameterList = new Parameter[localParameterList.length];
            for (int i = 0; i < localParameterList.length; i++) {
                clone.localParameterList[i] = localParameterList[i] == null ? null : localParameterList[i].clone();
            }
        }
        return clone;
    }

    public PhasedMMParams clone_2() throws CloneNotSupportedException {
        return clone();
    }


    protected DiscreteMarkovElementParam[] cloneMyPhaseParams() throws CloneNotSupportedException {
        // Requires a non-null element array.
        DiscreteMarkovElementParam[] ret = new DiscreteMarkovElementParam[phaseParams_myClone.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = phaseParams_myClone[i].clone();
        }
        return ret;
    }


    protected void loadParameters() throws Exception {
        parameters = new ArrayList<Parameter>();
        // The validator bounds the value to 0..2, the same range as the estimation constants.
        parameters.add(new SimpleParameter(SimpleParameter.BYTE, "paramEstim",
                "the way of estimating the parameters (ML=0, MP=1, MAP=2)", true, new NumberValidator(0, 2)));
        loadMyPhaseParams();
        // When local values exist, the freshly created objects get them right away instead of
        // appearing unset.
        if (local_extracted_parameters_are_set) {
            putParamValuesIntoParameterObjects();
        }
    }


    protected void loadMyPhaseParams() {
        // A single container whose expandable set can hold any number of element parameter sets.
        parameters.add(new ParameterSetContainer("DiscreteMarkovElementParams", "contains the DiscreteMarkovElementParams",
                new ExpandableParameterSet(DiscreteMarkovElement.class, new DiscreteMarkovElementParam(),
                        "DiscreteMarkovElementParam", "used to instantiate a single DiscreteMarkovElement")));
    }


    public boolean hasDefaultOrIsSet() {
        try {
            // Any exception here is turned into a false result, with its message kept in
            // errorMessage.
            replaceParametersWithRangedInstance();
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return false;
        }
        if (!super.hasDefaultOrIsSet()) {
            errorMessage = "Not all parameters of " + getXMLTAG() + " are set.";
            return false;
        }
        errorMessage = null;
        return true;
    }


    public int getNumberOfParameters() {
        return super.getNumberOfParameters();
    }


    public Parameter getParameterAt(int pos) {
        return super.getParameterAt(pos);
    }


    public void setLength(int length) throws Exception {
        checkForLocalParameterRequest();
        // With phase 3, the value 6 passes, while 4 and 2 are rejected; with a positive phase, 0
        // is rejected too.
        if (length < phase || length % phase != 0) {
            throw new Exception("Error in " + getXMLTAG() + ".setLength(): the length must be a positive multiple of the phase.");
        }
        length_local = length;
    }


    public byte getStartProbType() throws Exception {
        return NOSTARTPROB;
    }


    public StringBuffer toXML() {
        StringBuffer buf = super.toXML();
        // Stored so that fromXML knows whether to derive the alphabet again.
        XMLParser.appendBooleanWithTags(buf, local_extracted_parameters_are_set, "localValuesAreSet");
        XMLParser.appendIntWithTags(buf, phase, "phase");
        XMLParser.appendIntWithTags(buf, length_local, "length");
        XMLParser.appendIntWithTags(buf, paramEstim, "paramEstim");
        XMLParser.appendIntWithTags(buf, modelType, "modelType");
        XMLParser.appendIntWithTags(buf, BNS_type, "BNS_type");
        XMLParser.appendStorableArrayWithTags(buf, phaseParams_myClone, "phaseParams");
        XMLParser.addTags(buf, XMLTAG);
        return buf;
    }


    public void fromXML(StringBuffer xml) throws NonParsableException {
        // A missing tag throws a NonParsableException before the superclass reads anything.
        StringBuffer buf = XMLParser.extractForTag(xml, XMLTAG);
        if (buf == null) {
            throw new NonParsableException("No " + XMLTAG + " found.");
        }
        super.fromXML(buf);
        // Values are read by tag name, mirroring toXML.
        local_extracted_parameters_are_set = XMLParser.extractBooleanForTag(buf, "localValuesAreSet");
        phase = XMLParser.extractIntForTag(buf, "phase");
        length_local = XMLParser.extractIntForTag(buf, "length");
        paramEstim = (byte) XMLParser.extractIntForTag(buf, "paramEstim");
        modelType = (byte) XMLParser.extractIntForTag(buf, "modelType");
        BNS_type = (byte) XMLParser.extractIntForTag(buf, "BNS_type");
        Storable[] s = XMLParser.extractStorableArrayForTag(buf, "phaseParams");
        if (s == null) {
            phaseParams_myClone = null;
        } else {
            phaseParams_myClone = new DiscreteMarkovElementParam[s.length];
            for (int i = 0; i < s.length; i++) {
                // An element of another type fails here with a ClassCastException.
                phaseParams_myClone[i] = (DiscreteMarkovElementParam) s[i];
            }
        }
        if (local_extracted_parameters_are_set) {
            try {
                // Derived only when local values were stored; an inconsistent alphabet becomes a
                // NonParsableException.
                determineAlphabetInstanceAndAlphLengths(true);
            } catch (Exception e) {
                throw new NonParsableException(e.getMessage());
            }
        }
        // Takes the local alphabet from the inherited field, which the call above also sets when
        // it runs.
        alphabetInstance = alphabet;
        // The range check stays pending until the next synchronisation.
        extracted_parameters_have_right_values = false;
    }


    public String getXMLTAG() {
        return XMLTAG;
    }


    public int getNumberOfFreeConstructorParameters() {
        return 2;
    }


    /**
     * Makes sure that the local values are set, reading them from the parameter objects if
     * necessary.
     */
    protected void checkForLocalParameterRequest() throws Exception {
        if (!local_extracted_parameters_are_set) {
            // Throws if the parameter objects are unset or hold out-of-range values.
            if (!setExtractedParametersAndParameterContainerToRightContent()) {
                throw new Exception("Error in " + getXMLTAG() + ": the parameters are not set or not in the right range.");
            }
        }
    }


    /*
     * the element parameter sets as used by subclasses that hold a single element
     */

    public DiscreteMarkovElementParam[] getDiscreteMarkovElements() {
        // Returns the stored array itself, not a copy.
        return phaseParams_myClone;
    }

    public DiscreteMarkovElementParam getDiscreteMarkovElement(int i) {
        // Returns null for a missing array or an index past the end; a negative index still
        // throws.
        return phaseParams_myClone == null || i >= phaseParams_myClone.length ? null : phaseParams_myClone[i];
    }

    /**
     * Sets the element parameter sets; the phase becomes their number.
     */
    public void setDiscreteMarkovElements(DiscreteMarkovElementParam[] elements) throws Exception {
        // Stores the given array without copying and sets the phase to its size, leaving
        // length_local unchanged.
        phaseParams_myClone = elements;
        phase = elements.length;
        takeAlphabetAndAlphLengthsOfElements(true);
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
