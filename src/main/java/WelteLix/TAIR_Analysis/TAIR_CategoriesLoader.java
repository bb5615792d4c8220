/*
 * Loads feature tables for every chromosome and annotation category, then matches annotated tiles
 * against them. getAnnotation uses the fourth character of each tile identifier to pick a
 * chromosome. For each category flagged on the tile, it collects every overlapping feature into a
 * Category object. Each chromosome/category pair keeps a forward-only search cursor in
 * startSearchPos that persists across calls. Tiles should therefore arrive in ascending position
 * order, and resetSearchCounters must be called before an unrelated tile set.
 */
package WelteLix.TAIR_Analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TAIR_CategoriesLoader {

	/**
	 * Feature data indexed [chromosome][category][feature] and filled once in the constructor;
	 * numberOfIdentifiers holds each inner length, and start and stop hold the coordinates at the
	 * same feature index.
	 */
	private String identifier[][][];
	private int numberOfIdentifiers[][];
	private int start[][][];
	private int stop[][][];
	
	/**
	 * Collects the overlap rows of one category as parallel lists, so index i of every tile and
	 * feature list describes the same tile/feature pair; it also keeps the distinct gene
	 * identifiers seen.
	 */
	public class Category {
		
		private String category;
		
		private ArrayList<String> tileIdentifier;
		private ArrayList<Integer> tileStart;
		private ArrayList<Integer> tileStop;
		
		private ArrayList<String> geneIdentifier;
		private ArrayList<Integer> featureStart;
		private ArrayList<Integer> featureStop;
		
		private ArrayList<String> uniqueGeneIdentifier;
		
		public Category(String category) {
			this.category = category;
			
			tileIdentifier = new ArrayList<String>(1000);
			tileStart = new ArrayList<Integer>(1000);
			tileStop = new ArrayList<Integer>(1000);
			
			geneIdentifier = new ArrayList<String>(1000);
			featureStart = new ArrayList<Integer>(1000);
			featureStop = new ArrayList<Integer>(1000);
			
			uniqueGeneIdentifier = new ArrayList<String>(1000);
		}
		
		public void add(String tileIdentifier, int tileStart, int tileStop, String geneIdentifier, int featureStart, int featureStop) {
			
			this.tileIdentifier.add(tileIdentifier);
			this.tileStart.add(tileStart);
			this.tileStop.add(tileStop);
			
			this.geneIdentifier.add(geneIdentifier);
			this.featureStart.add(featureStart);
			this.featureStop.add(featureStop);
			
			// Keeps only the text before the first dot, so "ABC.1" and "ABC.2" both reduce to
			// "ABC"; the contains check is a linear scan that drops repeats and keeps first-seen
			// order.
			String uniqueGeneIdentifier = geneIdentifier.split("[.]")[0];
			if (!this.uniqueGeneIdentifier.contains(uniqueGeneIdentifier)) {
				this.uniqueGeneIdentifier.add(uniqueGeneIdentifier);
			}
			
		}
		
		public String getCategory() {
			return this.category;
		}
		
		/**
		 * Builds a tab-separated table with a header row and one row per recorded pair; with no
		 * pairs, only the header line is returned.
		 */
		public String getDetailedSummary() {
			
			StringBuffer res = new StringBuffer(1000);
			int N = tileIdentifier.size();
			
			// Header info
			res.append("TileID");
			res.append("\t");
			res.append("TileStart");
			res.append("\t");
			res.append("TileStop");
			res.append("\t");
			res.append("GeneID");
			res.append("\t");
			res.append("FeatureStart");
			res.append("\t");
			res.append("FeatureStop");
			res.append("\n");
			
			for (int i=0;(i<N);i++) {
				
				res.append(tileIdentifier.get(i));
				res.append("\t");
				res.append(tileStart.get(i));
				res.append("\t");
				res.append(tileStop.get(i));
				res.append("\t");
				res.append(geneIdentifier.get(i));
				res.append("\t");
				res.append(featureStart.get(i));
				res.append("\t");
				res.append(featureStop.get(i));
				res.append("\n");
				
			}
			
			return res.toString();
			
		}
		
		/**
		 * One distinct gene identifier per line; an empty category yields an empty string.
		 */
		public String getUniqueGeneIdentifiers() {
			
			StringBuffer res = new StringBuffer(1000);
			int N = uniqueGeneIdentifier.size();
			
			for (int i=0;(i<N);i++) {
				
				res.append(uniqueGeneIdentifier.get(i));
				res.append("\n");
				
			}
			
			return res.toString();
			
		}
		
	}
	
	/**
	 * Order matters: getChromosomeOfTile returns 0 to 4 for digits 1 to 5, 5 for C and 6 for M,
	 * matching these positions.
	 */
	private String [] chromosomes = {"Chr1","Chr2","Chr3","Chr4","Chr5","ChrC","ChrM"};
	private int numberOfChromosomes;
	
	/**
	 * This order is shared with the flags from getAnnotatedCategories and with the Category array
	 * built in getAnnotation.
	 */
	String[] categories = {"CDS","five_prime_UTR","mRNA","pseudogene","exon","gene","miRNA","ncRNA","protein",
	               "rRNA","snoRNA","snRNA","three_prime_UTR","transposable_element","tRNA"};
	
	private int numberOfCategories = categories.length;
	
	/**
	 * Per chromosome and category, the feature index where the next search begins; it only moves
	 * forward until resetSearchCounters replaces it with zeros.
	 */
	private int startSearchPos[][];
	
	// Constructor
	public TAIR_CategoriesLoader(String categoriesPath, int numberOfChromosomes) throws IOException {
		
		// Reads one file per chromosome and category, named path + chromosome + "/" + chromosome +
		// "_" + category + ".txt", with tab-separated identifier, start and stop on each line. A
		// count above 7 runs past the chromosomes array. A missing file is reported and rethrown,
		// so construction stops at the first one.
		this.numberOfChromosomes = numberOfChromosomes;
		
		identifier = new String[this.numberOfChromosomes][numberOfCategories][];
		numberOfIdentifiers = new int[this.numberOfChromosomes][numberOfCategories];
		start = new int[this.numberOfChromosomes][numberOfCategories][];
		stop = new int[this.numberOfChromosomes][numberOfCategories][];
		
		startSearchPos = new int[this.numberOfChromosomes][numberOfCategories];
		
		for (int chr=0;(chr<this.numberOfChromosomes);chr++) {
			
			for (int cat=0;(cat<this.numberOfCategories);cat++) {
				
				// Name of annotation file
				String annotationFile = categoriesPath+chromosomes[chr]+"/"+chromosomes[chr]+"_"+categories[cat]+".txt";
				
				// Open data file
				BufferedReader data = null;
				try {
					data = new BufferedReader(new FileReader(annotationFile));
				} catch (FileNotFoundException e) {
					System.out.println("File: '"+annotationFile+"' not found!");
					throw e;
				}
				
				
				ArrayList<String> agiIdentifier = new ArrayList<String>(1000);
				ArrayList<Integer> startPos = new ArrayList<Integer>(1000);
				ArrayList<Integer> stopPos = new ArrayList<Integer>(1000);
				
				String readedLine;
				try {
					// Lines are buffered in lists because the count is only known at end of file;
					// a non-numeric start or stop throws NumberFormatException, and the finally
					// block still closes the reader.
					while ((readedLine = data.readLine())!=null) {
					
						String [] line = readedLine.split("\t"); 
					
						agiIdentifier.add(line[0]);
						startPos.add(Integer.parseInt(line[1]));
						stopPos.add(Integer.parseInt(line[2]));
					
						numberOfIdentifiers[chr][cat]++;
						
					}
				} finally {
					data.close();
				}
				
				identifier[chr][cat] = new String[numberOfIdentifiers[chr][cat]];
				start[chr][cat] = new int[numberOfIdentifiers[chr][cat]];
				stop[chr][cat] = new int[numberOfIdentifiers[chr][cat]];
				
				for (int i=0;(i<numberOfIdentifiers[chr][cat]);i++) {
					identifier[chr][cat][i] = new String(agiIdentifier.get(i));
					start[chr][cat][i] = startPos.get(i);
					stop[chr][cat][i] = stopPos.get(i);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Returns one Category per category name, empty unless some tile matched. Unannotated tiles
	 * are skipped. For each flagged category j, the tile's chromosome is searched, and each
	 * returned feature index adds a row pairing the tile's coordinates with the feature's.
	 */
	public Category [] getAnnotation(AnnotatedTile[] annotatedTiles) throws IOException {
		
		// Initialize categories
		Category [] category = new Category [numberOfCategories];
		for (int i=0;(i<numberOfCategories);i++) {
			category[i] = new Category(categories[i]);
		}
		
		int N = annotatedTiles.length;
		
		for (int i=0;(i<N);i++) {
			
			if (annotatedTiles[i].getIsAnnotated()) {
				
				String tileIdentifier = annotatedTiles[i].getIdentifier();
				int chr = getChromosomeOfTile(tileIdentifier);
				
				// This local shadows the field of the same name; it holds the tile's own flags in
				// the field's category order.
				boolean [] categories = annotatedTiles[i].getAnnotatedCategories();
				
				for (int j=0;(j<numberOfCategories);j++) {
				
					if (categories[j]) {	
						
						int [] pos = getPositionOfTile(chr,j,annotatedTiles[i].getStart(),annotatedTiles[i].getStop());
						for (int k=0;(k<pos.length);k++) {
							
							category[j].add(tileIdentifier,annotatedTiles[i].getStart(),annotatedTiles[i].getStop(),      // Tile coordinates
									        identifier[chr][j][pos[k]],start[chr][j][pos[k]],stop[chr][j][pos[k]]);    // Gene Feature coordinates
							
						}			

					}					
				}
				
			}
			
		}
		
		return category;
		
		
	}
	
	/**
	 * Scans from the stored cursor and returns the indices of all overlapping features in file
	 * order. The break relies on features being ordered by start: once the tile ends before a
	 * feature begins, no later feature can overlap.
	 */
	private int [] getPositionOfTile(int chr, int category, int tileStart, int tileStop) {
		
		boolean firstFound = true;
		ArrayList<Integer> positions = new ArrayList<Integer>(10);
		
		
		for (int i=startSearchPos[chr][category];(i<numberOfIdentifiers[chr][category]);i++) {
						
			boolean found = false;
			
			// With feature 100-200: tile 150-250 matches here, tile 50-120 matches on its stop,
			// tile 50-250 matches as covering it, and tile 50-80 ends the scan since 80 < 100. A
			// feature ending before the tile starts matches no branch, and the scan moves on.
			if ((tileStart >= start[chr][category][i]) && (tileStart <= stop[chr][category][i])) {
				// Tile start position within feature
				found = true;
				
			} else
			if ((tileStop >= start[chr][category][i]) && (tileStop <= stop[chr][category][i])) {
				// Tile stop position within feature
				found = true;
				
			} else
			if ((tileStart < start[chr][category][i]) && (tileStop > stop[chr][category][i])) {
				// Tiles larger than feature
				found = true;
				
			} else 
			if (tileStop < start[chr][category][i]) {
				// Feature over -> break loop
				break;
				
			}
			
			if (found) {
				positions.add(i);
				
				// Only the first hit moves the cursor, so features overlapping this tile stay
				// reachable for the next tile; if nothing overlaps, the cursor stays put.
				if (firstFound) {
					// Store position for next start of search
					startSearchPos[chr][category] = i;
					firstFound = false;
				}
				
			}
						
		}
		
		int [] res = new int[positions.size()];
		for (int i=0;(i<positions.size());i++) {
			res[i] = positions.get(i);
		}
		
		return res;
		
	}
	
	
	/**
	 * Reads the fourth character: C gives 5, M gives 6, and a digit d gives d-1, so "3" maps to 2.
	 * Any other character throws NumberFormatException, and shorter identifiers throw
	 * StringIndexOutOfBoundsException.
	 */
	private static int getChromosomeOfTile(String identifier) {
		
		int chr = 0;
		String chrCode = identifier.substring(3,4);
		
		if (chrCode.equals("C")) {
			chr = 5;
		} else if (chrCode.equals("M")) {
			chr = 6;
		} else {
			chr = Integer.parseInt(chrCode)-1;
		}

		return chr;
		
	}
	
	/**
	 * Call between independent tile sets; otherwise the next search starts past features the new
	 * set may overlap.
	 */
	public void resetSearchCounters() {
		startSearchPos = new int [numberOfChromosomes][numberOfCategories];
	}
	
}
