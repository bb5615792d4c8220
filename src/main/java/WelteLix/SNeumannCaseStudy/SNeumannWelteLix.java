/*
 * Runs a segmentation analysis with a three-state continuous hidden Markov model whose states 0, 1
 * and 2 are treated as loss, neutral and gain. In permutation mode, main loads a stored model and
 * decodes the original profiles with Viterbi. It writes per-run signal sums and a segment table,
 * then repeats the sum export for each permuted sample. Otherwise main only builds starting
 * parameters from fixed means, spreads and proportions. The static exporters share one pattern:
 * walk each chromosome's Viterbi path, group consecutive probes with equal state into runs, and
 * write tab-separated lines per probe or per run, flushing as they go.
 */
package WelteLix.SNeumannCaseStudy;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

import java.io.FileWriter;
import java.io.IOException;

public class SNeumannWelteLix {

	public static void main(String[] args) throws Exception {
		// Four positional arguments are needed in this order: cluster flag, permutation flag,
		// permutation count, and data set name without its .txt suffix; fewer throw
		// ArrayIndexOutOfBoundsException.
		boolean cluster = Boolean.parseBoolean(args[0]);
		boolean permuted = Boolean.parseBoolean(args[1]);
		int numberOfPermutations = Integer.parseInt(args[2]);
		String dataSetNumber = args[3];
		
		String dataPath = "";
		String outputPath = "";
		
		// The cluster flag only switches the input and output root directories; every path built
		// below them is the same in both cases.
		if(cluster){
			dataPath = "/data/cluster-16/group/analyst/dataSets/StudyA_Analysis/";
			outputPath = "/data/cluster-16/group/analyst/StudyACaseStudy/Analysis/";
		}
		else{
			dataPath = "/home/analyst/dataSets/StudyA/";
			outputPath = "/home/analyst/CaseStudies/StudyACaseStudy/Analysis/";
		}
		CGHDataLoader loader = new CGHDataLoader(dataPath + dataSetNumber + ".txt", 5);
		
		if(permuted){
			// The model is read from a file under the output root rather than trained here, so
			// that file must exist before a permuted run.
			ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(outputPath + "/HMM/HMM_Loss_M64000.0_V6000.0_Gain_M2000000.0_V100000.0_Complete.txt");
			
			//do Viterbi on original dataset
			Sample_2 orgData = loader.getProfiles();
			// Original-data loss and gain sums are written with append false, so each run replaces
			// earlier results for this data set.
			NullHypothesisBasedOnViterbiSegments(orgData, hmm.viterbi(orgData), 
					new String[] { outputPath + "Score/OrgScores/Loss_" + dataSetNumber + ".txt",
					outputPath + "Score/OrgScores/Gain_" + dataSetNumber + ".txt" }, false);
			
			// A minimum length of 0 lets every run through, because ViterbiSegmentsTable keeps
			// runs with strictly more than minRegionLength probes.
			ViterbiSegmentsTable(orgData, loader.getProbeLocations(), hmm.viterbi(orgData), 0, 
					outputPath + "Score/Segments/Seg_" + dataSetNumber +".txt");
			
			for (int i = 0; i < numberOfPermutations; i++) {
				System.out.println("Permutation " + i );
				// Each iteration draws a fresh permuted sample and decodes it with the same model,
				// so the H0 files collect segment sums from permuted data.
				Sample_2 permData = loader.getPermutedProfiles();
				// Only the first permutation truncates the H0 files; later ones append, so after
				// the loop they hold the sums from all numberOfPermutations samples of this run.
				if (i == 0){
					NullHypothesisBasedOnViterbiSegments(permData, hmm.viterbi(permData), 
							new String[] { outputPath + "Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt",
							outputPath + "Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt" }, false);	
				}
				else{
					NullHypothesisBasedOnViterbiSegments(permData, hmm.viterbi(permData), 
							new String[] { outputPath + "Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt",
							outputPath + "Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt" }, true);
				}
			}
		}
		else{
			//number of hidden states
			int N = 3;
			
			//Initialize Hidden Markov Model
			int M = 1; //order of hidden markov chain
			// The state order fixes the index meaning used by every exporter below: 0 is loss, 1
			// neutral, 2 gain.
			String[] stateNames = {"-", "=", "+"};
			double[] means = {-1.5, 0, 2.5};
			double[] sds = {0.5, 1, 1};
			EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(N);
			emissionFunctions.setEmissionFunction(0,means[0],sds[0]);
			emissionFunctions.setEmissionFunction(1,means[1],sds[1]);
			emissionFunctions.setEmissionFunction(2,means[2],sds[2]);
			
			double p = 0.05;
			double q = 0.2;
			// With p = 0.05 and q = 0.2 the start probabilities are 0.05, 0.75 and 0.2, which sum
			// to 1.
			double[] pi = {p, 1 -p-q , q}; 
			double eps = 0.025;
			// With eps = 0.025 this yields diagonals 0.5, about 0.967 and 0.875; see
			// getInitialTransitionMatrix for the derivation.
			double[][][] A = getInitialTransitionMatrix(p, q, eps);
			
			new ContinuousHiddenMarkovModel(M, stateNames, pi, A, emissionFunctions);
			
			//kappa values for every parameter of every state. 
			int[] kappas = {1,1,1};
			new ContinuousEmissionPriorContainer(N, kappas);
		}
	}	

	/////////////////////////////////
	//Exports Viterbi visualization//
	//for Signal Map             	 //
	////////////////////////////////
	public static void SignalMapViterbiAnnotationTable(Sample_2 data,
			int[][] locations, StateSequence[] viterbi, String file, String dataSetName)
			throws IOException {

		// Writes one record per probe, with start and end both set to the probe location, the raw
		// signal as value, and a color chosen by the Viterbi state: green for 0, black for 1, red
		// for 2.
		StringBuffer table = new StringBuffer(1000);
		// Labels are indexed by the chromosome's position in data, so data may hold at most seven
		// sequences, and locations and viterbi must use the same indexing.
		String[] chrLabels = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC",
				"chrM" };
		String anno = "Analyst:HMM";
		String arrayID = dataSetName + "_ViterbiAnnotation";

		int numberOfChromosomes = data.getNumberOfElements();
		FileWriter writer = null;
		try {
			// If the file cannot be opened, the path is printed and the IOException is rethrown
			// before anything is written.
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		for (int c = 0; c < numberOfChromosomes; c++) {
			Sequence seq = data.getElementAt(c);
			int L = seq.length();

			for (int i = 0; i < L; i++) {
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(seq.continuousVal(i));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=");
				switch (viterbi[c].getInternalSymbolAt(i)) {
				case 0:
					table.append("00FF00"); break;
				case 1:
					table.append("000000"); break;
				case 2:
					table.append("FF0000"); break;
				}
				table.append("\n");
				// Each line is written and flushed at once and the buffer replaced, so memory
				// holds only one line whatever the profile length.
				writer.write(table.toString());
				writer.flush();
				table = new StringBuffer(1000);
			}
		}
		writer.flush();
		writer.close();

	}

	public static void SignalMapViterbiSegmentsTable(Sample_2 data,
			int[][] locations, StateSequence[] viterbi, boolean unchangedSegments, int minRegionLength, String file, String dataSetName) throws IOException {
		
		// Groups consecutive probes sharing a Viterbi state into runs and writes one record per
		// run, spanning the first to last probe location, with the run's average signal as value.
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC",
				"chrM" };
		String anno = "Analyst:HMM";
		String arrayID = dataSetName + "_unavg_peaks_regions>" + minRegionLength + "_HMM";

		int numberOfChromosomes = data.getNumberOfElements();
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		for (int c = 0; c < numberOfChromosomes; c++) {
			Sequence seq = data.getElementAt(c);
			int L = seq.length();

			for (int i = 0; i < L; i++) {
				int currentState = viterbi[c].getInternalSymbolAt(i);
				// When unchangedSegments is true, neutral runs (state 1) are exported too, in
				// black; otherwise neutral probes are passed over one at a time and only loss and
				// gain runs are considered.
				if (unchangedSegments){
					int start = locations[c][i];
					double mean = seq.continuousVal(i);
					int counter = 1;
					// The scan goes up to j == L so a run reaching the chromosome end is closed;
					// mean holds the signal sum until divided by counter. Example: states 0,0,2
					// from i = 0 break at j = 2, counter 2, end locations[c][1].
					for (int j = i + 1; j <= L; j++) {
						if (j == L || viterbi[c].getInternalSymbolAt(j) != currentState) {
							// The threshold is inclusive here: a run of exactly minRegionLength
							// probes is written.
							if(counter >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(locations[c][j-1]);
								table.append("\t");
								table.append(mean/counter);
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch (viterbi[c].getInternalSymbolAt(i)) {
								case 0:
									table.append("00FF00"); break;
								case 1:
									table.append("000000"); break;
								case 2:
									table.append("FF0000"); break;
								}
								table.append("\n");
								writer.write(table.toString());
								writer.flush();
								table = new StringBuffer(1000);
							}
							// Setting i to j - 1 lets the outer i++ land on j, the first probe of
							// the next run, so each probe is read once; runs below the threshold
							// are skipped the same way.
							i = j - 1;
							break;
						}
						counter++;
						mean += seq.continuousVal(j);
					}
				}else{
					if (currentState != 1){
						int start = locations[c][i];
						double mean = seq.continuousVal(i);
						int counter = 1;
						for (int j = i + 1; j <= L; j++) {
							if (j == L || viterbi[c].getInternalSymbolAt(j) != currentState) {
								if(counter >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(start);
									table.append("\t");
									table.append(locations[c][j-1]);
									table.append("\t");
									table.append(mean/counter);
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									switch (viterbi[c].getInternalSymbolAt(i)) {
									case 0:
										table.append("00FF00"); break;
									case 2:
										table.append("FF0000"); break;
									}
									table.append("\n");
									writer.write(table.toString());
									writer.flush();
									table = new StringBuffer(1000);
								}
								i = j - 1;
								break;
							}
							counter++;
							mean += seq.continuousVal(j);
						}
					}
				}
			}
		}
		writer.flush();
		writer.close();

	}

	/////////////////////////////////
	//Exports Viterbi segments table//
	////////////////////////////////
	
	public static void ViterbiSegmentsTable(Sample_2 data,
			int[][] locations, StateSequence[] viterbi, int minRegionLength,
			String file) throws IOException {
		// Writes runs of every state, neutral included, as chromosome, start, end, probe count,
		// mean signal and a state symbol -, = or +.
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC",
				"chrM" };

		int numberOfChromosomes = data.getNumberOfElements();
		// The header waits in the buffer and is written together with the first qualifying run, so
		// if no run passes the threshold the file stays empty.
		table.append("Chr\tStart\tEnd\tProbes\tMean\tType\n");

		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		for (int c = 0; c < numberOfChromosomes; c++) {
			Sequence seq = data.getElementAt(c);
			int L = seq.length();

			for (int i = 0; i < L; i++) {
				int currentState = viterbi[c].getInternalSymbolAt(i);
				int start = locations[c][i];
				double mean = seq.continuousVal(i);
				int counter = 1;
				inner: for (int j = i + 1; j <= L; j++) {
					if (j == L || viterbi[c].getInternalSymbolAt(j) != currentState) {
						// Strictly greater: with minRegionLength 0 every run of one or more probes
						// is kept; with 1, single-probe runs are dropped.
						if (counter > minRegionLength) {
							table.append(chrLabels[c]);
							table.append("\t");
							table.append(start);
							table.append("\t");
							table.append(locations[c][j - 1]);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							table.append(mean / counter);
							table.append("\t");
							switch (viterbi[c].getInternalSymbolAt(i)) {
							case 0:
								table.append("-"); break;
							case 1:
								table.append("="); break;
							case 2:
								table.append("+"); break;
							}
							table.append("\n");
							writer.write(table.toString());
							writer.flush();
							table = new StringBuffer(1000);
						}
						// Jumps to the last probe of the run so the outer loop resumes at the next
						// state change.
						i = j - 1;
						break inner;
					} else {
						counter++;
						mean += seq.continuousVal(j);
					}
				}
			}
		}
		writer.flush();
		writer.close();
	}


	///////////////////////////////
	//Export summed signals of loss and gain segments
	///////////////////////////////
	
	public static void NullHypothesisBasedOnViterbiSegments(Sample_2 data,
			StateSequence[] viterbi, String[] files, Boolean append) throws IOException {
		// For each loss or gain run, the signal sum (not divided by run length) goes to the
		// matching buffer, one value per line. Example: states 0,0,1,2 with signals -1, -2, 0.1, 3
		// give -3.0 for loss and 3.0 for gain.
		StringBuffer lossScores = new StringBuffer(10000);
		StringBuffer gainScores = new StringBuffer(10000);
		
		int numberOfChromosomes = data.getNumberOfElements();
		
		for (int c = 0; c < numberOfChromosomes; c++) {
			Sequence seq = data.getElementAt(c);
			int L = seq.length();

			for (int i = 0; i < L; i++) {
				int currentState = viterbi[c].getInternalSymbolAt(i);
				// Neutral probes are skipped individually, so a run always starts on a loss or
				// gain probe.
				if (currentState == 1) continue;
				double mean = seq.continuousVal(i);
				inner: for (int j = i + 1; j <= L; j++) {
					if (j == L || viterbi[c].getInternalSymbolAt(j) != currentState) {
						switch(currentState){
							case 0:
								lossScores.append(mean);
								lossScores.append("\n");
								break;
							case 2:
								gainScores.append(mean);
								gainScores.append("\n");
								break;	
							default: break;
						}
						i = j - 1;
						break inner;
					}
					mean += seq.continuousVal(j);
				}
				
			}
		}
		// Both buffers are complete before any file is opened; files[0] receives loss sums and
		// files[1] gain sums.
		FileWriter writer = null;
		try {
			// append is unboxed here, so it must not be null; false truncates the file, true adds
			// to its end.
			writer = new FileWriter(files[0], append.booleanValue());
		} catch (IOException e) {
			System.out.println("File: " + files[0] + " not created!");
			throw e;
		}
		writer.write(lossScores.toString());
		writer.flush();
		writer.close();
		
		try {
			writer = new FileWriter(files[1], append.booleanValue());
		} catch (IOException e) {
			System.out.println("File: " + files[1] + " not created!");
			throw e;
		}
		writer.write(gainScores.toString());
		writer.flush();
		writer.close();
		
	}
	
		
	///////////////////////////////////
	//Export state posteriors for Signal Map
	///////////////////////////////////
	public static void SignalMapStatePosteriorTable(Sample_2 data,
			int[][] locations, Matrix[] gamma, String file, String dataSetName) throws IOException {
		// For each probe writes two records at the probe location: column 0 of gamma[c] in green
		// and column 2 in red, the colors used above for states 0 and 2; column 1 is not exported.
		StringBuffer table = new StringBuffer(1000);
		String[] chrLabels = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC",
				"chrM" };	
		String anno = "Analyst:HMM";
		String arrayID = dataSetName + "_unavg_statePosterior_HMM";
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		int numberOfChromosomes = data.getNumberOfElements();
		for (int c = 0; c < numberOfChromosomes; c++) {
			Sequence seq = data.getElementAt(c);
			int L = seq.length();

			for (int i = 0; i < L; i++) {
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");		
				table.append(gamma[c].getElementAt(i, 0));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=00FF00");
				table.append("\n");
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");		
				table.append(gamma[c].getElementAt(i, 2));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=FF0000");
				table.append("\n");

				// Both lines of a probe go out in one write before the buffer is replaced.
				writer.write(table.toString());
				writer.flush();
				table = new StringBuffer(1000);
			}
		}
		writer.close();
	}

	/**
	 * Each diagonal is 1 - scale / proportion of that state, with the neutral proportion 1 - loss
	 * - gain; the rest of the row is split evenly, so rows sum to 1. With 0.05, 0.2, 0.025 the
	 * rows are 0.5/0.25/0.25, about 0.017/0.967/0.017, and 0.0625/0.0625/0.875. scale must be
	 * below each proportion to keep diagonals positive. The result is one 3x3 matrix inside an
	 * outer array of length one.
	 */
	private static double[][][] getInitialTransitionMatrix(double proportionOfLoss, double proportionOfGain, double scale ){
		double[][] res = new double[3][3];
		res[0][0] = 1 - scale/proportionOfLoss;
		res[0][1] = (1-res[0][0])/2;
		res[0][2] = (1-res[0][0])/2;
		res[1][1] = 1 - scale/(1-proportionOfLoss-proportionOfGain);
		res[1][0] = (1-res[1][1])/2;
		res[1][2] = (1-res[1][1])/2;
		res[2][2] = 1 - scale/proportionOfGain;
		res[2][0] = (1-res[2][2])/2;
		res[2][1] = (1-res[2][2])/2;
		return new double[][][]{res};
	}

	
}
