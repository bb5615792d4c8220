package WelteLix;

import java.util.ArrayList;

/**
 * This class allows to compare two annotation sets of tiled microarray data to
 * each other.
 */
public class SignificantAnnotationProfile
{
	/**
	 * Tile identifiers, e.g. <code>chromosome_position</code>
	 */
	private ArrayList<String> id;

	/**
	 * Annotation: <code>0</code> (loss), <code>1</code> (normal), <code>2</code> (gain)
	 */
	private ArrayList<Integer> anno;
	
	/**
	 * Log-Ratio, e.g. <code>0.322, -0.034, 5.232</code>
	 */
	private ArrayList<Double> logRatio;
	
	
	/**
	 * Instantiates a new significant annotation profile.
	 * 
	 * @param id the event IDs
	 * 
	 * @param anno the annotation
	 * 
	 * @param logRatio the log-ratios
	 */
	public SignificantAnnotationProfile(ArrayList<String> id, ArrayList<Integer> anno, ArrayList<Double> logRatio)
	{
		this.id = id;
		this.anno = anno;
		this.logRatio = logRatio;
	}
	
	/**
	 * Instantiates a new significant annotation profile with all tiles annotated as normal.
	 * 
	 * @param id the event IDs
	 * 
	 * @param logRatio the log-ratios
	 */
	public SignificantAnnotationProfile(ArrayList<String> id, ArrayList<Double> logRatio)
	{
		//Instantiate the annotation Array.
		int N = id.size();
		this.anno = new ArrayList<Integer>(N);
		for(int i = 0; i < N; i++)
			anno.add(1);
		
		this.id = id;
		this.logRatio = logRatio;
	}
	
	/**
	 * Returns the IDs of the tiles, e.g.
	 * <code>chromosome_position</code>.
	 * 
	 * @return the IDs as <code>chromosome_position</code>
	 */
	public ArrayList<String> getIDs()
	{
		return id;
	}

	/**
	 * Returns the log-ratios of the tiles, e.g.
	 * <code>0.003, 0.211, -0.112</code>.
	 * 
	 * @return the log-ratios
	 */
	public ArrayList<Double> getLogRatios()
	{
		return logRatio;
	}
	
	/**
	 * Gives the amount of tiles.
	 * 
	 * @return the number of tiles in this annotation profile
	 */
	public int numberOfTiles()
	{
		return id.size();
	}
	
	/**
	 * Returns the alteration type annotation of the given tile number.
	 * 
	 * @param tile the tile number, zero-base
	 * 
	 * @return the annotation of a chip at 'tile'. (0 1 2)
	 */
	public int getAnnoOfTile(int tile)
	{
		return anno.get(tile);
	}
	
	/**
	 * Returns the log-ratio of the given tile number.
	 * 
	 * @param tile the tile number, zero-base
	 * 
	 * @return the log-ratio.
	 */
	public double getLogRatioOfTile(int tile)
	{
		return logRatio.get(tile);
	}
	
	/**
	 * Returns the starting position of the given tile.
	 * 
	 * @param tile the tile number, zero-base
	 * 
	 * @return the start of the 'tile' as a String
	 */
	public String getStartOfTile(int tile)
	{
		return id.get(tile).split("_")[1];
	}
	
	/**
	 * Returns the chromosome of the given tile.
	 * 
	 * @param tile the tile number, zero-base
	 * 
	 * @return the Chromosome as a String.
	 */
	public String getChromosomeOfTile(int tile)
	{
		return id.get(tile).split("_")[0];
	}
	
	/**
	 * Compute all necessary information to compare two significant annotation sets.
	 * 
	 * @param annoProfile the significant annotation profile to compare with this one
	 * 
	 * @return 3x3 count matrix, rows are states of this profile, columns states of the other
	 */
	public int[][] compareSignificantAnnotationProfiles(SignificantAnnotationProfile annoProfile)
	{
		int[][] counts = new int[3][3];
		int L = annoProfile.anno.size();
		if(L != this.anno.size())
			throw new RuntimeException("The two chips do not contain the same number of tiles!");
		
		for(int l = 0; l < L; l++)
		{
			//get the two annotations of this tile and increase the count.
			int tileAnno1 = this.anno.get(l);
			int tileAnno2 = annoProfile.anno.get(l);
			
			counts[tileAnno1][tileAnno2]++;
		}
		
		return counts;
	}
	
	/**
	 * compute a single epigenetic profile consisting of Array-CGH and IP information. 
	 * 
	 * @param arrayCGHAnnoProfile annotation profile of aCGH
	 * 
	 * @param ipAnnoProfile annotation profile of the IP
	 */
	public void epigeneticProfile(SignificantAnnotationProfile arrayCGHAnnoProfile, SignificantAnnotationProfile ipAnnoProfile)
	{
		int L = arrayCGHAnnoProfile.anno.size();
		if(L != this.anno.size())
			throw new RuntimeException("The two chips do not contain the same number of tiles! (Array-CGH vs. Epigenetic Profile)");
		
		L = ipAnnoProfile.anno.size();
		if(L != this.anno.size())
			throw new RuntimeException("The two chips do not contain the same number of tiles! (IP vs. Epigenetic Profile)");
		
		if(arrayCGHAnnoProfile.anno.size() != ipAnnoProfile.anno.size())
			throw new RuntimeException("The two chips do not contain the same number of tiles! (Array-CGH vs. IP)");
		
		for(int l = 0; l < L; l++)
		{
			//get the two annotations of this tile.
			int tileAnno1 = arrayCGHAnnoProfile.anno.get(l);
			int tileAnno2 = ipAnnoProfile.anno.get(l);
			
			//take the IP alteration where the aCGH is normal
			if(tileAnno1 == 1 && tileAnno2 != 1)
				this.anno.set(l, tileAnno2);
		}
	}
	
	/**
	 * Combines two epigenetic profiles that were created based on two different array CGH replicates.
	 * 
	 * @param profile the profile
	 */
	public void combineEpigeneticProfiles(SignificantAnnotationProfile profile)
	{
		int L = profile.anno.size();
		if(L != this.anno.size())
			throw new RuntimeException("The two chips do not contain the same number of tiles!");
		
		for(int l = 0; l < L; l++)
		{
			//get the two annotations of this tile.
			int tileAnno1 = profile.anno.get(l);
			int tileAnno2 = this.anno.get(l);
			
			//set normal if the two probes disagree
			if(tileAnno1 != tileAnno2)
				this.anno.set(l, 1);
			
			//now average the log-ratios
			this.logRatio.set(l, (this.logRatio.get(l) + profile.logRatio.get(l))/2.0);
		}
	}
	
	/**
	 * This method prints to the standard output how the annotations of chip 1 and chip2 differ from each other.
	 * Numbers are percentages of the total number of tiles.
	 * 
	 * @param countMatrix it is a 3x3 count matrix.
	 */
	public static void printChipComparisonPairWisePercentage(int[][] countMatrix)
	{
		int totalCounts = 0;
		for(int i = 0; i < 3; i++)
				for(int j = 0; j < 3; j++)
					totalCounts += countMatrix[i][j];
		
		StringBuffer output = new StringBuffer(1000);
		String[] states = new String[]{"-", "=", "+"};
		output.append("\t" + states[0] + "\t" + states[1] + "\t" + states[2] + "\n");
		for(int i = 0; i < 3; i++)
		{
			output.append(states[i] + "\t" 
					+ round((double)countMatrix[i][0]/(double)totalCounts * 100.0) + "\t" 
					+ round((double)countMatrix[i][1]/(double)totalCounts * 100.0) + "\t" 
					+ round((double)countMatrix[i][2]/(double)totalCounts * 100.0) + "\n");
		}
		System.out.println(output);
	}
	
	/**
	 * This method prints to the standard output, what percentage of loss, normal and gain probes of array-CGH experiment are losses, normal or gains in the IP.
	 * 
	 * @param countMatrix it is a 3x3 count matrix.
	 */
	public static void printChipComparisonOverlapPercentage(int[][] countMatrix)
	{
		//Sum up the rows of the count matrix to get the number of probes per state in array-CGH profile
		int[] totalRowCounts = new int[3];
		for(int i = 0; i < 3; i++)
				for(int j = 0; j < 3; j++)
				totalRowCounts[i]+= countMatrix[i][j];
		
		StringBuffer output = new StringBuffer(1000);
		String[] states = new String[]{"-", "=", "+"};
		output.append("\t" + states[0] + "\t" + states[1] + "\t" + states[2] + "\n");
		for(int i = 0; i < 3; i++)
		{
			output.append(states[i] + "\t" 
					+ round((double)countMatrix[i][0]/(double)totalRowCounts[i] * 100.0) + "\t" 
					+ round((double)countMatrix[i][1]/(double)totalRowCounts[i] * 100.0) + "\t" 
					+ round((double)countMatrix[i][2]/(double)totalRowCounts[i] * 100.0) + "\n");
		}
		System.out.println(output);
	}
	
	/**
	 * This method adds the count matrices of two chips.
	 * 
	 * @param countMatrix1
	 * 
	 * @param countMatrix2
	 * 
	 * @return the 3-by-3 added count matrix
	 */
	public static int[][] addCountMatrices(int[][] countMatrix1, int[][] countMatrix2)
	{
		int[][] res = new int[3][3];
		for(int i = 0; i < 3; i++)
			for(int j = 0; j < 3; j++)
				res[i][j] = countMatrix1[i][j] + countMatrix2[i][j];
		
		return res;
	}
	
	/**
	 * This method computes the number of probes, losses ("-"), normal ("="), and gains ("+") for each chip.
	 * 
	 * @return array with state counts
	 */
	public int[] getStateCounts()
	{
		//Initialize the counter.
		int[] res = new int[3];
		
		int L = this.anno.size();
		for(int l = 0; l < L; l++)
		{
			//get the annotation of this tile and increase the count.
			res[this.anno.get(l)]++;
		}
		
		return res;
	}
	
	/**
	 * This method adds the probe state counts of two chips.
	 * 
	 * @param stateCounts1
	 * 
	 * @param stateCounts2
	 * 
	 * @return the added state count array.
	 */
	public static int[] addStateCounts(int[] stateCounts1, int[] stateCounts2)
	{
		int[] res = new int[3];
		for(int i = 0; i < 3; i++)
			res[i] = stateCounts1[i] + stateCounts2[i];
		
		return res;
	}
	

	/**
	 * This method prints to the standard output the percentage of probes on the chip belonging to state loss ("-"), normal ("="), and gain ("+").
	 * 
	 * @param stateCounts the state counts
	 */
	public static void printStateCountsPercentage(int[] stateCounts)
	{
		int totalSum = 0;
		for(int i = 0; i < 3; i++)
			totalSum += stateCounts[i];
		
		StringBuffer output = new StringBuffer(1000);
		output.append("-\t=\t+\n");
		for(int i = 0; i < 3; i++)
		{
			output.append(round((double)stateCounts[i]/(double)totalSum * 100.0));
			if( i < 2)
				output.append("\t");
			else
				output.append("\n");
		}
		System.out.println(output.toString());
	}
	
	/**
	 * This method prints to the standard output the numbers of probes on the chip belonging to state loss ("-"), normal ("="), and gain ("+").
	 * 
	 * @param stateCounts the state counts
	 */
	public static void printStateCounts(int[] stateCounts)
	{		
		StringBuffer output = new StringBuffer(1000);
		output.append("-\t=\t+\n");
		for(int i = 0; i < 3; i++)
		{
			output.append(stateCounts[i]);
			if( i < 2)
				output.append("\t");
			else
				output.append("\n");
		}
		System.out.println(output.toString());
	}
	
	/**
	 * This method returns the identifiers (chromsome and start) of a given state.
	 * 
	 * @param state the state (0, 1, 2)
	 * 
	 * @return array of identifiers
	 */
	public String[] getIdentifiers(int state)
	{
		ArrayList<String> ids = new ArrayList<String>(1000);
		int L = anno.size();
		for(int l = 0; l < L; l++)
		{
			if(anno.get(l) == state)
				ids.add(id.get(l));
		}
		return ids.toArray(new String[0]);
	}

	/**
	 * Truncates a double such that only two digits after the comma are left.
	 * 
	 * @param value
	 * 
	 * @return the truncated value
	 */
	public static double round(double value)
	{
		return (double)(int)(value * 100.0)/100.0;
	}
	
}
