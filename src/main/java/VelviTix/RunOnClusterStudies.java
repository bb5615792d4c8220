/*
 * Trains a batch of three-state hidden Markov models on the full quantile-normalized profiles, one
 * model per run number, and saves each to its own file. Four command-line arguments drive it: the
 * chain order, an inclusive start and stop run number, and a flag that chooses either the
 * parsimonious model or the plain continuous model. Each iteration builds a fresh model and prior,
 * prints the model before and after training, and writes it under a file name carrying the order
 * and run number, so runs do not overwrite each other.
 */
package VelviTix;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class RunOnClusterStudies {

    public static void main(final String[] args) throws Exception {

        //Location of the case study
        String path = "/data/pdw-16/agpdw/analyst/CaseStudies/VelviTix/";

        
        //We use the quantile normalized data set
        AgilentDataLoader loader = new AgilentDataLoader(path + "VelviTixDataSet_QuantileNormalized.csv");

        //Settings: one transition class, order from the first argument, 3 states, 1 mixture component per state, 
        // initial means between -2 and 2

        int numberOfTransitionClasses 	  = 1;
        int orderOfHiddenMarkovChain 	  = Integer.parseInt(args[0]);
        
        int numberOfStates 		  	  	= 3;
        int numberOfMixCompPerState 	  	= 1;
        double minMean 					= -2;
        double maxMean 					= 2;
        double minSd 					= 0.5;
        double maxSd 					= 0.5;
        
        
        
    	// The range is inclusive: 1 and 5 train five models, and a start above the stop trains
    	// none.
    	int startNumber = Integer.parseInt(args[1]);
    	int stopNumber  = Integer.parseInt(args[2]);
        
        // Boolean.parseBoolean yields true only for the text true in any letter case, so any other
        // fourth argument selects the plain continuous model.
        boolean WELLEREN = Boolean.parseBoolean(args[3]);
        
        if(WELLEREN){
        	for(int i = startNumber; i <= stopNumber; i++){
        		
        	      ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(numberOfTransitionClasses, orderOfHiddenMarkovChain,
    		        		numberOfStates, numberOfMixCompPerState, minMean, maxMean, minSd, maxSd);
    		        

    				// The container's state count and its one component per state repeat
    				// numberOfStates and numberOfMixCompPerState and must change with them; the
    				// three calls below differ only in the state index and in their fourth to
    				// sixth arguments.
    				ContinuousEmissionPriorContainer emissionPrior = 
    					new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
    				emissionPrior.setPriorForMixtureComponent(0, 0, 1, -3.0, 100000, 10000, 0.0001);//State A
    				emissionPrior.setPriorForMixtureComponent(1, 0, 1,  0.0,  20000,  1000, 0.0001);//State B
    				emissionPrior.setPriorForMixtureComponent(2, 0, 1,  3.0, 100000, 20000, 0.0001);//State C

    				
    				
    				
    		        //Pseudocounts: 3 ^ (order + 1) + 1
    				double ess = Math.pow((double) numberOfStates, orderOfHiddenMarkovChain + 1) + 1;
    				
    		        //Second prior parameter of the parsimonious model
    				double ll = -5;
    				
    				System.out.println(hmm.toString());
    				// ess follows the pseudocount comment above: order 1 gives 3^2 + 1 = 10, and
    				// order 2 gives 28.
    				hmm.setPrior(ess, ll, emissionPrior);
    				hmm.parsimoniousMapTraining(loader.getProfiles(), 0.000000001, true);
    				System.out.println(hmm.toString());
    				hmm.saveToFile(path + "WELLEREN/WELLEREN" + orderOfHiddenMarkovChain+"_Init" + i + ".txt");
        	}
        }
        else{
        	for(int i = startNumber; i <= stopNumber; i++){
        		
      	      ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(numberOfTransitionClasses, orderOfHiddenMarkovChain,
  		        		numberOfStates, numberOfMixCompPerState, minMean, maxMean, minSd, maxSd);
  		        

  				ContinuousEmissionPriorContainer emissionPrior = 
  					new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
  				emissionPrior.setPriorForMixtureComponent(0, 0, 1, -3.0, 100000, 10000, 0.0001);//State A
  				emissionPrior.setPriorForMixtureComponent(1, 0, 1,  0.0,  20000,  1000, 0.0001);//State B
  				emissionPrior.setPriorForMixtureComponent(2, 0, 1,  3.0, 100000, 20000, 0.0001);//State C

  				
  				
  				
  		        //Pseudocounts: 3 ^ (order + 1) + 1
  				double ess = Math.pow((double) numberOfStates, orderOfHiddenMarkovChain + 1) + 1;
  				
  				System.out.println(hmm.toString());
  				// This branch has no second parsimony parameter, so setPrior takes only ess and
  				// the emission prior, and training uses mapTraining.
  				hmm.setPrior(ess, emissionPrior);
  				hmm.mapTraining(loader.getProfiles(), 0.000000001, true);
  				System.out.println(hmm.toString());
  				hmm.saveToFile(path + "HHMM/HHMM" + orderOfHiddenMarkovChain+"_Init" + i + ".txt");
        	}        	
        }
    }
}
