package WELLEREN;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ModelTrainer trains from the command line on a data set in the working directory and
 * decodes the planted loss/gain; loading the saved model reproduces the decoding. main reads and
 * writes bare names in the working directory and ends load mode with System.exit, so it runs in its
 * own JVM inside a temporary folder.
 */
public class ModelTrainerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ModelTrainer.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File log = new File(folder.getRoot(), "log");
		Process p = new ProcessBuilder(cmd).directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
		int exit = p.waitFor();
		assertEquals(new String(Files.readAllBytes(log.toPath())), 0, exit);
	}

	@Test
	public void loadedModelReproducesDecoding() throws Exception {
		Random r = new Random(1);
		PrintWriter w = new PrintWriter(new File(folder.getRoot(), "wl.txt"));
		w.println("chr\tloc\tA\tB");
		for (int c = 1; c <= 2; c++) {
			for (int i = 0; i < 60; i++) {
				double a = (i >= 20 && i < 30 ? -2 : 0) + 0.3 * r.nextGaussian();
				double b = (c == 2 && i >= 40 && i < 48 ? 2 : 0) + 0.3 * r.nextGaussian();
				w.println(c + "\t" + (100 * i + 1) + "\t" + String.format(Locale.US, "%.3f", a) + "\t"
						+ (i == 5 ? "NA" : String.format(Locale.US, "%.3f", b)));
			}
		}
		w.close();

		// at -100 the tree ties all second-order rows into one, and the noisy loss probe 23 decodes as '='
		run("-order", "2", "-logPhi", "-50", "-means", "-2", "0", "2", "-sds", "0.3", "0.3", "0.3", "-initialStateDist", "0.1", "0.8",
				"0.1", "-dataSet", "wl.txt", "-output", "false", "-modelBasics", "-outputFile", "m.txt");
		List<String> trained = Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_m.txt").toPath());
		assertEquals("Chromosome\tLocation\tA\tA_Dec\tB\tB_Dec", trained.get(0));
		assertEquals(1 + 120, trained.size());
		for (int row = 1; row <= 120; row++) {
			String[] f = trained.get(row).split("\t");
			int c = row <= 60 ? 1 : 2, i = (row - 1) % 60;
			assertEquals(row + "", i >= 20 && i < 30 ? "-" : "=", f[3]);
			assertEquals(row + "", i == 5 ? "NA" : c == 2 && i >= 40 && i < 48 ? "+" : "=", f[5]);
		}
		assertEquals(true, new String(Files.readAllBytes(new File(folder.getRoot(), "TreeStructure_m.txt").toPath())).startsWith("digraph"));

		run("-loadModel", "m.txt", "-dataSet", "wl.txt", "-output", "false", "-outputFile", "m2.txt", "-gff", "-domains", "3");
		assertEquals(trained, Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_m2.txt").toPath()));
		// per-profile GFFs: a line per measured probe; domains of at least 3 probes per planted block
		assertEquals(120, Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_m2_A.gff").toPath()).size());
		assertEquals(118, Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_m2_B.gff").toPath()).size());
		List<String> lossDomains = Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_m2_A_domains.gff").toPath());
		List<String> gainDomains = Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_m2_B_domains.gff").toPath());
		assertEquals(2, lossDomains.size());
		assertEquals(1, gainDomains.size());
		for (String domain : lossDomains) {
			assertEquals("2001\t2901\t;color=00FF00", domain.split("\t")[3] + "\t" + domain.split("\t")[4] + "\t" + domain.split("\t")[8]);
		}
		assertEquals("2\t4001\t4701\t;color=FF0000", gainDomains.get(0).split("\t")[0] + "\t" + gainDomains.get(0).split("\t")[3] + "\t"
				+ gainDomains.get(0).split("\t")[4] + "\t" + gainDomains.get(0).split("\t")[8]);

		// at minimum 1, A's last '=' probe after a gain run is no domain; B's lone gain at the chromosome end is one
		w = new PrintWriter(new File(folder.getRoot(), "end.txt"));
		w.println("chr\tloc\tA\tB");
		for (int i = 0; i < 30; i++) {
			w.println("1\t" + (100 * i + 1) + "\t" + (i >= 20 && i < 29 ? "2.0" : "0.0") + "\t" + (i == 29 ? "2.0" : "0.0"));
		}
		w.close();
		run("-loadModel", "m.txt", "-dataSet", "end.txt", "-output", "false", "-outputFile", "e.txt", "-domains", "1");
		List<String> endDomains = Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_e_A_domains.gff").toPath());
		assertEquals(1, endDomains.size());
		assertEquals("2001\t2801\t;color=FF0000", endDomains.get(0).split("\t")[3] + "\t" + endDomains.get(0).split("\t")[4] + "\t"
				+ endDomains.get(0).split("\t")[8]);
		endDomains = Files.readAllLines(new File(folder.getRoot(), "StatePosteriorDecoding_e_B_domains.gff").toPath());
		assertEquals(1, endDomains.size());
		assertEquals("2901\t2901\t;color=FF0000", endDomains.get(0).split("\t")[3] + "\t" + endDomains.get(0).split("\t")[4] + "\t"
				+ endDomains.get(0).split("\t")[8]);
	}
}
