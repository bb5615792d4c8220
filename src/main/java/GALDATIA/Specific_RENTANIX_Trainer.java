package GALDATIA;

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
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Trains an AR(x)-HMM of given order and writes the trained model to file.
 *
 */
public class Specific_RENTANIX_Trainer {
	
	public static void main(String[] args) throws Exception{
		
		//Initial state distribution
		double[] initialStateDist = new double[]{0.1, 0.8, 0.1};
		//Off-state hyperparameter scaling factor (0.05)
		double stateDurScaleFac = 0.05;
		//ESS (9.0)
		double ess = 9.0;
		//Emission means {-2.0, 0.0, 2.0}
		double[] means = new double[]{-2.0, 0.0, 2.0};
		//Emission sds {0.3, 0.5, 0.3}
		double[] sds = new double[]{0.3, 0.5, 0.3};
		//Modified values for scale parameter tau : shift (15000.0, 1000.0, 15000.0)
		double[] scaleMeans = new double[]{15000.0, 1000.0, 15000.0};
		//Modified values for shape parameter alpha : shape (10,10,10)
		double[] shapeSds = new double[]{10.0, 10.0, 10.0};
		//Fixed scale parameter beta =0.0001
		double[] scaleSds = new double[]{0.0001, 0.0001, 0.0001};
		
		//Arguments
		//Save and load models on cluster or locally
		boolean cluster = Boolean.parseBoolean(args[0]);
		//AR order of emission
		int arOrder = Integer.parseInt(args[1]);
		//Model order
		int modelOrder = Integer.parseInt(args[2]);
		
		//Paths
		String dataPath = "/home/user/dataSets/BreastCancer/";
		String modelPath = "/home/user/tmp/mue-04_rescue/models/";
		String outputPath = "/home/user/";
		
		if(cluster){
			dataPath = "/home/user/BreastCancer/dataSets/";
			modelPath = "/home/user/BreastCancer/models/";
			outputPath = "/home/user/BreastCancer/output/";
		}
		
		//Data used for training with all features in their entirety
		String dataFile = dataPath + "breastCancerGeneExpressionData.csv";		
		DataLoader loader = new DataLoader(dataFile, false);
		Sample_2 data = loader.getSample();
		
		System.out.println("AR(" + arOrder + ")-HMM(" + modelOrder + ")");
		
		AbstractHMM hmm = RENTANIX(modelOrder, arOrder, initialStateDist, stateDurScaleFac, ess, means, sds, scaleMeans, shapeSds, scaleSds);
						
		//Train model with all features
		hmm.train(data);
						
		//Save trained model
		writeStringToFile(modelPath + "AR-HMM/" + "AR(" + arOrder + ")-HMM(" + modelOrder + ").txt", hmm.toXML().toString());
		
	}
	
	
	/**
	 * Creates raw ordinary HMM of given order.
	 * 
	 * @param order the model order.
	 * @param initialStateDist The initial state distribution
	 * @param stateDurScaleFac The off-state hyperparameter scaling factor
	 * @param ess The ESS
	 * @param means The mus parameter
	 * @param sds The sigmas
	 * @param scaleMeans The means for tau parameter
	 * @param shapeSds The alphas
	 * @param scaleSds The betas
	 * 
	 * @return The requested model.
	 * 
	 * @throws Exception
	 * 
	 */
	private static AbstractHMM HMM(int order, double[] initialStateDist, double stateDurScaleFac, double ess, double[] means, 
			double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {
		
		//number of states
		int states = 3;
		String[] stateLabels = new String[] {"'-'", "'='", "'+'"};
		
		int[] children = new int[states];
		for (int i = 0; i < states; i++) {
			children[i] = i;
		}
		
		// get transition elements
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		// get initial transition elements
		double[] hyperparameters =  new double[states];

		double proportionESS = ess / states; 

		Arrays.fill(hyperparameters, proportionESS);
				
		list.add(new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters));
				
		//Reconstruct initial transition matrix
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
		
		//State indices
		int[] nextStates = new int[]{0,1,2};
		
		// loop over all other orders
		for (int o = 1; o <= order; o++) {
			proportionESS = ess / states; 
			double[] hyperparametersTrans =  new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS);
			addTransitions(nextStates, proportionESS, o, initialTransitionMatrix, hyperparametersTrans, list);
		}
		
		// get emissions
		Emission[] emission = new Emission[states];
		
		for (int e = 0; e < emission.length; e++) {
			emission[e] = new PluginGaussianEmission(means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}
		
		// get names, emissionIdx, strand
		
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		
		for (int e = 0; e < states; e++) {
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}
		
		// get number of starts
		int starts = 1;
		// get termination condition
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(1e-3);
		// get the parameter set
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);
		// get model
		return new HigherOrderHMM(p, name, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]));
	}
	
	/**
	 * Creates raw autoregressive model of given order.
	 * 
	 * @param order the model order.
	 * @param arOrder The autoregressive order of the emission distribution 
	 * @param initialStateDist The initial state distribution
	 * @param stateDurScaleFac The off-state hyperparameter scaling factor
	 * @param ess The ESS
	 * @param means The mus parameter
	 * @param sds The sigmas
	 * @param scaleMeans The means for tau parameter
	 * @param shapeSds The alphas
	 * @param scaleSds The betas
	 * 
	 * 
	 * @return The requested model 
	 * 
	 * @throws Exception
	 */
	private static AbstractHMM RENTANIX(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double ess, double[] means, 
			double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {
		
		//number of states
		int states = 3;
		String[] stateLabels = new String[] {"'-'", "'='", "'+'"};
		
		int[] children = new int[states];
		for (int i = 0; i < states; i++) {
			children[i] = i;
		}
		
		// get transition elements
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		// get initial transition elements
		double[] hyperparameters =  new double[states];

		double proportionESS = ess / states; 

		Arrays.fill(hyperparameters, proportionESS);
				
		list.add(new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters));
				
		//Reconstruct initial transition matrix
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
		
		//State indices
		int[] nextStates = new int[]{0,1,2};
		
		// loop over all other orders
		for (int o = 1; o <= order; o++) {
			proportionESS = ess / states; 
			
			double[] hyperparametersTrans =  new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS);
			addTransitions(nextStates, proportionESS, o, initialTransitionMatrix, hyperparametersTrans, list);
		}
		
		// get emissions
		Emission[] emission = new Emission[states];
		
		for (int e = 0; e < emission.length; e++) {
			emission[e] = new AutoregressiveGaussianEmission(means[e], sds[e], arOrder, scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}
		
		// get names, emissionIdx, strand
		
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		
		for (int e = 0; e < states; e++) {
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}
		
		// get number of starts
		int starts = 1;
		// get termination condition
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(1e-3);
		// get the parameter set
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);
		// get model
		return new HigherOrderHMM(p, name, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]));
	}

	
	private static void addTransitions(int[] states, double ess, int o, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list){
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		Arrays.fill(context, states.length);
		it.setBounds(context);
		
		do{
			for (int i = 0; i < context.length; i++) {
				context[i] = it.discreteValAt(i);
			}
			list.add(new BasicTransitionElement(context, states, initialTransitionMatrix[context[o - 1]], hyperParameters));
		}
		while (it.next());
	}
	
	/**
	 * Writes the given string to the given file.
	 * 
	 * @param file one file
	 * @param data data to be written
	 * 
	 * @throws IOException 
	 */
	private static void writeStringToFile(String file, String data) throws IOException {
		
		FileWriter writer = null;
		try {
			writer = new FileWriter( file );
		}
		catch ( IOException e ) {
			System.out.println( "File: " + file + " not created!" );
			throw e;
		}
		writer.write( data );
		writer.close();
	}
	
	/**
	 * Writes the given string to the given file with possibility to extend the file.
	 * 
	 * @param file one file
	 * @param data data to be written
	 * 
	 * @throws IOException 
	 */
	private static void writeStringToFileExtended(String file, String data, boolean append) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
		}
		catch ( IOException e ) {
			System.out.println( "File: " + file + " not created!" );
		}
		writer.write(data);
		writer.close();
	}
}
