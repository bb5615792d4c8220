/*
 * Reads one tab-separated Agilent data file with a header line into per-chromosome arrays of probe
 * identifiers, gene identifiers, start and stop positions, plus 24 base-2 log ratio profiles per
 * probe. The constructor sizes every array from fixed probe counts per chromosome, builds
 * experiment labels and then calls extract, so all data is in memory once construction returns.
 * getProfiles and getSpecificProfiles wrap the log ratios as continuous sequences in a Sample_2.
 * The getters hand out the position and identifier arrays, and the two inverted gamma methods
 * derive a shape and a scale from all log ratios.
 */
package VelviTix;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AgilentDataLoader 
{
	private static int probeIDColumn = 0;
	private static int geneIDColumn = 1;
	private static int chromosomeColumn = 2;
	private static int probeStartPositionColumn = 3;
	private static int probeStopPositionColumn = 4;
	private static int strandPositionColumn = 5;

	// Chromosomes 1-5 have indices 0-4
	// Chromosome "C" has index 5
	// Chromosome "M" has index 6
	private static int numberOfChromosomes = 7;

	/**
	 * Expected rows per chromosome index; arrays get exactly these sizes, so extra rows for a
	 * chromosome throw ArrayIndexOutOfBoundsException and missing rows leave trailing zero
	 * positions, null identifiers and 0.0 log ratios.
	 */
	private static int[] numberOfProbesPerChromosome = {11038, 6490, 8284, 6350, 9206, 94, 150};

	private static String[] mutants = {"WT", "ABI3", "FUS3", "LEC1"}; 
	private static String[] treatment = {"alc_aba_vs_alc", "alc_aba_vs_alc", "alc_dex_vs_alc", "alc_dex_vs_alc", "alc_aba_dex_vs_alc", "alc_aba_dex_vs_alc"}; 
	/**
	 * Four mutants times six treatment entries; each treatment appears twice, once per replicate,
	 * giving 24 experiments in mutant-major order.
	 */
	private static int numberOfDifferentExperiments = 24;
	private String[] experimentLabels = new String[numberOfDifferentExperiments];

	/**
	 * Each of the four groups has two reference columns followed by its measurement columns up to
	 * the next group's first reference column; the single last entry only marks where the fourth
	 * group ends.
	 */
	private static int referenceColumns[][] = {{ 6,7}, {14,15}, {22,23}, {30,31}, {38}};


	private int[][] probeStart;
	private int[][] probeStop;
	private int[][] probeStrand;
	private String[][] probeID;
	private String[][] geneID;
	private double[][][] logRatios;

	

	public AgilentDataLoader(String file) throws Exception
	{
		probeStart = new int[numberOfChromosomes][];
		probeStop = new int[numberOfChromosomes][];
		probeStrand = new int[numberOfChromosomes][];
		probeID = new String[numberOfChromosomes][];
		geneID = new String[numberOfChromosomes][];

		// Log ratios are indexed by experiment first, then chromosome, then row within that
		// chromosome.
		logRatios = new double[numberOfDifferentExperiments][numberOfChromosomes][];

		for (int i = 0; i < numberOfChromosomes; i++)
		{
			probeStart[i] = new int[numberOfProbesPerChromosome[i]];
			probeStop[i] = new int[numberOfProbesPerChromosome[i]];
			probeStrand[i] = new int[numberOfProbesPerChromosome[i]];

			probeID[i] = new String[numberOfProbesPerChromosome[i]];
			geneID[i] = new String[numberOfProbesPerChromosome[i]];

			for (int k = 0; k < numberOfDifferentExperiments; k++)
			{
				logRatios[k][i] = new double[numberOfProbesPerChromosome[i]];
			}
		}


		// m d t 
		// 1 1 1
		// 1 1 2
		// 1 2 1
		// 1 2 2
		// 1 3 1
		// 1 3 2
		
		int pos = 0;
		// Labels follow the experiment order of logRatios, e.g. position 7 is ABI3_alc_aba_vs_alc.
		for(int i = 0; i<4; i++)
		{
			for(int j = 0; j<6; j++)
			{
				experimentLabels[pos] = mutants[i]+"_"+treatment[j];
				pos++;
			}
		}
		
		BufferedReader DataFile = null;
		try
		{
			DataFile = new BufferedReader(new FileReader(file));
		}
		catch (FileNotFoundException e)
		{
			System.out.println("File: '"+file+"' not found!");
			throw e;
		}

		extract(DataFile);
	}





	private void extract(BufferedReader DataFile) throws IOException
	{
		// Skips the header line.
		DataFile.readLine();
		String readedLine;
		String[] columns = null;
		int[] probeCounter = new int[numberOfChromosomes];
		double log2 = Math.log(2.0);
		
		try
		{
		while ((readedLine = DataFile.readLine()) != null)
		{
			columns = readedLine.split("\t");
			
			// Rows are appended per chromosome in file order, so probeCounter[chr] is the next
			// free row for that chromosome and ends as its row count.
			int chr = getChromosome(columns[chromosomeColumn]);
			probeID[chr][probeCounter[chr]] = columns[probeIDColumn]; 
			geneID[chr][probeCounter[chr]] = columns[geneIDColumn];
			probeStart[chr][probeCounter[chr]] = Integer.parseInt(columns[probeStartPositionColumn]);
			probeStop[chr][probeCounter[chr]] = Integer.parseInt(columns[probeStopPositionColumn]);

			int pos = 0;
			for(int i=0; i<4; i++)
			{
				boolean firstRep = true;
				// For the first group the measurement columns are 8 to 13, alternating references:
				// 8, 10 and 12 are divided by column 6, and 9, 11 and 13 by column 7. The log2 is
				// the natural log divided by log2, so 8.0 over 2.0 gives 2.0.
				for(int j=referenceColumns[i][1]+1; j<referenceColumns[i+1][0]; j++)
				{
					double logRatio;
					if(firstRep)
					{
						logRatio = Math.log(Double.parseDouble(columns[j]) / Double.parseDouble(columns[referenceColumns[i][0]]))/log2;
						firstRep = false;
					}
					else
					{
						logRatio = Math.log(Double.parseDouble(columns[j]) / Double.parseDouble(columns[referenceColumns[i][1]]))/log2;
						firstRep = true;
					}

					// pos runs from 0 to 23 across the four groups of six, matching the experiment
					// order of experimentLabels.
					logRatios[pos][chr][probeCounter[chr]] = logRatio;
					pos++;
				}
			}

			probeCounter[chr]++;
		}

		}
		finally
		{
			// The reader is closed whether parsing ends normally or by exception.
			DataFile.close();
		}
		
		// Prints rows read against rows expected per chromosome so a count mismatch shows up.
		for(int i=0; i<numberOfChromosomes; i++)
		{
			System.out.println("chr "+i+"   "+probeCounter[i]+"   "+numberOfProbesPerChromosome[i]);
		}
		
	}





	private static int getChromosome(String chr)
	{
		// Takes the fourth character, so chr1 maps to 0, chr5 to 4, chrC to 5 and chrM to 6; a
		// label shorter than four characters throws StringIndexOutOfBoundsException and any other
		// non-digit character throws NumberFormatException.
		String chrLabel = chr.substring(3, 4);
		if (chrLabel.equalsIgnoreCase("C")) 
		{
			return 5;
		}
		if (chrLabel.equalsIgnoreCase("M")) 
		{
			return 6;
		}

		return (Integer.parseInt(chrLabel) - 1);
	}

	


	
	public Sample_2 getProfiles() throws Exception
	{
		// Sequence n holds experiment n / 7 and chromosome n % 7, e.g. experiment 2 on chromosome
		// 3 is n = 17.
		Sequence[] logRatioSequences = new Sequence[numberOfDifferentExperiments * numberOfChromosomes];
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))); 

		int n = 0;
		for(int i=0; i<numberOfDifferentExperiments; i++)
		{
			for(int c = 0; c < numberOfChromosomes; c++)
			{
				logRatioSequences[n] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatios[i][c]), 0);
				n++;
			}
		}

		return new Sample_2(logRatioSequences);
	}

	
	
	public Sample_2 getSpecificProfiles(String mutant, String treatment, boolean rep1) throws Exception
	{
		// The index is the mutant offset plus the treatment offset plus one for the second
		// replicate: FUS3, alc_dex_vs_alc, second replicate gives 12 + 2 + 1 = 15. An unknown
		// mutant or treatment prints a message and ends the JVM with status 0.
		int experiment = -1;
		
		if(mutant.equals("WT"))
		{
			experiment = 0;
		}
		else if(mutant.equals("ABI3"))
		{
			experiment = 6;
		}
		else if(mutant.equals("FUS3"))
		{
			experiment = 12;
		}
		else if(mutant.equals("LEC1"))
		{
			experiment = 18;
		}
		else
		{
			System.out.println("Mutant: '"+mutant+"' not found!");
			System.exit(0);
		}
		
		
		if(treatment.equals("alc_aba_vs_alc"))
		{
			experiment = experiment + 0;
		}
		else if(treatment.equals("alc_dex_vs_alc"))
		{
			experiment = experiment + 2;
		}
		else if(treatment.equals("alc_aba_dex_vs_alc"))
		{
			experiment = experiment + 4;
		}
		else
		{
			System.out.println("Treatment: '"+treatment+"' not found!");
			System.exit(0);
		}
		
		
		if(!rep1)
		{
			experiment++;
		}
	
		
		Sequence[] logRatioSequences = new Sequence[numberOfChromosomes];
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))); 

		for(int c = 0; c < numberOfChromosomes; c++)
		{
			logRatioSequences[c] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatios[experiment][c]), 0);
		}

		return new Sample_2(logRatioSequences);
	}


	
	public int[][] getStartPositions()
	{
		// Returns the array the loader holds, not a copy, so changes made by a caller reach the
		// loader.
		return probeStart;
	}


	public int[][] getStopPositions()
	{
		return probeStop;
	}


	public String[][] getProbeIdentifiers()
	{
		return probeID;
	}


	public String[][] getGeneIdentifiers()
	{
		return geneID;
	}

	
	
	public double getShapeOfInvertedGamma()
	{
		// Half the total number of log ratio values; with the fixed counts this is 41612 probes
		// times 24 experiments divided by 2, i.e. 499344.
		double shape = 0;
		
		for (int k = 0; k < numberOfDifferentExperiments; k++)
		{
			for(int c=0; c<numberOfChromosomes; c++)
			{
				shape = shape + logRatios[k][c].length;
			}
		}
		
		shape = shape / 2.0;

		return shape;
	}
	
	

	public double getScaleOfInvertedGamma()
	{
		// The mean covers every value of all 24 experiments and 7 chromosomes, including trailing
		// 0.0 entries of rows the file did not fill.
		double sampleMean = 0;
		double numberOfMeasurements = 0;

		for (int k = 0; k < numberOfDifferentExperiments; k++)
		{
			for(int c=0; c<numberOfChromosomes; c++)
			{
				int L = logRatios[k][c].length;
				numberOfMeasurements = numberOfMeasurements + L;
				for (int j = 0; j < L; j++)
				{
					sampleMean = sampleMean + logRatios[k][c][j];
				}
			}
		}
		sampleMean = sampleMean / numberOfMeasurements;

		// Holds the sum of squared deviations from the overall mean, not divided by the count; the
		// returned scale is that sum halved.
		double biasedSampleVariance = 0;
		for (int k = 0; k < numberOfDifferentExperiments; k++)
		{
			for(int c=0; c<numberOfChromosomes; c++)
			{
				int L = logRatios[k][c].length;
				for (int j = 0; j < L; j++)
				{
					biasedSampleVariance = biasedSampleVariance + Math.pow(logRatios[k][c][j] - sampleMean, 2);
				}
			}
		}

		double scale = biasedSampleVariance / 2.0;

		return scale;
	}
}
