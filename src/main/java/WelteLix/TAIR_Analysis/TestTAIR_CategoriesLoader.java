/*
 * Exports category gene lists for three fixed comparisons, each pairing a chip-1 run with a chip-2
 * run. For each comparison, it loads significant tile profiles, takes tiles in states 0 and 2, and
 * annotates them with the per-chip loaders. It then sorts them and passes them to
 * TAIR_CategoriesLoader.getAnnotation. Two files are written per category, a detailed overlap
 * table and a list of distinct gene identifiers, followed by printed state-count summaries.
 */
package WelteLix.TAIR_Analysis;

import WelteLix.CGHAnnotator;
import WelteLix.SignificantAnnotationProfile;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class TestTAIR_CategoriesLoader {

	public TestTAIR_CategoriesLoader() {
		super();
	}

	
	public static void main(String[] args) throws IOException {

		// Basis of case study scan results
		String dataPath = "/home/user/CaseStudies/SampleCaseStudy/Analysis/Score/";
		
		// Case study data
		String [] chip1 = {"6487002","7357902","6486702"};
		// chip1[i], chip2[i] and anno[i] belong together, and anno[i] names the output subfolder.
		String [] chip2 = {"6487602","7355302","6487302"};
		String [] anno = {"Cvi_vs_Col_Rep1","Cvi_vs_Col_Rep2","C24_vs_Col"};
		
		int L = chip1.length;
		
		// Load TAIR annotation data
		String tairAnnoPath = "/home/user/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/";
		
		TAIR_AnnotationLoader anno_chip1 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip1_Annotation.txt",7);
		TAIR_AnnotationLoader anno_chip2 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip2_Annotation.txt",7);
		
		new TAIR_SignificanceAnalyzer(tairAnnoPath+"Tiles_chip1_Annotation.txt",tairAnnoPath+"Tiles_chip2_Annotation.txt");
		
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader("/home/user/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/",7);
		
		String [] categories = {"CDS","five_prime_UTR","mRNA","pseudogene","exon","gene","miRNA","ncRNA","protein",
	            "rRNA","snoRNA","snRNA","three_prime_UTR","transposable_element","tRNA"};
		
		int numberOfCategories = categories.length;
		
		for (int i=0;(i<L);i++) {		
			
			// Load results of case study
			SignificantAnnotationProfile Test_vs_Col_chip1 = CGHAnnotator.SignificantAnnotationLoader(dataPath,chip1[i]);
			SignificantAnnotationProfile Test_vs_Col_chip2 = CGHAnnotator.SignificantAnnotationLoader(dataPath,chip2[i]);
			
			int stateCounts1[] = Test_vs_Col_chip1.getStateCounts();
			int stateCounts2[] = Test_vs_Col_chip2.getStateCounts();
			int sumCounts[] = SignificantAnnotationProfile.addStateCounts(stateCounts1, stateCounts2);
			
			// States 0 and 2 get the Loss and Gain prefixes at the same index in labels.
			int [] states = {0,2};
			String [] labels = {"LossStatistic_","GainStatistic_"};
			
			for (int t=0;(t<states.length);t++) {
				
				String [] changedTilesChip1 = Test_vs_Col_chip1.getIdentifiers(states[t]);
				String [] changedTilesChip2 = Test_vs_Col_chip2.getIdentifiers(states[t]);
				
				int totalIdentifiers = changedTilesChip1.length+changedTilesChip2.length;
				// Chip-1 tiles fill the front of the array, and chip-2 tiles follow at offset
				// nrChip1.
				AnnotatedTile [] tiles = new AnnotatedTile[totalIdentifiers];
					
				for (int k=0;(k<changedTilesChip1.length);k++) {
					tiles[k] = anno_chip1.getAnnotation(changedTilesChip1[k]);
				}
				
				anno_chip1.resetSearchCounters();
					
				int nrChip1 = changedTilesChip1.length;
				for (int k=0;(k<changedTilesChip2.length);k++) {
					tiles[nrChip1+k] = anno_chip2.getAnnotation(changedTilesChip2[k]);
				}
				
				anno_chip2.resetSearchCounters();
			
				// Sorting matters because the categories loader's search cursor only moves
				// forward; tiles from both chips are merged into one order before the lookup.
				Arrays.sort(tiles);
				
				// Check for categories
				TAIR_CategoriesLoader.Category [] category = categ.getAnnotation(tiles);
				
				// reset Counters for Load categories
				categ.resetSearchCounters();
				
				// Write and print the results
				for (int k=0;(k<numberOfCategories);k++) {
					
					// Write all categories
					String file = dataPath+"TAIR8_Analysis/GeneLists/"+anno[i]+"/"+labels[t]+categories[k]+"_"+chip1[i]+"_and_"+chip2[i]+".txt";
			
					// For i=0, t=0, k=0 the name ends in
					// GeneLists/Cvi_vs_Col_Rep1/LossStatistic_CDS_6487002_and_6487602.txt. The
					// folder must already exist, since FileWriter does not create directories.
					FileWriter writer = null;
					try {
						writer = new FileWriter(file);
					} catch (IOException e) {
						System.out.println("File: "+file+" not created!");
						throw e;
					}
					
					writer.write(category[k].getDetailedSummary());
					writer.flush();
					writer.close();
					
					// Only unique identifiers
					file = dataPath+"TAIR8_Analysis/GeneLists/"+anno[i]+"/"+labels[t]+categories[k]+"_UniqueGeneIdentifiers_"+chip1[i]+"_and_"+chip2[i]+".txt";
					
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
			
			// Prints the summed chip-1 and chip-2 state counts of this comparison after all its
			// files are written.
			System.out.println(anno[i]);
			SignificantAnnotationProfile.printStateCounts(sumCounts);
			SignificantAnnotationProfile.printStateCountsPercentage(sumCounts);
			System.out.println("-----------");
			
		}
		
		

	}

}
