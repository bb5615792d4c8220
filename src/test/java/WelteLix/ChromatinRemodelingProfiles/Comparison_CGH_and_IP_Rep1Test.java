/*
 * Checks the chromatin-remodelling profile of Comparison_CGH_and_IP_Rep1. An aCGH chip and an IP
 * chip are loaded from score trees over the same eight positions and compared state by state.
 * epigeneticProfile then keeps the IP calls only at positions where the aCGH is normal. The
 * resulting profile is written as a per-tile GFF that needs the IP chip's Viterbi annotation file,
 * as a segment GFF, and as a segment list.
 */
package WelteLix.ChromatinRemodelingProfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * As Comparison_CGH_and_IP_Rep1's main joins it: an IP chip's significant calls are
 * kept only where the aCGH chip is normal, and written as a GFF profile, GFF segments and a segment list.
 */
public class Comparison_CGH_and_IP_Rep1Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ipCallsAreKeptOnlyWhereTheACGHIsNormal() throws Exception {
		File acgh = folder.newFolder("aCGH"), ip = folder.newFolder("IP"), crp = folder.newFolder("CRP");
		String[] chr = new String[8];
		Arrays.fill(chr, "chr1");
		int[] start = { 100, 200, 300, 400, 500, 600, 700, 800 };
		double[] lr = { -1.0, -1.5, 0.1, 0.0, 1.0, 2.0, 1.5, 0.0 };
		int[] ipState = { 0, 0, 1, 1, 2, 2, 2, 1 };
		// The aCGH chip calls losses at 200 and 300 and a gain at 700.
		ScoreTreeFiles.scoreTree(acgh, "a1", chr, start, new double[8], new int[] { 1, 0, 0, 1, 1, 1, 2, 1 });
		ScoreTreeFiles.scoreTree(ip, "i1", chr, start, lr, ipState);
		File vibAnno = new File(crp, "ViterbiAnnotation/VibAnno_i1.txt");
		ScoreTreeFiles.viterbiAnnotation(vibAnno, chr, start, lr, ipState);

		SignificantAnnotationProfile arrayCGH = CGHAnnotator.SignificantAnnotationLoader(acgh.getPath() + "/", "a1");
		SignificantAnnotationProfile ipChip = CGHAnnotator.SignificantAnnotationLoader(ip.getPath() + "/", "i1");
		// counts[0][0] is 1 for the shared loss at 200 (300 is normal on the IP chip), and
		// counts[2][2] is 1 for the shared gain at 700.
		int[][] counts = arrayCGH.compareSignificantAnnotationProfiles(ipChip);
		assertEquals(1, counts[0][0]);
		assertEquals(1, counts[2][2]);
		SignificantAnnotationProfile profile = new SignificantAnnotationProfile(ipChip.getIDs(), ipChip.getLogRatios());
		profile.epigeneticProfile(arrayCGH, ipChip);

		String base = crp.getPath() + "/";
		Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingProfileBufferedWriting("i1_vs_a1", vibAnno.getPath(), profile,
				base + "ChromRemodProfile_i1_vs_a1.txt");
		Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingSegments("i1_vs_a1", profile, base + "ChromRemodSeg_i1_vs_a1.txt");
		Comparison_CGH_and_IP_Rep1.ChromatinRemodelingSegmentsList(profile, base + "ChromRemodSegList_i1_vs_a1.txt");

		List<String> gff = Files.readAllLines(new File(crp, "ChromRemodProfile_i1_vs_a1.txt").toPath());
		// At 100 the IP loss is kept because the aCGH is normal; at 200 it is dropped because the
		// aCGH has a loss. The gains at 500 and 600 are kept, while 700 is dropped because the
		// aCGH has a gain there too.
		String[] colors = { "00FF00", "000000", "000000", "000000", "FF0000", "FF0000", "000000", "000000" };
		assertEquals(8, gff.size());
		for (int i = 0; i < 8; i++) {
			String[] f = gff.get(i).split("\t");
			assertEquals("i1_vs_a1_ChromatinRemodelingProfile", f[2]);
			assertEquals(";color=" + colors[i], f[8]);
		}
		List<String> seg = Files.readAllLines(new File(crp, "ChromRemodSeg_i1_vs_a1.txt").toPath());
		assertEquals(2, seg.size());
		// The kept gain run 500..600 gets the mean of its log-ratios, (1.0 + 2.0) / 2 = 1.5.
		assertTrue(seg.get(1).startsWith("chr1\tLab:HMM\ti1_vs_a1_ChromatinRemodelingSegments\t500\t600\t1.5\t.\t.\t;color=FF0000"));
		List<String> list = Files.readAllLines(new File(crp, "ChromRemodSegList_i1_vs_a1.txt").toPath());
		// The single kept loss tile at 100 still forms its own one-probe segment in the list.
		assertEquals(Arrays.asList("Chr\tStart\tEnd\tProbes\tMean\tType", "chr1\t100\t100\t1\t-1.0\t-", "chr1\t500\t600\t2\t1.5\t+"), list);
	}
}
