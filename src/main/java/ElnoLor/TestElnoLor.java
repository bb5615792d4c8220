/*
 * Loads one ratio column of a tab-separated probe file through ElnoLor_2 and builds a continuous
 * hidden Markov model from fixed starting values. It prints the model before and after the
 * baumWelch call, then prints each Viterbi path. For the first profile, main turns start
 * positions, log ratios, Viterbi states and one gamma column into R vector assignments with the
 * to-R helpers. It hands these to writeToFile, which appends fixed R plotting statements that
 * refer to the vectors by the names location, logRatio, colors and bindingPosterior, so main must
 * use exactly those names.
 */
package ElnoLor;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;

/**
 * This class demonstrates, how <code>ElnoLor_2</code> can be used and
 * provides methods for visualising the results with R.
 */

public class TestElnoLor
{
    public static void main( String[] args ) throws Exception
    {
        //Get the data.
        ElnoLor_2   arabidopsis = new ElnoLor_2( "/home/analyst/dataSets/ChIPonChip/AffyElements/SortedGenes/locAndData/1.txt", 2868, new int[]{ 6 } );
        // The ElnoLor_2 call above sizes every per-gene array to 2868, so the file may hold at
        // most that many data rows after its header; ratio column 6 is zero-based, the seventh
        // field. The sample holds one sequence per ratio column, here just one, with unmeasured
        // values removed.
        Sample_2                            profiles = arabidopsis.getProfiles();
            
        //Estimate a HMM from the data.
        ContinuousHiddenMarkovModel     hmm = new ContinuousHiddenMarkovModel( 1, 2, new String[]{ "-", "+" }, new int[]{ 3, 1 }, new double[]{ -4.0, 3.0 }, new double[]{ 0.0, 5.0 }, new double[]{ 1.0, 0.5 }, new double[]{ 1.5, 1.0 } );
        System.out.println( hmm );
        hmm.baumWelch( profiles, 5, true );            
        System.out.println( hmm );
            
        //Create state-sequences.
        StateSequence[] viterbiPaths = hmm.viterbi( profiles );
        for ( int i = 0; i < viterbiPaths.length; i++ )
            System.out.println( viterbiPaths[ i ] );
            
        //Create visulazaitons and write them files.
        int[]               startPos = arabidopsis.getStartPositions();
        // Start positions and this log-ratio sequence are both filtered by the measured flags of
        // ratio column 0, so entry k of each refers to the same probe and both vectors have equal
        // length, which the R plot calls need.
        double[]            logRatios = ElnoLor_2.getLogRatios( profiles.getElementAt( 0 ) );
        // Index 0 pairs the first Viterbi path with the first profile, the same one used for
        // positions and log ratios.
        int[]               viterbiPath = viterbiPaths[ 0 ].getInternalStateSequence();
        // The elements ElnoLor_2 builds are EmissionSequenceHomogeneous objects, which this cast
        // relies on; the column at index 1 of the gamma result becomes the bindingPosterior
        // vector.
        double[]            gammasForBinding = hmm.gamma( (EmissionSequence)profiles.getElementAt( 0 ) ).getColumn( 1 );
        String              bindingPosterior = toRDoubleArray( gammasForBinding, "bindingPosterior" );
            
        writeToFile( "/home/analyst/ChIPOnChip.txt", toRIntArray( startPos, "location" ), toRDoubleArray( logRatios, "logRatio" ), toRColorsArray( viterbiPath, "colors" ), bindingPosterior );
    }

    /**
     * Generates an equivalent to a double[] in the language R.
     */
        
    public static String toRDoubleArray( double[] data, String name )
    {
        // Builds the comma list by concatenation and appends the last element without a trailing
        // separator: {1.5, 2.0} named x gives x = c( 1.5, 2.0 ). An empty array makes N equal -1,
        // and data[N] then throws ArrayIndexOutOfBoundsException.
        String res = "";
            
        int N = data.length - 1;
        for ( int i = 0; i < N; i++ )
            res = res + data[ i ] + ", ";
        res = res + data[ N ];
        return name + " = c( " + res + " )";
    }
        
    /**
     * Generates an equivalent to a int[] in the language R.
     */
        
    public static String toRIntArray( int[] data, String name )
    {
        // Same scheme as toRDoubleArray for ints: {100, 250} named location gives location = c(
        // 100, 250 ); at least one element is required.
        String res = "";
            
        int N = data.length - 1;
        for ( int i = 0; i < N; i++ )
            res = res + data[ i ] + ", ";
        res = res + data[ N ];
        return name + " = c( " + res + " )";
    }

    /**
     * A method for generating a vector of color identifiers usable in R.
     */
        
    public static String toRColorsArray( int[] data, String name )
    {
        // State 0 maps to black and any other value to red, each quoted as an R string, so {0, 1,
        // 0} gives colors = c( "black", "red", "black" ); at least one element is required.
        String res = "";
            
        int N = data.length - 1;
        for ( int i = 0; i < N; i++ )
            if ( data[ i ] == 0 )
                res = res + "\"black\", ";
            else
                res = res + "\"red\", ";
        if ( data[ N ] == 0 )
            res = res + "\"black\"";
        else
            res = res + "\"red\"";
        return name + " = c( " + res + " )";
    }

    /**
     * Writes the visulisation data into a file.
     */
        
    public static void writeToFile( String file, String location, String logRatio, String colors, String bindingPosterior ) throws IOException
    {
        //Initialisation of the writer.
        FileWriter writer = null;
        try
            {
                // FileWriter overwrites an existing file; a failure to open it is reported on the
                // console and rethrown to the caller.
                writer = new FileWriter( file );
            }        
        catch ( IOException e )
            {
                System.out.println( "File: " + file + " not created!" );
                throw e;
            }
            
        //Writing statements to the R-file.
        writer.write( location );
        writer.write( "\n" );
        writer.write( logRatio );
        writer.write( "\n" );
        writer.write( colors );
        writer.write( "\n" );
        writer.write( bindingPosterior );
        writer.write( "\n" );
        // layout stacks two panels with heights in ratio 2:3: the posterior curve on top, log
        // ratios coloured by Viterbi state below.
        writer.write( "layout( matrix( c( 1, 2 ) ), heights = c( 2, 3 ) )" );
        writer.write( "\n" );
        writer.write( "par( mar = c( 4, 4, 4, 2 ), las = 1 )" );
        writer.write( "\n" );
        writer.write( "plot( location, bindingPosterior, col = \"red\", type = \"l\", axes = 0, xlab = \"\" )" );
        writer.write( "\n" );
        writer.write( "axis( 2, c( 0.0, 0.25, 0.5, 0.75, 1 ) )" );
        writer.write( "\n" );
        writer.write( "plot( location, logRatio, col = colors, cex = 0.2, axes = 0 )" );
        writer.write( "\n" );
        writer.write( "axis( 1 )" );
        writer.write( "\n" );
        writer.write( "axis( 2 )" );
        writer.write( "\n" );
        // x11() opens a new graphics window so the next plot does not replace the two-panel
        // figure.
        writer.write( "x11()" );    
        writer.write( "\n" );
        // With R's default maxColorValue of 1, a posterior of 0 gives black and 1 gives full red,
        // so each point is shaded by its binding posterior.
        writer.write( "bindingPosteriorColors = rgb( r = bindingPosterior, g = 0, b = 0 )" );
        writer.write( "\n" );
        writer.write( "plot( location, logRatio, col = bindingPosteriorColors, cex = 0.2, axes = 0 )" );
        writer.write( "\n" );
        writer.write( "axis( 1 )" );
        writer.write( "\n" );
        writer.write( "axis( 2 )" );
        writer.write( "\n" );
        writer.write( "x11()" );    
        writer.write( "\n" );
        // Scatter of log ratio against posterior, coloured by Viterbi state here and by posterior
        // shading after the next x11().
        writer.write( "plot( logRatio, bindingPosterior, col = colors, cex = 0.2, axes = 0, main = \"Viterbi-Annotation\" )" );
        writer.write( "\n" );
        writer.write( "axis( 1 )" );
        writer.write( "\n" );
        writer.write( "axis( 2, c( 0.0, 0.25, 0.5, 0.75, 1 ) )" );
        writer.write( "\n" );
        writer.write( "x11()" );    
        writer.write( "\n" );
        writer.write( "plot( logRatio, bindingPosterior, col = bindingPosteriorColors, cex = 0.2, axes = 0, main = \"Binding-Posterior-Annotation\" )" );
        writer.write( "\n" );
        writer.write( "axis( 1 )" );
        writer.write( "\n" );
        writer.write( "axis( 2, c( 0.0, 0.25, 0.5, 0.75, 1 ) )" );
        writer.close();
    }
        
}
