/*
 * Creates a three-state parsimonious HMM over the DNA alphabet with a second-order hidden chain
 * and order-0 emissions, prints it, draws an emission sample from it, sets the prior, runs
 * parsimonious MAP training on the sample and prints the trained model.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.discreteParsimonious;

import de.alvitro.seqsignals.data.Sample_2;

/**
 * This class is used by us to test the PHMMs.
 */
public class TestDiscreteParsimoniousHiddenMarkovModel
{
	public static void main(String[] args) throws Exception
	{

		// set up the model structure
		String[] emissionAlphabet=new String[] {"a","c","g","t"};
		int numberOfTransitionClasses =1;
		int orderOfHiddenMarkovChain =2;
		int orderOfEmissionMarkovChain=0;
		int numberOfStates=3;

		DiscreteParsimoniousHiddenMarkovModel hmm;
		
		// create new PHMM with uninitialized parameters
		hmm = new DiscreteParsimoniousHiddenMarkovModel(numberOfTransitionClasses, orderOfHiddenMarkovChain,
				orderOfEmissionMarkovChain, emissionAlphabet, numberOfStates);
		System.out.println(hmm);

		Sample_2 emSample = hmm.getEmissionSequenceSet(4000, 30);

		double EOff=1240.0;
		double transitionEss = EOff;
		double contextEss = -50;
		double parsimony = 20;
		// Set before training so that parsimoniousMapTraining runs with these three prior values.
		hmm.setPrior(transitionEss, contextEss, parsimony);
		hmm.parsimoniousMapTraining(emSample, 1e-9, true);
		System.out.println(hmm);

	}




}
