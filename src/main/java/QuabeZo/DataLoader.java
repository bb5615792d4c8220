package QuabeZo;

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
import java.util.HashMap;

/**
 * Data loader for gene expression data (csv-File).
 * 
 * All data that are handled in this instance are
 * <ul>
 *   <li>gene identifier
 *   <li>chromosome name/identifier (e.g. <i>01L</i>, <i>chrX</i>..)
 *   <li>chromosomal location (in strictly increasing order)
 *   <li>(log-ratio) of gene expression
 *   <li>profile name/identifier (e.g. group of untreated samples, group of samples from cancer metastases..)
 * </ul> 
 */
public class DataLoader
{
	/*
	 * 
	 * basic information about the input file and the structuring of the data
	 * matrices
	 * 
	 */
	
	/** Number of the colum that contains the gene identifiers */
	private static final int geneCol              = 0;
	
	/** Number of the colum that contains the chromosome names/identifiers */
	private static final int chrCol               = 1;
	
	/** Number of the colum that contains the chromosomal locations (in kb) */
	private static final int chrLocCol            = 2;
	
	/** Number of the first column with measured gene expression data */
	private static final int firstProfileCol      = 3;
	
	/** Number of columns of the input file (exclusive upper bound of the profile columns) */
	private int              lastProfileCol;
	
	/** Number of different profiles/groups in the data set */
	private int              numberOfProfiles;
	
	/** Names of the profiles */
	private String[]         profileName;
	
	/** Total number of all genes over all chromosomes */
	private int              numberOfGenes;
	
	/** chromosomal locations in kilo bases (kb) */
	private int[]            chrLoc;
	
	/** gene identifiers  */
	private String[]         gene;
	
	/** identifiers of all chromosomes of this data set */
	private String[]         chromosomeNames;
	
	/** gene expression measurments (primary structuring: genes in rows, profiles in colums) */
	private double[][]       data;
	
	/** Flag for every gene / array combination indicating whether a data value is availabe or not */
	private boolean[][]      dataMeasured;
	
	/** Number of chromosomes in the input file */
	private int              numberOfChromosomes;
	
	/** Map for finding the index in the internal data structures when you know the chromosome name/identifier */
	private HashMap<String, Integer> chrIdentifiers;
	
	/** For every chromosome the number of genes on this chromosome is provided */
	private int[]            genesPerChromosome;

	/*
	 * 
	 * constants for the statistic output of the DataLoader
	 * 
	 */
	
	private static final String dataLoaderInfo  = "------------------------\n------ DataLoader ------\n------------------------";

	
	/**
	 * Creates a new DataLoader instance for the specified data file <code>dataFile</code>. A
	 * data must have the following structure:
	 * 
	 * <pre>
	 *          HEADLINE: | geneCol | chrCol   | chrLocCol | firstProfileCol  | ... |
	 *          line 1    | geneID1 | chromosome1 | chrLoc1     | data1,1     | ... |
	 *          line 2    | geneID2 | chromosome1 | chrLoc2     | data2,1     | ... |
	 *            ...     |  ...    |    ...    | ...       | ...             | ... |
	 *          line 43   | geneID43| chromosome2 | chrLoc1     | data43,1    | ... |
	 *            ...     |  ...    |    ...    |  ...      | ...             | ... |
	 * </pre>
	 * 
	 * If the file does not exist, a message is printed and the program exits.
	 * 
	 * @param dataFile the path to the input file as &quot;/path/to/the/datafile.csv&quot;
	 * @param statistic set to true if a little statistic should be printed
	 * @throws Exception if there is a major problem during reading or parsing the file
	 */
	public DataLoader(String dataFile, boolean statistic) throws Exception
	{
		String         readedLine;      // the current line of the input file
		BufferedReader loader = null;   // buffered reader
		
		String[] headline;
		
		///////////////////////////
		
		try
		{
			loader = new BufferedReader( new FileReader( dataFile ) );
		}
		catch ( FileNotFoundException e )
		{
			System.out.println("Data set file '" + dataFile + "' not found!");
			System.exit(1);
		}

		try
		{
	  	//////////// first pass: loading all the basic information...
	  	
		
		//read headline
	    headline = loader.readLine().split( "\t" );
        int colCounter = headline.length;
		lastProfileCol = colCounter;
		numberOfProfiles = lastProfileCol - firstProfileCol;
	    profileName = new String[numberOfProfiles];
	    // store profile names / identifiers for later usage
	    for ( int i = firstProfileCol; i < lastProfileCol; i++ )
	      profileName[i - firstProfileCol] = headline[i];
	    
		//analyse all lines to build up the chromosome and gene locations
	    int rowCounter = 0;
	    chromosomeNames = new String[1000]; // more than enough (up to now :-))
	    chrIdentifiers = new HashMap<String, Integer>(23);
		String curChr;
		int chrID = 0;
		
	    while ( (readedLine = loader.readLine() ) != null )
	    {
	    	// determine chromosome identifier of this gene
	    	curChr = readedLine.split("\t")[chrCol];
	    	
	    	if ( !chrIdentifiers.containsKey(curChr) )
	    	{
	    		chrIdentifiers.put(curChr, new Integer(chrID));
	    		chromosomeNames[chrID] = curChr;
	    		chrID++;
	    	}
	    	
	    	rowCounter++;
		}
	    numberOfGenes       = rowCounter;
	    numberOfChromosomes = chrID;
	    String[] dummy = new String[numberOfChromosomes];
	    for ( int i = 0; i < numberOfChromosomes; i++ )
	    	dummy[i] = chromosomeNames[i];
	    chromosomeNames = dummy;
	    
	    //////////////////
	    
	    chrLoc  = new int[numberOfGenes];
	    gene    = new String[numberOfGenes];
	    data    = new double[numberOfGenes][numberOfProfiles];
	    dataMeasured = new boolean[numberOfGenes][numberOfProfiles];
	    genesPerChromosome = new int[numberOfChromosomes];

	    // close the file to reopen it later
	    loader.close();

	  	//////////// second pass: loading all the data points...

		try
		{
			loader = new BufferedReader( new FileReader( dataFile ) );
		}
		catch ( FileNotFoundException e )
		{
			System.out.println("Data set file '" + dataFile + "' not found!");
			System.exit(1);
		}
	    loader.readLine(); // ommit headline
	    loadProfiles( loader, statistic );
		}
		finally
		{
	    
	    loader.close();
		}
	}

	/**
	 * Loads the expression profiles from the file into <code>data matrix</code>. Each line is read and the elements
	 * are stored in <code>columns</code>. The gene identifier e.g. is then stored at the positon of the cell
	 * <code>columns</code>[<code>geneCol</code>]. The other data elements of the cell are put in the same way into
	 * the appropriate data structures of the instance defined outside.
	 * 
	 * @throws Exception if there is a major problem during reading or parsing the lines
	 */
	private void loadProfiles( BufferedReader loader, boolean statistic ) throws Exception
	{
		String[] columns = null;
		String readedLine;
		int row = 0;
		
		// read all remaining lines which should be the gene expression profiles
	    while ( (readedLine = loader.readLine() ) != null )
	    {
	      columns = readedLine.split("\t");
	      gene[row] = columns[geneCol];
	      chrLoc[row] = (new Integer(columns[chrLocCol])).intValue();
	      
	      for(int i=firstProfileCol; i<lastProfileCol; i++)
	      {
	    	  if ( !columns[i].equals("NA") )
	    	  {
	    		  dataMeasured[row][i - firstProfileCol] = true;
	    		  data[row][i - firstProfileCol] = (new Double(columns[i])).doubleValue();
	    	  }
	      }
	      genesPerChromosome[chrIdentifiers.get(columns[chrCol])]++;
	      row++;
	    }
	    
	    if ( statistic == true )
	    {
	    	int total = 0;
			
	    	System.out.println(dataLoaderInfo);
			System.out.println("Chr" + "\t\t" +"Genes");
			
			for ( int i = 0; i < numberOfChromosomes; i++)
		    {
		    	System.out.println( i + "\t\t" + genesPerChromosome[i] );
		    	total += genesPerChromosome[i];
		    }
			System.out.println("---\nTotal" + "\t\t" +total + "\n\n");
	    }
	}
	
	
    /**
     * Returns the sample of all profiles (each one networked on the chromosomes it is measured for)
     * from the data set.
     * 
     * @throws Exception if the creation of a <code>Sample</code> or of a <code>EmissionSequence</code> fails
     * @return the complete sample
     */
    public Sample_2 getSample() throws Exception
    {
    	int                  k;
        int offset;
        double[]             logRatioProfile  = new double[numberOfGenes];
        Sequence[]           logRatioSequences = new Sequence[numberOfProfiles * numberOfChromosomes];
        AlphabetContainer    alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(
        		- Double.MAX_VALUE, Double.MAX_VALUE)));
        int                  s;
        
        /*
         * Every profile piece of every chromosome will be added as a separate sequence.
         */

        for ( int i = 0; i < numberOfProfiles; i++ )
        {
        	offset = 0;
        	
        	for ( int chr = 0; chr < numberOfChromosomes; chr++ )
        	{
        		s = 0;

        		for ( int g = 0; g < genesPerChromosome[chr]; g++ )
                {
        			if ( dataMeasured[g + offset][i] == true )
        			{
        				logRatioProfile[s] = data[g + offset][i];
            			s++;
        			}
                }
            	offset += genesPerChromosome[chr];
                
                double[] finalLogRatioProfile = new double[s];
                
    			for ( k = 0; k < s; k++ )
    				finalLogRatioProfile[k] = logRatioProfile[k];
                logRatioSequences[i * numberOfChromosomes + chr] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, finalLogRatioProfile), 0);
        	}
        }

        return ( new Sample_2(logRatioSequences) );
    }
    
	
    /**
     * Returns the sample of all profiles (each one networked on the chromosomes it is measured for)
     * from the data set. Each profile ends up in a set of linked onedimensional sequences. Also the
     * transition between the different states will be encoded stepwise in
     * <code>distanceThresholds.length + 1</code> different classes. Thereby, the interdistances in kb
     * between neighbouring measured genes will be quantized.
     * 
     * @param distanceThresholds the distances in kb that have to be quantized
     * @throws Exception if the creation of a <code>Sample</code> or of a <code>EmissionSequence</code> fails
     * @return the complete sample
     */
    public Sample_2 getSample( int[] distanceThresholds ) throws Exception
    {
    	int                  c, k, i, offset;
    	int                  DistanceClasses = distanceThresholds.length+1;
    	String[]             tcAlphabet = new String[DistanceClasses];
        double[]             logRatioProfile = new double[numberOfGenes];
    	int[]                transitionClassSequence = new int[numberOfGenes];
        Sequence[]           logRatioSequences = new Sequence[numberOfProfiles * numberOfChromosomes];
        
        for ( i = 0; i < DistanceClasses; i++ )
        	tcAlphabet[i] = ""+i;

        AlphabetContainer    alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(
        		- Double.MAX_VALUE, Double.MAX_VALUE)));
        int                  s;
        
        /*
         * Every profile piece of every chromosome will be added as a separate sequence.
         */

        for ( i = 0; i < numberOfProfiles; i++ )
        {
        	offset = 0;
        	
        	for ( int chr = 0; chr < numberOfChromosomes; chr++ )
        	{
        		s = 0;

        		for ( int g = 0; g < genesPerChromosome[chr]; g++ )
                {
        			if ( dataMeasured[g + offset][i] == true )
        			{
        				logRatioProfile[s] = data[g + offset][i];
            			transitionClassSequence[s] = (new Integer(chrLoc[g+offset])).intValue();
            			s++;
        			}
                }
            	offset += genesPerChromosome[chr];
                
                double[] finalLogRatioProfile = new double[s];
                byte[] finalTransitionClassSequence = new byte[s-1];
                
    			for ( k = 0; k < s; k++ )
    			{
    				finalLogRatioProfile[k] = logRatioProfile[k];
    				if ( k > 0 )
    				{
    					finalTransitionClassSequence[k-1] = 0;
    					
    					// determine the transition class of the transition from state k-1 to k depending
    					// on the model specific distance thresholds
    					for ( c = 0; c < DistanceClasses-1; c++ )
        				{
    						if ( (transitionClassSequence[k] - transitionClassSequence[k - 1]) < distanceThresholds[c] )
    						{
    							finalTransitionClassSequence[k - 1] = (byte) (DistanceClasses - c - 1);
    							break;
    						}
        				}
    				}
    			}

                logRatioSequences[i * numberOfChromosomes + chr] = new EmissionSequenceInhomogeneous(new ArbitrarySequence(alphabet, finalLogRatioProfile),
                		new ByteSequence(new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(tcAlphabet, true))),
                				finalTransitionClassSequence));
        	}
        }

        return ( new Sample_2(logRatioSequences) );
    }
    
    /**
     * Returns the chromosomal (genomical) locations of a specified profile on a specified chromosome
     * for all sequence parts of that profile.
     * 
     * @param  profile number of the profile in the dataset
     * @param  chr     number of the chromosome in the dataset
     * @return an integer array with all the chromosomal locations
     */
    public int[] getChromosomalLocationsOfProfile( int profile, int chr )
    {
    	int   offset = 0;
    	int[] locations = new int[genesPerChromosome[chr]];
    	
    	for ( int i = 0; i < chr; i++ )
    		offset += genesPerChromosome[i];

		int s = 0;
		for ( int g = 0; g < genesPerChromosome[chr]; g++ )
        {
			if ( dataMeasured[g + offset][profile] == true )
			{
				locations[s] = chrLoc[g + offset];
    			s++;
			}
        }
		int k;
		
		int[] finalLocations = new int[s];
		for ( k = 0; k < s; k++ )
			finalLocations[k] = locations[k];
    	return (finalLocations);
    }
    
    /**
     * Returns the chromosomal (genomical) locations of every profile on every chromosome
     * for all sequence parts of different profiles including their assignements to a specific
     * profile and chromosome.
     * 
     * @return an id-indexed 2D array with all the chromosomal locations
     * @throws Exception declared for callers
     */
    public int[][] getChromosomalLocations() throws Exception
    {
    	int i, chr;
        int[][] chromosomalLocationSequences = new int[numberOfProfiles * numberOfChromosomes][];
        
        for ( i = 0; i < numberOfProfiles; i++ )
        {        	
        	for ( chr = 0; chr < numberOfChromosomes; chr++ )
        	{
        		 
                chromosomalLocationSequences[i * numberOfChromosomes + chr] = getChromosomalLocationsOfProfile(i,chr);
        	}
        }

        return ( chromosomalLocationSequences );
    }
    
    /**
     * Returns the gene identifiers of a specified profile on a specified chromosome
     * for all sequence parts of that profile.
     * 
     * @param  profile number of the profile in the dataset
     * @param  chr     number of the chromosome in the dataset
     * @return an String array containing all the gene identifiers which are measured for this profile and chromosome
     */
    public String[] getGenesOfProfile( int profile, int chr )
    {
    	int   offset = 0;
    	String[] names = new String[genesPerChromosome[chr]];
    	
    	for ( int i = 0; i < chr; i++ )
    		offset += genesPerChromosome[i];

		int s = 0;
		for ( int g = 0; g < genesPerChromosome[chr]; g++ )
        {
			if ( dataMeasured[g + offset][profile] == true )
			{
				names[s] = gene[g + offset];
    			s++;
			}
        }
		int k;
		
		String[] finalNames = new String[s];
		for ( k = 0; k < s; k++ )
			finalNames[k] = names[k];
    	return (finalNames);
    }
    
    /**
     * Returns the index positions (within the chromosome) of the genes that are measured for a
     * specified profile on a specified chromosome.
     * 
     * @param  profile number of the profile in the dataset
     * @param  chr     number of the chromosome in the dataset
     * @return an int array containing the positions of all genes which are measured for this profile and chromosome
     */
    public int[] getIdentifiersOfProfile( int profile, int chr )
    {
    	int   offset = 0;
    	int[] positions = new int[genesPerChromosome[chr]];
    	
    	for ( int i = 0; i < chr; i++ )
    		offset += genesPerChromosome[i];

		int s = 0;
		for ( int g = 0; g < genesPerChromosome[chr]; g++ )
        {
			if ( dataMeasured[g + offset][profile] == true )
			{
				positions[s] = g;
    			s++;
			}
        }
		int k;
		
		int[] finalPositions = new int[s];
		for ( k = 0; k < s; k++ )
			finalPositions[k] = positions[k];
    	return (finalPositions);
    }
    
    /**
     * Returns all gene identifiers that exist for the given chromosome. Please keep that in mind
     * when using this function and also <code>getIdentifiersOfProfile()</code>, since
     * <code>getCompleteGeneIdentifiersForChromosome()[getIdentifiersOfProfile()]</code> is a
     * vector containing gene identifiers and <code>getIdentifiersOfProfile()</code> is a vector
     * containing index prositions.
     * 
     * @param chr number of the desired chromosome
     * @return a <code>String</code>-vector containing a gene identifier for each existing gene (position)
     */
    public String[] getCompleteGeneIdentifiersForChromosome( int chr )
    {
    	String[] names = new String[genesPerChromosome[chr]];
    	int offset = 0;
    	
    	for ( int i = 0; i < chr; i++ )
    		offset += genesPerChromosome[i];
    	
    	for ( int g = 0; g < genesPerChromosome[chr]; g++ )
            names[g] = gene[g + offset];
    	
    	return (names);
    }
    
    /**
     * Returns the total number of genes (measured or unmeasured) for the given chromosome.
     * 
     * @param chr number of the desired chromosome
     * @return the total number of genes for the given chromosome
     */
    public int getTotalNumberOfGenesForChromosome( int chr )
    {
    	return (genesPerChromosome[chr]);
    }
    
    public String[] getProfileNames()
    {
    	return (profileName);
    }
    
    public int getNumberOfChromosomes()
    {
    	return (numberOfChromosomes);
    }
    
    /**
     * Returns all chromosomal locations that exist for the given chromosome. Please keep that in mind
     * when using this function and also <code>getIdentifiersOfProfile()</code>, since
     * <code>getCompleteChromosomalLocationsOfChromosome()[getIdentifiersOfProfile()]</code> is a
     * vector containing chromosomal locations and <code>getIdentifiersOfProfile()</code> is a vector
     * containing index prositions.
     * 
     * @param chr number of the desired chromosome
     * @return a <code>int</code>-vector containing the chromosomal location for each gene of the chromosome in the data set
     */
    public int[] getCompleteChromosomalLocationsOfChromosome( int chr )
    {
    	int[] locations = new int[genesPerChromosome[chr]];
    	int offset = 0;
    	
    	for ( int i = 0; i < chr; i++ )
    		offset += genesPerChromosome[i];
    	
    	for ( int g = 0; g < genesPerChromosome[chr]; g++ )
            locations[g] = chrLoc[g + offset];
    	
    	return (locations);
    }
    
    
    /**
     * Returns the total number of gene expression profiles (groups, experiment types) of this data
     * set.
     * 
     * @return the total number of gene expression profiles of this data set
     */
    public int getNumberOfProfiles()
    {
    	return (numberOfProfiles);
    }
    
	
    /**
     * Returns identifiers of all chromosomes in this data set.
     * 
     * @return the names, e.g. <code>01L</code>..<code>X</code>
     */
    public String[] getChromosomeNames()
    {
    	return (chromosomeNames);
    }
}
