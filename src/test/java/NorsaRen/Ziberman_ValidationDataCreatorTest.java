package NorsaRen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * Ziberman_ValidationDataCreator.main writes one segment per run of tiles with
 * log-ratio >= 1, including a run at the end of a block. The program reads and writes fixed
 * folders under /home/user, so the test creates them only where they do not exist yet (else it is
 * skipped) and removes all it created.
 */
public class Ziberman_ValidationDataCreatorTest {

	private static final String BASE = "/home/user/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/ZibermanValidationData/";

	@Test
	public void aSegmentPerRunOfHighLogRatios() throws Exception {
		File top = new File(BASE);
		while (top.getParentFile() != null && !top.getParentFile().exists()) {
			top = top.getParentFile();
		}
		Assume.assumeTrue("fixed data folder exists already or cannot be made", !new File(BASE).exists() && top.getParentFile() != null
				&& top.getParentFile().canWrite());
		try {
			new File(BASE + "NormalizedData").mkdirs();
			new File(BASE + "ValidationData").mkdirs();
			PrintWriter w = new PrintWriter(BASE + "NormalizedData/Ziberman_MeanLogRatios_QuantileNormalized.gff");
			for (int c = 1; c <= 5; c++) {
				for (int i = 0; i < 10; i++) {
					double lr = c == 1 && (i == 2 || i == 3 || i == 4 || i == 7) ? 1.0 + 0.5 * (i % 2) : c == 2 && i >= 8 ? 2.0 : 0.3;
					w.println("chr" + c + "\tsrc\tfeat\t" + (100 * i + 1) + "\t" + (100 * i + 50) + "\t" + lr + "\t.\t.\tid" + c + "_" + i + ";x");
				}
			}
			w.close();

			Ziberman_ValidationDataCreator.main(new String[0]);

			List<String> rows = Files.readAllLines(new File(BASE + "ValidationData/Ziberman_Segments_BasedOnTilesWithLogRatioGreater_1_AtLeast1Tile.txt").toPath());
			assertEquals(Arrays.asList("#Ziberman segments tiles with log-ratio >=1.0", "chr\t\t\tstart\tstop\ttiles\tmeanLR",
					"chr1\t\t\t201\t450\t3\t" + (3.5 / 3), "chr1\t\t\t701\t750\t1\t1.5", "chr2\t\t\t801\t950\t2\t2.0"), rows);
		} finally {
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}
}
