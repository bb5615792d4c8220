/*
 * Sets up and trains continuous hidden Markov models over normalized array profiles that
 * Barley_GFF_Loader reads from a GFF file. Each model method follows one fixed order. It defines
 * the states and a start distribution, derives the transition matrix with
 * getInitialTransitionMatrix and loads the data. It takes the inverse-gamma shape and scale from
 * the loader to set one shared initial standard deviation, fills the emission functions and their
 * priors, and attaches the priors with setPrior. It then prints, trains, saves and prints again.
 * main runs the three-state variant on one hard-coded data set.
 */
package ObbeRel;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class Barley_MixtureModel {

  public Barley_MixtureModel() {
    
  }  
  
  public static void main(String[] args) throws Exception {
    // type names the subdirectory below the data root and is also built into the output model
    // name; array is the file inside that subdirectory's NormalizedData folder.
    String type = "Betzes2_vs_3HL2";
    String array   = "64307502_QuantileNormalized.gff";
    
    BasicMixtureModel(type,array);
  }


  
  public static void BasicMixtureModel(String type, String expNumber) throws Exception {  
    //-----------------------------------------------------------------
    // Definition of model structure
    //-----------------------------------------------------------------
    String[] states                     = new String[]{"-","=","+"};
    int numberOfStates                  = states.length;
    // One mixture component per state, which matches the single emission function set per state
    // below and the component index 0 used in every prior.
    int[] numberOfMixtureComponentsPerState = new int[]{1,1,1};
    int orderOfHiddenMarkovChain        = 1;
    // The start probabilities also drive the transition matrix: with factor 0.01 the states get
    // self-transitions 0.9, 0.9875 and 0.9, so the middle state is the longest-lived.
    double[] startDistribution          = new double[]{1.0/10,8.0/10,1.0/10};
    
    
    double[][][] transitionMatrix       = getInitialTransitionMatrix(startDistribution,1.0/100);
    
    
    //-----------------------------------------------------------------
    // Load the data
    //-----------------------------------------------------------------
    String path = "/home/user/CaseStudies/Barley_ArrayCGH/Chromosome_GFF_Files/"+type+"/NormalizedData/";
    String file = expNumber;
    Barley_GFF_Loader dataLoader = new Barley_GFF_Loader(path+file);
    
    //-----------------------------------------------------------------
    // Define filenames for output
    //-----------------------------------------------------------------    
    String outputPath   = "/home/user/CaseStudies/Barley_ArrayCGH/DataAnalysis/Models/";
    // A second suffix is appended at save time, so the saved model ends up named, for example,
    // MixMod_Betzes2_vs_3HL2.txt_FullyTrained.txt.
    String model        = "MixMod_"+type+".txt";
    
    //-----------------------------------------------------------------
    // Setup initial parameters and priors
    //-----------------------------------------------------------------
    double shapeIG                     = dataLoader.getShapeOfInvertedGamma();
    double scaleIG                     = dataLoader.getScaleOfInvertedGamma();
    double[] means                      = new double[]{-2.5,0,2.5};                                        
    // The shared initial standard deviation is sqrt(scale/(shape+1)), and scale/(shape+1) is the
    // mode of an inverse-gamma distribution; every state starts with the same spread and differs
    // only in its mean of -2.5, 0 or 2.5.
    double sd                           = Math.pow(scaleIG/(shapeIG+1),0.5);
    double[] sds                        = new double[]{sd,sd,sd};
    
    
    // Emission indices 0, 1 and 2 follow the order of states, so index 0 is the "-" state.
    EmissionParameterContainer emissionFunctions       = new EmissionParameterContainer(numberOfStates);
                               emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
                               emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
                               emissionFunctions.setEmissionFunction(2, means[2], sds[2]);    
    
    ContinuousEmissionPriorContainer emissionPrior   = new ContinuousEmissionPriorContainer(numberOfStates,numberOfMixtureComponentsPerState);
                           // The two outer states share the same prior values, while the middle
                           // state has a smaller third numeric argument (50000 against 300000);
                           // each prior is centred on the same mean as that state's initial
                           // emission.
                           emissionPrior.setPriorForMixtureComponent(0,0,  1.0,    means[0],    300000.0,    10000.0,    1.0);                     
                           emissionPrior.setPriorForMixtureComponent(1,0,  1.0,    means[1],     50000.0,    10000.0,    1.0);                                          
                           emissionPrior.setPriorForMixtureComponent(2,0,  1.0,    means[2],    300000.0,    10000.0,    1.0);
    
    // A first-order chain over three states gives 3^2 + 1 = 10.
    double ess                         = Math.pow(3,orderOfHiddenMarkovChain+1)+1;   
    ContinuousParsimoniousHiddenMarkovModel hmm   = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain,states,startDistribution,transitionMatrix,emissionFunctions);
    double logTreePrior                = 0;
                     hmm.setPrior(ess,logTreePrior,emissionPrior);
    
    // Printing before and after training puts the initial and the fitted parameters side by side
    // on the console.
    System.out.println(hmm.toString());    
    hmm.parsimoniousMapTraining_CompleteClustering(dataLoader.getProfiles(),           0.001,         true);
    // Saving comes after training, so the file holds the fitted model.
    hmm.saveToFile(outputPath+model+"_FullyTrained.txt");
    System.out.println(hmm.toString());    
  }
  

  /**
   * Starts both states, "-/+" and "=", at mean 0 with the same spread, so at the start only their
   * priors tell them apart.
   */
  public static void TwoComponentMixtureModel(String type, String expNumber) throws Exception {  
    //-----------------------------------------------------------------
    // Definition of model structure
    //-----------------------------------------------------------------
    String[] states                     = new String[]{"-/+","="};
    int numberOfStates                  = states.length;
    int[] numberOfMixtureComponentsPerState = new int[]{1,1};
    int orderOfHiddenMarkovChain        = 1;
    // With factor 0.01 this gives self-transitions of 1 - 0.01/0.1 = 0.9 and 1 - 0.01/0.9 ≈
    // 0.9889.
    double[] startDistribution          = new double[]{1.0/10,9.0/10};    
    double[][][] transitionMatrix       = getInitialTransitionMatrix(startDistribution,1.0/100);
    
    
    //-----------------------------------------------------------------
    // Load the data
    //-----------------------------------------------------------------
    String path = "/home/user/CaseStudies/Barley_ArrayCGH/Chromosome_GFF_Files/"+type+"/NormalizedData/";
    String file = expNumber;
    Barley_GFF_Loader dataLoader = new Barley_GFF_Loader(path+file);
    
    //-----------------------------------------------------------------
    // Define filenames for output
    //-----------------------------------------------------------------    
    String outputPath   = "/home/user/CaseStudies/Barley_ArrayCGH/DataAnalysis/Models/";
    String model        = "MixMod_"+type+".txt";
    
    //-----------------------------------------------------------------
    // Setup initial parameters and priors
    //-----------------------------------------------------------------
    double shapeIG                     = dataLoader.getShapeOfInvertedGamma();
    double scaleIG                     = dataLoader.getScaleOfInvertedGamma();
                                              
    double[] means                      = new double[]{0,0};                                        
    double sd                           = Math.pow(scaleIG/(shapeIG+1),0.5);
    double[] sds                        = new double[]{sd,sd};
    
    
    EmissionParameterContainer emissionFunctions       = new EmissionParameterContainer(numberOfStates);
                               emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
                               emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
                            
    
    ContinuousEmissionPriorContainer emissionPrior   = new ContinuousEmissionPriorContainer(numberOfStates,numberOfMixtureComponentsPerState);
                           emissionPrior.setPriorForMixtureComponent(0,0,  1.0,    means[0],     10000.0,        1.0,    1.0);                     
                           // Both priors are centred at 0 and differ in the fourth numeric
                           // argument, 1.0 against 80000.0.
                           emissionPrior.setPriorForMixtureComponent(1,0,  1.0,    means[1],     10000.0,    80000.0,    1.0);                                          
                                                   
    
    // Two states and order 1 give 2^2 + 1 = 5.
    double ess                         = Math.pow(2,orderOfHiddenMarkovChain+1)+1;   
    ContinuousParsimoniousHiddenMarkovModel hmm   = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain,states,startDistribution,transitionMatrix,emissionFunctions);
    // Unlike in the three-state model, the tree prior passed to setPrior here is -1000000 instead
    // of 0.
    double logTreePrior                = -1000000;
                     hmm.setPrior(ess,logTreePrior,emissionPrior);
    
    System.out.println(hmm.toString());    
    hmm.parsimoniousMapTraining_CompleteClustering(dataLoader.getProfiles(),           30,         true);
    hmm.saveToFile(outputPath+model+"_TwoComp_FullyTrained.txt");
    System.out.println(hmm.toString());    
  }

  // Self-transitions get 1 - factor/startProbability, the remaining mass is shared equally among the other states
  protected static double[][][] getInitialTransitionMatrix(double[] startDistribution,double stateDurationScalingFactor) {
    // Rows are indexed by the current state i, and each row sums to one: the diagonal 1 - f/p_i
    // plus (N-1) equal shares of f/((N-1)p_i) add up to exactly 1. For p = {0.1, 0.8, 0.1} and f =
    // 0.01, row 0 is {0.9, 0.05, 0.05} and row 1 is {0.00625, 0.9875, 0.00625}.
    int N      = startDistribution.length;
    // The outer dimension has length one and wraps the single N by N matrix.
    double[][][] res = new double[1][N][N];
    for(int i=0,j;i<N;i++) 
      for(j=0;j<N;j++) 
        if(i==j) 
          res[0][i][j]     = 1.0-stateDurationScalingFactor/startDistribution[i];
        else 
          res[0][i][j]     = stateDurationScalingFactor/((N-1)*startDistribution[i]);        
    
    return res;
  }
}
