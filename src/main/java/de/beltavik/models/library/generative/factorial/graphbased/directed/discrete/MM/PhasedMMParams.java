/*
 * Holds the settings for a phased Markov model: the estimation type, the sequence length and one
 * element parameter set per random variable of the phase. From these it derives the alphabet
 * length of each variable and the alphabet of the whole sequence. Values live twice, in local
 * fields and in the inherited parameter list, and two flags track which side is current.
 * checkForLocalParameterRequest fills the fields from the list on first read when they are unset.
 * The constructors and fromXML set the fields first and then call
 * computeLocalAdditionalParametersAndSetDefaults. Subclasses change the model class, the element
 * template and the range check through protected methods.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Alphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.models.AbstractModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.BayesNetStructure;
import de.beltavik.parameters.ExpandableParameterSet;
import de.beltavik.parameters.InstanceParameterSet;
import de.beltavik.parameters.ParameterException;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.ParameterSetContainer;
import de.beltavik.parameters.SimpleParameter;

/**
 * Parameter set of a {@link PhasedMarkovModel}: the way of estimating the parameters, the length
 * of the modelled sequences and one {@link DiscreteMarkovElementParam} per random variable of the
 * phase. The local fields hold the values; the free parameters of the container (the estimation
 * type and the container of the element parameter sets) mirror them.
 */
public class PhasedMMParams extends InstanceParameterSet {

    /**
     * Tag wrapped around the XML form; toXML and fromXML use this constant directly rather than
     * getXMLTAG(), so a subclass object is written and read under this same tag.
     */
    protected static final String XMLTAG = "PhasedMMParams";

    /** number of random variables of one phase */
    protected int phase;
    /** length of the modelled sequences; 0 for a homogeneous model */
    protected int length_local;
    /** alphabet length of each random variable */
    protected int[] alphLengths;

    /**
     * Must be ML_PARAMESTIM, MP_PARAMESTIM or MAP_PARAMESTIM for
     * notAllGivenLocalParametersInRightRange to accept the set.
     */
    protected byte paramEstim;
    /**
     * PHASED or HOMOGENE from DiscreteMarkovElementParam, fixed by the protected constructor and
     * otherwise only replaced by fromXML.
     */
    protected byte modelType;
    /**
     * Set to NOSTARTPROB by the protected constructor; only fromXML assigns it otherwise.
     */
    protected byte start_prob_type;
    /**
     * Element sets in the order they were given, not ordered by random variable; each carries its
     * own random variable index, which the derived arrays use as their index.
     */
    protected DiscreteMarkovElementParam[] phaseParams_myClone;
    /**
     * Set by setBNSType to BayesNetStructure.NO_BNS here, unless fromXML reads another value.
     */
    protected byte BNS_type;

    /**
     * Alphabet of the whole sequence, built by computeLocalAdditionalParametersAndSetDefaults;
     * clone in this class does not copy it.
     */
    protected AlphabetContainer alphabetInstance;

    /** the class of the model; kept here as well, since it is restored from the own XML form */
    private Class<? extends AbstractModel> modelClass;

    /** true if the parameter container holds the values of the local fields */
    protected boolean extracted_parameters_have_right_values;
    /** true if the local fields are set */
    protected boolean local_extracted_parameters_are_set;

    /**
     * Accepted values of paramEstim; any other byte makes the range check fail.
     */
    public static final byte ML_PARAMESTIM = 0;
    public static final byte MP_PARAMESTIM = 1;
    public static final byte MAP_PARAMESTIM = 2;

    public static final byte NOSTARTPROB = 2;

    /**
     * @param instanceClass the class of the model
     * @param homogeneous whether the model is homogeneous (one element used at every position)
     */
    protected PhasedMMParams(Class<? extends AbstractModel> instanceClass, boolean homogeneous) {
        super(instanceClass);
        // Kept in a field so that getInstanceClass can report the class restored by fromXML.
        modelClass = instanceClass;
        modelType = homogeneous ? DiscreteMarkovElementParam.HOMOGENE : DiscreteMarkovElementParam.PHASED;
        start_prob_type = NOSTARTPROB;
    }

    public PhasedMMParams() {
        // Builds a non-homogeneous set for PhasedMarkovModel; subclasses pass their own model
        // class through the protected constructor.
        this(PhasedMarkovModel.class, false);
    }

    public PhasedMMParams(StringBuffer xml) throws NonParsableException {
        super(xml);
    }

    /**
     * @param paramEstim the way of estimating the parameters (ML, MP or MAP)
     * @param length the length of the modelled sequences, a multiple of the phase
     * @param phaseParams one parameter set per random variable of the phase
     */
    public PhasedMMParams(byte paramEstim, int length, DiscreteMarkovElementParam[] phaseParams) throws ParameterException, Exception {
        // this() fixes the model class and modelType before any value is stored.
        this();
        setConstructorParams(paramEstim, length, phaseParams);
        // Derives alphLengths and alphabetInstance from the element sets just stored.
        computeLocalAdditionalParametersAndSetDefaults();
        // Marks the fields as current and the parameter list as stale, so the next call pushes
        // paramEstim into the list instead of reading the list back.
        local_extracted_parameters_are_set = true;
        extracted_parameters_have_right_values = false;
        setExtractedParametersAndParameterContainerToRightContent();
        // The range check runs after derivation, so an out-of-range random variable index has
        // already failed with the message from computeLocalAdditionalParametersAndSetDefaults.
        if (notAllGivenLocalParametersInRightRange()) throw new ParameterException("Error in constructor of " + getXMLTAG()
                + ": some values of given parameters are not in right range.");
    }

    /**
     * Stores the values and sets the phase to the number of element sets. Each element set is
     * replaced by the result of its own clone method, so subclass element sets keep their subclass
     * type.
     */
    protected void setConstructorParams(byte paramEstim, int length, DiscreteMarkovElementParam[] phaseParams) throws Exception {
        this.paramEstim = paramEstim;
        this.length_local = length;
        this.phase = phaseParams.length;
        phaseParams_myClone = new DiscreteMarkovElementParam[phaseParams.length];
        for (int i = 0; i < phaseParams.length; i++) {
            phaseParams_myClone[i] = phaseParams[i].clone();
        }
        // These calls let subclasses adjust settings; here setModelType does nothing, because
        // modelType was already fixed by the protected constructor.
        setModelType();
        setBNSType();
    }

    /**
     * Derives the alphabet lengths and the alphabet of the whole sequence from the element
     * parameter sets.
     */
    protected void computeLocalAdditionalParametersAndSetDefaults() throws Exception {
        // alphLengths and alphs are indexed by random variable index, not by position in
        // phaseParams_myClone.
        alphLengths = new int[phase];
        Alphabet[] alphs = new Alphabet[phase];
        for (int i = 0; i < phase; i++) {
            int idx = phaseParams_myClone[i].getRandVar_Idx();
            // Each index must lie in [0, phase); otherwise a ParameterException stops the
            // derivation.
            if (idx < 0 || idx >= phase) {
                throw new ParameterException("Error in " + getXMLTAG() + ": random variable index " + idx + " is not in [0," + phase + ")");
            }
            alphLengths[idx] = phaseParams_myClone[i].getDiscreteAlphabetLength();
            alphs[idx] = phaseParams_myClone[i].getAlphabet().getAlphabetAt(0);
        }
        boolean same = true;
        for (int i = 1; i < phase; i++) {
            // These are reference comparisons. The sequence counts as having one alphabet only if
            // each element set uses the same container object as the first one, or random variable
            // i has the same alphabet object as variable 0. Equal but distinct objects count as
            // different.
            same &= phaseParams_myClone[i].getAlphabet() == phaseParams_myClone[0].getAlphabet() || alphs[i] == alphs[0];
        }
        // A length of 0 has no positions to assign, so the first element's container is used.
        if (same || length_local == 0) {
            alphabetInstance = phaseParams_myClone[0].getAlphabet();
        } else {
            // Position i gets the alphabet of random variable i % phase; for example, phase 3 and
            // length 6 give the assignment 0,1,2,0,1,2.
            int[] assignment = new int[length_local];
            for (int i = 0; i < length_local; i++) {
                assignment[i] = i % phase;
            }
            alphabetInstance = new AlphabetContainer(alphs, assignment);
        }
    }

    protected void setModelType() {
    }

    /**
     * A phased Markov model uses no learned Bayesian network structure.
     */
    protected void setBNSType() {
        BNS_type = BayesNetStructure.NO_BNS;
    }

    /**
     * Returns true as soon as a rule fails: the estimation type is outside ML, MP and MAP, there
     * are no element sets, or the length is negative or not a multiple of the phase. For example,
     * phase 3 with length 7 fails and length 0 passes.
     */
    protected boolean notAllGivenLocalParametersInRightRange() {
        if (paramEstim != ML_PARAMESTIM && paramEstim != MP_PARAMESTIM && paramEstim != MAP_PARAMESTIM) return true;
        if (phase < 1 || phaseParams_myClone == null) return true;
        if (length_local < 0 || length_local % phase != 0) return true;
        return false;
    }

    /**
     * Sets the local fields to the values of the parameter container.
     */
    protected void extractParamValuesFromParameterObjects() throws Exception {
        // Index 0 holds the estimation type and index 1 the container of element sets, the order
        // in which loadParameters adds them.
        paramEstim = ((Byte) parameters.get(0).getValue()).byteValue();
        ParameterSet container = (ParameterSet) parameters.get(1).getValue();
        // An absent or empty container leaves the current element sets and phase unchanged.
        if (container != null && container.getNumberOfParameters() > 0) {
            DiscreteMarkovElementParam[] pars = new DiscreteMarkovElementParam[container.getNumberOfParameters()];
            for (int i = 0; i < pars.length; i++) {
                pars[i] = (DiscreteMarkovElementParam) container.getParameterAt(i).getValue();
            }
            // The element sets from the list are stored as they are, without cloning.
            phaseParams_myClone = pars;
            phase = pars.length;
        }
    }

    /**
     * Sets the parameter container to the values of the local fields.
     */
    protected void putParamValuesIntoParameterObjects() throws Exception {
        // The list is built on demand when it is missing or holds fewer than the two free
        // parameters.
        if (parameters == null || parameters.size() < getNumberOfFreeConstructorParameters()) {
            loadParameters();
        }
        // Only the estimation type is written back; index 1 keeps whatever loadParameters or
        // earlier calls put there.
        parameters.get(0).setValue(paramEstim);
    }

    /**
     * Brings the local fields and the parameter container into line.
     * @return true if both hold the same values afterwards
     */
    protected boolean setExtractedParametersAndParameterContainerToRightContent() throws Exception {
        // If the fields are current, they are pushed into the list when it is stale. Otherwise the
        // list is read, alphLengths and the alphabet are derived, and the fields are marked
        // current. Either way, both sides count as matching afterwards and the method returns
        // true.
        if (local_extracted_parameters_are_set) {
            if (!extracted_parameters_have_right_values) {
                putParamValuesIntoParameterObjects();
            }
        } else {
            extractParamValuesFromParameterObjects();
            computeLocalAdditionalParametersAndSetDefaults();
            local_extracted_parameters_are_set = true;
        }
        extracted_parameters_have_right_values = true;
        return true;
    }

    /**
     * Makes sure that the local fields are set before they are read.
     */
    protected void checkForLocalParameterRequest() throws Exception {
        if (!local_extracted_parameters_are_set) {
            setExtractedParametersAndParameterContainerToRightContent();
        }
    }

    /**
     * Reads the field without the lazy fill, relying on the constructor or fromXML to have set it;
     * getStartProbType, getLength and getAlphabet do the same.
     */
    public byte getModelType() throws Exception {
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

    public byte getStartProbType() throws Exception {
        return start_prob_type;
    }

    /**
     * Returns the stored object itself, so changes by the caller alter this set; an index outside
     * the array throws ArrayIndexOutOfBoundsException.
     */
    public DiscreteMarkovElementParam getRefToMarkovElementParamAt(int i) throws Exception {
        checkForLocalParameterRequest();
        return phaseParams_myClone[i];
    }

    /**
     * Checked variant that hands out a clone and leaves the stored set untouched.
     */
    public DiscreteMarkovElementParam getMarkovElementParamAt(int i) throws Exception {
        checkForLocalParameterRequest();
        if (i < 0 || i > phaseParams_myClone.length - 1) throw new Exception("Error in " + getXMLTAG()
                + ".getMarkovElementParamAt(): given idx not in right range");
        return phaseParams_myClone[i].clone();
    }

    /**
     * @return the index of the random variable of the element parameter set at position pMCIdx
     */
    public int getRandVar_Idx(int pMCIdx) throws Exception {
        checkForLocalParameterRequest();
        return phaseParams_myClone[pMCIdx].getRandVar_Idx();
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
        return length_local;
    }

    public AlphabetContainer getAlphabet() {
        return alphabetInstance;
    }

    /**
     * @return the initial order of the element parameter set of the given random variable
     */
    public int getInitialOrderForPhase(int randVar_idx) throws Exception {
        // Linear search by random variable index: the first matching set wins, and a missing index
        // throws.
        checkForLocalParameterRequest();
        for (int i = 0; i < phaseParams_myClone.length; i++) {
            if (phaseParams_myClone[i].getRandVar_Idx() == randVar_idx) return phaseParams_myClone[i].getInitialOrder();
        }
        throw new Exception("Error in " + getXMLTAG() + ".getInitialOrderForPhase(): no parameter set for random variable " + randVar_idx);
    }

    /**
     * Maps each random variable index in randVar_deps to its alphabet length; for example,
     * alphLengths {4,4,2} and deps {0,2} give {4,2}.
     */
    public int[] getAlphLengthsForRandVarDeps(byte[] randVar_deps) throws Exception {
        checkForLocalParameterRequest();
        int[] ret = new int[randVar_deps.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = alphLengths[randVar_deps[i]];
        }
        return ret;
    }

    /**
     * Multiplies those lengths, giving 8 in the example above; an empty dependency array gives 1.
     */
    public int getProdAlphLengthsForRandVarDeps(byte[] randVar_deps) throws Exception {
        int[] l = getAlphLengthsForRandVarDeps(randVar_deps);
        int ret = 1;
        for (int i = 0; i < l.length; i++) {
            ret *= l[i];
        }
        return ret;
    }

    public String getInstanceName() {
        return "PhasedMarkovModel";
    }

    public String getInstanceComment() {
        return "The ParameterSet <code>PhasedMMParams</code> is used to initialize phased Markov models: one "
                + "<code>DiscreteMarkovElement</code> per random variable of the phase, each of its own order.";
    }

    /**
     * Copies alphLengths and clones each element set, so the copy can change them without
     * affecting this set.
     */
    public PhasedMMParams clone() throws CloneNotSupportedException {
        PhasedMMParams clone = (PhasedMMParams) super.clone();
        if (alphLengths != null) clone.alphLengths = alphLengths.clone();
        if (phaseParams_myClone != null) {
            clone.phaseParams_myClone = new DiscreteMarkovElementParam[phaseParams_myClone.length];
            for (int i = 0; i < phaseParams_myClone.length; i++) {
                clone.phaseParams_myClone[i] = phaseParams_myClone[i].clone();
            }
        }
        return clone;
    }

    /**
     * initParameterList starts the list, then index 0 (estimation type) and index 1 (the element
     * container from loadMyPhaseParams) are added. extractParamValuesFromParameterObjects and
     * getNumberOfFreeConstructorParameters rely on this order and count.
     */
    protected void loadParameters() throws Exception {
        initParameterList();
        parameters.add(new SimpleParameter(DataType.BYTE, "paramEstim", "Determines the way of estimating the parameters "
                + "(PhasedMMParams.ML_PARAMESTIM, PhasedMMParams.MP_PARAMESTIM or PhasedMMParams.MAP_PARAMESTIM)", true));
        loadMyPhaseParams();
    }

    /**
     * Subclasses override this to put their own element template into the container.
     */
    protected void loadMyPhaseParams() {
        parameters.add(new ParameterSetContainer("ParameterSetContainer", "contains the DiscreteMarkovElementParameterSets",
                new ExpandableParameterSet(new DiscreteMarkovElementParam(), "DiscreteMarkovElementParam",
                        "used to instantiate a single DiscreteMarkovElement")));
    }

    /**
     * The new length must be a multiple of the phase: phase 3 accepts 9 and rejects 10. The
     * alphabet is then rebuilt for the new positions.
     */
    public void setLength(int length) throws Exception {
        checkForLocalParameterRequest();
        if (length % phase != 0) throw new Exception("Error in " + getXMLTAG() + ".setLength(): length is no multiple of the phase");
        length_local = length;
        computeLocalAdditionalParametersAndSetDefaults();
    }

    /**
     * Writes the class name, the byte settings as ints and the count of element sets, then each
     * set under phaseParam0, phaseParam1 and so on. alphLengths and alphabetInstance are left out,
     * since fromXML derives them again.
     */
    public StringBuffer toXML() {
        StringBuffer buf = new StringBuffer();
        XMLParser.appendObjectWithTags(buf, getInstanceClass().getName(), "instanceClass");
        XMLParser.appendObjectWithTags(buf, (int) paramEstim, "paramEstim");
        XMLParser.appendObjectWithTags(buf, length_local, "length");
        XMLParser.appendObjectWithTags(buf, (int) modelType, "modelType");
        XMLParser.appendObjectWithTags(buf, (int) start_prob_type, "startProbType");
        XMLParser.appendObjectWithTags(buf, (int) BNS_type, "BNSType");
        int n = phaseParams_myClone == null ? 0 : phaseParams_myClone.length;
        XMLParser.appendObjectWithTags(buf, n, "numberOfPhaseParams");
        for (int i = 0; i < n; i++) {
            XMLParser.appendObjectWithTags(buf, phaseParams_myClone[i], "phaseParam" + i);
        }
        XMLParser.addTags(buf, XMLTAG);
        return buf;
    }

    protected void fromXML(StringBuffer xml) throws NonParsableException {
        xml = XMLParser.extractForTag(xml, XMLTAG);
        try {
            // Restores the model class by name; asSubclass requires it to extend AbstractModel.
            modelClass = Class.forName(XMLParser.extractObjectForTags(xml, "instanceClass", String.class)).asSubclass(AbstractModel.class);
        } catch (ClassNotFoundException e) {
            throw new NonParsableException(e.getMessage());
        }
        paramEstim = (byte) (int) XMLParser.extractObjectForTags(xml, "paramEstim", int.class);
        length_local = XMLParser.extractObjectForTags(xml, "length", int.class);
        modelType = (byte) (int) XMLParser.extractObjectForTags(xml, "modelType", int.class);
        start_prob_type = (byte) (int) XMLParser.extractObjectForTags(xml, "startProbType", int.class);
        BNS_type = (byte) (int) XMLParser.extractObjectForTags(xml, "BNSType", int.class);
        // The count written by toXML sizes the array, and the phase follows from it.
        phaseParams_myClone = new DiscreteMarkovElementParam[XMLParser.extractObjectForTags(xml, "numberOfPhaseParams", int.class)];
        for (int i = 0; i < phaseParams_myClone.length; i++) {
            phaseParams_myClone[i] = XMLParser.extractObjectForTags(xml, "phaseParam" + i, DiscreteMarkovElementParam.class);
        }
        phase = phaseParams_myClone.length;
        // Derivation errors are rethrown as NonParsableException.
        try {
            computeLocalAdditionalParametersAndSetDefaults();
        } catch (Exception e) {
            throw new NonParsableException(e.getMessage());
        }
        // The fields are now current, while the parameter list does not yet hold their values.
        local_extracted_parameters_are_set = true;
        extracted_parameters_have_right_values = false;
    }

    /**
     * Returns the stored class rather than asking the superclass, so the class read by fromXML is
     * the one reported.
     */
    public Class<? extends AbstractModel> getInstanceClass() {
        return modelClass;
    }

    public String getXMLTAG() {
        return XMLTAG;
    }

    /**
     * Matches the two entries added by loadParameters.
     */
    public int getNumberOfFreeConstructorParameters() {
        return 2;
    }
}
