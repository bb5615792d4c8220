/*
 * Compares significant gain and loss annotations between pairs of ecotype experiments. It loads
 * six profiles from one fixed analysis directory: three experiments, each measured on two chips.
 * For each experiment pair it compares the profiles chip by chip and sums the two count matrices.
 * It then prints overlap and pairwise percentages for the combined counts.
 */
package WelteLix;

import java.io.IOException;

public class EcotypeComparison {
	
	public static void main(String[] args) throws IOException {
		String dataPath = "/home/user/CaseStudies/SampleCaseStudy/Analysis/Score/";		
		
		// Index k of chip1, chip2 and anno describes one experiment: its data set number on chip
		// 1, on chip 2, and its label.
		String[] chip1 = { "6487002", "7357902", "6486702" };
		String[] chip2 = { "6487602", "7355302", "6487302" };
		String[] anno = {"Cvi_vs_Col_Rep1", "Cvi_vs_Col_Rep2", "C24_vs_Col"};
		
		int L = chip1.length;
		
		SignificantAnnotationProfile Cvi_vs_Col_Rep1_chip1 	= CGHAnnotator.SignificantAnnotationLoader(dataPath, chip1[0]);
		SignificantAnnotationProfile Cvi_vs_Col_Rep1_chip2 	= CGHAnnotator.SignificantAnnotationLoader(dataPath, chip2[0]);
		SignificantAnnotationProfile Cvi_vs_Col_Rep2_chip1 	= CGHAnnotator.SignificantAnnotationLoader(dataPath, chip1[1]);
		SignificantAnnotationProfile Cvi_vs_Col_Rep2_chip2 	= CGHAnnotator.SignificantAnnotationLoader(dataPath, chip2[1]);
		SignificantAnnotationProfile C24_vs_Col_chip1 			= CGHAnnotator.SignificantAnnotationLoader(dataPath, chip1[2]);
		SignificantAnnotationProfile C24_vs_Col_chip2 			= CGHAnnotator.SignificantAnnotationLoader(dataPath, chip2[2]);
		
		System.out.println("Cvi_vs_Col Rep1 VS. Cvi_vs_Col Rep2");
		// Each side compares the same chip across the two experiments. Adding the chip 1 and chip
		// 2 matrices makes each printout cover both arrays of the experiments.
		int[][] Cvi_vs_Cvi 		= SignificantAnnotationProfile.addCountMatrices(Cvi_vs_Col_Rep1_chip1.compareSignificantAnnotationProfiles(Cvi_vs_Col_Rep2_chip1), Cvi_vs_Col_Rep1_chip2.compareSignificantAnnotationProfiles(Cvi_vs_Col_Rep2_chip2));
		SignificantAnnotationProfile.printChipComparisonOverlapPercentage(Cvi_vs_Cvi);
		SignificantAnnotationProfile.printChipComparisonPairWisePercentage(Cvi_vs_Cvi);		
		
		System.out.println("Cvi_vs_Col Rep1 VS. C24_vs_Col");
		int[][] Cvi_vs_C24_Rep1 = SignificantAnnotationProfile.addCountMatrices(Cvi_vs_Col_Rep1_chip1.compareSignificantAnnotationProfiles(C24_vs_Col_chip1), Cvi_vs_Col_Rep1_chip2.compareSignificantAnnotationProfiles(C24_vs_Col_chip2));
		SignificantAnnotationProfile.printChipComparisonOverlapPercentage(Cvi_vs_C24_Rep1);
		SignificantAnnotationProfile.printChipComparisonPairWisePercentage(Cvi_vs_C24_Rep1);
				
		System.out.println("Cvi_vs_Col Rep2 VS. C24_vs_Col");	
		int[][] Cvi_vs_C24_Rep2 = SignificantAnnotationProfile.addCountMatrices(Cvi_vs_Col_Rep2_chip1.compareSignificantAnnotationProfiles(C24_vs_Col_chip1), Cvi_vs_Col_Rep2_chip2.compareSignificantAnnotationProfiles(C24_vs_Col_chip2));
		SignificantAnnotationProfile.printChipComparisonOverlapPercentage(Cvi_vs_C24_Rep2);	
		SignificantAnnotationProfile.printChipComparisonPairWisePercentage(Cvi_vs_C24_Rep2);
	}
}
