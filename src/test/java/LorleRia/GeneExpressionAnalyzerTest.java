package LorleRia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * With the steps of GeneExpressionAnalyzer's main (which reads fixed paths): the
 * 24h MAS5 log-ratios of all chromosomes are decoded by the stored 3-state HMM, and genes with a
 * state posterior of at least 0.9 in all nine reference/test combinations are listed.
 */
public class GeneExpressionAnalyzerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void plantedGenesAreListedOnChromosomesOneToFive() throws Exception {
		File[] tables = PhytoTables.write(folder.getRoot(), 12, 3, 8, 11);
		PhytophthoraDataLoader data = PhytoTables.loader(tables, 12, false, false, true);
		Sample_2 dataSet = data.getCompleteDataSet();
		assertEquals(63, dataSet.getNumberOfElements());

		EmissionParameterContainer emissions = new EmissionParameterContainer(3);
		emissions.setEmissionFunction(0, -3.25, 0.4);
		emissions.setEmissionFunction(1, 0, 0.3);
		emissions.setEmissionFunction(2, 3.25, 0.4);
		ContinuousHiddenMarkovModel stored = new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.1, 0.8, 0.1 },
				new double[][][] { { { 0.8, 0.1, 0.1 }, { 0.1, 0.8, 0.1 }, { 0.1, 0.1, 0.8 } } }, emissions);
		File hmmFile = new File(folder.getRoot(), "goodMAS5HMM.txt");
		stored.saveToFile(hmmFile.getPath());
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(hmmFile.getPath());

		String prefix = new File(folder.getRoot(), "MAS5_24h").getPath();
		GeneExpressionAnalyzer.getGenomeWideStatePosteriorStatistic(data, hmm.gamma(dataSet), 0.9, 9, prefix);
		// chromosomes M and C are not listed
		assertEquals(Arrays.asList("AT1G40", "AT2G40", "AT3G40", "AT4G40", "AT5G40"), Files.readAllLines(new File(prefix + "_under.txt").toPath()));
		assertEquals(Arrays.asList("AT1G90", "AT2G90", "AT3G90", "AT4G90", "AT5G90"), Files.readAllLines(new File(prefix + "_over.txt").toPath()));
	}
}
