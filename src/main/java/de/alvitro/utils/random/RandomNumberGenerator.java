package de.alvitro.utils.random;

import java.util.Random;

/**
 * Draws random numbers from distributions that {@link Random} does not offer.
 */
public class RandomNumberGenerator extends Random {

	private static final long serialVersionUID = 1L;

	public RandomNumberGenerator() {
		super();
	}

	/**
	 * Draws from the gamma distribution with the given shape and scale (mean shape * scale), by
	 * the squeeze method of Marsaglia and Tsang; a shape below 1 is boosted by a uniform power.
	 */
	public double nextGamma(double shape, double scale) {
		if (shape < 1) {
			double u;
			do {
				u = nextDouble();
			} while (u == 0);
			return nextGamma(shape + 1, scale) * Math.pow(u, 1 / shape);
		}
		double d = shape - 1.0 / 3, c = 1 / Math.sqrt(9 * d);
		while (true) {
			double x, v;
			do {
				x = nextGaussian();
				v = 1 + c * x;
			} while (v <= 0);
			v = v * v * v;
			double u = nextDouble();
			if (u < 1 - 0.0331 * x * x * x * x || (u > 0 && Math.log(u) < 0.5 * x * x + d * (1 - v + Math.log(v)))) {
				return d * v * scale;
			}
		}
	}
}
