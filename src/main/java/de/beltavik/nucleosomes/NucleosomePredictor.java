package de.beltavik.nucleosomes;

import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.io.FileManager;
import de.beltavik.models.continuous.nucleosomes.NucleosomeCaller;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.biojava.bio.seq.FeatureFilter;
import org.biojava.bio.seq.FeatureHolder;
import org.biojava.bio.symbol.PointLocation;
import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

/**
 * Abstract class for any software that predicts nucleosomes
 */
public abstract class NucleosomePredictor {
	
	/**
	 * The outputfile for the called scores
	 */
	public static String outscores;
	
	/**
	 * The outputfile for the called nucleosomes (might not be relevant for some classes)
	 */
	public static String outcalled;
	
	/**
	 * The output for the curves
	 */
	public static String outcurves;
	
	/**
	 * The output for the positive calls
	 */
	public static String outpreds;
	
	/**
	 * The file with the genome
	 */
	protected String genomefile;
	
	/**
	 * The index of the chromosome to consider
	 */
	protected int chromIdx;
	
	/**
	 * The array of (scores for) called nucleosomes
	 */
	public double[] called;
	
	/**
	 * Creates a nucleosome predictor for the given chromosome in the given genome.
	 * 
	 * @param genomefile the file with the genome
	 * @param chromIdx the chromosome that is predicted
	 */
	public NucleosomePredictor( String genomefile, int chromIdx ) {
		this.genomefile = genomefile;
		this.chromIdx = chromIdx;
	}
	
	private void printScores( double[] scores, String outfile ) throws Exception {
		PrintWriter wr = new PrintWriter( outfile );
		for( int i = 0; i < scores.length; i++ ) {
			wr.println( (chromIdx+1) + "\t" + (i+1) + "\t" + scores[i] );
		}
		wr.close();
	}
	
	public void initScores( boolean useCaller ) throws Exception {
		called = getScores();
		if( outscores != null ) {
			printScores( called, outscores );
		}
		System.out.println( "numscores: " + called.length );
		
		if( useCaller ) {
			NucleosomeCaller caller = new NucleosomeCaller(300, 15, 0.25, 160, 20, 25);
			called = caller.callNucleosomes( called );
			if( outcalled != null ) {
				printScores( called, outcalled );
			}
			System.out.println( "numcalled: " + called.length );
		}



	}

	/**
	 * Reads the intervals of the considered chromosome from the given file, optionally restricted
	 * by their position relative to the CDS features of the chromosome.
	 *
	 * @param file the tab-separated file with chromosome, start and end of each interval
	 * @param region 0 for all intervals, 1 if a CDS overlaps both points 50 bp around the center,
	 *        2 if no CDS overlaps either point, 3 if a CDS overlaps either point
	 *
	 * @return the selected intervals
	 *
	 * @throws Exception if the genome or the file with the intervals cannot be read
	 */
	protected int[][] readTruth( String file, int region ) throws Exception {
		BufferedReader genome = new BufferedReader( new FileReader( genomefile ) );
		RichSequence seq;
		try {
			RichSequenceIterator rsi = RichSequence.IOTools.readGenbankDNA( genome, null );
			for( int chromIdx = this.chromIdx; chromIdx > 0; chromIdx-- ) {
				rsi.nextRichSequence();
			}
			seq = rsi.nextRichSequence();
		} finally {
			genome.close();
		}
		BufferedReader read = new BufferedReader(new FileReader(file));
		ArrayList<int[]> list = new ArrayList<int[]>();
		String temp = null;
		try {
			while( ( temp = read.readLine() ) != null ) {
				String[] s = temp.split( "\t" );
				if( Integer.parseInt( s[0] )-1 == chromIdx ) {
					boolean select = true;
					int[] idxs = new int[] {Integer.parseInt( s[1] ), Integer.parseInt( s[2] ) };
					int mean = (idxs[0]+idxs[1])/2;
					if( region > 0 ) {
						if( region == 1 ) {
							FeatureHolder and = seq.filter( new FeatureFilter.And( new FeatureFilter.ByType( "CDS" ),
									new FeatureFilter.And( new FeatureFilter.OverlapsLocation( new PointLocation( mean-50 ) ), new FeatureFilter.OverlapsLocation( new PointLocation( mean+50 ) ) ) ) );
							select = and.countFeatures() > 0;
						} else if( region == 2 ) {
							FeatureHolder or = seq.filter( new FeatureFilter.And( new FeatureFilter.ByType( "CDS" ),
									new FeatureFilter.Or( new FeatureFilter.OverlapsLocation( new PointLocation( mean-50 ) ), new FeatureFilter.OverlapsLocation( new PointLocation( mean+50 ) ) ) ) );
							select = or.countFeatures() == 0;
						} else if( region == 3 ) {
							FeatureHolder or = seq.filter( new FeatureFilter.And( new FeatureFilter.ByType( "CDS" ),
									new FeatureFilter.Or( new FeatureFilter.OverlapsLocation( new PointLocation( mean-50 ) ), new FeatureFilter.OverlapsLocation( new PointLocation( mean+50 ) ) ) ) );
							select = or.countFeatures() > 0;
						}
					}
					if( select ) {
						list.add( idxs );
					}
				}

			}
		} finally {
			read.close();
		}
		return list.toArray( new int[0][0] );
	}

	protected abstract double[] getScores() throws Exception;

	protected double[] getCallsForTruth( int[][] truth, double[] called, boolean mean ) {
		double[] selectedScores = new double[truth.length];
		if( mean ) {
			for( int i = 0; i < truth.length; i++ ) {
				for( int j = truth[i][0]-1; j < truth[i][1]; j++ ) {
					if( called.length > j ) {
						selectedScores[i] += called[j];
					} else {
						selectedScores[i] = Double.NEGATIVE_INFINITY;
					}
				}
				selectedScores[i] /= truth[i][1]-truth[i][0]+1;
			}
		} else {
			Arrays.fill( selectedScores, Double.NEGATIVE_INFINITY );
			for( int i = 0; i < truth.length; i++ ) {
				for( int j = truth[i][0]-1; j < truth[i][1]; j++ ) {
					if( called[j] > selectedScores[i] ) {
						selectedScores[i] = called[j];
					}
				}
			}
		}
		return selectedScores;
	}

	protected double[] getSelectedScores( String truthFile, int region, boolean mean ) throws Exception {
		int[][] truth = readTruth( truthFile, region );
		double[] calls = getCallsForTruth( truth, called, mean );
		Arrays.sort( calls );
		return calls;
	}

	public NumericalResultSet[] assesNucleosomePrediction( int region, boolean mean, String linkerTruth, String[] nuclTruths, String[] nuclTruthsNames ) throws Exception {
		double[] linkerCalls = getSelectedScores( linkerTruth, region, mean );
		System.out.println( "numlinks: " + linkerCalls.length );
		double[][] nucCalls = new double[nuclTruths.length][];
		for( int i = 0; i < nucCalls.length; i++ ) {
			nucCalls[i] = getSelectedScores( nuclTruths[i], region, mean );
		}
		LinkedList<double[]> list = new LinkedList<double[]>();
		NumericalResultSet[] set = new NumericalResultSet[3];
		NumericalResult[] roc = new NumericalResult[nucCalls.length];
		for( int i = 0; i < nucCalls.length; i++ ) {
			roc[i] = new NumericalResult( "AUC-ROC"+nuclTruthsNames[i], "", ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(nucCalls[i], linkerCalls, i == 2?list:null) );
		}
		set[0] = new NumericalResultSet( new NumericalResult[][]{ roc } );
		AbstractScoreBasedClassifier.DoubleTableResult dtr = new AbstractScoreBasedClassifier.DoubleTableResult("", "", list);
		FileManager.writeFile( new File(outcurves+"_ROC.xml"), dtr.toXML() );
		list.clear();
		double thresh = ScoreBasedPerformanceMeasureDefinitions.getPPVForSensitivity(nucCalls[2], linkerCalls, 0.95).getThreshold();
		NumericalResult[] pr = new NumericalResult[nucCalls.length];
		for( int i = 0; i < nucCalls.length; i++ ) {
			pr[i] = new NumericalResult( "AUC-PR"+nuclTruthsNames[i], "", ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(nucCalls[i], linkerCalls, i == 4?list:null) );
		}
		set[1] = new NumericalResultSet( new NumericalResult[][]{ pr } );
		dtr = new AbstractScoreBasedClassifier.DoubleTableResult("", "", list);
		FileManager.writeFile( new File(outcurves+"_PR.xml"), dtr.toXML() );
		list.clear();
		linkerCalls = getInverseScores(linkerCalls);
		NumericalResult[] pri = new NumericalResult[nucCalls.length];
		for( int i = 0; i < nucCalls.length; i++ ) {
			pri[i] = new NumericalResult( "AUC-PRI"+nuclTruthsNames[i], "", ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(linkerCalls, getInverseScores(nucCalls[i]), i == 0?list:null) );
		}
		set[2] = new NumericalResultSet( new NumericalResult[][]{ pri } );
		dtr = new AbstractScoreBasedClassifier.DoubleTableResult("", "", list);
		FileManager.writeFile( new File(outcurves+"_PRI.xml"), dtr.toXML() );

		if( outpreds != null ) {
			PrintWriter wr = new PrintWriter( outpreds+".txt" );
			for( int i = 0; i < called.length; i++ ) {
				if( called[i] > thresh ) {
					wr.println((i+1) + "\t" + called[i]);
				}
			}
			wr.close();
		}
		return set;
	}

	private static double[] getInverseScores( double[] scores  ) {
		double[] sec = new double[ scores.length ];
		for( int i = 0; i < scores.length; i++ ) {
			sec[ scores.length-1-i ] = -scores[i];
		}
		return sec;
	}

}
