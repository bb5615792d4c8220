package de.beltavik.utils.random;

import umontreal.iro.lecuyer.randvarmulti.DirichletGen;
import umontreal.iro.lecuyer.rng.MRG32k3a;
import umontreal.iro.lecuyer.rng.RandomStream;

/**
 * Draws points of the simplex from Dirichlet distributions, with the MRG32k3a generator of SSJ.
 */
public class DirichletMRG {

	/**
	 * A shared generator.
	 */
	public static final DirichletMRG DEFAULT_INSTANCE = new DirichletMRG();

	private RandomStream stream;

	private DirichletMRG() {
		stream = new MRG32k3a();
	}

	/**
	 * Draws one point from the Dirichlet distribution with hyper-parameters <code>p</code>.
	 * 
	 * @param n the dimension, which must equal that of <code>p</code>
	 * @param p the hyper-parameters
	 * @return <code>n</code> non-negative values that sum to 1
	 */
	public synchronized double[] generate( int n, DirichletMRGParams p ) {
		double[] alpha = p.getAlpha();
		if( n != alpha.length ) {
			throw new IllegalArgumentException( "The hyper-parameters have dimension " + alpha.length + ", not " + n + "." );
		}
		double[] point = new double[n];
		DirichletGen.nextPoint( stream, alpha, point );
		return point;
	}
}
