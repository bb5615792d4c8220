package TorroVio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * Job MAIZE-COMBINE, as GlobalMaizeStudy_DataCombinedEvaluator treats accessions with two arrays:
 * probes count as changed only where both arrays agree. Accession A shows the loss on both arrays,
 * accession B on one, so the polymorphism statistic gives the lost probes deletion fraction 1/2, the
 * gained probes amplification fraction 1 and the others 0.
 */
public class MAIZE_COMBINEJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void polymorphismFractions() throws Exception {
		ContinuousHiddenMarkovModel hmm = MaizeModel.saveAndLoad(folder.getRoot());
		boolean[][] loss = { { true, true }, { true, false } };
		Maize_GFF_Loader[] dataLoader = null;
		int[][][] polStatistic = null;
		int[][] counts = new int[2][];
		for (int a = 0; a < 2; a++) {
			dataLoader = new Maize_GFF_Loader[2];
			StateSequence[][] statePosteriorPaths = new StateSequence[2][];
			for (int j = 0; j < 2; j++) {
				dataLoader[j] = MaizeGff.load(folder.newFile("A" + a + "_" + j + ".gff"), 10 * a + j, loss[a][j]);
				statePosteriorPaths[j] = hmm.statePosteriorPaths(dataLoader[j].getProfiles());
			}
			counts[a] = GFF_Creator.createCombinedGFF(dataLoader, statePosteriorPaths, new File(folder.getRoot(), "combined" + a + ".gff").getPath(),
					"A" + a + "_vs_B73", "X");
			polStatistic = GlobalMaizeStudy_DataCombinedEvaluator.addToPolymorphismsStatistic(polStatistic, statePosteriorPaths);
		}
		int n = MaizeGff.CHR.length;
		assertEquals(n * 7 + ", " + n * 13 + ", " + n * 10, counts[0][0] + ", " + counts[0][1] + ", " + counts[0][2]);
		assertEquals(0 + ", " + n * 20 + ", " + n * 10, counts[1][0] + ", " + counts[1][1] + ", " + counts[1][2]);

		File statistic = new File(folder.getRoot(), "PolymorphismStatistic.gff");
		GFF_Creator.createPolymorphismStatisticGFF(dataLoader, polStatistic, statistic.getPath(), "X");
		List<String> lines = Files.readAllLines(statistic.toPath());
		assertEquals(n * 3 * MaizeGff.PROBES, lines.size());
		String[] labels = { "deletion", "unchanged", "amplified" };
		for (int row = 0; row < lines.size(); row++) {
			int s = row / MaizeGff.PROBES % 3, i = row % MaizeGff.PROBES, planted = MaizeGff.state(i);
			double expected = s == 0 ? (planted == 0 ? 0.5 : 0) : s == 1 ? (planted == 0 ? 0.5 : planted == 1 ? 1 : 0) : (planted == 2 ? 1 : 0);
			String[] f = lines.get(row).split("\t");
			assertEquals(labels[s], f[2]);
			assertEquals("row " + row, expected, Double.parseDouble(f[5]), 1e-12);
		}
	}
}
