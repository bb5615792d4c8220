/*
 * Prunes one context tree bottom-up. pruneTree first prunes each non-leaf child, then compares the
 * root's conditional mutual information with the largest value found anywhere under that child,
 * less the penalty the held Penalty gives the child. Children that fail this test are cut. After
 * any cut, a pseudo node is created and kept only if it passes the same test. The penalty comes
 * from a parameter set, from XML or directly from the constructor.
 */
package de.beltavik.models.discriminativeVOBN.pruning;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.DiscriminativeVOBN;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.penalty.Penalty;
import de.beltavik.parameters.InstanceParameterSet;
import de.beltavik.parameters.ParameterSet;

/**
 * The implementation for the pruning method used by Slonim and Tishby.
 * A child is cut if the maximal information below it does not exceed the
 * information of its parent by more than the penalty.
 */
public class MaxInformationPruning implements PruningAlgo {

	/**
	 * Holds a single object parameter, the penalty at index 0, which fromParameterSet reads.
	 */
	public static class MaxInformationPruningParameterSet extends InstanceParameterSet {

		public MaxInformationPruningParameterSet( Class<? extends MaxInformationPruning> alternativeInstanceClass ) {
			super( alternativeInstanceClass );
		}

		public MaxInformationPruningParameterSet( StringBuffer representation ) throws NonParsableException {
			super( representation );
		}

		@Override
		public MaxInformationPruningParameterSet clone() throws CloneNotSupportedException {
			return (MaxInformationPruningParameterSet) super.clone();
		}

		@Override
		protected void loadParameters() throws Exception {
			initParameterList();
			parameters.add( new DiscriminativeVOBN.ObjectParameter( "Penalty", "Choose a penalty that is used for pruning", true ) );
		}

		@Override
		public String getInstanceName() {
			return "Slonim and Tishby pruning";
		}

		@Override
		public String getInstanceComment() {
			return "The pruning criterion used by Slonim and Tishby.";
		}
	}

	/**
	 * The penalty for this pruning algorithm.
	 */
	protected Penalty penalty;

	/**
	 * A copy of the set given to the constructor; null when built from XML or from a penalty, or
	 * when cloning fails.
	 */
	protected ParameterSet parameters;

	public MaxInformationPruning( MaxInformationPruningParameterSet pars ) throws Exception {
		fromParameterSet( pars );
		// If cloning fails, parameters stays null, so getCurrentParameterSet_2 builds a new set
		// from the penalty instead.
		try {
			this.parameters = pars.clone();
		} catch( CloneNotSupportedException e ) {
			this.parameters = null;
		}
	}

	public MaxInformationPruning( StringBuffer representation ) throws NonParsableException {
		fromXML( representation );
	}

	public MaxInformationPruning( Penalty penalty ) {
		this.penalty = penalty;
	}

	/**
	 * Returns a copy so that callers cannot change the stored set; otherwise it wraps the current
	 * penalty in a new set at index 0.
	 */
	public ParameterSet getCurrentParameterSet_2() throws Exception {
		if( this.parameters != null ) {
			return this.parameters.clone();
		}
		MaxInformationPruningParameterSet pars = new MaxInformationPruningParameterSet( getClass() );
		pars.getParameterAt( 0 ).setValue( penalty );
		return pars;
	}

	public void fromParameterSet( ParameterSet pars ) {
		this.penalty = (Penalty) pars.getParameterAt( 0 ).getValue();
	}

	/**
	 * Returns the conditional mutual information for the subtree rooted at the node.
	 * 
	 * @param node The node to compute the information for.
	 * @param numSamples The number of samples in the data.
	 * @return The value of the information.
	 */
	public double getScoreFor( Node node, double numSamples ) {
		return node.getGlobalConditionalMutualInformationForSubtree( numSamples );
	}

	/**
	 * Prunes children whose maximal information does not exceed the information
	 * of the root by more than the penalty.
	 */
	public void pruneTree( Node root ) throws Exception {

		if( root.isLeaf() ) return;

		double rootInformation = root.getConditionalMutualInformation();

		boolean hasPruned = false;
		for( int i = 0; i < root.getNumberOfChildren(); i++ ) {

			Node child = root.getChildForSymbol( i );

			if( child != null ) {

				// Subtrees are pruned first, so the maximum taken next covers only the nodes that
				// survive below the child.
				if( !child.isLeaf() ) pruneTree( child );

				double maxInformation = getMaxMutualInformationUnderNode( child );

				// Every child is tested against the same root value, and a tie prunes. With root
				// 0.2 and a maximum of 0.5 below the child, a penalty of 0.3 cuts the child (0.2
				// >= 0.2), while a penalty of 0.2 keeps it (0.2 >= 0.3 is false).
				if( rootInformation >= maxInformation - this.penalty.getPenaltyFor( child ) ) {
					root.setChildForSymbol( i, null );
					hasPruned = true;
				}

			}
		}
		if( hasPruned ) {
			// The pseudo node is only made once something has been cut. It is removed again unless
			// its information beats the root's by more than its own penalty.
			root.createPseudoNode();
			if( rootInformation >= root.getPseudoNode().getConditionalMutualInformation() - this.penalty.getPenaltyFor( root.getPseudoNode() ) )
				root.removePseudoNode();
		}

	}

	/**
	 * Takes the maximum over the node, all non-null descendants and the pseudo node found at each
	 * inner level. A leaf returns its own value without checking a pseudo node.
	 */
	public double getMaxMutualInformationUnderNode( Node node ) {
		if( node.isLeaf() ) return node.getConditionalMutualInformation();
		double max = node.getConditionalMutualInformation();
		for( int i = 0; i < node.getNumberOfChildren(); i++ ) {
			Node child = node.getChildForSymbol( i );
			if( child != null ) {
				double temp = getMaxMutualInformationUnderNode( child );
				if( temp > max ) max = temp;
			}
		}
		if( node.getPseudoNode() != null ) {
			double temp = node.getPseudoNode().getConditionalMutualInformation();
			if( temp > max ) max = temp;
		}
		return max;
	}

	public StringBuffer toXML() {

		StringBuffer buf = new StringBuffer();
		// The class name comes first so that fromXML can load the penalty class and call its
		// StringBuffer constructor on the rest of the block.
		XMLParser.appendObjectWithTags( buf, this.penalty.getClass().getName(), "className" );
		buf.append( this.penalty.toXML() );
		XMLParser.addTags( buf, "penalty" );
		XMLParser.addTags( buf, "maxInformationPruning" );
		return buf;

	}

	public void fromXML( StringBuffer representation ) throws NonParsableException {

		StringBuffer buf = XMLParser.extractForTag( representation, "maxInformationPruning" );
		buf = XMLParser.extractForTag( buf, "penalty" );
		String className = XMLParser.extractObjectForTags( buf, "className", String.class );
		try {
			Class<?> penClass = Class.forName( className );
			// Any failure here, including the lack of a public StringBuffer constructor, becomes a
			// NonParsableException.
			this.penalty = (Penalty) (penClass.getConstructor( new Class[]{ StringBuffer.class } ).newInstance( new Object[]{ buf } ));
		} catch( Exception e ) {
			throw new NonParsableException( "Penalty could not be reconstrcuted" );
		}

	}

}
