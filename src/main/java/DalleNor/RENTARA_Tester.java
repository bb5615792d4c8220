package DalleNor;

import RENTARA.DataLoader;
import EllaLin.ModelTrainer;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;
import de.beltavik.models.hmm.transitions.elements.DistanceBasedScaledTransitionElement;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class RENTARA_Tester {
	
	private static final String ANNOT = "TC";
	
	public static void main(String[] args) throws Exception {

		// initial input values for HMM
		double[] initialStateDist = {1./10, 8./10, 1./10}; 
		double stateDurScaleFac = 0.05;
		
		// other parameters
		double ess = 3*3; 			// equivalent sample size
		double scaleFactor = 1.9;
		int distanceThreshold = 350000;			
		
		// average log ratio of loss-, normal- and gain-states (double-half-moon shaped)
		double[] means = {-2, 0, 2}; 
		double[] sds = {0.3, 0.5, 0.3};
		double[] scaleMeans = {15000, 1000, 15000};
		double[] shapeSds = {10, 10, 10}; 
		double[] scaleSds = {0.0001, 0.0001, 0.0001};
		
		int order = 2;
		AbstractHMM hmm = HODSHMM(order, initialStateDist, stateDurScaleFac, scaleFactor, ess, means, sds, scaleMeans, shapeSds, scaleSds);
		
		boolean output = true;
		String dataFile = "/home/user/dataSets/BreastCancer/breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile, output);
		Sample_2 data = loader.getSample_DistanceThreshold(distanceThreshold);
		
		// train HMM
		hmm.train(data);
		System.out.println(hmm);	
	}

	/**
	 * Method for instantiating a first-order distance-based scaled HMM.
	 * The distance-based scaled HMM contains only plugin emissions, thus is can easily be trained analytically.
	 * The hyper-parameters of the distributions of the mean, standard deviation, as well as the prior distribution over the latent states can be specified
	 * given in-depth knowledge of the process.
	 * 
	 * @param initialStateDist the initial state distribution, estimated from the initial distribution values
	 * @param stateDurScaleFac the ratio of prior expected number of self-transition divided by expected prior number of non-self-transitions
	 * @param scaleFactor the scale factor of the distance-based scaled transitions
	 * @param ess the equivalent sample size (e.g., ess = 3*3 for 9 independent transition probabilities)
	 * @param means the expected values of the Normal distributions for each state (loss-state, normal-state, gain-state)
	 * @param sds the expected standard deviation of the Normal distributions for each state
	 * @param scaleMeans the scale of the prior of the means for each state
	 * @param shapeSds the shape of the prior of the standard deviations for each state
	 * @param scaleSds the scale of the prior of the standard deviations for each state
	 * 
	 * @return the HMM
	 */
	@SuppressWarnings("unused")
	private static AbstractHMM RENTARA(double[] initialStateDist, double stateDurScaleFac, double scaleFactor, double ess, double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {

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
		
		//first order transitions depending on the context:
		int[] context = new int[1];
		for (int i=0; i<states; i++) {
			context[0] = i;
			bastr.add(new DistanceBasedScaledTransitionElement(context, children, initialTransitionMatrix[i], ess, scaleFactor, ANNOT));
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
	 * Method for instantiating a higher order distance-based scaled HMM.
	 * The distance-based scaled HMM contains only plugin emissions, thus is can easily be trained analytically.
	 * The hyper-parameters of the distributions of the mean, standard deviation, as well as the prior distribution over the latent states can be specified
	 * given in-depth knowledge of the process.
	 * 
	 * @param order the order of the hidden process (order = 1: usual distance-based scaled HMM(1))
	 * @param initialStateDist the initial state distribution, estimated from the initial distribution values
	 * @param stateDurScaleFac the ratio of prior expected number of self-transition divided by expected prior number of non-self-transitions
	 * @param scaleFactor the scale factor of the distance-based scaled transitions
	 * @param ess the equivalent sample size
	 * @param means the expected values of the Normal distributions for each state (loss-state, normal-state, gain-state)
	 * @param sds the expected standard deviation of the Normal distributions for each state
	 * @param scaleMeans the scale of the prior of the means for each state
	 * @param shapeSds the shape of the prior of the standard deviations for each state
	 * @param scaleSds the scale of the prior of the standard deviations for each state
	 * 
	 * @return the HMM
	 */
	private static AbstractHMM HODSHMM(int order, double[] initialStateDist, double stateDurScaleFac, double scaleFactor, double ess, double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {

		// Number of latent states and labels
		int states = 3;
		String[] stateLabels = {"'-'", "'='", "'+'"};
		
		// beginning with the initial transition elements		
		boolean[] isSilent = new boolean[states];
		int[] children = new int[states];
		for (int i=0; i<states; i++) {
			children[i] = i;	
		}	
		
		ArrayList<BasicTransitionElement> list =  new ArrayList<>();
		//add Plugins
		double[] hyperparameters = new double[states];

		//add inital distribution: real initial distribution of K states
		Arrays.fill(hyperparameters, ess/states);
		list.add( new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters) );
		
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);

		// the state indices
		int[] stateIndices = {0,1,2}; 
		
		for(int i = 1; i <= order; i++) {
			
			// add the higher order, distanced-based scaled transitions
			addTransitionsHODSHMM(stateIndices, ess, i, initialTransitionMatrix, scaleFactor, list);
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
		return new HigherOrderHMM(p, name , emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]));
	}
	
	
	
	/**
	 * Method for adding the transitions of a given context length for a higher-order distance-based scaled hidden Markov model.
	 * One transition element is added for each of the K^order contexts given K states.
	 * 
	 * @param states all the states of the order 0 process
	 * @param ess the equivalent sample size (meta parameter as a means for regularization)
	 * @param order the length of the context
	 * @param initialTransitionMatrix the initial transition matrix
	 * @param scaleFactor the scale factor of the distance-based scaled transitions
	 * @param list the list of transition elements
	 */
	private static void addTransitionsHODSHMM(int[] states, double ess, int order, double[][] initialTransitionMatrix, double scaleFactor, AbstractList<BasicTransitionElement> list) {
		int[] context = new int[order];
		SequenceIterator it = new SequenceIterator(order);
		
		Arrays.fill(context, states.length);
		it.setBounds(context);
		
		do{
			for (int i = 0; i < context.length; i++){
				context[i] = it.discreteValAt(i);
			}
			
			list.add(new DistanceBasedScaledTransitionElement(context, states, initialTransitionMatrix[context[order-1]], ess, scaleFactor, ANNOT));
			
		} while(it.next());

	}
}
