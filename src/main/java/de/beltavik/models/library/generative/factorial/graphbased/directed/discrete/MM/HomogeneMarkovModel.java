/*
 * Specialises the phased Markov model to the homogeneous case, where the length is held at 0:
 * setLength always throws and extractedLengthOK accepts only 0. Its parameter set is expected to
 * be a HomogeneMMParams, and the typed getters cast to that type. Training passes the same data
 * and weights to each Markov element, once for every phase the parameter set reports.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;

/**
 * A homogeneous Markov model, i.e. a phased Markov model whose length is fixed to 0.
 */
public class HomogeneMarkovModel extends PhasedMarkovModel{

  protected static final String XMLTAG = "HomogeneMarkovModel";

  /**
   * Creates a HomogeneMarkovModel from scratch.
   *
   * @param param HomogeneMMParams
   * @throws Exception
   */
  public HomogeneMarkovModel(HomogeneMMParams param) throws Exception{
    super(param);
  }

  /**
   * Creates a HomogeneMarkovModel from its XML-representation.
   *
   * @param rep a valid XMl-representation of this class
   * @throws NonParsableException if the given String is not a valid
   *                              XML-representation for this object
   */
  public HomogeneMarkovModel(StringBuffer rep) throws NonParsableException{
    super(rep);
  }

  /**
   * Returns the {@link #myParams} but with the correct type.
   *
   * @return myParams as HomogeneMMParams
   * @throws Exception
   */
  public HomogeneMMParams getCurrentHomogeneParameterSet() throws Exception{
    // Throws ClassCastException if myParams holds a parameter set of another type.
    return (HomogeneMMParams) myParams;
  }

  /**
   * A covariant clone.
   *
   * @return covariant clone.
   * @throws CloneNotSupportedException if the clone could not be created
   *
   */
  public HomogeneMarkovModel clone() throws CloneNotSupportedException{
    return (HomogeneMarkovModel)super.clone();
  }

  /**
   * Checks if the length is 0 for this Class.
   *
   * @param phase int phase that is given by the envelope class.
   * @return true if the length is 0, false otherwise
   */
  protected boolean extractedLengthOK(int phase){
    // Accepts only a stored length of exactly 0.
    if(length != 0)
      return false;
    else
      return true;
  }

  /**
   * Does not make any sense for this Class. Throws an Exception if you call.
   *
   * @param val int
   * @throws Exception
   */
  public void setLength(int val) throws Exception{

    throw new Exception("Error in " + this.getXMLTAG() + ".setLength(): " +
                        "length of an homogeneous model is fixed to 0");
  }

  /**
   * Returns the {@link #XMLTAG}
   *
   * @return XMLTAG
   */
  public String getXMLTAG(){
    return XMLTAG;
  }

  /**
   * Traines the phasesize of discrete Markov Elementes with the data and the weights
   *
   * @param data Sample that represents all the sequences trained with this.
   * @param weights double[]
   * @throws Exception
   */
  protected void trainMyDiscreteMarkovElements(Sample_2 data, double[] weights) throws Exception{
    // A null parameter set is rejected before any element is touched.
    if(myParams == null)
      throw new Exception("Error in " + this.getXMLTAG() + ".trainMyDiscreteMarkovElements(Sample data, double[] weight: " +
                          "parameterSet not set yet.");
    else{
                // Elements 0 to getPhase()-1 are each trained on the full data with the same
                // weights, so myDiscreteMarkovElements must hold at least that many entries.
                for (int i = 0; i < myParams.getPhase(); i++)
                        myDiscreteMarkovElements[i].train(data, weights);
    }
  }

  /**
   * @return the name of this instance.
   */
  public String getInstanceName(){
        // The name includes the maximal Markov order, for example HomogeneMarkovModel(2).
        return "HomogeneMarkovModel" + "(" + getMaximalMarkovOrder() +
                ")";

  }

  @Override
  public PhasedMMParams getCurrentParameterSet()
          throws Exception {
          // Overrides the phased getter, so callers that use the base type get the homogeneous
          // parameter set through the same cast.
          return getCurrentHomogeneParameterSet();
  }
}
