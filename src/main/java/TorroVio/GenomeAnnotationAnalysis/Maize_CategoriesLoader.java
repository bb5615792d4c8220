package TorroVio.GenomeAnnotationAnalysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class reads annotation files for a fixed set of annotation categories and returns on request the annotation of a (set of tiles).
 */

public class Maize_CategoriesLoader {

	/**Identifier of genomic features, sorted like in the annotation file.*/
	private String[][][] identifier;
	/**Number of annotated features.*/
	private int[][] numberOfIdentifiers;
	/**Start position of genomic features in a given chromosome 1-based, sorted like in the annotation file.*/	
	private int[][][] start;
	/**Stop position of genomic features in a given chromosome or unknown scaffold 1-based, sorted like in the annotation file.*/	
	private int[][][] stop;
	/**Names of chromosomes.*/		
	private String[] chromosomes = {"Chr1","Chr2","Chr3","Chr4","Chr5","Chr6","Chr7","Chr8","Chr9","Chr10","ChrUN"};
	/**Number of chromosomes.*/			
	private int numberOfChromosomes;
	/**Considered categories.*/
	String[] categories = {"CDS","gene","exon","intron","mRNA","rRNA","DNA-Transposon","Retroelement","Class_III"};
	/**Number of categories considered.*/
	private int numberOfCategories = categories.length;
	/**Pointer in the start and stop position arrays for the search procedure, which must be reseted after a query of all tiles is finished (see resetSearchCounters).*/
	private int[][] startSearchPos;	
	
	/**
	 * Container for annotation returned by a query of many tiles for a given category.
	 */
	public class Category {
		/**Category name.*/
		private String category;
		/**Helping array list with tile identifiers.*/
		private ArrayList<String> tileIdentifier;
		/**Helping array list with start positions of tiles.*/	
		private ArrayList<Integer> tileStart;	
		/**Stop position of helping array list with tiles.*/		
		private ArrayList<Integer> tileStop;
		/**Helping array list of all gene identifiers that fall in these tiles.*/	
		private ArrayList<String> geneIdentifier;
		/**Helping array list with start positions of genes.*/
		private ArrayList<Integer> featureStart;	
		/**Stop position of helping array list of genes.*/
		private ArrayList<Integer> featureStop;
		/**Helping array list of all unique gene identifiers found in these tiles.*/
		private ArrayList<String> uniqueGeneIdentifier;
		
		/**
		 * Constructor for Category.
		 * @param category Category to which the annotation was requested.
		 */
		public Category(String category) {
			this.category = category;
			
	  		this.tileIdentifier = new ArrayList<String>(1000);
  			this.tileStart = new ArrayList<Integer>(1000);
  			this.tileStop = new ArrayList<Integer>(1000);  						
  			this.geneIdentifier = new ArrayList<String>(1000);
  			this.featureStart = new ArrayList<Integer>(1000);
  			this.featureStop = new ArrayList<Integer>(1000);  
  			this.uniqueGeneIdentifier = new ArrayList<String>(1000);
			
		}
		
		/**
		 * This method appends annotation to the helping arrays.
		 * @param tID The identifier of the tile.
		 * @param tS The 1-based start position of the tile.
		 * @param tO The 1-based stop position of the tile.
		 * @param fID The identifier of the annotated feature.
		 * @param fS The 1-based start position of the feature.
		 * @param fO The 1-based stop position of the feature.
		 */
		public void add(String tID, int tS, int tO, String fID, int fS, int fO) {
			tileIdentifier.add(tID);
  			tileStart.add(tS);
  			tileStop.add(tO);			
  			geneIdentifier.add(fID);
  			featureStart.add(fS);
  			featureStop.add(fO);
  			String geneID = fID;
  			if (!uniqueGeneIdentifier.contains(geneID)) {uniqueGeneIdentifier.add(geneID);}
  						
			}
		
		/**
		 * Returns annotation category.
		 */
		public String getCategory() {return category;}
		
		/**
		 * Returns summary of detailed annotation.
		 */
		public String getDetailedSummary() {
			StringBuffer res = new StringBuffer(1000);
			
			int N = tileIdentifier.size();
			
			res.append("TileID\tTileStart\tTileStop\tGeneID\tFeatureStart\tFeatureStop\n");
			
			for (int i=0;i<N;i++) {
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
		 * Returns summary of unique feature identifiers found in tiles.
		 */
		public String getUniqueGeneIdentifiers() {
			StringBuffer res = new StringBuffer(1000);
			
			int N = uniqueGeneIdentifier.size();
			
			for (int i=0;i<N;i++) {
			res.append(uniqueGeneIdentifier.get(i));
  			res.append("\n");
			}
			
			return res.toString();
			
			}
	}
	
	/**
	 * Constructor for Maize_CategoriesLoader.
	 * @param categoriesPath Path to the directory containing the chromosome-wise category files.
	 * @param numberOfChromosomes Number of chromosomes to be considered.
	 * @throws IOException Thrown if a file with categories annotation cannot be read.
	 */	
	
	public Maize_CategoriesLoader(String categoriesPath, int numberOfChromosomes) throws IOException {
		
		//Initialisation ---------------------------------------------------------------------------
		
		this.numberOfChromosomes = numberOfChromosomes; //typical 11	 
		
		identifier = new String[this.numberOfChromosomes][numberOfCategories][];
		numberOfIdentifiers = new int[this.numberOfChromosomes][numberOfCategories];
		start = new int[this.numberOfChromosomes][numberOfCategories][];
		stop = new int[this.numberOfChromosomes][numberOfCategories][];
		
		startSearchPos = new int[this.numberOfChromosomes][numberOfCategories];
		
		//READING chromosome wise data -------------------------------------------------------------
		
		for (int chr=0; chr<this.numberOfChromosomes; chr++) {
			
			for (int cat=0; cat<numberOfCategories; cat++) {
				
				String annotationFile = new StringBuilder().append(categoriesPath).append(chromosomes[chr]).append("/").append(chromosomes[chr]).append("_").append(categories[cat]).append(".txt").toString();				
				
				//reading annotation files into ArrayLists
				BufferedReader data = null;
				try {data = new BufferedReader(new FileReader(annotationFile));} 
				catch (FileNotFoundException e) {System.out.println("File: '" + annotationFile + "' not found!"); throw e;}
				
				ArrayList<String> agiIdentifier = new ArrayList<String>(1000);
				ArrayList<Integer> startPos = new ArrayList<Integer>(1000);
				ArrayList<Integer> stopPos = new ArrayList<Integer>(1000);
				String readedLine;
				try {
				while (( readedLine=data.readLine()) != null ){				
					String[] line = readedLine.split("\t");
					agiIdentifier.add(line[0]);
					startPos.add(Integer.parseInt(line[1]));
					stopPos.add(Integer.parseInt(line[2]));					
					numberOfIdentifiers[chr][cat]++;
					}
				} finally {data.close();}
				
				identifier[chr][cat] = new String[numberOfIdentifiers[chr][cat]];
				start[chr][cat] = new int[numberOfIdentifiers[chr][cat]];
				stop[chr][cat] = new int[numberOfIdentifiers[chr][cat]];					
				
				//copy from ArrayLists into arrays for speeding up search
				for (int i=0;i<numberOfIdentifiers[chr][cat];i++) {
					identifier[chr][cat][i] = new String(agiIdentifier.get(i));
					start[chr][cat][i] = startPos.get(i);
					stop[chr][cat][i] = stopPos.get(i);					
					}
				
			}		
		}
	}
		
	/**
	 * This method returns annotation information for a given annotated tile array.
	 * @param anno_chip An AnnotatedTile-Array for a specific tile list (usually the whole array).
	 * @return An array of Category which specifies information of these tiles in a matrix of all categories times given annotated tiles.	 
	 */
	public Category[] getAnnotation(AnnotatedTile[] anno_chip) throws IOException {

		//Initialisation ---------------------------------------------------------------------------
		
		Category[] category = new Category[this.numberOfCategories];			
		for (int i=0;i<numberOfCategories;i++) {category[i] = new Category(this.categories[i]);}
		
		int N = anno_chip.length;

		//Query of tiles ------------------------------------------------------------------------- 		
		
		for (int i=0;i<N;i++) {			
			
			if (anno_chip[i].getIsAnnotated()) {
				
				String tileIdentifier = anno_chip[i].getIdentifier();					
				int chr = getChromosomeOfTile(tileIdentifier);	
				
				boolean[] categories = anno_chip[i].getAnnotatedCategories();																	
				
				for (int j=0;j<this.numberOfCategories;j++) {						
					
					if (categories[j]) {
						
						int[] pos = getPositionOfTile(chr, j, anno_chip[i].getStart(), anno_chip[i].getStop());
						
						for (int k=0;k<pos.length;k++) {													 
							category[j].add(tileIdentifier, anno_chip[i].getStart(), anno_chip[i].getStop(), this.identifier[chr][j][pos[k]], this.start[chr][j][pos[k]], this.stop[chr][j][pos[k]]);
					}	
				}
			}
		}
	}
		return category;
}
	
	
	/**
	 * This method returns the position of a tile from a start and stop position and a given chromosome.
	 * @param chr Number of the chromosome.
	 * @param category Index of the annotation category.
	 * @param tileStart Start position of a tile (base-wise).
	 * @param tileStop Stop position of a tile (base-wise).
	 * @return An array of positions of overlapping genomic features on the given chromosome.
	 */
		
	private int[] getPositionOfTile(int chr, int category, int tileStart, int tileStop) {
		
		boolean firstFound = true;
		ArrayList<Integer> positions = new ArrayList<Integer>(10);
		
		for (int i=startSearchPos[chr][category]; i<numberOfIdentifiers[chr][category]; i++) {
						
			boolean found = false;
			if (tileStart >= start[chr][category][i] && tileStart <= stop[chr][category][i]) {found = true;}
			else if (tileStop >= start[chr][category][i] && tileStop <= stop[chr][category][i]) {found = true;}
			else if (tileStart < start[chr][category][i] && tileStop > stop[chr][category][i]) {found = true;}
			else if (tileStop < start[chr][category][i]) {break;}
						
			if (found) {				
				positions.add(i);				
				if (firstFound) {					
					this.startSearchPos[chr][category] = i;
					firstFound = false;
				}
			}			
		}
				
		int[] res = new int[positions.size()];
		for (int i=0;i<positions.size();i++) {res[i] = positions.get(i);}			
		
		return res;
	}
	

	/**
	 * This method determines the chromosome of a tile from its identifier.
	 * @param identifier An chromosome-encoded identifier of the form ChrX_ID where X is the chromosome number.
	 * @return The chromosome number of the given tile from its identifier.
	 */
	
	private static int getChromosomeOfTile(String identifier) {
		int chr = 0;
		String chrCode = identifier.split("_")[0];
		if (chrCode.length() < 5) {
		chrCode = chrCode.substring(3,4);
		chr=Integer.parseInt(chrCode)-1;
		} else {
			chrCode = chrCode.substring(3,5);
			if (chrCode.equals("10")) {chr=9;}
			else {chr=10;}
		}			
		return chr;
	}

	/**
	 * Resets search counters for the next tile array.
	 */

	public void resetSearchCounters() {
		this.startSearchPos = new int[this.numberOfChromosomes][numberOfCategories];
	}
}
