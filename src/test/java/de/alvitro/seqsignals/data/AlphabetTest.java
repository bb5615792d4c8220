/*
 * Checks how DiscreteAlphabet maps symbols to codes with and without case sensitivity, and the
 * exceptions for unknown and doubled symbols. It also checks what sequences verify against their
 * AlphabetContainer and how checkConsistency compares containers.
 */
package de.alvitro.seqsignals.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;

public class AlphabetTest {

	@Test
	public void codesAndSymbolsFollowTheCase() throws Exception {
		DiscreteAlphabet insensitive = new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new char[] { 'A', 'C', 'G', 'T' }, true));
		// Matching ignores case, so t finds T. Codes follow the order in which the symbols are
		// given.
		assertEquals(3, insensitive.getCode("t"));
		assertEquals("G", insensitive.getSymbolAt(2));
		DiscreteAlphabet sensitive = new DiscreteAlphabet(new String[] { "a", "A" }, false);
		assertEquals(1, sensitive.getCode("A"));
	}

	@Test(expected = WrongAlphabetException.class)
	public void unknownSymbolIsRejected() throws Exception {
		new DiscreteAlphabet(new String[] { "A", "C" }, false).getCode("c");
	}

	@Test(expected = DoubleSymbolException.class)
	public void symbolTwiceIsRejected() throws Exception {
		// Ignoring case, A and a are the same symbol.
		new DiscreteAlphabet(new String[] { "A", "a" }, true);
	}

	@Test
	public void sequencesAreCheckedAgainstTheirAlphabet() throws Exception {
		AlphabetContainer dna = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C", "G", "T" }, true));
		// Lower-case input is accepted and printed in the alphabet's own case.
		assertEquals("ACGTT", new ByteSequence(dna, "acgtT").toString());
		try {
			// Four symbols allow codes 0..3 only.
			new ByteSequence(dna, new byte[] { 0, 4 });
			throw new AssertionError("code 4 accepted");
		} catch (WrongAlphabetException e) {
		}
		AlphabetContainer unit = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(0, 1)));
		try {
			// A byte sequence needs a discrete alphabet.
			new ByteSequence(unit, new byte[] { 0 });
			throw new AssertionError("continuous alphabet accepted");
		} catch (WrongSequenceTypeException e) {
		}
		try {
			new ArbitrarySequence(unit, new double[] { 0.5, 1.5 });
			throw new AssertionError("value outside the interval accepted");
		} catch (WrongAlphabetException e) {
		}
		AlphabetContainer wide = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-1, 1)));
		// Consistency here holds when the first container's interval covers the other's: [-1, 1]
		// covers [0, 1], not the reverse. A discrete container does not match a continuous one.
		assertTrue(wide.checkConsistency(unit));
		assertFalse(unit.checkConsistency(wide));
		assertFalse(dna.checkConsistency(unit));
	}
}
