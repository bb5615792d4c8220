/*
 * Checks samples and sequences. Discrete and multidimensional continuous samples must keep their
 * annotation and content through XML. Symbols outside the alphabet or outside a continuous range
 * are rejected, as are mixed alphabets and samples with no sequences. Length-3 windows over a
 * sample, along with subsequence and reverse-complement indexing, are checked too.
 */
package de.beltavik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.io.XMLParser;

public class Sample_2Test {

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	private static final AlphabetContainer REAL = new AlphabetContainer( new ContinuousAlphabet() );

	@Test
	public void discreteSampleRoundTripsThroughXML() throws Exception {
		Sample_2 s = new Sample_2( "reads", Sequence.create( DNA, "ACGTT" ), Sequence.create( DNA, "GGA" ) );
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, s, "sample" );
		// The object is read back under the same tag name it was written with and returned as the
		// requested class.
		Sample_2 r = XMLParser.extractObjectForTags( xml, "sample", Sample_2.class );
		assertEquals( "reads", r.getAnnotation() );
		assertEquals( 2, r.getNumberOfElements() );
		assertEquals( "ACGTT", r.getElementAt( 0 ).toString() );
		assertEquals( s.getElementAt( 1 ), r.getElementAt( 1 ) );
		assertTrue( r.getAlphabetContainer().checkConsistency( DNA ) );
	}

	@Test
	public void multiDimensionalSampleRoundTripsThroughXML() throws Exception {
		// The value 1E-17 shows that even tiny doubles are written to XML without loss.
		ArbitrarySequence a = new ArbitrarySequence( REAL, new double[]{ 0.1, -2.5, 1E-17 } );
		ArbitrarySequence b = new ArbitrarySequence( REAL, new double[]{ 3, 4, 5 } );
		// A null annotation must still be null after the round trip.
		Sample_2 s = new Sample_2( null, new MultiDimensionalArbitrarySequence( null, a, b ) );
		Sample_2 r = new Sample_2( s.toXML() );
		assertNull( r.getAnnotation() );
		double[] c = new double[2];
		// Fills c with the values of both dimensions at position 2: 1E-17 from a and 5 from b.
		r.getElementAt( 0 ).fillContainer( c, 2 );
		assertEquals( 1E-17, c[0], 0 );
		assertEquals( 5, c[1], 0 );
		assertEquals( s.getElementAt( 0 ), r.getElementAt( 0 ) );
	}

	@Test( expected = WrongAlphabetException.class )
	public void symbolOutsideTheAlphabetIsRejected() throws Exception {
		// N is not one of the four DNA symbols.
		Sequence.create( DNA, "ACGN" );
	}

	@Test( expected = WrongAlphabetException.class )
	public void valueOutsideTheRangeIsRejected() throws Exception {
		// 1.5 lies outside the continuous range [0, 1].
		new ArbitrarySequence( new AlphabetContainer( new ContinuousAlphabet( 0, 1 ) ), new double[]{ 0.5, 1.5 } );
	}

	@Test( expected = WrongAlphabetException.class )
	public void sequencesOverDifferentAlphabetsAreRejected() throws Exception {
		new Sample_2( null, Sequence.create( DNA, "AC" ), new ArbitrarySequence( REAL, new double[]{ 1, 2 } ) );
	}

	@Test( expected = EmptySampleException.class )
	public void emptySampleIsRejected() throws Exception {
		// A sample built with no sequences throws.
		new Sample_2( "none" );
	}

	@Test
	public void windowsAndReverseComplement() throws Exception {
		Sequence seq = Sequence.create( DNA, "AACGTC" );
		// "AACGTC" has length 6 and yields 4 windows of length 3; "AC" is shorter than 3 and
		// yields none, so there are 4 elements in all.
		Sample_2 w = new Sample_2( new Sample_2( null, seq, Sequence.create( DNA, "AC" ) ), 3 );
		assertEquals( 4, w.getNumberOfElements() );
		assertEquals( 3, w.getElementLength() );
		assertEquals( "CGT", w.getElementAt( 2 ).toString() );
		// The second argument here is an exclusive end: positions 2 to 4 give "CGT", whose reverse
		// complement is "ACG".
		assertEquals( "ACG", seq.reverseComplement( 2, 5 ).toString() );
		// The second argument here is a length: 3 symbols from position 2 give "CGT".
		assertEquals( "CGT", seq.getSubSequence( 2, 3 ).toString() );
	}
}
