package RalbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import MelnoVan.MelnoVan_2;
import RennoRia.RennoRia_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * With the steps of RalbeRa_2's main (which reads fixed paths): the stored HMM
 * decodes the time series, genes are grouped by their Viterbi path, the sorted paths are mapped to
 * the external cluster ids of a 417-line file, and one R script is made per cluster 0..9.
 */
public class RalbeRa_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void genesWithTheSamePathLandInTheClusterOfThatPath() throws Exception {
		// gene g (and g - 10 for the last two) is over-expressed at times 2g and 2g + 1 only
		File csv = folder.newFile("elutriation1Modified.csv");
		Random r = new Random(3);
		PrintWriter w = new PrintWriter(csv);
		w.print("id");
		for (int t = 0; t < 20; t++)
			w.print("\tt" + t);
		w.println();
		for (int g = 0; g < 12; g++) {
			w.print("SPAC" + g);
			for (int t = 0; t < 20; t++)
				w.print("\t" + String.format(Locale.US, "%.4f", Math.pow(2, (t / 2 == g % 10 ? 1.0 : 0.0) + 0.05 * r.nextGaussian())));
			w.println();
		}
		w.close();
		Sample_2 dataSet = new RennoRia_2(csv.getPath(), 5119).getProfiles();

		EmissionParameterContainer emissions = new EmissionParameterContainer(3);
		emissions.setEmissionFunction(0, -1, 0.2);
		emissions.setEmissionFunction(1, 0, 0.2);
		emissions.setEmissionFunction(2, 1, 0.2);
		ContinuousHiddenMarkovModel stored = new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.1, 0.8, 0.1 },
				new double[][][] { { { 0.8, 0.1, 0.1 }, { 0.1, 0.8, 0.1 }, { 0.1, 0.1, 0.8 } } }, emissions);
		File hmmFile = new File(folder.getRoot(), "spombeHMM.txt4");
		stored.saveToFile(hmmFile.getPath());
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(hmmFile.getPath());
		StateSequence[] viterbiPaths = hmm.viterbi(dataSet);

		Hashtable<String, ArrayList<Integer>> clusters = new Hashtable<String, ArrayList<Integer>>();
		for (int i = 0; i < viterbiPaths.length; i++) {
			String key = RalbeRa_2.stateSequenceToString(viterbiPaths[i]);
			if (!clusters.containsKey(key))
				clusters.put(key, new ArrayList<Integer>());
			clusters.get(key).add(i);
		}
		String[] keys = clusters.keySet().toArray(new String[0]);
		Arrays.sort(keys);
		assertEquals(10, keys.length);
		assertEquals("++==================", keys[0]);

		// path k goes to external cluster 9 - k; the other lines of the file are unclustered (-1)
		File clusterFile = folder.newFile("clusters.txt");
		w = new PrintWriter(clusterFile);
		for (int i = 0; i < 417; i++)
			w.println(i < 10 ? 9 - i : -1);
		w.close();
		int[] clustersForKey = RalbeRa_2.getClusterResults(clusterFile.getPath(), 417);

		for (int c = 0; c < 10; c++) {
			Sample_2 cluster = RalbeRa_2.selcetClusters(dataSet, clusters, keys, clustersForKey, c);
			int k = 9 - c;
			assertEquals(k < 2 ? 2 : 1, cluster.getNumberOfElements());
			for (int s = 0; s < cluster.getNumberOfElements(); s++) {
				assertTrue(cluster.getElementAt(s).continuousVal(2 * k) > 0.5);
				assertTrue(Math.abs(cluster.getElementAt(s).continuousVal((2 * k + 2) % 20)) < 0.5);
			}
			String script = MelnoVan_2.getTimeSeriesCluster(cluster, "Cluster" + c);
			assertTrue(script.contains("plot( Cluster" + c + "[ 1:20 ]"));
			assertEquals(k < 2, script.contains("lines( Cluster" + c + "[ 21:40 ] )"));
		}
	}
}
