package MidaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * Through the steps of Root_and_Shoot_GFF_Generator.main (fixed paths): two
 * replicates of two experiments are decoded by a stored three-state model; the time-course table
 * has a row per probe, the 9x9 replicate-pair table sums to the probe count and counts the planted
 * change, and the domain GFFs hold the planted runs of at least 3 probes.
 */
public class MeDIPDecodingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void decodingsTablesAndDomains() throws Exception {
		File model = new File(folder.getRoot(), "MeDIP_ThreeStateHMM.txt");
		MeDIPFiles.threeStateHMM().saveToFile(model.getPath());
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(model.getPath());

		// experiment 1: M on chr1 probes 5..11 and I on chr3 probes 20..21 (too short for a domain);
		// experiment 2: the chr1 run is U (a changed MM -> UU block of 7 probes)
		int[][] exp1 = MeDIPFiles.states(new int[] { 0, 5, 12, 2 }, new int[] { 2, 20, 22, 1 });
		int[][] exp2 = MeDIPFiles.states(new int[] { 2, 20, 22, 1 });
		GFF_Loader[] loaders = new GFF_Loader[4];
		StateSequence[][] decodings = new StateSequence[4][];
		for (int i = 0; i < 4; i++) {
			loaders[i] = new GFF_Loader(MeDIPFiles.gff(folder.newFile("rep" + i + ".gff"), i < 2 ? exp1 : exp2, i).getPath());
			decodings[i] = hmm.statePosteriorPaths(loaders[i].getProfiles());
		}
		int probes = MeDIPFiles.CHR * MeDIPFiles.PROBES;

		File timeCourse = new File(folder.getRoot(), "Decodings.txt");
		SeparateAnalysis_Root_to_Shoot_GFF_Generator.createTimeCourseSummaryTable(loaders[0], decodings, timeCourse.getPath());
		List<String> rows = Files.readAllLines(timeCourse.toPath());
		assertEquals(probes, rows.size());
		assertEquals("chr1\t600\t649\tMM_UU\tT1_5", rows.get(5));

		StateSequence[][] rep1 = { decodings[0], decodings[1] };
		StateSequence[][] rep2 = { decodings[2], decodings[3] };
		File summary = new File(folder.getRoot(), "Summary.txt");
		SeparateAnalysis_Root_to_Shoot_GFF_Generator.createExperimentComparisonTable(loaders[0], rep1, rep2, "Root", "Root0h", summary.getPath());
		List<String> table = Files.readAllLines(summary.toPath());
		int sum = 0;
		for (int i = 1; i <= 9; i++) {
			String[] f = table.get(i).split("\t");
			for (int j = 1; j <= 9; j++) {
				sum += Integer.parseInt(f[j]);
			}
		}
		assertEquals(probes, sum);
		assertEquals("7", table.get(9).split("\t")[1]);
		assertEquals("2", table.get(5).split("\t")[5]);

		int[][] codingExp1 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getStateCoding(rep1[0], rep1[1]);
		int[][] codingExp2 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getStateCoding(rep2[0], rep2[1]);
		double[][] mean1 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getMeanLogRatioProfile(loaders[0], loaders[1]);
		double[][] mean2 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getMeanLogRatioProfile(loaders[2], loaders[3]);
		File changed = new File(folder.getRoot(), "Domains_MM_UU.gff");
		SeparateAnalysis_Root_to_Shoot_GFF_Generator.createDomainsGFF_ThreeStates(loaders[0], mean1, mean2, codingExp1, codingExp2, "MM", "UU", 3,
				changed.getPath(), "Root", "Root0h", "");
		List<String> domains = Files.readAllLines(changed.toPath());
		// one line per experiment for the single domain
		assertEquals(2, domains.size());
		String[] d = domains.get(0).split("\t");
		assertEquals("chr1 Root_MM_Domains>=3 600 1249 ;color=FF0000", d[0] + " " + d[2] + " " + d[3] + " " + d[4] + " " + d[8]);
		assertTrue(domains.get(1).contains("\tRoot0h_UU_Domains>=3\t600\t1249\t"));

		File perProbe = new File(folder.getRoot(), "MeDIP_rep0.gff");
		MeDIP_GFF_Generator.createGFF_File_ThreeStates(loaders[0], decodings[0], perProbe.getPath(), "rep0", "HMM");
		List<String> gff = Files.readAllLines(perProbe.toPath());
		assertEquals(probes, gff.size());
		assertEquals("T1_5;color=FF0000", gff.get(5).split("\t")[8]);
		File single = new File(folder.getRoot(), "MeDIP_rep0_domains.gff");
		MeDIP_GFF_Generator.createDomainsGFF_ThreeStates(loaders[0], decodings[0], 3, single.getPath(), "rep0", "HMM");
		domains = Files.readAllLines(single.toPath());
		assertEquals(1, domains.size());
		assertEquals(";color=FF0000", domains.get(0).split("\t")[8]);
	}
}
