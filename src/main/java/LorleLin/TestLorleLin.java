/*
 * Loads at most 113 rows of one table and forms nine difference profiles from three reference and
 * three test columns. It then decodes them with a three-state continuous hidden Markov model that
 * has emission priors set first. The Viterbi paths are printed and then handed, with the probe
 * start positions, to a profile viewer.
 */
package LorleLin;

import ProfileViewer.ProfileViewer_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

public class TestLorleLin
{

//----------------------------------------------------------------------------------------------

  public static void main(String[] args)
    throws Exception
  {
     // False makes each profile test minus reference rather than a base-2 log ratio.
     boolean computeLogarithm = false;

    LorleLin_2 arabidopsis = new LorleLin_2("/home/analyst/dataSets/PhytophthoraResponse/ProfilesPerChromosome/M.txt",
                                                                      113,
                                                                      computeLogarithm,
                                                                      new int[]{4, 5, 6},
                                                                      new int[]{13, 14, 15});

    // Nine sequences, ordered reference-major as logRatio builds them.
    Sample_2 profiles = arabidopsis.getProfiles();

    // model to use
    ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1,
      1,
      new String[]{"-", "=", "+"},
      new int[]{1, 1, 1},
      new double[]{-0.5, -0.1, 0.4},
      new double[]{-0.4,   0.1, 0.5},
      new double[]{0.05, 0.005, 0.05},
      new double[]{ 0.1,   0.1, 0.1});

    ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] {1, 1, 1});
    // One prior per state, one mixture component each; the three calls differ only in their fourth
    // argument, -0.5, 0.0 and 0.5 for states 0, 1 and 2.
    emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -0.5, 1.0, 1.0, 1.0);
    emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, 1.0, 1.0);
    emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 0.5, 1.0, 1.0, 1.0);

    // set prior distributions
    hmm.setPrior(15.0, emissionPrior);

    System.out.println(hmm);

    // compute the optimal path
    StateSequence[] viterbiPaths = hmm.viterbi(profiles);

    for(int i = 0; i < viterbiPaths.length; i++)
    {
      System.out.println(viterbiPaths[i]);
    }

    // Start positions come as a full 113-length copy, including entries for rows the file did not
    // supply.
    new ProfileViewer_2(profiles, viterbiPaths, arabidopsis.getStartPositions(), "Arabidopsis", 0.8);
  }

//----------------------------------------------------------------------------------------------

}
