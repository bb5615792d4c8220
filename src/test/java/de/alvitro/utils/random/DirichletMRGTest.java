/*
 * Checks the samplers by their averages over 20000 draws: Dirichlet vectors must be non-negative,
 * sum to 1 and have mean 1/3 per component, and gamma draws must have mean shape times scale.
 */
package de.alvitro.utils.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DirichletMRGTest {

	@Test
	public void drawsAreProbabilityVectorsWithTheDirichletMean() {
		// the first and the last hyper-parameters reach the two branches of the gamma sampler
		DirichletMRG dirichlet = new DirichletMRG();
		for (double alpha : new double[] { 0.2, 5 }) {
			DirichletMRGParams params = new DirichletMRGParams(alpha, 3);
			double first = 0;
			int n = 20000;
			for (int i = 0; i < n; i++) {
				double[] p = dirichlet.generate(3, params);
				assertEquals(1, p[0] + p[1] + p[2], 1e-12);
				assertTrue(p[0] >= 0 && p[1] >= 0 && p[2] >= 0);
				first += p[0];
			}
			// Symmetric parameters over 3 components give each the mean 1/3.
			assertEquals(1.0 / 3, first / n, 0.015);
		}
	}

	@Test
	public void gammaHasMeanShapeTimesScale() {
		RandomNumberGenerator r = new RandomNumberGenerator();
		double sum = 0;
		for (int i = 0; i < 20000; i++) {
			sum += r.nextGamma(0.5, 4);
		}
		// Shape 0.5 times scale 4 gives mean 2.
		assertEquals(2, sum / 20000, 0.1);
	}
}
