/*
 * Trains a two-state hidden Markov model ("-" and "+") on ChIP-chip strand profiles by MAP
 * estimation, prints and saves it, then uses its posterior state probabilities to write candidate
 * lists for each experiment. main builds the start distribution, emission means, deviations and a
 * prior, and hands them to GeneralQuabeZo. It then passes the loader and the gamma matrices to the
 * private helper, which walks the profiles in the order the loader produced them.
 */
package IxmeTec;

import QuabeZo.GeneralQuabeZo;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class ABI3_TailTail{
	
	public static void main(String[] args)throws Exception{
		
		String[] states				= new String[]{"-" , "+"};
		double[] means 				= new double[]{0 , 2};
		double[] sds 				= new double[]{1 , 0.5}; 
		EmissionParameterContainer emissionFunctions	= new EmissionParameterContainer(2);
		emissionFunctions.setEmissionFunction(0 , means[0] , sds[0]);
		emissionFunctions.setEmissionFunction(1 , means[1] , sds[1]);
		double proportionOfChIPchipPositives	= 0.1;
		// With 0.1 positives the start distribution is {0.9, 0.1}, indexed like states, so index 1
		// is the "+" state.
		double[] startDistribution 	= new double[]{1 -proportionOfChIPchipPositives , proportionOfChIPchipPositives};
		double scale = 0.05;
			
		ContinuousEmissionPriorContainer emissionPrior	= new ContinuousEmissionPriorContainer(2 , new int[]{1,1});
		emissionPrior.setPriorForMixtureComponent(0,0,1.0,0.0,1000.0,1.0,0.0001);
		emissionPrior.setPriorForMixtureComponent(1,0,1.0,2.0,1000.0,100.0,0.0001);
		double ess = 4;
		
		boolean cluster = false;
		String dataPath = "";
		if(cluster){
			dataPath = "/data/pdw-16/agpdw/analyst/";
		}else{
			dataPath = "/home/analyst/CaseStudies/";
		}
		
		/** load old ABI3 data */
		String path = "/home/analyst/dataSets/ChIPonChip/Year2008/ABI3/ChIPchipProfiles/NewPreprocessing/Paired/Chromatin/";
		ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader(path , ChIPchipExperimentsLoader.getOldABI3ExperimentIdentifiers());
		Sample_2 strandProfiles = loader.getProfilesForStrandModeling();
		double scalingFactor	= 4.0;
		// Index 1 scales the "+" state. scalingFactor is also part of the saved model path: 4.0
		// gives "SHMM_4.0.txt" in folder "SHMM_TailTail4.0", which is the folder the helper
		// hard-codes for its probability lists.
		double[] scalingFactors = new double[]{1.0 , scalingFactor};

		// mapTraining on strand profiles
		GeneralQuabeZo ghmm =  new GeneralQuabeZo(states, scalingFactors , startDistribution, scale, means, sds);
				
		// The prior with ess 4 is set before mapTraining so that it is in place for training.
		ghmm.setPrior(ess, emissionPrior);
		ghmm.mapTraining(strandProfiles, 1.0E-9, true);
		System.out.println(ghmm.toString());
		
		ghmm.saveToFile(dataPath + "ABI3_TailTail/SHMM_TailTail" + scalingFactor + "/SHMM_" + scalingFactor + ".txt");
		
		getChIPchipCandidateComparisonContainerPerExperiment(loader , ghmm.gamma(strandProfiles));
		
	}
		
	/** writes for each experiment the candidates sorted by log-ratio and by binding probability */
	private static void getChIPchipCandidateComparisonContainerPerExperiment(ChIPchipExperimentsLoader loader , Matrix[] gammas)throws Exception{		
		// The counter c moves through profiles and gammas together. Each experiment contributes
		// five consecutive sequences, one for each chromosome index 0-4, so experiment i,
		// chromosome chr is element 5*i + chr; for example, experiment 2, chromosome 3 is element
		// 13. This relies on getProfiles() and the strand profiles used for gamma having the same
		// order.
		int N = loader.getNumberOfExperiments();
		Sample_2 profiles = loader.getProfiles();
		ChIPchipCandidateComparisonContainer cand = new ChIPchipCandidateComparisonContainer();
		int c=0;
		for(int i=0 ; i<N ; i++){			
			for(int chr=0 ; chr<5 ; chr++){
				String[] identifier	= loader.getGeneIdentifiers(i, chr);
				Sequence seq 		= profiles.getElementAt(c);
				int[] strand		= loader.getStrandInformation(i, chr);
				int L = identifier.length;
	
				for(int l=0 ; l<L ; l++){
					// Column 1 of the gamma matrix is the posterior of state index 1, "+", at
					// position l. The identifier, value and strand arrays share the same index l.
					cand.addCandidate(identifier[l], seq.continuousVal(l), gammas[c].getElementAt(l, 1), strand[l]);
				}
				c++;
			}
			// Sort key 0 selects the log-ratio, and key 1 the binding probability, as the method
			// comment describes.
			cand.getSortedList("/home/analyst/CaseStudies/ABI3_TailTail/LFC/LR_ABI3_" + i + ".txt", 0, false);
			cand.getSortedList("/home/analyst/CaseStudies/ABI3_TailTail/SHMM_TailTail4.0/BP_ABI3_" + i + ".txt",1, false);
						
			// A fresh container for each experiment limits each pair of files to that experiment's
			// candidates.
			cand = new ChIPchipCandidateComparisonContainer();
		}
	}	
}
