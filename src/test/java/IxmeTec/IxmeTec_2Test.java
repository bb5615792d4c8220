/*
 * Writes one synthetic experiment and scores it with an untrained strand model saved with factor
 * 1.1. It then calls the private container builder of IxmeTec_2 through reflection. The container
 * writes one list sorted by log-ratio and one sorted by posterior, and both lists are checked for
 * order, uniqueness, strands and which genes come first.
 */
package IxmeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As IxmeTec_2 runs it: a stored strand HMM gives the binding posteriors of
 * an experiment's genes, listed once per gene by decreasing log-ratio and by decreasing posterior.
 */
public class IxmeTec_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsByLogRatioAndPosterior() throws Exception {
		ChIPchipExperiments.write(folder.getRoot(), "061220ABI3", 3);
		ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader(folder.getRoot().getPath() + "/", new String[] { "061220ABI3" });
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(ChIPchipExperiments.writeModel(folder.newFile("SHMM_{1.0,1.1}.txt"), 1.1).getPath());
		Matrix[] gammas = hmm.gamma(loader.getProfilesForStrandModeling());

		Method container = IxmeTec_2.class.getDeclaredMethod("getChIPchipCandidateComparisonContainer", ChIPchipExperimentsLoader.class, Matrix[].class);
		container.setAccessible(true);
		// The builder is private and static, so it is called reflectively with a null receiver.
		ChIPchipCandidateComparisonContainer cand = (ChIPchipCandidateComparisonContainer) container.invoke(null, loader, gammas);
		File lr = new File(folder.getRoot(), "LR_ABI3_0.txt"), bp = new File(folder.getRoot(), "BP_ABI3_0.txt");
		// The second argument picks the sort key: 0 sorts by log-ratio (column 1) and 1 by
		// posterior (column 2), as the loop below reads them.
		cand.getSortedList(lr.getPath(), 0, false);
		cand.getSortedList(bp.getPath(), 1, false);

		for (int k = 0; k < 2; k++) {
			List<String> rows = Files.readAllLines((k == 0 ? lr : bp).toPath());
			// Five chromosomes of 39 genes each, since gene 4 has no value.
			assertEquals(5 * 39, rows.size());
			Set<String> ids = new HashSet<String>();
			// Starting from MAX_VALUE, each value must be no larger than the one before, which
			// checks descending order.
			double last = Double.MAX_VALUE;
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i).split("\t");
				assertTrue(ids.add(row[0]));
				// Dropping "AT", the chromosome digit and "G" leaves the gene index.
				int gene = Integer.parseInt(row[0].substring(4));
				assertEquals(ChIPchipExperiments.strand(gene), Integer.parseInt(row[3]));
				// the 25 bound genes come first in both lists
				assertEquals(row[0], i < 25, ChIPchipExperiments.bound(gene));
				double value = Double.parseDouble(row[1 + k]);
				assertTrue(value <= last);
				last = value;
			}
			// AT1G4, whose value is null, must be absent.
			assertTrue(!ids.contains("AT1G4"));
		}
	}
}
