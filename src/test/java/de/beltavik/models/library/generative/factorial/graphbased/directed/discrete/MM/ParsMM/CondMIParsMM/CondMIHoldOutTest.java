/*
 * Runs a RepeatedHoldOutExperiment on one ModelBasedClassifier built from a
 * CondMIParsPhasedMarkovModel and a HomogeneMarkovModel, then parses the printed result. write
 * fills a temporary file with lines of 16 symbols and plants "ttgcg" at positions 4 to 8 when
 * asked. One Random seeded 5 serves both files, so the background depends on what the foreground
 * drew first. The parse expects five data rows of five tab-separated fields, each measure in the
 * unit interval, and a mean of the last column above 0.8.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.classifier.AbstractClassifier;
import de.beltavik.classifier.MeasureParameters;
import de.beltavik.classifier.assessment.RepeatedHoldOutAssessParameterSet;
import de.beltavik.classifier.assessment.RepeatedHoldOutExperiment;
import de.beltavik.classifier.modelBased.ModelBasedClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.StringExtractor;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMMParams;
import de.beltavik.results.ListResult;

/**
 * ParsMM/CondMIParsMM/test: the program's classifier of a conditional mutual
 * information parsimonious phased Markov model against a homogeneous Markov model, assessed by
 * repeated hold-out on a foreground with a planted motif and a uniform background.
 */
public class CondMIHoldOutTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] ALPH = { "a", "c", "g", "t" };

	private File write(String name, int n, boolean motif, Random r) throws Exception {
		File f = tmp.newFile(name);
		PrintWriter w = new PrintWriter(f);
		for (int i = 0; i < n; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < 16; j++) {
				// j runs from 4 to 8, so charAt(j - 4) places t, t, g, c, g there; the other
				// eleven positions stay random.
				sb.append(motif && j >= 4 && j < 9 ? "ttgcg".charAt(j - 4) : ALPH[r.nextInt(4)].charAt(0));
			}
			w.println(sb);
		}
		w.close();
		return f;
	}

	@Test
	public void holdOutOfTheProgramsClassifierGivesMeasuresInTheUnitInterval() throws Exception {
		Random r = new Random(5);
		AlphabetContainer alphContainer = new AlphabetContainer(new DiscreteAlphabet(false, ALPH));
		DiscreteAlphabet[] alphabetA = { new DiscreteAlphabet(false, ALPH) };
		// The foreground sample is cut into windows of 16, the length of each written line; the
		// background sample is built without a window length.
		Sample_2 fgdata = new Sample_2(new AlphabetContainer(alphabetA, new int[16]), new StringExtractor(write("cebp_only_acgt.txt", 60, true, r), 238), 16);
		Sample_2 bgdata = new Sample_2(new AlphabetContainer(alphabetA), new StringExtractor(write("exon_kel_sampled_only_acgt.txt", 150, false, r), 800));

		MeasureParameters mp = new MeasureParameters(false, 0.999d, 0.95d, 0.95d);
		// Index 0 is switched off first, and the four measures set below are meant to fill fields
		// 1 to 4 of each parsed row.
		mp.setSelected(0, false);
		mp.setSelected(MeasureParameters.Measure.Sensitivity, true);
		mp.setSelected(MeasureParameters.Measure.FalsePositiveRate, true);
		mp.setSelected(MeasureParameters.Measure.PositivePredictiveValue, true);
		mp.setSelected(MeasureParameters.Measure.AreaUnderPrecisionRecallCurve, true);
		// Five repeats match the five rows counted at the end; the fraction array holds one entry
		// per sample.
		RepeatedHoldOutAssessParameterSet reps = new RepeatedHoldOutAssessParameterSet(Sample_2.PartitionMethod.PARTITION_BY_NUMBER_OF_SYMBOLS, 16, false, 5,
				new double[] { 0.1, 0.1 });

		HomogeneMarkovModel hmm = new HomogeneMarkovModel(new HomogeneMMParams((byte) 2, new DiscreteMarkovElementParam((byte) 3, 256, alphContainer, 0), (byte) 1));
		ParsDiscreteMarkovElementParam[] pars = new ParsDiscreteMarkovElementParam[16];
		// One parsimonious element per position j, 16 in all, matching the length passed to the
		// phased parameters.
		for (int j = 0; j < pars.length; j++) {
			pars[j] = new ParsDiscreteMarkovElementParam((byte) 1, 16, alphContainer, j, 0, new String[0], new String[0]);
		}
		CondMIParsPhasedMarkovModel condMI = new CondMIParsPhasedMarkovModel(new ParsPhasedMMParams((byte) 2, 16, pars));

		ListResult result = new RepeatedHoldOutExperiment(new AbstractClassifier[] { new ModelBasedClassifier(condMI, hmm) }).assess(mp, reps, fgdata, bgdata);
		StringWriter out = new StringWriter();
		result.print(new PrintWriter(out, true));
		int rows = 0;
		double aucSum = 0;
		for (String line : out.toString().split("\n")) {
			// Lines starting with "#" or "repeat" and blank lines carry no values and are skipped.
			if (line.startsWith("#") || line.startsWith("repeat") || line.trim().isEmpty()) continue;
			String[] v = line.trim().split("\t");
			assertEquals(5, v.length);
			for (int k = 1; k < v.length; k++) {
				double d = Double.parseDouble(v[k]);
				// The slack of 1e-9 above 1 lets floating-point error pass.
				assertTrue(line, d >= 0 && d <= 1 + 1e-9);
			}
			// Field 4 is summed as the area under the precision-recall curve, which relies on that
			// measure being printed last.
			aucSum += Double.parseDouble(v[4]);
			rows++;
		}
		assertEquals(5, rows);
		// the planted motif makes the classes separable
		assertTrue(aucSum / rows > 0.8);
	}
}
