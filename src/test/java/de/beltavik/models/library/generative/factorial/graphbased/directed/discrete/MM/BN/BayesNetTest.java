/*
 * Builds 200 four-symbol words whose first and last symbols are equal and whose two middle symbols
 * are random. A BayesNet with one element per position is trained once for each structure type
 * from 1 to 3. Each learned graph, in its Graphviz text, must link nodes n0 and n3 in one
 * direction or the other.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;

/**
 * The structure of a Bayesian network learned through the parent score managers.
 */
public class BayesNetTest {

	@Test
	public void learnedStructureLinksTheDependentPositions() throws Exception {
		String[] alph = { "a", "c", "g", "t" };
		AlphabetContainer ac = new AlphabetContainer(new DiscreteAlphabet(false, alph));
		Random r = new Random(3);
		Sequence[] s = new Sequence[200];
		for (int i = 0; i < s.length; i++) {
			String x = alph[r.nextInt(4)];
			// x is drawn once and written at positions 0 and 3, so those two positions are fully
			// dependent, while positions 1 and 2 are independent of all others.
			s[i] = Sequence.create(ac, x + alph[r.nextInt(4)] + alph[r.nextInt(4)] + x);
		}
		Sample_2 d = new Sample_2("d", s);
		for (byte type = 1; type <= 3; type++) {
			DiscreteMarkovElementParam[] ps = new DiscreteMarkovElementParam[4];
			for (int j = 0; j < 4; j++) ps[j] = new DiscreteMarkovElementParam((byte) 1, 4, ac, j);
			BayesNet bn = new BayesNet(new BNParams((byte) 2, 4, ps, type));
			bn.train(d);
			String dot = bn.getMyBNSAsGraphvizRepresentation().toString();
			assertTrue(dot, dot.contains("n0->n3") || dot.contains("n3->n0"));
		}
	}
}
