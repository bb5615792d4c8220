/*
 * Reads a tab-separated coverage file, skipping two header lines, and stores start, stop and
 * coverage value per row in parallel arrays indexed by group and row, where a group is a run of
 * consecutive rows with the same first column. The constructors fix the group count before load
 * opens the file and calls extract. The getters, per-group sequence wrappers and pooled
 * inverted-gamma statistics read only those arrays. Group indices follow file order.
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

public class WIG_DataLoader {
	
	private static int chromosomeColumn = 0;
	private static int startColumn 		= 1;
	private static int stopColumn 		= 2;	
	private static int relativeCoverageColumn 	= 3;
	
	private int[][] startLocation;
	private int[][] stopLocation;
	private double[][] relativeCoverage;

	/**
	 * Sizes the outer arrays; the file must contain exactly this many groups, as an extra group
	 * indexes past them and missing ones stay null.
	 */
	private int numberOfChromosomes = 7;
	
	
	public WIG_DataLoader(String gffFile) throws Exception
	{
		this.load(gffFile);
	}
	
	/**
	 * Closes the reader in finally even if parsing fails; a missing file is printed and rethrown.
	 */
	private void load(String gffFile) throws Exception
	{

		this.startLocation = new int[numberOfChromosomes][];
		this.stopLocation = new int[numberOfChromosomes][];
		this.relativeCoverage = new double[numberOfChromosomes][];
		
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
	
	public WIG_DataLoader(String gffFile, int numberOfChromosomes) throws Exception
	{
		// Set before load, which allocates the arrays with this count.
		this.numberOfChromosomes = numberOfChromosomes;	
		this.load(gffFile);
		
	}
	
	/**
	 * The third line is the first data row and is split unguarded to seed previousChr. A new group
	 * starts when the first column differs, ignoring case, from the previous row, so rows of one
	 * group must be contiguous.
	 */
	private void extract(BufferedReader WIG_File) throws IOException
	{		
		String readedLine;
		
		// skip the two header lines
		WIG_File.readLine();
		WIG_File.readLine();
						
		ArrayList<Integer> start_loc = new ArrayList<Integer>(1000);
		ArrayList<Integer> stop_loc = new ArrayList<Integer>(1000);
		ArrayList<Double> relCov = new ArrayList<Double>(1000);
		String[] columns = null;
		int counter = 0;
		int chr = 0;
		
		
		readedLine = WIG_File.readLine();
		
		columns = readedLine.split("\t");
		String previousChr = columns[chromosomeColumn];
		
		do
		{ 
			
			columns = readedLine.split("\t");
			
			
			String currentChr = columns[chromosomeColumn];
			
			if (!currentChr.equalsIgnoreCase(previousChr))
			{
				// Copies the finished group's lists into arrays of exactly counter entries, then
				// resets the lists and moves to the next group index.
				System.out.println("Statistic: "+chr+"\t"+counter);
				this.startLocation[chr] = new int[counter];
				this.stopLocation[chr] = new int[counter];
				this.relativeCoverage[chr] = new double[counter];
				
				for (int i=0;i<counter;i++)
				{
					this.startLocation[chr][i] = start_loc.get(i);
					this.stopLocation[chr][i] = stop_loc.get(i);
					this.relativeCoverage[chr][i] = relCov.get(i);
				}
				
				counter=0;
				start_loc = new ArrayList<Integer>(1000);
				stop_loc = new ArrayList<Integer>(1000);
				relCov = new ArrayList<Double>(1000);
				chr++;
			}
		
			// Only the start is shifted by one: a row '1 99 200 0.5' stores start 100 and stop
			// 200.
			start_loc.add(Integer.parseInt(columns[startColumn])+1);
			stop_loc.add(Integer.parseInt(columns[stopColumn]));
			relCov.add(Double.parseDouble(columns[relativeCoverageColumn]));
			
						
			previousChr = currentChr;
			counter++;
			
		}
		while ( (readedLine=WIG_File.readLine())!=null );
		
		// Stores the last group, which the loop never flushes because no name change follows it.
		System.out.println("Statistic: "+chr+"\t"+counter);
		this.startLocation[chr] = new int[counter];
		this.stopLocation[chr] = new int[counter];
		this.relativeCoverage[chr] = new double[counter];
		
		for (int i=0;i<counter;i++)
		{
			this.startLocation[chr][i] = start_loc.get(i);
			this.stopLocation[chr][i] = stop_loc.get(i);
			this.relativeCoverage[chr][i] = relCov.get(i);
		}
		
		
	}
	
	public Sample_2 getProfiles() throws Exception
	{
		final int N = this.numberOfChromosomes;
		
		Sequence[] logRatioSequences = new Sequence[N];

		// One sequence per group over a continuous alphabet bounded by -Double.MAX_VALUE and
		// Double.MAX_VALUE.
		AlphabetContainer alphabet =  new AlphabetContainer( new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)) );
		for (int i=0;i<N;i++)
		{			
			logRatioSequences[i] = new ArbitrarySequence(alphabet, this.relativeCoverage[i]);
		}
		
		return new Sample_2(null,logRatioSequences);
		
	}
	
	/**
	 * Wraps a single group's coverage as a one-sequence sample; chr is the group index in file
	 * order.
	 */
	public Sample_2 getChrProfile(int chr) throws Exception
	{
		
		Sequence[] logRatioSequences = new Sequence[1];

		AlphabetContainer alphabet =  new AlphabetContainer( new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)) );
		logRatioSequences[0] = new ArbitrarySequence(alphabet, this.relativeCoverage[chr]);
		
		return new Sample_2(null,logRatioSequences);
		
	}
	
	public int[] getProbeLocations(int chr)
	{
		return this.startLocation[chr];
	}
	
	/**
	 * Labels are picked by index, so c must stay below 7; group 6 with start 42 yields 'chrM_42'.
	 * The per-chromosome method below uses capitalised labels.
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
	 * Returns the internal arrays, so a caller's changes alter this loader's data.
	 */
	public int[][] getProbeStartLocations()
	{
		return this.startLocation;
	}
	
	public int[][] getProbeStopLocations()
	{
		return this.stopLocation;
	}
	
		
		
	public double[] getRelativeCoverage(int chr)
	{
		return this.relativeCoverage[chr];
	}
	
	/**
	 * Half the total count of values: groups of 4 and 6 values give 5.0.
	 */
	public double getShapeOfInvertedGamma()
	{
		double shape = 0.0;
		
		for (int i=0;i<this.numberOfChromosomes;i++)
		{
			shape += (double) this.relativeCoverage[i].length;
		}
		
		shape /= 2.0;
		
		return shape;
	}
	
	/**
	 * Pools all groups for one mean, sums squared deviations without dividing by the count, then
	 * halves: values 2, 4 and 6 give mean 4, sum 8 and scale 4.0. No values at all make the mean
	 * NaN.
	 */
	public double getScaleOfInvertedGamma()
	{
		// compute sample mean
		double sampleMean = 0.0, numberOfMeasurements = 0.0;
		
		for (int i=0;i<this.numberOfChromosomes;i++)
		{
			int L = this.relativeCoverage[i].length;
			numberOfMeasurements += (double) L;
			for (int j=0;j<L;j++) sampleMean += this.relativeCoverage[i][j];
		}
		
		sampleMean /= numberOfMeasurements;
		
		// compute biased sample variance
		double biasedSampleVariance = 0.0;
		
		for (int i=0;i<this.numberOfChromosomes;i++)
		{
			int L = this.relativeCoverage[i].length;
			for (int j=0;j<L;j++) biasedSampleVariance += Math.pow(this.relativeCoverage[i][j]-sampleMean, 2);
		}
				
		double scale = biasedSampleVariance / 2.0;
		
		return scale;
	}
	
	/**
	 * Generated as Chr1 to ChrN from the index, independent of the names in the file.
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
