/*
 * Trains a two-state continuous HMM ("-" and "+") on log-ratio profiles from the replicate
 * ChIP-on-chip experiments of one comparison, then selects binding candidates from its state
 * posteriors. main picks the replicate IDs and data path for the experiment named in code, loads
 * each replicate with ChIPOnChipGenomeWideProfileLoader, pools them into one sample, sets emission
 * priors, runs MAP training and saves the model. After that it either counts per-replicate
 * candidates against the first loader's complete gene list and prints a top-candidate table, or
 * builds one CandidateContainer over the pooled profiles and writes it as CSV. The static helpers
 * count positions in a first pass to size their result and fill it in a second pass. Gene data are
 * laid out as five chromosomes indexed 0 to 4.
 */
package SolriNia;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.IOException;
import java.util.Arrays;

/**
 * Holds only static entry points; instances carry no state.
 */
public class GenomeWideSolriNiaExtended
{
	public GenomeWideSolriNiaExtended()
	{
	}

	/**
	 * All settings are fixed in the code through Experiment and the variables below; args is not
	 * read.
	 */
	public static void main(String args[]) throws Exception
	{
		// Experiments: ABI3_vs_Chromatin, ABI3_vs_IgG, LEC1dex_vs_WTdex, LEC1dex_vs_LEC1alc, MYB44
		String Experiment = "MYB44";

		String[] abi3Preprocessing = new String[]{"OriginalBackground", "PermutedBackground", "bioReplicateSummary"};
		// Picks the ABI3 preprocessing variant; it selects the subfolder and replicate IDs in the
		// ABI3_vs_Chromatin branch and also gates the prior block at the bioReplicateSummary
		// check.
		String useABI3Preprocessing = abi3Preprocessing[0];

		// Specific parameter to the selection of candidates from the ChIP-on-chip HMM
		double bindingPosteriorCutoff = 0; // Cutoff for the binding probability to select TFBS candidates from the ChIP-on-chip HMM
		// With false, the else branch at the end runs and writes one pooled candidate table
		// instead of the per-replicate aggregation.
		boolean candidateSelection = false;
		// Compared with ">=" against how many of the M replicate experiments selected a gene, not
		// against biological replicates.
		int topCandidateCutoff = 5; // i.e. getting called significant in k out of M replicates
		// Raised to the number of top candidates before the top-candidate arrays are sized, so
		// they always fit.
		int maxNumberOfCandidates = 100; // Used as maximal size of arrays for list of TFBS candidates

		String[] experiments = null;
		int M;
		String dataSetPath;
		String comparison;
		String transcriptionFactor;
		int biologicalReplicates;
		// Each branch sets M to the number of replicate IDs; the final else returns, so M,
		// dataSetPath, comparison, transcriptionFactor and biologicalReplicates are assigned on
		// every path that continues.
		if (Experiment.equals("ABI3_vs_Chromatin"))
		{
			if (useABI3Preprocessing.equals("OriginalBackground") || useABI3Preprocessing.equals("PermutedBackground"))
			{
				experiments = new String[]
					{
						"061116", "061220", "070129", "070222", "070427", "070223", "070420"
					};
			}
			else
				// bioReplicateSummary
			{
				experiments = new String[]
					{
						"bio1", "bio2", "bio3"
					};
			}

			M = experiments.length;

			dataSetPath = "/home/user/dataSets/ChIPonChip/LogRatios/ABI3/ABI3Complete/";
			// For example, with OriginalBackground this yields
			// ".../ABI3Complete/OriginalBackground/".
			dataSetPath = dataSetPath + useABI3Preprocessing + "/";
			comparison = "ABI3_vs_Chromatin";
			transcriptionFactor = "ABI3";
			// biologicalReplicates sizes the per-gene replicate flags and sets how many flag
			// columns the table prints.
			biologicalReplicates = 3;
		}
		else if (Experiment.equals("ABI3_vs_IgG"))
		{
			experiments = new String[]
			{
				"061116", "061220", "070129", "070222", "070427", "070223", "070420"
			};

			M = experiments.length;

			dataSetPath = "/home/user/dataSets/ChIPonChip/LogRatios/ABI3/ABI3Complete/" + "OriginalBackground" + "/";
			comparison = "ABI3_vs_IgG";
			transcriptionFactor = "ABI3";
			biologicalReplicates = 3;
		}
		else if (Experiment.equals("LEC1dex_vs_WTdex"))
		{
			experiments = new String[]
			{
				"070305", "070222"
			};

			M = experiments.length;

			dataSetPath = "/home/user/dataSets/ChIPonChip/LogRatios/LEC1/LEC1Complete/";
			comparison = "LEC1dex_vs_WTdex";
			// For LEC1, transcriptionFactor holds the comparison name so the prior overrides after
			// the bioReplicateSummary check can match it.
			transcriptionFactor = "LEC1dex_vs_WTdex";
			biologicalReplicates = 2;
		}
		else if (Experiment.equals("LEC1dex_vs_LEC1alc"))
		{
			experiments = new String[]
			{
				"070305", "070222"
			};

			M = experiments.length;

			dataSetPath = "/home/user/dataSets/ChIPonChip/LogRatios/LEC1/LEC1Complete/";
			comparison = "LEC1dex_vs_LEC1alc";
			transcriptionFactor = "LEC1dex_vs_LEC1alc";
			biologicalReplicates = 2;
		}
		else if (Experiment.equals("MYB44"))
		{
			experiments = new String[]
			{
				"070302", "070316", "070420"
			};

			M = experiments.length;

			dataSetPath = "/home/user/dataSets/ChIPonChip/LogRatios/MYB44/MYB44Complete/";
			comparison = "MYB44_vs_KO_MYB44";
			transcriptionFactor = "MYB44";
			// Three replicate experiments here but two biological replicates, so M and
			// biologicalReplicates differ.
			biologicalReplicates = 2;
		}
		else
		{
			System.out.println("No experiment defined!");
			return;
		}

		// Load ChIP-on-chip profiles
		Sample_2[] dataSets = new Sample_2[M];
		ChIPOnChipGenomeWideProfileLoader[] loader = new ChIPOnChipGenomeWideProfileLoader[M];
		for (int i = 0; i < M; i++)
		{
			// File name is path + replicate ID + comparison, e.g.
			// ".../MYB44Complete/070302MYB44_vs_KO_MYB44".
			loader[i] = new ChIPOnChipGenomeWideProfileLoader(dataSetPath + experiments[i] + comparison);
			dataSets[i] = loader[i].getProfiles();
		}

		// Pools the sequences of all replicates so a single HMM is trained on every profile at
		// once.
		Sample_2 profiles = Sample_2.union(dataSets);

		// Prepare continuous HMM
		int orderOfHiddenMarkovModel = 1;

		// State index 0 is "-" and index 1 is "+"; every helper below reads column or state 1 as
		// the binding state.
		String[] states = new String[]
		{
			"-", "+"
		};

		int[] numberOfMixtureComponentsPerState = new int[]
		{
			1, 1
		};
		// Mean ranges keep "-" near zero (-0.5 to 0.5) and "+" high (2.5 to 3.5); min and max
		// standard deviation are equal per state.
		double[] minMean = new double[]
		{
			-0.5, 2.5
		};
		double[] maxMean = new double[]
		{
			+0.5, 3.5
		};
		double[] minSd = new double[]
		{
			1, 0.4
		};
		double[] maxSd = new double[]
		{
			1, 0.4
		};

		ContinuousHiddenMarkovModel hmm;
		hmm = new ContinuousHiddenMarkovModel(1, orderOfHiddenMarkovModel, states, numberOfMixtureComponentsPerState, minMean, maxMean, minSd, maxSd);

		// Prior
		ContinuousEmissionPriorContainer emissionPrior;
		// Sized for two states with one mixture component each, matching
		// numberOfMixtureComponentsPerState.
		emissionPrior = new ContinuousEmissionPriorContainer(2, new int[]
			{
				1, 1
			});
		// The fourth argument is 0 for state "-" and 3 for state "+", each inside that state's
		// mean range; the other arguments are the same for both states.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, 0, 1000, 1, 0.0001);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, 3, 1000, 1, 0.0001);

		//for abi3Preprocessing based on replicate MLR vectors
		if (useABI3Preprocessing.equals("bioReplicateSummary"))
		{
			emissionPrior.setPriorForMixtureComponent(0, 0, 1, 0, 1000, 1, 0.0001);
			emissionPrior.setPriorForMixtureComponent(1, 0, 1, 3, 1000, 1, 0.0001);
		}

		// For LEC1 comparisons the "+" component is set again after the defaults, with 2 or 2.7 in
		// place of 3, so these lines must stay after the defaults to take effect.
		if (transcriptionFactor.equals("LEC1dex_vs_WTdex"))
			emissionPrior.setPriorForMixtureComponent(1, 0, 1, 2, 1000, 1, 0.0001);
		if (transcriptionFactor.equals("LEC1dex_vs_LEC1alc"))
			emissionPrior.setPriorForMixtureComponent(1, 0, 1, 2.7, 1000, 1, 0.0001);
		hmm.setPrior(4, emissionPrior);

		// Printed before and after training so the fitted parameters can be compared with the
		// starting ones.
		System.out.println(hmm.toString());

		// Determine Maximum a-posteriori HMM
		hmm.mapTraining(profiles, 1e-3, true);

		// Save HMM
		System.out.println(hmm.toString());
		// Saved as <dataSetPath><comparison>Complete_HMM.txt.
		hmm.saveToFile(dataSetPath + comparison + "Complete" + "_HMM.txt");

		// Select TF candidates
		String[][] completeGeneIds = loader[0].getCompleteGeneIds();
		int[][] completeGeneCounts = new int[5][];
		boolean[][][] detectedInBioReplicate = new boolean[5][][];
		for (int i = 0; i < 5; i++)
		{
			completeGeneCounts[i] = new int[completeGeneIds[i].length];
			detectedInBioReplicate[i] = new boolean[completeGeneIds[i].length][biologicalReplicates];
		}
		// False suppresses the per-replicate candidate tables.
		boolean output = false;
		CandidateContainer[] selectedCandidates = new CandidateContainer[M];

		String[] candidates;
		Matrix[] statePosteriors;
		if (candidateSelection)
		{
			for (int i = 0; i < M; i++)
			{
				String[][] geneIds = loader[i].getGeneIds();

				// Posteriors are computed on this replicate's profiles alone, and passed with its
				// gene IDs and the cutoff to build its candidate set.
				statePosteriors = hmm.gamma(loader[i].getProfiles());
				selectedCandidates[i] = new CandidateContainer(loader[i].getProfiles(), geneIds, statePosteriors, bindingPosteriorCutoff);

				if (output)
				{
					System.out.println("--- Experiment " + experiments[i] + " ---");
					System.out.println(selectedCandidates[i].getCandidateTable());
					System.out.println("-------------------------");
				}

				// Aggregate results from same TF in different replicate experiments
				candidates = selectedCandidates[i].getGeneIds();
				int children = candidates.length;
				for (int j = 0; j < children; j++)
				{
					// The chromosome row comes from the character at index 2 of the gene ID minus
					// one, so a '3' there maps to row 2.
					int chrom = Integer.parseInt(candidates[j].substring(2, 3)) - 1;
					int W = completeGeneCounts[chrom].length;
					for (int w = 0; w < W; w++)
					{
						// Linear search through the reference list; the break stops at the first
						// matching ID.
						if (candidates[j].equals(completeGeneIds[chrom][w]))
						{
							completeGeneCounts[chrom][w]++;
							if (transcriptionFactor.equals("ABI3"))
							{
								// Only for ABI3: replicate experiments 0-2 mark biological
								// replicate 1, 3-4 replicate 2 and 5-6 replicate 3. For other
								// factors the flags stay false.
								if (i < 3)
									detectedInBioReplicate[chrom][w][0] = true;
								else if (i < 5)
									detectedInBioReplicate[chrom][w][1] = true;
								else
									detectedInBioReplicate[chrom][w][2] = true;
							}
							break;
						}
					}
				}
			}

			// Summarize top candidates (called as binding in at least k experiments)
			int numberOfTopCandidates = 0;
			// First pass counts genes at or above the cutoff so the arrays below can be sized.
			for (int c = 0; c < 5; c++)
				for (int w = 0; w < completeGeneCounts[c].length; w++)
					if (completeGeneCounts[c][w] >= topCandidateCutoff)
						numberOfTopCandidates++;
			maxNumberOfCandidates = Math.max(maxNumberOfCandidates, numberOfTopCandidates);
			int[] topCandidateExperimentCounts = new int[maxNumberOfCandidates];
			int[] topCandidateDetectedCounts = new int[maxNumberOfCandidates];
			String[] topCandidateExperimentIds = new String[maxNumberOfCandidates];
			double[] topCandidateExperimentMeanLogRatios = new double[maxNumberOfCandidates];
			boolean[][] topCandidateDetectedInBioReplicate = new boolean[maxNumberOfCandidates][biologicalReplicates];
			int W;
			int ups = 0;
			for (int c = 0; c < 5; c++)
			{
				W = completeGeneCounts[c].length;
				for (int w = 0; w < W; w++)
				{
					if (completeGeneCounts[c][w] >= topCandidateCutoff)
					{
						// ups is the next free slot and ends as the number of top candidates.
						topCandidateExperimentIds[ups] = completeGeneIds[c][w];
						topCandidateDetectedCounts[ups] = completeGeneCounts[c][w];
						// Stores a reference to the gene's flag array, not a copy.
						topCandidateDetectedInBioReplicate[ups] = detectedInBioReplicate[c][w];

						int chrom = Integer.parseInt(completeGeneIds[c][w].substring(2, 3)) - 1;
						int exp = 0;
						for (int i = 0; i < M; i++)
						{
							String[] ids = loader[i].getGeneIds()[chrom];
							int children2 = ids.length;
							for (int k = 0; k < children2; k++)
							{
								if (completeGeneIds[c][w].equals(ids[k]))
								{
									exp++;
									// Sums the gene's log ratio over every replicate that measured
									// it, called or not; the count in the next line is the divisor
									// for MLR(total).
									topCandidateExperimentMeanLogRatios[ups] += loader[i].getProfiles().getElementAt(chrom).continuousVal(k);
									topCandidateExperimentCounts[ups] += 1;
									break;
								}
							}
						}

						ups++;
					}
				}
			}

			System.out.println("BindingPosteriorCutoff\t= " + bindingPosteriorCutoff);
			System.out.println("TopCandidateCutoff\t= " + topCandidateCutoff);
			System.out.println("TopCandidates\t= " + ups);
			System.out.println("\n\n");
			if (transcriptionFactor.equals("ABI3"))
				System.out.println("ID\t\tD:M\tMLR(detetected)\t\tMLR(total)\t\tR1\tR2\tR3");
			else
				System.out.println("ID\t\tD:M\tMLR(detetected)\t\tMLR(total)\t\tR1\tR2");
			// MLR(detected) averages only replicates that selected the gene: log ratios 2.0 and
			// 3.0 from two detections give 2.5.
			double[] topCandidateDetectedMeanLogRatio = new double[ups];
			String[] ids;
			double[] lr;
			int children2;
			for (int i = 0; i < ups; i++)
			{
				for (int m = 0; m < M; m++)
				{
					ids = selectedCandidates[m].getGeneIds();
					lr = selectedCandidates[m].getLogRatios();
					children2 = ids.length;
					for (int k = 0; k < children2; k++)
						if (topCandidateExperimentIds[i].equals(ids[k]))
						{
							topCandidateDetectedMeanLogRatio[i] += lr[k];
							break;
						}
				}
				topCandidateDetectedMeanLogRatio[i] /= (double) topCandidateDetectedCounts[i];
				// D:M is detections versus replicates that measured the gene, followed by both
				// mean log ratios and the first two replicate flags.
				String line = topCandidateExperimentIds[i] + "\t" + topCandidateDetectedCounts[i] + ":" + topCandidateExperimentCounts[i] + "\t" + topCandidateDetectedMeanLogRatio[i] + "\t" + topCandidateExperimentMeanLogRatios[i] / topCandidateExperimentCounts[i] + "\t" + topCandidateDetectedInBioReplicate[i][0] + "\t" + topCandidateDetectedInBioReplicate[i][1];
				// only experiments with three biological replicates have a third column
				if (topCandidateDetectedInBioReplicate[i].length > 2)
					line += "\t" + topCandidateDetectedInBioReplicate[i][2];
				System.out.println(line);
			}

			// Save Binding Posterior vs Log Ratio plots for R
			statePosteriors = hmm.gamma(profiles);
			// Writes posterior-versus-log-ratio pairs for the pooled profiles to
			// <path><comparison>Complete_BindingPosteriorVsLogRatio.txt.
			MelnoVan_2.writeStringToFile(dataSetPath + comparison + "Complete" + "_BindingPosteriorVsLogRatio.txt", MelnoVan_2.getBindingPosteriorVsLogRatio(profiles, statePosteriors));

			for (int i = 0; i < ups; i++)
				System.out.println(topCandidateExperimentIds[i]);
		}
		else
		{
			statePosteriors = hmm.gamma(profiles);
			// Row 5*i+j holds chromosome j of replicate i, so this layout must match the sequence
			// order in profiles as built from dataSets.
			String[][] totalIds = new String[M * 5][];
			for (int i = 0; i < M; i++)
			{
				String[][] geneIds = loader[i].getGeneIds();
				for (int j = 0; j < 5; j++)
					totalIds[5 * i + j] = geneIds[j].clone();
			}

			// One container over all pooled sequences, written to
			// <path><comparison>Complete_SelectedCandidates.csv.
			CandidateContainer totalCandidates = new CandidateContainer(profiles, totalIds, statePosteriors, bindingPosteriorCutoff);
			MelnoVan_2.writeStringToFile(dataSetPath + comparison + "Complete" + "_SelectedCandidates.csv", totalCandidates.getCandidateTable());
		}
	}

	/**
	 * Returns gene IDs at every position whose Viterbi state is 1, in path then position order;
	 * geneIds[i] must cover each position of path i. The first pass only sizes the array.
	 */
	public static String[] selectViterbiBindingCandidates(StateSequence[] viterbiPaths, String[][] geneIds, boolean output)
	{
		int N = viterbiPaths.length;
		int i;
		int bindingCandidates = 0;
		int[] stateSequence;
		int T;
		for (i = 0; i < N; i++)
		{
			stateSequence = viterbiPaths[i].getInternalStateSequence();
			T = stateSequence.length;

			for (int t = 0; t < T; t++)
				if (stateSequence[t] == 1)
					bindingCandidates++;
		}

		String[] res = new String[bindingCandidates];
		bindingCandidates = 0;

		for (i = 0; i < N; i++)
		{
			stateSequence = viterbiPaths[i].getInternalStateSequence();
			T = stateSequence.length;

			for (int t = 0; t < T; t++)
				if (stateSequence[t] == 1)
				{
					res[bindingCandidates] = geneIds[i][t];
					bindingCandidates++;
					if (output)
						System.out.println(bindingCandidates + ":\t" + geneIds[i][t]);
				}
		}

		return res;
	}

	/**
	 * Returns gene IDs where the posterior of state 1 is strictly greater than cutoff, so a cutoff
	 * of 0 keeps every position with a nonzero binding posterior. Printed numbering starts at 1.
	 */
	public static String[] selectBindingPosteriorCandidates(Matrix[] statePosterior, String[][] geneIds, double cutoff, boolean output)
	{
		int N = statePosterior.length;
		int i;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		for (i = 0; i < N; i++)
		{
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;

			for (int t = 0; t < T; t++)
				if (bindingPosterior[t] > cutoff)
					bindingCandidates++;
		}

		String[] res = new String[bindingCandidates];
		bindingCandidates = 0;
		for (i = 0; i < N; i++)
		{
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;

			for (int t = 0; t < T; t++)
				if (bindingPosterior[t] > cutoff)
				{
					res[bindingCandidates] = geneIds[i][t];
					bindingCandidates++;
					if (output)
						System.out.println(bindingCandidates + ":\t" + geneIds[i][t]);
				}
		}

		return res;
	}

	/**
	 * Uses the same test and order as selectBindingPosteriorCandidates, so for the same posteriors
	 * and cutoff its values line up index by index with those IDs.
	 */
	public static double[] selectBindingPosteriorForCandidates(Matrix[] statePosterior, double cutoff, boolean output)
	{
		int N = statePosterior.length;
		int i;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		for (i = 0; i < N; i++)
		{
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;

			for (int t = 0; t < T; t++)
				if (bindingPosterior[t] > cutoff)
					bindingCandidates++;
		}

		double[] res = new double[bindingCandidates];
		bindingCandidates = 0;
		for (i = 0; i < N; i++)
		{
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;

			for (int t = 0; t < T; t++)
				if (bindingPosterior[t] > cutoff)
				{
					res[bindingCandidates] = bindingPosterior[t];
					bindingCandidates++;
					if (output)
						System.out.println(bindingCandidates + ":\t" + bindingPosterior[t]);
				}
		}

		return res;
	}

	/**
	 * Returns the log ratio at each selected position; sequence i of sequences must correspond to
	 * statePosterior[i], and its positions to the matrix rows.
	 */
	public static double[] selectLogRatiosOfBindingPosteriorForCandidates(Sample_2 sequences, Matrix[] statePosterior, double cutoff, boolean output)
	{
		int N = statePosterior.length;
		int i;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		for (i = 0; i < N; i++)
		{
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;

			for (int t = 0; t < T; t++)
				if (bindingPosterior[t] > cutoff)
					bindingCandidates++;
		}

		double[] res = new double[bindingCandidates];
		bindingCandidates = 0;
		Sequence seq;
		for (i = 0; i < N; i++)
		{
			seq = sequences.getElementAt(i);
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;

			for (int t = 0; t < T; t++)
				if (bindingPosterior[t] > cutoff)
				{
					res[bindingCandidates] = seq.continuousVal(t);
					bindingCandidates++;
					if (output)
						System.out.println(bindingCandidates + ":\t" + seq.continuousVal(t));
				}
		}

		return res;
	}

	/**
	 * Writes a tab-separated table of the log ratios of all genes measured in at least one experiment,
	 * one column per experiment and NA for missing values.
	 */
	public static void getLogRatioOverview(ChIPOnChipGenomeWideProfileLoader[] loader, int numberOfExperiments, String saveToFile, String[] experimentIDs) throws IllegalArgumentException, EmptySampleException, IOException
	{
		// create first a huge Matrix numberOfExperiments x 5 x maximalNumberOfGenesPerChromosome
		// filled with NAs for the start and collect for each experiment loader all logRatios
		String[][] loadedGenesForCurrentExperiment;
		Sample_2 loadedLogRatiosForCurrentExperiment;
		String[][] completeListOfGeneIDs = loader[0].getCompleteGeneIds();
		// holds values for each chromosome on number of maximal Genes
		int[] maximalNumberOfGenesPerChromosome = new int[5];
		for (int i = 0; i < 5; i++)
			maximalNumberOfGenesPerChromosome[i] = completeListOfGeneIDs[i].length;
		// NaN marks genes an experiment did not measure and is printed as NA.
		double[][][] completeListOfLogRatios = new double[numberOfExperiments][5][];
		for (int i = 0; i < numberOfExperiments; i++)
			for (int j = 0; j < 5; j++)
			{
				completeListOfLogRatios[i][j] = new double[maximalNumberOfGenesPerChromosome[j]];
				Arrays.fill(completeListOfLogRatios[i][j], Double.NaN);
			}

		for (int i = 0; i < numberOfExperiments; i++) //begin loop over all experiments
		{
			loadedGenesForCurrentExperiment = loader[i].getGeneIds();
			loadedLogRatiosForCurrentExperiment = loader[i].getProfiles();
			for (int c = 0; c < 5; c++) // loop over all chromosomes
			{
				int nrOfGenes = loadedGenesForCurrentExperiment[c].length;
				for (int n = 0; n < nrOfGenes; n++) // loop over all genes of current chromosome
				{
					double logRatio = loadedLogRatiosForCurrentExperiment.getElementAt(c).continuousVal(n);
					// Genes absent from the reference list find no match and are left out of the
					// table.
					for (int m = 0; m < maximalNumberOfGenesPerChromosome[c]; m++)
						if (loadedGenesForCurrentExperiment[c][n].equals(completeListOfGeneIDs[c][m]))
						{
							completeListOfLogRatios[i][c][m] = logRatio;
							break;
						}
				}
			}
		}

		//assemble output file
		StringBuffer finalList = new StringBuffer(10000);
		finalList.append("ID");
		finalList.append("\t");
		// Header row is "ID" followed by one experiment ID per column; experimentIDs needs at
		// least numberOfExperiments entries.
		for (int i = 0; i < numberOfExperiments; i++)
		{
			finalList.append(experimentIDs[i]);
			if (i < (numberOfExperiments - 1))
				finalList.append("\t");
			else
				finalList.append("\n");
		}

		for (int c = 0; c < 5; c++)
			for (int m = 0; m < maximalNumberOfGenesPerChromosome[c]; m++)
			{
				//check if this gene was measured in any experiment
				boolean isMeasured = false;
				for (int i = 0; i < numberOfExperiments; i++)
				{
					if (!Double.isNaN(completeListOfLogRatios[i][c][m]))
					{
						isMeasured = true;
						break;
					}
				}
				// Genes with NaN in every experiment are omitted, so each output row has at least
				// one value.
				if (isMeasured)
				{
					finalList.append(completeListOfGeneIDs[c][m]);
					finalList.append("\t");
					for (int i = 0; i < numberOfExperiments; i++)
					{
						if (Double.isNaN(completeListOfLogRatios[i][c][m]))
							finalList.append("NA");
						else
							finalList.append(completeListOfLogRatios[i][c][m]);
						if (i < (numberOfExperiments - 1))
							finalList.append("\t");
						else
							finalList.append("\n");
					}
				}
			}

		//write final list to an output file
		MelnoVan_2.writeStringToFile(saveToFile, finalList.toString());
	}
}
