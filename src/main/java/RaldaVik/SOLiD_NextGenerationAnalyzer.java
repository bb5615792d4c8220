package RaldaVik;

import WelteLix.CGHAnnotator;
import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class SOLiD_NextGenerationAnalyzer {
	public static void main(String[] args) throws Exception {
		String 	dataSetName=	"SOLiD_C24_vs_Col_1000.txt",
				dataPath=		"/home/user/CaseStudies/Arabidopsis_ACGH_CaseStudy/ReSequencing/SOLiD/GenomeWideCoverage/",
				outputPath=		"/home/user/CaseStudies/Arabidopsis_ACGH_CaseStudy/ReSequencing/SOLiD/GenomeWideCoverage/HMM_Analysis/";
		
		CGHDataLoader loader=new CGHDataLoader(dataPath+dataSetName,5);
		
		
		// --------------------------------
		// --- initialize HMM Parameters ---
		// --------------------------------
		int orderOfHiddenMarkovChain=	1; 
		String[] states=				{"-","=","+"};
		
		// mean and standard deviation parameters of the emission distributions
		double[] means=		{3,9.5,15.5};
		double[] sds=		{5,2,5};
		
		EmissionParameterContainer emissionFunctions=		new EmissionParameterContainer(3);
		
		emissionFunctions.setEmissionFunction(0,means[0],sds[0]);
		emissionFunctions.setEmissionFunction(1,means[1],sds[1]);
		emissionFunctions.setEmissionFunction(2,means[2],sds[2]);
		
		
		//initialize initial transition matrix
		double proportionOfLoss=0.2,proportionOfGain=0.05;
		double[] startDistribution=	{proportionOfLoss,1-proportionOfLoss-proportionOfGain,proportionOfGain};
		
		// estimate of the prior transition rate to another state
		double scale=				0.025;
		
		double[][][] transitionMatrix=	getInitialTransitionMatrix(proportionOfLoss,proportionOfGain,scale);
		
		
		// --------------------------------------------------------------------------
		// --- create Hidden Markov Model and set parameter prior for mean and var ---
		// --------------------------------------------------------------------------
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(	orderOfHiddenMarkovChain,	
																			states,
																			startDistribution, 
																			transitionMatrix, 
																			emissionFunctions);
		
		// set prior distributions for the emission distributions
		// number of mixture components and number of priors per mixture component
		ContinuousEmissionPriorContainer emissionPrior=		new ContinuousEmissionPriorContainer(3,new int[]{1,1,1});
		
		emissionPrior.setPriorForMixtureComponent(0, 0,1, means[0], 10000, 10000, 0.0001);
		emissionPrior.setPriorForMixtureComponent(1, 0,1, means[1], 1000, 1, 0.0001);
		emissionPrior.setPriorForMixtureComponent(2, 0,1, means[2], 10000, 10000, 0.0001);
		
		// set prior (size 9)
		double ess=			9;
		hmm.setPrior(ess, emissionPrior);
		
		// --------------------------------------------------------------------------------
		// --- fit HMM to log ratios and write segmentation information, model to file  ---
		// --------------------------------------------------------------------------------
		
		Sample_2 data=				loader.getProfiles();
		
		for (int i=0;i<10;i++) {
			System.out.println(data.getElementAt(0).continuousVal(i));
		}
		
		
		System.out.println(hmm.toString());
		hmm.baumWelch(data, 0.001, true);		// sample, tolerance, use priors
		System.out.println(hmm.toString());				// show model
		hmm.saveToFile(outputPath+"/HMM_"+dataSetName);
		
		// annotation table
		CGHAnnotator.SignalMapViterbiAnnotationTable(	data, 
														loader.getProbeLocations(), 
														hmm.viterbi(data),
														outputPath+"/VibAnno_"+dataSetName+".txt", 
														dataSetName);
		
		// segmentation table
		CGHAnnotator.SignalMapViterbiSegmentsTable(	data, 
													loader.getProbeLocations(), 
													hmm.viterbi(data),
													false,
													3,					// number of hidden states
													outputPath+"/Seg_"+dataSetName+".txt", 
													dataSetName);
	}
	
	
	/**
	 * 
	 * @param proportionOfLoss			proportion of genes with a mean log ratio belonging to the first component of the mixture distribution
	 * @param proportionOfGain			proportion of genes with a mean log ratio belonging to the third component of the mixture distribution
	 * @param scale						expected rate of transitions from a state to another state
	 * @return							the 3x3 transition matrix wrapped in an array
	 */
	public static double[][][] getInitialTransitionMatrix(	double proportionOfLoss,
															double proportionOfGain,
															double scale) {
		double[][] res=						new double[3][3];
		
		
		res[0][0]=1-scale/proportionOfLoss;
		res[0][1]=(1-res[0][0])/2;
		res[0][2]=(1-res[0][0])/2;
		
		res[1][1]=1-scale/(1-proportionOfLoss-proportionOfGain);
		res[1][0]=(1-res[1][1])/2;
		res[1][2]=(1-res[1][1])/2;
		
		res[2][2]=1-scale/(proportionOfGain);
		res[2][0]=(1-res[2][2])/2;
		res[2][1]=(1-res[2][2])/2;
		
		return new double[][][]{res};
	}
}
