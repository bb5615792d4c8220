/*
 * Processes nine chip pairs from one score folder, one pair per index, and writes per-category
 * gene lists for the tiles changed in each pair. Each pair's two profiles are loaded and their
 * state counts summed. The identifiers in states 0 and 2 are annotated with the loader for their
 * own chip. With the category flag set, the merged tiles are sorted, split into categories and
 * written as a detailed summary plus a unique gene list per category. Both annotation loaders and
 * the categories loader are created once and shared by every iteration.
 */
package MidaVo;

import WelteLix.CGHAnnotator;
import WelteLix.SignificantAnnotationProfile;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class ChIPchipAnnotatorRep2 {

	public static void main(String[] args) throws Exception {
		String dataPath = "/home/analyst/CaseStudies/PartnerCaseStudy4/Analysis/Score/";

		// Entry i of chip1, chip2, anno and histoneMark describes one pair; only chip1's length
		// sets L, so adding a pair means extending all four arrays.
		String[] chip1 = {"14986402", "16410302", "16408402",
				"14984002", "14984302", "14984402", "14986002",
				"14980502", "14981802"};
		String[] chip2 = {"14992802", "16412502", "14992002",
				"14986302", "14986502", "16408502", "14990002",
				"14984102", "14984202"};
		String[] anno = {"Cvi_vs_Col", "Col_x_Cvi_vs_Cvi", "Col_x_Cvi_vs_Col",
				"Col_x_Cvi_vs_Cvi", "C24_vs_Col", "Col_x_C24_vs_Col", "Col_x_C24_vs_C24",
				"Cvi_vs_Col", "Col_x_Cvi_vs_Col"};
		String[] histoneMark = {"K4", "K4", "K4", "K27", "K27", "K27", "K27", "K27", "K27"};
		int L = chip1.length;
		
		//load TAIR annotation
		String tairAnnoPath = "/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/";
		TAIR_AnnotationLoader anno_chip1 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip1_Annotation.txt", 7);
		TAIR_AnnotationLoader anno_chip2 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip2_Annotation.txt", 7);
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath+"Tiles_chip1_Annotation.txt", tairAnnoPath+"Tiles_chip2_Annotation.txt");
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader("/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/", 7);
		String[] categories = {"CDS", "five_prime_UTR", "mRNA", "pseudogene", 
				"exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", 
				"three_prime_UTR", "transposable_element", "tRNA"};
		int numberOfCategories = categories.length;
		
		// settings
		boolean doSignificanceAnalysis = false;
		boolean doCategoryAnalysis = true;

		for (int i = 0; i < L; i++) {
			
			//load mixed chips
			SignificantAnnotationProfile Test_vs_Col_chip1 = CGHAnnotator.SignificantAnnotationLoader(dataPath, chip1[i]);
			SignificantAnnotationProfile Test_vs_Col_chip2 = CGHAnnotator.SignificantAnnotationLoader(dataPath, chip2[i]);
			
			//get state counts
			int[] stateCounts1 = Test_vs_Col_chip1.getStateCounts();
			int[] stateCounts2 = Test_vs_Col_chip2.getStateCounts();
			
			//get total counts
			int[] sumCounts = SignificantAnnotationProfile.addStateCounts(stateCounts1, stateCounts2);

			// Position t links a state to its file prefix: state 0 is labelled Loss and state 2
			// Gain, while state 1 is not turned into files.
			int[] states = new int[]{0,2};
			String[] labels = {"LossStatistic_", "GainStatistic_"};
			//loop over states to analyze seperately
			for (int t = 0; t < states.length; t++) {				
				String[] changedTilesChip1 = Test_vs_Col_chip1.getIdentifiers(states[t]);
				String[] changedTilesChip2 = Test_vs_Col_chip2.getIdentifiers(states[t]);
				
				//get changed tiles
				int totalIdentifiers = changedTilesChip1.length + changedTilesChip2.length;
				// Sized to hold both chips' identifiers: indices below nrChip1 come from chip1,
				// the rest from chip2 shifted by nrChip1.
				AnnotatedTile[] tiles = new AnnotatedTile[totalIdentifiers];
				for (int k = 0; k < changedTilesChip1.length; k++) {
					tiles[k] = anno_chip1.getAnnotation(changedTilesChip1[k]);
				}
				// Each reset comes right after that loader's lookups and before it is used for the
				// next state or pair.
				anno_chip1.resetSearchCounters();
				int nrChip1 = changedTilesChip1.length;
				for (int k = 0; k < changedTilesChip2.length; k++) {
					tiles[nrChip1 + k] = anno_chip2.getAnnotation(changedTilesChip2[k]);
				}
				anno_chip2.resetSearchCounters();
				
				// Inactive with the flag false. When enabled, the count passed in is sumCounts at
				// the state value, for example sumCounts[0] for losses.
				if (doSignificanceAnalysis) {
					//output path
					String file = dataPath+"TAIR8_Analysis/Categories/"+histoneMark[i]+"/"+ anno[i] + "/"+labels[t]+ chip1[i] + "_and_" + chip2[i] + ".txt";
					FileWriter writer = null;
					try {
						writer = new FileWriter(file);
					} catch (IOException e) {
						System.out.println("File: "+file+" not created!");
					}
					// do analysis
					TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(sumCounts[states[t]], 500, AnnotatedTile.getTotalCountsInCategories(tiles), 0.05);
					System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, anno[i], res));
					writer.write(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, anno[i], res));
					writer.flush();
					writer.close();
				}
				
				if (doCategoryAnalysis) {
					//sort tiles according to position
					Arrays.sort(tiles);
					//do category analysis
					TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);
					categ.resetSearchCounters();
					
					// The returned array is read by index k against categories, so it must hold at
					// least numberOfCategories entries in the same order.
					for (int k = 0; k < numberOfCategories; k++) {
						// output path detailed results
						String file = dataPath+"TAIR8_Analysis/GeneLists/"+histoneMark[i]+"/"+anno[i] + "/"+labels[t]+ categories[k] + "_" + chip1[i] + "_and_" + chip2[i] + ".txt";
						FileWriter writer = null;
						try {
							writer = new FileWriter(file);
						} catch (IOException e) {
							System.out.println("File: "+file+" not created!");
							// The exception propagates out of main, so no later category, state or
							// pair is processed.
							throw e;
						}
						writer.write(category[k].getDetailedSummary());
						writer.flush();
						writer.close();
						
						// output path unique ids
						file = dataPath+"TAIR8_Analysis/GeneLists/"+histoneMark[i]+"/"+anno[i] + "/"+labels[t]+ categories[k] + "_UniqueGeneIdentifiers_" + chip1[i] + "_and_" + chip2[i] + ".txt";
						writer = null;
						try {
							writer = new FileWriter(file);
						} catch (IOException e) {
							System.out.println("File: "+file+" not created!");
							throw e;
						}
						writer.write(category[k].getUniqueGeneIdentifiers());
						writer.flush();
						writer.close();
					}
				}
			}
			// After both states of a pair, prints the pair's label and its summed state counts,
			// raw and as percentages.
			System.out.println(anno[i]);
			SignificantAnnotationProfile.printStateCounts(sumCounts);
			SignificantAnnotationProfile.printStateCountsPercentage(sumCounts);
			System.out.println("-----------");
		}
		
		
	}

}
