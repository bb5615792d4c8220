/*
 * Splits 20 sequences with ModelBasedStratifiedCrossvalidation.split. It checks that the parts
 * hold 15 and 5 sequences, share none, and together contain every input sequence.
 */
package de.alvitro.seqsignals.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.IdentityHashMap;

import org.junit.Test;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.models.AbstractModel;

public class ModelBasedStratifiedCrossvalidationTest {

	private static Sample_2 sample(int n) throws Exception {
		AlphabetContainer con = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C" }, false));
		Sequence[] seqs = new Sequence[n];
		for (int i = 0; i < n; i++) {
			// The two low bits of i give only four distinct contents, so sequences are later
			// compared by identity, not by content.
			seqs[i] = new ByteSequence(con, new byte[] { (byte) (i % 2), (byte) (i / 2 % 2) });
		}
		return new Sample_2(seqs);
	}

	@Test
	public void holdOutPartitionsTheSequences() throws Exception {
		Sample_2 s = sample(20);
		// The model arrays are empty because only split is run.
		ModelBasedStratifiedCrossvalidation cv = new ModelBasedStratifiedCrossvalidation(new AbstractModel[0], new AbstractModel[0]);
		// 0.25 of 20 gives the 5 sequences of the second part.
		Sample_2[] parts = cv.split(s, 0.25, 0);
		assertEquals(15, parts[0].getNumberOfElements());
		assertEquals(5, parts[1].getNumberOfElements());
		IdentityHashMap<Sequence, Integer> seen = new IdentityHashMap<Sequence, Integer>();
		for (Sample_2 p : parts) {
			for (int i = 0; i < p.getNumberOfElements(); i++) {
				// put returns null only for an object not seen before, so this fails if a sequence
				// sits in two parts.
				assertTrue(seen.put(p.getElementAt(i), i) == null);
			}
		}
		for (int i = 0; i < s.getNumberOfElements(); i++) {
			assertTrue(seen.containsKey(s.getElementAt(i)));
		}
	}
}
