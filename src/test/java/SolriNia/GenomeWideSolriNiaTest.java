/*
 * Writes five 60-gene chromosome tables, with genes 20-24 planted near log ratio 3 and one NA
 * value, and loads them with ChIPOnChipGenomeWideProfileLoader. A two-state HMM is MAP-trained on
 * the profiles, and its state posteriors feed CandidateContainer with cutoff 1e-2. The test checks
 * the table layout and that every planted gene is listed with high posterior while any other
 * listed gene has low posterior. GenomeWideSolriNia.selectBindingPosteriorCandidates must return
 * the same ids.
 */
package SolriNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As GenomeWideSolriNia runs it: the five chromosome tables are loaded, a
 * two-state HMM is MAP-trained, and the genes over the binding-posterior cutoff are listed with
 * their posterior, log-ratio and ratio.
 */
public class GenomeWideSolriNiaTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void plantedGenesListedAsCandidates() throws Exception {
		Random r = new Random(13);
		File dir = folder.newFolder("WTdex_Vs_WTalc");
		for (int c = 1; c <= 5; c++) {
			PrintWriter w = new PrintWriter(new File(dir, c + ".txt"));
			w.println("id\tchr\tstart\tstop\tvalue");
			for (int g = 0; g < 60; g++) {
				// Gene 7 is NA. Genes 20-24 draw around 3 with sd 0.3, and all others around 0
				// with sd 0.6.
				String v = g == 7 ? "NA" : "" + (g >= 20 && g < 25 ? 3 + 0.3 * r.nextGaussian() : 0.6 * r.nextGaussian());
				// Each gene occupies bases 1000g+1 to 1000g+800.
				w.println("AT" + c + "G" + g + "\t" + c + "\t" + (1000 * g + 1) + "\t" + (1000 * g + 800) + "\t" + v);
			}
			w.close();
		}
		ChIPOnChipGenomeWideProfileLoader loader = new ChIPOnChipGenomeWideProfileLoader(dir.getPath());
		Sample_2 profiles = loader.getProfiles();
		assertEquals(5, profiles.getNumberOfElements());
		// 59 of 60 values remain, because gene 7's NA row is dropped.
		assertEquals(59, profiles.getElementAt(2).length());

		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, 1, new String[] { "-", "+" }, new int[] { 1, 1 }, new double[] { -0.5, 2.5 },
				new double[] { 0.5, 3.5 }, new double[] { 1.0, 0.3 }, new double[] { 1.0, 0.3 });
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(2, new int[] { 1, 1 });
		// The fourth argument places the two prior means at 0 and 3, the background and the
		// planted level.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, 0.0, 1000.0, 1.0, 1.0e-4);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 3.0, 1000.0, 1.0, 1.0e-4);
		hmm.setPrior(4.0, emissionPrior);
		hmm.mapTraining(profiles, 1.0e-3, false);
		File model = new File(folder.getRoot(), "WTdex_Vs_WTalc_HMM.txt");
		hmm.saveToFile(model.getPath());
		// After saving and reloading, the "+" state's mean must be within 0.3 of 3.
		assertEquals(3.0, new ContinuousHiddenMarkovModel(model.getPath()).getEmissionFunctions().getMean(1, 0), 0.3);

		// gamma gives one posterior matrix per chromosome profile.
		Matrix[] statePosteriors = hmm.gamma(profiles);
		CandidateContainer selected = new CandidateContainer(profiles, loader.getGeneIds(), statePosteriors, 1.0e-2);
		String[] rows = selected.getCandidateTable().split("\n");
		assertEquals("nr\tid\tbinding probability\tlog ratio\tratio", rows[0]);
		Set<String> ids = new HashSet<String>();
		for (int i = 1; i < rows.length; i++) {
			String[] row = rows[i].split("\t");
			// The first column numbers the candidates from 1.
			assertEquals("" + i, row[0]);
			ids.add(row[1]);
			// substring(4) strips "AT" + digit + "G", so "AT3G22" gives 22.
			int gene = Integer.parseInt(row[1].substring(4));
			double posterior = Double.parseDouble(row[2]), logRatio = Double.parseDouble(row[3]);
			// Planted genes need posterior above 0.9; any other listed gene must stay below 0.5.
			assertTrue(row[1], gene >= 20 && gene < 25 ? posterior > 0.9 : posterior < 0.5);
			// The ratio column is 2 to the power of the log-ratio column.
			assertEquals(Math.pow(2, logRatio), Double.parseDouble(row[4]), 1e-9);
		}
		for (int c = 1; c <= 5; c++) {
			for (int g = 20; g < 25; g++) {
				assertTrue(ids.contains("AT" + c + "G" + g));
			}
		}
		// Both selections must give the same ids in the same order.
		assertArrayEquals(selected.getGeneIds(), GenomeWideSolriNia.selectBindingPosteriorCandidates(statePosteriors, loader.getGeneIds(), 1.0e-2, false));
	}
}
