package de.beltavik.models.discrete.inhomogeneous;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.beltavik.classifier.modelBased.ModelBasedClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.models.discrete.inhomogeneous.parameters.BayesianNetworkModelParameterSet;

/**
 * The Bayesian-network part of de/beltavik/models/hmm/dummy/Workshop: the network
 * of the program trained on its two 27-mers, sampled from, scored and rebuilt from XML.
 */
public class BayesianNetworkModelTest {

	@Test
	public void workshopNetworkTrainsSamplesAndScores() throws Exception {
		AlphabetContainer con = new AlphabetContainer(new DNAAlphabet());
		String s1 = "ACGCGTAGCGATCGCTCATCGCTCGTA", s2 = "TGGCATCCATGTAGCCCTAGCCGCTAC";
		Sample_2 data = new Sample_2("test data", Sequence.create(con, s1), Sequence.create(con, s2));
		BayesianNetworkModelParameterSet ps = new BayesianNetworkModelParameterSet(con, data.getElementLength(), 4, null,
				StructureLearner.ModelType.IMM, (byte) 0, StructureLearner.LearningType.ML_OR_MAP);
		BayesianNetworkModel bn = new BayesianNetworkModel(ps);
		bn.train(data);

		// order 0, ess 4 spread over the 4 symbols: (count + 1) / (2 + 4) per position
		double expected = 0;
		for (int i = 0; i < s1.length(); i++) {
			expected += Math.log((s1.charAt(i) == s2.charAt(i) ? 3 : 2) / 6d);
		}
		assertEquals(expected, bn.getLogProbFor(data.getElementAt(0)), 1e-12);
		assertEquals(expected, new BayesianNetworkModel(bn.toXML()).getLogProbFor(data.getElementAt(0)), 1e-12);

		Sample_2 sampled = bn.emitSample(10);
		assertEquals(10, sampled.getNumberOfElements());
		assertEquals(27, sampled.getElementLength());

		// the classifier of the program: the same network for both classes
		ModelBasedClassifier classifier = new ModelBasedClassifier(bn, bn);
		classifier.train(data, sampled);
		assertEquals(true, classifier.isTrained());
		assertEquals(expected + Math.log(2d / 12), classifier.getScore(data.getElementAt(0), 0), 1e-9);
	}
}
