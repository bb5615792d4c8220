/*
 * Learns and scores a two-class model in which the symbol at each position depends on at most one
 * other position. trainStructure turns the weighted pairwise mutual information of the motif and
 * decoy samples into edge weights. findStructure then fills roots with one small tree per
 * position, built from the spanning tree that MSHT returns. trainParameters counts every sequence
 * in every root, motifs as class 0 and decoys as class 1, and converts the counts into
 * probabilities; it walks roots, so the structure must be in place first. Scoring sums the
 * per-position terms of all roots.
 */
package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.helpers.MSHT;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.PruningAlgo;
import de.beltavik.parameters.ParameterSet;

/**
 * A discriminative variable-order Bayesian tree: each position has at most one parent position, and the tree of
 * parents is a maximum spanning tree of pairwise edge weights. This class weights an edge by the mutual information
 * of the two positions within each class, weighted by the class sizes.
 */
public class DiscriminativeVOBT extends DiscriminativeVOBN {

	/**
	 * Parameter set for the one-model setting, holding pruning, prior, length, alphabet and class
	 * prior; it only adds its own name, comment and a typed clone.
	 */
	public static class DiscriminativeVOBTParameterSet extends DiscriminativeVOBN.InstanceParameterSet {

		public DiscriminativeVOBTParameterSet( Class<? extends DiscriminativeVOBT> instanceClass ) {
			super( instanceClass );
		}

		public DiscriminativeVOBTParameterSet( StringBuffer representation ) throws NonParsableException {
			super( representation );
		}

		public DiscriminativeVOBTParameterSet( Class<? extends DiscriminativeVOBN> instanceClass, PruningAlgo prune, Prior prior, int length,
				AlphabetContainer alphabet, APrioriClassProbability classProb ) throws Exception {
			super( instanceClass, prune, prior, length, alphabet, classProb );
		}

		@Override
		public DiscriminativeVOBTParameterSet clone() throws CloneNotSupportedException {
			return (DiscriminativeVOBTParameterSet) super.clone();
		}

		@Override
		public String getInstanceName() {
			return "Discriminative VOBT";
		}

		@Override
		public String getInstanceComment() {
			return "A discriminative variable-order Bayesian tree.";
		}
	}

	/**
	 * Parameter set variant without prior or class prior; those reach the matching model
	 * constructor as separate parameter sets.
	 */
	public static class DiscriminativeVOBTParameterSetForTwoModel extends DiscriminativeVOBN.InstanceParameterSetForTwoModel {

		public DiscriminativeVOBTParameterSetForTwoModel( Class<? extends DiscriminativeVOBT> instanceClass ) {
			super( instanceClass );
		}

		public DiscriminativeVOBTParameterSetForTwoModel( StringBuffer representation ) throws NonParsableException {
			super( representation );
		}

		public DiscriminativeVOBTParameterSetForTwoModel( Class<? extends DiscriminativeVOBN> instanceClass, PruningAlgo prune, int length,
				AlphabetContainer alphabet ) throws Exception {
			super( instanceClass, prune, length, alphabet );
		}

		@Override
		public DiscriminativeVOBTParameterSetForTwoModel clone() throws CloneNotSupportedException {
			return (DiscriminativeVOBTParameterSetForTwoModel) super.clone();
		}

		@Override
		public String getInstanceName() {
			return "Discriminative VOBT";
		}

		@Override
		public String getInstanceComment() {
			return "A discriminative variable-order Bayesian tree.";
		}
	}

	/**
	 * Alphabet and length are read from the parameter set before the superclass is built; the
	 * stored clone is what getCurrentParameterSet_2 later hands back.
	 */
	public DiscriminativeVOBT( DiscriminativeVOBTParameterSet pars ) throws Exception {
		super( getAlphabet( pars, 3 ), getLength( pars, 2 ) );
		fromParameterSet( pars );
		parameters = pars.clone();
	}

	/**
	 * Prior and class prior come from their own parameter sets here, because this variant of the
	 * set does not hold them.
	 */
	public DiscriminativeVOBT( DiscriminativeVOBTParameterSetForTwoModel pars, ParameterSet priorPars, ParameterSet classPriorPars ) throws Exception {
		super( getAlphabet( pars, 2 ), getLength( pars, 1 ) );
		fromParameterSetForTwoModel( pars, priorPars, classPriorPars );
		parameters = pars.clone();
	}

	public DiscriminativeVOBT( PruningAlgo prune, Prior prior, int length, AlphabetContainer alphabet, APrioriClassProbability classProb,
			ParameterTrainer parTrainer ) {
		super( prune, prior, length, alphabet, classProb, parTrainer );
	}

	public DiscriminativeVOBT( StringBuffer representation ) throws NonParsableException {
		super( representation );
	}

	@Override
	public ParameterSet getCurrentParameterSet_2() throws Exception {
		// A stored set of the matching type is returned as a clone, so callers cannot change the
		// model's copy; otherwise a new set is built from the current fields.
		if( parameters instanceof DiscriminativeVOBTParameterSet ) {
			return parameters.clone();
		}
		return new DiscriminativeVOBTParameterSet( getClass(), prune, prior, getLength(), getAlphabetContainer(), classProb );
	}

	@Override
	public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
		if( parameters instanceof DiscriminativeVOBTParameterSetForTwoModel ) {
			return parameters.clone();
		}
		return new DiscriminativeVOBTParameterSetForTwoModel( getClass(), prune, getLength(), getAlphabetContainer() );
	}

	@Override
	protected DiscriminativeVOBN cloneSpecific() throws Exception {
		// The copy shares prune, prior and class prior with this model but gets its own trainer
		// clone.
		DiscriminativeVOBT model = new DiscriminativeVOBT( prune, prior, roots.length, getAlphabetContainer(), classProb,
				parTrainer == null ? null : parTrainer.clone() );
		// Only a trained model has trees worth copying; each root is cloned deeply, with counts,
		// probabilities and children.
		if( isTrained() ) {
			model.isTrained = true;
			for( int i = 0; i < roots.length; i++ ) {
				model.roots[i] = roots[i].clone();
			}
		}
		return model;
	}

	@Override
	protected void trainStructure( Sample_2 motifs, Sample_2 decoys ) throws Exception {
		trainStructure( motifs, decoys, null, null );
	}

	@Override
	protected void trainStructure( Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights ) throws Exception {
		double[][] mi0 = getPairwiseMutualInformation( motifs, motifWeights );
		double[][] mi1 = getPairwiseMutualInformation( decoys, decoyWeights );
		double n0 = sum( motifs, motifWeights ), n1 = sum( decoys, decoyWeights );
		for( int i = 0; i < roots.length; i++ ) {
			for( int j = 0; j < roots.length; j++ ) {
				// Each matrix is scaled by its class's share of the total weight. With 30 motifs
				// and 10 decoys, motif entries are multiplied by 0.75 and decoy entries by 0.25,
				// so the larger class steers the tree more.
				mi0[i][j] *= n0 / (n0 + n1);
				mi1[i][j] *= n1 / (n0 + n1);
			}
		}
		findStructure( mi0, mi1 );
	}

	/**
	 * Total weight of a sample; without weights every element counts once, so the result is the
	 * number of elements.
	 */
	private static double sum( Sample_2 s, double[] w ) {
		if( w == null ) {
			return s.getNumberOfElements();
		}
		double n = 0;
		for( double v : w ) {
			n += v;
		}
		return n;
	}

	/**
	 * Returns the mutual information (in bits) of each pair of positions within the (weighted) sample; the diagonal
	 * holds the entropies.
	 */
	private double[][] getPairwiseMutualInformation( Sample_2 s, double[] w ) {
		int n = roots.length;
		AlphabetContainer al = getAlphabetContainer();
		double[][] mi = new double[n][n];
		for( int i = 0; i < n; i++ ) {
			for( int j = i; j < n; j++ ) {
				// Joint and marginal counts are rebuilt for each pair. j starts at i because the
				// measure is symmetric, and on the diagonal each symbol is paired with itself.
				double[][] c = new double[(int) al.getAlphabetLengthAt( i )][(int) al.getAlphabetLengthAt( j )];
				double[] ci = new double[c.length], cj = new double[c[0].length];
				double all = 0;
				for( int k = 0; k < s.getNumberOfElements(); k++ ) {
					Sequence seq = s.getElementAt( k );
					double v = w == null ? 1 : w[k];
					c[seq.discreteVal( i )][seq.discreteVal( j )] += v;
					ci[seq.discreteVal( i )] += v;
					cj[seq.discreteVal( j )] += v;
					all += v;
				}
				double m = 0;
				for( int a = 0; a < c.length; a++ ) {
					for( int b = 0; b < c[a].length; b++ ) {
						if( c[a][b] > 0 ) {
							// all * c / (ci * cj) equals p(a,b) / (p(a) p(b)), and zero cells are
							// skipped because their term is 0. On the diagonal this gives the
							// entropy: two symbols seen equally often give 2 * 0.5 * log2(2) = 1
							// bit. An empty sample leaves every cell 0 and the value 0.
							m += c[a][b] / all * Math.log( all * c[a][b] / (ci[a] * cj[b]) ) / LOG2;
						}
					}
				}
				mi[i][j] = mi[j][i] = m;
			}
		}
		return mi;
	}

	/**
	 * Sets {@link #roots} to the maximum spanning tree of the edge weights <code>w0 + w1</code> (an empty matrix
	 * counts as 0): each position gets a tree of depth 1 below its parent, or a single node if it has none.
	 */
	protected void findStructure( double[][] edgeWeightsClass0, double[][] edgeWeightsClass1 ) throws Exception {
		int n = roots.length;
		double[][] w = new double[n][n];
		for( int i = 0; i < n; i++ ) {
			for( int j = 0; j < n; j++ ) {
				// Adding both classes' weights lets the tree favour pairs that are dependent in
				// either class.
				w[i][j] = (edgeWeightsClass0.length > 0 ? edgeWeightsClass0[i][j] : 0) + (edgeWeightsClass1.length > 0 ? edgeWeightsClass1[i][j] : 0);
			}
		}
		// The first entry of row i is read as the parent of position i, and a negative value means
		// position i has none.
		int[][] parents = new MSHT().getPrimPermutation( w, 1 );
		for( int i = 0; i < n; i++ ) {
			int p = parents[i][0];
			// A position with a parent becomes a depth-0 root with maximal depth 1 that branches
			// on the parent's symbol. A position without one gets maximal depth 0 and no
			// branching. The 2 is the number of classes.
			roots[i] = new Node( i, 0, p > -1 ? 1 : 0, 2, prior, p, getAlphabetContainer() );
			if( p > -1 ) {
				// One leaf per symbol of the parent position, so every context finds a child and
				// no pseudo node is needed.
				for( int a = 0; a < getAlphabetContainer().getAlphabetLengthAt( p ); a++ ) {
					roots[i].setChildForSymbol( a, new Node( i, 1, 1, 2, prior, -1, getAlphabetContainer() ) );
				}
			}
		}
	}

	@Override
	protected void trainParameters( Sample_2 motifs, Sample_2 decoys ) throws Exception {
		trainParameters( motifs, decoys, null, null );
	}

	@Override
	protected void trainParameters( Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights ) throws Exception {
		// Counts are cleared first; otherwise a second training would add to the counts of the
		// first.
		for( Node root : roots ) {
			root.clearCounts();
		}
		for( int i = 0; i < motifs.getNumberOfElements(); i++ ) {
			for( Node root : roots ) {
				// Weight arrays are indexed like the samples. Sequences are counted at offset 0,
				// so node positions are absolute.
				root.train( motifs.getElementAt( i ), 0, motifWeights == null ? 1 : motifWeights[i] );
			}
		}
		for( int i = 0; i < decoys.getNumberOfElements(); i++ ) {
			for( Node root : roots ) {
				root.train( decoys.getElementAt( i ), 1, decoyWeights == null ? 1 : decoyWeights[i] );
			}
		}
		for( Node root : roots ) {
			// Probabilities are computed only after all sequences are counted, mixing in the
			// prior's pseudo counts.
			root.computeConditionalProbabilities();
		}
	}

	@Override
	public double getLogLikelihoodFor( Sequence sequence, int classNum ) throws Exception {
		double ll = 0;
		// Each root adds the natural-log probability of its position given the parent's symbol, so
		// the sum is log P(sequence | class) under the tree factorisation.
		for( Node root : roots ) {
			ll += root.getLogLikelihoodFor( sequence, classNum );
		}
		return ll;
	}

	@Override
	public double getLogLikelihoodRatioFor( Sequence sequence ) throws Exception {
		double llr = 0;
		// Sum of the per-position log ratios of class 0 to class 1; positive values favour the
		// motif class.
		for( Node root : roots ) {
			llr += root.getLogLikelihoodRatioFor( sequence );
		}
		return llr;
	}

	public void print() {
		for( int i = 0; i < roots.length; i++ ) {
			// Writes each position's tree to standard output, one block per position.
			System.out.println( "\ntree " + i + ":" );
			roots[i].print( System.out );
		}
	}

	@Override
	public StringBuffer getFurtherClassifierInfos() {
		StringBuffer buf = super.getFurtherClassifierInfos();
		// Wraps the superclass information in a tag named after the runtime class.
		XMLParser.addTags( buf, getClass().getSimpleName() );
		return buf;
	}

	@Override
	protected StringBuffer restoreSubclass( StringBuffer xml ) throws NonParsableException {
		return XMLParser.extractForTag( xml, "DiscriminativeVOBT" );
	}

	@Override
	public String getInstanceName() {
		return "DiscriminativeVOBT";
	}

	@Override
	protected String getXMLTag() {
		return getClass().getSimpleName();
	}
}
