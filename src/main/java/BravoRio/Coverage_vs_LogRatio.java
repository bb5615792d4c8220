package BravoRio;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

public class Coverage_vs_LogRatio {

	/**
	 * Writes the SOLiD deletion state and the log ratio of each tile for several coverage cutoffs.
	 * 
	 * @param args not used
	 */
	public static void main(String[] args) throws Exception {
		String dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/"; 
			
		String dataSetNumber = "6487302";
		
		String dataSetName = dataSetNumber+"_unavg_segMNT.txt";
		
		// Reading in the Affy Data
		CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);
		double[] logRatio = HMM_Comperator.getLogRatioList(loader.getProfiles());
		
		// Reading in the Solid Data
		String path = "/home/user/CaseStudies/Arabidopsis_ACGH_CaseStudy/ReSequencing/Affymetrix/Tiles_vs_Coverage/C24_vs_Col/";
		String file = path+"C24_vs_Col_Tiles_chip"+2+"_covered_by_Miller.txt";
		
		String outputPath = "/home/user/CaseStudies/Arabidopsis_ACGH_CaseStudy/ReSequencing/Affymetrix/Reads_vs_LogRatios/C24_vs_Col/";
		
		double [] cutoff = {0 , 25 , 50 , 75};
		int N = cutoff.length;
		for (int n = 0; n < N; n++)
		{
			//Reading in the Solid Data
			boolean [][] truth = HMM_Comperator.getSOLiDTruth(file,cutoff[n]);
			boolean[] solidTruth = HMM_Comperator.getBooleanList(truth);
			int T = solidTruth.length;
			
			StringBuffer statistic = new StringBuffer(1000);
			for(int t = 0; t < T; t++)
			{
				if(solidTruth[t]) statistic.append("1\t");
				else statistic.append("0\t");
				statistic.append(logRatio[t]+"\n");
			}
			
			MelnoVan_2.writeStringToFile(outputPath+"Affy_vs_NimbleGen_"+dataSetNumber+"_TileDeletedCoverage_"+cutoff[n]+".txt", statistic.toString());
		}
	}
}
