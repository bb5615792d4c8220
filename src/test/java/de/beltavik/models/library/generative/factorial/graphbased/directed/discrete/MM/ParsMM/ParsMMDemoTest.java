/*
 * Trains a ParsPhasedMarkovModel on a foreground and a HomogeneMarkovModel on a background, both
 * read from temporary files of random digits 1 to 4, and checks the models rebuilt from their XML.
 * write draws n lines of len digits from a Random with the given seed, so the files are the same
 * on each run. The phased model has 12 per-position elements, matching the windows of 12 cut from
 * each 30-symbol line. The reloaded models must give the same log probabilities to 1e-12, and the
 * phased model the same XML before and after training.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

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
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;

/**
 * ParsMM/test, ParsMM/test_linux: the models of the program on promoter-like
 * files (one sequence over 1..4 per line), trained, scored and rebuilt from their XML form.
 */
public class ParsMMDemoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, int n, int len, long seed) throws Exception {
		File f = tmp.newFile(name);
		Random r = new Random(seed);
		PrintWriter w = new PrintWriter(f);
		for (int i = 0; i < n; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < len; j++) {
				// 1 + nextInt(4) appends one of 1, 2, 3, 4, the symbols of alph.
				sb.append(1 + r.nextInt(4));
			}
			w.println(sb);
		}
		w.close();
		return f;
	}

	@Test
	public void modelsOfTheProgramTrainScoreAndSurviveTheirXML() throws Exception {
		String[] alph = { "1", "2", "3", "4" };
		AlphabetContainer alphContainer = new AlphabetContainer(new DiscreteAlphabet(false, alph));
		DiscreteAlphabet[] alphabetA = { new DiscreteAlphabet(false, alph) };
		Sample_2 fgdata = new Sample_2(new AlphabetContainer(alphabetA, new int[12]), new StringExtractor(write("promoters.txt", 20, 30, 1), 238), 12);
		Sample_2 bgdata = new Sample_2(new AlphabetContainer(alphabetA), new StringExtractor(write("originalnonprom.txt", 20, 30, 2), 800), 12);

		HomogeneMarkovModel hmm = new HomogeneMarkovModel(new HomogeneMMParams((byte) 2, new DiscreteMarkovElementParam((byte) 3, 100, alphContainer, 0), (byte) 1));
		ParsDiscreteMarkovElementParam[] pars = new ParsDiscreteMarkovElementParam[12];
		for (int j = 0; j < pars.length; j++) {
			// Element j models position j, so positions 0 to 11 line up with the 12-position
			// windows.
			pars[j] = new ParsDiscreteMarkovElementParam((byte) 1, 20, alphContainer, j, -20, new String[0], new String[0]);
		}
		ParsPhasedMarkovModel ppmm = new ParsPhasedMarkovModel(new ParsPhasedMMParams((byte) 2, 12, pars));

		// the untrained round trip of the program
		assertEquals(ppmm.toXML().toString(), new ParsPhasedMarkovModel(ppmm.toXML()).toXML().toString());

		ppmm.train(fgdata);
		hmm.train(bgdata);
		ParsPhasedMarkovModel reloaded = new ParsPhasedMarkovModel(ppmm.toXML());
		HomogeneMarkovModel hmmReloaded = new HomogeneMarkovModel(hmm.toXML());
		for (int i = 0; i < 5; i++) {
			double l = ppmm.getLogProbFor(fgdata.getElementAt(i));
			// A probability below 1 gives l < 0; the lower bound 12 * ln(0.01), about -55.3, asks
			// for an average per-position probability above 0.01.
			assertTrue(l < 0 && l > 12 * Math.log(0.01));
			assertEquals(l, reloaded.getLogProbFor(fgdata.getElementAt(i)), 1e-12);
			// The background model is checked on the background elements it was trained on.
			assertEquals(hmm.getLogProbFor(bgdata.getElementAt(i)), hmmReloaded.getLogProbFor(bgdata.getElementAt(i)), 1e-12);
		}
		// Compares the trained model with its reloaded copy, so the trained state written out must
		// read back to the same text.
		assertEquals(ppmm.toXML().toString(), reloaded.toXML().toString());
	}
}
