/*
 * Saves a three-state model, reloads it and decodes the barley fixture's posterior paths. It then
 * writes a probe GFF and a domains GFF and checks each line's position and colour against the
 * planted states.
 */
package ObbeRel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As Barley_GFF_Creator.generateGFF decodes one array with the stored HMM.txt:
 * the per-probe GFF has a line per probe coloured by its state, the domains GFF one line per planted
 * block of at least 3 probes.
 */
public class Barley_GFF_CreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void linePerProbeAndDomains() throws Exception {
		// Means -2.5, 0 and 2.5 equal the fixture's planted values, so each state path should
		// follow BarleyGff.state.
		EmissionParameterContainer e = new EmissionParameterContainer(3);
		for (int s = 0; s < 3; s++) {
			e.setEmissionFunction(s, 2.5 * (s - 1), 0.6);
		}
		double[] start = { 0.1, 0.8, 0.1 };
		File model = new File(folder.getRoot(), "HMM.txt");
		new ContinuousParsimoniousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, start,
				Barley_MixtureModel.getInitialTransitionMatrix(start, 0.01), e).saveToFile(model.getPath());

		Barley_GFF_Loader dataLoader = BarleyGff.load(folder.newFile("64307502_QuantileNormalized.gff"), 9);
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		Sample_2 profiles = dataLoader.getProfiles();
		StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(profiles);
		File gff = new File(folder.getRoot(), "Betzes2_vs_3HL2_64307502.gff"), domains = new File(folder.getRoot(), "Betzes2_vs_3HL2_Domains_64307502.gff");
		Barley_GFF_Creator.createGFF(dataLoader, statePosteriorPaths, gff.getPath(), "Betzes2_vs_3HL2_64307502", "HMM.txt");
		// Minimum domain length 3: the planted runs of 6 and 8 probes both qualify.
		Barley_GFF_Creator.domainsGFF(dataLoader, profiles, dataLoader.getProbeStartLocations(), dataLoader.getProbeStopLocations(),
				statePosteriorPaths, 3, domains.getPath(), "Betzes2_vs_3HL2_64307502", "HMM.txt");

		// Indexed by state: loss green, unchanged black, gain red.
		String[] colors = { "00FF00", "000000", "FF0000" };
		List<String> lines = Files.readAllLines(gff.toPath());
		assertEquals(BarleyGff.CHR.length * BarleyGff.PROBES, lines.size());
		for (int row = 0; row < lines.size(); row++) {
			int c = row / BarleyGff.PROBES, i = row % BarleyGff.PROBES;
			String[] f = lines.get(row).split("\t");
			assertEquals(BarleyGff.CHR[c], f[0]);
			// Probe i starts at 100 · i + 1, e.g. 401 for probe 4.
			assertEquals(100 * i + 1 + "", f[3]);
			assertEquals(BarleyGff.CHR[c] + "P" + (100 * i + 1) + ";color=" + colors[BarleyGff.state(i)], f[8]);
		}
		List<String> blocks = Files.readAllLines(domains.toPath());
		// Only the loss and gain runs of each block become domains; state-1 stretches give no
		// line.
		assertEquals(2 * BarleyGff.CHR.length, blocks.size());
		for (int k = 0; k < blocks.size(); k++) {
			String[] f = blocks.get(k).split("\t");
			// Probes are 60 bp long, so the loss run 4-9 spans 401 to 901 + 59 = 960 and the gain
			// run 14-21 spans 1401 to 2101 + 59 = 2160. In each block the loss comes before the
			// gain.
			assertEquals(k % 2 == 0 ? "401\t960\t;color=00FF00" : "1401\t2160\t;color=FF0000", f[3] + "\t" + f[4] + "\t" + f[8]);
		}
	}
}
