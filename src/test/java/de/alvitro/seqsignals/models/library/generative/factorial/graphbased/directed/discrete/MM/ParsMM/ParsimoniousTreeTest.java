package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;

/**
 * The context trees of a parsimonious phased Markov model of order 1: contexts with the same
 * distribution of the next symbol are fused, contexts with different ones are kept apart.
 */
public class ParsimoniousTreeTest {

	@Test
	public void fusesOnlyEquallyDistributedContexts() throws Exception {
		AlphabetContainer con = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C", "G", "T" }, false));
		Random r = new Random(13);
		Sequence[] seqs = new Sequence[400];
		for (int i = 0; i < seqs.length; i++) {
			// position 1 does not depend on position 0, position 3 is a permutation of position 2
			byte[] s = { (byte) r.nextInt(4), (byte) r.nextInt(4), (byte) r.nextInt(4), 0 };
			s[3] = (byte) ((s[2] + 1) % 4);
			seqs[i] = new ByteSequence(con, s);
		}
		ParsDiscreteMarkovElementParam[] pars = new ParsDiscreteMarkovElementParam[4];
		for (int j = 0; j < pars.length; j++) {
			pars[j] = new ParsDiscreteMarkovElementParam((byte) 1, 4, con, j, -10, new String[0], new String[0]);
		}
		ParsPhasedMarkovModel model = new ParsPhasedMarkovModel(new ParsPhasedMMParams((byte) 2, 4, pars));
		model.train(new Sample_2(seqs));
		assertEquals(1, model.getDiscreteMarkovElementAt(1).getRefToMyGCT().getNumOfLeaves());
		assertEquals(4, model.getDiscreteMarkovElementAt(3).getRefToMyGCT().getNumOfLeaves());
	}
}
