package de.alvitro.seqsignals.models.HiddenMarkovModels.continuous;

import de.alvitro.seqsignals.models.HiddenMarkovModels.ContextMatrix;

/**
 * A container for the prior parameters (for each state and mixture component) of continuous emissions.
 * All parameters are stored directly in an array with five values per mixture component
 * (mixture weight, mean, scaling factor for the variance of the mean, shape and scale of the
 * inverted gamma distribution); the setter and getters are provided for convenience.
 * 
 */
public class ContinuousEmissionPriorContainer {
  
  private int numberOfStates;
  
  private int[] numberOfMixtureComponentsPerState;
  
  // dimension: (number of states) x (5*numberOfMixtureComponentsPerState)
  private double[][] priorComponents;
  
  
  /**
   * a simple constructor: all priors will be set to 0.0.
   * 
   * @param numberOfStates the number of states of the HMM ((C)HMM)
   * @param numberOfMixtureComponentsPerState the number of mixture components per state
   */
  public ContinuousEmissionPriorContainer(int numberOfStates, int[] numberOfMixtureComponentsPerState) {
    this.numberOfStates = numberOfStates;
    
    this.numberOfMixtureComponentsPerState = numberOfMixtureComponentsPerState.clone();
    
    this.priorComponents = new double[this.numberOfStates][];
    for (int i=0; i < this.numberOfStates; i++) {
      this.priorComponents[i] = new double[this.numberOfMixtureComponentsPerState[i]*5];
    }
  }
  
  
  /**
   * As a constructor this method transforms a simple ContextMatrix into this container format.
   * Each row of the ContextMatrix holds five prior parameters per mixture component of one state.
   * 
   * 
   * @param priorForLandeRen the ContextMatrix with the prior parameters
   */
  public ContinuousEmissionPriorContainer(ContextMatrix priorForLandeRen) {
    this.numberOfStates = priorForLandeRen.getNumberOfRows();
    
    numberOfMixtureComponentsPerState = new int[this.numberOfStates];
    int[] rowDimensions = priorForLandeRen.getRowDimensions();
    
    for (int i=0; i < this.numberOfStates; i++) {
      this.numberOfMixtureComponentsPerState[i] = rowDimensions[i] / 5;
    }
    
    this.priorComponents = priorForLandeRen.getContextMatrix();
  }
  
  
  
  public void setPriorForMixtureComponent(int state, int mixtureComponent, double aprioriMixtureWeight, double aprioriMean, double scalingFactorForVarianceOfAprioriMean, 
      double shapeOfInvertedGammaDistribution, double scaleOfInvertedGammaDistribution) {
    
    int offset = mixtureComponent*5;
    
    this.priorComponents[state][offset] = aprioriMixtureWeight;
    this.priorComponents[state][offset+1] = aprioriMean;

    this.priorComponents[state][offset+2] = scalingFactorForVarianceOfAprioriMean;
    this.priorComponents[state][offset+3] = shapeOfInvertedGammaDistribution;
    this.priorComponents[state][offset+4] = scaleOfInvertedGammaDistribution;
  }
  
  
  public double getPriorForMixtureWeight(int state, int mixtureComponent) {
    int offset = mixtureComponent*5;
    return this.priorComponents[state][offset];
  }
  
  
  public double getPriorForMean(int state, int mixtureComponent) {
    int offset = mixtureComponent*5;
    return this.priorComponents[state][offset+1];
  }
  
  
  public double getPriorForScalingTheVarianceOfMean(int state, int mixtureComponent) {
    int offset = mixtureComponent*5;
    return this.priorComponents[state][offset+2];
  }

  
  public double getPriorForShapeOfInvertedGammaDistribution(int state, int mixtureComponent) {
    int offset = mixtureComponent*5;
    return this.priorComponents[state][offset+3];
  }
  
  
  public double getPriorForScaleOfInvertedGammaDistribution(int state, int mixtureComponent) {
    int offset = mixtureComponent*5;
    return this.priorComponents[state][offset+4];
  }
  
  
  /**
   * This method calculates the sum of prior values for mixture weights for one state.
   * 
   * 
   * @param state state of interest
   * @return sum of prior values for mixture compoonents for the state of interest
   */
  public double getSumOfPriorForMixtureWeights(int state) {
    
    double sumOfMixtureWeights = 0;
    
    for (int i=0; i < this.numberOfMixtureComponentsPerState[state]; i++) {
      sumOfMixtureWeights += getPriorForMixtureWeight(state, i);
    }
    
    return sumOfMixtureWeights;
  }
  
  
  /**
   * Returns the prior parameters of this container as a ContextMatrix.
   * 
   * @return prior parameters in the format of a simple ContexMatrix
   */
  public ContextMatrix transformPriorContainerForLandeRenToContextMatrix() {
    return new ContextMatrix(this.priorComponents);
  }
  
}
