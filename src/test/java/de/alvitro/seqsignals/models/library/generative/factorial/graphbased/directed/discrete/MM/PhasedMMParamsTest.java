/*
 * Checks the parameter sets of Markov models through their constructors. A BNParams set built from
 * values and one filled through its parameter objects report the same settings. Out-of-range
 * arguments make the PhasedMMParams, BNParams and HomogeneMMParams constructors throw. A
 * HomogeneMMParams set built from a complete element is not free. The helper assertFails runs a
 * construction and passes on any Exception.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.alvitro.seqsignals.platform.parameters.ExpandableParameterSet;

public class PhasedMMParamsTest {

	/**
	 * Builds n elements over con, one per position index j, all created with the same arguments 1
	 * and 4.
	 */
	private static DiscreteMarkovElementParam[] elements(AlphabetContainer con, int n) throws Exception {
		DiscreteMarkovElementParam[] pars = new DiscreteMarkovElementParam[n];
		for (int j = 0; j < n; j++) {
			pars[j] = new DiscreteMarkovElementParam((byte) 1, 4, con, j);
		}
		return pars;
	}

	@Test
	public void valuesAndParameterObjectsAgree() throws Exception {
		AlphabetContainer con = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C", "G" }, false));
		BNParams p = new BNParams((byte) 2, 5, elements(con, 5), (byte) 3);
		// Index 0 holds the first constructor value and index 2 the last one, as the q set below
		// confirms through getParamEstim and getBNSType.
		assertEquals((byte) 2, p.getParameterAt(0).getValue());
		assertEquals((byte) 3, p.getParameterAt(2).getValue());
		// Index 1 holds the elements as an expandable set, five of them here.
		assertEquals(5, ((ExpandableParameterSet) p.getParameterAt(1).getValue()).getNumberOfParameters());

		// a set filled only through its parameter objects, as the platform does
		BNParams q = new BNParams();
		q.getParameterAt(0).setValue((byte) 1);
		((ExpandableParameterSet) q.getParameterAt(1).getValue()).replaceContentWith(elements(con, 4));
		q.getParameterAt(2).setValue((byte) 2);
		assertEquals(2, q.getBNSType());
		assertEquals(1, q.getParamEstim());
		assertEquals(4, q.getPhase());
		// Positions 0 and 3 each have the three-symbol alphabet, so the product is 3 * 3 = 9.
		assertEquals(9, q.getProdAlphLengthsForRandVarDeps(new byte[] { 0, 3 }));
	}

	@Test
	public void rejectsValuesOutOfRange() throws Exception {
		AlphabetContainer con = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C" }, false));
		// Structure type 4 is rejected, while 3 was accepted above.
		assertFails(() -> new BNParams((byte) 2, 3, elements(con, 3), (byte) 4));
		// A first argument of 3 is rejected, while 1 and 2 are accepted elsewhere.
		assertFails(() -> new PhasedMMParams((byte) 3, 3, elements(con, 3)));
		// A length of 4 with only 3 elements is rejected.
		assertFails(() -> new PhasedMMParams((byte) 2, 4, elements(con, 3)));
		// The last argument 2 is rejected here, while 1 is accepted on the next line.
		assertFails(() -> new HomogeneMMParams((byte) 2, new DiscreteMarkovElementParam((byte) 2, 4, con, 0), (byte) 2));
		HomogeneMMParams h = new HomogeneMMParams((byte) 2, new DiscreteMarkovElementParam((byte) 2, 4, con, 0), (byte) 1);
		assertEquals(1, h.getStartProbType());
		assertEquals(1, h.getPhase());
		assertEquals(0, h.getLength());
	}

	@Test
	public void homogeneSetIsNotFreeForACompleteElement() throws Exception {
		AlphabetContainer con = new AlphabetContainer(new DiscreteAlphabet(new String[] { "A", "C" }, false));
		HomogeneMMParams h = new HomogeneMMParams((byte) 2, new DiscreteMarkovElementParam((byte) 2, 4, con, 0), (byte) 1);
		assertFalse(h.free);
	}

	private interface Construction {
		Object run() throws Exception;
	}

	/**
	 * Returns on the first Exception from run; only a normal return reaches the failure below.
	 */
	private static void assertFails(Construction c) {
		try {
			c.run();
		} catch (Exception e) {
			return;
		}
		assertTrue("no exception", false);
	}
}
