/*
 * Fits a two-component normal mixture to loaded profile values by ten random restarts and prints
 * the one with the highest total log-likelihood. Each restart draws both means and one shared
 * standard deviation from fixed ranges, trains with weights held at 0.99 and 0.01 and a pooled
 * standard deviation, then scores every element.
 */
package LandeRen;

import ElnoLor.ElnoLor_2;

import de.alvitro.seqsignals.data.Sample_2;

import java.util.Random;

public class TestLandeRen {

	public static void main(String[] args) throws Exception{
		ElnoLor_2 arabidopsis = new ElnoLor_2("/home/analyst/dataSets/ChIPonChip/AffyElements/SortedGenes/locAndData/1.txt", 2868, new int[]{6});
		
		Sample_2 profiles = new Sample_2(arabidopsis.getProfiles(),1);
		int M = profiles.getNumberOfElements();
		
		int numberOfIterations = 10;
		
		
		double[] rangeStandardDeviation = new double[]{.5, 2.5};
		double[] rangeMeanNoBind = new double[]{-3, 1};
		double[] rangeMeanBind = new double[]{2, 4};
		
		double bestLogLikelihood = Double.NEGATIVE_INFINITY;
		LandeRen_2 bestMix = null;
		
		// random restarts, keeping the mixture with the highest log-likelihood
		for(int i=0;i<numberOfIterations;i++){
			double meanNoBind = diceRandomNumberInInterval(rangeMeanNoBind[0], rangeMeanNoBind[1]);
			double meanBind = diceRandomNumberInInterval(rangeMeanBind[0], rangeMeanBind[1]);
			double sd = diceRandomNumberInInterval(rangeStandardDeviation[0], rangeStandardDeviation[1]);
			
			NormalDistribution nobind = new NormalDistribution(meanNoBind, sd);
			NormalDistribution bind = new NormalDistribution(meanBind, sd);
			
			NormalDistribution[] normals = new NormalDistribution[]{nobind, bind};
			
			LandeRen_2 mix = new LandeRen_2(normals, new double[]{.99, .01},1,1E-7,1,true);
			mix.train(profiles);
			double logLikelihood = 0;
			for(int m = 0 ; m < M; m++){
				logLikelihood += mix.getLogProbFor(profiles.getElementAt(m));
			}
			if(logLikelihood > bestLogLikelihood){
				// A clone is stored; strict > keeps the earlier mixture on ties, and if every
				// likelihood is NaN bestMix stays null and prints as null.
				bestMix = (LandeRen_2) mix.clone();
				bestLogLikelihood = logLikelihood;
			}
		}
		System.out.println("--- Best Mixture Of Normals ---");
		System.out.println(bestMix);
		System.out.println(bestLogLikelihood);
	}
	
	public static double diceRandomNumberInInterval(double min, double max){
		Random dicer = new Random();
		// Uniform in [min, max): with min -3, max 1 and nextDouble 0.25 the result is -3 + 0.25 *
		// 4 = -2.
		return min+dicer.nextDouble()*(max-min);
	}
}
