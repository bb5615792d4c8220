/*
 * Compares two loaded sequence sets using per-sequence log-likelihoods from models indexed 0 to a
 * maximum, with one model per index trained on each set. Each sequence is scored by the difference
 * between a model from its own set and a model from the other set. classify turns each difference
 * into a 1 or 0 label, and classifyResult prints the counts. toRList separately writes a
 * three-level array as an R list expression to a file.
 */
package ZaldeNex;

import WeldaTia.WeldaTia_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.discrete.DiscreteHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;

public class ZaldeNex_2 
{
	/**
	 * Discriminator for discriminating fully methylated from unmethylated CpG islands.
	 * For each data set homogeneous Markov models of increasing order are trained,
	 * and every pair of models is compared by the log-likelihood ratios of the sequences.
	 */
	public static void main(String[] args) throws Exception 
	{
		// Load fully methylated and unmethylated data set
		String source1 = "/home/user/dataSets/CpGIslands/fullyMethylated.txt"; 
		String source2 = "/home/user/dataSets/CpGIslands/Unmethylated.txt";
		String[] alphabet = {"A","C","G","T"};
		
		WeldaTia_2 loader1 = new WeldaTia_2(source1, alphabet, 0);
		WeldaTia_2 loader2 = new WeldaTia_2(source2, alphabet, 0);
		Sample_2 fullyMet = loader1.getDataSet();
		Sample_2 unMet = loader2.getDataSet();
		
		// First hyper parameter: hidden states
		int nrStates = 1;
		int orderOfStates = 1;
		// Second hyper parameter: state output
		int orderOfEmissions = 4;
		int starts = 1;
		
		// Test homogeneous Markov models of all orders up to 4
		testHomogeneousMarkovModels(4, fullyMet, "fullyMet", unMet, "unMet");
	}
	
	public static void testHomogeneousMarkovModels(int maxOrder, Sample_2 dataSet1, String dataSet1Name, Sample_2 dataSet2, String dataSet2Name) throws Exception
	{
		String[] alphabet = {"A","C","G","T"};
		
		// Sized maxOrder+1 so that index i holds the model built with i, for i from 0 to maxOrder
		// inclusive.
		DiscreteHiddenMarkovModel[] hMMDataSet1 = new DiscreteHiddenMarkovModel[maxOrder+1];
		DiscreteHiddenMarkovModel[] hMMDataSet2 = new DiscreteHiddenMarkovModel[maxOrder+1];
		
		for(int i=0; i<=maxOrder; i++)
		{
			hMMDataSet1[i] = new DiscreteHiddenMarkovModel(1, 1, i, alphabet, 1);
			hMMDataSet1[i].baumWelch(dataSet1, 1, true);
			
			hMMDataSet2[i] = new DiscreteHiddenMarkovModel(1, 1, i, alphabet, 1);
			hMMDataSet2[i].baumWelch(dataSet2, 1, true);
		}
		
		System.out.println("\n"+dataSet1Name);
		for(int i=0; i<=maxOrder; i++)
		{
			for(int j=0; j<=maxOrder; j++)
			{
				System.out.println("hMM("+i+") vs. hMM("+j+"):");
				// Own-set model minus other-set model on dataSet1, so a nonnegative value counts
				// as correct; all pairs are printed, 25 when maxOrder is 4.
				classifyResult(classify(getLogLikelihoodRatio(hMMDataSet1[i].logLikelihoods(dataSet1), hMMDataSet2[j].logLikelihoods(dataSet1), dataSet1.getNumberOfElements())));
				System.out.println("---");
			}
		}
		
		System.out.println("\n"+dataSet2Name);
		for(int i=0; i<=maxOrder; i++)
		{
			for(int j=0; j<=maxOrder; j++)
			{
				System.out.println("hMM("+i+") vs. hMM("+j+"):");
				// Operands swap for dataSet2 so that its own model is again the minuend and
				// "correct" still means the sequence favours its own set.
				classifyResult(classify(getLogLikelihoodRatio(hMMDataSet2[i].logLikelihoods(dataSet2), hMMDataSet1[j].logLikelihoods(dataSet2), dataSet2.getNumberOfElements())));
				System.out.println("---");
			}
		}
	}
	public static int[] classify(double[] logLikelihoodRatios)
	{
		int L = logLikelihoodRatios.length;
		
		int[] classified = new int[L];
		
		for(int i=0; i<L; i++)
		{
			// A difference of exactly 0 also gets label 1.
			if(logLikelihoodRatios[i] >= 0)
			{
				classified[i] = 1;
			}
			else
			{
				classified[i] = 0;
			}
		}
		
		return classified;
	}
	
	public static void classifyResult(int[] classified)
	{
		int L = classified.length;
		
		int correct = 0;
		
		for(int i=0; i<L; i++)
		{
			// Only label 1 counts as correct: {1,0,1} prints Total 3, Correct 2, Incorrect 1.
			if(classified[i] == 1)
			{
				correct++;
			}
		}
		System.out.println("Total: "+L+"\tCorrect: "+correct+"\tIncorrect: "+(L-correct));
	}
	 
	public static double[] getLogLikelihoodRatio(double[] source1, double[] source2, int seqs)
	{
		// Length comes from seqs, so both inputs need at least seqs entries or an
		// ArrayIndexOutOfBoundsException is thrown.
		double[] logLikelihoodRatio = new double[seqs];
		
		for(int j=0; j<seqs; j++)
		{
			logLikelihoodRatio[j] = source1[j] - source2[j];
		}
		
		return logLikelihoodRatio;
	}
	
	public static void printLogLikelihoodRatios(double[] logLikelihoodRatios, int nrSeq, String data)
	{
		System.out.println("----- "+data+" -----");
		
		for(int i=0; i<nrSeq; i++)
		{
			System.out.println(logLikelihoodRatios[i]);
		}
	}
	
	/**
	 * source is indexed [start][set][sequence]; set 0 fills the first R vector from nrSource1
	 * sequences and set 1 fills the second from nrSource2.
	 */
	public static void toRList(int starts, double[][][] source, int nrSource1, int nrSource2, String hmm, String file) throws IOException
	{
		String res = hmm+" = list( ";
		
		String list1 = "c( ";
		String list2 = "c( ";
		
		// Collect the values of all starts for each sequence into R vectors
		for(int seq=0; seq<nrSource1; seq++)
		{
			// Values go sequence by sequence with all starts of one sequence adjacent: for 2
			// starts and 2 sequences the order is [0][0][0], [1][0][0], [0][0][1], [1][0][1].
			for(int i=0; i<starts; i++)
			{
				list1 += source[i][0][seq];
				
				// Only the last start of the last sequence closes the vector; every other value is
				// followed by a comma.
				if(i < (starts - 1))
				{
					list1 += ", ";
				}
				else if(seq == nrSource1-1)
				{
					list1 += " )";
				}
				else
				{
					list1 += ", ";
				}
			}
		}
		for(int seq=0; seq<nrSource2; seq++)
		{
			for(int i=0; i<starts; i++)
			{
				list2 += source[i][1][seq];
				
				if(i < (starts - 1))
				{
					list2 += ", ";
				}
				else if(seq == nrSource2-1)
				{
					list2 += " )";
				}
				else
				{
					list2 += ", ";
				}
			}
		}
		
		// Produces text of the form name = list( c( ... ), c( ... ) ).
		res += list1+", "+list2+" )";
		
		FileWriter writer = null;
		
		try 
		{
			writer = new FileWriter(file);
		} 
		catch (IOException e) 
		{
			// The failure is printed and rethrown, so the caller still receives the IOException.
			System.out.println("File: "+file+" not found!");
			throw e;
		}
		
		writer.write(res);
		
		writer.close();
	}
}
