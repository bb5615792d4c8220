/*
 * Provides the shared base for pruning foreground and background context trees together, with one
 * penalty for each model, taken from a parameter set (index 0 foreground, index 1 background),
 * from XML or from the constructor. Subclasses implement pruneModel and can use the helpers.
 * blowUpMarkovNode fills a tree up to a given depth. The core getMutualInformationFor measures how
 * well the symbol distribution at matching nodes separates foreground from background, with model
 * weights taken from sample counts. The other information helpers call it on pairs of nodes walked
 * in parallel, symbol by symbol.
 */
package de.beltavik.models.discriminativeVOBN.pruning;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.ParameterSetParser;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.DiscriminativeVOBN;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.penalty.Penalty;
import de.beltavik.parameters.InstanceParameterSet;
import de.beltavik.parameters.ParameterSet;

/**
 * A pruning algorithm that prunes the trees of a foreground (motif) and a background (decoy) model together,
 * with a penalty for each model.
 */
public abstract class TwoModelPruningAlgo implements Storable, InstantiableFromParameterSet, Cloneable {

	protected Penalty penaltyFg;

	protected Penalty penaltyBg;

	/**
	 * A copy of the parameter set; it stays null when the object is built from XML or from two
	 * penalties.
	 */
	protected ParameterSet pars;

	public TwoModelPruningAlgo( final ParameterSet pars ) throws ParameterSetParser.NotInstantiableException, CloneNotSupportedException {
		this.fromParameterSet( pars );
		this.pars = pars.clone();
	}

	public TwoModelPruningAlgo( final StringBuffer representation ) throws NonParsableException {
		this.fromXML( representation );
	}

	public TwoModelPruningAlgo( final Penalty penaltyFg, final Penalty penaltyBg ) {
		this.penaltyBg = penaltyBg;
		this.penaltyFg = penaltyFg;
	}

	/**
	 * Reads the penalties of foreground (index 0) and background (index 1).
	 */
	public void fromParameterSet( final ParameterSet pars ) throws ParameterSetParser.NotInstantiableException {
		this.penaltyFg = (Penalty) pars.getParameterAt( 0 ).getValue();
		this.penaltyBg = (Penalty) pars.getParameterAt( 1 ).getValue();
	}

	/**
	 * Writes the foreground penalty, then the background penalty, under the same tags that fromXML
	 * reads.
	 */
	public StringBuffer toXML() {
		final StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, this.penaltyFg, "penaltyFg" );
		XMLParser.appendObjectWithTags( buf, this.penaltyBg, "penaltyBg" );
		XMLParser.addTags( buf, "twoModelPruning" );
		return buf;
	}

	public void fromXML( final StringBuffer representation ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( representation, "twoModelPruning" );
		// Only the reading of the penalties is wrapped. A missing twoModelPruning tag fails in
		// extractForTag with that method's own exception.
		try {
			this.penaltyFg = XMLParser.extractObjectForTags( buf, "penaltyFg", Penalty.class );
			this.penaltyBg = XMLParser.extractObjectForTags( buf, "penaltyBg", Penalty.class );
		} catch( final Exception e ) {
			throw new NonParsableException( "Penalty could not be reconstrcuted" );
		}
	}

	/**
	 * Prunes the foreground trees <code>fg</code> and the background trees <code>bg</code> trained on
	 * <code>samplesFg</code> and <code>samplesBg</code> sequences.
	 */
	public abstract void pruneModel( Node[] fg, Node[] bg, double samplesFg, double samplesBg ) throws Exception;

	/**
	 * Extends the leaves of the Markov tree below <code>node</code> down to depth <code>order</code>; each new child
	 * is a copy of its parent with the counts shared equally among the children.
	 */
	public void blowUpMarkovNode( final Node node, final int order ) throws Exception {
		// A leaf shallower than order gets one child per symbol, and each child is filled in turn
		// until every path reaches depth order.
		if( node.isLeaf() ) {
			if( (node.getDepth()) < order ) {
				// add nodes
				node.setMaxDepth( order );
				// The template is a copy of the leaf, one level deeper, with its position one
				// lower and its counts divided by the number of children. With 4 symbols and order
				// 2, a depth-0 leaf holding 40 counts gets four depth-1 children with 10 each, and
				// each of those gets four depth-2 children with 2.5.
				Node node2;
				node2 = node.clone();
				node2.setChildPosition( node.getChildPosition() - 1 );
				node2.divideCounts( node.getNumberOfChildren() );
				node2.setDepth( node.getDepth() + 1 );
				for( int i = 0; i < node.getNumberOfChildren(); i++ ) {
					// Each symbol gets its own copy of the template, so the following recursion
					// changes only that child.
					node.setChildForSymbol( i, node2.clone() );
					this.blowUpMarkovNode( node.getChildForSymbol( i ), order );
				}
			}
		} else {
			if( node.getMaxDepth() < order ) {
				node.setMaxDepth( order );
				for( int i = 0; i < node.getNumberOfChildren(); i++ ) {
					if( node.getChildForSymbol( i ) != null ) {
						this.blowUpMarkovNode( node.getChildForSymbol( i ), order );
					} else {
						// A null child of an inner node cannot be filled, so the method stops with
						// an exception instead of growing the tree.
						throw new Exception( "This method cannot be applied to formerly pruned trees." );
					}
				}
			}
		}
	}

	protected double getMaxMIForSubtreesUnder( final Node fg, final Node bg, final int fgClass, final int bgClass, final int fgLengthAtDepth ) {
		// The recursion stops as soon as either tree ends, so the maximum covers only node pairs
		// that exist in both trees.
		if( fg.isLeaf() || bg.isLeaf() ) {
			return this.getMutualInformationFor( fg, bg, fg, bg, fgClass, bgClass, fgLengthAtDepth );
		}
		double max = this.getMutualInformationFor( fg, bg, fg, bg, fgClass, bgClass, fgLengthAtDepth );
		double temp;
		for( int i = 0; i < fg.getNumberOfChildren(); i++ ) {
			final Node fgChild = fg.getChildForSymbol( i );
			final Node bgChild = bg.getChildForSymbol( i );
			temp = this.getMaxMIForSubtreesUnder( fgChild, bgChild, fgClass, bgClass, fgLengthAtDepth - 1 );
			if( temp > max ) {
				max = temp;
			}
		}
		return max;
	}

	protected double getMaxMIForSubtreeUnder( final Node[] fg, final Node bg, final int fgClass, final int bgClass ) {
		Node[] fgR;
		int numR;
		double mi;
		double max;
		// When the background node is a leaf, the result is the information averaged over all
		// foreground nodes, and the recursion ends.
		if( bg.isLeaf() ) {
			mi = 0;
			for( int i = 0; i < fg.length; i++ ) {
				mi += this.getMutualInformationFor( fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length );
			}
			return mi / fg.length;
		}
		mi = 0;
		for( int i = 0; i < fg.length; i++ ) {
			mi += this.getMutualInformationFor( fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length );
		}
		max = mi / fg.length;
		// For each symbol, child i of every non-leaf foreground node is collected and matched with
		// background child i. Foreground leaves drop out of the deeper levels.
		for( int i = 0; i < bg.getNumberOfChildren(); i++ ) {
			numR = 0;
			for( int j = 0; j < fg.length; j++ ) {
				if( !fg[j].isLeaf() ) {
					numR++;
				}
			}
			fgR = new Node[numR];
			numR = 0;
			for( int j = 0; j < fg.length; j++ ) {
				if( !fg[j].isLeaf() ) {
					fgR[numR++] = fg[j].getChildForSymbol( i );
				}
			}
			mi = this.getMaxMIForSubtreeUnder( fgR, bg.getChildForSymbol( i ), fgClass, bgClass );
			if( mi > max ) {
				max = mi;
			}
		}
		return max;
	}

	protected double getCMIForSubtreesUnder( final Node fg, final Node bg, final int fgClass, final int bgClass, final int fgLengthAtDepth ) {
		double mi;
		Node fgChild;
		Node bgChild;
		double pFgT;
		double pBgT;
		double pTS;
		if( fg.isLeaf() || bg.isLeaf() ) {
			return this.getMutualInformationFor( fg, bg, fg, bg, fgClass, bgClass, fgLengthAtDepth );
		}
		pFgT = fg.getNumberOfSamplesForClass( fgClass );
		pBgT = bg.getNumberOfSamplesForClass( bgClass );
		pFgT = pFgT / (pFgT + pBgT);
		pBgT = pBgT / (fg.getNumberOfSamplesForClass( fgClass ) + pBgT);
		mi = 0.0;
		for( int i = 0; i < fg.getNumberOfChildren(); i++ ) {
			fgChild = fg.getChildForSymbol( i );
			bgChild = bg.getChildForSymbol( i );
			// Each child's conditional information is weighted by the weighted sum of the child
			// counts from both models.
			pTS = (fgChild.getNumberOfSamplesForClass( fgClass )) * pFgT + bgChild.getNumberOfSamplesForClass( bgClass ) * pBgT;
			mi += pTS * this.getCMIForSubtreesUnder( fgChild, bgChild, fgClass, bgClass, fgLengthAtDepth - 1 );
		}
		return mi;
	}

	/**
	 * Returns the mutual information between the model indicator (foreground or background) and the symbol, where
	 * the foreground distribution is the mean of those of the nodes <code>fg</code> for class <code>fgClass</code>,
	 * the background distribution that of <code>bg</code> for class <code>bgClass</code>, and the model weights are
	 * the numbers of samples in <code>fgOld</code> and <code>bgOld</code>.
	 */
	protected double getMutualInformationFor( final Node[] fg, final Node bg, final Node[] fgOld, final Node bgOld, final int fgClass,
			final int bgClass, final int fgLengthAtDepth ) {
		final double[] pFgForSymbol;
		double mi;
		double pFgT;
		double pBgT;
		double pXT;
		// Foreground symbol probabilities are averaged over all nodes in fg. The alphabet size is
		// taken from the first node, so fg must not be empty.
		pFgForSymbol = new double[fg[0].getNumberOfChildren()];
		for( int i = 0; i < fg.length; i++ ) {
			for( int j = 0; j < pFgForSymbol.length; j++ ) {
				pFgForSymbol[j] += fg[i].getConditionalProbabilityFor( j, fgClass );
			}
		}
		for( int i = 0; i < pFgForSymbol.length; i++ ) {
			pFgForSymbol[i] /= (fg.length);
		}
		pFgT = 0;
		// The foreground weight uses the summed counts of all fgOld nodes, against the count of
		// the single bgOld node.
		for( int i = 0; i < fgOld.length; i++ ) {
			pFgT += fgOld[i].getNumberOfSamplesForClass( fgClass );
		}
		pBgT = bgOld.getNumberOfSamplesForClass( bgClass );
		pBgT = pBgT / (pFgT + pBgT);
		pFgT = pFgT / (pFgT + bgOld.getNumberOfSamplesForClass( bgClass ));
		// Compute I(mix(X_1,...,X_c), Y)
		mi = 0.0;
		for( int i = 0; i < pFgForSymbol.length; i++ ) {
			double pBg = bg.getConditionalProbabilityFor( i, bgClass );
			pXT = (pFgForSymbol[i]) * pFgT + pBg * pBgT;
			// Terms with zero probability are skipped, following the rule that 0 log 0 counts as
			// 0, which avoids log(0).
			if( pFgForSymbol[i] > 0 ) {
				mi += pFgT * (pFgForSymbol[i]) * StrictMath.log( pFgForSymbol[i] / pXT );
			}
			if( pBg > 0 ) {
				mi += pBgT * pBg * StrictMath.log( pBg / pXT );
			}
		}
		// The result is in nats because of the natural logarithm. With weights 0.5 each, and
		// foreground putting all mass on symbol 0 while background puts all on symbol 1, each
		// mixture probability is 0.5 and the result is ln 2, about 0.693.
		return mi;
	}

	/**
	 * The mutual information of {@link #getMutualInformationFor(Node[], Node, Node[], Node, int, int, int)} for a
	 * single foreground node.
	 */
	protected double getMutualInformationFor( final Node fg, final Node bg, final Node fgOld, final Node bgOld, final int fgClass, final int bgClass ) {
		return getMutualInformationFor( fg, bg, fgOld, bgOld, fgClass, bgClass, 1 );
	}

	/**
	 * The mutual information of {@link #getMutualInformationFor(Node[], Node, Node[], Node, int, int, int)} for a
	 * single foreground node.
	 */
	protected double getMutualInformationFor( final Node fg, final Node bg, final Node fgOld, final Node bgOld, final int fgClass,
			final int bgClass, final int fgLengthAtDepth ) {
		return getMutualInformationFor( new Node[]{ fg }, bg, new Node[]{ fgOld }, bgOld, fgClass, bgClass, fgLengthAtDepth );
	}

	/**
	 * The parameters of a two-model pruning: 0 the penalty of the foreground, 1 that of the background.
	 */
	public static abstract class TwoModelPruningParameterSet extends InstanceParameterSet {

		public TwoModelPruningParameterSet( final Class<? extends TwoModelPruningAlgo> alternativeInstanceClass ) {
			super( alternativeInstanceClass );
		}

		public TwoModelPruningParameterSet( final StringBuffer representation ) throws NonParsableException {
			super( representation );
		}

		/**
		 * loadParameters is called here so that indices 0 and 1 exist before the penalties are
		 * set; the same indices are read by fromParameterSet.
		 */
		public TwoModelPruningParameterSet( final Class<? extends TwoModelPruningAlgo> alternativeInstanceClass, final Penalty penaltyFg,
				final Penalty penaltyBg ) throws Exception {
			this( alternativeInstanceClass );
			this.loadParameters();
			this.parameters.get( 0 ).setValue( penaltyFg );
			this.parameters.get( 1 ).setValue( penaltyBg );
		}

		@Override
		protected void loadParameters() throws Exception {
			initParameterList();
			this.parameters.add( new DiscriminativeVOBN.ObjectParameter( "Penalty for foreground",
					"Choose a penalty that is used for pruning the foreground model", true ) );
			this.parameters.add( new DiscriminativeVOBN.ObjectParameter( "Penalty for background",
					"Choose a penalty that is used for pruning the background model", true ) );
		}
	}
}
