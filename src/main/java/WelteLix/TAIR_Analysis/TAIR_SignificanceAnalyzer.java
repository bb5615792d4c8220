/*
 * Estimates whether a tile set carries more or fewer annotations per category than random sets of
 * the same size. The constructors read annotation tables into flat arrays, with one row per tile
 * across all files and one flag per category. getAnnotation turns a row into an AnnotatedTile.
 * getSignificance draws random rows repeatedly, counts unannotated tiles and category hits, and
 * compares them with the caller's observed counts at the given p-value, returning a
 * SignificanceResults.
 */
package WelteLix.TAIR_Analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

public class TAIR_SignificanceAnalyzer {

	private String identifier[];
	private int start[];
	private int stop[];
	/**
	 * annotation[row][category] is true where the file held "1" in that category column; rows of
	 * the second file follow those of the first.
	 */
	private boolean [][] annotation;
	private int numberOfIdentifiers;
	
	/**
	 * Per-index results in which index 0 is tiles without annotation and index c+1 is category c
	 * of the categories array.
	 */
	public class SignificanceResults {
		
		private boolean [] significantMoreCounts;
		private boolean [] significantLessCounts;
		
		private double [] meanAnnotations; 
		private int numberOfRepeats;
		private double pValue;
		
		private String [] categories = {"CDS","five_prime_UTR","mRNA","pseudogene","exon","gene","miRNA","ncRNA","protein",
	            "rRNA","snoRNA","snRNA","three_prime_UTR","transposable_element","tRNA"};
		private int numberOfCategories = categories.length;
		
		public SignificanceResults(double [] meanAnnotations, boolean[] significantMoreCounts, boolean[] significantLessCounts, int numberOfRepeats, double pValue) {
			this.meanAnnotations = meanAnnotations;
			this.significantMoreCounts = significantMoreCounts;
			this.significantLessCounts = significantLessCounts;
			this.numberOfRepeats = numberOfRepeats;
			this.pValue = pValue;
		}
		
		public boolean [] getSignificanceForMoreCounts() {
			return significantMoreCounts;
		}
		
		/**
		 * Returns 1 or 0, so callers can sum significant calls across results.
		 */
		public int getSignificanceForMoreCounts(int category) {
			if (significantMoreCounts[category]) {
				return 1;
			} else {
				return 0;
			}
		}
		
		public int getSignificanceForLessCounts(int category) {
			if (significantLessCounts[category]) {
				return 1;
			} else {
				return 0;
			}
		}
		
		public boolean [] getSignificanceForLessCounts() {
			return significantLessCounts;
		}
		
		public double [] getMeanCounts() {
			return meanAnnotations;
		}
		
		public int getNumberOfRepeats() {
			return numberOfRepeats;
		}
		
		public double getPValue() {
			return pValue;
		}
				
		/**
		 * Prints one mean per line, with labels padded so values start after 31 characters: "No
		 * Annotation:" gets 17 spaces and "CDS:" gets 27. Index 0 comes first, then category i
		 * from index i+1; a label of 30 or more characters gets no padding.
		 */
		@Override
		public String toString() {
			
			StringBuffer output = new StringBuffer(1000);
			output.append("No Annotation:");
			int L = 30-"No Annotation".length();
			for (int l=0;(l<L);l++) {
				output.append(" ");
			}
			output.append(meanAnnotations[0]);
			output.append("\n");
			
			for (int i=0;(i<numberOfCategories);i++) {
				
				output.append(categories[i]+":");
				L = 30-categories[i].length();
				for (int l=0;(l<L);l++) {
					output.append(" ");
				}
				output.append(meanAnnotations[i+1]);
				output.append("\n");
				
			}
			
			return output.toString();
			
		}
		
	}
	
	private String [] categories = {"CDS","five_prime_UTR","mRNA","pseudogene","exon","gene","miRNA","ncRNA","protein",
            "rRNA","snoRNA","snRNA","three_prime_UTR","transposable_element","tRNA"};
	private int numberOfCategories;
	
	// Constructor
	public TAIR_SignificanceAnalyzer(String annotationFileChip1, String annotationFileChip2) throws IOException {
		
		// Uses two passes: the first skips each header and counts data rows to size the arrays,
		// and the second skips the header again and parses. A row needs identifier, start, stop
		// and then one column per category. Only the exact text "1" sets a flag, and a row with
		// too few columns throws ArrayIndexOutOfBoundsException.
		numberOfIdentifiers = 0;
		numberOfCategories = categories.length;
		
		// Load annotation to internal format
		String [] annoFiles = {annotationFileChip1,annotationFileChip2};
		
		for (int i=0;(i<annoFiles.length);i++) {
			
			// Open data file
			BufferedReader data = null;
			try {
				data = new BufferedReader(new FileReader(annoFiles[i]));
			} catch (FileNotFoundException e) {
				System.out.println("File: '"+annoFiles[i]+"' not found!");
				throw e;
			}
			
			// Read header of file
			data.readLine();
			
			while (data.readLine()!=null) {
				numberOfIdentifiers++;
			}
			
			data.close();
			
		}
		
		identifier = new String[numberOfIdentifiers];
		start = new int[numberOfIdentifiers];
		stop = new int[numberOfIdentifiers];
		
		annotation = new boolean[numberOfIdentifiers][numberOfCategories];
		
		int idCounter=0;
		for (int i=0;(i<annoFiles.length);i++) {
			
			// Open data file
			BufferedReader data = null;
			try {
				data = new BufferedReader(new FileReader(annoFiles[i]));
			} catch (FileNotFoundException e) {
				System.out.println("File: '"+annoFiles[i]+"' not found!");
			}
			
			// Read header of file
			data.readLine();
			
			String readedLine;
			try {
				while ((readedLine = data.readLine())!=null) {
				
					String [] line = readedLine.split("\t"); 
				
					identifier[idCounter] = line[0];
					start[idCounter] = Integer.parseInt(line[1]);
					stop[idCounter] = Integer.parseInt(line[2]);
				
					for  (int l=0;(l<numberOfCategories);l++) {
					
						if (line[3+l].equals("1")) {
							// Is annotated
							annotation[idCounter][l]=true;
						} else {
							// Not annotated
							annotation[idCounter][l]=false;
						}
					
					}
				
					idCounter++;
				
				}
			} finally {
				data.close();
			}
			
		}
		
		
		
	}
	
	/**
	 *  Constructor for single chip experiments!
	 *  
	 * @param annotationFileChip1
	 * @throws IOException
	 */
	public TAIR_SignificanceAnalyzer(String annotationFileChip1) throws IOException {
		
		// Uses the same two-pass loading as the two-file constructor, for a single table.
		numberOfIdentifiers = 0;
		numberOfCategories = categories.length;
		
		// Load annotation to internal format
		String [] annoFiles = {annotationFileChip1};
		
		for (int i=0;(i<annoFiles.length);i++) {
			
			// Open data file
			BufferedReader data = null;
			try {
				data = new BufferedReader(new FileReader(annoFiles[i]));
			} catch (FileNotFoundException e) {
				System.out.println("File: '"+annoFiles[i]+"' not found!");
				throw e;
			}
			
			// Read header of file
			data.readLine();
			
			while (data.readLine()!=null) {
				numberOfIdentifiers++;
			}
			
			data.close();
			
		}
		
		identifier = new String[numberOfIdentifiers];
		start = new int[numberOfIdentifiers];
		stop = new int[numberOfIdentifiers];
		
		annotation = new boolean[numberOfIdentifiers][numberOfCategories];
		
		int idCounter=0;
		for (int i=0;(i<annoFiles.length);i++) {
			
			// Open data file
			BufferedReader data = null;
			try {
				data = new BufferedReader(new FileReader(annoFiles[i]));
			} catch (FileNotFoundException e) {
				System.out.println("File: '"+annoFiles[i]+"' not found!");
			}
			
			// Read header of file
			data.readLine();
			
			String readedLine;
			try {
				while ((readedLine = data.readLine())!=null) {
				
					String [] line = readedLine.split("\t"); 
				
					identifier[idCounter] = line[0];
					start[idCounter] = Integer.parseInt(line[1]);
					stop[idCounter] = Integer.parseInt(line[2]);
				
					for  (int l=0;(l<numberOfCategories);l++) {
					
						if (line[3+l].equals("1")) {
							// Is annotated
							annotation[idCounter][l]=true;
						} else {
							// Not annotated
							annotation[idCounter][l]=false;
						}
					
					}
				
					idCounter++;
				
				}
			} finally {
				data.close();
			}
			
		}
		
		
		
	}
	
	
	/**
	 * Builds an AnnotatedTile from one row, passing a 0/1 value per category and how many are set;
	 * a row with no flags is passed as not annotated.
	 */
	private AnnotatedTile getAnnotation(int tileNumber) {

		int anno[] = new int[numberOfCategories];
		
		int nrOfCategories = 0;
		boolean isAnnotated=false;
		
		for  (int l=0;(l<numberOfCategories);l++) {
					
			if (annotation[tileNumber][l]) {
				// Is annotated
				anno[l]=1;
				nrOfCategories++;
				isAnnotated = true;
			} 
					
		}
		
		return new AnnotatedTile(identifier[tileNumber], start[tileNumber], stop[tileNumber], isAnnotated, nrOfCategories, anno);
		
	}
	
	/**
	 * Linear search for the first row with this identifier, so if an identifier repeats across
	 * files, the first file's row wins. An unknown identifier throws RuntimeException.
	 */
	public AnnotatedTile getAnnotation(String tileIdentifier) {
		
		int tileNumber=0;
		boolean tileFound = false;
		for (int i=0;(i<numberOfIdentifiers);i++) {
			
			if (tileIdentifier.equals(identifier[i])) {
				tileNumber=i;
				tileFound=true;
				break;
			}
			
		}
		
		if (tileFound) {
			return getAnnotation(tileNumber);
		} else {
			throw new RuntimeException("Error: Cannot find tile '"+tileIdentifier+"'!");
		}
		
		
	}
	
	/**
	 * Monte Carlo test. originalCounts needs numberOfCategories+1 entries in the result layout:
	 * index 0 for unannotated tiles and j+1 for category j. Each repeat draws row indices
	 * independently, so one tile can be drawn more than once. With no rows loaded, nextInt(0)
	 * throws IllegalArgumentException.
	 */
	public SignificanceResults getSignificance(int numberOfTilesToBeChosen, int numberOfRepeats, int [] originalCounts, double pValue) {
		
		// Compute significance
		int [] significancePerCategoryMoreCounts = new int [numberOfCategories+1];
		int [] significancePerCategoryLessCounts = new int [numberOfCategories+1];
		boolean [] significantMoreCounts = new boolean [numberOfCategories+1];
		boolean [] significantLessCounts = new boolean [numberOfCategories+1];
		double [] meanAnnotations = new double [numberOfCategories+1];
		
		// Object for random sampling
		Random randomGenerator = new Random();
		
		for (int i=0;(i<numberOfRepeats);i++) {
		
			int [] annotations = new int[numberOfCategories+1];
			
			for (int t=0;(t<numberOfTilesToBeChosen);t++) {
				
				// Randomly choose a tile
				int tileNumber = randomGenerator.nextInt(numberOfIdentifiers);
				
				// Annotation of the chosen tile
				AnnotatedTile randomTile = getAnnotation(tileNumber);
		
				// A tile with several categories adds to each of them, so category sums can exceed
				// the tiles drawn; only tiles with no category add to index 0.
				if (randomTile.isAnnotated()) {
					
					int [] tileAnno = randomTile.getCategories();
					for (int j=0;(j<numberOfCategories);j++) {
						annotations[j+1]+=tileAnno[j]; 
					}
					
				} else {
					// NoAnnotation
					annotations[0]++;
				}
				
			}
			
			// Ties count toward both tails, so a random count equal to the observed one adds to
			// both the more and the less tally.
			for (int j=0;(j<numberOfCategories+1);j++) {
				if (annotations[j]>=originalCounts[j]) {
					significancePerCategoryMoreCounts[j]++;
				} 
				if (annotations[j]<=originalCounts[j]) {
					significancePerCategoryLessCounts[j]++;
				}
				
				meanAnnotations[j] += (double) annotations[j];
			}
			
		}

		for (int j=0;(j<numberOfCategories+1);j++) {
			
			meanAnnotations[j] /= (double) numberOfRepeats;
			
			// A category is flagged when the share of repeats reaching the observed count is at
			// most pValue. With 1000 repeats and pValue 0.05, 30 such repeats give 0.03 and set
			// the flag, while 60 give 0.06 and do not. With zero repeats the ratio is NaN, and no
			// flag is set.
			if (((double) significancePerCategoryMoreCounts[j]/(double) numberOfRepeats)<=pValue) {
				significantMoreCounts[j] = true;
			} else {
				significantMoreCounts[j] = false;
			}
			
			if (((double) significancePerCategoryLessCounts[j]/(double) numberOfRepeats)<=pValue) {
				significantLessCounts[j] = true;
			} else {
				significantLessCounts[j] = false;
			}
			
		}		
		
		return new SignificanceResults(meanAnnotations,significantMoreCounts,significantLessCounts,numberOfRepeats,pValue);
		
		
	}
	
}
