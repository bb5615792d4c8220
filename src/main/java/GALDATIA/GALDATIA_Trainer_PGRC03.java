/*
 * Trains a grid of three-state higher-order HMMs with Gaussian emissions and distance-scaled
 * transitions, one model for each pair of distance threshold and scaling factor. main loads the
 * expression data once and draws one sample per threshold. For each scaling factor it asks
 * GALDATIA_Gaussian for a new untrained model, whose transition elements addTransitionsGALDATIA
 * fills in for every context up to the model order. Each trained model is saved as XML in its own
 * file, and a (factor, threshold) line is then added to a progress file, so an interrupted run
 * shows which pairs finished.
 */
package GALDATIA;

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

import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Training of high-order DSHMMs with Gaussian kernel in Emission gathering
 * distance thresholds
 */
public class GALDATIA_Trainer_PGRC03 {
	
	//annotation tag
	private static final String ANNOT = "TC";
	
	/**
	 * Training of high-order DSHMMs with Gaussian kernel in Emission gathering
	 * distance thresholds
	 * 
	 * @param args: 0. cluster
	 * 				1. (1,2,3) scale factors study
	 * 				2. maximal model order 
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception{
		// Index 0, 1 and 2 of each array belong to the states labelled '-', '=' and '+' in
		// GALDATIA_Gaussian, so the Gaussian means are -2, 0 and 2 in that order.
		double[] initialStateDist = new double[]{0.1, 0.8, 0.1};
		double stateDurScaleFac = 0.05;
		double ess = 9;
		double[] means = new double[]{-2, 0, 2};
		double[] sds = new double[]{0.3, 0.5, 0.3};
		double[] scaleMeans = new double[]{15000, 1000, 15000};
		double[] shapeSds = new double[]{10, 10, 10};
		double[] scaleSds = new double[]{0.0001, 0.0001, 0.0001};
		
		boolean cluster = Boolean.parseBoolean(args[0]);
		String[] scalingFactors = null;
		// Scaling factors stay strings so that file names use the text as given; each one is
		// parsed to a double only when its model is built.
		if(args[1].equals("1"))//1st study
			scalingFactors = new String[]{"1.1","1.2","1.3"};
		else if(args[1].equals("2"))//2nd study
			scalingFactors = new String[]{"1.4","1.5","1.6"};
		else if(args[1].equals("3"))//3rd study
			scalingFactors = new String[]{"1.7","1.8","1.9","2.0"};
		
		
		
		// The order appears in the cluster modelPath and in every output file name, so runs of
		// different orders write to separate files.
		int modelOrder = Integer.parseInt(args[2]);
		
		String dataPath = "/home/user/dataSets/BreastCancer/";
		String modelPath = "/home/user/";
		String outputPath = "/home/user/";
		if(cluster){
			dataPath = "/home/user/home_pdw-16/BreastCancerValidation/DataSets/";
			modelPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/HigherOrderModels/GALDATIA_"
					+modelOrder+"/";
			outputPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/Output/";
		}
		
		String dataFile = dataPath+"breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile,false);
		
		int numberOfScalingFactors = scalingFactors.length;
		
		// Thresholds run from 10000 to 1000000 in steps of 10000, which gives 100 values; study 1
		// therefore trains 3 × 100 = 300 models, and study 3 trains 400.
		int initialDistanceThreshold = 10000;
		int maximalDistanceThreshold = 1000000;
		int distanceStep = 10000;
		
		// append is false only for the first model of the whole run. That write creates or
		// truncates the progress file and adds the header line, and every later pair is appended
		// below it.
		boolean append = false;		
		for(int b=initialDistanceThreshold;b<=maximalDistanceThreshold;b+=distanceStep){
			Sample_2 data = loader.getSample_DistanceThreshold(b);
			
			for(int s=0;s<numberOfScalingFactors;s++){
				
				System.out.println("RENTARA: b = "+b+"\tf = "+scalingFactors[s]);
				
				double f = Double.parseDouble(scalingFactors[s]);
				
				AbstractHMM hmm = GALDATIA_Gaussian(modelOrder, 
						initialStateDist, stateDurScaleFac, f, ess, means, sds, 
						scaleMeans, shapeSds, scaleSds);
				hmm.train(data);
				
				// For order 2, b = 10000 and f = "1.1", the file is
				// GALDATIA_2_b_=_10000_f_=_1.1.txt, and any existing file of that name is
				// overwritten.
				writeStringToFile(modelPath+"GALDATIA_"+modelOrder+"_b_=_"+b+
						"_f_=_"+scalingFactors[s]+".txt", hmm.toXML().toString());
				
				//write (b,f) pairs progress file
				if(!append){
					String dummy = "Scale\tDistance\n";
					dummy += scalingFactors[s]+"\t"+b+"\n";
					writeStringToFile(outputPath+"GALDATIA_"+modelOrder+
							"_TrainingProgress_Study_"+args[1]+".txt", dummy);
					append = true;
				}else{
					writeStringToFileExtended(outputPath+"GALDATIA_"+modelOrder+
							"_TrainingProgress_Study_"+args[1]+".txt",
							scalingFactors[s]+"\t"+b+"\n", append);
				}
			}
		}
	}
	
	
	
	/**
	 * Builds an untrained three-state model. It has a start-distribution element, one
	 * distance-scaled transition element per context of each length from 1 to order, and one
	 * Gaussian emission per state. Baum-Welch runs from one start and stops when successive
	 * evaluations differ by less than 0.001.
	 */
	private static AbstractHMM GALDATIA_Gaussian(int order, double[] initialStateDist,
			double stateDurScaleFac, double scaleFactor, double ess, double[] means,
			double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) 
			throws Exception{
		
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
		// ess is split evenly over the three states, so the value 9 gives a hyperparameter of 3
		// per state.
		proportionESS = ess/states;
		Arrays.fill(hyperparameters, proportionESS);
		// The null context marks this element as the start distribution over children 0, 1 and 2.
		list.add(new BasicPluginTransitionElement( 
				null, children, initialStateDist, hyperparameters));
		
		
		
		//set initial matrix
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(
				initialStateDist, stateDurScaleFac);
		
		//set up hyper parameters
		
		int[] nextStates = new int[3];
		nextStates[1] = 1;
		nextStates[2] = 2;
		// With order 0 the loop is skipped and only the start element remains. Otherwise 3^o
		// contexts are added for each o; for example, order 2 gives 1 + 3 + 9 = 13 elements.
		for(o=1;o<=order;o++){
			
			proportionESS = ess/states;
			addTransitionsGALDATIA(nextStates, proportionESS, o, 
					initialTransitionMatrix, scaleFactor, list);
			
		}
		
		
		DifferentiableEmission[] emission = new DifferentiableEmission[states];
		for(e=0;e<emission.length;e++){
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
		
		return new HigherOrderHMM(p, name, emIdx, strand, emission, 
				list.toArray(new BasicTransitionElement[0]));
	}
	
	
	/**
	 * Adds one element for every context of length o, and each element starts from the row of
	 * initialTransitionMatrix chosen by the last entry of its context; for o = 2, context (0, 2)
	 * takes row 2.
	 */
	private static void addTransitionsGALDATIA(int[] states, double ess, 
			int o, double[][] initialTransitionMatrix, double scaleFactor,
			AbstractList<BasicTransitionElement> list) {
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		// Every bound equals the number of states, so the iterator covers all 3^o combinations of
		// 0, 1 and 2.
		Arrays.fill(context, states.length);
		it.setBounds(context);

		// The do-while processes the combination the iterator starts on before next() is first
		// called, and the loop ends when next() returns false.
		do {
			for(int i=0;i<context.length;i++){
				context[i] = it.discreteValAt(i);
			}
			list.add(new DistanceBasedScaledTransitionElement( context,
					states, initialTransitionMatrix[context[o-1]],
					ess, scaleFactor, ANNOT));
		} while (it.next());
	}
	
	
	/**
	 * Creates or truncates the file and writes data. If the file cannot be opened, the path is
	 * printed and the exception is rethrown, which stops main.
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
	 * With append set to true the data is added to the end of the file; with false the file's
	 * contents are replaced.
	 */
	private static void writeStringToFileExtended(String file, String data, boolean append) 
			throws IOException{
	    // initialize the writer
		FileWriter writer = null;
	    try {
	      writer = new FileWriter(file, append);
	    } catch (IOException e) {
	      System.out.println("File: "+file+" not created!");
	      throw e;
	    }
	    // write the string
	    writer.write(data);
	    // release all resources
	    writer.close();
	  }
	
}
