/*
 * Loads ChIP-chip log-ratio profiles with strand and neighbor information, then scores a grid of
 * stored continuous HMMs against them. main reads each model from a file, records the diagonal
 * entries of its first two transition classes, and passes its per-profile state paths to
 * getHeadHeadEvaluation. getHeadHeadEvaluation adds one row of counts per model to a shared
 * StringBuffer. main writes both tab-separated tables only after the whole loop.
 * getHeadHeadProfileEvaluation compares the paths and posteriors of two models and builds an R
 * plotting script around each position where their labels disagree, printing context rows to
 * standard output.
 */
package IxmeTec;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class IxmeTecHeadHeadCaseStudy {

    public static void main( String[] args ) throws Exception {
    	
    	String[]      states           = new String[]{ "-", "+" };
    	
    	double[]      means            = new double[]{ 0, 2 };
    	double[]      sds              = new double[]{ 1, 0.5 };
    	
    	EmissionParameterContainer emissionFunctions      = new EmissionParameterContainer( 2 );
    	emissionFunctions.setEmissionFunction( 0, means[ 0 ], sds[ 0 ] );
    	emissionFunctions.setEmissionFunction( 1, means[ 1 ], sds[ 1 ] );
    	
    	double proportionOfChIPchipPositives       = 0.1;
    	
    	double[]      startDistribution = new double[]{ 1 - proportionOfChIPchipPositives, proportionOfChIPchipPositives };
    	
    	double        scale             = 0.05;
    	
    	ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer( 2, new int[]{ 1, 1 } );
    	emissionPrior.setPriorForMixtureComponent( 0, 0, 1.0, 0, 1000, 1.0, 0.0001 );
    	emissionPrior.setPriorForMixtureComponent( 1, 0, 1.0, 2, 1000, 100,  0.0001 );
    	
    	double        ess               = 4;
    	
    	boolean cluster = false;
    	String  dataPath = "";
    	
    	// With cluster fixed to false, the home directory is the base that the fixed relative
    	// dataset path is appended to.
    	if( cluster ) {
    		dataPath = "/data/pdw-16/agpdw/researcher/";
    	} else {
    		dataPath = "/home/researcher/";
    	}
    	
    	String path = dataPath + "dataSets/ChIPonChip/Year2008/ABI3/ChIPchipProfiles/NewPreprocessing/Paired/Chromatin/";
    	ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader( path, ChIPchipExperimentsLoader.getOldABI3ExperimentIdentifiers() );

    	// The profiles must be ordered experiment by experiment, with five chromosomes each,
    	// because getHeadHeadEvaluation finds the path for experiment i and chromosome chr at
    	// index chr + 5 * i.
    	Sample_2 strandProfiles = loader.getProfilesForStrandModeling();
    	
    	StringBuffer parameters = new StringBuffer( 1000 );
    	// Header for one row per model: the label, then entries (0,0) and (1,1) of transition
    	// classes 0 and 1, i.e. the probabilities of staying in state "-" and in state "+".
    	parameters.append( "ScalingFactor" +
    			"\t" + "a(1)--" + "\t" + "a(1)++" + "\t" + "a(2)--" + "\t" + "a(2)++" + "\n" );
    	
    	StringBuffer headHeadEvaluation = new StringBuffer( 1000 );
    	headHeadEvaluation.append( "ScalingFactor\tHeadHeadPositive\tHeadHeadNegative\tHeadHeadDifferent\tOthersChIPchipPositive\tOthersChIPchipNegative\tOthersDifferent\n" );
    	
    	
    	double scalingFactor = 1.0;
    	// Labels run from 1.0 to 9.9 in steps of 0.1 (i = 1..9, j = 0..9), and i = 10 allows only
    	// j = 0, which adds 10.0, so 91 model files are read in all.
    	for( int i=1; i<11; i++ ) {
    	for( int j=0; j<( i==10?1:10 ); j++ ) {
    		
    		double[] scalingFactors = new double[]{ 1.0, scalingFactor };
    		// The model file name embeds the label built from i and j, e.g. i=3, j=4 reads
    		// SHMM_{1.0,3.4}.txt from a fixed directory.
    		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel( "/home/researcher/CaseStudies/GCB2008/IxmeTecHeadHeadCaseStudy/SHMMs/SHMM_{1.0," + i + "." + j + "}.txt" );
    		// The model must have at least two transition classes over two states, or the element
    		// reads below fail.
    		Matrix[] tc = hmm.getTransitionClasses();
    		parameters.append( i + "." + j );
    		parameters.append( "\t" );
    		parameters.append( tc[ 0 ].getElementAt( 0, 0 ) );
    		parameters.append( "\t" );
    		parameters.append( tc[ 0 ].getElementAt( 1, 1 ) );
    		parameters.append( "\t" );
    		parameters.append( tc[ 1 ].getElementAt( 0, 0 ) );
    		parameters.append( "\t" );
    		parameters.append( tc[ 1 ].getElementAt( 1, 1 ) );
    		parameters.append( "\n" );
    		
    		// The state paths for all profiles are computed here and counted immediately, so each
    		// model contributes one evaluation row labelled like its parameter row.
    		getHeadHeadEvaluation( "" + i + "." + j, headHeadEvaluation, loader, hmm.statePosteriorPaths( strandProfiles ) );
    		
    		scalingFactor += 0.1;
    	}
    	}
    	
    	// Both files are written only after every model has been processed, so an exception inside
    	// the loop leaves neither file written.
    	MelnoVan_2.writeStringToFile( "/home/researcher/HeadHeadParameterEvaluation.txt", parameters.toString() );
    	MelnoVan_2.writeStringToFile( "/home/researcher/HeadHeadEvaluation.txt", headHeadEvaluation.toString() );
    }
    
    /**
     * Tallies adjacent position pairs (t, t+1) over every experiment and chromosome by their two
     * path labels: both 0 counts as negative, both nonzero as positive, and unequal labels as
     * different. A pair counts as head-head only when neighbors[t] is true and the strands are -1
     * then +1; every other pair goes to the "others" counters. A path of length T yields T-1
     * pairs, so a length-1 path adds nothing. For example, neighbors[t] true, strands -1 and 1,
     * and labels 1 and 1 add one to headHeadChIPchipPositive.
     */
    private static void getHeadHeadEvaluation(
    		String scalingFactor, StringBuffer evaluation,
            ChIPchipExperimentsLoader loader, StateSequence[] viterbiPaths ) {
    	
    	int N     = loader.getExperimentIdentifiers().length;
    	// Five chromosomes per experiment is hard-coded and must match how the profiles were laid
    	// out; experiment 2, chromosome 3 maps to index 3 + 5 * 2 = 13.
    	int C     = 5;
    	
    	int headHeadChIPchipPositive  = 0;
    	int headHeadChIPchipNegative  = 0;
    	int headHeadDifferent         = 0;
    	
    	int othersChIPchipPositive    = 0;
    	int othersChIPchipNegative    = 0;
    	int othersDifferent           = 0;
    	
    	for( int i=0; i<N; i++ ) {
    	for( int chr=0; chr<C; chr++ ) {
	            
    		int     cur               = chr + C * i;
            boolean neighbors[]       = loader.getIsDirectNeighbor( i, chr );
            int     strands[]         = loader.getStrandInformation( i, chr );
            // The loop length comes from the path, so neighbors must have at least T-1 entries and
            // strands at least T.
            int     T                 = viterbiPaths[ cur ].getLength();
            
            for( int t=0; t<T-1; t++ ) {
            	if( neighbors[ t ] ) {
            		if( strands[ t ] == -1 && strands[ t + 1 ] == 1 ) { // head-head
            			
                		if( viterbiPaths[ cur ].getInternalSymbolAt( t ) == viterbiPaths[ cur ].getInternalSymbolAt( t + 1 ) ) {
                			if( viterbiPaths[ cur ].getInternalSymbolAt( t ) == 0 ) {
                				headHeadChIPchipNegative++;
                			} else {
                				headHeadChIPchipPositive++;
                			}
                		} else {
                			headHeadDifferent++;
                		}
            		} else { // others
            			
            			if( viterbiPaths[ cur ].getInternalSymbolAt( t ) == viterbiPaths[ cur ].getInternalSymbolAt( t + 1 ) ) {
                			if( viterbiPaths[ cur ].getInternalSymbolAt( t ) == 0 ) {
                				othersChIPchipNegative++;
                			} else {
                				othersChIPchipPositive++;
                			}
                		} else {
                			othersDifferent++;
                		}
            		}
            	}
            	else { // others
        			
            		if( viterbiPaths[ cur ].getInternalSymbolAt( t ) == viterbiPaths[ cur ].getInternalSymbolAt( t + 1 ) ) {
            			if( viterbiPaths[ cur ].getInternalSymbolAt( t ) == 0 ) {
            				othersChIPchipNegative++;
            			} else {
            				othersChIPchipPositive++;
            			}
            		} else {
            			othersDifferent++;
            		}
            	}
            }
            
    	}
    	}
    	
    	// The column order here must match the header written in main.
    	evaluation.append( scalingFactor );
    	evaluation.append( "\t" );
    	evaluation.append( headHeadChIPchipPositive );
    	evaluation.append( "\t" );
    	evaluation.append( headHeadChIPchipNegative );
    	evaluation.append( "\t" );
    	evaluation.append( headHeadDifferent );
    	evaluation.append( "\t" );
    	evaluation.append( othersChIPchipPositive );
    	evaluation.append( "\t" );
    	evaluation.append( othersChIPchipNegative );
    	evaluation.append( "\t" );
    	evaluation.append( othersDifferent );
    	evaluation.append( "\n" );
    }
    
    /**
     * Walks every position and acts only where the Viterbi labels of the two models differ. When a
     * full window of ten positions, t-5 through t+4, fits inside the sequence, it appends numbered
     * R vectors (log-ratios, start positions, "+" posteriors and colour labels of both models) and
     * commands for a two-panel plot. Every disagreement, whether plotted or not, also prints the
     * rows for t-1, t and t+1 where they exist. The counter gives each plotted window its own
     * variable suffix.
     */
    private static void getHeadHeadProfileEvaluation(
    		ChIPchipExperimentsLoader loader,
    		StateSequence[] viterbiBasicHMM, Matrix[] statePostBasicHMM,
    		StateSequence[] viterbiSHMM, Matrix[] statePostSHMM ) throws Exception {
    	
    	int    N       = loader.getExperimentIdentifiers().length;
    	int    C       = 5;
    	
    	String[] expIDs = loader.getExperimentIdentifiers();
    	
    	Sample_2 profiles  = loader.getProfilesForStrandModeling();
    	
    	StringBuffer     rScript = new StringBuffer( 1000 );
    	
    	// The window is asymmetric: k runs from t-5 up to t+4, so t=7 covers positions 2 to 11.
    	int neighborhood         = 5;
    	
    	// Every plot is drawn into this single PDF device, which the dev.off() appended at the end
    	// closes.
    	rScript.append( "pdf( file = \"/home/researcher/testAnno.pdf\" )" );
    	rScript.append( "\n" );
    	
    	int counter = 0;
    	for( int i=0; i<N; i++ ) {
    	for( int chr=0; chr<C; chr++ ) {
	            
    		int          cur        = chr + C * i;
	        int          T          = viterbiBasicHMM[ cur ].getLength();	        
	        Sequence     sequence   = profiles.getElementAt( cur );	        
	        int[]        strand     = loader.getStrandInformation( i, chr );
	        int[]        location   = loader.getStartPositions( i, chr );
	        
	        for( int t=0; t<T; t++ ) {
	        	
	        	if( viterbiBasicHMM[ cur ].getInternalSymbolAt( t ) != viterbiSHMM[ cur ].getInternalSymbolAt( t ) ) {
	        		
	        		// Requiring t >= 5 and t < T-5 keeps every index from t-5 to t+4 inside the
	        		// arrays. Disagreements nearer either end are still printed but get no plot.
	        		if( t >= neighborhood && t < T - neighborhood ) {
		        		
	        			rScript.append( "logRatio" + counter + " = c( " );
		        		for( int k=t-neighborhood; k<t+neighborhood; k++ ) {
		        			rScript.append( sequence.continuousVal( k ) );
		        			// Elements are comma-separated, and the last one, at k = t+4, closes
		        			// the R vector with " )"; the same pattern repeats for each vector
		        			// below.
		        			if( k<t+neighborhood-1 )
		        				rScript.append( ", " );
		        			else
		        				rScript.append( " )" );
		        		}
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "location" + counter + " = c( " );
		        		for( int k=t-neighborhood; k<t+neighborhood; k++ ) {
		        			rScript.append( location[ k ] );
		        			if( k<t+neighborhood-1 )
		        				rScript.append( ", " );
		        			else
		        				rScript.append( " )" );
		        		}
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "bindingPostHMM" + counter + " = c( " );
		        		for( int k=t-neighborhood; k<t+neighborhood; k++ ) {
		        			// Column 1 of the posterior matrix is taken as the probability of
		        			// state "+", which is plotted as the binding posterior.
		        			rScript.append( statePostBasicHMM[ cur ].getElementAt( k, 1 ) );
		        			if( k<t+neighborhood-1 )
		        				rScript.append( ", " );
		        			else
		        				rScript.append( " )" );
		        		}
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "bindingPostSHMM" + counter + " = c( " );
		        		for( int k=t-neighborhood; k<t+neighborhood; k++ ) {
		        			rScript.append( statePostSHMM[ cur ].getElementAt( k, 1 ) );
		        			if( k<t+neighborhood-1 )
		        				rScript.append( ", " );
		        			else
		        				rScript.append( " )" );
		        		}
		        		rScript.append( "\n" );
		        		
		        		
		        		rScript.append( "annoHMM" + counter + " = c( " );
		        		for( int k=t-neighborhood; k<t+neighborhood; k++ ) {
		        			
		        			// Label 0 is coloured black and any other label red, so the point
		        			// colours show each model's path.
		        			if( viterbiBasicHMM[ cur ].getInternalSymbolAt( k ) == 0 )
		        				rScript.append( "\"black\"" );
		        			else
		        				rScript.append( "\"red\"" );
		        			
		        			if( k<t+neighborhood-1 )
		        				rScript.append( ", " );
		        			else
		        				rScript.append( " )" );
		        		}
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "annoSHMM" + counter + " = c( " );
		        		for( int k=t-neighborhood; k<t+neighborhood; k++ ) {
		        			
		        			if( viterbiSHMM[ cur ].getInternalSymbolAt( k ) == 0 )
		        				rScript.append( "\"black\"" );
		        			else
		        				rScript.append( "\"red\"" );
		        			
		        			if( k<t+neighborhood-1 )
		        				rScript.append( ", " );
		        			else
		        				rScript.append( " )" );
		        		}
		        		rScript.append( "\n" );
		        		
		        		// Splits the page into two rows: the posterior curves take the top third
		        		// and the log-ratios the bottom two thirds.
		        		rScript.append( "layout( mat = matrix( c( 1, 2 ), nrow = 2 ), heights = c( 1/3, 2/3 ) )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "par( mar = c( 0, 4, 4, 4 ) )" );
		        		rScript.append( "\n" );
		        		
		        		// The first model's posterior curve is drawn thick and black, and the
		        		// second model's is added as a thin red line on the same 0 to 1 axis.
		        		rScript.append( "plot( location" + counter + ", bindingPostHMM" + counter + ", col = \"black\", type = \"l\", ylim = c( 0, 1 ), lwd = 3, axes = F, xlab = \"\", ylab = \"BP\" )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "lines( location" + counter + ", bindingPostSHMM" + counter + ", col = \"red\", type = \"l\" )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "axis( 2, cex.axis = 0.5 )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "par( mar = c( 4, 4, 0, 4 ) )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "plot( location" + counter + ", logRatio" + counter + ", col = annoHMM" + counter + ", cex = 1.0, ylim = c( -5, 5 ), axes = F, pch = 19, ylab = \"Log-Ratio\", xlab = \"Location\" )" );
		        		rScript.append( "\n" );
		        		
		        		// k stops at t+3 so that k+1 stays inside the window. Each head-head pair
		        		// (strand -1 then +1) is shaded between the two start positions, and this
		        		// is done before the points are drawn so that the points lie on top.
		        		for( int k=t-neighborhood; k<t+neighborhood-1; k++ )
		        			
		        			if( strand[ k ] == -1 && strand[ k + 1 ] == 1 ) { 
		        				
		        				rScript.append( "rect( " + location[ k ] + ", -4, " + location[ k + 1 ] + ", 4, col = \"darkgrey\", border = F )" );
		        				rScript.append( "\n" );
		        			}
		        		
		        		// Large points coloured by the first model, overlaid by small points
		        		// coloured by the second model, show both labels at each probe.
		        		rScript.append( "points( location" + counter + ", logRatio" + counter + ", col = annoHMM" + counter + ", cex = 1.0, pch = 19 )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "points( location" + counter + ", logRatio" + counter + ", col = annoSHMM" + counter + ", cex = 0.5, pch = 19 )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "axis( 1, cex.axis = 0.5 )" );
		        		rScript.append( "\n" );
		        		
		        		rScript.append( "axis( 2, cex.axis = 0.5 )" );
		        		rScript.append( "\n" );
		        		
		        		++counter;
	        		}
	        		
	        		// The bounds checks keep t-1 and t+1 inside the sequence; the "----" line
	        		// separates each group of rows.
	        		if( t > 0 ) {
		        		System.out.println( counter + "\t" +
		        				expIDs[ i ] + "\tchr=" + ( chr + 1 ) + "\tpos=" + ( t-1 ) +
		        				"\t\t" + viterbiBasicHMM[ cur ].getInternalSymbolAt( t-1 ) + "\t" +
		        				viterbiSHMM[ cur ].getInternalSymbolAt( t-1 ) + "\t" + strand[ t-1 ] +
		        				"\t" + statePostBasicHMM[ cur ].getElementAt( t-1, 1 ) +
		        				"\t" + statePostSHMM[ cur ].getElementAt( t-1, 1 ) + "\t" + 
		        				sequence.continuousVal( t-1 ) );
	        		}
	        		System.out.println( counter + "\t" + expIDs[ i ] + "\tchr=" + ( chr + 1 ) + "\tpos=" + t +
	        				"\t\t" + viterbiBasicHMM[ cur ].getInternalSymbolAt( t ) + "\t" +
	        				viterbiSHMM[ cur ].getInternalSymbolAt( t ) + "\t" + strand[ t ] +
	        				"\t" + statePostBasicHMM[ cur ].getElementAt( t, 1 ) +
	        				"\t" + statePostSHMM[ cur ].getElementAt( t, 1 ) + "\t" + 
	        				sequence.continuousVal( t ) );
	        		if( t < T-1 ) {
		        		System.out.println( counter + "\t" +
		        				expIDs[ i ] + "\tchr=" + ( chr + 1 ) + "\tpos=" + ( t+1 ) +
		        				"\t\t" + viterbiBasicHMM[ cur ].getInternalSymbolAt( t+1 ) + "\t" +
		        				viterbiSHMM[ cur ].getInternalSymbolAt( t+1 ) + "\t" + strand[ t+1 ] +
		        				"\t" + statePostBasicHMM[ cur ].getElementAt( t+1, 1 ) +
		        				"\t" + statePostSHMM[ cur ].getElementAt( t+1, 1 ) + "\t" + 
		        				sequence.continuousVal( t+1 ) );
	        		}
	        		System.out.println( "----" );
	        		
	        	}
	        }
	        
	    }
    	}
    	
    	for( int i=0; i<counter; i++ ) {
    		
    		
    	}
    	
    	rScript.append( "\n" );
    	rScript.append( "dev.off()" );
    	
    	// The script is written as plain text and still has to be run in R to produce the PDF.
    	MelnoVan_2.writeStringToFile( "/home/researcher/testAnno.txt", rScript.toString() );
    	
    }
}
