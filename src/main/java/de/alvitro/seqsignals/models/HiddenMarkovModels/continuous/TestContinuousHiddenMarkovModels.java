/*
 * Builds a randomly initialised continuous hidden Markov model with three states and one mixture
 * component per state, prints it, then prints epsilon and gamma results for an emission sequence
 * the model itself produces. On the way it sets up continuous and discrete alphabet containers,
 * sequences over them, and homogeneous and inhomogeneous emission sequences.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.continuous;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;

public class TestContinuousHiddenMarkovModels {

    public static void main(String[] args) throws Exception {

        int numberOfTransitionClasses = 1;
        int orderOfHiddenMarkovChain = 1;
        int numberOfStates = 3;
        int numberOfMixCompPerState = 1;
        // Bounds given to the constructor for the component means (-1 to 1) and standard
        // deviations (1 to 2).
        double minMean = -1.0;
        double maxMean = 1.0;
        double minSd = 1.0;
        double maxSd = 2.0;

        ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(numberOfTransitionClasses,
                orderOfHiddenMarkovChain, numberOfStates,
                numberOfMixCompPerState, minMean, maxMean, minSd, maxSd);

        // The first container admits the whole double range, the second only [-5, 5]; every value
        // in dd fits both, since the largest magnitude is 4.56.
        AlphabetContainer conAlphaContainer = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
        AlphabetContainer conAlphaContainerTest = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-5.0, 5.0)));
        // Five symbols, '0' to '4'; the bytes in tmSeq (0 to 3) and tmSeqTest (0 to 2) all stay
        // inside this set.
        AlphabetContainer disAlphaContainer = new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new char[] {'0','1','2','3','4'},true)));

        double[] dd = new double[]{1.2,-2.4,3.69,1.69,-4.56};
        ArbitrarySequence seq = new ArbitrarySequence(conAlphaContainer, dd);
        // Holds the same values as dd, but checked against the narrower [-5, 5] alphabet.
        ArbitrarySequence seqTest = new ArbitrarySequence(conAlphaContainerTest, new double[]{1.2,-2.4,3.69,1.69,-4.56});

        ByteSequence tmSeq = new ByteSequence(disAlphaContainer, new byte[] {0,1,2,3});
        ByteSequence tmSeqTest = new ByteSequence(disAlphaContainer, new byte[] {0,1,2,1,0});

        EmissionSequence es1 = new EmissionSequenceHomogeneous(seq,0);
        EmissionSequence es2 = new EmissionSequenceHomogeneous(seqTest,1);
        // Pairs the continuous values with the discrete sequence tmSeq instead of the single
        // integer given to es1 and es2.
        EmissionSequence es3 = new EmissionSequenceInhomogeneous(seq,tmSeq);

        System.out.println(hmm);

        EmissionSequence emSeq = hmm.getEmissionSequence(3);
        // epsilon returns an array, and only its first entry is printed.
        System.out.println(hmm.epsilon(emSeq)[0]);

        System.out.println(hmm.gamma(emSeq));

    }
}
