/*
 * Builds a two-state continuous hidden Markov model from per-state means and standard deviations,
 * a start distribution, a transition matrix and an emission prior. It then replaces that model
 * with one read from a file before use. Profiles come from a ChIPchipExperimentsLoader, and the
 * strand-modeling sample goes into gamma, which gives one Matrix per sequence. Each helper walks
 * experiments and their five chromosomes with a counter c, so sequence c, gamma matrix c and the
 * loader data for experiment i, chromosome chr must line up as c = 5*i + chr. Each candidate gets
 * an identifier, a log-ratio, the gamma entry in column 1 and a strand.
 */
package IxmeTec;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

import java.util.ArrayList;

public class IxmeTec_2 {

	public static void main(String[] args) throws Exception {

		// With order 1 the transition array holds a single 2 x 2 slice, as
		// getInitialTransitionMatrix returns.
		int orderOfHiddenMarkovChain = 1;

		// 0 -> not bound
		// 1 -> bound
		String[] states = { "-", "+" };

		// init emission functions
		double[] means = { 0, 2 };
		// Index 0 is the '-' state with mean 0 and sd 1; index 1 is the '+' state with mean 2 and
		// sd 0.5. These indices match the states array.
		double[] sds = { 1, 0.5 };
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(2);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);

		// init initial probabilities
		double proportionOfChIPchipPositives = 0.1;
		// Start probabilities sum to 1: 0.9 for '-' and 0.1 for '+'.
		double[] startDistribution = new double[] { 1 - proportionOfChIPchipPositives, proportionOfChIPchipPositives };

		// init transition probabilities
		double scale = 0.05;
		double[][][] transitionMatrix = getInitialTransitionMatrix(proportionOfChIPchipPositives, scale);

		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix,
				emissionFunctions);

		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(2, new int[] { 1, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, 0, 1000, 1, 0.0001D);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, 2, 1000, 100, 0.0001D);

		double ess = 4;
		hmm.setPrior(ess, emissionPrior);

		String path = "/home/user/dataSets/ChIPonChip/Year2008/ABI3/ChIPchipProfiles/NewPreprocessing/Paired/Chromatin/";
		ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader(path, ChIPchipExperimentsLoader.getOldABI3ExperimentIdentifiers());
		// This first sample is overwritten below; the helpers fetch their own log-ratios through
		// getProfiles.
		Sample_2 profiles = loader.getProfiles();
		// This reassignment discards the model configured above, prior included; the model read
		// from the file is the one gamma runs on.
		hmm = new ContinuousHiddenMarkovModel("/home/user/IxmeTecHeadHeadCaseStudy/SHMMs/SHMM_{1.0,1.1}.txt");
		// The strand-modeling sample, not the plain one, is what gamma receives.
		profiles = loader.getProfilesForStrandModeling();
		System.out.println(hmm.toString());
		Matrix[] gammaes = hmm.gamma(profiles);
		getChIPchipCandidateComparisonContainerPerExperiment(loader, gammaes);
	}

	/**
	 * Both rows sum to 1 by construction. Example with proportion 0.1 and scale 0.05: p[0][0] = 1
	 * - 0.05/0.9 ≈ 0.944, p[0][1] ≈ 0.056, p[1][1] = 1 - 0.05/0.1 = 0.5 and p[1][0] = 0.5. Entries
	 * stay in [0, 1] only while scale is at most both proportion and 1 - proportion.
	 */
	protected static double[][][] getInitialTransitionMatrix(double proportionOfChIPchipPositives, double scale) {
		double[][] res = new double[2][2];
		// initially p[0][0] ~= non-binding ChIPchip probes/non-binding
		res[0][0] = 1 - ((scale) / (1 - proportionOfChIPchipPositives));
		res[0][1] = 1 - res[0][0];
		res[1][1] = 1 - (scale / proportionOfChIPchipPositives);
		// initially p[1][1] ~= binding ChIPchip probes/binding
		res[1][0] = 1 - res[1][1];
		// Wrapped in an outer array of length one to match the first-order chain.
		return new double[][][] { res };
	}

	/**
	 * Collects every probe of every experiment into one container built with the cutoff,
	 * categories and factor name.
	 */
	private static ChIPchipCandidateContainerForStatePosterior getCandidatesForStatePosterior(double ChIPchipPositiveCutoff, int[] genevestigatorCategories,
			ChIPchipExperimentsLoader loader, Matrix[] gammas, String transcriptionFactor) throws Exception {
		int N = loader.getNumberOfExperiments();
		Sample_2 profiles = loader.getProfiles();
		ChIPchipCandidateContainerForStatePosterior cand = new ChIPchipCandidateContainerForStatePosterior(ChIPchipPositiveCutoff, genevestigatorCategories,
				transcriptionFactor);
		int c = 0;
		for (int i = 0; i < N; i++) {
			for (int chr = 0; chr < 5; chr++) {
				String[] identifier = loader.getGeneIdentifiers(i, chr);
				// c advances once per chromosome, so it must follow the order in which the loader
				// lays out sequences.
				Sequence seq = profiles.getElementAt(c);
				int[] strand = loader.getStrandInformation(i, chr);
				int L = identifier.length;
				for (int l = 0; l < L; l++) {
					// Column 1 of the gamma matrix is the state with index 1, the '+' state.
					cand.addCandidate(identifier[l], seq.continuousVal(l), gammas[c].getElementAt(l, 1), strand[l]);
				}
				c++;
			}
		}
		return cand;
	}

	private static ChIPchipCandidateContainerForViterbi getCandidatesForViterbi(int[] genevestigatorCategories, ChIPchipExperimentsLoader loader,
			StateSequence[] viterbi, Matrix[] gammas, String transcriptionFactor) throws Exception {
		int N = loader.getNumberOfExperiments();
		Sample_2 profiles = loader.getProfiles();
		ChIPchipCandidateContainerForViterbi cand = new ChIPchipCandidateContainerForViterbi(genevestigatorCategories, transcriptionFactor);
		int c = 0;
		for (int i = 0; i < N; i++) {
			for (int chr = 0; chr < 5; chr++) {
				String[] identifier = loader.getGeneIdentifiers(i, chr);
				Sequence seq = profiles.getElementAt(c);
				int[] strand = loader.getStrandInformation(i, chr);
				int L = identifier.length;
				// five chromosome sequences per experiment
				StateSequence stateSeq = viterbi[chr + i * 5];
				for (int l = 0; l < L; l++) {
					cand.addCandidate(identifier[l], stateSeq.getInternalSymbolAt(l), seq.continuousVal(l), gammas[c].getElementAt(l, 1), strand[l]);
				}
				c++;
			}
		}
		return cand;
	}

	private static ChIPchipCandidateComparisonContainer getChIPchipCandidateComparisonContainer(ChIPchipExperimentsLoader loader, Matrix[] gammas)
			throws Exception {
		int N = loader.getNumberOfExperiments();
		Sample_2 profiles = loader.getProfiles();
		ChIPchipCandidateComparisonContainer cand = new ChIPchipCandidateComparisonContainer();
		int c = 0;
		for (int i = 0; i < N; i++) {
			for (int chr = 0; chr < 5; chr++) {
				String[] identifier = loader.getGeneIdentifiers(i, chr);
				Sequence seq = profiles.getElementAt(c);
				int[] strand = loader.getStrandInformation(i, chr);
				int L = identifier.length;
				for (int l = 0; l < L; l++) {
					cand.addCandidate(identifier[l], seq.continuousVal(l), gammas[c].getElementAt(l, 1), strand[l]);
				}
				c++;
			}
		}
		return cand;
	}

	/**
	 * Unlike the other collectors, this one writes its results per experiment and returns nothing.
	 */
	private static void getChIPchipCandidateComparisonContainerPerExperiment(ChIPchipExperimentsLoader loader, Matrix[] gammas) throws Exception {
		int N = loader.getNumberOfExperiments();
		Sample_2 profiles = loader.getProfiles();
		ChIPchipCandidateComparisonContainer cand = new ChIPchipCandidateComparisonContainer();
		int c = 0;
		for (int i = 0; i < N; i++) {
			for (int chr = 0; chr < 5; chr++) {
				String[] identifier = loader.getGeneIdentifiers(i, chr);
				Sequence seq = profiles.getElementAt(c);
				int[] strand = loader.getStrandInformation(i, chr);
				int L = identifier.length;
				for (int l = 0; l < L; l++) {
					cand.addCandidate(identifier[l], seq.continuousVal(l), gammas[c].getElementAt(l, 1), strand[l]);
				}
				c++;
			}
			// After each experiment, both sorted lists are written with 0 and 1 as the second
			// argument and the experiment index in the file name. The container is then replaced
			// so the next experiment starts empty.
			cand.getSortedList("/home/user/results/LR_ABI3_" + i + ".txt", 0, false);
			cand.getSortedList("/home/user/results/BP_ABI3_" + i + ".txt", 1, false);
			cand = new ChIPchipCandidateComparisonContainer();
		}
	}

	/**
	 * Returns the first index of identifier in candidates, or -1 when it is absent.
	 */
	private static int getPosition(ArrayList<String> candidates, String identifier) {
		return candidates.indexOf(identifier);
	}
}
