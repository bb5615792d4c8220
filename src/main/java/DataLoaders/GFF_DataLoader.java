/*
 * Reads a tab-separated file whose rows are grouped by their first column, and stores for each
 * group the start, stop, numeric value, full identifier and short identifier in parallel arrays
 * indexed by group and row. The constructors fix the group count, then call load, which opens the
 * file and passes the reader to extract; every getter and statistic only reads the arrays filled
 * there. Groups are numbered in the order they appear in the file. getProfiles wraps each group's
 * values as one sequence, and the inverted-gamma methods pool all values.
 */
package DataLoaders;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class GFF_DataLoader {
	
	/**
	 * Zero-based positions in a tab-split row; columns 1, 2, 6 and 7 are never read.
	 */
	private static int chromosomeColumn = 0;
	private static int startColumn 		= 3;
	private static int stopColumn 		= 4;	
	private static int logRatioColumn 	= 5;
	private static int tileIDColumn		= 8;
	
	/**
	 * Outer index is the group number in file order and inner index the row in that group, so one
	 * [chr][i] addresses the same row in all five arrays.
	 */
	private int[][] startLocation;
	private int[][] stopLocation;
	private double[][] logRatios;
	private String[][] tileIDs;
	private String[][] shortTileIDs;
	
	/**
	 * Sizes the outer arrays, so the file must hold exactly this many groups: one more indexes
	 * past the arrays, and fewer leave trailing entries null.
	 */
	private int numberOfChromosomes = 5;
	
	
	public GFF_DataLoader(String gffFile) throws Exception
	{
		this.load(gffFile);
	}
	
	/**
	 * The finally block closes the reader even when parsing throws; a missing file is reported on
	 * standard output and rethrown.
	 */
	private void load(String gffFile) throws Exception
	{

		this.startLocation = new int[numberOfChromosomes][];
		this.stopLocation = new int[numberOfChromosomes][];
		this.logRatios = new double[numberOfChromosomes][];
		this.tileIDs = new String[numberOfChromosomes][];
		this.shortTileIDs = new String[numberOfChromosomes][];
		
		BufferedReader GFF_File=null;
		
		try {
			GFF_File = new BufferedReader(new FileReader(gffFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '"+gffFile+"' not found!");
			throw e;
		}		
		
		try {
			this.extract(GFF_File);
		} finally {
			GFF_File.close();
		}
		
	}
	
	public GFF_DataLoader(String gffFile, int numberOfChromosomes) throws Exception
	{
		// Set before load, because load allocates the outer arrays with this count.
		this.numberOfChromosomes = numberOfChromosomes;	
		this.load(gffFile);
		
	}
	
	/**
	 * Rows of one group must be consecutive: a new group starts whenever the first column differs,
	 * ignoring case, from the previous row, so a name that reappears later opens another group.
	 * The first line is split unguarded, so it must be a data row. Example: rows chrA, chrA, chrB
	 * give group 0 with two rows and group 1 with one.
	 */
	private void extract(BufferedReader GFF_File) throws IOException
	{		
		
		ArrayList<Integer> start_loc = new ArrayList<Integer>(1000);
		ArrayList<Integer> stop_loc = new ArrayList<Integer>(1000);
		ArrayList<Double> logRatio = new ArrayList<Double>(1000);
		ArrayList<String> tile_id = new ArrayList<String>(1000);
		ArrayList<String> shortTile_id = new ArrayList<String>(1000);
		String[] columns = null;
		int counter = 0;
		int chr = 0;
		String readedLine;
		
		readedLine = GFF_File.readLine();
		
		columns = readedLine.split("\t");
		String previousChr = columns[chromosomeColumn];
		
		do
		{ 
			
			columns = readedLine.split("\t");
			
			String currentChr = columns[chromosomeColumn]; 
			
			if (!currentChr.equalsIgnoreCase(previousChr))
			{
				// The finished group's lists are copied into arrays of exactly counter entries,
				// then fresh lists are made and chr advances before the current row is added.
				System.out.println("Statistic: "+chr+"\t"+counter);
				this.startLocation[chr] = new int[counter];
				this.stopLocation[chr] = new int[counter];
				this.logRatios[chr] = new double[counter];
				this.tileIDs[chr] = new String[counter];
				this.shortTileIDs[chr] = new String[counter];
				
				for (int i=0;i<counter;i++)
				{
					this.startLocation[chr][i] = start_loc.get(i);
					this.stopLocation[chr][i] = stop_loc.get(i);
					this.logRatios[chr][i] = logRatio.get(i);
					this.tileIDs[chr][i] = tile_id.get(i);
					this.shortTileIDs[chr][i] = shortTile_id.get(i);
				}
				
				counter=0;
				start_loc = new ArrayList<Integer>(1000);
				stop_loc = new ArrayList<Integer>(1000);
				logRatio = new ArrayList<Double>(1000);
				tile_id = new ArrayList<String>(1000);
				shortTile_id = new ArrayList<String>(1000);
				chr++;
			}
		
			start_loc.add(Integer.parseInt(columns[startColumn]));
			stop_loc.add(Integer.parseInt(columns[stopColumn]));
			logRatio.add(Double.parseDouble(columns[logRatioColumn]));
			// Keeps the ninth column up to the first semicolon, so 'ID=a1;Note=x' becomes 'ID=a1'.
			tile_id.add(columns[tileIDColumn].split(";")[0]);
			// Group name plus the reparsed start, so 'chr2' and '0500' give 'chr2_500'.
			shortTile_id.add(columns[chromosomeColumn]+"_"+Integer.parseInt(columns[startColumn]));
						
			previousChr = currentChr;
			counter++;
			
		}
		while ( (readedLine=GFF_File.readLine())!=null );
		
		// The loop stores a group only when the name changes, so the last group is stored here.
		System.out.println("Statistic: "+chr+"\t"+counter);
		this.startLocation[chr] = new int[counter];
		this.stopLocation[chr] = new int[counter];
		this.logRatios[chr] = new double[counter];
		this.tileIDs[chr] = new String[counter];
		this.shortTileIDs[chr] = new String[counter];
		
		for (int i=0;i<counter;i++)
		{
			this.startLocation[chr][i] = start_loc.get(i);
			this.stopLocation[chr][i] = stop_loc.get(i);
			this.logRatios[chr][i] = logRatio.get(i);
			this.tileIDs[chr][i] = tile_id.get(i);
			this.shortTileIDs[chr][i] = shortTile_id.get(i);
		}
		
		
	}
	
	public Sample_2 getProfiles() throws Exception
	{
		final int N = this.numberOfChromosomes;
		
		Sequence[] logRatioSequences = new Sequence[N];

		AlphabetContainer alphabet =  new AlphabetContainer( new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)) );
		for (int i=0;i<N;i++)
		{			
			logRatioSequences[i] = new ArbitrarySequence(alphabet, this.logRatios[i]);
		}
		
		return new Sample_2(null,logRatioSequences);
		
	}
	
	/**
	 * Returns shuffled copies and leaves the input unchanged; each position l is swapped with a
	 * random index in [0, L), which may be l itself.
	 */
	private double[][] permuteLogRatioProfiles(double[][] logRatios)
	{
		final int N = this.numberOfChromosomes;		
		
		double[][] permutedLogRatios = new double[N][];
		
		Random randomGenerator = new Random();
		for (int i=0;i<N;i++)
		{
			int L = logRatios[i].length;
			permutedLogRatios[i] = new double[L];
			
			// copy all values of the original sequence 			
			for (int l=0;l<L;l++) permutedLogRatios[i][l] = logRatios[i][l];
			// permute them
			for (int l=0;l<L;l++)
			{
				int change = randomGenerator.nextInt(L);
				double dummy = permutedLogRatios[i][l];
				permutedLogRatios[i][l] = permutedLogRatios[i][change];
				permutedLogRatios[i][change] = dummy;
			}
		}
	
		
		return permutedLogRatios;
	}

	
	public Sample_2 getProfilesForDistanceModeling(int[] distanceThresholds)
	{
		return null;
	}
	
	public Sample_2 getProfilesForStrandModeling() throws Exception
	{
		return null;
	}
	
	public int[] getProbeLocations(int chr)
	{
		return this.startLocation[chr];
	}
	
	/**
	 * Labels follow the group index, not the file: group 5 with start 1200 gives 'chrC_1200', and
	 * the seven labels keep c below 7. The per-chromosome variant below uses capitalised labels.
	 */
	public ArrayList<String> getTileIdentifiers()
	{
		ArrayList<String> res = new ArrayList<String>(10000);
		
		String[] chrLabels = {"chr1_","chr2_","chr3_","chr4_","chr5_","chrC_","chrM_"};
		
		for (int c=0;c<this.numberOfChromosomes;c++)
		{
			int T = this.startLocation[c].length;
			for (int t=0;t<T;t++)
			{
				res.add(chrLabels[c]+this.startLocation[c][t]);
			}
		}
		return res;
	}
	
	public ArrayList<String> getTileIdentifiersForChromosome(int c)
	{
		ArrayList<String> res = new ArrayList<String>(10000);
		
		String[] chrLabels = {"Chr1_","Chr2_","Chr3_","Chr4_","Chr5_","ChrC_","ChrM_"};
		
		
		int T = this.startLocation[c].length;
		for (int t=0;t<T;t++)
		{
			res.add(chrLabels[c]+this.startLocation[c][t]);
		}
		
		return res;
	}
	
	/**
	 * These getters return the stored arrays themselves, so changes by a caller show up in this
	 * loader.
	 */
	public int[][] getProbeStartLocations()
	{
		return this.startLocation;
	}
	
	public int[][] getProbeStopLocations()
	{
		return this.stopLocation;
	}
	
	public String[][] getProbeIdentifiers()
	{
		return this.tileIDs;
	}
	
	public String[][] getShortProbeIdentifiers()
	{
		return this.shortTileIDs;
	}
		
	public double[] getLogRatios(int chr)
	{
		return this.logRatios[chr];
	}
	
	/**
	 * Half the number of values in all groups; groups of 10, 20 and 30 values give 30.0.
	 */
	public double getShapeOfInvertedGamma()
	{
		double shape = 0.0;
		
		for (int i=0;i<this.numberOfChromosomes;i++)
		{
			shape += (double) this.logRatios[i].length;
		}
		
		shape /= 2.0;
		
		return shape;
	}
	
	/**
	 * Sums squared deviations from the pooled mean without dividing by the count, then halves:
	 * values 1 and 3 give mean 2, sum 2 and scale 1.0. With no values the mean is 0/0, which is
	 * NaN.
	 */
	public double getScaleOfInvertedGamma()
	{
		// compute sample mean
		double sampleMean = 0.0, numberOfMeasurements = 0.0;
		
		for (int i=0;i<this.numberOfChromosomes;i++)
		{
			int L = this.logRatios[i].length;
			numberOfMeasurements += (double) L;
			for (int j=0;j<L;j++) sampleMean += this.logRatios[i][j];
		}
		
		sampleMean /= numberOfMeasurements;
		
		// compute biased sample variance
		double biasedSampleVariance = 0.0;
		
		for (int i=0;i<this.numberOfChromosomes;i++)
		{
			int L = this.logRatios[i].length;
			for (int j=0;j<L;j++) biasedSampleVariance += Math.pow(this.logRatios[i][j]-sampleMean, 2);
		}
				
		double scale = biasedSampleVariance / 2.0;
		
		return scale;
	}
	
	/**
	 * Names come from the index, Chr1 to ChrN, not from the file.
	 */
	public String[] getChromsomes()
	{
		String[] res = new String[this.numberOfChromosomes];
		
		for (int i=0;i<this.numberOfChromosomes;i++)
		{
			res[i] = "Chr"+(i+1);
		}
		
		
		return res;
	}
	
	public int getNumberOfProfiles()
	{
		return this.numberOfChromosomes;
	}

}
