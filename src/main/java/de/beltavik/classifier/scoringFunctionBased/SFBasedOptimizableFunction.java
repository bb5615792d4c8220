package de.beltavik.classifier.scoringFunctionBased;

import java.util.Arrays;

import de.beltavik.algorithms.optimization.DimensionException;
import de.beltavik.classifier.scoringFunctionBased.logPrior.LogPrior;
import de.beltavik.data.Sample_2;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.ScoringFunction;

/**
 * An {@link OptimizableFunction} over one {@link NormalizableScoringFunction} per class and the class parameters (the
 * log class weights). The parameter vector holds the class parameters first (the last one is fixed to 0 if
 * <code>freeParams</code>), then the parameters of the scoring functions in class order.
 */
public abstract class SFBasedOptimizableFunction extends OptimizableFunction {

	protected NormalizableScoringFunction[] score;

	protected Sample_2[] data;

	protected double[][] weights;

	protected LogPrior prior;

	protected boolean norm, freeParams;

	/**
	 * The number of classes and the number of free class parameters.
	 */
	protected int cl, numClassParams;

	/**
	 * <code>shortcut[i]</code> is the first index of the parameters of <code>score[i]</code>,
	 * <code>shortcut[cl]</code> the number of parameters.
	 */
	protected int[] shortcut;

	/**
	 * The current log class weights.
	 */
	protected double[] classParams;

	/**
	 * The summed weights of each class.
	 */
	protected double[] sumOfWeights;

	protected double[] lastParams;

	public SFBasedOptimizableFunction( NormalizableScoringFunction[] score, Sample_2[] data, double[][] weights, LogPrior prior, boolean norm,
			boolean freeParams ) throws Exception {
		this.data = data;
		this.cl = data.length;
		this.weights = new double[cl][];
		sumOfWeights = new double[cl];
		for( int c = 0; c < cl; c++ ) {
			if( weights == null || weights[c] == null ) {
				this.weights[c] = new double[data[c].getNumberOfElements()];
				Arrays.fill( this.weights[c], 1 );
			} else {
				this.weights[c] = weights[c];
			}
			for( double w : this.weights[c] ) {
				sumOfWeights[c] += w;
			}
		}
		this.prior = prior;
		this.norm = norm;
		this.freeParams = freeParams;
		numClassParams = freeParams ? cl - 1 : cl;
		classParams = new double[cl];
		reset( score );
	}

	/**
	 * Uses the given scoring functions (one per class) from now on.
	 */
	public void reset( ScoringFunction[] funs ) throws Exception {
		score = new NormalizableScoringFunction[cl];
		for( int c = 0; c < cl; c++ ) {
			score[c] = (NormalizableScoringFunction) funs[c];
		}
		reset();
	}

	@Override
	public void reset() throws Exception {
		shortcut = new int[cl + 1];
		shortcut[0] = numClassParams;
		for( int c = 0; c < cl; c++ ) {
			shortcut[c + 1] = shortcut[c] + score[c].getNumberOfParameters();
		}
		if( prior != null ) {
			prior.set( freeParams, score );
		}
		lastParams = null;
	}

	@Override
	public int getDimensionOfScope() {
		return shortcut[cl];
	}


	public Sample_2[] getData() {
		return data;
	}

	public double[][] getSequenceWeights() {
		return weights;
	}

	/**
	 * The log class weights in the given parameter vector.
	 */
	public double[] getClassParams( double[] params ) {
		double[] res = new double[cl];
		System.arraycopy( params, 0, res, 0, numClassParams );
		return res;
	}

	@Override
	public void setParams( double[] params ) throws DimensionException {
		if( params == null || params.length != getDimensionOfScope() ) {
			throw new DimensionException( params == null ? 0 : params.length, getDimensionOfScope() );
		}
		Arrays.fill( classParams, 0 );
		System.arraycopy( params, 0, classParams, 0, numClassParams );
		for( int c = 0; c < cl; c++ ) {
			score[c].setParameters( params, shortcut[c] );
		}
		lastParams = params.clone();
	}

	@Override
	public double[] getParameters( KindOfParameter kind ) throws Exception {
		double[] res = new double[getDimensionOfScope()];
		switch( kind ) {
			case ZEROS:
				break;
			case LAST:
				if( lastParams != null ) {
					return lastParams.clone();
				}
				// the current values of the functions
				System.arraycopy( classParams, 0, res, 0, numClassParams );
				fillFunctionParameters( res );
				break;
			case PLUGIN:
				double all = 0;
				double[] h = new double[cl];
				for( int c = 0; c < cl; c++ ) {
					h[c] = sumOfWeights[c] + score[c].getEss();
					all += h[c];
				}
				for( int c = 0; c < numClassParams; c++ ) {
					res[c] = Math.log( h[c] / all ) - ( freeParams ? Math.log( h[cl - 1] / all ) : 0 );
				}
				fillFunctionParameters( res );
				break;
		}
		return res;
	}

	private void fillFunctionParameters( double[] res ) throws Exception {
		for( int c = 0; c < cl; c++ ) {
			double[] p = score[c].getCurrentParameterValues();
			System.arraycopy( p, 0, res, shortcut[c], p.length );
		}
	}
}
