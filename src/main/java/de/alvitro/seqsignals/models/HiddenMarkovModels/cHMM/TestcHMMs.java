/*
 * Builds two cHMMs whose start distributions, means and standard deviations each have three
 * entries. It samples emission sequences from the second and runs Baum-Welch on the first.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.cHMM;

import de.alvitro.seqsignals.data.Sample_2;

public class TestcHMMs {
  public static void main(String[] args) throws Exception {
    double[] scalingFactors = { 1.0, 2.0 };
    double[] startDistribution = { 0.25, 0.5, 0.25 };
    double[] means = { -2.0, 0.0, 2.0 };
    double[] standardDeviations = { 0.5, 1.0, 0.5 };
    System.out.println("Hallo ");

    cHMM hmm = new cHMM(scalingFactors, startDistribution, 0.2, means, standardDeviations);
    
    double[] scalingFactors1 = { 1.0, 2.0 };
    double[] startDistribution1 = { 0.1, 0.8, 0.1 };
    double[] means1 = { -3.0, 0.0, 1.0 };
    double[] standardDeviations1 = { 3.0, 1.5, 0.5 };
    
    cHMM hmm1 = new cHMM(scalingFactors1, startDistribution1, 0.05, means1, standardDeviations1);
    Sample_2 emissionSequences = hmm1.getEmissionSequences(100,100);

    // The training data comes from hmm1, whose means, deviations and start weights differ from
    // hmm's, so training starts away from the generating values.
    hmm.baumWelch(emissionSequences, 1, true);

  }
}
