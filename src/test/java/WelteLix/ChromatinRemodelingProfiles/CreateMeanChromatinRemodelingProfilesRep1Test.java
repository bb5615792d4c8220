/*
 * Checks how CreateMeanChromatinRemodelingProfilesRep1 combines one IP chip with two aCGH
 * replicates. A profile is built against each replicate with epigeneticProfile, and
 * combineEpigeneticProfiles keeps an IP call only where both replicates are normal. The combined
 * profile is then written as a per-tile GFF (using the IP chip's Viterbi annotation), a segment
 * GFF and a segment list.
 */
package WelteLix.ChromatinRemodelingProfiles;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHAnnotator;
import WelteLix.ScoreTreeFiles;
import WelteLix.SignificantAnnotationProfile;

/**
 * As CreateMeanChromatinRemodelingProfilesRep1's main joins it: an IP chip is profiled
 * against two aCGH replicates and the two profiles are combined; an IP call stays only where both
 * replicates are normal.
 */
public class CreateMeanChromatinRemodelingProfilesRep1Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ipCallNeedsBothReplicatesNormal() throws Exception {
		File acgh = folder.newFolder("aCGH"), ip = folder.newFolder("IP"), crp = folder.newFolder("CRP");
		String[] chr = new String[6];
		// Four tiles lie on chr1 (100..400) and two on chr2 (100 and 200), so positions repeat
		// across chromosomes.
		Arrays.fill(chr, 0, 4, "chr1");
		Arrays.fill(chr, 4, 6, "chr2");
		int[] start = { 100, 200, 300, 400, 100, 200 };
		double[] lr = { -1.0, -2.0, -1.0, 0.0, 1.0, 3.0 };
		int[] ipState = { 0, 0, 0, 1, 2, 2 };
		// Replicate a0 has a loss at chr1 200, and replicate a1 has a gain at chr2 200.
		ScoreTreeFiles.scoreTree(acgh, "a0", chr, start, new double[6], new int[] { 1, 0, 1, 1, 1, 1 });
		ScoreTreeFiles.scoreTree(acgh, "a1", chr, start, new double[6], new int[] { 1, 1, 1, 1, 1, 2 });
		ScoreTreeFiles.scoreTree(ip, "i", chr, start, lr, ipState);
		File vibAnno = new File(crp, "ViterbiAnnotation/VibAnno_i.txt");
		ScoreTreeFiles.viterbiAnnotation(vibAnno, chr, start, lr, ipState);

		String path = acgh.getPath() + "/";
		SignificantAnnotationProfile[] arrayCGH = { CGHAnnotator.SignificantAnnotationLoader(path, "a0"),
				CGHAnnotator.SignificantAnnotationLoader(path, "a1") };
		SignificantAnnotationProfile ipChip = CGHAnnotator.SignificantAnnotationLoader(ip.getPath() + "/", "i");
		SignificantAnnotationProfile exp1 = new SignificantAnnotationProfile(ipChip.getIDs(), ipChip.getLogRatios());
		SignificantAnnotationProfile exp2 = new SignificantAnnotationProfile(ipChip.getIDs(), ipChip.getLogRatios());
		exp1.epigeneticProfile(arrayCGH[0], ipChip);
		exp2.epigeneticProfile(arrayCGH[1], ipChip);
		// After combining, a call survives only if neither replicate rejected it.
		exp1.combineEpigeneticProfiles(exp2);

		String base = crp.getPath() + "/";
		CreateMeanChromatinRemodelingProfilesRep1.SignalMapChromatinRemodelingProfileBufferedWriting("mean", vibAnno.getPath(), exp1,
				base + "ChromRemodProfile_i_vs_a0_and_a1.txt");
		CreateMeanChromatinRemodelingProfilesRep1.SignalMapChromatinRemodelingSegments("mean", exp1, base + "ChromRemodSeg_i_vs_a0_and_a1.txt");
		CreateMeanChromatinRemodelingProfilesRep1.ChromatinRemodelingSegmentsList(exp1, base + "ChromRemodSegList_i_vs_a0_and_a1.txt");

		List<String> gff = Files.readAllLines(new File(crp, "ChromRemodProfile_i_vs_a0_and_a1.txt").toPath());
		// The chr1 losses at 100 and 300 are kept, while 200 is dropped because a0 has a loss
		// there. On chr2, 100 keeps its gain and 200 is dropped because a1 has a gain there.
		String[] colors = { "00FF00", "000000", "00FF00", "000000", "FF0000", "000000" };
		assertEquals(6, gff.size());
		for (int i = 0; i < 6; i++) {
			String[] f = gff.get(i).split("\t");
			assertEquals("mean_MeanChromatinRemodelingProfile", f[2]);
			// The score column carries the IP log-ratio even where the call was dropped.
			assertEquals(lr[i], Double.parseDouble(f[5]), 1e-9);
			assertEquals(";color=" + colors[i], f[8]);
		}
		assertEquals(3, Files.readAllLines(new File(crp, "ChromRemodSeg_i_vs_a0_and_a1.txt").toPath()).size());
		List<String> list = Files.readAllLines(new File(crp, "ChromRemodSegList_i_vs_a0_and_a1.txt").toPath());
		// The dropped tile at chr1 200 splits the losses into two one-tile segments, each with its
		// own mean.
		assertEquals(Arrays.asList("Chr\tStart\tEnd\tProbes\tMean\tType", "chr1\t100\t100\t1\t-1.0\t-", "chr1\t300\t300\t1\t-1.0\t-",
				"chr2\t100\t100\t1\t1.0\t+"), list);
	}
}
