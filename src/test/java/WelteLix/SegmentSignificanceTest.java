/*
 * The first test builds three chromosomes of log-ratios with their Viterbi paths in memory. It
 * calls the static scoring and table methods of CGHAnnotator, HigherOrderWelteLix and
 * SNeumannWelteLix and reads back the files they write. The second test lays out H0 null-score
 * files and segment lists under a temporary root. It then runs the PValueCalculator constructor,
 * which writes the PValueLists checked afterwards. The doubled lists show that the last boolean of
 * the scoring methods chooses between starting a file and appending to it.
 */
package WelteLix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.HigherOrderHMMs.HigherOrderWelteLix;
import WelteLix.SNeumannCaseStudy.SNeumannWelteLix;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;

/**
 * The rules the significance scoring rests on: a Viterbi loss/gain run scores the sum of its
 * log-ratios (also for runs reaching the chromosome end), and the p-value lists keep exactly the
 * segments whose score (probes x mean) lies beyond the q-quantile of the null scores, with p the
 * share of null scores at least as extreme.
 */
public class SegmentSignificanceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void runScoresAreSumsOfLogRatios() throws Exception {
		// Chromosome 1 has a loss run of -1 + -2 = -3 and a gain run of 3. Chromosome 2 is one
		// gain run of 3, and chromosome 3 has a loss of -1 and a gain of 2.
		double[][] lr = { { -1, -2, 0, 3, 0 }, { 1, 1, 1 }, { -1, 2 } };
		int[][] states = { { 0, 0, 1, 2, 1 }, { 2, 2, 2 }, { 0, 2 } };
		// The continuous alphabet is unbounded for the log-ratios. The order of the state
		// alphabet's symbols makes codes 0, 1 and 2 the states -, = and +.
		AlphabetContainer values = new AlphabetContainer(
				new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		AlphabetContainer stateAlphabet = new AlphabetContainer(
				new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[] { "-", "=", "+" }, true)));
		Sequence[] seqs = new Sequence[3];
		StateSequence[] paths = new StateSequence[3];
		for (int c = 0; c < 3; c++) {
			seqs[c] = new EmissionSequenceHomogeneous(new ArbitrarySequence(values, lr[c]), 0);
			paths[c] = new StateSequence(new IntSequence(stateAlphabet, states[c]));
		}
		File loss = new File(folder.getRoot(), "Loss.txt"), gain = new File(folder.getRoot(), "Gain.txt");
		CGHAnnotator.NullHypothesisBasedOnViterbiSegments(new Sample_2(seqs), paths, new String[] { loss.getPath(), gain.getPath() }, false);
		CGHAnnotator.NullHypothesisBasedOnViterbiSegments(new Sample_2(seqs), paths, new String[] { loss.getPath(), gain.getPath() }, true);
		// false starts the files and true appends to them, so each list of run scores appears
		// twice, in chromosome order.
		assertEquals(Arrays.asList("-3.0", "-1.0", "-3.0", "-1.0"), Files.readAllLines(loss.toPath()));
		assertEquals(Arrays.asList("3.0", "3.0", "2.0", "3.0", "3.0", "2.0"), Files.readAllLines(gain.toPath()));
		// a one-probe run at a chromosome's end after '=' is scored too, by every copy of the scoring loop
		Sample_2 end = new Sample_2(new Sequence[] { new EmissionSequenceHomogeneous(new ArbitrarySequence(values, new double[] { 0, -4 }), 0) });
		StateSequence[] endPath = { new StateSequence(new IntSequence(stateAlphabet, new int[] { 1, 0 })) };
		// The path [=, -] over values [0, -4] ends the chromosome with a loss run of -4. The first
		// call restarts the loss file and the next two append, giving three lines.
		CGHAnnotator.NullHypothesisBasedOnViterbiSegments(end, endPath, new String[] { loss.getPath(), gain.getPath() }, false);
		CGHAnnotator.NullHypothesisBasedOnViterbiSegmentsBufferedWriting(end, endPath, new String[] { loss.getPath(), gain.getPath() }, true);
		HigherOrderWelteLix.NullHypothesisBasedOnViterbiSegments(end, endPath, new String[] { loss.getPath(), gain.getPath() }, true);
		assertEquals(Arrays.asList("-4.0", "-4.0", "-4.0"), Files.readAllLines(loss.toPath()));
		// SNeumannWelteLix scores and tables the runs reaching a chromosome end too
		SNeumannWelteLix.NullHypothesisBasedOnViterbiSegments(new Sample_2(seqs), paths, new String[] { loss.getPath(), gain.getPath() }, false);
		assertEquals(Arrays.asList("3.0", "3.0", "2.0"), Files.readAllLines(gain.toPath()));
		// Each row is one run of equal states, taking Start and End from the position arrays.
		// Chromosomes are named chr plus their 1-based index, and Mean is the run's average, e.g.
		// (-1 + -2) / 2 = -1.5. Runs of = are listed too.
		SNeumannWelteLix.ViterbiSegmentsTable(new Sample_2(seqs), new int[][] { { 1, 2, 3, 4, 5 }, { 1, 2, 3 }, { 1, 2 } }, paths, 0, loss.getPath());
		assertEquals(Arrays.asList("Chr\tStart\tEnd\tProbes\tMean\tType", "chr1\t1\t2\t2\t-1.5\t-", "chr1\t3\t3\t1\t0.0\t=", "chr1\t4\t4\t1\t3.0\t+",
				"chr1\t5\t5\t1\t0.0\t=", "chr2\t1\t3\t3\t1.0\t+", "chr3\t1\t1\t1\t-1.0\t-", "chr3\t2\t2\t1\t2.0\t+"), Files.readAllLines(loss.toPath()));
	}

	@Test
	public void pValueListsKeepSegmentsBeyondTheNullQuantile() throws Exception {
		File root = folder.getRoot();
		for (String dir : new String[] { "H0", "Segments", "PValueLists" }) {
			new File(root, dir).mkdirs();
		}
		PrintWriter h0Loss = new PrintWriter(new File(root, "H0/Score_H0_Loss_X.txt"));
		PrintWriter h0Gain = new PrintWriter(new File(root, "H0/Score_H0_Gain_X.txt"));
		// There are 1000 null scores per side: loss from -1000 to -1 and gain from 1000 to 1.
		for (int i = 1000; i >= 1; i--) {
			h0Loss.println(-i);
			h0Gain.println(i);
		}
		h0Loss.close();
		h0Gain.close();
		// q = 0.01 of 1000 null scores: loss quantile -991, gain quantile 990
		write(new File(root, "Segments/Seg_X.txt"), "Chr\tStart\tEnd\tProbes\tMean\tType", "chr1\t100\t500\t5\t-199\t-", "chr1\t600\t600\t1\t0.1\t=",
				"chr1\t700\t700\t1\t-991\t-", "chr1\t800\t900\t2\t-495\t-", "chr2\t100\t500\t5\t199\t+", "chr2\t600\t700\t2\t494.5\t+");
		// The extended list repeats a segment once per probe, with Probe counting 1..Length inside
		// it. Indices 11 to 15 hold the five Seg_5 rows.
		String[] ext = new String[17];
		ext[0] = "Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tType";
		for (int k = 1; k <= 5; k++) {
			ext[k] = "Seg_1\tchr1\t" + (100 * k) + "\t" + k + "\t5\t-199\t-199\t-";
			ext[k + 10] = "Seg_5\tchr2\t" + (100 * k) + "\t" + k + "\t5\t199\t199\t+";
		}
		ext[6] = "Seg_2\tchr1\t600\t1\t1\t0.1\t0.1\t=";
		ext[7] = "Seg_3\tchr1\t700\t1\t1\t-991\t-991\t-";
		ext[8] = "Seg_4\tchr1\t800\t1\t2\t-495\t-495\t-";
		ext[9] = "Seg_4\tchr1\t900\t2\t2\t-495\t-495\t-";
		ext[10] = "Seg_2\tchr1\t1000\t1\t1\t0\t0\t=";
		ext[16] = "Seg_6\tchr2\t600\t1\t2\t494.5\t494.5\t+";
		write(new File(root, "Segments/Seg_Extended_X.txt"), ext);

		// The root is passed with a trailing separator, and 0.01 is q.
		new PValueCalculator(root.getPath() + "/", "X", 0.01f);

		// A segment scores Probes x Mean. 5 x -199 = -995 lies beyond -991, and 6 null scores
		// (-1000..-995) are at least as low, so p = 0.006. 1 x -991 equals the quantile, is kept,
		// and has p = 10/1000 = 0.01. 2 x -495 = -990 is dropped.
		assertEquals(Arrays.asList("Chr\tStart\tEnd\tProbes\tMean\tState\tPvalue", "chr1\t100\t500\t5\t-199\t-\t0.006", "chr1\t700\t700\t1\t-991\t-\t0.01"),
				Files.readAllLines(new File(root, "PValueLists/LossSeg_X.txt").toPath()));
		// 5 x 199 = 995 gives p = 6/1000. 2 x 494.5 = 989 falls short of 990 and is dropped.
		assertEquals(Arrays.asList("Chr\tStart\tEnd\tProbes\tMean\tState\tPvalue", "chr2\t100\t500\t5\t199\t+\t0.006"),
				Files.readAllLines(new File(root, "PValueLists/GainSeg_X.txt").toPath()));
		List<String> lossExt = Files.readAllLines(new File(root, "PValueLists/LossSeg_Extended_X.txt").toPath());
		// These are the header, the five Seg_1 rows and the single Seg_3 row renamed Seg_2, each
		// with its p-value appended.
		assertEquals(7, lossExt.size());
		assertEquals("Seg_1\tchr1\t500\t5\t5\t-199\t-199\t-\t0.006", lossExt.get(5));
		// a new significant loss region after a normal run is numbered on
		assertEquals("Seg_2\tchr1\t700\t1\t1\t-991\t-991\t-\t0.01", lossExt.get(6));
		// The header plus the five Seg_5 rows; Seg_6 scores too low.
		assertEquals(6, Files.readAllLines(new File(root, "PValueLists/GainSeg_Extended_X.txt").toPath()).size());
	}

	private static void write(File file, String... lines) throws Exception {
		PrintWriter w = new PrintWriter(file);
		for (String line : lines) {
			w.println(line);
		}
		w.close();
	}
}
