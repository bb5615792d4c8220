/*
 * Takes two accessions, each with two arrays, and decodes all four arrays with one stored HMM. For
 * each accession it writes the combined per-probe GFF, checking its returned counts, then the
 * combined domain GFF and CSV and the segmentation CSV and GFF. It also feeds the paths to
 * addToPolymorphismsStatistic, which takes the previous table (null at first) and returns the
 * table to pass next. After both accessions, the statistic GFF is written using the last
 * accession's loaders for layout.
 */
package TorroVio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As GlobalMaizeStudy_DataCombinedEvaluator treats accessions with two arrays:
 * probes count as changed only where both arrays agree. Accession A shows the loss on both arrays,
 * accession B on one, so the polymorphism statistic gives the lost probes deletion fraction 1/2, the
 * gained probes amplification fraction 1 and the others 0.
 */
public class GlobalMaizeStudy_DataCombinedEvaluatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void polymorphismFractions() throws Exception {
		ContinuousHiddenMarkovModel hmm = MaizeModel.saveAndLoad(folder.getRoot());
		// loss[a][j] tells whether array j of accession a carries the planted loss: accession 0 on
		// both arrays, accession 1 on one.
		boolean[][] loss = { { true, true }, { true, false } };
		Maize_GFF_Loader[] dataLoader = null;
		int[][][] polStatistic = null;
		int[][] counts = new int[2][];
		for (int a = 0; a < 2; a++) {
			dataLoader = new Maize_GFF_Loader[2];
			StateSequence[][] statePosteriorPaths = new StateSequence[2][];
			for (int j = 0; j < 2; j++) {
				// Seed 10*a+j gives each of the four files its own noise.
				dataLoader[j] = MaizeGff.load(folder.newFile("A" + a + "_" + j + ".gff"), 10 * a + j, loss[a][j]);
				statePosteriorPaths[j] = hmm.statePosteriorPaths(dataLoader[j].getProfiles());
			}
			counts[a] = GFF_Creator.createCombinedGFF(dataLoader, statePosteriorPaths, new File(folder.getRoot(), "combined" + a + ".gff").getPath(),
					"A" + a + "_vs_B73", "X");
			// the gained run reaches each chromosome's end: every domain and segment writer ends it at the last probe, with its mean
			String[] out = { "d.gff", "d.csv", "s.csv", "s.gff" }, means = new String[4];
			GFF_Creator.domainsCombinedGFF(dataLoader, statePosteriorPaths, 3, new File(folder.getRoot(), out[0]).getPath(), "A", "X");
			GFF_Creator.domainsCombinedCSV(dataLoader, statePosteriorPaths, 3, new File(folder.getRoot(), out[1]).getPath());
			// Length thresholds are 500 and 1300; entry [2][3] of the returned table must equal
			// the chromosome count.
			int[][] lengths = GFF_Creator.segmentationCombinedCSV(dataLoader, statePosteriorPaths, new double[] { 500, 1300 },
					new File(folder.getRoot(), out[2]).getPath());
			assertEquals(MaizeGff.CHR.length, lengths[2][3]);
			GFF_Creator.segmentationGFF(dataLoader, statePosteriorPaths, new File(folder.getRoot(), out[3]).getPath(), "A", "X", false);
			for (int k = 0; k < out.length; k++) {
				List<String> rows = Files.readAllLines(new File(folder.getRoot(), out[k]).toPath());
				// Only each file's last row is checked, the gain on the last chromosome, chrUN.
				String[] f = rows.get(rows.size() - 1).split("\t");
				boolean csv = out[k].endsWith("csv");
				// CSV rows give seqname, start, stop, length 2960-1601+1 = 1360, 14 probes and
				// '+'. GFF rows are reduced to seqname, start, stop and colour.
				assertEquals(out[k], csv ? "chrUN 1601 2960 1360 14 +" : "chrUN 1601 2960 ;color=FF0000",
						csv ? String.join(" ", Arrays.copyOf(f, 6)) : String.join(" ", f[0], f[3], f[4], f[8]));
				// The mean is in column 6 of a CSV row and column 5 of a GFF row.
				means[k] = f[csv ? 6 : 5];
			}
			// All four writers must give the same mean text for that run.
			assertEquals(Arrays.asList(means[0], means[0], means[0], means[0]), Arrays.asList(means));
			polStatistic = GlobalMaizeStudy_DataCombinedEvaluator.addToPolymorphismsStatistic(polStatistic, statePosteriorPaths);
		}
		int n = MaizeGff.CHR.length;
		assertEquals(n * 7 + ", " + n * 9 + ", " + n * 14, counts[0][0] + ", " + counts[0][1] + ", " + counts[0][2]);
		// A probe counts as lost only where both arrays call it, so accession 1's lost probes fall
		// to unchanged: 7+9 = 16 per chromosome.
		assertEquals(0 + ", " + n * 16 + ", " + n * 14, counts[1][0] + ", " + counts[1][1] + ", " + counts[1][2]);

		File statistic = new File(folder.getRoot(), "PolymorphismStatistic.gff");
		GFF_Creator.createPolymorphismStatisticGFF(dataLoader, polStatistic, statistic.getPath(), "X");
		List<String> lines = Files.readAllLines(statistic.toPath());
		// Three lines per probe and chromosome, one for each label.
		assertEquals(n * 3 * MaizeGff.PROBES, lines.size());
		String[] labels = { "deletion", "unchanged", "amplified" };
		for (int row = 0; row < lines.size(); row++) {
			// Rows come in blocks of PROBES, and row/PROBES%3 picks the label, so each
			// chromosome's three label blocks follow one another.
			int s = row / MaizeGff.PROBES % 3, i = row % MaizeGff.PROBES, planted = MaizeGff.state(i);
			// Lost probes are deletion in one accession and unchanged in the other, giving 1/2
			// each. Normal probes are unchanged in both, and gained probes are amplified in both.
			double expected = s == 0 ? (planted == 0 ? 0.5 : 0) : s == 1 ? (planted == 0 ? 0.5 : planted == 1 ? 1 : 0) : (planted == 2 ? 1 : 0);
			String[] f = lines.get(row).split("\t");
			assertEquals(labels[s], f[2]);
			assertEquals("row " + row, expected, Double.parseDouble(f[5]), 1e-12);
		}
	}
}
