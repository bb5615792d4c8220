/*
 * Creates the input files for the motif tests from a seeded Random, so a given seed always gives
 * the same files. writeData plants each motif in its own slice of every foreground sequence. It
 * records the 1-based starts and the forward strand, and writes random background sequences of the
 * same length. writeClassifier reads that bg.txt to build a GenDisMixClassifier over a
 * SharedParsHiddenMultiMotifsMixture, so writeData must run first in the same folder. rserveRuns
 * lets tests that need R be skipped.
 */
package taldaVia;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.classifier.scoringFunctionBased.logPrior.CompositeLogPrior;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.DNASample;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.io.FileManager;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.MutableMarkovModelScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.scoringFunctions.mix.StrandScoringFunction;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.SharedParsHiddenMultiMotifsMixture;

/**
 * Writes the inputs of the motif programs into a folder: sequences with planted motifs (fg.txt), random sequences
 * (bg.txt), the 1-based positions of the planted motifs (pos.txt, one column per motif) and their strands (rc.txt);
 * and classifiers in the format of TaldaViaTest whose motifs are seeded with the planted motifs.
 */
class MotifTestData {

	static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	/**
	 * Foreground and background lines are drawn alternately from the one Random. Changing the
	 * order of calls therefore changes every sequence drawn after it.
	 */
	static void writeData( File dir, int n, int length, String[] motifs, long seed ) throws Exception {
		Random r = new Random( seed );
		PrintWriter fg = new PrintWriter( new File( dir, "fg.txt" ) ), bg = new PrintWriter( new File( dir, "bg.txt" ) );
		PrintWriter pos = new PrintWriter( new File( dir, "pos.txt" ) ), rc = new PrintWriter( new File( dir, "rc.txt" ) );
		// Each motif gets its own slice of length/motifs.length bases. With length 60 and two
		// motifs, the slices are 30 bases long.
		int part = length / motifs.length;
		for( int i = 0; i < n; i++ ) {
			StringBuffer s = random( r, length );
			for( int m = 0; m < motifs.length; m++ ) {
				// The start lies in m*part plus 0..part-len-1. For an 8-base motif in a 30-base
				// slice, that is offset 0 to 21, so the motif ends inside its slice and planted
				// motifs never overlap. A slice no longer than the motif makes nextInt throw.
				int p = m * part + r.nextInt( part - motifs[m].length() );
				s.replace( p, p + motifs[m].length(), motifs[m] );
				pos.print( ( m > 0 ? " " : "" ) + ( p + 1 ) );
				rc.print( ( m > 0 ? " " : "" ) + "false" );
			}
			fg.println( s );
			bg.println( random( r, length ) );
			pos.println();
			rc.println();
		}
		fg.close();
		bg.close();
		pos.close();
		rc.close();
	}

	/**
	 * Draws each base uniformly from ACGT.
	 */
	private static StringBuffer random( Random r, int length ) {
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < length; i++ ) {
			sb.append( "ACGT".charAt( r.nextInt( 4 ) ) );
		}
		return sb;
	}

	/**
	 * Writes to <code>f</code> a classifier of a mixture with one motif per given consensus (the motifs are seeded with it, the flanking
	 * model and the background model are estimated from bg.txt) with the given last score.
	 */
	static File writeClassifier( File dir, File f, String[] motifs, double lastScore ) throws Exception {
		// The sequence length is read from the background file, so every bg.txt line must have the
		// same length.
		Sample_2 bg = new DNASample( new File( dir, "bg.txt" ).getAbsolutePath() );
		int length = bg.getElementLength();
		NormalizableScoringFunction[] m = new NormalizableScoringFunction[motifs.length];
		double[] probs = new double[motifs.length], means = new double[motifs.length], precs = new double[motifs.length];
		for( int i = 0; i < motifs.length; i++ ) {
			// One order-0 motif model of the consensus length per motif, wrapped in a
			// StrandScoringFunction. Each motif gets probability 0.7, a position mean at the
			// middle of the sequence and precision 1.
			m[i] = new StrandScoringFunction( new MutableMarkovModelScoringFunction( DNA, motifs[i].length(), 4, true, new InhomogeneousMarkov( 0 ),
					null ), 0.6, 1, true, StrandScoringFunction.InitMethod.INIT_FORWARD_STRAND );
			probs[i] = 0.7;
			means[i] = length / 2d;
			precs[i] = 1;
		}
		boolean[][] used = HiddenMultiMotifsMixture.getUsedForAllCombinations( motifs.length );
		HMMScoringFunction flanking = new HMMScoringFunction( DNA, 0, 4, new double[]{ 4 * length }, true, true, 1 );
		// The flanking model is initialized on the background sequences before it is handed to the
		// mixture.
		flanking.initializeFunction( 0, false, new Sample_2[]{ bg }, null );
		HiddenMultiMotifsMixture mix = new SharedParsHiddenMultiMotifsMixture( m, flanking, HiddenMultiMotifsMixture.getMixtureProbsForMotifProbs( used,
				probs ), means, precs, used, 4, 12, 4E-4, 0.2, length, 1, 0, 0, null, false );
		mix.initializeFunction( 0, false, new Sample_2[]{ bg }, null );
		// This runs after the mixture's own initialization, so each motif is last initialized from
		// a one-sequence sample of its consensus with weight 20.
		for( int i = 0; i < motifs.length; i++ ) {
			Sample_2 site = new Sample_2( "site", Sequence.create( DNA, motifs[i] ) );
			mix.getMotif( i ).initializeFunction( 0, false, new Sample_2[]{ site }, new double[][]{ { 20 } } );
		}
		GenDisMixClassifierParameterSet ps = new GenDisMixClassifierParameterSet( DNA, length, (byte) 20, 1E-6, 1E-6, 1E-4, false,
				KindOfParameter.LAST, true, 1 );
		GenDisMixClassifier cl = new GenDisMixClassifier( ps, new CompositeLogPrior(), lastScore, LearningPrinciple.getBeta( LearningPrinciple.MSP ),
				mix, flanking );
		// The lastScore given by the caller goes into the classifier. MMEvaluatorTest gives its
		// two classifiers different values (-5 and -7).
		FileManager.writeFile( f, cl.toXML() );
		return f;
	}

	/**
	 * Whether an Rserve server runs on this machine.
	 */
	static boolean rserveRuns() {
		try {
			// 6311 is the default Rserve port. Any failure to connect, of whatever kind, counts as
			// no server.
			new java.net.Socket( "localhost", 6311 ).close();
			return true;
		} catch( Exception e ) {
			return false;
		}
	}
}
