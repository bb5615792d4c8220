/*
 * Checks LRScoringFunction and SingleGaussianScoringFunction on one-value sequences over a
 * continuous alphabet. The tests cover closed-form scores, maximum-likelihood estimates, extreme
 * inputs and XML reload. Through checkGradients they also compare the analytic gradients of score
 * and log prior with forward differences.
 */
package de.beltavik.scoringFunctions.continuous;

import static org.junit.Assert.assertEquals;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;

import org.junit.Test;

public class ContinuousScoringFunctionsTest {

	private static final AlphabetContainer CON = new AlphabetContainer( new ContinuousAlphabet() );

	/**
	 * Steps each parameter by 1e-7 and compares the difference quotients of getLogScore and
	 * getLogPriorTerm with the analytic gradients to 1e-4, resetting the parameters after each
	 * step so the function ends unchanged.
	 */
	private static void checkGradients( AbstractNormalizableScoringFunction sf, Sequence s ) throws Exception {
		double[] p = sf.getCurrentParameterValues();
		IntList idx = new IntList();
		DoubleList der = new DoubleList();
		double v = sf.getLogScoreAndPartialDerivation( s, idx, der );
		assertEquals( sf.getLogScore( s ), v, 1E-12 );
		double[] grad = new double[p.length], prior = new double[p.length];
		// Derivatives arrive as index and value lists, and += merges entries that name the same
		// index.
		for( int i = 0; i < idx.length(); i++ ) {
			grad[idx.get( i )] += der.get( i );
		}
		sf.addGradientOfLogPriorTerm( prior, 0 );
		double lp = sf.getLogPriorTerm();
		for( int i = 0; i < p.length; i++ ) {
			double[] q = p.clone();
			q[i] += 1E-7;
			sf.setParameters( q, 0 );
			assertEquals( ( sf.getLogScore( s ) - v ) / 1E-7, grad[i], 1E-4 );
			assertEquals( ( sf.getLogPriorTerm() - lp ) / 1E-7, prior[i], 1E-4 );
			sf.setParameters( p, 0 );
		}
	}

	@Test
	public void logisticScoreAndItsGradient() throws Exception {
		LRScoringFunction lr = new LRScoringFunction();
		lr.setParameters( new double[]{ 2, -1 }, 0 );
		Sequence s = new ArbitrarySequence( CON, new double[]{ 0.5, 3 } );
		// Parameters 2 and -1 give 2 * 0.5 - 1 = 0 at position 0, so log(1 / (1 + e^0)) = log 0.5;
		// at position 1 the value 3 gives 5 and the score -log(1 + e^-5); at -499.5 the same
		// formula gives -1000.
		assertEquals( Math.log( 0.5 ), lr.getLogScore( s, 0 ), 1E-12 );
		assertEquals( -Math.log1p( Math.exp( -5 ) ), lr.getLogScore( s, 1 ), 1E-12 );
		checkGradients( lr, new ArbitrarySequence( CON, new double[]{ -0.7 } ) );
		// far out values do not overflow
		assertEquals( -1000, lr.getLogScore( new ArbitrarySequence( CON, new double[]{ -499.5 } ), 0 ), 1E-9 );
	}

	@Test
	public void gaussianDensityPriorAndEstimate() throws Exception {
		SingleGaussianScoringFunction g = new SingleGaussianScoringFunction( CON, 0, 250, 0.01, 0.01, true );
		Sample_2 data = new Sample_2( "", new ArbitrarySequence( CON, new double[]{ 10 } ), new ArbitrarySequence( CON, new double[]{ 14 } ),
				new ArbitrarySequence( CON, new double[]{ 12 } ) );
		SingleGaussianScoringFunction ml = new SingleGaussianScoringFunction( CON, 0, 250, 0.01, 0.01, false );
		ml.initializeFunction( 0, false, new Sample_2[]{ data }, null );
		double[] p = ml.getCurrentParameterValues();
		assertEquals( 12, p[0], 1E-12 );
		// For 10, 14 and 12 the mean is 12 and the variance (4 + 4 + 0) / 3 = 8/3, so the second
		// parameter is the negative log variance.
		assertEquals( -Math.log( 8d / 3 ), p[1], 1E-12 );
		// standard normal at 0
		g.setParameters( new double[]{ 0, 0 }, 0 );
		// Mean 0 and second parameter 0 mean variance 1, so the log density at 0 is -ln(2π)/2.
		assertEquals( -0.5 * Math.log( 2 * Math.PI ), g.getLogScore( new ArbitrarySequence( CON, new double[]{ 0 } ) ), 1E-12 );
		g.initializeFunction( 0, false, new Sample_2[]{ data }, null );
		checkGradients( g, new ArbitrarySequence( CON, new double[]{ 11 } ) );
		SingleGaussianScoringFunction read = new SingleGaussianScoringFunction( g.toXML() );
		// The function reloaded from XML must score like the original.
		assertEquals( g.getLogScore( data.getElementAt( 0 ) ), read.getLogScore( data.getElementAt( 0 ) ), 1E-12 );
	}
}
