package ZaldeNex;

import WeldaTia.WeldaTia_2;

import de.alvitro.seqsignals.classifier.MeasureParameters;
import de.alvitro.seqsignals.classifier.ModelBasedClassifier;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.discrete.DiscreteHiddenMarkovModel;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;

public class CpGIslandClassifier
{
	/**
	 * Discriminator for discriminating fully methylated from unmethylated CpG islands.
	 * One discrete hidden Markov model is trained per data set, both are combined in a
	 * model based classifier whose class weights are the log fractions of the sequences
	 * in each data set, and the classifier is evaluated on both data sets.
	 */
	public static void main(String[] args) throws Exception 
	{
		// Load fully methylated and unmethylated data set and build hidden markov models
		String source1 = "/home/user/dataSets/CpGIslands/fullyMethylated.txt"; 
		String source2 = "/home/user/dataSets/CpGIslands/Unmethylated.txt";
		String[] alphabet = {"A","C","G","T"};
		
		WeldaTia_2 loader1 = new WeldaTia_2(source1, alphabet, 0);
		WeldaTia_2 loader2 = new WeldaTia_2(source2, alphabet, 0);
		Sample_2 fullyMet = loader1.getDataSet();
		Sample_2 unMet = loader2.getDataSet();
		DiscreteHiddenMarkovModel fullyMetHMM = new DiscreteHiddenMarkovModel(1, 2, 0, alphabet, 3);
		DiscreteHiddenMarkovModel unMetHMM = new DiscreteHiddenMarkovModel(1, 2, 0, alphabet, 3);
		
		fullyMetHMM.setTrainingThreshold(0.01);
		fullyMetHMM.setOutput(true);
		fullyMetHMM.setEquivalentSampleSize(1000, 1000);
		fullyMetHMM.setTrainingMethod(1);
		fullyMetHMM.setNumberOfTrainingRestarts(0);
		
		unMetHMM.setTrainingThreshold(0.01);
		unMetHMM.setOutput(true);
		unMetHMM.setTrainingMethod(1);
		unMetHMM.setEquivalentSampleSize(1000, 1000);
		
		// Initialize classifier with models and train it
		ModelBasedClassifier classifier = new ModelBasedClassifier(new AbstractModel[]{fullyMetHMM, unMetHMM});
		classifier.train(fullyMet, unMet);
		double all = Math.log(fullyMet.getNumberOfElements()+unMet.getNumberOfElements());
		classifier.setClassWeights(Math.log(fullyMet.getNumberOfElements()) - all, Math.log(unMet.getNumberOfElements()) - all);
		
		System.out.println("Hallo");
		
		// Evaluate classifier
		MeasureParameters p = new MeasureParameters(false,0.999,0.95);
		NumericalResultSet nrs = classifier.evaluate(new Sample_2[]{fullyMet, unMet}, p, true);
		
		System.out.println("Hallo");
		System.out.println(nrs);
	}

}
