package LorleLin;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ProfileViewer.ProfileViewer_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As TestLorleLin runs it: nine log-ratio profiles of one chromosome are
 * decoded and handed to the viewer, which draws the state of each gene below its profile.
 */
public class LorleLinViewerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void viterbiPathsAreDrawnPerProfile() throws Exception {
		File table = folder.newFile("M.txt");
		Random r = new Random(19);
		PrintWriter w = new PrintWriter(table);
		w.println("affy\tgene\tchr\tstart\tstop\tr1\tr2\tr3\tx\tx\tx\tx\tx\tx\tt1\tt2\tt3");
		for (int g = 0; g < 113; g++) {
			StringBuffer row = new StringBuffer(g + "_at\tAT1G" + g + "\t1\t" + (1000 * g + 1) + "\t" + (1000 * g + 900));
			for (int i = 5; i <= 16; i++) {
				double up = i >= 14 && g >= 30 && g < 40 ? 0.45 : 0.0;
				row.append("\t" + String.format(java.util.Locale.US, "%.3f", 8 + up + 0.02 * r.nextGaussian()));
			}
			w.println(row);
		}
		w.close();
		LorleLin_2 arabidopsis = new LorleLin_2(table.getPath(), 113, false, new int[] { 5, 6, 7 }, new int[] { 14, 15, 16 });
		Sample_2 profiles = arabidopsis.getProfiles();

		// the program draws means and deviations from ranges; fixed values inside them keep the test deterministic
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, 1, new String[] { "-", "=", "+" }, new int[] { 1, 1, 1 },
				new double[] { -0.45, 0.0, 0.45 }, new double[] { -0.45, 0.0, 0.45 }, new double[] { 0.075, 0.05, 0.075 }, new double[] { 0.075, 0.05, 0.075 });
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -0.5, 1.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 0.5, 1.0, 1.0, 1.0);
		hmm.setPrior(15.0, emissionPrior);
		StateSequence[] viterbiPaths = hmm.viterbi(profiles);
		assertEquals(9, viterbiPaths.length);
		assertEquals(2, viterbiPaths[4].getInternalSymbolAt(35));
		assertEquals(1, viterbiPaths[4].getInternalSymbolAt(80));

		// headless: the viewer only builds its panel, which is painted here into an image
		ProfileViewer_2 viewer = new ProfileViewer_2(profiles, viterbiPaths, arabidopsis.getStartPositions(), "Arabidopsis", 0.8);
		Dimension size = viewer.getPreferredSize();
		viewer.setSize(size);
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		viewer.paint(g);
		g.dispose();
		// profile 5 is the fifth band of 160 pixels; its state bar lies 118 to 130 pixels below the band's top
		int y = 4 * 160 + 124;
		int width = size.width - 60;
		assertEquals(Color.RED.getRGB(), image.getRGB(30 + width * 35 / 112 + 2, y));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(30 + width * 80 / 112 + 2, y));
	}
}
