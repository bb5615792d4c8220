package ElnoLor;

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

/**
 * This class provides a simple method to load ChIP-on-Chip data stored in a
 * tab-separated file and creates objects of the data type from the de.alvitro.seqsignals
 * package.
 *
 * This class is used as source of the data from file. For analysis single
 * data-sequences can dynamically be extracted from the <code>Sample</code>
 * object.
 */

public class ElnoLor_2
{
    /**
     * The name of the input-file.
     */
        
    protected String sourceFile;
        
    /**
     * The column of the gene identifiers. The first column has the index 0.
     */
        
    protected int idColumn = 0;
        
    /**
     * The column of the chromosome name. The first column has the index 0.
     */
        
    protected int chromosomeColumn = 1;
        
    /**
     * The column of the genes start positions on the chromosome. The first column has the index 0.
     */
        
    protected int startColumn = 2;
        
    /**
     * The column of the genes stop positions on the chromosome. The first column has the index 0.
     */
        
    protected int stopColumn = 3;
        
    /**
     * The column of the ratios. The first column has the index 0.
     */
    protected int[] ratioColumns;
        
    /**
     * The number of different ratio columns.
     */
        
    protected int numberOfRatioColumns;
        
        
    /**
     * The sequence of loaded profiles.
     */
        
    protected Sample_2 profiles;
        
    /**
     * The gene identification numbers and positions of the measured probes.
     */
        
    protected String[] id;
    protected String chromosome;
    protected int[] startPosition;
    protected int[] stopPosition;
        
    /**
     * The ratios measured by the ChIP-on-Chip analyses.
     */
        
    protected double[][] ratio;
        
    /**
     * The loader is a needed source for the extraction.
     */
        
    protected BufferedReader loader;
        
    /**
     * The numberOfGenes are needed to create the arrays for the data.
     */
        
    protected int numberOfGenes;
        
    /**
     * The number of data rows read from the file.
     */

    protected int numberOfExtractedGenes = 0;
        
    /**
     * Indicates for each ratio column and gene, whether a measurement is available.
     */
        
    protected boolean[][] ratioIsMeasured;
        
    /**
     * The constructor. Loads the data from the given file and throws an exception,
     * if any error occurs.
     */
        
    public ElnoLor_2( String sourceFile, int numberOfGenes, int[] ratioColumns ) throws Exception
    {
        //Store primary data.
        this.sourceFile = sourceFile;
        this.ratioColumns = ratioColumns.clone();
        numberOfRatioColumns = this.ratioColumns.length;
        this.numberOfGenes = numberOfGenes;
            
        //Connect the source-file.
        try
            {
                loader = new BufferedReader( new FileReader( this.sourceFile ) );
            }
        catch ( FileNotFoundException e )
            {
                System.out.println( "File: " + this.sourceFile + " not found!" );
                throw e;
            }
            
        //Create space for data.
        ratio = new double[ numberOfRatioColumns ][ this.numberOfGenes ];
        ratioIsMeasured = new boolean[ numberOfRatioColumns ][ this.numberOfGenes ];
        id = new String[ this.numberOfGenes ];
        startPosition = new int[ this.numberOfGenes ];
        stopPosition = new int[ this.numberOfGenes ];            
            
        //Extract data.
        try
            {
                extract();
            }
        finally
            {
                //Extraction finished, close reader.
                loader.close();
            }
            
        //Create the profiles from the data.
        logRatio();
    }
        
    /**
     * Extracts the data without any manipulation. This can be time consuming
     * during file access.
     */
        
    protected void extract() throws IOException
    {
        //Read header and ignore it.
        loader.readLine();
            
        //Read the profile data.
        String readedLine;
        String[] columns = null;
        int row = 0;
        while ( ( readedLine = loader.readLine() ) != null )
            {
                //Split the String columns-wise.
                columns = readedLine.split( "\t" );
                    
                //Get basic data.
                id[ row ] = columns[ idColumn ];
                startPosition[ row ] = Integer.parseInt( columns[ startColumn ] );
                stopPosition[ row ] = Integer.parseInt( columns[ stopColumn ] );

                //Get data from the different ratio columns.
                for ( int i = 0; i < numberOfRatioColumns; i++ )
                    if ( columns[ ratioColumns[ i ] ].equals( "NA" ) || columns[ ratioColumns[ i ] ].equals( "null" ) ) //Missing measurement.
                        ratioIsMeasured[ i ][ row ] = false;
                    else //There are usually no none-numeric fields, while the number columns for the foreground are read.
                        {
                            ratio[ i ][ row ] = Double.parseDouble( columns[ ratioColumns[ i ] ] );
                            if ( ratio[ i ][ row ] == 0 ) //There can be a 0 for NA in this type of microarrays! Therefore zeros are filtered.
                                ratioIsMeasured[ i ][ row ] = false;
                            else
                                ratioIsMeasured[ i ][ row ] = true;
                        }
                    
                //Go to the next sequence.
                row++;
            }
        numberOfExtractedGenes = row;
                
        //Only the chromosome of the last row is kept.
        if ( columns != null )
            chromosome = columns[ chromosomeColumn ];
    }
        
    /**
     * Creates the profiles from the loaded ratios. Missing measurements are
     * omitted, the other ratios are taken unchanged.
     */
        
    protected void logRatio() throws Exception
    {
        //Create a container for all this be generated profiles.
        Sequence[] logRatioSequences = new Sequence[ numberOfRatioColumns ];
            
        //Create an Alphabet-Container.
        AlphabetContainer alphabet = new AlphabetContainer( new ContinuousAlphabet( new ContinuousAlphabet.ContinuousAlphabetParameterSet( -Double.MAX_VALUE, Double.MAX_VALUE ) ) );

        //Create space for a double based profile.
        double[] logRatioProfile = new double[ numberOfGenes ];
            
        //Create a constant for logarithm transform.
        double ln2 = Math.log( 2 );
                
        //Process the data for each ratio-profile.
        int e;
        double[] naFreeProfile;
        for ( int i = 0; i < numberOfRatioColumns; i++ )
            {
                //Go throug all genes.
                e = 0;
                for ( int g = 0; g < numberOfGenes; g++ )
                    if ( ratioIsMeasured[ i ][ g ] ) //Omit missing data.
                        {
                            //Take the ChIP-on-Chip measurement.
                            logRatioProfile[ e ] = ratio[ i ][ g ];       
                                
                            //Set the position-index to the next position.
                            e++;
                        }
                    
                //Due to missing data, a data-source with a smallor profile is to be
                //generated.
                naFreeProfile = new double[ e ];
                for ( int j = 0; j < e; j++ )
                    naFreeProfile[ j ] = logRatioProfile[ j ];
                    
                //Generate the current sequence.
                logRatioSequences[ i ] = new EmissionSequenceHomogeneous( new ArbitrarySequence( alphabet, naFreeProfile), 0 );
            }
                    
        //Construct the sample that is provided by this class.
        profiles = new Sample_2( logRatioSequences );
    }
        
    /**
     * Returns the loaded ChIP-on-Chip data as sequence of the de.alvitro.seqsignals
     * package.
     */
        
    public Sample_2 getProfiles()
    {
        return profiles;
    }
        
    /**
     * The number of loaded genes is needed for further processing.
     */
        
    public int getNumberOfLoadedGenes()
    {
        return numberOfExtractedGenes;
    }
        
    /**
     * Return the start-positions of all genes measured in the first ratio column.
     */
        
    public int[] getStartPositions()
    {
        int     e = 0;
        for ( int i = 0; i < numberOfGenes; i++ )
            if ( ratioIsMeasured[ 0 ][ i ] )
                e++;
            
        int[]   res = new int[ e ];
        e = 0;
        for ( int i = 0; i < numberOfGenes; i++ )
            if ( ratioIsMeasured[ 0 ][ i ] )
                {
                    res[ e ] = startPosition[ i ];
                    e++;
                }
            
        return res;
    }
        
    /**
     * Return the stop-positions of all genes measured in the first ratio column.
     */
        
    public int[] getStopPositions()
    {
        int     e = 0;
        for ( int i = 0; i < numberOfGenes; i++ )
            if ( ratioIsMeasured[ 0 ][ i ] )
                e++;
            
        int[]   res = new int[ e ];
        e = 0;
        for ( int i = 0; i < numberOfGenes; i++ )
            if ( ratioIsMeasured[ 0 ][ i ] )
                {
                    res[ e ] = stopPosition[ i ];
                    e++;
                }
            
        return res;
    }
        
    /**
     * The gene identifiers of all genes measured in the first ratio column.
     */
        
    public String[] getGeneIdentifier()
    {
        int     e = 0;
        for ( int i = 0; i < numberOfGenes; i++ )
            if ( ratioIsMeasured[ 0 ][ i ] )
                e++;
            
        String[]    res = new String[ e ];
        e = 0;
        for ( int i = 0; i < numberOfGenes; i++ )
            if ( ratioIsMeasured[ 0 ][ i ] )
                {
                    res[ e ] = id[ i ];
                    e++;
                }
            
        return res;
    }
        
    /**
     * All gene identifiers, regardless of whether any measurement is available.
     */
        
    public String[] getCompleteGeneIdentifier()
    {
        return id.clone();
    }
        
    /**
     * Extracts the only dimension of a ChIP-on-Chip experiment
     */
        
    public static double[] getLogRatios( Sequence seq )
    {
        int T = seq.length();
        double[] res = new double[ T ];
        for ( int i = 0; i < T; i++ )
            res[ i ] = seq.continuousVal( i );
        return res;
    }

}
