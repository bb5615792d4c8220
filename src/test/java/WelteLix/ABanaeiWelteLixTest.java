/*
 * Tests the three-state HMM pipeline on synthetic aCGH tables with planted loss and gain blocks.
 * The first test loads a table, MAP-trains a model built from fixed start values and priors, saves
 * and reloads it, and writes Viterbi paths as per-probe and segment GFF files whose colours must
 * match the planted blocks. The second test lays out input folders, runs each program's main
 * reflectively with permutations, and compares its original-score files with scores recomputed
 * from the same untrained model. checkPermutedRun must create every folder and the model file
 * before main is invoked.
 */
package WelteLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import MidaVo.ABanaeiMidaVoRep1;

/**
 * As ABanaeiWelteLix runs it without permutations: the 3-state HMM with the program's
 * initial values and priors is MAP-trained, saved, and written as a per-probe colour GFF and a
 * segment GFF (runs of at least 5 probes) in which the planted losses and gains are found.
 */
public class ABanaeiWelteLixTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainedModelColoursEveryProbeAndSegmentsPlantedBlocks() throws Exception {
		// the program's priors are strong (shape up to 10000), so the table must be large enough
		int probes = 3000;
		// Seed 5 makes the noise reproducible; false selects the CGH layout with two filler
		// columns before the log-ratio.
		File table = CGHTables.write(folder.newFile("6486702_unavg_segMNT.txt"), 7, probes, 5, false);
		CGHDataLoader loader = new CGHDataLoader(table.getPath());

		// The three emission means -2.5, 0 and 1.5 line up with the planted loss, normal and gain
		// means, so state 0 decodes losses and state 2 gains.
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, -2.5, 1);
		emissionFunctions.setEmissionFunction(1, 0, 1);
		emissionFunctions.setEmissionFunction(2, 1.5, 0.5);
		// The start probabilities 0.2, 0.75 and 0.05 sum to 1, and the state order "-", "=", "+"
		// fixes the state indices used by the colour checks below.
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.2, 0.75, 0.05 },
				ABanaeiWelteLix.getInitialTransitionMatrix(0.2, 0.05, 0.025), emissionFunctions);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, -2.5, 10000, 10000, 0.0001);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, 0, 1000, 1, 0.0001);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, 1.5, 7500, 500, 0.0001);
		// The prior must be attached before mapTraining so the MAP estimate is drawn toward the
		// program's values.
		hmm.setPrior(10, emissionPrior);
		Sample_2 data = loader.getProfiles();
		hmm.mapTraining(data, 0.001, false);
		File model = new File(folder.getRoot(), "HMM_6486702_unavg_segMNT.txt");
		// The model is saved and read back so decoding runs on the reloaded file, which exercises
		// the save and load round trip the program relies on.
		hmm.saveToFile(model.getPath());
		hmm = new ContinuousHiddenMarkovModel(model.getPath());

		StateSequence[] viterbi = hmm.viterbi(data);
		File anno = new File(folder.getRoot(), "VibAnno_6486702.txt");
		File seg = new File(folder.getRoot(), "Seg_6486702.txt");
		CGHAnnotator.SignalMapViterbiAnnotationTable(data, loader.getProbeLocations(), viterbi, anno.getPath(), "6486702_unavg_segMNT.txt");
		CGHAnnotator.SignalMapViterbiSegmentsTable(data, loader.getProbeLocations(), viterbi, false, 5, seg.getPath(), "6486702_unavg_segMNT.txt");

		List<String> lines = Files.readAllLines(anno.toPath());
		// One GFF line per probe, in chromosome-major order: 7 * 3000 = 21000 lines.
		assertEquals(7 * probes, lines.size());
		int wrong = 0;
		for (int k = 0; k < lines.size(); k++) {
			// Because rows run chromosome by chromosome, k % probes gives the probe index within
			// its chromosome, e.g. k = 3001 is probe 1 of the second chromosome.
			int i = k % probes;
			String expected = CGHTables.isLoss(i, probes) ? "00FF00" : CGHTables.isGain(i, probes) ? "FF0000" : "000000";
			String[] cols = lines.get(k).split("\t");
			// The fourth field is the probe start, 1000 * i + 1000, so probe 0 sits at 1000.
			assertEquals(String.valueOf(CGHTables.position(i)), cols[3]);
			if (!cols[8].equals(";color=" + expected)) wrong++;
		}
		// The noise has standard deviation 0.25, so a few probes may flip near block edges; fewer
		// than 20 of 21000 are tolerated.
		assertTrue("misdecoded probes: " + wrong, wrong < 20);

		// The test expects the seven numbered chromosomes of the table to come back under these
		// labels.
		String[] labels = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC", "chrM" };
		List<String> segments = Files.readAllLines(seg.toPath());
		for (String label : labels) {
			boolean loss = false, gain = false;
			for (String s : segments) {
				String[] cols = s.split("\t");
				if (!cols[0].equals(label)) continue;
				// A loss segment may start at or after the first planted loss probe,
				// position(1000) = 1001000. A gain segment must start exactly at position(2000) =
				// 2001000.
				loss |= cols[8].equals(";color=00FF00") && Integer.parseInt(cols[3]) >= CGHTables.position(probes / 3);
				gain |= cols[8].equals(";color=FF0000") && Integer.parseInt(cols[3]) == CGHTables.position(2 * probes / 3);
				// The segment table is expected to hold only loss and gain runs, never a black
				// normal run.
				assertTrue(s, !cols[8].equals(";color=000000"));
			}
			assertTrue(label, loss && gain);
		}
	}

	/**
	 * ABanaeiWelteLix and ABanaeiMidaVoRep1 with 3 permutations score the original data once into
	 * OrgScores and the permuted data into H0. Both read and write fixed folders under /home, so the
	 * test runs only where these can be made, and removes them.
	 */
	@Test
	public void permutedRunsScoreOriginalOnceAndPermutedDataAsNull() throws Exception {
		File jdoe = new File("/home/jdoe"), analyst = new File("/home/analyst");
		// The test runs only when both fixed top folders are absent and their parent is writable,
		// so nothing that existed before the test is removed by the cleanup below.
		Assume.assumeTrue(!jdoe.exists() && !analyst.exists() && jdoe.getParentFile().canWrite());
		try {
			String x = "/home/jdoe/CaseStudies/ProjectXCaseStudy/", c = "/home/analyst/CaseStudies/Collab";
			checkPermutedRun(x + "RawData/6486702_unavg_segMNT.txt", x + "Analysis/HMM/HMM_6486702_unavg_segMNT.txt", x + "Analysis/Score/",
					"6486702", ABanaeiWelteLix.class, "false", "true", "3", "6486702_unavg_segMNT.txt");
			checkPermutedRun(c + "CaseStudy2/RawData/7357902.gff", c + "CaseStudy/Analysis/HMM/HMM_7357902_unavg_segMNT.txt",
					c + "CaseStudy2/Analysis/Score/", "7357902", ABanaeiMidaVoRep1.class, "false", "true", "3", "7357902.gff");
		} finally {
			// Reverse order deletes files before their folders, because File.delete fails on a
			// non-empty directory.
			for (File top : new File[] { jdoe, analyst })
				if (top.exists())
					Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * Creates the data, model and score folders a program expects, writes a 7 x 300 table and an
	 * untrained model, and runs the program's main. It then checks the program's OrgScores files
	 * against a direct NullHypothesisBasedOnViterbiSegments run on the original data.
	 */
	private void checkPermutedRun(String data, String model, String score, String n, Class<?> program, String... args) throws Exception {
		new File(data).getParentFile().mkdirs();
		new File(model).getParentFile().mkdirs();
		new File(score, "OrgScores").mkdirs();
		new File(score, "H0").mkdirs();
		CGHTables.write(new File(data), 7, 300, 5, false);
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, -2.5, 1);
		emissionFunctions.setEmissionFunction(1, 0, 1);
		emissionFunctions.setEmissionFunction(2, 1.5, 0.5);
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.2, 0.75, 0.05 },
				ABanaeiWelteLix.getInitialTransitionMatrix(0.2, 0.05, 0.025), emissionFunctions);
		// The untrained initial model is saved at the fixed model path. The same in-memory hmm is
		// reused below for the expected scores.
		hmm.saveToFile(model);
		// The cast to Object passes args as the single String[] parameter instead of spreading it
		// as varargs.
		program.getMethod("main", String[].class).invoke(null, (Object) args);

		Sample_2 original = new CGHDataLoader(data).getProfiles();
		String[] expected = { new File(folder.getRoot(), n + "_Loss").getPath(), new File(folder.getRoot(), n + "_Gain").getPath() };
		// The expected loss and gain scores go to the temporary folder, so they come from the
		// original data decoded by the same model.
		CGHAnnotator.NullHypothesisBasedOnViterbiSegments(original, hmm.viterbi(original), expected, false);
		List<String> loss = Files.readAllLines(new File(score, "OrgScores/Loss_" + n + ".txt").toPath());
		assertEquals(Files.readAllLines(new File(expected[0]).toPath()), loss);
		assertEquals(Files.readAllLines(new File(expected[1]).toPath()), Files.readAllLines(new File(score, "OrgScores/Gain_" + n + ".txt").toPath()));
		// the permuted losses are scattered, so the null holds many more (shorter) loss runs
		assertTrue(Files.readAllLines(new File(score, "H0/Score_H0_Loss_" + n + ".txt").toPath()).size() > 3 * loss.size());
	}
}
