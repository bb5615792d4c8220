/*
 * Trains a series of three-state higher-order HMMs with autoregressive Gaussian emissions on one
 * gene expression sample and saves each trained model as XML. main reads the transition order and
 * a starting AR order from the arguments, and derives the emission priors from the loader. For
 * each AR order up to 6 it builds a model with RENTANIX, times its training and writes the model
 * out. RENTANIX and HMM build the same transition layout through addTransitions: a start element,
 * then one element per context of each order. They differ only in the emission class.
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
 * 
 * Training AR-HMM model with Gaussian emission
 *
 */
public class AR_HMM_Trainer {
		
	public static void main(String[] args) throws Exception {
		// args[0] is the transition order given to every model, and args[1] is the first AR order
		// tried. A value above 6 skips the loop, so only an empty timing file is written.
		int modelOrder = Integer.parseInt(args[0]);
		int initialArOrder = Integer.parseInt(args[1]);

		//When running on the cluster the paths are different
		boolean cluster = true;
		
		// When cluster is false the prefixes stay empty, so file names are resolved against the
		// working directory.
		String dataPath = "";
		String modelPath = "";
		String outputPath = "";
		if(cluster){

			dataPath = "/home/user/home_ws-01/BreastCancerValidation/DataSets/";
			modelPath = "/home/user/home_ws-01/DistanceBasedSHMMs/HigherOrderModels_CaseStudy2/";		
			outputPath  = "/home/user/home_ws-01/DistanceBasedSHMMs/Output/";
		}

		String dataFile = dataPath+"breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile,false);

		
		
		//ModelParameter
		double[] initialStateDist = new double[]{0.1,0.8,0.1}; //Pi
		// initialStateDist and stateDurScaleFac seed the initial transition matrix. ess is split
		// evenly over the three states, so 9 / 3 = 3 per hyperparameter.
		double stateDurScaleFac = 0.05;
		double ess = 9.;
		
		///////////////////////////////////////////////////////////////////
		//Specify Parameters according to experimental data:
		//Emission
		double[] means = new double[] {-2.0,0.0,2.0};
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		// sd is sqrt(scale / (shape + 1)), the square root of the inverted-gamma mode. For
		// example, shape 3 and scale 2 give sqrt(0.5) ≈ 0.71, and all three states share it.
		double sd = Math.pow(scaleIG/(shapeIG+1),0.5);
		double[] sds = new double[] {sd,sd,sd};
		double[] scaleMeans = new double[] {1.0,1.0,1.0};
		double[] shapeSds = new double[] {shapeIG,shapeIG,shapeIG};
		double[] scaleSds = new double[] {scaleIG,scaleIG,scaleIG};
		Sample_2 data = loader.getSample();			
		
		int maxModelOrder = 6;
		
		int order = modelOrder;
		StringBuffer trainingTimes = new StringBuffer(1000);
		// One model is built per AR order from initialArOrder to maxModelOrder inclusive, while
		// the transition order stays fixed.
		for(int arOrder = initialArOrder; arOrder<=maxModelOrder; arOrder++){
				System.out.println("AR("+arOrder+")-HMM("+order+")");
				AbstractHMM hmm = RENTANIX(order, arOrder, initialStateDist, stateDurScaleFac, ess, means, sds, scaleMeans, shapeSds, scaleSds);
				// The timestamps bracket only train, so model building and XML writing are
				// excluded. The integer division truncates, so 2500 ms is logged as 2.
				long zstVorher = System.currentTimeMillis();
				hmm.train(data);
				long zstNachher = System.currentTimeMillis();
				// Each model gets its own file named by both orders, e.g. AR(2)-HMM(1).txt, and a
				// rerun overwrites it.
				writeStringToFile(modelPath+"AR-HMM/"+"AR("+arOrder+")-HMM("+order+")"+".txt", hmm.toXML().toString());	
				trainingTimes.append("AR("+arOrder+")-HMM("+order+")"+"\t"+(zstNachher-zstVorher)/1000+"\n");
		
		}		
		// Timing rows build up in memory and are written only after the loop, so a failure during
		// training leaves no timing file.
		writeStringToFile(modelPath+"AR-HMM/"+"AR-HMM("+order+")"+"_TrainingTimesInSec.txt", trainingTimes.toString());	

	}
	
	/**
	 * Builds the same transition structure as RENTANIX, but uses PluginGaussianEmission, which
	 * takes no AR order.
	 */
	private static AbstractHMM HMM(int order, double[] initialStateDist, double stateDurScaleFac, double ess, 
			double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception{

			int states = 3;
			String[] stateLabels = {"'-'", "'='" , "'+'"};	
			//Initial States
			int[] children = new int[states];
			for(int i=0;i<states;i++)children[i]=i; 
			
			ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
			double[] hyperparameters = new double[states];
			// With ess 9, each of the three start hyperparameters is 3.
			double proportionESS = ess/(double)states;
			Arrays.fill(hyperparameters,proportionESS);
			// The element with a null context carries initialStateDist and is listed before every
			// order-o element.
			list.add(new BasicPluginTransitionElement(null,children,initialStateDist,hyperparameters));
			
			double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
			int[] stateIndices = new int[]{0,1,2};
			int[] nextStates = stateIndices;
			// Adds elements for every order from 1 to order, so an order-2 model holds one-state
			// and two-state contexts besides the start element.
			for(int o=1;o<=order;o++){
				double[] hyperparametersTrans = new double[states];		
				proportionESS = ess/(double)states;
				Arrays.fill(hyperparametersTrans,proportionESS);
				addTransitions(nextStates,proportionESS,o, initialTransitionMatrix, hyperparametersTrans, list);
			}
			
			
			//Emission:
			Emission[] emission = new Emission[states];
			for(int e=0;e<emission.length;e++){
				// means[e] is passed twice: once as the starting mean and again further along,
				// next to scaleMeans[e].
				emission[e] = new PluginGaussianEmission(means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
			}			
			
			String[] name = new String[states];
			int[] emIdx = new int[states];
			boolean[] strand = new boolean[states];
			
			for(int e = 0; e<states;e++){
				name[e] = stateLabels[e];
				emIdx[e] = e;
				strand[e] = true;
			}
			//Set Training-Params
			int starts = 1;
			// Baum-Welch runs from a single start and stops once successive evaluations differ by
			// less than 0.001.
			AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
			HMMTrainingParameterSet p = new BaumWelchParameterSet(starts,tc);	
			
			// emIdx maps state e to emission e, and strand is true for each state.
			return new HigherOrderHMM(p, name,emIdx,strand, emission, list.toArray(new BasicTransitionElement[0]));
		
			
	}
	
	/**
	 * Matches HMM, except that each state gets an AutoregressiveGaussianEmission of order arOrder.
	 */
	private static AbstractHMM RENTANIX(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double ess, 
					double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception{

					int states = 3;
					String[] stateLabels = {"'-'", "'='" , "'+'"};	
					//Initial States
					int[] children = new int[states];
					for(int i=0;i<states;i++)children[i]=i; 
					
					ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
					double[] hyperparameters = new double[states];
					double proportionESS = ess/(double)states;
					Arrays.fill(hyperparameters,proportionESS);
					list.add(new BasicPluginTransitionElement(null,children,initialStateDist,hyperparameters));
					
					double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
					int[] stateIndices = new int[]{0,1,2};
					int[] nextStates = stateIndices;
					for(int o=1;o<=order;o++){
						proportionESS = ess/(double)states;
						double[] hyperparametersTrans = new double[states];	
						Arrays.fill(hyperparametersTrans,proportionESS);
						addTransitions(nextStates,proportionESS,o, initialTransitionMatrix, hyperparametersTrans, list);
					}
					
					
					//Emission:
					Emission[] emission = new Emission[states];
					for(int e=0;e<emission.length;e++){
						emission[e]  = new AutoregressiveGaussianEmission(means[e], sds[e], arOrder, scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
					}			
					
					String[] name = new String[states];
					int[] emIdx = new int[states];
					boolean[] strand = new boolean[states];
					
					for(int e = 0; e<states;e++){
						name[e] = stateLabels[e];
						emIdx[e] = e;
						strand[e] = true;
					}
					//Set Training-Params
					int starts = 1;
					AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
					HMMTrainingParameterSet p = new BaumWelchParameterSet(starts,tc);	
					
					return new HigherOrderHMM(p, name,emIdx,strand, emission, list.toArray(new BasicTransitionElement[0]));
				
					
	}
	
	
	/**
	 * Appends one BasicTransitionElement per context of length o that SequenceIterator yields. The
	 * initialTransitionMatrix row is picked by the last context entry, so any context ending in
	 * state 1 starts from row 1 whatever precedes it.
	 */
	private static void addTransitions(int[] states, double ess, int o,double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list) {
		// add transitions of one order
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		// The array is filled with states.length to set the iterator's bound for each position,
		// then reused as the buffer for each yielded context.
		Arrays.fill(context, states.length);
		it.setBounds(context);
		// The do-while form adds the iterator's first context before next() is called.
		do{

			for(int i = 0;i<context.length;i++){
				context[i] = it.discreteValAt(i);
			}
			
			list.add(new BasicTransitionElement(context, states, initialTransitionMatrix[context[o-1]],hyperParameters));
		}while(it.next());
	}
	

	
	/**
	 * Truncates the file and writes data. If the file cannot be opened, the path is printed and
	 * the exception rethrown.
	 */
	private static void writeStringToFile(String file, String data) throws IOException{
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
	
	/**
	 * When append is true, the FileWriter adds data to the end of an existing file instead of
	 * truncating it.
	 */
	private static void writeStringToFileExtended(String file, String data, boolean append) throws IOException{
		FileWriter writer = null;
		try {
			writer = new FileWriter(file,append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
		}
		writer.write(data);
		writer.close();
	}	
	
	
	
	
}
