/*
 * Parses command-line flags, loads a CGH dataset, and either trains a three-state continuous HMM
 * or scores permuted profiles against a stored model to build null-hypothesis scores. The
 * arguments are the cluster flag and the permuted flag. After them come either the permutation
 * count and the dataset file, or just the dataset file. The cluster flag picks the input and
 * output roots, and all modelling runs only when it is false. Training saves the model and writes
 * Viterbi annotation and segment tables, while the permutation branch writes original and null
 * loss and gain scores.
 */
package MidaVo;

import WelteLix.ABanaeiWelteLix;
import WelteLix.CGHAnnotator;
import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class ABanaeiMidaVoRep1 {

	public static void main(String[] args) throws Exception {
		
		
		//Specify Dataset Types
		boolean cluster = Boolean.parseBoolean(args[0]);
		boolean permuted = Boolean.parseBoolean(args[1]);
		int numberOfPermutations = 1;
		String dataSetName = "";
		if(permuted){
			numberOfPermutations = Integer.parseInt(args[2]);
			dataSetName = args[3];
		}else{
			dataSetName = args[2];
		}
		// split takes a regular expression in which '.' matches any character, so "12.gff" yields
		// "12"; a name with no match is kept whole.
		String dataSetNumber = dataSetName.split(".gff")[0];

		
		String dataPath = "";
		String outputPath = "";
		
		if(cluster){
			dataPath =  "/data/pdw-16/agpdw/analyst/dataSets/CollabCaseStudy2/RawData/";
			outputPath = "/data/pdw-16/agpdw/analyst/dataSets/CollabCaseStudy2/Analysis/";
		}else{
			dataPath =  "/home/analyst/CaseStudies/CollabCaseStudy2/RawData/";
			outputPath = "/home/analyst/CaseStudies/CollabCaseStudy2/Analysis/";
		}
		
		
		CGHDataLoader loader = new CGHDataLoader(dataPath + dataSetName);
		

		if(!cluster){
			
			
			//Model Setup
			int orderOfHiddenMarkovChain = 1;
			String states[] = {"-","=","+"};
			// States are indexed as -, =, + to line up with these means and deviations, so loss
			// starts below zero and gain above it with a narrower spread.
			double means[]={-1.0,0.0,2.0};
			double sds[]={1.0,1.0,0.5};
			EmissionParameterContainer emissionFunctions=new EmissionParameterContainer(3);
			emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
			emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
			emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
			
			
			//Initial Setup of Prior Parameters
			double proportionOfLoss = 0.2;
			double proportionOfGain = 0.05;			
			double[] startDistribution = new double[3];
			startDistribution[0] = proportionOfLoss;
			startDistribution[2] = proportionOfGain;
			// The neutral state takes the remainder, 1 - 0.2 - 0.05 = 0.75, so the start vector
			// sums to one.
			startDistribution[1] = 1 - startDistribution[0] - startDistribution[2];
			
			double scale = 0.025;
			double[][][] transitionMatrix = ABanaeiWelteLix.getInitialTransitionMatrix(proportionOfLoss, proportionOfGain, scale);
			
			//Training
			if(permuted){
				//Perform Permutation Training
				
				for(int i = 0; i < numberOfPermutations; i++){
					
					// The model is reloaded from the same fixed file on every pass rather than
					// trained here, so that file must already exist.
					ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel("/home/analyst/CaseStudies/CollabCaseStudy/Analysis/HMM/HMM_" + dataSetNumber + "_unavg_segMNT.txt");
					// Each pass draws a fresh permutation, and only these permuted profiles feed
					// the H0 score files.
					Sample_2 data = loader.getPermutedProfiles();
					
					// The first pass also scores the unpermuted profiles once and passes false so
					// the files start fresh; later passes pass true, stacking one block of null
					// scores per permutation.
					if(i == 0){
						//Write the original scores and the null hypothesis scores for the first run
						CGHAnnotator.NullHypothesisBasedOnViterbiSegments(loader.getProfiles(), hmm.viterbi(loader.getProfiles()), new String[]{outputPath + "Score/OrgScores/Loss_" + dataSetNumber + ".txt",outputPath + "Score/OrgScores/Gain_" + dataSetNumber + ".txt"}, false);
						CGHAnnotator.NullHypothesisBasedOnViterbiSegments(data, hmm.viterbi(data), new String[]{outputPath + "Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt",outputPath + "Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt"}, false);
						
					}else{
						//Append null hypothesis scores
						CGHAnnotator.NullHypothesisBasedOnViterbiSegments(data, hmm.viterbi(data), new String[]{outputPath + "Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt",outputPath + "Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt"}, true);
						
					}
					

				}
				
			}else{
				//Regular Training
				ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
				// Three states with one component each; the prior means -1, 0 and 2 match the
				// initial emission means.
				ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
				emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -1.0, 10000.0, 750.0, 0.0001);
				emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1000.0, 1.0, 0.0001);
				emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 2.0, 10000.0, 1000.0, 0.0001);
				double ess = 10.0;
				hmm.setPrior(ess, emissionPrior);
				Sample_2 data = loader.getProfiles();
				System.out.println(hmm.toString());
				// The prints before and after show the starting and the fitted parameters.
				hmm.mapTraining(data, 0.001, true);
				System.out.println(hmm.toString());
				// Saved under the full dataset name, extension included, not under dataSetNumber.
				hmm.saveToFile(outputPath + "HMM/HMM_" + dataSetName);
				
				//Create GFF and annotation tables
				CGHAnnotator.SignalMapViterbiAnnotationTable(data, loader.getProbeLocations(), hmm.viterbi(data), outputPath + "Score/ViterbiAnnotation/VibAnno_" + dataSetNumber + ".txt", dataSetName);
				CGHAnnotator.SignalMapViterbiSegmentsTable(data, loader.getProbeLocations(), hmm.viterbi(data), false, 5, outputPath + "Score/ViterbiAnnotation/Seg_" + dataSetNumber + ".txt", dataSetName);
			}	
			
		}
		
	
	}
	

}
