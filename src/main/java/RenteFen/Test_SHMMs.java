/*
 * Trains a three-state continuous HMM (states '-', '=', '+') by MAP training on expression data
 * read from a file, saves it to a file and, if asked, prints it before and after training. main
 * reads the command-line arguments through ArgumentParser and builds one Normal-Gamma emission
 * prior, which both model kinds use. If scalingFactors is given, it trains a QuabeZo_2 model with
 * several scaled transition matrices on a sample split by distance or by strand. Otherwise it
 * trains a ContinuousHiddenMarkovModel whose single transition matrix comes from
 * getInitialTransitionMatrix. In both branches the prior is set before mapTraining, and the model
 * is saved after training.
 */
package RenteFen;

import QuabeZo.ArgumentParser;
import QuabeZo.QuabeZo_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * Command-line entry point; it has only static members and keeps no state between calls.
 */
public class Test_SHMMs {

  /**
   * Reads and checks every argument first, then runs exactly one of the two training branches; a
   * bad count of scaling factors or thresholds ends the run with an Exception before any data is
   * loaded.
   */
  public static void main(String[] args) throws Exception {
    // These are the only parameter names ArgumentParser is told to recognise; a new option must be
    // added here before any getter below can read it.
    String[] parameters = new String[]{
      // 0
      "startDistribution",
      // 1
      "stateDurationScalingFactor",
      // 2
      "means",
      // 3
      "stds",
      // 4
      "ess",
      // 5
      "aprioriMeans",
      // 6
      "scaleOfAprioriMeans",
      // 7
      "shapeOfStandardDeviations",
      // 8
      "scaleOfStandardDeviations",
      // 9
      "dataSet",
      // 10
      "outputFile",
      // 11
      "output",
      // 12
      "initialDiagInNewton",
      // 13
      "scalingFactors",
      // 14
      "distanceThresholds",
      // 15
      "cluster",
      // 16
      "distanceModeling"
    };

    // column indices of the reference experiments
    int[] ref = new int[]{6, 7, 8};
    // column indices of the test experiments
    int[] test = new int[]{15, 16, 17};

    // get parameters
    ArgumentParser progPara = new ArgumentParser(parameters, args, false);
    // With no parameters given, main prints the usage text and returns without loading data or
    // training.
    if (!progPara.parametersGiven()) {
      printDescription();
      return;
    }
    // Read without a containsParameter check, unlike output or distanceModeling; the value is
    // passed to the data loader in both branches.
    boolean cluster = progPara.getBooleanForParameter("cluster");
    // Each array read with a count of 3 holds one value per state, in the order '-', '=', '+' used
    // for the state labels at the model constructor below.
    double[] startDistribution = progPara.getDoubleArrayForParameter("startDistribution", 3);
    double stateDurationScalingFactor = progPara.getDoubleForParameter("stateDurationScalingFactor");
    double[] means = progPara.getDoubleArrayForParameter("means", 3);
    double[] stds = progPara.getDoubleArrayForParameter("stds", 3);

    // Equivalent sample size; the usage text splits it into Theta/3 for the start hyperparameter
    // and Theta/9 for the transition hyperparameter.
    double ess = progPara.getDoubleForParameter("ess");
    double[] aprioriMeans = progPara.getDoubleArrayForParameter("aprioriMeans", 3);
    double[] scaleOfAprioriMeans = progPara.getDoubleArrayForParameter("scaleOfAprioriMeans", 3);
    double[] shapeOfStandardDeviations = progPara.getDoubleArrayForParameter("shapeOfStandardDeviations", 3);
    double[] scaleOfStandardDeviations = progPara.getDoubleArrayForParameter("scaleOfStandardDeviations", 3);
    // Both file names are taken as the raw argument strings; outputFile is the target of
    // saveToFile after training.
    String dataFile = progPara.getParameterArguments("dataSet");
    String HMMFile = progPara.getParameterArguments("outputFile");
    // Progress and model printing default to on when -output is absent.
    boolean output = true;
    if (progPara.containsParameter("output")) {
      output = progPara.getBooleanForParameter("output");
    }
    // Default start value of the diagonal element for Newton's method; only the first argument is
    // used if several are given, and only the scaled-matrix branch reads it (at
    // setInitialValueOfDiagonalElement).
    double initialDiagInNewton = 0.001;
    if (progPara.containsParameter("initialDiagInNewton")) {
      initialDiagInNewton = progPara.getDoubleArrayForParameter("initialDiagInNewton", 1)[0];
    }
    // initialize prior
    ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1, 1, 1});
    // The container above was built with one mixture component for each of the three states, so
    // component index 0 is the only one set for state i; each state gets its own a-priori mean and
    // scale and its own shape and scale for the standard deviation.
    for (int i = 0; i < 3; i++) {
      emissionPrior.setPriorForMixtureComponent(
              i,
              0,
              1.0,
              aprioriMeans[i],
              scaleOfAprioriMeans[i],
              shapeOfStandardDeviations[i],
              scaleOfStandardDeviations[i]);
    }
    // Whether scalingFactors is present is all that picks the model kind; distanceThresholds and
    // initialDiagInNewton are read only in that branch.
    boolean isQuabeZo = progPara.containsParameter("scalingFactors");
    // Defaults to distance modeling; the flag matters only in the scaled-matrix branch, since the
    // standard branch always calls getSampleForDistanceModeling.
    boolean distanceModeling = true;
    if( progPara.containsParameter("distanceModeling") ) {
      distanceModeling = progPara.getBooleanForParameter("distanceModeling");
    }
    
    // initial HMM with scaled transition matrices
    if (isQuabeZo) {
      // get scaling factors
      int numberOfScalingFactors = progPara.getNumberOfArguments("scalingFactors");
      // A model with scaled transition matrices needs at least two factors; a single factor is
      // rejected here rather than falling back to the standard model.
      if (numberOfScalingFactors < 2) {
        throw new Exception("Error: An HMM with scaled transition matrices requires at least 2 scaling factors!");
      }
      // The overload without a count reads every argument given for scalingFactors, so the array
      // length equals numberOfScalingFactors.
      double[] scalingFactors = progPara.getDoubleArrayForParameter("scalingFactors");
      // get distance thresholds
      int numberOfDistanceThresholds = progPara.getNumberOfArguments("distanceThresholds");
      // L scaling factors need exactly L-1 thresholds; for example, 3 factors with 2 thresholds
      // pass, while 3 factors with 3 thresholds give 3 != 4 and throw.
      if (numberOfScalingFactors != (numberOfDistanceThresholds + 1)) {
        throw new Exception("Error: An HMM with " + numberOfScalingFactors + " scaled transition matrices requires exactly " + (numberOfScalingFactors - 1) + " distance thresholds!");
      }
      // Thresholds are parsed as ints, one per boundary between adjacent scaling factors.
      int[] distanceThresholds = progPara.getIntArrayForParameter("distanceThresholds");
      // get training data
      ArabidopsisAffyDataLoader loader = new ArabidopsisAffyDataLoader(dataFile, cluster, output);
      // Assigned in exactly one of the two branches below, so it is never null when passed to
      // mapTraining.
      Sample_2 trainingData = null;
      
      // Both loader calls use the reference columns 6, 7, 8 and the test columns 15, 16, 17, and
      // only distanceThresholds[0] is passed. In the order the usage text gives (b{L-1} ... b1),
      // that is the smallest threshold.
      if (distanceModeling) {
        trainingData = loader.getSampleForDistanceModeling(
                ref, test,
                distanceThresholds[0]);
      } else {
        // Same columns and threshold as the distance case; only the loader method that splits the
        // sample differs.
        trainingData = loader.getSampleForStrandModeling(
                ref, test,
                distanceThresholds[0]);
      }
      // define HMM
      QuabeZo_2 hmm = new QuabeZo_2(
              scalingFactors,
              startDistribution,
              stateDurationScalingFactor,
              means,
              stds);
      // Must be set before mapTraining to take effect in training; the usage text describes values
      // in (0,1) as usable, depending on the data.
      hmm.setInitialValueOfDiagonalElement(initialDiagInNewton);
      // The ess and the shared emission prior are set after the model is built from the initial
      // parameters and before training.
      hmm.setPrior(ess, emissionPrior);

      // do MAP training
      if (output) {
        // Banner printing only; it does not change the model.
        System.out.println("------------------------\n------ Initial HMM -----\n------------------------");
        System.out.println(hmm);
        System.out.println("\n");
        System.out.println("------------------------\n------ HMM Training ----\n------------------------");
      }
      // Training works on this same object, which is then saved and printed as the trained HMM;
      // output is passed on so training progress prints only when output is on.
      hmm.mapTraining(trainingData, /*epsilon*/0.001,output);
      // save HMM to file
      hmm.saveToFile(HMMFile);
      // Printed after saveToFile, so the printed model is the one written to HMMFile.
      if (output) {
        System.out.println("\n");
        System.out.println("------------------------\n------ Trained HMM -----\n------------------------");
        System.out.println(hmm);
      }
    } else {
      // get training data: one profile per chromosome, all in the single transition class 0
      ArabidopsisAffyDataLoader loader = new ArabidopsisAffyDataLoader(dataFile, cluster, output);
      // Threshold 0 is passed to the distance loader; the same reference and test column indices
      // are used as in the scaled branch.
      Sample_2 profiles = loader.getSampleForDistanceModeling(ref, test, 0);
      // Each loaded profile is rewrapped as an EmissionSequenceHomogeneous with class 0, so every
      // position uses transition matrix 0. That index is the only one in the [1][3][3] array from
      // getInitialTransitionMatrix.
      Sequence[] sequences = new Sequence[profiles.getNumberOfElements()];
      for (int i = 0; i < sequences.length; i++) {
        sequences[i] = new EmissionSequenceHomogeneous(profiles.getElementAt(i), 0);
      }
      // A new Sample_2 is built from the rewrapped sequences; the original profiles sample is not
      // used after this.
      Sample_2 trainingData = new Sample_2(sequences);
      // define HMM
      EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
      for (int i = 0; i < 3; i++) {
        emissionFunctions.setEmissionFunction(i, means[i], stds[i]);
      }
      // The start distribution is used twice: as the start probabilities and as the input from
      // which the initial transition matrix is derived. The leading 1 matches the single matrix
      // that getInitialTransitionMatrix returns.
      ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(
              1,
              new String[]{"-", "=", "+"},
              startDistribution,
              getInitialTransitionMatrix(startDistribution, stateDurationScalingFactor),
              emissionFunctions);
      // Same ess and emission prior as the scaled branch, set before training.
      hmm.setPrior(ess, emissionPrior);

      // do MAP training
      if (output) {
        System.out.println("------------------------\n------ Initial HMM -----\n------------------------");
        System.out.println(hmm);
        System.out.println("\n");
        System.out.println("------------------------\n------ HMM Training ----\n------------------------");
      }
      // Same convergence value of 0.001 as the scaled branch; the trained parameters stay in hmm,
      // which is then saved and printed.
      hmm.mapTraining(trainingData, /*epsilon*/0.001,output);
      // save HMM to file
      hmm.saveToFile(HMMFile);
      if (output) {
        System.out.println("\n");
        System.out.println("------------------------\n------ Trained HMM -----\n------------------------");
        System.out.println(hmm);
      }
    }

  }

  /**
   * Prints the usage description in lines of 86 characters.
   */
  private static void printDescription() {
    // One concatenated string whose blank padding is counted so that each 86-character slice below
    // becomes one output line; editing any text changes where every later line breaks unless the
    // padding is adjusted to match.
    String res =
            "The HMMTrainer trains standard HMMs and HMMs with scaled transition matrices based  onthe  maximum a posterior variant of the Baum-Welch algorithm.  An initial standard HMMis defined by                                                                                                                                                                       " +
            "1.) the set of states 'S' = { '-', '=', '+' },                                                                                                                              " +
            "2.) the start distribution 'Pi' = (P['-'], P['='], P['+']),                                                                                                                 " +
            "3.) the state duration scaling factor 's', and                                                                                                                              " +
            "4.) three Gaussian emission functions with 'Means' = (M['-'], M['='], M['+'])             and standard deviations 'stds' = (S['-'], S['='], S['+']).                                                                                                      " +
            "The start distribution 'Pi'  and the state duration  scaling factor 's'  are  used  todetermine the initial transition matrix  'A' = (a_{ij}) with 'a_{ii}' = 1 - 's'/P['i']and  'a_{ij}' =  's'/(2*P['i'])  for all states  'i' and  'j' in  'S' with 'i' != 'j'.                                                                                      " +
            "The training of this HMM  includes a prior as described in the corresponding paper [1]by  Kellner  et  al.  We  use  the  equivalent  sample  size  'Theta'  to  obtain  thestart-hyperparameter  Theta['Pi']  =  'Theta' / 3  and  the  transition-hyperparameterTheta['A'] = 'Theta' / 9. In addition, we use a Normal-Gamma prior with mean  AM['i'],scale of apriori mean EP['i'] > 0, shape of apriori standard deviation R['i'] > 0, andscale of apriori standard deviation  AL['i'] > 0 for the Gaussian emission function ofstate 'i' in 'S'.                                                                                                                                                           " +
            "Usage:                                                                                        java -jar QuabeZo.jar standardHMMParameters prior             -dataSet 'dataFile' -outputFile 'hmmFile' [-output true/false]                                                                                                      " +
            "Where the parameters are defined to be:                                                                                                                                       'standardHMMParameters':                                                                 -startDistribution P['-'] P['='] P['+']                                                                                                                                     -stateDurationScalingFactor 's'                                                                                                                                             -means M['-'] M['='] M['+']                                                                                                                                                 -stds S['-'], S['='], S['+']                                                                                                                                              " +
            "'prior':                                                                                -ess 'Theta'                                                                                                                                                                -aprioriMeans AM['-'] AM['='] AM['+']                                                                                                                                       -scaleOfAprioriMeans EP['-'] EP['='] EP['+']                                                                                                                                -shapeOfStandardDeviations R['-'] R['='] R['+']                                                                                                                             -scaleOfStandardDeviations AL['-'] AL['='] AL['+']                                                                                                                        " +
            "'datafile': Specifies the file from which the training data is loaded.                                                                                                      'hmmFile' : Specifies the file to which the trained HMM is saved.                                                                                                           [...]     : Optional                                                                                                                                                        'a'/'b'   : Either 'a' or 'b'                                                                                                                                               -output   : Default is 'true'.                                                                                                                                                                                                                                 " +
            "An  initial  HMM   with  'L'   scaled   transition   matrices   additionally  requiresscaling   factors   'f1':=1   <   'f2'   <   ...   <   'fL'  and  distance  thresholds'b1'  >  'b2' >  ...  >  'b{L-1}'  to  model  gene  expression  as  described  in  thecorresponding paper [1] by Kellner et al.                                                                                                                                   " +
            "Usage:                                                                                        java -jar QuabeZo.jar extendedHMMParameters prior             -dataSet 'dataFile' -outputFile 'hmmFile' [-output true/false]                        [-initialDiagInNewton 'z']                                                                                                                                          " +
            "Where the parameters are defined to be:                                                                                                                                       'extendedHMMParameters':                                                                 -startDistribution P['-'] P['='] P['+']                                                                                                                                     -stateDurationScalingFactor 's'                                                                                                                                             -means M['-'] M['='] M['+']                                                                                                                                                 -stds S['-'], S['='], S['+']                                                                                                                                                -scalingFactors 'f1' 'f2' ... 'fL'                                                                                                                                          -distanceThresholds 'b{L-1}' ... 'b2' 'b1'                                                                                                                                " +
            "'prior':                                                                                -ess 'Theta'                                                                                                                                                                -aprioriMeans AM['-'] AM['='] AM['+']                                                                                                                                       -scaleOfAprioriMeans EP['-'] EP['='] EP['+']                                                                                                                                -shapeOfStandardDeviations R['-'] R['='] R['+']                                                                                                                             -scaleOfStandardDeviations AL['-'] AL['='] AL['+']                                                                                                                        " +
            "'datafile': Specifies the file from which the training data is loaded.                                                                                                      'hmmFile' : Specifies the file to which the trained HMM is saved.                                                                                                           [...]     : Optional                                                                                                                                                        'a'/'b'   : Either 'a' or 'b'                                                                                                                                               -output   : Default is 'true'.                                                                                                                                              -initialDiagInNewton 'z': Specifies   the   initial  value of 'a_{ii}' in  Newton's                             method.  Values  from  (0,1) can be  chosen, but  this is                             data-dependent. Default is 'z' = 1E-3.                                                                                                                                                                                               " +
            "A data set file must be structured in the following manner:                                                                                                                         1.) Headline with columns Gene, Chromosome, Location, Exp1, ..., ExpN                                                                                                       2.) The column delimiter must be the tabulator.                                                                                                                             3.) Gene: Gene identifiers                                                                                                                                                  4.) Chromosome: Chromosome where a gene is located                                                                                                                          5.) Location: Location of a gene on a chromosome                                                                                                                            6.) Exp'n': Log-Ratio of Tumor vs. Normal for a gene in experiment 'n'                                                                                                      7.) Missing values in the Exp'n' columns must be inserted as 'NA'.                                                                                                  " +
            "All rows in the data set file must be sorted first by increasing values for Chromosomeand second by increasing values for Location. E.g. a data set must look like:                                                                                                       " +
            "Gene   Chromosome   Location   Exp1   Exp2                                            A      1            10         2.23   1.87                                            B      1            15         NA     -0.25                                           C      1            18         1.56   1.37                                            D      2            12         -1.31  -1.66                                           E      2            26         0.66   NA                                              F      17           13         2.45   2.89                                                                                                                                                                                                                                                                                                      " +
            "[1] Johanna Kellner  and  Frederick Brandow    (2008),  HMMs  with  scaled  transition    matrices:  Analysis  of  tumor  expression  data in  the  context  of  chromosomal    locations.                                                                        ";
    // Cuts the text into consecutive 86-character slices; for a length of 200 it prints [0,86),
    // [86,172) and then the short tail [172,200).
    int resLength = res.length();
    int textWidth = 86;
    for (int i = 0; i < resLength; i += textWidth) {
      // Catches the final slice; for a length of exactly 172 at i = 86, 86+85 = 171 is not >= 172,
      // so the full slice prints normally and the loop ends at i = 172. An empty string prints
      // nothing.
      if (i + textWidth - 1 >= resLength) {
        System.out.println(res.substring(i, resLength));
        break;
      }
      System.out.println(res.substring(i, i + textWidth));
    }
  }

  /**
   * Builds the initial transition matrix from the start distribution and the
   * state duration scaling factor.
   */
  private static double[][][] getInitialTransitionMatrix(
          double[] startDistribution,
          double stateDurationScalingFactor) {
    // Builds a single 3x3 matrix wrapped in an outer array of length 1, the shape the standard
    // model's constructor receives.
    double[][][] res = new double[1][3][3];
    // Each row sums to 1, because 1 - s/P[i] + 2 * s/(2 * P[i]) = 1. For example, with P = (0.25,
    // 0.5, 0.25) and s = 0.05, row '-' is (0.8, 0.1, 0.1) and row '=' is (0.05, 0.9, 0.05).
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // The diagonal stays non-negative only while s <= P[i]; a zero P[i] gives an infinite or
        // NaN entry from the double division rather than an exception.
        if (i == j) {
          res[0][i][j] = 1. - stateDurationScalingFactor / startDistribution[i];
        } else {
          res[0][i][j] = stateDurationScalingFactor / (2. * startDistribution[i]);
        }
      }
    }
    return res;
  }
}
