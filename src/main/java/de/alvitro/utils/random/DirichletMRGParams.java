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
		this.alpha = new double[dim];
		java.util.Arrays.fill(this.alpha, alpha);
	}

	double getAlpha(int i) {
		return alpha[i];
	}
}
