package TorroVio.GenomeAnnotationAnalysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

/**
 * This class counts annotations and determines their number. Furthermore, it analyses the significance of the obtained numbers 
 * by a random analysis.
 */

public class Maize_SignificanceAnalyzer {
	
	
	/**Name of tile.*/
	private String[] identifier;
	/**Start position of tiles in a given chromosome or unknown scaffold 1-based.*/
	private int[] start;
	/**Stop position of tiles in a given chromosome or unknown scaffold 1-based.*/
	private int[] stop;
	/**Number of tiles.*/
	private int numberOfIdentifiers;
	/**Annotation of each tile. (first index: tile, second index: category)*/
	private boolean[][] annotation;
	
	
	
	/**
	 * Container for significance analysis results of annotation.
	 */
	public class SignificanceResults {
		
		/**True if sufficient significance has been observed in the more or equal category for this category.*/
		private boolean[] significantMoreCounts;
		/**True if sufficient significance has been observed in the less or equal category for this category.*/
		private boolean[] significantLessCounts;
		/**Mean annotation if category was randomly chosen.*/
		private double[] meanAnnotations;
		/**Number of repeats for the significance test.*/
		private int numberOfRepeats;		
		/**P-value for significance (same for all categories).*/
		private double pValue;
		/**Considered categories.*/
		private String[] categories = {"CDS","gene","exon","intron","mRNA","rRNA","DNA-Transposon","Retroelement","Class_III"};
		/**Number of categories considered.*/
		private int numberOfCategories = categories.length;
		
		
		/**
		 * Constructor for SignificanceResults.
		 * @param meanAnnotations Mean absolute number of occurrences of annotation category for each profile.
		 * @param significantMoreCounts Significance of larger or equal counts per category.
		 * @param significantLessCounts Significance of smaller or equal counts per category.
		 * @param numberOfRepeats Number of repeats for the significance test.
		 * @param pValue P-value used for the significance test.
		 */
		public SignificanceResults(double[] meanAnnotations, boolean[] significantMoreCounts, boolean[] significantLessCounts, int numberOfRepeats, double pValue) {
			this.meanAnnotations = meanAnnotations;				
			this.significantMoreCounts = significantMoreCounts;				
			this.significantLessCounts = significantLessCounts;				
			this.numberOfRepeats = numberOfRepeats;				
			this.pValue = pValue;
		}

		/**
		 * Returns whether annotation count is significantly larger or equal than given count in category.
		 * @return True if sufficient significance has been observed.
		 */			
		public boolean[] getSignificanceForMoreCounts() {return significantMoreCounts;}
		
		/**
		 * Returns whether annotation count is significantly larger or equal than given count in category.
		 * @param category Annotation category.
		 * @return 1 if sufficient significance has been observed for this category, otherwise 0.
		 */			
		public int getSignificanceForMoreCounts(int category) {if (this.significantMoreCounts[category]) {return 1;} else {return 0;}}
		
		/**
		 * Returns whether annotation count is significantly smaller or equal than given count in category.
		 * @param category Annotation category.		 
		 * @return 1 if sufficient significance has been observed for this category, otherwise 0.
		 */			
		public int getSignificanceForLessCounts(int category) {if (this.significantLessCounts[category]) {return 1;} else {return 0;}}		
		
		/**
		 * Returns whether annotation count is significantly smaller or small than given count in category.		 
		 * @return True if sufficient significance has been observed.
		 */			
		public boolean[] getSignificanceForLessCounts() {return significantLessCounts;}
		
		/**
		 * Returns the mean counts in annotation categories obtained by the randomization procedure.
		 */
		public double[] getMeanCounts() {return this.meanAnnotations;}
		
		/**
		 * Returns number of repeats for significance tests.
		 */
		public int getNumberOfRepeats() {return this.numberOfRepeats;}
		
		/**
		 * Returns the P-value used for significance test.
		 */
		public double getPValue() {return this.pValue;}
		
		@Override
		public String toString() {
			
			StringBuffer output = new StringBuffer(1000);
			
			output.append("No Annotation");
			output.append(":");
			int L = 30 - "No Annotation".length();
			for (int l=0;l<L;l++) {output.append(" ");}			
			output.append(this.meanAnnotations[0]);
			output.append("\n");
			
			for (int i=0;i<this.numberOfCategories;i++) {		

  				output.append(this.categories[i]);
  				output.append(":");
  				L = 30 - this.categories[i].length();
  				for (int l=0;l<L;l++) {output.append(" ");}			
  				output.append(this.meanAnnotations[i+1]);  				
  				output.append("\n");					
			}			
			return output.toString();
		}
								
	}
	
	/**Annotation categories.*/	
	private String[] categories = {"CDS","gene","exon","intron","mRNA","rRNA","DNA-Transposon","Retroelement","Class_III"};
	/**Number of categories considered.*/
	private int numberOfCategories = categories.length;		
		
	/**
	 * Constructor for Maize_SignificanceAnalyzer.
	 * @param annotationFileChip1 File with annotation of tiles from first array included in the significance test.
	 * @throws IOException Thrown if file with annotation sorted like an AGP and with header cannot be opened. 
	 */
	public Maize_SignificanceAnalyzer(String annotationFileChip1) throws IOException {

		//Initialisation ---------------------------------------------------------------------------		
		
	  		this.numberOfIdentifiers = 0;
			this.numberOfCategories = categories.length;
			
	  		String[] annoFiles = {annotationFileChip1};
	  		
	  		//Determine input data size --------------------------------------------------------------
	  		
	  		for(int i=0;i<annoFiles.length;i++) {
	  		
	  		BufferedReader data = null;
		  	try {data = new BufferedReader(new FileReader(annoFiles[i])); } 
		  	catch (FileNotFoundException e) {System.out.println("File: '" + annoFiles[i] + "' not found!"); throw e;}
	  		
		  	data.readLine(); //Header
			while (data.readLine() != null ){this.numberOfIdentifiers++;}
			data.close();		
	  		}			
			
	  		//READING annotation files --------------------------------------------------------- 
	  		
  			this.identifier = new String[this.numberOfIdentifiers];
  			this.start = new int[this.numberOfIdentifiers];
  			this.stop = new int[this.numberOfIdentifiers];  						
  			this.annotation = new boolean[this.numberOfIdentifiers][this.numberOfCategories];
  					  			  					  					
  			int idCounter = 0;
  			
  			for(int i=0;i<annoFiles.length;i++) {
  		  		
	  			BufferedReader data = null;
			  	try {data = new BufferedReader(new FileReader(annoFiles[i])); } 
			  	catch (FileNotFoundException e) {System.out.println("File: '" + annoFiles[i] + "' not found!");}
			  	
			  	data.readLine(); //skip header
		  		  				
				String readedLine;										
				try {
				while (( readedLine=data.readLine()) != null ){								
					String[] line = readedLine.split("\t");
					this.identifier[idCounter] = line[0];
					this.start[idCounter] = Integer.parseInt(line[1]);
					this.stop[idCounter] = Integer.parseInt(line[2]);
					for (int l=0;l<this.numberOfCategories;l++) {												
						if (line[3+l].equals("1")) {this.annotation[idCounter][l] = true;} 
						else {this.annotation[idCounter][l] = false;}
					}
					idCounter++;
				}
				} finally {
				data.close();
				}
  			}
	}
	

	/**
	 * This method returns annotation information for a given tile index.
	 * @param tileNumber Tile index.
	 * @return An AnnotatedTile object specifying annotation information for this tile. 
	 */
	
	private AnnotatedTile getAnnotation(int tileNumber) {
				
		int[] anno = new int[this.numberOfCategories];
		int nrOfCategories = 0;
		boolean isAnnotated = false;
		for (int l=0;l<this.numberOfCategories;l++) {			
  			if (this.annotation[tileNumber][l]) {anno[l] = 1; nrOfCategories++; isAnnotated = true;}				
			}			
	return new AnnotatedTile(this.identifier[tileNumber], this.start[tileNumber], this.stop[tileNumber], isAnnotated, nrOfCategories, anno);
	}

	
	/**
	 * This method returns annotation information for a given tile identifier.
	 * @param tileIdentifier Tile identifier.
	 * @return An AnnotatedTile object specifying annotation information for this tile. 
	 */
	public AnnotatedTile getAnnotation(String tileIdentifier) {
		
		int tileNumber = 0;
		boolean tileFound = false;		
		for (int i=0;i<numberOfIdentifiers;i++) {
			if (tileIdentifier.equals(this.identifier[i])) {
				tileNumber = i;
				tileFound = true;
				break;
			}
		}		
		if (tileFound) {return getAnnotation(tileNumber);} else {throw new RuntimeException("Error: Cannot find tile '" + tileIdentifier + "'!");}
		
	}
	
	
	/**
	 * This method returns annotation information of randomly chosen tiles. This information is used to check for significant amplifications or deletions.
	 * @param numberOfTilesToBeChosen Number of tiles randomly chosen in each repeat.
	 * @param numberOfRepeats Number of repeat cycles to estimate the significance of the annotation obtained.
	 * @param originalCounts Original counts of annotation categories in the evaluated tile set.
	 * @param pValue P-value used for the significance test.
	 * @return A SignificanceResults object with the significance information of this analysis.
	 */
	public SignificanceResults getSignificance(int numberOfTilesToBeChosen, int numberOfRepeats, int[] originalCounts, double pValue) {
		
		int[] significancePerCategoryMoreCounts = new int[numberOfCategories+1];
		int[] significancePerCategoryLessCounts = new int[numberOfCategories+1];
		boolean[] significantMoreCounts = new boolean[numberOfCategories+1];
		boolean[] significantLessCounts = new boolean[numberOfCategories+1];
		double[] meanAnnotations = new double[numberOfCategories+1];
		
		Random randomGenerator = new Random(); 			
		
		//Repeats for randomization of genomic positions -----------------------------------------------------
		
		for (int i=0;i<numberOfRepeats;i++) {
			
			int[] annotations = new int[numberOfCategories+1];
			
			for (int t=0;t<numberOfTilesToBeChosen;t++) {
							
				int tileNumber = randomGenerator.nextInt(numberOfIdentifiers);					
				AnnotatedTile randomTile = getAnnotation(tileNumber);
				if (randomTile.isAnnotated()) {
				int[] tileAnno = randomTile.getCategories();
				for (int j=0;j<numberOfCategories;j++) {
					annotations[j+1]+=tileAnno[j];
					}
				} else {
					annotations[0]++;
				}	
			}
			
			for (int j=0;j<numberOfCategories+1;j++) {				
				if (annotations[j]>=originalCounts[j]) {significancePerCategoryMoreCounts[j]++;}
				if (annotations[j]<=originalCounts[j]) {significancePerCategoryLessCounts[j]++;}
				meanAnnotations[j]+=annotations[j];
			}			
		}
		
		for (int j=0;j<numberOfCategories+1;j++) {
			meanAnnotations[j]/=((double) numberOfRepeats);
			
			if ((double) significancePerCategoryMoreCounts[j]/numberOfRepeats<=pValue) {significantMoreCounts[j] = true;} else {significantMoreCounts[j] = false;}
			if ((double) significancePerCategoryLessCounts[j]/numberOfRepeats<=pValue) {significantLessCounts[j] = true;} else {significantLessCounts[j] = false;}
			}
						
		return new SignificanceResults(meanAnnotations,significantMoreCounts,significantLessCounts, numberOfRepeats, pValue);	
	}
}
