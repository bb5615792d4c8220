/*
 * Builds a tab-separated expression table in a temporary folder, with one gene row for each of
 * chromosomes 1 to 22 and X, loads it through AlvoNix_2, and checks the size of the expression
 * sample and the gene IDs returned for indices 0, 0.
 */
package AlvoNix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;

/**
 * As testAlvoNix runs it: a table with one gene per chromosome gives one
 * expression sequence of length 1 per patient and chromosome, and one measured gene.
 */
public class AlvoNix_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File writeTable() throws Exception {
		File file = folder.newFile("breastCancerData.csv");
		PrintWriter w = new PrintWriter(file);
		StringBuffer header = new StringBuffer("chr\tloc\tx\tid\tname");
		// Columns c5 to c92 give 88 value columns after the five descriptive ones.
		for (int i = 5; i < 93; i++) {
			header.append("\tc" + i);
		}
		w.println(header);
		for (int c = 1; c <= 23; c++) {
			StringBuffer row = new StringBuffer((c == 23 ? "X" : "" + c) + "\t1000\tx\tID" + c + "\tG");
			for (int i = 5; i < 93; i++) {
				// Values use a decimal comma, e.g. column 15 holds 0,5.
				row.append("\t0," + (i % 10));
			}
			w.println(row);
		}
		w.close();
		return file;
	}

	@Test
	public void oneGenePerChromosome() throws Exception {
		AlvoNix_2 data = new AlvoNix_2(writeTable().getPath());
		Sample_2 sample = data.getGeneExSample(new int[] { 50000, 100000 });
		assertEquals(1, sample.getElementAt(0).length());
		// 943 is 23 chromosomes times 41.
		assertEquals(943, sample.getNumberOfElements());
		assertEquals(1, data.getGeneIDsForGeneExData(0, 0).length);
	}
}
