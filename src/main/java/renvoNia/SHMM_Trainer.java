/*
 * Trains one model per state-duration scaling factor on gene-expression profiles and saves each
 * trained model to a text file. main picks data and output locations from a flag and builds a
 * three-state emission prior around means -2, 0 and 2. It draws the profiles once with a distance
 * value of 350000. For each factor it then constructs, prints, trains with baumWelch, prints again
 * and saves a model. Two private helpers build a three-state transition matrix from a start
 * distribution and turn per-profile state sequences into a gene-by-profile label table.
 */
package renvoNia;

import AlvoNix.AlvoNix_2;

import QuabeZo.QuabeZo_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class SHMM_Trainer {

	
	public static void main(String[] args) throws Exception
	{
		
		// The incoming arguments are replaced here, so cluster is false and the factor list
		// becomes the single value 1.9.
		args = new String[]{"false","4"};
		
		boolean cluster = Boolean.parseBoolean(args[0]);
		
		String[] scalingFactors = null;
		// Any value other than 1, 2 or 3 falls through to the single factor 1.9.
		if(args[1].equals("1"))
			scalingFactors = new String[]{"2.1","2.2","2.3"};
		else if(args[1].equals("2"))
			scalingFactors = new String[]{"2.4","2.5","2.6"};
		else if(args[1].equals("3"))
			scalingFactors = new String[]{"2.7","2.8","2.9","3.0"};
		else
			scalingFactors = new String[]{"1.9"};
		
		
		int numberOfScalingFactors = scalingFactors.length;
		
		int initialDistanceThreshold = 10000;
		int maximalDistanceThreshold = 100000;
		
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

		
		// The prior has three states with one mixture component each; the loop below fills
		// component 0 of state i from the i-th entries of the prior arrays.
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
		
		
		// The sample is built once and reused for every scaling factor.
		int dist = 350000; Sample_2 profiles = data.getGeneExSample(new int[]{dist}); 
		
		for(int s=0;s<numberOfScalingFactors;s++)
		{
			// Each model gets the factor pair {1, s}, e.g. {1.0, 1.9} for the default list.
			double[] currentScalingFactors = new double[]{1,Double.parseDouble(scalingFactors[s])};
			
			QuabeZo_2 hmm = new QuabeZo_2(currentScalingFactors,startDistribution,stateDurationScalingFactor,means,stds);
			
			hmm.setInitialValueOfDiagonalElement(1e-5);
			
			hmm.setPrior(ess, emissionPrior);
			
			System.out.println(hmm.toString());
			
			hmm.baumWelch(profiles, 1e-3, true);
			
			// The model is printed before and after training, so both parameter sets appear on
			// standard output.
			System.out.println(hmm.toString());
			
			// The file name records the distance and the factor pair, so models trained with
			// different factors go to separate files.
			hmm.saveToFile(outputPath+"cHMM(2)_Dist{"+dist+"}_Scale{1.0,"+scalingFactors[s]+"}_ML.txt");
		}
	}
	
	/**
	 * Sets up an initial transition matrix for training from the specified start distribution and the state-duration
	 * scaling factor.
	 * 
	 * @param startDistribution
	 * @param stateDurationScalingFactor
	 * @return
	 */
	private static double[][][] getInitialTransitionMatrix(double[] startDistribution,double stateDurationScalingFactor)
	{
		// Off-diagonal entries are f/(2*p_i) and the diagonal is 1 - f/p_i, so each row sums to 1.
		// With f = 0.05, p = 0.8 gives 0.03125 off the diagonal and 0.9375 on it, and p = 0.1
		// gives 0.25 and 0.5. Each p_i must exceed f for the diagonal to stay non-negative, and
		// startDistribution needs at least three entries.
		double[][][] res = new double[1][3][3];
		
		for(int i=0;i<3;i++)
		{
			for(int j=0;j<3;j++)
			{
				//transition
				if(i != j)
					res[0][i][j] = stateDurationScalingFactor/(2*startDistribution[i]);
				//self-transition probability is 1 - sum of all adjacent transition probabilities
				else
					res[0][i][j] = 1 - (stateDurationScalingFactor/startDistribution[i]);
			}
		}
		return res;
	}

	
	/**
	 * Maps the predicted state sequences onto the complete gene list of each chromosome and returns a tab-separated
	 * table with one row per gene and one label (-1, 0, 1 or NA) per profile.
	 * 
	 * @param predictionPaths
	 * @param loader
	 * @return
	 */
	private static String mapPredictionPathsToCompleteGeneList(StateSequence[] predictionPaths,AlvoNix_2 loader)
	{
		int numberOfProfiles = 41;
		int numberOfChromosomes = 23;
		
		// Rows are indexed profile*23+chr, and predictionPaths must follow the same layout;
		// profile 2, chromosome 5 is row 51.
		String[][] predictionMatrix = new String[numberOfProfiles*numberOfChromosomes][];
		
		for(int profile=0;profile<numberOfProfiles;profile++)
		{
			for(int chr=0;chr<numberOfChromosomes;chr++)
			{
				int numberOfGenes = loader.getCompleteGeneIDsForChromosome(chr).length;
				
				int profileID = profile*numberOfChromosomes+chr;
				
				predictionMatrix[profileID] = new String[numberOfGenes];
				
				//all entries are set to NA (not classified)
				for(int i=0;i<numberOfGenes;i++)
					predictionMatrix[profileID][i] = "NA";
				
				// Maps position i of the state sequence to an index in the complete gene list;
				// genes that are not mapped keep NA.
				int[] genePositionsForViterbiPath = loader.getGeneIDsPositionsForGeneExData(profile, chr);
				
				//set state labels based on predicted state sequence
				int N = genePositionsForViterbiPath.length;
				
				for(int i=0;i<N;i++)
				{
					// Symbols 0 and 1 become -1 and 0, and any other symbol becomes 1.
					int symbol = predictionPaths[profileID].getInternalSymbolAt(i);
					
					if(symbol == 0)
						predictionMatrix[profileID][genePositionsForViterbiPath[i]] = "-1";
					else if(symbol == 1)
						predictionMatrix[profileID][genePositionsForViterbiPath[i]] = "0";
					else
						predictionMatrix[profileID][genePositionsForViterbiPath[i]] = "1";
				}
			}
		}
		
		StringBuffer res = new StringBuffer(10000);
		
		for(int chr=0;chr<numberOfChromosomes;chr++)
		{
			String[] completeGeneIdentifiers = loader.getCompleteGeneIDsForChromosome(chr);
			
			int numberOfGenes = completeGeneIdentifiers.length;
			
			// Each output line holds a gene identifier followed by one label per profile, all
			// tab-separated, with a newline after the 41st label.
			for(int gene=0;gene<numberOfGenes;gene++)
			{
				res.append(completeGeneIdentifiers[gene]);
				res.append("\t");
				
				for(int profile=0;profile<numberOfProfiles;profile++)
				{
					int pos = profile*numberOfChromosomes+chr;
				
					res.append(predictionMatrix[pos][gene]);
					
					if(profile < numberOfProfiles-1)
						res.append("\t");
					else
						res.append("\n");
				}
			}
		}
		
		return res.toString();
	}
}
