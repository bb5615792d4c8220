/*
 * Compares hidden Markov models read from text files by how well their posterior scores rank genes
 * against array-CGH validation labels. For each model, scores are computed on the expression
 * sample built with a 350000 distance threshold. Each validation file is then loaded through
 * AlvoNix_2 and flattened to one label per gene. For every fixed false-positive rate, the sorted
 * score table is written to a file and the true-positive rate at that rate is printed.
 */
package SHMM;

import RENTARA.DataLoader;

import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ModelComperator {

	public static void main(String[] args) throws Exception {
		
		//data files
		String dataPath = "/home/researcher/dataSets/BreastCancer/";
		String modelPath = "/home/researcher/tmp/node-01_rescue/models/AR-HMM/";
		String outputPath = "/home/researcher/";
		
		//load data
		String dataFile = dataPath + "breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader( dataFile, false );
		double[] logRatios = SHMM_Evaluator_PGRC03.getGlobalLogRatioList( loader.getSample() );
		int dist = 350000;
		Sample_2 dataSet = loader.getSample_DistanceThreshold(dist);
		
		//File containing HMMs
		String[] model = {
				"AR(0)-HMM(2).txt",
				"AR(4)-HMM(2).txt",
		};
		int K = model.length;
		
		//Validation using this files
		String[] valFile = {
				"Pollack_Truth_Amp_2.0.txt",
				"Pollack_Truth_Amp_3.0.txt",
		};
		int V = valFile.length;
		
		//Array-CGH and gene expression data file
		String dataFile_acgh_exp = "breastCancerData.csv"; //contains array-CGH and gene expression data
		
		//False positive rates for evaluation
		String[] fixedFPRs = {
				"0.03",
		};
		int M = fixedFPRs.length;
		
		
		
		
		
		
		/*
		 * Evaluation
		 */
		
		//for all HMMs
		for( int k = 0; k < K; k++ ){
			// The model is parsed from the file's full text. Its posterior matrix is then turned
			// into one score per gene.
			AbstractHMM shmm = new HigherOrderHMM( FileManager.readFile( new File( modelPath + model[k] ) ) );
			System.out.println( shmm.toString() );
			
			//compute posterior scores for all genes
			double[] scoresSHMM = SHMM_Evaluator_PGRC03.getGlobalScoreList( shmm.getStatePosteriorMatrixFor(dataSet) );
			
			//For all validation data files
			for( int v = 0; v < V; v++ ){
				// Validation files are loaded in non-BCD mode, since the per-sample truth is read
				// through getArrayCGHValidationForGeneExSample.
				AlvoNix_2 valLoader = new AlvoNix_2( dataPath + dataFile_acgh_exp, dataPath + "ValidationData/" + valFile[v], false );
				boolean[] arrayCGHLabels = SHMM_Evaluator_PGRC03.getGlobalValidationLabelList( valLoader.getArrayCGHValidationForGeneExSample() );
				
				//for all false positive rates
				for( int m = 0; m < M; m++ ){

					// Scores, log ratios and labels are passed together and must refer to the same
					// genes in the same order.
					SHMM_Evaluator_PGRC03.PerformMeasure shmmPerf = new SHMM_Evaluator_PGRC03.PerformMeasure( SHMM_Evaluator_PGRC03.GeneArraySortedByScore( scoresSHMM, logRatios, arrayCGHLabels ) );
					
					//write posteriors to file
					writeStringToFile( outputPath + model[k] + "_" + valFile[v], SHMM_Evaluator_PGRC03.GeneArraySortedByScoreTable( scoresSHMM, logRatios, arrayCGHLabels ).toString() );
					
					//print 
					System.out.println( model[k] +"\n\t" + shmmPerf.getTPR_for_Fixed_FPR( Double.parseDouble( fixedFPRs[m] ) ) + "\t" + fixedFPRs[m] );
				}
			}
		}
	}
	
	
	/**
	 * FileWriter creates the file or truncates an existing one. A failure to open it is reported
	 * on the console and rethrown.
	 */
	private static void writeStringToFile( String file, String data) throws IOException{
		FileWriter writer = null;
		try {
			writer = new FileWriter( file );
		}
		catch (IOException FileNotFoundExc) {
			System.out.println("File: " + file + " not created!");
			throw FileNotFoundExc;
		}
		writer.write( data );
		writer.close();
	}
	
}
