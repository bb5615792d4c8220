package de.beltavik.classifier.scoringFunctionBased.gendismix;

import de.beltavik.algorithms.optimization.DimensionException;
import de.beltavik.algorithms.optimization.EvaluationException;
import de.beltavik.classifier.scoringFunctionBased.SFBasedOptimizableFunction;
import de.beltavik.classifier.scoringFunctionBased.logPrior.LogPrior;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

/**
 * The log GenDisMix objective: <code>beta[0]</code> times the log conditional likelihood, plus <code>beta[1]</code>
 * times the log likelihood, plus <code>beta[2]</code> times the log prior. The joint score of a sequence x and class
 * c is <code>b_c + score_c(x)</code>, where <code>b_c</code> are the class parameters. If <code>norm</code>, the
 * value is divided by the total weight of the data.
 */
public class LogGenDisMixFunction extends SFBasedOptimizableFunction {

	private double[] beta;

	private IntList[] indices;

	private DoubleList[] partialDer;

	/**
	 * @param threads the number of threads the objective may use (it is evaluated in the calling thread)
	 * @param prior the prior, may be <code>null</code>
	 * @param beta the weights of the conditional likelihood, the likelihood and the prior
	 */
	public LogGenDisMixFunction( int threads, NormalizableScoringFunction[] score, Sample_2[] data, double[][] weights, LogPrior prior,
			double[] beta, boolean norm, boolean freeParams ) throws Exception {
		super( score, data, weights, prior, norm, freeParams );
		this.beta = beta.clone();
		indices = new IntList[cl];
		partialDer = new DoubleList[cl];
		for( int c = 0; c < cl; c++ ) {
			indices[c] = new IntList();
			partialDer[c] = new DoubleList();
		}
	}

	private double getFactor() {
		if( !norm ) {
			return 1;
		}
		double all = 0;
		for( double s : sumOfWeights ) {
			all += s;
		}
		return all > 0 ? 1d / all : 1;
	}

	private double[] getLogNorms() {
		double[] logZ = new double[cl];
		for( int c = 0; c < cl; c++ ) {
			logZ[c] = classParams[c] + score[c].getLogNormalizationConstant();
		}
		return logZ;
	}

	@Override
	public double evaluateFunction( double[] x ) throws DimensionException, EvaluationException {
		setParams( x );
		try {
			double[] s = new double[cl];
			double cll = 0, ll = 0;
			double[] logZ = beta[1] != 0 ? getLogNorms() : null;
			double logSumZ = beta[1] != 0 ? Normalisation.getLogSum( logZ ) : 0;
			for( int d = 0; d < cl; d++ ) {
				for( int n = 0; n < weights[d].length; n++ ) {
					if( weights[d][n] == 0 ) {
						continue;
					}
					Sequence seq = data[d].getElementAt( n );
					for( int c = 0; c < cl; c++ ) {
						s[c] = classParams[c] + score[c].getLogScore( seq );
					}
					if( beta[0] != 0 ) {
						cll += weights[d][n] * ( s[d] - Normalisation.getLogSum( s ) );
					}
					if( beta[1] != 0 ) {
						ll += weights[d][n] * ( s[d] - logSumZ );
					}
				}
			}
			double val = beta[0] * cll + beta[1] * ll;
			if( beta[2] != 0 && prior != null ) {
				val += beta[2] * prior.evaluateFunction( x );
			}
			double res = val * getFactor();
			if( Double.isNaN( res ) ) {
				throw new EvaluationException( "the function value is NaN", null );
			}
			return res;
		} catch( EvaluationException e ) {
			throw e;
		} catch( Exception e ) {
			throw new EvaluationException( e.getMessage(), e );
		}
	}

	@Override
	public double[] evaluateGradientOfFunction( double[] x ) throws DimensionException, EvaluationException {
		setParams( x );
		try {
			double[] grad = new double[getDimensionOfScope()];
			double[] s = new double[cl];
			double[] p = new double[cl];
			double sumW = 0;
			for( int d = 0; d < cl; d++ ) {
				for( int n = 0; n < weights[d].length; n++ ) {
					double w = weights[d][n];
					if( w == 0 ) {
						continue;
					}
					sumW += w;
					Sequence seq = data[d].getElementAt( n );
					for( int c = 0; c < cl; c++ ) {
						indices[c].clear();
						partialDer[c].clear();
						s[c] = classParams[c] + score[c].getLogScoreAndPartialDerivation( seq, indices[c], partialDer[c] );
					}
					double logSum = Normalisation.getLogSum( s );
					for( int c = 0; c < cl; c++ ) {
						// derivative of log P(d|x) with respect to the joint score of class c, plus the data term of the likelihood
						double f = beta[0] * ( ( c == d ? 1 : 0 ) - Math.exp( s[c] - logSum ) ) + ( c == d ? beta[1] : 0 );
						if( f == 0 ) {
							continue;
						}
						f *= w;
						if( c < numClassParams ) {
							grad[c] += f;
						}
						for( int i = 0; i < indices[c].length(); i++ ) {
							grad[shortcut[c] + indices[c].get( i )] += f * partialDer[c].get( i );
						}
					}
				}
			}
			if( beta[1] != 0 ) {
				// the normalization term: - sumW * log sum_c exp( b_c + logZ_c )
				double[] logZ = getLogNorms();
				double logSumZ = Normalisation.getLogSum( logZ );
				for( int c = 0; c < cl; c++ ) {
					p[c] = Math.exp( logZ[c] - logSumZ );
					if( c < numClassParams ) {
						grad[c] -= beta[1] * sumW * p[c];
					}
					double lz = score[c].getLogNormalizationConstant();
					for( int j = 0; j < score[c].getNumberOfParameters(); j++ ) {
						grad[shortcut[c] + j] -= beta[1] * sumW * p[c] * Math.exp( score[c].getLogPartialNormalizationConstant( j ) - lz );
					}
				}
			}
			if( beta[2] != 0 && prior != null ) {
				double[] h = new double[grad.length];
				prior.addGradientFor( x, h );
				for( int i = 0; i < grad.length; i++ ) {
					grad[i] += beta[2] * h[i];
				}
			}
			double fac = getFactor();
			for( int i = 0; i < grad.length; i++ ) {
				grad[i] *= fac;
			}
			return grad;
		} catch( Exception e ) {
			throw new EvaluationException( e.getMessage(), e );
		}
	}
}
