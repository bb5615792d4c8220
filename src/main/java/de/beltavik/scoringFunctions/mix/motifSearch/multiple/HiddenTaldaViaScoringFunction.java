/*
 * Scores a sequence by summing, in log space, over every placement of this cluster's motifs that
 * the position function yields, with the flanking model covering the rest. getLogScore and
 * getLogScoreAndPartialDerivation cut the sequence at the start index and hand it to
 * getLogScoreAndGradient. That method builds flanking prefix sums and per-start motif scores, then
 * replaces each motif window's flanking score with the motif score for every position tuple. The
 * motifs array and flanking model can be shared with other instances through clone and set, so
 * parameter offsets must be recomputed whenever parameter counts change.
 */
package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

/**
 * The score of one mixture component (cluster) of a {@link HiddenMultiMotifsMixture}: the motifs the cluster uses
 * lie at hidden, non-overlapping positions drawn from the cluster's position function, the other positions are
 * scored by the flanking model, and the positions are summed out. The parameters are laid out as the motif
 * parameters (of all motifs of the mixture, in order), the flanking parameters and the parameters of the position
 * function. Motifs and flanking model are normalized, so the normalization constant is the one of the position
 * function.
 */
public class HiddenTaldaViaScoringFunction extends AbstractNormalizableScoringFunction {

	/**
	 * Indexed like the parameter layout; clone and set give several instances this same array.
	 */
	private NormalizableScoringFunction[] motifs;

	private boolean[] used;

	/**
	 * Ascending indices of the used motifs; entry k names the motif whose start is pos[k] in the
	 * iterator's tuples.
	 */
	private int[] motifIdx;

	private HMMScoringFunction flanking;

	private MultiDimGaussianLikePositionFunction posFun;

	/**
	 * Passed to every getPositionIterator call.
	 */
	private int clazz, component;

	/**
	 * Start of each motif's block; for example, motifs with 3 and 5 parameters and a flanking
	 * model with 4 give offsets 0 and 3, flankingOffset 8 and posFunOffset 12.
	 */
	private int[] motifOffsets;

	private int flankingOffset, posFunOffset;

	/**
	 * Cached log normalization constant; null means it must be recomputed.
	 */
	private Double logNorm;

	/**
	 * @param motifs all motifs of the mixture
	 * @param used the motifs of this cluster
	 * @param flanking the flanking model
	 * @param posFun the position function of the used motifs
	 * @param clazz the class of the mixture (for {@link SequenceWithPositions})
	 * @param component the index of this cluster (for {@link SequenceWithPositions})
	 */
	public HiddenTaldaViaScoringFunction( NormalizableScoringFunction[] motifs, boolean[] used, HMMScoringFunction flanking,
			MultiDimGaussianLikePositionFunction posFun, int length, int clazz, int component ) {
		super( flanking.getAlphabetContainer(), length );
		this.motifs = motifs;
		// Copied so later changes to the caller's array do not change this cluster.
		this.used = used.clone();
		this.flanking = flanking;
		this.posFun = posFun;
		this.clazz = clazz;
		this.component = component;
		// Needs motifs and flanking already assigned, because computeOffsets reads their parameter
		// counts.
		init();
	}

	public HiddenTaldaViaScoringFunction( StringBuffer xml ) throws NonParsableException {
		// Motifs, flanking and posFun stay null here and the offsets are not computed until set
		// binds the parts.
		super( xml );
	}

	private void init() {
		int n = 0;
		for( boolean u : used ) {
			if( u ) {
				n++;
			}
		}
		motifIdx = new int[n];
		// For example, used {true, false, true} gives motifIdx {0, 2}.
		for( int i = 0, k = 0; i < used.length; i++ ) {
			if( used[i] ) {
				motifIdx[k++] = i;
			}
		}
		computeOffsets();
	}

	private void computeOffsets() {
		motifOffsets = new int[motifs.length];
		int off = 0;
		for( int i = 0; i < motifs.length; i++ ) {
			motifOffsets[i] = off;
			off += motifs[i].getNumberOfParameters();
		}
		flankingOffset = off;
		posFunOffset = off + flanking.getNumberOfParameters();
	}

	/**
	 * A deep copy of <code>functions</code> bound to the given motifs, flanking model and position functions
	 * (<code>functions[k]</code> uses <code>posFuns[k]</code>).
	 */
	public static HiddenTaldaViaScoringFunction[] clone( HiddenTaldaViaScoringFunction[] functions, NormalizableScoringFunction[] motifs,
			HMMScoringFunction flanking, MultiDimGaussianLikePositionFunction[] posFuns ) throws CloneNotSupportedException {
		HiddenTaldaViaScoringFunction[] res = new HiddenTaldaViaScoringFunction[functions.length];
		for( int i = 0; i < res.length; i++ ) {
			// The shallow clone is rebound to the new parts and gets its own used and motifIdx
			// arrays; offsets follow the new motifs' parameter counts.
			res[i] = (HiddenTaldaViaScoringFunction) functions[i].clone();
			res[i].motifs = motifs;
			res[i].flanking = flanking;
			res[i].posFun = posFuns[i];
			res[i].used = functions[i].used.clone();
			res[i].motifIdx = functions[i].motifIdx.clone();
			res[i].computeOffsets();
		}
		return res;
	}

	/**
	 * Binds this function to the given parts (after reading it from XML).
	 */
	void set( NormalizableScoringFunction[] motifs, HMMScoringFunction flanking, MultiDimGaussianLikePositionFunction posFun ) {
		this.motifs = motifs;
		this.flanking = flanking;
		this.posFun = posFun;
		// The XML form holds no alphabet, so it is taken from the flanking model.
		alphabets = flanking.getAlphabetContainer();
		computeOffsets();
		logNorm = null;
	}

	/**
	 * Drops the cached normalization constant (and updates the parameter offsets).
	 */
	public void invalidateNormalization() {
		logNorm = null;
		// Also refreshes offsets, so the layout follows any change in the parameter counts of the
		// motifs or the flanking model.
		computeOffsets();
	}


	/**
	 * The log score of <code>seq</code>; if <code>grad</code> is not <code>null</code>, <code>weight</code> times the
	 * gradient is added to it, the parameters of the position function at <code>posOffset</code>.
	 */
	double getLogScoreAndGradient( Sequence seq, double[] grad, double weight, int posOffset ) {
		int len = seq.getLength();
		// f[i] is the flanking log score of positions 0 to i-1, so a window [a, a+w) scores f[a+w]
		// - f[a] in constant time.
		double[] f = new double[len + 1];
		for( int i = 0; i < len; i++ ) {
			f[i + 1] = f[i] + flanking.getLogScoreForPosition( seq, 0, i );
		}
		// Without motifs the score is the plain flanking score, and the position function is not
		// consulted.
		if( motifIdx.length == 0 ) {
			if( grad != null ) {
				for( int i = 0; i < len; i++ ) {
					flanking.addGradientForPosition( seq, 0, i, weight, grad, flankingOffset );
				}
			}
			return f[len];
		}
		double[][] ms = new double[motifIdx.length][];
		for( int k = 0; k < motifIdx.length; k++ ) {
			int w = motifs[motifIdx[k]].getLength();
			// A motif of width w has len - w + 1 starts, for example 7 when len is 10 and w is 4,
			// or none if it is longer than the sequence.
			ms[k] = new double[Math.max( 0, len - w + 1 )];
			for( int p = 0; p < ms[k].length; p++ ) {
				ms[k][p] = motifs[motifIdx[k]].getLogScore( seq, p );
			}
		}
		MultiDimGaussianLikePositionFunction.PositionIterator it = posFun.getPositionIterator( seq, clazz, component );
		DoubleList values = new DoubleList();
		// Filled only for gradients, each in step with values.
		java.util.ArrayList<short[]> positions = grad == null ? null : new java.util.ArrayList<short[]>();
		java.util.ArrayList<int[]> pfIdx = grad == null ? null : new java.util.ArrayList<int[]>();
		java.util.ArrayList<double[]> pfDer = grad == null ? null : new java.util.ArrayList<double[]>();
		IntList ti = new IntList();
		DoubleList td = new DoubleList();
		while( it.next() ) {
			// The array is a reference the iterator may reuse, hence the copy taken before storing
			// it.
			short[] pos = it.getReferenceToCurrentPositions();
			// Each tuple starts from its position log value plus the flanking score of the whole
			// sequence.
			double v = it.getCurrentValue() + f[len];
			boolean ok = true;
			for( int k = 0; k < motifIdx.length; k++ ) {
				int w = motifs[motifIdx[k]].getLength();
				// Tuples whose motif runs past the end are dropped; this also keeps the ms lookup
				// in range.
				if( pos[k] + w > len ) {
					ok = false;
					break;
				}
				// Swaps the flanking score of the window for the motif score; with pos 2 and w 3
				// it subtracts f[5] - f[2].
				v += ms[k][pos[k]] - ( f[pos[k] + w] - f[pos[k]] );
			}
			if( !ok ) {
				continue;
			}
			values.add( v );
			if( grad != null ) {
				positions.add( pos.clone() );
				ti.clear();
				td.clear();
				it.getCurrentPartialDerivation( ti, td );
				pfIdx.add( ti.toArray() );
				pfDer.add( td.toArray() );
			}
		}
		double[] vals = values.toArray();
		// No valid tuple gives a log score of negative infinity.
		double logSum = vals.length == 0 ? Double.NEGATIVE_INFINITY : Normalisation.getLogSum( vals );
		if( grad != null && vals.length > 0 ) {
			double[][] atPos = new double[motifIdx.length][];
			for( int k = 0; k < motifIdx.length; k++ ) {
				atPos[k] = new double[ms[k].length];
			}
			double[] covered = new double[len];
			for( int t = 0; t < vals.length; t++ ) {
				// Posterior probability of tuple t given the sequence.
				double post = Math.exp( vals[t] - logSum );
				if( post == 0 ) {
					continue;
				}
				short[] pos = positions.get( t );
				for( int k = 0; k < motifIdx.length; k++ ) {
					// atPos collects the posterior that motif k starts at p; covered collects the
					// posterior that a position lies inside a motif.
					atPos[k][pos[k]] += post;
					int w = motifs[motifIdx[k]].getLength();
					for( int i = pos[k]; i < pos[k] + w; i++ ) {
						covered[i] += post;
					}
				}
				int[] pi = pfIdx.get( t );
				double[] pd = pfDer.get( t );
				for( int j = 0; j < pi.length; j++ ) {
					// Position function derivatives are weighted by the posterior and shifted by
					// posOffset.
					grad[posOffset + pi[j]] += weight * post * pd[j];
				}
			}
			for( int i = 0; i < len; i++ ) {
				double q = 1 - covered[i];
				// The flanking gradient at a position is weighted by the probability that no motif
				// covers it; tiny weights are skipped.
				if( q > 1E-12 ) {
					flanking.addGradientForPosition( seq, 0, i, weight * q, grad, flankingOffset );
				}
			}
			for( int k = 0; k < motifIdx.length; k++ ) {
				NormalizableScoringFunction m = motifs[motifIdx[k]];
				// Motif gradients go to the block of that motif among all motifs, not only the
				// used ones.
				int off = motifOffsets[motifIdx[k]];
				for( int p = 0; p < atPos[k].length; p++ ) {
					if( atPos[k][p] > 1E-12 ) {
						ti.clear();
						td.clear();
						m.getLogScoreAndPartialDerivation( seq, p, ti, td );
						for( int j = 0; j < ti.length(); j++ ) {
							grad[off + ti.get( j )] += weight * atPos[k][p] * td.get( j );
						}
					}
				}
			}
		}
		return logSum;
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		seq = HiddenMultiMotifsMixture.getPart( seq, start );
		return getLogScoreAndGradient( seq, null, 0, 0 );
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		seq = HiddenMultiMotifsMixture.getPart( seq, start );
		double[] grad = new double[getNumberOfParameters()];
		// Weight 1 and posFunOffset place the position-function derivatives in this function's own
		// layout.
		double val = getLogScoreAndGradient( seq, grad, 1, posFunOffset );
		for( int i = 0; i < grad.length; i++ ) {
			// Only nonzero entries are reported, giving a sparse gradient.
			if( grad[i] != 0 ) {
				indices.add( i );
				partialDer.add( grad[i] );
			}
		}
		return val;
	}

	@Override
	public int getNumberOfParameters() {
		return posFunOffset + ( posFun == null ? 0 : posFun.getNumberOfParameters() );
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] res = new double[getNumberOfParameters()];
		for( int i = 0; i < motifs.length; i++ ) {
			// Each component's values are copied into its block at the offsets from
			// computeOffsets.
			System.arraycopy( motifs[i].getCurrentParameterValues(), 0, res, motifOffsets[i], motifs[i].getNumberOfParameters() );
		}
		System.arraycopy( flanking.getCurrentParameterValues(), 0, res, flankingOffset, flanking.getNumberOfParameters() );
		if( posFun != null ) {
			System.arraycopy( posFun.getCurrentParameterValues(), 0, res, posFunOffset, posFun.getNumberOfParameters() );
		}
		return res;
	}

	@Override
	public void setParameters( double[] params, int start ) {
		for( int i = 0; i < motifs.length; i++ ) {
			motifs[i].setParameters( params, start + motifOffsets[i] );
		}
		flanking.setParameters( params, start + flankingOffset );
		if( posFun != null ) {
			posFun.setParameters( params, start + posFunOffset );
		}
		// New parameters can change the position function, so the cached constant is dropped.
		logNorm = null;
	}

	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		// Only the position function is initialized here; motifs and flanking keep their values.
		if( posFun != null ) {
			posFun.initializeFunction( index, freeParams, data, weights );
		}
		logNorm = null;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		if( posFun != null ) {
			posFun.initializeFunctionRandomly( freeParams );
		}
		logNorm = null;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public double getLogNormalizationConstant() {
		// With SUM_OVER_POSITIONS normalization the constant is 0 in log space.
		if( posFun == null || posFun.getLLNormalization() == MultiDimGaussianLikePositionFunction.SUM_OVER_POSITIONS ) {
			return 0;
		}
		if( logNorm == null ) {
			DoubleList v = new DoubleList();
			// A null sequence makes the iterator enumerate tuples with no sequence; their log
			// values are summed and cached.
			MultiDimGaussianLikePositionFunction.PositionIterator it = posFun.getPositionIterator( null, clazz, component );
			while( it.next() ) {
				v.add( it.getCurrentValue() );
			}
			logNorm = Normalisation.getLogSum( v.toArray() );
		}
		return logNorm;
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) {
		// Only position-function parameters can change the constant; all others give log 0, that
		// is negative infinity.
		if( posFun == null || parameterIndex < posFunOffset
				|| posFun.getLLNormalization() == MultiDimGaussianLikePositionFunction.SUM_OVER_POSITIONS ) {
			return Double.NEGATIVE_INFINITY;
		}
		double s = 0;
		IntList ti = new IntList();
		DoubleList td = new DoubleList();
		MultiDimGaussianLikePositionFunction.PositionIterator it = posFun.getPositionIterator( null, clazz, component );
		while( it.next() ) {
			ti.clear();
			td.clear();
			it.getCurrentPartialDerivation( ti, td );
			for( int j = 0; j < ti.length(); j++ ) {
				// The global index is turned into the position function's local index; the sum
				// runs over exp of each tuple's log value times its partial derivative.
				if( ti.get( j ) == parameterIndex - posFunOffset ) {
					s += Math.exp( it.getCurrentValue() ) * td.get( j );
				}
			}
		}
		return Math.log( s );
	}

	@Override
	public double getEss() {
		return 0;
	}

	@Override
	public double getLogPriorTerm() {
		return 0;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) {
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		// Offsets grow with i, so scanning down finds the block holding index; with offsets 0 and
		// 3 and flankingOffset 8, index 5 maps to motif 1, local index 2.
		for( int i = motifs.length - 1; i >= 0; i-- ) {
			if( index >= motifOffsets[i] && index < flankingOffset ) {
				return motifs[i].getSizeOfEventSpaceForRandomVariablesOfParameter( index - motifOffsets[i] );
			}
		}
		if( index < posFunOffset ) {
			return flanking.getSizeOfEventSpaceForRandomVariablesOfParameter( index - flankingOffset );
		}
		return posFun.getSizeOfEventSpaceForRandomVariablesOfParameter( index - posFunOffset );
	}

	@Override
	public String getInstanceName() {
		return "HiddenTaldaVia";
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		// Only the structure is written; the parts and their parameters are bound again through
		// set.
		XMLParser.appendObjectWithTags( xml, length, "length" );
		XMLParser.appendObjectWithTags( xml, used, "used" );
		XMLParser.appendObjectWithTags( xml, clazz, "clazz" );
		XMLParser.appendObjectWithTags( xml, component, "component" );
		XMLParser.addTags( xml, "HiddenTaldaViaScoringFunction" );
		return xml;
	}

	/**
	 * Reads the structure; the parts are bound by the mixture.
	 */
	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "HiddenTaldaViaScoringFunction" );
		length = XMLParser.extractObjectForTags( xml, "length", int.class );
		used = XMLParser.extractObjectForTags( xml, "used", boolean[].class );
		clazz = XMLParser.extractObjectForTags( xml, "clazz", int.class );
		component = XMLParser.extractObjectForTags( xml, "component", int.class );
		// Rebuilds motifIdx as init does; offsets wait for set, since the parts are not known yet.
		int n = 0;
		for( boolean u : used ) {
			if( u ) {
				n++;
			}
		}
		motifIdx = new int[n];
		for( int i = 0, k = 0; i < used.length; i++ ) {
			if( used[i] ) {
				motifIdx[k++] = i;
			}
		}
	}
}
