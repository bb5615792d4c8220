package de.beltavik.classifier.scoringFunctionBased.logPrior;

import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.utils.Normalisation;

/**
 * The log prior composed from the priors of the scoring functions and a Dirichlet prior on the class probabilities
 * with hyper-parameters <code>ess_c</code>, the ess of the scoring function of class c. With class parameters
 * <code>b_c</code> and log normalization constants <code>logZ_c</code> the class probabilities are
 * <code>exp(b_c+logZ_c)/sum_k exp(b_k+logZ_k)</code>, and the value is
 * <code>sum_c ( priorTerm_c + ess_c*b_c ) - (sum_c ess_c) * log sum_c exp(b_c+logZ_c)</code>.
 */
public class CompositeLogPrior extends LogPrior {

	private NormalizableScoringFunction[] funs;

	private boolean freeParams;

	public CompositeLogPrior() {
	}

	@Override
	public void set( boolean freeParams, NormalizableScoringFunction... funs ) {
		this.freeParams = freeParams;
		this.funs = funs;
	}

	private int numClassParams() {
		return freeParams ? funs.length - 1 : funs.length;
	}

	private double[] getLogJoint( double[] x, double[] ess ) {
		double[] h = new double[funs.length];
		for( int c = 0; c < funs.length; c++ ) {
			ess[c] = funs[c].getEss();
			h[c] = ( c < numClassParams() ? x[c] : 0 ) + funs[c].getLogNormalizationConstant();
		}
		return h;
	}

	@Override
	public double evaluateFunction( double[] x ) {
		double[] ess = new double[funs.length];
		double[] h = getLogJoint( x, ess );
		double val = 0, all = 0;
		for( int c = 0; c < funs.length; c++ ) {
			val += funs[c].getLogPriorTerm() + ess[c] * ( c < numClassParams() ? x[c] : 0 );
			all += ess[c];
		}
		if( all > 0 ) {
			val -= all * Normalisation.getLogSum( h );
		}
		return val;
	}

	@Override
	public void addGradientFor( double[] x, double[] grad ) throws Exception {
		double[] ess = new double[funs.length];
		double[] h = getLogJoint( x, ess );
		double all = 0;
		for( double e : ess ) {
			all += e;
		}
		double logSum = Normalisation.getLogSum( h );
		int off = numClassParams();
		for( int c = 0; c < funs.length; c++ ) {
			double p = Math.exp( h[c] - logSum );
			if( c < numClassParams() ) {
				grad[c] += ess[c] - all * p;
			}
			funs[c].addGradientOfLogPriorTerm( grad, off );
			if( all > 0 ) {
				double lz = funs[c].getLogNormalizationConstant();
				for( int j = 0; j < funs[c].getNumberOfParameters(); j++ ) {
					grad[off + j] -= all * p * Math.exp( funs[c].getLogPartialNormalizationConstant( j ) - lz );
				}
			}
			off += funs[c].getNumberOfParameters();
		}
	}

	@Override
	public CompositeLogPrior clone() throws CloneNotSupportedException {
		CompositeLogPrior clone = (CompositeLogPrior) super.clone();
		clone.funs = null;
		return clone;
	}
}
