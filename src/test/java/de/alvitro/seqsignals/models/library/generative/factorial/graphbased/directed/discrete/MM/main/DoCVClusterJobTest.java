package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.classifier.MeasureParameters;
import de.alvitro.seqsignals.cv.ModelBasedStratifiedCrossvalidation;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.StringExtractor;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN.ParsBNParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN.ParsBayesNet;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.alvitro.seqsignals.platform.results.ListResult;
import de.alvitro.utils.NullProgressUpdater;

/**
 * Job PARSMM-CV, program DoCVCluster: the stratified cross-validation of a parsimonious Bayesian
 * network against a homogeneous Markov model, built as the program builds it, with a few
 * iterations instead of 5000.
 */
public class DoCVClusterJobTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private File write(String name, int lines, String motif, Random r) throws Exception {
		File f = new File(dir.getRoot(), name);
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < lines; i++) {
			char[] s = new char[16];
			for (int j = 0; j < s.length; j++) {
				s[j] = "acgt".charAt(r.nextInt(4));
			}
			if (motif != null) {
				System.arraycopy(motif.toCharArray(), 0, s, 5, motif.length());
			}
			w.write(new String(s) + "\n");
		}
		w.close();
		return f;
	}

	@Test
	public void runsEveryStructurePrior() throws Exception {
		String data = "c:\\Dokumente und Einstellungen\\a\\Eigene Dateien\\mlu\\forschung\\cluster_mirror\\data\\biobase\\tfbs\\eukaria\\";
		File fg = new File(data + "ap1_gata_mix\\ap1_gata_mix.txt"), bg = new File(data + "bg\\exon_kel_sampled_only_acgt.txt");
		Random r = new Random(7);
		Files.copy(write("fg.txt", 10, "tgactca", r).toPath(), fg.toPath());
		Files.copy(write("bg.txt", 10, null, r).toPath(), bg.toPath());
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		try {
			DoCVCluster.main(new String[0]);
		} finally {
			System.setOut(out);
			fg.delete();
			bg.delete();
		}
		assertEquals(7, log.toString().split("5000 iterations", -1).length - 1);
	}

	@Test
	public void printsCrossValidationTable() throws Exception {
		Random r = new Random(7);
		String[] alph = { "a", "c", "g", "t" };
		AlphabetContainer alphContainer = new AlphabetContainer(new DiscreteAlphabet(alph, false));
		DiscreteAlphabet[] alphabetA = { new DiscreteAlphabet(alph, false) };
		Sample_2 fgdata = new Sample_2(new AlphabetContainer(alphabetA, new int[16]), new StringExtractor(write("fg.txt", 20, "tgactca", r), 238), 16);
		Sample_2 bgdata = new Sample_2(new AlphabetContainer(alphabetA), new StringExtractor(write("bg.txt", 40, null, r), 800), 16);

		HomogeneMarkovModel[] hmm = { new HomogeneMarkovModel(new HomogeneMMParams((byte) 2,
				new DiscreteMarkovElementParam((byte) 3, 3286.3, alphContainer, 0), (byte) 1)) };
		ParsDiscreteMarkovElementParam[] pars = new ParsDiscreteMarkovElementParam[16];
		for (int j = 0; j < pars.length; j++) {
			pars[j] = new ParsDiscreteMarkovElementParam((byte) 1, 25.99, alphContainer, j, -80.0, new String[0], new String[0]);
		}
		ParsBayesNet[] parsbn = { new ParsBayesNet(new ParsBNParams((byte) 2, 16, pars, (byte) 3)) };
		MeasureParameters mp = new MeasureParameters(false, 0.999, 0.95);
		mp.setSelected(0, false);
		mp.setSelected("Sensitivity for fixed specificity", true);
		mp.setSelected("False positive rate for fixed sensitivity", true);

		ListResult result = new ModelBasedStratifiedCrossvalidation(parsbn, hmm).crossValidate(NullProgressUpdater.getImmutableInstance(),
				new Sample_2[] { fgdata, bgdata }, 16, 4, new double[] { 0.1, 0.1 }, (byte) 1, mp, false);
		StringWriter out = new StringWriter();
		result.print(new PrintWriter(out));
		String[] lines = out.toString().split("\n");
		assertEquals(4, lines.length);
		assertTrue(lines[0].contains("4 iterations"));
		assertTrue(lines[2].contains("Sensitivity for fixed specificity") && lines[2].contains("False positive rate for fixed sensitivity")
				&& !lines[2].contains("Classification rate"));
		String[] values = lines[3].split("\t");
		assertEquals(8, values.length);
		for (int i = 2; i < values.length; i++) {
			double v = Double.parseDouble(values[i]);
			assertTrue(v >= 0 && v <= 1);
		}
	}
}
