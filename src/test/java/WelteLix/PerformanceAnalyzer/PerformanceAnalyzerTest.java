/*
 * Builds a probe table for seven chromosomes and one 0/1 annotation list per method, runs main,
 * and compares the run-length table it writes. put and keep fill saved, and makeDirs fills
 * createdDirs, and restore uses both after each test. keep must run on a path before anything
 * overwrites it.
 */
package WelteLix.PerformanceAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Through PerformanceAnalyzer's main, which reads and writes only fixed paths: the test
 * puts its inputs there, keeps any file it finds there and puts everything back afterwards.
 */
public class PerformanceAnalyzerTest {

	private static final String DATA = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";
	private static final String ANNO = "/home/user/CaseStudies/ADaCGH_ACGH_CaseStudy/Results/HOHMM_Scoring/SignificantTiles/";
	private static final String OUT = "/home/user/segmentStatistic.txt";
	private static final String[] METHODS = { "HHMM1", "HHMM2", "HHMM3", "HHMM4", "WELLEREN2", "WELLEREN3", "WELLEREN4" };

	/**
	 * Holds the bytes each touched file had at its first keep. A null value means the file did not
	 * exist, so restore deletes it.
	 */
	private final Map<File, byte[]> saved = new HashMap<File, byte[]>();
	private final List<File> createdDirs = new ArrayList<File>();

	@Test
	public void runLengthsOfSignificantTilesAreCounted() throws Exception {
		// When either directory cannot be found writable or created, the test is skipped rather
		// than failed.
		assumeTrue(makeDirs(new File(DATA)) && makeDirs(new File(ANNO)));
		StringBuilder table = new StringBuilder("chr\tpos\ta\tb\tlr\n");
		for (int c = 1; c <= 7; c++) {
			for (int i = 0; i < (c <= 5 ? 6 : 2); i++) {
				table.append(c).append('\t').append(100 * (i + 1)).append("\tx\ty\t0.0\n");
			}
		}
		put(DATA + "6486702_unavg_segMNT.txt", table.toString());
		for (String m : METHODS) {
			// The list has five chromosomes of six values each, 30 lines in all, matching the rows
			// of chromosomes 1 to 5. Methods other than the two set below stay all zero.
			int[][] anno = new int[5][6];
			if (m.equals("HHMM1")) {
				anno[0] = new int[] { 1, 1, 0, 0, 1, 0 };
				anno[1] = new int[] { 0, 0, 0, 0, 0, 1 };
				anno[2] = new int[] { 1, 1, 1, 1, 1, 1 };
			} else if (m.equals("WELLEREN4")) {
				anno[4] = new int[] { 0, 1, 1, 1, 0, 0 };
			}
			StringBuilder lines = new StringBuilder();
			for (int[] chr : anno) {
				for (int v : chr) {
					lines.append(v).append('\n');
				}
			}
			put(ANNO + "Anno_" + m + "_6486702.txt", lines.toString());
		}
		keep(new File(OUT));

		PerformanceAnalyzer.main(new String[0]);

		// For HHMM1, chromosome 1 (1,1,0,0,1,0) gives runs of 2 and 1, chromosome 2 a run of 1 and
		// chromosome 3 a run of 6. That yields two runs of length 1 and one each of 2 and 6.
		// WELLEREN4 has one run of 3.
		assertEquals(Arrays.asList("Length\t" + String.join("\t", METHODS), "1\t2\t0\t0\t0\t0\t0\t0", "2\t1\t0\t0\t0\t0\t0\t0",
				"3\t0\t0\t0\t0\t0\t0\t1", "4\t0\t0\t0\t0\t0\t0\t0", "5\t0\t0\t0\t0\t0\t0\t0", "6\t1\t0\t0\t0\t0\t0\t0"),
				Files.readAllLines(new File(OUT).toPath()));
	}

	@After
	public void restore() throws Exception {
		for (Map.Entry<File, byte[]> e : saved.entrySet()) {
			if (e.getValue() == null) {
				e.getKey().delete();
			} else {
				Files.write(e.getKey().toPath(), e.getValue());
			}
		}
		// Walking backwards deletes children before their parents, because a directory is deleted
		// only when empty. For the same reason the file loop runs first.
		for (int i = createdDirs.size() - 1; i >= 0; i--) {
			createdDirs.get(i).delete();
		}
	}

	private boolean makeDirs(File dir) {
		if (dir.isDirectory()) {
			return dir.canWrite();
		}
		// Missing ancestors are created first. The recursion stops at the first existing directory
		// and reports whether it is writable.
		if (!makeDirs(dir.getParentFile()) || !dir.mkdir()) {
			return false;
		}
		createdDirs.add(dir);
		return true;
	}

	private void keep(File f) throws Exception {
		// Only the first snapshot counts, so a second put to the same path keeps the original
		// contents rather than test data.
		if (!saved.containsKey(f)) {
			saved.put(f, f.exists() ? Files.readAllBytes(f.toPath()) : null);
		}
	}

	private void put(String path, String content) throws Exception {
		File f = new File(path);
		keep(f);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
	}
}
