package TorroVio;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;

/**  
 * Methods to create *.gff files.
 */
public class GFF_Creator {
    
    public static void main( String[] args ) throws Exception {
        
        
         String modelPath = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/Mo17/GFF files/";
             

        String path = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/S052/GFF files/";
        
        
        // fichier d'entree <-------------------------------------------------------------------
   String file = "S052_398655.gff";
        
      
        String expName = file.split( ".gff" )[0];
        
        
        Maize_GFF_Loader dataLoader = new Maize_GFF_Loader( path + file );
        
        ContinuousHiddenMarkovModel hmm =  new ContinuousHiddenMarkovModel( modelPath +"Mo17_New_HMM.txt" );
        
        Sample_2 profiles = dataLoader.getProfiles();
        
        
        
        StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths( profiles );
        
        int minRegionLength = 3; 
        
        
        // On cree le fichier de sortie <-----------------------------------------------------------------------
        createGFF( dataLoader, statePosteriorPaths,  path + "Mo17_New_HMM_Anno_" + file, expName + "_vs_B73", "Mo17_New_HMM");
        domainsGFF( profiles, dataLoader.getProbeStartLocations(), dataLoader.getProbeStopLocations(), statePosteriorPaths, minRegionLength, path + "Mo17_New_HMM_Domains_" + file, expName + "_vs_B73", "Mo17_New_HMM");
        
        
    }
    
    
    
    /**  
     * Creates a *.gff file from the given arguments.
     */
    protected static void createGFF( Maize_GFF_Loader dataLoader, StateSequence[] stateSeq, String file, String dataSetName, String HMM ) throws Exception {
        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7", "chr8", "chr9", "chr10", "chrUN"};
        Sample_2 data = dataLoader.getProfiles();
        int[][] startLocations = dataLoader.getProbeStartLocations();
        int[][] stopLocations = dataLoader.getProbeStopLocations();
        String[][] tileIDs = dataLoader.getProbeIdentifiers();
        
        StringBuffer table = new StringBuffer( 10000 );
        // Annotation source
        String anno = HMM;
        String arrayID = dataSetName+"_"+HMM; // the Dataset
        
        
        
        // Interation chromosome
        int numberOfChromosomes = data.getNumberOfElements();
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence seq = data.getElementAt( c );
            
            int L = seq.length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                //seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                
                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                table.append( chrLabels[c] );
                table.append( "\t" );
                
                // 2 Source: The source of annotation. Usually the name of
                // the program. Should be a short string, etc "HMM"
                table.append( anno );
                table.append( "\t" );
                
                // 3 Type: The type of the annotation. Values always in
                // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                table.append( arrayID ); 
                table.append( "\t" );
                
                // 4 Start Position: The start of the annotation. -m-h-t
                table.append( startLocations[c][i] );
                table.append( "\t" );
                
                // 5 End Position: The end of the annotation. -m-h-t
                table.append( stopLocations[c][i] );
                table.append( "\t" );
                
                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                // -m(!)-h(!)-t(!)
                table.append( seq.continuousVal( i ) );
                table.append( "\t" );
                
                //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                table.append( "." );
                table.append( "\t" );
                
                // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                table.append( "." );
                table.append( "\t" );
                
                // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                // -m()-h()-t()
                table.append( tileIDs[c][i] + ";color=" );
                
                // Color Domain
                
                switch( stateSeq[c].getInternalSymbolAt( i ) ) {
                    case 0: table.append( "00FF00" ); //"green"
                            break;
                            
                    case 1: table.append( "000000" );//"black" 
                            break; // Unc_0
                            
                    case 2: table.append( "FF0000" ); //"red" 
                            break;
                }
                
                table.append( "\n" );
                
            }
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        
    }
    
    /**  
     * Creates a *.gff file from the given arguments based on the paired experiment.
     */
    protected static int[] createCombinedGFF( Maize_GFF_Loader[] dataLoader, StateSequence[][] stateSeq, String file, String dataSetName, String HMM ) throws Exception {
        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7", "chr8", "chr9", "chr10", "chrUN" };
        Sample_2[] data = new Sample_2[]{ dataLoader[0].getProfiles(), dataLoader[1].getProfiles()  };
        
        int[][] startLocations = dataLoader[0].getProbeStartLocations();
        int[][] stopLocations = dataLoader[0].getProbeStopLocations();
        String[][] tileIDs = dataLoader[0].getProbeIdentifiers();
        
        StringBuffer table = new StringBuffer( 10000 );
        // Annotation source
        String anno = HMM;
        String arrayID = dataSetName; // the Dataset
        
        
        // Interation chromosome
        int numberOfChromosomes = data[0].getNumberOfElements();
        
        
        // Zaehler
        int minusCounter = 0;
        int equalCounter = 0;
        int plusCounter = 0;
        
        
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence[] seq = new Sequence[]{ data[0].getElementAt( c ), data[1].getElementAt( c )  };
            
            int L = seq[0].length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                
                double logRatio =  ( seq[0].continuousVal( i ) + seq[1].continuousVal( i ) ) / 2;
                
                
                
                //seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                
                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                table.append( chrLabels[c] );
                table.append( "\t" );
                
                // 2 Source: The source of annotation. Usually the name of
                // the program. Should be a short string, etc "HMM"
                table.append( anno );
                table.append( "\t" );
                
                // 3 Type: The type of the annotation. Values always in
                // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                table.append( arrayID ); 
                table.append( "\t" );
                
                // 4 Start Position: The start of the annotation. -m-h-t
                table.append( startLocations[c][i] );
                table.append( "\t" );
                
                // 5 End Position: The end of the annotation. -m-h-t
                table.append( stopLocations[c][i] );
                table.append( "\t" );
                
                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                // -m(!)-h(!)-t(!)
                table.append( logRatio );
                table.append( "\t" );
                
                //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                table.append( "." );
                table.append( "\t" );
                
                // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                table.append( "." );
                table.append( "\t" );
                
                // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                // -m()-h()-t()
                table.append( tileIDs[c][i] + ";color=" );
                
                if( stateSeq[0][c].getInternalSymbolAt( i ) != stateSeq[1][c].getInternalSymbolAt( i ) ) {
                    
                    table.append( "000000" ); // differing states count as unchanged
                    equalCounter++;
                    
                } else { // Nomrales Auhcen der Farben
                    
                    
               
                switch( stateSeq[0][c].getInternalSymbolAt( i ) ) {
                    case 0: table.append( "00FF00" ); //"green"
                            minusCounter++;
                            break;
                            
                    case 1: table.append( "000000" );//black 
                            equalCounter++;
                            break; // Unc_0
                            
                    case 2: table.append( "FF0000" ); //red
                            plusCounter++;
                            break;
                            
                }
                
                }
                
                table.append( "\n" );
                
            }
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        
        int value[] = new int[]{ minusCounter, equalCounter, plusCounter } ;
        
        return value;
    }
    
    
    
    /**  
     * Creates a *.gff file from each domain with a minimal length for a given dataSet.
     */
    protected static void domainsGFF( Sample_2 data, int[][] startLocations, 
                                     int[][] stopLocations, StateSequence[] viterbi, 
                                     int minRegionLength, String file, String dataSetName, String HMM ) throws IOException {
        
        StringBuffer table = new StringBuffer( 10000 );
        
        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7","chr8", "chr9", "chr10", "chrUN"};
        String anno = HMM;
        String arrayID = dataSetName+"_Domains>="+minRegionLength;
        
        
        int numberOfChromosomes = data.getNumberOfElements();
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence seq = data.getElementAt( c );
            
            int L = seq.length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                int currentState = viterbi[c].getInternalSymbolAt( i );
                
                // if not normal we search regions
                if( currentState != 1 ) {
                    
                    int start = startLocations[c][i];
                    
                    double mean = seq.continuousVal( i );
                    
                    // a single abnormal last probe after a normal probe forms its own domain
                    if( i == (L-1) && ( i == 0 || viterbi[c].getInternalSymbolAt( i-1 ) == 1 ) && 1 >= minRegionLength ) {
                        table.append( chrLabels[c] + "\t" + anno + "\t" + arrayID + "\t" + startLocations[c][i] + "\t" + stopLocations[c][i] + "\t" + mean + "\t.\t.\t;color=" + ( currentState == 0 ? "00FF00" : "FF0000" ) + "\n" );
                    }
                    
                    int counter = 1;
                    
                    // We search the end index
                    for( int j = i+1; j < L; j++ ){
                        
                        if( viterbi[c].getInternalSymbolAt( j ) != currentState ) {
                            
                            
                            if( counter >= minRegionLength ) {
                                // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                
                                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                table.append( chrLabels[c] );
                                table.append( "\t" );
                                
                                // 2 Source: The source of annotation. Usually the name of
                                // the program. Should be a short string, etc "HMM"
                                table.append( anno );
                                table.append( "\t" );
                                
                                // 3 Type: The type of the annotation. Values always in
                                // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                table.append( arrayID ); 
                                table.append( "\t" );
                                
                                // 4 Start Position: The start of the annotation. -m-h-t
                                table.append( start );
                                table.append( "\t" );
                                
                                // 5 End Position: The end of the annotation. -m-h-t
                                table.append( stopLocations[c][j-1] ); // We take the element before
                                table.append( "\t" );
                                
                                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                // -m(!)-h(!)-t(!)
                                table.append( mean/counter ); 
                                table.append( "\t" );
                                
                                //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                // -m()-h()-t()
                                table.append( ";color=" );
                                
                                switch( viterbi[c].getInternalSymbolAt( i ) ) {
                                    case 0: table.append( "00FF00" ); //"green" 
                                    break;
                             
                                    case 2: table.append( "FF0000" ); //"red" 
                                    break;
                                }
                                table.append( "\n" );
                            } // end if bigger minRegionLength
                            
                            i = j - 1; // index back of the end index to i
                            
                            // if until the last element an change --> we stop before the last element
                            // marking the start of the last element as a start
                            if( j == (L-1) && viterbi[c].getInternalSymbolAt( L-1 ) != 1 )  {
                                
                                if( 1 >= minRegionLength ) {
                                    
                                    // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                    
                                    // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                    table.append( chrLabels[c] );
                                    table.append( "\t" );
                                    
                                    // 2 Source: The source of annotation. Usually the name of
                                    // the program. Should be a short string, etc "HMM"
                                    table.append( anno );
                                    table.append( "\t" );
                                    
                                    // 3 Type: The type of the annotation. Values always in
                                    // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                    table.append( arrayID ); 
                                    table.append( "\t" );
                                    
                                    // 4 Start Position: The start of the annotation. -m-h-t
                                    table.append( startLocations[c][L-1] );
                                    table.append( "\t" );
                                    
                                    // 5 End Position: The end of the annotation. -m-h-t
                                    table.append( stopLocations[c][L-1] );
                                    table.append( "\t" );
                                    
                                    // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                    // -m(!)-h(!)-t(!)
                                    table.append( seq.continuousVal( L-1 ) ); 
                                    table.append( "\t" );
                                    
                                    //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                    // -m()-h()-t()
                                    table.append( ";color=" );
                                    
                                    switch( viterbi[c].getInternalSymbolAt( L-1 ) ) {
                                        case 0: table.append( "00FF00" ); //"green" 
                                        break;
                             
                                        case 2: table.append( "FF0000" ); //"red" 
                                              
                                        break;
                                    } // end switch
                                    table.append( "\n" );
                                    
                                } // end if last feature
                                
                                
                            } // end if length-1          
                            
                            break;
                        } // if  different states
                        
                        else { 
                            // states are identical --> expending the region
                            counter++;
                            mean += seq.continuousVal( j );
                            
                            // if until the last element the  identical
                            // State remains
                            if(  j == (L-1) ) {
                                
                                if( counter >= minRegionLength ) {
                                    
                                    // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                    
                                    // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                    table.append( chrLabels[c] );
                                    table.append( "\t" );
                                    
                                    // 2 Source: The source of annotation. Usually the name of
                                    // the program. Should be a short string, etc "HMM"
                                    table.append( anno );
                                    table.append( "\t" );
                                    
                                    // 3 Type: The type of the annotation. Values always in
                                    // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                    table.append( arrayID ); 
                                    table.append( "\t" );
                                    
                                    // 4 Start Position: The start of the annotation. -m-h-t
                                    table.append( start );
                                    table.append( "\t" );
                                    
                                    // 5 End Position: The end of the annotation. -m-h-t
                                    table.append( stopLocations[c][j] );
                                    table.append( "\t" );
                                    
                                    // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                    // -m(!)-h(!)-t(!)
                                    table.append( mean/counter ); 
                                    table.append( "\t" );
                                    
                                    //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                    // -m()-h()-t()
                                    table.append( ";color=" );
                                    
                                    switch( viterbi[c].getInternalSymbolAt( i ) ) {
                                        case 0: table.append( "00FF00" ); //"green" 
                                        break;
                             
                                        case 2: table.append( "FF0000" ); //"red" 
                                        break;
                                    }
                                    table.append( "\n" );
                                } // end if bigger minRegionLength
                                
                                i = L - 1; // go to the end of the chromosome
                                break;
                            }// end if until end same state
                        } // end else state identical
                    } // End of for interation j
                } // end if normal state
            } // lop over sequence 
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        
    }   
    
    
    /**  
     * Creates a *.gff file from each domain with a minimal length for a given dataSet.
     */
     protected static void domainsCombinedGFF( Maize_GFF_Loader[] dataLoader, StateSequence[][] viterbi , int minRegionLength, String file, String dataSetName, String HMM ) throws Exception {
        
        StringBuffer table = new StringBuffer( 10000 );

        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7","chr8", "chr9", "chr10", "chrUN"};
        String anno = HMM;
        String arrayID = dataSetName+"_Domains>="+minRegionLength;
      
        Sample_2[] data = new Sample_2[]{ dataLoader[0].getProfiles(), dataLoader[1].getProfiles() };

        int[][] startLocations = dataLoader[0].getProbeStartLocations();
        int[][] stopLocations = dataLoader[0].getProbeStopLocations();
        
        
        int numberOfChromosomes = data[0].getNumberOfElements();
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence[] seq = new Sequence[]{ data[0].getElementAt( c ), data[1].getElementAt( c )  };
            int L = seq[0].length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                int currentState;
                
                // differing states of both experiments count as unchanged
                if( viterbi[0][c].getInternalSymbolAt( i ) != viterbi[1][c].getInternalSymbolAt( i ) )  currentState = 1;
                else  currentState = viterbi[0][c].getInternalSymbolAt( i );
                
                

                
                // if not normal we search regions
                if( currentState != 1 ) {
                    
                    int start = startLocations[c][i];
                    
                    double mean = seq[0].continuousVal( i ) + seq[1].continuousVal( i );
                    
                    // a single abnormal last probe after a normal probe forms its own domain
                    if( i == (L-1) && ( i == 0 || viterbi[0][c].getInternalSymbolAt( i-1 ) != viterbi[1][c].getInternalSymbolAt( i-1 ) || viterbi[0][c].getInternalSymbolAt( i-1 ) == 1 ) && 1 >= minRegionLength ) {
                        table.append( chrLabels[c] + "\t" + anno + "\t" + arrayID + "\t" + startLocations[c][i] + "\t" + stopLocations[c][i] + "\t" + mean/2 + "\t.\t.\t;color=" + ( currentState == 0 ? "00FF00" : "FF0000" ) + "\n" );
                    }
                    
                    int counter = 1;                    
                    // We search the end index
                    for( int j = i+1; j < L; j++ ){
                
                        int actualState;
                
                         if( viterbi[0][c].getInternalSymbolAt( j ) != viterbi[1][c].getInternalSymbolAt( j ) )  actualState = 1;
                                else actualState = viterbi[0][c].getInternalSymbolAt( j );
                        
                        if( actualState != currentState ) {

                            if( counter >= minRegionLength ) {
                            // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                
                                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                table.append( chrLabels[c] );
                                table.append( "\t" );
                                
                                // 2 Source: The source of annotation. Usually the name of
                                // the program. Should be a short string, etc "HMM"
                                table.append( anno );
                                table.append( "\t" );
                                
                                // 3 Type: The type of the annotation. Values always in
                                // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                table.append( arrayID ); 
                                table.append( "\t" );
                                
                                // 4 Start Position: The start of the annotation. -m-h-t
                                table.append( start );
                                table.append( "\t" );
                                
                                // 5 End Position: The end of the annotation. -m-h-t
                                table.append( stopLocations[c][j-1] ); // We take the element before
                                table.append( "\t" );
                                
                                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                // -m(!)-h(!)-t(!)
                                table.append( mean/( counter*2 ) ); 
                                table.append( "\t" );
                                
                                //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                // -m()-h()-t()
                                table.append( ";color=" );
                                
                                switch( currentState ) {
                                    case 0: table.append( "00FF00" ); //"green" 
                                    break;
                             
                                    case 2: table.append( "FF0000" ); //"red" 
                                    break;
                                }
                                table.append( "\n" );
                            } // end if bigger minRegionLength
                            
                            i = j - 1; // index back of the end index to i
                            
                            // if until the last element an change --> we stop before the last element
                            // marking the start of the last element as a start
                            if( j == (L-1) && actualState != 1 )  {
                                
                                if( 1 >= minRegionLength ) {
                                    
                                    // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                    
                                    // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                    table.append( chrLabels[c] );
                                    table.append( "\t" );
                                    
                                    // 2 Source: The source of annotation. Usually the name of
                                    // the program. Should be a short string, etc "HMM"
                                    table.append( anno );
                                    table.append( "\t" );
                                    
                                    // 3 Type: The type of the annotation. Values always in
                                    // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                    table.append( arrayID ); 
                                    table.append( "\t" );
                                    
                                    // 4 Start Position: The start of the annotation. -m-h-t
                                    table.append( startLocations[c][L-1] );
                                    table.append( "\t" );
                                    
                                    // 5 End Position: The end of the annotation. -m-h-t
                                    table.append( stopLocations[c][L-1] );
                                    table.append( "\t" );
                                    
                                    // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                    // -m(!)-h(!)-t(!)
                                    table.append( ( seq[0].continuousVal( L-1 ) + seq[1].continuousVal(L-1) )/2 ); 
                                    table.append( "\t" );
                                    
                                    //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                    // -m()-h()-t()
                                    table.append( ";color=" );
                                    
                                    switch( actualState ) {
                                        case 0: table.append( "00FF00" ); //"green" 
                                        break;
                             
                                        case 2: table.append( "FF0000" ); //"red" 
                                        break;
                                        
                                    } // end switch
                                    table.append( "\n" );
                                    
                                } // end if last feature
                            } // end if length-1          
                           break;
                        } // if  different states
                        
                        else { 
                            // states are identical --> expending the region
                            counter++;
                            mean += ( seq[0].continuousVal( j ) + seq[1].continuousVal( j ) );
                            
                            // if until the last element the  identical
                            // State remains
                            if(  j == (L-1) ) {
                                if( counter >= minRegionLength ) {
                                    
                                    
                                    // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                    
                                    // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                    table.append( chrLabels[c] );
                                    table.append( "\t" );
                                    
                                    // 2 Source: The source of annotation. Usually the name of
                                    // the program. Should be a short string, etc "HMM"
                                    table.append( anno );
                                    table.append( "\t" );
                                    
                                    // 3 Type: The type of the annotation. Values always in
                                    // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                    table.append( arrayID ); 
                                    table.append( "\t" );
                                    
                                    // 4 Start Position: The start of the annotation. -m-h-t
                                    table.append( start );
                                    table.append( "\t" );
                                    
                                    // 5 End Position: The end of the annotation. -m-h-t
                                    table.append( stopLocations[c][j] );
                                    table.append( "\t" );
                                    
                                    // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                    // -m(!)-h(!)-t(!)
                                    table.append( mean/( counter*2 ) ); 
                                    table.append( "\t" );
                                    
                                    //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                    table.append( "." );
                                    table.append( "\t" );
                                    
                                    // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                    // -m()-h()-t()
                                    table.append( ";color=" );
                                    
                                    switch( currentState ) {
                                        case 0: table.append( "00FF00" ); //"green" 
                                        break;
                             
                                        case 2: table.append( "FF0000" ); //"red" 
                                        break;
                                    }
                                    table.append( "\n" );
                                } // end if bigger minRegionLength
                                
                                i = L - 1; // go to the end of the chromosome
                                break;
                            }// end if until end same state
                            
                        } // end else state identical
                        
                    } // End of for interation j
                } // end if normal state
            } // lop over sequence 
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        
        
        
    }   
    
    
    /**  
     * Creates a *.csv file from each segmentation of the domain with a minimal length for a given dataSet.
     */   
    protected static void domainsCombinedCSV( Maize_GFF_Loader[] dataLoader, 
                                              StateSequence[][] viterbi , 
                                              int minRegionLength, String file ) throws Exception {
        
        StringBuffer table = new StringBuffer( 10000 );

        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7","chr8", "chr9", "chr10", "chrUN"};
      
        Sample_2[] data = new Sample_2[]{ dataLoader[0].getProfiles(), dataLoader[1].getProfiles() };

        int[][] startLocations = dataLoader[0].getProbeStartLocations();
        int[][] stopLocations = dataLoader[0].getProbeStopLocations();
        
        
        int numberOfChromosomes = data[0].getNumberOfElements();
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence[] seq = new Sequence[]{ data[0].getElementAt( c ), data[1].getElementAt( c )  };
            int L = seq[0].length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                int currentState;
                
                // differing states of both experiments count as unchanged
                if( viterbi[0][c].getInternalSymbolAt( i ) != viterbi[1][c].getInternalSymbolAt( i ) )  currentState = 1;
                else  currentState = viterbi[0][c].getInternalSymbolAt( i );
                
                

                
                // if not normal we search regions
                if( currentState != 1 ) {
                    
                    int start = startLocations[c][i];
                    
                    double mean = seq[0].continuousVal( i ) + seq[1].continuousVal( i );
                    
                    // a single abnormal last probe after a normal probe forms its own domain
                    if( i == (L-1) && ( i == 0 || viterbi[0][c].getInternalSymbolAt( i-1 ) != viterbi[1][c].getInternalSymbolAt( i-1 ) || viterbi[0][c].getInternalSymbolAt( i-1 ) == 1 ) && 1 >= minRegionLength ) {
                        table.append( chrLabels[c] + "\t" + startLocations[c][i] + "\t" + stopLocations[c][i] + "\t0\t1\t" + ( currentState == 0 ? "-" : "+" ) + "\t" + mean/2 + "\n" );
                    }
                    
                    int counter = 1;                    
                    // We search the end index
                    for( int j = i+1; j < L; j++ ){
                
                        int actualState;
                
                         if( viterbi[0][c].getInternalSymbolAt( j ) != viterbi[1][c].getInternalSymbolAt( j ) )  actualState = 1;
                                else actualState = viterbi[0][c].getInternalSymbolAt( j );
                        
                        if( actualState != currentState ) {

                            if( counter >= minRegionLength ) {
                         
                            
                                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                table.append( chrLabels[c] );
                                table.append( "\t" );
                                
                                // 4 Start Position: The start of the annotation. -m-h-t
                                table.append( start );
                                table.append( "\t" );
                                
                                // 5 End Position: The end of the annotation. -m-h-t
                                table.append( stopLocations[c][j-1] ); // We take the element before
                                table.append( "\t" );
                                //Lengths
                                table.append( stopLocations[c][j-1] - start  + 1 );  // +1 Start&Stop included
                                table.append( "\t" );
                                table.append( j-i ); // number of spots
                                table.append( "\t" );
                                                          
                                switch( currentState ) {
                                    case 0: table.append( "-" );
                                    break;
                             
                                    case 2: table.append( "+" );
                                    break;
                                }
                                
                                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                // -m(!)-h(!)-t(!)
                                table.append( "\t" );
                                table.append( mean/( counter*2 ) );  
                                table.append( "\n" );
                            } // end if bigger minRegionLength
                            
                            i = j - 1; // index back of the end index to i
                            
                            // if until the last element an change --> we stop before the last element
                            // marking the start of the last element as a start
                            if( j == (L-1) && actualState != 1 )  {
                                
                                if( 1 >= minRegionLength ) {
                                    
                                    // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                    table.append( chrLabels[c] );
                                    table.append( "\t" );
                                                                   
                                    // 4 Start Position: The start of the annotation. -m-h-t
                                    table.append( startLocations[c][L-1] );
                                    table.append( "\t" );
                                    
                                    // 5 End Position: The end of the annotation. -m-h-t
                                    table.append( stopLocations[c][L-1] );
                                    table.append( "\t" );
                                  
                                    //Length
                                    table.append( "0" );  // Only one point
                                    table.append( "\t" );
                                    table.append( "1" ); // only 1 spot contained 
                                    table.append( "\t" );
                                                                    
                                    switch( actualState ) {
                                        case 0: table.append( "-" );
                                        break;
                             
                                        case 2: table.append( "+" );
                                        break;
                                        
                                    } // end switch
                                    
                                    // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                    // -m(!)-h(!)-t(!)
                                    table.append( "\t" );
                                    table.append( ( seq[0].continuousVal( L-1 ) + seq[1].continuousVal(L-1) )/2 ); 
                                    table.append( "\n" );
                                    
                                } // end if last feature
                            } // end if length-1          
                            
                           break;
                        } // if  different states
                        
                        else { 
                            // states are identical --> expending the region
                            counter++;
                            mean += ( seq[0].continuousVal( j ) + seq[1].continuousVal( j ) );
                            
                            // if until the last element the  identical
                            // State remains
                            if(  j == (L-1) ) {
                                if( counter >= minRegionLength ) {
                                    
                                    
                                    table.append( chrLabels[c] );
                                    table.append( "\t" );
                                    
                                    // 4 Start Position: The start of the annotation. -m-h-t
                                    table.append( start );
                                    table.append( "\t" );
                                    
                                    // 5 End Position: The end of the annotation. -m-h-t
                                    table.append( stopLocations[c][j] );
                                    table.append( "\t" );
                                    
                                    //Length
                                    table.append( stopLocations[c][j] - start + 1 ); // +1 Start&Stop inclded
                                    table.append( "\t" );
                                    table.append( j-i+1 ); // number of spots
                                    table.append( "\t" );
                                    
                                    switch( currentState ) {
                                        case 0: table.append( "-" );
                                        break;
                             
                                        case 2: table.append( "+" );
                                        break;
                                    }
                                    table.append( "\t" );
                                    table.append( mean/( counter*2 ) );
                                    table.append( "\n" );
                                } // end if bigger minRegionLength
                                
                                i = L - 1; // go to the end of the chromosome
                                break;
                            }// end if until end same state
                            
                        } // end else state identical
                        
                    } // End of for interation j
                } // end if normal state
            } // lop over sequence 
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        
        
        
    }   
    
    
    /**  
     * Creates a *.csv file from each segmentation.
     */
      protected static int[][] segmentationCombinedCSV( Maize_GFF_Loader[] dataLoader, 
                                                        StateSequence[][] viterbi , 
                                                        double[] domainLengths,
                                                        String file ) throws Exception {
        
        StringBuffer table = new StringBuffer( 10000 );

        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7","chr8", "chr9", "chr10", "chrUN"};
      
        Sample_2[] data = new Sample_2[]{ dataLoader[0].getProfiles(), dataLoader[1].getProfiles() };

        int[][] startLocations = dataLoader[0].getProbeStartLocations();
        int[][] stopLocations = dataLoader[0].getProbeStopLocations();
        
        
        // domainStatistic[typDel,Nor,Amp][statistic]
        int numberOfChromosomes = data[0].getNumberOfElements();
        int numberOfDomainLengths = domainLengths.length;
        
        int[][] domainStatistic = new int[3][numberOfDomainLengths+2]; // Unbekannte Domains
        
        
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence[] seq = new Sequence[]{ data[0].getElementAt( c ), data[1].getElementAt( c )  };
            int L = seq[0].length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                int currentState;
                
                // differing states of both experiments count as unchanged
                if( viterbi[0][c].getInternalSymbolAt( i ) != viterbi[1][c].getInternalSymbolAt( i ) )  currentState = 1;
                else  currentState = viterbi[0][c].getInternalSymbolAt( i );
                
                int start = startLocations[c][i];
                
                double mean = seq[0].continuousVal( i ) + seq[1].continuousVal( i );
                
                int counter = 1;                    
                // We search the end index
                for( int j = i+1; j < L; j++ ){
                    
                    int actualState;
                    
                    if( viterbi[0][c].getInternalSymbolAt( j ) != viterbi[1][c].getInternalSymbolAt( j ) )  actualState = 1;
                    else actualState = viterbi[0][c].getInternalSymbolAt( j );
                    
                    if( actualState != currentState ) {
                   
                        table.append( chrLabels[c] );
                        table.append( "\t" );
                        
                        // 4 Start Position: The start of the annotation. -m-h-t
                        table.append( start );
                        table.append( "\t" );
                        
                        // 5 End Position: The end of the annotation. -m-h-t
                        table.append( stopLocations[c][j-1] ); // We take the element before
                        table.append( "\t" );
                        //Lengths
                        table.append( stopLocations[c][j-1] - start  + 1 );  // +1 Start&Stop included
                        table.append( "\t" );
                        table.append( j-i ); // number of spots
                        table.append( "\t" );
                        
                        switch( currentState ) {
                            case 0: table.append( "-" );
                            break;
                            
                            case 1: table.append( "=" );
                            break;
                                
                            case 2: table.append( "+" );
                            break;
                        }
                        
                        // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                        // -m(!)-h(!)-t(!)
                        table.append( "\t" );
                        table.append( mean/( counter*2 ) ); 
                        table.append( "\n" );

                        // Statistic
                        int domainLength = stopLocations[c][j-1] - start  + 1;
                        
                        // We don t count the no probes
                        if( domainLength != 1 ) {
                            
                           
                            // Under minimal length defined, often considered as noise
                            // or not taken in count in an other analysis --> do not occur at all
                            if( domainLength < domainLengths[0] ) domainStatistic[currentState][1]++;
                            
                            
                            // After the minimal length defined
                            for( int v = 0; v < numberOfDomainLengths; v++ ) {
                                
                                if( v == (numberOfDomainLengths-1) ) {
                                    // Last index
                                    if( domainLength >= domainLengths[v] ) domainStatistic[currentState][v+2]++;
                                    
                                } else {
                                    if( domainLength >= domainLengths[v] && domainLength < domainLengths[v+1] ) domainStatistic[currentState][v+2]++;
                                }
                            }
                            
                        } else {
                            domainStatistic[currentState][0]++; 
                        }
                        
                        i = j - 1; // index back of the end index to i
                        
                        // if until the last element an change --> we stop before the last element
                        // marking the start of the last element as a start
                        if( j == (L-1) )  {
                            
                            
                            // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                            table.append( chrLabels[c] );
                            table.append( "\t" );
                            
                            // 4 Start Position: The start of the annotation. -m-h-t
                            table.append( startLocations[c][L-1] );
                            table.append( "\t" );
                            
                            // 5 End Position: The end of the annotation. -m-h-t
                            table.append( stopLocations[c][L-1] );
                            table.append( "\t" );
                            
                            //Length
                            table.append( "0" );  // Only one point
                            table.append( "\t" );
                            table.append( "1" ); // only 1 spot contained 
                            table.append( "\t" );
                            
                            switch( actualState ) {
                                case 0: table.append( "-" );
                                break;
                                
                                case 1: table.append( "=" );
                                break;
                                    
                                    case 2: table.append( "+" );
                                break;
                                
                            } // end switch
                            
                            // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                            // -m(!)-h(!)-t(!)
                            table.append( "\t" );
                            table.append( ( seq[0].continuousVal( L-1 ) + seq[1].continuousVal(L-1) )/2 ); 
                            table.append( "\n" );
                            // statistic
                            domainStatistic[actualState][0]++;
                        } // end if length-1          
                        
                        break;
                    } // if  different states
                    
                    else { 
                        // states are identical --> expending the region
                        counter++;
                        mean += ( seq[0].continuousVal( j ) + seq[1].continuousVal( j ) );
                        
                        // if until the last element the  identical
                        // State remains
                        if(  j == (L-1) ) {
                           
                                
                                
                                table.append( chrLabels[c] );
                                table.append( "\t" );
                                
                                // 4 Start Position: The start of the annotation. -m-h-t
                                table.append( start );
                                table.append( "\t" );
                                
                                // 5 End Position: The end of the annotation. -m-h-t
                                table.append( stopLocations[c][j] );
                                table.append( "\t" );
                                
                                //Length
                                table.append( stopLocations[c][j] - start + 1 ); // +1 Start&Stop inclded
                                table.append( "\t" );
                                table.append( j-i+1 ); // number of spots
                                table.append( "\t" );
                                
                                switch( currentState ) {
                                    
                                    case 0: table.append( "-" );
                                    break;
                                    
                                    case 1: table.append( "=" );
                                    break;
                                        
                                    case 2: table.append( "+" );
                                    break;
                                }
                                table.append( "\t" );
                                table.append( mean/( counter*2 ) );
                                table.append( "\n" );
                            
                                // Statistic
                                int domainLength = stopLocations[c][j] - start  + 1;
                                
                                // We don t count the no probes
                                if( domainLength != 1 ) {
                                    
                                    
                                    // Under minimal length defined, often considered as noise
                                    // or not taken in count in an other analysis --> do not occur at all
                                    if( domainLength < domainLengths[0] ) domainStatistic[currentState][1]++;
                                    
                                    
                                    // After the minimal length defined
                                    for( int v = 0; v < numberOfDomainLengths; v++ ) {
                                        
                                        if( v == (numberOfDomainLengths-1) ) {
                                            // Last index
                                            if( domainLength >= domainLengths[v] ) domainStatistic[currentState][v+2]++;
                                            
                                        } else {
                                            if( domainLength >= domainLengths[v] && domainLength < domainLengths[v+1] ) domainStatistic[currentState][v+2]++;
                                        }
                                    }
                                    
                                } else {
                                    domainStatistic[currentState][0]++; 
                                } // end else Unbekannte Domain
                            
                            i = L - 1; // go to the end of the chromosome
                            break;
                        }// end if until end same state
                        
                    } // end else state identical
                    
                } // End of for interation j
            } // lop over sequences 
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        
        return domainStatistic;
        
    }   
      
      
     /** 
      * Creates the segmentation to the states, experiment vs. a given reference.
      */
     protected static void decodingSummary( Maize_GFF_Loader dataLoader, StateSequence[] stateSeq, String file ) throws Exception {
        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7","chr8", "chr9", "chr10", "chrUN"};
        Sample_2 data = dataLoader.getProfiles();
        
         StringBuffer table = new StringBuffer( 10000 );
         
        // Interation chromosome
        int numberOfChromosomes = data.getNumberOfElements();
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence seq = data.getElementAt( c );
            
            int L = seq.length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                switch( stateSeq[c].getInternalSymbolAt( i ) ) {
                    case 0: table.append( "-1" );
                            break;
                            
                    case 1: table.append( "0" );
                            break; // Unc_0
                            
                    case 2: table.append( "1" );
                            break;
                }
                
                table.append( "\n" );
                
            }
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }

        
    }
    
     
    
     /**  
      * Creates a color represented *.gff file to visualize the polymorphim statistic.
      */
    protected static void createPolymorphismStatisticGFF( Maize_GFF_Loader[] dataLoader,
                                                          int[][][] statistic,
                                                          String file,
                                                          String HMM ) throws Exception {
        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7", "chr8", "chr9", "chr10", "chrUN" };
        Sample_2[] data = new Sample_2[]{ dataLoader[0].getProfiles(), dataLoader[0].getProfiles()  };
        
        int[][] startLocations = dataLoader[0].getProbeStartLocations();
        int[][] stopLocations = dataLoader[0].getProbeStopLocations();
        String[][] tileIDs = dataLoader[0].getProbeIdentifiers();
        
        StringBuffer table = new StringBuffer( 10000 );
        // Annotation source
        String anno = HMM;
        String[] stateLabel = new String[]{"deletion","unchanged","amplified"};
        String[] stateColors = new String[]{ "00FF00","000000","FF0000" };

        double nrOfAccessions = statistic[0][0][0] + statistic[0][0][1] + statistic[0][0][2]; 

        
        // Interation chromosome
        int numberOfChromosomes = data[0].getNumberOfElements();
        
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            // number of probes
            int L = statistic[c].length;
            
            for( int s = 0; s < 3; s++ ) {
                
            
            
                // Interation Probe
                for( int i = 0; i < L; i++ ) {
                    
                    
                    //seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                    
                    // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                    table.append( chrLabels[c] );
                    table.append( "\t" );
                    
                    // 2 Source: The source of annotation. Usually the name of
                    // the program. Should be a short string, etc "HMM"
                    table.append( anno );
                    table.append( "\t" );
                    
                    // 3 Type: The type of the annotation. Values always in
                    // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                    table.append( stateLabel[s] ); 
                    table.append( "\t" );
                    
                    // 4 Start Position: The start of the annotation. -m-h-t
                    table.append( startLocations[c][i] );
                    table.append( "\t" );
                    
                    // 5 End Position: The end of the annotation. -m-h-t
                    table.append( stopLocations[c][i] );
                    table.append( "\t" );
                    
                    // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                    // -m(!)-h(!)-t(!)
                    table.append( statistic[c][i][s] / nrOfAccessions );
                    table.append( "\t" );
                    
                    //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                    table.append( "." );
                    table.append( "\t" );
                    
                    // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                    table.append( "." );
                    table.append( "\t" );
                    
                    // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                    // -m()-h()-t()
                    table.append( tileIDs[c][i] + ";color=" + stateColors[s] );
                    
                    table.append( "\n" );
                    
                } // end Probes
                
                if( c == 0 && s == 0 ) writeStringToFile( file, table.toString(), false );
                else                   writeStringToFile( file, table.toString(), true  );
      
                
                table = new StringBuffer( 10000 );
                
            } // ende States
        } // end Chromosomes
     
    }
    
    
        
        
            /**  
             * Creates a *.gff file from the given arguments which based on the paired experiment.
             */
    protected static void createCombinedSegmentationGFF( Maize_GFF_Loader[] dataLoader, StateSequence[][] stateSeq, String file, String dataSetName, String HMM ) throws Exception {
        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7", "chr8", "chr9", "chr10", "chrUN" };
        Sample_2[] data = new Sample_2[]{ dataLoader[0].getProfiles(), dataLoader[1].getProfiles()  };
        
        int[][] startLocations = dataLoader[0].getProbeStartLocations();
        int[][] stopLocations = dataLoader[0].getProbeStopLocations();
        String[][] tileIDs = dataLoader[0].getProbeIdentifiers();
        
        StringBuffer table = new StringBuffer( 10000 );
        // Annotation source
        String anno = HMM;
        String arrayID = dataSetName; // the Dataset
        
        
        
        // Interation chromosome
        int numberOfChromosomes = data[0].getNumberOfElements();
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence[] seq = new Sequence[]{ data[0].getElementAt( c ), data[1].getElementAt( c )  };
            
            int L = seq[0].length();
            
            // On parcourt les probes d'un chromoosme
            for( int i = 0; i < L; i++ ) {
                
                
                double logRatio =  ( seq[0].continuousVal( i ) + seq[1].continuousVal( i ) ) / 2;
                
                //seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                
                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                table.append( chrLabels[c] );
                table.append( "\t" );
                
                // 2 Source: The source of annotation. Usually the name of
                // the program. Should be a short string, etc "HMM"
                table.append( anno );
                table.append( "\t" );
                
                // 3 Type: The type of the annotation. Values always in
                // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                table.append( arrayID ); 
                table.append( "\t" );
                
                // 4 Start Position: The start of the annotation. -m-h-t
                table.append( startLocations[c][i] );
                table.append( "\t" );
                
                // 5 End Position: The end of the annotation. -m-h-t
                table.append( stopLocations[c][i] );
                table.append( "\t" );
                
                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                // -m(!)-h(!)-t(!)
                table.append( logRatio );
                table.append( "\t" );
                
                //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                table.append( "." );
                table.append( "\t" );
                
                // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                table.append( "." );
                table.append( "\t" );
                
                // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                // -m()-h()-t()
                table.append( tileIDs[c][i] + ";color=" + "000000" ); // are all segmentation set to black
                table.append( "\n" );
                
            }
            
            if( c == 0 ) writeStringToFile( file, table.toString(), false );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        segmentationGFF( dataLoader, stateSeq, file, dataSetName,  HMM, true ); // Append

     
    }
    
    /**
     * Writes the segments of the combined decoding of two experiments as gff features.
     * @param dataLoader -  array of two GFF loaders to compare them
     * @param viterbi -  viterbi decoding
     * @param file - output file
     * @param dataSetName - array name
     * @param HMM - model name
     * @param append - whether the first chromosome is appended to the file
     */
    public static void segmentationGFF( Maize_GFF_Loader[] dataLoader, 
                                                 StateSequence[][] viterbi, 
                                                 String file, String dataSetName, String HMM, boolean append ) throws Exception {
        
        StringBuffer table = new StringBuffer( 10000 );
        
        
        String[] chrLabels = new String[]{ "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7","chr8", "chr9", "chr10", "chrUN"};
        Sample_2[] data = new Sample_2[]{ dataLoader[0].getProfiles(), dataLoader[1].getProfiles() };
        
        int[][] startLocations = dataLoader[0].getProbeStartLocations();
        int[][] stopLocations = dataLoader[0].getProbeStopLocations();
        
        String anno = HMM;
        String arrayID = dataSetName;
        
        
        int numberOfChromosomes = data[0].getNumberOfElements();
        for( int c = 0; c < numberOfChromosomes; c++ ) {
            
            Sequence[] seq = new Sequence[]{ data[0].getElementAt( c ), data[1].getElementAt( c )  };
            int L = seq[0].length();
            
            // We go through each chromososme search apprpiated regions
            for( int i = 0; i < L; i++ ) {
                
                int currentState;
                
                // differing states of both experiments count as unchanged
                if( viterbi[0][c].getInternalSymbolAt( i ) != viterbi[1][c].getInternalSymbolAt( i ) )  currentState = 1;
                else  currentState = viterbi[0][c].getInternalSymbolAt( i );
                
                
                    int start = startLocations[c][i];
                    
                    double mean = seq[0].continuousVal( i ) + seq[1].continuousVal( i );
                    
                    int counter = 1;                    
                    // We search the end index
                    for( int j = i+1; j < L; j++ ) {
                        
                        int actualState;
                        
                        if( viterbi[0][c].getInternalSymbolAt( j ) != viterbi[1][c].getInternalSymbolAt( j ) )  actualState = 1;
                        else actualState = viterbi[0][c].getInternalSymbolAt( j );
                        
                        if( actualState != currentState ) {
                            
                            // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                            
                            // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                            table.append( chrLabels[c] );
                            table.append( "\t" );
                            
                            // 2 Source: The source of annotation. Usually the name of
                            // the program. Should be a short string, etc "HMM"
                            table.append( anno );
                            table.append( "\t" );
                            
                            // 3 Type: The type of the annotation. Values always in
                            // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                            table.append( arrayID ); 
                            table.append( "\t" );
                            
                            // 4 Start Position: The start of the annotation. -m-h-t
                            table.append( start );
                            table.append( "\t" );
                            
                            // 5 End Position: The end of the annotation. -m-h-t
                            table.append( stopLocations[c][j-1] ); // We take the element before
                            table.append( "\t" );
                            
                            // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                            // -m(!)-h(!)-t(!)
                            table.append( mean/( counter*2 ) ); 
                            table.append( "\t" );
                            
                            //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                            table.append( "." );
                            table.append( "\t" );
                            
                            // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                            table.append( "." );
                            table.append( "\t" );
                            
                            // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                            // -m()-h()-t()
                            table.append( ";color=" );
                            
                            switch( currentState ) {
                                case 0: table.append( "00FF00" ); //"green" 
                                break;
                                
                                case 1: table.append( "C0C0C0" ); //"grey" 
                                break;
                                
                                case 2: table.append( "FF0000" ); //"red" 
                                break;
                            }
                            table.append( "\n" );
                            
                            i = j - 1; // index back of the end index to i
                            
                            // if until the last element an change --> we stop before the last element
                            // marking the start of the last element as a start
                            if( j == (L-1) )  {
                                
                                // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                
                                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                table.append( chrLabels[c] );
                                table.append( "\t" );
                                
                                // 2 Source: The source of annotation. Usually the name of
                                // the program. Should be a short string, etc "HMM"
                                table.append( anno );
                                table.append( "\t" );
                                
                                // 3 Type: The type of the annotation. Values always in
                                // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                table.append( arrayID ); 
                                table.append( "\t" );
                                
                                // 4 Start Position: The start of the annotation. -m-h-t
                                table.append( startLocations[c][L-1] );
                                table.append( "\t" );
                                
                                // 5 End Position: The end of the annotation. -m-h-t
                                table.append( stopLocations[c][L-1] );
                                table.append( "\t" );
                                
                                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                // -m(!)-h(!)-t(!)
                                table.append( ( seq[0].continuousVal( L-1 ) + seq[1].continuousVal(L-1) )/2 ); 
                                table.append( "\t" );
                                
                                //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                // -m()-h()-t()
                                table.append( ";color=" );
                                
                                switch( actualState ) {
                                    case 0: table.append( "00FF00" ); //"green" 
                                    break;
                                    
                                    case 1: table.append( "C0C0C0" ); //"grey" 
                                    break;
                                    
                                    case 2: table.append( "FF0000" ); //"red" 
                                    break;
                                }
                                table.append( "\n" );
                                
                            } // end if length-1          
                            
                            break;
                        } // if  different states
                        
                        else { 
                            // states are identical --> expending the region
                            counter++;
                            mean += ( seq[0].continuousVal( j ) + seq[1].continuousVal( j ) );
                            
                            // if until the last element the  identical
                            // State remains
                            if(  j == (L-1) ) {
                                
                                // seq#source#type#start#end#score#strand#phase#attributes[many-to-many]
                                
                                // 1 Sequence: The name of the seq. -m(!)-h(0)- t(1)
                                table.append( chrLabels[c] );
                                table.append( "\t" );
                                
                                // 2 Source: The source of annotation. Usually the name of
                                // the program. Should be a short string, etc "HMM"
                                table.append( anno );
                                table.append( "\t" );
                                
                                // 3 Type: The type of the annotation. Values always in
                                // lowercase. -m(ag_c)-h(low_c, middl_c, high_c)- t(del_c, unc_c, amp_c)
                                table.append( arrayID ); 
                                table.append( "\t" );
                                
                                // 4 Start Position: The start of the annotation. -m-h-t
                                table.append( start );
                                table.append( "\t" );
                                
                                // 5 End Position: The end of the annotation. -m-h-t
                                table.append( stopLocations[c][L-1] );
                                table.append( "\t" );
                                
                                // 6 Score value: The score value of the annotation(e.g : HMM posterior probabilities, support value, etc.)
                                // -m(!)-h(!)-t(!)
                                table.append( mean/( counter*2 ) ); 
                                table.append( "\t" );
                                
                                //7 Strand: the strand of the annotation. Values: '+', '-', '.' (for both/does not apply) -m(!)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 8 Phase: either '0', '1', '2', '.'(does not apply)   -m(0)-h(0)-t(0)
                                table.append( "." );
                                table.append( "\t" );
                                
                                // 9 Attributes: A list of feature attributes in the format tag=value. Semicolon-separated
                                // -m()-h()-t()
                                table.append( ";color=" );
                                
                                switch( actualState ) {
                                    case 0: table.append( "00FF00" ); //"green" 
                                    break;
                                    
                                     case 1: table.append( "C0C0C0" ); //"grey" 
                                    break;
                                    
                                    case 2: table.append( "FF0000" ); //"red" 
                                    break;
                                }
                                table.append( "\n" );
                                
                                i = L - 1; // go to the end of the chromosome
                                break;
                            }// end if until end same state
                            
                        } // end else state identical
                        
                    } // End of for interation j
            } // lop over sequence 
            
            if( c == 0 ) writeStringToFile( file, table.toString(), append );
            else         writeStringToFile( file, table.toString(), true  );
            
            
            table = new StringBuffer( 10000 );
        }
        
    }
       
 

    
    /**  
     * Write the string of the table to the file.
     */
    protected static void writeStringToFile( String file, String data, boolean append ) throws java.io.IOException {
        
        FileWriter writer=null;
        
        try {
            writer = new FileWriter( file, append );
        }
        catch( IOException e ) {
            System.out.println("File: "+file+" not created!");
            throw e;
        }
        
        writer.write( data );
        writer.close();
    }
}
