/*
 * Steps an iterator over every word of two positions with 3 and 2 values and checks their order:
 * position 0 changes fastest.
 */
package de.beltavik.models.discrete.inhomogeneous;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SequenceIteratorTest {

	@Test
	public void runsThroughAllWordsWithPositionZeroFastest() {
		SequenceIterator it = new SequenceIterator( 2 );
		it.setBounds( new int[]{ 3, 2 } );
		StringBuilder sb = new StringBuilder();
		// A do-while is needed because the first word is present before any call to next, which
		// returns false after the last word.
		do {
			sb.append( it.discreteValAt( 0 ) ).append( it.discreteValAt( 1 ) ).append( ' ' );
		} while( it.next() );
		assertEquals( "00 10 20 01 11 21 ", sb.toString() );
	}
}
