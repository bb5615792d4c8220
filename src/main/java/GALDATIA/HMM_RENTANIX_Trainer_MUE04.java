/*
 * Trains a series of three-state higher-order HMMs on one breast cancer sample. Study 0 uses plain
 * Gaussian emissions, and any other study uses autoregressive Gaussian emissions. main loads the
 * sample once and, for each order combination, asks HMM or RENTANIX for a new model. Both builders
 * create the same start element and the same per-context transition elements through
 * addTransitions, and they differ only in the emission type. Each trained model is written as XML
 * to a file named after its orders.
 */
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
 * Trains higher-order HMMs (study 0) or AR-HMMs (other studies)
 * on breast cancer data.
 */
public class HMM_RENTANIX_Trainer_MUE04 {
	

	/**
	 * Method for training 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception{
		
		// When no arguments are given, the run uses cluster paths and study 1, which means the AR
		// models.
		if(args.length == 0)
			args = new String[]{"true","1"};
		
		int initialModelOrder = 3;
		int initialArOrder = 5;
		// Index 0, 1 and 2 of each array line up with the state labels '-', '=' and '+', so the
		// Gaussian means are -2, 0 and 2.
		double[] initialStateDist = new double[]{0.1, 0.8, 0.1};
		double stateDurScaleFac = 0.05;
		double ess = 9;
		double[] means = new double[]{-2, 0, 2};
		double[] sds = new double[]{0.3, 0.5, 0.3};
		double[] scaleMeans = new double[]{15000, 1000, 15000};
		double[] shapeSds = new double[]{10, 10, 10};
		double[] scaleSds = new double[]{0.0001, 0.0001, 0.0001};
		
		boolean cluster = Boolean.parseBoolean(args[0]);
		int study = Integer.parseInt(args[1]);
		
		String dataPath = "/home/user/dataSets/BreastCancer/";
		String modelPath = "/home/user/tmp/mue-04_rescue/models/";
		String outputPath = "/home/user/";
		if(cluster){
			dataPath = "/home/user/home_pdw-16/BreastCancerValidation/DataSets/";
			modelPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/HigherOrderModels/";
			outputPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/Output/";
		}
		
		//get breast cancer data
		String dataFile = dataPath+"breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile,false);
		// The full sample is used here rather than a distance-threshold sample; it is loaded once
		// and reused by every model.
		Sample_2 data = loader.getSample();
		
		int maxModelOrder = 5;
		
		//Markov models
		if(study == 0){
			// Trains six models, HMM(0) to HMM(5). Order 0 has the start distribution as its only
			// transition element.
			for(int order=0;order<=maxModelOrder;order++){
				System.out.println("HMM("+order+")");
				AbstractHMM hmm = HMM(order, 
						initialStateDist, stateDurScaleFac, ess, means, sds, 
						scaleMeans, shapeSds, scaleSds);
				hmm.train(data);
				// Order 2, for example, is written to modelPath + "HMM/HMM(2).txt"; FileWriter
				// fails if the HMM folder does not exist.
				writeStringToFile(modelPath+
						"HMM/"+"HMM("+order+").txt", hmm.toXML().toString());
			}
		}else{//AR models
			// Both loops stop at maxModelOrder = 5, and the AR order starts at 5. This branch
			// therefore trains only AR order 5 with model orders 3, 4 and 5, which is three
			// models.
			for(int order=initialModelOrder;order<=maxModelOrder;order++){
				for(int arOrder=initialArOrder;arOrder<=maxModelOrder;arOrder++){

					System.out.println("AR("+arOrder+")-HMM("+order+")");	
					
					AbstractHMM hmm = RENTANIX(order, arOrder, initialStateDist, stateDurScaleFac, 
							ess, means, sds, scaleMeans, shapeSds, scaleSds);
					hmm.train(data);
					// For example, AR order 5 with model order 3 is saved as
					// AR-HMM/AR(5)-HMM(3).txt under modelPath.
					writeStringToFile(modelPath+
							"AR-HMM/"+"AR("+arOrder+")-HMM("+order+").txt", hmm.toXML().toString());
				}
			}
		}
	}
	
	
	
	
	/**
	 * Method for creating HMM
	 * 
	 * @param order
	 * @param initialStateDist
	 * @param stateDurScaleFac
	 * @param ess
	 * @param means
	 * @param sds
	 * @param scaleMeans
	 * @param shapeSds
	 * @param scaleSds
	 * @return
	 * @throws Exception
	 */
	private static AbstractHMM HMM(int order, double[] initialStateDist,
			double stateDurScaleFac, double ess, double[] means,
			double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) 
			throws Exception{
		
		// Builds an untrained three-state HMM with plain Gaussian emissions. Its transitions are a
		// start element plus one element per context of each length from 1 to order, and
		// Baum-Welch runs from one start until evaluations change by less than 0.001.
		int i, o, e, starts;
		double proportionESS;
		
		int states = 3;
		final String[] stateLabels = new String[]{"'-'","'='","'+'"};
		
		
		
		//initialize transition parameter arrays
		//starting state distribution
		int[] children = new int[states];
		for(i=0;i<states;i++)
			children[i] = i;
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];
		// ess is split evenly across the three states, so ess = 9 gives 3 per state.
		proportionESS = ess/states;
		Arrays.fill(hyperparameters, proportionESS);
		// The null context makes this the start distribution over children 0, 1 and 2.
		list.add(new BasicPluginTransitionElement( 
				null, children, initialStateDist, hyperparameters));
		
		
		
		//set initial matrix
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(
				initialStateDist, stateDurScaleFac);
		
		//set up hyper parameters
		
		int[] nextStates = new int[3];
		// nextStates becomes {0, 1, 2}, because index 0 keeps Java's default value of 0.
		nextStates[1] = 1;
		nextStates[2] = 2;
		// Each order o adds 3^o contexts; for example, order 3 gives 1 + 3 + 9 + 27 = 40 elements
		// in total.
		for(o=1;o<=order;o++){
			
			
			proportionESS = ess/states;
			
			// A new array filled with ess/3 is made for each order, and the same array is passed
			// to every context element of that order.
			double[] hyperparametersTrans = new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS);
			
			addTransitions(nextStates, proportionESS, o, 
					initialTransitionMatrix, hyperparametersTrans, list);
		}
		
		
		Emission[] emission = new Emission[states];
		for(e=0;e<emission.length;e++){
			// Each state's emission is built from entry e of the five parameter arrays, and the
			// mean is passed twice.
			emission[e] = new PluginGaussianEmission(
					means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}
		
		//initialize em indices etc.
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for(e=0;e<states;e++){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true; //=forward only
		}
		
		starts = 1;
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);
		
		// emIdx maps state e to emission e, and the elements keep the order in which they were
		// added, with the start element first.
		return new HigherOrderHMM(p, name, emIdx, strand, emission, 
				list.toArray(new BasicTransitionElement[0]));
	}
	
	
	/**
	 * Method for creating AR-HMM
	 * 
	 * @param order
	 * @param arOrder
	 * @param initialStateDist
	 * @param stateDurScaleFac
	 * @param ess
	 * @param means
	 * @param sds
	 * @param scaleMeans
	 * @param shapeSds
	 * @param scaleSds
	 * @return
	 * @throws Exception
	 */
	private static AbstractHMM RENTANIX(int order, int arOrder, double[] initialStateDist,
			double stateDurScaleFac, double ess, double[] means,
			double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) 
			throws Exception{
		
		// Builds the model the same way as HMM, except that every state gets an autoregressive
		// Gaussian emission of order arOrder.
		int i, o, e, starts;
		double proportionESS;
		
		int states = 3;
		final String[] stateLabels = new String[]{"'-'","'='","'+'"};
		
		
		
		//initialize transition parameter arrays
		//starting state distribution
		int[] children = new int[states];
		for(i=0;i<states;i++)
			children[i] = i;
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];
		proportionESS = ess/states;
		Arrays.fill(hyperparameters, proportionESS);
		list.add(new BasicPluginTransitionElement( 
				null, children, initialStateDist, hyperparameters));
		
		
		
		//set initial matrix
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(
				initialStateDist, stateDurScaleFac);
		
		//set up hyper parameters
		
		int[] nextStates = new int[3];
		nextStates[1] = 1;
		nextStates[2] = 2;
		for(o=1;o<=order;o++){
			
			
			proportionESS = ess/states;
			
			double[] hyperparametersTrans = new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS);
			
			addTransitions(nextStates, proportionESS, o, 
					initialTransitionMatrix, hyperparametersTrans, list);
		}
		
		
		Emission[] emission = new Emission[states];
		for(e=0;e<emission.length;e++){
			// All three states share the same arOrder; only the mean and spread parameters differ
			// between them.
			emission[e] = new AutoregressiveGaussianEmission(
					means[e], sds[e], arOrder, scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}
		
		//initialize em indices etc.
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for(e=0;e<states;e++){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true; //=forward only
		}
		
		starts = 1;
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);
		
		return new HigherOrderHMM(p, name, emIdx, strand, emission, 
				list.toArray(new BasicTransitionElement[0]));
	}
	
	
	
	/**
	 * Adds a plain transition element for every context of length o over the three states, using
	 * the hyperParameters array supplied by the caller.
	 */
	private static void addTransitions(int[] states, double ess, 
			int o, double[][] initialTransitionMatrix, double[] hyperParameters,
			AbstractList<BasicTransitionElement> list) {
		
		//create array of zeros
		int[] context = new int[o]; 
		SequenceIterator it = new SequenceIterator(o);
		//all numbers outside region, so it iterates over the full set
		Arrays.fill(context, states.length);
		it.setBounds(context);

		// The do-while handles the iterator's starting combination before next() is first called
		// and ends after the last combination.
		do {
			for(int i=0;i<context.length;i++){
				context[i] = it.discreteValAt(i);//update array
			}
			// Each context starts from the matrix row indexed by its last entry; for o = 3,
			// context (1, 1, 0) uses row 0.
			list.add(new BasicTransitionElement( context,
					states, initialTransitionMatrix[context[o-1]], hyperParameters));
		} while (it.next());
	}
	
	
	/**
	 * Creates or truncates the file and writes data. If the file cannot be opened, the path is
	 * printed and the exception is rethrown.
	 */
	private static void writeStringToFile(String file, String data) throws IOException{
	    // initialize the writer
		FileWriter writer = null;
	    try {
	      writer = new FileWriter(file);
	    } catch (IOException e) {
	      System.out.println("File: "+file+" not created!");
	      throw e;
	    }
	    // write the string
	    writer.write(data);
	    // release all resources
	    writer.close();
	  }
	
	
	/**
	 * With append set to true the data is added after the existing contents; with false the file
	 * is replaced.
	 */
	private static void writeStringToFileExtended(String file, String data, boolean append) 
			throws IOException{
	    // initialize the writer
		FileWriter writer = null;
	    try {
	      writer = new FileWriter(file, append);
	    } catch (IOException e) {
	      System.out.println("File: "+file+" not created!");
	    }
	    // write the string
	    writer.write(data);
	    // release all resources
	    writer.close();
	  }
	 
	
}
