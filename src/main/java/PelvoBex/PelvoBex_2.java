/*
 * Trains a three-state continuous hidden Markov model on tiling-array log-ratio profiles, then
 * scores its Viterbi segments against scores from permuted data. With TRAINING, main builds a
 * Normal-Gamma emission prior and an initial model from the command-line values, runs MAP
 * training, saves the model and writes a per-probe annotation colored by decoded state. With
 * SCORING, main reloads that saved model, decodes the real profiles and writes per-segment sums,
 * segment tables and null scores from permuted profiles, then runs the p-value step and turns its
 * lists into an annotation of significant segments. The steps share no fields; they pass data only
 * through files under the working directory, so scoring needs the model file a training run wrote.
 */
package PelvoBex;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

//---------------------------------------------------------------
public class PelvoBex_2{

public static void main ( String[] args ) throws Exception{
	
 // --------------------------------------------------------------------------------------------------------------------------------------
 // ------------------------------------------------ DAS PROGRAMM WIRD HIER MIT PARAMETERN UEBERGEBEN !!! ------------------------------------------------------
 // --------------------------------------------------------------------------------------------------------------------------------------

 // Variables for the command line program
 String[] parameters = {"startDistribution","stateDurationScalingFactor","means","stds","ess","scaleOfAprioriMeans","shapeOfStandardDeviations","scaleOfStandardDeviations",
                        "output","TRAINING","SCORING","scoreValueLevel","dataSetNumber","numberOfPermutations"};
 // Every input and output path is built from the working directory plus a trailing slash, so the
 // RawData and Analysis subdirectories must exist beneath the directory the program is started
 // from.
 String outputPath = System.getProperty( "user.dir" ) + '/';
 ArgumentParser progPara = new ArgumentParser( parameters, args, false );
 // When no recognized parameter was given, only the usage text is printed and nothing is read or
 // written.
 if ( !progPara.parametersGiven() ){
     printDescription();
     return;
 }
 // Output defaults to true and switches the progress messages; it is also handed to the data
 // loader and to training.
 boolean output = true;
 if ( progPara.containsParameter( "output" ) ) output = progPara.getBooleanForParameter( "output" );
 // TRAINING and SCORING are tested separately, so one call may do both; training then runs first
 // and scoring loads the model it just saved.
 if ( progPara.containsParameter( "TRAINING" ) ){
    // ------------------ Program Parameter ----------------------
    double[] startDistribution = progPara.getDoubleArrayForParameter( "startDistribution", 3 );
    double stateDurationScalingFactor = progPara.getDoubleForParameter( "stateDurationScalingFactor" );
    double[] means = progPara.getDoubleArrayForParameter( "means", 3 );
    double[] stds = progPara.getDoubleArrayForParameter( "stds", 3 );
    double ess = progPara.getDoubleForParameter( "ess" );
    double[] scaleOfAprioriMeans = progPara.getDoubleArrayForParameter( "scaleOfAprioriMeans", 3 );
    double[] shapeOfStandardDeviations = progPara.getDoubleArrayForParameter( "shapeOfStandardDeviations", 3 );
    double[] scaleOfStandardDeviations = progPara.getDoubleArrayForParameter( "scaleOfStandardDeviations", 3 );
    // ----------------------------------------------------------
    String dataSetNumber = progPara.getParameterArguments( "dataSetNumber" );
    // All file names come from dataSetNumber, e.g. "A1" gives RawData/A1.txt,
    // Analysis/HMM/HMM_A1.txt and VibAn_A1.gff.
    String dataFile = dataSetNumber + ".txt";
    String HMMFile = "HMM_" + dataSetNumber + ".txt";
    String ViterbiOutputFile = "VibAn_" + dataSetNumber + ".gff";
    // Define the prior
    ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer( 3, new int[]{ 1, 1, 1 } );
    // Each state has a single mixture component, index 0, whose prior uses the same means as the
    // starting emissions plus that state's mean scale and standard-deviation shape and scale.
    for ( int i = 0; i < 3; i++ ) emissionPrior.setPriorForMixtureComponent( i, 0, 1.0, means[i], scaleOfAprioriMeans[i], shapeOfStandardDeviations[i], scaleOfStandardDeviations[i] );
    // Read raw data
    TilingArrayDataLoader loader = new TilingArrayDataLoader( outputPath + "RawData/" + dataFile, output );
    Sample_2 trainingData = loader.getProfiles();
    // Define main parameters of the HMM
    EmissionParameterContainer emissionFunctions = new EmissionParameterContainer( 3 );
    // The starting Gaussians use the means and standard deviations from the command line, one per
    // state index.
    emissionFunctions.setEmissionFunction( 0, means[0], stds[0] );
    emissionFunctions.setEmissionFunction( 1, means[1], stds[1] );
    emissionFunctions.setEmissionFunction( 2, means[2], stds[2] );
    // The state labels here are what the table writers print as the segment type; the transition
    // matrix comes from the start distribution and scaling factor, wrapped in an outer dimension
    // of size 1.
    ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel( 1, new String[]{ "-", "=", "+" }, startDistribution, getInitialTransitionMatrix( startDistribution, stateDurationScalingFactor ), emissionFunctions );
    // Define the prior
    hmm.setPrior( ess, emissionPrior );
    // Print initial HMM
    if ( output ){
       // Before training, the model's string form is printed so it can be compared with the
       // trained one printed afterwards.
       System.out.println( "------------------------\n------ Initial HMM -----\n------------------------" );
       System.out.println( hmm );
       System.out.println( "\n" );
       System.out.println( "------------------------\n------ HMM Training ----\n------------------------" );
    }
    // Train the HMM
    hmm.mapTraining( trainingData, 0.001, output );
    // Save HMM
    hmm.saveToFile( outputPath + "Analysis/HMM/" + HMMFile );
    // Print trained HMM
    if ( output ){
       System.out.println( "\n" );
       System.out.println( "------------------------\n------ Trained HMM -----\n------------------------" );
       System.out.println( hmm );
    }
    // Save the hidden states as annotation file. These states are predicted by using the Viterbi algorithm
    if ( output ){
       System.out.println( "\n" );
       // The model file has already been saved at this point; the message reports where it went.
       System.out.println( "Write HMM to file:                 '" + outputPath + "Analysis/HMM/HMM_" + dataSetNumber + ".txt'" );
    }
    // Decoding the same profiles the model was trained on gives one state path per chromosome,
    // aligned probe by probe with trainingData.
    StateSequence[] viterbiPaths = hmm.viterbi( trainingData );
    if ( output ){
       System.out.println( "\n" );
       System.out.println( "Write Viterbi annotation GFF file: '" + outputPath + "Analysis/Score/ViterbiAnnotation/" + ViterbiOutputFile + "'" );
    }
    // One annotation line is written per probe, colored by its decoded state.
    SignalMapViterbiAnnotationTable( loader.getChromosomeLabels(), trainingData, loader.getProbeLocations(), viterbiPaths, outputPath + "Analysis/Score/ViterbiAnnotation/" + ViterbiOutputFile, dataSetNumber );
 }
 // Scoring needs Analysis/HMM/HMM_<dataSetNumber>.txt, written by a training run for the same data
 // set.
 if ( progPara.containsParameter( "SCORING" ) ){
    String dataSetNumber = progPara.getParameterArguments( "dataSetNumber" );
    // The permutation count and score level are read only in this branch; training ignores them.
    int numberOfPermutations = progPara.getIntForParameter( "numberOfPermutations" );
    float scoreValueLevel = progPara.getFloatForParameter( "scoreValueLevel" );
    // Load the data set
    String dataFile = dataSetNumber + ".txt";
    // The loader is kept because the permutation loop below draws its permuted profiles from it.
    TilingArrayDataLoader loader = new TilingArrayDataLoader( outputPath + "RawData/" + dataFile, output );
    Sample_2 trainingData = loader.getProfiles();
    // Load the trained HMM
    String HMMFile = "HMM_" + dataSetNumber + ".txt";
    // The trained model is rebuilt from its saved file, so scoring does not depend on any
    // in-memory state from training.
    ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel( outputPath + "Analysis/HMM/" + HMMFile );
    // Predict the hidden states by using the Viterbi algorithm
    StateSequence[] viterbiPaths = hmm.viterbi( trainingData );
    // Save the scores of the Viterbi segments and the segment tables
    if ( output ){
       System.out.println( "\n" );
       System.out.println( "-------------------------" );
       System.out.println( "--- Evaluate Data Set ---" );
       System.out.println( "-------------------------" );        
       System.out.println( "Write '-' scores:                 '" + outputPath + "Analysis/Score/OrgScores/Loss_" + dataSetNumber + ".txt'" );
       System.out.println( "Write '+' scores:                 '" + outputPath + "Analysis/Score/OrgScores/Gain_" + dataSetNumber + ".txt'" );
    }       
    // Append is false, so the observed loss and gain score files are overwritten on each scoring
    // run.
    NullHypothesisBasedOnViterbiSegments( trainingData, viterbiPaths,  new String[]{ outputPath + "Analysis/Score/OrgScores/Loss_" + dataSetNumber + ".txt", outputPath + "Analysis/Score/OrgScores/Gain_" + dataSetNumber + ".txt"}, false);
    if ( output ) System.out.println( "Write '-' and '+' table:          '" + outputPath + "Analysis/Score/Segments/Seg_" + dataSetNumber + ".txt'" );
    // A minimum region length of 1 keeps every segment, including single-probe ones.
    ViterbiSegmentsTable( loader.getChromosomeLabels(), trainingData, loader.getProbeLocations(), viterbiPaths, 1, outputPath + "Analysis/Score/Segments/Seg_" + dataSetNumber + ".txt" );
    if ( output ) System.out.println( "Write extended '-' and '+' table: '" + outputPath + "Analysis/Score/Segments/Seg_Extended_" + dataSetNumber + ".txt'" );
    ExtendedViterbiSegmentsTable( loader.getChromosomeLabels(), trainingData, loader.getProbeLocations(), viterbiPaths, outputPath + "Analysis/Score/Segments/Seg_Extended_" + dataSetNumber + ".txt" );
    if ( output ){
       System.out.println( "\n" );
       System.out.println( "-------------------------" );
       System.out.println( "-------- Scoring --------" );
       System.out.println( "-------------------------" );
       System.out.println( "Write '-' scores for permutations:           '" + outputPath + "Analysis/Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt'" );
       System.out.println( "Write '+' scores for permutations:           '" + outputPath + "Analysis/Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt'" );
    }
    // Holds only the most recent permuted sample; each iteration replaces it.
    Sample_2 data = null;
    // With zero permutations the loop body never runs, so the H0 score files are neither created
    // nor truncated in this run.
    for ( int i = 0; i < numberOfPermutations; i++ ){
      if ( output ) System.out.println( "Permutation " + (i+1) );
      // Each permuted sample is decoded with the same trained model, so the null scores come from
      // the same segmentation as the observed scores.
      data = loader.getPermutedProfiles(); 
      // The first permutation truncates the H0 files and later ones append, so after N
      // permutations each file holds the segment scores of all N samples; e.g. with 3 permutations
      // the first call writes and the next two add.
      if ( i == 0 ) NullHypothesisBasedOnViterbiSegments( data, hmm.viterbi( data ), new String[]{ outputPath + "Analysis/Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt", outputPath + "Analysis/Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt"}, false );
      else NullHypothesisBasedOnViterbiSegments( data, hmm.viterbi( data ), new String[]{ outputPath + "Analysis/Score/H0/Score_H0_Loss_" + dataSetNumber + ".txt", outputPath + "Analysis/Score/H0/Score_H0_Gain_" + dataSetNumber + ".txt"}, true );
    }
    // ----------------- Calculate p-value and significant Viterbi segments -----------------
    if ( output ) System.out.println( "Write list of significant '-' segments:      '" + outputPath + "Analysis/Score/PValueLists/LossSeg_" + dataSetNumber + ".txt'" );
    if ( output ) System.out.println( "Write list of significant '+' segments:      '" + outputPath + "Analysis/Score/PValueLists/GainSeg_" + dataSetNumber + ".txt'" );
    // The new object is used only for the work its constructor does; the reference is dropped. It
    // gets the score directory, the data set name and the score level, and the messages above name
    // the loss and gain lists it is expected to produce.
    new PValueCalculator( outputPath + "Analysis/Score/", dataSetNumber, scoreValueLevel );
    // Save significant Viterbi segments as annotation table
    if ( output ) System.out.println( "Write significant Viterbi segments GFF file: '" + outputPath + "Analysis/Score/ViterbiAnnotation/SigSeg_" + dataSetNumber + ".txt'" );
    // This step reads the LossSeg and GainSeg lists from PValueLists, so it must come after the
    // p-value step.
    SignalMapSignificantViterbiSegmentsTable( outputPath + "Analysis/Score/PValueLists/", dataSetNumber, outputPath + "Analysis/Score/ViterbiAnnotation/" );
 }
}
//---------------------------------------------------------------
private static void SignalMapViterbiAnnotationTable( String[] chrLabels, Sample_2 data, int[][] locations, StateSequence[] viterbi, String file, String dataSetName ) throws IOException{
 // The whole annotation is built in memory and written with a single call at the end.
 StringBuffer table = new StringBuffer( 10000 );
 String anno = "HMM";
 String arrayID = dataSetName+"_ViterbiAnnotation";
 // Chromosome c of the sample pairs with chrLabels[c], locations[c] and viterbi[c], so all four
 // must have the same chromosome order.
 int numberOfChromosomes = data.getNumberOfElements();
 for ( int c = 0; c < numberOfChromosomes; c++ ){
   Sequence seq = data.getElementAt( c );
   int L = seq.length();
   // Each probe becomes its own feature, with start and stop both set to the probe location, so
   // every feature is a single point.
   for ( int i = 0; i < L; ++i ){
     table.append( chrLabels[c] );
     table.append( "\t" );       // seqname
     table.append( anno );
     table.append( "\t" );       // source
     table.append( arrayID );
     table.append( "\t" );       // feature
     table.append( locations[c][i] );
     table.append( "\t" );       // start
     table.append( locations[c][i] );
     table.append( "\t" );       // stop
     // The score column holds the probe's raw log-ratio, not a segment value.
     table.append( seq.continuousVal(i) ); // score
     table.append( "\t" );       // score
     table.append( "." );        // strand
     table.append( "\t" );       // strand
     table.append( "." );        // frame
     table.append( "\t" );       // frame
     // The group column carries only a color attribute, chosen from the probe's decoded state.
     table.append( ";color=" );  // group
     // State 0 ('-') is green 00FF00, state 1 ('=') black 000000 and state 2 ('+') red FF0000; any
     // other symbol leaves the color value empty.
     switch( viterbi[c].getInternalSymbolAt(i) ){
        case ( 0 ) : table.append( "00FF00" );
                     break;
        case ( 1 ) : table.append( "000000" );
                     break;
        case ( 2 ) : table.append( "FF0000" );
     }
     table.append( "\n" );
   }
 }
 writeStringToFile( file, table.toString() );
}
//---------------------------------------------------------------
protected static void writeStringToFile( String file, String data ) throws IOException{
 FileWriter writer = null;
 try{
    // Opening the FileWriter without an append flag replaces whatever the file held before.
    writer = new FileWriter( file );
 }
 catch ( IOException e ){
    System.out.println( "File: " + file + " not created!" );
    throw e;
 }
 writer.write( data );
 writer.close();
}
//---------------------------------------------------------------
private static void NullHypothesisBasedOnViterbiSegments( Sample_2 data, StateSequence[] viterbi, String[] files, Boolean append ) throws IOException{
 // Loss and gain scores are collected separately, one number per line, and each buffer goes to its
 // own file.
 StringBuffer lossScores = new StringBuffer( 10000 );
 StringBuffer gainScores = new StringBuffer( 10000 );
 int numberOfChromosomes = data.getNumberOfElements();
 for ( int c = 0; c < numberOfChromosomes; c++ ){
   Sequence seq = data.getElementAt( c );
   int L  = seq.length(), currentState, j;
   double score;
   // The outer loop walks runs of equal states; when a run ends, i is set to j - 1 so that the
   // outer ++i lands on the first probe of the next run.
   for ( int i = 0; i < L; ++i ){
     currentState = viterbi[c].getInternalSymbolAt( i );
     // Probes in state 1 ('=') are passed over one at a time and never produce a score.
     if ( currentState != 1 ){
        // The score starts with the run's first probe, so a run of a single probe in the middle
        // still gets its own score.
        score = seq.continuousVal( i );
        for ( j = i + 1; j < L; j++ ){
          // The state changes at j, so the score now covers probes i through j - 1 and is written
          // for state 0 or 2.
          if ( viterbi[c].getInternalSymbolAt( j ) != currentState ){
             switch( currentState ){
               case ( 0 ) : lossScores.append( score );
                            lossScores.append( "\n" );
                            break;
               case ( 2 ) : gainScores.append( score );
                            gainScores.append( "\n" );
             }
             i = ( j - 1 );
             // If the change happens at the last probe, that probe forms a one-probe run that the
             // inner loop could never start, so its value is written here when its state is 0 or
             // 2.
             if ( j == ( L - 1 ) ){
                switch( viterbi[c].getInternalSymbolAt( j ) ){
                  case ( 0 ) : lossScores.append( seq.continuousVal(j) );
                               lossScores.append( "\n" );
                               break;
                  case ( 2 ) : gainScores.append( seq.continuousVal(j) );
                               gainScores.append( "\n" );
                }
             }
             break;
          }
          // Scores are sums of log-ratios, not means, so longer segments reach larger absolute
          // values. Example: states 0,0,2 with values -1.0,-0.5,0.8 write -1.5 to the loss buffer
          // and 0.8 to the gain buffer.
          score += seq.continuousVal( j );
          // The run reaches the end of the chromosome, so its sum is written here because there is
          // no later state change to trigger it.
          if ( j == ( L - 1 ) ){
             switch( currentState ){
               case ( 0 ) : lossScores.append( score );
                            lossScores.append( "\n" );
                            break;
               case ( 2 ) : gainScores.append( score );
                            gainScores.append( "\n" );
             }
             // Setting i to j - 1 makes the outer loop visit the last probe again, but there the
             // inner loop has no j left to check and nothing more is written.
             i = ( j - 1 );
             break;
          }
       }
        // A last probe reached right after a '=' probe, or the only probe of a chromosome, is a
        // one-probe run that the inner loop never starts, so its value is written here.
        if ( i == ( L - 1 ) && ( i == 0 || viterbi[c].getInternalSymbolAt( i - 1 ) == 1 ) ){
           switch( currentState ){
             case ( 0 ) : lossScores.append( score );
                          lossScores.append( "\n" );
                          break;
             case ( 2 ) : gainScores.append( score );
                          gainScores.append( "\n" );
           }
        }
     }
   }
 }
 FileWriter writer = null;
 try{
    // The append flag decides whether the loss file is truncated or added to; main relies on this
    // to gather scores from all permutations.
    writer = new FileWriter( files[0], append.booleanValue() );
 }
 catch ( IOException e ){
    System.out.println( "File: " + files[0] + " not created!" );
    throw e;
 }
 writer.write( lossScores.toString() );
 writer.flush();
 writer.close();

 try{
    // The gain file is opened with the same append flag as the loss file, so the two always grow
    // together.
    writer = new FileWriter( files[1], append.booleanValue() );
 }
 catch ( IOException e ){
    System.out.println( "File: " + files[1] + " not created!" );
    throw e;
 }
 writer.write( gainScores.toString() );
 writer.flush();
 writer.close();
}
//---------------------------------------------------------------
private static void ViterbiSegmentsTable( String[] chrLabels, Sample_2 data, int[][] locations, StateSequence[] viterbi, int minRegionLength, String file ) throws IOException{
 // Output is a tab-separated table with a header line followed by one row per kept segment.
 StringBuffer table = new StringBuffer( 10000 );
 int numberOfChromosomes = data.getNumberOfElements();
 // Headline
 table.append( "Chr" );
 table.append( "\t" );
 table.append( "Start" );
 table.append( "\t" );
 table.append( "End" );
 table.append( "\t" );
 table.append( "Probes" );
 table.append( "\t" );
 table.append( "Mean" );
 table.append( "\t" );
 table.append( "Type" );
 table.append( "\n" );
 // Iterate over all chromosomes
 for ( int c = 0; c < numberOfChromosomes; c++ ){
    Sequence seq = data.getElementAt( c );
    int L  = seq.length(), currentState, start, counter;
    double mean;
    // The scan uses the same run logic as the null-score method, but every state is reported, and
    // a run's value is its mean, not its sum.
    for ( int i = 0; i < L; ++i ){
      currentState = viterbi[c].getInternalSymbolAt( i );
      // The start is the location of the run's first probe; counter and mean then grow as the run
      // is extended.
      start = locations[c][i];
      mean = seq.continuousVal( i );
      counter = 1;
      for ( int j = ( i + 1 ); j < L; j++ ){
        if ( viterbi[c].getInternalSymbolAt( j ) != currentState ){
           // Runs shorter than minRegionLength are dropped without a row, but the scan still moves
           // past them.
           if ( counter >= minRegionLength ){
              table.append( chrLabels[c] );
              table.append( "\t" );
              table.append( start );
              table.append( "\t" );
              // The end is the location of the run's last probe, j - 1, not the probe where the
              // state changes.
              table.append( locations[c][j-1] );
              table.append( "\t" );
              table.append( counter );
              table.append( "\t" );
              // The mean is the sum divided by the probe count. Example: locations 100,200,300,
              // states 1,1,2 and values 0.1,0.3,1.2 give "100 200 2 0.2 =" and then "300 300 1 1.2
              // +".
              table.append( mean/(double)counter );
              table.append( "\t" );
              switch( currentState ){
                 case ( 0 ) : table.append( "-" );
                              break;
                 case ( 1 ) : table.append( "=" );
                              break;
                 case ( 2 ) : table.append( "+" );
              }
              table.append( "\n" );
           }
           i = ( j - 1 );
           // A change at the last probe leaves that probe as a one-probe run, written here only
           // when minRegionLength allows length 1.
           if ( j == ( L - 1 ) && ( 1 >= minRegionLength ) ){
              table.append( chrLabels[c] );
              table.append( "\t" );
              table.append( locations[c][L-1] );
              table.append( "\t" );
              table.append( locations[c][L-1] );
              table.append( "\t" );
              table.append( "1" );
              table.append( "\t" );
              table.append( seq.continuousVal(L-1) );
              table.append( "\t" );
              switch( viterbi[c].getInternalSymbolAt(L-1) ){
                 case ( 0 ) : table.append( "-" );
                              break;
                 case ( 1 ) : table.append( "=" );
                              break;
                 case ( 2 ) : table.append( "+" );
                 }
              table.append( "\n" );
           }
           break;
        }
        counter++;
        mean += seq.continuousVal( j );
        // The run runs to the end of the chromosome, so its row ends at the location of probe j.
        if ( j == ( L - 1 ) ){
           if ( counter >= minRegionLength ){
              table.append( chrLabels[c] );
              table.append( "\t" );
              table.append( start );
              table.append( "\t" );
              table.append( locations[c][j] );
              table.append( "\t" );
              table.append( counter );
              table.append( "\t" );
              table.append( mean/(double)counter );
              table.append( "\t" );
              switch( currentState ){
                 case ( 0 ) : table.append( "-" );
                              break;
                 case ( 1 ) : table.append( "=" );
                              break;
                 case ( 2 ) : table.append( "+" );
              }
              table.append( "\n" );
           }
           // Setting i to L - 1 ends the outer loop for this chromosome once the loop's ++i runs.
           i = ( L - 1 );
           break;
        }
     }
   }
 }
 writeStringToFile( file, table.toString() );
}
//---------------------------------------------------------------
private static void ExtendedViterbiSegmentsTable( String[] chrLabels, Sample_2 data, int[][] locations, StateSequence[] viterbi, String file ) throws IOException{
 // Unlike the plain segment table, this one writes a row for every probe, repeating its segment's
 // length, mean and type beside the probe's own log-ratio.
 StringBuffer table = new StringBuffer( 10000 );
 int numberOfChromosomes = data.getNumberOfElements();
 // Headline
 table.append( "Segment" );
 table.append( "\t" );
 table.append( "Chr" );
 table.append( "\t" );
 table.append( "Start" );
 table.append( "\t" );
 table.append( "Probe" );
 table.append( "\t" );
 table.append( "Length" );
 table.append( "\t" );
 table.append( "Log-Ratio" );
 table.append( "\t" );
 table.append( "Mean" );
 table.append( "\t" );
 table.append( "Type" );
 table.append( "\n" );
 // Iterate over all chromosomes
 int segmentCounter = 1;
 for ( int c = 0; c < numberOfChromosomes; c++ ){
    Sequence seq = data.getElementAt( c );
    int L  = seq.length(), currentState, counter;
    double mean;
    for ( int i = 0; i < L; ++i ){
      currentState = viterbi[c].getInternalSymbolAt( i );
      mean = seq.continuousVal( i );
      counter = 1;
      for ( int j = ( i + 1 ); j < L; j++ ){
        if ( viterbi[c].getInternalSymbolAt( j ) != currentState ){
           // Rows cover probes i through i + counter - 1; the Probe column is the 1-based position
           // inside the segment.
           for ( int l = 0; l < counter; l++ ){
             table.append( "Seg_"+segmentCounter );
             table.append( "\t" );
             table.append( chrLabels[c] );
             table.append( "\t" );
             table.append( locations[c][i+l] );
             table.append( "\t" );
             table.append( l+1 );
             table.append( "\t" );
             table.append( counter );
             table.append( "\t" );
             table.append( seq.continuousVal(i+l) );
             table.append( "\t" );
             table.append( mean/(double)counter );
             table.append( "\t" );
             switch( currentState ){
                case ( 0 ) : table.append( "-" );
                             break;
                case ( 1 ) : table.append( "=" );
                             break;
                case ( 2 ) : table.append( "+" );
             }
             table.append( "\n" );
           }
           // The number advances once per segment, after all of that segment's probe rows are
           // written.
           segmentCounter++;
           i = ( j - 1 );
           // A state change at the last probe makes that probe a separate one-probe segment, with
           // length 1 and its own value as the mean, under the next number.
           if ( j == ( L - 1 ) ){
              table.append( "Seg_"+segmentCounter );
              table.append( "\t" );
              table.append( chrLabels[c] );
              table.append( "\t" );
              table.append( locations[c][L-1] );
              table.append( "\t" );
              table.append( "1" );
              table.append( "\t" );
              table.append( "1" );
              table.append( "\t" );
              table.append( seq.continuousVal(L-1) );
              table.append( "\t" );
              table.append( seq.continuousVal(L-1) );
              table.append( "\t" );
              switch( viterbi[c].getInternalSymbolAt(L-1) ){
                 case ( 0 ) : table.append( "-" );
                              break;
                 case ( 1 ) : table.append( "=" );
                              break;
                 case ( 2 ) : table.append( "+" );
                 }
              table.append( "\n" );
              segmentCounter++;
           }
           break;
        }
        counter++;
        mean += seq.continuousVal( j );
        // A run that reaches the chromosome end is written here, because no later state change
        // will trigger it.
        if ( j == ( L - 1 ) ){
           for ( int l = 0; l < counter; l++ ){
             table.append( "Seg_"+segmentCounter );
             table.append( "\t" );
             table.append( chrLabels[c] );
             table.append( "\t" );
             table.append( locations[c][i+l] );
             table.append( "\t" );
             table.append( l+1 );
             table.append( "\t" );
             table.append( counter );
             table.append( "\t" );
             table.append( seq.continuousVal(i+l) );
             table.append( "\t" );
             table.append( mean/(double)counter );
             table.append( "\t" );
              switch( currentState ){
                 case ( 0 ) : table.append( "-" );
                              break;
                 case ( 1 ) : table.append( "=" );
                              break;
                 case ( 2 ) : table.append( "+" );
              }
              table.append( "\n" );
           }
           segmentCounter++;
           // Setting i to L - 1 ends the scan of this chromosome.
           i = ( L - 1 );
           break;
        }
     }
   }
 }
 writeStringToFile( file, table.toString() );
}
//---------------------------------------------------------------
public static void SignalMapSignificantViterbiSegmentsTable( String loadPath, String dataSetNumber, String outputPath ) throws IOException{
 // Both lists are read from loadPath under names built from the data set name, matching the names
 // main announces for the p-value step.
 String lossFile = loadPath + "LossSeg_" + dataSetNumber + ".txt";
 String gainFile = loadPath + "GainSeg_" + dataSetNumber + ".txt";
 BufferedReader data = null;
 try{
     data = new BufferedReader( new FileReader( lossFile ) );
 }
 catch ( FileNotFoundException e ){
     System.out.println( "File: '" + lossFile + ".txt' not found!" );
     throw e;
 }
 // The first line of each list is treated as a header and skipped.
 data.readLine();
 String readedLine;
 String[] line;
 StringBuffer sigSeg = new StringBuffer( 1000 );
 while ( ( readedLine = data.readLine() ) != null ){
    // Lines are split on tabs, and columns 0, 1, 2 and 4 are copied as chromosome, start, end and
    // score.
    line = readedLine.split( "\t" );
    sigSeg.append( line[0] );            // seqname
    sigSeg.append( "\t" );
    sigSeg.append( "Brandes:HMM" );      // source
    sigSeg.append( "\t" );
    sigSeg.append( dataSetNumber+"_SigSeg" );
    sigSeg.append( "\t" );
    sigSeg.append( line[1] );            // Start
    sigSeg.append( "\t" );
    sigSeg.append( line[2] );            // End
    sigSeg.append( "\t" );
    sigSeg.append( line[4] );            // score
    sigSeg.append( "\t" );
    sigSeg.append( "." );
    sigSeg.append( "\t" );
    sigSeg.append( "." );
    sigSeg.append( "\t" );
    // Loss segments get green, the same color the per-probe annotation uses for state '-'.
    sigSeg.append( ";color=00FF00" );
    sigSeg.append( "\n" );
 }
 data.close();
 data = null;
 try{
     data = new BufferedReader( new FileReader( gainFile ) );
 }
 catch ( FileNotFoundException e ){
     System.out.println( "File: '" + gainFile + ".txt' not found!" );
     throw e;
 }
 // The header line of the gain list is skipped the same way.
 data.readLine();
 while ( ( readedLine = data.readLine() ) != null ){
    line = readedLine.split( "\t" );
    sigSeg.append( line[0] );            // seqname
    sigSeg.append( "\t" );
    sigSeg.append( "Brandes:HMM" );      // source
    sigSeg.append( "\t" );
    sigSeg.append( dataSetNumber+"_SigSeg" );
    sigSeg.append( "\t" );
    sigSeg.append( line[1] );            // Start
    sigSeg.append( "\t" );
    sigSeg.append( line[2] );            // End
    sigSeg.append( "\t" );
    sigSeg.append( line[4] );            // score
    sigSeg.append( "\t" );
    sigSeg.append( "." );
    sigSeg.append( "\t" );
    sigSeg.append( "." );
    sigSeg.append( "\t" );
    // Gain segments get red, matching the per-probe color of state '+'.
    sigSeg.append( ";color=FF0000" );
    sigSeg.append( "\n" );
 }
 data.close();
 // Loss and gain features are written to a single file in outputPath, loss entries first.
 writeStringToFile( outputPath+"SigSeg_" + dataSetNumber + ".txt", sigSeg.toString() );
}
//---------------------------------------------------------------
private static void printDescription(){
 // The usage text is one long string whose space padding is set so that each 86-character slice
 // forms one display line; changing the wording means keeping that padding.
 String res = "                                                                                      ------------------------------------------------------------------------------------------------------------- TILING ARRAY ANALYZER by Hendrik Brandes -----------------------------------------------------------------------------------------------------------                                                                                                                                                                            The  PelvoBex  trains  a  three-state  Hidden Markov Model (HMM)  based  on"+
              "the  maximum a posterior variant  of the  Baum-Welch algorithm.  A HMM is  defined  by                                                                                              1.) the set of states 'S' = { '-', '=', '+' },                                                                                                                              2.) the start distribution 'Pi' = (P['-'], P['='], P['+']),                                                                                                                 3.) the state duration scaling factor 's', and                                                                                                                              4.) three Gaussian emission functions with 'Means' = (M['-'], M['='], M['+'])             and standard deviations 'stds' = (S['-'], S['='], S['+']).                                                                                                      The start distribution 'Pi'  and the state duration  scaling factor 's'  are  used  to"+
              "determine the initial transition matrix  'A' = (a_{ij}) with 'a_{ii}' = 1 - 's'/P['i']and  'a_{ij}' =  's'/(2*P['i'])  for all states  'i' and  'j' in  'S' with 'i' != 'j'.                                                                                      The training of this HMM  includes a prior as described in the corresponding paper [1]"+
              "by  Brandes  et  al.  We  use  the  equivalent  sample  size  'Theta'  to  obtain  the"+
              "start-hyperparameter  Theta['Pi']  =  'Theta' / 3  and  the  transition-hyperparameterTheta['A'] = 'Theta' / 9. In addition, we use a Normal-Gamma prior with  mean  M['i'],scale of apriori mean EP['i'] > 0, shape of apriori standard deviation R['i'] > 0, andscale of apriori standard deviation  AL['i'] > 0 for the Gaussian emission function of"+
              "state 'i' in 'S'.                                                                                                                                                                                                                                                                                                                                       Usage for Training:                                                                   -------------------                                                                                                                                                                 java -jar PelvoBex.jar -TRAINING standardHMMParameters prior               -dataSetNumber 'dataSetNumber' [-output true/false]                                                                                                                 Where the parameters are defined by:                                                                                                                                          'standardHMMParameters':                                                                 -startDistribution P['-'] P['='] P['+']                                                                                                                                     -stateDurationScalingFactor 's'                                                                                                                                             -means M['-'] M['='] M['+']                                                                                                                                                 -stds S['-'], S['='], S['+']                                                                                                                                              'prior':                                                                                -ess 'Theta'                                                                                                                                                                -scaleOfAprioriMeans EP['-'] EP['='] EP['+']                                                                                                                                -shapeOfStandardDeviations R['-'] R['='] R['+']                                                                                                                             -scaleOfStandardDeviations AL['-'] AL['='] AL['+']                                                                                                                        'dataSetNumber': Name of the tiling array data file without extension '.txt'.                                                                                                                                                                                     [...]     : Optional                                                                                                                                                        'a'/'b'   : Either 'a' or 'b'                                                                                                                                               -output   : Default is 'true'.                                                                                                                                                                                                                                                                                                                       Usage for Scoring:                                                                    ------------------                                                                                                                                                                  java -jar PelvoBex.jar -SCORING  -dataSetNumber 'dataSetNumber'            -numberOfPermutations 'numberOfPermutations'                                          -scoreValueLevel 'scoreValuelevel' [-output true/false]                                                                                                             Where the parameters are defined by:                                                                                                                                           'dataSetNumber': Name of the tiling array data file without extension '.txt'.                                                                                               'numberOfPermutations': Number of permutations per chromosome for scoring.                                                                                                  'scoreValueLevel': Threshold for predicted Viterbi segments.                                                                                                                                                                                                                                                                                         Data Set Structure:                                                                   -------------------                                                                                                                                                         A data set file must be structured in the following manner:                                                                                                                         1.) Headline with columns Chr, Pos, LogRatio                                                                                                                                2.) The column delimiter must be the tabulator                                                                                                                              3.) Chr: Chromosome where the tile is located                                                                                                                               5.) Pos: Location of a tile on the chromosome                                                                                                                               6.) LogRatio: Log-Ratio measured for the tile                                                                                                                               7.) No missing values                                                                                                                                               All rows in the  data set file  must be sorted first by  increasing values for Chr and"+
              "second by increasing values for Pos. E.g. a data set must look like:                                                                                                                Chr   Pos   LogRatio                                                                  1     108    1.87                                                                     1     216   -0.25                                                                     1     324    1.37                                                                     2     44    -1.66                                                                     2     88     0.66                                                                     17    56     2.89                                                                                                                                                                                                                                                                                                                               Paper:                                                                                ------                                                                                                                                                                      [1] Hendrik Brandes,      Ole Hansen,     Lars Oberhaupt,   Kasimir   Norbert   Kranz,   "+
              " Tobias Wendler,     Gregoire Marchal,     Etienne Durin,     Udo Wagner,       and    Paul Hofstaedt (2009):   ARRAY-BASED   GENOME COMPARISON  OF  ARABIDOPSIS ECOTYPES    USING HIDDEN MARKOV MODELS, Biosignals 2009, Porto, Portugal.                                                                                                               http://array.research.example/HMMs/ACGH/ACGH.html                                                                                                                                                                                                             ";
 // The text is printed in fixed slices of textWidth characters; e.g. a 200-character string prints
 // as characters 0–85, 86–171 and 172–199.
 int L = res.length(), textWidth = 86;
 for ( int i = 0; i < L; i += textWidth ){
   // When at most 85 characters remain, the rest is printed and the loop stops; exactly 86
   // remaining are printed by the ordinary slice below.
   if ( i  + textWidth - 1 >= L ){
      System.out.println( res.substring( i, L ) );
      break;
   }
   System.out.println( res.substring( i, i + textWidth ) );
 }
}
//---------------------------------------------------------------
private static double[][][] getInitialTransitionMatrix( double[] startDistribution, double stateDurationScalingFactor ){
 // The outer dimension of size 1 matches the shape the model constructor is given; the 3×3 block
 // is indexed [from][to] in state order '-', '=', '+'.
 double[][][] res = new double[1][3][3];
 for ( int i = 0; i < 3; i++ )
   for ( int j = 0; j < 3; j++ ){
     // Each row sums to 1, because 1 - s/P + 2·s/(2P) = 1. Example: P = (0.25, 0.5, 0.25), s =
     // 0.01 gives row 0 = (0.96, 0.02, 0.02) and row 1 = (0.01, 0.98, 0.01). Diagonal entries stay
     // non-negative only while s ≤ P[i].
     if ( i == j ) res[0][i][j] = 1 - stateDurationScalingFactor/startDistribution[i];
     else res[0][i][j] = stateDurationScalingFactor/(2*startDistribution[i]);
   }
 return res;
}
//---------------------------------------------------------------
}
