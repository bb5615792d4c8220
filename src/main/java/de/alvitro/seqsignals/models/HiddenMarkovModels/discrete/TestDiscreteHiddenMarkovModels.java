/*
 * Builds a two-state CpG example with start, transition and emission values and matching prior
 * matrices, then creates a DiscreteHiddenMarkovModel over the DNA alphabet, draws an emission
 * sample from it and runs Baum-Welch training on that sample.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.discrete;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContextMatrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;

/**
 * This class is used by us to test the HMMs.
 */
public class TestDiscreteHiddenMarkovModels
{
	public static void main(String[] args) throws Exception
	{
		
		
		
		// set up the model structure
		String[] emissionAlphabet=new String[] {"a","c","g","t"};
		String[] stateAlphabet=new String[]{"CpG", "notCpG"}; 
		
		
		double[] startDistribution={0.5, 0.5};
		// One 2x2 matrix per first index; every row sums to 1, for example 0.4 + 0.6.
		double[][][] transitionMatrix=
			{   {{0.4, 0.6}, 
				 {0.1, 0.9}
				},
				{{0.5, 0.5},
				 {0.5, 0.5}
				}
			};
		
		// ---- a-priori probabilities 
		double[][] startPriors=
		{
				{3.0, 7.0}
		};
		Matrix startPriorDistribution=new Matrix(startPriors);
		// Prior rows hold counts rather than probabilities: {4, 6} sums to 10.
		double[][] transitionMatrixPriors1 = 
		{
				{4.0, 6.0},
				{5.0, 5.0}
		};
		double[][] transitionMatrixPriors2 = 
		{
				{5.0, 5.0},
				{5.0, 5.0}
		};
		Matrix[] transitionPrior=new Matrix[2];
		transitionPrior[0]=new Matrix(transitionMatrixPriors1);
		transitionPrior[1]=new Matrix(transitionMatrixPriors2);
		double[][] emissionMatrixPriors = 
		{
				{3.0, 7.0, 5.0, 2.0, 2.0, 2.0},
				{6.0, 4.0, 3.0, 2.0, 2.0, 4.0}
		};
		ContextMatrix emissionPrior=new ContextMatrix(emissionMatrixPriors);
		
		double[][] em=
		{
			{0.1, 0.4, 0.4, 0.1},
			{0.5, 0.05, 0.05, 0.4}
		};
		// Each row of em becomes the single order-0 context row of one state's emission matrix.
		EmissionMatrix emissionMatrix=new EmissionMatrix(em);
		DiscreteHiddenMarkovModel hmm;
		
		// create new HMM
		hmm=new DiscreteHiddenMarkovModel(1, 1, 0, emissionAlphabet, 100);
		Sample_2 emSample = hmm.getEmissionSequenceSet(40, 30);
		System.out.println("hallo");
		hmm.baumWelch(emSample, 0.001, true);
	}
	
	
	
	
}
