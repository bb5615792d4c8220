/*
 * Runs CombineTwoArraysOfOneExperiment for each of three pairs of array CGH chips, taking the i-th
 * entry of both chip arrays as one pair, and writes its segment and extended segment lists into
 * one output directory.
 */
package WelteLix;

public class TestCombineTwoArraysOfOneExperiment {

	public static void main(String[] args) throws Exception {

		String loadPath = "/home/user/CaseStudies/ExampleCaseStudy/Analysis/Score/";

		String[] aCGHChip1 = new String[] {"6487002","7357902","6486702"};
		String[] aCGHChip2 = new String[] {"6487602","7355302","6487302"};
		String[] labels = new String[] {"Cvi_vs_Col","Col_vs_Cvi","C24_vs_Col"}; 
		
		int N = labels.length;
		
		
		String outputPath = "/home/user/TestOutput/";
		for(int i = 0; i < N; i++)
		{
			CombineTwoArraysOfOneExperiment combiner = new CombineTwoArraysOfOneExperiment(loadPath, aCGHChip1[i], aCGHChip2[i]);
			// The output name joins the pair's two chip identifiers with an underscore, e.g.
			// 6487002_6487602 for the first pair.
			combiner.getSegmentLists(1, aCGHChip1[i]+"_"+aCGHChip2[i], outputPath);
			combiner.getExtendedSegmentLists(1, aCGHChip1[i]+"_"+aCGHChip2[i], outputPath);
		}
		
	}

}
