/*
 * Builds and decodes a hidden Markov model on tiling-array log-ratio profiles, with static helpers
 * for parameters and output. main loads five chromosomes through AffymetrixTilingArrayDataLoader
 * and builds an order-3 parsimonious model with random transition rows and conjugate emission
 * priors. It then replaces that model with one read from a file and runs Viterbi. The helpers
 * build a 3x3 transition matrix from loss and gain proportions, and write profiles, probe
 * locations and state posteriors as one coloured tab-separated line per probe.
 */
package ValdeRia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;
import de.alvitro.utils.random.DirichletMRG;
import de.alvitro.utils.random.DirichletMRGParams;

import java.io.FileWriter;
import java.io.IOException;

//------------------------------------------------------------------------------------------------------------------------------------//

public class ValdeRia_2
{

//------------------------------------------------------------------------------------------------------------------------------------//

  public static void main(String[] args)
    throws Exception
  {
    String path = "/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/data/LogRatioProfiles/";

    String headerFile = path + "HeaderFile/probeLocations.txt";
    String    logRatioFile   = path + "LogRatios_C24_vs_Col-0.txt";
    // Only the first five chromosome profiles become sequences in getProfiles.
    int numberOfChromosomes = 5;

    // extract the log-ratio profiles of the strains
    AffymetrixTilingArrayDataLoader loader = new AffymetrixTilingArrayDataLoader(headerFile, logRatioFile, numberOfChromosomes);
    Sample_2 profiles = loader.getProfiles();

    // Modell-Parameter
    int orderOfHiddenMarkovChain = 3;
    // Index 0 is loss, 1 unchanged and 2 gain, matching means, sds, the start distribution and the
    // posterior column the table writer reads.
    String[] states = new String[]{"-", "=", "+"};

    double means[] = new double[]{-2, 0, 2};
    double  sds[] = new double[]{0.5, 1.0, 0.5};

    EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
    emissionFunctions.setEmissionFunction(0,  means[0], sds[0]);
    emissionFunctions.setEmissionFunction(1,  means[1], sds[1]);
    emissionFunctions.setEmissionFunction(2,  means[2], sds[2]);

    double proportionOfPolymorph = 0.1;
    // With 0.1 this gives {0.1, 0.8, 0.1}; the entries sum to 1, and the middle stays non-negative
    // only up to 0.5.
    double[] startDistribution = new double[]{proportionOfPolymorph, 1-2*proportionOfPolymorph, proportionOfPolymorph};

    double scale = 0.025;

    // equivalent sample size of the transition prior
    double ess = Math.pow(3, orderOfHiddenMarkovChain+1);

    // generate the initial transition matrices
    double[][][] transitionMatrix = getRandomTransitionMatrix(3, orderOfHiddenMarkovChain, ess);

    // This instance only receives the priors below; it is replaced by the model read from file
    // before decoding.
    ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain,
                                                                                              states,
                                                                                              startDistribution,
                                                                                              transitionMatrix,
                                                                                              emissionFunctions);

    // initiate the conjugated priors
    ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] {1, 1, 1});


    emissionPrior.setPriorForMixtureComponent(0, 0,  1, means[0], 200000.0, 200000.0, 100000.0);
    emissionPrior.setPriorForMixtureComponent(1, 0,  1, means[1], 10000.0, 200000.0, 100000.0);
    emissionPrior.setPriorForMixtureComponent(2, 0,  1, means[2], 200000.0, 200000.0, 100000.0);

    // define the differences of the betas (in log-scale)
    double logECS = -40000;

    // set prior distributions and the log of the equivalent coin score
    hmm.setPrior(ess, logECS, emissionPrior);

    String modelPath = "/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/ModelEvaluation/PACF/Models/";
    String model = modelPath + "WELLEREN3_EcLs_-5000_Init_21.txt";

    // Read a model from a file
    hmm = new ContinuousParsimoniousHiddenMarkovModel(model);

    // run viterbi
    hmm.viterbi(profiles);

    double statePosteriorUnchangedThreshold = 0.04;
  }

//------------------------------------------------------------------------------------------------------------------------------------//

  public static double[][][] getInitialTransitionMatrix(double proportionOfLoss, double proportionOfGain, double scale)
  {
    // Each diagonal is 1 minus scale over that state's proportion, and the remainder is split
    // evenly over the other two, so every row sums to 1; loss 0.1 with scale 0.025 gives 0.75 and
    // 0.125 twice. A scale larger than a proportion makes the diagonal negative.
    double[][] res = new double[3][3];

    // Loss
    res[0][0] = 1 - scale/proportionOfLoss;
    res[0][1] = (1- res[0][0])/2.0;
    res[0][2] = (1- res[0][0])/2.0;

    // Equal Number of Copies
    res[1][1] = 1 - scale/(1-proportionOfLoss-proportionOfGain);
    // The unchanged proportion is what loss and gain leave, e.g. 1 - 0.1 - 0.1 = 0.8, so scale
    // 0.025 gives 1 - 0.03125 = 0.96875.
    res[1][0] = (1- res[1][1])/2.0;
    res[1][2] = (1- res[1][1])/2.0;

    // Amplification
    res[2][2] = 1 - scale/proportionOfGain;
    res[2][0] = (1- res[2][2])/2.0;
    res[2][1] = (1- res[2][2])/2.0;

    return new double[][][]{res};
  }

//------------------------------------------------------------------------------------------------------------------------------------//

  public static double[][][] getRandomTransitionMatrix(int numberOfStates, int orderOfHiddenMarkovChain, double ess)
  {
    // number of required initial transition parameters
    int numberOfRows = 0;

    // One row per context of length 1 to order: with 3 states and order 3, 3 + 9 + 27 = 39 rows.
    for(int i = 0; i < orderOfHiddenMarkovChain; i++)
    {
      numberOfRows += Math.pow(numberOfStates, i+1);
    }

    // Transition matrix
    double[][] transitionMatrix = new double[numberOfRows][numberOfStates];

    int rowOffset = 0;

    // alpha drops with context length: with ess 81 and 3 states it is 81/9 = 9, 81/27 = 3 and
    // 81/81 = 1.
    for(int i = 0; i < orderOfHiddenMarkovChain; i++)
    {
      // compute the corresponding dirichlet parameter
      double alpha = ess /Math.pow(numberOfStates, i+2);

      // setting datastructures for random number generation
      DirichletMRGParams dirichletParameters = new DirichletMRGParams(alpha, numberOfStates);
      DirichletMRG dirichlet = new DirichletMRG();

      // generate transitionMatrix for the i-th order
      int Rows = (int)Math.pow(numberOfStates, i+1);

      for(int r = 0; r < Rows; r++)
      {
        // rowOffset puts each order's block after the shorter contexts, giving rows 0-2, 3-11 and
        // 12-38 for 3 states and order 3.
        transitionMatrix[r + rowOffset] = dirichlet.generate(numberOfStates, dirichletParameters);
      }

      // set rowOffset accordingly
      rowOffset += Rows;
    }

    return new double[][][]{transitionMatrix};
  }

//----------------------------------------------------------------------------------------------

  public static void SignalMapStatePosteriorThresholdTableBufferedWriting(Sample_2 data,
                                                                        int[][] locations,
                                                                        Matrix[] statePosteriors,
                                                                        double statePosteriorUnchangedThreshold,
                                                                        String file, String dataSetName)
    throws IOException
  {
    // Each line holds label, annotation, array name, location as both start and end, the value,
    // two dots and a colour. data may hold at most seven sequences, one per chrLabels entry, and
    // locations[c] and statePosteriors[c] must cover every position of sequence c.
    StringBuffer table = new StringBuffer(1000);
    String[] chrLabels = new String[]{"chr1", "chr2", "chr3", "chr4", "chr5", "chrC", "chrM"};
    String anno = "Analyst:HMM";
    String arrayID = dataSetName + "_ViterbiAnnotation";

    // number of data sequences
    int numberOfChromosomes = data.getNumberOfElements();


    // open the file writer
    FileWriter writer = null;
    try
    {
      // A file that cannot be created is reported and rethrown before anything is written.
      writer = new FileWriter(file);
    }
    catch(IOException e)
    {
      System.out.println("File: " + file + " not created!");
      throw e;
    }

    int c, i;

    for(c = 0; c < numberOfChromosomes; c++)
    {
      Sequence seq = data.getElementAt(c);
      int L = seq.length();

      for(i = 0; i < L; i++)
      {
        table.append(chrLabels[c]);
        table.append("\t");
        table.append(anno);
        table.append("\t");
        table.append(arrayID);
        table.append("\t");
        table.append(locations[c][i]);
        table.append("\t");
        table.append(locations[c][i]);
        table.append("\t");
        table.append(seq.continuousVal(i));
        table.append("\t");
        table.append(".");
        table.append("\t");
        table.append(".");
        table.append("\t");
        table.append(";color=");
        // Column 1 is the unchanged state: a posterior at or above the threshold gives black,
        // otherwise the sign decides, with zero counted as red. Threshold 0.04, posterior 0.03 and
        // value -0.7 give 00FF00.
        if(statePosteriors[c].getElementAt(i, 1) >= statePosteriorUnchangedThreshold)
        {
          // unchanged -> black
          table.append("000000");
        }
        else
        {
          // report signal intensity
          if(seq.continuousVal(i) < 0)
          {
            // loss -> green
            table.append("00FF00");
          }
          else
          {
            // amplification -> red
            table.append("FF0000");
          }
        }

        table.append("\n");

        // Each line is written, flushed and followed by a fresh buffer, so the buffer never holds
        // more than one line.
        writer.write(table.toString());
        writer.flush();

        table = new StringBuffer(1000);
      }
    }


    writer.close();
  }

//------------------------------------------------------------------------------------------------------------------------------------//

}

//------------------------------------------------------------------------------------------------------------------------------------//
