package ObbeRel;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Loads Barley GFF-files containing array CGH data.
 */
public class Barley_GFF_Loader {

	// Data Fields

	private static int chromosomeColumn = 0;

	private static int startColumn = 3;

	private static int stopColumn = 4;

	private static int logRatioColumn = 5;

	private static int tileIDColumn = 8;

	/**
	 * The start position of each probe. First dimension: Chromosome. Second
	 * dimension: Start positions
	 */
	private int[][] startLocation;

	/**
	 * The stop position of each probe First dimension: Chromosome. Second
	 * dimension: Stop positions
	 */
	private int[][] stopLocation;

	/**
	 * The log ratios of each probe First dimension: Chromosome. Second
	 * dimension: Log ratios
	 */
	private double[][] logRatios;

	/**
	 * The ID of each probe First dimension: Chromosome. Second dimension: IDs
	 */
	private String[][] tileIDs;

	/**
	 * The number of chromosomes
	 */
	private int numberOfChromosomes = 13;

	/**
	 * The Chromosome labels
	 */
	private String[] chromosomes;

	private int totalNumberOfTiles = 1748870; // number of lines read from the file

	private boolean output = true;

	public Barley_GFF_Loader(String gffFile) throws Exception {

		startLocation = new int[numberOfChromosomes][];
		stopLocation = new int[numberOfChromosomes][];
		logRatios = new double[numberOfChromosomes][];
		tileIDs = new String[numberOfChromosomes][];
		chromosomes = new String[numberOfChromosomes];

		BufferedReader GFF_File = null;

		try {
			GFF_File = new BufferedReader(new FileReader(gffFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + gffFile + "' not found!");
			throw e;
		}

		extract(GFF_File);

	}

	public Barley_GFF_Loader(String gffFile, boolean output) throws Exception {

		startLocation = new int[numberOfChromosomes][];
		stopLocation = new int[numberOfChromosomes][];
		logRatios = new double[numberOfChromosomes][];
		tileIDs = new String[numberOfChromosomes][];
		chromosomes = new String[numberOfChromosomes];
		this.output = output;

		BufferedReader GFF_File = null;

		try {
			GFF_File = new BufferedReader(new FileReader(gffFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + gffFile + "' not found!");
			throw e;
		}

		extract(GFF_File);
	}

	/**
	 * Loads the file with the given number of chromosomes; room is kept for
	 * at least the default number of chromosome blocks.
	 */
	public Barley_GFF_Loader(String gffFile, int numberOfChromosomes)
			throws Exception {
		int blocks = Math.max(numberOfChromosomes, this.numberOfChromosomes);
		this.numberOfChromosomes = numberOfChromosomes;
		startLocation = new int[blocks][];
		stopLocation = new int[blocks][];
		logRatios = new double[blocks][];
		tileIDs = new String[blocks][];
		chromosomes = new String[numberOfChromosomes];
		extract(new BufferedReader(new FileReader(gffFile)));
	}

	private void extract(BufferedReader GFF_File) throws IOException {
		// Declare ArrayLists
		ArrayList<Integer> start_loc = new ArrayList<Integer>(1000);
		ArrayList<Integer> stop_loc = new ArrayList<Integer>(1000);
		ArrayList<Double> logRatio = new ArrayList<Double>(1000);
		ArrayList<String> tile_id = new ArrayList<String>(1000);
		ArrayList<String> chr_id = new ArrayList<String>(100);
		// Utility fields
		String[] columns = null;
		int counter = 0;
		int chr = 0;
		int rowCounter = 0;
		// Read-in first line
		try {
			String readedLine = GFF_File.readLine();
			columns = readedLine.split("\t");
			String previousChr = columns[chromosomeColumn].toLowerCase();
			chr_id.add(columns[chromosomeColumn]);
			rowCounter++;
			do {
				columns = readedLine.split("\t");

				String currentChr = columns[chromosomeColumn];
				if (!currentChr.equalsIgnoreCase(previousChr)) {
					// New Chromosome was detected
					chr_id.add(currentChr);
					if (output) {
						System.out.println("Statistic: " + chr + "\t" + counter);
					}
					startLocation[chr] = new int[counter];
					stopLocation[chr] = new int[counter];
					logRatios[chr] = new double[counter];
					tileIDs[chr] = new String[counter];
					for (int i = 0; i < counter; i++) {
						startLocation[chr][i] = start_loc.get(i);
						stopLocation[chr][i] = stop_loc.get(i);
						logRatios[chr][i] = logRatio.get(i);
						tileIDs[chr][i] = tile_id.get(i);
					}
					counter = 0;
					start_loc = new ArrayList<Integer>(1000);
					stop_loc = new ArrayList<Integer>(1000);
					logRatio = new ArrayList<Double>(1000);
					tile_id = new ArrayList<String>(1000);
					chr++;
				}

				start_loc.add(Integer.parseInt(columns[startColumn]));
				stop_loc.add(Integer.parseInt(columns[stopColumn]));
				logRatio.add(Double.parseDouble(columns[logRatioColumn]));
				String[] split = columns[tileIDColumn].split(";");
				tile_id.add(split[0]);

				previousChr = currentChr;
				counter++;
				readedLine = GFF_File.readLine();
				rowCounter++;
			} while (readedLine != null && rowCounter <= totalNumberOfTiles);
			if (output) {
				System.out.println("Statistic: " + chr + "\t" + counter);
			}
			// Copy data for last chromosome
			startLocation[chr] = new int[counter];
			stopLocation[chr] = new int[counter];
			logRatios[chr] = new double[counter];
			tileIDs[chr] = new String[counter];
			for (int i = 0; i < counter; i++) {
				startLocation[chr][i] = start_loc.get(i);
				stopLocation[chr][i] = stop_loc.get(i);
				logRatios[chr][i] = logRatio.get(i);
				tileIDs[chr][i] = tile_id.get(i);
			}

			// Assign chromosome labels
			for (int i = 0; i < numberOfChromosomes; i++) {
				chromosomes[i] = chr_id.get(i);
			}

		} finally {
			// Close File
			GFF_File.close();
		}
	}

	public String[] getChrLabels() {
		return chromosomes;
	}

	/*
	 * Returns a new Profile object of the intensity ratio logarithms.
	 * @return See above.
	 */
	public Sample_2 getProfiles() throws Exception {
		int i;
		int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];
		AlphabetContainer alphabet = new AlphabetContainer(
				new ContinuousAlphabet(
						new ContinuousAlphabet.ContinuousAlphabetParameterSet(
								-Double.MAX_VALUE, Double.MAX_VALUE)));
		for (i = 0; i < N; i++) {
			logRatioSequences[i] = new EmissionSequenceHomogeneous(
					new ArbitrarySequence(alphabet, logRatios[i]), 0);
		}
		return new Sample_2(logRatioSequences);
	}

	/**
	 * Returns profiles whose log ratios are randomly permuted within each
	 * chromosome.
	 */
	public Sample_2 getPermutedProfiles() throws Exception {
		int i;
		int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];
		AlphabetContainer alphabet = new AlphabetContainer(
				new ContinuousAlphabet(
						new ContinuousAlphabet.ContinuousAlphabetParameterSet(
								-Double.MAX_VALUE, Double.MAX_VALUE)));
		double[][] permutedLogRatios = permuteLogRatioProfiles(logRatios);
		for (i = 0; i < N; i++) {
			logRatioSequences[i] = new EmissionSequenceHomogeneous(
					new ArbitrarySequence(alphabet, permutedLogRatios[i]), 0);
		}
		return new Sample_2(logRatioSequences);
	}

	/**
	 * Returns a copy of the log ratios, randomly permuted within each
	 * chromosome.
	 */
	private double[][] permuteLogRatioProfiles(double[][] logRatios) {
		int N = this.numberOfChromosomes;
		int i, l;
		int L, change;
		double[][] permutedLogRatios = new double[N][];
		double dummy;
		Random randomGenerator = new Random();
		for (i = 0; i < N; i++) {
			L = logRatios[i].length;

			permutedLogRatios[i] = new double[L];

			// Memory for permuted logRatios inits with values from the current
			// chromosome
			for (l = 0; l < L; l++) {
				permutedLogRatios[i][l] = logRatios[i][l];
			}

			// Permutation: Swap current logRatio with a randomly selected one
			// from
			// the given profile.
			for (l = 0; l < L; l++) {
				change = l + randomGenerator.nextInt(L - l);
				dummy = permutedLogRatios[i][l];
				permutedLogRatios[i][l] = permutedLogRatios[i][change];
				permutedLogRatios[i][change] = dummy;
			}
		}
		return permutedLogRatios;
	}

	public Sample_2 getProfilesForDistanceModeling(int[] distanceThresholds) {
		return null;

	}

	public Sample_2 getProfilesForStrandModeling() throws Exception {
		return null;
	}

	public int[] getProbeLocations(int chr) {
		return startLocation[chr];
	}

	/**
	 * Returns the unique positions of the tiles of all chromosomes.
	 * 
	 * @return See above.
	 */
	public ArrayList<String> getTileIdentifiers() {
		ArrayList<String> res = new ArrayList<String>(10000);
		int c, t;
		int T;
		for (c = 0; c < numberOfChromosomes; c++) {
			T = startLocation[c].length;
			for (t = 0; t < T; t++) {
				res.add(chromosomes[c] + "_" + startLocation[c][t]);
			}
		}
		return res;
	}

	public int[][] getProbeStartLocations() {
		return this.startLocation;
	}

	public int[][] getProbeStopLocations() {
		return this.stopLocation;
	}

	public String[][] getProbeIdentifiers() {
		return this.tileIDs;
	}

	public double[] getLogRatios(int chr) {
		return logRatios[chr];
	}

	/**
	 * Returns the inverse Gamma-distribution shape parameter.
	 * 
	 * @return The shape parameter.
	 */
	public double getShapeOfInvertedGamma() {
		double shape = 0.0;
		for (int i = 0; i < this.numberOfChromosomes; i++)
			shape += (double) this.logRatios[i].length;
		shape /= 2.0;
		return shape;
	}

	/**
	 * Returns the inverse Gamma-distribution scale parameter.
	 * 
	 * @return The scale parameter
	 */
	public double getScaleOfInvertedGamma() {
		// sampleMean holds the sample mean over all measurements.
		double sampleMean = 0.0;
		double numberOfMeasurements = 0.0;
		for (int i = 0; i < this.numberOfChromosomes; i++) {
			int L = logRatios[i].length;
			numberOfMeasurements += (double) L;
			for (int j = 0; j < L; j++) {
				sampleMean += this.logRatios[i][j];
			}
		}
		sampleMean /= numberOfMeasurements;

		// Sum of squared deviations from the sample mean.
		double biasedSampleVariance = 0.0;
		for (int i = 0; i < this.numberOfChromosomes; i++) {
			int L = logRatios[i].length;
			for (int j = 0; j < L; j++)
				biasedSampleVariance += Math.pow((logRatios[i][j] - sampleMean),
						2.0);
		}
		double scale = biasedSampleVariance / 2.0;
		return scale;
	}

}
