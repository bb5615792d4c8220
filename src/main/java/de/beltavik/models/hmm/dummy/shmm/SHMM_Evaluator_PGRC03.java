/*
 * Evaluates saved scaled HMMs on gene expression profiles, either by ranking genes against aCGH
 * validation labels or by writing per-gene decoded states. Each entry point loads a sample
 * filtered by a distance threshold and reads a model whose file name encodes that distance and a
 * scaling factor truncated to one decimal. State posteriors, log ratios and labels are flattened
 * into parallel per-gene arrays, which must line up position by position. Those arrays become Gene
 * objects sorted by score, and PerformMeasure derives ROC and precision-recall tables from them.
 * Results are written as tab-separated text.
 */
package de.beltavik.models.hmm.dummy.shmm;

import RENTARA.DataLoader;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Methods to evaluate a set of scaled SHMMs for their prediction quality based on comparison of the model predictions
 * with aCGH validation labels.
 * 
 */
public class SHMM_Evaluator_PGRC03 {

	/**
	 * Loads the gene expression and validation data and writes the state posterior annotation of one model.
	 * @param args String[](false) or String[](true); the argument is overwritten with false
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		//run with the local paths, not with the cluster paths
		args = new String[]{"false"};
		
		
		// The command-line arguments are replaced just above, so this is always false and the
		// non-cluster paths are used.
		boolean cluster = Boolean.parseBoolean(args[0]);

		String dataPath = "/home/user/dataSets/BreastCancer/";
		String modelPath = "/home/user/";
		String outputPath = "/home/user/";

		if(cluster){
			dataPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/DataSets/";
			modelPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/Models/";
			outputPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/Output/";
		}

		//get gene expression data loaded
		String dataFile = dataPath + "breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile, false);

		//get aCGH validation data and labels loaded
		String[] valFile = {"Pollack_Truth_Amp_2.0.txt","Pollack_Truth_Amp_3.0.txt","Pollack_Truth_Amp_4.0.txt"};
		String dataFile_acgh_exp = "breastCancerData.csv";
		// Only the second validation file of the list is used here, so only its labels reach the
		// evaluation.
		AlvoNix_2 valLoader = new AlvoNix_2(dataPath + dataFile_acgh_exp, dataPath + "ValidationData/" + valFile[1], false);

		// A distance of 35 becomes the threshold 350000, so the model
		// "RENTARA_b_=_350000_f_=_1.9.txt" is decoded.
		getHotspotBasics(35, 1.9, modelPath, loader, valLoader, outputPath);

	}
	
/**
 * Writes one ROC table for the model with the given distance and scale. Labels and log ratios are
 * flattened from the whole sample, but scores come from the distance-filtered sample.
 * GeneArraySortedByScore reads all three arrays up to the length of the score array, so they must
 * have matching gene order, and the other two must be at least that long.
 */
public static void getROC_Curve(int dist, double scale, String modelPath, DataLoader loader, AlvoNix_2 valLoader, String valFile, String outputPath) throws Exception{

	Sample_2 dataSet = loader.getSample_DistanceThreshold(dist*10000);
	
	// Truncates the scale to one decimal so it matches the model file name. For example, 1.97
	// gives (int)19.7 = 19, which becomes 1.9.
	double scalingFactor = (int)(scale*10)/10.;

	AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(modelPath + "RENTARA_b_=_" + (dist*10000) + "_f_=_" + scalingFactor + ".txt")));
					
	// this for all
	boolean[] arrayCGHLabels = getGlobalValidationLabelList(valLoader.getArrayCGHValidationForGeneExSample());
	double[] logRatios = getGlobalLogRatioList(loader.getSample());
	
	//get the model scores of the corresponding model
	double[] scoresSHMM = getGlobalScoreList(shmm.getStatePosteriorMatrixFor(dataSet));
	PerformMeasure shmmPerf = new PerformMeasure(GeneArraySortedByScore(scoresSHMM, logRatios, arrayCGHLabels));
	
	writeStringToFile(outputPath + "/ROC_RENTARA_b_=_" + (dist*10000) + "_f_=_" + scalingFactor + "_" + valFile, shmmPerf.getROC_Basics().toString());
}

/**
 * Decodes every sequence of the distance-filtered sample to its most probable state per position.
 * It then writes the gene-by-sample annotation table built from those states.
 */
public static void getHotspotBasics(int dist, double scale, String modelPath, DataLoader loader, AlvoNix_2 valLoader, String outputPath) throws Exception{

	Sample_2 dataSet = loader.getSample_DistanceThreshold(dist*10000);
	
	double scalingFactor = (int)(scale*10)/10.;

	AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(modelPath + "RENTARA_b_=_" + (dist*10000) + "_f_=_" + scalingFactor + ".txt")));

	writeStringToFile(outputPath + "/RENTARA_b_=_" + (dist*10000) + "_f_=_" + scalingFactor + "_StatePosteriorAnno.txt", getAnnotationMatrixStatePosteriorPaths(getStatePosteriorDecoding(shmm.getStatePosteriorMatrixFor(dataSet)), valLoader).toString());
}

/**
 * Builds a table of TPR at the given fixed FPR. It has one row per distance threshold from 10000
 * to 1000000 in steps of 10000, and one column per scaling factor, and it reads one model file for
 * each cell.
 */
public static void comparisonOfMixModel_HMM_SHMMs(DataLoader loader, AlvoNix_2 valLoader, String modelPath, String fixedFPR_String, String valFile, String outputPath) throws Exception{

	double fixedFPR = Double.parseDouble(fixedFPR_String);
	
	// this for all
	boolean[] arrayCGHLabels = getGlobalValidationLabelList(valLoader.getArrayCGHValidationForGeneExSample());
	double[] logRatios = getGlobalLogRatioList(loader.getSample());
	
	//for all models with distances 1-100 get the TPR at the fixed FPR
	//one line for each distance, scaling factors as columns
	
	StringBuffer resultsTable = new StringBuffer(10000);
	resultsTable.append("Distance\t");
	
	//header line:
	for(double scale=1.1; scale<2.1; scale+=0.1){
		
		double scalingFactor = (int)(scale*10)/10.;
		
		resultsTable.append(scalingFactor + "");
		
		// A row ends with a newline only at the factor whose truncated value equals 2.0. Every
		// other factor is followed by a tab.
		if(scalingFactor != 2.0){
			resultsTable.append("\t");
		}else{
			resultsTable.append("\n");
		}
	}
	
	//content of table:
	for(int dist=1; dist<101; dist++){
		
		System.out.println("---" + (dist*10000) + "---");

		Sample_2 dataSet = loader.getSample_DistanceThreshold(dist*10000);
		
		resultsTable.append((dist*10000));
		resultsTable.append("\t");
		
		
		for(double scale=1.1; scale<2.1; scale+=0.1){
			
			double scalingFactor = (int)(scale*10)/10.;
	
			AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(modelPath + "RENTARA_b_=_" + (dist*10000) + "_f_=_" + scalingFactor + ".txt")));
							
			//get the model scores of the corresponding model
			double[] scoresSHMM = getGlobalScoreList(shmm.getStatePosteriorMatrixFor(dataSet));
			PerformMeasure shmmPerf = new PerformMeasure(GeneArraySortedByScore(scoresSHMM, logRatios, arrayCGHLabels));
			
			resultsTable.append(shmmPerf.getTPR_for_Fixed_FPR(fixedFPR));

			//for new line
			if(scalingFactor != 2.0){
				resultsTable.append("\t");
			}else{
				resultsTable.append("\n");
			}
		}
	}

	writeStringToFile(outputPath + "DSHMMs_TPR_at_fixedFPR_" + fixedFPR_String + "_" + valFile, resultsTable.toString());
}
	
	/**
	 * This class represents genes from aCGH data with their corresponding, normalized score from a
	 * model and the special information, if it is labeled as predicted by aCGH data or not.
	 * 
	 *
	 */
	public static class Gene implements Comparable{
		
		/**
		 * Normalized score or prob.
		 */
		private double score;

		/**
		 * the Log ratio of the gene
		 */
		private double logRatio;
		
		/**
		 * Boolean, if gene valid diff. expressed and really observed after proper aCGH annotation
		 */
		private boolean diffExpressed;
		
		/**
		 * Gene with its membership score (prob., state post., normalized prob., ...)
		 * @param score score of the gene
		 * @param logRatio log ratio of the gene
		 * @param diffExpressed valid gene or not
		 */
		public Gene(double score, double logRatio, boolean diffExpressed){
			this.score = score;
			this.logRatio = logRatio;
			this.diffExpressed = diffExpressed;
		}
		
		/**
		 * returns the sorting score of the gene
		 * @return score
		 */
		public double getScore(){
			return score;
		}
		
		/**
		 * returns the log ratio of the struct
		 * @return logRatio
		 */
		public double getLogRatio(){
			return logRatio;
		}
		
		/**
		 * truth annotation, if gene in aCGH
		 * @return true or false
		 */
		public boolean isInBCD(){
			return diffExpressed;
		}
		
		/**
		 * Orders genes by decreasing score, so Arrays.sort puts the highest score first. Equal
		 * scores compare as 0 and keep their input order.
		 */
		@Override
		public int compareTo(Object o) {
			Gene c = (Gene)o;
			if(score < c.score){
				return 1;
			}else if(score == c.score){
				return 0;
			}else{
				return -1;
			}
		}
	}	

	/**
	 * Holds the confusion counts for every cut in a score-sorted gene list. Index t means the
	 * genes at positions 0..t are called positive. T is the number of genes, and scores keeps
	 * their scores in the same order.
	 */
	public static class PerformMeasure{
		
		double[] tp;
		
		double[] fp;
		
		double[] fn;
		
		double[] tn;
		
		double[] scores;
		
		
		int T;
		
		/*
		 * The genes are sorted by decreasing score; position t is used as threshold,
		 * so the genes 0..t are predicted as positive.
		 */
		
		public PerformMeasure(Gene[] genes){
			
			// At least one gene is needed, because the counts below start from genes[0].
			T = genes.length;
			
			tp = new double[T];
			fp = new double[T];
			fn = new double[T];
			tn = new double[T];
			//scores from model of every Gene are here stored again
			scores = new double[T];
			
			int tr = 0;
			int fa = 0;
			
			//count positive and negative labeled genes
			for(int t=0; t<T; t++){
				
				scores[t] = genes[t].getScore();
				
				if(genes[t].isInBCD()){
					tr++;
				}else{
					fa++;
				}
			}
			System.out.println("True : "+tr);
			System.out.println("False: "+fa);
			
			//counts for the threshold at the first gene
			if(genes[0].isInBCD()){
				tp[0] = 1;
				fp[0] = 0;
				tn[0] = fa;
				fn[0] = tr-1;
			}else{
				tp[0] = 0;
				fp[0] = 1;
				tn[0] = fa-1;
				fn[0] = tr;
			}
			
			// Each step moves one gene from the predicted-negative to the predicted-positive side.
			// So tp+fn always stays tr, and fp+tn always stays fa.
			for(int t=1; t<T; t++){

				if(genes[t].isInBCD()){
					
					tp[t] = tp[t-1] + 1;
					fn[t] = fn[t-1] - 1;
					tn[t] = tn[t-1];
					fp[t] = fp[t-1];
				}else{
					tp[t] = tp[t-1];
					fn[t] = fn[t-1];
					tn[t] = tn[t-1] - 1;
					fp[t] = fp[t-1] + 1;
				}
			}	
		}
		
		/**
		 * returns the TPR array
		 * @return TPR array
		 */
		public double[] getTPR(){
			
			double[] TPR = new double[T];
			for(int t=0; t<T; t++){
				//TPR
				TPR[t] = tp[t]/(tp[t]+fn[t]);
			}
			return TPR;
		}
		
		/**
		 * returns the TPR of position t (correspond to the ordered gene IDs)
		 * @param t position of gene
		 * @return TPR value at t
		 */
		public double getTPR(int t){
			//TPR
			return tp[t]/(tp[t]+fn[t]);
		}
	
		/**
		 * returns the TPR for a fixed FPR
		 * @return TPR for fixed FPR
		 */
		public double getTPR_for_Fixed_FPR(double fpr){
			
			//get FPRs for model
			double[] FPR = getFPR();
			//get TPRs of FPR of model
			double[] TPR = getTPR();
			
			//second argument is new sorting list -> FPR
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			
			// The pairs are sorted by ascending FPR. Arrays.sort on objects is stable, and FPR
			// never decreases with t, so equal FPRs keep the score order.
			int T = perf.length;
			
			int level = T-1;
			// The level is the last position before the first FPR above the limit. Example: FPRs
			// 0, 1, 1 with limit 0.5 stop at t=1, so level 0 is used and the TPR is 0.5.
			for(int t=0; t<T; t++){
				if(perf[t].getMeasure2() > fpr){
					level = Math.max(t-1, 0);
					break;
				}
			}
			return perf[level].getMeasure1();
		}
		
		/**
		 * returns the score at the last position before the FPR exceeds the given FPR
		 * @return score for fixed FPR
		 */
		public double getMinScore_for_Fixed_FPR(double fpr){
			//get FPRs for model

			double[] FPR = getFPR();
			
			//second argument is new sorting list -> FPR
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(scores, FPR);
			
			int T = perf.length;
			
			int level = T-1;
			for(int t=0; t<T; t++){
				if(perf[t].getMeasure2() > fpr){
					level = Math.max(t-1, 0);
					break;
				}
			}
			return perf[level].getMeasure1();
		}
		
		
		/**
		 * prints ROC table (TPR vs FPR)
		 * @return ROC table
		 */
		public StringBuffer getROC_Basics(){
			
			double[] FPR = getFPR();
			double[] TPR = getTPR();
			
			//sort according to FPR
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			
			StringBuffer roc = new StringBuffer(1000);
			
			roc.append("TPR\tFPR\n");
			
			//measures, first index measure type, second position
			double[][] res = new double[2][];
			
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			
			for(int t=0; t<T; t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] = perf[t].getMeasure2();
				
			
				roc.append(res[0][t] + "\t" + res[1][t] + "\n");
			}
			
			return roc;
		}
		
		/**
		 * returns precision-recall values
		 * @return prc
		 */
		public StringBuffer getPR_Basics(){

			//get 0-1-mapped precision and recall

			double[] PRE = getPRE();
			double[] TPR = getTPR();

			// Pairs are sorted by TPR, the second argument, and the rows below print TPR first and
			// precision second.
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, TPR);

			StringBuffer prc = new StringBuffer(1000);

			prc.append("TPR\tPRE\n");

			//measures, first index measure type, second position
			double[][] res = new double[2][];
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			
			for(int t=0; t<T; t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] = perf[t].getMeasure2();
				
			
				prc.append(res[1][t] + "\t" + res[0][t] + "\n");
			}

			return prc;
		}
		
		/**
		 * returns the FPR array
		 * @return FPR array
		 */
		public double[] getFPR(){
			
			double[] FPR = new double[T];
			for(int t=0; t<T; t++){
				//FPR
				FPR[t] = fp[t]/(tn[t]+fp[t]);
			}
			return FPR;
		}
		
		/**
		 * returns the FPR of position t (correspond to the ordered gene IDs)
		 * @param t position of gene
		 * @return FPR value at t
		 */
		public double getFPR(int t){
			//FPR
			return fp[t]/(tn[t]+fp[t]);
		}

		/**
		 * returns the FPR for a fixed TPR
		 * @return FPR for fixed TPR
		 */
		public double getFPR_for_Fixed_TPR(double tpr){
			
			//get TPRs for model
			double[] TPR = getTPR();
			//get FPRs of TPR of model
			double[] FPR = getFPR();
			
			//second argument is new sorting list -> TPR
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(FPR, TPR);
			
			int T = perf.length;
			
			int level = 0;
			for(int t=0; t<T; t++){
				if(perf[t].getMeasure2() > tpr){
					level = t-1;
					break;
				}
			}
			return perf[level].getMeasure1();
		}
		
		/**
		 * returns an array of specificity
		 * @return specificity
		 */
		public double[] getSpecificity(){
			
			double[] specificity = new double[T];
			for(int t=0; t<T; t++){
				//true negative/(True negative + False positive)
				specificity[t] = (tn[t]/(tn[t]+fp[t]));
			}
			return specificity;
		}
		
		/**
		 * returns an array of precision
		 * @return precision
		 */
		public double[] getPRE(){
			//Precision
			double[] precision = new double[T];
			for(int t=0; t<T; t++){
				// tp+fp equals t+1, so this denominator is never zero.
				precision[t] = (tp[t]/(tp[t]+fp[t]));
			}
			return precision;
		}
		
		/**
		 * returns the precision of position t (correspond to the ordered gene IDs)
		 * @param t position of gene
		 * @return precision value at t
		 */
		public double getPRE(int t){
			//Precision
			return tp[t]/(tp[t]+fp[t]);
		}
		
		/**
		 * returns the precision for a fixed false negative rate
		 * @return precision for fixed false negative rate
		 */
		public double getPRE_for_Fixed_FNR(double fnr){
			
			//get FNR for model
			double[] FNR = getFNR();
			//get PRE of FNR of model
			double[] PRE = getPRE();
			
			//second argument is new sorting list -> FNR
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, FNR);
			
			int T = perf.length;
			
			int level = 0;
			for(int t=0; t<T; t++){
				if(perf[t].getMeasure2() > fnr){
					level = t-1;
					break;
				}
			}
			return perf[level].getMeasure1();
		}
		
		/**
		 * returns an array of false negative rates, computed as fn/(fn+tp) and 0 if fn+tp is 0
		 * @return false negative rates
		 */
		public double[] getFNR(){
			double[] fnr = new double[T];
			for(int t=0; t<T; t++){
				double dummy = fn[t]+tp[t];
				if(dummy != 0){
					fnr[t] = (fn[t]/dummy);
				}else{
					fnr[t] = 0.0;
				}
			}
			return fnr;
		}		
	}
	
	/**
	 * order two 0-1 values of a ROC
	 *
	 */
	public static class BindPerformMeasures  implements Comparable{
		
		/**
		 * This value is carried along with the pair. Only measure2 decides the order.
		 */
		double measure1;
		
		double measure2;

		
		public BindPerformMeasures(double measure1, double measure2){
			this.measure1 = measure1;
			this.measure2 = measure2;
		}
		
		/**
		 * Both arrays must have the same length and index order. The result is sorted ascending by
		 * measure2.
		 */
		public static BindPerformMeasures[] getBindedPerformMeasures(double[] measure1, double[] measure2){
			
			int T = measure1.length;
			BindPerformMeasures[] res = new BindPerformMeasures[T];
			for(int t=0; t<T; t++){
				res[t] = new BindPerformMeasures(measure1[t], measure2[t]);
			}
			Arrays.sort(res);
			return res;
		}
		
		public double getMeasure1(){
			return measure1;
		}
		
		public double getMeasure2(){
			return measure2;
		}

		@Override
		public int compareTo(Object o) {
			BindPerformMeasures c = (BindPerformMeasures)o;
			if(measure2 < c.measure2){
				
				return -1;
			}else if(measure2 == c.measure2){
				return 0;
			}else{
				return 1;
			}
		}
	}
	
	/**
	 * Flattens the validation labels of all profiles into one list; a label of 1 marks a positive gene.
	 * @return labels of all genes
	 */
	private static boolean[] getGlobalValidationLabelList(int[][] bcdLabels){
		
		// Concatenates the label rows in row order. Only a label equal to 1 counts as positive, so
		// any other value, such as -1 or 2, is negative.
		int N = bcdLabels.length;
		int T = 0;
        for(int i = 0; i < N; i++)
                T += bcdLabels[i].length;
        
        boolean[] res = new boolean[T];
        T = 0;
        for(int i = 0; i < N; i++){
        	int K = bcdLabels[i].length;
        	for(int t = 0; t < K; t++){
        		if(bcdLabels[i][t] == 1){
        			res[T] = true;
        		}else{
        			res[T] = false;
        		}
        		T++;
        	}
        }
        return res;
	}
	
	protected static double[] getGlobalLogRatioList(Sample_2 profiles){
		
		// Concatenates the continuous values of all sequences in sample order. This gives one log
		// ratio per gene position.
		int N = profiles.getNumberOfElements();
		int T = 0;
        for(int i = 0; i < N; i++)
                T += profiles.getElementAt(i).getLength();
        
        double[] res = new double[T];
        T = 0;
        for(int i = 0; i < N; i++){
        	int K = profiles.getElementAt(i).getLength();
        	for(int t = 0; t < K; t++){
        		res[T] = profiles.getElementAt(i).continuousVal(t);
        		T++;
        	}
        }
        return res;
	}
	
	/**
	 * Flattens the posteriors of state 2 of all profiles into one score list.
	 * @return scores of all genes
	 */
	protected static double[] getGlobalScoreList(double[][][] statePosteriors){
		
		// The posteriors are indexed as [sequence][state][position]. Each gene's score is its
		// posterior for state index 2, so the model must have at least three states.
		int N = statePosteriors.length;
		int T = 0;
        for(int i = 0; i < N; i++)
                T += statePosteriors[i][0].length;
        
        double[] res = new double[T];
        T = 0;
        for(int i = 0; i < N; i++){
        	int K = statePosteriors[i][0].length;
        	for(int t = 0; t < K; t++){
        		res[T] = statePosteriors[i][2][t];
        		T++;
        	}
        }
        return res;
	}
	
	/**
	 * returns for every position the state with the largest posterior
	 * @return state posterior paths
	 */
	protected static int[][] getStatePosteriorDecoding(double[][][] statePosteriors) {
		
		int N = statePosteriors.length;
		
		int[][] statePosteriorPaths = new int[N][];
		
		// The state count is taken from the first sequence, so every sequence must have the same
		// number of state rows.
		int numberOfStates = statePosteriors[0].length;
		
		for (int i = 0; i < N; i++) {
			int K = statePosteriors[i][0].length;
			statePosteriorPaths[i] = new int[K];
			for (int t = 0; t < K; t++) {
				double max = -1;
				int maxPos = -1;
				for (int s = 0; s < numberOfStates; s++) {
					// Starting from -1 makes any probability win at the first state. Because the
					// comparison is >=, a tie goes to the higher state index.
					if (statePosteriors[i][s][t] >= max) {
						max = statePosteriors[i][s][t];
						maxPos = s;
					}
				}
				statePosteriorPaths[i][t] = maxPos;
			}
		}
		return statePosteriorPaths;
	}
	
	/**
	 * returns an sorted array with indicating true and false (critical test cases and non critical test cases)
	 * @param scores
	 * @param logRatios
	 * @param diffExpressed
	 * @return gene array
	 */
	public static Gene[] GeneArraySortedByScore(double[] scores, double[] logRatios, boolean[] diffExpressed){
		
		// The labels and log ratios are read at the same index as each score. This keeps the three
		// values of a gene together before sorting.
		int T = scores.length;
		
		Gene[] res = new Gene[T];

		for(int t=0; t<T; t++){
			res[t] = new Gene(scores[t], logRatios[t], diffExpressed[t]);
		}
		Arrays.sort(res);
		return res;
	}
	
	
	/**
	 * Maps each decoded sequence back onto a fixed grid of 41 samples by 6095 genes, with -100
	 * marking genes that have no data. Decoded sequences are expected in sample-major order with
	 * 23 chromosomes each.
	 */
	protected static StringBuffer getAnnotationMatrixStatePosteriorPaths(int[][] statePosteriorPaths, AlvoNix_2 loader){
		
		StringBuffer resultTable = new StringBuffer(10000);
		
		//41 = samples, 6095 = genes
		int[][] annotationMatrix = new int[41][6095];
		
		int[] genesPerChromosomeOffset = new int[24];		

		//totally 6095 genes in the valid genes of the sample considered  
		for(int i=0; i<23; i++){
			// The array starts at zero, so this gives running offsets. For example, chromosome
			// sizes 100 and 80 give offsets 0, 100 and 180.
			genesPerChromosomeOffset[i+1] += genesPerChromosomeOffset[i] + loader.getTotalNumberOfGenesForChromosome(i);
		}

		int[] totalGenesOnChromosome = new int[23];

		//counting total number of valid genes on chromosome basis
		for(int i=0; i<23; i++){
			totalGenesOnChromosome[i] = loader.getTotalNumberOfGenesForChromosome(i);
		}

		//patient or sample
		for(int patient=0; patient<41; patient++){

			//chromosome
			for(int chr=0; chr<23; chr++){

				//get position from annotation array for IDs
				int pos = patient * 23 + chr;

				//get positions for available data in complete gene order of a sample and chromosome
				int[] genePositions = loader.getGeneIDsPositionsForGeneExData(patient, chr);

				int N = genePositions.length;

				int n = 0;

				//create matrix: decoded state if data for the gene is available, -100 otherwise
				for(int t=0; t<totalGenesOnChromosome[chr]; t++){

					// The available positions must be ascending within the chromosome, because n
					// advances only on a match.
					if(n < N && genePositions[n] == t){

						//data available, store decoded state
						annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = statePosteriorPaths[pos][n];

						n++;

					}else{
						//no data available, gene can not be predicted
						annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = -100;
					}
				}
			}
		}

		//print out results:
		//get all ids
		String[] ids = loader.getCompleteGeneIDs();	

		//content line = 6095
		for(int j=0; j<6095; j++){

			resultTable.append(ids[j]);
			resultTable.append("\t");

			//data line = 40
			for(int i=0; i<40; i++){

				if(annotationMatrix[i][j]==-100){
					resultTable.append("NA");
				}else{
					// Decoded states are printed shifted down by one, so state 0 appears as -1 and
					// state 2 as 1.
					resultTable.append(annotationMatrix[i][j]-1);
				}
				resultTable.append("\t");
			}

			//last one is data line = 40 
			if(annotationMatrix[40][j]==-100){
				resultTable.append("NA");

			}else{
				resultTable.append(annotationMatrix[40][j]-1);
			}
			resultTable.append("\n");
		}	
		return resultTable;
	}
	
	/**
	 * Replaces the content of the given file with the string.
	 */
	private static void writeStringToFile(String file, String data) throws IOException{
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		writer.write(data);
		writer.close();
	}
}
