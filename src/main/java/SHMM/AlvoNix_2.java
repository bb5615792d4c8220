/*
 * Reads a tab-separated gene table and keeps it in parallel arrays indexed by row: location, ID,
 * name, 82 values and their measured flags, plus a gene count per chromosome. An optional
 * validation file, read after the data, supplies either one binary label per gene or 41 integer
 * labels per gene. The getters take the rows of chromosome c as the block that follows the counts
 * of chromosomes 0 to c-1. So the data file must list genes grouped in chromosome order 1 to 22,
 * then X. Per-sample getters keep only genes whose gene-expression value was measured in that
 * sample.
 */
package SHMM;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Row capacity is fixed at numberOfGenes, so a data or validation file with more rows stops with
 * an ArrayIndexOutOfBoundsException.
 */
public class AlvoNix_2
{
		/**
	 * Column containing the chromosome name.
	 */
	protected static int chromosomeColumn = 0;
	/**
	 * Column containing the chromosomal location of the gene.
	 */
	protected static int chromosomalLocationColumn = 1;
	/**
	 * Column containing the ID of the gene.
	 */
	protected static int geneIDColumn = 3;
	/**
	 * Column containing the gene name.
	 */
	protected static int geneNameColumn = 4;
	/**
	 * Containing the sample names.
	 */
	protected String[] profileName = new String[82];
	/**
	 * Area containing the array-CGH data.
	 */
	protected static int[] acghCol = {11, 51};
	/**
	 * Area containing the gene expression data.
	 */
	protected static int[] geneExCol = {52, 92};
	/**
	 * Number of genes.
	 */
	protected static int numberOfGenes = 6095;
	/**
	 * Array containing the ChromosomalLocations read from Pollack data file.
	 */
	protected int[] chromosomalLocations = new int[numberOfGenes];
	/**
	 * Array containing the GeneIDs read from Pollack data file.
	 */
	protected String[] geneIDs = new String[numberOfGenes];
	/**
	 * Array containing the GeneNames read from Pollack data file.
	 */
	protected String[] geneNames = new String[numberOfGenes];
	/**
	 * Matrix containing the array-CGH and gene expression data.
	 */
	protected double[][] data = new double[numberOfGenes][82];
	/**
	 * Flags indicating non-missing values.
	 */
	protected boolean[][] dataMeasured = new boolean[numberOfGenes][82];
	/**
	 * Number of genes per chromosome.
	 */
	protected int[] genesPerChromosome = new int[23];
	/**
	 * Flag indicating a headline, true if Pollack data file contains headline, else false.
	 */
	protected boolean headline = true;
	/**
	 * Array containing binary validation.
	 */
	protected int[] labelsBCD = new int[numberOfGenes];
	/**
	 * Flag indicating that the binary validation has been loaded.
	 */
	protected boolean labelsBCDLoaded = false; 
	/**
	 * Array containing validation data.
	 */
	protected int[][] arrayCGHTruth = new int[numberOfGenes][41]; 
	/**
	 * Flag indicating that the validation data has been loaded.
	 */
	protected boolean arrayCGHTruthLoaded = false;
	/**
	 * Buffered reader to open and access data file.
	 */
	private BufferedReader loader;
	
	
	
	
	//Constructors
	
	public AlvoNix_2(String sourceFile) throws Exception {
		// A missing file is reported on the console and rethrown, so the object is never built
		// without data.
		try {
			loader = new BufferedReader(new FileReader(sourceFile));
		}
		catch (FileNotFoundException FileNotFoundExc) {
			System.out.println("File: " + sourceFile + " not found!");
			throw FileNotFoundExc;
		}
		// The reader is closed in finally, so it is released even when a malformed row makes
		// loadProfiles throw.
		try {
			loadProfiles();
		} finally {
			loader.close();
		}
	}
	
	
	/**
	 * this(sourceFile) runs first, so the gene data is loaded before the validation rows.
	 * Validation row r is paired with data row r, so both files must list genes in the same order.
	 */
	public AlvoNix_2(String sourceFile, String validationFile, boolean BCD) throws Exception {
		this(sourceFile);
		
		BufferedReader valLoader = null;
		try {
			valLoader = new BufferedReader(new FileReader(validationFile));
		}
		catch (FileNotFoundException FileNotFoundExc) {
			System.out.println("File: " + validationFile + " not found!");
			throw FileNotFoundExc;
		}
		// Discards the validation file's first line as a header.
		valLoader.readLine();
		String readedLine;
		String[] columns = null;
		int row = 0;
		try {
			// In BCD mode only column 1 of each row is read, into labelsBCD, and arrayCGHTruth
			// stays unset. The return still passes through the finally that closes the reader.
			if( BCD ){
				while ((readedLine = valLoader.readLine()) != null) {
					// extract one line of the file
					columns = readedLine.split("\t");
					labelsBCD[row] = Integer.parseInt( columns[1] );
					row++;
				}
			
				labelsBCDLoaded = true;
				return;
			}
			while ((readedLine = valLoader.readLine()) != null) {
				// extract one line of the file
				columns = readedLine.split("\t");
			
				// Columns 0 to 40 give one label per array-CGH sample. Any non-integer text,
				// including "NA", throws NumberFormatException.
				for (int i = 0; i < 41; i++) {
					arrayCGHTruth[row][i] = Integer.parseInt( columns[i] );
				}
				row++;
			}
			arrayCGHTruthLoaded = true;
		} finally {
			valLoader.close();
		}
	}
	
	
	/**
	 * Unlike the validation reader, this reads no header line. Column 0 is skipped, and columns 1
	 * to 41 fill res[row][0..40]. "NA" becomes 0 and every other value is stored as its absolute
	 * value, so -1 and 1 both give 1.
	 */
	private static int[][] loadMethodPredictions( String file ) throws NumberFormatException, IOException{
		int[][] res = new int[numberOfGenes][41];
		
		BufferedReader valLoader = null;
		try {
			valLoader = new BufferedReader(new FileReader( file ));
		}
		catch (FileNotFoundException FileNotFoundExc) {
			System.out.println("File: " + file + " not found!");
			throw FileNotFoundExc;
		}
		String readedLine;
		String[] columns = null;
		int row = 0;
		try {
			while ((readedLine = valLoader.readLine()) != null) {
				// extract one line of the file
				columns = readedLine.split("\t");
				
				for (int i = 1; i < 42; i++) {
					if( ! columns[i].equals("NA") )
						res[row][i-1] = Math.abs( Integer.parseInt( columns[i] ));
					else
						res[row][i-1] = 0;
				}
				row++;
			}
		} finally {
			valLoader.close();
		}
		
		return res;
	}
	
	
	
	
	//Private method loading the data file.
	private void loadProfiles() throws Exception {
		// Values without a measurement stay 0.0 in data and false in dataMeasured, because Java
		// zero-fills new arrays.
		String readedLine;
		String[] columnNames = null;
		// first read the sample names if there is a headline
		if (headline) {
			// With a headline, the names of file columns 11 to 92 go to profileName[0..81],
			// keeping the same offset as data.
			columnNames = loader.readLine().split("\t");
			for (int i=acghCol[0]; i<=geneExCol[1]; i++) {
				profileName[i-acghCol[0]] = columnNames[i];
			}
		}
		String[] columns = null;
		int row = 0;
		// Each line is one gene. Row r fills index r of every per-gene array, so the getters rely
		// on file order alone.
		while ((readedLine = loader.readLine()) != null) {
			// extract one line of the file
			columns = readedLine.split("\t");
			// store the values of the line in memory
			geneIDs[row] = columns[geneIDColumn];
			geneNames[row] = columns[geneNameColumn];
			// Locations must be plain integers; a decimal or "NA" here throws.
			chromosomalLocations[row] = Integer.parseInt( columns[chromosomalLocationColumn] );
			// File column i goes to data column i-11. Example: column 11 (first array-CGH sample)
			// maps to 0, column 51 to 40, column 52 (first expression sample) to 41, and column 92
			// to 81.
			for (int i=acghCol[0]; i<=geneExCol[1]; i++) {
				if( ! columns[i].equals("NA") ) {
					dataMeasured[row][i-acghCol[0]] = true;
					// Commas become dots, so "0,53" is parsed as 0.53.
					data[row][i-acghCol[0]] = Double.parseDouble( columns[i].replace(",", ".") );
				}
			}
			// Chromosome "X" is counted at index 22, and a numeric chromosome n at n-1. Any other
			// label, such as "Y", throws NumberFormatException.
			if( columns[chromosomeColumn].equals("X") ){
				genesPerChromosome[22]++;
			} else {
				genesPerChromosome[Integer.parseInt( columns[chromosomeColumn] ) - 1]++;
			}
			
			row++;
		}
		
		boolean statistics = false;
		int total = 0;
		if( statistics ){
			for ( int i = 0; i < 23; i++ ){
				System.out.println( i + ":\t" + genesPerChromosome[i]);
				total += genesPerChromosome[i];
			}
			System.out.println( "total:\t" + total );
		}
	}
	
	
	/**
	 * Needs the validation file loaded in non-BCD mode. Otherwise it throws.
	 */
	public int[][] getArrayCGHValidationForGeneExSample() throws Exception {
		if (!arrayCGHTruthLoaded)
			throw new RuntimeException("Array-CGH validation data not loaded!");
		
		int[] truthArrayCGH = new int[numberOfGenes];
		
		// M (41) is the number of array-CGH columns. Adding it to sample i selects expression
		// column i in data, while the truth label is read from arrayCGHTruth column i.
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		// Entry i*23+chr holds the labels of chromosome chr for expression sample i. Example:
		// sample 2, chromosome 0 is entry 46. The list keeps only genes measured in that sample,
		// in row order.
		int[][] individualArrayCGHLabelProfiles = new int[N*23][];
		for (int i = 0; i < N; i++) {
			// offset is the first row of chromosome chr. It is reset for each sample and advanced
			// by each chromosome's count.
			int offset = 0;
			int measuredGeneCounter;
			for (int chr=0; chr<23; chr++) {
				measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g+offset][i+M]) {
						// truthArrayCGH is a scratch buffer shared by all chromosomes. Only its
						// first measuredGeneCounter entries are valid, and they are copied out
						// before the next chromosome overwrites them.
						truthArrayCGH[measuredGeneCounter] = arrayCGHTruth[g+offset][i];
						measuredGeneCounter++;
					}
				}
				offset += genesPerChromosome[chr];
				int dummy = i*23 + chr;
				individualArrayCGHLabelProfiles[dummy] = new int[measuredGeneCounter];
				for (int k = 0; k<measuredGeneCounter; k++) {
					individualArrayCGHLabelProfiles[dummy][k] = truthArrayCGH[k];
				}
			}
		}
		return individualArrayCGHLabelProfiles;
	}
	
	public int[][] getMethodPredictionsForGeneExSample( String file ) throws Exception {
		
		// Reads the prediction file on every call and lays it out exactly like
		// getArrayCGHValidationForGeneExSample: entry i*23+chr holds the predictions of measured
		// genes. Needs no validation data.
		int[][] methodPredictions = loadMethodPredictions( file );
		int[] predictions = new int[numberOfGenes];
		
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		
		int[][] individualProfiles = new int[N*23][];
		
		
		for (int i=0; i<N; i++) {
			int offset = 0;
			int measuredGeneCounter;
			for (int chr=0; chr<23; chr++) {
				measuredGeneCounter = 0;
				for (int g=0; g<genesPerChromosome[chr]; g++) {
					if (dataMeasured[g+offset][i+M]) {
						predictions[measuredGeneCounter] = methodPredictions[g+offset][i];
						measuredGeneCounter++;
					}
				}
				offset += genesPerChromosome[chr];
				int dummy = i*23 + chr;
				individualProfiles[dummy] = new int[measuredGeneCounter];
				for (int k=0; k<measuredGeneCounter; k++) {
					individualProfiles[dummy][k] = predictions[k];
				}
			}
		}
		return individualProfiles;
	}
	
	
	/**
	 * patientNumber is 0-based among the 41 expression samples, and chromosome is a 0-based index
	 * (22 for X). Returns the locations of the genes measured in that sample, in file order.
	 */
	public int[] getChromosomalLocationsForGeneExData(int patientNumber, int chromosome) {
		patientNumber += acghCol[1] - acghCol[0] + 1;
		int[] locations = new int[genesPerChromosome[chromosome]];
		int offset = 0;
		// Sums the counts of all lower chromosomes to find the first row of this one.
		for (int i=0; i<chromosome; i++) {
			offset += genesPerChromosome[i];
		}
		int measuredGeneCounter = 0;
		for (int g=0; g<genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g+offset][patientNumber]) {
				locations[measuredGeneCounter] = chromosomalLocations[g+offset];
				measuredGeneCounter++;
			}
		}
		// Trims the buffer, which is sized for every gene of the chromosome, to the measured
		// genes.
		int[] finalLocations = new int[measuredGeneCounter];
		for (int k=0; k<measuredGeneCounter; k++) {
			finalLocations[k] = locations[k];
		}
		return finalLocations;
	}
	
	
	/**
	 * Same entry layout and filter as getArrayCGHValidationForGeneExSample, so entry k of a
	 * location list lines up with entry k of the matching label and prediction lists.
	 */
	public int[][] getChromosomalLocationsForGeneExData() throws Exception {
		int[] chromosomalLocationSequence = new int[numberOfGenes];
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		int[][] chromosomalLocationSequences = new int[N*23][];
		for (int i=0; i<N; i++) {
			int offset = 0;
			int measuredGeneCounter;
			for (int chr=0; chr<23; chr++) {
				measuredGeneCounter = 0;
				for (int g=0; g<genesPerChromosome[chr]; g++) {
					if (dataMeasured[g+offset][i+M]) {
						chromosomalLocationSequence[measuredGeneCounter] = chromosomalLocations[g+offset];
						measuredGeneCounter++;
					}
				}
				offset += genesPerChromosome[chr];
				int[] finalChromosomalLocationSequence = new int[measuredGeneCounter];
				for (int k=0; k<measuredGeneCounter; k++) {
					finalChromosomalLocationSequence[k] = chromosomalLocationSequence[k];
				}
				// The copy keeps each entry apart from the shared buffer reused for the next
				// chromosome.
				chromosomalLocationSequences[i*23+chr] = finalChromosomalLocationSequence.clone();
			}
		}
		return chromosomalLocationSequences;
	}
	
	
	/**
	 * Same measured-gene filter as the location getter for one sample and chromosome, so names
	 * line up with those locations.
	 */
	public String[] getGeneNamesForGeneExData(int patientNumber, int chromosome) {
		patientNumber += acghCol[1] - acghCol[0] + 1;
		String[] names = new String[genesPerChromosome[chromosome]];
		int offset = 0;
		for (int i=0; i<chromosome; i++) {
			offset += genesPerChromosome[i];
		}
		int measuredGeneCounter = 0;
		for (int g=0; g<genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g+offset][patientNumber]) {
				names[measuredGeneCounter] = geneNames[g+offset];
				measuredGeneCounter++;
			}
		}
		String[] finalNames = new String[measuredGeneCounter];
		for (int k=0; k<measuredGeneCounter; k++) {
			finalNames[k] = names[k];
		}
		return finalNames;
	}
	
	
	/**
	 * Same filter, returning gene IDs in place of names.
	 */
	public String[] getGeneIDsForGeneExData(int patientNumber, int chromosome) {
		patientNumber += acghCol[1] - acghCol[0] + 1;
		String[] names = new String[genesPerChromosome[chromosome]];
		int offset = 0;
		for (int i=0; i<chromosome; i++) {
			offset += genesPerChromosome[i];
		}
		int measuredGeneCounter = 0;
		for (int g=0; g<genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g+offset][patientNumber]) {
				names[measuredGeneCounter] = geneIDs[g+offset];
				measuredGeneCounter++;
			}
		}
		String[] finalNames = new String[measuredGeneCounter];
		for (int k=0; k<measuredGeneCounter; k++) {
			finalNames[k] = names[k];
		}
		return finalNames;
	}
	
	
	/**
	 * Returns each measured gene's index within its chromosome's block, not its row in the whole
	 * file. Example: with chromosome 0 holding 300 genes, the first gene of chromosome 1 is 0, not
	 * 300.
	 */
	public int[] getGeneIDsPositionsForGeneExData(int patientNumber, int chromosome) {
		patientNumber += acghCol[1] - acghCol[0] + 1;
		int[] positions = new int[genesPerChromosome[chromosome]];
		int offset = 0;
		for (int i=0; i<chromosome; i++) {
			offset += genesPerChromosome[i];
		}
		int measuredGeneCounter = 0;
		for (int g=0; g<genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g+offset][patientNumber]) {
				positions[measuredGeneCounter] = g;
				measuredGeneCounter++;
			}
		}
		int[] finalPositions = new int[measuredGeneCounter];
		for (int k=0; k<measuredGeneCounter; k++) {
			finalPositions[k] = positions[k];
		}
		return finalPositions;
	}
	
	/**
	 * Lists all genes of the chromosome, whether measured or not.
	 */
	public String[] getCompleteGeneIDsForChromosome(int chromosome) {
		String[] names = new String[genesPerChromosome[chromosome]];
		int offset = 0;
		for (int i=0; i<chromosome; i++) {
			offset += genesPerChromosome[i];
		}
		for (int g=0; g<genesPerChromosome[chromosome]; g++) {
			names[g] = geneIDs[g+offset];
		}
		return names;
	}
	
	/**
	 * Returns the internal array itself, not a copy, so writing to it changes this object's IDs.
	 */
	public String[] getCompleteGeneIDs() {
		return geneIDs;
	}
	
	
	public String[] getCompleteGeneNamesForChromosome(int chromosome) {
		String[] names = new String[genesPerChromosome[chromosome]];
		int offset = 0;
		for (int i=0; i<chromosome; i++) {
			offset += genesPerChromosome[i];
		}
		for (int g=0; g<genesPerChromosome[chromosome]; g++) {
			names[g] = geneNames[g+offset];
		}
		return names;
	}
	
	/**
	 * Counts every row of the chromosome, measured or not.
	 */
	public int getTotalNumberOfGenesForChromosome(int chromosome) {
		return genesPerChromosome[chromosome];
	}
	
}
