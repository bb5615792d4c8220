/*
 * Runs GenBankParser.main on five identical synthetic GenBank chromosome files and checks the
 * upstream windows it writes. The test builds a random 600-base sequence with three CDS features
 * and writes it in GenBank layout into the fixed input folder. It silences standard output during
 * the run and deletes everything it created. It then compares each written window with a slice of
 * the sequence.
 */
package EvlaVio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Assume;
import org.junit.Test;

public class GenBankParserTest {

	/**
	 * GenBankParser.main writes the 200 nt before each listed CDS, read along its
	 * strand. main reads and writes fixed paths under /home/user, so the test runs only where that
	 * folder does not exist yet and removes all it created.
	 */
	@Test
	public void parserWritesTwoHundredBasesUpstreamOfEachListedCds() throws Exception {
		File top = new File("/home/user");
		// Climbs to the highest ancestor of /home/user that does not exist yet; deleting that tree
		// afterwards removes only folders this test made.
		while (top.getParentFile() != null && !top.getParentFile().exists())
			top = top.getParentFile();
		Assume.assumeTrue(!new File("/home/user").exists() && top.getParentFile() != null && top.getParentFile().canWrite());
		Random r = new Random(7);
		StringBuilder dna = new StringBuilder();
		for (int i = 0; i < 600; i++)
			dna.append("acgt".charAt(r.nextInt(4)));
		// The CDS at 100..120 has only 99 bases before it; the counts below require it to give no
		// window.
		StringBuilder gbk = new StringBuilder("LOCUS       TESTCHR                  600 bp    DNA     linear   PLN 01-JAN-2000\n"
				+ "FEATURES             Location/Qualifiers\n"
				+ "     source          1..600\n"
				+ "     CDS             250..300\n"
				+ "                     /locus_tag=\"AT1G32550\"\n"
				+ "     CDS             complement(200..350)\n"
				+ "                     /locus_tag=\"AT1G52680\"\n"
				+ "     CDS             100..120\n"
				+ "                     /locus_tag=\"AT1G00030\"\n"
				+ "ORIGIN\n");
		// ORIGIN layout: a right-aligned 9-wide 1-based position, then six 10-base blocks, so 600
		// bases fill 10 lines.
		for (int i = 0; i < 600; i += 60) {
			gbk.append(String.format("%9d", i + 1));
			for (int j = i; j < i + 60; j += 10)
				gbk.append(" ").append(dna, j, j + 10);
			gbk.append("\n");
		}
		gbk.append("//\n");
		List<String> lines;
		PrintStream old = System.out;
		try {
			File dir = new File("/home/user/dataSets/ArabidopsisGenome");
			dir.mkdirs();
			for (int c = 1; c <= 5; c++) {
				FileWriter w = new FileWriter(new File(dir, "chr" + c + ".gbk"));
				w.write(gbk.toString());
				w.close();
			}
			System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
			GenBankParser.main(new String[0]);
			lines = Files.readAllLines(new File("/home/user/upstreamRegionsSeedSpecificNotInGene.txt").toPath());
		} finally {
			System.setOut(old);
			// Reverse order deletes files and children before their parent folders.
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		StringBuilder minus = new StringBuilder();
		// Builds the reverse complement of bases 351..550, which are 0-based indices 549 down to
		// 350; "tgca" at the index of "acgt" swaps a/t and c/g.
		for (int i = 549; i >= 350; i--)
			minus.append("tgca".charAt("acgt".indexOf(dna.charAt(i))));
		// each of the five files gives both windows, in any order: header and window by header
		assertEquals(20, lines.size());
		Map<String, String> windows = new HashMap<String, String>();
		for (int i = 0; i < lines.size(); i += 2)
			windows.put(lines.get(i), lines.get(i + 1));
		assertEquals(2, windows.size());
		// The header gives the 1-based window 50..249 and the strand, which is the 0-based
		// substring 49..249.
		assertEquals(dna.substring(49, 249), windows.get("> AT1G32550 50 249 1"));
		assertEquals(minus.toString(), windows.get("> AT1G52680 351 550 -1"));
	}
}
