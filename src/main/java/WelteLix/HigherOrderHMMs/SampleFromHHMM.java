/*
 * Trains one fifth-order parsimonious hidden Markov model with three states on a single data set,
 * prints it, saves it, and writes a Graphviz view of its state memory. The data loader supplies
 * both the profiles and the inverted gamma shape and scale. These shape and scale values set the
 * fixed standard deviation and the emission prior. The prior is set on the model before training
 * starts.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class SampleFromHHMM {
	
	public static void main (String[] args) throws Exception {
		
		String dataSetNumber= "6486702";
		String dataSetName = dataSetNumber + "_unavg_segMNT.txt";
		String dataPath = "/home/analyst/CaseStudies/ExampleCaseStudy/RawData/";
		
		CGHDataLoader loader = new CGHDataLoader(dataPath + dataSetName);
		
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		
		double meanMinusState = -3.0;
		
		// Min and max means are equal, so each state's mean is pinned to one value when the model
		// is built.
		double[] minMean = {meanMinusState, 0, 1.5};
		double[] maxMean = {meanMinusState, 0, 1.5};
		// This is the square root of scale/(shape+1), the mode of an inverted gamma with these
		// parameters; e.g. shape 3 and scale 0.4 give sqrt(0.1) ≈ 0.316.
		double sd = Math.pow(scaleIG / (shapeIG + 1), 0.5);
		double[] minSd = {sd, sd, sd};
		double[] maxSd = {sd, sd, sd};
	
		/*
		 * Set prior for emission functions:
		 * mean[-] = -3.0, kappa = 1, alpha[-] = 1.
		 * mean[=] =  0.0, kappa = 1, alpha[=] = 1.
		 * mean[+] =  1.5, kappa = 5000, alpha[+] = 1.
		 */
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] {1, 1, 1});
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, meanMinusState, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 5000.0, shapeIG, scaleIG);
		
		int numberOfTransitionClasses = 1;
		int orderOfHiddenMarkovChain = 5;
		String[] stateAlphabet = {"-", "=", "+"};
		int[] numberOfMixtureComponentsPerState = {1, 1, 1};
		
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel (numberOfTransitionClasses, orderOfHiddenMarkovChain, stateAlphabet, numberOfMixtureComponentsPerState, minMean, maxMean, minSd, maxSd);
		
		// For order 5 with three states this is 3^6 + 1 = 730.
		double ess = Math.pow(3, orderOfHiddenMarkovChain + 1) + 1;
		double logScore = -20000;
		 
		hmm.setPrior(ess, logScore, emissionPrior);
		
		// Training uses the profiles from the same loader that supplied the prior's shape and
		// scale.
		hmm.parsimoniousMapTraining_CompleteClustering(loader.getProfiles(), 1e-9, true);
		
		System.out.println(hmm.toString());
		
		hmm.saveToFile("/home/analyst/WELLEREN_CompleteClustering.txt");
		
		MelnoVan_2.writeStringToFile("/home/analyst/CompleteTree.txt", hmm.getGraphvizRepresentationOfStateMemory_CompleteClustering(0, 1));
	}
}
