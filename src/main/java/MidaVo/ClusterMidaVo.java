/*
 * Runs in one of two modes chosen by the first argument. When it is true, a trained HMM is loaded
 * from file and Viterbi paths are computed for the original CGH profiles and for 100 permuted
 * copies. Segment scores are written for both, and a PValueCalculator followed by a significance
 * table turns them into annotation files. When it is false, a three-state model ("-", "=", "+") is
 * built from arguments 2 to 7, MAP-trained on the profiles, saved under a name that encodes those
 * parameters, and used for Viterbi annotation and segmentation tables. Both modes share the data
 * set name and the CGHDataLoader.
 */
package MidaVo;

import WelteLix.ABanaeiWelteLix;
import WelteLix.CGHAnnotator;
import WelteLix.CGHDataLoader;
import WelteLix.PValueCalculator;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class ClusterMidaVo{
	
	public static void main(String[] args) throws Exception {
		
		// args[0] selects both the directory pair and the mode. The annotation mode needs three
		// arguments, and the training mode needs eight.
		boolean cluster		= Boolean.parseBoolean(args[0]);
		
		
		String dataSetName 	= args[1];
		/** file name without the .gff extension, used to name the output files */
		String dataSetNumber= dataSetName.split(".gff")[0];
		
		
		String dataPath		= "";
		String outputPath	= "";
		if(cluster) {
			dataPath	= "/data/pdw-16/agpdw/analyst/dataSets/ABanaeiCaseStudy2/RawData/";
			outputPath	= "/data/pdw-16/agpdw/analyst/dataSets/ABanaeiCaseStudy2/Analysis/";
		}else {
			dataPath	= "/home/analyst/CaseStudies/ABanaeiCaseStudy2/RawData/";
			outputPath	= "/home/analyst/CaseStudies/ABanaeiCaseStudy2/Analysis/";		
		}		
		
		CGHDataLoader loader= new CGHDataLoader(dataPath + dataSetName);

		
		/** use HMM for annotation */
		if(cluster) {
			
			int numberOfPermutations 	= 100;
			float pValueThreshold 		= (float)0.01;
			
			/** file name of the trained HMM */
			String HMMFile 			= outputPath +"/HMM/" + args[2];
			ContinuousHiddenMarkovModel hmm	= new ContinuousHiddenMarkovModel(HMMFile);
			
			/** get Viterbi paths for the original data */
			Sample_2 orgData = loader.getProfiles();
			// Each table writer gets the Viterbi paths together with the same Sample_2, so each
			// path must line up with its profile.
			StateSequence[] viterbiPaths = hmm.viterbi(orgData);
			
			/** write segmentation table for original data */
			CGHAnnotator.ViterbiSegmentsTable(orgData , loader.getProbeLocations() , viterbiPaths , 0 , outputPath + "Score/Segments/Seg_" + dataSetNumber + ".txt");
			CGHAnnotator.ExtendedViterbiSegmentsTable(orgData , loader.getProbeLocations() , viterbiPaths , outputPath + "Score/Segments/Seg_Extended_" + dataSetNumber + ".txt");
			
			
			/** calculate scores for original data */
			CGHAnnotator.NullHypothesisBasedOnViterbiSegments(orgData , viterbiPaths ,  new String[]{ outputPath + "Score/OrgScores/Loss_" + dataSetNumber + ".txt" , outputPath + "Score/OrgScores/Gain_" + dataSetNumber + ".txt" }, false);
			
			/** calculate score for permuted data */
			boolean firstIteration = true;
			// Each iteration draws a new permutation from the loader and decodes it with the same
			// fixed model, which builds a set of scores from permuted data.
			for(int i=0 ; i<numberOfPermutations ; i++){
				Sample_2 permData = loader.getPermutedProfiles();
				StateSequence[] viterbiPathsForPermuted = hmm.viterbi(permData);
				// Every permutation call writes to the same two file names. The final flag is
				// false only on the first permutation and true afterwards, so the first call is
				// handled differently from the rest. The call for the original data also passes
				// false, but it uses separate files.
				if(firstIteration){
					CGHAnnotator.NullHypothesisBasedOnViterbiSegments(permData , viterbiPathsForPermuted , new String[]{ outputPath + "Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt" , outputPath + "Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt" }, false);
					firstIteration = false;
				}else{
					CGHAnnotator.NullHypothesisBasedOnViterbiSegments(permData , viterbiPathsForPermuted , new String[]{ outputPath + "Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt" , outputPath + "Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt" }, true);
				}
			}
			
			// The object is not kept. The constructor receives the score directory, the data set
			// name and the 0.01 threshold, and it runs before the table call that takes the
			// PValueLists directory under the same score path.
			new PValueCalculator(outputPath + "Score/" ,  dataSetNumber , pValueThreshold);
			
			CGHAnnotator.SignalMapSignificantViterbiSegmentsTable(outputPath + "Score/PValueLists/" , dataSetNumber , outputPath + "Score/ViterbiAnnotation/");
			
			
		}else{
		
			/** use HMM for training */
			double meanMinus			= Double.parseDouble(args[2]);
			double scaleApMeanMinus	 	= Double.parseDouble(args[3]);
			double shapeOfStdMinus	 	= Double.parseDouble(args[4]);
			double meanPlus				= Double.parseDouble(args[5]);
			double scaleApMeanPlus	 	= Double.parseDouble(args[6]);
			double shapeOfStdPlus	 	= Double.parseDouble(args[7]);
			
			int orderOfHiddenMarkovChain	= 1;
			String[] states				= new String[]{"-" , "=" , "+"};
			double[] means 				= new double[]{ meanMinus , 0.0 , meanPlus};
			double[] sds 				= new double[]{ 1 , 1 , 0.5}; 
			EmissionParameterContainer emissionFunctions	= new EmissionParameterContainer(3);
			emissionFunctions.setEmissionFunction(0 , means[0] , sds[0]);
			emissionFunctions.setEmissionFunction(1 , means[1] , sds[1]);
			emissionFunctions.setEmissionFunction(2 , means[2] , sds[2]);
									
			double proportionOfLoss		= 0.20;
			double proportionOfGain		= 0.05;
			// Start probabilities follow the order of states: 0.20 loss, 1 - 0.20 - 0.05 = 0.75
			// neutral, and 0.05 gain, which sum to 1.
			double[] startDistribution 	= new double[]{proportionOfLoss , 1.0 - proportionOfLoss - proportionOfGain, proportionOfGain};
						
			double scale = 0.025;
			// The transition matrix is built from the same loss and gain proportions and the scale
			// 0.025.
			double[][][] transitionMatrix		 	= ABanaeiWelteLix.getInitialTransitionMatrix(proportionOfLoss, proportionOfGain, scale);
			ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain , states , startDistribution , transitionMatrix , emissionFunctions);
			
			ContinuousEmissionPriorContainer emissionPrior	= new ContinuousEmissionPriorContainer(3 , new int[]{1,1,1});
			// Prior components 0 and 2 take their mean and two further parameters from the command
			// line, while the middle state keeps a fixed mean of 0.0.
			emissionPrior.setPriorForMixtureComponent(0,0,1.0,meanMinus,scaleApMeanMinus,shapeOfStdMinus,0.0001);
			emissionPrior.setPriorForMixtureComponent(1,0,1.0,0.0,1000.0,1.0,0.0001);
			emissionPrior.setPriorForMixtureComponent(2,0,1.0,meanPlus,scaleApMeanPlus,shapeOfStdPlus,0.0001);
			
			double ess = 10;
			// The prior with ess 10 is set before mapTraining so that it is in place for training.
			hmm.setPrior(ess , emissionPrior);
						
			Sample_2 data = loader.getProfiles();
		
			// Printing before and after training shows the initial and the trained parameters.
			System.out.println(hmm.toString());
			
			hmm.mapTraining(data , 0.001 , true);

			System.out.println(hmm.toString());
			
			// The file name joins every prior argument and the full data set name, extension
			// included.
			hmm.saveToFile(outputPath + "HMM/HMM_" + "MM_" + meanMinus + "_SM" + scaleApMeanMinus + "_SSM" + shapeOfStdMinus + "MP_" + meanPlus + "_SP" + scaleApMeanPlus + "_SSP" + shapeOfStdPlus + dataSetName);
			
			/** write Viterbi annotation and segmentation tables for original data */
			CGHAnnotator.SignalMapViterbiAnnotationTable(data , loader.getProbeLocations() , hmm.viterbi(data) , outputPath + "Score/ViterbiAnnotation/VibAnno_" + dataSetNumber + ".txt" , dataSetName);
			CGHAnnotator.SignalMapViterbiSegmentsTable(data , loader.getProbeLocations() , hmm.viterbi(data) , false , 5 , outputPath + "Score/ViterbiAnnotation/Seg_" + dataSetNumber + ".txt" , dataSetName);
		}
		
	}
}
