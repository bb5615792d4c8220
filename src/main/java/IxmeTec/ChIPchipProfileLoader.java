/*
 * Reads five tab-separated profile files and keeps, for each file, parallel arrays of id, start,
 * end, strand, gene name and log-ratio. Only rows whose log-ratio field is not the text "null" are
 * kept. The constructor calls extract once per file in order, so every array is filled before any
 * getter runs. getProfiles wraps each file's log-ratios as one sequence of a Sample_2, and
 * getProfilesForStrandModeling adds a 0/1 flag per adjacent pair, built from strands, positions
 * and neighbour flags. Getters return the stored arrays themselves, so a caller's changes show in
 * later calls.
 */
package IxmeTec;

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
import java.util.ArrayList;

/**
 * extracts a {@link Sample_2} with log-ratio sequences from ChIP-on-chip profiles
 * stored in tab-separated files, one file per chromosome.
 *
 */
public class ChIPchipProfileLoader {

	/**
	 * Order here fixes the profile index used by every per-file array, getter argument and
	 * sequence position in the returned samples.
	 */
	protected static String[] profileNames = new String[] { "1.txt", "2.txt", "3.txt", "4.txt", "5.txt" };
	protected static int numberOfProfiles = profileNames.length;

	/**
	 * Zero-based field positions after splitting a row at tabs; each data row needs at least six
	 * fields, or reading the log-ratio field throws.
	 */
	private static int idColumn = 0;
	private static int startColumn = 1;
	private static int endColumn = 2;
	private static int strandColumn = 3;
	private static int geneColumn = 4;
	private static int logRatioColumn = 5;
	/**
	 * Log-ratio text that marks a row as missing; the match is exact and case-sensitive.
	 */
	private static String isNotAvailable = "null";

	private String[][] id;
	private int[][] start;
	private int[][] end;
	private int[][] strand;
	private String[][] gene;
	private double[][] logRatios;
	/**
	 * For profile chr, entry i is true only when kept row i+1 came from the very next file line
	 * after kept row i; the last entry is always false.
	 */
	private boolean[][] isDirectNeighbor;

	public ChIPchipProfileLoader(String path) throws Exception {

		this.id = new String[numberOfProfiles][];
		this.start = new int[numberOfProfiles][];
		this.end = new int[numberOfProfiles][];
		this.strand = new int[numberOfProfiles][];
		this.gene = new String[numberOfProfiles][];
		this.logRatios = new double[numberOfProfiles][];
		this.isDirectNeighbor = new boolean[numberOfProfiles][];

		BufferedReader ChIPchipChromosomeFile = null;
		// Path and file name are joined with no separator, so path must end with one; a missing
		// file stops construction after its message is printed.
		for (int i = 0; i < numberOfProfiles; i++) {
			try {
				ChIPchipChromosomeFile = new BufferedReader(new FileReader(path + profileNames[i])); // load the import file

			} catch (FileNotFoundException e) {
				System.out.println("File: " + path + profileNames[i] + " not found!");
				throw e;
			}
			extract(i, ChIPchipChromosomeFile);
		}
	}

	/**
	 * Fills slot chr of every array from one file; the reader is closed in finally even when a
	 * parse error escapes.
	 */
	private void extract(int chr, BufferedReader ChIPchipChromosomeFile) throws IOException {

		ChIPchipChromosomeFile.readLine(); // read away the head of the file (first column names)

		ArrayList<String> id = new ArrayList<String>(1000);
		ArrayList<Integer> start = new ArrayList<Integer>(1000);
		ArrayList<Integer> end = new ArrayList<Integer>(1000);
		ArrayList<Integer> strand = new ArrayList<Integer>(1000);
		ArrayList<String> gene = new ArrayList<String>(1000);
		ArrayList<Double> logRatio = new ArrayList<Double>(1000);
		ArrayList<Boolean> isDirectNeighbor = new ArrayList<Boolean>(1000);

		String readedLine;
		String[] columns = null;
		int row = 0;
		int lastRow = 0;
		int N = 0;
		try {
		while ((readedLine = ChIPchipChromosomeFile.readLine()) != null) {

			columns = readedLine.split("\t");

			if (!columns[logRatioColumn].equals(isNotAvailable)) { // dont read in genes with no value

				id.add(columns[idColumn]);
				// A non-numeric start, end, strand or log-ratio field throws NumberFormatException
				// and aborts loading.
				start.add(Integer.parseInt(columns[startColumn]));
				end.add(Integer.parseInt(columns[endColumn]));
				strand.add(Integer.parseInt(columns[strandColumn]));
				gene.add(columns[geneColumn]);
				logRatio.add(Double.parseDouble(columns[logRatioColumn]));

				// The flag records whether this kept row directly follows the previous kept one;
				// row counts every data line, kept or not. The first entry compares against the
				// initial lastRow of 0 and is dropped later.
				if (lastRow + 1 == row) { // add if preceeding row has been read in
					isDirectNeighbor.add(true);
				} else
					isDirectNeighbor.add(false);
				lastRow = row;
				N++;
			}
			row++;
		}
		} finally {
		ChIPchipChromosomeFile.close();
		}

		this.id[chr] = new String[N];
		this.start[chr] = new int[N];
		this.end[chr] = new int[N];
		this.strand[chr] = new int[N];
		this.gene[chr] = new String[N];
		this.logRatios[chr] = new double[N];
		this.isDirectNeighbor[chr] = new boolean[N];

		for (int i = 0; i < N; i++) {
			this.id[chr][i] = id.get(i);
			this.start[chr][i] = start.get(i);
			this.end[chr][i] = end.get(i);
			this.strand[chr][i] = strand.get(i);
			this.gene[chr][i] = gene.get(i);
			this.logRatios[chr][i] = logRatio.get(i);
			// Flags shift one back so entry i describes row i and its successor. Example: kept
			// file rows 0, 1 and 3 give list [false, true, false] and stored [true, false, false].
			if (i < N - 1) {
				this.isDirectNeighbor[chr][i] = isDirectNeighbor.get(i + 1);
			} else
				this.isDirectNeighbor[chr][i] = false;
		}
	}

	public Sample_2 getProfiles() throws Exception {
		int N = numberOfProfiles;

		Sequence[] logRatioSequences = new Sequence[N];
		// The continuous alphabet spans the whole double range, so any parsed log-ratio fits.
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE,
				Double.MAX_VALUE)));

		for (int i = 0; i < N; i++) {
			// Sequence i of the sample belongs to profile i of profileNames.
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, this.logRatios[i]), 0);
		}

		return new Sample_2(logRatioSequences);
	}

	public Sample_2 getProfilesForDistanceModeling(int[] distanceThresholds) {// not implemented yet
		return null;
	}

	public Sample_2 getProfilesForStrandModeling() throws Exception {
		int N = numberOfProfiles;

		Sequence[] logRatioSequences = new Sequence[N];
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE,
				Double.MAX_VALUE)));

		for (int i = 0; i < N; i++) {
			int M = this.logRatios[i].length;
			// There is one flag per adjacent pair of kept rows, so each profile needs at least one
			// kept row.
			byte[] tc = new byte[M - 1];
			for (int t = 0; t < M - 1; t++) { // mark direct neighbours on strands -1 and 1 that lie closer than 9000 bp
				tc[t] = 0;
				// Example: row t on strand -1 starting at 1000 and row t+1 on strand 1 ending at
				// 8500 span 7500, which is under 9000, so tc[t] is 1.
				if (this.isDirectNeighbor[i][t] && this.strand[i][t] == -1 && this.strand[i][t + 1] == 1 && this.end[i][t + 1] - this.start[i][t] < 9000) {
					tc[t] = 1;
				}
			}
			// Log-ratios are paired with a byte sequence over the two symbols "0" and "1".
			logRatioSequences[i] = new EmissionSequenceInhomogeneous(new ArbitrarySequence(alphabet, this.logRatios[i]),
					new ByteSequence(new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[] { "0", "1" }, true))), tc));
		}

		return new Sample_2(logRatioSequences);
	}

	/**
	 * Each getter returns the stored array of one profile; chr must lie between 0 and
	 * numberOfProfiles - 1.
	 */
	public String[] getGeneIdentifiers(int chr) {
		return this.id[chr];
	}

	public int[] getStartPositions(int chr) {
		return this.start[chr];
	}

	public int[] getEndPositions(int chr) {
		return this.end[chr];
	}

	public String[] getGeneNames(int chr) {
		return this.gene[chr];
	}

	public boolean[] getIsDirectNeighbor(int chr) {
		return this.isDirectNeighbor[chr];
	}

	public int[] getStrandInformation(int chr) {
		return this.strand[chr];
	}

	public double[] getLogRatios(int chr) {
		return this.logRatios[chr];
	}

}
