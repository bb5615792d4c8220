/*
 * Builds a MeDIP-style GFF of five blocks of 60 tiles whose log-ratios alternate in runs of ten
 * around -1.0 and 1.5. It loads the file through GFF_Loader and fits a two-state N/H model to it,
 * taking the start deviation from the loader's inverted-gamma parameters. MAP training must raise
 * prior plus log-likelihood. The model is then written out and read back, so the decoding check
 * runs only on what was saved.
 */
package MidaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * As MeDIP_Analyzer runs it: a two-state HMM is MAP-trained on a GFF profile,
 * the log-posterior rises, the saved model reloads, and the planted methylated tiles decode as H.
 */
public class MeDIP_AnalyzerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mapTrainingFindsMethylatedTiles() throws Exception {
		File gff = folder.newFile("MeDIP.gff");
		Random r = new Random(13);
		PrintWriter w = new PrintWriter(gff);
		for (int c = 1; c <= 5; c++) {
			for (int i = 0; i < 60; i++) {
				int pos = 100 + 100 * i;
				// Tiles 10-19, 30-39 and 50-59 of each block get mean 1.5 and the rest get -1.0;
				// for i = 23, 23 / 10 = 2 is even, so the mean is -1.0.
				double m = (i / 10) % 2 == 1 ? 1.5 : -1.0;
				w.println("Chr" + c + "\tsrc\tfeat\t" + pos + "\t" + (pos + 50) + "\t" + String.format(java.util.Locale.US, "%.3f", m + 0.3 * r.nextGaussian()) + "\t.\t.\tChr" + c + "_" + pos + ";x");
			}
		}
		w.close();
		GFF_Loader dataLoader = new GFF_Loader(gff.getPath());
		Sample_2 profiles = dataLoader.getProfiles();
		assertEquals(5, profiles.getNumberOfElements());

		// Square root of scale / (shape + 1), the mode of an inverted-gamma variance, used as the
		// start deviation of both states.
		double sd = Math.pow(dataLoader.getScaleOfInvertedGamma() / (dataLoader.getShapeOfInvertedGamma() + 1.0), 0.5);
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(2);
		emissionFunctions.setEmissionFunction(0, -1.0, sd);
		emissionFunctions.setEmissionFunction(1, 1.5, sd);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(2, new int[] { 1, 2 });
		// the program's shape 50000 for N suits genome-wide profiles; on 300 tiles it would pin
		// the standard deviation of N near zero, so both states get shape 1 here
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -1.0, 10000.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 1.5, 10000.0, 1.0, 1.0);
		double[] startDistribution = new double[] { 0.5, 0.5 };
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] { "N", "H" }, startDistribution,
				MeDIP_Analyzer.getInitialTransitionMatrix(startDistribution, 0.01), emissionFunctions);
		hmm.setPrior(Math.pow(3, 2) + 1, emissionPrior);

		// Must be taken before mapTraining, which the test expects to change hmm itself.
		double before = hmm.getPriorValue() + hmm.logLikelihood(profiles);
		hmm.mapTraining(profiles, 0.001, false);
		assertTrue(hmm.getPriorValue() + hmm.logLikelihood(profiles) > before);

		File model = new File(folder.getRoot(), "model.txt");
		hmm.saveToFile(model.getPath());
		ContinuousHiddenMarkovModel loaded = new ContinuousHiddenMarkovModel(model.getPath());
		// Element 2 is the third block, and every block has the same planted pattern, so tile i
		// must decode to state 0 (N) or 1 (H) as (i / 10) % 2 gives.
		int[] path = loaded.viterbi(profiles)[2].getInternalStateSequence();
		for (int i = 0; i < path.length; i++) {
			assertEquals("tile " + i, (i / 10) % 2, path[i]);
		}
	}
}
