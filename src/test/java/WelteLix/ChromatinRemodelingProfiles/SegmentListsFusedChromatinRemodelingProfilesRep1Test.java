package WelteLix.ChromatinRemodelingProfiles;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.ScoreTreeFiles;

/**
 * As SegmentListsFusedChromatinRemodelingProfilesRep1's main joins it: the profiles
 * of the two chips of an IP experiment are fused by position and written as segment lists. The class
 * is fixed to the real chips' tile counts; the test sets them to its tiny chips.
 */
public class SegmentListsFusedChromatinRemodelingProfilesRep1Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Builds the fused profile of two interleaved 6-tile chips (chip 1 at 100..600, chip 2 at 150..650). */
	static CreateFusedChromatinRemodelingProfilesRep1 fuse(File dir, int[] state1, int[] state2, double[] lr) throws Exception {
		String[] chr = new String[6];
		Arrays.fill(chr, "chr1");
		ScoreTreeFiles.viterbiAnnotation(new File(dir, "ChromRemodProfile_i1_vs_a1.txt"), chr, new int[] { 100, 200, 300, 400, 500, 600 }, lr, state1);
		ScoreTreeFiles.viterbiAnnotation(new File(dir, "ChromRemodProfile_i2_vs_a2.txt"), chr, new int[] { 150, 250, 350, 450, 550, 650 }, lr, state2);
		Field n1 = CreateFusedChromatinRemodelingProfilesRep1.class.getDeclaredField("numberOfTilesChip1");
		Field n2 = CreateFusedChromatinRemodelingProfilesRep1.class.getDeclaredField("numberOfTilesChip2");
		n1.setAccessible(true);
		n2.setAccessible(true);
		n1.set(null, 6);
		n2.set(null, 6);
		return new CreateFusedChromatinRemodelingProfilesRep1(dir.getPath() + "/", "ChromRemodProfile_i1_vs_a1.txt",
				"ChromRemodProfile_i2_vs_a2.txt", "Analyst:HMM");
	}

	/** Gives the fused profile class back the real chips' tile counts. */
	static void restore() throws Exception {
		Field n1 = CreateFusedChromatinRemodelingProfilesRep1.class.getDeclaredField("numberOfTilesChip1");
		Field n2 = CreateFusedChromatinRemodelingProfilesRep1.class.getDeclaredField("numberOfTilesChip2");
		n1.setAccessible(true);
		n2.setAccessible(true);
		n1.set(null, 365262);
		n2.set(null, 365325);
	}

	@Test
	public void tenTileBlockGivesOneSegmentAndTenTileRows() throws Exception {
		File dir = folder.newFolder("profiles"), out = folder.newFolder("out");
		try {
			CreateFusedChromatinRemodelingProfilesRep1 fused = fuse(dir, new int[] { 1, 2, 2, 2, 2, 2 }, new int[] { 2, 2, 2, 2, 2, 1 },
					new double[] { 0.0, 1.0, 1.0, 1.0, 1.0, 1.0 });
			fused.getSegmentLists(1, "i1_vs_a1_CombinedWith_i2_vs_a2", out.getPath() + "/");
			fused.getExtendedSegmentLists(1, "i1_vs_a1_CombinedWith_i2_vs_a2", out.getPath() + "/");
		} finally {
			restore();
		}
		List<String> gain = Files.readAllLines(new File(out, "GainSeg_i1_vs_a1_CombinedWith_i2_vs_a2.txt").toPath());
		List<String> gainX = Files.readAllLines(new File(out, "GainSeg_Extended_i1_vs_a1_CombinedWith_i2_vs_a2.txt").toPath());
		assertEquals(2, gain.size());
		assertEquals("chr1\t150\t600\t10\t0.9\t+", gain.get(1));
		assertEquals(11, gainX.size());
		assertEquals("Seg_1\tchr1\t150\t1\t10\t0.0\t0.9\t+", gainX.get(1));
		assertEquals("Seg_1\tchr1\t600\t10\t10\t1.0\t0.9\t+", gainX.get(10));
		assertEquals(1, Files.readAllLines(new File(out, "LossSeg_i1_vs_a1_CombinedWith_i2_vs_a2.txt").toPath()).size());
		assertEquals(1, Files.readAllLines(new File(out, "LossSeg_Extended_i1_vs_a1_CombinedWith_i2_vs_a2.txt").toPath()).size());
	}
}
