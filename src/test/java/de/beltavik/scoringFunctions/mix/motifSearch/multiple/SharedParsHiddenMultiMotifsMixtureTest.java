/*
 * Tests a mixture of hidden multiple motifs, built with shared parameters, against independent
 * computations. The normalization constant is checked by brute force over all sequences and the
 * gradient by central finite differences. Other tests grow a motif and read it back from XML,
 * start randomly on short sequences, and initialize from data. The helpers for on/off combinations
 * and their probabilities are checked on their own. Most tests go through create, which gives
 * every motif the same mean, precision and presence probability, starts all parameters randomly
 * and then adds seeded Gaussian noise so that each run sees the same values.
 */
package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.MutableMarkovModelScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.scoringFunctions.mix.StrandScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

public class SharedParsHiddenMultiMotifsMixtureTest {

	/**
	 * One DNA alphabet serves every sequence and model in these tests, since scores are only
	 * comparable over the same alphabet.
	 */
	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	/**
	 * Builds a mixture of numMotifs strand-aware motifs of width w, each an order-0 inhomogeneous
	 * Markov model, over sequences of the given length, with every motif present with probability
	 * 0.6.
	 */
	private static HiddenMultiMotifsMixture create( int numMotifs, int w, int length ) throws Exception {
		NormalizableScoringFunction[] motifs = new NormalizableScoringFunction[numMotifs];
		double[] means = new double[numMotifs], precs = new double[numMotifs], probs = new double[numMotifs];
		for( int i = 0; i < numMotifs; i++ ) {
			motifs[i] = new StrandScoringFunction( new MutableMarkovModelScoringFunction( DNA, w, 2, true, new InhomogeneousMarkov( 0 ), null ), 0.6, 1,
					true, StrandScoringFunction.InitMethod.INIT_FORWARD_STRAND );
			// Each motif's mean is half the sequence length, so 6.0 for length 12.
			means[i] = length / 2d;
			precs[i] = 4;
			probs[i] = 0.6;
		}
		// Every on/off pattern of the motifs is a mixture component; for two motifs that is the
		// four rows checked in usedCombinationsAndTheirProbabilities.
		boolean[][] used = HiddenMultiMotifsMixture.getUsedForAllCombinations( numMotifs );
		HMMScoringFunction flanking = new HMMScoringFunction( DNA, 0, 2, new double[]{ 2 * length }, true, true, 1 );
		flanking.initializeFunctionRandomly( false );
		HiddenMultiMotifsMixture mix = new SharedParsHiddenMultiMotifsMixture( motifs, flanking, HiddenMultiMotifsMixture.getMixtureProbsForMotifProbs(
				used, probs ), means, precs, used, 2, 6, 1E-4, 0.2, length, 1, 0, 0 );
		mix.initializeFunctionRandomly( false );
		// The random start is perturbed with a fixed seed of 7, so every test sees the same
		// parameters; setParameters reads the array from offset 0.
		double[] p = mix.getCurrentParameterValues();
		Random r = new Random( 7 );
		for( int i = 0; i < p.length; i++ ) {
			p[i] += 0.2 * r.nextGaussian();
		}
		mix.setParameters( p, 0 );
		return mix;
	}

	@Test
	public void usedCombinationsAndTheirProbabilities() {
		// For two motifs the rows run through both used, only the second, only the first and none.
		boolean[][] used = HiddenMultiMotifsMixture.getUsedForAllCombinations( 2 );
		assertEquals( 4, used.length );
		assertTrue( used[0][0] && used[0][1] );
		assertTrue( !used[1][0] && used[1][1] );
		assertTrue( used[2][0] && !used[2][1] );
		assertTrue( !used[3][0] && !used[3][1] );
		// A row's probability multiplies p for each used motif and 1 - p for each unused one: 0.7
		// * 0.2 = 0.14, 0.3 * 0.2 = 0.06, 0.7 * 0.8 = 0.56, 0.3 * 0.8 = 0.24, which add up to 1.
		double[] p = HiddenMultiMotifsMixture.getMixtureProbsForMotifProbs( used, new double[]{ 0.7, 0.2 } );
		assertEquals( 0.14, p[0], 1E-12 );
		assertEquals( 0.06, p[1], 1E-12 );
		assertEquals( 0.56, p[2], 1E-12 );
		assertEquals( 0.24, p[3], 1E-12 );
	}

	/**
	 * The scores of all sequences of length 6 sum to the normalization constant.
	 */
	@Test
	public void scoresOfAllSequencesSumToTheNormalizationConstant() throws Exception {
		// One motif of width 1 keeps the enumeration small enough to cover every sequence of
		// length 6.
		HiddenMultiMotifsMixture mix = create( 1, 1, 6 );
		// Two bits per base and six bases give 4^6 = 4096 sequences.
		double[] scores = new double[1 << 12];
		for( int c = 0; c < scores.length; c++ ) {
			StringBuffer sb = new StringBuffer();
			for( int i = 0; i < 6; i++ ) {
				// Two bits at a time select the base at position i; for c = 6 (binary 0110)
				// position 0 gets G, position 1 gets C and the rest A, giving "GCAAAA".
				sb.append( "ACGT".charAt( ( c >> ( 2 * i ) ) & 3 ) );
			}
			scores[c] = mix.getLogScore( Sequence.create( DNA, sb.toString() ) );
		}
		// Both sides are in log space, so the log-sum of all 4096 log scores must equal the log
		// normalization constant.
		assertEquals( mix.getLogNormalizationConstant(), Normalisation.getLogSum( scores ), 1E-8 );
	}

	/**
	 * The gradient of the log score in the shared layout agrees with finite differences.
	 */
	@Test
	public void gradientMatchesFiniteDifferences() throws Exception {
		HiddenMultiMotifsMixture mix = create( 2, 3, 12 );
		Sequence seq = Sequence.create( DNA, "ACGTTGCAAGTC" );
		double[] x = mix.getCurrentParameterValues();
		IntList idx = new IntList();
		DoubleList der = new DoubleList();
		// Partial derivatives come back as parallel lists of index and value in which an index may
		// repeat, so they are added into a dense vector.
		mix.getLogScoreAndPartialDerivation( seq, idx, der );
		double[] g = new double[x.length];
		for( int i = 0; i < idx.length(); i++ ) {
			g[idx.get( i )] += der.get( i );
		}
		for( int i = 0; i < x.length; i++ ) {
			// Each step clones x, so only parameter i moves; adding 1E-6 and then subtracting 2E-6
			// evaluates at x_i + 1E-6 and x_i - 1E-6 for a central difference.
			double[] y = x.clone();
			y[i] += 1E-6;
			mix.setParameters( y, 0 );
			double up = mix.getLogScore( seq );
			y[i] -= 2E-6;
			mix.setParameters( y, 0 );
			double down = mix.getLogScore( seq );
			assertEquals( "parameter " + i, ( up - down ) / 2E-6, g[i], 1E-4 );
		}
	}

	/**
	 * A random start on sequences shorter than three motif widths ends, and setting its parameters
	 * back keeps its prior.
	 */
	@Test( timeout = 20000 )
	public void randomStartOnShortSequencesSurvivesSettingItsParametersBack() throws Exception {
		// A width of 4 on sequences of length 12; the timeout fails the test if the random start
		// does not end.
		HiddenMultiMotifsMixture mix = create( 1, 4, 12 );
		mix.initializeFunctionRandomly( false );
		double prior = mix.getLogPriorTerm();
		// Writing back the current values unchanged must reproduce the prior to within 1E-10.
		mix.setParameters( mix.getCurrentParameterValues(), 0 );
		assertEquals( prior, mix.getLogPriorTerm(), 1E-10 );
	}

	/**
	 * Position functions summing over positions give every cluster the constant 1, so the normalization constant does
	 * not depend on the mixture weights: every weight's partial normalization constant is exactly 0.
	 */
	@Test
	public void mixtureWeightsDoNotChangeEqualClusterConstants() throws Exception {
		HiddenMultiMotifsMixture mix = create( 2, 3, 12 );
		double[] p = mix.getCurrentParameterValues();
		int n = p.length;
		// With two motifs there are four combinations, and the test treats the last four
		// parameters as their weights, setting them to 0, 0.1, 0.2 and 0.
		System.arraycopy( new double[]{ 0, 0.1, 0.2, 0 }, 0, p, n - 4, 4 );
		mix.setParameters( p, 0 );
		for( int j = n - 4; j < n; j++ ) {
			// A partial normalization constant of exactly 0 is negative infinity in log space,
			// hence the tolerance of 0.
			assertEquals( Double.NEGATIVE_INFINITY, mix.getLogPartialNormalizationConstant( j ), 0 );
		}
	}

	/**
	 * A cluster scores a sequence from <code>start</code> on like the part from there.
	 */
	@Test
	public void clusterScoresFromTheStart() throws Exception {
		// The first cluster of a one-motif mixture of width 3.
		HiddenTaldaViaScoringFunction f = create( 1, 3, 12 ).functions[0];
		// seq is part with "GG" in front, so scoring seq from index 2 must give the score of part
		// from 0, both with and without derivatives.
		Sequence seq = Sequence.create( DNA, "GGACGTTGCAAGTC" ), part = Sequence.create( DNA, "ACGTTGCAAGTC" );
		assertEquals( f.getLogScore( part, 0 ), f.getLogScore( seq, 2 ), 1E-10 );
		assertEquals( f.getLogScore( part, 0 ), f.getLogScoreAndPartialDerivation( seq, 2, new IntList(), new DoubleList() ), 1E-10 );
	}

	@Test
	public void modifiedMotifChangesTheParameterLayout() throws Exception {
		HiddenMultiMotifsMixture mix = create( 2, 3, 12 );
		int n = mix.getNumberOfParameters();
		// The call with -1 and 0 must succeed and lengthen motif 0 from width 3 to 4.
		assertTrue( mix.modifyMotif( 0, -1, 0 ) );
		assertEquals( 4, mix.getMotifLength( 0 ) );
		// one more position of 4 symbols in the motif
		assertEquals( n + 4, mix.getNumberOfParameters() );
		Sequence seq = Sequence.create( DNA, "ACGTTGCAAGTC" );
		assertTrue( !Double.isNaN( mix.getLogScore( seq ) ) );
		// Rebuilding from XML must give the same score and parameter count, so the grown layout
		// has to survive serialization.
		HiddenMultiMotifsMixture read = new SharedParsHiddenMultiMotifsMixture( mix.toXML() );
		assertEquals( mix.getLogScore( seq ), read.getLogScore( seq ), 1E-10 );
		assertEquals( mix.getNumberOfParameters(), read.getNumberOfParameters() );
	}

	@Test
	public void initializationFromDataKeepsTheFlankingModelIfAsked() throws Exception {
		HiddenMultiMotifsMixture mix = create( 1, 3, 12 );
		double[] before = mix.getFlankingModel().getCurrentParameterValues();
		// The test name ties keeping the flanking model to this false; only the flanking model's
		// first parameter is compared, with a tolerance of 0.
		mix.setOptimizeMotifs( new boolean[]{ true }, false );
		Sample_2 s = new Sample_2( "s", Sequence.create( DNA, "AAAAAAAAAAAA" ) );
		// Initializes component 0 from a single sequence of twelve A's with weight 1.
		mix.initializeFunction( 0, false, new Sample_2[]{ s }, new double[][]{ { 1 } } );
		assertEquals( before[0], mix.getFlankingModel().getCurrentParameterValues()[0], 0 );
	}

	@Test
	public void bothStrandsInitializationScoresASiteAndItsReverseComplementAlike() throws Exception {
		// INIT_BOTH_STRANDS is the case under test, in contrast to the INIT_FORWARD_STRAND used by
		// create.
		StrandScoringFunction f = new StrandScoringFunction( new MutableMarkovModelScoringFunction( DNA, 4, 2, true, new InhomogeneousMarkov( 0 ), null ), 0.6,
				1, true, StrandScoringFunction.InitMethod.INIT_BOTH_STRANDS );
		Sequence a = Sequence.create( DNA, "AAAA" );
		f.initializeFunction( 0, false, new Sample_2[]{ new Sample_2( "s", a, a, a ) }, null );
		// TTTT is the reverse complement of AAAA, so after training on AAAA sites the inner
		// function must score both the same to within 1E-9.
		assertEquals( f.getFunction( 0 ).getLogScore( a ), f.getFunction( 0 ).getLogScore( Sequence.create( DNA, "TTTT" ) ), 1E-9 );
	}
}
