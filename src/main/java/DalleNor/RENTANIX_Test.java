package DalleNor;

import RENTARA.DataLoader;
import EllaLin.ModelTrainer;

import TelvoVia.AutoregressiveGaussianEmission;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class RENTANIX_Test {
	public static void main(String[] args) throws Exception {
		// load the data
		boolean output = true;
		String dataFile = "/home/user/dataSets/BreastCancer/breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile, output);

		// initial input values for HMM
		double[] initialStateDist = {0.1, 0.8, 0.1};
		double stateDurScaleFac = 0.05;

		// other parameters
		double ess = 3*3; 			// equivalent sample size

		// average log ratio of loss-, normal- and gain-states (double-half-moon shaped)
		double[] means = {-2, 0, 2};

		// inverse-gamma distribution
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		double sd = Math.pow((scaleIG / (shapeIG + 1)), 0.5); // sd = (b/(a + 1))^(1/2)
		double[] sds = {sd, sd, sd};
		double[] scaleMeans = {1, 1, 1};
		double[] shapeSds = {shapeIG, shapeIG, shapeIG};
		double[] scaleSds = {scaleIG, scaleIG, scaleIG};
		int order = 2;
		int arOrder = 0;

		AbstractHMM hmm = RENTANIX(order, arOrder, initialStateDist, stateDurScaleFac, ess, means, sds, scaleMeans, shapeSds, scaleSds);

		Sample_2 data = loader.getSample();

		// train HMM
		hmm.train(data);
		System.out.println(hmm);

		// write HMM model to file
		writeStringToFile("/home/user/" + "AR("+arOrder+")-HMM(" + order + ")_Tester.txt", hmm.toXML().toString());
	}


	/**
	 * Method for instantiating an AR(n)-HMM(m).
	 * The hyper-parameters of the distributions of the mean, standard deviation, as well as the prior distribution over the latent states can be specified
	 * given in-depth knowledge of the process.
	 *
	 * @param order the order of the hidden process (m = 1: AR(n)-HMM(1); m > 1: AR(n)-HMM(m))
	 * @param arOrder the order of the autoregressive emissions (n = 0: normal HMM(m))
	 * @param initialStateDist the initial state distribution, estimated from the initial distribution values
	 * @param stateDurScaleFac the ratio of prior expected number of self-transition divided by expected prior number of non-self-transitions
	 * @param ess the equivalent sample size (e.g., ess = 3*3 for 9 independent transition probabilities)
	 * @param means the expected values of the Normal distributions for each state (loss-state, normal-state, gain-state)
	 * @param sds the expected standard deviation of the Normal distributions for each state
	 * @param scaleMeans the scale of the Normal distributions for each state (often set to 1)
	 * @param shapeSds the shape of the inverse Gamma distributions from which the variance of an autoregressive Normal distribution is drawn
	 * @param scaleSds the scale of the inverse Gamma distributions from which the variance of an autoregressive Normal distribution is drawn
	 * @return the HMM
	 * @throws Exception en error occurred
	 */
	private static AbstractHMM RENTANIX(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double ess, double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {

		int states = 3; //Number of latent states
		String[] stateLabels = {"'-'", "'='", "'+'"};

		// beginning with the initial transition elements
		int[] children = new int[states];
		for (int i=0; i<states; i++) {
			children[i] = i;
		}

		ArrayList<BasicTransitionElement> list =  new ArrayList<>();
		//add Plugins
		double[] hyperparameters = new double[states];
		double proportionESS = ess / states;
		Arrays.fill(hyperparameters, proportionESS);
		//add initial distribution: real initial distribution of K states
		list.add( new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters) );

		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);

		// the state indices
		int[] stateIndices = {0,1,2};

		for(int i = 1; i <= order; i++) {
			proportionESS = ess / states;
			double[] hyperparametersTrans = new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS);
			// add the higher order transition elements

			addTransitionsRENTANIX(stateIndices, proportionESS, i, initialTransitionMatrix, hyperparametersTrans, list);
		}

		//initializes null matrix for emission
		Emission[] emission = new Emission[states];

		//For each state we learn its emission
		for (int e=0; e<emission.length; e++){
			emission[e] = new AutoregressiveGaussianEmission(means[e], sds[e], arOrder, scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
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
	 * Method for adding the transitions of a given context length for a higher-order AR(n)-HMM(m).
	 * One transition element is added for each of the K^o contexts [K = number of latent states]
	 *
	 * @param states all the states of the order 0 process
	 * @param ess the equivalent sample size (meta parameter as a means for regularization)
	 * @param o the length of the context
	 * @param initialTransitionMatrix the initial transition matrix
	 * @param hyperParameters the hyper-parameters
	 * @param list the list of transition elements
	 */
	private static void addTransitionsRENTANIX(int[] states, double ess, int o, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list) {
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);

		Arrays.fill(context, states.length);
		it.setBounds(context);

		do{
			for (int i = 0; i < context.length; i++){
				context[i] = it.discreteValAt(i);
			}
			list.add(new BasicTransitionElement(context, states, initialTransitionMatrix[context[o-1]], hyperParameters));

		} while(it.next());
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
