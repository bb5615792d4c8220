package TorroVio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import TorroVio.GenomeAnnotationAnalysis.Maize_AnnotationLoader;
import TorroVio.GenomeAnnotationAnalysis.Maize_SignificanceAnalyzer;

/**
 * As GlobalMaizeStudy_GlobalAccessionGenomeAnnotationEvaluator runs it: the tiles
 * of PolymorphismStatistic.gff are split by state and compared with random tiles of the maize
 * annotation table. The lost tiles are all CDS and the gained ones all gene, so those categories come out
 * significantly enriched (More = 1) in their state and no other.
 */
public class GlobalMaizeStudy_GlobalAccessionGenomeAnnotationEvaluatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void plantedEnrichmentIsSignificant() throws Exception {
		File anno = folder.newFile("Tiles_Annotation_filtered-set.txt"), statistic = folder.newFile("PolymorphismStatistic.gff");
		PrintWriter a = new PrintWriter(anno), s = new PrintWriter(statistic);
		a.println("ID\tstart\tstop\tCDS\tgene\texon\tintron\tmRNA\trRNA\tDNA-Transposon\tRetroelement\tClass_III");
		String[] labels = { "deletion", "unchanged", "amplified" };
		for (String chr : MaizeGff.CHR) {
			for (int i = 0; i < MaizeGff.PROBES; i++) {
				int start = 100 * i + 1, state = MaizeGff.state(i);
				a.println(chr + "_" + start + "\t" + start + "\t" + (start + 59) + "\t" + (state == 0 ? 1 : 0) + "\t" + (state == 2 ? 1 : 0)
						+ "\t0\t0\t0\t0\t0\t0\t0");
			}
			for (int l = 0; l < 3; l++) {
				for (int i = 0; i < MaizeGff.PROBES; i++) {
					int start = 100 * i + 1, state = MaizeGff.state(i);
					double fraction = state == 0 ? (l == 2 ? 0 : 0.5) : state == l ? 1 : 0;
					s.println(chr + "\tX\t" + labels[l] + "\t" + start + "\t" + (start + 59) + "\t" + fraction + "\t.\t.\t" + chr + "_" + start
							+ ";color=000000");
				}
			}
		}
		a.close();
		s.close();

		Method regions = GlobalMaizeStudy_GlobalAccessionGenomeAnnotationEvaluator.class.getDeclaredMethod(
				"getPolymorphicRegionsFromPolymorphismStatistic", String.class);
		regions.setAccessible(true);
		String[][] tiles = (String[][]) regions.invoke(null, statistic.getPath());
		int n = MaizeGff.CHR.length;
		assertEquals(n * 7, tiles[0].length);
		assertEquals(n * 9, tiles[1].length);
		assertEquals(n * 14, tiles[2].length);

		String out = folder.newFolder("filtered-set").getPath() + "/";
		GlobalMaizeStudy_GlobalAccessionGenomeAnnotationEvaluator.doGenomeAnnotationAnalysisForAllAccessions(tiles,
				new Maize_AnnotationLoader(anno.getPath(), 11), new Maize_SignificanceAnalyzer(anno.getPath()), out);

		String[] states = { "deleted", "unchanged", "amplified" };
		for (int t = 0; t < 3; t++) {
			Map<String, String[]> rows = new HashMap<String, String[]>();
			for (String line : Files.readAllLines(new File(out, "GlobalSignificanceAnalysis_" + states[t] + ".txt").toPath())) {
				String[] f = line.trim().split("\\s+");
				rows.put(f[0], f);
			}
			// Category: real counts, random mean, Less, More
			String[] cds = rows.get("CDS:"), gene = rows.get("gene:");
			assertEquals(states[t], t == 0 ? n * 7 + "" : "0", cds[1]);
			assertEquals(states[t], t == 0 ? "1" : "0", cds[4]);
			assertEquals(states[t], t == 2 ? n * 14 + "" : "0", gene[1]);
			assertEquals(states[t], t == 2 ? "1" : "0", gene[4]);
			// "No Annotation:": fewer unannotated tiles than chance among the changed ones, more among the unchanged
			String[] none = rows.get("No");
			assertEquals(states[t], t == 1 ? "0" : "1", none[4]);
			assertEquals(states[t], t == 1 ? "1" : "0", none[5]);
		}
	}
}
