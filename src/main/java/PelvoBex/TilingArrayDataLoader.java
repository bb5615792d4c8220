/*
 * Reads a tab-separated probe file with one header line and groups consecutive rows by their
 * column 0 label into per-chromosome arrays of integer positions (column 1) and log-ratios (column
 * 2). Groups follow runs of rows, so a label that reappears after a different one starts a new
 * group. getProfiles wraps each group's log-ratios as a sequence over a continuous alphabet
 * spanning all finite doubles and collects them in a Sample_2. getPermutedProfiles does the same
 * on shuffled copies. The getters hand out the stored arrays themselves.
 */
package PelvoBex;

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

public class TilingArrayDataLoader {

	private int numberOfChromosomes;
	private String[] chromosomeLabels;
	private int[][] chromosomalLocation;
	private double[][] logRatios;
	
	private static int chromosomeColumn = 0;
	private static int positionColumn = 1;
	private static int logRatioColumn = 2;
		
	public TilingArrayDataLoader(String file, boolean output) throws NumberFormatException, IOException{

		BufferedReader dataFile = null;
		try {
			dataFile = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + file + "' not found!");
			throw e;
		}
		String readedLine;		
		
		// Discards the header line.
		dataFile.readLine();
	
		
		ArrayList<ArrayList<Integer>> location = new ArrayList<ArrayList<Integer>> (30);
		ArrayList<ArrayList<Double>> logRatio = new ArrayList<ArrayList<Double>> (30);
		ArrayList<String> chrLabels = new ArrayList<String> (30);
		ArrayList<Integer> currentLocation = new ArrayList<Integer> (10000);
		ArrayList<Double> currentLogRatio = new ArrayList<Double> (10000);
		
		String[] columns = null;
		int counter = 0;
		int chr = 0;
		// The first data row is read before the loop to seed previousChr and the first label; a
		// file with only a header fails here.
		readedLine = dataFile.readLine();
		columns = readedLine.split("\t");
		String previousChr = columns[chromosomeColumn];
		chrLabels.add(previousChr);		
		
		do {
			columns = readedLine.split("\t");
			
			String currentChr = columns[chromosomeColumn];
			// Labels are compared ignoring case, so differently cased spellings join one group
			// under the first spelling seen.
			if (currentChr.equalsIgnoreCase(previousChr) == false) {
				if (output) System.out.println("Statistic: " + chrLabels.get(chr) + "\t" + counter);
				chrLabels.add(currentChr);

				// counter equals the current group's size, so this copies the whole finished group
				// before fresh lists replace it.
				ArrayList<Integer> copyOfCurrentLocation = new ArrayList<Integer>(counter);
				ArrayList<Double> copyOfCurrentLogRatio = new ArrayList<Double>(counter);
				for (int i = 0; i < counter; i++) {
					copyOfCurrentLocation.add(currentLocation.get(i));
					copyOfCurrentLogRatio.add(currentLogRatio.get(i));
				}
				
				location.add(copyOfCurrentLocation);
				logRatio.add(copyOfCurrentLogRatio);				
				currentLocation = new ArrayList<Integer> (10000);
				currentLogRatio = new ArrayList<Double> (10000);
				counter = 0;				
				chr++;
			}
			
		    currentLocation.add(Integer.parseInt(columns[positionColumn]));
		    currentLogRatio.add(Double.parseDouble(columns[logRatioColumn]));
		    
		    previousChr = currentChr;
		    counter++;		    
		}
		while ((readedLine = dataFile.readLine()) != null);
		// The last group is flushed here because no label change follows it inside the loop.
		if (output) System.out.println("Statistic: " + chrLabels.get(chr) + "\t" + counter);
		location.add(currentLocation);
		logRatio.add(currentLogRatio);
	    chr++;
	    
		dataFile.close();
		
		// chr now equals the number of groups, one per stored label.
		numberOfChromosomes = chr;		
		this.chromosomeLabels = chrLabels.toArray(new String[numberOfChromosomes]);
		
		chromosomalLocation = new int[numberOfChromosomes][];
		logRatios = new double[numberOfChromosomes][]; 
		for(int i = 0; i < numberOfChromosomes; i++) {
			// Boxed lists are turned into primitive arrays, index-aligned with chromosomeLabels.
			Integer[] loc = location.get(i).toArray(new Integer[location.get(i).size()]);
			Double[] lr = logRatio.get(i).toArray(new Double[logRatio.get(i).size()]);

			int N = location.get(i).size();
			chromosomalLocation[i] = new int[N];
			logRatios[i] = new double[N];
			
			for (int j = 0; j < N; j++) {				
				chromosomalLocation[i][j] = loc[j]; 				
				logRatios[i][j] = lr[j]; 				
			}			
		}
		

	}
	
	public Sample_2 getProfiles() throws Exception {
		int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		for (int i = 0; i < N; i++) {			
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet,logRatios[i]),0);
		}
		return new Sample_2(logRatioSequences);
	}
		
	public Sample_2 getPermutedProfiles() throws Exception {
		int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		
		double[][] permutedLogRatios = this.permuteLogRatioProfiles(logRatios);
		for (int i = 0; i < N; i++) {									
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet,permutedLogRatios[i]),0);
		}
		return new Sample_2(logRatioSequences);
	}
	
	/**
	 * Shuffles copies of each chromosome's values on their own, leaving the stored arrays and the
	 * positions untouched. For each index l, the value at l is swapped with one at a random index
	 * in [0, l], which yields a uniformly random order. A new unseeded Random is made on every
	 * call.
	 */
	private double[][] permuteLogRatioProfiles(double[][] logRatios) {
		
		int N = this.numberOfChromosomes;
		double[][] permutedLogRatios = new double[N][];
		Random randomGenerator = new Random();

		for (int i = 0; i < N; i++) {
			int L = logRatios[i].length;
			permutedLogRatios[i] = new double[L];
			for (int l = 0; l < L; l++) {
				permutedLogRatios[i][l] = logRatios[i][l];
			}
			for (int l = 0; l < L; l++) {
				int change = randomGenerator.nextInt(l + 1);
				double dummy = permutedLogRatios[i][l];				
				permutedLogRatios[i][l] = permutedLogRatios[i][change];
				permutedLogRatios[i][change] = dummy;
			}
		}
				
		return permutedLogRatios;
	}

	
	/**
	 * chr is a group index in file order, not a label.
	 */
	public int[] getProbeLocations(int chr) {
		return this.chromosomalLocation[chr];
	}


	public int[][] getProbeLocations() {
		return this.chromosomalLocation;
	}

		
	public double[] getLogRatios(int chr) {
		return this.logRatios[chr];
	}

	public String getChromosomeLabel(int chr) {
		return this.chromosomeLabels[chr];
	}

	public String[] getChromosomeLabels() {
		return this.chromosomeLabels;
	}
	
}
