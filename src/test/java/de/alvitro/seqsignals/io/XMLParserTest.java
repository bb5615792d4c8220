/*
 * Writes values into a StringBuffer with XMLParser's append methods and reads them back with the
 * extract methods. Each extract takes the first element with the given tag out of the buffer. The
 * tests cover 2D double arrays with an empty row and infinity, nested same-named tags, an unclosed
 * element, and a Storable AlphabetContainer beside a null Storable.
 */
package de.alvitro.seqsignals.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.Alphabet;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;

public class XMLParserTest {

	@Test
	public void valuesAndNestedSameNamedTagsRoundTrip() throws Exception {
		StringBuffer buf = new StringBuffer();
		// The middle row is empty, and values are compared with zero tolerance. So the text must
		// keep 1e-300 and negative infinity exactly.
		XMLParser.appendDouble2ArrayWithTags(buf, new double[][] { { 0.1, 1e-300 }, {}, { Double.NEGATIVE_INFINITY } }, "m");
		// a string that holds XML with the same tag, as the parsimonious HMMs store their trees
		StringBuffer inner = new StringBuffer();
		XMLParser.appendIntWithTags(inner, 7, "x");
		XMLParser.addTags(inner, "x");
		// inner holds 7 wrapped in two x elements and is stored as string content.
		XMLParser.appendStringWithTags(buf, inner.toString(), "x");
		XMLParser.appendIntWithTags(buf, 3, "x");
		XMLParser.addTags(buf, "block");

		StringBuffer block = XMLParser.extractForTag(buf, "block");
		// Taking out the only element leaves the buffer empty.
		assertEquals(0, buf.length());
		double[][] m = XMLParser.extractDouble2ArrayForTag(block, "m");
		assertEquals(3, m.length);
		assertArrayEquals(new double[] { 0.1, 1e-300 }, m[0], 0);
		assertEquals(0, m[1].length);
		assertEquals(Double.NEGATIVE_INFINITY, m[2][0], 0);
		StringBuffer nested = new StringBuffer(XMLParser.extractStringForTag(block, "x"));
		// The outer x must match its own closing tag, which leaves the inner x element holding 7.
		assertEquals(7, XMLParser.extractIntForTag(XMLParser.extractForTag(nested, "x"), "x"));
		// the element read before is removed, so the next one with the same tag comes next
		assertEquals(3, XMLParser.extractIntForTag(block, "x"));
		assertNull(XMLParser.extractForTag(block, "x"));
	}

	@Test(expected = NonParsableException.class)
	public void unclosedElementIsNotParsable() throws Exception {
		XMLParser.extractForTag(new StringBuffer("<a><b>1</b>"), "a");
	}

	@Test
	public void alphabetContainerRoundTripsAsStorable() throws Exception {
		AlphabetContainer con = new AlphabetContainer(new Alphabet[] {
				new DiscreteAlphabet(new String[] { "A", "C", "G", "T" }, true),
				new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-1.5, 2)) }, new int[] { 0, 1, 0 });
		StringBuffer buf = new StringBuffer();
		XMLParser.appendStorableWithTags(buf, con, "Emissions");
		XMLParser.appendStorableWithTags(buf, null, "none");

		AlphabetContainer back = new AlphabetContainer(XMLParser.extractStorableForTag(buf, "Emissions").toXML());
		assertNull(XMLParser.extractStorableForTag(buf, "none"));
		assertEquals(3, back.getPossibleLength());
		assertTrue(back.checkConsistency(con) && con.checkConsistency(back));
		assertEquals("G", back.getSymbol(2, 2));
		assertEquals(2, ((DiscreteAlphabet) back.getAlphabetAt(0)).getCode("g"));
		// The interval length is 2 - (-1.5) = 3.5.
		assertEquals(3.5, back.getAlphabetLengthAt(1), 0);
	}
}
