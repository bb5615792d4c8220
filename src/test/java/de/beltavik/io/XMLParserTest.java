/*
 * Checks the tag-based XML helper. A lookup must find only the outermost tag even when the same
 * tag name occurs nested inside. Arrays, null rows, alphabets and null must come back with their
 * types. A missing tag must throw NonParsableException.
 */
package de.beltavik.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.beltavik.NonParsableException;
import de.beltavik.data.Alphabet;
import de.beltavik.data.alphabets.DNAAlphabet;

public class XMLParserTest {

	@Test
	public void nestedEqualTagsAndTopLevelLookup() throws Exception {
		StringBuffer inner = new StringBuffer();
		XMLParser.appendObjectWithTags( inner, 2, "splitpos" );
		XMLParser.appendObjectWithTags( inner, "leaf", "rightChild" );
		// The inner buffer now holds its own splitpos and rightChild wrapped in node tags.
		XMLParser.addTags( inner, "node" );
		StringBuffer outer = new StringBuffer();
		XMLParser.appendObjectWithTags( outer, 1, "splitpos" );
		// Nesting inner under leftChild puts a second splitpos and rightChild inside the outer
		// text.
		XMLParser.appendObjectWithTags( outer, inner.toString(), "leftChild" );
		XMLParser.appendObjectWithTags( outer, "own", "rightChild" );
		// Only the outer 1 may be found, not the nested 2.
		assertEquals( 1, (int) XMLParser.extractObjectForTags( outer, "splitpos", int.class ) );
		assertEquals( "own", XMLParser.extractObjectForTags( outer, "rightChild", String.class ) );
		// extractForTag returns the raw content between the tags, which must equal the nested
		// text.
		assertEquals( inner.toString(), XMLParser.extractForTag( outer, "leftChild" ).toString() );
	}

	@Test
	public void arraysStorablesAndNullKeepTheirTypes() throws Exception {
		StringBuffer buf = new StringBuffer();
		// The middle row is null and the rows differ in length.
		XMLParser.appendObjectWithTags( buf, new double[][]{ { 1.5 }, null, { -2, 3 } }, "m" );
		XMLParser.appendObjectWithTags( buf, new int[][][]{ { { 7 } } }, "t" );
		XMLParser.appendObjectWithTags( buf, new DNAAlphabet(), "a" );
		XMLParser.appendObjectWithTags( buf, null, "n" );
		// Without a class argument the result comes back as an Object and is cast here.
		double[][] m = (double[][]) XMLParser.extractObjectForTags( buf, "m" );
		assertArrayEquals( new double[]{ -2, 3 }, m[2], 0 );
		assertNull( m[1] );
		assertEquals( 7, XMLParser.extractObjectForTags( buf, "t", int[][][].class )[0][0][0] );
		// Extraction through the Alphabet type must still build the concrete DNAAlphabet.
		assertEquals( DNAAlphabet.class, XMLParser.extractObjectForTags( buf, "a", Alphabet.class ).getClass() );
		assertNull( XMLParser.extractObjectForTags( buf, "n", Alphabet.class ) );
	}

	@Test( expected = NonParsableException.class )
	public void missingTagIsReported() throws Exception {
		XMLParser.extractForTag( new StringBuffer( "<a>1</a>" ), "b" );
	}
}
