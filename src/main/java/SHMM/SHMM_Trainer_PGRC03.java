package SHMM;

import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.models.hmm.AbstractHMM;
import RENTARA.DataLoader;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;
import de.beltavik.models.hmm.transitions.elements.DistanceBasedScaledTransitionElement;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class SHMM_Trainer_PGRC03 {	
	
	/**
	 * This method performs all training steps of DistanceBasedSHMMs
	 * 
	 * @param args	args[0]: true if run on the cluster, args[1]: number of the study ("1", "2" or "3") that selects the scaling factors
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception
	{
		boolean cluster = Boolean.parseBoolean(args[0]);
		String [] scalingFactors = null;
		if (args[1].equals("1"))
		{
			scalingFactors = new String [] {"1.1","1.2","1.3"};
		}
		else if (args[1].equals("2"))
		{
			scalingFactors = new String [] {"1.4","1.5","1.6"};
		}
		else if (args[1].equals("3"))
		{
			scalingFactors = new String [] {"1.7","1.8","1.9","2.0"};
		}
		
		String dataPath = "/home/user/dataSets/BreastCancer/";
		String modelPath = "/home/user/";
		String outputPath = "/home/user/";
		if (cluster)
		{
			dataPath = "/home/user/home_pdw-16/BreastCancerValidation/DataSets/";
			modelPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/Models/";
			outputPath = "/home/user/home_pdw-16/DistanceBasedSHMMs/Output/";
		}
		
		String dataFile = dataPath+"breastCancerGeneExpressionData.csv"; 
		
		DataLoader loader = new DataLoader(dataFile,false);
		int numberOfScalingFactors = scalingFactors.length;
		int initialDistanceThreshold = 10000;
		int maximalDistanceThreshold = 1000000;
		int distanceStep = 10000;
		
		boolean append = false;
		for (int b = initialDistanceThreshold; b <= maximalDistanceThreshold; b+=distanceStep)
		{
			Sample_2 data = loader.getSample_DistanceThreshold(b);
			
			for (int s = 0; s<numberOfScalingFactors; s++)
			{
				System.out.println("RENTARA: "+"b = "+b+"\t"+"f = "+scalingFactors[s]);
				double f = Double.parseDouble(scalingFactors[s]);
				AbstractHMM hmm = DistanceBasedSHMM(f);
				
				hmm.train(data);
								
				writeStringToFile(modelPath+"RENTARA_b_=_"+b+"_f_=_"+scalingFactors[s]+".txt", hmm.toXML().toString());
				
				if (!append)
				{
					String dummy = "Scale\tDistance\n";
					dummy = dummy+scalingFactors[s]+"\t"+b;
					writeStringToFile(outputPath+"TrainingProgress_Study_"+args[1]+".txt", dummy);
					append = true;
				}
				else
					writeStringToFileExtended(outputPath+"TrainingProgress_Study_"+args[1]+".txt", "\n"+scalingFactors[s]+"\t"+b, append);
			}
		}
}
	
	
	
	
	/**
	 * This builds a first-order Distance Based SHMM
	 * 
	 * @param scalingFactor
	 * @return the untrained HMM
	 * @throws Exception
	 */
	protected static AbstractHMM DistanceBasedSHMM(double scalingFactor) throws Exception
	{
		// Information about states and distance based transition 
		String annotationID = "TC";
		String[] nameOfStates = {"-",  "=",   "+"};
		int states = nameOfStates.length;
		
		// This value is used to set the hyperParameter for the starting state probabilities
		double ess = 9;
		//Parameterization of the starting state probabilitites
		double [] startProb = {0.1, 0.8, 0.1};
		
		// Parameterization of the transition probabilities, one row per state
		double [][] transProb = {
					{0.5,	0.25,	0.25},
					{1.0/32,	15.0/16,	1.0/32},
					{0.25,	0.25,		0.5}
					};
		
		// Initialize Training
		BaumWelchParameterSet parameters = new BaumWelchParameterSet(1, new SmallDifferenceOfFunctionEvaluationsCondition(0.001));
		
		// Parent connections in the net
		 ArrayList<int []> parents = new ArrayList<int []>();
		
		// Children of the first state
		int [] children = new int[3];
		children[1] = 1;
		children[2] = 2;
		
		
		
		// Hyperparameters of the initial state distribution
		double [] hyperInitialState = {ess / states, ess / states, ess / states};
		
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		list.add(new BasicPluginTransitionElement(null, children, startProb, hyperInitialState));
		int [] context = new int[1];
		for(int i = 0; i < states; i++)
		{
			context[0] = i;
			list.add(new DistanceBasedScaledTransitionElement(context, children, transProb[i], ess, scalingFactor, annotationID));
		}
		boolean [] isSilent = new boolean[states];
		// No state is silent here 
		
		
		DifferentiableEmission[] emission = new DifferentiableEmission[states];
		
		// Priors of the Gaussian emissions of each state
		double[] priorMeans = {-2.0, 0.0, 2.0};
		double[] sds = {0.3,0.5,0.3};
		double[] scalePriorMeans = {15000.0, 1000.0, 15000.0};
		double[] priorAlpha = {10.0, 10.0, 10.0};
		double[] priorBeta = {0.0001, 0.0001, 0.0001};
		
		for (int e = 0; e < emission.length; e++) emission[e] = new PluginGaussianEmission(priorMeans[e], sds[e], scalePriorMeans[e], priorMeans[e], priorAlpha[e], priorBeta[e]);
		
		int[] emIdx = {0, 1, 2};
		boolean[] strand = {true, true, true};
		return new HigherOrderHMM(parameters, nameOfStates, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]));
	}
	
	
	/**
	 * This method writes a string into a File
	 * 
	 * @param file	The file in which the string should be written
	 * @param data	The data that should be written to the file
	 * @throws IOException
	 */
	private static void writeStringToFile(String file, String data) throws IOException
	{
		FileWriter fw = null;
				
		try 
		{
			fw = new FileWriter(file);
		}catch(IOException e){
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		fw.write(data);
		fw.close();
	}

	
	/**
	 * This method writes a string into a File
	 * 
	 * @param file	The file in which the string should be written
	 * @param data	The data that should be written to the file
	 * @param append	true if the data should be appended to the file
	 * @throws IOException
	 */
	private static void writeStringToFileExtended(String file, String data, boolean append) throws IOException
	{
		FileWriter fw = null;
				
		try 
		{
			fw = new FileWriter(file,append);
		}catch(IOException e){
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		fw.write(data);
		fw.close();
	}
}
