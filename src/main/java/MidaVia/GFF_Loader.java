/*
 * Reads a tab-separated GFF file of probe measurements, groups consecutive lines that share a
 * chromosome value into one block, and keeps per-block arrays of start, stop, log-ratio, full
 * identifier and short identifier. Loading happens once, in the constructor, into arrays sized by
 * numberOfChromosomes, which must be set before load runs. The getters hand out those arrays or
 * wrap the log-ratios as sequences over a continuous alphabet, optionally shuffled within each
 * block. The two inverted-gamma methods derive a shape and a scale from all log-ratios pooled.
 */
package MidaVia;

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

/**
 * parses a GFF file into per-chromosome log-ratio profiles.
 * 
 * it also provides data-specific settings for an inverted gamma prior.
 * 
 */
public class GFF_Loader {
	/**
	 * Zero-based column indices in the standard GFF layout: seqid, start, end, score and
	 * attributes, with the score column holding the log-ratio.
	 */
	private static int chromosomeColumn = 0, startColumn = 3, stopColumn = 4, logRatioColumn = 5, tileIDColumn = 8;
	
	private int[][] startLocation;
	private int[][] stopLocation;
	private double[][] logRatios;
	private String[][] tileIDs;
	private String[][] shortTileIDs;
	/**
	 * Fixes the row count of every array; blocks in the file beyond this count raise an index
	 * exception during parsing, and fewer blocks leave the later rows null.
	 */
	private int numberOfChromosomes = 5; // 7 when chrC and chrM are included
	
	public GFF_Loader(String gffFile) throws Exception{
		this.load(gffFile);
	}
	
	/**
	 * The count is assigned before load, because load allocates every array with it.
	 */
	public GFF_Loader(String gffFile,int numberOfChromosomes) throws Exception{
		this.numberOfChromosomes=numberOfChromosomes;
		this.load(gffFile);
	}
	
	private void load(String gffFile) throws Exception{
		startLocation=new int[numberOfChromosomes][];
		stopLocation=new int[numberOfChromosomes][];
		logRatios=new double[numberOfChromosomes][];
		tileIDs=new String[numberOfChromosomes][];
		shortTileIDs=new String[numberOfChromosomes][];
		BufferedReader GFF_File = null;
		try {
			GFF_File = new BufferedReader(new FileReader(gffFile));
		} catch (FileNotFoundException e){
			System.out.println("File: '"+gffFile+"' not found!");
			throw e;
		}
		// The reader is closed by extract, in its finally block, even when parsing fails.
		this.extract(GFF_File);
	}
	
	/**
	 * parses a GFF file; consecutive lines with the same chromosome form one profile
	 */
	private void extract(BufferedReader GFF_File) throws IOException{
		// get regions
		ArrayList<Integer> start_loc = new ArrayList<Integer>(1000);
		ArrayList<Integer> stop_loc = new ArrayList<Integer>(1000);
		ArrayList<Double> logRatio = new ArrayList<Double>(1000);
		ArrayList<String> tile_id = new ArrayList<String>(1000);
		ArrayList<String> shortTile_id = new ArrayList<String>(1000);
		String[] columns = null;
		int counter=0,chr=0;
		
		try {
			// The first line is read ahead so previousChr matches it and the loop does not flush
			// an empty block; an empty file makes readLine return null and split throws.
			String readedLine = GFF_File.readLine();
			columns=readedLine.split("\t");
			String previousChr=columns[chromosomeColumn];
			do {
				columns=readedLine.split("\t");
				String currentChr=columns[chromosomeColumn];
			
				// Only adjacent lines are grouped, compared case-insensitively, so chr1, chr1,
				// chr2, chr1 gives three blocks of sizes 2, 1 and 1.
				if(!currentChr.equalsIgnoreCase(previousChr)){
					// move to next chromosome
					System.out.println("Statistic: "+chr+"\t"+counter);
					startLocation[chr] = new int[counter]; 
					stopLocation[chr] = new int[counter]; 
					logRatios[chr] = new double[counter]; 
					tileIDs[chr] = new String[counter];
					shortTileIDs[chr] = new String[counter];
					for(int i=0;i<counter;i++){
						startLocation[chr][i]=start_loc.get(i);
						stopLocation[chr][i]=stop_loc.get(i);
						logRatios[chr][i]=logRatio.get(i);
						tileIDs[chr][i]=tile_id.get(i);
						shortTileIDs[chr][i]=shortTile_id.get(i);
					}
					counter=0;
					start_loc = new ArrayList<Integer>(1000);
					stop_loc = new ArrayList<Integer>(1000);
					logRatio = new ArrayList<Double>(1000);
					tile_id = new ArrayList<String>(1000);
					shortTile_id = new ArrayList<String>(1000);
					chr++;
				}
				// A non-numeric field, such as a header or comment line, throws
				// NumberFormatException, which propagates after the reader is closed.
				start_loc.add(Integer.parseInt(columns[startColumn]));
				stop_loc.add(Integer.parseInt(columns[stopColumn]));
				logRatio.add(Double.parseDouble(columns[logRatioColumn]));
				// Keeps only the attribute text before the first ';'.
				tile_id.add(columns[tileIDColumn].split(";")[0]);
				// The start goes through parseInt, so chromosome chr1 with start 0036 gives
				// "chr1_36".
				shortTile_id.add(columns[chromosomeColumn] +"_"+Integer.parseInt(columns[startColumn]));
				previousChr=currentChr;
				counter++;
			}while((readedLine=GFF_File.readLine())!=null);

			// store last chromosome
			System.out.println("Statistic: "+chr+"\t"+counter);
			startLocation[chr] = new int[counter]; 
			stopLocation[chr] = new int[counter]; 
			logRatios[chr] = new double[counter]; 
			tileIDs[chr] = new String[counter];
			shortTileIDs[chr] = new String[counter];
			for(int i=0;i<counter;i++){
				startLocation[chr][i]=start_loc.get(i);
				stopLocation[chr][i]=stop_loc.get(i);
				logRatios[chr][i]=logRatio.get(i);
				tileIDs[chr][i]=tile_id.get(i);
				shortTileIDs[chr][i]=shortTile_id.get(i);
			}

		} finally {
			GFF_File.close();
		}
	}
	
	public Sample_2 getProfiles() throws Exception{
		int N=this.numberOfChromosomes;
		
		Sequence logRatioSequences[] = new Sequence[N];
		// The alphabet spans the whole finite double range, so any parsed log-ratio is accepted.
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		
		
		for(int i=0;i<N;i++)
			logRatioSequences[i]=new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatios[i]),0);
		
		return new Sample_2(logRatioSequences);
	}
	
	public Sample_2 getPermutedProfiles() throws Exception{
		int N=this.numberOfChromosomes;
		
		Sequence logRatioSequences[] = new Sequence[N];
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		// Works on copies, so the stored logRatios keep their file order.
		double permutedLogRatios[][] = permuteLogRatioProfiles(this.logRatios);
		
		for(int i=0;i<N;i++)
			logRatioSequences[i]=new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, permutedLogRatios[i]),0);
		
		return new Sample_2(logRatioSequences);
	}
	
	private double[][] permuteLogRatioProfiles(double logRatios[][]){
		int N=this.numberOfChromosomes;
		
		double permutedLogRatios[][] = new double[N][];
		// The generator is unseeded and created per call, so repeated calls give different
		// shuffles.
		Random randomGenerator = new Random();
		for(int i=0;i<N;i++){
			int L=logRatios[i].length;
			permutedLogRatios[i]=new double[L];
			for(int l=0;l<L;l++)
				permutedLogRatios[i][l]=logRatios[i][l];
			
			
			// Fisher–Yates shuffle: position l swaps with a uniform index in [l, L-1], for example
			// 0 to 2 when L is 3 and l is 0, so each ordering within a block is equally likely and
			// values never cross blocks.
			for(int l=0;l<L;l++){
				int change = l + randomGenerator.nextInt(L - l);
				double dummy = permutedLogRatios[i][l]; 
				permutedLogRatios[i][l]=permutedLogRatios[i][change];
				permutedLogRatios[i][change]=dummy;
			}
		}
		return permutedLogRatios;
	}
	
	
	/**
	 * is at the moment not supported
	 */
	public Sample_2 getProfilesForDistanceModeling(int[] distanceThresholds){
		return null;
	}

	/**
	 * is at the moment not supported
	 */
	public Sample_2 getProfilesForStrandModeling() throws Exception{
		return null;
	}
	
	
	/**
	 * Returns the stored array itself, so changes by the caller alter the loader's data.
	 */
	public int[] getProbeLocations(int chr){
		return startLocation[chr];
	}
	
	public ArrayList<String> getTileIdentifiers(){
		ArrayList<String> res = new ArrayList<String>(10000);
		
		// Labels depend only on block position, not on the chromosome names in the file; block 0
		// with start 3631 yields "chr1_3631". More than seven blocks would index past this array.
		String chrLabels[]= new String[]{"chr1_","chr2_","chr3_","chr4_","chr5_","chrC_","chrM_"};
		int T;
		for(int c=0;c<this.numberOfChromosomes;c++){
			T=startLocation[c].length;
			for(int t=0;t<T;t++){
				res.add(chrLabels[c] + startLocation[c][t]);
			}
		}
		
		return res;
	}
	
	public int[][] getProbeStartLocations(){
		return startLocation;
	}
	
	public int[][] getProbeStopLocations(){
		return stopLocation;
	}

	public String[][] getProbeIdentifiers(){
		return tileIDs;
	}

	public String[][] getShortProbeIdentifiers(){
		return shortTileIDs;
	}
	
	public double[] getLogRatios(int chr){
		return logRatios[chr];
	}
	
	
	/**
	 * @return half of the total number of measurements
	 */
	public double getShapeOfInvertedGamma(){
		// Half the pooled count of measurements; blocks of 100, 200 and 300 values give 300.
		double shape = 0.0;
		for(int i=0;i<this.numberOfChromosomes;i++){
			shape += logRatios[i].length;
		}
		shape/=2.0;
		return shape;
	}
	
	/**
	 * @return half of the summed squared deviations from the sample mean
	 */
	public double getScaleOfInvertedGamma(){
		// compute sample mean
		double sampleMean=0.0;
		double numberOfMeasurements=0.0;
		for(int i=0;i<this.numberOfChromosomes;i++){
			int L=logRatios[i].length;
			numberOfMeasurements+=L;
			for(int j=0;j<L;j++)
				sampleMean+=logRatios[i][j];
		}
		// The mean is pooled over all blocks; with no measurements this is 0/0, which is NaN.
		sampleMean/=numberOfMeasurements;
		
		// compute biased sample variance
		double biasedSampleVariance=0.0;
		for(int i=0;i<this.numberOfChromosomes;i++){
			int L=logRatios[i].length;
			for(int j=0;j<L;j++)
				biasedSampleVariance+=Math.pow(logRatios[i][j]-sampleMean,2.0);
		}
		
		// compute scale of inverted gamma distribution
		double scale=biasedSampleVariance/2.0;
		
		return scale;
	}
	
	
	/**
	 * Labels are "Chr1" to "ChrN" with an upper-case C, unlike the lower-case prefixes in
	 * getTileIdentifiers.
	 */
	public String[] getChromsomes(){
		String res[] = new String[this.numberOfChromosomes];
		for(int i=0;i<this.numberOfChromosomes;i++)
			res[i]="Chr"+(i+1);
		return res;
	}
	
}
