/*
 * Reads a tab-separated CGH table into per-chromosome arrays of probe positions and log ratios,
 * and hands the ratios out as Sample_2 objects of continuous sequences, either as read or shuffled
 * within each chromosome. Both constructors open the file and call extract, which skips one header
 * line and expects rows grouped by chromosome. The number of groups must equal
 * numberOfChromosomes, which is 7 by default. The arrays are filled once, and the array getters
 * return the fields themselves, while the inverted-gamma methods derive values from all log ratios
 * together.
 */
package WelteLix;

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

public class CGHDataLoader {
	/**
	 * Zero-based column indexes for the chromosome label, the integer position and the log ratio;
	 * all other columns are ignored.
	 */
	private static int chromosomeColumn=0, positionColumn=1, logRatioColumn=4;
	private int [][] chromosomalLocation;
	private double [][] logRatios;
	
	private int numberOfChromosomes=7;
	/**
	 * Uses the default chromosome count; a missing file is reported on standard output and the
	 * exception is rethrown.
	 */
	public CGHDataLoader(String file) throws Exception{
		chromosomalLocation=new int[numberOfChromosomes][];
		logRatios=new double[numberOfChromosomes][];
		BufferedReader CGHFile=null;
		try {
			CGHFile=new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {System.out.println("File: '"+file+"' not found!"); throw e;}
		extract(CGHFile);		
	}
	
	public CGHDataLoader(String file, int numberOfChromosomes) throws Exception{
		// Assigned before the arrays are allocated, so both their sizes and extract's count checks
		// use the given value.
		this.numberOfChromosomes=numberOfChromosomes;
		chromosomalLocation=new int[this.numberOfChromosomes][];
		logRatios=new double[this.numberOfChromosomes][];
		BufferedReader CGHFile=null;
		try {
			CGHFile=new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {System.out.println("File: '"+file+"' not found!"); throw e;}
		extract(CGHFile);		
	}
	
	private void extract(BufferedReader CGHFile) throws IOException{
		try {
			// Discards the header row; if the file has no data row, readedLine is null and the
			// following split throws a NullPointerException.
			CGHFile.readLine();
			ArrayList<Integer> location=new ArrayList<Integer>(1000);
			ArrayList<Double> logRatio=new ArrayList<Double>(1000);
			String[] columns=null;
			int counter=0;
			int chr=0;
			String currentChr, previousChr;
			String readedLine=CGHFile.readLine();
			columns=readedLine.split("\t");
			// Seeding previousChr from the first row keeps that row from counting as a chromosome
			// change.
			previousChr=columns[chromosomeColumn];
			do {
				columns=readedLine.split("\t");
				currentChr=columns[chromosomeColumn];
				// A change of label, ignoring case, closes the current group: its buffered values
				// are copied to index chr and the buffers are reset. Labels are not mapped to
				// indexes, so groups are stored in file order, and a label that reappears later
				// starts a new group.
				if (!currentChr.equalsIgnoreCase(previousChr)){
					// At most numberOfChromosomes-1 label changes are allowed, because the last
					// group is stored after the loop.
					if (chr>=numberOfChromosomes-1) throw new IOException("Expected "+numberOfChromosomes+" chromosomes, found more");
					System.out.println("Statistic: "+chr+"\t"+counter);
					chromosomalLocation[chr]=new int[counter];
					logRatios[chr]=new double[counter];
					for (int i=0; i<counter; i++){
						chromosomalLocation[chr][i]=location.get(i);
						logRatios[chr][i]=logRatio.get(i);
					}
					counter=0;
					location=new ArrayList<Integer>(1000);
					logRatio=new ArrayList<Double>(1000);
					chr++;
				}
				// A bad position or ratio throws NumberFormatException; the finally block still
				// closes the reader.
				location.add(Integer.parseInt(columns[positionColumn]));
				logRatio.add(Double.parseDouble(columns[logRatioColumn]));
				previousChr=currentChr;
				counter++;
			} while ((readedLine=CGHFile.readLine()) !=null);
			// Too few groups is also an error; for example, with 7 expected, reaching here with
			// chr equal to 5 reports that 6 were found.
			if (chr<numberOfChromosomes-1) throw new IOException("Expected "+numberOfChromosomes+" chromosomes, found "+(chr+1));
			System.out.println("Statistic: "+chr+"\t"+counter);
			// Stores the final group, which no label change closed.
			chromosomalLocation[chr]=new int[counter];
			logRatios[chr]=new double[counter];
			for (int i=0; i<counter; i++){
				chromosomalLocation[chr][i]=location.get(i);
				logRatios[chr][i]=logRatio.get(i);
			}	
		} finally {
			CGHFile.close();
		}
	}
	
	public Sample_2 getProfiles() throws Exception{
		int N=numberOfChromosomes;
		Sequence[] logRatioSequences=new Sequence[N];
		AlphabetContainer alphabet=new AlphabetContainer(
				new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		for (int i=0; i<N; i++)
			logRatioSequences[i]=new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatios[i]), 0);
		return new Sample_2(logRatioSequences);
	}
	
	public Sample_2 getPermutedProfiles() throws Exception{
		int N=numberOfChromosomes;
		Sequence[] logRatioSequences=new Sequence[N];
		AlphabetContainer alphabet=new AlphabetContainer(
				new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		// Shuffling works on copies, so the loaded ratios and later getProfiles results are
		// unchanged.
		double[][] permutedLogRatios=permuteLogRatioProfiles(logRatios);
		for (int i=0; i<N; i++)
			logRatioSequences[i]=new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, permutedLogRatios[i]), 0);
		return new Sample_2(logRatioSequences);
	}
	
	/**
	 * Fisher-Yates shuffle of each chromosome's values on its own. After the copy, position l
	 * swaps with a random index from 0 to l. For L=3, l=0 swaps with itself, l=1 picks 0 or 1, and
	 * l=2 picks 0, 1 or 2. Ratios move between probe positions but never between chromosomes.
	 */
	private double[][] permuteLogRatioProfiles(double[][] logRatios){
		int N=numberOfChromosomes;
		double[][] permutedLogRatios=new double[N][];
		// The generator is unseeded, so each call gives a different shuffle and runs cannot be
		// repeated exactly.
		Random randomGenerator=new Random();
		for (int i=0; i<N; i++){
			int L=logRatios[i].length;
			permutedLogRatios[i]=new double[L];
			for (int l=0; l<L; l++)
				permutedLogRatios[i][l]=logRatios[i][l];
			for (int l=0; l<L; l++){
				int change=randomGenerator.nextInt(l+1);
				double dummy=permutedLogRatios[i][l];
				permutedLogRatios[i][l]=permutedLogRatios[i][change];
				permutedLogRatios[i][change]=dummy;
			}
		}
		return permutedLogRatios;
	}
	
	public Sample_2 getProfilesForDistanceModeling(int[] distanceThresholds){
		return null;
	}
	
	public Sample_2 getProfilesForStrandModeling() throws Exception{
		return null;
	}
	
	public int[] getProbeLocations(int chr){
		return chromosomalLocation[chr];
	}
	
	/**
	 * Builds identifiers such as chr1_1234 from a fixed label list and each position, chromosome
	 * by chromosome. Label c is attached to the c-th group in file order, whatever label the file
	 * used. A numberOfChromosomes above seven makes the label lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public ArrayList<String> getTileIdentifiers(){
		ArrayList<String> res=new ArrayList<String>(10000);
		String[] chrLabels=new String[]{"chr1_", "chr2_", "chr3_", "chr4_", "chr5_", "chrC_", "chrM_"};
		for (int c=0; c<numberOfChromosomes; c++){
			int T=chromosomalLocation[c].length;
			for (int t=0; t<T; t++)
				res.add(chrLabels[c]+chromosomalLocation[c][t]);
		}
		return res;
	}
	
	public int[][] getProbeLocations(){
		return chromosomalLocation;
	}
	
	public double[] getLogRatios(int chr){
		return logRatios[chr];
	}
	
	/*----------
	 * Public methods for loading hyper parameter
	 * ----------
	 */
	
	public double getShapeOfInvertedGamma(){
		// The shape is half the total number of measurements over all chromosomes; for example,
		// 1000 ratios give 500.
		double shape=0;
		for (int i=0; i<numberOfChromosomes; i++)
			shape+=logRatios[i].length;
		shape/=2;
		return shape;
	}
	
	public double getScaleOfInvertedGamma(){
		// The scale is half the sum of squared deviations from the overall mean. For example,
		// ratios -1, 0 and 1 have mean 0 and a squared sum of 2, so the scale is 1.
		// biasedSampleVariance is never divided by the count, and with no measurements the mean
		// becomes NaN.
		double sampleMean=0, numberOfMeasurements=0, biasedSampleVariance;
		for (int i=0; i<numberOfChromosomes; i++){
			int L=logRatios[i].length;
			numberOfMeasurements+=L;
			for (int j=0; j<L; j++)
				sampleMean+=logRatios[i][j];
			
		}
		sampleMean/=numberOfMeasurements;
		biasedSampleVariance=0;
		for (int i=0; i<numberOfChromosomes; i++){
			int L=logRatios[i].length;
			for (int j=0; j<L; j++)
				biasedSampleVariance+=Math.pow(logRatios[i][j]-sampleMean, 2);
		}
		double scale=biasedSampleVariance/2;
		return scale;
	}
}
