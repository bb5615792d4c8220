/*
 * Trains one first-order, three-state parsimonious hidden Markov model on the data set, with the
 * emission variance prior taken from the data loader's inverted gamma estimates, and saves it to a
 * fixed file.
 */
package VelviTix;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class TestAgilentDataLoader {

	public static void main(String[] args) throws Exception{
		String path = "/home/analyst/CaseStudies/VelviTix/DataSets/";
		
		AgilentDataLoader loader = new AgilentDataLoader(path + "VelviTixDataSet_QuantileNormalized.csv");
		
		// inverted gamma prior parameters estimated by the data loader
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();

		System.out.println(shapeIG);
		System.out.println(scaleIG);
		
		int numberOfTransitionClasses 	= 1;
		int orderOfHiddenMarkovChain 	= 1;
		int numberOfStates 			 	= 3;

		String[] stateAlphabet 					= new String[]{"-","=","+"};
		int[] numberOfMixtureComponentsPerState = new int[]{1,1,1};
		// Initial means are bounded by disjoint ranges per state, [-5,-4], [-0.25,0.25] and [4,5],
		// in the order of the state alphabet - = +.
		double[] minMean 						= new double[]{-5, 	-0.25, 4};
		double[] maxMean 						= new double[]{-4, 	 0.25, 5};
		double[] minSd 							= new double[]{0.5, 0.5, 0.5};
		double[] maxSd 							= new double[]{1.0, 1.0, 1.0};
		

		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(
				numberOfTransitionClasses, 
				orderOfHiddenMarkovChain, 
				stateAlphabet, 
				numberOfMixtureComponentsPerState,
				minMean, 
				maxMean, 
				minSd, 
				maxSd);
		System.out.println(hmm.toString());
		
		
		ContinuousEmissionPriorContainer emissionPrior = 
				new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, -3.0, 10000.0, shapeIG, scaleIG);//State -
		// All three states share the loader's shapeIG and scaleIG; the middle state differs in its
		// fifth argument, 1.0 against 10000.0.
		emissionPrior.setPriorForMixtureComponent(1, 0, 1,  0.0,     1.0, shapeIG, scaleIG);//State =
		emissionPrior.setPriorForMixtureComponent(2, 0, 1,  3.0, 10000.0, shapeIG, scaleIG);//State +
		
		// With order 1 this gives 3^2 + 1 = 10.
		double ess = Math.pow((double) numberOfStates, orderOfHiddenMarkovChain + 1) + 1;
		
	    double ll = -5;
		hmm.setPrior(ess, ll, emissionPrior);
		
		hmm.parsimoniousMapTraining(loader.getProfiles(), 0.001, true);

		
		System.out.println(hmm.toString());
		// The trained model is written outside the case-study folder, so repeated runs overwrite
		// the same file.
		hmm.saveToFile("/home/analyst/HMM1_Conservative.txt");
		
	}
}
