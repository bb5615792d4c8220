package IxmeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As IxmeTecHeadHeadCaseStudy evaluates a stored strand HMM: the adjacent
 * pairs of its decoded paths are split into head-head pairs and others, each agreeing bound,
 * agreeing unbound or different; the counts of a row add up to all pairs.
 */
public class IxmeTecHeadHeadCaseStudyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void headHeadRowCountsAllPairs() throws Exception {
		String[] experiments = { "061220ABI3", "070222ABI3" };
		for (int e = 0; e < 2; e++) {
			ChIPchipExperiments.write(folder.getRoot(), experiments[e], 20 + e);
		}
		ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader(folder.getRoot().getPath() + "/", experiments);
		Sample_2 strandProfiles = loader.getProfilesForStrandModeling();
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(ChIPchipExperiments.writeModel(folder.newFile("SHMM_{1.0,5.0}.txt"), 5.0).getPath());
		StateSequence[] paths = hmm.statePosteriorPaths(strandProfiles);

		Method evaluation = IxmeTecHeadHeadCaseStudy.class.getDeclaredMethod("getHeadHeadEvaluation", String.class, StringBuffer.class, ChIPchipExperimentsLoader.class,
				StateSequence[].class);
		evaluation.setAccessible(true);
		StringBuffer row = new StringBuffer();
		evaluation.invoke(null, "5.0", row, loader, paths);
		String[] fields = row.toString().split("\t");
		assertEquals(7, fields.length);
		assertEquals("5.0", fields[0]);
		int[] counts = new int[6];
		for (int i = 0; i < 6; i++) {
			counts[i] = Integer.parseInt(fields[i + 1].trim());
		}
		// 2 experiments x 5 chromosomes x 39 kept genes
		assertEquals(2 * 5 * 38, counts[0] + counts[1] + counts[2] + counts[3] + counts[4] + counts[5]);
		// head-head pairs (strands -1, 1) of direct neighbours: genes 1/2, 5/6, ..., 37/38; none across the missing gene 4
		assertEquals(2 * 5 * 10, counts[0] + counts[1] + counts[2]);
		// the bound genes 15..19 hold the head-head pair 17/18
		assertEquals(10, counts[0]);
		assertTrue(counts[3] >= 10 * 3);
	}
}
