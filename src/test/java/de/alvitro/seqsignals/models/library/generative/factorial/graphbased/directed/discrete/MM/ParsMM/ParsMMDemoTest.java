/*
 * Writes two files of digits 1 to 4 to the fixed paths that the program ParsMM test reads, runs
 * its main with standard error captured and requires that nothing was written there. It then
 * trains a parsimonious phased Markov model over 12 positions on the first file. Rebuilding that
 * model from its own XML must give the same XML, the same log-probability for each sequence and
 * the same log prior term. The @After method deletes both files, also after a failed assertion.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.StringExtractor;

/**
 * Program ParsMM/test: it builds parsimonious phased Markov models over the
 * symbols 1-4 and trains a mixture of them on the promoter file it names in the working directory.
 */
public class ParsMMDemoTest {

	/**
	 * The program reads its inputs from this directory, so the test writes its data here, and the
	 * directory has to exist for the writes to succeed.
	 */
	private static final String DIR = "c:\\Dokumente und Einstellungen\\user\\Eigene Dateien\\mlu\\forschung\\datasets\\sigma70\\";

	private final File fg = new File(DIR + "promoters.txt"), bg = new File(DIR + "originalnonprom.txt");

	@After
	public void cleanUp() {
		fg.delete();
		bg.delete();
	}

	private static void write(File f, int lines, int length, Random r) throws Exception {
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < lines; i++) {
			StringBuffer s = new StringBuffer();
			for (int j = 0; j < length; j++) {
				// Even lines carry 1431 at positions 3 to 6 and random digits elsewhere; odd lines
				// are random throughout.
				s.append(j >= 3 && j < 7 && i % 2 == 0 ? "1431".charAt(j - 3) : (char) ('1' + r.nextInt(4)));
			}
			w.write(s + "\n");
		}
		w.close();
	}

	@Test
	public void trainsMixtureAndRestoresParsimoniousModelFromXML() throws Exception {
		Random r = new Random(3);
		// The foreground file gets 30 lines of 12 digits and the background file 5 lines of 20,
		// both from the same Random, so the background contents depend on the foreground draws.
		write(fg, 30, 12, r);
		write(bg, 5, 20, r);
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors));
		try {
			test.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		// Any text on standard error fails the test, not only a thrown exception.
		assertEquals("", errors.toString());

		// the XML round trip of a trained parsimonious model as the program builds it
		AlphabetContainer con = new AlphabetContainer(new DiscreteAlphabet(new String[] { "1", "2", "3", "4" }, false));
		ParsDiscreteMarkovElementParam[] pars = new ParsDiscreteMarkovElementParam[12];
		for (int j = 0; j < pars.length; j++) {
			// Each of the 12 positions gets its own element with index j.
			pars[j] = new ParsDiscreteMarkovElementParam((byte) 1, 20d, con, j, -20d, new String[0], new String[0]);
		}
		ParsPhasedMarkovModel model = new ParsPhasedMarkovModel(new ParsPhasedMMParams((byte) 2, 12, pars));
		// The array of 12 zeros maps every position to the single alphabet.
		Sample_2 data = new Sample_2(new AlphabetContainer(new DiscreteAlphabet[] { new DiscreteAlphabet(new String[] { "1", "2", "3", "4" }, false) },
				new int[12]), new StringExtractor(fg, 100), 12);
		model.train(data);
		StringBuffer xml = model.toXML();
		// The constructor gets a copy of xml, so xml keeps the text it was given for the
		// comparison below.
		ParsPhasedMarkovModel restored = new ParsPhasedMarkovModel(new StringBuffer(xml));
		assertTrue(restored.isTrained());
		assertEquals(xml.toString(), restored.toXML().toString());
		for (int i = 0; i < data.getNumberOfElements(); i++) {
			// A tolerance of 1e-12 allows only rounding differences between the trained and the
			// restored model.
			assertEquals(model.getLogProbFor(data.getElementAt(i)), restored.getLogProbFor(data.getElementAt(i)), 1e-12);
		}
		assertEquals(model.getLogPriorTerm(), restored.getLogPriorTerm(), 1e-12);
	}
}
