/*
 * Writes scaled models for one distance under the names getSelfTransProb reads, with factors 1.1
 * to 2.0, and loads each one. It checks that each model has two transition classes. The first
 * class must equal the transitions of an unscaled one-class model, and the second must have larger
 * self-transitions that still stay below 1.
 */
package renvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As getSelfTransProb reads its models: the scaled models of one distance are
 * named by the factors 1.1 ... 2.0 of its loop, and their self-transitions lie in (0,1), those of
 * the scaled class above the unscaled ones.
 */
public class getSelfTransProbTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void selfTransitionsOfScaledModels() throws Exception {
		String files = folder.getRoot().getPath() + "/";
		// The first transition class of the unscaled model is the reference for the unscaled class
		// of every scaled model.
		Matrix basic = new ContinuousHiddenMarkovModel(BreastCancerFiles.writeModel(new File(files + "cHMM(1).txt"), 1).getPath()).getTransitionClasses()[0];
		Set<String> names = new HashSet<String>();
		int dist = 10;
		for (double scale = 1.1; scale < 2.1; scale += 0.1) {
			// Adding 0.1 repeatedly drifts upward; 1.1+0.1 gives 1.2000000000000002. Truncating
			// scale*10 to an int restores one decimal, and the bound 2.1 ends the loop after 2.0.
			double scalingFactor = ((int) (scale * 10)) / 10.0;
			// dist*10000 puts 100000 into every name.
			String name = files + "cHMM(2)_Dist{" + dist * 10000 + "}_Scale{1.0, " + scalingFactor + "}.txt";
			names.add(name);
			BreastCancerFiles.writeModel(new File(name), 1, scalingFactor);
			Matrix[] transitionClasses = new ContinuousHiddenMarkovModel(name).getTransitionClasses();
			assertEquals(2, transitionClasses.length);
			for (int s = 0; s < 3; s++) {
				double unscaled = transitionClasses[0].getElementAt(s, s), near = transitionClasses[1].getElementAt(s, s);
				assertEquals(basic.getElementAt(s, s), unscaled, 1e-12);
				assertTrue(unscaled > 0 && near < 1 && near > unscaled);
			}
		}
		// Ten distinct names show that the truncation produced ten distinct factors, 1.1 to 2.0.
		assertEquals(10, names.size());
		assertTrue(names.contains(files + "cHMM(2)_Dist{100000}_Scale{1.0, 2.0}.txt"));
	}
}
