package TorroVio;

import java.io.File;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/** A stored 3-state maize model as the training of Maize_HMM leaves it (means -3/0/2), saved as dir/X/X.txt and reloaded. */
class MaizeModel {

	static ContinuousHiddenMarkovModel saveAndLoad(File dir) throws Exception {
		double[] start = { .25, .65, .1 };
		EmissionParameterContainer e = new EmissionParameterContainer(3);
		e.setEmissionFunction(0, -3, 0.5);
		e.setEmissionFunction(1, 0, 0.5);
		e.setEmissionFunction(2, 2, 0.5);
		File model = new File(new File(dir, "X"), "X.txt");
		model.getParentFile().mkdirs();
		new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, start, Maize_HMM.getInitialTransitionMatrix(start, .01), e)
				.saveToFile(model.getPath());
		return new ContinuousHiddenMarkovModel(model.getPath());
	}
}
