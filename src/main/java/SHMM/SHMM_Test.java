package SHMM;

import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import RENTARA.DataLoader;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;
import de.beltavik.models.hmm.transitions.elements.DistanceBasedScaledTransitionElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class SHMM_Test {
	
	/**
	 * This method loads a trained DistanceBasedSHMM from its XML file and prints the state posteriors of the first sequence
	 * 
	 * @param args	not used
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception
	{
		double maxScaleFactor = 1.9;
		AbstractHMM HMM = DistanceBasedSHMM(maxScaleFactor);
		String dataFile = "/home/user/dataSets/BreastCancer/breastCancerGeneExpressionData.csv"; 
		
		System.out.println(HMM.toString());
		
		DataLoader loader = new DataLoader(dataFile,true);
		Sample_2 data = loader.getSample_DistanceThreshold(100000);
		
		StringBuffer xml = FileManager.readFile(new File("/home/user/RENTARA_b_=_350000_f_=_1.9.txt"));
		String ss = xml.toString();
		// The transition elements are located in the sub package "elements"
		ss = ss.replaceAll("de.beltavik.models.hmm.transitions.DistanceBasedScaledTransitionElement", "de.beltavik.models.hmm.transitions.elements.DistanceBasedScaledTransitionElement");
		ss = ss.replaceAll("de.beltavik.models.hmm.transitions.TransitionElement_NoRandomInitialization", "de.beltavik.models.hmm.transitions.elements.TransitionElement_NoRandomInitialization");
		xml = new StringBuffer(ss);
		AbstractHMM loadedHMM = new HigherOrderHMM(xml);
		
		System.out.println(loadedHMM.toString());
		int i = 0;
		int L = 10;
		
		
		double [][] dp = loadedHMM.getStatePosteriorMatrixFor(data.getElementAt(0));
		for (i = 0; i < L; i++)
		{
			for (int dps = 0; dps < 3; dps++)
			{
				System.out.print(dp[dps][i] + "\t");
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
		
		// Order of the states
		int order = 1;
		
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
		}
		fw.write(data);
		fw.close();
	}

}
