/*
 * Reads a tab-separated table and serves its values and probe positions per profile and
 * chromosome. The header names one profile per column from the fourth on, and each row carries a
 * chromosome name, start, stop and one value per profile, with "NA" for unmeasured entries. The
 * constructor reads the file twice: the first pass counts rows and numbers chromosomes in order of
 * first appearance, then loadProfiles fills the per-row arrays. Every later getter finds a
 * chromosome by summing probesPerChromosome over earlier chromosomes, so each chromosome's rows
 * must form one contiguous block in the file. The sample getters and the location getters drop
 * unmeasured entries the same way, so their outputs line up element by element.
 */
package LannoVo;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class DataLoader {

	
	/* fields concerning data set */
	private static final int chrCol = 0;
	private static final int startCol = 1;
	private static final int stopCol = 2;
	/**
	 * Columns before this index are chromosome, start and stop; every later column is one profile.
	 */
	private static final int firstProfileCol = 3;
	/**
	 * Exclusive end of the profile columns, equal to the number of header fields.
	 */
	private int lastProfileCol;
	private int numberOfProfiles;
	private String[] profileName;
	private int numberOfProbes;
	private int[] startLoc;
	private int[] stopLoc;
	private String[] chromosomeNames;
	/**
	 * One row per probe in file order; columns 0..numberOfProfiles-1 hold profile values and the
	 * extra last column holds the mean of the row's measured values. Unmeasured entries stay 0.0.
	 */
	private double[][] data;
	/**
	 * False where the file had NA; every per-profile getter checks this to skip entries.
	 */
	private boolean[][] dataMeasured;
	private int numberOfChromosomes;
	/**
	 * Maps a chromosome name to its index in chromosomeNames and probesPerChromosome, assigned in
	 * order of first appearance.
	 */
	private HashMap<String, Integer> chrIdentifiers;
	/**
	 * Row counts per chromosome; the sum over earlier chromosomes gives the first row of a
	 * chromosome in data.
	 */
	private int[] probesPerChromosome;
	private String dataFile;
	
	
	private static final String dataLoaderInfo =
		"------------------------\n"+
		"------ DataLoader ------\n" +
		"------------------------";
	
	
	/* constructor */
	public DataLoader( String dataFile, boolean statistic ) throws Exception {
		
		// Kept as the name of the sample built by getSample().
		this.dataFile = dataFile;
		
		BufferedReader loader = null;
		
		try {
			loader = new BufferedReader( new FileReader( dataFile ) );
		} catch( FileNotFoundException e ) {
			// A missing file ends the whole program here, so the constructor never returns without
			// data. An empty file instead makes readLine return null and the split below throw a
			// NullPointerException.
			System.out.println( "Data set file '" + dataFile + "' not found!" );
			System.exit(1);
		}
		
		/* read first line and identify number of profiles */
		String[] headline = loader.readLine().split("\t");
		int x = headline.length;
		
		// A header with 5 fields gives lastProfileCol 5 and two profiles, named by fields 3 and 4.
		lastProfileCol = x;
		numberOfProfiles = lastProfileCol - firstProfileCol;
		profileName = new String[numberOfProfiles];
		for( int i = firstProfileCol; i < lastProfileCol; i++ ) {
			profileName[i-firstProfileCol] = headline[i];
		}

		/* read the remaining lines to count probes and identify the chromosomes */
		int rowCounter = 0;
		// Holds at most 1000 distinct chromosome names; it is trimmed to the real count after the
		// first pass.
		chromosomeNames = new String[ 1000 ];
		// 23 is only the initial capacity; the map grows as needed.
		chrIdentifiers = new HashMap< String, Integer >( 23 );
		int chrID = 0;
		
		String line;
		while( ( line = loader.readLine() ) != null ) {
			String curChr = line.split("\t")[0];
			if( !chrIdentifiers.containsKey(curChr) ) {
				// A new name takes the next free id, so ids follow the order in which chromosomes
				// first appear.
				chrIdentifiers.put(curChr, new Integer(chrID));
				chromosomeNames[chrID] = curChr;
				chrID++;
			}
			rowCounter++;
		} // =====
		
		/* set chromosome counter, adjust arrays to fit to the distinct chromosomes */
		numberOfProbes = rowCounter;
		numberOfChromosomes = chrID;
		// Trims chromosomeNames so its length equals numberOfChromosomes.
		String[] dummy = new String[ numberOfChromosomes ];
		for( int i=0; i < numberOfChromosomes; i++ ) {
			dummy[i] = chromosomeNames[i];
		} // =====
		chromosomeNames = dummy;
		
		/* read the rest */
		startLoc = new int[ numberOfProbes ];
		stopLoc = new int[ numberOfProbes ];
		// One extra column per row for the mean of its measured values.
		data = new double[ numberOfProbes ][ numberOfProfiles+1 ];
		dataMeasured = new boolean[ numberOfProbes ][ numberOfProfiles ];
		probesPerChromosome = new int[ numberOfChromosomes ];
		
		loader.close();
		
		try {
			// Reopened because the first pass consumed the reader; the arrays above must already
			// be sized before loadProfiles fills them.
			loader = new BufferedReader( new FileReader( dataFile ) );
		} catch( FileNotFoundException e ) {
			System.out.println( "Data set file '" + dataFile + "' not found!" );
			System.exit(1);
		}
		
		/* skip headline */
		line = loader.readLine();
		
		try {
			loadProfiles( loader, statistic );
		} finally {
			loader.close();
		}
		
		
		
	}
	
	/**
	 * Second pass over the data rows. It fills start and stop, values, measured flags and the
	 * per-row mean, and counts rows per chromosome. A row with fewer fields than the header throws
	 * ArrayIndexOutOfBoundsException, and a value that is neither NA nor a number throws
	 * NumberFormatException.
	 */
	private void loadProfiles( BufferedReader loader, boolean statistic ) throws Exception {
		
		String[] columns = null;
		
		int row = 0;
		String readedLine;
		while( ( readedLine = loader.readLine() ) != null ) {
			
			columns = readedLine.split("\t");
			
			startLoc[row] = Integer.parseInt( columns[startCol] );
			stopLoc[row] = Integer.parseInt( columns[stopCol] );
			double meanLogRatio = 0.0;
			int measuredColCounter = 0;
			
			for( int i=firstProfileCol; i < lastProfileCol; i++ ) {
				// Only the exact string NA marks an unmeasured entry.
				if( !( columns[i].equals("NA") ) ) {
					dataMeasured[row][i-firstProfileCol] = true;
					data[row][i-firstProfileCol] = Double.parseDouble( columns[i] );
					meanLogRatio += data[row][i-firstProfileCol];
					measuredColCounter++;
				}
			}
			
			// Rows with every value NA keep mean 0.0 and skip the division by zero. Values 1.0,
			// NA, 3.0 give mean 2.0 over two measured columns.
			if( measuredColCounter > 0 ) {
				data[row][numberOfProfiles] = meanLogRatio / measuredColCounter;
			}
			
			// Counts only; the row's position in data is not checked against its chromosome here.
			probesPerChromosome[chrIdentifiers.get(columns[0]).intValue()]++;
			
			row++;
			
		}
		
		// Prints the chromosome index, not its name, next to its probe count.
		if( statistic ) {
			
			int total = 0;
			
			System.out.println( dataLoaderInfo );
			System.out.println( "Chr\t\tProbes" );
			for( int i = 0; i < numberOfChromosomes; i++ ) {
				System.out.println( i + "\t\t" + probesPerChromosome[i] );
				total += probesPerChromosome[i];
			} // =====
			System.out.println( "---\nTotal\t\t" + total +"\n\n" );
		}
		
	}
	
	/**
	 * Function returns the sample data set.<br>
	 * Sequence variant: Sequence[] sequences = new ArbitrarySequence[numberOfProfiles * numberOfChromosomes]
	 * Unmeasured values are NOT treated as missing data, but just skipped!
	 * Profiles are distributed as:
	 * profile 1, chromosome 1
	 * profile 1, chromosome 2
	 * profile 1, chromosome 3
	 * profile 1, chromosome ...
	 * profile 2, chromosome 1
	 * profile 2, chromosome 2
	 * profile 2, chromosome 3
	 * ..
	 * @return sample
	 * @throws Exception
	 */
	public Sample_2 getSample() throws Exception {
		
		// Scratch buffer sized to the whole genome so it fits any chromosome. It is reused for
		// each chromosome, and only its first measuredGeneCounter entries are copied out.
		double[] logRatioProfile = new double[ numberOfProbes ];
		Sequence[] logRatioSequences = new Sequence[ numberOfProfiles * numberOfChromosomes ];
		AlphabetContainer alphabet = new AlphabetContainer( new ContinuousAlphabet() );
		
		for( int i=0; i < numberOfProfiles; i++ ) {
			
			// Restarts at row 0 for each profile and advances one chromosome block at a time.
			int offset = 0;
			
			for( int chr = 0; chr < numberOfChromosomes; chr++ ) {
				
				int measuredGeneCounter = 0;
				
				for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
					
					if( dataMeasured[g+offset][i] ) {
						logRatioProfile[measuredGeneCounter] = data[g+offset][i];
						measuredGeneCounter++;
					}
					
				} // =====

				offset += probesPerChromosome[chr];
				
				// fill with measured values:
				double[] finalLogRatioProfile = new double[ measuredGeneCounter ];
				for( int k=0; k < measuredGeneCounter; k++ ) {
					finalLogRatioProfile[k]	= logRatioProfile[k];
				}// =====
				
				// With 2 profiles and 3 chromosomes, profile 1 and chromosome 2 land in slot 1*3+2
				// = 5.
				logRatioSequences[ i*numberOfChromosomes + chr ] = new ArbitrarySequence( alphabet, finalLogRatioProfile );
				
			}
			
		}
		
		return new Sample_2( dataFile, logRatioSequences );
		
	}
	
	/**
	 * Function returns the sample data set for one experiment (one profile).<br>
	 * Sequence variant: Sequence[] sequences = new ArbitrarySequence[ numberOfChromosomes ]
	 * Unmeasured values are NOT treated as missing data, but just skipped!<br>
	 * One sequence per chromosome, in the order of the chromosomes.
	 * @param experiment
	 * @return sample
	 * @throws Exception
	 */
	public Sample_2 getSample( int experiment ) throws Exception {
		
		// Same walk as getSample() for one profile only; experiment must lie in
		// 0..numberOfProfiles-1.
		int i = experiment;
		
		double[] logRatioProfile = new double[ numberOfProbes ];
		Sequence[] logRatioSequences = new Sequence[ numberOfChromosomes ];
		AlphabetContainer alphabet = new AlphabetContainer( new ContinuousAlphabet() );
		
			
			int offset = 0;
			
			for( int chr = 0; chr < numberOfChromosomes; chr++ ) {
				
				int measuredGeneCounter = 0;
				
				for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
					
					if( dataMeasured[g+offset][i] ) {
						logRatioProfile[measuredGeneCounter] = data[g+offset][i];
						measuredGeneCounter++;
					}
					
				} // =====

				offset += probesPerChromosome[chr];
				
				// fill with measured values:
				double[] finalLogRatioProfile = new double[ measuredGeneCounter ];
				for( int k=0; k < measuredGeneCounter; k++ ) {
					finalLogRatioProfile[k]	= logRatioProfile[k];
				}// =====
				
				logRatioSequences[ chr ] = new ArbitrarySequence( alphabet, finalLogRatioProfile );
			
		}
		
		// The sample is named after the profile's header field.
		return new Sample_2( profileName[experiment], logRatioSequences );
		
	}
	
	/**
	 * Function returns a sample of MultiDimensionalArbitrarySequence (one per chromosome)<br>
	 * where each probe is made out of numberOfProfiles measured values. That is, profiles<br>
	 * are treated as one unit. The MeDIPData-sample is in fact a 2D-Sample<br>
	 * with respect to BELTAVIK.
	 * @return multivariate sample
	 * @throws Exception
	 */
	public Sample_2 getMultivariateSample() throws Exception {
		
		int experiment;
		
		// One single-profile sample per profile, each holding one sequence per chromosome.
		Sample_2[] dummySample = new Sample_2[numberOfProfiles];
		for( experiment = 0; experiment < numberOfProfiles; experiment++ ) {
			dummySample[experiment] = getSample( experiment );
		}
		
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfChromosomes];
		for( int i = 0; i < numberOfChromosomes; i++ ) {
			
			ArbitrarySequence[] dummySequences = new ArbitrarySequence[numberOfProfiles];
			for( int k=0; k < numberOfProfiles; k++ ) {
				
				// Sequence i of each profile sample is chromosome i, because getSample(int) builds
				// sequences in chromosome order. Each holds only that profile's measured values,
				// so the components line up by probe only where all profiles measured the same
				// probes.
				dummySequences[k] = (ArbitrarySequence) dummySample[k].getElementAt( i );
			
			} // =====
			
			mdS[i] = new MultiDimensionalArbitrarySequence( null, dummySequences );
			
		} // =====
		Sample_2 data = new Sample_2( null, mdS );
		
		return data;
		
	}
	
	/**
	 * Function returns the chromosomal locations of the probes measured for the
	 * given profile.<br>
	 * (Just which probes are measured)
	 * @param profile
	 * @param chr
	 * @return int[]
	 */
	public int[] getChromosomalLocationsOfProfile( int profile, int chr ) {
		// Sized for every probe of the chromosome and trimmed to the measured count at the end.
		int[] locations = new int[ probesPerChromosome[chr] ];
		
		int offset = 0;
		
		// The offset is the row count of all earlier chromosomes; counts {4,6,5} and chr 2 give
		// offset 10.
		for( int i = 0; i < chr; i++ ) {
			offset += probesPerChromosome[i];
		}
		
		
		
		int measuredGeneCounter = 0;
		for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
			
			if( dataMeasured[g+offset][profile] ) {
				// Start positions of measured probes only, so element k matches element k of the
				// profile's sequence for this chromosome.
				locations[measuredGeneCounter] = startLoc[g+offset];
				measuredGeneCounter++;
			} 
			
			
		}
		
		int[] finalLocations = new int[measuredGeneCounter];
		for( int k=0; k < measuredGeneCounter; k++ ) {
			finalLocations[k] = locations[k];
		}
		return finalLocations;
	}
	
	/**
	 * Function returns the chromosomal locations of the probes measured for the
	 * given experiment/profile.<br>
	 * Return object is concatenated as profilewise as the data sample.
	 * @param profile
	 * @return int[][]
	 */
	public int[][] getChromosomalLocationsOfExperiment( int profile ) {
		
		int[][] locations = new int[ numberOfChromosomes ][];
		
		for( int i = 0; i < numberOfChromosomes; i++ ) {
			
			// Row i of the result pairs with sequence i of getSample(profile).
			locations[i] = getChromosomalLocationsOfProfile( profile, i );
			
		}
		
		return locations;
	}
	
	/**
	 * Function returns the chromosomal locations of the probes measured for
	 * every profile-chromosome combination. 
	 * Return object is concatenated as profilewise as the data sample.
	 * @return int[][]
	 * @throws Exception
	 */
	public int[][] getChromosomalLocations(  ) throws Exception {
		
		int[][] chromosomalLocationSequences = new int[ numberOfProfiles * numberOfChromosomes][];
		
		for( int i=0; i < numberOfProfiles; i++ ) {
			
			for( int chr = 0; chr < numberOfChromosomes; chr++ ) {
				
				// Uses the same slot formula as getSample(), so the array at each index pairs with
				// the sequence at that index.
				chromosomalLocationSequences[i*numberOfChromosomes + chr] = getChromosomalLocationsOfProfile( i, chr );
				
			}
			
		}
		
		return chromosomalLocationSequences;
	}
	
	/**
	 * Function returns the chromosomal stop locations of the probes measured for the
	 * given profile.<br>
	 * (Just which probes are measured)
	 * @param profile
	 * @param chr
	 * @return int[]
	 */
	public int[] getChromosomalStopLocationsOfProfile( int profile, int chr) {
		int[] locations = new int[ probesPerChromosome[chr] ];
		
		int offset = 0;
		
		for( int i = 0; i < chr; i++ ) {
			offset += probesPerChromosome[i];
		}
		
		
		
		int measuredGeneCounter = 0;
		for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
			
			if( dataMeasured[g+offset][profile] ) {
				// Applies the same filter as the start-position version, so the start and stop
				// arrays of one profile and chromosome have equal length.
				locations[measuredGeneCounter] = stopLoc[g+offset];
				measuredGeneCounter++;
			} 
			
			
		}
		
		int[] finalLocations = new int[measuredGeneCounter];
		for( int k=0; k < measuredGeneCounter; k++ ) {
			finalLocations[k] = locations[k];
		}
		return finalLocations;
	}

	
	/**
	 * Function returns the stop chromosomal locations of the probes measured for the
	 * given experiment/profile.<br>
	 * (Just which probes are measured)
	 * Return object is concatenated as profilewise as the data sample.
	 * @param profile
	 * @return int[][]
	 */
	public int[][] getChromosomalStopLocationsOfExperiment( int profile ) {
		
		int[][] locations = new int[ numberOfChromosomes ][];
		
		for( int i = 0; i < numberOfChromosomes; i++ ) {
			
			locations[i] = getChromosomalStopLocationsOfProfile( profile, i );
			
		}
		
		return locations;
	}
	
	
	/**
	 * Function returns the probe identifiers for a given profile-chromosome
	 * combination.<br>
	 * (Just which probes are measured)
	 * @param profile
	 * @param chr
	 * @return int[]
	 */
	public int[] getIdentifiersOfProfile( int profile, int chr ) {
		int[] positions = new int[ probesPerChromosome[chr] ];
		
		int offset = 0;
		
		for( int i = 0; i < chr; i++ ) {
			offset += probesPerChromosome[i];
		}
		
		int measuredGeneCounter = 0;
		
		for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
			
			if( dataMeasured[g+offset][profile] ) {
				// Stores the probe's 0-based index within its chromosome, not its row in data;
				// flags true, false, true give {0,2}.
				positions[measuredGeneCounter] = g;
				measuredGeneCounter++;
			}
			
			
		}
		
		int[] finalPositions = new int[measuredGeneCounter];
		for( int k=0; k < measuredGeneCounter; k++ ) {
			finalPositions[k] = positions[k];
		}
		return finalPositions;
	}
	
	
	public int getTotalNumberOfProbesForChromosome( int chr ) {
		// Counts every probe of the chromosome, measured or not.
		return probesPerChromosome[chr];
	}
	
	
	/**
	 * Returns the names of the column profiles (= experiments) analyzed.
	 * @return String[]
	 */
	public String[] getProfileNames() {
		// Returns the internal array itself.
		return profileName;
	}
	
	/**
	 * Returns the number of chromosomes covered by the data set
	 */
	public int getNumberOfChromosomes() {
		return numberOfChromosomes;
	}

	
	
	/**
	 * Function: returns ALL chromosomal locations of a given chromsome.
	 * @param chr
	 * @return int[]
	 */
	public int[] getCompleteChromosomalLocationsOfChromosome( int chr ) {
		
		int[] locations = new int[ probesPerChromosome[chr] ];
		
		int offset = 0;
		
		for( int i = 0; i < chr; i++ ) {
			offset += probesPerChromosome[i];
		}
		
		for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
			
			// Includes unmeasured probes, unlike getChromosomalLocationsOfProfile.
			locations[g] = startLoc[g+offset];
			
		}
		return locations;
	}
	
	
	/**
	 * Function: returns the number of profiles.
	 * @return int
	 */
	public int getNumberOfProfiles() {
		return numberOfProfiles;
	}
	
	
	/**
	 * Function: returns the names of chromosomes for the data set
	 * @return String[]
	 */
	public String[] getChromosomeNames() {
		return chromosomeNames;
	}
	

	/**
	 * Function: returns the number of probes for the whole genome.
	 * @return int
	 */
	public int getTotalNumberOfProbes() {
		return numberOfProbes;
	}

	
	/**
	 * Function returns for a given profile and chromosome the positions
	 * (within the chromosome) of the probes that were measured, i.e. the
	 * probe belonging to each entry of the ArbitrarySequence of measured values.
	 * @param profile
	 * @param chr
	 * @return int[] positions with respect to ArbitrarySequence
	 */
	public int[] getProbeIDsPositions( int profile, int chr ) {
		int[] positions = new int[ probesPerChromosome[chr] ];
		
		int offset = 0;
		
		for( int i = 0; i < chr; i++ ) {
			offset += probesPerChromosome[i];
		}
		
		int measuredGeneCounter = 0;
		
		for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
			
			if( dataMeasured[g+offset][profile] ) {
				// Gives the same result as getIdentifiersOfProfile. Flags true, false, true, true
				// give {0,2,3}, so entry k of the measured sequence came from probe positions[k].
				positions[measuredGeneCounter] = g;
				measuredGeneCounter++;
			}
			
			
		}
		
		int[] finalPositions = new int[measuredGeneCounter];
		for( int k=0; k < measuredGeneCounter; k++ ) {
			finalPositions[k] = positions[k];
		}
		return finalPositions;
	}
	
	
	/**
	 * Function returns an array of the Strings with chromosome names and
	 * start positions of all probes, in the order of the chromosomes.
	 * 
	 * NOTE: chromosome and start position are concatenated by a single tab (tab = \t)
	 * 
	 * @return String[]
	 */
	public String[] getCompleteProbeIDs() {
		
		// 20000 is only the initial capacity; the list grows to hold every probe.
		ArrayList<String> dummy = new ArrayList<String>(20000);
		
		
		int offset = 0;
		
		for( int c = 0; c < numberOfChromosomes; c++ ) {
			
			for( int i = 0; i < probesPerChromosome[c]; i++ ) {
				
				// Entries follow row order, with chromosome name and start position joined by a
				// tab.
				dummy.add( chromosomeNames[c] + "\t" + startLoc[offset + i] );
				
			} // =====
			
			offset += probesPerChromosome[c];
			
		} // =====
		
		return dummy.toArray(new String[0] );
	}
	
	
	/**
	 * Function returns the data matrix as it is read in from the given data set file.
	 * @return double[][]
	 */
	public double[][] getDataMatrix() {
		
		// Returns the internal matrix, including the mean column; changes made by the caller alter
		// what every other getter sees.
		return data;		
	}
	
	@SuppressWarnings("unused")
	public double getShapeOfInvertedGamma() throws Exception {
		
		double shape = 0.0;
		
		Sample_2 dummy = getSample();
		int N = dummy.getNumberOfElements();
		for( int i = 0; i < N; i++ ) {
			shape += dummy.getElementAt(i).getLength();
		} // =====
		// Half the number of measured values over all profiles and chromosomes; 300 measured
		// values give 150.
		shape /= 2;
		return shape;
	}
	
	@SuppressWarnings("unused")
	public double getScaleOfInvertedGamma() throws Exception {
		
		double sampleMean = 0.0;
		// Pools every measured value of every profile and chromosome into one mean.
		double numberOfMeasurements = 0.0;
		Sample_2 dummy = getSample();
		int N = dummy.getNumberOfElements();
		for( int i = 0; i < N; i++ ) {
			int L = dummy.getElementAt(i).getLength();
			numberOfMeasurements += L;
			for( int j = 0; j < L; j++ ) {
				sampleMean += dummy.getElementAt(i).continuousVal(j);
			} // =====
		} // =====
		// If no value is measured this is 0/0 and yields NaN.
		sampleMean /= numberOfMeasurements;
		
		double biasedSampleVariance = 0.0;
		for( int i = 0; i < N; i++ ) {
			int L = dummy.getElementAt(i).getLength();
			for( int j = 0; j < L; j++ ) {
				biasedSampleVariance += Math.pow( dummy.getElementAt(i).continuousVal(j) - sampleMean, 2 );
			}
		}// =====
		
		// Half the sum of squared deviations, not divided by the count; values 1, 2, 3 give mean
		// 2, sum 2 and scale 1.
		double scale = biasedSampleVariance / 2.0;
		return scale;
	}
	
	
	/**
	 * Function returns the basics needed for the MeDIP-HMM emission model.<br>
	 * Format: double[6][][]<br>
	 * 0. counts of probes per state<br>
	 * 1. means<br>
	 * 2. standard deviations<br>
	 * 3. correlation matrix for unmethylated emission<br>
	 * 4. correlation matrix for hemi-methylated emission<br>
	 * 5. correlation matrix for methylated emission <p>
	 * <b>Note:</b> for 3,4,5 only the upper triangle<br>
	 * [0][1] [0][2] [0][3] .. [0][n]<br>
	 * [1][2] [1][3] .. <br>
	 * [2][3] ...<br>
	 * is filled.
	 * @param initialProbState_U
	 * @param initialProbState_H
	 * @return double[][][]
	 */
	public double[][][] getMeDIPHMMEmissionBasics( double initialProbState_U, double initialProbState_H ) {
		
	
		// res holds inclusive 0-based row bounds in sorted order: [res[0],res[1]],
		// [res[1]+1,res[2]] and [res[2]+1,res[3]].
		int[] res = getQuantiles( initialProbState_U, initialProbState_H );
		
		
		// Rows are sorted ascending by column numberOfProfiles, the per-row mean, so the three
		// intervals hold the lowest, middle and highest means.
		MultiDimArraySorter dummy = new MultiDimArraySorter( data, numberOfProfiles );
		
		// (unmethylated, hemim-methylated, methylated)
		double[] counts = new double[] { res[1]-res[0]+1, res[2]-res[1], res[3]-res[2] };
		
		
		// Means and sds are taken over the mean column, not over single profiles. With res
		// {0,699,799,999}, counts are 700, 100 and 200.
		double[] means = new double[] { dummy.getMeanInInterval( res[0], res[1], numberOfProfiles ),
										dummy.getMeanInInterval( res[1]+1, res[2], numberOfProfiles ),
										dummy.getMeanInInterval( res[2]+1, res[3], numberOfProfiles ) };
		
		double[] sds = new double[] { dummy.getSdInInterval( res[0], res[1], numberOfProfiles ),
										dummy.getSdInInterval( res[1]+1, res[2], numberOfProfiles ),
										dummy.getSdInInterval( res[2]+1, res[3], numberOfProfiles ) };
		
		// Only j > i is filled, so the diagonal and the lower triangle stay 0.0.
		double[][][] corMat = new double[3][numberOfProfiles][numberOfProfiles];
					
		for( int i=0; i < numberOfProfiles; i++ ) {
			
			for( int j=i+1; j < numberOfProfiles; j++ ) {
			
				// Correlates profile columns i and j within each of the three intervals of sorted
				// rows.
				corMat[0][i][j] = dummy.getCorrelationInInterval( res[0], res[1], i, j );
				corMat[1][i][j] = dummy.getCorrelationInInterval( res[1]+1, res[2], i, j );
				corMat[2][i][j] = dummy.getCorrelationInInterval( res[2]+1, res[3], i, j );
				
			}
			
		}
		
		
		// Counts, means and sds are wrapped as one-row matrices so all six entries share the
		// double[][] type.
		double[][][] emissionObject = new double[6][][];
		
		emissionObject[0] = new double[1][];
		emissionObject[0][0] = counts;
		emissionObject[1] = new double[1][];
		emissionObject[1][0] = means;
		emissionObject[2] = new double[1][];
		emissionObject[2][0] = sds;
		emissionObject[3] = corMat[0];
		emissionObject[4] = corMat[1];
		emissionObject[5] = corMat[2];
		
		return emissionObject;
		
	}
	
	/**
	 * Computes the row indices at which the sorted probes split into three groups; quantiles[0]
	 * keeps its default value 0. With 1000 probes, U = 0.7 and H = 0.2, quantile_U is 700, dummy
	 * is 0.7 + 0.1 = 0.8 and quantile_UM is 800. That gives {0,699,799,999}: the first group takes
	 * fraction U, the second 1-U-H and the third H.
	 */
	private int[] getQuantiles( double initialProbState_U, double initialProbState_H ) {
		
		int quantile_U = Math.round( (float) numberOfProbes * (float) initialProbState_U );
		
		float dummy =  (float) ( initialProbState_U + ( 1 - initialProbState_U - initialProbState_H ) );
		
		int quantile_UM = Math.round( ( numberOfProbes * dummy ) );
		
		int[] quantiles = new int[4];
		quantiles[1] = quantile_U-1;
		quantiles[2] = quantile_UM-1;
		quantiles[3] = numberOfProbes - 1;
		
		int[] res = quantiles;
		return res;
	}
	
	
	/**
	 * For each probe the average log ratio for all experiments is computed and stored in the
	 * return a double Array
	 */
	public double[] getAverageLogRatios( int chr ) {
		
		double[] averageLogRatios = new double[ probesPerChromosome[chr] ];
		
		int offset = 0;
		
		for( int i = 0; i < chr; i++ ) {
			offset += probesPerChromosome[i];
		}
		
		for( int g = 0; g < probesPerChromosome[chr]; g++ ) {
			
			// Reads the extra mean column, so probes with no measured profile give 0.0.
			averageLogRatios[g] = data[ g+offset ][numberOfProfiles];
			
		}
		
		return averageLogRatios;
	}
	
}
