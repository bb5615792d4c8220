/*
 * Tests the MDD-tree scoring functions of this package. MSPMDDScoringFunction must split at the
 * position that decides the rest of a planted sample and stay a leaf on independent data. Its
 * normalization constant and partial constants must match enumeration and finite differences, and
 * MDDPWM must honour fixed and excluded positions. Further tests expect EmptySampleException when
 * a split leaves a side empty, check that re-initialisation learns from the new sequences, and
 * reload an MSPMDDCllClassifier from XML before running MSPDotTrees when an Rserve is reachable.
 */
package de.beltavik.scoringFunctions.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.EmptySampleException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.io.FileManager;
import de.beltavik.scoringFunctions.directedGraphicalModels.BayesianNetworkScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Assume;
import org.junit.Test;

public class MSPMDDTest {

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	/**
	 * Position 0 decides the rest: after an A the sequence continues with CC, otherwise with GT.
	 */
	private static Sample_2 planted( int n, long seed ) throws Exception {
		Random r = new Random( seed );
		Sequence[] s = new Sequence[n];
		for( int i = 0; i < n; i++ ) {
			boolean a = r.nextDouble() < 0.5;
			// A coin decides position 0: an A is followed by CC, and a C, G or T by GT, with a
			// uniform last symbol, giving for example ACCG or TGTA.
			String x = ( a ? "A" : "CGT".charAt( r.nextInt( 3 ) ) + "" ) + ( a ? "CC" : "GT" ) + "ACGT".charAt( r.nextInt( 4 ) );
			s[i] = Sequence.create( DNA, x );
		}
		return new Sample_2( "planted", s );
	}

	private static MSPMDDScoringFunction grown() throws Exception {
		// The second argument is the sequence length, 4 here and 3 for the flat function below;
		// the 200 planted sequences are drawn with seed 1.
		MSPMDDScoringFunction sf = new MSPMDDScoringFunction( DNA, 4, 4, 10, 30 );
		sf.initializeFunction( 0, false, new Sample_2[]{ planted( 200, 1 ) }, null );
		return sf;
	}

	@Test
	public void treeSplitsOnTheDependentPositionAndIsNormalised() throws Exception {
		MSPMDDScoringFunction sf = grown();
		// Position 0 fixes the rest, so the root must split there and give at least two leaves.
		assertFalse( sf.isLeaf() );
		assertEquals( 0, sf.getSplitPosition() );
		assertTrue( sf.getNumberOfLeaves() >= 2 );
		// independent data: no split
		MSPMDDScoringFunction flat = new MSPMDDScoringFunction( DNA, 3, 4, 10, 30 );
		Random r = new Random( 2 );
		Sequence[] s = new Sequence[300];
		for( int i = 0; i < s.length; i++ ) {
			s[i] = Sequence.create( DNA, "" + "ACGT".charAt( r.nextInt( 4 ) ) + "ACGT".charAt( r.nextInt( 4 ) ) + "ACGT".charAt( r.nextInt( 4 ) ) );
		}
		// Three positions drawn independently over 300 sequences give nothing to split on.
		flat.initializeFunction( 0, false, new Sample_2[]{ new Sample_2( "", s ) }, null );
		assertTrue( flat.isLeaf() );

		// sum over all 256 sequences of length 4
		sf.initializeFunctionRandomly( false );
		// Freshly random parameters test the normalisation on values not fitted to the data.
		double sum = 0;
		for( int i = 0; i < 256; i++ ) {
			String x = "";
			// Writes i in base 4, least significant digit first: i = 6 gives G, C, A, A, so each
			// of the 256 strings appears once.
			for( int p = 0, c = i; p < 4; p++, c /= 4 ) {
				x += "ACGT".charAt( c % 4 );
			}
			sum += Math.exp( sf.getLogScore( Sequence.create( DNA, x ) ) );
		}
		assertEquals( 1, sum / Math.exp( sf.getLogNormalizationConstant() ), 1E-10 );
		for( int i = 0; i < sf.getNumberOfParameters(); i++ ) {
			double[] p = sf.getCurrentParameterValues();
			double z = Math.exp( sf.getLogNormalizationConstant() );
			// A forward difference of the normalization constant with step 1e-6 must match exp of
			// the log partial normalization constant for parameter i; the step is undone before
			// the next index.
			p[i] += 1E-6;
			sf.setParameters( p, 0 );
			double num = ( Math.exp( sf.getLogNormalizationConstant() ) - z ) / 1E-6;
			p[i] -= 1E-6;
			sf.setParameters( p, 0 );
			assertEquals( num, Math.exp( sf.getLogPartialNormalizationConstant( i ) ), 1E-4 );
		}
	}

	@Test
	public void mddPwmRespectsTheConstraintsOfTheSplits() throws Exception {
		// position 0 free, position 1 fixed by a split, position 2 excludes C (code 1)
		MDDPWM pwm = new MDDPWM( DNA, 3, new byte[]{ -1, -2, 1 }, 3 );
		pwm.initializeFunctionRandomly( false );
		// Position 0 has four free symbols and position 2 three after excluding C, while the fixed
		// position 1 adds none, giving 7.
		assertEquals( 4 + 3, pwm.getNumberOfParameters() );
		double sum = 0;
		for( char a : "ACGT".toCharArray() ) {
			// The 12 allowed strings, with A at the fixed position and no C at position 2, must
			// sum to the normalization constant.
			for( char c : "AGT".toCharArray() ) {
				sum += Math.exp( pwm.getLogScore( Sequence.create( DNA, a + "A" + c ) ) );
			}
		}
		assertEquals( 1, sum / Math.exp( pwm.getLogNormalizationConstant() ), 1E-10 );
		// C at position 2 is excluded, so the score is negative infinity.
		assertEquals( Double.NEGATIVE_INFINITY, pwm.getLogScore( Sequence.create( DNA, "AAC" ) ), 0 );
		// The array fixes position 1 to symbol 2, whose entry becomes 1, and the excluded C of
		// position 2 gets 0.
		double[][] m = pwm.getPWM( new int[]{ -1, 2, -1 } );
		assertEquals( 1, m[1][2], 0 );
		assertEquals( 0, m[2][1], 0 );
		MDDPWM read = new MDDPWM( pwm.toXML() );
		assertEquals( pwm.getLogScore( Sequence.create( DNA, "GTT" ) ), read.getLogScore( Sequence.create( DNA, "GTT" ) ), 1E-12 );
	}

	/**
	 * A split that sends all sequences to one side is refused with an EmptySampleException on every try,
	 * also on a later try at the same node.
	 */
	@Test
	public void splitWithAnEmptySideIsRefusedEveryTime() throws Exception {
		// positions 0 and 1 are A in all sequences
		Sample_2[] same = { new Sample_2( "", Sequence.create( DNA, "AAC" ), Sequence.create( DNA, "AAG" ), Sequence.create( DNA, "AAT" ) ) };
		// One weight of 1 per sequence.
		double[][] w = { { 1, 1, 1 } };
		MDDScoringFunction mdd = new MDDScoringFunction( new BayesianNetworkScoringFunction( DNA, 3, 4, true, new InhomogeneousMarkov( 0 ) ),
				new boolean[]{ true, true, true } );
		// Position 0 is A in all three sequences, so a split there leaves one side empty.
		mdd.testSplit( 0, 0 );
		for( int i = 0; i < 2; i++ ) {
			assertThrows( EmptySampleException.class, () -> mdd.initializeFunction( 0, false, same, w ) );
		}

		// MSP2: a conducted split on T at position 0, first initialized on sequences without T there
		MSP2MDDScoringFunction msp2 = new MSP2MDDScoringFunction( DNA, 3, new byte[]{ -1, -1, -1 }, 4 );
		// Symbol 3 is T, which no sequence has at position 0, so the fixed split has an empty
		// side.
		msp2.conductSplit( 0, 0, 3 );
		msp2.fixSplitSym();
		assertThrows( EmptySampleException.class, () -> msp2.initializeFunction( 0, false, same, w ) );
		// and a split on position 1 tested after one on position 0 at the same leaf
		MSP2MDDScoringFunction tested = new MSP2MDDScoringFunction( DNA, 3, new byte[]{ -1, -1, -1 }, 4 );
		// Positions 0 and 1 are tested in turn at the same leaf; revertSplit undoes each test so
		// the next starts from the unsplit leaf.
		for( int p = 0; p < 2; p++ ) {
			tested.testSplit( 0, p );
			assertThrows( EmptySampleException.class, () -> tested.initializeFunction( 0, false, same, w ) );
			tested.revertSplit( 0, p );
		}
	}

	/**
	 * A tree initialized anew on other sequences learns from those, also where they fall to the same sides as
	 * the sequences before.
	 */
	@Test
	public void reinitializedTreeLearnsFromTheNewSequences() throws Exception {
		Sample_2[] first = { new Sample_2( "", Sequence.create( DNA, "AAA" ), Sequence.create( DNA, "CCC" ), Sequence.create( DNA, "GGG" ) ) };
		Sample_2[] second = { new Sample_2( "", Sequence.create( DNA, "ATT" ), Sequence.create( DNA, "CTT" ), Sequence.create( DNA, "GTT" ) ) };
		double[][] w = { { 1, 1, 1 } };
		MSP2MDDScoringFunction[] sf = new MSP2MDDScoringFunction[2];
		for( int i = 0; i < 2; i++ ) {
			sf[i] = new MSP2MDDScoringFunction( DNA, 3, new byte[]{ -1, -1, -1 }, 4 );
			// The split is on A at position 0, so AAA and ATT go one way and the other two
			// sequences of each sample the other.
			sf[i].conductSplit( 0, 0, 0 );
			sf[i].fixSplitSym();
		}
		sf[0].initializeFunction( 0, false, first, w );
		// The cleared flag is what the second initializeFunction call relies on to learn from
		// second; sf[1], initialised only on second, is the reference.
		sf[0].setInitialized( false );
		sf[0].initializeFunction( 0, false, second, w );
		sf[1].initializeFunction( 0, false, second, w );
		Sequence s = Sequence.create( DNA, "ATT" );
		assertEquals( sf[1].getLogScore( s ), sf[0].getLogScore( s ), 1E-12 );
	}

	private static boolean rserveRunning() {
		// 6311 is the default Rserve port; any failure to connect counts as not running.
		try( Socket s = new Socket( "localhost", 6311 ) ) {
			return true;
		} catch( Exception e ) {
			return false;
		}
	}

	@Test
	public void mspDotTreesWritesTheTreeOfAStoredClassifier() throws Exception {
		GenDisMixClassifierParameterSet params = new GenDisMixClassifierParameterSet( DNA, 4, Optimizer.QUASI_NEWTON_BFGS, 1E-6, 1E-6, 1, false,
				KindOfParameter.PLUGIN, true, 1 );
		MSPMDDCllClassifier cl = new MSPMDDCllClassifier( params, grown(), new MSPMDDScoringFunction( DNA, 4, 4, 10, 30 ) );
		MSPMDDCllClassifier read = new MSPMDDCllClassifier( cl.toXML() );
		Sequence s = Sequence.create( DNA, "ACCA" );
		// The classifier read back from XML must score ACCA like the original.
		assertEquals( cl.getScore( s, 0 ), read.getScore( s, 0 ), 1E-10 );

		// The rest needs an Rserve with seqLogo and is skipped otherwise.
		Assume.assumeTrue( "needs an Rserve on localhost with seqLogo", rserveRunning() );
		File home = Files.createTempDirectory( "mspdot" ).toFile();
		File xml = new File( home, "classifier.xml" );
		FileManager.writeFile( xml, cl.toXML() );
		Files.write( new File( home, "seqLogoHack.R" ).toPath(), "# no changes\n".getBytes() );
		MSPDotTrees.main( new String[]{ xml.getPath(), home.getPath() + "/", "false" } );
		String dot = new String( Files.readAllBytes( new File( home, "tree.dot" ).toPath() ) );
		int leaves = ( (MSPMDDScoringFunction)cl.getScoringFunction( 0 ) ).getNumberOfLeaves();
		assertTrue( dot.startsWith( "digraph" ) );
		// Each leaf is drawn as a rect node; with two children per inner node, L leaves give 2(L -
		// 1) edges, so 3 leaves give 4 arrows.
		assertEquals( leaves, dot.split( "shape=rect," ).length - 1 );
		assertEquals( 2 * ( leaves - 1 ), dot.split( "->" ).length - 1 );
	}
}
