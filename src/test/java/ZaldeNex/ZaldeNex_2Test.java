/*
 * Writes two files of random sequences from one seeded generator and loads each set. It then runs
 * testHomogeneousMarkovModels with standard output captured and checks each printed result block.
 */
package ZaldeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WeldaTia.WeldaTia_2;
import de.alvitro.seqsignals.data.Sample_2;

/**
 * As ZaldeNex_2 runs it: CpG-rich and AT-rich sequences are loaded one per line by
 * WeldaTia_2, homogeneous Markov models of orders 0 to 4 are trained per set, and each pair of
 * models classifies both sets by the log-likelihood ratio.
 */
public class ZaldeNex_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes 40 lines of 100 letters, with C and G each drawn with probability gc/2 and A and T
	 * each with (1 - gc)/2. For gc = 0.65 that is 0.325 and 0.175.
	 */
	private File sequences(String name, double gc, Random r) throws Exception {
		File f = folder.newFile(name);
		PrintWriter w = new PrintWriter(f);
		for (int s = 0; s < 40; s++) {
			StringBuilder seq = new StringBuilder();
			for (int t = 0; t < 100; t++) {
				double u = r.nextDouble();
				seq.append(u < gc / 2 ? 'C' : u < gc ? 'G' : u < (1 + gc) / 2 ? 'A' : 'T');
			}
			w.println(seq);
		}
		w.close();
		return f;
	}

	@Test
	public void eachPairOfModelsClassifiesMostSequencesCorrectly() throws Exception {
		// Both files draw from this one seeded generator, so their contents depend on the order of
		// the two calls.
		Random r = new Random(5);
		String[] alphabet = { "A", "C", "G", "T" };
		Sample_2 fullyMet = new WeldaTia_2(sequences("fullyMethylated.txt", 0.65, r).getPath(), alphabet, WeldaTia_2.HOMOGENEOUS_DATA_SET).getDataSet();
		Sample_2 unMet = new WeldaTia_2(sequences("Unmethylated.txt", 0.35, r).getPath(), alphabet, WeldaTia_2.HOMOGENEOUS_DATA_SET).getDataSet();
		assertEquals(40, fullyMet.getNumberOfElements());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The finally block restores the old stream even if the run throws.
		System.setOut(new PrintStream(out, true));
		try {
			ZaldeNex_2.testHomogeneousMarkovModels(4, fullyMet, "fullyMet", unMet, "unMet");
		} finally {
			System.setOut(old);
		}
		Matcher m = Pattern.compile("Total: (\\d+)\tCorrect: (\\d+)\tIncorrect: (\\d+)").matcher(out.toString());
		int blocks = 0;
		while (m.find()) {
			blocks++;
			assertEquals(40, Integer.parseInt(m.group(1)));
			assertTrue(m.group(), Integer.parseInt(m.group(2)) > Integer.parseInt(m.group(3)));
		}
		// Five model orders per set give 5 x 5 = 25 model pairs, each classifying both sets of 40,
		// so 50 blocks.
		assertEquals(50, blocks);
	}
}
