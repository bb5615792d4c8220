package SHMM;

import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import RENTARA.DataLoader;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Evaluation of classification performance on Pollack data set.
 * 
 */

public class SHMM_Evaluator_PGRC03 {

	public static void main(String[] args) throws Exception {
		args = new String[1];
		args[0] = "false";
		boolean cluster = Boolean.parseBoolean(args[0]);
		String dataPath = "/home/researcher/dataSets/BreastCancer/";
		String modelPath = "/home/researcher/";
		String outputPath = "/home/researcher/";
		if (cluster) {
			dataPath = "/home/researcher/home_pdw-16/DistanceBasedSHMMs/DataSets/";
			modelPath = "/home/researcher/home_pdw-16/DistanceBasedSHMMs/Models/";
			outputPath = "/home/researcher/home_pdw-16/DistanceBasedSHMMs/Output/";
		} 
		String dataFile = new StringBuilder(dataPath)
		.append("breastCancerGeneExpressionData.csv").toString();
		DataLoader loader = new DataLoader(dataFile, false);
		
		String[] valFile = {"Pollack_Truth_Amp_2.0.txt", "Pollack_Truth_Amp_3.0.txt", "Pollack_Truth_Amp_4.0.txt"};
		String dataFile_acgh_exp = "breastCancerData.csv";
		
		de.beltavik.models.hmm.dummy.shmm.AlvoNix_2 valLoader = new de.beltavik.models.hmm.dummy.shmm.AlvoNix_2(new StringBuilder(dataPath)
		.append(dataFile_acgh_exp).toString(), new StringBuilder(dataPath)
		.append("ValidationData/").append(valFile[1]).toString(), false);
		
		getHotspotBasics(35, 1.9, modelPath, loader, valLoader, outputPath);
	
	}
	
	/**
	 * List for ROC_Curve based on SHMM
	 * @param dist
	 * @param scale
	 * @param modelPath
	 * @param loader
	 * @param valLoader
	 * @param valFile
	 * @param outputPath
	 * @throws Exception
	 */
	public static void getROC_Curve(int dist, double scale, String modelPath, DataLoader loader, de.beltavik.models.hmm.dummy.shmm.AlvoNix_2 valLoader, String valFile, String outputPath)throws Exception{
		
		Sample_2 dataSet = loader.getSample_DistanceThreshold(dist * 10000);
		double scalingFactor = (int)(scale * 10) / 10.0;
		AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(new StringBuilder(modelPath)
		.append("RENTARA_b_=_").append(dist * 10000).append("_f_=_").append(scalingFactor).append(".txt").toString())));
		boolean[] arrayCGHLabels = getGlobalValidationLabelList(valLoader.getArrayCGHValidationForGeneExSample());
		double[] logRatios = getGlobalLogRatioList(loader.getSample());
		double[] scoresSHMM = getGlobalScoreList(shmm.getStatePosteriorMatrixFor(dataSet));
		PerformMeasure shmmPerf = new PerformMeasure(GeneArraySortedByScore(scoresSHMM, logRatios, arrayCGHLabels));
		writeStringToFile(new StringBuilder(outputPath)
		.append("/ROC_RENTARA_b_=_").append(dist * 10000).append("_f_=_").append(scalingFactor).append("_").append(valFile).toString(), 
		shmmPerf.getROC_Basics().toString());
	}
	
	/**
	 * Write position anno of gene profiles.
	 * @param dist
	 * @param scale
	 * @param modelPath
	 * @param loader
	 * @param valLoader
	 * @param outputPath
	 * @throws Exception
	 */
	public static void getHotspotBasics(int dist, double scale, String modelPath, DataLoader loader, de.beltavik.models.hmm.dummy.shmm.AlvoNix_2 valLoader, String outputPath) throws Exception {
		Sample_2 dataSet = loader.getSample_DistanceThreshold(dist * 10000);
		double scalingFactor = (int)(scale * 10) / 10.0;
		AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(new StringBuilder(modelPath)
		.append("RENTARA_b_=_").append(dist * 10000).append("_f_=_").append(scalingFactor).append(".txt").toString())));
		
		writeStringToFile(new StringBuilder(outputPath)
		.append("/RENTARA_b_=_").append(dist * 10000).append("_f_=_").append(scalingFactor).append("_StatePosteriorAnno.txt").toString(), 
		getAnnotationMatrixStatePosteriorPaths(getStatePosteriorDecoding(shmm.getStatePosteriorMatrixFor(dataSet)), valLoader).toString());
		
	}

	
	/**
	 * Table of TPRs at a fixed FPR for all distance thresholds and scaling factors
	 * @param loader
	 * @param valLoader
	 * @param modelPath
	 * @param fixedFPR_String
	 * @param valFile
	 * @param outputPath
	 * @throws Exception
	 */
	public static void comparisonOfMixModel_HMM_SHMMs(DataLoader loader, de.beltavik.models.hmm.dummy.shmm.AlvoNix_2 valLoader, String modelPath, String fixedFPR_String, String valFile, String outputPath)throws Exception{
		
		double fixedFPR = Double.parseDouble(fixedFPR_String);
		boolean[] arrayCGHLabels = getGlobalValidationLabelList(valLoader.getArrayCGHValidationForGeneExSample());
		double[] logRatios = getGlobalLogRatioList(loader.getSample());
		
		StringBuffer resultsTable = new StringBuffer(10000);
		resultsTable.append("Distance\t");
		
		for (double scale = 1.1; scale < 2.1; scale+=0.1){
			double scalingFactor = (int)(scale * 10) / 10.0;
			resultsTable.append(new StringBuilder().append(scalingFactor).toString());
			if (scalingFactor != 2.0){
				resultsTable.append("\t");
			}
			else{
				resultsTable.append("\n");
			}
		}
		
		for (int dist = 1; dist < 101; dist++){
			System.out.println(new StringBuilder().append("---").append(dist * 10000).append("---").toString());
			Sample_2 dataSet = loader.getSample_DistanceThreshold(dist * 10000);
			resultsTable.append(dist * 10000);
			resultsTable.append("\t");
			for (double scale = 1.1; scale < 2.1; scale+=0.1){
				double scalingFactor = (int)(scale * 10) / 10.0;
				AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(new StringBuilder(modelPath)
				.append("RENTARA_b_=_").append(dist * 10000).append("_f_=_").append(scalingFactor).append(".txt").toString())));
				double[] scoresSHMM = getGlobalScoreList(shmm.getStatePosteriorMatrixFor(dataSet));
				PerformMeasure shmmPerf = new PerformMeasure(GeneArraySortedByScore(scoresSHMM, logRatios, arrayCGHLabels));
				resultsTable.append(shmmPerf.getTPR_for_Fixed_FPR(fixedFPR));
				if (scalingFactor != 2.0){
					resultsTable.append("\t");
				}
				else{
					resultsTable.append("\n");
				}
			}
		}
				
		writeStringToFile(new StringBuilder(outputPath)
		.append("DSHMMs_TPR_at_fixedFPR_").append(fixedFPR_String).append("_").append(valFile).toString(), 
		resultsTable.toString());
		
	}
	
	/**
	 * Simple gene class used for sorting
	 */
	public static class Gene implements Comparable {

		private double score;
		private double logRatio;
		private boolean diffExpressed;

		public Gene(double score, double logRatio, boolean diffExpressed) {
			this.score = score;
			this.logRatio = logRatio;
			this.diffExpressed = diffExpressed;
		}

		public double getScore() {
			return score;
		}
		public double getLogRatio() {
			return logRatio;
		}
		public boolean isInBCD() {
			return diffExpressed;
		}

		public int compareTo(Object o) {
			Gene c = (Gene) o;
			if (score < c.score) {
				return 1;
			} else if (score == c.score) {
				return 0;
			} else {
				return -1;
			}
		}
	}


	/**
	 * This class calculates ROC curve and precision recall curve
	 */
	public static class PerformMeasure{ // class with 1-dim data
		
		double[] tp; // array with true positive classifications for different thresholds
		double[] fp;
		double[] fn;
		double[] tn;
		double[] scores;
		int T; // length of data
		
		public PerformMeasure(Gene[] genes){
			
			T = genes.length;
			tp = new double[T];
			fp = new double[T];
			fn = new double[T];
			tn = new double[T];
			scores = new double[T];
						
			int tr = 0;
			int fa = 0;
						
			for(int t = 0; t < T; t++){
				scores[t] = genes[t].getScore();
				if(genes[t].isInBCD()){
					tr++;
				}else{
					fa++;
				}
			}
			System.out.println("True : " + tr);
			System.out.println("False: " + fa);
			if(genes[0].isInBCD()){
				tp[0] = 1.0;
				fp[0] = 0.0;
				tn[0] = fa;
				fn[0] = tr - 1;
			}else{ 
				tp[0] = 0.0;
				fp[0] = 1.0;
				tn[0] = fa - 1;
				fn[0] = tr;
			}

			for(int t = 1; t < T; t++){
				if(genes[t].isInBCD()){
					tp[t] = tp[t - 1] + 1.0;
					fn[t] = fn[t - 1] - 1.0;
					tn[t] = tn[t - 1];
					fp[t] = fp[t - 1];					
				}else{
					tp[t] = tp[t - 1];
					fn[t] = fn[t - 1];
					tn[t] = tn[t - 1] - 1.0;
					fp[t] = fp[t - 1] + 1.0;
				}
			}
		}
		
		/**
		 * Gets the TPR/sensitivity = TP / (TP + FN)
		 * @return
		 */
		public double[] getTPR(){
			double[] TPR = new double[T];
			for(int t = 0; t < T; t++){
				TPR[t] = tp[t] / (tp[t] + fn[t]);
			}
			return TPR;
		}
		
		/**
		 * Gets the TPR/sensitivity = TP / (TP + FN) for threshold t
		 * @param t
		 * @return
		 */
		public double getTPR(int t){
			return tp[t] / (tp[t] + fn[t]);
		}
				
		/**
		 * Gets the TPR for a fixed FPR
		 * @param fpr
		 * @return
		 */
		public double getTPR_for_Fixed_FPR(double fpr){
			double[] FPR = getFPR();
			double[] TPR = getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			int T = perf.length;
			int level = T - 1;
			for(int t = 0; t < T; t++){
				if(perf[t].getMeasure2() > fpr){
					level = Math.max(t - 1, 0);
					break;
				}
			}
			return perf[level].getMeasure1();
		}
		
		/**
		 * Gets the score for a fixed FPR
		 * @param fpr
		 * @return
		 */
		public double getMinScore_for_Fixed_FPR(double fpr){
			double[] FPR = getFPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(scores, FPR);
			int T = perf.length;
			int level = T - 1;
			for(int t = 0; t < T; t++){
				if(perf[t].getMeasure2() > fpr){
					level = Math.max(t - 1, 0);
					break;
				}
			}
			return perf[level].getMeasure1();
		}

		/**
		 * Gets the ROC basis data points
		 */
		public StringBuffer getROC_Basics(){
			double[] FPR = getFPR();
			double[] TPR = getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			StringBuffer roc = new StringBuffer(1000);
			roc.append("TPR\tFPR\n");
			double[][] res = new double[2][];
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			for(int t = 0; t < T; t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] = perf[t].getMeasure2();
				roc.append(new StringBuilder().append(res[0][t]).append("\t").append(res[1][t]).append("\n").toString());
			}
			return roc;
		}			
		
		/**
		 * Gets the precision recall curve
		 * @return
		 */
		
		public StringBuffer getPR_Basics(){
			double[] PRE = getPRE();
			double[] TPR = getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, TPR);
			StringBuffer prc = new StringBuffer(1000);
			prc.append("TPR\tPRE\n");
			double[][] res = new double[2][];
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			for(int t = 0; t < T; t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] = perf[t].getMeasure2();
				prc.append(new StringBuilder().append(res[1][t]).append("\t").append(res[0][t]).append("\n").toString());
			}
			return prc;
		}	
		
		/**
		 * Gets the FPR/false positive rate = FP / (FP + TN)
		 * @return
		 */
		public double[] getFPR(){
			double[] FPRate = new double[T];
			for(int t = 0; t < T; t++){
				FPRate[t] = fp[t] / (tn[t] + fp[t]);
			}
			return FPRate;
		}
		
		/**
		 * Gets the FPR/false positive rate = FP / (FP + TN) for threshold t
		 * @param t
		 * @return
		 */
		public double getFPR(int t){
			return fp[t] / (tn[t] + fp[t]);
		}
				
		/**
		 * Gets the FPR for a fixed TPR
		 * @param tpr
		 * @return
		 */
		public double getFPR_for_Fixed_TPR(double tpr){
			double[] TPR = getTPR();
			double[] FPR = getFPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(FPR, TPR);
			int T = perf.length;
			int level = 0;
			for(int t = 0; t < T; t++){
				if(perf[t].getMeasure2() > tpr){
					level = t - 1;
					break;
				}
			}
			return perf[level].getMeasure1();			
		}
		
		
		/**
		 * Gets the specificity = TN / (FP + TN)
		 * @return
		 */
		public double[] getSpecificity(){
			double[] specificity = new double[T];
			for(int t = 0; t < T; t++){
				specificity[t] = tn[t] / (tn[t] + fp[t]);
			}
			return specificity;
		}
		
		/**
		 * Gets the precision/PVP = TP / (TP + FP)
		 * @return
		 */
		public double[] getPRE(){
			double[] precision = new double[T];
			for(int t = 0; t < T; t++){
				precision[t] = tp[t] / (tp[t] + fp[t]);
			}
			return precision;
		}
		
		/**
		 * Gets the precision/PVP = TP / (TP + FP) for threshold t
		 * @return
		 */		
		public double getPRE(int t){
			return tp[t] / (tp[t] + fp[t]);
		}
		
		/**
		 * Gets the PRE value for a fixed FNR
		 * @param fnr
		 * @return
		 */
		public double getPRE_for_Fixed_FNR(double fnr){
			double[] FNR = getFNR();
			double[] PRE = getPRE();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, FNR);
			int T = perf.length;
			int level = 0;
			for(int t = 0; t < T; t++){
				if(perf[t].getMeasure2() > fnr){
					level = t - 1;
					break;
				}
			}
			return perf[level].getMeasure1();
		}
		
		/**
		 * Gets the FNR/False negative rate = FN / (FN + TP)
		 * @return
		 */
		public double[] getFNR(){
			double[] fnr = new double[T];
			double dummy;
			for(int t = 0; t < T; t++){
				dummy = fn[t] + tp[t];
				if(dummy != 0.0){
					fnr[t] = fn[t] / dummy;
				}
				else{
					fnr[t] = 0.0;
				}
			}
			return fnr;
		}
	}
	
	/**
	 * Pair of performance measures, sorted ascending by the second measure
	 */
	public static class BindPerformMeasures implements Comparable{

		double measure1;
		double measure2;
		
		public BindPerformMeasures(double measure1, double measure2){
			this.measure1 = measure1;
			this.measure2 = measure2;
		}
		
		public static BindPerformMeasures[] getBindedPerformMeasures(double[] measure1, double[] measure2){
			int T = measure1.length;
			BindPerformMeasures[] res = new BindPerformMeasures[T];
			for(int t = 0; t < T; t++){
				res[t] = new BindPerformMeasures(measure1[t], measure2[t]);
			}
			Arrays.sort(res);
			return res;
		}
		
		/**
		 * the TPR / precision / etc.
		 * @return
		 */
		public double getMeasure1(){
			return measure1;
		}
		
		/**
		 * the FPR / recall / etc.
		 * @return
		 */
		public double getMeasure2(){
			return measure2;
		}
		
		public int compareTo(Object o) {
			BindPerformMeasures c = (BindPerformMeasures) o;
			if (measure2 < c.measure2) {
				return -1;
			} else if (measure2 == c.measure2) {
				return 0;
			} else {
				return 1;
			}
		}
	}
	
	
	/**
     * Returns a concatenated list of validation labels (label 1 = true) over all profiles.
     */
   protected static boolean[] getGlobalValidationLabelList(int[][] bcdLabels){
        
       int N = bcdLabels.length;
       int T = 0; // length of concatenated vector = number of genes

       for (int i = 0; i < N; i++){ // number of breast cancer patients
           T += bcdLabels[i].length;
       }
       boolean[] res = new boolean[T]; // concatenate labels to one big array
       T = 0;
       for(int i = 0;i < N; i++){
           int K=bcdLabels[i].length;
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
   
   /**
    * Get global log R ratio list
    * @param profiles
    * @return
    */
   
   protected static double[] getGlobalLogRatioList(Sample_2 profiles){
	   
	   int N = profiles.getNumberOfElements();
       int T = 0; // length of concatenated vector = number of genes

       for (int i = 0; i < N; i++){ // number of breast cancer patients
           T += profiles.getElementAt(i).getLength();
       }
       double[] res = new double[T]; // concatenate scores to one big array
       T = 0;
       for(int i = 0;i < N; i++){
           int K=profiles.getElementAt(i).getLength();
           for(int t = 0; t < K; t++){
               res[T] = profiles.getElementAt(i).continuousVal(t);
               T++;
           }
       }
       return res;
   }

   /**
    * Returns a concatenated vector of state posterior values for the third (called state).
    */
  protected static double[] getGlobalScoreList(double[][][] statePosteriors){
       
      int N = statePosteriors.length;
      int T = 0; // length of concatenated vector = number of genes

      for (int i = 0; i < N; i++){ // number of breast cancer patients
          T += statePosteriors[i][0].length;
      }
      double[] res = new double[T]; // concatenate scores to one big array
      T = 0;
      for(int i = 0;i < N; i++){
          int K=statePosteriors[i][0].length;
          for(int t = 0; t < K; t++){
               res[T] = statePosteriors[i][2][t]; // only copy values for the third numbered state
              T++;
          }
      }
      return res;
  }  
  
  /**
   * Get state posterior decoding paths: for each position the state with maximum posterior
   */
	protected static int[][] getStatePosteriorDecoding(double[][][] statePosteriors){
		
       int N = statePosteriors.length;
       int[][] statePosteriorPaths = new int[N][];
       double max;
       int maxPos;
       int numberOfStates = statePosteriors[0].length;
       
       for(int i = 0;i < N; i++){
           int K = statePosteriors[i][0].length; // length of each profile
           statePosteriorPaths[i] = new int[K];
           for(int t = 0; t < K; t++){
        	   max = -1.0;
        	   maxPos = -1;
        	   for(int s = 0; s < numberOfStates; s++){
        		   if(statePosteriors[i][s][t] >= max){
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
     * For evaluation, fast and dirty coded.
     * @param scores
     * @param logRatios
     * @param diffExpressed
     * @return
     */
	
	public static Gene[] GeneArraySortedByScore(double[] scores,
			double[] logRatios, boolean[] diffExpressed) {

		int T = scores.length;
		Gene[] res = new Gene[T];
		for (int t = 0; t < T; t++) {
			res[t] = new Gene(scores[t], logRatios[t], diffExpressed[t]);
		}
		Arrays.sort(res);
		return res;
	}
	
	public static StringBuffer GeneArraySortedByScoreTable(double[] scores,
			double[] logRatios, boolean[] diffExpressed) {

		int T = scores.length;
		Gene[] res = new Gene[T];
		for (int t = 0; t < T; t++) {
			res[t] = new Gene(scores[t], logRatios[t], diffExpressed[t]);
		}
		Arrays.sort(res);
		StringBuffer tab = new StringBuffer(1000);
		for (int t = 0; t < T; t++) {
			tab.append(new StringBuilder().append(res[t].score).append("\t").append(res[t].logRatio).append("\t").append(res[t].diffExpressed).append("\n").toString());
		}
		return tab;
	}
	
	/**
	 * Get anno for state posterior paths
	 * @param statePosteriorPaths
	 * @param loader
	 * @return
	 */
	protected static StringBuffer getAnnotationMatrixStatePosteriorPaths(int[][] statePosteriorPaths, de.beltavik.models.hmm.dummy.shmm.AlvoNix_2 loader){
		
		StringBuffer resultTable  = new StringBuffer(10000);
		
		int[][] annotationMatrix = new int[41][6095];
		
		int[] genesPerChromosomeOffset = new int[24];	// cumulative gene offset for each chromosome
		int[] totalGenesOnChromosome = new int[23];
		
		for(int i = 0; i < 23; i++){
			genesPerChromosomeOffset[i+1] += genesPerChromosomeOffset[i] + loader.getTotalNumberOfGenesForChromosome(i); // begin with chromosome 1
			totalGenesOnChromosome[i] = loader.getTotalNumberOfGenesForChromosome(i);
		}
		
		for(int patient = 0; patient < 41; patient++){
			for(int chr = 0; chr < 23; chr++){
				int pos = patient * 23 + chr;
				int[] genePositions = loader.getGeneIDsPositionsForGeneExData(patient, chr);
				int N = genePositions.length; // measured genes on chromosome
				int n = 0;
				// write known gene exp. values
				for(int t = 0; t < totalGenesOnChromosome[chr]; t++){
					if(n < N && genePositions[n] == t){
						annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = statePosteriorPaths[pos][n];
						n++;
					}
					else{
						annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = -100; // -100 belongs to a non measured gene
					}
				}	
			}
		}
		
		String[] ids = loader.getCompleteGeneIDs();
		
		for(int j = 0; j < 6095; j++){
			resultTable.append(ids[j]);
			resultTable.append("\t");
			for(int i = 0; i < 40; i++){
				if(annotationMatrix[i][j] == -100){
					resultTable.append("NA");
				}
				else{
				resultTable.append((annotationMatrix[i][j] - 1));
				}
				resultTable.append("\t");
			}
			if(annotationMatrix[40][j] == -100){
				resultTable.append("NA");
			}
			else{
				resultTable.append((annotationMatrix[40][j] - 1));
			}
			resultTable.append("\n");
		}
				
		return resultTable;
	}
	
	/**
	 * Writes any textual data to file.
	 * @param file
	 * @param data
	 * @throws IOException
	 */
	private static void writeStringToFile(String file, String data) throws IOException {
		FileWriter writer = null;
		try { // open output stream
			writer = new FileWriter(file);
		} catch(IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		writer.write(data);
		writer.close();
	}
	
	}
