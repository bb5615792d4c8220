/*
 * Writes five tiles on two chromosomes and three SNP positions, maps the positions to tiles with
 * ListMapper, and checks that each output row has the tile bounds, a 0/1 match flag and the file
 * row of the matching SNP, or NA.
 */
package MelnoVan;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** As TestListMapper runs it: a probe matches exactly when a SNP lies inside it. */
public class ListMapperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void matchesExactlyAtSnps() throws Exception {
		File tiles = folder.newFile("Tiles.txt");
		File snps = folder.newFile("SNPs.txt");
		File out = new File(folder.getRoot(), "TilesMatching.txt");
		// Position 210 lies in chr1_200. Position 280 falls in the gap between 250 and 300 and
		// matches nothing. Position 100 equals the start of chr2_100, so a tile's start counts as
		// inside.
		Files.write(tiles.toPath(), Arrays.asList("id\tstart\tstop", "chr1_100\t100\t150", "chr1_200\t200\t250",
				"chr1_300\t300\t350", "chr2_100\t100\t150", "chr2_200\t200\t250"));
		// header, then SNPs in rows 2, 3, 4 of the file
		Files.write(snps.toPath(), Arrays.asList("chr\tpos", "chr1\t210", "chr1\t280", "chr2\t100"));

		ListMapper mapper = new ListMapper(tiles.getPath(), false);
		mapper.mapSinglePositionsToProbes(snps.getPath(), out.getPath());

		List<String> lines = Files.readAllLines(out.toPath());
		// Rows are numbered from the header as row 1: chr1 210 is row 2 and chr2 100 is row 4.
		assertEquals(Arrays.asList("Chr\tStart\tStop\tMatch\tRow", "chr1\t100\t150\t0\tNA", "chr1\t200\t250\t1\t2",
				"chr1\t300\t350\t0\tNA", "chr2\t100\t150\t1\t4", "chr2\t200\t250\t0\tNA"), lines);
	}
}
