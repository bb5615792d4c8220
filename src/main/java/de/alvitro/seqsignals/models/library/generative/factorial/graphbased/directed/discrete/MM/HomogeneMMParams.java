/*
 * Holds the parameter set of a homogeneous Markov model, built on the phased parameter class with
 * the length kept at 1. It stores one start-probability type and a single discrete Markov element,
 * and mirrors them into parameter objects in slots 0, 1 and 2 of localParameterList.
 * putParamValuesIntoParameterObjects writes those slots, and
 * extractParamValuesFromParameterObjects reads them back through setConstructorParams.
 * setConstructorParams checks and stores the values, then settles the alphabet of the stored
 * element, fixes the length and refreshes the parameter objects last.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.ByteParameter;
import de.alvitro.seqsignals.platform.parameters.CompositeContainer;
import de.alvitro.seqsignals.platform.parameters.EnumParameter;
import de.alvitro.seqsignals.platform.parameters.Parameter;

/**
 * this class is for phased as well as for non-phased models (with length set to
 * 1).
 *
 *
 */
public class HomogeneMMParams
    extends PhasedMMParams {

  protected static final String XMLTAG = "HomogeneMMParams";

  /*
   * local parameters
   */
  protected byte start_prob_type;
  /*
   * constants for start_prob_type
   */
  public final static byte STARTPROB_AS_STATDIST_OF_CONDPROB = 0;
  /**
   * The valid start-probability types are exactly 0 and 1, and setConstructorParams rejects any
   * value outside this range.
   */
  public final static byte STARTPROB_BY_MARGINALISING_CONDPROB = 1;

  /**
   * Creates an instance for the given model class.
   *
   * @param modelClass the class of the model
   */
  public HomogeneMMParams(Class<? extends AbstractModel> modelClass){
    super();
  }

  /**
   * @param paramEstim the way of estimating the parameters
   * @param par the parameters of the Markov element
   * @param startProbType the type of the start probabilities
   * @throws Exception
   */
  public HomogeneMMParams(byte paramEstim,
      DiscreteMarkovElementParam par,
      byte startProbType) throws Exception{
    this();
    this.paramEstim = paramEstim;
    setConstructorParams(startProbType, turnIntoArray(par), (byte) 1);
    local_extracted_parameters_are_set = true;
  }

  /**
   * Wraps the given element into an array.
   * @param par DiscreteMarkovElementParam
   * @return DiscreteMarkovElementParam[]
   */
  private static DiscreteMarkovElementParam[] turnIntoArray(DiscreteMarkovElementParam par) {
  return new DiscreteMarkovElementParam[]{ par };
  }

  /**
   * The default constructor.
   */
  public HomogeneMMParams(){
    setModelType();
  }

  public HomogeneMMParams(StringBuffer s)
    throws NonParsableException{
    this();
  }

  /**
   * Set the parameters based on the constructor arguments. If there are free
   * parameters (parameters not fixed by this constructor) in HomogeneMMParams
   * (which currently is impossible), these have to be set to their default
   * here.
   *
   * @param startProbType
   * @param discreteMarkovElements
   * @param length
   * @throws Exception
   */
  protected void setConstructorParams(byte startProbType,
      DiscreteMarkovElementParam[] discreteMarkovElements,
      byte length) throws Exception{
    // This count is taken before anything is set and compared with the count afterwards. Both are
    // always 0 here, so the length is always set to 1 below.
    int i, numberOfFreeConstructorParameters = getNumberOfFreeConstructorParameters();

    // The lower bound 0 is STARTPROB_AS_STATDIST_OF_CONDPROB; a value of 2, for example, throws.
    if(startProbType < 0 || startProbType > STARTPROB_BY_MARGINALISING_CONDPROB){
      throw new Exception("Error in " + XMLTAG + ".setConstructorParams(): " +
          "You must specify startProbType as one of the HomogeneMMParams constant" +
          "(e.g. HomogeneMMParams.STARTPROB_AS_STATDIST_OF_CONDPROB");
    }
    else{
      start_prob_type = startProbType;
    }

    /*
     * set the discrete Markov elements
     */
    this.setDiscreteMarkovElements(discreteMarkovElements);
    // Runs on the element just stored, so that its alphabet and free flag are the ones taken.
    determineAlphabetInstanceAndAlphLengths(true);

    /*
     * set optional arguments as default
     */
    i = getNumberOfFreeConstructorParameters();
    if(i >= numberOfFreeConstructorParameters){
      this.setLength(1);
    }
    // Must come last so that the parameter objects get the checked values and the new length.
    putParamValuesIntoParameterObjects();
  }


  /**
   * Set the type of this model here; nothing to set for this class.
   */
  protected void setModelType(){
  }

  public void setLength(int length) throws Exception{
    // Only 1 is accepted. It sets both the start and the end index to 0 and makes a new parameter
    // list with length + 2 slots, one for each of the three parameter objects.
    if(length != 1){
      throw new Exception("Error in " + XMLTAG + ".setLength(): " +
          "length of an homogeneous model is fixed to 1");
    }
    else{
      startIndex = 0;
      endIndex = 0;
      localParameterList = new Parameter[length+2];
      loadParameters();
    }
  }

  /**
   *
   * @param index int
   * @throws ArrayIndexOutOfBoundsException
   * @return Parameter
   */
  public Parameter getParameterAt(int index){
    // There is no range check, so an index outside localParameterList throws
    // ArrayIndexOutOfBoundsException.
    return localParameterList[index];
  }

  /*
   *  protected methods
   */

  /**
   * clone.
   *
   * @return clone of this instance.
   * @throws CloneNotSupportedException Exceptionb
   */
  public HomogeneMMParams clone() throws CloneNotSupportedException{
    return (HomogeneMMParams) super.clone();
  }

  /**
   * Determines the alphabet, the instance of the given type of alphabet and the length of the alphbet from the
   * sequences currently in the data-structre.
   * @param tryAllTypesOfAlphabets boolean
   * @throws Exception
   */
  protected void determineAlphabetInstanceAndAlphLengths(boolean tryAllTypesOfAlphabets) throws Exception{
    // A one-element array, because a homogeneous model has exactly one Markov element, at index 0.
    DiscreteMarkovElementParam[] parList = new DiscreteMarkovElementParam[1];

    if(getDiscreteMarkovElement(0) == null){
      /*
       * if this is the first determining of the alphabet, we have
       * to create the element
       */
      parList[0] = new DiscreteMarkovElementParam();
      this.setDiscreteMarkovElements(parList);
    }

    getDiscreteMarkovElement(0).determineAlphabetInstanceAndAlphLengths(tryAllTypesOfAlphabets);

    // The free flag is only ever switched on here, when the element is free; it is never cleared.
    if(getDiscreteMarkovElement(0).isFree()){
      setFree(true);
    }
  }

  /**
   * Returns an instance comment; none for this class.
   * @return String
   */
  public String getInstanceComment(){
    return null;
  }

  /**
   * Returns the name of the Instance of this Class; none for this class.
   * @return String
   */
  public String getInstanceName(){
    return null;
  }

  /**
   * Signalizes whether this Class has default parameters or its parameters are set.
   * @return boolean always false
   */
  public boolean hasDefaultOrIsSet(){
    return false;
  }


  /**
   * sets the local parameters of this object according to the values given by the parameterObjects
   */
  protected void extractParamValuesFromParameterObjects() throws Exception{
    // Reads slot 0 as the start type, slot 1 as the element array and slot 2 as the length, the
    // same slots that putParamValuesIntoParameterObjects writes.
    setConstructorParams( ( (EnumParameter) getParameterAt(0)).getParamAsByte(),
              (DiscreteMarkovElementParam[]) ( (CompositeContainer) getParameterAt(1)).getParamAsObjectArray(),
              ( (ByteParameter) getParameterAt(2)).getParamAsByte());
  }


  /**
   * sets the local parameter objects according to the values of the local
   * primary parameter. If you change this method, don't forget to overwrite
   * extractParamValuesFromParameterObjects in the same way!
   */
  protected void putParamValuesIntoParameterObjects() throws Exception{
    ( (EnumParameter) getParameterAt(0)).setParamAsByte(start_prob_type);
    ( (CompositeContainer) getParameterAt(1)).setParamAsObject(this.getDiscreteMarkovElements());
    ( (ByteParameter) getParameterAt(2)).setParamAsByte( (byte) this.getLength());
  }

  /**
   * Checks for intancevariables to be in a valid range
   * @return boolean
   */
  protected boolean notAllGivenLocalParametersInRightRange(){
    return false;
  }


  protected void loadParameters() throws Exception{
    if(localParameterList == null){
      return;
    }
    localParameterList[0] = new EnumParameter(new String[]{"STARTPROB_AS_STATDIST_OF_CONDPROB",
        "STARTPROB_BY_MARGINALISING_CONDPROB"}, "startProbType", "the type of the start probabilities", true);
    localParameterList[1] = new CompositeContainer("discreteMarkovElements", "the parameters of the Markov element", true);
    localParameterList[2] = new ByteParameter("length", "the length of the model, fixed to 1", true);
  }

  /*
   * getters and setters
   */
  /**
   * Returns the {@link #start_prob_type}.
   *
   * @return start_prob_type
   * @throws Exception
   */
  public byte getStartProbType() throws Exception{
    // Reads the value from the parameter object in slot 0 rather than from start_prob_type, so it
    // reflects the last write into that object.
    return ( (EnumParameter) getParameterAt(0)).getParamAsByte();
  }

  /**
   * Returns the {@link #XMLTAG}
   *
   * @return XMLTAG
   */
  public String getXMLTAG(){
    return XMLTAG;
  }

  /*
   * constructor parameters
   */

  public int getNumberOfFreeConstructorParameters(){
    // With zero free constructor parameters, setConstructorParams always goes on to call
    // setLength(1).
    return 0;
  }

}
