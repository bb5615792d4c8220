package de.beltavik.utils.random;

import java.util.Arrays;

/**
 * The hyper-parameters of a Dirichlet distribution.
 */
public class DirichletMRGParams {

	private double[] alpha;

	/**
	 * Creates the symmetric hyper-parameters: <code>n</code> times <code>alpha</code>.
	 * 
	 * @param alpha the hyper-parameter of each dimension
	 * @param n the dimension
	 */
	public DirichletMRGParams( double alpha, int n ) {
		this.alpha = new double[n];
		Arrays.fill( this.alpha, alpha );
		check();
	}

	/**
	 * Creates the hyper-parameters <code>alpha</code>.
	 * 
	 * @param alpha the hyper-parameters
	 */
	public DirichletMRGParams( double... alpha ) {
		this.alpha = alpha.clone();
		check();
	}

	private void check() {
		for( double a : alpha ) {
			if( !(a > 0) ) {
				throw new IllegalArgumentException( "The hyper-parameters of a Dirichlet distribution must be positive." );
			}
		}
	}

	/**
	 * Returns the hyper-parameters.
	 * 
	 * @return the hyper-parameters
	 */
	double[] getAlpha() {
		return alpha;
	}
}
