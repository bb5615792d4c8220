/*
 * Checks two GFF_Creator writers on Boechera data. The first test saves and reloads an HMM with
 * emission means -2, 0 and 2. It decodes a Cy3 file carrying both planted blocks and a Cy5 file
 * whose gain is flattened, then checks that decodingSummaryDyeSwap writes one value per probe over
 * both blocks. The second test hands tiny built sequences and state paths to domainsGFF and checks
 * where domains start and end, their mean and their colour.
 */
package TalriRix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As GFF_Creator.decodingSummary runs it: both dyes are decoded with the stored
 * Cy3 model and a tile is -1/1 only where both dyes agree. The loss shows on both dyes, the gain on
 * Cy3 only, so the summary has -1 at the loss and 0 everywhere else.
 */
public class GFF_CreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void onlyAgreeingCallsRemain() throws Exception {
		EmissionParameterContainer e = new EmissionParameterContainer(3);
		for (int s = 0; s < 3; s++) {
			// State s gets mean 2*(s-1), that is -2, 0 and 2, with sd 0.5, the same levels
			// BoecheraGff plants.
			e.setEmissionFunction(s, 2.0 * (s - 1), 0.5);
		}
		double[] start = { 0.25, 0.65, 0.1 };
		File model = new File(folder.getRoot(), "Sex-1-Cy3-HMM.txt");
		new ContinuousParsimoniousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, start,
				Boechera_MixtureModel.getInitialTransitionMatrix(start, 0.01), e).saveToFile(model.getPath());
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());

		// Seed 1 with gain, while Cy5 uses seed 2 without it, so Cy5 probes 25–31 stay near 0.
		Boechera_GFF_Loader cy3 = BoecheraGff.load(folder.newFile("Sex-1-Cy3-QuantileNormalized.gff"), 1, true);
		Boechera_GFF_Loader cy5 = BoecheraGff.load(folder.newFile("Sex-1-Cy5-QuantileNormalized.gff"), 2, false);
		StateSequence[] pathsCy3 = hmm.statePosteriorPaths(cy3.getProfiles()), pathsCy5 = hmm.statePosteriorPaths(cy5.getProfiles());
		File summary = new File(folder.getRoot(), "Sex-1.txt");
		GFF_Creator.decodingSummaryDyeSwap(cy3, pathsCy3, pathsCy5, summary.getPath());

		List<String> lines = Files.readAllLines(summary.toPath());
		// The two blocks of 40 probes follow one another, giving 80 lines.
		assertEquals(2 * BoecheraGff.PROBES, lines.size());
		for (int row = 0; row < lines.size(); row++) {
			// row % 40 is the probe within its block. Only the lost probes 8–15 keep -1; the gain
			// called on Cy3 alone is reported as 0.
			assertEquals("tile " + row, BoecheraGff.state(row % BoecheraGff.PROBES) == 0 ? "-1" : "0", lines.get(row));
		}
		// the Cy3 decoding alone does call the gain
		assertEquals(2, pathsCy3[1].getInternalSymbolAt(28));
	}

	/** A block's last probe is a domain of its own when it is '-' or '+' after '=', and never when it is '='. */
	@Test
	public void lastProbeDomains() throws Exception {
		// Two blocks are given: log ratios, states (0 '-', 1 '=', 2 '+') and locations that serve
		// as both start and stop.
		double[][] lr = { { -1, -3, 2, 0 }, { 1, 0, -2 } };
		int[][] states = { { 0, 0, 2, 1 }, { 2, 1, 0 } }, loc = { { 1, 2, 3, 4 }, { 1, 2, 3 } };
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
		File domains = new File(folder.getRoot(), "Domains.gff");
		// Minimum domain length is 1, and the start and stop arrays are the same array.
		GFF_Creator.domainsGFF(new Sample_2(seqs), loc, loc, paths, 1, domains.getPath(), "Sex-1-Cy3", "HMM");
		List<String> rows = new ArrayList<String>();
		for (String line : Files.readAllLines(domains.toPath())) {
			String[] f = line.split("\t");
			// Keeps seqname, start, stop, mean and attribute column.
			rows.add(String.join(" ", f[0], f[3], f[4], f[5], f[8]));
		}
		// In block 1, probes 1–2 '-' give mean (-1-3)/2 = -2.0, probe 3 '+' gives 2.0 and the last
		// '=' gives nothing. In block 2, the '+' at 1 gives 1.0 and the last '-' gives -2.0. Green
		// marks loss and red marks gain.
		assertEquals(Arrays.asList("CONSENSUS454 1 2 -2.0 ;color=00FF00", "CONSENSUS454 3 3 2.0 ;color=FF0000", "SINGLETONS 1 1 1.0 ;color=FF0000",
				"SINGLETONS 3 3 -2.0 ;color=00FF00"), rows);
	}
}
