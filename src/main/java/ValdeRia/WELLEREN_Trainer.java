/*
 * Trains a grid of parsimonious HMMs on tiling-array log-ratio profiles and saves each one to a
 * file named by order, log-ECS and restart index. main loads the profiles once, then calls
 * startWELLEREN_Training for 20 restarts times 61 log-ECS values. Each call builds a three-state
 * model with fixed Gaussian emission starts and a transition table drawn from Dirichlet
 * distributions. It then attaches the priors, trains the model and saves it. Restarts with the
 * same log-ECS get different starting transition tables through that draw.
 */
package ValdeRia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;
import de.alvitro.utils.random.DirichletMRG;
import de.alvitro.utils.random.DirichletMRGParams;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WELLEREN_Trainer {
	
	public static void main(String[] args) throws Exception {
		
		// args[0] is the hidden-chain order and args[1] the case-study number; both must parse as
		// integers.
		int order = Integer.parseInt(args[0]);
		
		int caseStudyNumber = Integer.parseInt(args[1]);
		
		////////////////////////////////////////////////////////////////Load data
		String dataPath = "/data/agdi/Affymetrix-Analysis/LogRatioProfiles/TAIR8/";
		String headerFile = dataPath+"basics/probeLocations.txt";
		String logRatioFile = dataPath+"profiles/LogRatios_C24_vs_Col-0.txt";
		int numberOfChromosomes = 5;
		
		AffymetrixTilingArrayDataLoader loader = new 
			AffymetrixTilingArrayDataLoader(headerFile, logRatioFile, numberOfChromosomes);
		
		Sample_2 data = loader.getProfiles();
		
		
		
		/////////////////////////////////////////////////////Set new directory
		String outputPath= "/data/agdi/Affymetrix-Analysis/"+
			"CaseStudies/CaseStudy"+caseStudyNumber+"/"+
			"TAIR8/PHHMMs/";
		
		//////EcLs grid
		int restarts = 20;
		
		int maxLogECS = 10000;
		int minLogECS = -50000;
		int stepSize = 1000;
		
		
		for(int r=0;r<restarts;r++){
			// Runs from 10000 down to -50000 in steps of 1000, giving 61 values. Each value
			// reaches the model through setPrior as logScore.
			for(int i=maxLogECS;i>=minLogECS;i=i-stepSize){
				double logECS = i;
				String WELLERENFile = outputPath+"WELLEREN"+order+"/WELLEREN"+order+"_EcLs_"+i+"_Init_"+r+".txt"; 
			
				startWELLEREN_Training(
						order,
						logECS,
						data,
						WELLERENFile);
			}
		}
	}
	
	static void startWELLEREN_Training(
			int order,
			double logECS,
			Sample_2 data,
			String WELLERENFile) throws Exception{
			
		int orderOfHiddenMarkovChain = order;
		String[] stateAlphabet = {"-","=","+"};
		int numberOfStates = stateAlphabet.length;
		double[] means = {-2,0,2};
		double[] sds = {0.5,1,0.5};
		
		
		EmissionParameterContainer emissionFunctions = 
			new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
		
		// The equivalent sample size is 3^(order+1), so order 2 gives 27. It is passed to setPrior
		// and also scales the Dirichlet draws of the starting transitions.
		double ess = Math.pow(numberOfStates,orderOfHiddenMarkovChain+1);
		double logScore = logECS;
					
		int bufferSize = 1;
		//continuous priors
		ContinuousEmissionPriorContainer emissionPrior = 
			new ContinuousEmissionPriorContainer(
					3,
					new int[]{bufferSize,bufferSize,bufferSize});
		
					
		emissionPrior.setPriorForMixtureComponent(
				0,
				0,
				1.0,
				means[0],
				200000.0,
				200000.0,
				100000.0);
		
		emissionPrior.setPriorForMixtureComponent(
				1,
				0,
				1.0,
				means[1],
				10000.0,
				200000.0,
				100000.0);
		
		emissionPrior.setPriorForMixtureComponent(
				2,
				0,
				1.0,
				means[2],
				200000.0,
				200000.0,
				100000.0);	
		
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		System.out.println("Start\n"+sdf.format(now)+"\n");
		System.out.println(WELLERENFile);
		
		double proportionOfPolymorph = 0.1;

		// Gives {0.1, 0.8, 0.1} over -, =, +. This sums to 1, and stays a valid distribution for
		// any proportion below 0.5.
		double[] initialStartDist = new double[]{
				proportionOfPolymorph,
				1.0-2.0*proportionOfPolymorph,
				proportionOfPolymorph};
		double[][][] initialTC = {getInitialTransitionMatrix(   
				numberOfStates,
				orderOfHiddenMarkovChain,
				ess)};
		
		
		ContinuousParsimoniousHiddenMarkovModel hmm  = new 
		ContinuousParsimoniousHiddenMarkovModel(
				orderOfHiddenMarkovChain,
				stateAlphabet,
				initialStartDist,
				initialTC,
				emissionFunctions);
		
		// The prior is set after construction and before training. Training updates hmm, and
		// saveToFile then writes the trained model.
		hmm.setPrior(ess,logScore,emissionPrior);
		hmm.parsimoniousMapTraining_CompleteClustering(data,0.001,false);
		
		System.out.println(hmm.toString());
		
		hmm.saveToFile(WELLERENFile);
	
		now = new Date();
		System.out.println("End\n"+sdf.format(now)+"\n");
	}
	
	/**
	 * Draws one start distribution from a symmetric Dirichlet with alpha = ess/numberOfStates, so
	 * ess 9 with 3 states gives alpha 3.
	 */
	public static double[] getInitialStartDistribution(int numberOfStates, double ess){
		
		double alpha = ess/numberOfStates;
		
		DirichletMRGParams dirichletParameters = new DirichletMRGParams(alpha,numberOfStates);
		
		DirichletMRG dirichlet = new DirichletMRG();

		
		return dirichlet.generate(numberOfStates, dirichletParameters);
	}
	
	/**
	 * Stacks one block of rows per context length from 1 to order, where block i has
	 * numberOfStates^(i+1) rows. Order 2 with 3 states gives 3 + 9 = 12 rows, and each row is a
	 * Dirichlet draw of length numberOfStates.
	 */
	public static double[][] getInitialTransitionMatrix(int numberOfStates,int orderOfHiddenMarkovChain, double ess){
		
		int numberOfRows = 0;		
		for(int i=0;i<orderOfHiddenMarkovChain;i++){
			numberOfRows+= Math.pow(numberOfStates,i+1);
		}
		
		double[][] transitionMatrix = new double[numberOfRows][numberOfStates];
		
		int rowOffset = 0; 			
		for(int i=0;i<orderOfHiddenMarkovChain;i++){
			// Concentration shrinks with each level. With ess 27 (order 2), level 0 uses 27/9 = 3
			// and level 1 uses 27/27 = 1.
			double alpha = ess/Math.pow(numberOfStates,i+2);
			DirichletMRGParams dirichletParameters = new DirichletMRGParams(alpha,numberOfStates);
			DirichletMRG dirichlet = new DirichletMRG();
			int Rows = (int) Math.pow(numberOfStates,i+1);
			for(int r=0;r<Rows;r++){
				transitionMatrix[r+rowOffset]= dirichlet.generate(numberOfStates,dirichletParameters);
			}
			// Moves past the block just filled, so the next level's rows start right after it.
			rowOffset += Rows;	
		}
		
		return transitionMatrix;
	}
	
}
