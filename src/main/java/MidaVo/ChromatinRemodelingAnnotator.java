/*
 * Annotates tile lists read from text files and writes them out as tab-separated tables. For each
 * of three mark and label pairs, the increased and decreased tile identifiers are loaded. Each
 * identifier is looked up on chip1 when that loader reports it present, and on chip2 otherwise.
 * The tiles are then sorted, and one row per tile is written with its category values and gene
 * identifiers. Both annotation loaders and the gene identifier source are built once and shared
 * across iterations.
 */
package MidaVo;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ChromatinRemodelingAnnotator {

	public static void main(String[] args) throws Exception {
		String dataPath = "/home/analyst/CaseStudies/PartnerCaseStudy6/FusedChromatinRemodelingProfiles/AlteredTiles/";
		String replicate = "BioRep1_Intersect_BioRep2";
		// anno and histoneMark are parallel arrays; index 1 gives K27 with Col_x_Cvi, read from
		// files such as K27_Col_x_Cvi_IncreasedTiles.txt.
		String[] anno = {"Col_x_Cvi", "Col_x_Cvi", "Col_x_C24"};
		String[] histoneMark = {"K4", "K27", "K27"};
		int L = anno.length;

		//load TAIR annotation
		String tairAnnoPath = "/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/";
		TAIR_AnnotationLoader anno_chip1 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip1_Annotation.txt", 7);
		TAIR_AnnotationLoader anno_chip2 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip2_Annotation.txt", 7);
		GeneIdentifiers geneIds = new GeneIdentifiers();
		String[] categories = {"CDS", "five_prime_UTR", "mRNA", "pseudogene",
				"exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA",
				"three_prime_UTR", "transposable_element", "tRNA"};
		int numberOfCategories = categories.length;

		// Slot 0 holds the increased and slot 1 the decreased identifiers; both are replaced on
		// every pass of i, and t == 0 picks the matching Increased output name.
		String[][] tileIdentifiers = new String[2][];

		for (int i = 0; i < L; i++) {

			// load tiles increased or decreased
			String increasedFile = dataPath + histoneMark[i] + "/OffspringTiles/"+ replicate +"/" + histoneMark[i] + "_" + anno[i] + "_IncreasedTiles.txt";
			tileIdentifiers[0] = loadTileIdentifiers(increasedFile);
			String decreasedFile = dataPath + histoneMark[i] + "/OffspringTiles/"+ replicate +"/" + histoneMark[i] + "_" + anno[i] + "_DecreasedTiles.txt";
			tileIdentifiers[1] = loadTileIdentifiers(decreasedFile);

			for (int t = 0; t < 2; t ++) {
				//get changed tiles
				String[] changedTiles = tileIdentifiers[t];

				int totalIdentifiers = changedTiles.length;
				AnnotatedTile[] tiles = new AnnotatedTile[totalIdentifiers];
				for (int k = 0; k < totalIdentifiers; k++) {
					// A tile not reported on chip1 is always looked up on chip2, without a second
					// presence check.
					if (anno_chip1.checkIfTileIsOnChip(changedTiles[k])) {
						tiles[k] = anno_chip1.getAnnotation(changedTiles[k]);
					} else {
						tiles[k] = anno_chip2.getAnnotation(changedTiles[k]);
					}
				}
				anno_chip1.resetSearchCounters();
				anno_chip2.resetSearchCounters();

				//sort tiles according to position
				Arrays.sort(tiles);

				StringBuffer output = new StringBuffer(1000);
				// add header
				output.append("ID");
				for (int k = 0; k < numberOfCategories; k++) {
					output.append("\t");
					output.append(categories[k]);
				}
				output.append("\tGene\n");
				// add values
				for (int j = 0; j < totalIdentifiers; j++) {
					output.append(tiles[j].getIdentifier());
					output.append("\t");
					// tileAnno is read by position against categories, so getCategories must
					// return at least numberOfCategories values in that order.
					int[] tileAnno = tiles[j].getCategories();
					for (int k = 0; k < numberOfCategories; k++) {
						output.append(tileAnno[k]);
						output.append("\t");
					}
					output.append(geneIds.getGeneIdentifiers(tiles[j].getIdentifier()));
					output.append("\n");
				}

				String outputFile = "";
				if (t == 0) {
					outputFile = dataPath + histoneMark[i] + "/OffspringTiles/"+ replicate +"/" + histoneMark[i] + "_" + anno[i] + "_IncreasedTilesAnnotation.csv";
				} else {
					outputFile = dataPath + histoneMark[i] + "/OffspringTiles/"+ replicate +"/" + histoneMark[i] + "_" + anno[i] + "_DecreasedTilesAnnotation.csv";
				}
				FileWriter writer = null;
				try {
					writer = new FileWriter(outputFile);
				} catch (IOException e) {
					System.out.println("File: "+outputFile+" not created!");
					throw e;
				}
				writer.write(output.toString());
				writer.flush();
				writer.close();


			}
			System.out.println(anno[i]);
		}
	}

	/**
	 * Returns one identifier per line, blank lines included. An empty file gives an empty array,
	 * which yields a table holding only its header. A missing file is reported and rethrown.
	 */
	private static String[] loadTileIdentifiers(String file) throws IOException {
		BufferedReader data = null;
		try {
			data = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + file + "' not found!");
			throw e;
		}
		ArrayList<String> tileIdentifiers = new ArrayList<String>(1000);
		String readedLine;
		while ((readedLine = data.readLine()) != null) {
			tileIdentifiers.add(readedLine);
		}
		data.close();
		return tileIdentifiers.toArray(new String[0]);
	}

}
