/*
 * Reads a tab-separated gene table into per-gene arrays: chromosome, location, ID, name, and 82
 * value columns (the 41 acghCol columns followed by the 41 geneExCol columns). It also counts
 * genes per chromosome. The builder methods cut these values into one sequence per (profile,
 * chromosome) pair, keeping only measured entries, and store it at index profile*23+chromosome.
 * The location, name, ID, position and label getters filter the same way, so element k of their
 * output lines up with element k of the matching sequence. Rows must be grouped by chromosome in
 * the order 1..22 then X, because every gene offset is a running sum of genesPerChromosome. Both
 * constructors load all data, and the validation getters need the three-argument constructor.
 */
package AlvoNix;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AlvoNix_2 {
	
	/**
	 * Zero-based column indices into each tab-split data row; column 2 is never read.
	 */
	protected static int chromosomeColumn = 0;
	protected static int chromosomalLocationColumn = 1;
	protected static int geneIDColumn = 3;
	protected static int geneNameColumn = 4;

	/**
	 * One header name per value column; index 0 holds file column acghCol[0].
	 */
	protected String[] profileName = new String[82];
	/**
	 * Inclusive file column ranges. acghCol gives 51-11+1 = 41 profiles stored at data indices
	 * 0..40, and geneExCol gives 41 profiles stored at 41..81, so expression profile i lives at
	 * data index i+41.
	 */
	protected static int[] acghCol = {11,51};
	protected static int[] geneExCol = {52,92};
	
	/**
	 * Fixed row capacity; a file with more data rows fails with ArrayIndexOutOfBoundsException
	 * while loading.
	 */
	protected static int numberOfGenes = 6095;
	
	protected int[] chromosomalLocations = new int[numberOfGenes];
	protected String[] geneIDs = new String[numberOfGenes];
	protected String[] geneNames = new String[numberOfGenes];
	protected double[][] data = new double[numberOfGenes][82];
	/**
	 * False wherever the file held "NA"; the matching data cell then stays 0.0, and every builder
	 * skips it.
	 */
	protected boolean[][] dataMeasured = new boolean[numberOfGenes][82];
	
	/**
	 * Indices 0..21 count chromosomes "1".."22" and index 22 counts "X"; the prefix sums of these
	 * counts give each chromosome's first row.
	 */
	protected int[] genesPerChromosome = new int[23];
	
	/**
	 * When true, the first line is read as column names instead of data.
	 */
	protected boolean headline = true;
	
	/**
	 * One label per gene row, shared by all profiles; filled only when the validation constructor
	 * runs in BCD mode.
	 */
	protected int[] labelsBCD = new int[numberOfGenes];
	protected boolean labelsBCDLoaded = false;
    
	/**
	 * Per gene row, one integer per profile (41 columns), read from the validation file's first 41
	 * columns.
	 */
	protected int[][] arrayCGHTruth = new int[numberOfGenes][41];
	protected boolean arrayCGHTruthLoaded = false;
	
	private BufferedReader loader;
	
	/**
	 * Opens the file, runs loadProfiles, and closes the reader in a finally block even if parsing
	 * throws. A missing file is reported on stdout and then rethrown.
	 */
	public AlvoNix_2(String sourceFile) throws Exception {
		try {
			loader = new BufferedReader(new FileReader(sourceFile));
		}
		catch(FileNotFoundException e) {
			System.out.println("File: " + sourceFile + " not found!");
			throw e;
		}
		
		try {
			loadProfiles();
		}
		finally {
			loader.close();
		}
	}
	
	/**
	 * Loads the main table first, then one validation file whose rows must follow the same gene
	 * order. BCD selects the label layout and which loaded flag is set, so only one of the two
	 * validation getters works per instance.
	 */
	public AlvoNix_2(String sourceFile, String validationFile, boolean BCD) throws Exception {
		this(sourceFile);
		
		BufferedReader valLoader = null;
		try {
			valLoader = new BufferedReader(new FileReader(validationFile));
		}
		catch(FileNotFoundException e) {
			System.out.println("File: " + validationFile + " not found!");
			throw e;
		}
		
		try {
			// Discards the validation file's header line.
			valLoader.readLine();
			String readedLine;

			String[] columns = null;
		
			int row = 0;
			if (BCD) {
				while ((readedLine=valLoader.readLine())!=null) {
					columns=readedLine.split("\t");
				
					// Only column 1 is read; row r receives the label for gene row r of the main
					// table.
					labelsBCD[row] = Integer.parseInt(columns[1]);
				
					row++;
				}
				labelsBCDLoaded = true;
				return;
			}
		
			// Non-BCD layout: each row must have at least 41 tab-separated integer fields, and
			// "NA" is not accepted here.
			while ((readedLine=valLoader.readLine())!=null) {
				columns=readedLine.split("\t");
			
				for (int i = 0; i < 41; i++) {
					arrayCGHTruth[row][i] = Integer.parseInt(columns[i]);
				}
			
				row++;
			}
			arrayCGHTruthLoaded = true;
		}
		finally {
			valLoader.close();
		}
	}
	
	/**
	 * Reads a header-less tab-separated file with one row per gene. Columns 1..41 become result
	 * columns 0..40 and column 0 is ignored. Signs are dropped, and "NA" becomes 0, so a row
	 * "g\t-2\tNA\t1..." gives 2, 0, 1, and so on.
	 */
	private static int[][] loadMethodPredictions(String file) throws NumberFormatException, IOException {
		int[][] res = new int[numberOfGenes][41];
		
		BufferedReader valLoader = null;
		try {
			valLoader = new BufferedReader(new FileReader(file));
		}
		catch(FileNotFoundException e) {
			System.out.println("File: " + file + " not found!");
			throw e;
		}
		
		String readedLine;

		String[] columns = null;
		
		int row = 0;
		try {
			while ((readedLine=valLoader.readLine())!=null) {
				columns=readedLine.split("\t");
			
				for (int i = 1; i < 42; i++) {
					if (!columns[i].equals("NA"))
						res[row][i-1] = Math.abs(Integer.parseInt(columns[i]));
					else
						res[row][i-1] = 0;
				}
			
				row++;
			}
		}
		finally {
			valLoader.close();
		}
		
		return res;
	}
	
	/**
	 * Fills the per-gene arrays row by row in file order. Row index r is the gene's global index,
	 * which the builders rely on through chromosome offsets.
	 */
	private void loadProfiles() throws Exception {
		String readedLine;
		
		String[] columnNames = null;
		if (headline) {
			// Header columns 11..92 are copied to profileName[0..81].
			columnNames = loader.readLine().split("\t");
			
			for (int i = acghCol[0]; i <= geneExCol[1]; i++) {
				profileName[i-acghCol[0]] = columnNames[i];
			}
		}
		
		String[] columns = null;
		
		int row = 0;
		while ((readedLine=loader.readLine())!=null) {
			columns=readedLine.split("\t");
						
			geneIDs[row] = columns[geneIDColumn];
			geneNames[row] = columns[geneNameColumn];
			chromosomalLocations[row] = Integer.parseInt(columns[chromosomalLocationColumn]);
			
			for (int i = acghCol[0]; i <= geneExCol[1]; i++) {
				// Anything other than the exact string "NA" is parsed as a number, so an empty
				// field throws NumberFormatException.
				if (!columns[i].equals("NA")) {
					dataMeasured[row][i-acghCol[0]] = true;
					// Accepts a comma as the decimal separator: "0,35" is parsed as 0.35.
					data[row][i-acghCol[0]] = Double.parseDouble(columns[i].replace(",", "."));
				}
			}
			
			// Chromosome "X" maps to slot 22 and "k" maps to slot k-1. Any other non-numeric label
			// throws NumberFormatException.
			if (columns[chromosomeColumn].equals("X"))
				genesPerChromosome[22]++;
			else
				genesPerChromosome[Integer.parseInt(columns[chromosomeColumn])-1]++;
			
			row++;
		}
		
		// The per-chromosome count printout runs only when this local flag is true.
		boolean statistics = false;
		int total = 0;
		if (statistics) {
			for (int i = 0; i < 23; i++) {
				System.out.println(i + ":\t" + genesPerChromosome[i]);
				total += genesPerChromosome[i];
			}
			System.out.println("total:\t" + total);
		}
		else
			return;
	}
	
	/**
	 * Builds 41*23 = 943 homogeneous sequences, one per acghCol profile and chromosome, holding
	 * only measured values in row order. Profile 2, chromosome slot 5 lands at index 2*23+5 = 51.
	 */
	public Sample_2 getACGHSample() throws Exception {
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		double[] logRatioProfile = new double[numberOfGenes];
		int N = acghCol[1] - acghCol[0] + 1;
		Sequence[] logRatioSequences = new Sequence[N*23];
		
		// offset restarts at 0 for each profile and advances by each chromosome's gene count, so
		// chromosome slot chr covers rows offset..offset+genesPerChromosome[chr]-1.
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					// Unmeasured genes are dropped, so a chromosome with 3 of 5 genes measured
					// gives a length-3 sequence.
					if (dataMeasured[g + offset][i]) {
						logRatioProfile[measuredGeneCounter] = data[g + offset][i];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];

				// The scratch buffer is reused for every chromosome, so only its first
				// measuredGeneCounter entries are copied out.
				double[] finalLogRatioProfile = new double[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					finalLogRatioProfile[k] = logRatioProfile[k];
				
				logRatioSequences[i*23 + chr] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet,finalLogRatioProfile),0);
			}
		}
		
		return new Sample_2(logRatioSequences);
	}

	/**
	 * Same layout as getACGHSample, but a gene is kept when expression profile i (data index i+N)
	 * is measured. The value taken is still acghCol profile i.
	 */
	public Sample_2 getACGHSampleForMeasuredGeneExpressionLevels() throws Exception {
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		double[] logRatioProfile = new double[numberOfGenes];
		int N = acghCol[1] - acghCol[0] + 1;
		
		Sequence[] logRatioSequences = new Sequence[N*23];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i+N]) {
						// An acghCol cell that was "NA" still holds 0.0 and enters the sequence as
						// Double.MAX_VALUE, while the unmeasured flag of that cell is not checked.
						if (data[g + offset][i]==0) {
							logRatioProfile[measuredGeneCounter] = Double.MAX_VALUE;
						}
						else {
							logRatioProfile[measuredGeneCounter] = data[g + offset][i];
						}
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];

				double[] finalLogRatioProfile = new double[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					finalLogRatioProfile[k] = logRatioProfile[k];
				
				logRatioSequences[i*23 + chr] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet,finalLogRatioProfile),0);
			}
		}
		
		return new Sample_2(logRatioSequences);
	}
	
	
	/**
	 * Like getACGHSample, but each sequence also carries one distance class per adjacent pair of
	 * kept genes, which gives the inhomogeneous sequence its transition classes.
	 */
	public Sample_2 getACGHSample(int[] distanceThresholds) throws Exception {
		int DistanceClasses = distanceThresholds.length + 1;

        String [] tcAlphabet = new String [DistanceClasses];
		// Class symbols are "0".."thresholds.length"; for two thresholds the alphabet is
		// {"0","1","2"}.
		for (int i = 0; i < DistanceClasses; i++) tcAlphabet[i] = i + "";
		
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		double[] logRatioProfile = new double[numberOfGenes];
		int[] transitionClassSequence = new int[numberOfGenes];
		int N = acghCol[1] - acghCol[0] + 1;
		
		Sequence[] logRatioSequences = new Sequence[N*23];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i]) {
						logRatioProfile[measuredGeneCounter] = data[g + offset][i];
						// Keeps the genomic location of each kept gene so gaps are measured
						// between measured neighbours only.
						transitionClassSequence[measuredGeneCounter] = chromosomalLocations[g + offset];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];

				double[] finalLogRatioProfile = new double[measuredGeneCounter];
				// n kept genes give n-1 transitions; a chromosome with no measured gene in a
				// profile makes this size -1 and throws NegativeArraySizeException.
				byte[] finalTransitionClassSequence = new byte[measuredGeneCounter-1];
				for (int k = 0; k < measuredGeneCounter; k++) {
					finalLogRatioProfile[k] = logRatioProfile[k];
					
					if (k>0) {
						finalTransitionClassSequence[k-1] = 0;
						for (int j = 0; j < DistanceClasses-1; j++) {
							// The first threshold above the gap decides the class, so with
							// ascending thresholds smaller gaps get higher classes. With {1000,
							// 10000}: a gap of 500 gives class 2, 5000 gives 1, and 20000 matches
							// none and keeps 0.
							if ((transitionClassSequence[k]-transitionClassSequence[k-1]) < distanceThresholds[j]) {
								finalTransitionClassSequence[k-1] = (byte) (DistanceClasses - j - 1);
								break;
							}
						}
					}
				}
				
				logRatioSequences[i*23 + chr] = new EmissionSequenceInhomogeneous(new ArbitrarySequence(alphabet,finalLogRatioProfile), new ByteSequence(new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(tcAlphabet, true))),finalTransitionClassSequence));
			}
		}
		
		return new Sample_2(logRatioSequences);
	}
	
	/**
	 * Locations of genes measured in acghCol profile patientNumber on chromosome slot chromosome,
	 * in the same order as that profile's sequence. The offset is the sum of counts for all lower
	 * slots.
	 */
	public int[] getChromosomalLocationsForACGHData(int patientNumber, int chromosome) {
		int[] locations = new int[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		int measuredGeneCounter = 0;
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g + offset][patientNumber]) {
				locations[measuredGeneCounter] = chromosomalLocations[g + offset];
				measuredGeneCounter++;
			}
		}

		int[] finalLocations = new int[measuredGeneCounter];
		for (int k = 0; k < measuredGeneCounter; k++)
			finalLocations[k] = locations[k];

		return finalLocations;
	}
	
	/**
	 * Returns, for every acghCol profile and chromosome, the locations of measured genes at index
	 * profile*23+chromosome, matching getACGHSample element by element.
	 */
	public int[][] getChromosomalLocationsForACGHSample() throws Exception {
		int[] chromosomalLocationSequence = new int[numberOfGenes];
		int N = acghCol[1] - acghCol[0] + 1;
		
		int[][] chromosomalLocationSequences = new int[N*23][];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i]) {
						chromosomalLocationSequence[measuredGeneCounter] = chromosomalLocations[g + offset];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];

				int[] finalChromosomalLocationSequence = new int[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					finalChromosomalLocationSequence[k] = chromosomalLocationSequence[k];
				
				// The clone is a second copy of an array that was already freshly built.
				chromosomalLocationSequences[i*23 + chr] = finalChromosomalLocationSequence.clone();
			}
		}
		
		return chromosomalLocationSequences;
	}
	
	/**
	 * Gene names for the measured genes of one acghCol profile and chromosome, aligned with that
	 * profile's sequence.
	 */
	public String[] getGeneNamesForACGHData(int patientNumber, int chromosome) {
		String[] names = new String[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		int measuredGeneCounter = 0;
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g + offset][patientNumber]) {
				names[measuredGeneCounter] = geneNames[g + offset];
				measuredGeneCounter++;
			}
		}

		String[] finalNames = new String[measuredGeneCounter];
		for (int k = 0; k < measuredGeneCounter; k++)
			finalNames[k] = names[k];

		return finalNames;
	}
	
	/**
	 * Gene IDs for the measured genes of one acghCol profile and chromosome, aligned with that
	 * profile's sequence.
	 */
	public String[] getGeneIDsForACGHData(int patientNumber, int chromosome) {
		String[] names = new String[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		int measuredGeneCounter = 0;
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g + offset][patientNumber]) {
				names[measuredGeneCounter] = geneIDs[g + offset];
				measuredGeneCounter++;
			}
		}

		String[] finalNames = new String[measuredGeneCounter];
		for (int k = 0; k < measuredGeneCounter; k++)
			finalNames[k] = names[k];

		return finalNames;
	}
	
	/**
	 * Builds 41*23 sequences from the geneExCol profiles. Expression profile i is read from data
	 * index i+M, where M = 41 is the acghCol profile count.
	 */
	public Sample_2 getGeneExSample() throws Exception {
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		double[] logRatioProfile = new double[numberOfGenes];
		
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		
		Sequence[] logRatioSequences = new Sequence[N*23];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i+M]) {
						logRatioProfile[measuredGeneCounter] = data[g + offset][i+M];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];

				double[] finalLogRatioProfile = new double[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					finalLogRatioProfile[k] = logRatioProfile[k];
				
				logRatioSequences[i*23 + chr] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet,finalLogRatioProfile),0);
			}
		}
		
		return new Sample_2(logRatioSequences);
	}
	
	/**
	 * Aligns the per-gene labels with getGeneExSample: entry i*23+chr lists the label of each gene
	 * measured in expression profile i. Throws unless the BCD constructor loaded labels.
	 */
	public int[][] getBCDValidationForGeneExSample() throws Exception {
		if (!labelsBCDLoaded)
			throw new RuntimeException("BCD validation data not loaded!");
		
		int[] truthBCD = new int[numberOfGenes];
		
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		
		int[][] individualBCDProfiles = new int[N*23][];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i+M]) {
						// Labels depend only on the gene, so profiles differ only in which genes
						// are dropped.
						truthBCD[measuredGeneCounter] = labelsBCD[g + offset];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];
				
				individualBCDProfiles[i*23 + chr] = new int[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					individualBCDProfiles[i*23 + chr][k] = truthBCD[k];
			}
		}
		
		return individualBCDProfiles;
	}

	/**
	 * Aligns the validation matrix with getGeneExSample. Column i of the matrix is used for
	 * expression profile i, and only genes measured in that profile are kept. Throws unless the
	 * non-BCD constructor loaded the matrix.
	 */
	public int[][] getArrayCGHValidationForGeneExSample() throws Exception {
		if (!arrayCGHTruthLoaded)
			throw new RuntimeException("Array-CGH validation data not loaded!");
		
		int[] truthArrayCGH = new int[numberOfGenes];
		
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		
		int[][] individualArrayCGHLabelProfiles = new int[N*23][];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i+M]) {
						truthArrayCGH[measuredGeneCounter] = arrayCGHTruth[g + offset][i];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];
				
				individualArrayCGHLabelProfiles[i*23 + chr] = new int[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					individualArrayCGHLabelProfiles[i*23 + chr][k] = truthArrayCGH[k];
			}
		}
		
		return individualArrayCGHLabelProfiles;
	}
	
	/**
	 * Loads a prediction file and reshapes column i into per-chromosome profiles aligned with
	 * getGeneExSample, using the same measured-gene filter as the validation getters.
	 */
	public int[][] getMethodPredictionsForGeneExSample(String file) throws Exception {
		int[][] methodPredictions = loadMethodPredictions(file);
		
		int[] predictions = new int[numberOfGenes];
		
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		
		int[][] individualProfiles = new int[N*23][];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i+M]) {
						predictions[measuredGeneCounter] = methodPredictions[g + offset][i];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];
				
				individualProfiles[i*23 + chr] = new int[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					individualProfiles[i*23 + chr][k] = predictions[k];
			}
		}
		
		return individualProfiles;
	}
	
	/**
	 * Expression counterpart of getACGHSample(int[]): values come from data index i+M, and
	 * distance classes are assigned as there. It has the same need for at least one measured gene
	 * per chromosome and profile.
	 */
	public Sample_2 getGeneExSample(int[] distanceThresholds) throws Exception {
		int DistanceClasses = distanceThresholds.length + 1;

        String [] tcAlphabet = new String [DistanceClasses];
		for (int i = 0; i < DistanceClasses; i++) tcAlphabet[i] = i + "";
		
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		double[] logRatioProfile = new double[numberOfGenes];
		int[] transitionClassSequence = new int[numberOfGenes];
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		
		Sequence[] logRatioSequences = new Sequence[N*23];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i+M]) {
						logRatioProfile[measuredGeneCounter] = data[g + offset][i+M];
						transitionClassSequence[measuredGeneCounter] = chromosomalLocations[g + offset];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];

				double[] finalLogRatioProfile = new double[measuredGeneCounter];
				byte[] finalTransitionClassSequence = new byte[measuredGeneCounter-1];
				for (int k = 0; k < measuredGeneCounter; k++) {
					finalLogRatioProfile[k] = logRatioProfile[k];
					
					if (k>0) {
						finalTransitionClassSequence[k-1] = 0;
						for (int j = 0; j < DistanceClasses-1; j++) {
							if ((transitionClassSequence[k]-transitionClassSequence[k-1]) < distanceThresholds[j]) {
								finalTransitionClassSequence[k-1] = (byte) (DistanceClasses - j - 1);
								break;
							}
						}
					}
				}
				
				logRatioSequences[i*23 + chr] = new EmissionSequenceInhomogeneous(new ArbitrarySequence(alphabet,finalLogRatioProfile), new ByteSequence(new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(tcAlphabet, true))),finalTransitionClassSequence));
			}
		}
		
		return new Sample_2(logRatioSequences);
	}
	
	public int[] getChromosomalLocationsForGeneExData(int patientNumber, int chromosome) {
		// Shifts the zero-based expression profile number past the 41 acghCol columns; passing 0
		// reads data index 41.
		patientNumber += (acghCol[1] - acghCol[0] + 1);
		
		int[] locations = new int[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		int measuredGeneCounter = 0;
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g + offset][patientNumber]) {
				locations[measuredGeneCounter] = chromosomalLocations[g + offset];
				measuredGeneCounter++;
			}
		}

		int[] finalLocations = new int[measuredGeneCounter];
		for (int k = 0; k < measuredGeneCounter; k++)
			finalLocations[k] = locations[k];

		return finalLocations;
	}
	
	/**
	 * Locations of measured genes for every expression profile and chromosome, indexed
	 * profile*23+chromosome like getGeneExSample.
	 */
	public int[][] getChromosomalLocationsForGeneExData() throws Exception {
		int[] chromosomalLocationSequence = new int[numberOfGenes];
		int M = acghCol[1] - acghCol[0] + 1;
		int N = geneExCol[1] - geneExCol[0] + 1;
		
		int[][] chromosomalLocationSequences = new int[N*23][];
		
		for (int i = 0; i < N; i++) {
			int offset = 0;
			for (int chr = 0; chr < 23; chr++) {
				int measuredGeneCounter = 0;
				for (int g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][i+M]) {
						chromosomalLocationSequence[measuredGeneCounter] = chromosomalLocations[g + offset];
						measuredGeneCounter++;
					}
				}
				offset+=genesPerChromosome[chr];

				int[] finalChromosomalLocationSequence = new int[measuredGeneCounter];
				for (int k = 0; k < measuredGeneCounter; k++)
					finalChromosomalLocationSequence[k] = chromosomalLocationSequence[k];
				
				chromosomalLocationSequences[i*23 + chr] = finalChromosomalLocationSequence.clone();
			}
		}
		
		return chromosomalLocationSequences;
	}
	
	/**
	 * Gene names of measured genes for one expression profile and chromosome, aligned with that
	 * sequence.
	 */
	public String[] getGeneNamesForGeneExData(int patientNumber, int chromosome) {
		patientNumber += (acghCol[1] - acghCol[0] + 1);
		
		String[] names = new String[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		int measuredGeneCounter = 0;
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g + offset][patientNumber]) {
				names[measuredGeneCounter] = geneNames[g + offset];
				measuredGeneCounter++;
			}
		}

		String[] finalNames = new String[measuredGeneCounter];
		for (int k = 0; k < measuredGeneCounter; k++)
			finalNames[k] = names[k];

		return finalNames;
	}
	
	/**
	 * Gene IDs of measured genes for one expression profile and chromosome, aligned with that
	 * sequence.
	 */
	public String[] getGeneIDsForGeneExData(int patientNumber, int chromosome) {
		patientNumber += (acghCol[1] - acghCol[0] + 1);
		
		String[] names = new String[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		int measuredGeneCounter = 0;
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g + offset][patientNumber]) {
				names[measuredGeneCounter] = geneIDs[g + offset];
				measuredGeneCounter++;
			}
		}

		String[] finalNames = new String[measuredGeneCounter];
		for (int k = 0; k < measuredGeneCounter; k++)
			finalNames[k] = names[k];

		return finalNames;
	}
	
	/**
	 * Returns positions within the chromosome, not global row indices. If genes 0, 2 and 3 of the
	 * chromosome are measured, the result is {0, 2, 3}.
	 */
	public int[] getGeneIDsPositionsForGeneExData(int patientNumber, int chromosome) {
		patientNumber += (acghCol[1] - acghCol[0] + 1);
		
		int[] positions = new int[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		int measuredGeneCounter = 0;
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			if (dataMeasured[g + offset][patientNumber]) {
				positions[measuredGeneCounter] = g;
				measuredGeneCounter++;
			}
		}

		int[] finalPositions = new int[measuredGeneCounter];
		for (int k = 0; k < measuredGeneCounter; k++)
			finalPositions[k] = positions[k];

		return finalPositions;
	}

	
	/**
	 * All gene IDs of one chromosome slot, unfiltered and in file order.
	 */
	public String[] getCompleteGeneIDsForChromosome(int chromosome) {
		String[] names = new String[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			names[g] = geneIDs[g + offset];
		}

		return names;
	}
	
	/**
	 * Returns the instance's own array, so changes made by a caller alter the loaded IDs; unused
	 * trailing slots are null.
	 */
	public String[] getCompleteGeneIDs() {
		return geneIDs;
	}
	
	/**
	 * All gene names of one chromosome slot, unfiltered and in file order.
	 */
	public String[] getCompleteGeneNamesForChromosome(int chromosome) {
		String[] names = new String[genesPerChromosome[chromosome]];
		
		int offset = 0;
		for (int i = 0; i < chromosome; i++)
			offset+=genesPerChromosome[i];
		
		for (int g = 0; g < genesPerChromosome[chromosome]; g++) {
			names[g] = geneNames[g + offset];
		}

		return names;
	}
	
	/**
	 * Counts every gene row of the slot, measured or not; slot 22 is chromosome X.
	 */
	public int getTotalNumberOfGenesForChromosome(int chromosome) {
		return genesPerChromosome[chromosome];
	}
	
	
}
