/*
 * Builds a two-state, first-order continuous hidden Markov model for log-ratio profiles loaded
 * through GFF_Loader, trains it by MAP estimation and writes it to a file. Start values come from
 * fixed means, a shared standard deviation derived from the data's inverted-gamma settings and a
 * sticky transition matrix built by getInitialTransitionMatrix; the priors and the equivalent
 * sample size are set on the model before training.
 */
package MidaVia;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * this is for analyzing the MeDIP data, the following parameters can be adjusted:
 * - states
 * - number of MixtureComponentsPerState
 * - priors
 * - order
 *
 */
public class MeDIP_Analyzer {

	public static void main(String[] args) throws Exception {
		// define general model parameters
		String states[] = new String[]{"N","H"};
		int numberOfStates=states.length;
		// State N has one mixture component and state H two.
		int numberOfMixtureComponentsPerState[] = new int[]{1,2};
		int orderOfHiddenMarkovChain=1;
		
		double startDistribution[] = new double[]{0.5,0.5};
		// With start probabilities 0.5 and factor 0.01, each row is 0.98 on the diagonal and 0.02
		// off it; rows sum to 1 since the diagonal loses s/p and the N-1 other cells share it,
		// which needs the factor to be at most each start probability.
		double transitionMatrix[][][] = getInitialTransitionMatrix(startDistribution, 0.01);

		// get data
		GFF_Loader dataLoader = new GFF_Loader("/home/user/CaseStudies/EpiRIL_MeDIP_Data/RawData/MeDIP/wt/NormalizedData/MeanNormalizedData/MeDIP_wt_MeanProfile.gff");
		
		// set up model parameters
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
		
		double means[]=new double[]{-1.0,1.5};
		
		// scale/(shape+1) is the mode of an inverse-gamma distribution, so sd is the square root
		// of that variance mode.
		double sd=Math.pow(scaleIG/(shapeIG+1.0),0.5);
		double sds[]=new double[]{sd,sd};
		
		EmissionParameterContainer emissionFunctions =new EmissionParameterContainer(numberOfStates);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		
		// define priors
		ContinuousEmissionPriorContainer emissionPrior= new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
		
		// Only component 0 of each state gets a prior here, each using that state's initial mean.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, means[0], 10000.0, 50000.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, means[1], 10000.0, 1.0, 1.0);
		
		// 3 to the power order+1, plus 1, which is 10 for a first-order chain.
		double ess = Math.pow(3, orderOfHiddenMarkovChain+1)+1;
		
		// set up model
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain,states,startDistribution,transitionMatrix,emissionFunctions);
		hmm.setPrior(ess, emissionPrior);
		System.out.println(hmm.toString());
		
		
		// fit model
		hmm.mapTraining(dataLoader.getProfiles(),0.001,true);
		

		// save model
		hmm.saveToFile("/home/user/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/Models/MeDIP_wt__MQN_TwoStateHMM_NewSloppy.txt");
		System.out.println(hmm.toString());
		

	}

	
	public static void MeDIPModels_Paris_Feb2011(String args[]) throws Exception{
	}
	
	
	protected static double[][][] getInitialTransitionMatrix(double startDistribution[],double stateDurationScalingFactor){
		int N=startDistribution.length;
		// The outer dimension has one element holding the N by N matrix.
		double res[][][] = new double[1][N][N];
		
		for(int i=0;i<N;i++){
			for(int j=0;j<N;j++){
				if(i==j)
					res[0][i][j]=1-stateDurationScalingFactor/startDistribution[i];
				else
					res[0][i][j]=(stateDurationScalingFactor/((N-1)*startDistribution[i]));
			}
		}
		
		return res;
	}
	
	
	protected static double[][][] getInitialTransitionMatrixSecondOrder(double startDistribution[],double stateDurationScalingFactor,int order){
		int states=startDistribution.length;
		// With 2 states and order 2 this gives 2^2 + 2 = 6 rows; row i favours state i % states,
		// using the same diagonal and off-diagonal values as the first-order version.
		int contexts=(int)Math.pow(states, order)+ states;
		double res[][][] = new double[1][contexts][states];
		
		for(int i=0;i<contexts;i++){
			for(int j=0;j<states;j++){
				if((i % states)==j)
					res[0][i][j]=1-stateDurationScalingFactor/startDistribution[i%states];
				else
					res[0][i][j]=(stateDurationScalingFactor/((states-1)*startDistribution[i%states]));
			}
		}
		
		return res;
	}
}
