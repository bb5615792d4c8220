/*
 * Builds the same three-state emission prior and starting parameters as SHMM_Trainer, but
 * constructs GeneralQuabeZo models with explicit state labels and trains them with mapTraining. An
 * outer loop over distance values draws a fresh sample for each distance. An inner loop trains one
 * model per scaling factor with theta parameterization switched off, prints it before and after
 * training, and saves it under a name recording the distance and the factor pair.
 */
package renvoNia;

import AlvoNix.AlvoNix_2;

import QuabeZo.GeneralQuabeZo;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class TestMAPcHMM {

	
	public static void main(String[] args) throws Exception
	{
		
		// The incoming arguments are replaced, giving local paths and the single factor 1.9.
		args = new String[]{"false","4"};
		
		boolean cluster = Boolean.parseBoolean(args[0]);
		
		String[] scalingFactors = null;
		if(args[1].equals("1"))
			scalingFactors = new String[]{"2.1","2.2","2.3"};
		else if(args[1].equals("2"))
			scalingFactors = new String[]{"2.4","2.5","2.6"};
		else if(args[1].equals("3"))
			scalingFactors = new String[]{"2.7","2.8","2.9","3.0"};
		else
			scalingFactors = new String[]{"1.9"};
		
		
		int numberOfScalingFactors = scalingFactors.length;
		
		// Start and end are equal, so the distance loop below runs once, with 350000.
		int initialDistanceThreshold = 350000;
		int maximalDistanceThreshold = 350000;
		
		int distanceStep = 10000;
		
		String dataSetFile;
		if(cluster)
			dataSetFile = "/home/user/home_pdw-16/SHMMStudy/breastCancerData.csv";
		else
			dataSetFile = "/home/user/dataSets/BreastCancer/breastCancerData.csv";
		
		AlvoNix_2 data = new AlvoNix_2(dataSetFile);		
		
		double[] startDistribution = new double[]{0.1,0.8,0.1};
		
		double[] means = new double[]{-2.0,0.0,2.0};
		double[] stds = new double[]{0.3,0.5,0.3};
		
		double ess = 9;
		
		double[] aprioriMeans 					= means;
		double[] scaleOfAprioriMeans 			= new double[]{15000,1000,15000};
		double[] shapeOfStandardDeviations 		= new double[]{10,10,10};
		double[] scaleOfStandardDeviations 		= new double[]{1e-4,1e-4,1e-4};
		
		String[] states = new String[]{"-","=","+"};
		
		double stateDurationScalingFactor = 0.05;
		
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, means[0], stds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], stds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], stds[2]);

		
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
		
		for(int i=0;i<3;i++)
		{
			emissionPrior.setPriorForMixtureComponent(i,0,1,aprioriMeans[i],scaleOfAprioriMeans[i],shapeOfStandardDeviations[i],scaleOfStandardDeviations[i]);
		}
		
		String outputPath;
		if(cluster)
			outputPath = "/home/user/home_pdw-16/SHMMStudy/ModelsNew/";
		else
			outputPath = "/home/user/";
			
		for(int dist=initialDistanceThreshold;dist<=maximalDistanceThreshold;dist+=distanceStep)
		{	
			// Profiles are rebuilt for each distance and shared by all scaling factors at that
			// distance.
			Sample_2 profiles = data.getGeneExSample(new int[]{dist}); 
			
			for(int s=0;s<numberOfScalingFactors;s++)
			{
				double[] currentScalingFactors = new double[]{1,Double.parseDouble(scalingFactors[s])};
				
				// Each model gets the labels -, = and + together with the factor pair {1, s}.
				GeneralQuabeZo hmm = new GeneralQuabeZo(new String[]{"-","=","+"},currentScalingFactors,startDistribution,stateDurationScalingFactor,means,stds);
						
				hmm.setPrior(ess, emissionPrior);
				
				System.out.println(hmm.toString());
				
				// Theta parameterization is switched off before training, and its status is
				// printed so the setting shows in the log.
				hmm.setThetaParameterization(false);
				
				System.out.println(hmm.getThetaParameterizationStatus());
				
				hmm.mapTraining(profiles, 1e-9, true);
				
				// The model is printed again after mapTraining, so the trained parameters can be
				// compared with the starting ones.
				System.out.println(hmm.toString());
				
				// Unlike SHMM_Trainer, the file name has a space after the comma in the factor
				// pair.
				hmm.saveToFile(outputPath+"cHMM(2)_Dist{"+dist+"}_Scale{1.0, "+scalingFactors[s]+"}.txt");
			}
		}
	}

}
