package de.alvitro.utils.random;

/**
 * The hyper-parameters of a Dirichlet distribution.
 */
public class DirichletMRGParams {

	private double[] alpha;

	/**
	 * A symmetric Dirichlet distribution with all hyper-parameters equal to <code>alpha</code>.
	 */
	public DirichletMRGParams(double alpha, int dim) {
		if (!(alpha > 0) || dim < 1) {
			throw new IllegalArgumentException("A Dirichlet distribution needs a positive hyper-parameter and dimension.");
		}
		this.alpha = new double[dim];
		java.util.Arrays.fill(this.alpha, alpha);
	}

	double getAlpha(int i) {
		return alpha[i];
	}

	int getDimension() {
		return alpha.length;
	}
}
