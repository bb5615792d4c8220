/*
 * Reads a tab-separated table with one gene per row: chromosome, position, ID, name and 82 sample
 * columns, the first 41 array-CGH and the next 41 gene expression. It keeps each parsed value
 * together with a flag saying whether it was measured. The one-argument constructor fills these
 * arrays through loadProfiles. The three-argument constructor then also reads either one label per
 * gene or a gene-by-sample truth matrix from a second file. The getters cut the expression half
 * into per-sample, per-chromosome sequences of measured genes only, flattened at index
 * sample*23+chromosome. All chromosome slicing uses running sums of genesPerChromosome, so rows
 * must be grouped by chromosome in the order 1 to 22, then X.
 */
package de.beltavik.models.hmm.dummy.shmm;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AlvoNix_2 {

	/**
	 * Zero-based column indices into each tab-split data row, read only by loadProfiles.
	 */
	protected static int chromosomeColumn = 0;
	protected static int chromosomalLocationColumn = 1;
	protected static int geneIDColumn = 3;
	protected static int geneNameColumn = 4;
	/**
	 * Header names of columns 11 to 92, stored from index 0; filled only when headline is true.
	 */
	protected String[] profileName = new String[ 41+41 ];
	/**
	 * Inclusive first and last columns of the array-CGH block; 51-11+1 gives 41 samples, a count
	 * that later code adds to a sample number to reach its expression column.
	 */
	protected static int[] acghCol = { 11, 51 };
	/**
	 * Inclusive bounds of the expression block, directly after the array-CGH block, so file
	 * columns 11..92 map to data columns 0..81 and expression sample i lives at data column 41+i.
	 */
	protected static int[] geneExCol = { 52, 92 };
	/**
	 * Fixed row capacity for every per-gene array; a source or validation file with more data rows
	 * fails with an ArrayIndexOutOfBoundsException.
	 */
	protected static int numberOfGenes = 6095;
	protected int[] chromosomalLocations = new int[ numberOfGenes ];
	protected String[] geneIDs = new String[ numberOfGenes ];
	protected String[] geneNames = new String[ numberOfGenes ];
	/**
	 * Parsed values per gene row and data column; cells read as "NA" stay 0.0 with dataMeasured
	 * false, so a zero can only be trusted after checking dataMeasured.
	 */
	protected double[][] data = new double[ numberOfGenes ][ 41+41 ];
	protected boolean[][] dataMeasured = new boolean[ numberOfGenes ][ 41+41 ];
	/**
	 * Row counts per chromosome: indices 0 to 21 hold chromosomes 1 to 22, and index 22 holds X.
	 */
	protected int[] genesPerChromosome = new int[ 23 ];
	protected boolean headline = true; // true, if the file has a headline, false otherwise
	protected int[] labelsBCD = new int[ numberOfGenes ]; // validation of Breast Cancer Data
	protected boolean labelsBCDLoaded = false; // BCD validation data loaded or not?
	/**
	 * Row-aligned with data; column i is paired with expression sample i in
	 * getArrayCGHValidationForGeneExSample.
	 */
	protected int[][] arrayCGHTruth = new int[ numberOfGenes ][ 41 ]; // validation of Array-CGH data
	protected boolean arrayCGHTruthLoaded = false; // Array-CGH validation data loaded or not?
	
	// non-static parts
	private BufferedReader loader;

	/**
	 * Constructor of AlvoNix; initializes memory, loads Breast Cancer Data
	 * 
	 * @param sourceFile source file to load
	 * @throws Exception
	 */
	public AlvoNix_2( String sourceFile ) throws Exception{
		
		try {
		
			loader = new BufferedReader(new FileReader( sourceFile ));
		
		} catch(FileNotFoundException e) { System.out.println( "File: " + sourceFile + " not found!"); throw e; }
		
		// loadProfiles reads the reader to its end, so it must run before the close.
		try {
			loadProfiles();
		} finally {
			loader.close();
		}
	}
	
	/**
	 * Constructor of AlvoNix; initializes memory, loads Breast Cancer Data
	 * Constructor of AlvoNix for Validation
	 * 
	 * @param sourceFile source file to load with data
	 * @param validationFile source file to load with validation data
	 * @param BCD true = validation file is for BCD; false = for Array-CGH
	 * @throws Exception
	 */
	public AlvoNix_2( String sourceFile, String validationFile, boolean BCD) throws Exception{

		// initializes memory, loads Breast Cancer Data
		this( sourceFile );
		
		// Runs after the source data is loaded, because the source fills the arrays this
		// validation is later compared against.
		BufferedReader valLoader = null;
		
		try {
			
			valLoader = new BufferedReader(new FileReader( validationFile ));
		
		} catch(FileNotFoundException e) { System.out.println( "File: " + validationFile + " not found!"); throw e; }
		
		// Erste Zeile ignorieren
		valLoader.readLine();
		
		String readedLine;
		String[] columns = null;
		
		int row = 0;
				
		// In BCD mode, row r's label comes from the second tab column; otherwise the first 41
		// columns give one truth value per sample for row r. Rows are matched to data rows by
		// position only, so the validation file must list genes in the same order as the source
		// file.
		try {
			if(BCD) { 
			 	// load BCD validation data
			
				while((readedLine = valLoader.readLine()) != null) {
				
					columns = readedLine.split("\t");
				
					labelsBCD[row] = Integer.parseInt( columns[1] );
								
					row++;
				
				}
	 	
				// Set only after the whole file parsed; the getters check the matching flag before
				// using the data.
				labelsBCDLoaded = true;
			
			} else {
				// load Array-CGH validation data
								
				while((readedLine = valLoader.readLine()) != null) {
				
					columns = readedLine.split("\t");
				
					for(int i=0; i<41; i++) {
					
						arrayCGHTruth[row][i] = Integer.parseInt( columns[i] );
								
					}
				
					row++;
				
				}
			
				arrayCGHTruthLoaded = true;			
			}
		} finally {
			valLoader.close();
		}
	}
	
	/**
	 * Loads the predictions of an inference method; "NA" entries become 0, others their absolute value
	 * 
	 * @param file file with the predictions
	 * @throws NumberFormatException 
	 * @throws IOException 
	 */
	private static int[][] loadMethodPredictions( String file ) throws NumberFormatException, IOException {
		
		// Rows are aligned by position with the source rows, and the file has no header line to
		// skip.
		int[][] predictions = new int[ numberOfGenes ][ 41 ];
		BufferedReader valLoader = null;
		
		try {
			
			valLoader = new BufferedReader(new FileReader( file ));
		
		} catch(FileNotFoundException e) { System.out.println( "File: " + file + " not found!"); throw e; }
		
		String readedLine;
		String[] columns = null;
		int row = 0;
						
	 	// load predictions
		
		try {
			while((readedLine = valLoader.readLine()) != null) {
			
				columns = readedLine.split("\t");
			
				for(int i=1; i<42; i++) {
				
					// Column 0 is skipped, and columns 1..41 become samples 0..40; for example "-2" is
					// stored as 2 and "NA" as 0.
					if( !columns[i].equals( "NA" ) ) predictions[row][i-1] = Math.abs( Integer.parseInt( columns[i] ) );
					else predictions[row][i-1] = 0;

				}
			
				row++;
			
			}
		} finally {
			valLoader.close();
		}
 	
		
		return predictions;					
	}
	
	/**
	 * Reads the profiles from the source file
	 * 
	 * @throws Exception 
	 */
	private void loadProfiles() throws Exception {
		
		String[] columnNames = null;
		if ( headline ) {
			
			// The header is consumed first, so the loop below sees data rows only; profileName[0]
			// receives the name of column 11.
			columnNames = loader.readLine().split( "\t" );
			for( int i = acghCol[0]; i <= geneExCol[1]; i++ ) profileName[i-acghCol[0]] = columnNames[i];
		}
		
		String readedLine;
		String[] columns = null;
				
		int row = 0;
		while((readedLine = loader.readLine()) != null) {
			
			columns = readedLine.split("\t");
			
			geneIDs[row] = columns[geneIDColumn];												// set gene ID
			geneNames[row] = columns[geneNameColumn];											// set gene name
			// A position that is not an integer, including "NA", throws NumberFormatException.
			chromosomalLocations[row] = Integer.parseInt( columns[chromosomalLocationColumn] ); // set chromosomal location
												
			for(int i = acghCol[0]; i<=geneExCol[1]; i++) {

				if( !columns[i].equals( "NA" ) ) { 
					// gene was measured
					
					dataMeasured[row][i-acghCol[0]] = true;
					// Decimal commas become points before parsing, e.g. "0,35" is stored as 0.35.
					data[row][i-acghCol[0]] = Double.parseDouble(columns[i].replace( ",", "." ) ); // write the data for given gene&sample
				}
			}
			
			// "X" is counted at index 22; any other value must parse to an integer from 1 to 22,
			// or parsing or indexing throws.
			if ( columns[chromosomeColumn].equals( "X" ) ) genesPerChromosome[22]++;
			else genesPerChromosome[Integer.parseInt( columns[chromosomeColumn] )-1]++;
						
			row++;
		}
		
		boolean statistics= false;
		int total = 0;
		
		if ( statistics ) {

			for ( int i = 0; i < 23; i++ ) {
				
				System.out.println( i + ":\t" + genesPerChromosome[i] );
				
				total += genesPerChromosome[i];
				
			}
			
			System.out.println( "total:\t" + total );
		}
		
	}

	/**
	 * Returns the arrayCGH labels for all gene expression profiles (label for each gene in each gene expression profile)
	 * 
	 *  the first dimension holds the samples per chromosomes; each sample is splitted per chromosome
	 *  the second dimension holds the labels of the measured genes
	 *
	 * @return the labels for gene expression profile
	 * @throws Exception 
	 */
	public int[][] getArrayCGHValidationForGeneExSample() throws Exception {
		
		// Requires the three-argument constructor with BCD false; otherwise a RuntimeException is
		// thrown.
		if ( !arrayCGHTruthLoaded ) throw new RuntimeException( "Array-CGH validation data not loaded!" );

		// Scratch buffer reused for every sample and chromosome; only the first
		// measuredGeneCounter entries are copied out, so leftover values from earlier chromosomes
		// never reach the result.
		int[] truthArrayCGH = new int[ numberOfGenes ];
		int acghColumnCount = acghCol[1] - acghCol[0] + 1;
		int geneExColumnCount = geneExCol[1] - geneExCol[0] + 1;
		int[][] individualArrayCGHLabelProfiles = new int[ geneExColumnCount * 23 ][];
		
		// iterate over samples for gene expression
		for ( int i = 0, offset, measuredGeneCounter, profileIndex; i < geneExColumnCount; i++ ) {
			
			offset = 0;

			// iterate over all chromosomes
			for ( int chr = 0; chr < 23; chr++ ) {
				
				measuredGeneCounter = 0;
				
				for ( int g = 0; g < genesPerChromosome[chr]; g++ ) if ( dataMeasured[g+offset][i+acghColumnCount] ) {
														
						truthArrayCGH[measuredGeneCounter] = arrayCGHTruth[g+offset][i];
								
						measuredGeneCounter++;
						
					}

				offset += genesPerChromosome[chr];
				
				// Flattened index: sample 2 and chromosome index 5 give 2*23+5 = 51; the array
				// holds 41*23 = 943 entries, and a chromosome with no measured genes gets an empty
				// array, not null.
				profileIndex = i * 23 + chr;
				
				individualArrayCGHLabelProfiles[profileIndex] = new int[ measuredGeneCounter ];
				
				for( int k = 0; k < measuredGeneCounter; k++ )
					individualArrayCGHLabelProfiles[profileIndex][k] = truthArrayCGH[k];
			}			
		}
		
		return individualArrayCGHLabelProfiles;
	}
	
	/**
	 * Returns the predictions of an inference method for all gene expression profiles
	 * 
	 *  the first dimension holds the samples per chromosomes; each sample is splitted per chromosome
	 *  the second dimension is the actual label array of the desired gene expression data
	 *
	 * @param file file with the predictions
	 * @return the predictions of an inference method for all gene expression profiles
	 * @throws Exception 
	 */
	public int[][] getMethodPredictionsForGeneExSample( String file ) throws Exception {
		
		// Predictions are filtered exactly like the truth labels. Entry k of each profile here
		// therefore lines up with entry k of getArrayCGHValidationForGeneExSample and
		// getChromosomalLocationsForGeneExData at the same index.
		int[][] methodPredictions = loadMethodPredictions( file );
		int[] predictions = new int[ numberOfGenes ];
		int acghColumnCount = acghCol[1] - acghCol[0] + 1;
		int geneExColumnCount = geneExCol[1] - geneExCol[0] + 1;
		int[][] individualProfiles = new int[ geneExColumnCount * 23 ][];
		
		// iterate over samples for gene expression
		for ( int i = 0, offset, measuredGeneCounter, profileIndex; i < geneExColumnCount; i++ ) {
			
			offset = 0;

			// iterate over all chromosomes
			for ( int chr = 0; chr < 23; chr++ ) {
				
				measuredGeneCounter = 0;
				
				for ( int g = 0; g < genesPerChromosome[chr]; g++ ) if ( dataMeasured[g+offset][i+acghColumnCount] ) {
														
						predictions[measuredGeneCounter] = methodPredictions[g+offset][i];
								
						measuredGeneCounter++;
						
					}

				offset += genesPerChromosome[chr];
				
				profileIndex = i * 23 + chr;
				
				individualProfiles[profileIndex] = new int[ measuredGeneCounter ];
				
				for( int k = 0; k < measuredGeneCounter; k++ ) individualProfiles[profileIndex][k] = predictions[k];
			}			
		}
								
		return individualProfiles;
	}
	
	/**
	 * Returns the chromosomal locations sequence for the gene expression profile of one sample
	 * 
	 *  the first dimension holds the number of valid gene expression profiles for the desired sample
	 *
	 * @return the chromosomal locations sequence for the gene expression profile of a sample
	 */
	public int[] getChromosomalLocationsForGeneExData( int patientNumber, int chromosome ) {

		// patientNumber is a 0-based expression sample; adding 41 moves it to that sample's column
		// in dataMeasured, so sample 0 reads column 41. chromosome is 0-based, with 22 meaning X.
		patientNumber += acghCol[1] - acghCol[0] + 1;
		
		int[] locations = new int[ genesPerChromosome[chromosome] ];
		int offset = 0;
				
		// The chromosome's first row is the sum of the counts of all earlier chromosomes.
		for ( int i = 0; i < chromosome; i++) offset += genesPerChromosome[i];

		int measuredGeneCounter = 0;

		for ( int g = 0; g < genesPerChromosome[chromosome]; g++ ) if ( dataMeasured[g+offset][patientNumber] ) {
			
				locations[measuredGeneCounter] = chromosomalLocations[g+offset];
				
				++measuredGeneCounter;
			}
		
		// Trims the buffer to the measured genes; the result is empty if none were measured.
		int[] finalLocations = new int[ measuredGeneCounter ];
		
		for ( int k = 0; k < measuredGeneCounter; k++) finalLocations[k] = locations[k];
		
		return finalLocations;
	}
	
	/**
	 * Returns the chromosomal locations sequences for a set of gene expression profiles
	 * 
	 *  the first dimension holds the number of valid gene expression profiles;
	 *
	 * @return the chromosomal locations sequences for a set of gene expression profiles
	 * @throws Exception 
	 */
	public int[][] getChromosomalLocationsForGeneExData() throws Exception {
		
		// Same filtering as the single-sample overload, run for all 41 samples and 23 chromosomes.
		int[] chromosomalLocationSequence = new int[ numberOfGenes ];
		int acghColumnCount = acghCol[1] - acghCol[0] + 1;
		int geneExColumnCount = geneExCol[1] - geneExCol[0] + 1;
		int[][] chromosomalLocationSequences = new int[ geneExColumnCount * 23 ][];
		
		// iterate over samples for gene expression
		for ( int i = 0, offset, measuredGeneCounter; i < geneExColumnCount; i++ ) {
			
			offset = 0;

			// iterate over all chromosomes
			for ( int chr = 0; chr < 23; chr++ ) {
				
				measuredGeneCounter = 0;
				
				for ( int g = 0; g < genesPerChromosome[chr]; g++ ) if ( dataMeasured[g+offset][i+acghColumnCount] ) {
														
						chromosomalLocationSequence[measuredGeneCounter] = chromosomalLocations[g+offset];
								
						measuredGeneCounter++;
						
					}

				offset += genesPerChromosome[chr];
				
				int[] finalChromosomalLocationSequence = new int[ measuredGeneCounter ];
				
				for( int k = 0; k < measuredGeneCounter; k++ )
					finalChromosomalLocationSequence[k] = chromosomalLocationSequence[k];
				
				// Same i*23+chr layout as the other multi-profile getters.
				chromosomalLocationSequences[i*23+chr] = finalChromosomalLocationSequence.clone();
			}			
		}

		return chromosomalLocationSequences;
	}
	
	/**
	 * Returns the gene names for the gene expression profile of one sample
	 * 
	 *  the first dimension holds the number of valid gene expression profiles for the desired sample
	 *
	 * @return the gene names for the gene expression profile of a sample
	 */
	public String[] getGeneNamesForGeneExData( int patientNumber, int chromosome ) {

		// Same sample shift and filtering as getChromosomalLocationsForGeneExData, so names line
		// up with those locations entry by entry.
		patientNumber += acghCol[1] - acghCol[0] + 1;
		
		String[] names = new String[ genesPerChromosome[chromosome] ];
		int offset = 0;
				
		for ( int i = 0; i < chromosome; i++) offset += genesPerChromosome[i];

		int measuredGeneCounter = 0;

		for ( int g = 0; g < genesPerChromosome[chromosome]; g++ ) if ( dataMeasured[g+offset][patientNumber] ) {
			
				names[measuredGeneCounter] = geneNames[g+offset];
				
				++measuredGeneCounter;
			}
		
		String[] finalNames = new String[ measuredGeneCounter ];
		
		for ( int k = 0; k < measuredGeneCounter; k++) finalNames[k] = names[k];
		
		return finalNames;
	}
	
	/**
	 * Returns the gene IDs for the gene expression profile of one sample
	 * 
	 *  the first dimension holds the number of valid gene expression profiles for the desired sample
	 *
	 * @return the gene IDs for the gene expression profile of a sample
	 */
	public String[] getGeneIDsForGeneExData( int patientNumber, int chromosome ) {

		// Same filtering again; the IDs match the names and locations of the same sample and
		// chromosome.
		patientNumber += acghCol[1] - acghCol[0] + 1;
		
		String[] names = new String[ genesPerChromosome[chromosome] ];
		int offset = 0;
				
		for ( int i = 0; i < chromosome; i++ ) offset += genesPerChromosome[i];

		int measuredGeneCounter = 0;

		for ( int g = 0; g < genesPerChromosome[chromosome]; g++ ) if ( dataMeasured[g+offset][patientNumber] ) {
			
				names[measuredGeneCounter] = geneIDs[g+offset];
				
				++measuredGeneCounter;
			}
		
		String[] finalNames = new String[ measuredGeneCounter ];
		
		for ( int k = 0; k < measuredGeneCounter; k++) finalNames[k] = names[k];
		
		return finalNames;
	}
	
	/**
	 * Returns the gene IDs positions for the gene expression profile of one sample
	 * 
	 *  the first dimension holds the number of valid gene expression profiles for the desired sample
	 *
	 * @return the gene IDs positions for the gene expression profile of a sample
	 */
	public int[] getGeneIDsPositionsForGeneExData( int patientNumber, int chromosome ) {

		patientNumber += acghCol[1] - acghCol[0] + 1;
		
		int[] positions = new int[ genesPerChromosome[chromosome] ];
		int offset = 0;
				
		for ( int i = 0; i < chromosome; i++) offset += genesPerChromosome[i];

		int measuredGeneCounter = 0;

		for ( int g = 0; g < genesPerChromosome[chromosome]; g++ ) if ( dataMeasured[g+offset][patientNumber] ) {
			
				// Stores g, the gene's position within its chromosome, not its global row. The
				// result therefore indexes into getCompleteGeneIDsForChromosome; for example, the
				// third row of chromosome 2 gives 2 whatever the size of chromosome 1.
				positions[measuredGeneCounter] = g;
				
				++measuredGeneCounter;
			}
		
		int[] finalPositions = new int[ measuredGeneCounter ];
		
		for ( int k = 0; k < measuredGeneCounter; k++) finalPositions[k] = positions[k];
		
		return finalPositions;
	}
	
	/**
	 * Returns the complete gene IDs for the given chromosome
	 *
	 * @return the complete gene IDs for the given chromosome
	 */
	public String[] getCompleteGeneIDsForChromosome( int chromosome ) {
		
		// Includes every row of the chromosome, measured or not.
		String[] names = new String[ genesPerChromosome[chromosome] ];
		int offset = 0;
				
		for ( int i = 0; i < chromosome; i++ ) offset += genesPerChromosome[i];

		for ( int g = 0; g < genesPerChromosome[chromosome]; g++ )  names[g] = geneIDs[g+offset];
		
		return names;
	}
	
	/**
	 * Returns the complete gene IDs
	 *
	 * @return the complete gene IDs of all chromosomes
	 */
	public String[] getCompleteGeneIDs() {
		
		// Returns the internal array itself, so writes by the caller change this loader; entries
		// past the last row read stay null.
		return geneIDs;
	}
	
	/**
	 * Returns the complete gene names for the given chromosome
	 *
	 * @return the complete gene names for the given chromosome
	 */
	public String[] getCompleteGeneNamesForChromosome( int chromosome ) {
		
		String[] names = new String[ genesPerChromosome[chromosome] ];
		int offset = 0;
				
		for ( int i = 0; i < chromosome; i++ ) offset += genesPerChromosome[i];

		// As with the IDs, every row of the chromosome is included, in file order.
		for ( int g = 0; g < genesPerChromosome[chromosome]; g++ ) names[g] = geneNames[g+offset];
		
		return names;
	}
	
	/**
	 * Gets the total number of genes for the desired chromosome
	 *
	 * @param chromosome number of the desired chromosome
	 * @return total number of genes for the given chromosome
	 */
	public int getTotalNumberOfGenesForChromosome( int chromosome ) {
		
		// chromosome is a 0-based index, with 22 meaning X.
		return genesPerChromosome[chromosome];
	}
}
