/*
 * Trains generative-discriminative classifiers on two small DNA samples built from different
 * symbol pairs and checks the results. The first test checks the class of every training sequence
 * and that an XML copy scores alike. The second test checks that class-specific homogeneous models
 * rank a sequence by its symbols. The third test checks the analytic gradient of the objective
 * against central finite differences at a random point. Every sample comes from one seeded helper,
 * so each run is repeatable.
 */
package de.beltavik.classifier.scoringFunctionBased.gendismix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.logPrior.CompositeLogPrior;
import de.beltavik.classifier.scoringFunctionBased.msp.MSPClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.BayesianNetworkScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;

public class GenDisMixClassifierTest {

	/**
	 * One DNA alphabet container is shared by the helper and by every model, so sequences and
	 * models agree on the alphabet.
	 */
	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	/**
	 * Sequences of length 6 drawn mostly from the two given symbols.
	 */
	private static Sample_2 sample( Random r, String symbols, int n ) throws Exception {
		Sequence[] seqs = new Sequence[n];
		for( int i = 0; i < n; i++ ) {
			StringBuffer sb = new StringBuffer();
			for( int j = 0; j < 6; j++ ) {
				// With probability 0.9 a symbol is one of the two given ones, otherwise any of
				// ACGT, so "AC" and "GT" samples overlap only through this 10% noise.
				sb.append( r.nextDouble() < 0.9 ? symbols.charAt( r.nextInt( 2 ) ) : "ACGT".charAt( r.nextInt( 4 ) ) );
			}
			seqs[i] = Sequence.create( DNA, sb.toString() );
		}
		// The symbol string becomes the sample's annotation.
		return new Sample_2( symbols, seqs );
	}

	@Test
	public void classifiesTwoSeparableSamples() throws Exception {
		Random r = new Random( 1 );
		Sample_2 fg = sample( r, "AC", 30 ), bg = sample( r, "GT", 30 );
		// The length 6 matches the sequences built by the helper.
		GenDisMixClassifierParameterSet ps = new GenDisMixClassifierParameterSet( DNA, 6, bfgs(), 1E-8, 1E-8, 1E-2, false,
				KindOfParameter.PLUGIN, true, 1 );
		// The same scoring function object is passed for both classes.
		BayesianNetworkScoringFunction pwm = new BayesianNetworkScoringFunction( DNA, 6, 4, true, new InhomogeneousMarkov( 0 ) );
		GenDisMixClassifier cl = new GenDisMixClassifier( ps, new CompositeLogPrior(), LearningPrinciple.MSP, pwm, pwm );
		cl.train( fg, bg );
		assertTrue( cl.isTrained() );
		// The check runs on the training data: every foreground sequence must get class 0 and
		// every background sequence class 1.
		for( Sequence s : fg ) {
			assertEquals( 0, cl.classify( s ) );
		}
		for( Sequence s : bg ) {
			assertEquals( 1, cl.classify( s ) );
		}
		// the stored classifier scores as the trained one
		GenDisMixClassifier read = new GenDisMixClassifier( cl.toXML() );
		// Both objects score the same sequence for class 0, and the values must agree to 1E-10.
		assertEquals( cl.getScore( fg.getElementAt( 0 ), 0 ), read.getScore( fg.getElementAt( 0 ), 0 ), 1E-10 );
		// The getLastScore values of the original and the restored classifier must match exactly.
		assertEquals( cl.getLastScore(), read.getLastScore(), 0 );
	}

	@Test
	public void mspClassifierLearnsTheClassSpecificHomogeneousModels() throws Exception {
		Random r = new Random( 2 );
		Sample_2 fg = sample( r, "AC", 20 ), bg = sample( r, "GT", 20 );
		HMMScoringFunction hmm = new HMMScoringFunction( DNA, 0, 4, new double[]{ 24 }, true, true, 1 );
		// The second class gets a clone, so the two classes start from separate scoring function
		// objects.
		MSPClassifier cl = new MSPClassifier( new GenDisMixClassifierParameterSet( DNA, 6, bfgs(), 1E-8, 1E-8, 1E-2, false,
				KindOfParameter.PLUGIN, true, 1 ), hmm, hmm.clone() );
		cl.train( fg, bg );
		// AAAAAA uses only a foreground symbol, so class 0 must score higher.
		Sequence a = Sequence.create( DNA, "AAAAAA" );
		assertTrue( cl.getScore( a, 0 ) > cl.getScore( a, 1 ) );
		// The same order must hold for the scoring functions taken from the trained classifier.
		assertTrue( ( (HMMScoringFunction) cl.getScoringFunction( 0 ) ).getLogScore( a ) > ( (HMMScoringFunction) cl.getScoringFunction( 1 ) )
				.getLogScore( a ) );
	}

	/**
	 * The gradient of the objective (conditional likelihood, likelihood and prior) agrees with finite differences.
	 */
	@Test
	public void gradientOfTheObjectiveMatchesFiniteDifferences() throws Exception {
		Random r = new Random( 3 );
		Sample_2 fg = sample( r, "AC", 5 ), bg = sample( r, "GT", 5 );
		// The two scoring functions are of different kinds, so both of their gradient codes enter
		// the check.
		NormalizableScoringFunction[] sf = { new BayesianNetworkScoringFunction( DNA, 6, 4, true, new InhomogeneousMarkov( 1 ) ),
				new HMMScoringFunction( DNA, 1, 4, new double[]{ 4, 24 }, true, true, 1 ) };
		sf[0].initializeFunctionRandomly( false );
		sf[1].initializeFunctionRandomly( false );
		// The three weights sum to 1.
		LogGenDisMixFunction f = new LogGenDisMixFunction( 1, sf, new Sample_2[]{ fg, bg }, null, new CompositeLogPrior(), new double[]{ 0.4, 0.3,
				0.3 }, true, false );
		double[] x = f.getParameters( KindOfParameter.LAST );
		for( int i = 0; i < x.length; i++ ) {
			// Gaussian noise with standard deviation 0.3 moves the check away from the initial
			// parameters.
			x[i] += r.nextGaussian() * 0.3;
		}
		double[] g = f.evaluateGradientOfFunction( x );
		for( int i = 0; i < x.length; i++ ) {
			// Each coordinate is shifted on a copy, so x stays the same for the other coordinates.
			double[] y = x.clone();
			y[i] += 1E-6;
			double[] z = x.clone();
			z[i] -= 1E-6;
			// A central difference (f(x+h) - f(x-h)) / 2h with h = 1E-6 must match the gradient
			// within 1E-5.
			assertEquals( "parameter " + i, ( f.evaluateFunction( y ) - f.evaluateFunction( z ) ) / 2E-6, g[i], 1E-5 );
		}
		// The gradient must have one entry per parameter; the message prints the parameters if it
		// fails.
		assertEquals( Arrays.toString( x ), x.length, g.length );
	}

	private static byte bfgs() {
		return de.beltavik.algorithms.optimization.Optimizer.QUASI_NEWTON_BFGS;
	}
}
