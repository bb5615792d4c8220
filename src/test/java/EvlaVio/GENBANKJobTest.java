package EvlaVio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GENBANKJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job GENBANK: GenBankParser writes a 200 nt window per listed CDS, read along its strand. */
	@Test
	public void parserWritesTwoHundredBasesPerListedCds() throws Exception {
		Random r = new Random(7);
		StringBuilder dna = new StringBuilder();
		for (int i = 0; i < 600; i++)
			dna.append("acgt".charAt(r.nextInt(4)));
		StringBuilder gbk = new StringBuilder("LOCUS       TESTCHR                  600 bp    DNA     linear   PLN 01-JAN-2000\n"
				+ "FEATURES             Location/Qualifiers\n"
				+ "     source          1..600\n"
				+ "     CDS             250..300\n"
				+ "                     /locus_tag=\"AT1G00010\"\n"
				+ "     CDS             complement(400..550)\n"
				+ "                     /locus_tag=\"AT1G00020\"\n"
				+ "     CDS             100..120\n"
				+ "                     /locus_tag=\"AT1G00030\"\n"
				+ "ORIGIN\n");
		for (int i = 0; i < 600; i += 60) {
			gbk.append(String.format("%9d", i + 1));
			for (int j = i; j < i + 60; j += 10)
				gbk.append(" ").append(dna, j, j + 10);
			gbk.append("\n");
		}
		gbk.append("//\n");
		File chr = tmp.newFile("chr1.gbk");
		FileWriter w = new FileWriter(chr);
		w.write(gbk.toString());
		w.close();
		File out = new File(tmp.getRoot(), "upstreamRegionsSeedSpecificNotInGene.txt");
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("AT1G00010");
		ids.add("AT1G00020");
		Method extract = GenBankParser.class.getDeclaredMethod("extractUpstreamRegions", String[].class, String.class, ArrayList.class, int.class, int.class);
		extract.setAccessible(true);
		PrintStream old = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
		try {
			extract.invoke(null, new String[] { chr.getPath() }, out.getPath(), ids, -1, 200);
		} finally {
			System.setOut(old);
		}
		StringBuilder minus = new StringBuilder();
		for (int i = 548; i >= 349; i--)
			minus.append("tgca".charAt("acgt".indexOf(dna.charAt(i))));
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(4, lines.size());
		// the features may come in any order: header and window by header
		Map<String, String> windows = new HashMap<String, String>();
		windows.put(lines.get(0), lines.get(1));
		windows.put(lines.get(2), lines.get(3));
		assertEquals(dna.substring(250, 450), windows.get("> AT1G00010 251 450 1"));
		assertEquals(minus.toString(), windows.get("> AT1G00020 350 549 -1"));
	}
}
