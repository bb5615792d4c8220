/*
 * Command-line entry point that scores ChIP-chip probe identifiers in one of three modes and
 * writes one ranking file per experiment. The parameters given decide the mode: with -LFC each raw
 * measurement is used directly as the score. With -scalingFactor a GeneralQuabeZo model with two
 * transition scalings is trained on strand-modelling profiles. Otherwise a two-state continuous
 * HMM is trained on the plain profiles. Both model modes share the same steps: read the
 * parameters, build one emission prior, train by mapTraining, save the model, then take each
 * position's posterior of state '+' from gamma as its score. printDescription and
 * getInitialTransitionMatrix are the two helpers main relies on.
 */
package TorreTia;

import QuabeZo.ArgumentParser;
import QuabeZo.GeneralQuabeZo;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
* The MidaVo class offers procedures to analyze ChIP-chip data with Hidden Markov
* Models.
*
*/
public class IxmeTec_2 {

   /**
   * Main method from this class.
   *
   */// main

   public static void main(String[] args) throws Exception{

      // These are the only parameter names handed to ArgumentParser, so each flag that main later
      // queries must appear in this list; the order here plays no part in the lookups, which are
      // all made by name.
      String arguments[] = new String[16];
      arguments[0] = "startDistribution";
      arguments[1] = "stateDurationScalingFactor";
      arguments[2] = "means";
      arguments[3] = "stds";
      arguments[4] = "ess";
      arguments[5] = "aprioriMeans";
      arguments[6] = "scaleOfAprioriMeans";
      arguments[7] = "shapeOfStandardDeviations";
      arguments[8] = "scaleOfStandardDeviations";
      arguments[9] = "dataSets";
      arguments[10] = "outputFile";
      arguments[11] = "output";
      arguments[12] = "initialDiagInNewton";
      arguments[13] = "scalingFactor";
      arguments[14] = "distanceThreshold";
      arguments[15] = "LFC";

      // The third argument, false, is passed on to the parser unchanged; its meaning is defined by
      // ArgumentParser, not here.
      ArgumentParser progPara = new ArgumentParser( arguments, args, false );

      // When the command line carries no parameters at all, the help text is printed and the
      // program ends without reading any files or building a model.
      if ( !progPara.parametersGiven() ) {
         printDescription();
         return;
      }// if

      // The LFC mode is chosen just by the presence of the flag, and it is checked before any
      // model parameter is read, so a run with -LFC needs only -dataSets and, if wanted, -output.
      if ( progPara.containsParameter( "LFC" ) ) {

         // At least one data file name is required; the length check below ends the process with
         // exit status 1 when none is given.
         String dataFiles[] = progPara.getStringArrayForParameter( "dataSets" );

         if ( dataFiles.length < 1 ) {
            System.out.println( "At least one file must be specified for the argument '-dataSets'!" );
            System.exit(1);
         }// if

         // Console output is on by default and only an explicit -output value switches it off;
         // here it only controls the banner, because LFC mode has no training log.
         boolean output = true;
         if ( progPara.containsParameter( "output" ) ) {
            output = progPara.getBooleanForParameter( "output" );
         }// if

         if ( output ) {
            System.out.println( "------------------------\n" +
                                "-------- LFC -----------\n"   +
                                "------------------------" );
         }// if

         // The loader is built from the same file list in every mode, and its experiment index i
         // lines up with getExperimentFiles()[i], which is later used to name each output file.
         ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader( dataFiles );
         int numberOfExperiments = loader.getNumberOfExperiments();
         // Each experiment is scored on its own: a new container is made per experiment, so
         // candidates from one file never mix into another file's ranking.
         for ( int i = 0; i < numberOfExperiments; i++ ) {

            // The container collects (identifier, score) pairs; getCandidatesForDirectComparison
            // at the end of this loop writes them to the file named for this experiment.
            ChIPchipCandidateContainer cand = new ChIPchipCandidateContainer();

            // profiles holds one Sequence per element c, and loader.getGeneIdentifiers(i, c) must
            // return identifiers in the same order as the positions of that Sequence.
            Sample_2 profiles = loader.getProfiles( i );
            // The count is named chr and is used only as the number of elements in the sample, so
            // both the outer loop and the identifier lookup run over exactly these elements.
            int chr = profiles.getNumberOfElements();
            for ( int c = 0; c < chr; c++ ) {

               // ids[t] is read for each t below the length of the sequence, so this array must
               // have at least as many entries as the sequence has positions.
               String[] ids = loader.getGeneIdentifiers( i, c );

               Sequence seq = profiles.getElementAt( c );
               int T = seq.length();
               // Every position of every element becomes one candidate, so an experiment's ranking
               // holds as many entries as the total length of all its sequences.
               for ( int t = 0; t < T; t++ ) {
                  // The LFC score is the measured value itself, with no model involved; for
                  // example, a position whose value is 1.7 enters the ranking with score 1.7.
                  cand.addCandidate( ids[t], seq.continuousVal( t ) );
               }// for t
            }// for c

            // The result file name is the experiment's own file name with "_ScoringLFC.txt"
            // appended, for example data1.txt becomes data1.txt_ScoringLFC.txt.
            cand.getCandidatesForDirectComparison( loader.getExperimentFiles()[i]+"_ScoringLFC.txt" );

         }// for i
         // Returning here skips every model parameter read below, so their absence does not matter
         // in LFC mode.
         return;
      }// if

      // Each pair parameter is read with an expected count of 2, one value for state '-' at index
      // 0 and one for state '+' at index 1; this index order matches the state labels {"-", "+"}
      // used when the models are built.
      double[] startDistribution = progPara.getDoubleArrayForParameter( "startDistribution", 2 );
      double stateDurationScalingFactor = progPara.getDoubleForParameter( "stateDurationScalingFactor" );
      double[] means = progPara.getDoubleArrayForParameter( "means", 2 );
      double[] stds = progPara.getDoubleArrayForParameter( "stds", 2 );
      double ess = progPara.getDoubleForParameter( "ess" );
      double[] aprioriMeans = progPara.getDoubleArrayForParameter( "aprioriMeans", 2 );
      double[] scaleOfAprioriMeans = progPara.getDoubleArrayForParameter( "scaleOfAprioriMeans", 2 );
      double[] shapeOfStandardDeviations = progPara.getDoubleArrayForParameter( "shapeOfStandardDeviations", 2 );
      double[] scaleOfStandardDeviations = progPara.getDoubleArrayForParameter( "scaleOfStandardDeviations", 2 );
      // The data file check is repeated for the model modes because the LFC block has already
      // returned and its check does not apply on this path.
      String dataFiles[] = progPara.getStringArrayForParameter( "dataSets" );
      if ( dataFiles.length < 1 ) {
         System.out.println( "At least one file must be specified for the argument '-dataSets'!" );
         System.exit(1);
      }// if
      // The trained model is written to this path by saveToFile right after training, before any
      // scoring file is produced.
      String HMMFile = progPara.getParameterArguments( "outputFile" );

      // With output on, the initial and trained models are printed and mapTraining receives the
      // same flag, which governs its own progress output.
      boolean output = true;
      if ( progPara.containsParameter( "output" ) ) {
         output = progPara.getBooleanForParameter( "output" );
      }// if

      // The default of 1.E-9 is kept unless -initialDiagInNewton is given; the value is read as a
      // one-element array, and only the scaled model branch below uses it.
      double initialDiagInNewton = 1.E-9;
      if ( progPara.containsParameter( "initialDiagInNewton" ) ) {
         initialDiagInNewton = progPara.getDoubleArrayForParameter( "initialDiagInNewton", 1 )[0];
      }// if

      // The prior has 2 states with one mixture component each ({1, 1}), so component index 0 is
      // the only one set for each state.
      ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer( 2, new int[]{1, 1} );
      for ( int i = 0; i < 2; i++ ) {
         emissionPrior.setPriorForMixtureComponent( i, 0, 1.0, aprioriMeans[i], scaleOfAprioriMeans[i], shapeOfStandardDeviations[i], scaleOfStandardDeviations[i] );
      }

      // The presence of -scalingFactor alone selects the scaled model; in that case
      // -distanceThreshold must also be present, because it is read without a check or a default.
      boolean isQuabeZo = progPara.containsParameter( "scalingFactor" );

      if ( isQuabeZo ) {

         // Transition scaling 1.0 is given to the first matrix and the user's factor to the
         // second, so the help text's rule f2 > 1 refers to scalingFactors[1].
         double[] scalingFactors = new double[2];
         scalingFactors[0] = 1.0;
         // For example, -scalingFactor 2 yields scalingFactors = {1.0, 2.0}.
         scalingFactors[1] = progPara.getDoubleForParameter( "scalingFactor" );

         // A single threshold is stored in a one-element int array; only index 0 is read, both for
         // loading and for the output file name.
         int[] distanceThresholds = new int[1];
         distanceThresholds[0] = progPara.getIntForParameter( "distanceThreshold" );

         ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader( dataFiles );
         // All experiments are loaded together as one training sample built with the distance
         // threshold, so a single model is fitted across every data file.
         Sample_2 trainingData = loader.getProfilesForStrandModeling( distanceThresholds[0] );

         // The model receives the state labels, both scaling factors, the start distribution, the
         // state duration factor and the initial emission means and deviations; it builds its
         // transitions from these itself, so getInitialTransitionMatrix is not used here.
         GeneralQuabeZo hmm = new GeneralQuabeZo( new String[]{"-", "+"}, scalingFactors, startDistribution, stateDurationScalingFactor, means, stds );
         // The Newton start value has to be set before mapTraining, since the model reads it
         // during training.
         hmm.setInitialValueOfDiagonalElement( initialDiagInNewton );
         // The prior combines the equivalent sample size, which the help text splits into Theta/2
         // for the start values and Theta/4 for the transitions, with the emission prior built
         // above.
         hmm.setPrior( ess, emissionPrior );

         if ( output ) {
            System.out.println( "------------------------\n" +
                                "------ Initial SHMM ----\n" +
                                "------------------------" );
            System.out.println( hmm );
            System.out.println( "\n" );
            System.out.println( "------------------------\n" +
                                "------ SHMM Training ---\n" +
                                "------------------------" );
         }// if

         // Running out of heap during training is turned into a hint about the JVM -Xms/-Xmx
         // options and exit status 1; any other exception propagates out of main, as its throws
         // clause allows.
         try{
            hmm.mapTraining( trainingData, 1.E-9, output );
         } catch( OutOfMemoryError e ) {
            System.out.println( "Java Heap Space Error: Increase memory using java flags -Xms and -Xmx!" );
            System.exit(1);
         }// try

         // The model is saved after training and before scoring, so the file exists even if
         // scoring a later experiment fails.
         hmm.saveToFile( HMMFile );

         if ( output ) {
            System.out.println( "\n" );
            System.out.println( "------------------------\n" +
                                "------ Trained SHMM ----\n" +
                                "------------------------" );
            System.out.println( hmm );
         }// if

         // Scoring walks the experiments in the same order as the loader, using the model just
         // trained on all of them.
         int numberOfExperiments = loader.getNumberOfExperiments();
         for ( int i = 0; i < numberOfExperiments; i++ ) {

            ChIPchipCandidateContainer cand = new ChIPchipCandidateContainer();

            // The per-experiment profiles are built with the same threshold used for training, so
            // their layout matches what the model was trained on.
            Sample_2 profiles = loader.getProfilesForStrandModeling( i, distanceThresholds[0] );
            // gamma returns one posterior Matrix per element of the sample, with one row per
            // position and one column per state, so gammas[c] belongs to profiles.getElementAt(c).
            Matrix gammas[] = hmm.gamma( profiles );

            int chr = profiles.getNumberOfElements();
            for ( int c = 0; c < chr; c++ ) {

               String[] ids = loader.getGeneIdentifiers( i, c );

               Sequence seq = profiles.getElementAt( c );
               int T = seq.length();
               for ( int t = 0; t < T; t++ ) {
                  // Column 1 is state '+' (labels {"-", "+"}), so each identifier is ranked by its
                  // posterior of being in '+'; a value of 0.93 means a 93% posterior for '+'.
                  cand.addCandidate( ids[t], gammas[c].getElementAt( t, 1 ) );
               }// for t

            }// for c

            // The scaling factor is a double, so its text keeps a decimal point, for example
            // factor 2 and threshold 500 give "_ScoringSHMM2.0_500.txt" appended to the experiment
            // file name.
            String filename = loader.getExperimentFiles()[i] + "_ScoringSHMM" + scalingFactors[1] + "_" + distanceThresholds[0] + ".txt";
            cand.getCandidatesForDirectComparison( filename );

         }// for i

      } else {

         // In the standard HMM branch a fresh loader is built from the same files, and only plain
         // profiles are used, with no distance threshold.
         ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader( dataFiles );
         // The no-argument getProfiles gathers every experiment into one training sample, in the
         // same way as the strand-modelling sample of the other branch.
         Sample_2 trainingData = loader.getProfiles();

         // One Gaussian emission per state is set, with index 0 for '-' and index 1 for '+', from
         // the -means and -stds pairs.
         EmissionParameterContainer emissionFunctions = new EmissionParameterContainer( 2 );
         emissionFunctions.setEmissionFunction( 0, means[0], stds[0] );
         emissionFunctions.setEmissionFunction( 1, means[1], stds[1] );

         // The transition matrix comes from getInitialTransitionMatrix, so the start distribution
         // and the state duration factor together decide the initial self-transition
         // probabilities.
         ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(   1, new String[]{ "-", "+" },
                                                                              startDistribution,
                                                                              getInitialTransitionMatrix( startDistribution, stateDurationScalingFactor ),
                                                                              emissionFunctions );

         // The same emission prior and equivalent sample size used for the scaled model are
         // applied here.
         hmm.setPrior( ess, emissionPrior );

         if ( output ) {
            System.out.println( "------------------------\n" +
                                "------ Initial HMM -----\n" +
                                "------------------------" );
            System.out.println( hmm );
            System.out.println( "\n" );
            System.out.println( "------------------------\n" +
                                "------ HMM Training ----\n" +
                                "------------------------" );
         }// if

         // The same out-of-memory handling as in the scaled branch applies: a message and exit
         // status 1.
         try{
            hmm.mapTraining( trainingData, 1.E-9, output );
         } catch( OutOfMemoryError e ) {
            System.out.println( "Java Heap Space Error: Increase memory using java flags -Xms and -Xmx!" );
            System.exit(1);
         }// try

         // As in the other branch, the model file is written before any scoring output.
         hmm.saveToFile( HMMFile );

         if ( output ) {
            System.out.println( "\n" );
            System.out.println( "------------------------\n" +
                                "------ Trained HMM -----\n" +
                                "------------------------" );
            System.out.println( hmm );
         }// if

         int numberOfExperiments = loader.getNumberOfExperiments();
         for ( int i = 0; i < numberOfExperiments; i++ ) {

            ChIPchipCandidateContainer cand = new ChIPchipCandidateContainer();

            // Here the per-experiment profiles are the plain ones, matching the training data of
            // this branch.
            Sample_2 profiles = loader.getProfiles( i );
            // Each Matrix has a row per position and a column per state, one Matrix per element of
            // profiles.
            Matrix gammas[] = hmm.gamma( profiles );

            int chr = profiles.getNumberOfElements();
            for ( int c = 0; c < chr; c++ ) {

               String[] ids = loader.getGeneIdentifiers( i, c );

               Sequence seq = profiles.getElementAt( c );
               int T = seq.length();
               for ( int t = 0; t < T; t++ ) {
                  // Each identifier's score is its posterior for state '+', the column at index 1.
                  cand.addCandidate( ids[t], gammas[c].getElementAt( t, 1 ) );
               }// for t

            }// for c

            // The file name has no parameters in it, so a second run over the same data files
            // overwrites the earlier "_ScoringHMM.txt" files.
            cand.getCandidatesForDirectComparison( loader.getExperimentFiles()[i]+"_ScoringHMM.txt" );

         }// for i

      }// else

   }// main

   /**
    * The help text is one long string with no line breaks; it is printed in slices of a fixed
    * width, so each row's padding with spaces decides where the next visible line starts.
    */
   private static void printDescription() {

      // the text is laid out in rows of textWidth characters without line breaks
      String res = "---------------------------------------------------------------------------------------                                " +
                   "MidaVo                                    " +
                   "---------------------------------------------------------------------------------------                                                                                      " +
                   "The MidaVo  contains  the Log-Fold-Change method (LFC),  the standard Hidden" +
                   "Markov Model approach (HMM),  and the extended  approach of  Hidden Markov Models with" +
                   "scaled transition matrices (SHMM) for the analysis of ChIP-chip data.                                                                                                       " +
                   "LFC approach                                                                          " +
                   "------------                                                                          " +
                   "Sorting of identifiers by decreasing log-ratios.                                                                                                                            " +
                   "Usage:                                                                                                                                                                           " +
                   "java -jar MidaVo.jar -LFC -dataSets 'd1' ['d2' ... 'dN']                     " +
                   "[-output true/false]                                                                                                                                                  " +
                   "Parameters:                                                                                                                                                                      " +
                   "-LFC                                                                                                                                                                           " +
                   "Switch activating the LFC method                                                                                                                                         " +
                   "-dataSets d1 [d2 ... dN]                                                                                                                                                       " +
                   "Data sets for analysis                                                                                                                                                   " +
                   "-output [true/false]                                                                                                                                                           " +
                   "Default 'true'                                                                                                                                                           " +
                   "[...]: Optional                                                                                                                                                             " +
                   "'a'/'b': Either 'a' or 'b'                                                                                                                                                                                                                                   " +
                   "HMM approach                                                                          " +
                   "------------                                                                          " +
                   "Sorting  of  identifiers by  decreasing  binding  posteriors of state '+'. The HMM has" +
                   "two states S = {'-', '+'},  where state '+' models  the potential of a promter to be a" +
                   "target of the transcription factor. For details to the HMM see [1].                                                                                                         " +
                   "Usage:                                                                                                                                                                           " +
                   "java -jar MidaVo.jar -startDistribution Pi['-'] Pi['+']                     " +
                   "-stateDurationScalingFactor 's' -means Mu['-'] Mu['+']                                " +
                   "-stds Sigma['-'] Sigma['+'] -ess Theta -aprioriMeans Eta['-'] Eta['+']                " +
                   "-scaleOfAprioriMeans Epsilon['-'] Epsilon['+']                                        " +
                   "-shapeOfStandardDeviations r['-'] r['+']                                              " +
                   "-scaleOfStandardDeviations Alpha['-'] Alpha['+']                                      " +
                   "-dataSets 'd1' ['d2' ... 'dN'] -outputFile 'hmmFile' [-output true/false]                                                                                              " +
                   "Parameters:                                                                                                                                                                      " +
                   "-startDistribution Pi['-'] Pi['+']                                                                                                                                             " +
                   "Start distribution of the HMM                                                                                                                                            " +
                   "-stateDurationScalingFactor 's'                                                                                                                                                " +
                   "State duration scaling factor 0 <'s' < min( Pi['-'], Pi['+'] )                                                                                                           " +
                   "-means Mu['-'] Mu['+']                                                                                                                                                         " +
                   "Means of Gaussian emission distributions                                                                                                                                 " +
                   "-stds Sigma['-'] Sigma['+']\t                                                                                                                                                 " +
                   "Standard deviations of Gaussian emission distributions                                                                                                                   " +
                   "-ess Theta                                                                                                                                                                     " +
                   "Equivalent sample size Theta for start-hyperparameter Theta[Pi] = Theta / 2           " +
                   "and transition-hyperparameter Theta[A] = Theta / 4.                                                                                                                      " +
                   "-aprioriMeans Eta['-'] Eta['+']                                                                                                                                                " +
                   "A priori means for Gaussian emission distributions                                                                                                                       " +
                   "-scaleOfAprioriMeans Epsilon['-'] Epsilon['+']                                                                                                                                 " +
                   "Scale of a priori means for Gaussian emission distributions                                                                                                              " +
                   "-shapeOfStandardDeviations r['-'] r['+']                                                                                                                                       " +
                   "Shape of standard deviations for Gaussian emission distributions                                                                                                         " +
                   "-scaleOfStandardDeviations Alpha['-'] Alpha['+']                                                                                                                               " +
                   "Scale of standard deviations for Gaussian emission distributions                                                                                                         " +
                   "-dataSets d1 [d2 ... dN]                                                                                                                                                       " +
                   "Data sets for analysis                                                                                                                                                   " +
                   "-outputFile 'hmmFile'                                                                                                                                                          " +
                   "Name of file for saved HMM                                                                                                                                               " +
                   "-output [true/false]                                                                                                                                                           " +
                   "Default 'true'                                                                                                                                                           " +
                   "[...]: Optional                                                                                                                                                             " +
                   "'a'/'b': Either 'a' or 'b'                                                                                                                                                                                                                                     " +
                   "SHMM approach                                                                         " +
                   "-------------                                                                         " +
                   "Sorting of  identifiers by  decreasing  binding  posteriors of state '+'. The SHMM has" +
                   "two states S = {'-', '+'},  where state '+' models  the potential of a promter to be a" +
                   "target of the transcription factor. For details to the SHMM see [1].                                                                                                        " +
                   "Usage:                                                                                                                                                                           " +
                   "java -jar MidaVo.jar -startDistribution Pi['-'] Pi['+']                     " +
                   "-stateDurationScalingFactor 's' -scalingFactor f2 -distanceThreshold b                " +
                   "-means Mu['-'] Mu['+'] -stds Sigma['-'] Sigma['+']                                    " +
                   "-ess Theta -aprioriMeans Eta['-'] Eta['+']                                            " +
                   "-scaleOfAprioriMeans Epsilon['-'] Epsilon['+']                                        " +
                   "-shapeOfStandardDeviations r['-'] r['+']                                              " +
                   "-scaleOfStandardDeviations Alpha['-'] Alpha['+']                                      " +
                   "-dataSets 'd1' ['d2' ... 'dN'] -outputFile 'hmmFile' [-output true/false]             " +
                   "[-initialDiagInNewton 'z']                                                                                                                                             " +
                   "Parameters:                                                                                                                                                                      " +
                   "-startDistribution Pi['-'] Pi['+']                                                                                                                                             " +
                   "Start distribution of the HMM                                                                                                                                            " +
                   "-stateDurationScalingFactor 's'                                                                                                                                                " +
                   "State duration scaling factor 0 <'s' < min( Pi['-'], Pi['+'] )                                                                                                           " +
                   "-scalingFactor f2                                                                                                                                                              " +
                   "Scaling factor f2 > 1 for scaling the state durations of transition matrix A2                                                                                            " +
                   "-distanceThreshold b                                                                                                                                                           " +
                   "Distance threshold for the promoter pair orientation class function c(dt)                                                                                                " +
                   "-means Mu['-'] Mu['+']                                                                                                                                                         " +
                   "Means of Gaussian emission distributions                                                                                                                                 " +
                   "-stds Sigma['-'] Sigma['+']\t                                                                                                                                                 " +
                   "Standard deviations of Gaussian emission distributions                                                                                                                   " +
                   "-ess Theta                                                                                                                                                                     " +
                   "Equivalent sample size Theta for start-hyperparameter Theta[Pi] = Theta / 2           " +
                   "and transition-hyperparameter Theta[A] = Theta / 4.                                                                                                                      " +
                   "-aprioriMeans Eta['-'] Eta['+']                                                                                                                                                " +
                   "A priori means for Gaussian emission distributions                                                                                                                       " +
                   "-scaleOfAprioriMeans Epsilon['-'] Epsilon['+']                                                                                                                                 " +
                   "Scale of a priori means for Gaussian emission distributions                                                                                                              " +
                   "-shapeOfStandardDeviations r['-'] r['+']                                                                                                                                       " +
                   "Shape of standard deviations for Gaussian emission distributions                                                                                                         " +
                   "-scaleOfStandardDeviations Alpha['-'] Alpha['+']                                                                                                                               " +
                   "Scale of standard deviations for Gaussian emission distributions                                                                                                         " +
                   "-dataSets d1 [d2 ... dN]                                                                                                                                                       " +
                   "Data sets for analysis                                                                                                                                                   " +
                   "-outputFile 'hmmFile'                                                                                                                                                          " +
                   "Name of file for saved SHMM                                                                                                                                              " +
                   "-output [true/false]                                                                                                                                                           " +
                   "Default 'true'                                                                                                                                                           " +
                   "-initialDiagInNewton 'z'                                                                                                                                                       " +
                   "Specifies the initial value of 'a_{ii}' in  Newton's method. Values from (0,1)        " +
                   "can be chosen, but this is data-dependent. Default is 'z' = 1E-9.                                                                                                        " +
                   "[...]: Optional                                                                                                                                                             " +
                   "'a'/'b': Either 'a' or 'b'                                                                                                                                                                                                                                     " +
                   "[1] Andreas  Brandel,  Karl  Hohenfeld,  Paul  Wendeburg,   and  Uwe  Lindau   (2008),    " +
                   "Utilizing  promoter pair  orientations for  HMM-based analysis  of ChIP-chip data,    " +
                   "GCB2008, Dresden.                                                                 ";

      // L is the total number of characters, which sets how many slices the loop prints.
      int L = res.length();
      // A width of 86 is the row length the text is padded to; rows padded past 86 characters
      // spill over into extra lines made only of spaces.
      int textWidth = 86;

      // Each pass prints one slice beginning at i and then moves i forward by a full width.
      for ( int i = 0; i < L; i+=textWidth ) {

         // This catches the last slice when it would reach to or past the end: with L = 200, the
         // slices are 0–86 and 86–172, and at i = 172 the test 257 >= 200 prints the 28 remaining
         // characters and stops.
         if ( i + textWidth -1 >= L ) {
            System.out.println( res.substring( i, L ) );
            break;
         } else {
            // A full-width slice; when L is an exact multiple of 86, the last slice is printed
            // here and the loop then ends by its own condition.
            System.out.println( res.substring( i, i+textWidth ) );
         }// else

      }// for i

   }// printDescription()

   /**
    * Builds the starting transitions for the standard HMM so that each state's self-transition
    * follows from its start probability: leaving state i has probability s / Pi[i]. The result is
    * a matrix with a leading dimension of size 1, holding a single 2x2 table.
    */
   private static double[][][] getInitialTransitionMatrix( double[] startDistribution, double stateDurationScalingFactor ) {

      // The outer dimension has size 1, and only res[0] is filled.
      double[][][] res = new double[1][2][2];

      // Both states are handled the same way; each row i depends only on Pi[i] and s.
      for ( int i = 0; i < 2; i++ ) {
         for ( int j = 0; j < 2; j++ ) {
            if ( i==j ) {
               // The stay probability is 1 - s/Pi[i]; with Pi = {0.9, 0.1} and s = 0.05, state '-'
               // stays with about 0.944 and state '+' with 0.5, so the expected run lengths are
               // Pi[i]/s, about 18 and 2 positions.
               res[0][i][j] = 1.0 - stateDurationScalingFactor / startDistribution[i];
            } else {
               // The leave probability s/Pi[i] makes each row sum to exactly 1; keeping 0 < s <
               // min(Pi), as the help text asks, keeps every entry between 0 and 1.
               res[0][i][j] = stateDurationScalingFactor / startDistribution[i];
            }// else
         }// for j
      }// for i

      // The flow from '-' to '+' is Pi['-'] * s/Pi['-'] = s, which equals the flow back, so the
      // start distribution is also the stationary distribution of this chain.
      return res;
      
   }// getInitialTransitionMatrix()

}// class IxmeTec_2
