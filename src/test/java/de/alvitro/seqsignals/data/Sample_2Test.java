/*
 * Reads samples from in-memory text through StringExtractor, either cut into fixed-length windows
 * or kept as whole lines. It joins two samples and checks that a symbol outside the alphabet fails
 * the read.
 */
package de.alvitro.seqsignals.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.alvitro.seqsignals.WrongAlphabetException;

public class Sample_2Test {

	private static final AlphabetContainer DNA;
	static {
		try {
			DNA = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C", "G", "T" }, true));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	public void linesWithDelimiterAreCutIntoSubsequences() throws Exception {
		Sample_2 s = new Sample_2(DNA, new StringExtractor("A;C;G;T\n\nt;t;a\n", 10), ";", 3);
		// all windows of length 3: ACG, CGT from the first line, TTA from the second
		assertEquals(3, s.getNumberOfElements());
		assertEquals(3, s.getElementLength());
		assertEquals("CGT", s.getElementAt(1).toString());
		// The third symbol of TTA is A, which has code 0.
		assertEquals(0, s.getElementAt(2).discreteVal(2));

		AlphabetContainer real = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-10, 10)));
		Sample_2 values = new Sample_2(real, new StringExtractor("1.5 -2\n3 4 5\n", 2));
		// Lines of 2 and 3 values share no length, which is reported as 0.
		assertEquals(0, values.getElementLength());
		Sample_2 both = Sample_2.union(values, new Sample_2(values, 1));
		// The union holds 2 whole lines plus 5 windows of length 1.
		assertEquals(7, both.getNumberOfElements());
		Sample_2.ElementIterator it = new Sample_2.ElementIterator(both);
		it.next();
		assertEquals(3, it.next().continuousVal(0), 0);
		assertEquals(-2, both.getElementAt(3).continuousVal(0), 0);
	}

	@Test(expected = WrongAlphabetException.class)
	public void wrongSymbolInALineIsRejected() throws Exception {
		// U is not in the alphabet.
		new Sample_2(DNA, new StringExtractor("ACGT\nACGU\n", 2));
	}
}
