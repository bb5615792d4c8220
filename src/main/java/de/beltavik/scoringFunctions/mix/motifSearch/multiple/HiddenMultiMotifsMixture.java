/*
 * Scores a whole sequence, from start on, as a log mixture over clusters given by the rows of
 * used. Rows with motifs are scored by a HiddenTaldaViaScoringFunction that shares the motif and
 * flanking objects and owns one position function. A row without motifs is scored by the flanking
 * model alone. All parameters form one flat vector: motifs, flanking, position functions, then
 * mixture weights. Offsets are recomputed from the current parameter counts, so they move when
 * modifyMotif changes a motif length. functionOfRow links rows to functions and posFuns, and
 * createFunctions must run after posFuns exists. The mutators invalidate each cluster's
 * normalization after changes.
 */
package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import java.util.Arrays;

import de.beltavik.NonParsableException;
import de.beltavik.WrongAlphabetException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.MutableMarkovModelScoringFunction;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.scoringFunctions.mix.StrandScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

/**
 * A mixture over clusters of sequences: row r of <code>used</code> lists the motifs that occur (at hidden positions)
 * in the sequences of cluster r; a row without motifs is the cluster of sequences scored by the flanking model alone.
 * Each cluster with motifs is a {@link HiddenTaldaViaScoringFunction} with its own position function. The
 * parameters are laid out as the parameters of the motifs (in order), of the flanking model, of the position
 * functions (one block per cluster with motifs) and the mixture weights (one per row of <code>used</code>, from
 * {@link #getMixIndex()}); the probability of row r is <code>exp(w_r)/sum exp(w)</code>.
 */
public class HiddenMultiMotifsMixture extends AbstractNormalizableScoringFunction {

	/**
	 * Clones of the given motifs; createFunctions passes this same array to every cluster
	 * function, so a change to one motif reaches all clusters using it.
	 */
	protected NormalizableScoringFunction[] motifs;

	/**
	 * One clone, shared by every cluster function and by the flanking-only row.
	 */
	protected HMMScoringFunction flanking;

	/**
	 * The position functions of the clusters with motifs.
	 */
	protected MultiDimGaussianLikePositionFunction[] posFuns;

	/**
	 * The clusters with motifs; <code>functions[k]</code> uses <code>posFuns[k]</code>.
	 */
	protected HiddenTaldaViaScoringFunction[] functions;

	/**
	 * The index of the function of each row of <code>used</code>, -1 for the cluster of the flanking model alone.
	 */
	protected int[] functionOfRow;

	/**
	 * Row r defines cluster r; the number of rows equals the number of mixture weights.
	 */
	protected boolean[][] used;

	/**
	 * Unnormalized log weights, one per row; getLogMixProbs turns them into log probabilities.
	 */
	protected double[] mixtureWeights;

	/**
	 * Starts the mixture weights as their logs, enters the prior with ess, and scales alpha, gamma
	 * and ess for each row's position function.
	 */
	protected double[] priorMixtureProbs;

	/**
	 * True when at least one row of used has no motif.
	 */
	protected boolean useFlankingAlone;

	/**
	 * Motifs flagged false are not initialized or set by setParameters, and their gradient entries
	 * are zeroed.
	 */
	protected boolean[] optimizeMotifs;

	protected boolean initializeFlanking;

	protected boolean initializeMe;

	protected double alpha, gamma, ess, priorMixProb;

	protected int normalizationOfPositionFunction, normalizationConstantOfPositionFunction;

	/**
	 * Passed unchanged to each cluster function.
	 */
	protected int clazz;

	public HiddenMultiMotifsMixture( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	public HiddenMultiMotifsMixture( NormalizableScoringFunction[] motifs, HMMScoringFunction flanking, double[] priorMixtureProbs, double[] priorMeans,
			double[] priorPrecisions, boolean[][] used, double ess, double alpha, double gamma, double priorMixProb, int length,
			int normalizationOfPositionFunction, int normalizationConstantOfPositionFunction, int clazz ) throws Exception {
		// Defaults: every motif is optimized and the flanking model is initialized.
		this( motifs, flanking, priorMixtureProbs, priorMeans, priorPrecisions, used, ess, alpha, gamma, priorMixProb, length,
				normalizationOfPositionFunction, normalizationConstantOfPositionFunction, clazz, null, true );
	}

	/**
	 * @param motifs the motifs
	 * @param flanking the flanking model
	 * @param priorMixtureProbs the prior probabilities of the rows of <code>used</code>
	 * @param priorMeans the prior means of the motif positions
	 * @param priorPrecisions the prior precisions of the motif positions
	 * @param used <code>used[r][m]</code>: motif m occurs in the sequences of cluster r
	 * @param ess the equivalent sample size
	 * @param alpha the hyper-parameter of the precisions
	 * @param gamma the hyper-parameter of the means
	 * @param priorMixProb the prior probability of the Gaussian part of the position functions
	 * @param length the length of the sequences
	 * @param normalizationOfPositionFunction the normalization of the log likelihood of the position functions
	 * @param normalizationConstantOfPositionFunction the normalization constant of the position functions
	 * @param clazz the class of this function
	 * @param optimizeMotifs which motifs are optimized (<code>null</code>: all)
	 * @param initializeFlanking whether the flanking model is initialized with the function
	 */
	public HiddenMultiMotifsMixture( NormalizableScoringFunction[] motifs, HMMScoringFunction flanking, double[] priorMixtureProbs, double[] priorMeans,
			double[] priorPrecisions, boolean[][] used, double ess, double alpha, double gamma, double priorMixProb, int length,
			int normalizationOfPositionFunction, int normalizationConstantOfPositionFunction, int clazz, boolean[] optimizeMotifs,
			boolean initializeFlanking ) throws Exception {
		super( flanking.getAlphabetContainer(), length );
		this.motifs = new NormalizableScoringFunction[motifs.length];
		for( int i = 0; i < motifs.length; i++ ) {
			this.motifs[i] = (NormalizableScoringFunction) motifs[i].clone();
		}
		this.flanking = flanking.clone();
		this.priorMixtureProbs = priorMixtureProbs.clone();
		this.used = new boolean[used.length][];
		for( int i = 0; i < used.length; i++ ) {
			this.used[i] = used[i].clone();
		}
		this.ess = ess;
		this.alpha = alpha;
		this.gamma = gamma;
		this.priorMixProb = priorMixProb;
		this.normalizationOfPositionFunction = normalizationOfPositionFunction;
		this.normalizationConstantOfPositionFunction = normalizationConstantOfPositionFunction;
		this.clazz = clazz;
		// A null optimizeMotifs becomes all true before it is copied.
		if( optimizeMotifs == null ) {
			optimizeMotifs = new boolean[motifs.length];
			Arrays.fill( optimizeMotifs, true );
		}
		this.optimizeMotifs = optimizeMotifs.clone();
		this.initializeFlanking = initializeFlanking;
		this.initializeMe = true;
		// dims[r] counts the motifs of row r and num the rows with motifs; for rows
		// {t,t},{f,t},{f,f} that is dims {2,1,0}, num 2 and useFlankingAlone true.
		int[] dims = new int[used.length];
		int num = 0;
		for( int r = 0; r < used.length; r++ ) {
			for( boolean u : used[r] ) {
				if( u ) {
					dims[r]++;
				}
			}
			if( dims[r] > 0 ) {
				num++;
			} else {
				useFlankingAlone = true;
			}
		}
		// Needs this.motifs and this.optimizeMotifs set first; createFunctions in turn needs
		// posFuns.
		createPosFunsForUsed( this.used, num, dims, priorMeans, priorPrecisions, priorMixProb );
		createFunctions();
		mixtureWeights = new double[used.length];
		for( int r = 0; r < used.length; r++ ) {
			// A prior probability of 0 gives a weight of negative infinity.
			mixtureWeights[r] = Math.log( priorMixtureProbs[r] );
		}
	}

	private void createFunctions() {
		functionOfRow = new int[used.length];
		functions = new HiddenTaldaViaScoringFunction[posFuns.length];
		// k counts rows with motifs in row order, the same order createPosFunsForUsed uses, so
		// functions[k] pairs with posFuns[k].
		for( int r = 0, k = 0; r < used.length; r++ ) {
			boolean any = false;
			for( boolean u : used[r] ) {
				any |= u;
			}
			if( any ) {
				functions[k] = new HiddenTaldaViaScoringFunction( motifs, used[r], flanking, posFuns[k], length, clazz, k );
				functionOfRow[r] = k++;
			} else {
				functionOfRow[r] = -1;
			}
		}
	}

	/**
	 * Creates one position function for each cluster with motifs (<code>dims[r]</code> is the number of motifs of row
	 * r, <code>num</code> the number of rows with motifs).
	 */
	protected void createPosFunsForUsed( boolean[][] used, int num, int[] dims, double[] priorMeans, double[] priorPrecisions, double priorMixProb ) {
		posFuns = new MultiDimGaussianLikePositionFunction[num];
		num = 0;
		for( int i = 0; i < used.length; i++ ) {
			if( dims[i] > 0 ) {
				double[] m = new double[dims[i]], p = new double[dims[i]];
				int[] w = new int[dims[i]];
				boolean[] opt = new boolean[dims[i]];
				// k is the local index of a motif within this row; means, precisions, widths and
				// optimize flags are copied in global motif order.
				for( int j = 0, k = 0; j < used[i].length; j++ ) {
					if( used[i][j] ) {
						m[k] = priorMeans[j];
						p[k] = priorPrecisions[j];
						w[k] = motifs[j].getLength();
						opt[k] = optimizeMotifs[j];
						k++;
					}
				}
				// alpha, gamma and ess are each scaled by this row's prior probability.
				posFuns[num++] = new MultiDimGaussianLikePositionFunction( p, m, alpha * priorMixtureProbs[i], gamma * priorMixtureProbs[i], w,
						(short) length, ess * priorMixtureProbs[i], -500, normalizationOfPositionFunction, normalizationConstantOfPositionFunction,
						opt, priorMixProb );
			}
		}
	}

	/**
	 * All combinations of <code>numMotifs</code> motifs, from all motifs to none: row r uses motif j if bit j of
	 * <code>2^numMotifs-1-r</code> is set (for two motifs: both, motif 1, motif 0, none).
	 */
	public static boolean[][] getUsedForAllCombinations( int numMotifs ) {
		int n = 1 << numMotifs;
		boolean[][] used = new boolean[n][numMotifs];
		for( int r = 0; r < n; r++ ) {
			// The bits of n-1-r select the motifs, so row 0 uses every motif and the last row uses
			// none.
			int bits = n - 1 - r;
			for( int j = 0; j < numMotifs; j++ ) {
				used[r][j] = ( ( bits >> j ) & 1 ) == 1;
			}
		}
		return used;
	}

	/**
	 * The probability of each row: the product of <code>motifProbs[j]</code> for the used and
	 * <code>1-motifProbs[j]</code> for the unused motifs.
	 */
	public static double[] getMixtureProbsForMotifProbs( boolean[][] used, double[] motifProbs ) {
		double[] p = new double[used.length];
		for( int r = 0; r < used.length; r++ ) {
			p[r] = 1;
			for( int j = 0; j < motifProbs.length; j++ ) {
				// For used row {t,f} and motifProbs {0.6,0.3}, this gives 0.6*0.7 = 0.42; over all
				// combination rows the results sum to 1.
				p[r] *= used[r][j] ? motifProbs[j] : 1 - motifProbs[j];
			}
		}
		return p;
	}

	@Override
	public HiddenMultiMotifsMixture clone() throws CloneNotSupportedException {
		HiddenMultiMotifsMixture clone = (HiddenMultiMotifsMixture) super.clone();
		clone.motifs = new NormalizableScoringFunction[motifs.length];
		for( int i = 0; i < motifs.length; i++ ) {
			clone.motifs[i] = (NormalizableScoringFunction) motifs[i].clone();
		}
		clone.flanking = flanking.clone();
		clone.posFuns = new MultiDimGaussianLikePositionFunction[posFuns.length];
		for( int i = 0; i < posFuns.length; i++ ) {
			clone.posFuns[i] = posFuns[i].clone();
		}
		// The cluster functions are rebuilt with the clone's own motifs, flanking model and
		// position functions.
		clone.functions = HiddenTaldaViaScoringFunction.clone( functions, clone.motifs, clone.flanking, clone.posFuns );
		clone.functionOfRow = functionOfRow.clone();
		clone.used = new boolean[used.length][];
		for( int i = 0; i < used.length; i++ ) {
			clone.used[i] = used[i].clone();
		}
		clone.mixtureWeights = mixtureWeights.clone();
		clone.priorMixtureProbs = priorMixtureProbs.clone();
		clone.optimizeMotifs = optimizeMotifs.clone();
		return clone;
	}

	public int getNumberOfMotifs() {
		return motifs.length;
	}

	public int getMotifLength( int motif ) {
		return motifs[motif].getLength();
	}

	public NormalizableScoringFunction getMotif( int motif ) {
		// Returns the internal object itself, which every cluster using it shares.
		return motifs[motif];
	}

	/**
	 * The flanking model.
	 */
	public HMMScoringFunction getFlankingModel() {
		return flanking;
	}

	public MultiDimGaussianLikePositionFunction getPosFun( int index ) {
		return posFuns[index];
	}

	/**
	 * The first index and the index after the last one of the parameters of the motif.
	 */
	public int[] getIndexesOfParametersForMotif( int motif ) {
		// Adds the parameter counts of the preceding motifs; for counts 12 and 8, motif 1 gives
		// [12, 20).
		int start = 0;
		for( int i = 0; i < motif; i++ ) {
			start += motifs[i].getNumberOfParameters();
		}
		return new int[]{ start, start + motifs[motif].getNumberOfParameters() };
	}

	private int getPosFunStart() {
		// The position-function blocks start after all motifs and the flanking model.
		int start = flanking.getNumberOfParameters();
		for( NormalizableScoringFunction m : motifs ) {
			start += m.getNumberOfParameters();
		}
		return start;
	}

	/**
	 * The first index and the index after the last one of the parameters of the position function of cluster
	 * <code>index</code>.
	 */
	public int[] getIndexesOfParametersForPositionFunction( int index ) {
		return getPosFunRange( index );
	}

	private int[] getPosFunRange( int index ) {
		int start = getPosFunStart();
		for( int i = 0; i < index; i++ ) {
			start += posFuns[i].getNumberOfParameters();
		}
		return new int[]{ start, start + posFuns[index].getNumberOfParameters() };
	}

	/**
	 * The index of the first mixture weight.
	 */
	public int getMixIndex() {
		int start = getPosFunStart();
		for( MultiDimGaussianLikePositionFunction p : posFuns ) {
			start += p.getNumberOfParameters();
		}
		return start;
	}

	@Override
	public int getNumberOfParameters() {
		return getMixIndex() + mixtureWeights.length;
	}

	private int getNumberOfAllParameters() {
		return getMixIndex() + mixtureWeights.length;
	}

	private double[] getLogMixProbs() {
		// Log softmax: a constant added to every weight leaves the result unchanged; weights log
		// .5, log .25, log .25 give back those probabilities.
		double ls = Normalisation.getLogSum( mixtureWeights );
		double[] res = new double[mixtureWeights.length];
		for( int r = 0; r < res.length; r++ ) {
			res[r] = mixtureWeights[r] - ls;
		}
		return res;
	}

	/**
	 * The part of <code>seq</code> from <code>start</code> on; the clusters score whole sequences.
	 */
	static Sequence getPart( Sequence seq, int start ) {
		try {
			// The rest of the sequence from start is scored in full, not a window of this.length;
			// start 0 returns the sequence itself.
			return start == 0 ? seq : seq.getSubSequence( start, seq.getLength() - start );
		} catch( WrongAlphabetException e ) {
			throw new RuntimeException( e );
		}
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		seq = getPart( seq, start );
		double[] lp = getLogMixProbs();
		double[] v = new double[used.length];
		for( int r = 0; r < used.length; r++ ) {
			// A row with function index -1 is scored by the flanking model alone.
			v[r] = lp[r] + ( functionOfRow[r] < 0 ? flanking.getLogScore( seq, 0 ) : functions[functionOfRow[r]].getLogScore( seq, 0 ) );
		}
		return Normalisation.getLogSum( v );
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		seq = getPart( seq, start );
		int n = getNumberOfAllParameters(), mix = getMixIndex();
		double[] lp = getLogMixProbs();
		double[] v = new double[used.length];
		// A dense gradient per row, because the weighting by each row's posterior is only known
		// once all rows are scored.
		double[][] g = new double[used.length][n];
		for( int r = 0; r < used.length; r++ ) {
			int k = functionOfRow[r];
			if( k < 0 ) {
				IntList ti = new IntList();
				DoubleList td = new DoubleList();
				v[r] = lp[r] + flanking.getLogScoreAndPartialDerivation( seq, 0, ti, td );
				// This offset is the start of the flanking block (the sum of the motif parameter
				// counts), which converts the flanking model's local indices to global ones.
				int off = getPosFunStart() - flanking.getNumberOfParameters();
				for( int j = 0; j < ti.length(); j++ ) {
					g[r][off + ti.get( j )] += td.get( j );
				}
			} else {
				// The cluster adds its gradient into g[r] with factor 1, given the global start of
				// its position-function block.
				v[r] = lp[r] + functions[k].getLogScoreAndGradient( seq, g[r], 1, getPosFunRange( k )[0] );
			}
		}
		double all = Normalisation.getLogSum( v );
		double[] grad = new double[n];
		for( int r = 0; r < used.length; r++ ) {
			// The posterior probability of row r for this sequence.
			double post = Math.exp( v[r] - all );
			for( int j = 0; j < mix; j++ ) {
				grad[j] += post * g[r][j];
			}
			// The derivative of the log mixture by w_r is post_r - p_r; for example a posterior of
			// 0.8 with a prior-weight probability of 0.5 gives 0.3.
			grad[mix + r] += post - Math.exp( lp[r] );
		}
		// Fixed motifs get zero gradient; setParameters also skips them.
		for( int m = 0; m < motifs.length; m++ ) {
			if( !optimizeMotifs[m] ) {
				int[] idx = getIndexesOfParametersForMotif( m );
				Arrays.fill( grad, idx[0], idx[1], 0 );
			}
		}
		// Only nonzero entries are reported, so an exactly zero derivative is left out.
		for( int j = 0; j < n; j++ ) {
			if( grad[j] != 0 ) {
				indices.add( j );
				partialDer.add( grad[j] );
			}
		}
		return all;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] res = new double[getNumberOfAllParameters()];
		int off = 0;
		for( NormalizableScoringFunction m : motifs ) {
			// This order must match setParameters and the index helpers.
			System.arraycopy( m.getCurrentParameterValues(), 0, res, off, m.getNumberOfParameters() );
			off += m.getNumberOfParameters();
		}
		System.arraycopy( flanking.getCurrentParameterValues(), 0, res, off, flanking.getNumberOfParameters() );
		off += flanking.getNumberOfParameters();
		for( MultiDimGaussianLikePositionFunction p : posFuns ) {
			System.arraycopy( p.getCurrentParameterValues(), 0, res, off, p.getNumberOfParameters() );
			off += p.getNumberOfParameters();
		}
		System.arraycopy( mixtureWeights, 0, res, off, mixtureWeights.length );
		return res;
	}

	@Override
	public void setParameters( double[] params, int start ) {
		int off = start;
		for( int i = 0; i < motifs.length; i++ ) {
			// A fixed motif keeps its values, but the offset still advances, so the vector always
			// has slots for every motif.
			if( optimizeMotifs[i] ) {
				motifs[i].setParameters( params, off );
			}
			off += motifs[i].getNumberOfParameters();
		}
		flanking.setParameters( params, off );
		off += flanking.getNumberOfParameters();
		for( MultiDimGaussianLikePositionFunction p : posFuns ) {
			p.setParameters( params, off );
			off += p.getNumberOfParameters();
		}
		// The weights are copied unnormalized; getLogMixProbs normalizes them when read.
		System.arraycopy( params, off, mixtureWeights, 0, mixtureWeights.length );
		// Each cluster's normalization is invalidated after parameters change.
		for( HiddenTaldaViaScoringFunction f : functions ) {
			f.invalidateNormalization();
		}
	}

	/**
	 * Sets the first k-1 motifs and the flanking model from the parameters <code>oldPars</code> of a mixture with one
	 * motif less.
	 */
	public void setParametersFromKMinusOneMotifs( double[] oldPars, boolean[][] usedOld ) {
		// In the old layout, the first motifs.length-1 motifs are followed directly by the
		// flanking model; position functions and mixture weights stay as they are.
		int off = 0;
		for( int i = 0; i < motifs.length - 1; i++ ) {
			motifs[i].setParameters( oldPars, off );
			off += motifs[i].getNumberOfParameters();
		}
		flanking.setParameters( oldPars, off );
		for( HiddenTaldaViaScoringFunction f : functions ) {
			f.invalidateNormalization();
		}
	}

	/**
	 * Sets mean, precision and correlations of motif <code>idx</code> in all position functions using it.
	 */
	public void setPositionParameters( int idx, double mean, double precision, double[] corr ) {
		for( int r = 0; r < used.length; r++ ) {
			int k = functionOfRow[r];
			if( k >= 0 && used[r][idx] ) {
				// local is the number of used motifs before idx in this row, which is idx's index
				// within the row's position function.
				int local = 0;
				for( int j = 0; j < idx; j++ ) {
					if( used[r][j] ) {
						local++;
					}
				}
				double[] c = new double[local];
				for( int j = 0, l = 0; j < idx; j++ ) {
					if( used[r][j] ) {
						// corr is indexed by global motif number; a null corr gives zeros.
						c[l++] = corr == null ? 0 : corr[j];
					}
				}
				posFuns[k].setParameters( local, mean, precision, c, 0.5 );
			}
		}
	}

	/**
	 * Sets the means, precisions and correlations of all position functions.
	 */
	public void fillPosFunsWithPredefinedMeansAndPrecisions( double[] means, double[] precisions, double[][] corr ) throws Exception {
		for( int r = 0; r < used.length; r++ ) {
			int k = functionOfRow[r];
			if( k < 0 ) {
				continue;
			}
			// idx maps local positions in this row's position function to global motif numbers.
			int[] idx = new int[posFuns[k].getNumberOfMotifs()];
			for( int j = 0, l = 0; j < used[r].length; j++ ) {
				if( used[r][j] ) {
					idx[l++] = j;
				}
			}
			double[] pars = posFuns[k].getCurrentParameterValues();
			// The parameters are read as d means, d precisions, the correlations of each motif
			// with the earlier ones row by row, then one logit; for d=2 that is means 0-1,
			// precisions 2-3, correlation 4 and logit 5.
			int d = idx.length, off = 2 * d;
			for( int i = 0; i < d; i++ ) {
				pars[i] = means[idx[i]];
				pars[d + i] = precisions[idx[i]];
				for( int j = 0; j < i; j++ ) {
					pars[off++] = corr[idx[i]][idx[j]];
				}
			}
			// The logit of priorMixProb; 0.5 gives 0.
			pars[off] = Math.log( priorMixProb / ( 1 - priorMixProb ) );
			posFuns[k].setParameters( pars, 0 );
		}
	}

	/**
	 * Sets which motifs are optimized and whether the flanking model is initialized.
	 */
	public void setOptimizeMotifs( boolean[] optimizeMotifs, boolean initializeFlanking ) {
		this.optimizeMotifs = optimizeMotifs.clone();
		this.initializeFlanking = initializeFlanking;
		for( int r = 0; r < used.length; r++ ) {
			int k = functionOfRow[r];
			if( k >= 0 ) {
				// The row's optimize flags in local order.
				boolean[] opt = new boolean[posFuns[k].getNumberOfMotifs()];
				for( int j = 0, l = 0; j < used[r].length; j++ ) {
					if( used[r][j] ) {
						opt[l++] = optimizeMotifs[j];
					}
				}
				posFuns[k].setOptimize( opt );
			}
		}
	}

	/**
	 * Changes motif <code>motif</code> to the positions <code>[offsetLeft, length+offsetRight)</code> of the old
	 * motif (see {@link MutableMarkovModelScoringFunction#modify(int, int)}) and updates the motif lengths of the
	 * position functions.
	 * 
	 * @return <code>true</code> if the motif was changed
	 */
	public boolean modifyMotif( int motif, int offsetLeft, int offsetRight ) {
		boolean changed;
		// StrandScoringFunction is checked first, because its modify forwards to the motif it
		// wraps.
		if( motifs[motif] instanceof StrandScoringFunction ) {
			changed = ( (StrandScoringFunction) motifs[motif] ).modify( offsetLeft, offsetRight );
		} else if( motifs[motif] instanceof MutableMarkovModelScoringFunction ) {
			changed = ( (MutableMarkovModelScoringFunction) motifs[motif] ).modify( offsetLeft, offsetRight );
		} else {
			changed = false;
		}
		if( changed ) {
			int w = motifs[motif].getLength();
			for( int r = 0; r < used.length; r++ ) {
				int k = functionOfRow[r];
				// Each position function containing the motif gets the new width at the motif's
				// local index.
				if( k >= 0 && used[r][motif] ) {
					int local = 0;
					for( int j = 0; j < motif; j++ ) {
						if( used[r][j] ) {
							local++;
						}
					}
					posFuns[k].setMotifLength( local, w );
				}
			}
			for( HiddenTaldaViaScoringFunction f : functions ) {
				f.invalidateNormalization();
			}
		}
		return changed;
	}

	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		for( int i = 0; i < motifs.length; i++ ) {
			if( optimizeMotifs[i] ) {
				motifs[i].initializeFunction( index, freeParams, data, weights );
			}
		}
		if( initializeFlanking ) {
			flanking.initializeFunction( index, freeParams, data, weights );
		}
		// Position functions are initialized every time, and the mixture weights go back to the
		// prior logs.
		for( MultiDimGaussianLikePositionFunction p : posFuns ) {
			p.initializeFunction( index, freeParams, data, weights );
		}
		for( int r = 0; r < used.length; r++ ) {
			mixtureWeights[r] = Math.log( priorMixtureProbs[r] );
		}
		for( HiddenTaldaViaScoringFunction f : functions ) {
			f.invalidateNormalization();
		}
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		for( int i = 0; i < motifs.length; i++ ) {
			if( optimizeMotifs[i] ) {
				motifs[i].initializeFunctionRandomly( freeParams );
			}
		}
		if( initializeFlanking ) {
			flanking.initializeFunctionRandomly( freeParams );
		}
		for( MultiDimGaussianLikePositionFunction p : posFuns ) {
			p.initializeFunctionRandomly( freeParams );
		}
		for( int r = 0; r < used.length; r++ ) {
			mixtureWeights[r] = Math.log( priorMixtureProbs[r] );
		}
		for( HiddenTaldaViaScoringFunction f : functions ) {
			f.invalidateNormalization();
		}
	}

	@Override
	public boolean isInitialized() {
		// Position functions and mixture weights are not checked.
		for( NormalizableScoringFunction m : motifs ) {
			if( !m.isInitialized() ) {
				return false;
			}
		}
		return flanking.isInitialized();
	}

	@Override
	public double getLogNormalizationConstant() {
		double[] lp = getLogMixProbs();
		double[] v = new double[used.length];
		for( int r = 0; r < used.length; r++ ) {
			// The flanking-only row adds log constant 0, that is, a constant of 1.
			v[r] = lp[r] + ( functionOfRow[r] < 0 ? 0 : functions[functionOfRow[r]].getLogNormalizationConstant() );
		}
		return Normalisation.getLogSum( v );
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		double[] lp = getLogMixProbs();
		int mix = getMixIndex();
		if( parameterIndex >= mix ) {
			int r = parameterIndex - mix;
			// zr and the loop's constants are exponentiated, so d is computed on the linear scale.
			double zr = functionOfRow[r] < 0 ? 0 : functions[functionOfRow[r]].getLogNormalizationConstant();
			// d Z / d w_r = p_r * ( Z_r - Z ) = p_r * sum_s p_s * ( Z_r - Z_s ), exactly 0 where all clusters share their constant
			double d = 0;
			for( int s = 0; s < used.length; s++ ) {
				d += Math.exp( lp[s] ) * ( Math.exp( zr ) - Math.exp( functionOfRow[s] < 0 ? 0 : functions[functionOfRow[s]].getLogNormalizationConstant() ) );
			}
			return lp[r] + Math.log( d );
		}
		int posStart = getPosFunStart();
		if( parameterIndex >= posStart ) {
			// Finds the position-function block containing the index and the one row mapped to it,
			// then passes the block offset plus posStart to that cluster.
			for( int k = 0; k < posFuns.length; k++ ) {
				int[] idx = getPosFunRange( k );
				if( parameterIndex < idx[1] ) {
					int r = 0;
					while( functionOfRow[r] != k ) {
						r++;
					}
					return lp[r] + functions[k].getLogPartialNormalizationConstant( parameterIndex - idx[0] + posStart );
				}
			}
		}
		// For motif and flanking parameters, the rows' partials are summed with their weights; the
		// flanking-only row contributes log 0.
		double[] v = new double[used.length];
		for( int r = 0; r < used.length; r++ ) {
			v[r] = lp[r] + ( functionOfRow[r] < 0 ? Double.NEGATIVE_INFINITY : functions[functionOfRow[r]].getLogPartialNormalizationConstant( parameterIndex ) );
		}
		return Normalisation.getLogSum( v );
	}

	@Override
	public double getEss() {
		return ess;
	}

	@Override
	public double getLogPriorTerm() {
		double val = 0;
		for( NormalizableScoringFunction m : motifs ) {
			val += m.getLogPriorTerm();
		}
		val += flanking.getLogPriorTerm();
		for( MultiDimGaussianLikePositionFunction p : posFuns ) {
			// Each position function's prior minus its ess times its log normalization constant.
			val += p.getLogPriorTerm() - p.getEss() * p.getLogNormalizationConstant();
		}
		double[] lp = getLogMixProbs();
		for( int r = 0; r < lp.length; r++ ) {
			// ess*prior_r*log p_r, a Dirichlet-like term on the mixture probabilities.
			val += ess * priorMixtureProbs[r] * lp[r];
		}
		return val;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		int off = start;
		for( int i = 0; i < motifs.length; i++ ) {
			if( optimizeMotifs[i] ) {
				motifs[i].addGradientOfLogPriorTerm( grad, off );
			}
			off += motifs[i].getNumberOfParameters();
		}
		flanking.addGradientOfLogPriorTerm( grad, off );
		off += flanking.getNumberOfParameters();
		for( MultiDimGaussianLikePositionFunction p : posFuns ) {
			p.addGradientOfLogPriorTerm( grad, off );
			if( p.getEss() != 0 ) {
				// The derivative of ess*log Z is ess*Z'/Z; with setting 2 the division is by 1.
				double norm = normalizationConstantOfPositionFunction == 2 ? 1 : p.getNormalizationConstant();
				for( int j = 0; j < p.getNumberOfParameters(); j++ ) {
					grad[off + j] -= p.getEss() * p.getPartialNormalizationConstant( j ) / norm;
				}
			}
			off += p.getNumberOfParameters();
		}
		double[] lp = getLogMixProbs();
		double sum = 0;
		for( double p : priorMixtureProbs ) {
			sum += p;
		}
		for( int r = 0; r < lp.length; r++ ) {
			// The derivative of sum ess*a_r*log p_r by w_r is ess*(a_r - sum(a)*p_r); for a
			// {0.5,0.5} and p {0.8,0.2} with ess 1, that gives -0.3 and 0.3.
			grad[off + r] += ess * ( priorMixtureProbs[r] - sum * Math.exp( lp[r] ) );
		}
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		// Mixture weights describe one variable with as many values as there are rows.
		if( index >= getMixIndex() ) {
			return mixtureWeights.length;
		}
		// Without cluster functions, every index below the mixture weights belongs to a motif or
		// the flanking model.
		if( index < getPosFunStart() || functions.length == 0 ) {
			int off = 0;
			for( NormalizableScoringFunction m : motifs ) {
				if( index < off + m.getNumberOfParameters() ) {
					return m.getSizeOfEventSpaceForRandomVariablesOfParameter( index - off );
				}
				off += m.getNumberOfParameters();
			}
			return flanking.getSizeOfEventSpaceForRandomVariablesOfParameter( index - off );
		}
		for( int k = 0; k < posFuns.length; k++ ) {
			int[] idx = getPosFunRange( k );
			if( index < idx[1] ) {
				return posFuns[k].getSizeOfEventSpaceForRandomVariablesOfParameter( index - idx[0] );
			}
		}
		return 0;
	}

	@Override
	public String getInstanceName() {
		return getClass().getSimpleName();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer( getInstanceName() + "\n" );
		double[] lp = getLogMixProbs();
		for( int r = 0; r < used.length; r++ ) {
			sb.append( "cluster " + Arrays.toString( used[r] ) + ": " + Math.exp( lp[r] ) + "\n" );
		}
		for( int m = 0; m < motifs.length; m++ ) {
			sb.append( "motif " + m + ":\n" + motifs[m] + "\n" );
		}
		for( int k = 0; k < posFuns.length; k++ ) {
			sb.append( "position function " + k + ":\n" + posFuns[k] + "\n" );
		}
		sb.append( "flanking:\n" + flanking );
		return sb.toString();
	}

	/**
	 * Reads the position functions written by {@link #toXML()}.
	 */
	protected MultiDimGaussianLikePositionFunction[] parsePosFuns( StringBuffer xml ) throws NonParsableException {
		// Each position function is stored as its own XML string in an array.
		String[] pf = XMLParser.extractObjectForTags( xml, "posFuns", String[].class );
		MultiDimGaussianLikePositionFunction[] res = new MultiDimGaussianLikePositionFunction[pf.length];
		for( int i = 0; i < pf.length; i++ ) {
			res[i] = new MultiDimGaussianLikePositionFunction( new StringBuffer( pf[i] ) );
		}
		return res;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, length, "length" );
		XMLParser.appendObjectWithTags( xml, motifs.length, "numberOfMotifs" );
		for( int i = 0; i < motifs.length; i++ ) {
			XMLParser.appendObjectWithTags( xml, motifs[i], "motif" + i );
		}
		XMLParser.appendObjectWithTags( xml, flanking, "flanking" );
		String[] pf = new String[posFuns.length];
		for( int i = 0; i < pf.length; i++ ) {
			pf[i] = posFuns[i].toXML().toString();
		}
		XMLParser.appendObjectWithTags( xml, pf, "posFuns" );
		// The row count is written first, so fromXML knows how many used rows to read.
		XMLParser.appendObjectWithTags( xml, used.length, "rows" );
		for( int r = 0; r < used.length; r++ ) {
			XMLParser.appendObjectWithTags( xml, used[r], "used" + r );
		}
		XMLParser.appendObjectWithTags( xml, mixtureWeights, "mixtureWeights" );
		XMLParser.appendObjectWithTags( xml, priorMixtureProbs, "priorMixtureProbs" );
		XMLParser.appendObjectWithTags( xml, optimizeMotifs, "optimizeMotifs" );
		XMLParser.appendObjectWithTags( xml, initializeFlanking, "initializeFlanking" );
		XMLParser.appendObjectWithTags( xml, initializeMe, "initializeMe" );
		XMLParser.appendObjectWithTags( xml, alpha, "alpha" );
		XMLParser.appendObjectWithTags( xml, gamma, "gamma" );
		XMLParser.appendObjectWithTags( xml, ess, "ess" );
		XMLParser.appendObjectWithTags( xml, priorMixProb, "priorMixProb" );
		XMLParser.appendObjectWithTags( xml, normalizationOfPositionFunction, "normalizationOfPositionFunction" );
		XMLParser.appendObjectWithTags( xml, normalizationConstantOfPositionFunction, "normalizationConstantOfPositionFunction" );
		XMLParser.appendObjectWithTags( xml, clazz, "clazz" );
		XMLParser.addTags( xml, "HiddenMultiMotifsMixture" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "HiddenMultiMotifsMixture" );
		length = XMLParser.extractObjectForTags( xml, "length", int.class );
		motifs = new NormalizableScoringFunction[XMLParser.extractObjectForTags( xml, "numberOfMotifs", int.class )];
		for( int i = 0; i < motifs.length; i++ ) {
			motifs[i] = XMLParser.extractObjectForTags( xml, "motif" + i, NormalizableScoringFunction.class );
		}
		flanking = XMLParser.extractObjectForTags( xml, "flanking", HMMScoringFunction.class );
		// Derived state is rebuilt here rather than stored: the alphabet comes from flanking, then
		// useFlankingAlone, and finally functionOfRow and functions via createFunctions on the
		// parsed objects.
		alphabets = flanking.getAlphabetContainer();
		posFuns = parsePosFuns( xml );
		used = new boolean[XMLParser.extractObjectForTags( xml, "rows", int.class )][];
		for( int r = 0; r < used.length; r++ ) {
			used[r] = XMLParser.extractObjectForTags( xml, "used" + r, boolean[].class );
		}
		mixtureWeights = XMLParser.extractObjectForTags( xml, "mixtureWeights", double[].class );
		priorMixtureProbs = XMLParser.extractObjectForTags( xml, "priorMixtureProbs", double[].class );
		optimizeMotifs = XMLParser.extractObjectForTags( xml, "optimizeMotifs", boolean[].class );
		initializeFlanking = XMLParser.extractObjectForTags( xml, "initializeFlanking", boolean.class );
		initializeMe = XMLParser.extractObjectForTags( xml, "initializeMe", boolean.class );
		alpha = XMLParser.extractObjectForTags( xml, "alpha", double.class );
		gamma = XMLParser.extractObjectForTags( xml, "gamma", double.class );
		ess = XMLParser.extractObjectForTags( xml, "ess", double.class );
		priorMixProb = XMLParser.extractObjectForTags( xml, "priorMixProb", double.class );
		normalizationOfPositionFunction = XMLParser.extractObjectForTags( xml, "normalizationOfPositionFunction", int.class );
		normalizationConstantOfPositionFunction = XMLParser.extractObjectForTags( xml, "normalizationConstantOfPositionFunction", int.class );
		clazz = XMLParser.extractObjectForTags( xml, "clazz", int.class );
		useFlankingAlone = false;
		for( boolean[] u : used ) {
			boolean any = false;
			for( boolean b : u ) {
				any |= b;
			}
			useFlankingAlone |= !any;
		}
		createFunctions();
	}
}
