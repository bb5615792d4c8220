/*
 * Compares trained hidden Markov models on array-CGH profiles against deletion calls taken from a
 * resequencing coverage file, and writes tab-separated summaries. main first tabulates
 * context-tree leaf counts and emission parameters of the parsimonious models for each chain order
 * and score. It then loads the evaluation profiles and derives one flattened truth vector per
 * coverage cutoff. Next it averages true-positive rate, false-positive rate and precision over the
 * accepted initialisations of a reference model and of a test model, for both state-posterior and
 * Viterbi decoding. The arrays line up per tile because getResequencingTruth, getPathTruth and
 * getBooleanList all flatten the first five chromosomes in the order that T counts them.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class WELLEREN_Analyzer {



  /**
   * Expects five arguments: a cluster flag, a training data set number, an evaluation data set
   * number, a reference model base name and a test model base name. args[3] and args[4] are read
   * only after the parameter overview has been written and the profiles loaded, so a missing one
   * throws there. Exceptions not caught inside the model loops, such as a missing resequencing
   * file, end the run.
   */
  public static void main(String[] args) throws Exception {

    // [args:0] run at cluster: yes(true) or no (false)
    boolean cluster = Boolean.parseBoolean(args[0]);

    // Ja am Cluster
    String dataPath;
    String outputPath;
    if (cluster) {
      dataPath = "/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
      outputPath = "/data/pdw-16/agpdw/jdoe/HOHMM_CGH_Studies/";

      // Nein: am Institut
    } else {
      dataPath = "/home/jdoe/CaseStudies/ExampleCaseStudy/RawData/";
      outputPath = "/home/jdoe/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
    }

    String dataSetNumber = args[1]; // "6486702"/"6487302"/"6487002"/"6487602"/"7357902"/"7355302"

    String evaluationDataSetNumber = args[2];
    // The profile file name comes from the same argument as evaluationDataSetNumber. That number
    // is also used below to look up chip and label, so the profiles and the resequencing truth
    // always come from the same data set.
    String evaluationDataSetName = args[2]+"_unavg_segMNT.txt";

    // Initialisation indices run from 1 to 100 inclusive. Each index names one model file per
    // order and score, and a missing file is skipped rather than fatal.
    int startNumber = 1;
    int stopNumber = 100;
    int[] orderOfHiddenMarkovChain = {2,3,4,5};
    // Scores are kept as strings because they are pasted verbatim into model file names. Their
    // order sets the row order of every per-score table written below, and there are 28 of them,
    // so M is 28.
    String[] logEquivalenceClassScores = {"-5000", "-4000", "-3000", "-2000", "-1500", "-1000", "-900", "-800", "-700", "-600", "-500", "-400", "-300", "-200", "-100", "-90", "-80", "-70", "-60", "-50", "-40", "-30", "-20", "-10", "-5", "0", "5", "10"};
    int M = logEquivalenceClassScores.length;
    


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // ModelComparison: ParameterOverview
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    {
      // One overview file is written per chain order, holding a header and one row for each model
      // that loads.
      String modelPath = outputPath + "WELLEREN/";
      int N = orderOfHiddenMarkovChain.length;
      for (int n = 0; n < N; n++) {
        StringBuffer wellerenParameterOverview = new StringBuffer(1000);
        wellerenParameterOverview.append("ECS\t-\t=\t+\tMean[-]\tMean[=]\tMean[+]\tSd[-]\tSd[=]\tSd[+]\n");

        for (int m = 0; m < M; m++) {
          for (int i = startNumber; i <= stopNumber; i++) {
            // For order 3, score "-100" and initialisation 7, the path ends in "DS_<training
            // set>/WELLEREN3_EcLs_-100_Init_7.txt".
            String welleren = modelPath + "DS_" + dataSetNumber + "/" + "WELLEREN"+orderOfHiddenMarkovChain[n]+"_EcLs_"+logEquivalenceClassScores[m]+"_Init_"+i+".txt";
            // Any exception, including a missing file, is swallowed and adds nothing further, so
            // the number of rows shows how many models were found.
            try {
              ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(welleren);
              EmissionParameterContainer emissionParameter = hmm.getEmissionFunctions();
              wellerenParameterOverview.append(logEquivalenceClassScores[m]);
              wellerenParameterOverview.append("\t");
              for (int s = 0; s < 3; s++) {
                // The last index runs over states 0, 1 and 2, matching the "-", "=" and "+" header
                // columns. The middle index is the chain order minus two, so it runs from 0 for
                // order 2 to 3 for order 5.
                wellerenParameterOverview.append(hmm.getNumberOfLeafsInGeneralContextTree(0,orderOfHiddenMarkovChain[n]-2,s));
                wellerenParameterOverview.append("\t");
              }
              for (int s = 0; s < 3; s++) {
                // Means and standard deviations come from emission dimension 0 of each state.
                wellerenParameterOverview.append(emissionParameter.getMean(s,0));
                wellerenParameterOverview.append("\t");
              }
              for (int s = 0; s < 3; s++) {
                wellerenParameterOverview.append(emissionParameter.getStandardDeviation(s,0));
                // The third standard deviation ends the line instead of adding a tab, which keeps
                // ten columns per row.
                if (s < 2) {
                  wellerenParameterOverview.append("\t");
                }
                else {
                  wellerenParameterOverview.append("\n");
                }
              }
            }
            catch (Exception e) { }
          }
        }
        // The output name combines chain order and training set, e.g.
        // "ModelComparison/WELLEREN3_trainedOn_<set>_ParameterOverview.txt".
        MelnoVan_2.writeStringToFile(outputPath + "ModelComparison/WELLEREN" + orderOfHiddenMarkovChain[n] + "_trainedOn_" + dataSetNumber + "_ParameterOverview.txt", wellerenParameterOverview.toString());
      }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // ModelComparison: PointPerformanceMeasure
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Lese Reportetural-ACGH-Daten ein
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    CGHDataLoader loader = new CGHDataLoader(dataPath+evaluationDataSetName);
    // The profiles are read once and decoded by every reference and test model below.
    Sample_2 profiles = loader.getProfiles();

    // T is the total tile count of the first five profile sequences and sets the size of each Tile
    // array. Both the truth vector and the prediction vector need at least T entries, or the tile
    // loops throw ArrayIndexOutOfBoundsException.
    int numberOfChr = 5;
    int T = 0;
    for (int c = 0; c < numberOfChr; c++) {
      T+=profiles.getElementAt(c).length();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Vergleiche beste HHMMs mit den PHHMMs
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Mittle über die verschiedenen Initialisierungen und über die verschiedenen ECS


    // Teste gegen HHMM
    {
      // HHMM
      double coverage[] = {0.0,25.0,50.0};
      // getResequencingTruth counts coverage at or below the cutoff as a deletion. With cutoffs 0,
      // 25 and 50, a tile with coverage 30 is a deletion only at cutoff 50, so higher cutoffs give
      // more true deletions.
      int C = coverage.length;

      String reseqPath = outputPath + "Validation/";
      String reseqFile;

      // Reference models are ContinuousHiddenMarkovModel files in the HHMM folder of the training
      // set, named "<referenceModel>_Init_<i>.txt".
      String pathToReferenceModel = outputPath + "HHMM/" + "DS_" + dataSetNumber + "/";
      String referenceModel = args[3];
      {
        //////////////////////////////////////////////////////////////////////////////
        // Lese die Positionen für Konstruktion der Überdeckung aus dem
        // Ressequenzierungsexperiment.
        //////////////////////////////////////////////////////////////////////////////
        String DataSets[] = {"6486702","6487302","6487002","6487602","7357902","7355302"};
        String Chips[] = {"chip1","chip2","chip1","chip2","chip1","chip2"};
        String Labels[] = {"C24_vs_Col","C24_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col"};
        int N1 = DataSets.length;
        String chip = "";
        String label = "";
        // Looks up the evaluation set in the parallel arrays, and the first match wins. For an
        // unlisted number, chip and label stay empty strings and are still pasted into the file
        // name.
        for (int n = 0; n < N1; n++) {
          if (evaluationDataSetNumber.equals(DataSets[n])) {
            chip = Chips[n];
            label = Labels[n];
            break;
          }
        }

        reseqFile = reseqPath + label + "_Tiles_"+chip+"_covered_by_Doe.txt";
        // Builds one flattened truth vector per cutoff. The file is read again for each cutoff
        // because getResequencingTruth applies the cutoff while parsing.
        boolean[][] resequencingTruth = new boolean[C][];
        for (int c = 0; c < C; c++) {
          resequencingTruth[c] = getBooleanList(getResequencingTruth(reseqFile,coverage[c]));
        }

        //////////////////////////////////////////////////////////////////////////////
        // Für das Referenzmodell
        //////////////////////////////////////////////////////////////////////////////
        int refModelCounter = 0;
        // These accumulators hold one slot per cutoff, summed over accepted reference
        // initialisations and later divided by refModelCounter.
        double[] refTPR_StatePosterior = new double[C];
        double[] refFPR_StatePosterior = new double[C];
        double[] refPRE_StatePosterior = new double[C];
        double[] refTPR_Viterbi = new double[C];
        double[] refFPR_Viterbi = new double[C];
        double[] refPRE_Viterbi = new double[C];

        for (int i = startNumber; i <= stopNumber; i++) {
          try {
            ContinuousHiddenMarkovModel refHMM = new ContinuousHiddenMarkovModel(pathToReferenceModel + referenceModel + "_Init_" + i + ".txt");
            double meanOfStatePlus = refHMM.getEmissionFunctions().getMean(2,0);
            // Only models whose state 2 has an emission mean of at least 1 are accepted. The
            // others are neither counted nor summed, so the averages cover accepted models only.
            if (meanOfStatePlus >= 1) {
              refModelCounter++;

              // Both decodings run on the same profiles. getPathTruth turns state 0 into a
              // predicted deletion, and getBooleanList flattens the first five sequences so that
              // index t matches the resequencing vectors.
              StateSequence[] statePosteriorPaths = refHMM.statePosteriorPaths(profiles);
              StateSequence[] viterbiPaths = refHMM.viterbi(profiles);
              boolean predictedDeletionsStatePosterior[] = getBooleanList(getPathTruth(statePosteriorPaths));
              boolean predictedDeletionsViterbi[] = getBooleanList(getPathTruth(viterbiPaths));

              PointPerformMeasure[] refPointPerformStatePosterior = new PointPerformMeasure[C];
              PointPerformMeasure[] refPointPerformViterbi = new PointPerformMeasure[C];
              Tile[][] tilesStatePosterior = new Tile[C][];
              Tile[][] tilesViterbi = new Tile[C][];

              // The prediction is the same at every cutoff and only the truth vector changes, so
              // each cutoff gets its own confusion counts.
              for (int c = 0; c < C; c++) {
                tilesStatePosterior[c] = new Tile[T];
                tilesViterbi[c] = new Tile[T];

                for (int t = 0; t < T; t++) {
                  // Posterior and log ratio are passed as 0.0 because PointPerformMeasure reads
                  // only the truth and prediction flags.
                  tilesStatePosterior[c][t] = new Tile(0.0, resequencingTruth[c][t], 0.0, predictedDeletionsStatePosterior[t]);
                  tilesViterbi[c][t] = new Tile(0.0, resequencingTruth[c][t], 0.0, predictedDeletionsViterbi[t]);
                }
                refPointPerformStatePosterior[c] = new PointPerformMeasure(tilesStatePosterior[c]);
                refPointPerformViterbi[c] = new PointPerformMeasure(tilesViterbi[c]);
              }
              for (int c = 0; c < C; c++) {
                refTPR_StatePosterior[c]+=refPointPerformStatePosterior[c].getTPR();
                refFPR_StatePosterior[c]+=refPointPerformStatePosterior[c].getFPR();
                refPRE_StatePosterior[c]+=refPointPerformStatePosterior[c].getPrecision();

                refTPR_Viterbi[c]+=refPointPerformViterbi[c].getTPR();
                refFPR_Viterbi[c]+=refPointPerformViterbi[c].getFPR();
                refPRE_Viterbi[c]+=refPointPerformViterbi[c].getPrecision();
              }
            }
          }
          catch (Exception e) {
            // Load or decoding failures are printed, and that initialisation is skipped without
            // touching the counter or the sums.
            System.out.println("Reference model " + referenceModel + "_Init_" + i + " skipped: " + e);
          }
        }
        // If no reference model was accepted, refModelCounter is 0 and each 0.0/0.0 yields NaN,
        // which then appears in every difference written below.
        for (int c = 0; c < C; c++) {
          refTPR_StatePosterior[c]/=(double)refModelCounter;
          refFPR_StatePosterior[c]/=(double)refModelCounter;
          refPRE_StatePosterior[c]/=(double)refModelCounter;

          refTPR_Viterbi[c]/=(double)refModelCounter;
          refFPR_Viterbi[c]/=(double)refModelCounter;
          refPRE_Viterbi[c]/=(double)refModelCounter;
        }

      //////////////////////////////////////////////////////////////////////////
      // Für die PHHMMs, teste deren Überdeckung der genomischen Intervalle der
      // Ressequenzierungsdaten. Evaluiere dieses bei Verschiedenen
      // Ressequnzierungscoverage-Schwellwerten
      //////////////////////////////////////////////////////////////////////////
      String testModel = args[4];
      boolean testModelIsWELLEREN = true;
      // The first character of the test name picks the model type: a leading "H" selects the
      // ordinary HHMM branch, and anything else the parsimonious branch that loops over all
      // scores. An empty name throws StringIndexOutOfBoundsException here.
      if (testModel.substring(0, 1).equals("H")) {
        testModelIsWELLEREN = false;
      }

      {
        String pathToTestModel = outputPath;
        if (testModelIsWELLEREN) {
          pathToTestModel += "WELLEREN/" + "DS_" + dataSetNumber + "/";
          // Rows index the score and columns the coverage cutoff, and each row is averaged with
          // its own counter.
          double[][] testTPR_StatePosterior = new double[M][C];
          double[][] testFPR_StatePosterior = new double[M][C];
          double[][] testPRE_StatePosterior = new double[M][C];
          double[][] testTPR_Viterbi = new double[M][C];
          double[][] testFPR_Viterbi = new double[M][C];
          double[][] testPRE_Viterbi = new double[M][C];

          for (int m = 0; m < M; m++) {
            // The counter is reset for each score, so each row divides only by that score's
            // accepted initialisations. A score with none gives a NaN row.
            int testModelCounter = 0;
            for (int i = startNumber; i <= stopNumber; i++) {
              System.out.println(referenceModel+"_vs_"+testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"\t"+logEquivalenceClassScores[m]+"\t"+i+"of "+stopNumber);
              try {
                // Unlike the reference name, the test file name includes the score, e.g.
                // "<testModel>_EcLs_-50_Init_3.txt".
                ContinuousParsimoniousHiddenMarkovModel testHMM = new ContinuousParsimoniousHiddenMarkovModel(pathToTestModel + testModel + "_EcLs_"+logEquivalenceClassScores[m]+"_Init_" + i + ".txt");
                double meanOfStatePlus = testHMM.getEmissionFunctions().getMean(2,0);
                if (meanOfStatePlus >= 1.0) {
                  testModelCounter++;


                  //////////////////////////////////////////////////////////////////////////
                  // Teste gegen das WELLEREN
                  //////////////////////////////////////////////////////////////////////////
                  StateSequence[] statePosteriorPaths = testHMM.statePosteriorPaths(profiles);
                  StateSequence[] viterbiPaths = testHMM.viterbi(profiles);
                  boolean predictedDeletionsStatePosterior[] = getBooleanList(getPathTruth(statePosteriorPaths));
                  boolean predictedDeletionsViterbi[] = getBooleanList(getPathTruth(viterbiPaths));

                  PointPerformMeasure[] testPointPerformStatePosterior = new PointPerformMeasure[C];
                  PointPerformMeasure[] testPointPerformViterbi = new PointPerformMeasure[C];
                  Tile[][] tilesStatePosterior = new Tile[C][];
                  Tile[][] tilesViterbi = new Tile[C][];

                  for (int c = 0; c < C; c++) {
                    tilesStatePosterior[c] = new Tile[T];
                    tilesViterbi[c] = new Tile[T];

                    for (int t = 0; t < T; t++) {
                      tilesStatePosterior[c][t] = new Tile(0.0, resequencingTruth[c][t], 0.0, predictedDeletionsStatePosterior[t]);
                      tilesViterbi[c][t] = new Tile(0.0, resequencingTruth[c][t], 0.0, predictedDeletionsViterbi[t]);
                    }
                    testPointPerformStatePosterior[c] = new PointPerformMeasure(tilesStatePosterior[c]);
                    testPointPerformViterbi[c] = new PointPerformMeasure(tilesViterbi[c]);
                  }
                  for (int c = 0; c < C; c++) {
                    testTPR_StatePosterior[m][c]+=testPointPerformStatePosterior[c].getTPR();
                    testFPR_StatePosterior[m][c]+=testPointPerformStatePosterior[c].getFPR();
                    testPRE_StatePosterior[m][c]+=testPointPerformStatePosterior[c].getPrecision();

                    testTPR_Viterbi[m][c]+=testPointPerformViterbi[c].getTPR();
                    testFPR_Viterbi[m][c]+=testPointPerformViterbi[c].getFPR();
                    testPRE_Viterbi[m][c]+=testPointPerformViterbi[c].getPrecision();
                  }
                }
              }
              catch (Exception e) {
                System.out.println("Test model " + testModel + "_EcLs_" + logEquivalenceClassScores[m] + "_Init_" + i + " skipped: " + e);
              }
            }
            // Turns the sums for this score into means once all of its initialisations have been
            // processed.
            for (int c = 0; c < C; c++) {
              testTPR_StatePosterior[m][c]/=(double)testModelCounter;
              testFPR_StatePosterior[m][c]/=(double)testModelCounter;
              testPRE_StatePosterior[m][c]/=(double)testModelCounter;

              testTPR_Viterbi[m][c]/=(double)testModelCounter;
              testFPR_Viterbi[m][c]/=(double)testModelCounter;
              testPRE_Viterbi[m][c]/=(double)testModelCounter;
            }
          }
          //////////////////////////////////////////////////////////////////////////////
          // Vergleiche das trainierte Modell mit der Referenz
          //////////////////////////////////////////////////////////////////////////////
          StringBuffer diffInPointMeasuresStatePosterior = new StringBuffer(10000);
          StringBuffer diffInPointMeasuresViterbi = new StringBuffer(10000);

          // The header holds ECS, then three TPR, three FPR and three precision difference
          // columns, one per cutoff. Each cutoff is printed as a double, e.g.
          // "Diff_TPR_Coverage_25.0".
          diffInPointMeasuresStatePosterior.append("ECS");
          diffInPointMeasuresStatePosterior.append("\t");

          diffInPointMeasuresViterbi.append("ECS");
          diffInPointMeasuresViterbi.append("\t");

          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append("Diff_TPR_Coverage_"+coverage[c]);
            diffInPointMeasuresStatePosterior.append("\t");

            diffInPointMeasuresViterbi.append("Diff_TPR_Coverage_"+coverage[c]);
            diffInPointMeasuresViterbi.append("\t");
          }
          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append("Diff_FPR_Coverage_"+coverage[c]);
            diffInPointMeasuresStatePosterior.append("\t");

            diffInPointMeasuresViterbi.append("Diff_FPR_Coverage_"+coverage[c]);
            diffInPointMeasuresViterbi.append("\t");
          }
          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append("Diff_PRE_Coverage_"+coverage[c]);
            diffInPointMeasuresViterbi.append("Diff_PRE_Coverage_"+coverage[c]);
            if (c == C-1) {
              diffInPointMeasuresStatePosterior.append("\n");
              diffInPointMeasuresViterbi.append("\n");
            }
            else {
              diffInPointMeasuresStatePosterior.append("\t");
              diffInPointMeasuresViterbi.append("\t");
            }
          }

          for (int m = 0; m < M; m++) {
            diffInPointMeasuresStatePosterior.append(logEquivalenceClassScores[m]);
            diffInPointMeasuresStatePosterior.append("\t");

            diffInPointMeasuresViterbi.append(logEquivalenceClassScores[m]);
            diffInPointMeasuresViterbi.append("\t");
            for (int c = 0; c < C; c++) {
              // Each cell is the test mean minus the reference mean for the same cutoff and
              // decoding. Positive TPR or precision differences and negative FPR differences
              // favour the test model.
              diffInPointMeasuresStatePosterior.append(testTPR_StatePosterior[m][c]-refTPR_StatePosterior[c]);
              diffInPointMeasuresStatePosterior.append("\t");

              diffInPointMeasuresViterbi.append(testTPR_Viterbi[m][c]-refTPR_Viterbi[c]);
              diffInPointMeasuresViterbi.append("\t");
            }
            for (int c = 0; c < C; c++) {
              diffInPointMeasuresStatePosterior.append(testFPR_StatePosterior[m][c]-refFPR_StatePosterior[c]);
              diffInPointMeasuresStatePosterior.append("\t");

              diffInPointMeasuresViterbi.append(testFPR_Viterbi[m][c]-refFPR_Viterbi[c]);
              diffInPointMeasuresViterbi.append("\t");
            }
            for (int c = 0; c < C; c++) {
              diffInPointMeasuresStatePosterior.append(testPRE_StatePosterior[m][c]-refPRE_StatePosterior[c]);
              diffInPointMeasuresViterbi.append(testPRE_Viterbi[m][c]-refPRE_Viterbi[c]);
              if (c == C-1) {
                diffInPointMeasuresStatePosterior.append("\n");
                diffInPointMeasuresViterbi.append("\n");
              }
              else {
                diffInPointMeasuresStatePosterior.append("\t");
                diffInPointMeasuresViterbi.append("\t");
              }
            }
          }
          // The output names combine reference, test, training and evaluation identifiers with the
          // decoding type, for both branches.
          MelnoVan_2.writeStringToFile(outputPath + "ModelComparison/" + referenceModel + "_vs_" + testModel + "_trainedOn_" + dataSetNumber + "_validatedOn_" +evaluationDataSetNumber +  "_StatePosterior.txt", diffInPointMeasuresStatePosterior.toString());
          MelnoVan_2.writeStringToFile(outputPath + "ModelComparison/" + referenceModel + "_vs_" + testModel + "_trainedOn_" + dataSetNumber + "_validatedOn_" +evaluationDataSetNumber +  "_Viterbi.txt", diffInPointMeasuresViterbi.toString());
        }
        else {
          // An HHMM test model has no score dimension, so it yields one averaged value per cutoff.
          // Its files are named "<testModel>_Init_<i>.txt" in the HHMM folder of the training set.
          pathToTestModel += "HHMM/" + "DS_" + dataSetNumber + "/";

          int testModelCounter = 0;
          double[] testTPR_StatePosterior = new double[C];
          double[] testFPR_StatePosterior = new double[C];
          double[] testPRE_StatePosterior = new double[C];
          double[] testTPR_Viterbi = new double[C];
          double[] testFPR_Viterbi = new double[C];
          double[] testPRE_Viterbi = new double[C];

          for (int i = startNumber; i <= stopNumber; i++) {
            System.out.println(referenceModel+"_vs_"+testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"\t"+i+"of "+stopNumber);
            try {
              ContinuousHiddenMarkovModel testHMM = new ContinuousHiddenMarkovModel(pathToTestModel + testModel + "_Init_" + i + ".txt");
              double meanOfStatePlus = testHMM.getEmissionFunctions().getMean(2,0);
              if (meanOfStatePlus >= 1.0) {
                testModelCounter++;

                //////////////////////////////////////////////////////////////////////////
                // Teste gegen das HHMM
                //////////////////////////////////////////////////////////////////////////
                StateSequence[] statePosteriorPaths = testHMM.statePosteriorPaths(profiles);
                StateSequence[] viterbiPaths = testHMM.viterbi(profiles);
                boolean predictedDeletionsStatePosterior[] = getBooleanList(getPathTruth(statePosteriorPaths));
                boolean predictedDeletionsViterbi[] = getBooleanList(getPathTruth(viterbiPaths));

                PointPerformMeasure[] testPointPerformStatePosterior = new PointPerformMeasure[C];
                PointPerformMeasure[] testPointPerformViterbi = new PointPerformMeasure[C];
                Tile[][] tilesStatePosterior = new Tile[C][];
                Tile[][] tilesViterbi = new Tile[C][];

                for (int c = 0; c < C; c++) {
                  tilesStatePosterior[c] = new Tile[T];
                  tilesViterbi[c] = new Tile[T];

                  for (int t = 0; t < T; t++) {
                    tilesStatePosterior[c][t] = new Tile(0.0, resequencingTruth[c][t], 0.0, predictedDeletionsStatePosterior[t]);
                    tilesViterbi[c][t] = new Tile(0.0, resequencingTruth[c][t], 0.0, predictedDeletionsViterbi[t]);
                  }
                  testPointPerformStatePosterior[c] = new PointPerformMeasure(tilesStatePosterior[c]);
                  testPointPerformViterbi[c] = new PointPerformMeasure(tilesViterbi[c]);
                }
                for (int c = 0; c < C; c++) {
                  testTPR_StatePosterior[c]+=testPointPerformStatePosterior[c].getTPR();
                  testFPR_StatePosterior[c]+=testPointPerformStatePosterior[c].getFPR();
                  testPRE_StatePosterior[c]+=testPointPerformStatePosterior[c].getPrecision();

                  testTPR_Viterbi[c]+=testPointPerformViterbi[c].getTPR();
                  testFPR_Viterbi[c]+=testPointPerformViterbi[c].getFPR();
                  testPRE_Viterbi[c]+=testPointPerformViterbi[c].getPrecision();
                }
              }
            }
            catch (Exception e) {
              System.out.println("Test model " + testModel + "_Init_" + i + " skipped: " + e);
            }
          }

          for (int c = 0; c < C; c++) {
            testTPR_StatePosterior[c]/=(double)testModelCounter;
            testFPR_StatePosterior[c]/=(double)testModelCounter;
            testPRE_StatePosterior[c]/=(double)testModelCounter;

            testTPR_Viterbi[c]/=(double)testModelCounter;
            testFPR_Viterbi[c]/=(double)testModelCounter;
            testPRE_Viterbi[c]/=(double)testModelCounter;
          }

          //////////////////////////////////////////////////////////////////////////////
          // Vergleiche das trainierte Modell mit der Referenz
          //////////////////////////////////////////////////////////////////////////////
          StringBuffer diffInPointMeasuresStatePosterior = new StringBuffer(10000);
          StringBuffer diffInPointMeasuresViterbi = new StringBuffer(10000);

          // This table has no ECS column: a header line with nine difference columns, then a
          // single line of values.
          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append("Diff_TPR_Coverage_"+coverage[c]);
            diffInPointMeasuresStatePosterior.append("\t");

            diffInPointMeasuresViterbi.append("Diff_TPR_Coverage_"+coverage[c]);
            diffInPointMeasuresViterbi.append("\t");
          }
          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append("Diff_FPR_Coverage_"+coverage[c]);
            diffInPointMeasuresStatePosterior.append("\t");

            diffInPointMeasuresViterbi.append("Diff_FPR_Coverage_"+coverage[c]);
            diffInPointMeasuresViterbi.append("\t");
          }
          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append("Diff_PRE_Coverage_"+coverage[c]);
            diffInPointMeasuresViterbi.append("Diff_PRE_Coverage_"+coverage[c]);
            if (c == C-1) {
              diffInPointMeasuresStatePosterior.append("\n");
              diffInPointMeasuresViterbi.append("\n");
            }
            else {
              diffInPointMeasuresStatePosterior.append("\t");
              diffInPointMeasuresViterbi.append("\t");
            }
          }

          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append(testTPR_StatePosterior[c]-refTPR_StatePosterior[c]);
            diffInPointMeasuresStatePosterior.append("\t");

            diffInPointMeasuresViterbi.append(testTPR_Viterbi[c]-refTPR_Viterbi[c]);
            diffInPointMeasuresViterbi.append("\t");
          }
          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append(testFPR_StatePosterior[c]-refFPR_StatePosterior[c]);
            diffInPointMeasuresStatePosterior.append("\t");

            diffInPointMeasuresViterbi.append(testFPR_Viterbi[c]-refFPR_Viterbi[c]);
            diffInPointMeasuresViterbi.append("\t");
          }
          for (int c = 0; c < C; c++) {
            diffInPointMeasuresStatePosterior.append(testPRE_StatePosterior[c]-refPRE_StatePosterior[c]);
            diffInPointMeasuresViterbi.append(testPRE_Viterbi[c]-refPRE_Viterbi[c]);
            if (c == C-1) {
              diffInPointMeasuresStatePosterior.append("\n");
              diffInPointMeasuresViterbi.append("\n");
            }
            else {
              diffInPointMeasuresStatePosterior.append("\t");
              diffInPointMeasuresViterbi.append("\t");
            }
          }
          MelnoVan_2.writeStringToFile(outputPath + "ModelComparison/" + referenceModel + "_vs_" + testModel + "_trainedOn_" + dataSetNumber + "_validatedOn_" +evaluationDataSetNumber +  "_StatePosterior.txt", diffInPointMeasuresStatePosterior.toString());
          MelnoVan_2.writeStringToFile(outputPath + "ModelComparison/" + referenceModel + "_vs_" + testModel + "_trainedOn_" + dataSetNumber + "_validatedOn_" +evaluationDataSetNumber +  "_Viterbi.txt", diffInPointMeasuresViterbi.toString());
        }
      }
      }
    }

  }


  /**
   * Holds confusion counts for one fixed set of predictions. The counts are doubles, so the rate
   * getters divide without integer truncation.
   */
  public static class PointPerformMeasure {

    double tp;
    double fp;
    double fn;
    double tn;
    int T;

    /**
     * Each tile falls into exactly one of the four cases, so tp+fp+fn+tn equals T. For example,
     * truth [true,true,false] with prediction [true,false,true] gives tp 1, fn 1, fp 1 and tn 0.
     */
    public PointPerformMeasure(Tile[] tiles) {

      tp = 0;
      fp = 0;
      fn = 0;
      tn = 0;

      T = tiles.length;

      for (int t = 0; t < T; t++) {
        if (tiles[t].deletion == true && tiles[t].predictedAsDeletion == true) {
          tp++;
        }
        if (tiles[t].deletion == false && tiles[t].predictedAsDeletion == false) {
          tn++;
        }
        if (tiles[t].deletion == true && tiles[t].predictedAsDeletion == false) {
          fn++;
        }
        if (tiles[t].deletion == false && tiles[t].predictedAsDeletion == true) {
          fp++;
        }
      }
    }
    /**
     * Returns the true-positive rate tp/(tp+fn), which is 0.5 in the example above. With no true
     * deletions the denominator is 0 and the result is NaN.
     */
    public double getTPR() {
      double TPR = tp/(tp+fn);
      return TPR;
    }
    /**
     * Returns the false-positive rate fp/(fp+tn), which is 1.0 in the example; it is NaN when no
     * tile is truly non-deleted.
     */
    public double getFPR() {
      double FPR = fp/(tn+fp);
      return FPR;
    }
    /**
     * Returns the specificity tn/(tn+fp), equal to 1 minus getFPR whenever the denominator is
     * nonzero.
     */
    public double getSpecificity() {
      double specificity = tn/(tn+fp);
      return specificity;
    }
    /**
     * Returns the precision tp/(tp+fp), which is 0.5 in the example; it is NaN when nothing is
     * predicted as a deletion.
     */
    public double getPrecision() {
      double precision = tp/(tp+fp);
      return precision;
    }
  }

  /**
   * Holds confusion counts for every threshold position: at index t, the first t+1 tiles count as
   * predicted deletions and the rest as predicted non-deletions. This traces a curve over the
   * array order, such as the descending statePosterior order that Tile.compareTo gives.
   */
  public static class PerformMeasure {

    double[] tp;
    double[] fp;
    double[] fn;
    double[] tn;
    int T;

    /**
     * tr and fa count true deletions and non-deletions over all tiles. The predicted-negative
     * counts start from them, and each later step moves one tile to the predicted-positive side.
     * An empty array throws at tiles[0].
     */
    public PerformMeasure(Tile[] tiles) {
      T = tiles.length;
      tp = new double[T];
      fp = new double[T];
      fn = new double[T];
      tn = new double[T];

      int tr = 0;
      int fa = 0;
      for (int t = 0; t < T; t++) {
        if (tiles[t].deletion == true) {
          tr++;
        }
        else {
          fa++;
        }
      }
      System.out.println("True : "+ tr);
      System.out.println("False:"+ fa);
      // Index 0 predicts only the first tile, which becomes tp or fp, while every other tile stays
      // in fn or tn.
      if (tiles[0].deletion == true) {
        tp[0] = 1;
        fp[0] = 0;
        tn[0] = fa;
        fn[0] = tr-1;
      }
      else {
        tp[0] = 0;
        fp[0] = 1;
        tn[0] = fa-1;
        fn[0] = tr;
      }
      // For truth [true,false,true], tr is 2 and fa is 1, giving tp 1,1,2; fp 0,1,1; fn 1,1,0 and
      // tn 1,0,0. At the last index every tile is predicted, so fn and tn are both 0.
      for (int t = 1; t < T; t++) {
        if (tiles[t].deletion == true) {
          tp[t] = tp[t-1]+1;
          fn[t] = fn[t-1]-1;
          tn[t] = tn[t-1];
          fp[t] = fp[t-1];
        }
        else {
          tp[t] = tp[t-1];
          fn[t] = fn[t-1];
          tn[t] = tn[t-1]-1;
          fp[t] = fp[t-1]+1;
        }
      }
    }

    /**
     * Each step keeps tp+fn equal to tr, so every entry is NaN when there are no true deletions,
     * and the last entry is 1 otherwise.
     */
    public double[] getTPR() {
      double[] TPR = new double[T];
      for (int t = 0; t < T; t++) {
        TPR[t] = tp[t]/(tp[t]+fn[t]);
      }
      return TPR;
    }
    public double getTPR(int t) {
      return tp[t]/(tp[t]+fn[t]);
    }
    /**
     * Each step keeps fp+tn equal to fa, so these rates never decrease and end at 1 when fa is
     * positive.
     */
    public double[] getFPR() {
      double[] FPR = new double[T];
      for (int t = 0; t < T; t++) {
        FPR[t] = fp[t]/(tn[t]+fp[t]);
      }
      return FPR;
    }
    public double getFPR(int t) {
      return fp[t]/(tn[t]+fp[t]);
    }
    public double[] getSpecificity() {
      double[] specificity = new double[T];
      for (int t = 0; t < T; t++) {
        specificity[t] = tn[t]/(tn[t]+fp[t]);
      }
      return specificity;
    }
    public double[] getPrecision() {
      double[] precision = new double[T];
      for (int t = 0; t < T; t++) {
        precision[t] = tp[t]/(tp[t]+fp[t]);
      }
      return precision;
    }
    public double getPrecision(int t) {
      return tp[t]/(tp[t]+fp[t]);
    }
  }

  public static class Tile implements Comparable {

    /**
     * deletion is the resequencing truth and predictedAsDeletion is the decoded call, the only two
     * fields that PointPerformMeasure and PerformMeasure read.
     */
    boolean deletion;
    double statePosterior;
    double logRatio;
    boolean predictedAsDeletion;

    public Tile(double statePosterior, boolean deletion, double logRatio, boolean predictedAsDeletion) {
      this.statePosterior = statePosterior;
      this.deletion = deletion;
      this.logRatio = logRatio;
      this.predictedAsDeletion = predictedAsDeletion;
    }
    /**
     * Orders tiles by descending statePosterior, so a sort puts the highest posterior first, and
     * equal posteriors compare as 0. Because Comparable is raw, a non-Tile argument throws
     * ClassCastException at the cast.
     */
    public int compareTo(Object o) {
      Tile c = (Tile)o;
      if (statePosterior < c.statePosterior) {
        return 1;
      }
      else if (statePosterior == c.statePosterior) {
        return 0;
      }
      else {
        return -1;
      }
    }
  }

  /**
   * Concatenates column 0 of the first five matrices in order, where N is their total row count.
   * Fewer than five matrices throws ArrayIndexOutOfBoundsException.
   */
  private static double[] getDoubleList(Matrix[] data) {
    int L = 5;
    int N = 0;
    for (int i = 0; i < L; i++) {
      N+=data[i].getNumberOfRows();
    }
    double[] res = new double[N];
    int n = 0;
    for (int i = 0; i < L; i++) {
      int T = data[i].getNumberOfRows();
      for (int t = 0; t < T; t++) {
        res[n] = data[i].getElementAt(t,0);
        n++;
      }
    }
    return res;
  }

  /**
   * Flattens the continuous values of the first five profile sequences in the same order that main
   * uses to count T.
   */
  private static double[] getLogRatioList(Sample_2 profiles) {
    int L = 5;
    int N = 0;
    for (int i = 0; i < L; i++) {
      N+=profiles.getElementAt(i).length();
    }
    double[] res = new double[N];
    int n = 0;
    for (int i = 0; i < L; i++) {
      int T = profiles.getElementAt(i).length();
      for (int t = 0; t < T; t++) {
        res[n] = profiles.getElementAt(i).continuousVal(t);
        n++;
      }
    }
    return res;
  }

  /**
   * Joins the first five rows in order; for example, rows of lengths 3 and 2 followed by three
   * empty rows give an array of 5. Rows past the fifth are dropped, and this fixed count is what
   * aligns truth and prediction with T in main.
   */
  private static boolean[] getBooleanList(boolean[][] data) {
    int L = 5;
    int N = 0;
    for (int i = 0; i < L; i++) {
      N+=data[i].length;
    }
    boolean[] res = new boolean[N];
    int n = 0;
    for (int i = 0; i < L; i++) {
      int T = data[i].length;
      for (int t = 0; t < T; t++) {
        res[n] = data[i][t];
        n++;
      }
    }
    return res;
  }

  /**
   * Builds one boolean row per decoded sequence: true where the path is in internal state 0, which
   * main treats as a predicted deletion, and false for every other state.
   */
  public static boolean[][] getPathTruth(StateSequence[] paths) {
    int N = paths.length;
    boolean[][] res = new boolean[N][];
    for (int i = 0; i < N; i++) {
      int T = paths[i].getLength();
      res[i] = new boolean[T];
      for (int t = 0; t < T; t++) {
        if (paths[i].getInternalSymbolAt(t) == 0) {
          res[i][t] = true;
        }
        else {
          res[i][t] = false;
        }
      }
    }
    return res;
  }

  /**
   * Reads tab-separated lines with the chromosome label in column 0 and coverage in column 3,
   * keeping one flag per line in file order for each chromosome. The flag is true, meaning a
   * deletion, when coverage is at or below the cutoff. The lines per chromosome must follow the
   * profile tile order for the vectors to align.
   */
  public static boolean[][] getResequencingTruth(String file, double cutoff) throws IOException {
    int numberOfChromosomes = 5;

    BufferedReader resequencingData = null;
    try {
      resequencingData = new BufferedReader(new FileReader(file));
    }
    catch (FileNotFoundException e) {
      System.out.println("File: '" + file + "' not found!");
      throw e;
    }
    // The raw ArrayLists hold Boolean objects, which is why each value is cast back when copied
    // into the result.
    ArrayList[] deletion = new ArrayList[numberOfChromosomes];
    for (int i = 0; i < numberOfChromosomes; i++) {
      deletion[i] = new ArrayList(10000);
    }
    String readedLine;
    try {
      while ((readedLine = resequencingData.readLine()) != null) {
        String[] columns = readedLine.split("\t");
        int chr = getChromosome(columns[0]);
        // Labels mapped to 5 or 6 are skipped before the coverage column is parsed. A line with
        // fewer than four columns or a non-numeric coverage throws and ends the read.
        if (chr >= numberOfChromosomes) {
          continue;
        }
        double coverage = Double.parseDouble(columns[3]);
        // Coverage equal to the cutoff counts as a deletion, so at cutoff 0.0 only lines with zero
        // or negative coverage are deletions.
        if (coverage > cutoff) {
          deletion[chr].add(Boolean.valueOf(false));
        }
        else {
          deletion[chr].add(Boolean.valueOf(true));
        }
      }
    }
    finally {
      // Runs whether parsing finishes or throws, so an opened reader is closed on both paths.
      resequencingData.close();
    }

    boolean[][] res = new boolean[numberOfChromosomes][];
    for (int i = 0; i < numberOfChromosomes; i++) {
      int N = deletion[i].size();
      res[i] = new boolean[N];
      for (int n = 0; n < N; n++) {
        res[i][n] = ((Boolean)deletion[i].get(n)).booleanValue();
      }
    }
    return res;
  }

  /**
   * Reads one integer per line and flags a deletion only for -1; any other value, e.g. 0 or 1,
   * gives false. A non-integer line throws NumberFormatException, after the finally block has
   * closed the reader.
   */
  public static boolean[] getDeletionOfOtherMethods(String file) throws IOException {
    BufferedReader data = null;
    try {
      data = new BufferedReader(new FileReader(file));
    }
    catch (FileNotFoundException e) {
      System.out.println("File: '" + file + "' not found!");
      throw e;
    }
    ArrayList<Boolean> deletion = new ArrayList<Boolean>(10000);
    String readedLine;
    try {
      while ((readedLine = data.readLine()) != null) {
        int anno = Integer.parseInt(readedLine);
        if (anno == -1) {
          deletion.add(Boolean.valueOf(true));
        }
        else {
          deletion.add(Boolean.valueOf(false));
        }
      }
    }
    finally {
      data.close();
    }

    int N = deletion.size();
    boolean[] res = new boolean[N];
    for (int n = 0; n < N; n++) {
      res[n] = deletion.get(n).booleanValue();
    }
    return res;
  }

  /**
   * Maps the fourth character of a label to a zero-based index: "Chr3" gives "3" and thus 2, while
   * "C" gives 5 and "M" gives 6, which getResequencingTruth then skips. Labels shorter than four
   * characters throw StringIndexOutOfBoundsException, and any other non-digit throws
   * NumberFormatException.
   */
  private static int getChromosome(String chr) {
    String chrLabel = chr.substring(3, 4);
    if (chrLabel.equalsIgnoreCase("C")) {
      return 5;
    }
    else if (chrLabel.equalsIgnoreCase("M")) {
      return 6;
    }
    else {
      return Integer.parseInt(chrLabel) - 1;
    }
  }
}
