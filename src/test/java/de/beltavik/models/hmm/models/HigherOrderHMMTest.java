/*
 * Tests HigherOrderHMM with Gaussian emissions on continuous sequences, some of which carry a
 * continuous annotation named TC that the distance-scaled transition elements read. A second-order
 * two-state model is checked against a brute-force sum over all paths and is also trained and
 * reloaded from XML. A deterministic three-state cycle checks Viterbi and posterior decoding.
 * Scaled transition probabilities and their estimates are recomputed by hand. A run with several
 * random starts must keep and report the best start.
 */
package de.beltavik.models.hmm.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.states.emissions.discrete.DiscreteEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition.AbstractTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.DistanceBasedScaledTransitionElement;
import de.beltavik.models.hmm.transitions.elements.ScaledTransitionElement;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;
import de.beltavik.models.hmm.transitions.elements.TransitionElement_NoRandomInitialization;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Pair;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;

public class HigherOrderHMMTest {

	private static final AlphabetContainer CON = new AlphabetContainer( new ContinuousAlphabet() );

	/**
	 * A non-null tc is attached as a reference annotation named TC over values in [0, 1]; the
	 * distance-scaled elements below are given this name.
	 */
	private static Sequence seq( double[] values, double[] tc ) throws Exception {
		Sequence s = new ArbitrarySequence( CON, values );
		if( tc != null ) {
			s = s.annotate( false, new ReferenceSequenceAnnotation( "TC", new ArbitrarySequence( new AlphabetContainer( new ContinuousAlphabet( 0, 1 ) ), tc ) ) );
		}
		return s;
	}

	/**
	 * Builds one Gaussian emission per mean, in state order.
	 */
	private static Emission[] gaussians( double... means ) {
		Emission[] e = new Emission[means.length];
		for( int i = 0; i < e.length; i++ ) {
			e[i] = new PluginGaussianEmission( means[i], 1, 0, means[i], 1, 1 );
		}
		return e;
	}

	/** A second-order 2-state model with distance-scaled transitions. */
	private static HigherOrderHMM secondOrderModel() {
		int[] ch = { 0, 1 };
		ArrayList<AbstractTransitionElement> te = new ArrayList<AbstractTransitionElement>();
		// The element with null context holds the start probabilities 0.6 and 0.4.
		te.add( new BasicPluginTransitionElement( null, ch, new double[]{ 0.6, 0.4 }, new double[]{ 1, 1 } ) );
		te.add( new BasicPluginTransitionElement( new int[]{ 0 }, ch, new double[]{ 0.7, 0.3 }, new double[]{ 1, 1 } ) );
		// Transitions out of state 1 at the first-order step use a plain element with weights 1
		// and 3.
		te.add( new TransitionElement_NoRandomInitialization( new int[]{ 1 }, ch, new double[]{ 1, 3 } ) );
		double[][] p = { { 0.9, 0.1 }, { 0.4, 0.6 }, { 0.2, 0.8 }, { 0.5, 0.5 } };
		// c % 2 and c / 2 enumerate the four contexts: c = 0 gives {0,0}, 1 gives {1,0}, 2 gives
		// {0,1} and 3 gives {1,1}. Each context takes row p[c] and reads the TC annotation.
		for( int c = 0; c < 4; c++ ) {
			te.add( new DistanceBasedScaledTransitionElement( new int[]{ c % 2, c / 2 }, ch, p[c], 4, 1.8, "TC" ) );
		}
		return new HigherOrderHMM( new BaumWelchParameterSet( 1, new SmallDifferenceOfFunctionEvaluationsCondition( 1E-6 ) ),
				new String[]{ "a", "b" }, new int[]{ 0, 1 }, new boolean[]{ true, true }, gaussians( -1, 1 ), te.toArray( new AbstractTransitionElement[0] ) );
	}

	@Test
	public void forwardEqualsSumOverAllPaths() throws Exception {
		HigherOrderHMM hmm = secondOrderModel();
		Sequence s = seq( new double[]{ -0.5, 1.2, 0.3, -1.1, 0.8 }, new double[]{ 0, 0.2, 1, 0.5, 0 } );
		double sum = 0;
		// All 2^5 = 32 paths of length 5 are enumerated, with bit i of code giving the state at
		// position i; for example, code 6 = 110b gives the path 0,1,1,0,0.
		for( int code = 0; code < 32; code++ ) {
			IntList path = new IntList();
			for( int i = 0; i < 5; i++ ) {
				path.add( ( code >> i ) & 1 );
			}
			sum += Math.exp( hmm.getLogProbForPath( path, 0, s ) );
		}
		// The forward log-probability must equal the log of the summed path probabilities.
		assertEquals( Math.log( sum ), hmm.getLogProbFor( s ), 1E-10 );

		double[][] post = hmm.getStatePosteriorMatrixFor( s );
		for( int i = 0; i < 5; i++ ) {
			// With two states, the posteriors at each position must sum to one.
			assertEquals( 1, post[0][i] + post[1][i], 1E-10 );
		}
	}

	@Test
	public void viterbiFindsTheKnownPath() throws Exception {
		// cycle a -> b -> c -> a, only the start is free; the first value points to state c
		ArrayList<AbstractTransitionElement> te = new ArrayList<AbstractTransitionElement>();
		te.add( new BasicPluginTransitionElement( null, new int[]{ 0, 1, 2 }, new double[]{ 0.5, 0.3, 0.2 }, new double[]{ 1, 1, 1 } ) );
		for( int s = 0; s < 3; s++ ) {
			// Each state s has the single successor (s + 1) % 3, so only the start state is free.
			te.add( new BasicPluginTransitionElement( new int[]{ s }, new int[]{ ( s + 1 ) % 3 }, new double[]{ 1 }, new double[]{ 1 } ) );
		}
		HigherOrderHMM hmm = new HigherOrderHMM( new BaumWelchParameterSet( 1, new SmallDifferenceOfFunctionEvaluationsCondition( 1E-3 ) ),
				new String[]{ "a", "b", "c" }, gaussians( 0, 0, 10 ), te.toArray( new AbstractTransitionElement[0] ) );
		// Only state c has mean 10, so the first value selects c and the cycle fixes the rest: c,
		// a, b, c, a.
		Sequence s = seq( new double[]{ 10, 0, 0, 10, 0 }, null );
		Pair<IntList, Double> v = hmm.getViterbiPathFor( 0, 4, s );
		assertArrayEquals( new int[]{ 2, 0, 1, 2, 0 }, v.getFirstElement().toArray() );
		assertEquals( hmm.getLogProbForPath( v.getFirstElement(), 0, s ), v.getSecondElement(), 1E-10 );
		// a path against the transition structure is impossible
		IntList bad = new IntList();
		bad.add( 0 );
		bad.add( 2 );
		// a followed by c breaks the cycle, so the path has log-probability minus infinity.
		assertEquals( Double.NEGATIVE_INFINITY, hmm.getLogProbForPath( bad, 0, s ), 0 );
		// posterior decoding agrees
		int[][] dec = AbstractHMM.decodeStatePosterior( new double[][][]{ hmm.getStatePosteriorMatrixFor( s ) } );
		assertArrayEquals( new int[]{ 2, 0, 1, 2, 0 }, dec[0] );
	}

	@Test
	public void savedAndReloadedModelGivesTheSameLogLikelihood() throws Exception {
		Random r = new Random( 3 );
		Sequence[] seqs = new Sequence[3];
		for( int n = 0; n < seqs.length; n++ ) {
			double[] v = new double[40], tc = new double[40];
			for( int i = 0; i < v.length; i++ ) {
				// Values switch between means -1 and +1 every ten positions, since i / 10 % 2
				// alternates, with noise of standard deviation 0.5.
				v[i] = ( i / 10 % 2 == 0 ? -1 : 1 ) + r.nextGaussian() * 0.5;
				// TC is 0 at the first position and uniform in [0, 1) elsewhere.
				tc[i] = i == 0 ? 0 : r.nextDouble();
			}
			seqs[n] = seq( v, tc );
		}
		Sample_2 data = new Sample_2( "test", seqs );
		HigherOrderHMM hmm = secondOrderModel();
		hmm.setOutputStream( null );
		double before = hmm.getLogProbFor( seqs[0] );
		hmm.train( data );
		// Training must raise the log-likelihood of the first sequence.
		assertTrue( hmm.getLogProbFor( seqs[0] ) > before );

		// The reloaded model must match every likelihood and must serialize to the identical XML
		// string.
		HigherOrderHMM loaded = new HigherOrderHMM( hmm.toXML() );
		for( Sequence s : seqs ) {
			assertEquals( hmm.getLogProbFor( s ), loaded.getLogProbFor( s ), 1E-9 );
		}
		assertEquals( hmm.toXML().toString(), loaded.toXML().toString() );
	}

	@Test
	public void scaledTransitionsFollowTheTransitionClass() throws Exception {
		// The scale factors are 1 for class 0 and 2 for class 1, read per position from the TC
		// annotation.
		ScaledTransitionElement e = new ScaledTransitionElement( new int[]{ 0 }, new int[]{ 0, 1, 2 }, new double[]{ 0.6, 0.3, 0.1 }, 3, new double[]{ 1, 2 }, "TC" );
		DistanceBasedScaledTransitionElement d = new DistanceBasedScaledTransitionElement( new int[]{ 0 }, new int[]{ 0, 1, 2 }, new double[]{ 0.6, 0.3, 0.1 }, 3, 2, "TC" );
		// The class annotation is a discrete sequence 2, 0, 1, so position 1 has class 0 and
		// position 2 has class 1.
		Sequence cls = seq( new double[]{ 0, 0, 0 }, null ).annotate( false, new ReferenceSequenceAnnotation( "TC",
				new de.beltavik.data.sequences.ByteSequence( new AlphabetContainer( new de.beltavik.data.alphabets.DiscreteAlphabet( 0, 2 ) ), new byte[]{ 2, 0, 1 } ) ) );
		Sequence dist = seq( new double[]{ 0, 0, 0 }, new double[]{ 0, 1, 0.5 } );
		// class 0: factor 1, class 1: factor 2 (self transition 1 - 0.4/2, others halved)
		assertEquals( 0.6, e.getProbFor( 0, cls, 1 ), 1E-12 );
		assertEquals( 0.8, e.getProbFor( 0, cls, 2 ), 1E-12 );
		assertEquals( 0.05, e.getProbFor( 2, cls, 2 ), 1E-12 );
		// distance 1: no scaling, distance 0.5: factor 1.5
		assertEquals( 0.3, d.getProbFor( 1, dist, 1 ), 1E-12 );
		// At distance 0.5 the transition to state 1 becomes 0.3 / 1.5 = 0.2.
		assertEquals( 0.2, d.getProbFor( 1, dist, 2 ), 1E-12 );

		// without scaling the estimate is the normalised sum of counts and pseudo counts (3 * initial probabilities)
		e.resetStatistic();
		// The counts 5, 1.1 and 0.6 plus pseudo counts 3 * (0.6, 0.3, 0.1) = 1.8, 0.9, 0.3 give
		// 6.8, 2.0 and 0.9, which total 9.7. Position 1 has class 0, so nothing is scaled.
		e.addToStatistic( 0, 5, cls, 1 );
		e.addToStatistic( 1, 1.1, cls, 1 );
		e.addToStatistic( 2, 0.6, cls, 1 );
		e.estimateFromStatistic();
		assertEquals( 6.8 / 9.7, e.getProbFor( 0, cls, 1 ), 1E-9 );
		assertEquals( 2.0 / 9.7, e.getProbFor( 1, cls, 1 ), 1E-9 );
	}

	@Test
	public void aScaleFactorBelowOneKeepsTheTransitionsADistribution() throws Exception {
		// class 1 has factor 0.2, below 1 - 0.6: the self transition drops to 0, the others share its mass
		ScaledTransitionElement e = new ScaledTransitionElement( new int[]{ 0 }, new int[]{ 0, 1, 2 }, new double[]{ 0.6, 0.3, 0.1 }, 3, new double[]{ 1, 0.2 }, "TC" );
		Sequence cls = seq( new double[]{ 0, 0 }, null ).annotate( false, new ReferenceSequenceAnnotation( "TC",
				new de.beltavik.data.sequences.ByteSequence( new AlphabetContainer( new de.beltavik.data.alphabets.DiscreteAlphabet( 0, 2 ) ), new byte[]{ 0, 1 } ) ) );
		// The rule of the test above would give a self transition of 1 - 0.4 / 0.2 = -1. Instead
		// it is 0, and 0.3 and 0.1 are renormalised, so 0.3 / 0.4 = 0.75.
		assertEquals( 0, e.getProbFor( 0, cls, 1 ), 1E-12 );
		assertEquals( 0.75, e.getProbFor( 1, cls, 1 ), 1E-12 );
	}

	@Test
	public void severalStartsKeepTheBestStart() throws Exception {
		// the HMM of Workshop, 10 starts on its two sequences; the model and the printed
		// value are those of the best start
		for( Class<?> c : new Class<?>[]{ DiscreteEmission.class, AbstractTransitionElement.class } ) {
			// Reseeds the static RANDOM field of both classes through reflection, so the ten
			// random starts are reproducible.
			Field f = c.getDeclaredField( "RANDOM" );
			f.setAccessible( true );
			( (Random)f.get( null ) ).setSeed( 1 );
		}
		AlphabetContainer con = new AlphabetContainer( new DNAAlphabet() );
		Sample_2 data = new Sample_2( "test data", Sequence.create( con, "ACGCGTAGCGATCGCTCATCGCTCGTA" ),
				Sequence.create( con, "TGGCATCCATGTAGCCCTAGCCGCTAC" ) );
		double ess = 4;
		Emission[] e = new Emission[3];
		for( int i = 0; i < e.length; i++ ) {
			e[i] = new DiscreteEmission( con, ess );
		}
		// The start is always A. A goes to B, B stays or moves to C with equal weight, and C
		// returns to A; the weights of each element sum to ess = 4.
		TransitionElement[] te = { new TransitionElement( null, new int[]{ 0 }, new double[]{ ess } ),
				new TransitionElement( new int[]{ 0 }, new int[]{ 1 }, new double[]{ ess } ),
				new TransitionElement( new int[]{ 1 }, new int[]{ 1, 2 }, new double[]{ ess / 2, ess / 2 } ),
				new TransitionElement( new int[]{ 2 }, new int[]{ 0 }, new double[]{ ess } ) };
		// Uses ten starts with a stopping threshold of 0.001.
		HigherOrderHMM hmm = new HigherOrderHMM( new BaumWelchParameterSet( 10, new SmallDifferenceOfFunctionEvaluationsCondition( 0.001 ) ),
				new String[]{ "A", "B", "C" }, e, te );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		hmm.setOutputStream( out );
		hmm.train( data );

		// the value of each start is the last one it prints
		String[] lines = out.toString().split( "\n" );
		double best = Double.NEGATIVE_INFINITY;
		for( int i = 1; i < lines.length; i++ ) {
			// A line without a tab ends a start, so the second tab-separated field of the line
			// before it is that start's last value; the final summary line also has no tab, which
			// covers the last start.
			if( !lines[i].contains( "\t" ) ) {
				best = Math.max( best, Double.parseDouble( lines[i - 1].split( "\t" )[1] ) );
			}
		}
		// the seed gives a last start worse than the best
		assertTrue( best > Double.parseDouble( lines[lines.length - 2].split( "\t" )[1] ) );
		// The final line must report exactly the best start's value.
		assertEquals( "final value of the objective: " + best, lines[lines.length - 1] );
		// The log prior plus the log-likelihoods of both sequences must reproduce the best value,
		// showing the kept model is the best start's.
		double value = hmm.getLogPriorTerm();
		for( int i = 0; i < data.getNumberOfElements(); i++ ) {
			value += hmm.getLogProbFor( data.getElementAt( i ) );
		}
		assertEquals( best, value, 1E-9 );
	}
}
