/*
 * Checks rules of the Markov models that the parsimonious models build on. Trained homogeneous,
 * parsimonious and conditional-MI parsimonious models must sum to one over all words of length 4.
 * A phased element must count weighted, non-overlapping blocks, and scoring a span must equal
 * scoring the same word alone. Duplicate position parameters, a mismatched estimation setting and
 * scoring before training must all be rejected.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Random;

import org.junit.Test;

import de.beltavik.NotTrainedException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.models.AbstractModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMarkovModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM.CondMIParsPhasedMarkovModel;
import de.beltavik.parameters.ParameterException;

/**
 * Rules of the Markov models that the parsimonious programs rest on.
 */
public class MarkovModelTest {

	private static final String[] ALPH = { "a", "c", "g", "t" };
	private static final AlphabetContainer AC = new AlphabetContainer(new DiscreteAlphabet(false, ALPH));

	private static Sample_2 sample(int n, int len, long seed) throws Exception {
		Random r = new Random(seed);
		Sequence[] s = new Sequence[n];
		for (int i = 0; i < n; i++) {
			StringBuilder sb = new StringBuilder();
			// Positions 0, 3, 6 and so on draw from only a and c through r.nextInt(2), and the
			// other positions draw from all four symbols.
			for (int j = 0; j < len; j++) sb.append(ALPH[r.nextInt(j % 3 == 0 ? 2 : 4)]);
			s[i] = Sequence.create(AC, sb.toString());
		}
		return new Sample_2("s", s);
	}

	/** sum of the probabilities of all words of the given length */
	private static double sumOverAllWords(AbstractModel m, int len) throws Exception {
		double sum = 0;
		int[] w = new int[len];
		do {
			StringBuilder sb = new StringBuilder();
			for (int x : w) sb.append(ALPH[x]);
			sum += Math.exp(m.getLogProbFor(Sequence.create(AC, sb.toString())));
			// w counts in base 4: the last digit is incremented and carries move left, and once
			// the carry passes digit 0 every word has been scored; for len 4 that is 256 words.
			int k = len - 1;
			while (k >= 0 && ++w[k] == 4) w[k--] = 0;
			if (k < 0) break;
		} while (true);
		return sum;
	}

	private static ParsPhasedMMParams parsParams(int len, double strucPC) throws Exception {
		ParsDiscreteMarkovElementParam[] p = new ParsDiscreteMarkovElementParam[len];
		// Position j gets its own element, and strucPC is passed to every element.
		for (int j = 0; j < len; j++) p[j] = new ParsDiscreteMarkovElementParam((byte) 2, 8, AC, j, strucPC, new String[0], new String[0]);
		return new ParsPhasedMMParams((byte) 2, len, p);
	}

	@Test
	public void trainedModelsAreDistributions() throws Exception {
		// Start probabilities are obtained by marginalising the conditional probabilities; the
		// model is trained on words of length 20 and checked over words of length 4.
		HomogeneMarkovModel hmm = new HomogeneMarkovModel(new HomogeneMMParams((byte) 2, new DiscreteMarkovElementParam((byte) 2, 16, AC, 0),
				HomogeneMMParams.STARTPROB_BY_MARGINALISING_CONDPROB));
		hmm.train(sample(30, 20, 1));
		assertEquals(1, sumOverAllWords(hmm, 4), 1e-9);

		ParsPhasedMarkovModel ppmm = new ParsPhasedMarkovModel(parsParams(4, 0));
		ppmm.train(sample(30, 4, 2));
		assertEquals(1, sumOverAllWords(ppmm, 4), 1e-9);

		CondMIParsPhasedMarkovModel condMI = new CondMIParsPhasedMarkovModel(parsParams(4, 0));
		condMI.train(sample(30, 4, 3));
		assertEquals(1, sumOverAllWords(condMI, 4), 1e-9);
	}

	@Test
	public void rawCountsOfAPhasedElementCountTheBlocks() throws Exception {
		DiscreteMarkovElement dme = new DiscreteMarkovElement(new DiscreteMarkovElementParam((byte) 1, 4, AC, 1), 2, (byte) 2, (byte) 1, (byte) 0);
		Sample_2 s = new Sample_2("s", Sequence.create(AC, "acgtac"), Sequence.create(AC, "aaaa"));
		// position 0 is the parent of position 1 in every block of length 2
		dme.train(s, new double[] { 1, 2 }, new byte[] { 0, 1 }, new int[] { 4, 4 });
		// The raw counts form a 4 x 4 table indexed parent * 4 + child. The blocks do not overlap,
		// so "acgtac" gives ac, gt, ac, and "aaaa" gives aa twice with weight 2.
		double[] expected = new double[16];
		expected[0 * 4 + 1] += 2; // "ac" twice in the first sequence
		expected[2 * 4 + 3] += 1; // "gt"
		expected[0] += 2 * 2; // "aa" twice in the second sequence, weight 2
		double[] raw = dme.getRawCounts();
		for (int i = 0; i < 16; i++) assertEquals(expected[i], raw[i], 0);
	}

	@Test
	public void aSpanIsScoredLikeTheSameWordAlone() throws Exception {
		DiscreteMarkovElementParam[] p = new DiscreteMarkovElementParam[3];
		for (int j = 0; j < 3; j++) p[j] = new DiscreteMarkovElementParam((byte) 1, 4, AC, j);
		for (PhasedMarkovModel m : new PhasedMarkovModel[] { new PhasedMarkovModel(new PhasedMMParams((byte) 2, 3, p)),
				new PredictivePhasedMarkovModel(new PhasedMMParams((byte) 2, 3, p)) }) {
			m.train(sample(30, 3, 4));
			// Scoring positions 2 to 4 of "aacgt" must give exactly the score of "cgt", for both
			// the plain and the predictive model.
			assertEquals(m.getLogProbFor(Sequence.create(AC, "cgt")), m.getLogProbFor(Sequence.create(AC, "aacgt"), 2, 4), 1e-12);
		}
	}

	@Test
	public void inconsistentParametersAndUntrainedModelsAreRejected() throws Exception {
		// Two elements for position 0 and none for position 1.
		DiscreteMarkovElementParam[] twice = { new DiscreteMarkovElementParam((byte) 1, 4, AC, 0), new DiscreteMarkovElementParam((byte) 1, 4, AC, 0) };
		try {
			new PhasedMarkovModel(new PhasedMMParams((byte) 2, 2, twice));
			// fail() throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail();
		} catch (Exception e) {
		}
		ParsDiscreteMarkovElementParam[] p = { new ParsDiscreteMarkovElementParam((byte) 1, 4, AC, 0, 0, new String[0], new String[0]) };
		try {
			// PhasedMMParams.ML_PARAMESTIM in place of the 2 used elsewhere must be refused with a
			// ParameterException.
			new ParsPhasedMMParams(PhasedMMParams.ML_PARAMESTIM, 1, p);
			fail();
		} catch (ParameterException e) {
		}
		try {
			// Scoring a model that was never trained must throw NotTrainedException.
			new ParsPhasedMarkovModel(parsParams(3, 0)).getLogProbFor(Sequence.create(AC, "acg"));
			fail();
		} catch (NotTrainedException e) {
		}
	}
}
