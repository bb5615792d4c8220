/*
 * Builds a three-state continuous parsimonious hidden Markov model whose means are fixed and whose
 * standard deviations come from the loader's inverted gamma estimates. It then copies that model's
 * start distribution, transition matrices and emission functions into a plain
 * ContinuousHiddenMarkovModel and uses compareModels to check that both hold the same parameters.
 * After the check, the parsimonious model gets its prior and is trained on the loaded profiles,
 * and its parameters are printed before and after training. compareModels only reports and returns
 * nothing.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class HHMM_vs_WELLEREN {
	
	public static void main(String[] _args) throws Exception {
		
		int numberOfTransitionClasses = 1;
		
		String[] stateAlphabet = {"-", "=", "+"};
		
		int[] numberOfMixtureComponentsPerState = {1,1,1};
		
		// The incoming arguments are replaced by fixed values: index 0 picks the local paths, 1
		// the data set number, 2 the chain order, 3 and 4 the start and stop numbers, and 5 the
		// log equivalence class score.
		_args = new String[]{"false", "6486702", "2", "1", "1", "0"};
		
		boolean cluster = Boolean.parseBoolean(_args[0]);
		
		String dataPath;
		String outputPath;
		
		if (cluster) {
			
			dataPath = "/data/cluster/group/user/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/cluster/group/user/HOHMM_CGH_Studies/";
						
		} else {
			
			dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath = "/home/user/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
			
		}
		
		String dataSetNumber = _args[1];
		String dataSetName = _args[1]+"_unavg_segMNT.txt";
		
		int orderOfHiddenMarkovChain = Integer.parseInt(_args[2]);
		
		int startNumber = Integer.parseInt(_args[3]);
		int stopNumber = Integer.parseInt(_args[4]);
		
		String[] logEquivalenceClassScores = {_args[5]};

		CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);

		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		
		// Minimum and maximum are equal, so each state's mean range collapses to a single value:
		// -2.5 for "-", 0 for "=" and 1.5 for "+".
		double[] minMean = {-2.5, 0, 1.5};
		double[] maxMean = {-2.5, 0, 1.5};
		
		// This is the square root of scale/(shape+1), the mode of an inverted gamma on the
		// variance; shape 3 and scale 2 give sqrt(0.5), about 0.71, which all three states share
		// as both minimum and maximum.
		double sd = Math.pow(scaleIG/(shapeIG+1), 0.5);
		double[] minSd = {sd,sd,sd};
		double[] maxSd = {sd,sd,sd};

		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] {1,1,1});
		
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, -2.5, 1, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, 0, 1, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, 1.5, 1000, shapeIG, scaleIG);
		
		// The equivalent sample size grows with the number of state histories as 3^(order+1)+1, so
		// order 2 gives 27+1 = 28.
		double ess = Math.pow(3, orderOfHiddenMarkovChain+1)+1.0;
		
		int trainingsSteps = 100;

		ContinuousParsimoniousHiddenMarkovModel initialHMM = new ContinuousParsimoniousHiddenMarkovModel(numberOfTransitionClasses,orderOfHiddenMarkovChain, stateAlphabet, numberOfMixtureComponentsPerState, minMean, maxMean, minSd, maxSd);
		
		EmissionParameterContainer initialEmissions = initialHMM.getEmissionFunctions();

		Matrix[] tc = initialHMM.getTransitionClasses();
		
		// The transition classes are unwrapped into raw arrays because the
		// ContinuousHiddenMarkovModel constructor takes double[][][]; the start distribution
		// likewise supplies only its first row.
		double[][][] initialTC = new double[tc.length][][];

		for (int i = 0; i < tc.length; i++)
			initialTC[i] = tc[i].getMatrix();
		
		double[] initialStartDist = initialHMM.getStartDistribution().getRow(0);
		
		ContinuousHiddenMarkovModel hhmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, stateAlphabet, initialStartDist, initialTC, initialEmissions);
		
		hhmm.setPrior(ess, emissionPrior);
		
		compareModels(initialHMM, hhmm);
		
		System.out.println(initialHMM.toString());
		initialHMM.setPrior(ess, -200,emissionPrior);
		
		initialHMM.parsimoniousMapTraining(loader.getProfiles(), 1e-9, true);
		
		System.out.println(initialHMM.toString());
	}
	
	/**
	 * Compares the two models with an absolute tolerance of 1e-9, printing each differing start
	 * entry, transition entry, mean and standard deviation, then one overall status line. It
	 * checks only the first row of the start matrix, the first transition class, and mixture
	 * component 0 of states 0 to 2, and it takes the dimensions from the first model.
	 */
	public static void compareModels(ContinuousParsimoniousHiddenMarkovModel _welleren, ContinuousHiddenMarkovModel _hhmm) {
		
		Matrix wellerenStart = _welleren.getStartDistribution();
		Matrix hhmmStart = _hhmm.getStartDistribution();
		
		int N = wellerenStart.getNumberOfColumns();
		int M;
		
		boolean equal = true;
		
		double diff;
		
		for (int i = 0; i < N; i++) {
			
			diff = Math.abs(wellerenStart.getElementAt(0, i) - hhmmStart.getElementAt(0, i));
			
			if (diff > 1e-9) {
				System.out.println("Start State "+i+" unequal");
				equal = false;
			}
		
		}
		
		Matrix[] wellerenTC = _welleren.getTransitionClasses();
		Matrix[] hhmmTC = _hhmm.getTransitionClasses();
		
		N = wellerenTC[0].getNumberOfRows();
		M = wellerenTC[0].getNumberOfColumns();

		for (int i = 0; i < N; i++) {
			
			for (int j = 0; j < M; j++) {
				
				diff = Math.abs(wellerenTC[0].getElementAt(i, j) - hhmmTC[0].getElementAt(i, j));
				
				if (diff > 1e-9) {
					System.out.println("Transition "+i+" "+j+" unequal: "+wellerenTC[0].getElementAt(i, j)+"\t"+hhmmTC[0].getElementAt(i, j));
					equal = false;
				}
					
					
			}
		
		}
		
		EmissionParameterContainer wellerenEmission = _welleren.getEmissionFunctions();
		EmissionParameterContainer hhmmEmission = _hhmm.getEmissionFunctions();
		
		// Three states are hard-coded here, matching the three-symbol state alphabet used by main.
		N = 3;
		
		for (int i = 0; i < N; i++) {
			
			diff = Math.abs(wellerenEmission.getMean(i, 0) - hhmmEmission.getMean(i, 0));
			
			if (diff > 1e-9) {
				System.out.println("Mean "+i+" unequal: "+wellerenEmission.getMean(i, 0)+"\t"+hhmmEmission.getMean(i, 0));
				equal = false;
			}

			diff = Math.abs(wellerenEmission.getStandardDeviation(i, 0) - hhmmEmission.getStandardDeviation(i, 0));
			
			if (diff > 1e-9) {
				System.out.println("Sd "+i+" unequal: "+wellerenEmission.getStandardDeviation(i, 0)+"\t"+hhmmEmission.getStandardDeviation(i, 0));
				equal = false;
			}
			
		}
		
		System.out.println("Comparison Status: equal = "+equal);
		
	}
	
}
