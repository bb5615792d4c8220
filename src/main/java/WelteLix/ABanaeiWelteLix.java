/*
 * Command-line driver that fits or reuses a three-state continuous HMM on log-ratio profiles
 * loaded by CGHDataLoader. The arguments are a cluster flag and a permuted flag, then a
 * permutation count and the data set name when permuted, or only the name otherwise. The text
 * before the first underscore of the name tags every output file. Without permutation it builds a
 * model from fixed parameters and priors, trains it, saves it and writes Viterbi annotation and
 * segment tables. With permutation it reloads a saved model and scores Viterbi segments of
 * shuffled profiles as a null distribution; in cluster mode only the data are loaded.
 */
package WelteLix;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class ABanaeiWelteLix {

	public static void main(String[] args) throws Exception{
		
		// Boolean.parseBoolean treats anything other than "true" (in any case) as false, so a
		// mistyped flag silently selects the other branch.
		boolean cluster=Boolean.parseBoolean(args[0]);
		boolean permuted=Boolean.parseBoolean(args[1]);
		int numberOfPermutations=1;
		String dataSetName="";
		if (permuted){
			numberOfPermutations=Integer.parseInt(args[2]);
			dataSetName=args[3];
		} else dataSetName=args[2];
		// For example, the name 12_unavg_segMNT.txt gives the tag 12; a name without an underscore
		// is used whole.
		String dataSetNumber=dataSetName.split("_")[0];
		String dataPath="";
		String outputPath="";
		if (cluster){
			dataPath="/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
			outputPath="/data/pdw-16/agpdw/jdoe/CGHCaseStudy/";
		} else {
			dataPath="/home/jdoe/CaseStudies/ProjectXCaseStudy/RawData/";
			outputPath="/home/jdoe/CaseStudies/ProjectXCaseStudy/Analysis/";
		}
		
		CGHDataLoader loader=new CGHDataLoader(dataPath+dataSetName);
	
		if (!cluster){
			
			//Parameter for the initial HMM
			
			int orderOfHiddenMarkovChain=1;
			
			String[] states=new String[]{"-","=","+"};
			
			// Means and standard deviations follow the state order -, =, +, and are set as one
			// emission function per state.
			double[] means=new double[]{-2.5,0,1.5};
			double[] sds=new double[]{1,1,0.5};
			EmissionParameterContainer emissionFunctions=new EmissionParameterContainer(3);
			emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
			emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
			emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
			
			double proportionOfLoss=0.20;
			double proportionOfGain=0.05;
			// With 0.20 and 0.05 the start distribution is 0.20, 0.75, 0.05, which sums to one.
			double[] startDistribution=new double[]{proportionOfLoss,1-proportionOfLoss-proportionOfGain,proportionOfGain};
			
			double scale=0.025;
			double[][][] transitionMatrix=getInitialTransitionMatrix(proportionOfLoss,proportionOfGain,scale);

			if (permuted){
				for (int i=0; i<numberOfPermutations; i++){
					// The model is reloaded on each iteration from the file that an unpermuted run
					// saves under HMM/ as HMM_ plus the full data set name, so that run must come
					// first.
					ContinuousHiddenMarkovModel hmm=new ContinuousHiddenMarkovModel("/home/jdoe/CaseStudies/ProjectXCaseStudy/Analysis/HMM/HMM_"+
							dataSetNumber+"_unavg_segMNT.txt");

					// Each call shuffles the values within every chromosome anew, so each
					// iteration scores a different random profile set.
					Sample_2 data=loader.getPermutedProfiles();
					// Only the first iteration also scores the unpermuted profiles and passes
					// false for the H0 files; later iterations pass true for the same files.
					if (i==0){
						CGHAnnotator.NullHypothesisBasedOnViterbiSegments(loader.getProfiles(), hmm.viterbi(loader.getProfiles()),
								new String[]{outputPath+"Score/OrgScores/Loss_"+dataSetNumber+".txt",
									outputPath+"Score/OrgScores/Gain_"+dataSetNumber+".txt"},false);
						CGHAnnotator.NullHypothesisBasedOnViterbiSegments(data, hmm.viterbi(data),
								new String[]{outputPath+"Score/H0/Score_H0_Loss_"+dataSetNumber+".txt",
									outputPath+"Score/H0/Score_H0_Gain_"+dataSetNumber+".txt"},false);

					} else
						CGHAnnotator.NullHypothesisBasedOnViterbiSegments(data, hmm.viterbi(data),
								new String[]{outputPath+"Score/H0/Score_H0_Loss_"+dataSetNumber+".txt",
								outputPath+"Score/H0/Score_H0_Gain_"+dataSetNumber+".txt"},true);
				}
				
			} else {
				//Construct the initial model for the signal reconstruction
				ContinuousHiddenMarkovModel hmm=new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states,
					startDistribution, transitionMatrix, emissionFunctions);
				
				// One mixture component per state, centred on the same values (-2.5, 0, 1.5) as
				// the initial emission means.
				ContinuousEmissionPriorContainer emissionPrior=new ContinuousEmissionPriorContainer(3,new int[]{1,1,1});
				emissionPrior.setPriorForMixtureComponent(0, 0, 1, -2.5, 10000,10000,0.0001);
				emissionPrior.setPriorForMixtureComponent(1, 0, 1, 0, 1000, 1, 0.0001);
				emissionPrior.setPriorForMixtureComponent(2, 0, 1, 1.5, 7500, 500, 0.0001);
				
				
				double ess=10;
				hmm.setPrior(ess,emissionPrior);
				Sample_2 data=loader.getProfiles();
				System.out.println(hmm.toString());
				hmm.mapTraining(data, 0.001,true);
				System.out.println(hmm.toString());
								
				// The file is saved under the full data set name, which is the form the permuted
				// branch rebuilds from the tag.
				hmm.saveToFile(outputPath+"HMM/HMM_"+dataSetName);
			
				// Viterbi is run separately for each table, using the trained model on the same
				// data.
				CGHAnnotator.SignalMapViterbiAnnotationTable(data, loader.getProbeLocations(),
						hmm.viterbi(data), outputPath+"Annotation/VibAnno_"+dataSetNumber+".txt",dataSetName);
				
				CGHAnnotator.SignalMapViterbiSegmentsTable(data, loader.getProbeLocations(),
						hmm.viterbi(data), false,5, outputPath+"Annotation/Seg_"+dataSetNumber+".txt",dataSetName);
			}
			
		} 

	}
	
	
	/**
	 * Builds a single 3x3 transition matrix, wrapped in an outer array of length one. Each state's
	 * self-transition is 1 - scale / its start proportion, and the remainder is split evenly
	 * between the other two states. With loss 0.20, gain 0.05 and scale 0.025, row 0 is 0.875,
	 * 0.0625, 0.0625; row 1 is about 0.9667 with about 0.0167 on each side; row 2 is 0.5, 0.25,
	 * 0.25. Each proportion must exceed scale for its self-transition to stay positive.
	 */
	public static double[][][] getInitialTransitionMatrix(double proportionOfLoss, double proportionOfGain, double scale){
		double[][] res=new double[3][3];
		res[0][0]=1-scale/proportionOfLoss;res[0][1]=(1-res[0][0])/2;res[0][2]=(1-res[0][0])/2;
		res[1][1]=1-scale/(1-proportionOfLoss-proportionOfGain);res[1][0]=(1-res[1][1])/2;res[1][2]=(1-res[1][1])/2;
		res[2][2]=1-scale/proportionOfGain;res[2][0]=(1-res[2][2])/2;res[2][1]=(1-res[2][2])/2;
		return new double[][][]{res};
	}

}
