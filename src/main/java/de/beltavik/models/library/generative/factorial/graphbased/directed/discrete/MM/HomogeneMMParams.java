package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.NonParsableException;
import de.beltavik.models.AbstractModel;
import de.beltavik.parameters.ParameterException;

/**
 * Parameter set of a {@link HomogeneMarkovModel}: one {@link DiscreteMarkovElementParam} of random
 * variable 0 that is used at every position, length 0 (any length can be scored) and the type of
 * the start distribution.
 */
public class HomogeneMMParams extends PhasedMMParams {

  protected static final String XMLTAG = "HomogeneMMParams";

  /** the start distribution is the stationary distribution of the conditional probabilities */
  public final static byte STARTPROB_AS_STATDIST_OF_CONDPROB = 0;
  /** the start distribution is obtained by marginalising the conditional probabilities */
  public final static byte STARTPROB_BY_MARGINALISING_CONDPROB = 1;

  protected HomogeneMMParams(Class<? extends AbstractModel> modelClass){
    super(modelClass, true);
  }

  public HomogeneMMParams(){
    this(HomogeneMarkovModel.class);
  }

  public HomogeneMMParams(StringBuffer s) throws NonParsableException{
    super(s);
  }

  /**
   * @param paramEstim the way of estimating the parameters
   * @param par the parameters of the element (random variable 0)
   * @param startProbType STARTPROB_AS_STATDIST_OF_CONDPROB or STARTPROB_BY_MARGINALISING_CONDPROB
   */
  public HomogeneMMParams(byte paramEstim, DiscreteMarkovElementParam par, byte startProbType) throws Exception{
    this(HomogeneMarkovModel.class, paramEstim, par, startProbType);
  }

  protected HomogeneMMParams(Class<? extends AbstractModel> modelClass, byte paramEstim, DiscreteMarkovElementParam par, byte startProbType) throws Exception{
    this(modelClass);
    if(startProbType < 0 || startProbType > STARTPROB_BY_MARGINALISING_CONDPROB){
      throw new ParameterException("Error in " + XMLTAG + ": " +
          "You must specify startProbType as one of the HomogeneMMParams constants" +
          " (e.g. HomogeneMMParams.STARTPROB_AS_STATDIST_OF_CONDPROB)");
    }
    start_prob_type = startProbType;
    setConstructorParams(paramEstim, 0, new DiscreteMarkovElementParam[]{ par });
    computeLocalAdditionalParametersAndSetDefaults();
    local_extracted_parameters_are_set = true;
    extracted_parameters_have_right_values = false;
    setExtractedParametersAndParameterContainerToRightContent();
    if(notAllGivenLocalParametersInRightRange()){
      throw new ParameterException("Error in constructor of " + getXMLTAG() + ": some values of given parameters are not in right range.");
    }
  }

  protected boolean notAllGivenLocalParametersInRightRange(){
    return super.notAllGivenLocalParametersInRightRange() || phase != 1 || length_local != 0;
  }

  public void setLength(int length) throws Exception{
    throw new Exception("Error in " + XMLTAG + ".setLength(): length of an homogeneous model is fixed to 0");
  }

  public HomogeneMMParams clone() throws CloneNotSupportedException{
    return (HomogeneMMParams) super.clone();
  }

  public String getInstanceName(){
    return "HomogeneMarkovModel";
  }

  public String getInstanceComment(){
    return "The ParameterSet <code>HomogeneMMParams</code> is used to initialize homogeneous Markov models.";
  }

  public String getXMLTAG(){
    return XMLTAG;
  }
}
