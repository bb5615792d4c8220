/*
 * Loads per-chromosome log-ratio profiles, builds a two-state continuous HMM with Gaussian
 * emission priors, runs MAP training and saves the model. It then computes state posteriors
 * (gamma) and writes the positions whose binding-state posterior exceeds a cutoff, as a candidate
 * table and as an annotation file. Each static helper makes two passes over posteriors or Viterbi
 * paths. The first pass counts hits to size the result array, and the second fills it in the same
 * sequence-then-position order. Results from different helpers with the same cutoff therefore line
 * up index by index.
 */
package SolriNia;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * This class creates a Sample_2 object, containing
 * the log2(CH1/CH2) ChIP-on-Chip data for all chromosomes and fits a
 * {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel} on 
 * the genomewide ChIP-on-Chip measures by MAP training.
 * 
 * @see ContinuousHiddenMarkovModel
 *
 */
public class GenomeWideSolriNia {
	public static void main(String[] args) throws Exception {
		// Input parameters
		String tf = "LEC1/";
		String dataSet = "LEC1_070305/pipeline2/WTdex_Vs_WTalc";
		// -------
		
		ChIPOnChipGenomeWideProfileLoader loader = 
			new ChIPOnChipGenomeWideProfileLoader("/home/user/dataSets/ChIPonChip/LogRatios/".concat(
					tf + dataSet));
		
		// States are indexed in the order of this array, so index 0 is "-" and index 1 is "+". The
		// helpers below treat column or state 1 as binding.
		int orderOfHiddenMarkovModel = 1;
		String[] states = {"-","+"};
		int[] numberOfMixtureComponentsPerState = {1,1};
		// Each array holds one value per state, in the order of states.
		double[] minMean = {-0.5, 2.5};
		double[] maxMean = {0.5, 3.5};
		double[] minSd = {1.0, 0.3};
		double[] maxSd = {1.0, 0.3};
		
		ContinuousHiddenMarkovModel hmm =
			new ContinuousHiddenMarkovModel(1, orderOfHiddenMarkovModel, states,
					numberOfMixtureComponentsPerState, minMean, maxMean,
					minSd, maxSd);
		
		ContinuousEmissionPriorContainer emissionPrior = 
			new ContinuousEmissionPriorContainer(2, new int[] {1,1});
		
		// The second argument selects mixture component 0, the only component each state has given
		// the {1,1} counts. The fourth values, 0.0 and 3.0, lie inside the minMean/maxMean ranges
		// of their states.
		emissionPrior.setPriorForMixtureComponent(0,0,1.0,0.0,1000.0,1.0,1.0e-4);
		emissionPrior.setPriorForMixtureComponent(1,0,1.0,3.0,1000.0,1.0,1.0e-4);
		
		hmm.setPrior(4.0, emissionPrior);
		
		// Sequence i of this sample and geneIds[i] both come from chromosome file i of the loader,
		// so position t in one matches entry t in the other.
		Sample_2 profiles = loader.getProfiles();
		
		// Print prior
		System.out.println(hmm.toString());
				
		// Train
		hmm.mapTraining(profiles, 1.0e-3, true);
		
		// Print posterior
		System.out.println(hmm.toString());
		
		//Save the HMM
		hmm.saveToFile("/home/user/".concat(dataSet + "_HMM.txt"));
		
		// Select positions annotated with binding posteriors
		String[][] geneIds = loader.getGeneIds(); 
		
		//Input parameter
		double bindingPosteriorCutoff = 1.0e-2;	
		// ---------
		
		Matrix[] statePosteriors = hmm.gamma(profiles);
		
		// Start positions are used only by the binding posterior annotation output.
		int[][] startPositions = loader.getStartPositions();
		
		// Candidate output
		CandidateContainer selectedCandidates = 
			new CandidateContainer(profiles, geneIds, statePosteriors, bindingPosteriorCutoff);
		// The candidate table is built twice, once for printing and once for the file.
		System.out.println(selectedCandidates.getCandidateTable());
		MelnoVan_2.writeStringToFile("/home/user/".concat(dataSet + "SelectedCandidates.csv"),
				selectedCandidates.getCandidateTable());
		MelnoVan_2.writeStringToFile("/home/user/".concat(dataSet + "_bindingPosteriorAnno.txt"),
				MelnoVan_2.getChIPOnChipBindingPosteriorAnnotations(profiles, statePosteriors, startPositions));
	}
	
	/**
	 * Counts positions whose Viterbi state is 1 ("+"), then allocates and fills the gene id array.
	 * geneIds[i] must be at least as long as path i.
	 */
	public static String[] selectViterbiBindingCandidates(StateSequence[] viterbiPaths, String[][] geneIds,
			boolean output) {
		int N = viterbiPaths.length;
		int bindingCandidates = 0;
		int[] stateSequence;
		int T;
		for (int i = 0; i < N; i++) {
			stateSequence = viterbiPaths[i].getInternalStateSequence();
			T = stateSequence.length;
			for (int t = 0; t < T; t++) {
				if (stateSequence[t] == 1) {
					bindingCandidates++;
				}
			}
		}
		
		String[] res = new String[bindingCandidates];
		// The counter is reset so that it serves as the write index in the second pass.
		bindingCandidates = 0;
		
		for (int i = 0; i < N; i++) {
			stateSequence = viterbiPaths[i].getInternalStateSequence();
			T = stateSequence.length;
			for (int t = 0; t < T; t++) {
				if (stateSequence[t] == 1) {
					res[bindingCandidates] = geneIds[i][t];
					bindingCandidates++;
					// The printed number is 1-based because the counter is incremented before
					// printing.
					if (output)
						System.out.println(bindingCandidates + ":\t" + geneIds[i][t]);
				}
			}
		}
		
		return res;
	}
	
	/**
	 * The comparison is strict, so a posterior exactly equal to the cutoff is not selected. With a
	 * cutoff of 0.5, posteriors 0.5 and 0.51 give one candidate.
	 */
	public static String[] selectBindingPosteriorCandidates(Matrix[] statePosterior, String[][] geneIds,
			double cutoff, boolean output) {
		int N = statePosterior.length;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		for (int i = 0; i < N; i++) {
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > cutoff) {
					bindingCandidates++;
				}			
			}
		}
		
		String[] res = new String[bindingCandidates];
		bindingCandidates = 0;
		
		for (int i = 0; i < N; i++) {
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > cutoff) {
					res[bindingCandidates] = geneIds[i][t];
					bindingCandidates++;
					if (output)
						System.out.println(bindingCandidates + ":\t" + geneIds[i][t]);
				}			
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the binding posteriors in the same order as the gene ids from
	 * selectBindingPosteriorCandidates for the same cutoff.
	 */
	public static double[] selectBindingPosteriorForCandidates(Matrix[] statePosterior,
			double cutoff, boolean output) {
		int N = statePosterior.length;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		for (int i = 0; i < N; i++) {
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > cutoff) {
					bindingCandidates++;
				}			
			}
		}
		
		double[] res = new double[bindingCandidates];
		bindingCandidates = 0;
		
		for (int i = 0; i < N; i++) {
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > cutoff) {
					res[bindingCandidates] = bindingPosterior[t];
					bindingCandidates++;
					if (output)
						System.out.println(bindingCandidates + ":\t" + bindingPosterior[t]);
				}			
			}
		}
		
		return res;
	}
	
	/**
	 * Reads the log ratio at each selected position from sequence i. The sample must hold at least
	 * N sequences, each at least as long as its posterior column.
	 */
	public static double[] selectLogRatiosOfBindingPosteriorForCandidates(Sample_2 sequences,
			Matrix[] statePosterior, double cutoff, boolean output) {
		int N = statePosterior.length;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		for (int i = 0; i < N; i++) {
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > cutoff) {
					bindingCandidates++;
				}			
			}
		}
		
		double[] res = new double[bindingCandidates];
		bindingCandidates = 0;
		
		Sequence seq;
		for (int i = 0; i < N; i++) {
			seq = sequences.getElementAt(i);
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > cutoff) {
					res[bindingCandidates] = seq.continuousVal(t);
					bindingCandidates++;
					if (output)
						System.out.println(bindingCandidates + ":\t" + seq.continuousVal(t));
				}			
			}
		}
		
		return res;
	}
	
}
