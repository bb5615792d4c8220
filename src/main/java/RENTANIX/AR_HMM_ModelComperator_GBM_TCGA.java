/*
 * Runs the same AR-HMM grid evaluation as the first class on an interleaved breast cancer
 * expression dataset, with a single validation file read as a continuous sample. Labels come from
 * thresholding its values, not from a separate truth loader. Besides the summary tables of
 * AUC-ROC, AUC-PR and sensitivity at fixed false positive rates, each model that evaluates gets
 * its ROC and PR curve points written through writeCurve. The number of labels and of scores is
 * printed so a maintainer can check that both have the same length, since the split pairs them
 * only by index.
 */
package RENTANIX;

import RENTARA.DataLoader;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * main drives the grid; the helpers flatten samples and posteriors, split scores by label and
 * write text files.
 */
public class AR_HMM_ModelComperator_GBM_TCGA {

	public static void main(String[] args) throws Exception{

		String dataType = "breastCancerGeneExpressionData.txt";
		String caseStudy = "CaseStudy2";
		String dataPath = "/home/cellnet/researcher/CaseStudies/RENTANIX_BreastCancer/DataSets/InterleavedDataSets/";
		// Validation data lives in the same directory as the training data.
		String valPath = dataPath;
		String[] valFile = {"breastCancerGeneCopyData.txt"};
		String modelType = "breastCancerGeneExpressionDataInterleaved_Set1.txt";
		String modelPath = "/home/cellnet/researcher/CaseStudies/RENTANIX_BreastCancer/CaseStudies/ARHMMs/"+caseStudy+"/";
		String outputPath = modelPath+"ModelEvaluations/";
		
		String dataFile = dataPath+dataType;
		DataLoader loader = new DataLoader(dataFile, false);
		AR_HMM_ModelComperator.getGlobalLogRatioList(loader.getSample());
		Sample_2 dataSet = loader.getSample();
		
		int maxArOrder = 5;
		int maxModelOrder = 5;
		
		int V = valFile.length;
		String[] fixedFPRs = {"0.01","0.03","0.05","0.1"};
		int nrFixedFPRs = fixedFPRs.length;
		String file = "";
		
		for(int v=0; v<V; v++){
			
			// The validation file is read with the same loader type as the expression data, so its
			// profiles yield one continuous value per position.
			DataLoader valLoader = new DataLoader(valPath+valFile[v], false);
			valLoader.getProfileNames();
			Sample_2 valProfiles = valLoader.getSample();
			System.out.println(valProfiles.getNumberOfElements());
			boolean[] arrayCGHLabels = getGlobalValidationLabelList(valProfiles);
			// Compare this count with "Length scores" printed for each model; a mismatch means
			// labels and scores are not aligned.
			System.out.println("Length valData: "+arrayCGHLabels.length);
			StringBuffer[] resFixedFPR = new StringBuffer[nrFixedFPRs];
			for(int f=0; f<nrFixedFPRs; f++){
				resFixedFPR[f] = new StringBuffer(1000);
				resFixedFPR[f].append("Ar(i)\t");
			}
				
			StringBuffer resAROC = new StringBuffer(1000);
			resAROC.append("Ar(i)\t");
			StringBuffer resAPRC = new StringBuffer(1000);
			resAPRC.append("Ar(i)\t");
			
			for(int modelOrder=0;modelOrder<=maxModelOrder;modelOrder++){
				for(int f=0; f<nrFixedFPRs; f++)
					resFixedFPR[f].append("HMM("+modelOrder+")");
				resAROC.append("HMM("+modelOrder+")");
				resAPRC.append("HMM("+modelOrder+")");
				
				if(modelOrder==maxModelOrder){
					for(int f=0; f<nrFixedFPRs; f++)
						resFixedFPR[f].append("\n");
					resAROC.append("\n");
					resAPRC.append("\n");
				} else {
					for(int f=0; f<nrFixedFPRs; f++)
						resFixedFPR[f].append("\t");
					resAROC.append("\t");
					resAPRC.append("\t");
				}
			}
			
			for(int arOrder=0; arOrder<=maxArOrder; arOrder++){
				for(int f=0; f<nrFixedFPRs; f++){
					resFixedFPR[f].append(arOrder);
					resFixedFPR[f].append("\t");
				}
				resAROC.append(arOrder);
				resAROC.append("\t");
				resAPRC.append(arOrder);
				resAPRC.append("\t");
	
				for(int modelOrder=0;modelOrder<=maxModelOrder;modelOrder++){
					System.out.println("AR("+arOrder+")-HMM("+modelOrder+")");
					
					// Lengths recorded before the try let the catch block truncate partial
					// appends, so each cell holds either one number or NA.
					int lenAROC = resAROC.length();
					int lenAPRC = resAPRC.length();
					int[] lenFixedFPR = new int[nrFixedFPRs];
					for(int f=0; f<nrFixedFPRs; f++)
						lenFixedFPR[f] = resFixedFPR[f].length();
					try{
						// Read the trained AR-HMM
						AbstractHMM shmm = new HigherOrderHMM(FileManager.readFile(new File(modelPath+"AR("+arOrder+")-HMM("+modelOrder+")_"+modelType)));
						double[] scores = getGlobalScoreList(shmm.getStatePosteriorMatrixFor(dataSet));
						System.out.println("Length scores: "+scores.length);
						
						double[][] classScores = NorsaRen.ModelEvaluator.getScoresForForeAndBackgroundClass(scores,arrayCGHLabels);
						ArrayList<double[]> res = new ArrayList<double[]>(10000);
						System.out.println("AUC-ROC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0],classScores[1],res));
						file = outputPath+"AR("+arOrder+")-HMM("+modelOrder+")_"+modelType+"_ROC.txt";
						// Writes the ROC points collected in res under an "FPR\tTPR" header, next
						// to the model evaluations.
						writeCurve(res,true,file);
						
						// A fresh list keeps the precision-recall points apart from the ROC points
						// just written.
						res = new ArrayList<double[]>(10000);
						System.out.println("AUC-PRC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0],classScores[1],res));
						file = outputPath+"AR("+arOrder+")-HMM("+modelOrder+")_"+modelType+"_PRC.txt";
						// The PR curve gets a "TPR\tPRE" header instead.
						writeCurve(res,false,file);
						
						resAROC.append(ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0],classScores[1],res));
						resAPRC.append(ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0],classScores[1],res));
						
						for(int f=0;f<nrFixedFPRs;f++){
							// E.g. "0.1" gives a specificity of 0.9.
							double spec = (double)1-Double.parseDouble(fixedFPRs[f]);
							ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair perfMeasure = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0],classScores[1], spec);
							System.out.println("TPR:\t"+perfMeasure.getMeasure()+"\tFPR:\t"+(1-spec));
							resFixedFPR[f].append(perfMeasure.getMeasure());
						}						
					}catch(Exception e){
						System.out.println(e.toString());
						for(int f=0; f<nrFixedFPRs; f++){
							resFixedFPR[f].setLength(lenFixedFPR[f]);
							resFixedFPR[f].append("NA");
						}
						resAROC.setLength(lenAROC);
						resAROC.append("NA");
						resAPRC.setLength(lenAPRC);
						resAPRC.append("NA");
					}

					if(modelOrder==maxModelOrder){
						for(int f=0; f<nrFixedFPRs; f++)
							resFixedFPR[f].append("\n");
						resAROC.append("\n");
						resAPRC.append("\n");
					} else {
						for(int f=0; f<nrFixedFPRs; f++)
							resFixedFPR[f].append("\t");
						resAROC.append("\t");
						resAPRC.append("\t");
					}
				}
			}
			
			for(int f=0;f<nrFixedFPRs;f++){
				// Table names drop the ".txt" of modelType and end with the validation file name,
				// e.g.
				// "ModelComparison_ROC_Training_breastCancerGeneExpressionDataInterleaved_Set1_Validation_breastCancerGeneCopyData.txt".
				file = "ModelComparison_fixedFPR_"+fixedFPRs[f]+"Training_"+modelType.substring(0,modelType.length()-4)+"_Validation_"+valFile[v];
				writeStringToFile(outputPath+file, resFixedFPR[f].toString());
			}
			
			file = "ModelComparison_PRC_Training_"+modelType.substring(0,modelType.length()-4)+"_Validation_"+valFile[v];				
			writeStringToFile(outputPath+file, resAPRC.toString());
			file = "ModelComparison_ROC_Training_"+modelType.substring(0,modelType.length()-4)+"_Validation_"+valFile[v];				
			writeStringToFile(outputPath+file, resAROC.toString());
		}		
	}

	// -------------------------------------------
	// ---------- Auxilary Functions -------------
	// -------------------------------------------
	
	private static void writeStringToFile(String file, String data)throws IOException{
		// Overwrites any existing file; on an open failure the path is printed and the exception
		// rethrown to the caller.
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: "+file+" not created!");
			throw e;
		}
		writer.write(data);
		writer.close();
	}
	
	// a position counts as amplified if its copy value is at least 1
	protected static boolean[] getGlobalValidationLabelList(Sample_2 valProfiles){
		
		// E.g. values [0.5,1.0,2.3] give [false,true,true]; profiles are concatenated in sample
		// order, and the result is sized by summing their lengths first.
		int N = valProfiles.getNumberOfElements();
		int T = 0;
		for(int i=0; i < N; i++){
			T += valProfiles.getElementAt(i).getLength();
		}
		boolean[] res = new boolean[T];
		T = 0;
		for(int i=0; i < N; i++){
			int K = valProfiles.getElementAt(i).getLength();
			Sequence dummy = valProfiles.getElementAt(i);
			for(int t=0;t<K; t++){
				if(dummy.continuousVal(t)>=1)
					res[T] = true;
				else
					res[T] = false;
				T++;
			}
		}
		return res;
	}
	
	protected static double[] getGlobalLogRatioList(Sample_2 profiles){
		
		// Concatenates all profile values in sample order into one array, sized in a first pass.
		int N = profiles.getNumberOfElements();
		int T = 0;
		for(int i=0; i < N; i++){
			T += profiles.getElementAt(i).getLength();
		}
		double[] res = new double[T];
		T = 0;
		for(int i=0; i < N; i++){
			int K = profiles.getElementAt(i).getLength();
			for(int t=0;t<K; t++){
				res[T] = profiles.getElementAt(i).continuousVal(t);
				T++;
			}
		}
		return res;
	}
	
	// concatenates the posteriors of state 2 over all profiles
	protected static double[] getGlobalScoreList(double[][][] statePosteriors){
		
		// The outer index is the profile, the middle the state and the inner the position; row 0
		// gives each profile's length.
		int N = statePosteriors.length;
		int T = 0;
		for(int i=0; i < N; i++){
			T += statePosteriors[i][0].length;
		}
		double[] res = new double[T];
		T = 0;
		for(int i=0; i < N; i++){
			int K = statePosteriors[i][0].length;
			for(int t=0;t<K;t++){
				res[T] = statePosteriors[i][2][t];
				T++;
			}
		}
		return res;
	}

	public static double[][] getScoresForForeAndBackgroundClass(double[] scores, boolean[] classes){
		
		// Splits scores by label into res[0] (true) and res[1] (false), each sorted ascending; the
		// labels must cover every score index.
		double[][] res = new double[2][];
		int T = scores.length;
		
		ArrayList<Double> foreground = new ArrayList<Double>(10000);
		ArrayList<Double> background = new ArrayList<Double>(10000);
		
		for(int t=0; t<T; t++){
			if(classes[t])
				foreground.add(scores[t]);
			else
				background.add(scores[t]);
		}
		
		res[0] = new double[foreground.size()];
		for(int t=0;t<foreground.size();t++){
			res[0][t] = foreground.get(t);
		}
		Arrays.sort(res[0]);
		
		res[1] = new double[background.size()];
		for(int t=0;t<background.size();t++){
			res[1][t] = background.get(t);
		}
		
		Arrays.sort(res[1]);
		
		return res;
	}
	
	protected static void writeCurve(ArrayList<double[]> curve, boolean roc, String outputFile) throws IOException{
		
		
		// Each point becomes "x\ty" on its own line with no newline after the last, e.g. ROC
		// points [0,0],[0.1,0.6] give "FPR\tTPR\n0.0\t0.0\n0.1\t0.6". The buffer capacity is only
		// an initial size.
		int T = curve.size();
		StringBuffer res = new StringBuffer(T+1);
		if(roc)
			res.append("FPR"+"\t"+"TPR"+"\n");
		else
			res.append("TPR"+"\t"+"PRE"+"\n");
		for(int i=0;i<T;i++){
			double[] dummy = curve.get(i);
			res.append(dummy[0]+"\t"+dummy[1]);
			if(i<T-1)
				res.append("\n");
		}
		writeStringToFile(outputFile, res.toString());
	}
}
