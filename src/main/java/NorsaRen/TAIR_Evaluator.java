/*
 * Decodes a three-state hidden Markov model over two paired replicate profiles and reports, for
 * each decoded state, how the state's tiles fall into genome annotation categories. main loads
 * both replicates, pairs profile i of each into one two-dimensional sequence, rebuilds the model
 * from its XML text and decodes each position from the state posteriors.
 * getTileIDsAssignedToStates then turns the decoded states into three lists of tile identifiers.
 * analyzeTiles annotates each list, tests it against random draws and writes per-state and
 * per-category text files.
 */
package NorsaRen;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import DataLoaders.GFF_DataLoader;

import MelnoVan.MelnoVan_2;

import de.beltavik.data.Sample_2;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class TAIR_Evaluator {

	public static void main(String[] args) throws Exception {


		String HMM = "MeDIP_root_ThreeState_BivariateGaussianHMM_InitialStrategy_80PercentU_SecondOrder_NewInitialization.txt";
		String dataPath = "/home/researcher/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String dataFile1 = dataPath+"MeDIP_wt_root_rep1_QuantileNormalized.gff";
		String dataFile2 = dataPath+"MeDIP_wt_root_rep2_QuantileNormalized.gff";

		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, 5);
		Sample_2 data1 = loader1.getProfiles();
		GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, 5);
		Sample_2 data2 = loader2.getProfiles();
	
		// Only the first replicate's count bounds the loop, so the second replicate must hold at
		// least as many profiles.
		int numberOfProfiles = loader1.getNumberOfProfiles();
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
		for (int i = 0; i < numberOfProfiles; i++) {
			// The two replicate values become the two dimensions of one sequence, which the
			// bivariate model scores jointly.
			mdS[i] = new MultiDimensionalArbitrarySequence(null, (ArbitrarySequence)data1.getElementAt(i), (ArbitrarySequence)data2.getElementAt(i));
		}
		Sample_2 data = new Sample_2(null, mdS);

		String model = dataPath+HMM;
		StringBuffer xml = FileManager.readFile(new File(model));
		AbstractHMM loadedHMM = new HigherOrderHMM(xml);

		double[][][] statePosterior = loadedHMM.getStatePosteriorMatrixFor(data);
		// The decoding gives one state index per sequence and position, read as decoding[c][t]
		// below.
		int[][] statePosteriorDecoding = AbstractHMM.decodeStatePosterior(statePosterior);
		String outputPath = "/home/researcher/Documents/Latex/myPapers/BivariateGaussianHMM/graphics/Figure3/TAIR8_Analyses/";
		String experiment = "MeDIP_wt_root_rep1_rep2";
		// Identifiers come from the first replicate's loader, so position t of sequence c maps to
		// that loader's t-th tile on chromosome c.
		String[][] ids = getTileIDsAssignedToStates(loader1, statePosteriorDecoding);

		analyzeTiles(ids, experiment, outputPath);
	}


	// Groups the tile identifiers of all chromosomes by their decoded state (0..2).
	public static String[][] getTileIDsAssignedToStates (GFF_DataLoader loader, int[][] decoding) {
		
		int N = decoding.length;
		// A decoded state of 3 or more would throw ArrayIndexOutOfBoundsException at the add
		// below.
		ArrayList<String>[] res = new ArrayList[3];
		for (int i = 0; i < 3; i++) res[i] = new ArrayList<String>(10000);
		for (int c = 0; c < N; c++) {
			ArrayList<String> ids=loader.getTileIdentifiersForChromosome(c);
			int T = decoding[c].length;
			for (int t = 0; t < T; t++) {
				// The tile list must hold at least T entries. Example: decoding[0] = {0,2,2} puts
				// tile 0 into list 0 and tiles 1 and 2 into list 2.
				res[decoding[c][t]].add(ids.get(t));
			}			
		}
		String[][] resIDs = new String[3][];
		for (int i = 0; i < 3; i++) resIDs[i] = res[i].toArray(new String[0]);
		return resIDs;
	}

	
	public static void analyzeTiles (String[][] ids, String experiment, String outputPath) throws IOException {
		
		String tairAnnoPath = "/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGenDAAD/";
		String tairAnnoFile = "Tiles_Annotation.txt";		
		TAIR_AnnotationLoader anno_chip = new TAIR_AnnotationLoader(tairAnnoPath+tairAnnoFile, 5);
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath + tairAnnoFile);
		String[] categories = new String[]{"CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA"};
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader("/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/", 5);
		String[] selectedCategories = new String[]{"gene", "transposable_element"};
		int numberOfSelectedCategories = selectedCategories.length;
		// Each selected name gets its index in categories, giving gene 5 and transposable_element
		// 13; a name with no match keeps index 0.
		int[] selectedCategoriesPos = new int[numberOfSelectedCategories];
		for (int i = 0; i < numberOfSelectedCategories; i++) {
			for (int t = 0; t < categories.length; t++) {
				if (selectedCategories[i].equals(categories[t])) {
					selectedCategoriesPos[i] = t;
					System.out.println(selectedCategories[i]+"\t"+t+"\t"+categories[t]);
					break;
				}
			}
		}
		
		AnnotatedTile[][] tiles = new AnnotatedTile[3][];
		int permutations = 500;
		double pVal = 0.01;
		// Labels follow state index order, so ids[0] is written under unmethylated.
		String[] label = new String[]{"unmethylated", "methylated", "highly_methylated"};
		for (int i = 0; i < 3; i++) {
			
			int K = ids[i].length;
			tiles[i] = new AnnotatedTile[K];
			for (int k = 0; k < K; k++) {
				tiles[i][k] = anno_chip.getAnnotation(ids[i][k]);
			}
			anno_chip.resetSearchCounters();
			// The group size K, 500 permutations, the summed category counts of this group's tiles
			// and a 0.01 threshold go to the significance test.
			TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(K, permutations, AnnotatedTile.getTotalCountsInCategories(tiles[i]), pVal);
			MelnoVan_2.writeStringToFile(outputPath+experiment+"_"+label[i]+".txt", AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles[i], experiment, res));
			// The per-state summary was written from the unsorted tiles; sorting in place happens
			// only before the category lookup.
			Arrays.sort(tiles[i]);
			// The returned array is indexed like categories, which is why selectedCategoriesPos
			// picks the entries.
			TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles[i]);
			categ.resetSearchCounters();
			for (int k = 0; k < numberOfSelectedCategories; k++) {
				String file = outputPath+experiment+"_"+label[i]+"_"+selectedCategories[k]+"_DetailedSummary.txt";
				FileWriter writer = null;
				try {
					 writer = new FileWriter(file);
				}catch (IOException e){
					 System.out.println("File: "+file+" not created!");
				}
				if (writer != null) {
					writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
					writer.flush();
					writer.close();
				}
				file = outputPath+experiment+"_"+label[i]+"_"+selectedCategories[k]+".txt";
				writer = null;
				try {
					 writer = new FileWriter(file);
				}catch (IOException e){
					 System.out.println("File: "+file+" not created!");
				}				
				if (writer != null) {
					writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
					writer.flush();
					writer.close();
				}
			}
		}		
	}	
}
