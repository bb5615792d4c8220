/*
 * Loads a stored continuous HMM through MaizeModel and a small maize GFF through MaizeGff, and
 * posterior-decodes each chromosome. It checks three GFF_Creator outputs: createGFF's per-probe
 * lines, decodingSummary's -1/0/1 per probe, and domainsGFF's blocks with minimum length 3. A
 * second test gives domainsGFF built sequences and paths with minimum length 1 to check runs that
 * reach a chromosome end.
 */
package TorroVio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As GlobalMaizeStudy_Evaluator decodes one GFF of an accession with a stored
 * model: the per-probe GFF has a line per probe coloured by its state, the summary a -1/0/1 per
 * probe, and the domains GFF one line per planted block.
 */
public class GFF_CreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void decodingGivesGffsAndSummary() throws Exception {
		ContinuousHiddenMarkovModel hmm = MaizeModel.saveAndLoad(folder.getRoot());
		Maize_GFF_Loader dataLoader = MaizeGff.load(folder.newFile("S052_398655.gff"), 5);
		Sample_2 profiles = dataLoader.getProfiles();
		// One state path per chromosome, index c matching profile c.
		StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(profiles);

		File out = folder.newFolder("S052");
		File gff = new File(out, "StatePostDec_S052_398655.gff"), domains = new File(out, "Domains_S052_398655.gff");
		File summary = new File(out, "Summary_StatePostDec_S052_398655.txt");
		// The third column becomes the track name and 'X' joined by '_'.
		GFF_Creator.createGFF(dataLoader, statePosteriorPaths, gff.getPath(), "S052_398655_vs_B73", "X");
		GFF_Creator.domainsGFF(profiles, dataLoader.getProbeStartLocations(), dataLoader.getProbeStopLocations(), statePosteriorPaths, 3,
				domains.getPath(), "S052_398655_vs_B73", "X");
		GFF_Creator.decodingSummary(dataLoader, statePosteriorPaths, summary.getPath());

		// Colour by state index: green for 0, black for 1, red for 2.
		String[] colors = { "00FF00", "000000", "FF0000" };
		List<String> lines = Files.readAllLines(gff.toPath()), states = Files.readAllLines(summary.toPath());
		assertEquals(MaizeGff.CHR.length * MaizeGff.PROBES, lines.size());
		assertEquals(lines.size(), states.size());
		for (int row = 0; row < lines.size(); row++) {
			// Rows run chromosome by chromosome, PROBES each, so row/PROBES is the chromosome and
			// row%PROBES is the probe.
			int c = row / MaizeGff.PROBES, i = row % MaizeGff.PROBES, s = MaizeGff.state(i);
			String[] f = lines.get(row).split("\t");
			assertEquals(MaizeGff.CHR[c], f[0]);
			assertEquals("S052_398655_vs_B73_X", f[2]);
			assertEquals(100 * i + 1 + "", f[3]);
			// The attribute is seqname, '_' and start, then the state's colour.
			assertEquals(MaizeGff.CHR[c] + "_" + (100 * i + 1) + ";color=" + colors[s], f[8]);
			// The summary value is state minus one: 0 gives -1, 1 gives 0, 2 gives 1.
			assertEquals(s - 1 + "", states.get(row));
		}
		List<String> blocks = Files.readAllLines(domains.toPath());
		// Each chromosome yields one loss domain and one gain domain.
		assertEquals(2 * MaizeGff.CHR.length, blocks.size());
		String[] loss = blocks.get(0).split("\t"), gain = blocks.get(1).split("\t");
		assertEquals("501\t1160", loss[3] + "\t" + loss[4]);
		// The domain mean is checked against -3 with a tolerance of 0.3.
		assertEquals(-3, Double.parseDouble(loss[5]), 0.3);
		assertEquals(";color=00FF00", loss[8]);
		assertEquals("1601\t2960", gain[3] + "\t" + gain[4]);
		assertEquals(";color=FF0000", gain[8]);
	}

	@Test
	public void oneProbeDomainsAtChromosomeEnds() throws Exception {
		// minimum length 1: a normal last probe after a gain is no domain, a lost last probe after normal ones is
		double[][] lr = { { 0, 2, 2, 0 }, { 0, 0, -3 } };
		// Chromosome 1 is '=', '+', '+', '='; chromosome 2 is '=', '=', '-'.
		int[][] states = { { 1, 2, 2, 1 }, { 1, 1, 0 } }, start = { { 1, 101, 201, 301 }, { 1, 101, 201 } }, stop = { { 60, 160, 260, 360 }, { 60, 160, 260 } };
		AlphabetContainer values = new AlphabetContainer(
				new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		AlphabetContainer stateAlphabet = new AlphabetContainer(
				new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[] { "-", "=", "+" }, true)));
		Sequence[] seqs = new Sequence[2];
		StateSequence[] paths = new StateSequence[2];
		for (int c = 0; c < 2; c++) {
			seqs[c] = new EmissionSequenceHomogeneous(new ArbitrarySequence(values, lr[c]), 0);
			paths[c] = new StateSequence(new IntSequence(stateAlphabet, states[c]));
		}
		File domains = folder.newFile("Domains.gff");
		GFF_Creator.domainsGFF(new Sample_2(seqs), start, stop, paths, 1, domains.getPath(), "A", "X");
		// Seqnames chr1 and chr2 follow the block index. The gain spans start 101 to stop 260 with
		// mean (2+2)/2 = 2.0, and the lone last loss spans 201–260 with -3.0.
		assertEquals(Arrays.asList("chr1\tX\tA_Domains>=1\t101\t260\t2.0\t.\t.\t;color=FF0000", "chr2\tX\tA_Domains>=1\t201\t260\t-3.0\t.\t.\t;color=00FF00"),
				Files.readAllLines(domains.toPath()));
	}
}
