/*
 * Loads a tab-separated table of genes (name, chromosome, location, then one column per profile)
 * into arrays and builds per-profile, per-chromosome sequences of the measured values. The
 * constructor makes two passes over the file: the first counts rows and gives each distinct
 * chromosome name an ID in order of first appearance, and the second, loadProfiles, fills the
 * arrays. Every getter locates a chromosome's rows by summing genesPerChromosome over lower IDs,
 * so each chromosome's rows must form one contiguous block, with blocks ordered by ID. Sequences
 * are stored at index profile * numberOfChromosomes + chr, and the statistics methods build on
 * getSample.
 */
package RENTARA;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.data.sequences.annotation.ReferenceSequenceAnnotation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;

public class DataLoader {

    /**
     * Fixed column layout: gene name, chromosome name, location, and then profile values from
     * column 3 to the end of the header.
     */
    private static final int geneCol     = 0;
    private static final int chrCol      = 1;
    private static final int chrLocCol   = 2;
    private static final int firstProfileCol = 3;

    /**
     * One past the last profile column; equal to the number of header fields.
     */
    private int    lastProfileCol;
    private int    numberOfProfiles;
    private String[] profileName;

    private int      numberOfGenes;
    private int[]    chrLoc;
    private String[] gene;
    private String[] chromosomeNames;
    private double[][] data;
    /**
     * False where the cell was "NA"; the matching data entry then stays 0.0 and every sequence
     * builder skips it.
     */
    private boolean[][] dataMeasured;

    private int        numberOfChromosomes;
    /**
     * Maps a chromosome name to its ID, which indexes chromosomeNames and genesPerChromosome.
     */
    private HashMap<String,Integer> chrIdentifiers;
    /**
     * Row counts per chromosome ID, summed in order to find where a chromosome's block of rows
     * starts.
     */
    private int[]      genesPerChromosome;

    private String dataFile;

    private static final String dataLoaderInfo = "------------------------\n------ DataLoader ------\n------------------------";


    /**
     * Reads the file twice because the array sizes depend on the row and chromosome counts found
     * by the first pass; statistic enables the per-chromosome summary printed by loadProfiles.
     */
    public DataLoader( String dataFile, boolean statistic ) throws Exception {
        this.dataFile = dataFile;
        String[] headline;

        BufferedReader loader = null;
        try {
            loader = new BufferedReader( new FileReader( dataFile ) );
        } catch( FileNotFoundException e ) {
            System.out.println( "Data set file '" + dataFile + "' not found!" );
            // A missing file ends the whole process with status 1 instead of throwing.
            System.exit( 1 );
        }

        try {
        headline = loader.readLine().split( "\t" );
        int colCounter = headline.length;
        lastProfileCol   = colCounter;
        // Example: a header with 7 fields gives lastProfileCol 7 and 4 profiles (columns 3 to 6).
        numberOfProfiles = lastProfileCol - firstProfileCol;
        profileName      = new String[ numberOfProfiles ];
        for ( int i = firstProfileCol; i < lastProfileCol; i++ ) {
            profileName[ i - firstProfileCol ] = headline[ i ];
        }

        int rowCounter = 0;
        // Temporary buffer that holds at most 1000 distinct chromosome names; it is trimmed once
        // the count is known.
        chromosomeNames   = new String[1000];
        chrIdentifiers    = new HashMap<String,Integer>( 23 );
        int chrID         = 0;
        String line;
        while( (line = loader.readLine()) != null ) {
            // The first pass reads only the chromosome column; a new name gets the next ID, so IDs
            // follow the order in which names first appear.
            String curChr = line.split( "\t" )[ chrCol ];
            if ( !chrIdentifiers.containsKey( curChr ) ) {
                chrIdentifiers.put( curChr, new Integer( chrID ) );
                chromosomeNames[ chrID ] = curChr;
                chrID++;
            }
            rowCounter++;
        }
        numberOfGenes = rowCounter;

        // trim the chromosome names to the number of chromosomes found
        numberOfChromosomes = chrID;
        String[] dummy = new String[ numberOfChromosomes ];
        for ( int i = 0; i < numberOfChromosomes; i++ ) {
            dummy[ i ] = chromosomeNames[ i ];
        }
        chromosomeNames = dummy;

        // All arrays are allocated here so that loadProfiles can write to them by row index on the
        // second pass.
        chrLoc = new int[ numberOfGenes ];
        gene   = new String[ numberOfGenes ];
        data   = new double[ numberOfGenes ][ numberOfProfiles ];
        dataMeasured = new boolean[ numberOfGenes ][ numberOfProfiles ];
        genesPerChromosome = new int[ numberOfChromosomes ];

        } finally {
            loader.close();
        }
        try {
            loader = new BufferedReader( new FileReader( dataFile ) );
        } catch( FileNotFoundException e ) {
            System.out.println( "Data set file '" + dataFile + "' not found!" );
            System.exit( 1 );
        }

        try {
        // The header must be skipped so that row 0 in loadProfiles is the first data line,
        // matching the first pass's count.
        loader.readLine(); // skipping the header

        loadProfiles( loader, statistic );

        } finally {
            loader.close();
        }
    }


    /**
     * Fills gene, chrLoc, data and dataMeasured in file order and tallies genesPerChromosome; the
     * reader must already be past the header.
     */
    private void loadProfiles( BufferedReader loader, boolean statistic ) throws Exception {
        String   readedLine;
        String[] columns = null;
        int      row     = 0;

        while( (readedLine = loader.readLine()) != null ) {
            columns       = readedLine.split( "\t" );
            gene[ row ]   = columns[ geneCol ];
            // The location column must hold an integer, or parseInt throws and construction fails.
            chrLoc[ row ] = Integer.parseInt( columns[ chrLocCol ] );

            for ( int i = firstProfileCol; i < lastProfileCol; i++ ) {
                if ( !columns[ i ].equals( "NA" ) ) {
                    dataMeasured[ row ][ i - firstProfileCol ] = true;
                    data[ row ][ i - firstProfileCol ] = Double.parseDouble( columns[ i ] );
                }
            }
            // The ID comes from the map built by the first pass, so every chromosome name seen
            // here is already present.
            genesPerChromosome[ chrIdentifiers.get( columns[ chrCol ] ).intValue() ]++;
            row++;
        }

        int total = 0;
        if( statistic ) {
            //printing the number of genes per chromosome
            System.out.println(dataLoaderInfo);
            System.out.println("Chr"+"\t\t"+"Genes");
            // Rows are labelled by chromosome ID, not by name; total ends up equal to
            // numberOfGenes.
            for(int i=0; i<numberOfChromosomes; i++){
        	System.out.println(i+"\t\t"+genesPerChromosome[i]);
        	total += genesPerChromosome[i];
            }
            System.out.println("---"+"\n"+"Total"+"\t\t"+total+"\n\n");
        }

    }


    /**
     * Builds one continuous sequence per (profile, chromosome) containing only the measured
     * values, in row order. logRatioProfile is a scratch buffer reused for each pair and then
     * copied to its exact length, so an all-"NA" block yields an empty sequence.
     */
    public Sample_2 getSample() throws Exception {
        double[] logRatioProfile = new double[ numberOfGenes ];
        Sequence[] logRatioSequences = new Sequence[ numberOfProfiles * numberOfChromosomes ];

        AlphabetContainer alphabet = new AlphabetContainer( new ContinuousAlphabet() );

        for ( int i = 0; i < numberOfProfiles; i++ ) {
            int offset = 0;
            for ( int chr = 0; chr < numberOfChromosomes; chr++ ) {
                int measuredGeneCounter = 0;
                for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
                    // g + offset is the global row: offset is the number of rows in all earlier
                    // chromosomes.
                    if ( dataMeasured[ g + offset ][ i ] ) {
                        logRatioProfile[ measuredGeneCounter ] = data[ g + offset ][ i ];
                        measuredGeneCounter++;
                    }
                } // g
                offset += genesPerChromosome[ chr ];

                double[] finalLogRatioProfile=new double[measuredGeneCounter];
                for(int k = 0; k<measuredGeneCounter; k++){
                    finalLogRatioProfile[k] = logRatioProfile[k];
                }
                // Example: with 3 chromosomes, profile 1 and chromosome 2 go to slot 1 * 3 + 2 =
                // 5.
                logRatioSequences[ i * numberOfChromosomes + chr ] = new ArbitrarySequence( alphabet, finalLogRatioProfile );
            } // chr
        } // i

        return new Sample_2( dataFile, logRatioSequences );
    }
    
    /**
     * Like getSample, but each sequence is annotated with a byte sequence of classes derived from
     * the location gap between consecutive measured genes.
     */
    public Sample_2 getSample( int[] distanceThresholds ) throws Exception {
    	// n thresholds give n + 1 classes, numbered 0 to n, and the first position gets the extra
    	// value n + 1.
    	int DistanceClasses = distanceThresholds.length + 1;
        AlphabetContainer alphabet = new AlphabetContainer( new ContinuousAlphabet() );
        
        double[] logRatioProfile = new double[ numberOfGenes ];
        int[] transitionClassSequence = new int[ numberOfGenes ];
        DiscreteAlphabet abc=new DiscreteAlphabet(0,DistanceClasses);
        AlphabetContainer tcAlphabet = new AlphabetContainer( abc );
        
        Sequence[] logRatioSequences = new Sequence[ numberOfProfiles * numberOfChromosomes ];
        

        for ( int i = 0; i < numberOfProfiles; i++ ) {
    	    int offset = 0;
    	    for ( int chr = 0; chr < numberOfChromosomes; chr++ ) {
    		int measuredGeneCounter = 0;
    		for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
    		    if ( dataMeasured[ g + offset ][ i ] ) {
    		        logRatioProfile[ measuredGeneCounter ] = data[ g + offset ][ i ];
    		        // Locations are gathered only for measured rows, so gaps are measured between
    		        // neighbouring measured genes, skipping any "NA" rows in between.
    		        transitionClassSequence[ measuredGeneCounter ] = chrLoc[ g + offset ];
    		        measuredGeneCounter++;
    		    }
    		} // g
    		offset += genesPerChromosome[ chr ];

    		double[] finalLogRatioProfile = new double[ measuredGeneCounter ];
    		byte[] finalTransitionClassSequence = new byte[ measuredGeneCounter ];
    		if ( measuredGeneCounter > 0 ) {
    		    // The first position has no predecessor and is marked with DistanceClasses, a
    		    // value outside the range of the gap classes.
    		    finalTransitionClassSequence[0] = (byte)DistanceClasses;
    		}
    		for ( int k = 0; k < measuredGeneCounter; k++ ) {
    		    finalLogRatioProfile[ k ] = logRatioProfile[ k ];
    		    if ( k > 0 ) {
    			finalTransitionClassSequence[ k ] = 0;
    	                // Thresholds are tested in index order and the first one the gap falls
    	                // below wins; a gap below none of them keeps class 0. Example: thresholds
    	                // {1000, 5000} give 3 classes; gap 500 gives 2, gap 3000 gives 1 and gap
    	                // 8000 gives 0.
    	                for(int j=0; j<(DistanceClasses-1); j++){
        	            if(transitionClassSequence[k] - transitionClassSequence[k-1] < distanceThresholds[j]){
            	                // The class is narrowed to a byte, so values are kept exact only
            	                // while DistanceClasses is at most 127.
            	                finalTransitionClassSequence[ k ] = (byte)(DistanceClasses-j-1);
            	                break;
        	            }           	     
    	                }
    		    }
    		}

    		ReferenceSequenceAnnotation refSeqAn = new ReferenceSequenceAnnotation("TC",new ByteSequence(tcAlphabet,finalTransitionClassSequence));
    		
		// Prints each annotated sequence's length to standard output as it is built.
		System.out.println(finalTransitionClassSequence.length);
    		logRatioSequences[ i * numberOfChromosomes + chr ] = new ArbitrarySequence( alphabet, finalLogRatioProfile );
    		// The sequence built on the line above is replaced by its annotated version.
    		logRatioSequences[ i * numberOfChromosomes + chr ] = logRatioSequences[ i * numberOfChromosomes + chr ].annotate(false, refSeqAn);
	    } // chr
        } // i

        return new Sample_2( dataFile, logRatioSequences );
    }
    
    
    /**
     * Like getSample(int[]), but the annotation is continuous: each gap divided by
     * distanceThreshold and capped at 1. The first position keeps the array default of 0.0.
     */
    public Sample_2 getSample_DistanceThreshold( int distanceThreshold ) throws Exception {
        AlphabetContainer alphabet = new AlphabetContainer( new ContinuousAlphabet() );

        double[] logRatioProfile = new double[ numberOfGenes ];
        double[] transitionClassSequence = new double[ numberOfGenes ];
        AlphabetContainer tcAlphabet = new AlphabetContainer( new ContinuousAlphabet(0,1) );

        Sequence[] logRatioSequences = new Sequence[ numberOfProfiles * numberOfChromosomes ];


        for ( int i = 0; i < numberOfProfiles; i++ ) {
            int offset = 0;
            for ( int chr = 0; chr < numberOfChromosomes; chr++ ) {
        	int measuredGeneCounter = 0;
        	for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
        	    if ( dataMeasured[ g + offset ][ i ] ) {
        	        logRatioProfile[ measuredGeneCounter ] = data[ g + offset ][ i ];
        	        // Locations are stored as doubles so that the division below is done in
        	        // floating point rather than integer arithmetic.
        	        transitionClassSequence[ measuredGeneCounter ] = chrLoc[ g + offset ];
        	        measuredGeneCounter++;
        	    }
        	} // g
        	offset += genesPerChromosome[ chr ];

        	double[] finalLogRatioProfile = new double[ measuredGeneCounter ];
        	double[] finalTransitionClassSequence = new double[ measuredGeneCounter ];
        	for ( int k = 0; k < measuredGeneCounter; k++ ) {
        	    finalLogRatioProfile[ k ] = logRatioProfile[ k ];
        	    if ( k > 0 ) {
        		// Example: with threshold 1000, a gap of 250 gives 0.25 and a gap of 4000 gives
        		// 4.0, which is then capped to 1. A negative gap, where the location decreases, is
        		// left uncapped.
        		finalTransitionClassSequence[ k ] = (transitionClassSequence[ k ] - transitionClassSequence[ k-1 ])/distanceThreshold;
        		if ( finalTransitionClassSequence[ k ] > 1 ) {
        		    finalTransitionClassSequence[ k ] = (double)1;
        		}
        	    }
        	}
		ReferenceSequenceAnnotation refSeqAn = new ReferenceSequenceAnnotation("TC",new ArbitrarySequence(tcAlphabet,finalTransitionClassSequence));
		logRatioSequences[ i * numberOfChromosomes + chr ] = new ArbitrarySequence( alphabet, finalLogRatioProfile );
		logRatioSequences[ i * numberOfChromosomes + chr ] = logRatioSequences[ i * numberOfChromosomes + chr ].annotate(false, refSeqAn);
	    } // chr
            } // i

        return new Sample_2( dataFile, logRatioSequences );
    }


    /**
     * Returns the locations of the measured genes of one chromosome in one profile, in the same
     * order as the values in that profile's getSample sequence.
     */
    public int[] getChromosomalLocationsOfProfile( int profile, int chr ) {
        int[] locations = new int[ genesPerChromosome[ chr ] ];
        int offset = 0;
        for ( int i = 0; i < chr; i++ ) {
            offset += genesPerChromosome[ i ];
        }
        int measuredGeneCounter = 0;
        for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
            if ( dataMeasured[ g + offset ][ profile ] ) {
                locations[ measuredGeneCounter ] = chrLoc[ g + offset ];
                measuredGeneCounter++;
            }
        }
        int[] finalLocations = new int[ measuredGeneCounter ];
        for ( int k = 0; k < measuredGeneCounter; k++ ) {
            finalLocations[ k ] = locations[ k ];
        }
        return finalLocations;
    }


    /**
     * Same slot layout as getSample, so entry k lists the locations of sequence k's values.
     */
    public int[][] getChromosomalLocations() throws Exception {
        int[][] chromosomalLocationSequences = new int[ numberOfProfiles * numberOfChromosomes ][];
        for ( int i = 0; i < numberOfProfiles; i++ ) {
            for ( int chr = 0; chr < numberOfChromosomes; chr++ ) {
                chromosomalLocationSequences[ i * numberOfChromosomes + chr ] = getChromosomalLocationsOfProfile( i, chr );
            }
        }
        return chromosomalLocationSequences;
    }


    /**
     * Gene names aligned with the values of the (profile, chr) sequence; rows marked "NA" are left
     * out.
     */
    public String[] getGenesOfProfile( int profile, int chr ) {
        String[] names = new String[ genesPerChromosome[ chr ] ];
        int offset = 0;
        for ( int i = 0; i < chr; i++ ) {
            offset += genesPerChromosome[ i ];
        }
        int measuredGeneCounter = 0;
        for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
            if ( dataMeasured[ g + offset ][ profile ] ) {
                names[ measuredGeneCounter ] = gene[ g + offset ];
                measuredGeneCounter++;
            }
        }
        String[] finalNames = new String[ measuredGeneCounter ];
        for ( int k = 0; k < measuredGeneCounter; k++ ) {
            finalNames[ k ] = names[ k ];
        }
        return finalNames;
    }


    /**
     * Returns each measured gene's index within its chromosome block (0-based, not a global row),
     * using the same filtering as the other per-profile getters.
     */
    public int[] getIdentifiersOfProfile( int profile, int chr ) {
        int[] positions = new int[ genesPerChromosome[ chr ] ];
        int offset = 0;
        for ( int i = 0; i < chr; i++ ) {
            offset += genesPerChromosome[ i ];
        }
        int measuredGeneCounter = 0;
        for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
            if ( dataMeasured[ g + offset ][ profile ] ) {
                positions[ measuredGeneCounter ] = g;
                measuredGeneCounter++;
            }
        }
        int[] finalPositions = new int[ measuredGeneCounter ];
        for ( int k = 0; k < measuredGeneCounter; k++ ) {
            finalPositions[ k ] = positions[ k ];
        }
        return finalPositions;
    }


    /**
     * All gene names of the chromosome, measured or not; the length equals
     * getTotalNumberOfGenesForChromosome(chr).
     */
    public String[] getCompleteGeneIdentifiersForChromosome( int chr ) {
        String[] names = new String[ genesPerChromosome[ chr ] ];
        int offset = 0;
        for ( int i = 0; i < chr; i++ ) {
            offset += genesPerChromosome[ i ];
        }
        for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
            names[ g ] = gene[ g + offset ];
        }
        return names;
    }


    public int getTotalNumberOfGenesForChromosome( int chr ) {
        return genesPerChromosome[ chr ];
    }


    /**
     * Returns the internal array itself, so changes made by a caller are seen by this loader.
     */
    public String[] getProfileNames() {
        return profileName;
    }


    public int getNumberOfChromosomes() {
        return numberOfChromosomes;
    }

    /**
     * All locations of the chromosome, including rows where a profile has "NA".
     */
    public int[] getCompleteChromosomalLocationsOfChromosome( int chr ) {
        int[] locations = new int[ genesPerChromosome[ chr ] ];
        int offset = 0;
        for ( int i = 0; i < chr; i++ ) {
            offset += genesPerChromosome[ i ];
        }
        for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
            locations[ g ] = chrLoc[ g + offset ];
        }
        return locations;
    }


    public int getNumberOfProfiles() {
        return numberOfProfiles;
    }


    public String[] getChromosomeNames() {
        return chromosomeNames;
    }


    /**
     * Equals numberOfGenes, the data row count from the first pass.
     */
    public int getTotalNumberOfGenes() {
        return gene.length;
    }


    /**
     * Returns the same positions as getIdentifiersOfProfile.
     */
    public int[] getGeneIDsPositions( int profile, int chr ) {
        int[] positions = new int[ genesPerChromosome[ chr ] ];
        int offset = 0;
        for ( int i = 0; i < chr; i++ ) {
            offset += genesPerChromosome[ i ];
        }
        int measuredGeneCounter = 0;
        for ( int g = 0; g < genesPerChromosome[ chr ]; g++ ) {
            if ( dataMeasured[ g + offset ][ profile ] ) {
                positions[ measuredGeneCounter ] = g;
                measuredGeneCounter++;
            }
        }
        int[] finalPositions = new int[ measuredGeneCounter ];
        for ( int k = 0; k < measuredGeneCounter; k++ ) {
            finalPositions[ k ] = positions[ k ];
        }
        return finalPositions;
    }


    public String[] getCompleteGeneIDs() {
        return gene;
    }


    /**
     * Half the total number of measured values across all sequences; for example, 300 measured
     * values give 150. A new sample is built on every call.
     */
    public double getShapeOfInvertedGamma() throws Exception {
        double shape = 0.0;
        Sample_2 dummy = getSample();
        int N = dummy.getNumberOfElements();
        for ( int i = 0; i < N; i++ ) {
            shape += (double)dummy.getElementAt( i ).getLength();
        }
        shape /= 2.0;
        return shape;
    }


    /**
     * Computes the mean of all measured values, then returns half the sum of squared deviations
     * from it, without dividing by the count. Example: values 1 and 3 give mean 2, squared sum 2
     * and scale 1. With no measured values the mean is 0/0, which is NaN.
     */
    public double getScaleOfInvertedGamma() throws Exception {
        double sampleMean = 0.0;
        double numberOfMeasurements = 0.0;
        Sample_2 dummy = getSample();
        int N = dummy.getNumberOfElements();
        for ( int i = 0; i < N; i++ ) {
            int L = dummy.getElementAt( i ).getLength();
            numberOfMeasurements += (double)L;
            for ( int j = 0; j < L; j++ ) {
                sampleMean += dummy.getElementAt( i ).continuousVal( j );
            }
        }
        // The mean needs its own full pass, which must finish before the deviations can be summed.
        sampleMean /= numberOfMeasurements;
        double biasedSampleVariance = 0.0;
        for ( int i = 0; i < N; i++ ) {
            int L = dummy.getElementAt( i ).getLength();
            for ( int j = 0; j < L; j++ ) {
                biasedSampleVariance += Math.pow( dummy.getElementAt( i ).continuousVal( j ) - sampleMean, 2);
            }
        }
        double scale = biasedSampleVariance / 2.0;
        return scale;
    }


    /**
     * Sorts all measured values and splits them into a low, middle and high range by the two
     * proportions, returning rows of means, population standard deviations and expected counts.
     */
    public double[][] getMeansAndSds( double propUnderExpressed, double propOverExpressed ) throws Exception {
        double numberOfMeasurements = 0.0;
        Sample_2 dummy = getSample();
        int N = dummy.getNumberOfElements();
        int LL = 0;
        for ( int i = 0; i < N; i++ ) {
            LL += dummy.getElementAt( i ).getLength();
        }
        double[] globalLogRatios = new double[ LL ];
        int k = 0;
        for ( int i = 0; i < N; i++ ) {
            int L = dummy.getElementAt( i ).getLength();
            for ( int j = 0; j < L; j++ ) {
                globalLogRatios[ k ] = dummy.getElementAt( i ).continuousVal( j );
                k++;
            }
        }

        Arrays.sort( globalLogRatios );

        // Truncated cut indices. Example: 10 values with proportions 0.25 and 0.15 give
        // lastUnderEx 2 and lastEqualEx 10 - 1 = 9, so the ranges are [0,2), [2,9) and [9,10).
        int lastUnderEx = (int)(LL * propUnderExpressed);
        int lastEqualEx = LL - (int)(LL * propOverExpressed);

        double[] means = new double[ 3 ];
        means[ 0 ] = computeMean( globalLogRatios, 0, lastUnderEx );
        means[ 1 ] = computeMean( globalLogRatios, lastUnderEx, lastEqualEx);
        means[ 2 ] = computeMean( globalLogRatios, lastEqualEx, LL );

        double[] sds = new double[ 3 ];
        sds[ 0 ] = computeSd( globalLogRatios, 0, lastUnderEx );
        sds[ 1 ] = computeSd( globalLogRatios, lastUnderEx, lastEqualEx);
        sds[ 2 ] = computeSd( globalLogRatios, lastEqualEx, LL );

        double[][] res = new double[ 3 ][ 3 ];
        res[ 0 ] = means;
        res[ 1 ] = sds;
        // Unlike the cut indices, these counts are not truncated; the example gives 2.5, 6.0 and
        // 1.5.
        res[ 2 ] = new double[] { LL * propUnderExpressed, LL * (1- propUnderExpressed - propOverExpressed), LL * propOverExpressed };

        return res;
    }

    /**
     * Mean over the half-open range [start, stop); an empty range gives 0/0, which is NaN.
     */
    private double computeMean( double[] lr, int start, int stop ) {
        double mean = 0.0;
        for ( int i = start; i < stop; i++ ) {
            mean += lr[ i ];
        }
        mean /= (double)( stop - start );
        return mean;
    } 

    /**
     * Population standard deviation (dividing by the range size, not size minus one) over [start,
     * stop), computed around that range's own mean.
     */
    private double computeSd( double[] lr, int start, int stop ) {
        double mean = computeMean( lr, start, stop );
        double sd = 0.0;
        for ( int i = start; i < stop; i++ ) {
            sd += Math.pow( lr[i] - mean, 2.0 );
        }
        sd /= (double)( stop - start );
        sd = Math.sqrt( sd );
        return sd;
    }

}
