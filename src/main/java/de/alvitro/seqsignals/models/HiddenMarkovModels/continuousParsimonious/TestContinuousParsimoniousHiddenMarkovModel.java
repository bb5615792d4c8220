/*
 * Builds an order-three parsimonious continuous hidden Markov model, writes it to a file, gives it
 * a prior and runs parsimonious MAP training on a sample drawn from the same model. The file is
 * written before setPrior and training, so it holds the untrained model.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;

public class TestContinuousParsimoniousHiddenMarkovModel {

    public static void main(String[] args) throws Exception {

        int numberOfTransitionClasses = 1;
        int orderOfHiddenMarkovChain = 3;
        int numberOfStates = 3;
        int numberOfMixCompPerState = 1;
        double minMean = -0.5;
        double maxMean = 0.5;
        double minSd = 0.5;
        // minSd equals maxSd, so the standard deviation bounds leave no range: both are 0.5.
        double maxSd = 0.5;

        ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(numberOfTransitionClasses,
                orderOfHiddenMarkovChain, numberOfStates,
                numberOfMixCompPerState, minMean, maxMean, minSd, maxSd);

        // One mixture component for each of the three states, matching numberOfMixCompPerState.
        ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] {1, 1, 1});

        emissionPrior.setPriorForMixtureComponent(0,0,1.0,-0.25,10,20,0.0001);
        emissionPrior.setPriorForMixtureComponent(1,0,1.0,0.0,10,1,0.0001);
        emissionPrior.setPriorForMixtureComponent(2,0,1.0,0.25,75,10,0.0001);

        // With order 3 this is 3^4 + 1 = 81 + 1 = 82.
        double ess = Math.pow(3,orderOfHiddenMarkovChain + 1) + 1.0;

        hmm.saveToFile("/home/user/ParsimoniousHMM1.txt");

        hmm.setPrior(ess, -5.0d, emissionPrior);

        // The training data come from the model being trained, wrapped into a Sample_2.
        hmm.parsimoniousMapTraining(new Sample_2(hmm.getEmissionSequence(2000)),10, true);

    }
}
