/*
 * Fits a one-state continuous hidden Markov model, which amounts to a three-component Gaussian
 * mixture, to the complete loaded data set and writes the trained model to a file. args[0] names
 * the normalization method and selects the start ranges and priors, and args[1] equal to "1" turns
 * on the logarithm during loading. Each restart builds a fresh emission container, model and
 * prior, prints the model before and after mapTraining, then saves it with the restart index in
 * the file name.
 */
package LorleRia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class MixtureModel {
	
	public static void main (String[] args) throws Exception {
		boolean load6h = true;
		boolean load12h = true;
		boolean load24h = true;
		String normalizationMethod = args[0];
		boolean computeLogarithm = args[1].equals("1");
		int numberOfRestarts = 1;
		boolean cluster = true;
		
		System.out.println (normalizationMethod+" "+computeLogarithm);
		
		PhytophthoraDataLoader data = new PhytophthoraDataLoader (load6h, load12h, load24h, normalizationMethod, computeLogarithm, cluster);
		
		Sample_2 Data = data.getCompleteDataSet(); 
		
		// Start ranges are set only for "RMA" and "MAS5". Components are ordered '-', '=', '+'
		// here, in the weights and in the prior below.
		double[] minMean = null;
		double[] maxMean = null;
		int numberOfNormals=-1;
		if (normalizationMethod.equals("RMA")) {
			minMean = new double [] {-1.5, -0.25, 2.25};
			maxMean = new double [] {-1.25, 0.25, 2.5};
			numberOfNormals = 3;
		}
		if (normalizationMethod.equals("MAS5")) {
			minMean = new double [] {-3.5, -0.25, 3.0};
			maxMean = new double [] {-3.0, 0.25, 3.5};
			numberOfNormals = 3;
		}
		
		double[] minSd  = new double [] {0.3, 1.0, 0.3};
		double[] maxSd  = new double [] {0.3, 1.0, 0.3};
		double[] weights = new double[] {0.01, 0.98, 0.01};

		EmissionParameterContainer emissionParameters;
		
		// numberOfRestarts is 1, so the body runs once and writes one file with index 0.
		for (int i=0; i<numberOfRestarts; ++i) {
			emissionParameters = new EmissionParameterContainer (1);
			emissionParameters.setEmissionFunction(0, numberOfNormals, minMean, maxMean, minSd, maxSd, weights);

			// One state "M" with start probability 1.0 and a 1x1 transition matrix of 1.0, so
			// every observation is scored by the same mixture in state 0.
			ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String [] {"M"}, new double [] {1.0}, 
			new double [][][] {{{1.0}}}, emissionParameters);

			ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(1, new int[] {numberOfNormals});
			if (normalizationMethod.equals("RMA")) {
				emissionPrior.setPriorForMixtureComponent(0,0,10.0,-1.5,8000.0,1.0,0.0001); // -
				emissionPrior.setPriorForMixtureComponent(0,1,980.0,0.0,10.0,1.0,0.01); // =
				emissionPrior.setPriorForMixtureComponent(0,2,10.0,2.25,8000.0,1.0,0.0001); // +
			}
			if (normalizationMethod.equals("MAS5")) {
				emissionPrior.setPriorForMixtureComponent(0,0,10.0,-3.5,8000.0,1.0,0.0001); // -
				emissionPrior.setPriorForMixtureComponent(0,1,980.0,0.0,10.0,1.0,0.01); // =
				emissionPrior.setPriorForMixtureComponent(0,2,10.0,3.5,8000.0,1.0,0.0001); // +
			}
			hmm.setPrior(1.0, emissionPrior);
			
			System.out.println (hmm);
		
			hmm.mapTraining(Data, 0.01, true);
			
			System.out.println (hmm);

			// cluster picks the output directory, in the same way the data loader picks its home
			// directory from the same flag.
			if (cluster)
				hmm.saveToFile("/data/cluster-16/aggroup/jdoe/scripts/LorleRia/" + normalizationMethod + "/"
						+ normalizationMethod + "MIXTURE_" + i + ".txt");
			else
				hmm.saveToFile("/home/jdoe/" + normalizationMethod +"MIXTURE_" + i + ".txt");
		}
	}

}
