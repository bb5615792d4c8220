package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;

public class MultiDimGaussianLikePositionFunctionTest {

	/**
	 * Counting the possible steps of an iterator over a sequence with a known motif position leaves the
	 * iterator where it was.
	 */
	@Test
	public void maxNumberOfNextsLeavesTheIteratorWhereItWas() throws Exception {
		MultiDimGaussianLikePositionFunction f = new MultiDimGaussianLikePositionFunction( new int[]{ 2, 2 }, (short)8, new boolean[]{ true, true }, 0.5 );
		// motif 0 is known to start at 0 or 4, motif 1 is free
		PositionCollection known = new PositionCollection( new boolean[]{ true, false }, new short[][]{ { 0, 0 }, { 4, 0 } } );
		Sequence seq = new SequenceWithPositions( Sequence.create( new AlphabetContainer( new DNAAlphabet() ), "ACGTACGT" ),
				new PositionCollection[][]{ { known } } );
		// motif 1 at 2..6 next to motif 0 at 0, and at 0, 1, 2 or 6 next to motif 0 at 4
		MultiDimGaussianLikePositionFunction.PositionIterator it = f.getPositionIterator( seq, 0, 0 );
		assertEquals( 9, it.getMaxNumberOfNexts() );
		it.next();
		assertEquals( 8, it.getMaxNumberOfNexts() );
		int n = 0;
		while( it.next() ) {
			n++;
		}
		assertEquals( 8, n );
	}
}
