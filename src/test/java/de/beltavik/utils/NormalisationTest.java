/*
 * Checks the log-sum helpers for large values and index ranges, in-place log normalization, and
 * that Dirichlet draws lie on the simplex.
 */
package de.beltavik.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.beltavik.utils.random.DirichletMRG;
import de.beltavik.utils.random.DirichletMRGParams;

public class NormalisationTest {

	@Test
	public void logSumIsStableAndRespectsTheRange() {
		// exp(1000) overflows a double, so 1000 + log 3 comes out only if the sum is taken after
		// shifting by the maximum.
		assertEquals( 1000 + Math.log( 3 ), Normalisation.getLogSum( 1000.0, 1000.0, 1000.0 ), 1e-9 );
		double[] v = { Math.log( 1 ), Math.log( 3 ), Math.log( 6 ) };
		// The range from 1 to 3 covers log 3 and log 6, giving log 9.
		assertEquals( Math.log( 9 ), Normalisation.getLogSum( 1, 3, v ), 1e-12 );
		Normalisation.logSumNormalisation( v );
		// After normalization the middle entry is 3 / (1 + 3 + 6) = 0.3.
		assertEquals( 0.3, Math.exp( v[1] ), 1e-12 );
	}

	@Test
	public void symmetricDirichletDrawIsAPointOfTheSimplex() {
		double[] p = DirichletMRG.DEFAULT_INSTANCE.generate( 5, new DirichletMRGParams( 1, 5 ) );
		double sum = 0;
		for( double d : p ) {
			sum += d;
		}
		assertEquals( 5, p.length );
		assertEquals( 1, sum, 1e-12 );
		assertEquals( 1, Normalisation.sumNormalisation( DirichletMRG.DEFAULT_INSTANCE.generate( 2, new DirichletMRGParams( 0.1, 0.2 ) ) ), 1e-12 );
	}
}
