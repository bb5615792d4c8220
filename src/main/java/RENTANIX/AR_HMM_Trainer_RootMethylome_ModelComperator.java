/*
 * Ranks stored AR-HMMs by how well they separate labelled tiles: one training sample and a boolean
 * truth vector are loaded, and then every saved model for AR orders 0 to 5 and HMM orders 0 to 5
 * is read back, scored on the sample and measured by AUC-ROC, AUC-PR and sensitivity at a fixed
 * false positive rate. The results go into three tab-separated tables, with one row per AR order
 * and one column per HMM order. A model that cannot be read or evaluated puts "NA" in its cell.
 * Each finished table is saved by writeStringToFile.
 */
package RENTANIX;

import LannoVo.DataLoader;

import NorsaRen.ModelEvaluator;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AR_HMM_Trainer_RootMethylome_ModelComperator {
	public static void main(String[] args) throws Exception {
		String study = "CaseStudy1" ;
		String dataPath = "/home/cellnet/exampleuser/CaseStudies/RENTANIX_MeDIP/DataSets/";
		String modelPath = "/home/cellnet/exampleuser/CaseStudies/RENTANIX_MeDIP/CaseStudies/ARHMMs/" + study + "/"  ;
		String dataSet = "MeDIP_wt_root_data_average_log-ratios.txt";
		String dataFile = dataPath + dataSet;
		DataLoader loader = new DataLoader(dataFile, true);
		Sample_2 data = loader.getSample(); // Load training data
		String modelType = dataSet;
		String outputPath = modelPath + "ModelEvaluations/";
		// Load validation data
		String[] valFile = new String[] {
			"MeDIP_wt_root_data_average_log-ratios.txt"};
		String validationPath = "/home/cellnet/exampleuser/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/DoeValidationData/ValidationData/" ;
		String validationFile = validationPath + "Tiles_covered_by_Doe_methylome_LRT1.txt";
		double coverageThreshold = 100.0;
		// The truth vector decides which scores count as positives; it must be at least as long as
		// the score list produced for each model.
		boolean[] classes = ModelEvaluator.validationDataTruth(validationFile, coverageThreshold);
		int maxArOrder = 5; //Maximum AR-order which should be included in the comparison
		int maxModelOrder = 5; //Maximum model order which should be included in the comparison
		int V = 1; //Number of Validation data sets
		String[] fixedFPRs = new String[] {"0.01"}; //FPRs to be compared when evaluating the models
		for(int v=0; v<V; v++){
			boolean[] arrayCGHLabels = classes;
			StringBuffer resFixedFPR = new StringBuffer(1000);
			resFixedFPR.append("Ar(i)\t");
			StringBuffer resAROC = new StringBuffer(1000);
			resAROC.append("Ar(i)\t");
			StringBuffer resAPRC = new StringBuffer(1000);
			resAPRC.append("Ar(i)\t");
			// Builds the header row, so with both maxima at 5 each table starts with
			// "Ar(i)\tHMM(0)\t…\tHMM(5)\n".
			for(int modelOrder = 0; modelOrder <= maxModelOrder; modelOrder++){
				resFixedFPR.append("HMM(" + modelOrder+")");
				resAROC.append("HMM(" + modelOrder+")");
				resAPRC.append("HMM(" + modelOrder+")");
				if(modelOrder == maxModelOrder){
					resFixedFPR.append("\n");
					resAROC.append("\n");
					resAPRC.append("\n");
				} else {
					resFixedFPR.append("\t");
					resAROC.append("\t");
					resAPRC.append("\t");
				}
			}
			// Each row starts with the AR order and a tab, and the inner loop fills one cell per
			// HMM order.
			for(int arOrder = 0; arOrder <= maxArOrder; arOrder++){
				resFixedFPR.append(arOrder);
				resFixedFPR.append("\t");
				resAROC.append(arOrder);
				resAROC.append("\t");
				resAPRC.append(arOrder);
				resAPRC.append("\t");
				for(int modelOrder = 0; modelOrder <= maxModelOrder; modelOrder++){
					System.out.println("AR("+ arOrder +")-HMM("+ modelOrder + ")");
					// These lengths let the catch block roll back a half-written cell. For
					// example, if the AUC-ROC value was appended but a later step throws,
					// setLength cuts it off before "NA" is added, so the columns stay aligned.
					int lenFixedFPR = resFixedFPR.length();
					int lenAROC = resAROC.length();
					int lenAPRC = resAPRC.length();
					try{
						// The model XML is found by name, for example "AR(2)-HMM(3)_" plus the
						// data set name. A missing file throws, and that cell becomes NA.
						AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(modelPath + "AR("+ arOrder +")-HMM("+ modelOrder + ")_" + modelType )));
						double[] scores = ModelEvaluator.getGlobalScoreList(shmm.getLogStatePosteriorMatrixFor(data));
						// Index 0 holds the positive-class scores and index 1 the negative-class
						// scores; both feed every measure below.
						double[][] classScores = ModelEvaluator.getScoresForForeAndBackgroundClass(scores, classes);
						ArrayList<double[]> curve= new ArrayList<double[]>(10000);
						System.out.println("AUC-ROC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
						String outputFile = outputPath + "AR("+ arOrder +")-HMM("+ modelOrder + ")_" + modelType + "_ROC.txt";
						curve= new ArrayList<double[]>(10000);
						System.out.println("AUC-PRC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
						outputFile = outputPath + "AR("+ arOrder +")-HMM("+ modelOrder + ")_" + modelType + "_PRC.txt";
						// Output
						resAROC.append(ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
						resAPRC.append(ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
						// With the fixed FPR "0.01", specificity is 0.99, and the sensitivity
						// reached at that specificity is what goes into the fixed-FPR table.
						double specificity = 1.0 - Double.parseDouble(fixedFPRs[0]);				
						ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair perfMeasure = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0], classScores[1], specificity);
						System.out.println("TPR:\t"+ perfMeasure.getMeasure() +"\tFPR:\t" + (1.0-specificity));				
						resFixedFPR.append(perfMeasure.getMeasure());
					}catch(Exception e){
						resFixedFPR.setLength(lenFixedFPR);
						resFixedFPR.append("NA");
						resAROC.setLength(lenAROC);
						resAROC.append("NA");
						resAPRC.setLength(lenAPRC);
						resAPRC.append("NA");
					}
					// The last HMM order ends the row with a newline, and every other order is
					// followed by a tab.
					if(modelOrder == maxModelOrder){
						resFixedFPR.append("\n");
						resAROC.append("\n");
						resAPRC.append("\n");
					} else {
						resFixedFPR.append("\t");
						resAROC.append("\t");
						resAPRC.append("\t");
					}
				}
			}
			// The substring drops the last three characters of the data set name, so
			// "…log-ratios.txt" becomes "…log-ratios." before the validation name is added.
			String file = "ModelComparison_fixedFPR_" + fixedFPRs[0] + "Training_" + modelType.substring(0, modelType.length()-3) + "_Validation_" + valFile[v];
			writeStringToFile(outputPath + file, resFixedFPR.toString());
			file = "ModelComparison_PRC_Training_" + modelType.substring(0, modelType.length()-3) + "_Validation_" + valFile[v];
			writeStringToFile(outputPath + file, resAPRC.toString());
			file = "ModelComparison_ROC_Training_" + modelType.substring(0, modelType.length()-3) + "_Validation_" + valFile[v];
			writeStringToFile(outputPath + file, resAROC.toString());
		}
		System.exit(0);
	}
	
	/**
	 * Takes an array of HMM-scores and a classification vector of same length and returns the scores from the positive class at [0][] and the scores from the negative class at [1][]. Both score vectors will be sorted and may be used for AUC-computation or to calculate error hypothesis.
	 * @param scores - array with all scores
	 * @param classes - array of class membership, class 1 is boolean[i]==True
	 * @return double[][] a two dimensional array with the positive class scores at [0][] and the negative class scores at [1][]
	 */
	public static double[][] getScoresForForeAndBackgroundClass(double[] scores, boolean[] classes){
		// Splits the scores by their class flag and then sorts each part in ascending order. For
		// example, scores {0.5,0.1,0.9} with classes {true,false,true} give [0]={0.5,0.9} and
		// [1]={0.1}. A class with no members yields an empty array.
		double[][] res = new double[2][];
		int T = scores.length;
		ArrayList<Double> foreground = new ArrayList<Double>(10000);
		ArrayList<Double> background = new ArrayList<Double>(10000);
		for(int t = 0; t<T;t++){
			if(classes[t]){
				foreground.add(scores[t]);
			} else {
				background.add(scores[t]);
			}
		}
		res[0] = new double[foreground.size()];
		for(int t = 0; t<foreground.size();t++){
			res[0][t] = foreground.get(t);
		}
		Arrays.sort(res[0]);
		res[1] = new double[background.size()];
		for(int t = 0; t<background.size();t++){
			res[1][t] = background.get(t);
		}
		Arrays.sort(res[1]);
		return res;
	}
	/**
	 * Replaces any existing file. If the file cannot be created, its name is printed and the
	 * exception is rethrown; the finally block closes the writer even when the write fails.
	 */
	public static void writeStringToFile(String file, String data) throws IOException{		
		FileWriter writer = null;
		try {	
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		try {
			writer.write(data);
		} finally {
			writer.close();
		}
	}
}
