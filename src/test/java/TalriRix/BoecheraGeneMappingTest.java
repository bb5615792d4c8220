/*
 * Checks a two-stage probe-to-gene pipeline. First, ListMapperBoechera reads a consensus and a
 * singleton probe-to-gene table. It rewrites each deletion or amplification probe list as
 * probe/gene lines, with the gene id cut at its dot. Then GenePositionMapperBoechera joins the two
 * mapping files with a gene start/stop list and writes one GFF row per gene, coloured by file.
 * Every input is written fresh into the JUnit temporary folder.
 */
package TalriRix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * As Test_BoecheraListMapper and Test_BoecheraGenePositionMapper run it: probes
 * are mapped to Arabidopsis genes, and the deleted/duplicated genes become a GFF with -1/1 per gene.
 */
public class BoecheraGeneMappingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates the named file under the temporary root with one line per argument. Each input
	 * starts with a header row, and the expected outputs show the header is not carried through.
	 */
	private File write(String name, String... lines) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	@Test
	public void probesBecomeGeneGff() throws Exception {
		File consensus = write("ConsensusToArabidopsis.txt", "id\tgene", "Consensusfrom11\tAT1G01010.1",
				"Consensusfrom12\tAT1G01020.1");
		File singletons = write("SingletonsToArabidopsis.txt", "id\tgene", "s5\tAT2G01030.2", "s6\tAT3G01040.1");
		// Probe 11 is found through the consensus id Consensusfrom11, while s5 matches a singleton
		// id directly, so both tables are consulted.
		File del = write("Sex 1-.txt", "nr\tprobe", "1\t11", "2\ts5");
		File amp = write("Sex 1+.txt", "nr\tprobe", "1\ts6");
		File delMap = new File(folder.getRoot(), "del_GeneMappings.txt");
		File ampMap = new File(folder.getRoot(), "amp_GeneMappings.txt");

		ListMapperBoechera lists = new ListMapperBoechera(consensus.getPath(), singletons.getPath(), false);
		lists.mapSinglePositionsToProbes(del.getPath(), delMap.getPath());
		lists.mapSinglePositionsToProbes(amp.getPath(), ampMap.getPath());
		// Mappings keep the order of the probe list and drop the '.1' or '.2' after each gene id.
		assertEquals(Arrays.asList("11\tAT1G01010", "s5\tAT2G01030"), Files.readAllLines(delMap.toPath()));
		assertEquals(Arrays.asList("s6\tAT3G01040"), Files.readAllLines(ampMap.toPath()));

		File genes = write("TAIR_8_geneList.txt", "id\tstart\tstop", "AT1G01010\t100\t900", "AT1G01020\t1000\t1500",
				"AT2G01030\t50\t700", "AT3G01040\t300\t800");
		File gff = new File(folder.getRoot(), "Sex1.gff");
		new GenePositionMapperBoechera(genes.getPath(), false).mapSinglePositionsToProbes(delMap.getPath(),
				ampMap.getPath(), "Sex1", gff.getPath());
		List<String> lines = Files.readAllLines(gff.toPath());
		// Rows are numbered from 1 across both files, deletions first. The columns are the number,
		// '.', track name, gene start and stop from the gene list, -1 and green for a deletion or
		// 1 and red for an amplification, then probe and gene.
		assertEquals("1\t.\tSex1\t100\t900\t-1\t.\t.\t;color=00FF00;11;AT1G01010", lines.get(0));
		assertEquals("2\t.\tSex1\t50\t700\t-1\t.\t.\t;color=00FF00;s5;AT2G01030", lines.get(1));
		assertEquals("3\t.\tSex1\t300\t800\t1\t.\t.\t;color=FF0000;s6;AT3G01040", lines.get(2));
		// The three gene rows are followed by seven further lines, which this test only counts.
		assertEquals(3 + 7, lines.size());
	}

	@Test
	public void probesListedOutOfLoadedOrderAreAllMapped() throws Exception {
		File consensus = write("ConsensusToArabidopsis.txt", "id\tgene", "Consensusfrom11\tAT1G01010.1",
				"Consensusfrom12\tAT1G01020.1");
		File singletons = write("SingletonsToArabidopsis.txt", "id\tgene", "s5\tAT2G01030.2", "s6\tAT3G01040.1");
		// The probes are listed in an order that differs from the order of the two tables: s6,
		// then 12, then 11, then s5.
		File del = write("Sex 1-.txt", "nr\tprobe", "1\ts6", "2\t12", "3\t11", "4\ts5");
		File delMap = new File(folder.getRoot(), "del_GeneMappings.txt");
		new ListMapperBoechera(consensus.getPath(), singletons.getPath(), false).mapSinglePositionsToProbes(del.getPath(), delMap.getPath());
		// The output follows the probe list's order, not the tables' order.
		assertEquals(Arrays.asList("s6\tAT3G01040", "12\tAT1G01020", "11\tAT1G01010", "s5\tAT2G01030"), Files.readAllLines(delMap.toPath()));
	}
}
