/*
 * Compares deletion calls along a genome with a truth built from resequencing coverage, and also
 * summarises annotated tiles in a changed state. main loads probe log-ratios, builds one truth
 * vector per coverage cutoff, reads the calls of other algorithms, and loads one HMM to get
 * per-probe state posteriors and posterior paths. Each probe becomes a Tile, and the tiles are
 * sorted by posterior with the highest first. PerformMeasure then sweeps cumulative confusion
 * counts down that ranking, while PointPerformMeasure counts a single confusion table from fixed
 * calls. All flattened arrays are matched by index over the first five chromosomes, so the truth
 * and call files must list probes in the same order as the loaded profiles.
 */
package BravoRio;

import WelteLix.CGHDataLoader;
import WelteLix.SignificantAnnotationProfile;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * The class HMM_Comperator is used to compare the output of different Hidden Markov
 * Models (HMMs) and of other algorithms with SOLiD coverage data to determine which
 * method gives the best result.
 * To do this we count the number of true positives, true negatives, false positives, and false
 * negatives. We note that we have to select a cutoff value to distinguish between
 * a loss (coverage data below the cutoff) and no loss (coverage data above the cutoff).
 **/
public class HMM_Comperator {
	
	
	/**
	 * One probe. It holds the coverage truth (deletion), the loss-state posterior, the log-ratio
	 * and a fixed call (predictedAsDeletion), so that sorting and both measures can read
	 * everything from one object.
	 */
	public static class Tile implements Comparable {
		boolean deletion;
		double statePosterior;
		double logRatio;
		boolean predictedAsDeletion;
		
		
		public Tile(double statePosterior, boolean deletion, double logRatio, boolean predictedAsDeletion) {
			super();
			this.statePosterior = statePosterior;
			this.deletion = deletion;
			this.logRatio = logRatio;
			this.predictedAsDeletion = predictedAsDeletion;
		}
		
		
		/**
		 * Orders tiles by descending statePosterior, so Arrays.sort puts the most loss-like tile
		 * first. For example, 0.9 against 0.2 returns -1, so the 0.9 tile comes before the 0.2
		 * tile.
		 */
		public int compareTo(Object o) {
			Tile c = (Tile)o;
			if (statePosterior < c.statePosterior) return 1;
			if (statePosterior == c.statePosterior) return 0;
			return -1;
		}
	}
	
	
	
	/**
	 * This method returns the values of the first column of the matrices
	 * of the first five chromosomes as one array.
	 **/
	protected static double[] getDoubleList(Matrix[] data) {
		// The count of five is fixed, so data needs at least five entries; any entries after index
		// 4 are ignored. The first pass sums the row counts so that the result can be sized
		// exactly. Only column 0 is read, which main uses as the posterior of state 0, the loss
		// state.
		int L = 5;
		int N = 0;
		for (int i = 0; i < L; i++) {
			N += data[i].getNumberOfRows();
		}
		double[] res = new double[N];
		int n = 0;
		for (int i = 0; i < L; i++) {
			int T = data[i].getNumberOfRows();
			for (int t = 0; t < T; t++) {
				res[n] = data[i].getElementAt(t, 0);
				n++;
			}
		}
		
		return res;
	}
	
	
	/**
	 * This method returns the log-ratios stored in the profiles
	 * of the first five chromosomes as one array.
	 **/
	protected static double[] getLogRatioList(Sample_2 profiles) {
		// Works the same way as getDoubleList, but reads continuousVal from each profile. The
		// result fixes the tile count T in main, which every other per-probe array must cover.
		int L = 5;
		int N = 0;
		for (int i = 0; i < L; i++) {
			N += profiles.getElementAt(i).length();
		}
		double[] res = new double[N];
		int n = 0;
		for (int i = 0; i < L; i++) {
			int T = profiles.getElementAt(i).length();
			for (int t = 0; t < T; t++) {
				res[n] = profiles.getElementAt(i).continuousVal(t);
				n++;
			}
		}
		
		return res;
	}
	
	
	
	/**
	 * This method concatenates the values of the first five chromosomes
	 * into one array.
	 **/
	public static boolean[] getBooleanList(boolean[][] data) {
		
		// Drops rows after index 4. getChromosome maps chrC and chrM to 5 and 6, so chloroplast
		// and mitochondrial probes never reach the comparison.
		int L = 5;
		int N = 0;
		for (int i = 0; i < L; i++) {
			N += data[i].length;
		}
		boolean[] res = new boolean[N];
		int n = 0;
		for (int i = 0; i < L; i++) {
			int T = data[i].length;
			for (int t = 0; t < T; t++) {
				res[n] = data[i][t];
				n++;
			}
		}
		
		return res;
	}
	
	
	
	
	// marks every position whose path state is 0 (loss) as true
	public static boolean[][] getPathTruth(StateSequence[] paths) {
		int N = paths.length;
		boolean[][] res = new boolean[N][];
		
		for (int i = 0; i < N; i++) {
			int T = paths[i].getLength();
			
			res[i] = new boolean[T];
			for (int t = 0; t < T; t++) {
				// State 0 counts as a loss. This matches column 0 of the posterior matrices used
				// for ranking, and state 0 is also the loss state in analyzeGenomeAnnotation.
				if (paths[i].getInternalSymbolAt(t) == 0) {
					res[i][t] = true;
				}
				else {
					res[i][t] = false;
				}
			}
		}
			
		return res;
	}
	
	
	/**
	 * This method returns the SOLiD coverage data truth.
	 **/
	public static boolean[][] getSOLiDTruth(String file, double cutoff) throws IOException {
		// Reads a tab-separated file that has the chromosome label in column 0 and the coverage in
		// column 3. Rows keep their file order within each chromosome, and that order must match
		// the probe order of the profiles.
		int numberOfChromosomes = 5;
		BufferedReader solidData = null;
		try {
			solidData = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: \'" + file + "\' not found!");
			// The message is printed and the exception is rethrown, so the caller still fails.
			throw e;
		}
		
		ArrayList[] deletion = new ArrayList[numberOfChromosomes];
		for (int i = 0; i < numberOfChromosomes; i++) {
			// These are raw lists of autoboxed Booleans, which are unboxed by the cast further
			// down.
			deletion[i] = new ArrayList(10000);			
		}
		
		String readedLine;
		try {
			while ((readedLine = solidData.readLine()) != null) {
				String[] columns = readedLine.split("\t");
				int chr = getChromosome(columns[0]);
				// Rows for chrC (5) and chrM (6) are skipped, so they add no entry to any list.
				if (chr >= numberOfChromosomes) {
					continue;
				}
			
				double coverage = Double.parseDouble(columns[3]);
				// A coverage equal to the cutoff counts as a deletion. With a cutoff of 25, a
				// coverage of 25 gives true and 26 gives false.
				if (coverage > cutoff) {
					deletion[chr].add(false); 
				}
				else {
					deletion[chr].add(true);
				}
			}
		} finally {
			// The reader is closed even when a row throws, such as a NumberFormatException on
			// column 3 or a missing column.
			solidData.close();
		}
		
		boolean[][] res = new boolean[numberOfChromosomes][];
		for (int i = 0; i < numberOfChromosomes; i++) {
			int N = deletion[i].size();
			res[i] = new boolean[N];
			for (int n = 0; n < N; n++) {
				res[i][n] = ((Boolean)deletion[i].get(n)).booleanValue();
			}
		}
		
		return res;
	}
	
	
	
	
	/**
	 * 
	 * This method extracts the state-information stored in the file out
	 * of the output from a other algorithm.
	 * The loaded data are transfered to the boolean[] deletion, where a loss
	 * is marked by true.
	 *  
	 */
	public static boolean[] getDeletionOfOtherMethods(String file) throws IOException {
		
		BufferedReader data = null;
		try {
			data = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: \'" + file + "\' not found!");
			throw e;
		}
		
		ArrayList<Boolean> deletion = new ArrayList<Boolean>(10000);
		
		String readedLine;
		try {
			while ((readedLine = data.readLine()) != null) {
				// Each line must hold exactly one integer. Only -1 marks a loss, and every other
				// value means no loss; a blank or non-numeric line throws a NumberFormatException.
				int anno = Integer.parseInt(readedLine);
				if (anno == -1) {
					deletion.add(true);
				}
				else {
					deletion.add(false);
				}
			}
		} finally {
			data.close();
		}
		
		// The result is one flat array in file order, used directly against the flattened tile
		// index in main.
		int N = deletion.size();
		boolean[] res = new boolean[N];
		for (int n = 0; n < N; n++) {
			res[n] = deletion.get(n);
		}
		
		return res;
	}
	
	
	
	/**
	 * This method translates a string to the corresponding chromosome number
	 * of the solid alignments.
	 **/
	private static int getChromosome(String chr) {
		// Reads only the fourth character of the label. For example, "chr3" gives "3", which
		// becomes index 2, while "chrC" gives 5 and "chrM" gives 6; a label shorter than four
		// characters throws.
		String chrLabel = chr.substring(3, 4);
		if (chrLabel.equalsIgnoreCase("C")) {
			return 5;
		}
		else if (chrLabel.equalsIgnoreCase("M")) {
			return 6;
		}
		else {
			return (Integer.parseInt(chrLabel) - 1);
		}
	}
	
	
	
	/**
	 * In this main method we anaylze the performance of the HMM for
	 * different coverages of the SOLiD data.
	 **/
	public static void main(String[] args) throws Exception {
		
		String dataPath = "/home/user/CaseStudies/ArrayCaseStudy/RawData/";
		String dataSetNumber = "6486702";
		String dataSetName = dataSetNumber + "_unavg_segMNT.txt";
				
		// load dataset
		CGHDataLoader loader = new CGHDataLoader(dataPath + dataSetName);
		double[] logRatio = getLogRatioList(loader.getProfiles());
		// T is the number of probes over chromosomes 1 to 5. Every truth, posterior and call array
		// is read at indices 0 to T-1.
		int T = logRatio.length;
		
		
		String caseStudyPath = "/home/user/CaseStudies/Arabidopsis_ACGH_CaseStudy/";
		String experiment = "C24_vs_Col";
		String caseStudy = "CaseStudy1";
				
		// load the coverage data truth
		double[] coverage = {25, 60};
		int C = coverage.length;
		
		String reseqFile = caseStudyPath + "ReSequencing/Affymetrix/Tiles_vs_Coverage/" + experiment + "/" + experiment + "_Tiles_chip1_covered_by_Reference.txt";
		boolean[][] solidTruth = new boolean[C][];
		for (int c = 0; c < C; c++) {
			// The coverage file is read again for each cutoff.
			solidTruth[c] = getBooleanList(getSOLiDTruth(reseqFile, coverage[c]));
		}	
		
		// predicted deletions by the WELLEREN
		String[] modelNames = new String[1];
		// isHMM keeps its default value of false, so the model in the branch below is built as a
		// ContinuousParsimoniousHiddenMarkovModel.
		boolean[] isHMM = new boolean[1];		
		modelNames[0] = "/home/user/WELLEREN1_EcLs_0_Init_1.txt";
		int N = modelNames.length;
		
		// predicted deletions by the other algorithms
		String[] otherMethods = {"segMNT", "FHMM", "GLAD"};
		int M = otherMethods.length;
		boolean[][] deletionsOfOtherMethods = new boolean[M][];
		for (int i = 0; i < M; i++) {
			String file = caseStudyPath + "ResultsOfOtherAlgorithms/Anno_" + otherMethods[i] + "_" + dataSetNumber + ".txt";
			deletionsOfOtherMethods[i] = getDeletionOfOtherMethods(file);
		}
		
		
		StringBuffer modelPerformance = new StringBuffer(1000);
		
		// now compare the truth with the stored models
		for (int i = 0; i < N; i++) {
			String loadModel = modelNames[i];
			ContinuousHiddenMarkovModel hmm;
			
			if (isHMM[i] == true) {
				hmm = new ContinuousHiddenMarkovModel(loadModel);	
			}
			else {
				hmm = new ContinuousParsimoniousHiddenMarkovModel(loadModel);	
			}
			
			// extract gamma
			Matrix[] statePosterior = hmm.gamma(loader.getProfiles());
			double[] statePostMinus = getDoubleList(statePosterior);
			
			StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(loader.getProfiles());
			// The fixed calls are the probes whose posterior path sits in state 0.
			boolean[] predictedDeletion = getBooleanList(getPathTruth(statePosteriorPaths));
			
			Tile[][] tiles = new Tile[C][];
			PerformMeasure[] perform = new PerformMeasure[C];
			PointPerformMeasure[] pointPerform = new PointPerformMeasure[C];
			
			for (int c = 0; c < C; c++) {
				
				tiles[c] = new Tile[T];
				for (int t = 0; t < T; t++) {
					tiles[c][t] = new Tile(statePostMinus[t], solidTruth[c][t], logRatio[t], predictedDeletion[t]);	
				}
				// After this sort, index t in tiles[c] is the rank of that tile. Calling the first
				// t+1 tiles losses is the threshold that PerformMeasure evaluates at index t.
				Arrays.sort(tiles[c]);
				
				perform[c] = new PerformMeasure(tiles[c]);
				pointPerform[c] = new PointPerformMeasure(tiles[c]);
			}
			
			System.out.println(modelNames[i]);
			for (int c = 0; c < C; c++) {
				System.out.println("Coverage: " + coverage[c] +
					"\nTPR: " + pointPerform[c].getTPR() +
				    "\nFPR: " + pointPerform[c].getFPR() +
				    "\nPRE: " + pointPerform[c].getPrecision());
				
				modelPerformance.append(modelNames[i]);
				modelPerformance.append("\t");
				modelPerformance.append(coverage[c]);
				modelPerformance.append("\t");
				modelPerformance.append(pointPerform[c].getTPR());
				modelPerformance.append("\t");
				modelPerformance.append(pointPerform[c].getFPR());
				modelPerformance.append("\t");
				modelPerformance.append(pointPerform[c].getPrecision());
				modelPerformance.append("\n");
			}
			System.out.println("\n");
			
			// The other algorithms are scored only once, after the last model. Their tiles reuse
			// that model's posteriors for the ranking, so only predictedAsDeletion changes.
			// PerformMeasure ignores that field, and the sort is stable on identical input, so the
			// recomputed perform curves equal the model's curves.
			if (i == (N-1)) {
				for (int m = 0; m < M; m++) {
					tiles = new Tile[C][];
					pointPerform = new PointPerformMeasure[C];
					
					for (int c = 0; c < C; c++) {
						
						tiles[c] = new Tile[T];
						for (int t = 0; t < T; t++) {
							// deletionsOfOtherMethods[m] must have at least T entries in the same
							// probe order as logRatio.
							tiles[c][t] = new Tile(statePostMinus[t], solidTruth[c][t], logRatio[t], deletionsOfOtherMethods[m][t]);	
						}
						Arrays.sort(tiles[c]);
						
						perform[c] = new PerformMeasure(tiles[c]);
						pointPerform[c] = new PointPerformMeasure(tiles[c]);
					}
					
					System.out.println(otherMethods[m]);
					for (int c = 0; c < C; c++) {
						System.out.println("Coverage: " + coverage[c] +
							"\nTPR: " + pointPerform[c].getTPR() +
						    "\nFPR: " + pointPerform[c].getFPR() +
						    "\nPRE: " + pointPerform[c].getPrecision());
						
						modelPerformance.append(otherMethods[m]);
						modelPerformance.append("\t");
						modelPerformance.append(coverage[c]);
						modelPerformance.append("\t");
						modelPerformance.append(pointPerform[c].getTPR());
						modelPerformance.append("\t");
						modelPerformance.append(pointPerform[c].getFPR());
						modelPerformance.append("\t");
						modelPerformance.append(pointPerform[c].getPrecision());
						modelPerformance.append("\n");
					}
					System.out.println("\n");
				}
			}
			
			// as last step we store the statistic
			StringBuffer statistic = new StringBuffer(1000);
			
			// Writes one row per rank t, with a header row first. The columns are the score, then
			// the TPR, FPR and precision for each cutoff, ending with a newline after the last
			// precision.
			for (int t = 0; t < T; t++) {
				
				if (t == 0) {
					statistic.append("Score");
					statistic.append("\t");
					
					for (int c = 0; c < C; c++) {
						statistic.append("TPR_" + coverage[c]);
						statistic.append("\t");
					}
					
					for (int c = 0; c < C; c++) {
						statistic.append("FPR_" + coverage[c]);
						statistic.append("\t");
					}
					
					for (int c = 0; c < C; c++) {
						statistic.append("Precision_" + coverage[c]);
						if (c == (C-1)) {
							statistic.append("\n");
						}
						else {
							statistic.append("\t");
						}
					}
				}
				
				// The score is the posterior of the tile ranked t under the first cutoff's order.
				// This is the threshold at which the rates on that row apply.
				statistic.append(tiles[0][t].statePosterior);
				statistic.append("\t");
				
				for (int c = 0; c < C; c++) {
					statistic.append(perform[c].getTPR(t));
					statistic.append("\t");
				}
				
				for (int c = 0; c < C; c++) {
					statistic.append(perform[c].getFPR(t));
					statistic.append("\t");
				}
				
				for (int c = 0; c < C; c++) {
					statistic.append(perform[c].getPrecision(t));
					if (c == (C-1)) {
						statistic.append("\n");
					}
					else {
						statistic.append("\t");
					}
				}
			}
			
			// modelNames[i] is a full path, so the file is written beside the model file, for
			// example "/home/user/WELLEREN1_EcLs_0_Init_1.txt_6486702_TestStatistic.txt".
			MelnoVan_2.writeStringToFile(modelNames[i] + "_" + dataSetNumber + "_TestStatistic" + ".txt", statistic.toString());
		}
	}
	
	
	
	
	/**
	 * In this class we store the true positives,
	 * false positives, true negatives, and false negatives
	 * for different states posterior cutoffs. 
	 **/
	public static class PerformMeasure {
		
		/**
		 * Index t holds the counts after the first t+1 tiles of the sorted array are called
		 * losses. Throughout the sweep, tp+fn equals the number of true tiles and fp+tn equals the
		 * number of false tiles.
		 */
		double[] tp;
		double[] fp;
		double[] fn;
		double[] tn;
		
		int T;
		
		public PerformMeasure(Tile[] tiles) {
			this.T = tiles.length;
			tp = new double[T];
			fp = new double[T];
			fn = new double[T];
			tn = new double[T];
			
			int tr = 0;
			int fa = 0;
			for (int t = 0; t < T; t++) {
				if (tiles[t].deletion == true) {
					tr++;
				}
				else {
					fa++;
				}
			}
			
			System.out.println("True : " + tr);
			System.out.println("False:" + fa);
			
			// The first tile is called a loss on its own. For example, with deletions
			// [true,false,true], tr is 2 and fa is 1, so t=0 gives tp=1, fn=1, fp=0, tn=1. Then
			// t=1 gives fp=1, tn=0, and t=2 gives tp=2, fn=0. An empty array throws here.
			if (tiles[0].deletion == true) {
				tp[0] = 1;
				fp[0] = 0;
				tn[0] = fa;
				fn[0] = tr - 1;
			}
			else {
				tp[0] = 0;
				fp[0] = 1;
				tn[0] = fa - 1;
				fn[0] = tr;
			}
			
			// Each step calls one more tile a loss. A true tile moves one count from fn to tp, and
			// a false tile moves one count from tn to fp.
			for (int t = 1; t < T; t++) {
				if (tiles[t].deletion) {
					tp[t] = tp[t-1] + 1;
					fn[t] = fn[t-1] - 1;
					tn[t] = tn[t-1];
					fp[t] = fp[t-1];
				}
				else {
					tp[t] = tp[t-1];
					fn[t] = fn[t-1];
					tn[t] = tn[t-1] - 1;
					fp[t] = fp[t-1] + 1;
				}
			}
		}
		
		
		public double[] getTPR() {
			double[] TPR = new double[T];
			for (int t = 0; t < T; t++) {
				// If there are no true tiles, tp+fn is 0 at every index and the double division
				// gives NaN.
				TPR[t] = tp[t] / (tp[t] + fn[t]);
			}
			
			return TPR;
		}
		
		
		public double getTPR(int t) {
			return (tp[t] / (tp[t] + fn[t]));
		}
		
		
		public double[] getFPR() {
			double[] FPR = new double[T];
			for (int t = 0; t < T; t++) {
				// If there are no false tiles, the result is NaN at every index, in the same way
				// as getTPR.
				FPR[t] = fp[t] / (tn[t] + fp[t]);
			}
			
			return FPR;
		}
		
		
		public double getFPR(int t) {
			return (fp[t] / (tn[t] + fp[t]));
		}
		
		
		public double[] getSpecificity() {
			double[] specificity = new double[T];
			for (int t = 0; t < T; t++) {
				specificity[t] = tn[t] / (tn[t] + fp[t]);
			}
			
			return specificity;
		}
		
		
		public double[] getPrecision() {
			double[] precision = new double[T];
			for (int t = 0; t < T; t++) {
				precision[t] = tp[t] / (tp[t] + fp[t]);
			}
			
			return precision;
		}
		
		public double getPrecision(int t) {
			// tp+fp equals t+1 at index t, so this value never divides by zero.
			return(tp[t] / (tp[t] + fp[t]));
		}
	}
	
	
	
	/**
	 * A single confusion table over all tiles, built from predictedAsDeletion against deletion.
	 * Because the four conditions are mutually exclusive, tp+tn+fn+fp equals T, and the tile order
	 * does not matter.
	 */
	public static class PointPerformMeasure {
		double tp;
		double fp;
		double fn;
		double tn;
		
		int T;
		
		public PointPerformMeasure(Tile[] tiles) {
			tp = 0;
			fp = 0;
			fn = 0;
			tn = 0;
			this.T = tiles.length;
			
			for (int t = 0; t < T; t++) {
				if ((tiles[t].deletion == true) && (tiles[t].predictedAsDeletion == true)) {
					tp++;
				}
				if ((tiles[t].deletion == false) && (tiles[t].predictedAsDeletion == false)) {
					tn++;
				}
				if ((tiles[t].deletion == true) && (tiles[t].predictedAsDeletion == false)) {
					fn++;
				}
				if ((tiles[t].deletion == false) && (tiles[t].predictedAsDeletion == true)) {
					fp++;
				}
			}
		}
		
		
		public double getTPR() {
			// This gives NaN when no tile is a true deletion.
			double TPR =  tp / (tp + fn);
			return TPR;
		}
		
		
		public double getFPR() {
			double FPR = fp / (tn + fp);
			return FPR;
		}
		
		
		public double getSpecificity() {
			double specificity = tn / (tn + fp);
			return specificity;
		}
		
		
		public double getPrecision() {
			// This gives NaN when no tile is called a deletion.
			double precision = tp / (tp + fp);
			return precision;
		}
	}
	
	
	
	
	
	/**
	 * For state 0 (loss) and then state 2 (gain), gathers the tile identifiers of both chips in
	 * that state and looks up their annotation on each chip. It then passes the summed state count
	 * and the category totals to the significance analyzer and writes the summary to outputPath +
	 * label + outputSuffix.
	 */
	public static void analyzeGenomeAnnotation(SignificantAnnotationProfile Test_vs_Col_chip1,
			 SignificantAnnotationProfile  Test_vs_Col_chip2, String outputPath,
			 String outputSuffix, String anno) throws IOException {
		
		
		
		String tairAnnoPath =  "/home/user/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/";
		TAIR_AnnotationLoader anno_chip1 = new TAIR_AnnotationLoader(tairAnnoPath + "Tiles_chip1_Annotation.txt",
				7);
		TAIR_AnnotationLoader anno_chip2 = new TAIR_AnnotationLoader(tairAnnoPath + "Tiles_chip2_Annotation.txt",
				7);
		
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath + "Tiles_chip1_Annotation.txt",
				tairAnnoPath + "Tiles_chip2_Annotation.txt");
		
		boolean doSignificanceAnalysis = true;
		
		// combine the state counts of both chips
		int[] stateCounts1 = Test_vs_Col_chip1.getStateCounts();
		int[] stateCounts2 = Test_vs_Col_chip2.getStateCounts();
		// sumCounts is indexed by state number, so sumCounts[states[t]] gives the combined tile
		// count of both chips in the state being analysed.
		int[] sumCounts = SignificantAnnotationProfile.addStateCounts(stateCounts1, stateCounts2);
		
	    
		int[] states = new int[2];
		states[0] = 0;
		states[1] = 2;
		
		String[] labels = new String[2];
		labels[0] = "LossStatistic_";
		labels[1] = "GainStatistic_";
			
		
		
		for (int t = 0; t < 2; t++) {
			String[] changedTilesChip1 = Test_vs_Col_chip1.getIdentifiers(states[t]);
			String[] changedTilesChip2 = Test_vs_Col_chip2.getIdentifiers(states[t]);
			
			int totalIdentifiers = changedTilesChip1.length + changedTilesChip2.length; 
			
			// Chip 1 annotations fill the first nrChip1 slots and chip 2 annotations follow at
			// offset nrChip1.
			AnnotatedTile[] tiles = new AnnotatedTile[totalIdentifiers];
			for (int k = 0; k < changedTilesChip1.length; k++) {
				tiles[k] = anno_chip1.getAnnotation(changedTilesChip1[k]);
			}
			
			// Each loader's search counters are reset after its lookups, before the loop goes on
			// to the next state's identifiers.
			anno_chip1.resetSearchCounters();
			
			int nrChip1 = changedTilesChip1.length;
			for (int k = 0; k < changedTilesChip2.length; k++) {
				tiles[nrChip1 + k] = anno_chip2.getAnnotation(changedTilesChip2[k]);
			}
			anno_chip2.resetSearchCounters();
			
			
			if (doSignificanceAnalysis) {
				String file = outputPath + labels[t] + outputSuffix;
				
				FileWriter writer = null;
				try {
					writer = new FileWriter(file);
				} catch (IOException e) {
					System.out.println("File: " + file + " not created!");
					throw e;
				}
				
				try {
					TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(sumCounts[states[t]], 500,
							AnnotatedTile.getTotalCountsInCategories(tiles), 0.01);
					System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, anno, res));
					// The summary is built a second time here, once for standard output and once
					// for the file.
					writer.write(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, anno, res));
					writer.flush();
				} finally {
					// The writer is closed in the finally block even when the analysis or the
					// write throws.
					writer.close();
				}
			}
		}
	}	
	

	/**
	 * In this method we get the signficant annotation profile
	 * of one of the HMMs.
	 **/
	public static SignificantAnnotationProfile getSignificantAnnoProfile(CGHDataLoader loader, 
				StateSequence[] annoProfiles) {
		
		// Covers seven chromosomes, chr1 to chr5 plus chrC and chrM, unlike the five-chromosome
		// helpers above. annoProfiles needs seven entries, each at least as long as that
		// chromosome's log-ratios.
		int N = 7;
		ArrayList<String> id = new ArrayList<String>(10000);
		ArrayList<Integer> anno = new ArrayList<Integer>(10000);
		ArrayList<Double> logRatio = new ArrayList<Double>(10000);
		
		for (int i = 0; i < N; i++) {
			double[] logRatioChr = loader.getLogRatios(i);
			int[] locations = loader.getProbeLocations(i);
			
			int T = logRatioChr.length;
			for (int t = 0; t < T; t++) {
				String chr = "";
				if (i >= 0 && i <= 4) {
					chr = "chr" + (i+1);
				}
				else if (i == 5) {
					chr = "chrC";
				}
				else {
					chr = "chrM";
				}
				
				// The identifier is the label plus the probe position, for example "chr2_15030"
				// for chromosome index 1 at position 15030.
				id.add(chr + "_" + locations[t]);
				anno.add(annoProfiles[i].getInternalSymbolAt(t));
				logRatio.add(logRatioChr[t]);	
			}
		}
			
		return new SignificantAnnotationProfile(id, anno, logRatio);
	}
}
