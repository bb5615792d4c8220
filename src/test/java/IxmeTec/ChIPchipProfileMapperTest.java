/*
 * Writes five chromosome tables holding thousands of genes and a four-row value table, then runs
 * the ChIPchipProfileMapper constructor. It reads back the per-chromosome output tables and the
 * statistics file.
 */
package IxmeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * As TestChIPchipProfileMapper runs it: the values of a gene table are appended to
 * the rows of their genes in the five chromosome tables (others get null), with per-chromosome
 * counts of mapped ids.
 */
public class ChIPchipProfileMapperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valuesMappedOntoChromosomeTables() throws Exception {
		// Gene counts of chromosomes 1 to 5; with 7220 genes, AT5G7219 is the last row of
		// chromosome 5.
		int[] genes = { 8057, 5216, 6382, 4887, 7220 };
		File chromosomes = folder.newFolder("new");
		for (int c = 1; c <= 5; c++) {
			PrintWriter w = new PrintWriter(new File(chromosomes, c + ".txt"));
			w.println("id\tstart\tend\tstrand\tgene");
			for (int g = 0; g < genes[c - 1]; g++) {
				// Each row has id AT<c>G<g>, start 1000*g, end 500 later, and strand 1 for even g
				// and -1 for odd g.
				w.println("AT" + c + "G" + g + "\t" + (1000 * g) + "\t" + (1000 * g + 500) + "\t" + (g % 2 == 0 ? 1 : -1) + "\tgene" + g);
			}
			w.close();
		}
		File data = folder.newFile("Bio1_LEC1_DEX_vs_ALC.txt");
		PrintWriter w = new PrintWriter(data);
		w.println("geneId\tLEC1");
		// two genes on chromosome 1, one on 5 (its last row), one unknown id
		w.println("AT1G3\t1.5\nAT5G7219\t-0.25\nAT1G100\t2.0\nAT9G1\t3.0");
		w.close();
		File output = folder.newFolder("Bio1");

		new ChIPchipProfileMapper(chromosomes.getPath() + "/", data.getPath(), output.getPath() + "/");

		List<String> chr1 = Files.readAllLines(new File(output, "1.txt").toPath());
		// The header plus 8057 genes; row order is kept, so gene g sits at index g+1, which puts
		// AT1G3 at 4 and AT1G100 at 101.
		assertEquals(8058, chr1.size());
		assertEquals("id\tstart\tend\tstrand\tgene\tLEC1", chr1.get(0));
		assertEquals("AT1G3\t3000\t3500\t-1\tgene3\t1.5", chr1.get(4));
		assertEquals("AT1G100\t100000\t100500\t1\tgene100\t2.0", chr1.get(101));
		// AT1G4 is absent from the value table, so it gets the literal null.
		assertEquals("AT1G4\t4000\t4500\t1\tgene4\tnull", chr1.get(5));
		List<String> chr5 = Files.readAllLines(new File(output, "5.txt").toPath());
		assertEquals("AT5G7219\t7219000\t7219500\t-1\tgene7219\t-0.25", chr5.get(7220));
		assertEquals("id\tstart\tend\tstrand\tgene\tLEC1", chr5.get(0));
		String statistics = new String(Files.readAllBytes(new File(output, "statistics.txt").toPath()));
		// Each statistics row lists chromosome, gene count and mapped ids; AT9G1 matches no
		// chromosome, so the total is 3, not 4.
		assertTrue(statistics, statistics.contains("1:\t\t8057:\t\t2\n2:\t\t5216:\t\t0\n"));
		assertTrue(statistics, statistics.contains("5:\t\t7220:\t\t1\n"));
		assertTrue(statistics, statistics.contains("total:\t\t3\n"));
	}
}
