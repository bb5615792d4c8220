package PrireVo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * As testChIPOnChipTopCandidateAnalyzer runs it: the top candidates (genes reaching
 * the count cutoff first) of an HMM-ranked and an LFDC-ranked list are split into the disjoint
 * sets identical / HMM only / LFDC only. The fixed membrane gene list is pointed at a small file.
 */
public class ChIPOnChipTopCandidateAnalyzerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File rankedList(String name, String... genes) throws Exception {
		File f = folder.newFile(name);
		PrintWriter w = new PrintWriter(f);
		w.println("row\tgene\tscore\tLR");
		for (int i = 0; i < 30; i++) {
			w.println(i + "\t" + genes[i % genes.length] + "\t0," + (99 - i) + "\t" + (3 - 0.1 * i));
		}
		w.close();
		return f;
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field f = ChIPOnChipTopCandidateAnalyzer.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void topCandidatesSplitIntoDisjointSets() throws Exception {
		File membrane = folder.newFile("uniqueGenesOnMembranA_and_B.csv");
		PrintWriter w = new PrintWriter(membrane);
		for (int i = 0; i < 20; i++) {
			w.println("G" + i);
		}
		w.close();
		setStatic("uniqueGenes", 20);
		setStatic("uniqueGenesOnMembranFile", membrane.getPath());
		setStatic("uniqueGenesLoaded", false);

		// G7 is ranked high once only and must not reach the count cutoff of 2
		File hmm = rankedList("hmm.csv", "G0", "G7", "G1", "G2", "G0", "G1", "G2", "G3");
		File lfdc = rankedList("lfdc.csv", "G1", "G5", "G6", "G1", "G5", "G6", "G8");
		ChIPOnChipTopCandidateAnalyzer testHMM = new ChIPOnChipTopCandidateAnalyzer("MYB44", hmm.getPath(), 30, 2, 3);
		ChIPOnChipTopCandidateAnalyzer testLFDC = new ChIPOnChipTopCandidateAnalyzer("MYB44", lfdc.getPath(), 30, 2, 3);
		DataRows[] res = testHMM.compareWith(testLFDC.getTopCandidates(), 2, 3);

		assertEquals(Arrays.asList("G1"), Arrays.asList(res[0].getGeneIDs().split("\n")));
		assertEquals(Arrays.asList("G0", "G2"), Arrays.asList(res[1].getGeneIDs().split("\n")));
		assertEquals(Arrays.asList("G5", "G6"), Arrays.asList(res[2].getGeneIDs().split("\n")));
		// mean binding posterior of G0 over its two rows 0 and 4: (0.99 + 0.95) / 2
		assertEquals(0.97, res[1].getHMMScoreOfRow(0), 1e-9);
	}

	/**
	 * testPrireVo lists the 75 genes first reaching 6 rows in the log-ratio ranking; a gene that is
	 * not on the membrane counts for no membrane gene.
	 */
	@Test
	public void genesNotOnTheMembraneAreNotCounted() throws Exception {
		assertTopFDCGenes(80, 75);
	}

	/** Fewer than 75 genes reach 6 rows within the row cutoff: those found are listed. */
	@Test
	public void fewerTopCandidatesThanWantedAreListed() throws Exception {
		assertTopFDCGenes(70, 70);
	}

	/**
	 * Ranks a gene off the membrane and then the membrane genes 1..reaching 6 rows each, runs testPrireVo
	 * and checks that it lists membrane genes 1..listed. PrireVo_2 reads and writes fixed paths under
	 * /home/researcher, so this runs only where that folder can be made, and removes it.
	 */
	private void assertTopFDCGenes(int reaching, int listed) throws Exception {
		File top = new File("/home/researcher");
		Assume.assumeTrue(!top.exists() && top.getParentFile().canWrite());
		try {
			File membrane = new File(top, "dataSets/ChIPonChip/RawData/genesOnMembran/uniqueGenesOnMembranA_and_B.csv");
			File ranking = new File(top, "dataSets/ChIPonChip/LogRatios/ABI3/ABI3Complete/OriginalBackground/ResultsChromatin/12-07-07/additional/ABI3SortedByLogRatio.csv");
			membrane.getParentFile().mkdirs();
			ranking.getParentFile().mkdirs();
			List<String> genes = new ArrayList<String>(), rows = new ArrayList<String>();
			for (int i = 0; i < 11904; i++)
				genes.add(String.format("G%05d", i));
			Files.write(membrane.toPath(), genes);
			for (int k = 0; k < 6; k++)
				rows.add("AT9G99990");
			for (int i = 1; i <= reaching; i++)
				for (int k = 0; k < 6; k++)
					rows.add(genes.get(i));
			Files.write(ranking.toPath(), rows);

			testPrireVo.main(new String[0]);

			assertEquals(genes.subList(1, listed + 1), Files.readAllLines(new File(top, "75FDC6of7.txt").toPath()));
		} finally {
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
