/*
 * Compares a grid of autoregressive hidden Markov models, AR orders 0 to 5 against HMM orders 0 to
 * 5, by how well each model's per-probe posterior scores on the expression data recover probes
 * labelled by the copy-number data. Both data sets are flattened into one global list each, so
 * probe t must sit at the same position in every list. Each model is read from a file, scored, and
 * split into foreground and background scores. It is then measured by ROC and precision-recall
 * areas and by sensitivity at four fixed false positive rates. The results fill six tab-separated
 * tables, one row per AR order, written at the end together with every curve.
 */
package RENTANIX;

import RENTARA.DataLoader;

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

/**
 * Class for comparison of different AR(i)-HMM(j) models.
 */
public class AR_HMM_ModelComperator_Glioma {

	public static void main( String[] args ) throws Exception {
		
		/*
		 * Setting up relevant strings:
		 */
		String caseStudy = "CaseStudy1";
		String dataType = "Final_GliomaGeneExpressionData_For_RENTANIX.txt";
		String dataPath = "/home/analyst/CaseStudies/RENTANIX_Glioma/ProcessedData/";
		String valPath = dataPath;
		String valFile = "Final_GliomaACGHData_For_RENTANIX.txt";
		double cnCutoff = 1;
		String modelType = "Final_GliomaGeneExpressionData_For_RENTANIX.txt";
		String modelPath = "/home/analyst/CaseStudies/RENTANIX_Glioma/CaseStudies/ARHMMs/"+ caseStudy + "/";
		String outputPath = modelPath + "ModelEvaluations/";
		String dataFile = dataPath + dataType;
		
		
		/*
		 * Preparing performance estimation based on training set, i.e.
		 * generate score vectors and class labels:
		 */
		
		// Scores
		DataLoader loader = new DataLoader( dataFile, false );
		// The expression log ratios only feed the label rule below; the same loader's sample is
		// kept as dataSet for scoring the models.
		double[] logRatios = getGlobalLogRatioList( loader.getSample() );
		Sample_2 dataSet = loader.getSample();
		
		// Labels
		String valDataFile = valPath + valFile;
		loader = new DataLoader( valDataFile, false );
		// Copy-number log ratios from the validation file, flattened in the same profile order as
		// the expression list so that indices match.
		double[] cnLogRatios = getGlobalLogRatioList( loader.getSample() );
		
		int maxArOrder = 5;
		int maxModelOrder = 5;
		
		String[] fixedFPRs = { "0.01", "0.03", "0.05", "0.1" };
		int nrFixedFPRs = fixedFPRs.length;
		
		// With cnCutoff 1 and an expression cutoff of -10, a probe is foreground when its
		// copy-number log ratio is at least 1: a ratio of 1.2 with expression 0.3 gives true, and
		// a ratio of 0.8 gives false.
		boolean[] arrayCGHLabels = getGlobalValidationLabelList( cnLogRatios, cnCutoff, logRatios, -10 );
		
		// One table per fixed false positive rate; all of them share the same header and row
		// layout as the two area tables.
		StringBuffer[] resFixedFPR = new StringBuffer[nrFixedFPRs];
		for ( int f=0; f<nrFixedFPRs; f++ ) {
			resFixedFPR[f] = new StringBuffer(1000);
			resFixedFPR[f].append( "Ar(i)\t" );
		}
		
		StringBuffer resAROC = new StringBuffer(1000);
		resAROC.append( "Ar(i)\t" );
		
		StringBuffer resAPRC = new StringBuffer(1000);
		resAPRC.append( "Ar(i)\t" );
		
		// Builds the header row "Ar(i)" and then HMM(0) to HMM(5), separated by tabs, with a
		// newline after the last order.
		for ( int modelOrder=0; modelOrder<=maxModelOrder; modelOrder++ ) {
			for ( int f=0; f<nrFixedFPRs; f++ )
				resFixedFPR[f].append( "HMM(" + modelOrder + ")" );
			resAROC.append( "HMM(" + modelOrder + ")" );
			resAPRC.append( "HMM(" + modelOrder + ")" );
			if ( modelOrder==maxModelOrder ) {
				for ( int f=0; f<nrFixedFPRs; f++ )
					resFixedFPR[f].append( "\n" );
				resAROC.append( "\n" );
				resAPRC.append( "\n" );
			}
			else {
				for ( int f=0; f<nrFixedFPRs; f++ )
					resFixedFPR[f].append( "\t" );
				resAROC.append( "\t" );
				resAPRC.append( "\t" );
			}
		}
		
		for ( int arOrder=0; arOrder<=maxArOrder; arOrder++ ) {
			for ( int f=0; f<nrFixedFPRs; f++ ) {
				resFixedFPR[f].append( arOrder );
				resFixedFPR[f].append( "\t" );
			}
				resAROC.append( arOrder );
				resAROC.append( "\t" );
				resAPRC.append( arOrder );
				resAPRC.append( "\t" );
			
			for ( int modelOrder=0; modelOrder<=maxModelOrder; modelOrder++ ) {
				System.out.println( "AR(" + arOrder + ")-HMM(" + modelOrder + ")" );
				// Buffer lengths are saved before any cell is written, so a failure part way
				// through can cut every table back and write NA, keeping all rows the same width.
				int lenAROC = resAROC.length();
				int lenAPRC = resAPRC.length();
				int[] lenFixedFPR = new int[nrFixedFPRs];
				for ( int f=0; f<nrFixedFPRs; f++ )
					lenFixedFPR[f] = resFixedFPR[f].length();
				try {
					// Model file names follow the pattern AR(i)-HMM(j)_ plus the data name; a
					// missing or unreadable file falls to the catch below and yields NA for this
					// cell.
					AbstractHMM shmm = new HigherOrderHMM( FileManager.readFile( new File( modelPath + "AR(" + arOrder + ")-HMM(" + modelOrder + ")_" + modelType ) ) );
					// The posterior of state index 2 at each position serves as that probe's
					// score.
					double[] scores = getGlobalScoreList( shmm.getStatePosteriorMatrixFor( dataSet ) );
					
					double[][] classScores;
					
					// classScores[0] holds foreground scores and classScores[1] background scores,
					// the order the ROC and PR calls take them in.
					classScores = NorsaRen.ModelEvaluator.getScoresForForeAndBackgroundClass( scores, arrayCGHLabels );
					
					ArrayList<double[]> curve = new ArrayList<double[]>( 10000 );
					System.out.println( "AUC-ROC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( classScores[0], classScores[1], curve ) );
					String outputFile = outputPath + "AR(" + arOrder + ")-HMM(" + modelOrder + ")_" + modelType + "_ROC.txt";
					// The curve list is filled by the AUC call and then written out as two
					// columns.
					writeCurve( curve, true, outputFile );
					
					curve = new ArrayList<double[]>( 10000 );
					System.out.println( "AUC-PRC:\t" + ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( classScores[0], classScores[1], curve ) );
					outputFile = outputPath + "AR(" + arOrder + ")-HMM(" + modelOrder + ")_" + modelType + "_PRC.txt";
					writeCurve( curve, false, outputFile );
					
					resAROC.append( ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( classScores[0], classScores[1], curve ) );
					
					resAPRC.append( ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( classScores[0], classScores[1], curve ) );
					
					for ( int f=0; f<nrFixedFPRs; f++ ) {
						// Fixed rates are kept as strings so they can also form the file names;
						// "0.05" gives a specificity of 0.95.
						double specificity = 1-Double.parseDouble( fixedFPRs[f] );
						ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair perfMeasure = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( classScores[0], classScores[1], specificity );
						System.out.println( "TPR:\t" + perfMeasure.getMeasure() + "\tFPR:\t" + ( 1-specificity ) );
						resFixedFPR[f].append( perfMeasure.getMeasure() );
					}
				} catch (Exception e ) {
					System.out.println( e.toString() );
					for ( int f=0; f<nrFixedFPRs; f++ ) {
						resFixedFPR[f].setLength( lenFixedFPR[f] );
						resFixedFPR[f].append( "NA" );						
					}
					resAROC.setLength( lenAROC );
					resAROC.append( "NA" );
					resAPRC.setLength( lenAPRC );
					resAPRC.append( "NA" );
				}
				if ( modelOrder==maxModelOrder ) {
					for ( int f=0; f<nrFixedFPRs; f++ )
						resFixedFPR[f].append( "\n" );
					resAROC.append( "\n" );
					resAPRC.append( "\n" );
				}
				else {
					for ( int f=0; f<nrFixedFPRs; f++ )
						resFixedFPR[f].append( "\t" );
					resAROC.append( "\t" );
					resAPRC.append( "\t" );
				}
			}
		}
		
		for ( int f=0; f<nrFixedFPRs; f++ ) {
			// The last four characters of the model type, its ".txt", are dropped before it goes
			// into the name.
			String file = "ModelComparison_fixedFPR_" + fixedFPRs[f] + "Training_" + modelType.substring(0, modelType.length()-4) + "_Validation_CNCutoff" + cnCutoff + "_" + valFile;
			writeStringToFile( outputPath + file, resFixedFPR[f].toString() );
		}
		
		String file = "ModelComparison_PRC_Training_" + modelType.substring(0, modelType.length()-4) + "_Validation_CNCutoff" + cnCutoff + "_" + valFile;
		writeStringToFile( outputPath + file, resAPRC.toString() );
		
		file = "ModelComparison_ROC_Training_" + modelType.substring(0, modelType.length()-4) + "_Validation_CNCutoff" + cnCutoff + "_" +  valFile;
		writeStringToFile( outputPath + file, resAROC.toString() );
	}
	
	/**
	 * Opens the file, overwriting any existing content, and writes the whole string; if opening
	 * fails, it prints the path and rethrows.
	 */
	private static void writeStringToFile( String file, String data ) throws IOException { 
		FileWriter writer = null;
		try {
			writer = new FileWriter(file); // create/open file for writing...
		} catch ( IOException e ) {
			System.out.println( "File: " + file + " not created!" );
			throw e;
		}
		writer.write( data );
		writer.close();
	}
	
	/**
	 * Labels a position true only when both log ratios reach their cutoffs. expLogRatio must be at
	 * least as long as cnLogRatio, whose length sets the result length.
	 */
	protected static boolean[] getGlobalValidationLabelList( double[] cnLogRatio, double cnCutoff, double[] expLogRatio, double expCutoff ) {
		int T = cnLogRatio.length;
		boolean[] res = new boolean[T];
		for ( int i=0; i<T; i++ ) {
			if ( cnLogRatio[i]>=cnCutoff && expLogRatio[i]>=expCutoff )
				res[i] = true; // Overlap
			else 
				res[i] = false; // No overlap
		}
		return res;
	}
	
	/**
	 * Concatenates all profiles into one array; profiles of lengths 3 and 2 give five values, with
	 * the second profile at indices 3 and 4. The first pass sizes the array and the second copies
	 * the values.
	 */
	protected static double[] getGlobalLogRatioList( Sample_2 profiles ) {
		int N = profiles.getNumberOfElements();
		int T = 0;
		for ( int i=0; i<N; i++ )
			T += profiles.getElementAt(i).getLength();
		double[] res = new double[T];
		T=0;
		for ( int i=0; i<N; i++ ) {
			int K = profiles.getElementAt(i).getLength();
			for ( int t=0; t<K; t++ ) {
				res[T] = profiles.getElementAt(i).continuousVal(t);
				T += 1;
			}
		}
		return res;
	}
	
	/**
	 * For a given matrix of state posterior probabilities the posteriors of the
	 * third state (index 2) of all profiles are returned as one concatenated list.
	 * 
	 * @param statePosteriors
	 *            the state posteriors
	 * @return posteriors of the third state
	 */
	protected static double[] getGlobalScoreList( double[][][] statePosteriors ) {
		// Each profile's length is taken from its state-0 row, and every profile needs at least
		// three states, because index 2 is read.
		int N = statePosteriors.length;
		int T = 0;
		for ( int i=0; i<N; i++ )
			T += statePosteriors[i][0].length;
		double[] res = new double[T];
		T=0;
		for ( int i=0; i<N; i++ ) {
			int K = statePosteriors[i][0].length;
			for ( int t=0; t<K; t++ ) {
				res[T] = statePosteriors[i][2][t];
				T += 1;
			}
		}
		return res;
	}
	
	/**
	 * Splits the scores into {foreground, background} according to the given
	 * class labels and sorts each of them
	 * 
	 * @param scores
	 *            posterior score for each probe {scores}
	 * @param classes
	 *            TRUE foreground, FALSE background for probes
	 * @return scores for {foreground, background} probes
	 */
	public static double[][] getScoresForForeAndBackgroundClass( double[] scores, boolean[] classes ) {
		// Both lists keep input order until each array is sorted ascending, so the result no
		// longer tells which probe a score came from.
		double[][] res = new double[2][];
		
		int T = scores.length;
		ArrayList<Double> foreground = new ArrayList<Double>( 10000 );
		ArrayList<Double> background = new ArrayList<Double>( 10000 );
		
		for ( int t=0; t<T; t++ ) {
			if ( classes[t] ) foreground.add( scores[t] );
			else background.add( scores[t] );
		}
		
		res[0] = new double[foreground.size()];
		for ( int t=0; t<foreground.size(); t++ )
			res[0][t] = foreground.get( t );
		Arrays.sort( res[0] );
		
		res[1] = new double[background.size()];
		for ( int t=0; t<background.size(); t++ )
			res[1][t] = background.get( t );
		Arrays.sort( res[1] );

		return res;
	}
	
	/**
	 * Writes the curve points as tab-separated pairs under an FPR/TPR header for ROC or a TPR/PRE
	 * header otherwise. Only the first two entries of each point are written, and no newline
	 * follows the last row.
	 */
	protected static void writeCurve( ArrayList<double[]> curve, boolean roc, String outputFile ) throws IOException {
		int T = curve.size();
		StringBuffer res = new StringBuffer( T+1 );
		if ( roc )
			res.append( "FPR\tTPR\n" );
		else
			res.append( "TPR\tPRE\n" );
		for ( int i=0; i<T; i++ ) {
			double[] dummy = curve.get( i );
			res.append( dummy[0] + "\t" + dummy[1] );
			if ( i<T-1 ) res.append( "\n" );
		}
		writeStringToFile( outputFile, res.toString() );
	}
	
	
}
