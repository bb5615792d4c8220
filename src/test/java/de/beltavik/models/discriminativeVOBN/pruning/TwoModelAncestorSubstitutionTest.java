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
 * Prunes an inhomogeneous foreground of length 3 against a uniform homogeneous background. The tree of position 2
 * is uniform at its root and its leaves, but skewed in its inner nodes, which are thus kept.
 */
public class TwoModelAncestorSubstitutionTest {

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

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

	private static double prunedLeafProbability( TwoModelAncestorSubstitution algo ) throws Exception {
		Node[] fg = { tree( algo, 0, 0, 0 ), tree( algo, 1, 1, 0 ), tree( algo, 2, 2, 0 ) };
		for( int j = 0; j < 4; j++ ) {
			Node inner = fg[2].getChildForSymbol( j );
			for( int a = 0; a < 4; a++ ) {
				inner.setConditionalProbabilityFor( a, 0, a == 0 ? 0.7 : 0.1 );
			}
		}
		algo.pruneModel( fg, new Node[]{ tree( algo, 0, 2, 1 ) }, 256, 256 );
		return fg[2].getChildForSymbol( 1 ).getChildForSymbol( 2 ).getConditionalProbabilityFor( 0, 0 );
	}

	@Test
	public void leavesBelowAKeptInnerNodeTakeItsParameters() throws Exception {
		ConstPenalty penalty = new ConstPenalty( 0.01 );
		// new probability definition
		assertEquals( 0.7, prunedLeafProbability( new TwoModelAncestorSubstitution( penalty, penalty ) ), 1e-12 );
		// sum of CMI
		ParameterSet pars = new TwoModelAncestorSubstitution.TwoModelAncestorSubstitutionParameterSet( TwoModelAncestorSubstitution.class, penalty, penalty );
		pars.getParameterAt( 2 ).setValue( 1 );
		assertEquals( 0.7, prunedLeafProbability( new TwoModelAncestorSubstitution( pars ) ), 1e-12 );
	}
}
