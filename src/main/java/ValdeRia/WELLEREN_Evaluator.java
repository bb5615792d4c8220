/*
 * Scores a grid of saved parsimonious HMMs against resequencing truth for tiling-array log-ratio
 * profiles and writes one tab-separated table per model order. main loads the profiles and one
 * boolean truth vector per coverage threshold. It then calls startWELLEREN_Evaluation for each
 * restart and log-ECS value; that method loads one model file and appends one row to the
 * StringBuffer shared across the order. A row holds TPR at five fixed FPRs from the
 * state-posterior scores, then point TPR/FPR for the Viterbi path and for the state-posterior
 * path, both counted by PointPerformMeasure.
 */
package ValdeRia;

import WelteLix.HigherOrderHMMs.WELLEREN_AnalyzerExtended;

import MelnoVan.MelnoVan_2;

import BravoRio.HMM_Comperator;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.util.Arrays;

public class WELLEREN_Evaluator {	

	public static void main(String[] args) throws Exception {
		
		// args[0] picks the case-study folder for both the model input and the evaluation output.
		// A missing or non-numeric argument stops the run here.
		int caseStudyNumber = Integer.parseInt(args[0]);
		
		////////////////////////////////////////////////////////////////Load data
		String dataPath = "/data/agdi/Affymetrix-Analysis/LogRatioProfiles/TAIR8/";
		String headerFile = dataPath+"basics/probeLocations.txt";
		String logRatioFile = dataPath+"profiles/LogRatios_C24_vs_Col-0.txt";
		int numberOfChromosomes = 5;
		AffymetrixTilingArrayDataLoader loader = new AffymetrixTilingArrayDataLoader(headerFile, logRatioFile, numberOfChromosomes);
		Sample_2 data = loader.getProfiles();
	
		//////////////////////////////////////////////////////////read truth
		boolean SOLiD = false;
		//which SOLiD coverage threshold to use for finding truth
		String valDataPath = "/data/agdi/Affymetrix-Analysis/"+
			"CaseStudies/CaseStudy1/TAIR8/ModelEvaluation/ValidationFiles/";
		
		// One truth vector is built per threshold. With a single entry C is 1, which keeps each
		// row's column count equal to the header's.
		double[] coverage = {0.0};
		int C = coverage.length;
		
		String reseqFile = valDataPath+"C24_vs_Col_Tiles_covered_by_";
		if(SOLiD){
			reseqFile += "SOLiD.txt";
		} else {
			reseqFile += "Zeller.txt";
		}
		
		boolean[][] resequencingTruth = new boolean[C][];
		for(int c=0;c<C;c++){
			resequencingTruth[c] =  EvaluateSingleWELLEREN.getBooleanList(
					WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));	
		}
		
		
		//////////////////////////////////////////////////List of classifiers
		String WELLERENPath= "/data/agdi/Affymetrix-Analysis/"+
		"CaseStudies/CaseStudy"+caseStudyNumber+"/"+
		"TAIR8/PHHMMs/";
		
		String outputPath= "/data/agdi/Affymetrix-Analysis/"+
		"CaseStudies/CaseStudy"+caseStudyNumber+"/"+
		"TAIR8/ModelEvaluation/";
		
		//////modelgrid 
		int restarts = 40;
		
		int maxLogECS = 10000;
		int minLogECS = -50000;
		int stepSize = 1000;
		int minOrder = 1;
		int maxOrder = 4;
		
		double[] fixedFPRs = {0.01, 0.02, 0.03, 0.04, 0.05};
		
		// Each order gets its own buffer and output file, written only after all of that order's
		// models have been tried.
		for(int order=minOrder;order<=maxOrder;order++){
			StringBuffer WELLEREN_Evaluation = new StringBuffer(1000);
			WELLEREN_Evaluation.append("Model\tOrder\tLogECS\tLeaves\t");
			for(int k=0;k<fixedFPRs.length;k++){
				WELLEREN_Evaluation.append("TPR_fixed_FPR_"+fixedFPRs[k]);
				WELLEREN_Evaluation.append("\t");
			}
			WELLEREN_Evaluation.append(	"Viterbi_TPR\tViterbi_FPR\t"+
										"StatePost_TPR\tStatePost_FPR\t");
			WELLEREN_Evaluation.append("\n");		
			for(int r=0;r<restarts;r++){
				// Counts down from 10000 to -50000 in steps of 1000, which gives 61 values. Each
				// order therefore visits 40 × 61 = 2440 model file names.
				for(int i=maxLogECS;i>=minLogECS;i=i-stepSize){
					double logECS = i;
					String WELLERENFile = WELLERENPath+"WELLEREN"+order+"/WELLEREN"+order+
					"_EcLs_"+i+"_Init_"+r+".txt"; 
					String modelName = "WELLEREN"+order+
					"_EcLs_"+i+"_Init_"+r+".txt"; 
					startWELLEREN_Evaluation(
							WELLEREN_Evaluation,
							modelName,
							order,
							logECS,
							data,
							WELLERENFile,
							fixedFPRs,
							resequencingTruth);
				}
			}
			String outputFile = outputPath+"WELLEREN"+order+"_ModelEvaluation.txt"; 
			MelnoVan_2.writeStringToFile(outputFile, WELLEREN_Evaluation.toString());
		}
		
	}
	
	/**
	 * Appends one tab-separated row for a single model file to the shared buffer. The buffer must
	 * end with a newline on entry, because a failure rolls it back to its last newline.
	 */
	public static void startWELLEREN_Evaluation(	StringBuffer WELLEREN_Evaluation,
												String modelName,
												int order,
												double logECS,
												Sample_2 data,
												String WELLERENFile,
												double[] fixedFPRs,
												boolean[][] resequencingTruth
												){
		try{		
	
			ContinuousParsimoniousHiddenMarkovModel hmm = 
				new ContinuousParsimoniousHiddenMarkovModel(WELLERENFile); 
					
			WELLEREN_Evaluation.append(modelName);
			WELLEREN_Evaluation.append("\t");
			WELLEREN_Evaluation.append(order);
			WELLEREN_Evaluation.append("\t");
			WELLEREN_Evaluation.append(logECS);
			WELLEREN_Evaluation.append("\t");
			// Passes order-1, the same shift that main in SamplingFromWELLEREN applies to orders
			// when it exports trees.
			WELLEREN_Evaluation.append(hmm.getNumberOfLeafsInGeneralContextTree(0, order-1, 0));
			WELLEREN_Evaluation.append("\t");
			
			double[] statePosteriorDel = 
				EvaluateSingleWELLEREN.getDoubleList(hmm.gamma(data));
			
			int C = resequencingTruth.length;
			// T comes from the first truth vector. statePosteriorDel and both predicted-path
			// arrays are indexed up to T, so each must be at least that long.
			int T = resequencingTruth[0].length;
			
			WELLEREN_AnalyzerExtended.Tile[][] tilesStatePosterior = 
				new WELLEREN_AnalyzerExtended.Tile[C][T];
			
			WELLEREN_AnalyzerExtended.PerformMeasure[] refPerformStatePosterior = new WELLEREN_AnalyzerExtended.PerformMeasure[C];
			
			for(int c=0;c<C;c++){
				tilesStatePosterior[c] = 
					new WELLEREN_AnalyzerExtended.Tile[T];
				// In this pass every tile's predicted flag is false; only the posterior score and
				// the truth flag vary between tiles.
				for(int t=0;t<T;t++){
					tilesStatePosterior[c][t] = new WELLEREN_AnalyzerExtended.Tile(
							statePosteriorDel[t],
							resequencingTruth[c][t],
							0.0,
							false);
				}
				// Sorted by Tile's natural ordering before PerformMeasure is built from the array
				// for the fixed-FPR lookups.
				Arrays.sort(tilesStatePosterior[c]);
				
				refPerformStatePosterior[c] = new 
					WELLEREN_AnalyzerExtended.PerformMeasure(tilesStatePosterior[c]);
			
				for(int l=0;l<fixedFPRs.length;l++){
					WELLEREN_Evaluation.append(
							refPerformStatePosterior[c].getTPR_for_Fixed_FPR(fixedFPRs[l]));	
					WELLEREN_Evaluation.append("\t");
				}
			}
			
			
			
			// Despite the variable name, this first pass holds Viterbi paths. The same variable is
			// reassigned below to the state-posterior paths.
			StateSequence[] statePosteriorPaths = 
				hmm.viterbi(data);
			
			boolean[] predictedDeletion = 
				HMM_Comperator.getBooleanList(
						HMM_Comperator.getPathTruth(statePosteriorPaths));
			
			PointPerformMeasure pointPerf;
			
			
			// Each row of tiles is rebuilt, with every tile's predicted flag taken from the
			// decoded path. PointPerformMeasure reads only the truth and predicted flags, not the
			// score.
			for(int c=0;c<C;c++){
				tilesStatePosterior[c] = 
					new WELLEREN_AnalyzerExtended.Tile[T];
				for(int t=0;t<T;t++){
					tilesStatePosterior[c][t] = new WELLEREN_AnalyzerExtended.Tile(
							statePosteriorDel[t],
							resequencingTruth[c][t],
							0.0,
							predictedDeletion[t]);
				}
				pointPerf = new PointPerformMeasure(tilesStatePosterior[c]);
				WELLEREN_Evaluation.append(pointPerf.getTPR());
				WELLEREN_Evaluation.append("\t");
				WELLEREN_Evaluation.append(pointPerf.getFPR());
				WELLEREN_Evaluation.append("\t");
			}
				
			
			// The same counting is repeated for paths from statePosteriorPaths, filling the
			// StatePost_TPR and StatePost_FPR columns.
			statePosteriorPaths = 
				hmm.statePosteriorPaths(data);
			
			predictedDeletion = 
				HMM_Comperator.getBooleanList(
						HMM_Comperator.getPathTruth(statePosteriorPaths));
			
			
			for(int c=0;c<C;c++){
				tilesStatePosterior[c] = 
					new WELLEREN_AnalyzerExtended.Tile[T];
				for(int t=0;t<T;t++){
					tilesStatePosterior[c][t] = new WELLEREN_AnalyzerExtended.Tile(
							statePosteriorDel[t],
							resequencingTruth[c][t],
							0.0,
							predictedDeletion[t]);
				}
				pointPerf = new PointPerformMeasure(tilesStatePosterior[c]);
				WELLEREN_Evaluation.append(pointPerf.getTPR());
				WELLEREN_Evaluation.append("\t");
				WELLEREN_Evaluation.append(pointPerf.getFPR());
				WELLEREN_Evaluation.append("\t");
			}
				
			WELLEREN_Evaluation.append("\n");
					
		} catch (Exception e){
			// Cuts off any partial row already appended for this model, such as the name, order
			// and log-ECS written before gamma threw. The table keeps whole rows only, and the
			// failing model is skipped with a message.
			WELLEREN_Evaluation.setLength(WELLEREN_Evaluation.lastIndexOf("\n") + 1);
			System.err.println("Evaluation failed for " + modelName + ": " + e);
		}
		
	}
	
	/**
	 * Confusion counts for hard per-tile deletion calls. Each tile lands in exactly one of the
	 * four counters according to its truth flag and its predicted flag. The counts are doubles, so
	 * the rate divisions are done in floating point.
	 */
	static public class PointPerformMeasure {
		double tp = 0;
		double fp = 0;
		double fn = 0;
		double tn = 0;
	
		int T; 
		  
		public PointPerformMeasure(WELLEREN_AnalyzerExtended.Tile[] tiles){
			
			T = tiles.length;
			for(int t=0;t<T;t++){
				if(		tiles[t].getIsDeleted() &&
						tiles[t].getPredictedAsDeleted()){
					tp++;
				}
				if(		!tiles[t].getIsDeleted() &&
						!tiles[t].getPredictedAsDeleted()){
					tn++;
				}
				if(		tiles[t].getIsDeleted() &&
						!tiles[t].getPredictedAsDeleted()){
					fn++;
				}
				if(		!tiles[t].getIsDeleted() &&
						tiles[t].getPredictedAsDeleted()){
					fp++;
				}
			}
			
		}
	
		public double getTPR(){
			// Uses positives only: tp=40 and fn=10 give 0.8. With no truly deleted tiles the
			// result is 0.0/0.0, which is NaN.
			double TPR = tp/(tp+fn);
			return TPR;
		}
		
		public double getFPR(){
			// Uses negatives only: fp=5 and tn=95 give 0.05. With no true negatives or false
			// positives the result is NaN.
			double FPR = fp/(tn+fp);
			return FPR;
		}

	}
		

	
}
