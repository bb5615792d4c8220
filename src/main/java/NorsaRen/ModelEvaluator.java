package NorsaRen;

import DataLoaders.GFF_DataLoader;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.data.Sample_2;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ModelEvaluator {

	/**
	 * This is the main method to evaluate the trained models.
	 * @param args not used
	 * @throws Exception is thrown if something is not working
	 */
	public static void main(String[] args) throws Exception {
		
		// set up the hmm(s) & data
		String HMM = "MeDIP_root_ThreeState_BivariateGaussianHMM_InitialStrategy_80PercentU_SecondOrder.txt";
		
		String dataPath = "/home/analyst/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String dataFile1 = dataPath + "MeDIP_wt_root_rep1_QuantileNormalized.gff";
		String dataFile2 = dataPath + "MeDIP_wt_root_rep2_QuantileNormalized.gff";
		
		// set up the validation data
		String validationPath = "/home/analyst/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/ZibermanValidationData/ValidationData/";
		String validationFile = validationPath + "Tiles_covered_by_Ziberman_methylome.txt";
		double coverageThreshold = 100.0;
		
		String outputPath = "/home/analyst/";
		
		
		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, 5);
		Sample_2 data1 = loader1.getProfiles();
		
		GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, 5);
		Sample_2 data2 = loader2.getProfiles();
		
		int numberOfProfiles = loader1.getNumberOfProfiles();
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
		for(int i = 0; i < numberOfProfiles; i ++){
			mdS[i] = new MultiDimensionalArbitrarySequence(null, (ArbitrarySequence) data1.getElementAt(i), (ArbitrarySequence) data2.getElementAt(i));
		}
		Sample_2 data = new Sample_2(null, mdS);
		
		/*
		 * Evaluation of the given model
		 */
		String model = dataPath + HMM;
		StringBuffer xml = FileManager.readFile(new File(model));
		AbstractHMM loadedHMM = new HigherOrderHMM(xml);
		
		System.out.println(loadedHMM);
		
		double[] scores = getGlobalScoreList(loadedHMM.getLogStatePosteriorMatrixFor(data));
		boolean[] classes = validationDataTruth(validationFile, coverageThreshold);

		double[][] classScores = getScoresForForeAndBackgroundClass(scores, classes);
		ArrayList<double[]> curve = new ArrayList<double[]>(10000);
		System.out.println("AUC-ROC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
		String outputFile = outputPath + "MeDIP-HMM_ROC.txt";

		curve = new ArrayList<double[]>(10000);
		System.out.println("AUC-PRC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
		outputFile = outputPath + "MeDIP-HMM_PRC.txt";
		
		double specificity = 0.99;
		ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair res = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0], classScores[1], specificity);
		System.out.println("TPR:\t" + res.getMeasure() + "\tFPR:\t" + (1-specificity));
		
		int[] HMMdecoding = getGlobalDecodingList(AbstractHMM.decodeStatePosterior(loadedHMM.getLogStatePosteriorMatrixFor(data)));
		double[] spDecPerf = getDecodingPerformanceThreeStateModels(HMMdecoding, classes);
		System.out.println("SPD:\tTPR=" + spDecPerf[0] +
				"\tFPR=" + spDecPerf[1] +
				"\tMCC=" + spDecPerf[2] +
				"\tF1=" + spDecPerf[3] +
				"\tF2=" + spDecPerf[4] +
				"\tF0.5=" + spDecPerf[5]);
		

		/*
		 * Load different methods to compare to.
		 */
		
		// GHMM
		System.out.println("GHMM");
		String gHMMPath = "/home/analyst/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/OtherModels/GHMM/Results/";
		String gHMMFile = "MeDIP_wt_average_GHMM_sp-methylated_new.txt";
		
		double[] gHMM_scores = loadChIPmixScores(gHMMPath + gHMMFile);
		classScores = getScoresForForeAndBackgroundClass(gHMM_scores, classes);
		curve = new ArrayList<double[]>(10000);
		System.out.println("AUC-ROC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
		outputFile = outputPath + "GHMM_ROC.txt";
		
		curve = new ArrayList<double[]>(10000);
		System.out.println("AUC-PRC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
		outputFile = outputPath + "GHMM_PRC.txt";
		
		res = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0], classScores[1], specificity);
		System.out.println("TPR:\t" + res.getMeasure() + "\tFPR:\t" + (1-specificity));
		
		spDecPerf = getDecodingPerformanceTwoStateModels(gHMM_scores, classes);
		System.out.println("SPD:\tTPR=" + spDecPerf[0] +
				"\tFPR=" + spDecPerf[1] +
				"\tMCC=" + spDecPerf[2] +
				"\tF1=" + spDecPerf[3] +
				"\tF2=" + spDecPerf[4] +
				"\tF0.5=" + spDecPerf[5]);
	}
	
	
	/**
	 * This method loads the validation data and returns it.
	 * @param validationFile the validation file
	 * @param coverageThreshold the threshold for the coverage (in percent), computed as 100 minus the value of the fourth column
	 * @return an array of boolean with true for 'interesting' tiles (with respect to the specified score/coverage threshold)
	 * and false for the uninteresting ones
	 * @throws IOException is thrown if something goes wrong with the IO
	 */
	public static boolean[] validationDataTruth(String validationFile, double coverageThreshold) throws IOException{
		BufferedReader valLoader = null;
		try{	// load the the validation file
			valLoader = new BufferedReader(new FileReader(validationFile));
		}
		catch(FileNotFoundException e){
			System.out.println("File: " + validationFile + " not found!");
			throw e;
		}
		
		String[] columns = null;
		ArrayList<Boolean> res = new ArrayList<Boolean>();
		int scoreColumn = 3;
		
		String readedLine;
		try {
			while ((readedLine = valLoader.readLine()) != null) {	// parse validation file
				columns = readedLine.split("\t");
			
				double coverage = 100.0-Double.parseDouble(columns[scoreColumn]);
			
				if(coverage >= coverageThreshold)
					res.add(true);
				else
					res.add(false);
			}
		} finally {
			valLoader.close();
		}
		
		int T = res.size();
		boolean[] resClasses = new boolean[T];
		for(int i = 0; i < T; i++){
			resClasses[i] = res.get(i).booleanValue();
		}
		return resClasses;
	}
	
	/**
	 * This method computes a list of global scores. Here, one minus the posterior probability of the first
	 * (background) state is computed, i.e. 1 - p(state'0').
	 * @param logStatePosteriors the global list of the state posteriors in logarithmic space
	 * @return the scores of all model sequences and all data points combined together in one list
	 */
	public static double[] getGlobalScoreList(double[][][] logStatePosteriors){
		
		int N = logStatePosteriors.length;
		int T = 0;
		for(int i = 0; i < N; i++){
			T += logStatePosteriors[i][0].length;
		}
		double[] res = new double[T];
		
		T = 0;
		/*
		 * compute the global lists of valid scores
		 */
		for(int i = 0; i < N; i++){
			int K = logStatePosteriors[i][0].length;
			for(int t = 0; t < K; t++){
				res[T] = 1-Math.exp(logStatePosteriors[i][0][t]);
				T++;
			}
		}
		return res;
	}
	
	/**
	 * This method computes a list of global decodings.
	 * @param states decodings for each sequence separately
	 * @return the decodings of all sequences combined together in one list
	 */
	public static int[] getGlobalDecodingList(int[][] states){
		int N = states.length;
		int T = 0;
		for(int i = 0; i < N; i++){
			T += states[i].length;
		}
		int[] res = new int[T];
		
		T = 0;
		/*
		 * compute the global list of decodings
		 */
		for(int i = 0; i < N; i++){
			int K = states[i].length;
			for(int t = 0; t < K; t++){
				res[T] = states[i][t];
				T++;
			}
		}
		return res;
	}
	
	/**
	 * This method computes the individual score lists for the background and foreground class.
	 * @param scores the score list
	 * @param classes the class labels
	 * @return 2d array where the first array holds the scores of the foreground class and the second array holds 
	 * the scores of the background class
	 */
	public static double[][] getScoresForForeAndBackgroundClass(double[] scores, boolean[] classes){
		double[][] res = new double[2][];

		int T = scores.length;
		
		ArrayList<Double> foreground = new ArrayList<Double>(10000);
		ArrayList<Double> background = new ArrayList<Double>(10000);
		for(int t = 0; t < T; t++){
			if(classes[t])
				foreground.add(scores[t]);
			else
				background.add(scores[t]);
		}
		
		// foreground
		res[0] = new double[foreground.size()];
		for(int t = 0; t < foreground.size(); t++){
			res[0][t] = foreground.get(t).doubleValue();
		}
		Arrays.sort(res[0]);
		
		// background
		res[1] = new double[background.size()];
		for(int t = 0; t < background.size(); t++){
			res[1][t] = background.get(t).doubleValue();
		}
		Arrays.sort(res[1]);
		
		return res;
	}

	
	/**
	 * This method computes the single point decoding performance of the model for the threshold 0.5.
	 * @param scores the probability of the foreground class
	 * @param classes the correct classes
	 * @return 0: the sensitivity at the given confidence level - TPR
	 * 1: false positive rate - FPR
	 * 2: Matthews Correlation Coefficient (MCC)
	 * 3: F1-Measure
	 * 4: F2-Measure
	 * 5: F0.5-Measure
	 */
	protected static double[] getDecodingPerformanceTwoStateModels(double[] scores, boolean[] classes){
		double[] res = new double[6];
		
		int T = scores.length;
		int tp = 0;
		int fp = 0;
		int fn = 0;
		int tn = 0;
		
		for(int t = 0; t < T; t++){
			if(scores[t] > 0.5){
				if(classes[t])
					tp++;
				else
					fp++;
			}
			else{
				if(classes[t])
					fn++;
				else
					tn++;
			}
		}
		
		double TP = (double) tp;
		double FP = (double) fp;
		double TN = (double) tn;
		double FN = (double) fn;
		res[0] = TP / (TP + FN);
		res[1] = FP / (FP + TN);
		res[2] = (TP * TN - FP * FN) / (Math.sqrt(TP + FP) * Math.sqrt(TP + FN) * Math.sqrt(TN + FP) * Math.sqrt(TN + FN));
		
		double PRE = TP / (TP + FP);
		double REC = TP / (TP + FN);
		
		res[3] = 2*PRE*REC / (PRE + REC);
		res[4] = 5*PRE*REC / (4*PRE + REC);
		res[5] = 1.25*PRE*REC / (0.25*PRE + REC);
		
		return res;
	}
	

	
	/**
	 * This method computes the single point decoding performance for a three-state model.
	 * @param states the state decodings
	 * @param classes the correct classes
	 * @return 0: the sensitivity at the given confidence level - TPR
	 * 1: false positive rate - FPR
	 * 2: Matthews Correlation Coefficient (MCC)
	 * 3: F1-Measure
	 * 4: F2-Measure
	 * 5: F0.5-Measure
	 */
	public static double[] getDecodingPerformanceThreeStateModels(int[] states, boolean[] classes){
		double[] res = new double[6];
		
		int T = states.length;
		int tp = 0;
		int fp = 0;
		int fn = 0;
		int tn = 0;
		
		for(int t = 0; t < T; t++){
			if(states[t] > 0){
				if(classes[t])
					tp++;
				else
					fp++;
			}
			else{
				if(classes[t])
					fn++;
				else
					tn++;
			}
		}
		
		double TP = (double) tp;
		double FP = (double) fp;
		double TN = (double) tn;
		double FN = (double) fn;
		res[0] = TP / (TP + FN);
		res[1] = FP / (FP + TN);
		res[2] = (TP * TN - FP * FN) / (Math.sqrt(TP + FP) * Math.sqrt(TP + FN) * Math.sqrt(TN + FP) * Math.sqrt(TN + FN));
		
		double PRE = TP / (TP + FP);
		double REC = TP / (TP + FN);
		
		res[3] = 2*PRE*REC / (PRE + REC);
		res[4] = 5*PRE*REC / (4*PRE + REC);
		res[5] = 1.25*PRE*REC / (0.25*PRE + REC);
		
		return res;
	}
	
	/**
	 * This method loads the methylation scores from the GHMM method which were printed to a file.
	 * @param scoreFile the input file
	 * @return the GHMM scores
	 * @throws IOException if something goes wrong with the IO
	 */
	protected static double[] loadChIPmixScores(String scoreFile) throws IOException{
		BufferedReader valLoader = null;
		try{	// load the score file
			valLoader = new BufferedReader(new FileReader(scoreFile));
		}
		catch(FileNotFoundException e){
			System.out.println("File: " + scoreFile + " not found!");
			throw e;
		}
		
		String[] columns = null;
		ArrayList<Double> res = new ArrayList<Double>();
		
		int scoreColumn = 1;
		
		String readedLine;
		try {
			while ((readedLine = valLoader.readLine()) != null) {	// parse score file
				columns = readedLine.split("\t");
				res.add(Double.parseDouble(columns[scoreColumn]));
			}
		} finally {
			valLoader.close();
		}
		int T = res.size();
		double[] resClasses = new double[T];
		for(int i = 0; i < T; i++){
			resClasses[i] = res.get(i).doubleValue();
		}
		return resClasses;
	}
	

	
	/**
	 * This method combines the score output of univariate methylation detection methods. 
	 * @param scoreExp1 the scores of the first sample replicate
	 * @param scoreExp2 the scores of the second sample replicate
	 * @return the averages of the scores of the two replicates
	 */
	protected static double[] combineScoresOfUnivariateMethods(double[] scoreExp1, double[] scoreExp2){
		int T = scoreExp1.length;
		double[] res = new double[T];
		for(int t = 0; t < T; t++){
			res[t] = (scoreExp1[t]+scoreExp2[t])/2.0;
		}
		return res;
	}
	
	/**
	 * This method loads methylation scores which were printed to a file, one score per line in the first column.
	 * @param scoreFile the input file
	 * @return the scores
	 * @throws IOException if something goes wrong with the IO
	 */
	protected static double[] loadJohannesScores(String scoreFile) throws IOException{
		BufferedReader valLoader = null;
		try{	// load the score file
			valLoader = new BufferedReader(new FileReader(scoreFile));
		}
		catch(FileNotFoundException e){
			System.out.println("File: " + scoreFile + " not found!");
			throw e;
		}
		
		String[] columns = null;
		ArrayList<Double> res = new ArrayList<Double>();
		
		int scoreColumn = 0;
		
		String readedLine;
		while ((readedLine = valLoader.readLine()) != null) {	// parse score file
			columns = readedLine.split("\t");
			res.add(Double.parseDouble(columns[scoreColumn]));
		}
		valLoader.close();
		int T = res.size();
		double[] resClasses = new double[T];
		for(int i = 0; i < T; i++){
			resClasses[i] = res.get(i).doubleValue();
		}
		return resClasses;
	}
	
	/**
	 * This method loads the methylation scores from TileMap which were printed to a file.
	 * Here, the first line is a header and is skipped.
	 * @param scoreFile the input file
	 * @return the TileMap scores
	 * @throws IOException if something goes wrong with the IO
	 */
	protected static double[] loadTileMapScores(String scoreFile) throws IOException{
		BufferedReader valLoader = null;
		try{	// load the score file
			valLoader = new BufferedReader(new FileReader(scoreFile));
		}
		catch(FileNotFoundException e){
			System.out.println("File: " + scoreFile + " not found!");
			throw e;
		}
		
		String[] columns = null;
		ArrayList<Double> res = new ArrayList<Double>();
		
		int scoreColumn = 2;
		
		valLoader.readLine();
		String readedLine;
		while ((readedLine = valLoader.readLine()) != null) {	// parse score file
			columns = readedLine.split("\t");
			res.add(Double.parseDouble(columns[scoreColumn]));
		}
		valLoader.close();
		int T = res.size();
		double[] resClasses = new double[T];
		for(int i = 0; i < T; i++){
			resClasses[i] = res.get(i).doubleValue();
		}
		return resClasses;
	}
	
	
	/**
	 * This method writes the precision-recall or roc curve to a file.
	 * @param curve the list of coordinates
	 * @param roc true - the roc curve is written; false - the precision-recall curve is written
	 * @param outputFile the output file
	 * @throws IOException is thrown if something goes wrong with the IO
	 */
	protected static void writeCurve(ArrayList<double[]> curve, boolean roc, String outputFile) throws IOException{
		
		int T = curve.size();
		StringBuffer res = new StringBuffer(T+1);
		
		if(roc)
			res.append("FPR\tTPR\n");
		else
			res.append("TPR\tPRE\n");
		for(int i = 0; i < T; i++){
			double[] dummy = curve.get(i);
			res.append(dummy[0] + "\t" + dummy[1]);
			if(i < T - 1)
				res.append("\n");
		}
		writeStringToFile(outputFile, res.toString() ); 
	}
	
	/**
	 * This method writes a string into a file.
	 * @param file the output file
	 * @param data the data string
	 * @throws IOException is thrown if something goes wrong with the IO 
	 */
	public static void writeStringToFile(String file, String data) throws IOException {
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
