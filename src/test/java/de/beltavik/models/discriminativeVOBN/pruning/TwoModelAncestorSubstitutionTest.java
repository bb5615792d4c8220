package de.beltavik.models.discriminativeVOBN.pruning;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.penalty.ConstPenalty;
import de.beltavik.parameters.ParameterSet;

/**
 * Prunes foreground trees against a uniform homogeneous background, with the new probability definition and with the
 * sum of CMI. Each leaf is uniform, below a skewed ancestor that is kept, and so takes the parameters of that ancestor.
 */
public class TwoModelAncestorSubstitutionTest {

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	private static TwoModelAncestorSubstitution[] bothCriteria() throws Exception {
		ConstPenalty penalty = new ConstPenalty( 0.01 );
		ParameterSet sumCMI = new TwoModelAncestorSubstitution.TwoModelAncestorSubstitutionParameterSet( TwoModelAncestorSubstitution.class, penalty, penalty );
		sumCMI.getParameterAt( 2 ).setValue( 1 );
		return new TwoModelAncestorSubstitution[]{ new TwoModelAncestorSubstitution( penalty, penalty ), new TwoModelAncestorSubstitution( sumCMI ) };
	}

	private static Node tree( TwoModelAncestorSubstitution algo, int position, int depth, int classNum ) throws Exception {
		Node root = new Node( position, 0, 0, 2, null, position - 1, DNA );
		for( String s : new String[]{ "AAA", "CCC", "GGG", "TTT" } ) {
			root.train( Sequence.create( DNA, s ), 0, classNum, 64 );
		}
		if( depth > 0 ) {
			algo.blowUpMarkovNode( root, depth );
		}
		return root;
	}

	private static void skew( Node node ) {
		for( int a = 0; a < 4; a++ ) {
			node.setConditionalProbabilityFor( a, 0, a == 0 ? 0.7 : 0.1 );
		}
	}

	@Test
	public void leavesBelowAKeptInnerNodeTakeItsParameters() throws Exception {
		for( TwoModelAncestorSubstitution algo : bothCriteria() ) {
			// the tree of position 2 is uniform at its root and leaves, skewed in its inner nodes
			Node[] fg = { tree( algo, 0, 0, 0 ), tree( algo, 1, 1, 0 ), tree( algo, 2, 2, 0 ) };
			for( int j = 0; j < 4; j++ ) {
				skew( fg[2].getChildForSymbol( j ) );
			}
			algo.pruneModel( fg, new Node[]{ tree( algo, 0, 2, 1 ) }, 256, 256 );
			assertEquals( 0.7, fg[2].getChildForSymbol( 1 ).getChildForSymbol( 2 ).getConditionalProbabilityFor( 0, 0 ), 1e-12 );
		}
	}

	@Test
	public void prunesTwoHomogeneousModels() throws Exception {
		for( TwoModelAncestorSubstitution algo : bothCriteria() ) {
			Node[] fg = { tree( algo, 0, 1, 0 ) };
			skew( fg[0] );
			algo.pruneModel( fg, new Node[]{ tree( algo, 0, 1, 1 ) }, 256, 256 );
			assertEquals( 0.7, fg[0].getChildForSymbol( 3 ).getConditionalProbabilityFor( 0, 0 ), 1e-12 );
		}
	}
}
