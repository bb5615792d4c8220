/*
 * Builds a three-state hidden Markov model with Gaussian emissions and scaled transitions, trains
 * it by Baum-Welch on a sample read from a CSV file, prints it and writes its XML form to a file.
 * main fixes every parameter and calls HOSHMM, whose transition elements come from
 * addTransitionsHOSHMM, run once for context length 1 and once for length 2. SHMM builds the
 * first-order variant with one element per previous state. Both builders start the element list
 * with an initial-state element that has a null context.
 */
package DalleNor;

import RENTARA.DataLoader;
import EllaLin.ModelTrainer;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;
import de.beltavik.models.hmm.transitions.elements.ScaledTransitionElement;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class SHMM_Tester {

	/**
	 * Annotation string passed to every ScaledTransitionElement the builders create.
	 */
	private static final String ANNOT = "TC";


	public static void main( String[] args ) throws Exception {

		// Index order matches the state labels '-', '=', '+', so the middle state starts with most
		// of the mass.
		double[] initialStateDist = new double[]{ 0.1, 0.8, 0.1 }; 
		double stateDurScaleFac = 0.05;
		// Split evenly over the states as initial hyperparameters: 9 / 3 gives 3 per state.
		double ess = 9;

		// Becomes the second entry of the {1, scaleFactor} array given to each
		// ScaledTransitionElement.
		double scaleFactor = 1.9;


		// Passed to the loader as the only entry of an int array.
		int distanceThreshold = 350000;

		// Each array is indexed by state, so all five must have one entry per state.
		double[] means = new double[]{ -2, 0, 2 };
		double[] sds =  new double[]{   0.3, 0.5, 0.3 };

		double[] scaleMeans =  new double[]{   15000, 1000, 15000 };
		double[] shapeSds =  new double[]{  10, 10, 10 };
		double[] scaleSds =  new double[]{  0.0001, 0.0001, 0.0001 };

		// Uses the order-2 builder; SHMM takes the same arguments and gives the first-order model.
		AbstractHMM hmm = HOSHMM(	initialStateDist, stateDurScaleFac, scaleFactor, ess, means, sds, 
				scaleMeans, shapeSds,  scaleSds );
		
		boolean output = true;
		String dataFile ="/home/user/dataSets/BreastCancer/breastCancerGeneExpressionData.csv"; 
		DataLoader loader = new DataLoader( dataFile, output );

		Sample_2 data =  loader.getSample( new int[]{  distanceThreshold} );
		hmm.train( data );
		System.out.println( hmm );

		HMM_Test.writeStringToFile( "/home/user/SHMM_Tester.txt", hmm.toXML().toString());

	}



	/**
	 * Makes one initial element plus one ScaledTransitionElement per previous state i, each seeded
	 * from row i of the initial transition matrix.
	 */
	private static AbstractHMM SHMM( double[] initialStateDist, double stateDurScaleFac,
			double scaleFactor, double ess,	double[] means, double[] sds,
			double[] scaleMeans, double[] shapeSds, double[] scaleSds
			) throws Exception {
		int states = 3 ;
		String[] stateLabels = new String[] { "\'-\'", "\'=\'" , "\'+\'" }; 

		int order = 1 ;
		boolean[] isSilent = new boolean[states];
		int[] children = new int[states];
		for( int i = 0; i < states; ++i ){
			children[i] = i;
		}

		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];
		Arrays.fill( hyperparameters, ess / states );
		// The null context marks the element for the first position, with hyperparameters ess /
		// states.
		list.add( new BasicPluginTransitionElement( null, children, initialStateDist, hyperparameters ) );

		// add "normal" transitions
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix( initialStateDist, stateDurScaleFac  );
		// Length equals order (1), so context[0] alone holds the previous state for each element.
		int[] context = new int[order];
		for( int i = 0; i < states; ++ i ) {
			context[0] = i;
			list.add( new ScaledTransitionElement( context, children, initialTransitionMatrix[i], ess, new double[]{ 1, scaleFactor  }, ANNOT ) );
		}


		DifferentiableEmission[] emission = new DifferentiableEmission[states];
		for( int e = 0; e < emission.length; ++e ){
			// means[e] is passed both as the first and the fourth argument of the emission.
			emission[e] = new PluginGaussianEmission(  means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e] );
		}

		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		// State e uses emission e, and every state is on strand true.
		for( int e = 0; e < states; ++e ){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}

		int starts = 1;
		// Baum-Welch runs from one start and uses this condition with threshold 1E-3 to stop.
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition( 1E-3 );
		HMMTrainingParameterSet p = new BaumWelchParameterSet( starts, tc );

		return new HigherOrderHMM( p, name, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]) );

	}


	/**
	 * Same model as SHMM except that transitions depend on up to two previous states: 3 contexts
	 * of length 1 and 9 of length 2, plus the initial element, give 13 elements.
	 */
	private static AbstractHMM HOSHMM( double[] initialStateDist, double stateDurScaleFac,
			double scaleFactor, double ess,	double[] means, double[] sds,
			double[] scaleMeans, double[] shapeSds, double[] scaleSds
			) throws Exception {
		int states = 3 ;
		String[] stateLabels = new String[] { "\'-\'", "\'=\'" , "\'+\'" }; 
		
		int order = 2 ;
		boolean[] isSilent = new boolean[states];
		int[] children = new int[states];
		for( int i = 0; i < states; ++i ){
			children[i] = i;
		}

		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];
		Arrays.fill( hyperparameters, ess / states );
		list.add( new BasicPluginTransitionElement( null, children, initialStateDist, hyperparameters ) );

		// add "normal" transitions
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix( initialStateDist, stateDurScaleFac  );
		
		int[] set = new int[]{ 0, 1, 2 };
		// Adds the length-1 contexts first, then the length-2 contexts.
		for( int i = 1; i <= order; ++i ) {
			addTransitionsHOSHMM( set, ess, i , initialTransitionMatrix, scaleFactor, list );
		}

		DifferentiableEmission[] emission = new DifferentiableEmission[states];
		for( int e = 0; e < emission.length; ++e ){
			emission[e] = new PluginGaussianEmission(  means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e] );
		}

		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for( int e = 0; e < states; ++e ){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}

		int starts = 1;
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition( 1E-3 );
		HMMTrainingParameterSet p = new BaumWelchParameterSet( starts, tc );

		return new HigherOrderHMM( p, name, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]) );

	}

	
	/**
	 * Adds one TransitionElement per context of length o, favouring a stay in the most recent
	 * state. With ess 9, part 0.8 and 3 states, that state gets 9 * 0.8 = 7.2 and each other state
	 * gets 9 * 0.2 / 2 = 0.9, summing to 9.
	 */
	private static void addTransitions( int[] states, double ess, double selfTranistionPart, int o,
			AbstractList<TransitionElement> list ) {
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator( o );
		// Each position's bound is set to the number of states before the iterator walks the
		// contexts.
		Arrays.fill( context, states.length );
		it.setBounds( context );
		double[] hyperParams = new double[states.length];
		double e = ess * ( 1- selfTranistionPart ) / ( states.length - 1 );
		Arrays.fill( hyperParams, e );
		do {
			for( int i = 0; i < context.length; ++i ){
				context[i] = it.discreteValAt( i );
			}
			// Sets the entry for the last context state, then resets it after the add, so
			// hyperParams can be reused for the next context.
			hyperParams[context[o-1]] = ess * selfTranistionPart;
			list.add( new TransitionElement( context, states, hyperParams ) );
			hyperParams[context[o-1]] = e;
		} while( it.next() );
	}
	
	
	/**
	 * Adds one ScaledTransitionElement per context of length o, taking the matrix row of the last
	 * state context[o-1]. For example, context {0, 2} uses row 2, so contexts that share their
	 * most recent state start from the same row.
	 */
	private static void addTransitionsHOSHMM( int[] states, double ess, int o, double[][] initialTransitionMatrix, 
			double scaleFactor, AbstractList<BasicTransitionElement> list ) {
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator( o );
		Arrays.fill( context, states.length );
		it.setBounds( context );
		// do-while, so the iterator's first context is added before next() is called.
		do {
			for( int i = 0; i < context.length; ++i ){
				context[i] = it.discreteValAt( i );
			}
			list.add( new ScaledTransitionElement( context, states, initialTransitionMatrix[context[o-1]], ess,
						new double[]{ 1, scaleFactor }, ANNOT  ) );
		} while( it.next() );
	}

}
