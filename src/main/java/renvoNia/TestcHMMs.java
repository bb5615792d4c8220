/*
 * Loads saved continuous hidden Markov models, decodes gene-expression profiles with Viterbi, and
 * counts for each gene how many profiles place it in the lowest or highest state. main prints a
 * first model, then loads a second one, draws profiles with distance 100000 and decodes them. It
 * hands the data, profiles and paths to getDifferentialExpressedGenes, which writes under- and
 * over-expressed gene tables. countAdjacentPairs prints counts of each ordered pair of
 * neighbouring states in a set of paths. Profiles and paths must share the layout
 * patient*23+chromosome, for 41 patients and 23 chromosomes.
 */
package renvoNia;

import AlvoNix.AlvoNix_2;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.IOException;

/**
 * Loads trained continuous hidden Markov models and uses their Viterbi paths to identify under- and over-expressed
 * genes in the gene-expression profiles of 41 breast cancer patients.
 */
public class TestcHMMs {

	public static final int clusterPos 					= 0;
	public static final int scalingFactorsPos 			= 1;
	public static final int startDistributionPos 		= 2;
	public static final int stateDurationScalingFactorPos 	= 3;
	public static final int meansPos 					= 4;
	public static final int standardDeviationsPos 		= 5;
	public static final int distanceThresholdsPos 		= 6;
	public static final int hmmNamePos 					= 7;
	
	 
	public static void main(String[] args) throws Exception
	{
		String dataSetFile = "/home/user/dataSets/BreastCancer/breastCancerData.csv";
		
		
		AlvoNix_2 data = new AlvoNix_2(dataSetFile);
		
		
		ContinuousHiddenMarkovModel loadedCHMM;
		
		//gene-expression renvoNia
		
		//conventional cHMM(1)
		loadedCHMM = new ContinuousHiddenMarkovModel("/home/user/cHMMStudy/geneExp/cHMM(1)/cHMM(1).txt");
		Sample_2 geneEx = data.getGeneExSample();
		
		System.out.println(loadedCHMM.toString());
		
		//conventional cHMM(2)
		loadedCHMM = new ContinuousHiddenMarkovModel("/home/user/cHMMStudy/geneExp/cHMM(2)/cHMM(2)_Dist{100000}_Scale{1.0, 1.8}.txt");
		// Only this second model and the sample drawn with distance 100000 are decoded; the first
		// model is only printed.
		geneEx = data.getGeneExSample(new int[]{100000});
		
		System.out.println(loadedCHMM.toString());
		
		//Viterbi decoding function
		StateSequence[] viterbiPaths = loadedCHMM.viterbi(geneEx);
		
		//identification of differentially expressed genes
		getDifferentialExpressedGenes(data,geneEx,viterbiPaths);
	}
	
	/*********************************** Gene-expression based methods **************************************/
	
	public static void countAdjacentPairs(StateSequence[] viterbiPaths)
	{
		// Slots 0-2 count the self pairs --, == and ++, and slots 3-8 count the changes -=, =-,
		// +=, =+, -+ and +-, with states 0, 1 and 2 shown as -, = and +; a path 0,0,1,1 adds one
		// each to slots 0, 3 and 1.
		double[] adjacentPairs = new double[9];
		
		int M = viterbiPaths.length;
		double totalPairs = 0;
		
		for(int i=0;i<M;i++)
		{
			int len = viterbiPaths[i].getLength();
			
			totalPairs += (len-1);
			
			// Starting at t=1 pairs each state with its predecessor, so a path of length L
			// contributes L-1 pairs.
			for(int t=1;t<len;t++)
			{
				int lastState = viterbiPaths[i].getInternalSymbolAt(t-1);
				int currentState = viterbiPaths[i].getInternalSymbolAt(t);
				
				if(lastState == 0 && currentState == 0)
					adjacentPairs[0]++;
				if(lastState == 1 && currentState == 1)
					adjacentPairs[1]++;
				if(lastState == 2 && currentState == 2)
					adjacentPairs[2]++;
				
				if(lastState == 0 && currentState == 1)
					adjacentPairs[3]++;
				if(lastState == 1 && currentState == 0)
					adjacentPairs[4]++;
				if(lastState == 2 && currentState == 1)
					adjacentPairs[5]++;
				if(lastState == 1 && currentState == 2)
					adjacentPairs[6]++;
				if(lastState == 0 && currentState == 2)
					adjacentPairs[7]++;
				if(lastState == 2 && currentState == 0)
					adjacentPairs[8]++;
			}
		}
		
		System.out.println("--: "+adjacentPairs[0]);
		System.out.println("==: "+adjacentPairs[1]);
		System.out.println("++: "+adjacentPairs[2]);
		System.out.println("-------------------------");
		System.out.println("-=: "+adjacentPairs[3]);
		System.out.println("=-: "+adjacentPairs[4]);
		System.out.println("+=: "+adjacentPairs[5]);
		System.out.println("=+: "+adjacentPairs[6]);
		System.out.println("-+: "+adjacentPairs[7]);
		System.out.println("+-: "+adjacentPairs[8]);
	}
	
	public static void getDifferentialExpressedGenes(AlvoNix_2 dataSet,Sample_2 arrayData,StateSequence[] viterbiPaths) throws IOException
	{
		int i,c,t;
		int numberOfPatients = 41;
		int numberOfChromosomes = 23;
		
		// The per-chromosome arrays are sized by the complete gene list, so counts from all
		// patients add up at the same gene index.
		String[][] geneIDsPerChromosome = new String[numberOfChromosomes][];
		String[][] geneNamesPerChromosome = new String[numberOfChromosomes][];
		
		int[][] overExpressedCountsPerChromosome = new int[numberOfChromosomes][];
		int[][] underExpressedCountsPerChromosome = new int[numberOfChromosomes][];
		
		double[][] overExpressedLogRatiosPerChromosome = new double[numberOfChromosomes][];
		double[][] underExpressedLogRatiosPerChromosome = new double[numberOfChromosomes][];
		
		for(i=0;i<numberOfChromosomes;i++)
		{	
			geneIDsPerChromosome[i] = dataSet.getCompleteGeneIDsForChromosome(i);
			geneNamesPerChromosome[i] = dataSet.getCompleteGeneNamesForChromosome(i);
			overExpressedCountsPerChromosome[i] = new int[geneIDsPerChromosome[i].length];
			underExpressedCountsPerChromosome[i] = new int[geneIDsPerChromosome[i].length];
			
			overExpressedLogRatiosPerChromosome[i] = new double[geneIDsPerChromosome[i].length];
			underExpressedLogRatiosPerChromosome[i] = new double[geneIDsPerChromosome[i].length];
		}
		
		
		for(i=0;i<numberOfPatients;i++)
		{
			for(c=0;c<numberOfChromosomes;c++)
			{
				// Profiles and paths are both indexed patient*23+chromosome; patient 1, chromosome
				// 0 is index 23.
				int profileNumber = numberOfChromosomes*i+c;
				
				// geneIDPositions[t] is the complete-list index for position t of this profile,
				// and only its N positions are read from the path.
				int[] geneIDPositions = dataSet.getGeneIDsPositionsForGeneExData(i, c);
				
				int N = geneIDPositions.length;
				
				Sequence profile = arrayData.getElementAt(profileNumber);
				
				for(t=0;t<N;t++)
				{
					//under-expressed gene
					if(viterbiPaths[profileNumber].getInternalSymbolAt(t) == 0)
					{
						// State 0 counts as under-expressed and state 2 as over-expressed, while
						// state 1 is not recorded; the log-ratios are summed so the output can
						// report their mean.
						underExpressedCountsPerChromosome[c][geneIDPositions[t]]++;
						underExpressedLogRatiosPerChromosome[c][geneIDPositions[t]] += profile.continuousVal(t);
					}
					//over-expressed gene
					else if(viterbiPaths[profileNumber].getInternalSymbolAt(t) == 2)
					{
						overExpressedCountsPerChromosome[c][geneIDPositions[t]]++;
						overExpressedLogRatiosPerChromosome[c][geneIDPositions[t]] += profile.continuousVal(t);
					}
				}
			}
		}
		
		StringBuffer underExpressed = new StringBuffer(1000);
		underExpressed.append("ID\tName\tChromosome\tCounts\tLog-Ratio\n");
		
		System.out.println("--- Under-expressed ---");
		
		for(i=0;i<numberOfChromosomes;i++)
		{
			int N = geneIDsPerChromosome[i].length;
			for(t=0;t<N;t++)
			{
				// Only genes called under-expressed in at least one profile are listed, so the
				// mean never divides by zero.
				if(underExpressedCountsPerChromosome[i][t] > 0)
				{
					// The chromosome is printed 1-based, and the mean log-ratio is truncated
					// toward zero to two decimals rather than rounded: a mean of -1.237 becomes
					// -123 and prints -1.23.
					underExpressed.append(geneIDsPerChromosome[i][t]+"\t"+geneNamesPerChromosome[i][t]+"\t"+(i+1)+"\t"+underExpressedCountsPerChromosome[i][t]+"\t"+(int)(100*(underExpressedLogRatiosPerChromosome[i][t]/(double)underExpressedCountsPerChromosome[i][t]))/100.0+"\n");
				}
			}
		}
		
		System.out.println(underExpressed.toString());
		
		// The table goes both to standard output and to a file through
		// MelnoVan_2.writeStringToFile.
		MelnoVan_2.writeStringToFile("/home/user/underExpressedcHMM(2).txt", underExpressed.toString());
		
		StringBuffer overExpressed = new StringBuffer(1000);
		overExpressed.append("ID\tName\tChromosome\tCounts\tLog-Ratio\n");
		
		System.out.println("--- Over-expressed ---");
		
		for(i=0;i<numberOfChromosomes;i++)
		{
			int N = geneIDsPerChromosome[i].length;
			for(t=0;t<N;t++)
			{
				if(overExpressedCountsPerChromosome[i][t] > 0)
				{
					// Same row layout and two-decimal truncation as the under-expressed table; a
					// mean of 1.239 prints 1.23.
					overExpressed.append(geneIDsPerChromosome[i][t]+"\t"+geneNamesPerChromosome[i][t]+"\t"+(i+1)+"\t"+overExpressedCountsPerChromosome[i][t]+"\t"+(int)(100*(overExpressedLogRatiosPerChromosome[i][t]/(double)overExpressedCountsPerChromosome[i][t]))/100.0+"\n");
				}
			}
		}
		
		System.out.println(overExpressed.toString());
		  
		MelnoVan_2.writeStringToFile("/home/user/overExpressedcHMM(2).txt", overExpressed.toString());
	}
}
