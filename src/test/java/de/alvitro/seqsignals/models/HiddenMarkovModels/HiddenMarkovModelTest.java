/*
 * Each test builds its model directly, either from a random constructor or from XML. Sequences are
 * integer symbols over the case-sensitive alphabet {a, b}, wrapped by sequence. Results are
 * checked against brute-force enumeration, exact parameter values, or the same model after
 * reloading.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.sequences.IntSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.discrete.DiscreteHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.discrete.EmissionMatrix;

/**
 * Rules the HMM programs rest on: decoding, posteriors, likelihoods of higher-order chains,
 * training and the XML round trip of a model.
 */
public class HiddenMarkovModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String[] AB = { "a", "b" };

	private static EmissionSequence sequence(int... symbols) throws Exception {
		AlphabetContainer ac = new AlphabetContainer(new DiscreteAlphabet(AB, false));
		return new EmissionSequenceHomogeneous(new IntSequence(ac, symbols), 0);
	}

	/** Two sticky states, state 0 mostly emits a, state 1 mostly b. */
	private static DiscreteHiddenMarkovModel stickyModel() throws Exception {
		return new DiscreteHiddenMarkovModel(1, 0, AB, new String[] { "A", "B" }, new double[] { 0.5, 0.5 },
				new double[][][] { { { 0.9, 0.1 }, { 0.1, 0.9 } } }, new EmissionMatrix(new double[][] { { 0.9, 0.1 }, { 0.1, 0.9 } }));
	}

	@Test
	public void viterbiDecodesKnownPathAndGammaRowsSumToOne() throws Exception {
		DiscreteHiddenMarkovModel hmm = stickyModel();
		// The symbols spell a a a b b b a.
		EmissionSequence seq = sequence(0, 0, 0, 1, 1, 1, 0);
		// a single a after three b is cheaper as an emission error than as two state changes
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1, 1, 1 }, hmm.viterbi(seq).getInternalStateSequence());

		Matrix gamma = hmm.gamma(seq);
		for (int t = 0; t < seq.length(); t++) {
			// gamma has one row per position and one column per state, and each row is a
			// distribution over the two states.
			assertEquals(1.0, gamma.getElementAt(t, 0) + gamma.getElementAt(t, 1), 1E-12);
		}
		// Position 1 lies inside the a block and position 4 inside the b block, so the matching
		// state's posterior exceeds 0.9.
		assertTrue(gamma.getElementAt(1, 0) > 0.9);
		assertTrue(gamma.getElementAt(4, 1) > 0.9);
	}

	/**
	 * For a second-order chain, the forward likelihood equals the sum over all paths of the
	 * complete-data likelihood, and the Viterbi path has the largest complete-data likelihood;
	 * both hold for a model rebuilt from its XML (context tables built by initializeBasics).
	 */
	@Test
	public void secondOrderForwardAndViterbiAgreeWithEnumerationAfterReload() throws Exception {
		DiscreteHiddenMarkovModel random = new DiscreteHiddenMarkovModel(1, 2, 0, AB, 3);
		DiscreteHiddenMarkovModel hmm = new DiscreteHiddenMarkovModel(random.toXML());
		EmissionSequence seq = sequence(0, 1, 1, 0, 1);
		// Three states and T = 5 give 3^5 = 243 paths.
		int T = seq.length(), paths = (int) Math.pow(3, T);
		double sum = 0.0, best = Double.NEGATIVE_INFINITY;
		for (int p = 0; p < paths; p++) {
			int[] path = new int[T];
			// These are the base-3 digits of p, lowest first: p = 5 gives the path 2, 1, 0, 0, 0.
			for (int t = 0, c = p; t < T; t++, c /= 3) {
				path[t] = c % 3;
			}
			double cdll = hmm.completeDataLogLikelihood(seq, new StateSequence(new IntSequence(hmm.stateAlphabetContainer, path)));
			sum += Math.exp(cdll);
			best = Math.max(best, cdll);
		}
		assertEquals(Math.log(sum), hmm.logLikelihood(seq), 1E-10);
		// The random model before reloading gives the same value.
		assertEquals(Math.log(sum), random.logLikelihood(seq), 1E-10);
		assertEquals(best, hmm.completeDataLogLikelihood(seq, hmm.viterbi(seq)), 1E-10);
	}

	@Test
	public void trainingNeverLowersItsObjective() throws Exception {
		DiscreteHiddenMarkovModel teacher = new DiscreteHiddenMarkovModel(2, 2, 0, AB, 2);
		// The data come from a separately built teacher model, while em starts from its own random
		// parameters.
		Sample_2 data = teacher.getEmissionSequenceSet(10, 25);

		DiscreteHiddenMarkovModel em = new DiscreteHiddenMarkovModel(2, 2, 0, AB, 2);
		double before = em.logLikelihood(data);
		em.baumWelch(data, 5, false);
		double after = em.logLikelihood(data);
		// 1E-9 allows for rounding. Each round of 5 iterations must not lower the log-likelihood.
		assertTrue(after >= before - 1E-9);
		em.baumWelch(data, 5, false);
		assertTrue(em.logLikelihood(data) >= after - 1E-9);
		for (Matrix m : em.getTransitionClasses()) {
			for (int r = 0; r < m.getNumberOfRows(); r++) {
				double s = 0;
				for (double v : m.getRow(r)) {
					s += v;
				}
				// Each transition row sums either to one or to zero.
				assertTrue(Math.abs(s - 1) < 1E-9 || s == 0);
			}
		}

		// Viterbi training: the counts of the paths give parameters under which the best path
		// scores at least as high as before
		DiscreteHiddenMarkovModel vt = new DiscreteHiddenMarkovModel(2, 2, 0, AB, 2);
		// The objective is the complete-data log-likelihood of the sample along its own best path,
		// taken before and after one iteration.
		double cdll0 = vt.completeDataLogLikelihood(data, vt.viterbi(data));
		vt.viterbiTraining(data, 1, false);
		double cdll1 = vt.completeDataLogLikelihood(data, vt.viterbi(data));
		assertTrue(cdll1 >= cdll0 - 1E-9);
	}

	@Test
	public void viterbiTrainingKeepsFixedStartAndTransitions() throws Exception {
		DiscreteHiddenMarkovModel hmm = stickyModel();
		// With both fixed, one training iteration must leave the start and transition rows exactly
		// as given.
		hmm.setStartDistributionFix(true);
		hmm.setTransitionClassesFix(true);
		hmm.viterbiTraining(new Sample_2(sequence(0, 0, 0, 1, 1, 1, 0)), 1, false);
		assertArrayEquals(new double[] { 0.5, 0.5 }, hmm.getStartDistribution().getRow(0), 0);
		assertArrayEquals(new double[] { 0.9, 0.1 }, hmm.getTransitionClasses()[0].getRow(0), 0);
	}

	/** Sampling with first-order emissions: after a comes b, after b comes a. */
	@Test
	public void sampledSequencesFollowFirstOrderEmissions() throws Exception {
		// Emissions depend on the previous symbol, and each row of the matrix is a one-hot choice.
		// One state with start and self-transition 1 leaves these rows to fix the whole sequence:
		// a b a b a b.
		EmissionMatrix em = new EmissionMatrix(1, 2, 1);
		em.setEmissionMatrix(0, new Matrix(new double[][] { { 1, 0 }, { 0, 1 }, { 1, 0 } }));
		DiscreteHiddenMarkovModel hmm = new DiscreteHiddenMarkovModel(1, 1, AB, new String[] { "S" }, new double[] { 1 },
				new double[][][] { { { 1 } } }, em);
		EmissionSequence seq = hmm.getEmissionSequence(6);
		for (int t = 0; t < seq.length(); t++) {
			assertEquals(t % 2, seq.discreteVal(t));
		}
	}

	@Test
	public void savedModelLoadsWithSameLikelihoodAndPrior() throws Exception {
		// Three states -, = and +. The counts {1, 2, 1} match the components given priors below:
		// one for states 0 and 2 and two for state 1.
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(2, 1, new String[] { "-", "=", "+" }, new int[] { 1, 2, 1 },
				new double[] { -1, -0.1, 0.5 }, new double[] { -0.5, 0.1, 1 }, new double[] { 0.2, 0.2, 0.2 }, new double[] { 0.4, 0.4, 0.4 });
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 2, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -1.0, 1.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(1, 1, 1.0, 0.1, 1.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.0, 1.0, 1.0, 1.0);
		hmm.setPrior(12.0, emissionPrior);
		Sample_2 data = hmm.getEmissionSequenceSet(3, 20);

		File file = new File(folder.getRoot(), "model.txt");
		// After saving and loading the same file, the likelihood on the same data, the prior value
		// and the serialised XML must all match.
		hmm.saveToFile(file.getPath());
		ContinuousHiddenMarkovModel loaded = new ContinuousHiddenMarkovModel(file.getPath());
		assertEquals(hmm.logLikelihood(data), loaded.logLikelihood(data), 1E-9);
		assertEquals(hmm.getPriorValue(), loaded.getPriorValue(), 1E-9);
		assertEquals(hmm.toXML().toString(), loaded.toXML().toString());

		try {
			new DiscreteHiddenMarkovModel(HiddenMarkovModel.loadFromFile(file.getPath()));
			fail("a continuous HMM must not load as a discrete one");
		} catch (NonParsableException expected) {
		}
	}
}
