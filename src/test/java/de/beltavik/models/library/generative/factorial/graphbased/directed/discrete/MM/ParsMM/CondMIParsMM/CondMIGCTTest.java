/*
 * Builds a foreground and a background sample from seeded temporary files and checks the tree that
 * CondMIParsCAlgoJob.getFusedGCT fuses from them, together with its XML round trip. read writes 40
 * lines of 32 symbols and wraps the file in a Sample_2 cut into windows of 16; only the foreground
 * copies each odd position from the one before it. Passing one sample as both classes leaves
 * nothing to tell apart, and the expected tree then has one leaf whose complete score is the last
 * argument, -10.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.StringExtractor;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.GCT;

/**
 * ParsMM/CondMIParsMM/test2: the fused context tree of position 1 given
 * position 0 scored by the conditional mutual information between a foreground and a
 * background sample read as windows of 16.
 */
public class CondMIGCTTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] ALPH = { "a", "c", "g", "t" };

	/** sequences of length 32; in the foreground every second symbol repeats its predecessor */
	private Sample_2 read(String name, boolean copy, long seed) throws Exception {
		File f = tmp.newFile(name);
		Random r = new Random(seed);
		PrintWriter w = new PrintWriter(f);
		for (int i = 0; i < 40; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < 32; j++) {
				// For odd j the previous character is repeated, giving pairs such as "gg"; even
				// positions, and every position of the background, come from the seeded Random, so
				// the data are the same on each run.
				sb.append(copy && j % 2 == 1 ? sb.charAt(j - 1) : ALPH[r.nextInt(4)].charAt(0));
			}
			w.println(sb);
		}
		w.close();
		DiscreteAlphabet[] alphabetA = { new DiscreteAlphabet(false, ALPH) };
		// The zero-filled array makes each of the 16 positions use alphabet 0.
		return new Sample_2(new AlphabetContainer(alphabetA, new int[16]), new StringExtractor(f, 238), 16);
	}

	@Test
	public void fusedTreeSeparatesTheContextsThatTellForegroundFromBackground() throws Exception {
		Sample_2 fg = read("cebp_only_acgt.txt", true, 1), bg = read("exon_kel_sampled_only_acgt.txt", false, 2);
		GCT gct = CondMIParsCAlgoJob.getFusedGCT(new Sample_2[] { fg, bg }, new byte[] { 1, 0 }, 16.6 / 16, -10);
		// Four symbols give at most four contexts, so a tree with more than one leaf has kept some
		// contexts apart.
		assertTrue(gct.getNumOfLeaves() > 1 && gct.getNumOfLeaves() <= 4);
		assertTrue(gct.getCompleteScore() > 0);
		// The tree rebuilt from XML must give the same leaf count, exactly the same score and the
		// same XML text.
		GCT reloaded = new GCT(gct.toXML());
		assertEquals(gct.getNumOfLeaves(), reloaded.getNumOfLeaves());
		assertEquals(gct.getCompleteScore(), reloaded.getCompleteScore(), 0);
		assertEquals(gct.toXML().toString(), reloaded.toXML().toString());
	}

	@Test
	public void withoutDifferenceBetweenTheSamplesAllContextsAreFused() throws Exception {
		Sample_2 fg = read("a.txt", false, 3);
		GCT gct = CondMIParsCAlgoJob.getFusedGCT(new Sample_2[] { fg, fg }, new byte[] { 1, 0 }, 1, -10);
		assertEquals(1, gct.getNumOfLeaves());
		assertEquals(-10, gct.getCompleteScore(), 1e-9);
	}
}
