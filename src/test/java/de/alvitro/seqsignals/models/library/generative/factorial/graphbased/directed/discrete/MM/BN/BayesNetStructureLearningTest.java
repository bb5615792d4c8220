/*
 * Samples 400 six-symbol sequences over A, C, G, T with two planted dependencies, trains a
 * Bayesian network whose structure is chosen by the integrated-over-theta score, and reads the
 * learned dependency rows of single nodes. The test passes when nodes 1 and 4 are linked in either
 * direction and when one node of the triple 0, 2, 5 has a row made of exactly those three nodes.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.BayesNetStructure;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;

/**
 * Structure learning of Bayesian networks of order 2, which runs through the parent score managers
 * and the dynamic program.
 */
public class BayesNetStructureLearningTest {

	/** position 4 is a copy of position 1 and position 5 the sum of positions 0 and 2 (mod 4) */
	private static Sample_2 data(AlphabetContainer con) throws Exception {
		// The fixed seed makes the 400 samples, and so the learned structure, the same on every
		// run.
		Random r = new Random(11);
		Sequence[] seqs = new Sequence[400];
		for (int i = 0; i < seqs.length; i++) {
			byte[] s = new byte[6];
			for (int j = 0; j < 4; j++) {
				// Only positions 0 to 3 are drawn at random, uniformly from 0 to 3; positions 4
				// and 5 are derived from them below.
				s[j] = (byte) r.nextInt(4);
			}
			s[4] = s[1];
			// For example s[0] = 3 and s[2] = 2 give s[5] = (3 + 2) % 4 = 1, so no two of the
			// three positions determine the third alone.
			s[5] = (byte) ((s[0] + s[2]) % 4);
			seqs[i] = new ByteSequence(con, s);
		}
		return new Sample_2(seqs);
	}

	@Test
	public void learnsPlantedDependencies() throws Exception {
		AlphabetContainer con = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C", "G", "T" }, false));
		DiscreteMarkovElementParam[] pars = new DiscreteMarkovElementParam[6];
		for (int j = 0; j < pars.length; j++) {
			// Each of the six positions gets its own element, built with its index j.
			pars[j] = new DiscreteMarkovElementParam((byte) 2, 4, con, j);
		}
		BayesNet bn = new BayesNet(new BNParams((byte) 2, 6, pars, BayesNetStructure.MAP_INTEGRATED_OVER_THETA_BNS));
		bn.train(data(con));
		BayesNetStructure bns = bn.getCloneOfMyBayesNetStructure();
		// The link between 1 and 4 may be learned in either direction, so both rows are searched.
		byte[] p4 = bns.getRandVarDepsForNode(4), p1 = bns.getRandVarDepsForNode(1);
		assertTrue(contains(p4, 1) || contains(p1, 4));
		// only both other nodes together explain each node of the triple 0, 2, 5
		boolean triple = false;
		for (int k : new int[] { 0, 2, 5 }) {
			// A sorted copy makes the order within the row irrelevant; the comparison against 0,
			// 2, 5 counts node k itself among the entries.
			byte[] sorted = bns.getRandVarDepsForNode(k).clone();
			java.util.Arrays.sort(sorted);
			triple |= java.util.Arrays.equals(new byte[] { 0, 2, 5 }, sorted);
		}
		assertTrue(triple);
	}

	private static boolean contains(byte[] row, int node) {
		// Every entry but the last is compared with node.
		for (int i = 0; i < row.length - 1; i++) {
			if (row[i] == node) {
				return true;
			}
		}
		return false;
	}
}
