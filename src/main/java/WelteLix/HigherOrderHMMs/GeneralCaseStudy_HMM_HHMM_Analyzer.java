/*
 * Compares trained models of chain orders 1 to 5 on one evaluation data set against truth vectors
 * read from a validation file at three coverage thresholds. For each order, it loads up to 100
 * saved initializations, keeps only those whose getMean(2, 0) is at least 1, and decodes the
 * evaluation profiles with both state-posterior and Viterbi paths. Each decoding becomes per-tile
 * boolean predictions, which PointPerformMeasure scores against the truth for every coverage. TPR,
 * FPR and precision are averaged over the kept models and written as two tab-separated tables, one
 * per decoding method, with one row per order.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

public class GeneralCaseStudy_HMM_HHMM_Analyzer {
	
	public static void main(String[] args) throws Exception{
		
		String dataPath;
		String outputPath;
		
		boolean cluster = Boolean.parseBoolean(args[0]);
		if (cluster){
			dataPath = "/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/pdw-16/agpdw/jdoe/ArrayCGHCaseStudies/";
		}else{
			dataPath = "/home/jdoe/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath = "/home/jdoe/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
		}
		
		String dataSetNumber = args[1];
		String evaluationDataSetNumber = args[2];
		String evaluationDataSetName = args[2]+"_unavg_segMNT.txt";
		
		
		// These are parallel tables: index n gives the chip and label of data set DataSets[n]. An
		// evaluation number that is not listed leaves chip and label as empty strings, and the
		// validation file name is then built without them.
		String[] DataSets = {"6486702", "6487302", "6487002", "6487602", "7357902", "7355302"};
		String[] Chips =    {"chip1",   "chip2",   "chip1",   "chip2",   "chip1",   "chip2"};
		String[] Labels    = {"C24_vs_Col", "C24_vs_Col",   "Cvi_vs_Col",   "Cvi_vs_Col",   "Cvi_vs_Col",   "Cvi_vs_Col" };
		
		int N = DataSets.length;
		String chip = "";
		String label = "";
		
		for (int n=0; n<N; n++){
			if (evaluationDataSetNumber.equals(DataSets[n])){
				chip  = Chips[n];
				label = Labels[n];
				break;
			}
		}
		
		// Coverage thresholds. Each one yields its own truth vector and its own block of columns
		// in the output.
		double[] coverage = {0,25,50}; 
		int C = coverage.length;
				
		
		String reseqPath = outputPath+"Validation/";
		String reseqFile = reseqPath+label+"_Tiles_"+chip+"_covered_by_Miller.txt";
		boolean[][] resequencingTruth = new boolean[C][];
		for (int c=0; c<C; c++){
			resequencingTruth[c] = GeneralCaseStudy_Analyzer.getBooleanList(
					   WELLEREN_Analyzer.getResequencingTruth(
							   reseqFile, coverage[c]));
		}
		
		int startNumber = 1;
		int stopNumber = 100;
		int[] orderOfHiddenMarkovChain = {1,2,3,4,5};
		String caseStudyNumber = args[3];
		
		CGHDataLoader loader = new CGHDataLoader(dataPath+evaluationDataSetName);
		Sample_2 profiles = loader.getProfiles();
		// T counts the tiles of the first five profiles only. Every truth and prediction vector is
		// read at indices 0 to T-1, so each must be at least that long.
		int numberOfChr = 5;
		int T = 0;
		for (int c=0; c<numberOfChr; c++){
			T += profiles.getElementAt(c).length();
		}
		
		StringBuffer pointMeasuresStatePosterior = new StringBuffer(10000);
		StringBuffer pointMeasuresViterbi  	     = new StringBuffer(10000);
		
		// Header layout is Model, then three TPR, three FPR and three PRE columns in coverage
		// order. Coverage is a double, so a column reads, for example, TPR_Coverage_25.0.
		pointMeasuresStatePosterior.append("Model");
		pointMeasuresStatePosterior.append("\t");
		pointMeasuresViterbi.append("Model");
		pointMeasuresViterbi.append("\t");
		
		for (int c=0; c<C; c++){
			pointMeasuresStatePosterior.append("TPR_Coverage_"+coverage[c]);
			pointMeasuresStatePosterior.append("\t");
			
			pointMeasuresViterbi.append("TPR_Coverage_"+coverage[c]);
			pointMeasuresViterbi.append("\t");
		}
		
		for (int c=0; c<C; c++){
			pointMeasuresStatePosterior.append("FPR_Coverage_"+coverage[c]);
			pointMeasuresStatePosterior.append("\t");
			
			pointMeasuresViterbi.append("FPR_Coverage_"+coverage[c]);
			pointMeasuresViterbi.append("\t");
		}
		
		for (int c = 0; c<C; c++){
			pointMeasuresStatePosterior.append("PRE_Coverage_"+coverage[c]);
			pointMeasuresViterbi.append("PRE_Coverage_"+coverage[c]);
			if (c == C-1){
				pointMeasuresStatePosterior.append("\n");
				pointMeasuresViterbi.append("\n");
			}else{
				pointMeasuresStatePosterior.append("\t");
				pointMeasuresViterbi.append("\t");
			}
		}
		
		
		///// 			Model Loop			///////////////
		int M = orderOfHiddenMarkovChain.length;
		for (int m = 0; m < M; m++){		
			String referenceModel = "HHMM"+orderOfHiddenMarkovChain[m];
			String pathToReferenceModel = outputPath+"CaseStudy"+caseStudyNumber+"/DS_"+dataSetNumber+"/HHMM/"+referenceModel+"/";

			
			// Loop over all trained initializations of the model
			int refModelCounter = 0;
			double[]  refTPR_StatePosterior = new double[C];
			double[]  refFPR_StatePosterior = new double[C];
			double[]  refPRE_StatePosterior = new double[C];
			double[]  refTPR_Viterbi  	    = new double[C];
			double[]  refFPR_Viterbi  	    = new double[C];
			double[]  refPRE_Viterbi  	    = new double[C];
			for (int i=startNumber; i<=stopNumber; i++){
		
				System.out.println(referenceModel+" "+i+" of "+stopNumber);
		        try{			
				ContinuousHiddenMarkovModel refHMM = 						
					  new ContinuousHiddenMarkovModel(
							  pathToReferenceModel+referenceModel+"_Init_"+i+".txt");
				
				// Only models whose value here is 1 or more enter the sums and the counter; the
				// rest are skipped uncounted.
				double meanOfStatePlus = refHMM.getEmissionFunctions().getMean(2, 0); 
				if ( meanOfStatePlus >= 1){
					
					refModelCounter++;
					
					StateSequence[] statePosteriorPaths = refHMM.statePosteriorPaths(profiles);
					StateSequence[] viterbiPaths = refHMM.viterbi(profiles);

					
					boolean[] predictedDeletionsStatePosterior = GeneralCaseStudy_Analyzer.getBooleanList(
							 WELLEREN_Analyzer.getPathTruth((statePosteriorPaths)));
					boolean[] predictedDeletionsViterbi = GeneralCaseStudy_Analyzer.getBooleanList(
							 WELLEREN_Analyzer.getPathTruth((viterbiPaths)));
					
					

				
					GeneralCaseStudy_Analyzer.Tile[][] tilesStatePosterior = new GeneralCaseStudy_Analyzer.Tile[C][T];
					GeneralCaseStudy_Analyzer.Tile[][] tilesViterbi = new GeneralCaseStudy_Analyzer.Tile[C][T];
					
					PointPerformMeasure[] refPointPerformStatePosterior = new PointPerformMeasure[C];
					PointPerformMeasure[] refPointPerformViterbi		= new PointPerformMeasure[C];
					
					// The prediction vector is the same for every coverage; only the truth for
					// coverage c changes between the C measures.
					for (int c=0; c<C; c++){
						tilesStatePosterior[c] = new GeneralCaseStudy_Analyzer.Tile[T];
						tilesViterbi[c] = new GeneralCaseStudy_Analyzer.Tile[T];
						for (int t = 0; t < T; t++){
							tilesStatePosterior[c][t] = new GeneralCaseStudy_Analyzer.Tile(
									0,
									resequencingTruth[c][t],
									0,
									predictedDeletionsStatePosterior[t]);
							tilesViterbi[c][t] = new GeneralCaseStudy_Analyzer.Tile(
									0,
									resequencingTruth[c][t],
									0,
									predictedDeletionsViterbi[t]);					
						}
						
						refPointPerformStatePosterior[c] = new PointPerformMeasure(tilesStatePosterior[c]);
						refPointPerformViterbi[c]		= new PointPerformMeasure(tilesViterbi[c]);
					}
						
					// reference properties
					for (int c=0; c<C; c++){
						refTPR_StatePosterior[c] += refPointPerformStatePosterior[c].getTPR(); 
						refFPR_StatePosterior[c] += refPointPerformStatePosterior[c].getFPR(); 
						refPRE_StatePosterior[c] += refPointPerformStatePosterior[c].getPrecision(); 					
						
						refTPR_Viterbi[c] += refPointPerformViterbi[c].getTPR(); 
						refFPR_Viterbi[c] += refPointPerformViterbi[c].getFPR();					
						refPRE_Viterbi[c] += refPointPerformViterbi[c].getPrecision();
					}
				
				}
			  }catch ( Exception e ){
				  
			  }
				
			}
			
			// compute the mean
			for (int c=0; c<C; c++){
				// This averages over the accepted models only. For example, three accepted TPRs of
				// 0.6, 0.7 and 0.8 sum to 2.1 and give 0.7.
				refTPR_StatePosterior[c] /= refModelCounter; 
				refFPR_StatePosterior[c] /= refModelCounter; 
				refPRE_StatePosterior[c] /= refModelCounter;  					
				
				refTPR_Viterbi[c] /= refModelCounter; 
				refFPR_Viterbi[c] /= refModelCounter;					
				refPRE_Viterbi[c] /= refModelCounter;
			}
						
			// print out properties
			pointMeasuresStatePosterior.append(referenceModel);
			pointMeasuresStatePosterior.append("\t");
			
			pointMeasuresViterbi.append(referenceModel);
			pointMeasuresViterbi.append("\t");
			
			
			
			for (int c=0; c<C; c++){
				pointMeasuresStatePosterior.append(refTPR_StatePosterior[c]);
				pointMeasuresStatePosterior.append("\t");
				
				pointMeasuresViterbi.append(refTPR_Viterbi[c]);
				pointMeasuresViterbi.append("\t");
			}

			for (int c=0; c<C; c++){
				pointMeasuresStatePosterior.append(refFPR_StatePosterior[c]);
				pointMeasuresStatePosterior.append("\t");
				
				pointMeasuresViterbi.append(refFPR_Viterbi[c]);
				pointMeasuresViterbi.append("\t");
			}
			
			
			
			for (int c = 0; c<C; c++){
				pointMeasuresStatePosterior.append(refPRE_StatePosterior[c]);
				pointMeasuresViterbi.append(refPRE_Viterbi[c] );

				if (c == C-1){
					pointMeasuresStatePosterior.append("\n");
					pointMeasuresViterbi.append("\n");
				}else{
					pointMeasuresStatePosterior.append("\t");
					pointMeasuresViterbi.append("\t");
				}
			
			}
			
			
		} // model loop

		MelnoVan_2.writeStringToFile(
				outputPath+"ModelComparison/"+"CaseStudy"+caseStudyNumber+"/HMM_HHMM_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior.txt", 
				pointMeasuresStatePosterior.toString());
		
		MelnoVan_2.writeStringToFile(
				outputPath+"ModelComparison/"+"CaseStudy"+caseStudyNumber+"/HMM_HHMM_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_Viterbi.txt", 
				pointMeasuresViterbi.toString());
	} // Main
		

	/**
	 * Confusion counts over a tile array. Each tile has two flags, deletion and
	 * predictedAsDeletion, so it lands in exactly one of tp, tn, fn or fp. The counts are doubles,
	 * so the rate getters divide in floating point.
	 */
	public static class PointPerformMeasure{
		
		double tp = 0;
		double fp = 0;
		double fn = 0;
		double tn = 0;
		
		int T;

		
		public PointPerformMeasure(
				GeneralCaseStudy_Analyzer.Tile[] tiles){
			

			
			T = tiles.length;
			for (int t=0; t<T; t++){
				if (tiles[t].deletion && tiles[t].predictedAsDeletion) tp++;
				if (!tiles[t].deletion && !tiles[t].predictedAsDeletion) tn++;
				if (tiles[t].deletion && !tiles[t].predictedAsDeletion) fn++;
				if (!tiles[t].deletion && tiles[t].predictedAsDeletion) fp++;				
			}
			
		}
		

		
		
		
		/**
		 * Share of true deletions that are predicted as deletions; for example, tp 8 and fn 2 give
		 * 0.8. With no true deletions the denominator is 0 and the result is NaN.
		 */
		public double getTPR(){
			double TPR = tp/(tp+fn);
			return TPR;
		}
		
		/**
		 * Share of non-deletions that are predicted as deletions, which equals 1 minus
		 * getSpecificity. For example, fp 5 and tn 95 give 0.05.
		 */
		public double getFPR(){
			double FPR = fp/(tn+fp);
			return FPR;
		}
		
		public double getSpecificity(){
			double specificity = tn / (tn+fp);
			return specificity;
		}
		
		/**
		 * Share of predicted deletions that are true deletions. With no predicted deletions, 0/0
		 * yields NaN.
		 */
		public double getPrecision(){
			double precision = tp / (tp+fp);
			return precision;
		}

		
	}

	
}
