package DalleNor;

import RENTARA.DataLoader;
import EllaLin.ModelTrainer;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class HMM_Test {
	public static void main(String[] args) throws Exception {
		
		// initial input values for HMM
		double[] initialStateDist = {1./10, 8./10, 1./10}; 
		double stateDurScaleFac = 0.05;
		
		// other parameters
		double ess = 3*3; 			// equivalent sample size 

        // average log ratio of loss-, normal- and gain-states (double-half-moon shaped)
		double[] means = {-2, 0, 2}; 

		double[] sds = {0.3, 0.5, 0.3};

		double[] scaleMeans = {15000, 1000, 15000};
		double[] shapeSds = {10, 10, 10}; 
		double[] scaleSds = {0.0001, 0.0001, 0.0001};		
		
		AbstractHMM hmm = HMM(initialStateDist, stateDurScaleFac, ess, means, sds, scaleMeans, shapeSds, scaleSds);
		
		boolean output = true;
		String dataFile = "/home/user/dataSets/BreastCancer/breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile, output);
		Sample_2 data = loader.getSample();
		
		// train HMM
		hmm.train(data);
		System.out.println(hmm);	
		writeStringToFile("/home/user/" + "DalleNor.txt", hmm.toXML().toString());
	}

	
	
	/**
	 * Method for instantiating an initial first-order hidden Markov model.
	 * The hidden Markov model contains only plugin emissions, thus is can easily be trained analytically.
	 * The hyper-parameters of the distributions of the mean, standard deviation, as well as the prior distribution over the latent states can be specified
	 * given in-depth knowledge of the process.
	 * 
	 * @param initialStateDist the initial state distribution, estimated from the initial distribution values
	 * @param stateDurScaleFac the ratio of prior expected number of self-transition divided by expected prior number of non-self-transitions
	 * @param ess the equivalent sample size (e.g., ess = 3*3 for 9 independent transition probabilities)
	 * @param means the expected values of the Normal distributions for each state (loss-state, normal-state, gain-state)
	 * @param sds the expected standard deviation of the Normal distributions for each state
	 * @param scaleMeans the scale of the prior of the means for each state
	 * @param shapeSds the shape of the prior of the standard deviations for each state
	 * @param scaleSds the scale of the prior of the standard deviations for each state
	 * 
	 * @return the HMM
	 */
	private static AbstractHMM HMM(double[] initialStateDist, double stateDurScaleFac, double ess, double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {

		// Number of latent states and labels
		int states = 3;
		String[] stateLabels = {"'-'", "'='", "'+'"};
		int order = 1;
				
		// first transition for zero-order process
		boolean[] isSilent = new boolean[states];
		int[] children = new int[states];
		for (int i=0; i<states; i++) {
			children[i] = i;	
		}
		
		ArrayList<BasicTransitionElement> bastr =  new ArrayList<>();
		double[] ph = new double[states];
		
		//add inital distribution: real initial distribution of K states
		Arrays.fill(ph, ess/states);
		bastr.add( new BasicPluginTransitionElement(null, children, initialStateDist, ph) );
		
		//get the initial transition matrix from the initial state distribution and the state duration scaling factor
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
		
		//first order transitions depending on the context
		double[] phn = new double[states];
		Arrays.fill(phn, ess/Math.pow(states, order + 1));

		int[] context = new int[1];
		for (int i=0; i<states; i++) {
			context[0] = i;
			bastr.add(new BasicPluginTransitionElement(context, children, initialTransitionMatrix[i], phn));
		}

		//initializes null matrix for emission
		DifferentiableEmission[] emission = new DifferentiableEmission[states];

		//For each state we learn its emission
		for (int e=0; e<emission.length; e++){
			emission[e] = new PluginGaussianEmission(means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}
		
		//creation of model
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for (int e=0; e<states; e++){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}
		
		//Default parameter set for Baum Welch algorithm
		int starts = 1; //Number of restarts for the Baum Welch algorithm
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(.001);
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);
		
		//Creation of HMM
		return new HigherOrderHMM(p, name , emIdx, strand, emission, bastr.toArray(new BasicTransitionElement[0]));
	}
	
	
	/**
	 * Method to write a String to a file.
	 * 
	 * @param file file to write the String to
	 * @param data String to write to file
	 * @throws IOException if file cannot be written
	 */
	@SuppressWarnings("resource")
	protected static void writeStringToFile(String file, String data) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		
		writer.write(data);
		writer.close();
	}
	
	
}
