/*
 * Grid-trains three-state higher-order HMMs whose transitions are
 * DistanceBasedScaledTransitionElement instances and whose emissions are autoregressive Gaussian.
 * main sweeps distance thresholds, the scaling factors of one chosen group and AR orders 0 to 5.
 * For each combination it loads the sample for the threshold, builds a model with ARDSHMM, trains
 * it, writes it as XML and records a progress row per AR order. ARDSHMM lays out the transitions
 * through addTransitionsGALDATIA, which hands the scaling factor and ANNOT to every element.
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
 * 
 * This class is used for training an GALDATIA with extended emissions.
 * 
 *
 */

public class AR_RENTARA_Trainer_MUE04 {
	

	
	/**
	 * Passed unchanged to every distance-scaled transition element.
	 */
	private static final String ANNOT = "TC";

	public static void main(String[] args) throws Exception {
		
		//ModelParameter
		double[] initialStateDist = new double[]{0.1,0.8,0.1}; //Pi
		double stateDurScaleFac = 0.05;
		double ess = 9.;
		
		//Emission parameters
		double[] means = new double[] {-2.0,0.0,2.0};
		// These are fixed priors; nothing here is derived from the loaded data.
		double[] sds = new double[] {0.3,0.5,0.3};
		double[] scaleMeans = new double[] {15000,1000.0,15000};
		double[] shapeSds = new double[] {10,10,10};
		double[] scaleSds = {0.0001,0.0001,0.0001};
		
		
		//When running on the cluster the paths are different
		boolean cluster = Boolean.parseBoolean(args[0]);
		
		// args[0] selects the cluster paths, and args[1] selects the scaling-factor group and also
		// tags the progress file names. args[1] must be "1", "2" or "3", otherwise scalingFactors
		// stays null and reading its length fails.
		String[] scalingFactors = null;
		if(args[1].equals("1")){
			scalingFactors = new String[]{"1.1", "1.2", "1.3"};
		}else if(args[1].equals("2")){
			scalingFactors = new String[]{"1.4", "1.5", "1.6"};
		}else if(args[1].equals("3")){
			scalingFactors = new String[]{"1.7", "1.8", "1.9", "2.0"};
		}		
		
		// args[2] is the transition order; in cluster mode it also names the model folder.
		int modelOrder = Integer.parseInt(args[2]);
		
		String dataPath = "/home/user/dataSets/BreastCancer/";
		String modelPath = "/home/user/";
		String outputPath = "/home/user/";
		if(cluster){
			dataPath = "/home/user/BreastCancer/dataSets/";
			modelPath = "/home/user/BreastCancer/models/AR-RENTARA/AR-RENTARA_"+modelOrder+"/";		
			outputPath  = "/home/user/BreastCancer/output/";
		}

		String dataFile = dataPath+"breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile,false);
		
		
		

		int maxArOrder = 5;
		
		int numberOfScalingFactors = scalingFactors.length;
		
		int initialDistanceThreshold = 10000;
		int maximalDistanceThreshold = 1000000;
		
		int distanceStep = 10000;
		boolean append = false;
		
		// b runs 10000, 20000, … 1000000, which is 100 thresholds. With group 1's three factors
		// and AR orders 0..5, that makes 100 × 3 × 6 = 1800 trainings.
		for(int b = initialDistanceThreshold; b <= maximalDistanceThreshold; b+=distanceStep){
			// The sample is loaded once per threshold and shared by every factor and AR order at
			// that threshold.
			Sample_2 data = loader.getSample_DistanceThreshold(b);
			for(int s = 0; s<numberOfScalingFactors; s++){
				// The factor string goes into file names and progress rows, while the parsed value
				// goes into the model.
				double f = Double.parseDouble(scalingFactors[s]);
				for(int arOrder = 0; arOrder<=maxArOrder; arOrder++){
					System.out.println("AR("+arOrder+")-RENTARA("+modelOrder+"): b = "+b+"\t"+"f = "+scalingFactors[s]);
					AbstractHMM hmm = ARDSHMM(modelOrder, arOrder, initialStateDist, stateDurScaleFac, f, ess, means, sds, scaleMeans, shapeSds, scaleSds);
					hmm.train(data);
					writeStringToFile(modelPath+"AR_"+arOrder+"-RENTARA_"+modelOrder+"_b_="+"_"+b+"_f_="+"_"+scalingFactors[s]+".txt", hmm.toXML().toString());
					// Only the first threshold with the first factor reaches this branch, once per
					// AR order. Each AR order's progress file therefore starts fresh with a
					// header, e.g. "Scale Distance" then "1.1 10000" for group 1.
					if(b == initialDistanceThreshold && s == 0){
						String dummy = "Scale"+"\t"+"Distance"+"\n";
						dummy += scalingFactors[s]+"\t"+b+"\n";
						writeStringToFile(outputPath+"AR_"+arOrder+"-RENTARA_"+modelOrder+"_TrainingProgress_"+"Study_"+args[1]+".txt", dummy);
						// From here on, rows are added to the end of each progress file.
						append = true;
					}else{
						writeStringToFileExtended(outputPath+"AR_"+arOrder+"-RENTARA_"+modelOrder+"_TrainingProgress_"+"Study_"+args[1]+".txt", scalingFactors[s]+"\t"+b+"\n", append);
					}
					
				}					
			}
		}
	}
	
	
	/**
	 * Builds a start element seeded with initialStateDist (3 per hyperparameter at ess 9). It then
	 * adds one distance-scaled element per context of each order, and one AR Gaussian emission of
	 * order arOrder per state.
	 */
	private static AbstractHMM ARDSHMM(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double scaleFactor, double ess, 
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
				// proportionESS (3 at ess 9) is passed straight to each element rather than as a
				// hyperparameter array.
				addTransitionsGALDATIA(nextStates,proportionESS,o, initialTransitionMatrix, scaleFactor, list);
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
			// One Baum-Welch start, ending once successive evaluations differ by less than 0.001.
			AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
			HMMTrainingParameterSet p = new BaumWelchParameterSet(starts,tc);	
			
			return new HigherOrderHMM(p, name,emIdx,strand, emission, list.toArray(new BasicTransitionElement[0]));
		
			
	}

	/**
	 * Enumerates contexts of length o with bound states.length per position, and takes the start
	 * row from the last context state. ess, scaleFactor and ANNOT are the same for every element.
	 */
	private static void addTransitionsGALDATIA(int[] states, double ess, int o,double[][] initialTransitionMatrix, double scaleFactor, AbstractList<BasicTransitionElement> list) {
		// add transitions of one order
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		Arrays.fill(context, states.length);
		it.setBounds(context);
		do{

			for(int i = 0;i<context.length;i++){
				context[i] = it.discreteValAt(i);
			}
			list.add(new DistanceBasedScaledTransitionElement(context, states, initialTransitionMatrix [context[o-1]], ess, scaleFactor, ANNOT));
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
	 * Works like writeStringToFile, but when append is true it adds to the end of an existing
	 * file.
	 */
	private static void writeStringToFileExtended(String file, String data, boolean append) throws IOException{
		FileWriter writer = null;
		try {
			writer = new FileWriter(file,append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		writer.write(data);
		writer.close();
	}	
	
	


	
	

}
