package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;

/**
 * The position function of one mixture component whose parameters are those of the motifs it uses in one shared
 * {@link MultiDimGaussianLikePositionFunction}. {@link #setParameters(double[], int)} with <code>null</code>
 * re-reads the values from the shared function. The prior lies on the shared function only.
 */
public class SharedParMultiDimGaussianLikePositionFunction extends MultiDimGaussianLikePositionFunction {

	private MultiDimGaussianLikePositionFunction allPosFun;

	/**
	 * The indices of the motifs of the shared function that this function uses.
	 */
	private int[] idx;

	public SharedParMultiDimGaussianLikePositionFunction( MultiDimGaussianLikePositionFunction allPosFun, StringBuffer xml ) throws NonParsableException {
		super( xml );
		this.allPosFun = allPosFun;
	}

	/**
	 * @param allPosFun the shared function
	 * @param used which motifs of the shared function this function uses
	 */
	public SharedParMultiDimGaussianLikePositionFunction( MultiDimGaussianLikePositionFunction allPosFun, boolean[] used, double[] priorPrecisions,
			double[] priorMeans, double alpha, double gamma, int[] w, short length, double ess, double lowScoringThreshold, int llNormalization,
			int normalizationConstant, boolean[] optimizeMotifs ) {
		super( priorPrecisions, priorMeans, alpha, gamma, w, length, ess, lowScoringThreshold, llNormalization, normalizationConstant,
				select( used, optimizeMotifs ), allPosFun.priorMixProb );
		this.allPosFun = allPosFun;
		int n = 0;
		for( boolean u : used ) {
			if( u ) {
				n++;
			}
		}
		idx = new int[n];
		for( int i = 0, k = 0; i < used.length; i++ ) {
			if( used[i] ) {
				idx[k++] = i;
			}
		}
	}

	private static boolean[] select( boolean[] used, boolean[] optimizeMotifs ) {
		int n = 0;
		for( boolean u : used ) {
			if( u ) {
				n++;
			}
		}
		boolean[] res = new boolean[n];
		for( int i = 0, k = 0; i < used.length; i++ ) {
			if( used[i] ) {
				res[k++] = optimizeMotifs == null || optimizeMotifs[i];
			}
		}
		return res;
	}

	/**
	 * A copy bound to the shared function <code>newShared</code>.
	 */
	public SharedParMultiDimGaussianLikePositionFunction clone( MultiDimGaussianLikePositionFunction newShared ) throws CloneNotSupportedException {
		SharedParMultiDimGaussianLikePositionFunction clone = (SharedParMultiDimGaussianLikePositionFunction) super.clone();
		clone.allPosFun = newShared;
		clone.idx = idx.clone();
		return clone;
	}

	/**
	 * The index of a local parameter in the parameters of the shared function.
	 */
	private int getSharedIndex( int local ) {
		int d = idx.length, all = allPosFun.getNumberOfMotifs();
		if( local < d ) {
			return idx[local];
		}
		if( local < 2 * d ) {
			return all + idx[local - d];
		}
		int c = local - 2 * d;
		if( c < d * ( d - 1 ) / 2 ) {
			// the lower triangle row by row: find (i,j), j < i
			int i = 1;
			while( c >= i ) {
				c -= i;
				i++;
			}
			int gi = idx[i], gj = idx[c];
			return 2 * all + gi * ( gi - 1 ) / 2 + gj;
		}
		return 2 * all + all * ( all - 1 ) / 2;
	}

	/**
	 * Writes the shared indices (plus <code>sharedOffset</code>) of the parameters of this function into
	 * <code>indexMap[off...]</code>.
	 */
	public void insertOriginalParameterIdx( int off, int sharedOffset, int[] indexMap ) {
		for( int i = 0; i < getNumberOfParameters(); i++ ) {
			indexMap[off + i] = sharedOffset + getSharedIndex( i );
		}
	}

	@Override
	public void setParameters( double[] params, int start ) {
		if( params != null ) {
			super.setParameters( params, start );
			return;
		}
		double[] all;
		try {
			all = allPosFun.getCurrentParameterValues();
		} catch( Exception e ) {
			throw new RuntimeException( e );
		}
		if( all.length == 0 ) {
			return;
		}
		double[] local = new double[getNumberOfParameters()];
		for( int i = 0; i < local.length; i++ ) {
			local[i] = all[getSharedIndex( i )];
		}
		for( int i = 0; i < corrMatrix.getRowDimension(); i++ ) {
			corrMatrix.set( i, i, 1 );
		}
		boolean[] opt = optimize;
		optimize = new boolean[opt.length];
		java.util.Arrays.fill( optimize, true );
		super.setParameters( local, 0 );
		optimize = opt;
	}

	@Override
	public void initializeFunction( int index, boolean freeParams, de.beltavik.data.Sample_2[] data, double[][] weights ) {
		setParameters( null, 0 );
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) {
		setParameters( null, 0 );
	}

	@Override
	public double getLogPriorTerm() {
		return 0;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) {
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = super.toXML();
		XMLParser.appendObjectWithTags( xml, idx, "sharedIdx" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer rep ) throws NonParsableException {
		idx = XMLParser.extractObjectForTags( rep, "sharedIdx", int[].class );
		super.fromXML( rep );
	}
}
