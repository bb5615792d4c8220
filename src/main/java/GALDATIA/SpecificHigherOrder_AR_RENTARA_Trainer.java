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

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Trains DSHMMs of higher order with AR emission.
 *
 */
public class SpecificHigherOrder_AR_RENTARA_Trainer {
	
	//Annotation used for RENTARA training
	private static final String ANNOT = "TC";
	
	public static void main(String[] args) throws Exception {
		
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
		//Save model on cluster or locally
		boolean cluster = Boolean.parseBoolean(args[0]);
		
		//Tested scaling factors of the selected study
		String[] scalingFactors = null;
		if(args[1].equals("1")){
			scalingFactors = new String[]{"1.1", "1.2"};
		}
		else if(args[1].equals("2")){
			scalingFactors = new String[]{"1.3", "1.4"};
		}
		else if(args[1].equals("3")){
			scalingFactors = new String[]{"1.5", "1.6"};
		}
		else if(args[1].equals("4")){
			scalingFactors = new String[]{"1.7", "1.8"};
		}
		else if(args[1].equals("5")){
			scalingFactors = new String[]{"1.9", "2.0"};
		}
		
		//Model order
		int modelOrder = Integer.parseInt(args[2]);
		
		//Paths
		String dataPath = "/home/user/dataSets/BreastCancer/";
		String modelPath = "/home/user/";
		String outputPath = "/home/user/";
		
		if(cluster){
			dataPath = "/home/user/home_pdw-16/BreastCancerValidation/DataSets/";
			modelPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/HigherOrderModels/AR-RENTARA/AR-RENTARA_" + modelOrder + "/";
			outputPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/Output/";
		}
		
		//Data used for training with all features in their entirety
		String dataFile = dataPath + "breastCancerGeneExpressionData.csv";		
		DataLoader loader = new DataLoader(dataFile, false);
		
		//Maximal autoregressive order
		int maxArOrder = 5;
		
		
		//Number of scaling factors
		int numberOfScalingFactors = scalingFactors.length;
		
		//Distance threshold
		//Start at 10kb
		int initialDistanceThreshold = 10000;
		//End at 1000kb
		int maximalDistanceThreshold = 1000000;
		//Step size
		int distanceStep = 10000;
		
		//Offset
		int initialScaleStartPos = 0;
		
		//Print header for progress file
		boolean append = false;
			
		for(int arOrder=0; arOrder<=maxArOrder; arOrder++){
		
			//First check whether startModel exists
			//Load last state for specific model
			//If model already stored: use last scale and distance parameters 
			String[] rescue = getStartModel(outputPath + "AR_" + arOrder + "-RENTARA_" + modelOrder + "_TrainingProgress_Study_" + args[1] + ".txt");
			
			
			//Reset in any case
			initialDistanceThreshold = 10000;
			initialScaleStartPos = 0;
			
			append = false;
				
			if(rescue != null){
				
				//Progress file exists: append without header
				append = true;
					
				initialDistanceThreshold = Integer.parseInt(rescue[1]);
				//Find scale position
				for(int u=0; u<scalingFactors.length; u++){
					if(rescue[0].equals(scalingFactors[u])){
						initialScaleStartPos = u+1; // use f + 1 if successfully trained
						break;
					}
				}
					
				System.out.println("Rescue:\t" + rescue[0] + "\t" + rescue[1]);
			}
			
			//Test range of allowed distances
				for (int b = initialDistanceThreshold; b <= maximalDistanceThreshold; b += distanceStep) {
	
					Sample_2 data = loader.getSample_DistanceThreshold(b);
					
					//Select specific initial scaling factor for current b
					for(int s=initialScaleStartPos; s<numberOfScalingFactors; s++){
						
						//Selected scaling factor
						double f = Double.parseDouble(scalingFactors[s]);
						
						System.out.println("AR(" + arOrder + ")-RENTARA("+ modelOrder + "): b = " + b + "\tf = " + scalingFactors[s]);
							
						AbstractHMM hmm = ARDSHMM(modelOrder, arOrder, initialStateDist, stateDurScaleFac, f, ess, means, sds, scaleMeans, shapeSds, scaleSds);
						
						//Train model with fixed b and all features
						hmm.train(data);
						
						//Save trained DSHMMs
						writeStringToFile(modelPath + "AR_" + arOrder + "-RENTARA_" + modelOrder + "_b_=_" + b + "_f_=_" + scalingFactors[s]+ ".txt", hmm.toXML().toString());
						
						//Write header later on if required
						String dummy = null;
						
						//Save progress in file
						if(!append){
							dummy = "Scale\tDistance\n";
							dummy += scalingFactors[s] + "\t" + b + "\n";
							//Write header to file
							writeStringToFile(outputPath + "AR_" + arOrder + "-RENTARA_" + modelOrder + "_TrainingProgress_Study_" + args[1] + ".txt", dummy);
													
							//Next time: use extension-version
							append = true;
						}
						//Save progress in file (current scaling factor and threshold update)
						else{			
							//Use f + 1 for new factor in case of successful training
							writeStringToFileExtended(outputPath + "AR_" + arOrder + "-RENTARA_" + modelOrder + "_TrainingProgress_Study_" + args[1] + ".txt", scalingFactors[s] + "\t" + b + "\n" , append);
						}
					}
					
					//Later thresholds start with the first scaling factor
					initialScaleStartPos = 0;
				}
			}
		}
	
	/**
	 * Creates raw Gaussian AR(AR_ORDER)-RENTARA(ORDER) model.
	 * 
	 * @param order The order of the model
	 * @param arOrder The autoregressive order of the emission distribution 
	 * @param initialStateDist The initial state distribution
	 * @param stateDurScaleFac The off-state hyperparameter scaling factor
	 * @param scaleFactor The scaling factor
	 * @param ess The ESS
	 * @param means The mus parameter
	 * @param sds The sigmas
	 * @param scaleMeans The means for tau parameter
	 * @param shapeSds The alphas
	 * @param scaleSds The betas
	 * 
	 * 
	 * @return The requested distance-based model 
	 * 
	 * @throws Exception
	 */
	private static AbstractHMM ARDSHMM(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double scaleFactor, double ess, double[] means, 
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
			
			//Add RENTARA elements up to order
			addTransitionsGALDATIA(nextStates, proportionESS, o, initialTransitionMatrix, scaleFactor, list);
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
	
	private static void addTransitionsGALDATIA(int[] states, double ess, int o, double[][] initialTransitionMatrix, double scaleFactor, AbstractList<BasicTransitionElement> list){
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		Arrays.fill(context, states.length);
		it.setBounds(context);
		
		do{
			for (int i = 0; i < context.length; i++) {
				context[i] = it.discreteValAt(i);
			}
			list.add(new DistanceBasedScaledTransitionElement(context, states, initialTransitionMatrix[context[o - 1]], ess, scaleFactor, ANNOT));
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
			throw e;
		}
		writer.write(data);
		writer.close();
	}
	
	/**
	 * Reads the last line of the given training progress file. Returns null if the file does not exist.
	 * 
	 * @param file Training progress file for the given model order
	 * 
	 * @return Array with used parameters for last model update. First entry is the last scaling factor, second the last distance threshold.
	 * 
	 * @throws IOException
	 * 
	 */
	private static String[] getStartModel(String file) throws IOException {

		BufferedReader loader = null;
				
		try {
			loader = new BufferedReader(new FileReader(file));

			String lastLine = loader.readLine();

			String line = null;

			while ((line = loader.readLine()) != null) {
				lastLine = line;
			}
			if (lastLine == null) {
				return null;
			}
			return lastLine.split("\t");
		} 
		catch(FileNotFoundException e){
			//No previous progress found -> Return null
			return null;
		}	
		finally {
			if (loader != null) {
				loader.close();
			}
		}
	}
	
}
