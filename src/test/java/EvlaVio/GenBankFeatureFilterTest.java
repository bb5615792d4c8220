package EvlaVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.biojava.bio.seq.Feature;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.SequenceIterator;
import org.biojava.bio.seq.io.SeqIOTools;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenBankFeatureFilterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A tiny GenBank record with two CDS features, one gene feature and 60 bases. */
	static String record() {
		return "LOCUS       TESTCHR                   60 bp    DNA     linear   PLN 01-JAN-2000\n"
				+ "DEFINITION  test chromosome.\n"
				+ "ACCESSION   TEST0001\n"
				+ "VERSION     TEST0001.1\n"
				+ "FEATURES             Location/Qualifiers\n"
				+ "     source          1..60\n"
				+ "                     /organism=\"test\"\n"
				+ "     gene            5..20\n"
				+ "                     /locus_tag=\"AT1G00010\"\n"
				+ "     CDS             5..20\n"
				+ "                     /locus_tag=\"AT1G00010\"\n"
				+ "     CDS             complement(30..50)\n"
				+ "                     /locus_tag=\"AT1G00020\"\n"
				+ "ORIGIN\n"
				+ "        1 acgtacgtac gtacgtacgt aaaaaccccc gggggttttt acgtacgtac gtacgtacgt\n"
				+ "//\n";
	}

	private static List<String> tags(SpecificFeatureFilter filter) throws Exception {
		SequenceIterator it = SeqIOTools.readGenbank(new BufferedReader(new StringReader(record())));
		List<String> tags = new ArrayList<String>();
		while (it.hasNext()) {
			Sequence seq = it.nextSequence();
			Iterator fi = seq.filter(filter).features();
			while (fi.hasNext()) {
				tags.add(((Feature) fi.next()).getAnnotation().getProperty("locus_tag").toString());
			}
		}
		return tags;
	}

	@Test
	public void readerPrintsTheLocusTagOfEveryCds() throws Exception {
		File gbk = tmp.newFile("chr1.gbk");
		FileWriter w = new FileWriter(gbk);
		w.write(record());
		w.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			GeneBankReader.main(new String[] {gbk.getPath()});
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text, text.contains("feature AT1G00010"));
		assertTrue(text, text.contains("feature AT1G00020"));
	}

	@Test
	public void typeFilterIgnoresCaseAndOtherTypes() throws Exception {
		assertEquals(2, tags(new SpecificFeatureFilter("cds")).size());
		assertEquals(1, tags(new SpecificFeatureFilter("gene")).size());
	}

	@Test
	public void extendedFilterKeepsOnlyListedIdentifiers() throws Exception {
		ExtendedSpecificFeatureFilter sff = new ExtendedSpecificFeatureFilter("CDS");
		sff.add("AT1G00020");
		sff.add("AT9G99999");
		List<String> tags = tags(sff);
		assertEquals(1, tags.size());
		assertEquals("AT1G00020", tags.get(0));
	}

	/** Job GENBANK, upstream part: GenBankParser writes a 200 nt window per listed CDS, read along its strand. */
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
