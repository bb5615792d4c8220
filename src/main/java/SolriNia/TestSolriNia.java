/*
 * Loads the same single-ratio-column sample through ElnoLor_2 and builds a SolriNia_2 from fixed
 * parameter ranges, mixture weights and a correlation value. It attaches an emission prior, runs
 * its map call and prints the model before and after, then prints the first Viterbi path. The
 * static helpers turn Java arrays into R vector assignments and write R scripts that refer to
 * those vectors by name. They mirror the helpers in TestElnoLor, except that toRColorsArray swaps
 * the two colours; main calls none of them.
 */
package SolriNia;

import ElnoLor.ElnoLor_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;

import java.io.FileWriter;
import java.io.IOException;

/**
 * This class is just for testing the class SolriNia_2.
 */

public class TestSolriNia
{

    /**
     * Calls the testing routine.
     */
        
    public static void main( String[] args ) throws Exception
    {
        //Load sample data.
        ElnoLor_2 arabidopsis = new ElnoLor_2( "/home/analyst/dataSets/ChIPonChip/AffyElements/SortedGenes/locAndData/1.txt", 2868, new int[]{ 6 } );
        // At most 2868 data rows after the header fit the arrays ElnoLor_2 allocates; column 6 is
        // the zero-based ratio column, so the sample holds a single profile.
        Sample_2 profiles = arabidopsis.getProfiles();
                    
        //Choose minimum and maximum values for the initial model parameter-set.
        double proportionOfBindings = 0.02;
        // Each min/max array has two rows of one entry each, here 4.0 and 5.0 for the binding
        // means, against -1.0 and 0.0 for the no-binding means below.
        double[][] minMaxBindingMeans = new double[][]{ new double[]{ 4.0 }, new double[]{ 5.0 } };
        double[][] minMaxBindingStandardDeviations = new double[][]{ new double[]{ 1.0 }, new double[]{ 1.5 } };
        double[] bindingWeights = new double[]{ 1.0 };
        double[][] minMaxNoBindingMeans = new double[][]{ new double[]{ -1.0 }, new double[]{ 0.0 } };
        double[][] minMaxNoBindingStandardDeviations = new double[][]{ new double[]{ 0.5 }, new double[]{ 1.0 } };
        double[] noBindingWeights = new double[]{ 1.0 };
            
        //Set the emission-probability-prior.
        ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer( 2, new int[]{ 1, 2 } );
        // The first two arguments select the entry being set, (0, 0) here and (1, 0) below, inside
        // a container created with 2 and {1, 2}; the last five numbers are passed to the library
        // unchanged.
        emissionPrior.setPriorForMixtureComponent( 0, 0, 1.0, 4.0, 1.0, 25.0, 10.0 );
        emissionPrior.setPriorForMixtureComponent( 1, 0, 1.0, -0.5, 1.0, 40.0, 35.0 );
            
            
        //Estimate the HMM's parameter-set from a given data-set.
        double correlation = 0.058;
        SolriNia_2 hmm = new SolriNia_2( proportionOfBindings, minMaxBindingMeans, minMaxBindingStandardDeviations, bindingWeights, minMaxNoBindingMeans, minMaxNoBindingStandardDeviations, noBindingWeights, correlation );
        System.out.println( hmm );
            
        // setMixtureTrainingOutput and setPrior are called before map, so the prior built above is
        // already attached when map runs on the sample.
        hmm.setMixtureTrainingOutput( false );
        hmm.setPrior( 4.0, emissionPrior );
        hmm.map( profiles, 30, true );
        System.out.println( hmm );
            
         
        //Annotate the sample data.
        StateSequence[] viterbiPaths = hmm.getViterbiPaths( profiles );
        // viterbiPaths[0] belongs to the first and only profile, since the sample was built from a
        // single ratio column.
        System.out.println( viterbiPaths[ 0 ].toString() );
    }
        
        
    public static String toRDoubleArray( double[] data, String name )
    {
        // Joins the values with ", " and appends the last one without a separator: {1.5, 2.0}
        // named x gives x = c( 1.5, 2.0 ). An empty array makes N equal -1, and data[N] throws
        // ArrayIndexOutOfBoundsException.
        String res = "";
            
        int N = data.length - 1;
        for ( int i = 0; i < N; i++ )
            res = res + data[ i ] + ", ";
        res = res + data[ N ];
        return name + " = c( " + res + " )";
    }
    public static String toRIntArray( int[] data, String name )
    {
        // Same scheme for ints: {100, 250} named location gives location = c( 100, 250 ); at least
        // one element is required.
        String res = "";
            
        int N = data.length - 1;
        for ( int i = 0; i < N; i++ )
            res = res + data[ i ] + ", ";
        res = res + data[ N ];
        return name + " = c( " + res + " )";
    }
    public static String toRColorsArray( int[] data, String name )
    {
        // Unlike the helper in TestElnoLor, state 0 maps to red and any other value to black: {0,
        // 1} gives colors = c( "red", "black" ). An empty array throws, since data[N] is then
        // data[-1].
        String res = "";
            
        int N = data.length - 1;
        for ( int i = 0; i < N; i++ )
            if ( data[ i ] == 0 )
                res = res + "\"red\", ";
            else
                res = res + "\"black\", ";
        if ( data[ N ] == 0 )
            res = res + "\"red\"";
        else
            res = res + "\"black\"";
        return name + " = c( " + res + " )";
    }
    public static void writeToFile( String file, String correlation, String logLikelihood ) throws IOException
    {
        //Initialisation of the writer.
        FileWriter writer = null;
        try
            {
                // FileWriter overwrites an existing file; a failure to open it is reported on the
                // console and rethrown.
                writer = new FileWriter( file );
            }
        catch ( IOException e )
            {
                System.out.println( "File: " + file + " not created!" );
                throw e;
            }
            
        //Writing statements to the R-file.
        writer.write( correlation );
        writer.write( "\n" );
        writer.write( logLikelihood );
        writer.write( "\n" );
        writer.write( "plot( correlation, logLikelihood, type = \"l\" )" );
        writer.close();
    }
        
    public static void writeGraphicsToFile( String file, String location, String logRatio, String colors, String bindingPosterior ) throws IOException
    {
     //Initialisation of the writer.
        FileWriter writer = null;
        try
            {
                // Writes the same script as TestElnoLor.writeToFile, but with this file's
                // toRColorsArray, points in state 0 come out red rather than black.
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
        // ratios coloured by state below.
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
        // x11() opens a new graphics window so the following plot keeps the two-panel figure
        // intact.
        writer.write( "x11()" );    
        writer.write( "\n" );
        // With R's default maxColorValue of 1, a posterior of 0 gives black and 1 gives full red,
        // shading each point by its binding posterior.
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
