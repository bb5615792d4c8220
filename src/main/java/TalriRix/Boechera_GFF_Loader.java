/*
 * Loads a tab-separated GFF file of tiled probes into per-chromosome arrays of start positions,
 * stop positions, log ratios and tile IDs, then offers them as library sample sequences or raw
 * arrays. Each constructor sizes the four outer arrays and hands a reader to extract, which fills
 * them one block at a time. A block is a run of consecutive rows whose first column matches,
 * ignoring case. getProfiles and getPermutedProfiles turn each block's log ratios into one
 * sequence. The two inverted-gamma getters pool every block to give the prior settings.
 */
package TalriRix;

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
import java.util.Arrays;
import java.util.Random;

public class Boechera_GFF_Loader {

	/**
	 * Zero-based column indexes into each tab-split row.
	 */
	private static int	chromosomeColumn 	= 0;
	private static int	startColumn 		= 3;
	private static int	stopColumn 			= 4;
	private static int	logRatioColumn 		= 5;
	private static int	tileIDColumn 		= 8;
	
	private int[][] 			startLocation;
	private int[][] 			stopLocation;
	private double[][] 			logRatios;
	private String[][]			tileIDs;
	private int 				numberOfChromosomes = 2;
	/**
	 * Caps how many rows extract reads, counting the first row; more rows after that are ignored.
	 */
	private int					totalNumberOfTiles	= 719345;
	private boolean 			output				= true;
	
	
	public Boechera_GFF_Loader(String gffFile) throws Exception {
		
		this.startLocation		= new int[numberOfChromosomes][];
		this.stopLocation		= new int[numberOfChromosomes][];
		this.logRatios			= new double[numberOfChromosomes][];
		this.tileIDs			= new String[numberOfChromosomes][];
		BufferedReader GFF_File = null;
				
		
		try {
			GFF_File = new BufferedReader( new FileReader( gffFile ) );
		} catch (FileNotFoundException e) {
			System.out.println( "File: '"+gffFile+"' not found!" );
			throw e;
		}
		
		this.extract( GFF_File );
		
	}


	public Boechera_GFF_Loader(String gffFile, boolean output) throws Exception {
		
		this.startLocation		= new int[numberOfChromosomes][];
		this.stopLocation		= new int[numberOfChromosomes][];
		this.logRatios			= new double[numberOfChromosomes][];
		this.tileIDs			= new String[numberOfChromosomes][];
		
		this.output				= output;
		BufferedReader GFF_File = null;
				
		
		try {
			GFF_File = new BufferedReader( new FileReader( gffFile ) );
		} catch (FileNotFoundException e) {
			System.out.println( "File: '"+gffFile+"' not found!" );
			throw e;
		}
		
		this.extract( GFF_File );
		
	}
	
	
	/**
	 * The outer arrays get at least two slots, but numberOfChromosomes is then set back to the
	 * caller's value. Later loops visit exactly that many blocks, even if extract grew the count.
	 * A missing file is not caught here, and extract closes the reader.
	 */
	public Boechera_GFF_Loader(String gffFile, int numberOfChromosomes) throws Exception {
		
		this.numberOfChromosomes = Math.max( numberOfChromosomes, this.numberOfChromosomes );
		this.startLocation		= new int[this.numberOfChromosomes][];
		this.stopLocation		= new int[this.numberOfChromosomes][];
		this.logRatios			= new double[this.numberOfChromosomes][];
		this.tileIDs			= new String[this.numberOfChromosomes][];
		this.extract( new BufferedReader( new FileReader( gffFile ) ) );
		this.numberOfChromosomes = numberOfChromosomes;

	}
	
	
	/**
	 * Collects rows in lists until the chromosome column changes, then copies them into fixed-size
	 * arrays at index chr. A chromosome that shows up in two separate runs gets two blocks. The
	 * file must have at least one line, because the first row is split before any null check.
	 */
	private void extract(BufferedReader GFF_File) throws IOException {
		
		ArrayList<Integer>		start_loc = new ArrayList<Integer>(1000);
		ArrayList<Integer>		stop_loc = new ArrayList<Integer>(1000);
		ArrayList<Double>		logRatio = new ArrayList<Double>(1000);
		ArrayList<String>		tile_id = new ArrayList<String>(1000);
		
		String[] columns		= null;
		int counter 			= 0;

		String previousChr;
		String currentChr;
		int chr = 0;


		try {
		// read first line
		int rowCounter = 0;
		String readedLine = GFF_File.readLine();
		columns = readedLine.split("\t");
		// Lower-casing does not change the result, since the comparison below ignores case.
		previousChr = columns[chromosomeColumn].toLowerCase();
		rowCounter++;
		
		// read all lines from GFF File
		do {
			
			
			columns = readedLine.split("\t");
			currentChr = columns[chromosomeColumn];
		
			if ( !currentChr.equalsIgnoreCase(previousChr) ) {
				
				if ( output ) {
					System.out.println( "Statistic: "+chr+"\t"+counter ); // for statistic calculation:
				}

				this.startLocation[chr] 	= new int[counter];
				this.stopLocation[chr] 		= new int[counter];
				this.logRatios[chr] 		= new double[counter];
				this.tileIDs[chr]			= new String[counter];
				
				for ( int i=0; i<counter; i++ ) {
					this.startLocation[chr][i]		= start_loc.get(i);
					this.stopLocation[chr][i]		= stop_loc.get(i);
					this.logRatios[chr][i]			= logRatio.get(i);
					this.tileIDs[chr][i]			= tile_id.get(i);
				}
				
				counter = 0;
				start_loc = new ArrayList<Integer>(1000);
				stop_loc = new ArrayList<Integer>(1000);
				logRatio = new ArrayList<Double>(1000);
				tile_id = new ArrayList<String>(1000);
				
				chr++;
				// The outer arrays grow one slot at a time once chr passes their length, so a
				// fourth block turns length 3 into 4.
				if ( chr == this.startLocation.length ) {	// make room for a further chromosome block
					this.numberOfChromosomes 	= chr+1;
					this.startLocation 			= Arrays.copyOf( this.startLocation, chr+1 );
					this.stopLocation 			= Arrays.copyOf( this.stopLocation, chr+1 );
					this.logRatios 				= Arrays.copyOf( this.logRatios, chr+1 );
					this.tileIDs				= Arrays.copyOf( this.tileIDs, chr+1 );
				}
	
			} 
			
				// The current row is added after a possible flush, so the first row of a new
				// chromosome starts the new block.
				start_loc.add( Integer.parseInt( columns[startColumn] ) );
				stop_loc.add( Integer.parseInt( columns[stopColumn] ) );
				logRatio.add( Double.parseDouble( columns[logRatioColumn] ) );
				// Keeps only the part of the ninth column before the first ';'.
				tile_id.add( columns[tileIDColumn].split(";")[0] );
			
			previousChr = currentChr;
			counter++;
			
			readedLine = GFF_File.readLine();
			rowCounter++;
			
		} while (readedLine != null && rowCounter<=totalNumberOfTiles);

		if ( output ) {
			System.out.println( "Statistic: "+chr+"\t"+counter ); // for statistic calculation:
		}

		// Flushes the last block, which the change test inside the loop never reaches.
		this.startLocation[chr] 	= new int[counter];
		this.stopLocation[chr] 		= new int[counter];
		this.logRatios[chr] 		= new double[counter];
		this.tileIDs[chr]			= new String[counter];
		
		for ( int i=0; i<counter; i++ ) {
			this.startLocation[chr][i]		= start_loc.get(i);
			this.stopLocation[chr][i]		= stop_loc.get(i);
			this.logRatios[chr][i]			= logRatio.get(i);
			this.tileIDs[chr][i]			= tile_id.get(i);
		}
		
		
		} finally {
			GFF_File.close();
		}
		
	}
	
	
	public Sample_2 getProfiles() throws Exception {
		int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];

		// The alphabet spans every finite double, so any parsed log ratio is a valid symbol.
		AlphabetContainer  alphabet = new AlphabetContainer( new ContinuousAlphabet( new ContinuousAlphabet.ContinuousAlphabetParameterSet( -Double.MAX_VALUE, Double.MAX_VALUE ) ) );
		
		for (int i=0; i<N; i++){
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, this.logRatios[i]), 0);
		}

		return new Sample_2(logRatioSequences);
	}
	
	
	public Sample_2 getPermutedProfiles() throws Exception {
		int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];

		AlphabetContainer  alphabet = new AlphabetContainer( new ContinuousAlphabet( new ContinuousAlphabet.ContinuousAlphabetParameterSet( -Double.MAX_VALUE, Double.MAX_VALUE ) ) );
		
		double[][] permutedLogRatios = this.permuteLogRatioProfiles(this.logRatios);
				
		for (int i=0; i<N; i++){
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, permutedLogRatios[i]), 0);
		}

		return new Sample_2(logRatioSequences);
	}

	
	/**
	 * Shuffles each block separately in place, using the inside-out Fisher–Yates swap of position
	 * l with a random index in [0, l]. The copy made first leaves the stored log ratios untouched.
	 * Random is unseeded, so each call gives a different order.
	 */
	private double[][] permuteLogRatioProfiles(double[][] logRatios) {
		int N = this.numberOfChromosomes;

		double[][] permutedLogRatios = new double[N][];
		Random randomGenerator = new Random();
		
		for ( int i=0; i<N; i++ ) {
			int L = logRatios[i].length;

			// initialize permuted sequence
			permutedLogRatios[i] = new double[L];
			for ( int l=0; l<L; l++ ) {
				permutedLogRatios[i][l] = logRatios[i][l];
			}
			
			// substitute each element of the traces with a permuted element in the same trace
			for ( int l=0; l<L; l++ ) {
				int change = randomGenerator.nextInt(l+1);
				
				double dummy = permutedLogRatios[i][l];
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

	
	/**
	 * Returns the stored array itself, so any change a caller makes alters this loader's data.
	 */
	public int[] getProbeLocations(int chr) {
		
		return this.startLocation[chr];
		
	}

	
	public ArrayList<String> getTileIdentifiers() {
		ArrayList<String> res = new ArrayList<String>(10000);
		// Labels are picked by block index, so there can be at most seven blocks. Block 0 with
		// start 1234 gives "chr1_1234".
		String[] chrLabels = new String[] {"chr1_", "chr2_", "chr3_", "chr4_", "chr5_", "chrC_", "chrM_"};
		
		for (int c=0; c<this.numberOfChromosomes; c++) {
			
			int T = this.startLocation[c].length;
			
			for (int t=0; t<T; t++) {
				
				res.add(chrLabels[c]+this.startLocation[c][t]);
				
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
		return this.logRatios[chr];
	}

	
	/**
	 * Half the pooled number of log ratios; blocks with 3 and 5 values give 4.0.
	 */
	public double getShapeOfInvertedGamma() {
		double shape = 0;
		
		for (int i=0; i<this.numberOfChromosomes; i++) {
			
			shape += (double)this.logRatios[i].length;
			
		}
		
		shape /= 2.0;
		
		return shape;
	}


	/**
	 * Sums squared deviations from the pooled mean over all blocks and halves the total without
	 * dividing by the count. Values 1 and 3 give mean 2, a sum of 2 and a scale of 1.0. With no
	 * values at all the mean becomes NaN.
	 */
	public double getScaleOfInvertedGamma() {
		double sampleMean = 0.0;
		double numberOfMeasurements = 0.0;
		
		for (int i=0; i<this.numberOfChromosomes; i++) {
			
			int L = this.logRatios[i].length;
			numberOfMeasurements += (double)L;
			
			for (int j=0; j<L; j++) {
				
				sampleMean += this.logRatios[i][j];
			
			}
		}
		
		sampleMean /= numberOfMeasurements;
		
		
		double biasedSampleVariance = 0.0;
		
		for (int i=0; i<this.numberOfChromosomes; i++) {
			
			int L = this.logRatios[i].length;
						
			for (int j=0; j<L; j++) {
				
				biasedSampleVariance += Math.pow(this.logRatios[i][j] - sampleMean, 2.0);
			
			}
		}

		double scale = biasedSampleVariance / 2;
		
		return scale;
	}
	
}
