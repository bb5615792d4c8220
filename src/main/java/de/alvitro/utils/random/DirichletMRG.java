package de.alvitro.utils.random;

/**
 * Draws probability vectors from a Dirichlet distribution, as normalised gamma variates.
 */
public class DirichletMRG {

	private RandomNumberGenerator r;

	public DirichletMRG() {
		r = new RandomNumberGenerator();
	}

	/**
	 * @param dim
	 *            the length of the vector, at most the dimension of the parameters
	 * @return one draw from the Dirichlet distribution with the first <code>dim</code> hyper-parameters
	 */
	public double[] generate(int dim, DirichletMRGParams params) {
		double[] res = new double[dim];
		double sum = 0;
		do {
			sum = 0;
			for (int i = 0; i < dim; i++) {
				res[i] = r.nextGamma(params.getAlpha(i), 1);
				sum += res[i];
			}
		} while (sum == 0);
		for (int i = 0; i < dim; i++) {
			res[i] /= sum;
		}
		return res;
	}
}
