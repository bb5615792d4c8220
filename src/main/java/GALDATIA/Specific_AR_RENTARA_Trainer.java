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
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition;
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
 * This class trains a AR_r-(H)RENTARA for specific distance thresholds and specific scaling factors.
 */
public class Specific_AR_RENTARA_Trainer {

	private static final String ANNOT = "TC";

	public static void main(String[] args) throws Exception {

		//Define some initial parameters:
		double[] initialStateDist = new double[] {0.1,0.8,0.1}; //Initial state distribution (default: 0.1,0.8,0.1)
		double stateDurScaleFac = 0.05; // Scaling factor for the state durations (default: 0.05)
		double ess = 9; //equivalent sample size of the first prior distribution (i.e. the initial state distribution) (default: ess = 9)
		double[] means = new double[] {-2, 0, 2}; //Means of the Gaussians for the three states
		double[] sds = new double[] {0.3, 0.5, 0.3}; //Standard deviations of the Gaussians for the three states
		double[] scaleMeans = new double[] {15000,1000,15000}; // Means for the scales of the Gamma priors on the inverse variances
		double[] shapeSds = new double[] {10,10,10}; // Standard deviations for the shapes of the Gamma priors on the inverse variances
		double[] scaleSds = new double[] {0.0001,0.0001,0.0001}; // Standard deviations for the rates of the Gamma priors on the inverse variances
		
		//Acquire the arguments (three):
		boolean cluster = Boolean.parseBoolean(args[0]);
		String[] scalingFactors = null;
		if(args[1].equals("1")){
			scalingFactors = new String[] {"1.1","1.2","1.3"};
		}else if(args[1].equals("2")){
			scalingFactors = new String[] {"1.4","1.5","1.6"};
		}else if(args[1].equals("3")){
			scalingFactors = new String[] {"1.7","1.8","1.9","2.0"};
		}
		int modelOrder = Integer.parseInt(args[2]);
		
		String dataPath = "/home/researcher/dataSets/BreastCancer/";
		String modelPath = "/home/researcher/";
		String outputPath = "/home/researcher/";
		if (cluster) {
			dataPath = "/home/researcher/home_pdw-16/BreastCancerValidation/DataSets/";
			modelPath = "/home/researcher/home_pdw-16/DistanceBasedSHMMs/HigherOrderModels/AR-RENTARA/AR-RENTARA_"+modelOrder+"/";
			outputPath = "/home/researcher/home_pdw-16/DistanceBasedSHMMs/Output/";
		}
		String dataFile = dataPath + "breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile, false);
		
		int maxArOrder = 5;
		int numberOfScalingFactors = scalingFactors.length;
		
		int initialDistanceThreshold = 10000;
		int maximalDistanceThreshold = 1000000;
		int distanceStep = 10000;
		int initialScaleStartPos = 0;
		boolean append = false;
		
		for (int arOrder = 0; arOrder <= maxArOrder; arOrder++) {

			//Check if the training process has already been started and where it stopped, and if yes: Continue the training
			//Load the rescue point
			String[] rescue = getStartModel(outputPath + "AR_"+arOrder+"-RENTARA_"+modelOrder+"_TrainingProgress_Study_"+args[1]+".txt");
			//Set default val
			initialDistanceThreshold = 10000;
			initialScaleStartPos = 0;
			append = false;
			//Check if there is a rescue point
			if (rescue != null) {
				append = true;
				initialDistanceThreshold = Integer.parseInt(rescue[1]);
				//Now initialise the start position for the iteration over scaling factors 
				//Iterate
				for (int u = 0; u < scalingFactors.length; u++) {
					if (rescue[0].equals(scalingFactors[u])) {
						initialScaleStartPos = u+1;
						break;
					}
				}
				System.out.println("Rescue:\t" + rescue[0] + "\t" + rescue[1]);
			}


			//Iterate over distance thresholds:
			for (int b = initialDistanceThreshold; b <= maximalDistanceThreshold; b += distanceStep) {

				
				//Get data sequences:
				Sample_2 data = loader.getSample_DistanceThreshold(b);

				//Iterate over scaling factors:
				for (int s = initialScaleStartPos; s < numberOfScalingFactors; s++) {

					//Get the current scaling factor:
					double f = Double.parseDouble(scalingFactors[s]);

					System.out.println("AR(" + arOrder + ")-RENTARA(" + modelOrder + "): b = " + b + "\tf = " + scalingFactors[s]);

					//Initialize model:
					AbstractHMM hmm = ARDSHMM(modelOrder, arOrder, initialStateDist, stateDurScaleFac, f, ess, means, sds, scaleMeans, shapeSds, scaleSds); 


					//Train model:
					hmm.train(data);

					//Write model to XML file:
					writeStringToFile(modelPath + "AR_"+arOrder+"-RENTARA_"+modelOrder+"_b_=_"+b+"_f_=_"+scalingFactors[s]+".txt",hmm.toXML().toString());
					if (!append) {
						//Write table label:
						String dummy = "Scale\tDistance\n";
						//Write first factor and distance:
						dummy = dummy + scalingFactors[s] + "\t" + b + "\n";
						//Write this to the file:
						writeStringToFile(outputPath + "AR_"+arOrder+"-RENTARA_"+modelOrder+"_TrainingProgress_Study_"+args[1]+".txt",dummy);
						append = true; //For the next run we want to append to the file
					} else {
						writeStringToFileExtended(outputPath + "AR_"+arOrder+"-RENTARA_"+modelOrder+"_TrainingProgress_Study_"+args[1]+".txt",scalingFactors[s] + "\t" + b + "\n",append);
					}



				}

				//Later distance thresholds start with the first scaling factor again:
				initialScaleStartPos = 0;

			}

		}

	}	


	//Initializes an autoregressive distance based HMM of the given order for the breast cancer gene expression data
	private static AbstractHMM ARDSHMM(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double scaleFactor, double ess, double[] means, double[] sds,double[] scaleMeans, double[] shapeSds, double[] scaleSds)throws Exception{


		//HMM parameters:
		int states = 3;
		String[] stateLabels = new String[] {"'-'","'='","'+'"};
		int[] children = new int[states];
		for(int i = 0 ; i < states; i++)
			children[i] = i;
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();

		//Add the prior on start probabilities:
		double[] hyperparameters = new double[states]; //Hyperparameters for the Dirichlet prior (equivalent sample size and initial start probabilities)

		double proportionESS = ess/(double)states;
		Arrays.fill(hyperparameters, proportionESS);
		list.add(new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters));


		//Add transitions for histories of length 1 up to the model order:
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
		int[] nextStates = {0, 1, 2};

		for(int o = 1; o <= order; o++){

			proportionESS = ess / (double) states;

			addTransitionsGALDATIA(nextStates, proportionESS, o, initialTransitionMatrix,scaleFactor,list); //ADSHMM

		}



		//Emission
		Emission[] emission = new Emission[states];
		for (int e = 0; e < emission.length; e++) {
			emission[e] = new AutoregressiveGaussianEmission(means[e], sds[e], arOrder, scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}

		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for (int e = 0; e < states; e++) {
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}

		//Define the HMMTrainingParameterSet:
		int starts = 1; //Number of restarts
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition( 0.001); //Stop criterion for the Baum Welch training
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);

		AbstractHMM hmm = new HigherOrderHMM(p, name, emIdx, strand, emission, (BasicHigherOrderTransition.AbstractTransitionElement[]) list.toArray(new BasicTransitionElement[0]));

		return hmm;

	}

	//Adds a distance based scaled transition element for every history of length o over the given states
	private static void addTransitionsGALDATIA(int[] states, double ess, int o, double[][] initialTransitionMatrix,double scaleFactor, AbstractList<BasicTransitionElement> list) {

		int[] hist = new int[o];
		SequenceIterator it = new SequenceIterator(o);

		//First, we add transitions for all o-TH histories:
		Arrays.fill(hist, states.length);
		it.setBounds(hist);

		do{

			//Set the array:
			for(int i = 0; i<hist.length;i++)
				hist[i] = it.discreteValAt(i);

			//Add prior for transitions out of state hist[o - 1]:
			list.add(new DistanceBasedScaledTransitionElement(hist, states, initialTransitionMatrix[hist[o - 1]], ess,scaleFactor,ANNOT));

		}while(it.next());

	}

	//Writes a specified String to a specified file
	private static void writeStringToFile(String file, String data)throws IOException {

		FileWriter writer = null;

		//Create new file:
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		//Write to file:
		writer.write(data);
		writer.close();

	}

	//Writes a specified String to a specified file. Extended version: Can decide if data should be appended to the file.
	private static void writeStringToFileExtended(String file, String data, boolean append)throws IOException {

		FileWriter writer = null;

		//Create new file:
		try {
			writer = new FileWriter(file, append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		//Write to file:
		writer.write(data);
		writer.close();

	}

	//Returns the initialization parameters to continue with a rescued model
	private static String[] getStartModel(String file) throws IOException {

		String[] res = null;
		BufferedReader loader = null;

		try {

			loader = new BufferedReader(new FileReader(file));
			String lastLine = loader.readLine();
			String line;
			while((line = loader.readLine()) != null){
				//Last line is needed:
				lastLine = line;
			}
			if (lastLine != null)
				res = lastLine.split("\t");

		} catch (FileNotFoundException e) {
			//No progress file yet: start from the beginning
		} finally {
			if (loader != null) {
				loader.close();
			}
		}


		return res;

	}

}
