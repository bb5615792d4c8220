package WelteLix;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Class PValueCalculator.
 */
public class PValueCalculator {
	
	/**
	 * The Class NullDistribution.
	 */
	private class NullDistribution
	{
		
		/** The score at the quantile position of the null distribution. */
		private double quantileValue;
		
		/** The sorted tail of the null distribution beyond (including) the quantile. */
		private double[] quantileTail;
		
		/** The length of the tail. */
		private int quantileTailLength;
		
		/**
		 * The length of the array with the scores of the null distribution.
		 */
		private int numberOfScores;
		
		/**
		 * Instantiates a new null distribution.
		 * 
		 * @param z the quantile value
		 * @param h0 the tail of the null distribution
		 * @param h0_Length the number of scores of the whole null distribution
		 */
		public NullDistribution(double z, double[] h0, int h0_Length)
		{
			this.quantileValue = z;
			this.quantileTail = h0;
			this.numberOfScores = h0_Length;
			this.quantileTailLength = this.quantileTail.length;
		}

		/**
		 * Gets the quantile value.
		 * 
		 * @return the quantile value
		 */
		public double getQuantileValue() {
			return quantileValue;
		} 

		/**
		 * the p value of the score is obtained by the number of scores in the
		 * null distribution that are at least as extreme as "score" (less or equal
		 * for losses, greater or equal for gains). This function loops through
		 * the tail of the h0 distribution and counts them.
		 * 
		 * @param score the score
		 * @param lossDistribution true to count from the left tail, false from the right tail
		 * 
		 * @return the p value
		 */
		public double getPValue(double score, boolean lossDistribution)
		{
			int counter = 0;
			if(lossDistribution)
			{
				for(int i = 0; i < this.quantileTailLength; i++)
				{
					if(this.quantileTail[i] <= score)
						counter++;
					else
						break;
				}
			}
			else
			{
				for(int i = this.quantileTailLength - 1; i >= 0; i--)
				{
					if(this.quantileTail[i] >= score)
						counter++;
					else
						break;
				}
			}

			return (double)counter / (double)this.numberOfScores;
		} 
	}

	
	/**
	 * Instantiates a new p value calculator. Calculates the P-values for all
	 * alterations that are significant according to the quantile <code>q</code>
	 * of the null distribution.
	 * 
	 * @param path the base directory of the input and output files
	 * @param experiment the identifier of the aCGH experiment
	 * @param quantile determines the scores for test of significance
	 * 
	 * @throws IOException
	 */
	public PValueCalculator(String path, String experiment, float quantile) throws IOException
	{
		//First, we read the score distribution under H0.
		NullDistribution h0_loss = readNullDistribution(path + "H0/Score_H0_Loss_" + experiment + ".txt", quantile, true);
		
		//Get the quantile value of the null distribution.
		double lossQuantileValue = h0_loss.getQuantileValue();
		
		StringBuffer sigLossSeg = new StringBuffer(10000);
		sigLossSeg.append("Chr\tStart\tEnd\tProbes\tMean\tState\tPvalue\n");
		
		//Read the score distribution under H0 for gains.
		NullDistribution h0_gain = readNullDistribution(path + "H0/Score_H0_Gain_" + experiment + ".txt", quantile, false);
		
		//Get the quantile value of the null distribution.
		double gainQuantileValue = h0_gain.getQuantileValue();
		
		StringBuffer sigGainSeg = new StringBuffer(10000);
		sigGainSeg.append("Chr\tStart\tEnd\tProbes\tMean\tState\tPvalue\n");
		
		BufferedReader data = null;
		try {
			data = new BufferedReader(new FileReader(path + "Segments/Seg_" + experiment + ".txt"));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + path + "Segments/Seg_" + experiment + ".txt" +  "' not found!");
			throw e;
		 }
		
		String readedLine;
		while((readedLine = data.readLine()) != null)
		{
			String[] line = readedLine.split("\t");
			if(line[5].equals("-"))
			{
				//Compute the score.
				double score = Double.parseDouble(line[3])*Double.parseDouble(line[4]);
				
				//Test if the score is extreme enough to be kept and to produce a p-value.
				if(score <= lossQuantileValue)
				{
					//Save it!
					sigLossSeg.append(readedLine);
					sigLossSeg.append("\t");
					
					//get the p-value!
					double PValue = h0_loss.getPValue(score, true);
					sigLossSeg.append(PValue);
					sigLossSeg.append("\n");
				}
			}
			else if(line[5].equals("+"))
			{
				//Compute the score.
				double score = Double.parseDouble(line[3])*Double.parseDouble(line[4]);
				
				//Test if the score is extreme enough to be kept and to produce a p-value.
				if(score >= gainQuantileValue)
				{
					//Save it!
					sigGainSeg.append(readedLine);
					sigGainSeg.append("\t");
					
					//get the p-value!
					double PValue = h0_gain.getPValue(score, false);
					sigGainSeg.append(PValue);
					sigGainSeg.append("\n");
				}
			}
		 }
		data.close();
		
		MelnoVan_2.writeStringToFile(path + "PValueLists/LossSeg_" + experiment + ".txt", sigLossSeg.toString());
		MelnoVan_2.writeStringToFile(path + "PValueLists/GainSeg_" + experiment + ".txt", sigGainSeg.toString());
		
		
		//Now do the same for the extended segments...
		
		sigLossSeg = new StringBuffer(1000);
		sigLossSeg.append("Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tState\tPvalue\n");
		
		sigGainSeg = new StringBuffer(1000);
		sigGainSeg.append("Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tState\tPvalue\n");
		
		data = null;
		try {
			data = new BufferedReader(new FileReader(path + "Segments/Seg_Extended_" + experiment + ".txt"));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + path + "Segments/Seg_Extended_" + experiment + ".txt" +  "' not found!");
			throw e;
		 }
		
		int sigLossRegionCounter = 1;
		int sigGainRegionCounter = 1;
		boolean firstLoop = true;
		int currentState = 0;
		boolean sig = false;
		
		while((readedLine = data.readLine()) != null)
		{
			String[] line = readedLine.split("\t");
			
			if(firstLoop)
			{
				if(line[7].equals("-"))
					currentState = 0;
				else if(line[7].equals("="))
					currentState = 1;
				else // +
					currentState = 2;
				firstLoop = false;
			}
		
			int previousState = currentState;
			if(line[7].equals("-"))
				currentState = 0;
			else if(line[7].equals("="))
				currentState = 1;
			else // +
				currentState = 2;
			
			//Test if the chip's state has changed.
			if(currentState != previousState)
			{
				if(sig)
				{
					if(previousState == 0)
						sigLossRegionCounter++;
					
					if(previousState == 2)
						sigGainRegionCounter++;
				}
			}
			
				
			String dataRow = line[1] + "\t" + line[2] + "\t" + line[3] + "\t" + line[4] + "\t" + line[5] + "\t" + line[6] + "\t" + line[7] + "\t";
			if(line[7].equals("-"))
			{
				//Compute the score.
				double score = Double.parseDouble(line[4])*Double.parseDouble(line[6]);
				
				//Test if the score is extreme enough to be kept and to produce a p-value.
				if(score <= lossQuantileValue)
				{
					//get the p-value!
					double PValue = h0_loss.getPValue(score, true);
					
					//Save it!
					sigLossSeg.append("Seg_" + sigLossRegionCounter);
					sigLossSeg.append("\t");
					sigLossSeg.append(dataRow);
					sigLossSeg.append(PValue);
					sigLossSeg.append("\n");
					sig = true;
				}
				else
					sig = false;
			}
			else if(line[7].equals("+"))
			{
				//Compute the score.
				double score = Double.parseDouble(line[4])*Double.parseDouble(line[6]);
				
				//Test if the score is extreme enough to be kept and to produce a p-value.
				if(score >= gainQuantileValue)
				{
					//get the p-value!
					double PValue = h0_gain.getPValue(score, false);
					
					//Save it!
					sigGainSeg.append("Seg_" + sigGainRegionCounter);
					sigGainSeg.append("\t");
					sigGainSeg.append(dataRow);
					sigGainSeg.append(PValue);
					sigGainSeg.append("\n");
					sig = true;
				}
				else
					sig = false;
			}
			else
				sig = false;
		 }
		data.close();
		
		MelnoVan_2.writeStringToFile(path + "PValueLists/LossSeg_Extended_" + experiment + ".txt", sigLossSeg.toString());
		MelnoVan_2.writeStringToFile(path + "PValueLists/GainSeg_Extended_" + experiment + ".txt", sigGainSeg.toString());
	}
	
	/**
	 * Read null distribution.
	 * 
	 * @param file the file, which contains one score per line
	 * 
	 * @param quantile the quantile
	 * 
	 * @param lossDistribution true for the left tail, false for the right tail
	 * 
	 * @return the null distribution
	 * 
	 * @throws IOException 
	 */
	private NullDistribution readNullDistribution(String file, float quantile, boolean lossDistribution) throws IOException
	{
		ArrayList<double[]> nullDistribution = new ArrayList<double[]>(10000);
		
		BufferedReader data = null;
		try {
			data = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + file +  "' not found!");
			throw e;
		 }
		
		String readedLine;
		try {
			while((readedLine = data.readLine()) != null)
			{
				nullDistribution.add(new double[] {Double.parseDouble(readedLine)});
			} 
		} finally {
			data.close();
		}
		
		double[][] dummySortedData = nullDistribution.toArray(new double[0][]);
		
		int L = dummySortedData.length;
		
		double[] sortedData = new double[L];
		for(int i = 0; i < L; i++)
		{
			sortedData[i] = dummySortedData[i][0];
		}
		
		Arrays.sort(sortedData);
		
		//The sortedData array is horizontal:
		//   0           max
		// neg ----------> pos 
		
		//Per definition the one-sided left / right-tailed test would check for the smallest / greatest scores only:
		// |--|--------------------------------------|
		// 0 1 2                                   max-1 max
		// So compute the q-quantile for left-tailed and the (1 - q)-quantile for right-tailed distributions.
		if(!lossDistribution)
		{
			quantile = 1.0F-quantile;
		}
		//round q * max - 1.
		int quantilePos = Math.round(quantile * (float)L) - 1;
		
		double quantileValue = sortedData[quantilePos];
		double[] res = null;
		if(lossDistribution)
		{
			//get all null distribution values to the left of (including) the quantile.
			//This array is sorted increasing.
			res = new double[quantilePos+1];
			for(int i = 0; i <= quantilePos; i++)
				res[i] = sortedData[i];
		}
		else
		{
			//get all null distribution values to the right of (including) the quantile.
			res = new double[L - quantilePos];
			for(int i = quantilePos; i < L; i++)
				res[i-quantilePos] = sortedData[i];
		}

		return new NullDistribution(quantileValue, res, L);
	}
}
