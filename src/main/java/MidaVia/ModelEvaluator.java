/*
 * Measures how well per-tile scores rank methylated tiles against resequencing truth labels, and
 * writes ROC and MCC tables for each methylation cutoff. main loads the tiling profiles and a
 * trained hidden Markov model. It turns resequencing weights into boolean truth per cutoff with
 * getTruth, and flattens the first five chromosomes in order with getBooleanList. Scores come from
 * getScoreList, which takes the model's posteriors, or from loadScoresOfOtherMethod. Score and
 * truth are joined by position index into Tile objects, which must be sorted by descending score
 * before PerformMeasure accumulates confusion counts along that ranking. BindPerformMeasures pairs
 * two rate arrays and orders them by the second so thresholds can be read off.
 */
package MidaVia;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ModelEvaluator {
	
	
	public static void main(String[] args) throws Exception{
		String experimentPath = "/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/RawData/MeDIP/wt/";
		
		String experiment = experimentPath+"MeDIP_wt.gff";
		GFF_Loader experimentLoader = new GFF_Loader(experiment);
		Sample_2 profiles = experimentLoader.getProfiles();
		// get total observations
		int T = 0; 
		// Only the first five profile elements are counted, matching the five chromosomes kept by
		// getTruth and the five blocks flattened by getScoreList, so position t means the same
		// tile in every array.
		for (int c=0; c<5; c++){
			T += profiles.getElementAt(c).length();
		}

		String modelPath = "/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/Models/"; 
			
		String HMM = "MeDIP_wt_MQN_ThreeStateHMM_New.txt";
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath + HMM);		
		
		// Each cutoff yields its own truth labeling; a tile is methylated only if its resequencing
		// weight is strictly above the cutoff.
		double[] percentageMethylated = {0.01, 0.9};
		int C = percentageMethylated.length;		
		// get validation data
		String valPath = "/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/RawData/Validation/ListerValidationData/";
		String valFile = valPath + "Lister_MappedTo_NimbleGen_Validation.txt";
		boolean[][] validationTruth = new boolean[C][];
		for (int c=0; c<C; c++){
			// validationTruth[c] must hold at least T entries in the same chromosome order as the
			// profiles, because it is indexed by the same t as the scores.
			validationTruth[c] = getBooleanList(getTruth(valFile, percentageMethylated[c]));
		}
		
		// One score per tile, in chromosome-then-position order.
		double[] statePosteriorMethylated = getScoreList(hmm.gamma(profiles));
		// matrix with performMeasures.
		Tile[][] tilesStatePosterior = new Tile[C][T];
		PerformMeasure[] refPerformStatePosterior = new PerformMeasure[C];
		for (int c=0; c<C; c++){
			tilesStatePosterior[c] = new Tile[T];	
			for (int t=0; t<T; t++){
				tilesStatePosterior[c][t] = new Tile(statePosteriorMethylated[t], validationTruth[c][t], 0.0);
			}
			// Sorting puts the highest scores first; PerformMeasure reads the array in that order,
			// so calling it on an unsorted array would count thresholds in the wrong order.
			Arrays.sort(tilesStatePosterior[c]);
			refPerformStatePosterior[c] = new PerformMeasure(tilesStatePosterior[c]);
		}

		// Write statistics to file.
		for (int c=0; c<C; c++){
			// Output names combine the model file name and the cutoff, so each cutoff gets its own
			// ROC and MCC file.
			MelnoVan_2.writeStringToFile("/home/analyst/"+HMM+"_MethylStatus_"+percentageMethylated[c]+"_ROC.txt", refPerformStatePosterior[c].getROC_Basics().toString());
			MelnoVan_2.writeStringToFile("/home/analyst/"+HMM+"_MethylStatus_"+percentageMethylated[c]+"_MCC.txt", refPerformStatePosterior[c].getMCC_Basics(tilesStatePosterior[c]).toString());			
		}
		
		
		// Get performance measures for other methods.
		
		// tileHMM 
		String otherMethodsPath = "/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/OtherModels/";
		String otherMethod = otherMethodsPath +"tileHMM/MeDIP_wt_tileHMM_sp-methylated.txt"; 
		String otherMethodLabel = "tileHMM";
		// The file must list one score per tile in the same flattened order, since scores[t] is
		// paired with validationTruth[c][t].
		double[] scores = loadScoresOfOtherMethod(otherMethod);
		tilesStatePosterior = new Tile[C][T];
		refPerformStatePosterior = new PerformMeasure[C];
		for (int c=0; c<C; c++){
			tilesStatePosterior[c] = new Tile[T];	
			for (int t=0; t<T; t++){
				tilesStatePosterior[c][t] = new Tile(scores[t], validationTruth[c][t], 0.0);
			}
			Arrays.sort(tilesStatePosterior[c]);
			refPerformStatePosterior[c] = new PerformMeasure(tilesStatePosterior[c]);
		}

		for (int c=0; c<C; c++){
			MelnoVan_2.writeStringToFile("/home/analyst/"+otherMethodLabel+"_MethylStatus_"+percentageMethylated[c]+"_ROC.txt", refPerformStatePosterior[c].getROC_Basics().toString());
			MelnoVan_2.writeStringToFile("/home/analyst/"+otherMethodLabel+"_MethylStatus_"+percentageMethylated[c]+"_MCC.txt", refPerformStatePosterior[c].getMCC_Basics(tilesStatePosterior[c]).toString());			
		}
		
		
		// LFC
		String lfcLabel = "LFC";
		tilesStatePosterior = new Tile[C][T];
		refPerformStatePosterior = new PerformMeasure[C];		
	}
	
	/**
	 * Returns one boolean array per chromosome index 0 to 4, in file order; for example, a line
	 * with weight 0.5 gives true for cutoff 0.01 and false for cutoff 0.9.
	 */
	public static boolean[][] getTruth(String file, double cutoff) throws IOException{
		int numberOfChromosomes = 5;
		BufferedReader resequencingData = null;
		try  {
			resequencingData =  new BufferedReader(new FileReader(file));
		}  
		catch (FileNotFoundException e) { System.out.println("File: '"+file +"' not found!"); throw e; } 
		 // save as ArrayList ...
		ArrayList<Boolean>[] res = new ArrayList[numberOfChromosomes];
		for (int i=0; i<numberOfChromosomes; i++) res[i] = new ArrayList<Boolean>(10000); 
		
		String readedLine;
		while ((readedLine = resequencingData.readLine())!=null){
			String[] columns = readedLine.split("\t");
			int chr = getChromosome(columns[0]);			
			// Labels mapped to 5 or 6 by getChromosome fall outside the five arrays and are
			// skipped.
			if (chr >= numberOfChromosomes) continue;
			double weight = Double.parseDouble(columns[3]);;
			if (weight>cutoff)	res[chr].add(true);
			else res[chr].add(false);
		}
		
		// close dataReaders
		resequencingData.close();
		
		// transfer region to array ...
		boolean[][] resA = new boolean[numberOfChromosomes][];
		for (int i=0; i<numberOfChromosomes; i++){
			int N = res[i].size();
			resA[i] = new boolean[N];
			for (int n=0; n<N; n++){
				resA[i][n] = res[i].get(n);
			}
		}
		return resA;
	}
	
	/**
	 * Reads the single character at index 3, so "chr1" gives "1" and maps to 0. The codes "C" and
	 * "M" map past the numbered chromosomes, and any other non-digit makes parseInt throw.
	 */
	private static int getChromosome(String chr){
		String chrLabel = chr.substring(3,4);	//substring includes the first and excludes the last
		if (chrLabel.equalsIgnoreCase("C")) return 5;
		else if (chrLabel.equalsIgnoreCase("M")) return 6;
		else return Integer.parseInt(chrLabel)-1;
	}
	
	/**
	 * Concatenates the first five rows end to end. For example, rows of length 2 and 3 give
	 * indices 0-1 from the first row and 2-4 from the second.
	 */
	static boolean[] getBooleanList(boolean[][] data){
		int L = 5;
		int N = 0;
		for (int i=0; i<L; i++) N += data[i].length;
		boolean[] res = new boolean[N];
		int n = 0;
		for (int i=0; i<L; i++){
			int T = data[i].length;
			for (int t=0; t<T; t++){
				res[n] = data[i][t];
				n++;
			}
		}
		return res;
	}
	
	
	/**
	 * Flattens the raw continuous values in the same order as getScoreList, so index n refers to
	 * the same tile in both.
	 */
	private static double[] getLogRatioList(Sample_2 profiles){
		int L = 5;
		int N = 0;
		for (int i=0; i<L; i++) N += profiles.getElementAt(i).length();
		double[] res = new double[N];
		int n = 0;
		for (int i=0; i<L; i++){
			int T = profiles.getElementAt(i).length();
			for (int t=0; t<T; t++){
				res[n] = profiles.getElementAt(i).continuousVal(t);
				n++;
			}
		}
		return res;
	}


	static double[] getScoreList(Matrix[] data){
		int L = 5;
		int N = 0;
		for (int i=0; i<L; i++) N += data[i].getNumberOfRows();
		double[] res = new double[N];
		int n = 0;
		for (int i=0; i<L; i++){
			int T = data[i].getNumberOfRows();
			for (int t=0; t<T; t++){
				// One minus the posterior of state column 0, so a tile the model puts in the first
				// state with probability 0.8 scores 0.2.
				res[n] = 1-data[i].getElementAt(t, 0);
				n++;
			}
		}
		return res;
	}




	
	
	// Keeps some relevant data about tiles ...
	public static class Tile implements Comparable{
		boolean truth;
		double statePosterior;
		double logRatio;
		boolean predictedAsDeletion;
		
		
		
		public Tile(double statePosterior, boolean truth, double logRatio){
			this.statePosterior = statePosterior;
			this.truth = truth;
			this.logRatio = logRatio;
		}

		// sorts tiles by decreasing score
		public int compareTo(Object o){
			// Orders by descending statePosterior, so Arrays.sort puts the top-scoring tile at
			// index 0. That sort is stable, so tied tiles keep their input order.
			Tile c = (Tile) o;
			if (this.statePosterior < c.statePosterior) return 1;
			else if (this.statePosterior == c.statePosterior) return 0;
			else return -1;
		}
		
		public boolean getTruth(){
			return truth;
		}

		public double getStatePosterior(){
			return statePosterior;
		}
		
	}

	// Cumulative confusion counts over tiles ranked by score.
	public static class PerformMeasure{
		double[] tp, fp, fn, tn;
		int T;
		
		/**
		 * Entry t holds the counts when tiles 0..t are called positive. For truths T,F,T: tr=2,
		 * fa=1. At t=0: tp=1, fp=0, tn=1, fn=1. At t=1: fp=1, tn=0. At t=2: tp=2, fn=0.
		 */
		public PerformMeasure(Tile[] tiles){
			T = tiles.length; // number of tiles
			tp = new double[T];
			fp = new double[T];
			fn = new double[T];
			tn = new double[T];
			
			// count true and false tiles
			int tr=0, fa=0;
			for (int t=0; t<T; t++) if (tiles[t].getTruth()) tr++; else fa++;
			System.out.println("True : "+tr);
			System.out.println("False:"+fa);
			
			// init first measure
			if (tiles[0].getTruth()){
				tp[0] = 1; 
				fp[0] = 0;
				tn[0] = fa;
				fn[0] = tr-1;
			}
			else{
				tp[0] = 0; 
				fp[0] = 1;
				tn[0] = fa-1;
				fn[0] = tr;
			}
			for (int t=1; t<T; t++){
				if (tiles[t].getTruth()){
					tp[t] = tp[t-1]+1;
					fn[t] = fn[t-1]-1;
					tn[t] = tn[t-1];
					fp[t] = fp[t-1];
				}
				else{
					tp[t] = tp[t-1];
					fn[t] = fn[t-1];
					tn[t] = tn[t-1]-1;
					fp[t] = fp[t-1]+1;
				}
			}
		}
		public double[] getTPR(){
			double[] TPR = new double[T];
			// If no tile is true, tp+fn is 0 and the rate is NaN.
			for (int t=0; t<T; t++) TPR[t] = tp[t]/(tp[t]+fn[t]);
			return TPR;
		}
		
		public double getTPR(int t){
			return tp[t]/(tp[t]+fn[t]);
		}	
		
		
		/**
		 * After sorting by FPR ascending, finds the first entry whose FPR exceeds fpr and returns
		 * the TPR one step before it. For FPRs 0, 0.1, 0.3 and fpr 0.2, it returns the TPR at FPR
		 * 0.1. If no FPR exceeds fpr, it returns the last entry.
		 */
		public double getTPR_for_Fixed_FPR(double fpr){
			double[] FPR = this.getFPR();
			double[] TPR = this.getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			int T = perf.length;
			int level=T-1;
			for (int t=0; t<T; t++){
				if (perf[t].getMeasure2()>fpr){
					level = Math.max(t-1, 0);
					break;
				}
			}
			return perf[level].getMeasure1();
		}
		
		/**
		 * FPR never decreases along the ranking and the sort is stable, so the sorted index found
		 * here is also the tile's rank in the score-sorted array.
		 */
		public int getRankOfTile_for_Fixed_FPR(double fpr){
			double[] FPR = this.getFPR();
			double[] TPR = this.getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			int T = perf.length;
			int level=0;
			for (int t=0; t<T; t++){
				if (perf[t].getMeasure2()>fpr){
					level = t-1;
					break;
				}
			}
			return level;
		}
		
		
		
		
		/**
		 * Rows are written in ascending FPR order under a TPR/FPR header.
		 */
		public StringBuffer getROC_Basics(){
			double[] FPR = this.getFPR();
			double[] TPR = this.getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			
			StringBuffer roc = new StringBuffer(1000);
			roc.append("TPR\tFPR\n");
			double[][] res = new double[2][];
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			for (int t=0; t<T; t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] = perf[t].getMeasure2();
				roc.append(res[0][t]+"\t"+res[1][t]+"\n");
			}
			return roc;
		}
		
		/**
		 * Pairs precision with TPR and orders the rows by ascending TPR.
		 */
		public StringBuffer getPR_Basics(){
			double[] PRE = this.getPRE();
			double[] TPR = this.getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, TPR);
			
			StringBuffer roc = new StringBuffer(1000);
			roc.append("PRE\tTPR\n");
			double[][] res = new double[2][];
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			for (int t=0; t<T; t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] = perf[t].getMeasure2();
				roc.append(res[0][t]+"\t"+res[1][t]+"\n");
			}
			return roc;
		}
				
		public double[] getFPR(){
			double[] FPR = new double[T];
			// If no tile is false, tn+fp is 0 and the rate is NaN.
			for (int t=0; t<T; t++) FPR[t] = fp[t]/(tn[t]+fp[t]);
			return FPR;
		}
		
		public double getFPR(int t){
			return fp[t]/(tn[t]+fp[t]);
		}
		
		
		public double getFPR_for_Fixed_TPR(double tpr){
			double[] TPR = this.getTPR();
			double[] FPR = this.getFPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(FPR, TPR);
			int T = perf.length;
			int level=T-1;
			for (int t=0; t<T; t++){
				if (perf[t].getMeasure2()>tpr){
					level = Math.max(t-1, 0);
					break;
				}
			}
			return perf[level].getMeasure1();
		}

		
		
		
		
		public double[] getSpecificity(){
			double[] specificity = new double[T];
			for (int t=0; t<T; t++) specificity[t] = tn[t]/(tn[t]+fp[t]);
			return specificity;
		}
		
		
		// what percentage of your predictions for methylation are right?
		public double[] getPRE(){
			double[] precision = new double[T];
			for (int t=0; t<T; t++) precision[t] = tp[t]/(tp[t]+fp[t]);
			return precision;
		}
		
		public double getPRE(int t){
			return tp[t]/(tp[t]+fp[t]);
		}		
		
		/**
		 * Uses the same threshold search as getTPR_for_Fixed_FPR, but on FNR and precision.
		 */
		public double getPRE_for_Fixed_FNR(double fnr){
			double[] FNR = this.getFNR();
			double[] PRE = this.getPRE();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, FNR);
			int T = perf.length;
			int level=T-1;
			for (int t=0; t<T; t++){
				if (perf[t].getMeasure2()>fnr){
					level = Math.max(t-1, 0);
					break;
				}
			}
			return perf[level].getMeasure1();
		}

		// fraction of false non-discoveries
		public double[] getFNR(){
			double[] fnr = new double[T];
			double dummy;
			for (int t=0; t<T; t++){
				dummy=fn[t]+tp[t];
				// The zero check returns 0 instead of NaN when there are no true tiles.
				if (dummy != 0) fnr[t] = fn[t]/dummy;
				else fnr[t] = 0;
			}
			return fnr;
		}
		
		public double getMCC(int t){
			// When every tile is called positive, tn and fn are both 0, so the denominator is 0
			// and the result is NaN.
			return (tp[t]*tn[t]-fp[t]*fn[t])/Math.sqrt((tp[t]+fp[t])*(tp[t]+fn[t])*(tn[t]+fp[t])*(tn[t]+fn[t]));
		}
		
		public double[] getMCC(){
			double[] mcc = new double[T];
			for (int t=0; t<T; t++) mcc[t] = getMCC(t);			
			return mcc;
		}
	
		/**
		 * tiles must be the same sorted array given to the constructor, so that row t pairs MCC[t]
		 * with the score at rank t.
		 */
		public StringBuffer getMCC_Basics(Tile[] tiles){
			double[] MCC = getMCC();
			
			StringBuffer mcc = new StringBuffer(1000);
			mcc.append("MCC\tScore\n");
			for (int t=0; t<T; t++){
				mcc.append(MCC[t]+"\t"+tiles[t].statePosterior+"\n");
			}
			return mcc;
		}
		
	}
	
	
	// Binds performMeasures 
	public static class BindPerformMeasures implements Comparable{
		double measure1, measure2;
	
		public BindPerformMeasures(double measure1, double measure2){
			this.measure1 = measure1;
			this.measure2 = measure2;
		}
		
		/**
		 * measure1 and measure2 must have equal length, and measure2 decides the sort order.
		 */
		public static BindPerformMeasures[] getBindedPerformMeasures(double[] measure1, double[] measure2){
			int T = measure1.length;
			BindPerformMeasures[] res = new BindPerformMeasures[T];
			for (int t=0; t<T; t++) res[t] = new BindPerformMeasures(measure1[t], measure2[t]);					
			Arrays.sort(res);
			return res;
		}
		
		public double getMeasure1(){
			return measure1;
		}
		
		public double getMeasure2(){
			return measure2;
		}
		
		// sorts by increasing measure2
		public int compareTo(Object o){
			BindPerformMeasures c = (BindPerformMeasures) o;
			if (this.measure2<c.measure2) return -1;
			else if (this.measure2 == c.measure2) return 0;
			else return 1;
		}
		
		
		
	}
	
	// reads the score from the second tab-separated column of each line
	public static double[] loadScoresOfOtherMethod(String file) throws IOException{
		BufferedReader data = null;
		try  {
			data =  new BufferedReader(new FileReader(file));
		}  
		catch (FileNotFoundException e) { System.out.println("File: '"+file +"' not found!"); throw e; } 
		// save as ArrayList
		ArrayList<Double> scores = new ArrayList<Double>(10000);
		String readedLine;
		while ((readedLine = data.readLine())!=null){
			String[] columns = readedLine.split("\t");
			// The score is taken from the second column; a line with fewer than two tab-separated
			// columns throws.
			scores.add(Double.parseDouble(columns[1]));
		}
		// close dataReaders
		data.close();
		// get scores
		int N = scores.size();
		double[] res = new double[N];
		for (int n=0; n<N; n++){
			res[n] = scores.get(n);
		}
		return res;
	}
	
	
	
}
