package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * The parameters of one {@link DiscreteMarkovElement}: the initial (maximal) order, the equivalent
 * sample size, the alphabet and the index of the random variable whose conditional distribution
 * the element models. The local fields hold the values; the parameter list mirrors them.
 */
public class DiscreteMarkovElementParam extends ParameterSet {

    protected static final String XMLTAG = "DiscreteMarkovElementParam";

    public static final byte HOMOGENE = 0;
    public static final byte PHASED   = 1;

    protected byte my_initialOrder;
    protected double my_ess;
    protected int my_randVar_idx;

    protected AlphabetContainer alphabetInstance;

    /**
     * Creates an empty parameter set (used as template).
     */
    public DiscreteMarkovElementParam() {
        super();
    }

    public DiscreteMarkovElementParam(StringBuffer instanceParametersString) throws NonParsableException {
        super(instanceParametersString);
    }

    /**
     * @param initialOrder the maximal order of the element
     * @param ess the equivalent sample size
     * @param alphabet the (discrete) alphabet of the random variable
     * @param randVarIdx the index of the random variable
     * @throws Exception if a value is out of range
     */
    public DiscreteMarkovElementParam(byte initialOrder, double ess, AlphabetContainer alphabet, int randVarIdx) throws Exception {
        super();
        alphabetInstance = alphabet;
        setConstructorParameters(initialOrder, ess, randVarIdx);
        if (notAllGivenLocalParametersInRightRange()) {
            throw new Exception("Error in constructor of " + getXMLTAG() + ": some values of given parameters are not in right range"
                    + " (initial order and ess have to be non-negative, the random variable index too, the alphabet discrete).");
        }
    }

    protected void setConstructorParameters(byte initialOrder, double ess, int randVarIdx) {
        my_initialOrder = initialOrder;
        my_ess = ess;
        my_randVar_idx = randVarIdx;
    }

    protected boolean notAllGivenLocalParametersInRightRange() {
        return my_initialOrder < 0 || my_ess < 0 || my_randVar_idx < 0 || alphabetInstance == null || !alphabetInstance.isDiscrete();
    }

    protected void loadParameters() throws Exception {
        initParameterList();
        parameters.add(new SimpleParameter(DataType.BYTE, "initialOrder", "the maximal order of the Markov element", true));
        parameters.add(new SimpleParameter(DataType.DOUBLE, "ess", "the equivalent sample size", true));
        parameters.add(new SimpleParameter(DataType.INT, "randVarIdx", "the index of the modelled random variable", true));
        parameters.get(0).setValue(my_initialOrder);
        parameters.get(1).setValue(my_ess);
        parameters.get(2).setValue(my_randVar_idx);
    }

    public int getRandVar_Idx() throws Exception {
        return my_randVar_idx;
    }

    public int getDiscreteAlphabetLength() throws Exception {
        return (int) alphabetInstance.getAlphabetLengthAt(0);
    }

    public AlphabetContainer getAlphabet() {
        return alphabetInstance;
    }

    public int getInitialOrder() throws Exception {
        return my_initialOrder;
    }

    public double getESS() throws Exception {
        return my_ess;
    }

    public DiscreteMarkovElementParam clone() throws CloneNotSupportedException {
        return (DiscreteMarkovElementParam) super.clone();
    }

    public StringBuffer toXML() {
        StringBuffer buf = new StringBuffer();
        XMLParser.appendObjectWithTags(buf, (int) my_initialOrder, "initialOrder");
        XMLParser.appendObjectWithTags(buf, my_ess, "ess");
        XMLParser.appendObjectWithTags(buf, my_randVar_idx, "randVarIdx");
        XMLParser.appendObjectWithTags(buf, alphabetInstance, "alphabet");
        XMLParser.addTags(buf, XMLTAG);
        return buf;
    }

    protected void fromXML(StringBuffer rep) throws NonParsableException {
        rep = XMLParser.extractForTag(rep, XMLTAG);
        my_initialOrder = (byte) (int) XMLParser.extractObjectForTags(rep, "initialOrder", int.class);
        my_ess = XMLParser.extractObjectForTags(rep, "ess", double.class);
        my_randVar_idx = XMLParser.extractObjectForTags(rep, "randVarIdx", int.class);
        alphabetInstance = XMLParser.extractObjectForTags(rep, "alphabet", AlphabetContainer.class);
    }

    public String getXMLTAG() {
        return XMLTAG;
    }
}
