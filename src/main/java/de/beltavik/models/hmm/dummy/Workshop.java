/*
 * Walks through a basic workflow on two DNA sequences. It trains a Bayesian network and samples 10
 * sequences from it as a second class. It then trains a model-based classifier that uses the same
 * network object for both classes. Last, it builds a three-state HMM with discrete emissions,
 * prints its Graphviz form, trains it with Baum-Welch and prints the result.
 */
package de.beltavik.models.hmm.dummy;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.classifier.modelBased.ModelBasedClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.io.ArrayHandler;
import de.beltavik.models.discrete.inhomogeneous.BayesianNetworkModel;
import de.beltavik.models.discrete.inhomogeneous.StructureLearner;
import de.beltavik.models.discrete.inhomogeneous.parameters.BayesianNetworkModelParameterSet;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.states.emissions.discrete.DiscreteEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;

public class Workshop {

	

	public static void main(String[] args) throws Exception {
		
		
		//create alphabet	
		AlphabetContainer con = new AlphabetContainer( new DNAAlphabet() );
		//create data
		Sample_2 data = new Sample_2( "test data", 
				Sequence.create( con, "ACGCGTAGCGATCGCTCATCGCTCGTA" ), 
				Sequence.create( con, "TGGCATCCATGTAGCCCTAGCCGCTAC" )  );
		
		//create and train Bayesian network
		BayesianNetworkModelParameterSet ps = new BayesianNetworkModelParameterSet( con, data.getElementLength(), 4, null, StructureLearner.ModelType.IMM, (byte)0, StructureLearner.LearningType.ML_OR_MAP);
		// The network's length is taken from the sample, which is only well defined because both
		// sequences have equal length (27).
		BayesianNetworkModel bn  = new BayesianNetworkModel( ps );
		bn.train( data );
		
		
		//create background model
		Sample_2 sampled = bn.emitSample( 10 );
		
		//create classifier
		ModelBasedClassifier classifier = new ModelBasedClassifier( bn, bn );
		// Both classes are backed by the same network object, with data as the first class and the
		// sampled sequences as the second.
		classifier.train(data,sampled);
		
		//create HMM
		int starts = 10;
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
		// Training uses 10 starts and the threshold 0.001 on the difference between function
		// evaluations.
		HMMTrainingParameterSet training = new BaumWelchParameterSet(starts,tc);

		double ess = 4;
		// Three discrete emissions with equivalent sample size 4, one for each of the states A, B
		// and C.
		Emission[] e = ArrayHandler.createArrayOf(new DiscreteEmission( con, ess ), 3 );

		String[] n = new String[]{ "A", "B", "C" };

		// The transitions form a loop: start→A, A→B, B stays or moves to C with weight 2 each, and
		// C→A. So every path passes through A, then one or more Bs, then C.
		TransitionElement[] te = new TransitionElement[]{
					new TransitionElement( null, new int[]{ 0 }, new double[]{ ess } ),
					new TransitionElement( new int[]{ 0 }, new int[]{ 1 }, new double[]{ ess } ),
					new TransitionElement( new int[]{ 1 }, new int[]{ 1, 2 }, new double[]{ ess/2, ess/2 } ),
					new TransitionElement( new int[]{ 2 }, new int[]{ 0 }, new double[]{ ess } )
		};

		AbstractHMM hmm = new HigherOrderHMM( training, n, e, te );
		
		// Prints the model's Graphviz form before training, with no number format given.
		System.out.println(hmm.getGraphvizRepresentation(null,false));
		//train HMM
		hmm.train( data );
		
		System.out.println( hmm );
	}

}
