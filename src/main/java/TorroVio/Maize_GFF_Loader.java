/*
 * Reads a tab-separated GFF of tiles into per-chromosome arrays of start, stop, log ratio and
 * identifier, and turns the log ratios into emission sequences for the HMM library. Each
 * constructor allocates numberOfChromosomes empty slots and calls extract, which fills one slot
 * for each run of consecutive rows that share a chromosome name. The getters expose those arrays
 * in one of three forms: as raw arrays, as Sample_2 profiles (optionally shuffled within each
 * chromosome), or as summary statistics for an inverse gamma prior. The profile and statistic
 * methods read every slot from 0 to numberOfChromosomes - 1.
 */
package TorroVio;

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
import java.util.ArrayList;
import java.util.Random;

public class Maize_GFF_Loader
{
	
	//
	// VARIABLES
	//
	//
	private static int chromosomeColumn = 0;
	private static int startColumn = 3;
	private static int stopColumn = 4;
	private static int logRatioColumn = 5;
	private static int tileIDColumn = 8;
	
	/**
	 * Indexed [chromosome slot][tile]; the four arrays stay parallel, so entry i of each one
	 * describes the same file row.
	 */
	private int[][] startLocation;
	private int[][] stopLocation;
	private double[][] logRatios;
	private String[][] tileIDs;

	/**
	 * Slot count of the arrays; a file with more chromosome blocks than this makes extract index
	 * past the end.
	 */
	private int numberOfChromosomes = 11;
	/**
	 * Upper limit on the number of file lines extract stores; any lines after it are ignored.
	 */
	private int totalNumberOfTiles = 1963573;
	
	/**
	 * When true, extract prints one line for each chromosome block, giving its slot index and tile
	 * count.
	 */
	private boolean output = true;
	
	
	//
	// PUBLIC METHODS
	//
	//
	public Maize_GFF_Loader(String gffFile) throws Exception
	{
		startLocation = new int[numberOfChromosomes][];
		stopLocation = new int[numberOfChromosomes][];
		logRatios = new double[numberOfChromosomes][];
		tileIDs = new String[numberOfChromosomes][];
        BufferedReader GFF_File = null;
        
        try
        {
        	GFF_File = new BufferedReader(new FileReader(gffFile));
        }
        catch(FileNotFoundException e)
        {
        	// GFF_File stays null after this message, and extract then throws
        	// FileNotFoundException, so construction still fails.
        	System.out.println("File: '" + gffFile + "' not found!");
        }        

        extract(GFF_File);
	}

	
	public Maize_GFF_Loader(String gffFile, boolean output) throws Exception
	{
		startLocation = new int[numberOfChromosomes][];
		stopLocation = new int[numberOfChromosomes][];
		logRatios = new double[numberOfChromosomes][];
		tileIDs = new String[numberOfChromosomes][];
		this.output = output;
        BufferedReader GFF_File = null;
        
        try
        {
        	GFF_File = new BufferedReader(new FileReader(gffFile));
        }
        catch(FileNotFoundException e)
        {
        	System.out.println("File: '" + gffFile + "' not found!");
        }        

        extract(GFF_File);
	}
	
	
	/**
	 * The field is set before allocation, so the slot arrays are sized to the given count.
	 */
	public Maize_GFF_Loader(String gffFile, int numberOfChromosomes) throws Exception
	{
		this.numberOfChromosomes = numberOfChromosomes;
		startLocation = new int[numberOfChromosomes][];
		stopLocation = new int[numberOfChromosomes][];
		logRatios = new double[numberOfChromosomes][];
		tileIDs = new String[numberOfChromosomes][];
		BufferedReader GFF_File = null;

		try
		{
			GFF_File = new BufferedReader(new FileReader(gffFile));
		}
		catch(FileNotFoundException e)
		{
			System.out.println("File: '" + gffFile + "' not found!");
		}

		extract(GFF_File);
	}

	
	//
	// PRIVATE METHODS
	//
	//
	private void extract(BufferedReader GFF_File) throws IOException
	{
		//
		// CREATE VECTORS
		//
		//
		ArrayList<Integer> start_loc = new ArrayList<Integer>(1000);
		ArrayList<Integer> stop_loc = new ArrayList<Integer>(1000);
		ArrayList<Double> logRatio = new ArrayList<Double>(1000);
		ArrayList<String> tile_id = new ArrayList<String>(1000);
		
		//
		// CREATE STRING ARRAY FOR SPLITTING LINE STRING
		//
		//
		String[] columns = null;
		
		
		//
		// ITERATE OVER FILE
		//
		//
		int counter = 0;
		int chr = 0;
		int rowCounter = 0;
		
		if (GFF_File == null)
			throw new FileNotFoundException("GFF file could not be opened!");
		try
		{
		String readedLine = GFF_File.readLine();
		if (readedLine == null)
			throw new IOException("GFF file is empty!");
		// The first line is split here only to seed previousChr; the loop splits it again and
		// stores it as an ordinary row, so the first line must already be a data row.
		columns = readedLine.split("\t");
		String previousChr = (columns[chromosomeColumn]).toLowerCase();
		rowCounter++;
		do
		{
			// SPLIT LINE STRING
			//
			//
			columns = readedLine.split("\t");
			
			// IDENTIFY CHROMOSOME
			//
			//
			String currentChr = columns[chromosomeColumn];
			
			// Names are compared ignoring case. A chromosome that reappears after another one gets
			// a new slot, so rows must be grouped by chromosome. Example: chr1, chr1, chr2 puts
			// two tiles in slot 0 and, after the loop, one tile in slot 1.
			if (currentChr.equalsIgnoreCase(previousChr) == false)
			{
				// SHOW STATISTIC
				//
				//
				if (output)
					System.out.println("Statistic: " + chr + "\t" + counter);
				
				// STORE IN APPROPRIATE ARRAYS
				//
				//
				startLocation[chr] = new int[counter];
				stopLocation[chr] = new int[counter];
				logRatios[chr] = new double[counter];
				tileIDs[chr] = new String[counter];
				for (int i = 0; i < counter; i++)
				{
					startLocation[chr][i] = start_loc.get(i).intValue();
					stopLocation[chr][i] = stop_loc.get(i).intValue();
					logRatios[chr][i] = logRatio.get(i).doubleValue();
					tileIDs[chr][i] = tile_id.get(i);
				}
				
				// INITIALIZE
				//
				//
				counter = 0;
				start_loc = new ArrayList<Integer>(1000);
				stop_loc = new ArrayList<Integer>(1000);
				logRatio = new ArrayList<Double>(1000);
				tile_id = new ArrayList<String>(1000);
				chr++;
			}

			// ADD VALUES
			//
			//
			start_loc.add(Integer.parseInt(columns[startColumn]));
			stop_loc.add(Integer.parseInt(columns[stopColumn]));
			logRatio.add(Double.parseDouble(columns[logRatioColumn]));
			// Built from the file's own chromosome name and start, e.g. "chr3" and "5400" give
			// "chr3_5400".
			tile_id.add(currentChr + "_" + columns[startColumn]);
			
			previousChr = currentChr;
			counter++;
			
			readedLine = GFF_File.readLine();
			rowCounter++;
		}
		while (readedLine != null && rowCounter <= totalNumberOfTiles);
			
		
		// SHOW STATISTIC
		//
		//
		if (output)
			System.out.println("Statistic: " + chr + "\t" + counter);
		
		// STORE IN APPROPRIATE ARRAYS
		//
		//
		startLocation[chr] = new int[counter];
		stopLocation[chr] = new int[counter];
		logRatios[chr] = new double[counter];
		tileIDs[chr] = new String[counter];
		for (int i = 0; i < counter; i++)
		{
			startLocation[chr][i] = start_loc.get(i).intValue();
			stopLocation[chr][i] = stop_loc.get(i).intValue();
			logRatios[chr][i] = logRatio.get(i).doubleValue();
			tileIDs[chr][i] = tile_id.get(i);
		}
		
		}
		finally
		{
			GFF_File.close();
		}
	}
	
	
	/**
	 * Wraps each slot's log ratios, in file order, as one sequence over an unbounded real
	 * alphabet; sequence i of the sample corresponds to slot i of the location arrays.
	 */
	public Sample_2 getProfiles() throws Exception
	{
		// CREATE VECTOR
		//
		//
		int N = numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];

		// CREATE ALPHABET
		//
		//
		AlphabetContainer alphabet = new AlphabetContainer
		(
			new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))
		);
		
		// ITERATE OVER CHROMOSOMES
		//
		//
		for (int i = 0; i < N; i++)
			// COMTSTRUCT EMISSION SEQUENCE WITH BACKGROUND ZERO
			//
			//
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatios[i]), 0);
		
		// RETURN
		//
		//
		return new Sample_2(logRatioSequences);
	}
	
	
	/**
	 * Same as getProfiles but built on shuffled copies, so logRatios is unchanged and values no
	 * longer sit at their tile positions.
	 */
	public Sample_2 getPermutedProfiles() throws Exception
	{
		// CREATE VECTOR
		//
		//
		int N = numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];

		// CREATE ALPHABET
		//
		//
		AlphabetContainer alphabet = new AlphabetContainer
		(
			new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))
		);
		
		// PERMUTE LOG RATIOS
		//
		//
		double[][] permutedLogRatios = permuteLogRatioProfiles(logRatios);
		
		// ITERATE OVER CHROMOSOMES
		//
		//
		for (int i = 0; i < N; i++)
			// COMTSTRUCT EMISSION SEQUENCE WITH BACKGROUND ZERO
			//
			//
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, permutedLogRatios[i]), 0);
		
		// RETURN
		//
		//
		return new Sample_2(logRatioSequences);
	}

	
	/**
	 * Fisher–Yates shuffle of each chromosome on its own: position l is swapped with a random
	 * index from l to L - 1, so every order of the L values is equally likely. An empty slot skips
	 * the loop, so nextInt is never called with 0. A new unseeded Random gives a different order
	 * on each call.
	 */
	private double[][] permuteLogRatioProfiles(double[][] logRatios)
	{
		// CREATE MEMORY
		//
		//
		int N = numberOfChromosomes;
		double[][] permutedLogRatios = new double[N][];
		
		// INITIALIZE RANDOM GENERATOR
		//
		//
		Random randomGenerator = new Random();
		
		// ITERATE OVER CHROMOSOMES
		//
		//
		for (int i = 0; i < N; i++)
		{
			// CREATE MEMORY
			//
			//
			int L = logRatios[i].length;
			permutedLogRatios[i] = new double[L];

			// INITIALIZE PERMUTED LOGRATIOS
			//
			//
			for (int l = 0; l < L; l++)
				permutedLogRatios[i][l] = logRatios[i][l];
			
			// ITERATE REPLACEMENTS
			//
			//
			for (int l = 0; l < L; l++)
			{
				// RANDOM INTEGER TO CHANGE WITH
				//
				//
				int change = l + randomGenerator.nextInt(L - l);
				
				// CHANGE VALUES
				//
				//
				double dummy = permutedLogRatios[i][l];
				permutedLogRatios[i][l] = permutedLogRatios[i][change];
				permutedLogRatios[i][change] = dummy;
			}
		}
		
		return permutedLogRatios;
	}
	
	
	public Sample_2 getProfilesForDistanceModeling(int[] distanceThresholds)
	{
		// NOT IMPLEMENTED
		//
		//
		return null;
	}
	
	
	public Sample_2 getProfilesForStrandModeling() throws Exception
	{
		// NOT IMPLEMENTED
		//
		//
		return null;
	}
	
	
	/**
	 * Returns the loader's own array, so changes made by the caller alter the loader's data.
	 */
	public int[] getProbeLocations(int chr)
	{
		return startLocation[chr];
	}
	
	
	/**
	 * Labels come from a fixed list of 11 entries chosen by slot index, not from the chromosome
	 * names in the file, so they can differ from getProbeIdentifiers; a numberOfChromosomes above
	 * 11 runs past the list. Example: slot 9 with start 1200 gives "chr10_1200".
	 */
	public ArrayList<String> getTileIdentifiers()
	{
		//
		// MEMORY
		//
		//
		ArrayList<String> res = new ArrayList<String>(10000);
		String[] chrLabels = {"chr1_", "chr2_", "chr3_", "chr4_", "chr5_", "chr6_", "chr7_", "chr8_", "chr9_", "chr10_", "chrUN_"};
	
		//
		// ITERATE OVER CHROMOSOMES
		//
		//
		for (int c = 0; c < numberOfChromosomes; c++)
		{	
			//
			//  GET NUMBER OF TILES IN CHROMOSOME
			//
			//
			int T = startLocation[c].length;
			
			//
			// ITERATE OVER TILES
			//
			//
			for (int t = 0; t < T; t++)
			{
				res.add(chrLabels[c] + startLocation[c][t]);
			}
		
		}
		
		return res;
	}
	
	
	/**
	 * Returns the internal arrays themselves, not copies.
	 */
	public int[][] getProbeStartLocations()
	{
		return startLocation;
	}
	
	
	public int[][] getProbeStopLocations()
	{
		return stopLocation;
	}
	
	
	public String[][] getProbeIdentifiers()
	{
		return tileIDs;
	}
	
	
	public double[] getLogRatios(int chr)
	{
		return logRatios[chr];
	}
	
	
	/**
	 * Shape is half the total tile count over all slots, e.g. 1000 tiles give 500.
	 */
	public double getShapeOfInvertedGamma()
	{
		//
		// ITERATE OVER ALL PROFILES
		//
		// 
		double shape = 0;
		for (int i = 0; i < numberOfChromosomes; i++)
			shape += (double)(logRatios[i].length);
		
		//
		// COMPUTE SHAPE
		//
		//
		shape /= 2;
		return shape;
	}
	
	
	/**
	 * Scale is half the sum of squared deviations from the overall mean across all slots. Example:
	 * values 1, 2, 3 have mean 2 and squared deviations 1 + 0 + 1 = 2, so the scale is 1. With no
	 * tiles the mean is 0/0, which is NaN.
	 */
	public double getScaleOfInvertedGamma()
	{
		//
		// COMPUTE UN-BIASED SAMPLE MEAN
		//
		//
		double sampleMean = (double)0;
		double numberOfMeasurements = (double)0;
		
		for (int i = 0; i < numberOfChromosomes; i++)
		{
			int L = logRatios[i].length;
			numberOfMeasurements += (double)L;
			for (int j = 0; j < L; j++)				
				sampleMean += logRatios[i][j];
		}
		sampleMean /= numberOfMeasurements;
		
		//
		// COMPUTE SUM OF SQUARED DEVIATIONS FROM THE MEAN
		//
		//
		double biasedSampleVariance = 0;
		
		for (int i = 0; i < numberOfChromosomes; i++)
		{
			int L = logRatios[i].length;
			for (int j = 0; j < L; j++)
				biasedSampleVariance += Math.pow(logRatios[i][j] - sampleMean, 2);
		}
		
		//
		// COMPUTE AND RETURN SCALE PARAMETER OF INVERTED GAMMA
		//
		//
		double scale = biasedSampleVariance / 2;
		return scale;
	}
	
}
