/*
 * Loads expression data through PhytophthoraDataLoader and then takes one of two paths: it either
 * trains a three-state continuous hidden Markov model on the data and saves it, or loads saved
 * models and turns their state posteriors into per-gene gene lists. main chooses the path from
 * fixed local flags. args[0] names the normalization and args[1] switches the logarithm on. The
 * helper methods read posterior matrices (rows are positions or genes, columns 0, 1 and 2 are the
 * states "-", "=" and "+") or Viterbi paths in consecutive per-chromosome blocks of sequences.
 * They count how often each gene is called in each state across a block, then print the results or
 * write them to files.
 */
package LorleRia;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.IOException;

public class GeneExpressionAnalyzer {

	public static void main(String[] args) throws Exception{

		boolean load6h = true;
		boolean load12h = true;
		boolean load24h = true;

		boolean cluster = false;

		boolean training = false;

		// Both arguments are required, so fewer than two throws ArrayIndexOutOfBoundsException;
		// training sets up mixtures only for "RMA" and "MAS5".
		String normalizationMethod = args[0];

		// Any value other than exactly "1" turns the logarithm off.
		boolean computeLogarithm = args[1].equals("1");
		System.out.println(normalizationMethod + " " + computeLogarithm);

		PhytophthoraDataLoader data = new PhytophthoraDataLoader(load6h, load12h, load24h, normalizationMethod, computeLogarithm, cluster);
		Sample_2 DataSet = data.getCompleteDataSet();
		System.out.println(DataSet.getNumberOfElements());

		// training is false as written, so only the else branch runs.
		if (training == true){

			int orderOfHiddenMarkovModel = 1;
			// State order fixes the posterior columns read by the helpers: 0 is under, 1 is equal,
			// 2 is over.
			String[] states = {"-", "=", "+"};
			int[] numberOfMixtureComponentsPerState = null;
			double[] minMean = null;
			double[] maxMean = null;
			double[] minSd = null;
			double[] maxSd = null;

			ContinuousEmissionPriorContainer emissionPrior = null;

			if ((normalizationMethod.equals("RMA")) == true){

				// The eight entries of each bound array follow the components in state order: four
				// for "-", one for "=", three for "+".
				numberOfMixtureComponentsPerState = new int[]{4, 1, 3};

				minMean = new double[]{-3.0, -2.0, -1.5, -1.0, -0.25, 1.5, 2.25, 3.0};
				maxMean = new double[]{-3.0, -2.0, -1.25, -1.0, 0.25, 1.5, 2.5, 3.0};

				minSd = new double[]{0.6, 0.6, 0.3, 0.3, 1.0, 0.3, 0.3, 0.6};
				maxSd = new double[]{0.6, 0.6, 0.3, 0.3, 1.0, 0.3, 0.3, 0.6};

				emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{4, 1, 3});

				// The first two arguments index state and component; each prior mean matches the
				// corresponding minMean entry, e.g. state 0, component 0 with -3.0.
				emissionPrior.setPriorForMixtureComponent(0, 0, 20.0, -3.0, 9000.0, 1.0, 1E-4);
				emissionPrior.setPriorForMixtureComponent(0, 1, 30.0, -2.0, 8500.0, 1.0, 1E-4);
				emissionPrior.setPriorForMixtureComponent(0, 2, 70.0, -1.5, 8000.0, 1.0, 1E-4);
				emissionPrior.setPriorForMixtureComponent(0, 3, 10.0, -1.0, 9000.0, 1.0, 1E-4);

				emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 10.0, 1.0, 1E-2);

				emissionPrior.setPriorForMixtureComponent(2, 0, 50.0, 1.5, 8000.0, 1.0, 1E-4);
				emissionPrior.setPriorForMixtureComponent(2, 1, 30.0, 2.5, 8000.0, 1.0, 1E-4);
				emissionPrior.setPriorForMixtureComponent(2, 2, 20.0, 3.0, 9000.0, 1.0, 1E-4);
			}
			if ((normalizationMethod.equals("MAS5")) == true){

				// With one component per state, each bound array holds exactly one entry per
				// state.
				numberOfMixtureComponentsPerState = new int[]{1, 1, 1};

				minMean = new double[]{-3.5, -0.25, 3.0};
				maxMean = new double[]{-3.0, 0.25, 3.5};

				minSd = new double[]{0.4, 1.0, 0.4};
				maxSd = new double[]{0.4, 1.0, 0.4};

				emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1, 1, 1});

				emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -3.5, 8000.0, 1.0, 1E-4);

				emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 10.0, 1.0, 1E-2);

				emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 3.5, 8000.0, 1.0, 1E-4);

			}

			ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, orderOfHiddenMarkovModel, states, numberOfMixtureComponentsPerState, minMean, maxMean, minSd, maxSd);

			System.out.println(hmm.toString());

			hmm.setPrior(9.0, emissionPrior);

			hmm.mapTraining(DataSet, 0.001, true);

			System.out.println(hmm.toString());

			// cluster is false here, so the model is saved under the home path.
			if ((cluster == true)){
				hmm.saveToFile("/data/pdw-16/agpdw/analyst/scripts/LorleRia/"+normalizationMethod+"/"+normalizationMethod+"HMM.txt");
			}
			else{
				hmm.saveToFile("/home/analyst/"+normalizationMethod+"HMM.txt");
			}
		}

		else{

			ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel("/home/analyst/goodRMAHMM.txt");

			// Reloads only the third time point with MAS5 and the logarithm, so DataSet matches
			// the MAS5 model loaded next.
			data = new PhytophthoraDataLoader(false, false, true, "MAS5", true, cluster);
			DataSet = data.getCompleteDataSet();

			hmm = new ContinuousHiddenMarkovModel("/home/analyst/goodMAS5HMM.txt");

			// A position counts as under or over only at posterior 0.9 or more, and a gene is
			// listed when at least 9 sequences of its block meet that.
			double th = 0.9;
			int outputThreshold = 9;

			getGenomeWideStatePosteriorStatistic(data, hmm.gamma(DataSet), th, outputThreshold, "/home/analyst/MAS5_24h");
		}

	}

	/**
	 * Builds four R-style vector assignments (logRatio, under, equal, over), each joining every
	 * sequence's values in order, one per line with logRatio first. For two sequences of two rows
	 * it gives "logRatio = c( a, b, c, d )".
	 */
	public static String getStatePosteriorVsSample(Sample_2 data, Matrix[] statePosterior){

		StringBuffer under = new StringBuffer(10000);
		StringBuffer equal = new StringBuffer(10000);
		StringBuffer over = new StringBuffer(10000);
		StringBuffer logRatio = new StringBuffer(10000);

		under.append("under = c( ");
		equal.append("equal = c( ");
		over.append("over = c( ");
		logRatio.append("logRatio = c( ");

		// statePosterior[seq] is paired with data element seq, and its row count sets how many
		// values are read from that sequence.
		int M = statePosterior.length;

		for (int seq = 0; seq < M; seq++){

			Sequence logRatioSeq = data.getElementAt(seq);

			int T = statePosterior[seq].getNumberOfRows();

			// Every value but the last gets a trailing comma; the last gets a comma if more
			// sequences follow, or " )" to close the vector.
			for (int t = 0; t < T-1; t++){
				logRatio.append(logRatioSeq.continuousVal(t));
				logRatio.append(", ");
				under.append(statePosterior[seq].getElementAt(t, 0));
				under.append(", ");
				equal.append(statePosterior[seq].getElementAt(t, 1));
				equal.append(", ");
				over.append(statePosterior[seq].getElementAt(t, 2));
				over.append(", ");
			}
			logRatio.append(logRatioSeq.continuousVal(T-1));
			under.append(statePosterior[seq].getElementAt(T-1, 0));
			equal.append(statePosterior[seq].getElementAt(T-1, 1));
			over.append(statePosterior[seq].getElementAt(T-1, 2));
			if (seq < M-1){
				logRatio.append(", ");
				under.append(", ");
				equal.append(", ");
				over.append(", ");
			}
			else{
				logRatio.append(" )");
				under.append(" )");
				equal.append(" )");
				over.append(" )");
			}
		}
		under.append("\n");
		equal.append("\n");
		over.append("\n");
		logRatio.append("\n");
		logRatio.append(under);
		logRatio.append(equal); 
		logRatio.append(over);
		return logRatio.toString();
	}

	/**
	 * chromosome is 1-based here. The block holds N / 7 consecutive sequences, e.g. N = 63 gives 9
	 * per block, and chromosome 2 reads indices 9 to 17.
	 */
	public static void getStatePosteriorStatistic(Sample_2 data, Matrix[] statePosterior, int chromosome, double diffThreshold, int outputThreshold, String[] geneIds, boolean outputGenes){

		int N = statePosterior.length;

		int combinations = N / 7;

		int start = (chromosome - 1)*combinations;
		int end = start+combinations;

		// Gene g indexes a row in every posterior matrix of the block, so each needs at least
		// geneIds.length rows.
		int numberOfGenes = geneIds.length;

		System.out.println(numberOfGenes + "  " + statePosterior[start].getNumberOfRows() + " " + combinations);

		double expressionStatusFrequenciesPerGene[][] = new double[3][numberOfGenes];

		System.out.println("------------------------");
		System.out.println("--- Chromosome " + chromosome + " -------");
		System.out.println("------------------------");

		int numberOfDifferentialExpressed = 0;
		int underExpressed = 0;
		int overExpressed = 0;
		for (int g = 0; g < numberOfGenes; g++){
			double meanLogRatio = 0.0;
			double meanUnder = 0.0;
			double meanOver = 0.0;
			for (int i = start; i < end; i++){

				// Under is tested first, so it wins if both posteriors pass; anything below the
				// threshold in both columns counts as equal.
				if (statePosterior[i].getElementAt(g, 0) >= diffThreshold){
					expressionStatusFrequenciesPerGene[0][g]++;
					// The log ratio is summed only for under and over calls but later divided by
					// the full block size, so equal calls count as zero in the mean.
					meanLogRatio += data.getElementAt(i).continuousVal(g);
					meanUnder += statePosterior[i].getElementAt(g, 0);
				}
				else{
					if (statePosterior[i].getElementAt(g, 2) >= diffThreshold){
						expressionStatusFrequenciesPerGene[2][g]++;
						meanLogRatio += data.getElementAt(i).continuousVal(g);
						meanOver += statePosterior[i].getElementAt(g, 2);
					}
					else{
						expressionStatusFrequenciesPerGene[1][g]++;
					}
				}

			}

			String geneInfo = geneIds[g]+":\t";
			boolean output = false;
			// A gene that reaches the threshold for both states is counted in underExpressed and
			// overExpressed, but only once in numberOfDifferentialExpressed.
			if (expressionStatusFrequenciesPerGene[0][g] >= outputThreshold){
				geneInfo += "-\t";
				underExpressed++;
				output = true;
			}
			if (expressionStatusFrequenciesPerGene[2][g] >= outputThreshold){
				overExpressed++;
				if (output == true){
					geneInfo += "+";
				}
				else{
					// The leading blank and tab keep "+" in the same column when no "-" was
					// written.
					geneInfo += " \t+";
				}
				output = true;
			}

			if (output == true){

				if (outputGenes == true){
					// Round to two or three decimals by scaling, rounding and dividing, e.g. a sum
					// of 11.7 over 9 sequences prints 1.3.
					System.out.println(geneInfo + "\t" + Math.round(meanLogRatio / (double)(combinations)*100.0) / 100.0 + "\t" + Math.round(meanOver / (double)(combinations)*1000.0) / 1000.0 +  "\t" + Math.round(meanUnder / (double)(combinations)*1000.0) / 1000.0);
				}
				numberOfDifferentialExpressed++;

			}

		}

		System.out.println("NumberOfGenes: " + numberOfGenes + " NumberOfDifferentialExpressed: " + numberOfDifferentialExpressed + " Proportion: " + ((double)numberOfDifferentialExpressed /(double)numberOfGenes) + " under: " + underExpressed + " over: " + overExpressed);

	}


	/**
	 * Uses fixed blocks of 9 Viterbi paths per 1-based chromosome, and takes the gene count from
	 * the first path's length.
	 */
	public static void getChromosomeStatistic(StateSequence[] viterbiPaths, int chromosome, String[] geneIds){

		int start = (chromosome - 1)*9;
		int end = start+9;

		int numberOfGenes = viterbiPaths[start].getLength();

		double[][] expressionStatusFrequenciesPerGene = new double[3][numberOfGenes];
		double[] expressionStatusFrequencies = new double[3];

		// A threshold equal to the block size means a gene is a candidate only when all 9 paths
		// agree on its state.
		int selectThreshold = 9;

		int[] numberOfCandidates = new int[2];

		StringBuffer underExpressedCandidates = new StringBuffer(1000);
		StringBuffer overExpressedCandidates = new StringBuffer(1000); 

		for (int g = 0; g < numberOfGenes; g++){
			for (int i = start; i < end; i++){

				int status = viterbiPaths[i].getInternalSymbolAt(g);
				expressionStatusFrequenciesPerGene[status][g]++;
				expressionStatusFrequencies[status]++;
			}

			if (expressionStatusFrequenciesPerGene[0][g] >= selectThreshold){
				numberOfCandidates[0]++;
				underExpressedCandidates.append(geneIds[g]+", ");
			}
			if (expressionStatusFrequenciesPerGene[2][g] >= selectThreshold){
				numberOfCandidates[1]++;
				overExpressedCandidates.append(geneIds[g]+", ");
			}
		}

		// N is 9 times the number of genes, so the division turns the counts into the share of
		// each state on the chromosome.
		double N = expressionStatusFrequencies[0] + expressionStatusFrequencies[1] + expressionStatusFrequencies[2];
		expressionStatusFrequencies[0] /= N;
		expressionStatusFrequencies[1] /= N;
		expressionStatusFrequencies[2] /= N;

		System.out.println(expressionStatusFrequencies[0] + "\t" + expressionStatusFrequencies[1] + "\t" + expressionStatusFrequencies[2]);
		System.out.println(numberOfCandidates[0] + "\t" + numberOfCandidates[1]);
		System.out.println(underExpressedCandidates.toString()); 
		System.out.println(overExpressedCandidates.toString());

	}

	/**
	 * chromosome is 0-based here and runs over the first five blocks of N / 7 sequences. Gene ids
	 * come from the loader per chromosome. Under and over lists build up across all chromosomes,
	 * one id per line.
	 */
	public static void getGenomeWideStatePosteriorStatistic(PhytophthoraDataLoader data, Matrix[] statePosterior, double diffThreshold, int outputThreshold, String file) throws IOException{

		int N = statePosterior.length;

		int combinations = N / 7;

		StringBuffer underGenes = new StringBuffer(1000);
		StringBuffer overGenes = new StringBuffer(1000);

		for (int chromosome = 0; chromosome < 5; chromosome++){
			int start = (chromosome)*combinations;
			int end = start+combinations;

			String[] geneIds = data.getGeneIdForChromosome(chromosome);
			int numberOfGenes = geneIds.length;

			double expressionStatusFrequenciesPerGene[][] = new double[3][numberOfGenes];

			int underExpressed = 0;
			int overExpressed = 0;

			for (int g = 0; g < numberOfGenes; g++){
				for (int i = start; i < end; i++){

					if (statePosterior[i].getElementAt(g, 0) >= diffThreshold){
						expressionStatusFrequenciesPerGene[0][g]++;
					}
					else{
						if (statePosterior[i].getElementAt(g, 2) >= diffThreshold){
							expressionStatusFrequenciesPerGene[2][g]++;
						}
						else{
							expressionStatusFrequenciesPerGene[1][g]++;
						}
					}
				}

				if (expressionStatusFrequenciesPerGene[0][g] >= outputThreshold){
					underExpressed++;
					underGenes.append(geneIds[g]);
					underGenes.append("\n");
				}
				if (expressionStatusFrequenciesPerGene[2][g] >= outputThreshold){
					overExpressed++;
					overGenes.append(geneIds[g]);
					overGenes.append("\n");
				}

			}

		}

		// Both files are written only after all chromosomes are done, so an exception during
		// counting leaves neither file written.
		MelnoVan_2.writeStringToFile(file+"_under.txt", underGenes.toString());
		MelnoVan_2.writeStringToFile(file+"_over.txt", overGenes.toString());

	}


}
