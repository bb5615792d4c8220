/*
 * Reads a loss and a gain sample of null scores for one experiment, takes an empirical quantile
 * cutoff from each, then scans two segment files and writes only the rows whose score passes the
 * cutoff, each with an empirical p-value, to four tab-separated files under PValueLists. A row's
 * score is the product of two numeric columns. NullDistribution keeps only the sorted tail beyond
 * the cutoff plus the full sample size. All work happens in the constructor, and both null
 * distributions are built first because their cutoffs and tails drive both file passes.
 */
package PelvoBex;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class PValueCalculator {
	
	/**
	 * Holds the ascending-sorted tail on the side being tested (lowest values for loss, highest
	 * for gain) and the size of the whole null sample.
	 */
	private class NullDistribution {

		private double quantileValue;
		private double[] quantileTail;
		private int quantileTailLength;
		private int numberOfScores;
		
		public NullDistribution(double quantileValue, double[] quantileTail, int numberOfScores) {
			this.quantileValue = quantileValue;
			this.quantileTail = quantileTail;
			this.numberOfScores = numberOfScores;
			this.quantileTailLength = this.quantileTail.length;
		}
		
		public double getQuantileValue() {
			return quantileValue;
		}
		
		/**
		 * Counts tail values at or beyond score, starting from the tail's outer end and stopping
		 * at the first value that is not, which relies on ascending order. Example: tail {1,2,3},
		 * numberOfScores 100, score 2.5, lessThanScore true counts 1 and 2, stops at 3, and
		 * returns 0.02. Callers pass only scores past the cutoff, so every null value at or beyond
		 * them lies inside the tail.
		 */
		public double getPValue(double score, boolean lessThanScore) { 

			int counter = 0;
			if (lessThanScore) {
				for (int i = 0; i < quantileTailLength; i++) {
					
					if (quantileTail[i] <= score) {
						counter++;
					}
					else {
						break;
					}
				}
			}
			else {
				for (int i = quantileTailLength-1; i >= 0; i--) {
					if (quantileTail[i] >= score) {
						counter++;
					}
					else {
						break;
					}
				}				
			}
			
			// The denominator is the whole null sample, not the tail, so this is a fraction of all
			// null scores.
			return (double)counter/(double)numberOfScores;
		}
	}
	
	/**
	 * path is joined to subfolder names without a separator, so it must already end with one.
	 */
	public PValueCalculator(String path, String experiment, float quantile) throws IOException {
						
		NullDistribution h0_loss;
		double lossQuantileValue;		
		StringBuffer sigLossSeg;
		NullDistribution h0_gain;
		double gainQuantileValue;
		StringBuffer sigGainSeg;
		BufferedReader data = null;

		h0_loss = readNullDistribution(path + "H0/Score_H0_Loss_" + experiment + ".txt",quantile,true);
		lossQuantileValue = h0_loss.getQuantileValue();
		sigLossSeg = new StringBuffer(10000);
		sigLossSeg.append("Chr\tStart\tEnd\tProbes\tMean\tState\tPvalue\n");

		// Passing false makes readNullDistribution use 1-quantile and keep the upper tail.
		h0_gain = readNullDistribution(path + "H0/Score_H0_Gain_" + experiment + ".txt",quantile,false);
		gainQuantileValue = h0_gain.getQuantileValue();
		sigGainSeg = new StringBuffer(10000);
		sigGainSeg.append("Chr\tStart\tEnd\tProbes\tMean\tState\tPvalue\n");	
				
		try {
			data = new BufferedReader(new FileReader(path + "Segments/" + "Seg_" + experiment + ".txt"));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + path + "Segments/" + "Seg_" + experiment + ".txt" + "' not found!");
			throw e;
		}		
		
		String readedLine;
		try {
		while ((readedLine = data.readLine()) != null){
			 
			// Column 5 holds the state, and columns 3 and 4 multiply to the score; rows with any
			// other state are skipped.
			String[] line = readedLine.split("\t");
				
			if (line[5].equals("-")) {
				double score = Double.parseDouble(line[3])*Double.parseDouble(line[4]);
				if (score <= lossQuantileValue) {
					// The original row is kept unchanged, with the p-value appended as an extra
					// column.
					sigLossSeg.append(readedLine);
					sigLossSeg.append("\t");
					double PValue = h0_loss.getPValue(score, true);
					sigLossSeg.append(PValue);
					sigLossSeg.append("\n");
				}
			}
			else if (line[5].equals("+")) {
				double score = Double.parseDouble(line[3])*Double.parseDouble(line[4]);
				if (score >= gainQuantileValue) {
					sigGainSeg.append(readedLine);
					sigGainSeg.append("\t");
					double PValue = h0_gain.getPValue(score, false);
					sigGainSeg.append(PValue);
					sigGainSeg.append("\n");
				}
			}
		}
		} finally {
			data.close();
		}

		PelvoBex_2.writeStringToFile(path + "PValueLists/" + "LossSeg_" + experiment + ".txt",sigLossSeg.toString());
		PelvoBex_2.writeStringToFile(path + "PValueLists/" + "GainSeg_" + experiment + ".txt",sigGainSeg.toString());
		
		// Second pass over the extended file: state is in column 7, the score is column 4 times
		// column 6, and column 0 is replaced by a region label.
		sigLossSeg = new StringBuffer(1000);
		sigLossSeg.append("Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tState\tPvalue\n");
		sigGainSeg = new StringBuffer(1000);
		sigGainSeg.append("Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tState\tPvalue\n");

				
		data = null;
		try {
			data = new BufferedReader(new FileReader(path + "Segments/" + "Seg_Extended_" + experiment + ".txt"));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + path + "Segments/" + "Seg_Extended_" + experiment + ".txt" + "' not found!");
			throw e;
		}		
		
		int sigLossRegionCounter = 1;
		int sigGainRegionCounter = 1;
		
		boolean firstLoop = true;
		// States are coded 0 for "-", 1 for "=" and 2 for anything else.
		int previousState, currentState = 0;
		boolean sig = false;
		while ((readedLine = data.readLine()) != null){
			 
			String[] line = readedLine.split("\t");
				
			// Seeding currentState from the first row makes previousState equal it, so the first
			// row never counts as a state change.
			if (firstLoop == true) {
				if (line[7].equals("-")) {
					currentState = 0;
				}
				else if (line[7].equals("=")) {
					currentState = 1;
				}
				else {
					currentState = 2;
				}
				firstLoop = false;
			}
			
			previousState = currentState;
			if (line[7].equals("-")) {
				currentState = 0;
			}
			else if (line[7].equals("=")) {
				currentState = 1;
			}
			else {
				currentState = 2;
			}
			
			// A new label starts only when the state changes right after a significant row.
			// Example: rows "-" sig, "-" sig, "=", "-" sig give Seg_1, Seg_1, then the counter
			// moves to 2 at "=" and the last row is Seg_2. Within one run of a state, rows keep
			// one label even if some rows in between fall short.
			if (currentState != previousState) {
				if (sig == true) {
					if (previousState == 0) {
						sigLossRegionCounter++;
					}
					if (previousState == 2) {
						sigGainRegionCounter++;
					}
				}				
			}
			
			String dataRow = line[1] + "\t" + line[2] + "\t" + line[3] + "\t" + line[4] + "\t" + line[5] + "\t" + line[6] + "\t" + line[7];
			
			if (line[7].equals("-")) {
				double score = Double.parseDouble(line[4])*Double.parseDouble(line[6]);
				if (score <= lossQuantileValue){
					double PValue = h0_loss.getPValue(score, true);
					sigLossSeg.append("Seg_" + sigLossRegionCounter);
					sigLossSeg.append("\t");
					sigLossSeg.append(dataRow);
					sigLossSeg.append("\t");
					sigLossSeg.append(PValue);
					sigLossSeg.append("\n");
					sig = true;
				}
				else {
					sig = false;
				}
			}				
			else if (line[7].equals("+")) {
				double score = Double.parseDouble(line[4])*Double.parseDouble(line[6]);
				if (score >= gainQuantileValue){
					double PValue = h0_gain.getPValue(score, false);
					sigGainSeg.append("Seg_" + sigGainRegionCounter);
					sigGainSeg.append("\t");
					sigGainSeg.append(dataRow);
					sigGainSeg.append("\t");
					sigGainSeg.append(PValue);
					sigGainSeg.append("\n");
					sig = true;
				}
				else {
					sig = false;
				}
			}
			else {
				// "=" and unmatched states are never significant, so they end a significant run.
				sig = false;
			}	 																
			
		}
		data.close();			

		PelvoBex_2.writeStringToFile(path + "PValueLists/" + "LossSeg_Extended_" + experiment + ".txt",sigLossSeg.toString());
		PelvoBex_2.writeStringToFile(path + "PValueLists/" + "GainSeg_Extended_" + experiment + ".txt",sigGainSeg.toString());
		}
	
	/**
	 * Reads one number per line, sorts ascending and takes the value at index round(q*L)-1 as the
	 * cutoff. Example: L=1000, quantile 0.05: the left tail uses index 49 and keeps the 50 lowest
	 * values; the right tail uses 0.95, index 949, and keeps the 51 values from index 949 upward.
	 * An empty file gives index -1 and throws.
	 */
	private NullDistribution readNullDistribution(String file, float quantile, boolean leftTail) throws IOException {
		
		ArrayList<double[]> nullDistribution = new ArrayList<double[]> (10000);
		
		BufferedReader data = null;
		try {
			data = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + file + "' not found!");
			throw e;
		}

				
		String readedLine;		
		while ((readedLine = data.readLine()) != null){
			// Each value is wrapped in a one-element array, then unwrapped into sortedData below.
			nullDistribution.add(new double[]{Double.parseDouble(readedLine)});
		}
		data.close();
		
		
		
		double[][] dummySortedData = nullDistribution.toArray(new double[0][]);		
		
		int L = dummySortedData.length;
		double[] sortedData = new double[L];
		for (int i = 0; i < L; i++) {
			sortedData[i] = dummySortedData[i][0];
		}
		Arrays.sort(sortedData);
		
		if (leftTail == false) {
			quantile = 1-quantile;
		}
		
		int quantilePos = Math.round(quantile*L)-1;
		double quantileValue = sortedData[quantilePos];
		
		double[] res;
		
		if (leftTail) {
			res = new double[quantilePos+1];
			for (int i = 0; i <= quantilePos;  i++) {
					res[i] = sortedData[i];		
			}
		}		
		else {
			res = new double[L-quantilePos];
			for (int i = quantilePos; i < L;  i++) {
				res[i-quantilePos] = sortedData[i];		
			}
		}
		
		// L, the full sample size, becomes the p-value denominator.
		return new NullDistribution(quantileValue,res,L);
		
		
	}

	
}
