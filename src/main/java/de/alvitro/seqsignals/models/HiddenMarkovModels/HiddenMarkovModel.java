package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.NotTrainedException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

/**
 * A general class for all HMMs
 *
 */

public abstract class HiddenMarkovModel extends AbstractModel implements Storable, Cloneable{
	/**
	 * The number of states of the HMM
	 */
	protected int numberOfStates;
	
	/**
	 * The order of the hidden Markov chain
	 */
	protected int orderOfHiddenMarkovChain;
	
	/**
	 * An alphabet container for the states
	 */
	protected AlphabetContainer stateAlphabetContainer;
	
	/**
	 * The start distribution
	 */
	protected Matrix startDistribution;
	
	/**
	 * The number of transition classes of the HMM
	 */
	protected int numberOfTransitionClasses;
	
	/**
	 * The state transition classes
	 */
	protected Matrix[] transitionClasses;
	
	/**
	 * An alphabet container for the transition classes
	 */
	protected AlphabetContainer transitionClassAlphabetContainer;
	
	
	/**
	 * Save positions for transition matrices
	 */
	protected int[] contextRanges;
	
	/**
	 * Save positions for internal state sequences used in the forward algorithm
	 */
	protected int[] forwardIterationPosition;
	
	/**
	 * Index of the last state of internal context numbers
	 */
	protected int[] lastInternalStateOfInternalContextNumber;
	
	/**
	 * Save positions for internal state sequences used in the backward algorithm
	 */
	protected int[] backwardIterationPosition;
	
	/**
	 * Specifies whether the transition class belong to each other or not
	 */
	protected boolean mixtureFlag;
	
	/**
	 * is set to 'true' if the HMM is trained
	 */
	protected boolean isTrained;
	
	/**
	 * Specifies the training method used for training
	 */
	protected int trainingMethod;
	
	/**
	 * maximum likelihood estimation
	 */
	public static final int MAXIMUM_LIKELIHOOD_TRAINING = 0;
	
    /**
     * maximum aposterioriestimation
     */
    public static final int MAXIMUM_APOSTERIORI_TRAINING = 1;
    
    /**
     * maximum likelihood estimation with Viterbi-Algorithm
     */
    public static final int VITERBI_TRAINING = 2;  
    
    /**
	 * Index of the parsimonious MAP training
	 */
	public static final int PARSIMONIOUS_MAXIMUM_APOSTERIORI_TRAINING = 3;	
    
    /**
	 * String representing the different training procedures of an HMM 
	 */
	public static final String[] trainingAlgorithms =	{	
															"Baum-Welch training",
															"MAP training",
															"Viterbi training",
															"Parsimonious MAP training"
														};
			
	/**
     * The threshold for the change in the LogLikelihood, AposterioriProbability or CompleteDataLogLikelihood,
     * at which we stop the training procedure
     */
    private double trainingThreshold;
    
    /**
     * The number of additional training runs started from randomly diced parameters.
     */
    private int trainingRestarts;
	
	/**
	 * Prior for Bayesian MAP training
	 */
	protected ContainerForHMMPrior prior;
	
	/**
	 * If 'true' a prior is specified
	 */
	protected boolean priorSpecified;
	
	/**
	 * Specifies whether the progress of the selected training method is printed or not
	 */
	protected boolean outputTrainingInformation; 
	
	
	/**
	 * A variable to check emission sequences for correctness
	 */
	private boolean emissionSequenceCheck;
	
	/**
	 * If this flag is true the values of the start distribution are not modified during a training procedure
	 */
	protected boolean setStartDistributionFix;
	
	/**
	 * If this flag is true the values of the transition classes are not modified during a training procedure
	 */
	protected boolean setTransitionClassesFix;
	
	/**
	 * If true, MAP training and priors use the theta parameterization (prior values are reduced by one).
	 */
	protected boolean thetaParameterization = false;
	
	/**
	 * Loads an HMM from a file
	 * 
	 * @param fileName Name of the file
	 * @throws NonParsableException Thrown if the respective type cannot be converted
	 */
	public HiddenMarkovModel(String fileName) throws NonParsableException {
		// A super call has to come first, so the file is read into one buffer inside the argument
		// itself; from there the path is the same as in the StringBuffer constructor, and
		// initializeBasics runs only after the superclass has received the text.
		super(loadFromFile(fileName));		
		initializeBasics();
				
	}
	
	/**
	 * Rebuilds a model from an XML representation such as the one toXML produces; initializeBasics
	 * is called only after the superclass constructor has consumed that representation.
	 */
	public HiddenMarkovModel(StringBuffer XML_HiddenMarkovModelRepresentation) throws NonParsableException {
		super(XML_HiddenMarkovModelRepresentation);		
		initializeBasics();
		
	}
	
	
	/**
	 * Generates a HMM with given information
	 * 
	 * @param emissionAlphabet The alphabet the HMM emit
	 * @param stateAlphabet The alphabet for the states of the HMM
	 * @param orderOfHiddenMarkovChain Order of the hidden Markov chain
	 * @param startDistribution The startDistribution of the HMM
	 * @param transitionMatrices The transition matrices first index is transitionClass, seconf is context number(!), third is the last state of the context
	 * @param mixtureFlag Specifies whether the transition classes belong to each other or not
	 */
	public HiddenMarkovModel(AlphabetContainer emissionAlphabet, AlphabetContainer stateAlphabet, int orderOfHiddenMarkovChain, double[] startDistribution, double[][][] transitionMatrices, boolean mixtureFlag) {
		// The emission alphabet goes to the superclass; it is held there as the alphabets
		// container that every sample and sequence check compares against.
		super(emissionAlphabet, 0);
		
		// Checks if a stateAlphabetContainer is given
		if(stateAlphabet == null) {		// Fehlermeldung, weil kein StateAlphabet gewählt ist
			// A null state alphabet is rejected before numberOfStates is read from it.
			throw new RuntimeException("Error: No state alphabet for the Hidden Markov Model is given.");
		}
		
		// sets the number of states
		numberOfStates = (int) stateAlphabet.getAlphabetLengthAt(0);
		
		// sets the order
		this.orderOfHiddenMarkovChain = orderOfHiddenMarkovChain;
		
		
		// sets the alphabet
		stateAlphabetContainer = stateAlphabet;
				
		
		// extract start distribution
		this.startDistribution = new Matrix(new double[][] {startDistribution});
		
		
		// The first index of transitionMatrices selects the transition class, so its length is the
		// number of classes; an outer array of length zero ends at the exception in the else
		// branch.
		numberOfTransitionClasses = transitionMatrices.length;
		transitionClasses = new Matrix[numberOfTransitionClasses];
	
		
		
		if(numberOfTransitionClasses > 0)
		{
			// extract transition parameters
			for(int i = 0; i < numberOfTransitionClasses; i++)
			{
				// Each class keeps its rows in the stacked context layout: first the N order-1
				// rows, then the N^2 order-2 rows, and so on; checkBasicInputParameters verifies
				// the row count, the row widths and stochasticity, but not the meaning of each
				// row.
				transitionClasses[i] = new Matrix(transitionMatrices[i]);
			}
			
			// A model built from explicit parameters counts as untrained and defaults to
			// Baum-Welch training until a training method runs or setTrainingMethod changes it.
			this.mixtureFlag = mixtureFlag;
			isTrained = false;
			trainingMethod = MAXIMUM_LIKELIHOOD_TRAINING;
			
			// Checkt und Allokiert
			checkBasicInputParameters(this.orderOfHiddenMarkovChain, numberOfStates, this.startDistribution, transitionClasses);		
			// Runs only after validation has passed, so malformed parameters throw before any
			// derived state is set up.
			initializeBasics();	
			initializeStorableBasics();
			
		
		} else { // Dann ist keine Transitionsmatrix gegeben.
			// Reached only when transitionMatrices has length zero.
			throw new RuntimeException("Error: No transition matrix for the Hidden Markov Model is given.");
		}
	}
	
	/**
	 * Generates a random HMM with given information (with a given stateAlphabet)
	 * 
	 * @param emissionAlphabet The alphabet the HMM emit
	 * @param stateAlphabet The alphabet for the states of the HMM
	 * @param orderOfHiddenMarkovChain Order of the hidden Markov chain
	 * @param numberOfTransitionClasses Number of transition classes
	 * @param mixtureFlag Specifies whether the transition classes belong to each other or not
	 */
	
	public HiddenMarkovModel(AlphabetContainer emissionAlphabet, AlphabetContainer stateAlphabet, int orderOfHiddenMarkovChain, int numberOfTransitionClasses, boolean mixtureFlag) {
		super(emissionAlphabet, 0);
		
		// randomInitialization sets every parameter field, including the transition class alphabet
		// and the three context index tables, so only initializeStorableBasics remains to be done
		// afterwards.
		randomInitialization(stateAlphabet, orderOfHiddenMarkovChain, numberOfTransitionClasses, mixtureFlag);
		initializeStorableBasics();
			
	}
	
	/**
	 * Generates a random HMM with given information (number of states is given)
	 * 
	 * @param emissionAlphabet The alphabet the HMM emit
	 * @param numberOfStates The number of states of the HMM
	 * @param orderOfHiddenMarkovChain  Order of the hidden Markov chain
	 * @param numberOfTransitionClasses Number of transition classes
	 * @param mixtureFlag Specifies whether the transition classes belong to each other or not
	 */
	public HiddenMarkovModel(AlphabetContainer emissionAlphabet, int numberOfStates, int orderOfHiddenMarkovChain, int numberOfTransitionClasses, boolean mixtureFlag) {
		super(emissionAlphabet, 0);
		
		
		/*********************************************
		 * Hier wird ein stateAlphabet erzeugt */
		String[] externalStateAlphabet = new String[numberOfStates];
		for(int i = 0; i < numberOfStates; i++)
		{
			// State symbols are the strings "1" to N in order; with three states the alphabet is
			// "1", "2", "3".
			externalStateAlphabet[i] = (i + 1) + "";
		}
		
		try {
			stateAlphabetContainer = new AlphabetContainer(
					new DiscreteAlphabet(
							new DiscreteAlphabet.DiscreteAlphabetParameterSet(externalStateAlphabet, true)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*********************************************/
		
		randomInitialization(stateAlphabetContainer, orderOfHiddenMarkovChain, numberOfTransitionClasses, mixtureFlag);
		// Called after randomInitialization, as in the constructor that takes a state alphabet.
		initializeStorableBasics();
			
	}
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------Emission Functions--------------------------------
	// -----------------------------------------------------------------------
	/**
	 * Computes the likelihood of the emission at position i
	 * 
	 * @param internalCodingNumberForState Internal (shifted by -1) coding number for state
	 * @param positionInSequence Position in sequence to compute the likelihood
	 * @param emissionSequence The observed emission sequence
	 * @return The likelihood of the emission at position i
	 */
	abstract protected double getEmissionLikelihood(int internalCodingNumberForState, int positionInSequence, EmissionSequence emissionSequence);
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------Forward Functions---------------------------------
	// -----------------------------------------------------------------------
	/**
	 * Computes the forward variables for the given emission sequence
	 * 
	 * @param emissionSequence The respective emission sequence
	 * @return The instance of the ContainerForScaledVariables with the HMM forward variables with respect to the given emission sequence
	 */	
	public ContainerForScaledVariables forward(EmissionSequence emissionSequence) {
		// Batch callers switch this flag off after checking the whole sample once, so each
		// sequence is validated at most once per call chain.
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
		}
		// Definition der benötigten Größen
		int T = emissionSequence.length();
		// Row t holds N^(t+1) context numbers while t is below L and N^L from then on; the newest
		// state is always the most significant base-N digit of the index.
		ContextMatrix forwardVariables = new ContextMatrix(T, orderOfHiddenMarkovChain, numberOfStates, true);
		// scalingFactors[t] keeps the unnormalised sum at position t; their product is the
		// sequence probability, so the sum of their logs is the log-likelihood.
		double[] scalingFactors = new double[T];
		double scale = 0.0;		
		double forwardValue;	//Hilfsvariable
		
		// Initialization of the forward algorithm
		for(int startState = 0; startState < numberOfStates; startState++) {
			// Berechnung des Forward-Wertes
			forwardValue = startDistribution.getElementAt(0, startState) * getEmissionLikelihood(startState, 0, emissionSequence);
			// Berechnung des Skalierungsfaktors
			scale += forwardValue;						
			// At t = 0 the context is just the start state, so its context number equals the state
			// index.
			forwardVariables.setElementAt(0, startState, forwardValue);	//Internes Codieren							
		}
		
		// If every start product is zero the scale is zero and the divisions below produce NaN
		// values.
		scalingFactors[0] = scale;
		for(int startState = 0; startState < numberOfStates; startState++) {
			// Normalising every position to sum 1 keeps the values away from underflow on long
			// sequences; the divided-out factor stays in scalingFactors.
			forwardVariables.setElementAt(0, startState, forwardVariables.getElementAt(0, startState) / scale);
		}
		
		
		int savePos;	//Hilfsvariable
		// ueberschuss is the first transition-matrix row of the order-t context block: 0 for order
		// 1, then contextRanges[t-1] + 1 for the following orders.
		int ueberschuss = 0; //Hilfsvariable
		int initialDistributionPos;
		int memoryTrProbPos;
		
		
		
		// Rekursion der Forward-Variablen bis zum Erreichen von Ordnung L
		for(int t = 1; t < Math.min(orderOfHiddenMarkovChain, T); t++) {
			// Warm-up phase for positions that have fewer than L predecessors: the context grows
			// by one state per step, and the class used at t is the one attached to the step from
			// t-1 to t.
			scale = 0.0;
			
			// Hilfsvariable: Anzahl der Kontexte der Ordnung t
			int numberOfContextsOfOrder_t = (int) Math.pow(numberOfStates, t); 
				
			// Hilfsvariable: Die Nummer des entsprechenden Matrix für die Emission (unter Berücksichtigung der Mixture)
			int transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			
			// Iteriere über alle u = 0, ..., Z(t) - 1
			for(int contextOfOrder_t = 0; contextOfOrder_t < numberOfContextsOfOrder_t; contextOfOrder_t++) {
				// Iteriere über alle Zustände i, die der neue assoziierte backward-iterierte Index ist in u2 = (u + i×Z(t)) gespeichert
				for(int currentState = 0; currentState < numberOfStates; currentState++) {
					
					// The new state becomes the most significant digit; with N = 2 and t = 1,
					// context 1 followed by state 1 is stored at 1 + 1*2 = 3.
					savePos = contextOfOrder_t + (currentState * (int) Math.pow(numberOfStates, t));
					
					// Position des Kontextes innerhalb der Einträge für Ordnung L
					memoryTrProbPos = contextOfOrder_t + ueberschuss;
					
					// While the chain is still growing each new context has exactly one
					// predecessor, so there is no sum over previous states here, unlike the
					// full-order recursion further down.
					forwardValue = forwardVariables.getElementAt(t - 1, contextOfOrder_t) 
				 					* transitionClasses[transitionClassIndex].getElementAt(memoryTrProbPos, currentState) 
				 						* getEmissionLikelihood(currentState, t, emissionSequence);
					scale += forwardValue;
					forwardVariables.setElementAt(t, savePos, forwardValue);
				}
			}
			
			scalingFactors[t] = scale;
			// After this multiplication the count equals the number of entries just written,
			// N^(t+1), which is what the rescaling loop has to cover.
			numberOfContextsOfOrder_t *= numberOfStates;
			
			// Rescaling der Forward-Variablen
			for(int i=0;i<numberOfContextsOfOrder_t;i++) {
				forwardVariables.setElementAt(t, i, forwardVariables.getElementAt(t, i)/scale);
			}
			// Moves the row offset past the order-t block so the next step reads the order-(t+1)
			// rows; with N = 2 it is 2 after t = 1 and 6 after t = 2.
			ueberschuss = contextRanges[t - 1] + 1;
			
		}
		
		// Rekursion der Forward-Variablen für den Fall t >= orderOfHiddenMarkovChain
		
		int numberOfContextsOfOrder_L = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
		
		// All full-order contexts share the last block of each transition matrix, which starts
		// right after the order-(L-1) rows; for L = 1 that block starts at row 0, and for N = 2, L
		// = 2 it starts at row 2.
		int offsetForTransitionMatrix = 0;
		if(orderOfHiddenMarkovChain > 1) {
			offsetForTransitionMatrix = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
		}
		
		
		// If T is at most L this loop does not run, and the warm-up phase has produced every row.
		for(int t = orderOfHiddenMarkovChain; t < T; t++) {
			// Hilfsvariable: Die Nummer des entsprechenden Matrix für die Emission (unter Berücksichtigung der Mixture)
			int transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			
			scale = 0.0;
			
			// Iteriere über alle contextOfOrder_L für die rekursive Berechnung
			for(int contextOfOrder_L = 0; contextOfOrder_L < numberOfContextsOfOrder_L; contextOfOrder_L++) {
				double dummy = 0;				
				
				
				// Hole internalContextNumber des Kontexts der Ordnung L-1 dieses contextOfOrder_L
				initialDistributionPos = forwardIterationPosition[contextOfOrder_L];
				
				// Hole internen Wert für letzten Zustand dieses contextOfOrder_L
				int lastState = lastInternalStateOfInternalContextNumber[contextOfOrder_L];
				
				// Iteriere über alle Zustände der vorherigen Ordnung um Übergangswahrscheinlichkeit aufzuaddieren
				for(int variableState = 0; variableState < numberOfStates; variableState++) {
					// initialDistributionPos + variableState lists the N previous full-order
					// contexts that shift into the current one and differ only in their oldest
					// state; with N = 2, L = 2 and context 3 they are contexts 2 and 3, and
					// lastState is 1. Each previous context also names its own transition row
					// inside the full-order block.
					dummy += forwardVariables.getElementAt(t - 1, initialDistributionPos + variableState) 
								* transitionClasses[transitionClassIndex].getElementAt(offsetForTransitionMatrix + initialDistributionPos + variableState, lastState);
				}				
				// The emission depends only on the newest state of the context, so it multiplies
				// the summed transition mass once instead of inside the loop.
				dummy*=getEmissionLikelihood(lastState, t, emissionSequence);
				
				scale += dummy;
				forwardVariables.setElementAt(t, contextOfOrder_L, dummy);
			}
			
			// Stored before normalising, so that logLikelihood(ContainerForScaledVariables) can
			// rebuild the log-likelihood from these factors alone.
			scalingFactors[t] = scale;
			
			// Rescaling der Forward-Variablen
			for(int contextOfOrder_L = 0; contextOfOrder_L < numberOfContextsOfOrder_L; contextOfOrder_L++) {
				forwardVariables.setElementAt(t, contextOfOrder_L, forwardVariables.getElementAt(t, contextOfOrder_L) / scale);
			}
		}
		
		// Returns the normalised variables together with the factors divided out of them; callers
		// that need the likelihood read the factors, and gamma and epsilon read the variables.
		return new ContainerForScaledVariables(forwardVariables, scalingFactors);
	}
	
	
	/**
	 * This is a multiple sequence version of the respective forward function for single sequences.
	 * @param emissionSequences a sample of emission sequences
	 * @return ContainerForScaledVariables[] returns a field of ContainerForScaledVariables whose indexability refers to the respective indexability of the field of emission sequences.
	 */
	public ContainerForScaledVariables[] forward(Sample_2 emissionSequences) {
		// The whole sample, including each sequence's transition class information, is validated
		// once here.
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
		}
		// Switched off so that the single-sequence forward does not repeat the same check for
		// every element.
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		ContainerForScaledVariables[] forwardContainer = new ContainerForScaledVariables[M];
		// The result array follows the sample's iteration order, so entry m belongs to the m-th
		// sequence returned by the iterator.
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			forwardContainer[m] = forward((EmissionSequence) seqIterator.next());
		}
		// Set to true when the loop ends, whatever value the flag had before the call.
		emissionSequenceCheck = true;
		return forwardContainer;
	}
	

	
	// -----------------------------------------------------------------------
	// ---------------------Backward Functions--------------------------------
	// -----------------------------------------------------------------------
	/**
	 * Computes the backward values of this HMM with respect to the given emission sequence
	 * 
	 * @param emissionSequence The respective observed emission sequence for which the HMM is used
	 * @return The backward variables with respect to the emission sequence and this HMM
	 */
	public ContainerForScaledVariables backward(EmissionSequence emissionSequence) {
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
		}
		// Definition der benötigten Größen
		int T = emissionSequence.length();
		// Same shape as the forward matrix, so backward and forward entries with the same row and
		// index refer to the same context.
		ContextMatrix backwardVariables = new ContextMatrix(T, orderOfHiddenMarkovChain, numberOfStates, true);
		double[] scalingFactors = new double[T];
		
		// The last position is initialised to all ones, so its factor is 1; a sequence of length
		// zero fails here with an index error.
		scalingFactors[T - 1] = 1.0; // Skalierungsfaktor für initialisierte Rekursion
		
		// Row T-1 holds N^L contexts, or N^T when the sequence is shorter than the order.
		int numberOfContextsOfOrder = (int) Math.pow(numberOfStates, Math.min(orderOfHiddenMarkovChain, T));
		
		// Initialisierung der Rekursion
		for(int context = 0; context < numberOfContextsOfOrder; context++) {
			backwardVariables.setElementAt(T - 1, context, 1.0);
		}
		
		// Hilfsvariablen
		int offsetConstant = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain - 1);
		int currentPos;
		double scale;
		
		int transitionMatrixOffset = 0;
		if (orderOfHiddenMarkovChain > 1) {
			transitionMatrixOffset = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
		}
		int transitionClassIndex;
		
		
		// Full-order phase from T-2 down to L-1, the positions that already have L states of
		// history; the class used at t belongs to the step from t to t+1.
		for(int t = T - 2; t >= orderOfHiddenMarkovChain - 1; t--) {
			
			// Hilfsvariable: Die Nummer des entsprechenden Matrix für die Emission (unter Berücksichtigung der Mixture)
			transitionClassIndex = emissionSequence.getTransitionClass(t);
			scale = 0.0;
			
			for(int context = 0; context < numberOfContextsOfOrder; context++) {
				double dummy = 0.0;
				// backwardIterationPosition drops the oldest state and shifts the remaining digits
				// down; with N = 2, L = 2, context 2 (states 0 then 1) gives 1, so its successors
				// are 1 and 1 + 2 = 3.
				currentPos = backwardIterationPosition[context];
				
				for(int nextState = 0; nextState < numberOfStates; nextState++) {
					// The transition row is the current context's own row in the full-order block,
					// and the emission is that of the next state at position t+1.
					dummy +=  backwardVariables.getElementAt(t + 1, currentPos) 
								* transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset + context, nextState) 
									* getEmissionLikelihood(nextState, t + 1, emissionSequence);
					currentPos += offsetConstant;
				}
				
				// Backward values are normalised per position independently of the forward scales;
				// gamma and epsilon renormalise later, so the two sets of factors never have to
				// match.
				backwardVariables.setElementAt(t, context, dummy);
				scale += dummy;
			}
			
			for(int context = 0; context < numberOfContextsOfOrder; context++) {
				backwardVariables.setElementAt(t, context, backwardVariables.getElementAt(t, context) / scale);
			}
			
			scalingFactors[t] = scale;
		}
		
		
		// Rekursion der Backward-Variablen bis t = 0
		for(int t = Math.min(orderOfHiddenMarkovChain - 2, T - 2); t >= 0; t--) {
			numberOfContextsOfOrder = (int) Math.pow(numberOfStates, t + 1);
			if(t > 0) {
				// Order-(t+1) contexts start right after the order-t rows; for t = 0 they are the
				// first N rows.
				transitionMatrixOffset = contextRanges[t - 1] + 1;
			} else {
				transitionMatrixOffset = 0;
			}
			
			// Hilfsvariable: Die Nummer des entsprechenden Matrix für die Emission (unter Berücksichtigung der Mixture)
			transitionClassIndex = emissionSequence.getTransitionClass(t);
			scale = 0.0;
			
			for(int context = 0; context < numberOfContextsOfOrder; context++) {
				double dummy = 0.0;
				currentPos = context;
				
				for(int nextState = 0; nextState < numberOfStates; nextState++) {
					dummy +=  backwardVariables.getElementAt(t + 1, currentPos) 
								* transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset +  context, nextState) 
									* getEmissionLikelihood(nextState, t + 1, emissionSequence);
					currentPos += numberOfContextsOfOrder;
				}
				
				backwardVariables.setElementAt(t, context, dummy);
				scale += dummy;
			}
			
			for(int context = 0; context < numberOfContextsOfOrder; context++) {
				backwardVariables.setElementAt(t, context, backwardVariables.getElementAt(t, context) / scale);
			}
			
			scalingFactors[t] = scale;
		}
		
		return new ContainerForScaledVariables(backwardVariables, scalingFactors);
	}
	
	
	/**
	 * This is a multiple sequence version of the respective backward function for single sequences.
	 * @param emissionSequences a sample of emission sequences
	 * @return ContainerForScaledVariables[] returns a field of ContainerForScaledVariables whose indexability refers to the respective indexability of the field of emission sequences.
	 */
	public ContainerForScaledVariables[] backward(Sample_2 emissionSequences) {
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
		}
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		ContainerForScaledVariables[] backwardContainer = new ContainerForScaledVariables[M];
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			backwardContainer[m] = backward((EmissionSequence) seqIterator.next());
		}
		emissionSequenceCheck = true;
		return backwardContainer;
	}
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------Epsilon Functions---------------------------------
	// -----------------------------------------------------------------------
	/**
	 * Computes the epsilon statistic for a given emission sequence
	 * 
	 * @param emissionSequence The respective emission sequence
	 * @return The epsilon statistic for the given emission sequence
	 */
	public ContextMatrix[] epsilon(EmissionSequence emissionSequence) {
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
		}
		emissionSequenceCheck = false;
		// Forward and backward run here with the flag off, since the sequence has just been
		// checked above.
		ContextMatrix scaledForwardVariables = forward(emissionSequence).getVariables();    
		ContextMatrix scaledBackwardVariables = backward(emissionSequence).getVariables();
		emissionSequenceCheck = true;
		// The actual computation is shared with expectationMaximizationBasics, which supplies
		// forward and backward values it already has.
		return epsilonFromPreComputedVariables(emissionSequence, scaledForwardVariables, scaledBackwardVariables);
	}
	
	
	/**
	 * This is a multiple sequence version of the respective epsilon function for single sequences.
	 * @param emissionSequences a sample of emission sequences
	 * @return ContextMatrix[][] returns a field of a field of ContextMatrix whose indexability refers to the respective indexability of the field of emission sequences.
	 */
	public ContextMatrix[][] epsilon(Sample_2 emissionSequences) {
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
		}
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		// The inner arrays allocated here are replaced by the arrays that
		// epsilon(EmissionSequence) returns for each element.
		ContextMatrix[][] epsilon = new ContextMatrix[M][numberOfTransitionClasses];
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			epsilon[m] = epsilon((EmissionSequence) seqIterator.next());
		}
		emissionSequenceCheck = true;
		return epsilon;
	}
	
	
	/**
	 * Computes the epsilon variables for a given emission sequence and the precomputed forward and backward variables
	 * 
	 * @param emissionSequence The respective emission sequence
	 * @param scaledForwardVariables The precomputed forward variables
	 * @param scaledBackwardVariables The precomputed backward variables
	 * @return The epsilon variables for the given emission sequence, precomputed forward and backward variables
	 */
	public ContextMatrix[] epsilonFromPreComputedVariables(EmissionSequence emissionSequence, ContextMatrix scaledForwardVariables, ContextMatrix scaledBackwardVariables) {
		// Definition der benötigten Größen
		int T = emissionSequence.length();
		// One ContextMatrix per transition class with T-1 rows, one per step from t to t+1; for
		// each step only the matrix of the class active at t receives values in row t.
		ContextMatrix[] epsilon = new ContextMatrix[numberOfTransitionClasses];
		for(int i=0;i<numberOfTransitionClasses;i++) {
			epsilon[i] = new ContextMatrix(T-1, orderOfHiddenMarkovChain, numberOfStates, false);
		}
		
		
		// Berechnung der Epsilon-Variablen bis zu Ordnung L - 1
		// Hilfsvariablen
		double sumOfValues;		
		int savePos2;	
		double dummy;
		int numberOfContexts;
		int transitionClassIndex;
		int transitionMatrixOffset = 0;
		
		// Warm-up transitions, from a context of t+1 states at t to one of t+2 states at t+1,
		// exist only while t is below L-1 and below T-1.
		for(int t = 0; t < Math.min(orderOfHiddenMarkovChain - 1, T - 1); t ++) {
			sumOfValues = 0.0;
			// For t = 0 the offset keeps its initial value 0, which selects the order-1 rows.
			if(t > 0) {
				transitionMatrixOffset = contextRanges[t - 1] + 1;
			}
			
			// Hilfsvariable: Die Nummer des entsprechenden Matrix für die Emission (unter Berücksichtigung der Mixture)
			transitionClassIndex = emissionSequence.getTransitionClass(t);
			
			numberOfContexts = (int) Math.pow(numberOfStates, t + 1);
			
			int stateOffset = (int) Math.pow(numberOfStates, t + 1);
			
			for(int context = 0; context < numberOfContexts; context++) {
				for(int nextState = 0; nextState < numberOfStates; nextState++) {
					// The index makes the next state the most significant digit, which is exactly
					// the successor's context number in the forward and backward layout; with N =
					// 2 and t = 0, context 1 followed by next state 1 gives 3.
					savePos2 = context + nextState * stateOffset;
					
					// Forward value, transition, emission at t+1 and backward value of the
					// successor multiply to a quantity proportional to the posterior of this
					// transition.
					dummy = scaledForwardVariables.getElementAt(t, context) 
							* transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset + context, nextState) 
									* getEmissionLikelihood(nextState, t + 1, emissionSequence)
									* scaledBackwardVariables.getElementAt(t + 1, savePos2);
					
					sumOfValues += dummy;
					epsilon[transitionClassIndex].setElementAt(t, savePos2, dummy);
				}
			}
			
			// Now N^(t+2), the number of entries written into row t, so the normalising loop
			// covers all of them.
			numberOfContexts *= numberOfStates;
			
			for(int context = 0; context < numberOfContexts; context++) {
				// Dividing by the row sum turns the products into posteriors that sum to one and
				// cancels the separate forward and backward scales.
				epsilon[transitionClassIndex].setElementAt(t, context, epsilon[transitionClassIndex].getElementAt(t, context) / sumOfValues);
			}
		}
		
		
		//Jetzt wird der Fall t >= Ordnung betrachtet
		numberOfContexts = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
		
		
		// Stride that sets the newest state of a successor in the backward full-order layout.
		int stateOffset = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain - 1);
		transitionMatrixOffset = 0;
		if(orderOfHiddenMarkovChain > 1) {
			transitionMatrixOffset = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
		}
		
		// Full-order transitions start at t = L-1, the first position whose context already holds
		// L states.
		for(int t = orderOfHiddenMarkovChain - 1; t < T - 1; t ++) {
			
			transitionClassIndex = emissionSequence.getTransitionClass(t);
			
			sumOfValues = 0.0;
			for(int context = 0; context < numberOfContexts; context++) {
				for(int nextState = 0; nextState < numberOfStates; nextState++) {
					
					// The successor drops the oldest state: backwardIterationPosition gives the
					// shifted remainder, and nextState becomes its newest digit.
					savePos2 = backwardIterationPosition[context] + nextState * stateOffset;
					
					dummy = scaledForwardVariables.getElementAt(t, context) 
							* transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset + context, nextState) 
									* getEmissionLikelihood(nextState, t + 1, emissionSequence)
									* scaledBackwardVariables.getElementAt(t + 1, savePos2);
					
					sumOfValues += dummy;
					// The stored index keeps the full current context and adds the next state as
					// an extra top digit, N^(L+1) entries in all; with N = 2 and L = 1, context 1
					// with next state 0 gives 1 and with next state 1 gives 3.
					// estimateTransitionParametersML reads the same index.
					epsilon[transitionClassIndex].setElementAt(t, context + nextState * numberOfContexts, dummy);
				}
			}
			
			// Normalises all N^(L+1) entries of row t, for the same reason as in the warm-up
			// phase.
			for(int context = 0; context < numberOfContexts * numberOfStates; context++) {
				epsilon[transitionClassIndex].setElementAt(t, context, epsilon[transitionClassIndex].getElementAt(t, context) / sumOfValues);
			}
		}
		
		return epsilon;
	}
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------Gamma Functions-----------------------------------
	// -----------------------------------------------------------------------
	/**
	 * Calculates the gammas for all positions i with regard to the i'th element of the given emission sequence
	 * 
	 * @param emissionSequence The respective emission sequence
	 * @return The gamma matrices
	 */
	public Matrix gamma(EmissionSequence emissionSequence) {
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
		}
		emissionSequenceCheck = false;		
		// Computed with the flag off, since the sequence has just been checked.
		ContextMatrix forwardVariables = forward(emissionSequence).getVariables();
		ContextMatrix backwardVariables = backward(emissionSequence).getVariables();
		emissionSequenceCheck = true;
		// Only the length of the sequence is needed once the forward and backward variables exist.
		return gammaFromPreComputedVariables(emissionSequence.length(), forwardVariables, backwardVariables);
	}
	
	
	/**
	 * This is a multiple sequence version of the respective gamma function for single sequences.
	 * @param emissionSequences a sample of emission sequences
	 * @return Matrix[] returns a field of Matrices whose indexability refers to the respective indexability of the field of emission sequences.
	 */
	public Matrix[] gamma(Sample_2 emissionSequences) {
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
		}
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		Matrix[] gamma = new Matrix[M];
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			// Entry m of the result belongs to the m-th sequence in the sample's iteration order.
			gamma[m] = gamma((EmissionSequence) seqIterator.next());
		}
		emissionSequenceCheck = true;
		return gamma;
	}
	
	
	/**
	 * Calculates the gammas for all positions i with respect to the i'th element of the given emission sequences, assuming the forward and backward variables are given
	 * 
	 * @param emissionSequenceLength The length of the respective emission sequence
	 * @param scaledForwardVariables The forward variables of the emission sequence
	 * @param scaledBackwardVariables The backward variables of the emission sequence
	 * 
	 * @return The gamma matrices with respect to the given emission sequence and forward and backward variables
	 */
	public Matrix gammaFromPreComputedVariables(int emissionSequenceLength, ContextMatrix scaledForwardVariables, ContextMatrix scaledBackwardVariables) {
		// T rows and N columns; entry (t, i) ends up as the posterior probability of state i at
		// position t.
		Matrix gamma = new Matrix(emissionSequenceLength, numberOfStates);
		
		double sumOfScaledValues;
		int currentStateOffset;
		
		// min(Ordnung, Sequenzlänge)
		int min = Math.min(orderOfHiddenMarkovChain, emissionSequenceLength);
		
		
		// For t below L the forward row at t holds contexts of t+1 states.
		for(int t = 0; t < min; t++) {
			// N^t contexts share each newest state: since the newest state is the top digit, state
			// i occupies positions i*N^t up to (i+1)*N^t - 1; with N = 2 and t = 1, state 1 covers
			// positions 2 and 3.
			int numberOfContexts = (int) Math.pow(numberOfStates, t);
			
			sumOfScaledValues = 0.0;
						
			for(int currentState = 0; currentState < numberOfStates; currentState++) {
				double dummy = 0.0;
				currentStateOffset = numberOfContexts * currentState;
				
				for(int context = 0; context < numberOfContexts; context++) {
					
					// Summing forward times backward over all contexts that end in currentState
					// marginalises the older states away.
					dummy += scaledForwardVariables.getElementAt(t, context + currentStateOffset) 
									* scaledBackwardVariables.getElementAt(t , context + currentStateOffset);
				}
				
				gamma.setElementAt(t, currentState, dummy);
				sumOfScaledValues += dummy;
			}
			
			// Normalising each position removes the unknown product of the forward and backward
			// scales, so each row of gamma sums to one.
			for(int currentState = 0; currentState < numberOfStates; currentState++) {
				gamma.setElementAt(t, currentState, gamma.getElementAt(t, currentState) / sumOfScaledValues);
			}
		}
		
		//Jetzt wird der Fall t >= OrderOfHMM betrachtet
		int numberOfContexts = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain - 1);
		
		// From t = L on the context holds L states, so each newest state owns a block of N^(L-1)
		// consecutive positions.
		for(int t = min; t < emissionSequenceLength; t++) {
		
			sumOfScaledValues = 0.0;
				
			for(int currentState = 0; currentState < numberOfStates; currentState++) {
				double dummy = 0.0;
				currentStateOffset = numberOfContexts * currentState;
				
				for(int context = 0; context < numberOfContexts; context++) {
					
					dummy += scaledForwardVariables.getElementAt(t, context + currentStateOffset) 
									* scaledBackwardVariables.getElementAt(t , context + currentStateOffset);
				}
				
				gamma.setElementAt(t, currentState, dummy);
				sumOfScaledValues += dummy;
			}
			
			for(int currentState = 0; currentState < numberOfStates; currentState++) {
				gamma.setElementAt(t, currentState, gamma.getElementAt(t, currentState) / sumOfScaledValues);
			}
		}
		
		return gamma;
	}
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------Viterbi-Decoding Functions------------------------
	// -----------------------------------------------------------------------
	/**
	 * Returns the most probable path of hidden states for a given emission sequence (Viterbi decoding)
	 * 
	 * @param emissionSequence The respective emission sequence
	 * @throws WrongAlphabetException 
	 * @throws WrongSequenceTypeException 
	 * @return The most probable path of hidden states for a given emission sequence
	 */
	public StateSequence viterbi(EmissionSequence emissionSequence)
	throws WrongAlphabetException, WrongSequenceTypeException {
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
		}
		
		// Definition der benötigten Größen
		int T = emissionSequence.length();
		// Internal state indices of the decoded path; they are filled from the end backwards
		// during backtracking. viterbiMatrix keeps one row per position from L on and one column
		// per full-order context, storing the oldest state of that context's best predecessor.
		int[] viterbiPath = new int[T];
		
		// hier werden die besten Vorgängerzustände abgespeichert.
		Matrix viterbiMatrix = new Matrix(Math.max(0, T - orderOfHiddenMarkovChain), (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain));
		
		// Row offset for viterbiMatrix: 0 when T is at most L, otherwise L, so position L maps to
		// row 0; when T is at most L the matrix has no rows and is never written.
		int lengthOffsetForViterbi = 0;
		if(T > orderOfHiddenMarkovChain) {
			lengthOffsetForViterbi = orderOfHiddenMarkovChain;
		}
		
//		Hilfsvariablen
		int currentNumberOfContexts;				// Kodierzahl für momentane Position im Viterbi-Pfad
		int transitionClassIndex;				// Hilfsvariable für Emissionsmatrix Nummer
		
		int potentialContext;			// Potentieller nächster Kontext
		double potentialDelta;				// Wahrscheinlichkeit für diesen Kontext
		double delta;
		double maxDelta;				// Maximale potentielle Wahrscheinlichkeit für nächsten Kontext
		double sumOverAll;				// Speicher
		int deltaSavePosition;		// Speicher-Schreibposition für Delta
		
		int lastStateOfContext;				// Letzter Zustand des momentanen Kontextes
		int previousContextOffset;	// benötigt für Bestimmen des potentiellen Vorgänger-Kontextes
		
		int transitionMatrixOffset = 0;
		int maxNumberOfContexts = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
		
		// Two buffers sized for the largest context count; each step needs only the deltas of the
		// previous position.
		double[] previousDelta = new double[maxNumberOfContexts];
		double[] currentDelta = new double[maxNumberOfContexts];
		
		// Initialisierung der Delta-Werte für die Ordnung 0
		double sumOfValues = 0.0;
		for(int i = 0; i < numberOfStates; i++) {
			// Start deltas are the forward start values; they are normalised below because a
			// common factor per position does not change which path is best.
			previousDelta[i] = startDistribution.getElementAt(0, i) * getEmissionLikelihood(i, 0, emissionSequence);
			sumOfValues += previousDelta[i];
		}
		
		// Rescaling
		for(int i = 0; i < numberOfStates; i++) {
			previousDelta[i] /= sumOfValues;
		}
		
		// Initialisierung des Kontext
		currentNumberOfContexts = numberOfStates;
		
		
		// Warm-up phase: while fewer than L states precede t, each new context has exactly one
		// predecessor, so no maximisation happens and deltas are simply extended.
		for(int t = 1; t < Math.min(orderOfHiddenMarkovChain, T); t++) {
			// Übergangsklasse für die Emissionsmatrix holen
			transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			
			// For t = 1 the offset stays 0 (order-1 rows); afterwards it skips the rows of all
			// lower orders.
			if(t > 1) {
				transitionMatrixOffset = contextRanges[t - 2] + 1;
			}
			
			sumOverAll = 0.0;
			for(int context = 0; context < currentNumberOfContexts; context++) {
				
				lastStateOfContext = context / currentNumberOfContexts * numberOfStates;
				
				for(int nextState = 0; nextState < numberOfStates; nextState++) {
					// Same layout as the forward warm-up: the new state becomes the most
					// significant digit.
					deltaSavePosition = context + nextState * currentNumberOfContexts;
					
					delta = previousDelta[context] * transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset + context, nextState) * getEmissionLikelihood(nextState, t, emissionSequence);
					sumOverAll += delta;
					currentDelta[deltaSavePosition] = delta;					
				}
			}
			
			// Now N^(t+1), the number of deltas written at this position.
			currentNumberOfContexts *= numberOfStates;
			
			// Rescaling der Wahrscheinlichkeiten
			if(sumOverAll > 0.0) {
				for(int i = 0; i < currentNumberOfContexts; i++) {
					previousDelta[i] = currentDelta[i] / sumOverAll;
				}
			} else {
				// Reached when every delta is zero; the deltas are set to zero instead of being
				// divided by a zero sum.
				for(int i = 0; i < currentNumberOfContexts; i++) {
					previousDelta[i] = 0.0;
				}
			}
		}
		
		
		// The full-order block is used for all remaining positions.
		transitionMatrixOffset = 0;
		if (orderOfHiddenMarkovChain > 1) {
			transitionMatrixOffset = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
		}
	
		// Full-order phase: each context at t has N candidate predecessors that differ only in
		// their oldest state, and the best one is kept per context.
		for(int t = orderOfHiddenMarkovChain; t < T; t++) {
						
			transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			
			sumOverAll = 0.0;
			for(int context = 0; context < currentNumberOfContexts; context++) {
				// Predecessors are previousContextOffset + variableState, as in forward.
				previousContextOffset = forwardIterationPosition[context];
				// Starting below zero ensures the first candidate is always recorded, even when
				// all candidates are zero.
				maxDelta = -1.0;
				lastStateOfContext = lastInternalStateOfInternalContextNumber[context];
				
				// Berechnung des absoluten Maximums
				for(int variableState = 0; variableState < numberOfStates; variableState++) {
					potentialContext = previousContextOffset + variableState;				 // Vorherigen voll codierten Zustand holen
					
					potentialDelta = previousDelta[potentialContext] * transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset + potentialContext, lastStateOfContext) * getEmissionLikelihood(lastStateOfContext, t, emissionSequence);
					// sumOverAll adds every candidate, not only the maxima; it only serves as a
					// common scale for this position and does not affect which candidate wins.
					sumOverAll += potentialDelta;
										
					// The strict comparison keeps the lowest variableState on ties; the winner's
					// oldest state is stored in viterbiMatrix at row t - lengthOffsetForViterbi.
					if(potentialDelta > maxDelta) {
						currentDelta[context] = potentialDelta;
						
						// Speichere beste Ursprungsstelle für den Kontext				
						viterbiMatrix.setElementAt(t - lengthOffsetForViterbi, context, variableState);
						maxDelta = potentialDelta;
					}
				}
			}
				
			if(sumOverAll > 0.0) {
				for(int context = 0; context < currentNumberOfContexts; context++) {
					previousDelta[context] = currentDelta[context] / sumOverAll;
				}
			} else {
				for(int context = 0; context < currentNumberOfContexts; context++) {
					previousDelta[context] = 0.0;
				}
			}
		}
		
		// Picks the best context at the last position, a full-order one or a shorter one when T is
		// below L; ties go to the lowest context number.
		int currentMaxContext = 0;
		maxDelta = -1.0;
		for(int context = 0; context < currentNumberOfContexts; context++) {
			if(previousDelta[context] > maxDelta) {
				maxDelta = previousDelta[context];
				currentMaxContext = context;
			}
		}
		
		// Now N^(L-1), the divisor that extracts the newest state of a full-order context.
		currentNumberOfContexts /= numberOfStates;
		
		// Backtracking
		for(int t = T - 1; t > orderOfHiddenMarkovChain - 1; t--) {
			// The newest state of the context at t is the state at t; with N = 2 and L = 2,
			// context 3 gives 3 / 2 = 1.
			viterbiPath[t] = currentMaxContext / currentNumberOfContexts;
			int variableState = (int) viterbiMatrix.getElementAt(t - lengthOffsetForViterbi, currentMaxContext);
			// Rebuilds the predecessor's context number from the stored oldest state, in the same
			// way forward enumerates predecessors.
			currentMaxContext = forwardIterationPosition[currentMaxContext] + variableState;
		}
		
		// After backtracking, currentMaxContext encodes the first min(L, T) states of the path
		// with the oldest state least significant.
		int lengthOfLastContext = Math.min(orderOfHiddenMarkovChain, T);
		// Von current index muss hier auf -1 geshiftet werden, um korrekte Codierung zu erhalten!!!
		int[] res = getInternalContextForCodingNumber(currentMaxContext, lengthOfLastContext, numberOfStates);
		for(int t = 0; t < lengthOfLastContext; t++) {
			// getInternalContextForCodingNumber returns 1-based digits, oldest first, hence the
			// -1; with N = 2, context 2 decodes to digits 1 and 2, that is states 0 then 1.
			viterbiPath[t] = res[t] - 1;
		}

		// The internal indices are wrapped with the state alphabet so the path can be checked
		// against this model later.
		return new StateSequence( new IntSequence(stateAlphabetContainer, viterbiPath));
	}
	
	
	/**
	 * This is sequence multiple version of the viterbi function for single sequences, which provides the MAP state path for a respective sequence.
	 * @param emissionSequences Emission sequences for which the respective MAP state paths shall be estimated.
	 * @return StateSequence[] returns the MAP state paths for the respective emission sequences.
	 * @throws WrongSequenceTypeException
	 * @throws WrongAlphabetException
	 */
	public StateSequence[] viterbi(Sample_2 emissionSequences) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
		}
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		StateSequence[] viterbiPaths = new StateSequence[M];
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			viterbiPaths[m] = viterbi((EmissionSequence) seqIterator.next());
		}
		emissionSequenceCheck = true;
		return viterbiPaths;
	}
		
	
	
	// -----------------------------------------------------------------------
	// ---------------------State Posterior Path Function---------------------
	// -----------------------------------------------------------------------
	/**
	 * Returns the most probable hidden path (every state is determined independently by calculating the state posteriors).
	 * 
	 * @param emissionSequence The respective emission sequence
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 * @return The most probable hidden path (every state is determined independently by calculating the state posteriors)
	 */
	public StateSequence statePosteriorPath(EmissionSequence emissionSequence)
	throws WrongAlphabetException, WrongSequenceTypeException {
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
		}
		int T = emissionSequence.length();
		int[] statePosteriorPath = new int[T];
		// Each position is decoded independently from the posterior matrix, so the resulting path
		// is not required to follow transitions with nonzero probability.
		Matrix statePosterior = gamma(emissionSequence);
		for (int t = 0; t < T; t++) {
			int mostProbableState = 0;
			double maximalStatePosterior = statePosterior.getElementAt(t, 0);
			// Ties keep the lower state index, because only a strictly larger posterior replaces
			// the current best.
			for (int n = 1; n < numberOfStates; n++) {
				if (statePosterior.getElementAt(t, n) > maximalStatePosterior) {
					maximalStatePosterior = statePosterior.getElementAt(t, n);
					mostProbableState = n;
				}
			}
			statePosteriorPath[t] = mostProbableState;
		}
		return new StateSequence( new IntSequence(stateAlphabetContainer, statePosteriorPath));
	}
	
	
	/**
	 * This is a multiple sequence version of the statePosteriorPath function for single sequences.
	 * @param emissionSequences Emission sequences for which the respective state posterior paths shall be computed.
	 * @return StateSequence[] returns the state posterior paths for the respective emission sequences.
	 * @throws WrongSequenceTypeException
	 * @throws WrongAlphabetException
	 */
	public StateSequence[] statePosteriorPaths(Sample_2 emissionSequences) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
		}
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		StateSequence[] statePosteriorPaths = new StateSequence[M];
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			statePosteriorPaths[m] = statePosteriorPath((EmissionSequence) seqIterator.next());
		}
		emissionSequenceCheck = true;
		return statePosteriorPaths;
	}
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------LogLikelihood-Calculation Functions---------------
	// -----------------------------------------------------------------------
	/**
	 * Computes the Log-Likelihood for the given emission sequence
	 * @param emissionSequence The respective emission sequence
	 * @return The Log-Likelihood for the given emission sequence
	 */
	public double logLikelihood(EmissionSequence emissionSequence) {
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
		}
		// Definition der benötigten Größen
		int T = emissionSequence.length();
		// Unlike forward, only two rows of size N^L are kept, so memory does not grow with the
		// sequence length; the recursion is otherwise the same.
		int maxSpace = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
				
		double[] previousForwardVariables = new double[maxSpace];
		double[] currentForwardVariables = new double[maxSpace];
		double[] scalingFactors = new double[T];
		
		int partOfMemoryPos = 0;
		double scale = 0.0;		
		
		// Hilfsvariablen
		int savePos;	
		int memoryPos;
		
		// 1. Initialization of the forward algorithm
		for(int startState = 0; startState < numberOfStates; startState++) {
			// Berechnung des Forward-Wertes
			double forwardValue = startDistribution.getElementAt(0, startState) * getEmissionLikelihood(startState, 0, emissionSequence);
			// Berechnung des Skalierungsfaktors
			scale += forwardValue;						
			previousForwardVariables[startState] = forwardValue;	//Internes Codieren							
		}
		
		scalingFactors[0] = scale;
		for(int startState = 0; startState < numberOfStates; startState++) {
			// Same start-position normalisation as in forward; a zero sum gives NaN values here as
			// well.
			previousForwardVariables[startState] /= scale;
		}
		
		// Hilfsvariablen
		int transitionClassIndex;
		int numberOfContextsOfOrder_t;
		int numberOfContextsOfOrder_L;
		int offsetForTransitionMatrix;
		
		// 2. Rekursion der Forward-Variablen bis zum Erreichen von Ordnung L
		for(int t = 1; t < Math.min(orderOfHiddenMarkovChain, T); t++) {
			// Hilfsvariable: Die Nummer des entsprechenden Matrix für die Emission (unter Berücksichtigung der Mixture)
			transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			
			scale = 0.0;

			// Hilfsvariable: Anzahl der Kontexte der Ordnung t
			numberOfContextsOfOrder_t = (int) Math.pow(numberOfStates, t);
				
			// Iteriere über alle u = 0, ..., Z(t) - 1
			for(int contextOfOrder_t = 0; contextOfOrder_t < numberOfContextsOfOrder_t; contextOfOrder_t++) {
				// Iteriere über alle Zustände i, die der neue assoziierte backward-iterierte Index ist in u2 = (u + i×Z(t)) gespeichert
				for(int currentState = 0; currentState < numberOfStates; currentState++) {
									
					// Same index as in the forward warm-up: the new state is the most significant
					// digit.
					savePos = contextOfOrder_t + (currentState * (int) Math.pow(numberOfStates, t));
					// partOfMemoryPos plays the role of ueberschuss in forward, the first row of
					// the current order's block.
					memoryPos = contextOfOrder_t + partOfMemoryPos;
					
					double forwardValue =	previousForwardVariables[contextOfOrder_t] 
				 					* transitionClasses[transitionClassIndex].getElementAt(memoryPos, currentState) 
				 						* getEmissionLikelihood(currentState, t, emissionSequence);
					
					
					scale += forwardValue;
					currentForwardVariables[savePos] = forwardValue;
				}
			}
			
			scalingFactors[t] = scale;
			numberOfContextsOfOrder_t *= numberOfStates;
			
			// Rescaling der Forward-Variablen
			for(int i = 0; i < numberOfContextsOfOrder_t; i++) {
				// Copies the normalised values back, so previousForwardVariables always holds the
				// last finished position.
				previousForwardVariables[i] = currentForwardVariables[i] / scale;
			}
						
			// Advances to the next order's row block, as in forward.
			partOfMemoryPos = contextRanges[t - 1] + 1;
		}
		
		// 3. Rekursion der Forward-Variablen (für den Fall t >= orderOfHiddenMarkovChain)
		int initialDistributionPos;
		
		numberOfContextsOfOrder_L = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
		offsetForTransitionMatrix = 0;
		if(orderOfHiddenMarkovChain > 1) {
			offsetForTransitionMatrix = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
		}
		
		for(int t = orderOfHiddenMarkovChain; t < T; t++) {
			// Hilfsvariable: Die Nummer des entsprechenden Matrix für die Emission (unter Berücksichtigung der Mixture)
			transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			scale = 0.0;
			
			// Iteriere über alle contextOfOrder_L für die rekursive Berechnung
			for(int contextOfOrder_L = 0; contextOfOrder_L < numberOfContextsOfOrder_L; contextOfOrder_L++) {
				double dummy = 0;				
				
				// Hole internalContextNumber des Kontexts der Ordnung L-1 dieses contextOfOrder_L
				initialDistributionPos = forwardIterationPosition[contextOfOrder_L];
				
				// Hole internen Wert für letzten Zustand dieses contextOfOrder_L
				int lastState = lastInternalStateOfInternalContextNumber[contextOfOrder_L];
				
				// Iteriere über alle Zustände der vorherigen Ordnung um Übergangswahrscheinlichkeit aufzuaddieren
				for(int variableState = 0; variableState < numberOfStates; variableState++) {
					// Same sum over the N predecessor contexts as in forward, read from the
					// rolling buffer instead of a full matrix.
					dummy += previousForwardVariables[initialDistributionPos + variableState] 
								* transitionClasses[transitionClassIndex].getElementAt(offsetForTransitionMatrix + initialDistributionPos + variableState, lastState);
				}
				
				// Das dummy enthält jetzt ∑_{i = 1}^{n}αi×transitionMatrix[i, lastState]
				dummy*=getEmissionLikelihood(lastState, t, emissionSequence);
				
				// The unnormalised value adds to this position's scale before it is stored.
				scale += dummy;
				currentForwardVariables[contextOfOrder_L] = dummy;
			}
			
			scalingFactors[t] = scale;
			
			// Rescaling der Forward-Variablen
			for(int contextOfOrder_L = 0; contextOfOrder_L < numberOfContextsOfOrder_L; contextOfOrder_L++) {
				previousForwardVariables[contextOfOrder_L] = currentForwardVariables[contextOfOrder_L] / scale;
			}
		}

		//Log-Likelihood
		double logLikelihood = 0;
		// The product of the per-position scales equals the sequence probability, so the sum of
		// their logs is the log-likelihood; any zero scale makes the result negative infinity.
		for(int t = 0; t < T; t++) {
			if(scalingFactors[t] == 0) return Double.NEGATIVE_INFINITY;
			logLikelihood += Math.log(scalingFactors[t]);
		}
		
		return logLikelihood;
	}
	
	
	/**
	 * This function returns for a sample of emission sequences the respective log-likelihood for each emission sequence and the respective HMM
	 * @param emissionSequences a sample of emission sequences
	 * @return double[] The log likelihood for each emission sequence and the respective HMM (indexability refers to the respective indexability of the emissionSequences sample)
	 */
	public double[] logLikelihoods(Sample_2 emissionSequences) {
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
		}
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		double[] logLikelihoods = new double[M];
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			logLikelihoods[m] = logLikelihood((EmissionSequence) seqIterator.next());
		}
		emissionSequenceCheck = true;
		return logLikelihoods;
	}

	
	/**
	 * This function returns for a sample of emission sequences the respective log-likelihood of the emission sequence sample with respect to the given HMM
	 * @param emissionSequences a sample of emission sequences
	 * @return double The log likelihood of the sample with respect to the given HMM
	 */
	public double logLikelihood(Sample_2 emissionSequences) {
		// Validation happens inside logLikelihoods, which this method calls.
		int M = emissionSequences.getNumberOfElements();
		double[] logLikelihoods = logLikelihoods(emissionSequences);
		double logLikelihood = 0.0;
		for (int m = 0; m < M; m++) {
			logLikelihood += logLikelihoods[m];
		}
		return logLikelihood;
	}

	
	/**
	 * This function calculates the log-likelihood of an emission sequence with respect to the HMM from the precalculated forward variables
	 * @param forwardVariables The precalculated ContainerForScaledVariables
	 * @return double Returns the log-likelihood of the given precalculated forward variables.
	 */
	public double logLikelihood(ContainerForScaledVariables forwardVariables) {
		// Only the scaling factors are needed; the normalised variables in the container are not
		// read.
		double[] scalingFactors = forwardVariables.getScalingFactors();
		double logLikelihood = 0.0;
		for (int t = 0; t < scalingFactors.length; t++) {
			logLikelihood += Math.log(scalingFactors[t]);
		}
		return logLikelihood;
	}
	
	
	/**
	 * This function calculates the log-likelihood of a sample of emission sequences with respect to the HMM from the precalculated forward variables
	 * @param forwardVariables The precalculated ContainerForScaledVariables
	 * @return double Returns the log-likelihood of the given precalculated forward variables.
	 */
	public double logLikelihood(ContainerForScaledVariables[] forwardVariables) {
		double logLikelihood = 0.0;
		int M = forwardVariables.length;
		for (int m = 0; m < M; m++) {
			// Sums per-sequence log-likelihoods, which corresponds to treating the sequences as
			// independent.
			logLikelihood += logLikelihood(forwardVariables[m]);
		}
		return logLikelihood;
	}
	
	
	/**
	 * This function calculates the complete data log-likelihood (the sum of logarithms of the probabilities of the emission sequence, the respective underlying state sequence, and the model parameters) from the given emission sequence, its corresponding state sequence, and the HMM
	 * @param emissionSequence The emission sequence with respect to which the complete data log-likelihood for the given hidden state path and the model shall be computed
	 * @param stateSequence The hidden state path
	 * @return double The complete data log-likelihood of the given input variables
	 */
	public double completeDataLogLikelihood(EmissionSequence emissionSequence, StateSequence stateSequence) {
		// Checks the emission sequence, the state path's alphabet and equal lengths, but only
		// while the flag is on.
		if (emissionSequenceCheck) {
			checkEmissionSequence(emissionSequence);
			checkStateSequence(stateSequence);
			checkForEqualLength(emissionSequence, stateSequence);
		}
		double completeDataLogLikelihood = 0.0;
		int T = emissionSequence.length();
		int[] internalStatePath = stateSequence.getInternalStateSequence();
		// Log start probability of the first state; a zero start probability contributes negative
		// infinity.
		completeDataLogLikelihood += Math.log(startDistribution.getElementAt(0, internalStatePath[0]));
		int transitionMatrixOffset = 0;
		// Warm-up transitions at positions t below L use all states from 0 to t-1 as context, in
		// the order-t row block.
		for (int t = 1; t < Math.min(orderOfHiddenMarkovChain, T); t++) {
			int transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			if (t > 1) {
				transitionMatrixOffset = contextRanges[t - 2] + 1;
			}
			// With N = 2 and the path 1, 0 at t = 2, the context number is 1*1 + 0*2 = 1, read
			// from row transitionMatrixOffset + 1.
			int internalCodingNumberForContext = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, 0, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			completeDataLogLikelihood += Math.log(transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset + internalCodingNumberForContext, internalStatePath[t]));
		}
		if (orderOfHiddenMarkovChain > 1) {
			transitionMatrixOffset = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
		}
		for (int t = orderOfHiddenMarkovChain; t < T; t++) {
			int transitionClassIndex = emissionSequence.getTransitionClass(t - 1);
			// From t = L on the context is the last L states, oldest least significant, in the
			// full-order block.
			int internalCodingNumberForContext = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, t - orderOfHiddenMarkovChain, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			completeDataLogLikelihood += Math.log(transitionClasses[transitionClassIndex].getElementAt(transitionMatrixOffset + internalCodingNumberForContext, internalStatePath[t]));
		}
		// Emission terms for every position are added after all transition terms, giving the
		// complete-data log-likelihood of path and sequence together.
		for (int t = 0; t < T; t++) {
			completeDataLogLikelihood += Math.log(getEmissionLikelihood(internalStatePath[t], t, emissionSequence));
		}
		return completeDataLogLikelihood;
	}
	
	
	/**
	 * This is the respective multiple sequence version of the completeLogLikelihood function. 
	 * @param emissionSequences The emission sequences with respect to which the complete data log-likelihood for the given hidden state paths and the model shall be computed
	 * @param stateSequences The hidden state paths
	 * @return double[] The complete data log-likelihoods of the given input variables for each model - state sequences pair (indexability refers to the respective emission sequences sample)
	 */
	public double[] completeDataLogLikelihoods(Sample_2 emissionSequences, StateSequence[] stateSequences) {
		if (emissionSequenceCheck) {
			checkSample(emissionSequences);
			// Every state sequence is checked against the state alphabet before the lengths are
			// compared pairwise.
			int L = stateSequences.length;
			for (int i = 0; i < L; i++) {
				checkStateSequence(stateSequences[i]);
			}
			checkForEqualLengths(emissionSequences, stateSequences);
		}
		emissionSequenceCheck = false;
		int M = emissionSequences.getNumberOfElements();
		double[] completeDataLogLikelihoods = new double[M];
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			// State sequence m is paired with the m-th emission sequence in the sample's iteration
			// order.
			completeDataLogLikelihoods[m] = completeDataLogLikelihood((EmissionSequence) seqIterator.next(), stateSequences[m]);
		}
		emissionSequenceCheck = true;
		return completeDataLogLikelihoods;
	}
	
	
	/**
	 * This is the respective multiple sequence version of the completeLogLikelihood function. 
	 * @param emissionSequences The emission sequences with respect to which the complete data log-likelihood for the given hidden state paths and the model shall be computed
	 * @param stateSequences The hidden state paths
	 * @return double The complete data log-likelihood of the given input variables for all model - state sequences pair 
	 */
	public double completeDataLogLikelihood(Sample_2 emissionSequences, StateSequence[] stateSequences) {
		int M = emissionSequences.getNumberOfElements();
		double[] completeDataLogLikelihoods = completeDataLogLikelihoods(emissionSequences, stateSequences);
		double completeDataLogLikelihood = 0.0;
		for (int m = 0; m < M; m++) {
			completeDataLogLikelihood += completeDataLogLikelihoods[m];
		}
		return completeDataLogLikelihood;
	}
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------Sampling Functions--------------------------------
	// -----------------------------------------------------------------------
	
	/**
	 * Returns an EmissionSequence with given length generated by the underlying HMM.
	 * 
	 * @param length The length of the sequence to generate
	 * @return An EmissionSequence with given length generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	public EmissionSequence getEmissionSequence(int length) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		StateSequence stateSequence;
		// A state path is diced first, and the subclass then dices emissions along it.
		stateSequence = diceStateSequence(length);
		return diceEmissionSequence(stateSequence);
	}
	
	
	/**
	 * Returns an inhomogeneous state sequence with given length generated by the underlying HMM. Transition classes are diced uniformly 
	 *
	 * @param length The length of the sequence to generate
	 * @return A state sequence with given length generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	public StateSequence diceStateSequence(int length) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		// Definition der benoetigten Groessen
		int[] internalStatePath = new int[length];
		// Separate generators draw the uniform numbers for the states and the transition classes.
		Random randomGenerator = new Random();
		Random transitionClassGenerator = new Random();
		double randomNumber;
		double cumulativeProbability;
		byte transitionClass;
		// One transition class per step from t-1 to t, hence length-1 entries; a length below 1
		// makes this array size negative, and Java then throws.
		byte[] transitionClassSequence = new byte[length - 1];
		
		for (int i = 0; i < length - 1; i++) {
			// Classes are drawn uniformly from 0 to numberOfTransitionClasses - 1.
			transitionClass = (byte) (transitionClassGenerator.nextInt(numberOfTransitionClasses));
			transitionClassSequence[i] = transitionClass;
		}
		
		// Hilfsvariablen
		int contextCoding;
		int transitionMatrixOffset;
		
		//  Diceing initial state
		randomNumber = randomGenerator.nextDouble();
		
		// Inverse-CDF sampling: the first state whose cumulative probability reaches the uniform
		// draw is chosen; with start distribution (0.3, 0.7) a draw of 0.5 picks state 1. If
		// rounding keeps the cumulative sum below the draw, the entry keeps its default 0.
		cumulativeProbability = 0;
		for(int i = 0; i < numberOfStates; i++) {
			cumulativeProbability += startDistribution.getElementAt(0, i);
			if(randomNumber <= cumulativeProbability) {
				internalStatePath[0] = i;
				break;
			}
		}
		
		
		// Diceing of the different States
		transitionMatrixOffset = 0;
		for(int t = 1; t < length; t++) {
			// Hole Kodierzahl des Vorgaengerkontextes mit abhaengig von Pos. variabler Ordnung fuer die Gewichtsmatrix
			if(t < orderOfHiddenMarkovChain)
				contextCoding = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, 0, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			else {
				// Uses the last L states as the context; with L = 2, N = 2 and the path 1, 1
				// before t = 2 the context number is 1 + 2 = 3.
				contextCoding = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, t - orderOfHiddenMarkovChain, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			}
			
			// The offset moves to the next order's block at every step up to t = L and then stays
			// on the full-order block; for N = 2 and L = 2 it is 0 at t = 1 and 2 from t = 2 on.
			if((t > 1) && (t <= orderOfHiddenMarkovChain)) {
				transitionMatrixOffset = contextRanges[t - 2] + 1;
			}
			
			randomNumber = randomGenerator.nextDouble();
			
			// Diceing state t
			cumulativeProbability = 0;
			for(int i = 0; i < numberOfStates; i++) {
				// The class drawn for the step from t-1 to t selects the matrix, and the context
				// selects the row.
				cumulativeProbability += transitionClasses[transitionClassSequence[t - 1]].getElementAt(transitionMatrixOffset + contextCoding, i);
				if(randomNumber <= cumulativeProbability) {
					internalStatePath[t] = i;
					break;
				}
			}
		}
		// The path is returned together with its transition class sequence, so that emissions can
		// be diced along it.
		return new StateSequenceInhomogeneous(new IntSequence(stateAlphabetContainer, internalStatePath), new ByteSequence(transitionClassAlphabetContainer, transitionClassSequence));
	}

	
	/**
	 * Returns an EmissionSequence generated by the underlying HMM for the given state sequence.
	 * 
	 * @param stateSequence The state sequence for which the respective random emission sequence shall be diced
	 * @return An EmissionSequence generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	abstract protected EmissionSequence diceEmissionSequence(StateSequence stateSequence) throws WrongAlphabetException, WrongSequenceTypeException;

	
	/**
	 * The same as getEmissionSequence, except that the parameter is the number of sequences
	 * 
	 * @param numberOfSequences The number of emission sequences to generate
	 * @param length	Length of the emission sequences
	 * @return The processed sequences as sample
	 */
	public Sample_2 getEmissionSequenceSet(int numberOfSequences, int length)
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		Sequence[] res = new EmissionSequence[numberOfSequences];
		for(int i = 0; i < numberOfSequences; i++)
		{
			// Each sequence is diced independently, with freshly drawn transition classes.
			res[i] = getEmissionSequence(length);
		}
		return new Sample_2(res);
	}
	
	
	/**
	 * Returns a sample of emission sequences generated by the underlying HMM.
	 * 
	 * @param  lengths an int[] array whose entries determine the length of the underlying sequences, and whose length determines the number of sequences
	 * @return A sample of emission sequences generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	public Sample_2 getEmissionSequenceSet(int[] lengths)
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		int M = lengths.length;
		Sequence[] res = new EmissionSequence[M];
		for(int i = 0; i < M; i++)
		{
			res[i] = getEmissionSequence(lengths[i]);
		}
		return new Sample_2(res);
	}
	
	
	/**
	 * Returns a homogeneous emission sequence with given length generated by the underlying HMM.
	 * 
	 * @param length The length of the sequence to generate
	 * @param transitionClass The respective transition class for the emission sequence
	 * @return A homogeneous emission sequence with given length generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	public EmissionSequenceHomogeneous getHomogeneousEmissionSequence(int length, int transitionClass) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		StateSequenceHomogeneous homogeneousStateSequence;
		homogeneousStateSequence = diceHomogeneousStateSequence(length, transitionClass);
		return new EmissionSequenceHomogeneous(diceEmissionSequence(homogeneousStateSequence), transitionClass);
	}	
	
	
	
	/**
	 * Returns a homogeneous state sequence with given length generated by the underlying HMM. The transition class is given.
	 * 
	 * @param length The length of the sequence to generate
	 * @param transitionClass The respective transition class for the emission sequence
	 * @return A homogeneous state sequence with given length generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	public StateSequenceHomogeneous diceHomogeneousStateSequence( int length, int transitionClass) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		// Only classes 0 to numberOfTransitionClasses - 1 exist.
		if(transitionClass >= numberOfTransitionClasses || transitionClass < 0) {
			throw new RuntimeException("Error: The transition class " + transitionClass + " does not exist. The Hidden Markov Model has transition classes from 0 to " + (numberOfTransitionClasses - 1) + ".");
		}
		
		// Definition der benoetigten Groessen
		int[] internalStatePath = new int[length];
		Random randomGenerator = new Random();
		double randomNumber;
		double cumulativeProbability;
		
		//  Diceing initial state
		randomNumber = randomGenerator.nextDouble();
		
		// Start state is drawn by the same inverse-CDF rule as in diceStateSequence.
		cumulativeProbability = 0;
		for(int i = 0; i < numberOfStates; i++) {
			cumulativeProbability += startDistribution.getElementAt(0, i);
			if(randomNumber <= cumulativeProbability) {
				internalStatePath[0] = i;
				break;
			}
		}
	
		// Hilfsvariablen
		int contextCoding;
		int transitionMatrixOffset;
		
		// Diceing of the different States
		transitionMatrixOffset = 0;
		for(int t = 1; t < length; t++) {
			// Hole Kodierzahl des Vorgaengerkontextes mit abhaengig von Pos. variabler Ordnung fuer die Gewichtsmatrix
			if(t < orderOfHiddenMarkovChain)
				contextCoding = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, 0, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			else {
				contextCoding = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, t - orderOfHiddenMarkovChain, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			}
			
			// Same offset progression as in diceStateSequence.
			if((t > 1) && (t <= orderOfHiddenMarkovChain)) {
				transitionMatrixOffset = contextRanges[t - 2] + 1;
			}
			System.out.println("t = " + t + " TMO = " + transitionMatrixOffset);
			
			randomNumber = randomGenerator.nextDouble();
			
			// Diceing state t
			cumulativeProbability = 0;
			for(int i = 0; i < numberOfStates; i++) {
				// The single given class is used for every step.
				cumulativeProbability += transitionClasses[transitionClass].getElementAt(transitionMatrixOffset + contextCoding, i);
				if(randomNumber <= cumulativeProbability) {
					internalStatePath[t] = i;
					break;
				}
			}
		}
		// The path is wrapped together with its single transition class.
		return new StateSequenceHomogeneous(new IntSequence(stateAlphabetContainer, internalStatePath), transitionClass);
	}

	
	
	/**
	 * Diceing a set of homogeneous emission sequences
	 *  
	 * @param numberOfSequences The number of sequences which should be diced
	 * @param length The length of emission each sequence
	 * @param transitionClass The transition class for all emission sequences
	 * @return The diced set of emission sequences
	 */
	public Sample_2 getHomogeneousEmissionSequenceSet(int numberOfSequences, int length, int transitionClass)
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		Sequence[] res = new EmissionSequenceHomogeneous[numberOfSequences];
		for(int i = 0; i < numberOfSequences; i++)
		{
			res[i] = getHomogeneousEmissionSequence(length, transitionClass);
		}
		return new Sample_2(res);
	}
	
	
	/**
	 * Diceing a set of homogeneous emission sequences
	 *  
	 * @param lengths The lengths of the sequences which should be diced
	 * @param transitionClass The transition class for all emission sequences
	 * @return The diced set of emission sequences
	 */
	public Sample_2 getHomogeneousEmissionSequenceSet(int[] lengths, int transitionClass)
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		int M = lengths.length;
		Sequence[] res = new EmissionSequenceHomogeneous[M];
		for(int i = 0; i < M; i++)
		{
			res[i] = getHomogeneousEmissionSequence(lengths[i], transitionClass);
		}
		return new Sample_2(res);
	}
	
	
	/**
	 * Returns an inhomogeneous emission sequence generated by the underlying HMM.
	 * 
	 * @param transitionClassSequence The respective transition class sequence of the emission sequence
	 * @return An inhomogeneous emission sequence generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	public EmissionSequenceInhomogeneous getInhomogeneousEmissionSequence(ByteSequence transitionClassSequence) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		StateSequenceInhomogeneous inhomogeneousStateSequence;
		inhomogeneousStateSequence = diceInhomogeneousStateSequence(transitionClassSequence);
		return new EmissionSequenceInhomogeneous(diceEmissionSequence(inhomogeneousStateSequence), transitionClassSequence);
	}	
	
	
	/**
	 * Returns an inhomogeneous state sequence generated by the underlying HMM. Its length is one more than the length of the transition class sequence.
	 * 
	 * @param transitionClassSequence The respective transition class sequence of the sequence to generate
	 * @return An inhomogeneous state sequence generated by the underlying HMM
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 */
	public StateSequenceInhomogeneous diceInhomogeneousStateSequence(ByteSequence transitionClassSequence) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		// Rejects a class sequence whose alphabet does not match the model's transition class
		// alphabet.
		checkTransitionClassSequence(transitionClassSequence);
		// A class sequence of length n describes n transitions, so the path has n + 1 states.
		int length = transitionClassSequence.length() + 1;
		// Definition der benoetigten Groessen
		int[] internalStatePath = new int[length];
		Random randomGenerator = new Random();
		double randomNumber;
		double cumulativeProbability;
		
		//  Diceing initial state
		randomNumber = randomGenerator.nextDouble();
		
		cumulativeProbability = 0;
		for(int i = 0; i < numberOfStates; i++) {
			cumulativeProbability += startDistribution.getElementAt(0, i);
			if(randomNumber <= cumulativeProbability) {
				internalStatePath[0] = i;
				break;
			}
		}
	
		// Hilfsvariablen
		int contextCoding;
		int transitionMatrixOffset;
		
		// Diceing of the different States
		transitionMatrixOffset = 0;
		for(int t = 1; t < length; t++) {
			// Hole Kodierzahl des Vorgaengerkontextes mit abhaengig von Pos. variabler Ordnung fuer die Gewichtsmatrix
			if(t < orderOfHiddenMarkovChain)
				contextCoding = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, 0, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			else {
				contextCoding = getCodingNumberFromDefinedPositionInInternalStateSequence(internalStatePath, t - orderOfHiddenMarkovChain, t - 1, numberOfStates, orderOfHiddenMarkovChain);
			}
			
			if((t > 1) && (t <= orderOfHiddenMarkovChain)) {
				transitionMatrixOffset = contextRanges[t - 2] + 1;
			}
			
			randomNumber = randomGenerator.nextDouble();
			
			// Diceing state t
			cumulativeProbability = 0;
			for(int i = 0; i < numberOfStates; i++) {
				// The class at t-1 belongs to the step from t-1 to t, the same convention that
				// forward uses with getTransitionClass(t - 1).
				cumulativeProbability += transitionClasses[transitionClassSequence.discreteVal(t - 1)].getElementAt(transitionMatrixOffset + contextCoding, i);
				if(randomNumber <= cumulativeProbability) {
					internalStatePath[t] = i;
					break;
				}
			}
		}
		// The given class sequence is kept with the path, so the diced emissions can be paired
		// with it.
		return new StateSequenceInhomogeneous(new IntSequence(stateAlphabetContainer, internalStatePath), transitionClassSequence);
	}

	
	/**
	 * Diceing a set of inhomogeneous emission sequences
	 * 
	 * @param numberOfSequences The number of sequences which should be diced
	 * @param transitionClassSequence The given transition class sequence for all emission sequences
	 * @return The diced set of emission sequences
	 */
	public Sample_2 getInhomogeneousEmissionSequenceSet(int numberOfSequences, ByteSequence transitionClassSequence)
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		Sequence[] res = new EmissionSequenceInhomogeneous[numberOfSequences];
		for(int i = 0; i < numberOfSequences; i++)
		{
			res[i] = getInhomogeneousEmissionSequence(transitionClassSequence);
		}
		return new Sample_2(res);
	}
	
	
	/**
	 * Diceing a set of inhomogeneous emission sequences
	 *  
	 * @param transitionClassSequences The transition class sequences, one for each emission sequence
	 * @return The diced set of emission sequences
	 */
	public Sample_2 getInhomogeneousEmissionSequenceSet(ByteSequence[] transitionClassSequences)
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		int M = transitionClassSequences.length;
		Sequence[] res = new EmissionSequenceInhomogeneous[M];
		for(int i = 0; i < M; i++)
		{
			res[i] = getInhomogeneousEmissionSequence(transitionClassSequences[i]);
		}
		return new Sample_2(res);
	}
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------Initialization Functions--------------------------
	// -----------------------------------------------------------------------
	
	/**
	 * Diceing a random HMM with given information
	 * @param stateAlphabetContainer The alphabet container for the states of the HMM
	 * @param orderOfHiddenMarkovChain Order of the hidden Markov chain
	 * @param numberOfTransitionClasses Number of transition classes
	 * @param mixtureFlag Specifies whether the mixture of transition classes or not
	 */
	private void randomInitialization(AlphabetContainer stateAlphabetContainer, int orderOfHiddenMarkovChain, int numberOfTransitionClasses, boolean mixtureFlag) {
		// sets the number of states
		this.numberOfStates = (int) stateAlphabetContainer.getAlphabetLengthAt(0);
		
		// sets the order
		this.orderOfHiddenMarkovChain = orderOfHiddenMarkovChain;
		
		// sets the alphabet
		this.stateAlphabetContainer = stateAlphabetContainer;
		
		// Generates random start distribution
		startDistribution = new Matrix(1, numberOfStates);
		// The start row is randomised first; the order check follows before contextRanges is
		// computed, which needs an order of at least 1 to fill its first entry.
		startDistribution.initializeStochasticMatrix();
		
		if(this.orderOfHiddenMarkovChain < 1) {
			throw new RuntimeException("Error: The given order of states for the Hidden Markov Model is less then one, but the order must be at least one.");
		}
		
		// Generate save positions for transition data
		contextRanges = getContextRanges(this.orderOfHiddenMarkovChain, numberOfStates);
		
		// construct transition class matrix
		this.numberOfTransitionClasses = numberOfTransitionClasses;
		// A transition matrix array is only built for at least one class.
		if(this.numberOfTransitionClasses < 1) {
			throw new RuntimeException("Error: The given number of transition matrices for the Hidden Markov Model is less then one, but the number must be at least one.");
		}
		
		transitionClasses = new Matrix[this.numberOfTransitionClasses];
		
		for(int i = 0; i < this.numberOfTransitionClasses; i++) {
			// Rows cover every context of order 1 to L: contextRanges[L-1] + 1, for example 1 + 4
			// + 1 = 6 rows for N = 2 and L = 2.
			transitionClasses[i] = new Matrix(contextRanges[this.orderOfHiddenMarkovChain - 1] + 1, numberOfStates);
			transitionClasses[i].initializeStochasticMatrix();
		}
		
		/*****************************************************************
		 * Hier wird ein transitionClassAlphabetContainer erzeugt */
		
		String[] transitionClassAlphabet = new String[this.numberOfTransitionClasses];
		for(int i = 0; i < this.numberOfTransitionClasses; i++)
		{
			// Transition class symbols are the strings "0" to K-1 in order.
			transitionClassAlphabet[i] = i + "";
		}
		
		try {
			transitionClassAlphabetContainer = new AlphabetContainer(
					new DiscreteAlphabet(
							new DiscreteAlphabet.DiscreteAlphabetParameterSet(transitionClassAlphabet, true)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*****************************************************************/
		
		
		this.mixtureFlag = mixtureFlag;
		
		
		// The diced parameters are validated by the same rules as parameters supplied by a caller.
		checkBasicInputParameters(this.orderOfHiddenMarkovChain, numberOfStates, startDistribution, transitionClasses);		
		
		// allocates the save positions
		forwardIterationPosition = getForwardSavePositions(this.orderOfHiddenMarkovChain, numberOfStates);
		
		
		// The three index tables are computed once here and reused by every forward, backward,
		// epsilon and Viterbi call.
		lastInternalStateOfInternalContextNumber = getLastStateOfInternalContextNumbers(this.orderOfHiddenMarkovChain, numberOfStates);
		
		backwardIterationPosition = getBackwardSavePositions(this.orderOfHiddenMarkovChain, numberOfStates);
				
		// A randomly initialised model counts as untrained and defaults to Baum-Welch training.
		isTrained = false;
		trainingMethod = MAXIMUM_LIKELIHOOD_TRAINING;
	}
	
	/**
	 * Builds the fields derived from numberOfStates, orderOfHiddenMarkovChain and
	 * numberOfTransitionClasses: the transition class alphabet and the context index tables.
	 */
	private void initializeBasics() {
		String[] transitionClassAlphabet = new String[this.numberOfTransitionClasses];
		for(int i = 0; i < this.numberOfTransitionClasses; i++) {
			transitionClassAlphabet[i] = i + "";
		}
		try {
			transitionClassAlphabetContainer = new AlphabetContainer(
					new DiscreteAlphabet(
							new DiscreteAlphabet.DiscreteAlphabetParameterSet(transitionClassAlphabet, true)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		contextRanges = getContextRanges(this.orderOfHiddenMarkovChain, numberOfStates);
		forwardIterationPosition = getForwardSavePositions(this.orderOfHiddenMarkovChain, numberOfStates);
		lastInternalStateOfInternalContextNumber = getLastStateOfInternalContextNumbers(this.orderOfHiddenMarkovChain, numberOfStates);
		backwardIterationPosition = getBackwardSavePositions(this.orderOfHiddenMarkovChain, numberOfStates);
		emissionSequenceCheck = true;
	}
	
	/**
	 * Sets the defaults of the settings that toXML stores, for a model built from parameters.
	 */
	private void initializeStorableBasics() {
		trainingThreshold = 0.001;
		trainingRestarts = 0;
		outputTrainingInformation = false;
		priorSpecified = false;
		prior = null;
		emissionSequenceCheck = true;
	}
	
	
	
	/**
	 * Checks the given Parameters
	 * 
	 * @param orderOfHiddenMarkovChain Order of the hidden Markov chain
	 * @param numberOfStates Number of states
	 * @param startDistribution Start distribution
	 * @param transitionClasses Transition classes
	 */
	private static void checkBasicInputParameters(int orderOfHiddenMarkovChain, int numberOfStates, Matrix startDistribution, Matrix[] transitionClasses) {
		// The order is checked first, since every size computed below depends on it.
		if(orderOfHiddenMarkovChain < 1) {
			throw new RuntimeException("Error: The given order of the hidden Markov chain is less then one, but the order must be at least one.");
		}
		// if no states are given
		if(numberOfStates < 1) {
			throw new RuntimeException("Error: The HMM must contain at least one state.");
		}
		
		// Throws Exceptions if the start distributions are not set correctly
		if(!startDistribution.isStochastic()) {
			// Stochasticity is checked before the shape, so a matrix with the wrong width can fail
			// here first.
			throw new RuntimeException("Error: The start distribution of the HMM is not stochastic.");
		}
		
		// if to many or to few values are in the startDistribution
		if(startDistribution.getNumberOfColumns() != numberOfStates) {
			throw new RuntimeException("Error: The start distribution of the HMM must contain " + numberOfStates + " entries, but the given distribution contains " + startDistribution.getNumberOfColumns() + " entries.");
		}
		
		// The start distribution must be a single row of N entries.
		if(startDistribution.getNumberOfRows() != 1) {
			throw new RuntimeException("Error: The start distribution of the HMM contains " + numberOfStates + " entries, but the given distribution contains " + startDistribution.getNumberOfRows() + " rows, but this distribution has to contain one row.");
		}
		
		
		int[] contextRanges = getContextRanges(orderOfHiddenMarkovChain, numberOfStates);
		// For N = 3 and L = 2, contextRanges is [2, 11], so 12 rows are required: 3 order-1 rows
		// and 9 order-2 rows.
		int numberOfRows = contextRanges[orderOfHiddenMarkovChain - 1] + 1;
		
		int numberOfMatrices = transitionClasses.length;
		for(int i = 0; i < numberOfMatrices; i++) {
			
			// Throws Exceptions if the transition matrix is not set correctly
			if(!transitionClasses[i].isStochastic()) {
				throw new RuntimeException("Error: The transition matrix " + i + " of the HMM is not stochastic.");
			}
			
			// if to many or to few values are in the transition matrix
			if(transitionClasses[i].getNumberOfRows() != numberOfRows) {
				throw new RuntimeException("Error: The transition matrix " + i + " of the HMM contains " + transitionClasses[i].getNumberOfRows() + " rows, but it must contain " + numberOfRows + " rows.");
			}
			
			// The column count is checked on every row of the raw array, not only on the first.
			double[][] transMat = transitionClasses[i].getMatrix();
			for(int j = 0; j < numberOfRows; j++) {
				if(transMat[j].length != numberOfStates) {
					throw new RuntimeException("Error: The row " + j + " in the transition matrix " + i + " of the HMM contains " + transMat[j].length + " entries, but it must contain " + numberOfStates + " entries.");
				}
			}
		}
	}
	
	
	
	/**
	 * Calculates the save positions for the transition matrices
	 * 
	 * @param orderOfHiddenMarkovChain The order of the hidden Markov chain
	 * @param numberOfStates The number of states
	 * @return A int[] array with the save positions for the transition matrices
	 */
	private static int[] getContextRanges(int orderOfHiddenMarkovChain, int numberOfStates) {
		// Entry o-1 is the last row index of the order-o block; the blocks have N, N^2, up to N^L
		// rows in turn.
		int[] res = new int[orderOfHiddenMarkovChain];
		res[0] = numberOfStates - 1;
		
		for(int o = 2; o <= orderOfHiddenMarkovChain; o++) {
			// With N = 2 and L = 3 this yields [1, 5, 13].
			res[o - 1] = res[o - 2] + (int) Math.pow(numberOfStates, o);
		}
		
		return res;
	}
	
	
	/**
	 * In diesem Array stehen die einzufuegenden internen Codierzahlen fuer die Pfade im Forward-Algorithmus.
	 * Iteriert wird insgesamt ueber internenContextNummerContextTMO + selectedState×(Z(Ordnung-1)). Dieses Array
	 * beinhaltet die internen Kontextnummerwerte von internenContextNummerContextTMO. Die Werte in ein Feld
	 * speichern, ersparen in Iterationen aufwendiges jedesmaliges Berechnen der internen Kodiernummer.
	 * 
	 * @param orderOfHiddenMarkovChain The order of the hidden Markov chain
	 * @param numberOfStates The number of states of the HMM
	 * 
	 * @return int-array[contextNumber] ->  internalForwardNumber
	 */
	private static int[] getForwardSavePositions(int orderOfHiddenMarkovChain, int numberOfStates) {
		int numberOfContexts = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
		int[] res = new int[numberOfContexts];
		
		for(int i = 0; i < numberOfContexts; i++)
		{
			// For N = 2 and L = 2 the table is [0, 2, 0, 2]: contexts 0 and 2 (oldest state 0)
			// follow predecessors 0 or 1, contexts 1 and 3 follow predecessors 2 or 3.
			res[i] = getInternalCodingNumberForForward(i, orderOfHiddenMarkovChain, numberOfStates);
		}
		
		return res;		
	}
	
	
	
	/**
	 * Maps each full-order context number to its newest state, the most significant base-N digit;
	 * for N = 2 and L = 2 the table is [0, 0, 1, 1].
	 */
	private static int[] getLastStateOfInternalContextNumbers(int orderOfHiddenMarkovChain, int numberOfStates) {
		// a[contextNumber] -> i
		int numberOfContexts = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
		int[] res = new int[numberOfContexts];
		
		int dummy = (int) Math.pow(numberOfStates,orderOfHiddenMarkovChain - 1);
		for(int i = 0; i < numberOfContexts; i++)
		{
			res[i] =  i/dummy;
		}
		
		return res;		
	}
	
	
	/**
	 * Diese Methode berechnet ein Feld mit int-Einträgen, welches enthält, welchen Wert man
	 * erhält, wenn die erste Position des internen Kontextes entfernt wird.
	 * 
	 * @param orderOfHiddenMarkovChain The order of the hidden Markov chain
	 * @param numberOfStates The number of states of the HMM
	 * @return int-Array an der Stelle internenContextNummer -> intialDistributionPosition
	 */
	private static int[] getBackwardSavePositions(int orderOfHiddenMarkovChain, int numberOfStates) {
		int numberOfContextsOfOrder = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
		int[] res = new int[numberOfContextsOfOrder];
		
		
		for(int i = 0; i < numberOfContextsOfOrder; i++)
		{
			// For N = 2 and L = 2 the table is [0, 0, 1, 1]: each context keeps its newest state
			// as the oldest digit of its successors.
			res[i] = getInternalCodingNumberForBackward(i, orderOfHiddenMarkovChain, numberOfStates);
		}
		
		return res;		
	}
	
	
	
	/**
	 * Diese Methode berechnet, welche in gewissem Sinne intern codierte Zahl einzufüllen ist für die
	 * Kodierung der Schleife im Forward-Algorithmus
	 * 
	 * @param codingNumber The coding number to transform into internal coding
	 * @param orderOfCodingNumber The order of the coding number
	 * @param numberOfStates The number of states of the generated HMM
	 * @return int Returns coding number in internal representation
	 */
	private static int getInternalCodingNumberForForward(int codingNumber, int orderOfCodingNumber, int numberOfStates) {
		int res = 0;
		int[] internalContext = getInternalContextForCodingNumber(codingNumber, orderOfCodingNumber, numberOfStates);
		
		for(int l = 0; l < orderOfCodingNumber - 1; l++)
		{
			// Digit l moves to position l+1 and the newest digit is dropped, leaving position 0
			// free for the predecessor's oldest state; context 1 with N = 2, L = 2 has digits 1, 0
			// and gives 2. The compound assignment narrows the double product back to int.
			res += (internalContext[l] - 1) * Math.pow(numberOfStates, l + 1);
		}
		
		return res;
	}
	
	
	/**
	 * Computes the internal coding number used in the backward algorithm.
	 * 
	 * @param codingNumber The coding number to transform into internal coding
	 * @param orderOfCodingNumber The order of the coding number
	 * @param numberOfStates The number of states of the generated HMM
	 */
	private static int getInternalCodingNumberForBackward(int codingNumber, int orderOfCodingNumber, int numberOfStates) {
		// With a single state of context nothing remains after dropping the oldest state, so every
		// successor block starts at 0.
		if(orderOfCodingNumber < 2) {
			return 0;
		}
		
		int[] internalContext = getInternalContextForCodingNumber(codingNumber, orderOfCodingNumber, numberOfStates);
		// Digit 1 becomes digit 0 and each later digit moves down one position; context 2 with N =
		// 2, L = 2 has digits 0, 1 and gives 1.
		int res = internalContext[1] - 1;
		
		for(int l = 1; l < orderOfCodingNumber - 1; l++)
		{
			res += ((internalContext[l + 1] - 1) * Math.pow(numberOfStates, l));
		}
		
		return res;
	}
	
	
	
	/**
	 * Generates an internal context of with given length from a given coding number
	 * 
	 * 
	 * @param codingNumber The coding number
	 * @param orderOfCodingNumber The order of the coding number
	 * @param numberOfCodingSymbols The number of coding symbols 
	 * 
	 * @return The context
	 */
	private static int[] getInternalContextForCodingNumber(int codingNumber, int orderOfCodingNumber, int numberOfCodingSymbols) {
		int res[] = new int[orderOfCodingNumber];
		
		for(int l = orderOfCodingNumber - 1; l >= 0; l--) {
			int dummy = (int) Math.pow(numberOfCodingSymbols, l);
			
			// Peels base-N digits from the most to the least significant and stores each plus one;
			// codingNumber 5 with N = 2 and order 3 gives [2, 1, 2].
			res[l] = codingNumber/dummy + 1;
			codingNumber %= dummy ;
		}
		
		return res;
	}

	
	/**
	 * Berechnet aus einer internen Zustandsfolge an einer vorgegebenen bestimmten Position die 
	 * Kodiernummer, die entstaende, wenn der Kontext der entsprechenden codingOrder, die Ordnung Hätte.
	 * 
	 * @param internalStateSequence The internal state sequence
	 * @param CodingNumberStart The start position from where on the coding number is calculated
	 * @param CodingNumberEnd The end position were the coding number calculation ends.
	 * @param numberOfStates The number of states of the generated HMM
	 * @param maxOrder The order of the calculated coding number
	 * 
	 * @return The calcultated internal coding number.
	 */
	private static int getCodingNumberFromDefinedPositionInInternalStateSequence(int[] internalStateSequence, int CodingNumberStart, int CodingNumberEnd, int numberOfStates, int maxOrder) {
		int res = 0;
		int contextLength = CodingNumberEnd - CodingNumberStart + 1;
		
		int order = 0;
		
		for(int i = 0; i < contextLength; i++) {
			// The exponent grows with i but stops at maxOrder-1, so the earliest state gets weight
			// 1 and later states higher powers; every caller here passes at most maxOrder states.
			if(i < maxOrder) {
				order = i;
			}
			
			// States 0, 1, 1 with N = 2 give 0*1 + 1*2 + 1*4 = 6.
			res += internalStateSequence[CodingNumberStart + i] * (int) Math.pow(numberOfStates, order);
		}

		return res;		
	}
	
		
	
	// -----------------------------------------------------------------------
	// ---------------------Training Functions--------------------------------
	// -----------------------------------------------------------------------
	
	/**
	 * The fundamental function of the expectation maximization family, which computes the required factors (statistics) for all emission sequences at once. 
	 * @param emissionSequences A sample of EmissionSequences
	 * @return ContainerForEMTrainingBasics returns a data container containing all generated factors (statistics)
	 */
	protected ContainerForEMTrainingBasics expectationMaximizationBasics(Sample_2 emissionSequences) {
		int M = emissionSequences.getNumberOfElements();
		ContainerForEMTrainingBasics reestimationContainer = new ContainerForEMTrainingBasics(numberOfStates, orderOfHiddenMarkovChain, numberOfTransitionClasses, M, mixtureFlag);
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			// Forward and backward run once per sequence, and their results feed epsilon, gamma
			// and the log-likelihood without further passes.
			ContainerForScaledVariables forwardVariables = forward(emSeq);
			ContainerForScaledVariables backwardVariables = backward(emSeq);
			ContextMatrix[] epsilon = epsilonFromPreComputedVariables(emSeq, forwardVariables.getVariables(), backwardVariables.getVariables());									
			Matrix gamma = gammaFromPreComputedVariables(emSeq.length(), forwardVariables.getVariables(), backwardVariables.getVariables());
  		// Row 0 of gamma holds the posterior of the start state, summed over all sequences for the
  		// start re-estimate.
  		double[] currentStartGammas = gamma.getRow(0);
  		reestimationContainer.addGammasForStartParameters(currentStartGammas);
  		reestimationContainer.addEpsilonsForTransitionParameters(epsilon);
  		// With mixtures the full gamma matrix is kept per sequence index m; otherwise the subclass
  		// reduces it to emission statistics that are summed immediately.
  		if (mixtureFlag) {
  			reestimationContainer.setGammasForEmissionSequenceWithMixtures(m, gamma);
  		} else {
  			reestimationContainer.addGammasForEmissionParametersWithoutMixtures(computeGammasForEmissionParameters(emSeq, gamma));
  		}
    	// The log-likelihood recorded here belongs to the parameters in place before this step's
    	// re-estimation.
    	reestimationContainer.addLogLikelihood(logLikelihood(forwardVariables));
		}
		return reestimationContainer;
	}
	
	/**
	 * This method calculates the emission statistics from the given gammas of an emission sequence (used if mixtureFlag is false)
	 * @param emSeq the emission sequence
	 * @param gamma the gammas computed for the emission sequence
	 * @return ContextMatrix returns the emission statistics of the emission sequence
	 */
	protected abstract ContextMatrix computeGammasForEmissionParameters(EmissionSequence emSeq, Matrix gamma);
	
	
	
	/**
	 * Baum-Welch training algorithm (EM-algorithm with a decision criterion based on LogLikelihood)
	 * 
	 * @param emissionSequence The emission sequence to train
	 * @param logLikelihoodThreshold The threshold for the change in the LogLikelihood at which we stop the EM algorithm
	 * @throws EmptySampleException 
	 * @throws IllegalArgumentException 
	 */
	public void baumWelch(EmissionSequence emissionSequence, double logLikelihoodThreshold, boolean output) 
	throws IllegalArgumentException, EmptySampleException {
		Sample_2 emissionSequenceSet = new Sample_2(emissionSequence);
		// A single sequence is wrapped into a one-element sample so that only the sample version
		// holds the loop.
		baumWelch(emissionSequenceSet, logLikelihoodThreshold, output);
	}
	
	
	/**
	 * This is the sample version of the Baum-Welch algorithm. It performs a Baum-Welch likelihood function maximization. The algorithm stops iterating when the change in the likelihood is smaller than a given threshold.
	 * @param emissionSequences a sample of EmissionSequences
	 * @param logLikelihoodThreshold is a double which specifies the threshold, which, when the change in the likelihood is smaller than, terminates the algorithm.
	 * @param output prints information, e.g. about the number of iteration steps
	 */
	public void baumWelch(Sample_2 emissionSequences, double logLikelihoodThreshold, boolean output) {
		// Checked once here, after which single-sequence checks are off for the whole training
		// loop.
		checkSample(emissionSequences);
		emissionSequenceCheck = false;
		double currentLogLikelihood = Double.NEGATIVE_INFINITY;
		double previousLogLikelihood;
		// The loop stops once an iteration improves the log-likelihood by no more than the
		// threshold; the first difference is measured against negative infinity, so with a finite
		// likelihood at least two E-steps run.
		int steps = 0;
		do { // executes do-while loop at least once because currentLogLikelihood is set to NEGATIVE_INFINITY initially. 		
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogLikelihood = currentLogLikelihood;
			// The likelihood of the current parameters, computed in the E-step, is compared with
			// that of the previous parameters.
			currentLogLikelihood = reestimationContainer.getLogLikelihood();
			if (output) {
				System.out.println("LogLikelihood(" + steps + "): " + currentLogLikelihood + "\t\t Difference: " + (currentLogLikelihood - previousLogLikelihood));	
			}
			// All three parameter groups are re-estimated from the same E-step statistics.
			estimateStartParametersML(reestimationContainer.getGammasForStartParameters());
			estimateTransitionParametersML(reestimationContainer.getEpsilonsForTransitionParameters());
			estimateEmissionParametersML(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer.getGammasPerEmissionSequenceWithMixtures());
			steps++;
		} while (currentLogLikelihood - previousLogLikelihood > logLikelihoodThreshold);
		if (output) {
			// Reports the likelihood of the final parameters, which the loop itself never scored.
			System.out.println("LogLikelihood(" + steps + "): " + logLikelihood(emissionSequences));	
		}
		// Marks the model trained and records Baum-Welch as the method, so getIsTrainedWith
		// reports it.
		isTrained = true;
		trainingMethod = MAXIMUM_LIKELIHOOD_TRAINING;
		emissionSequenceCheck = true;
	}
	
	
	/**
	 * Baum-Welch training algorithm (performs a predefined number of iterations)
	 * 
	 * @param emissionSequence The emission sequence to train
	 * @param numberOfIterations The number of iterations to do
	 * @throws EmptySampleException 
	 * @throws IllegalArgumentException 
	 */
	public void baumWelch(EmissionSequence emissionSequence, int numberOfIterations, boolean output) 
	throws IllegalArgumentException, EmptySampleException {
		Sample_2 emissionSequenceSet = new Sample_2(emissionSequence);
		baumWelch(emissionSequenceSet, numberOfIterations, output);
	}
	
	/**
	 * This is the sample version of the Baum-Welch algorithm. It performs a predefined number of Baum-Welch iterations.
	 * @param emissionSequences a sample of EmissionSequences
	 * @param numberOfIterations the number of iterations to do
	 */
	public void baumWelch(Sample_2 emissionSequences, int numberOfIterations, boolean output) {
		checkSample(emissionSequences);
		emissionSequenceCheck = false;
		double previousLogLikelihood = Double.NEGATIVE_INFINITY;
		double currentLogLikelihood = Double.NEGATIVE_INFINITY;
		int steps = 0;
		// Runs exactly numberOfIterations updates; zero iterations leave the parameters unchanged
		// but still mark the model trained.
		while (steps < numberOfIterations) {		
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogLikelihood = currentLogLikelihood;
			currentLogLikelihood = reestimationContainer.getLogLikelihood();
			if (output) {
				System.out.println("LogLikelihood(" + steps + "): " + currentLogLikelihood + "\t\t Difference: " + (currentLogLikelihood - previousLogLikelihood));	
			}
			estimateStartParametersML(reestimationContainer.getGammasForStartParameters());
			estimateTransitionParametersML(reestimationContainer.getEpsilonsForTransitionParameters());
			estimateEmissionParametersML(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer.getGammasPerEmissionSequenceWithMixtures());
			steps++;
		} 
		if (output) {
			System.out.println("LogLikelihood(" + numberOfIterations + "): " + logLikelihood(emissionSequences));	
		}
		isTrained = true;
		trainingMethod = MAXIMUM_LIKELIHOOD_TRAINING;
		emissionSequenceCheck = true;
	}
	
	
	/**
	 * This function estimates the start parameters, i.e. the start state distribution, according to the Baum-Welch (EM) training. The resulting new parameters are rescaled to ensure consistency.
	 * @param gammasForStartParameters the summed gammas of the first position
	 */
	protected void estimateStartParametersML(Matrix gammasForStartParameters) {
		// When the start distribution is fixed, training leaves it unchanged.
		if (!setStartDistributionFix) {
			double[] gammas = gammasForStartParameters.getRow(0);
			double sumOfGammas = 0.0;
			for(int i = 0; i < numberOfStates; i++) { 
				// New start probabilities are the summed start-state posteriors divided by their
				// total; gammas (1.5, 0.5) give (0.75, 0.25).
				startDistribution.setElementAt(0, i, gammas[i]);
				sumOfGammas += gammas[i];
			}
			for(int i = 0; i < numberOfStates; i++) {
				startDistribution.setElementAt(0, i, startDistribution.getElementAt(0, i) / sumOfGammas);	
			}
		} 
	}
	
	
	/**
	 * This function estimates the start parameters, i.e. the start state distribution, according to the Maximum Posterior Training. The resulting new parameters are rescaled to ensure consistency.
	 * @param gammasForStartParameters the summed gammas of the first position
	 */
	protected void estimateStartParametersMAP(Matrix gammasForStartParameters) {
		if (!setStartDistributionFix) {
			double[] gammas = gammasForStartParameters.getRow(0);
			double sumOfGammas = 0.0;
			// Prior values act as pseudo-counts added before normalising; with gammas (3, 1) and
			// prior (1, 1) the result is (0.667, 0.333), and under the theta parameterization,
			// where each prior value is reduced by one, it is (0.75, 0.25).
			Matrix startPrior = prior.getStartPrior();
			for(int i = 0; i < numberOfStates; i++) {
				if (this.thetaParameterization == true) {
					startDistribution.setElementAt(0, i, gammas[i] + startPrior.getElementAt(0, i) - 1.0); 
					sumOfGammas += gammas[i] + startPrior.getElementAt(0, i) - 1.0; 
				} else {
					startDistribution.setElementAt(0, i, gammas[i] + startPrior.getElementAt(0, i)); 
					sumOfGammas += gammas[i] + startPrior.getElementAt(0, i);	
				}
			}
			for(int i = 0; i < numberOfStates; i++) {
				startDistribution.setElementAt(0, i, startDistribution.getElementAt(0, i) / sumOfGammas);	
			}
		}
	}
	
	
	/**
	 * This function estimates the transition parameters, i.e. the state transition matrices, according to the Baum-Welch training. The resulting new parameters are rescaled to ensure consistency.
	 * @param epsilonsForTransitionParameters the summed epsilon variables of each transition class
	 */
	protected void estimateTransitionParametersML(ContextMatrix[] epsilonsForTransitionParameters) {
		// Fixed transition classes are left unchanged.
		if (!setTransitionClassesFix) {
			for (int c = 0; c < numberOfTransitionClasses; c++) {
				int transitionMatrixOffset = 0;
				
				// Warm-up rows: epsilon row t holds transitions out of contexts of t+1 states into
				// the order-(t+1) row block.
				for(int t = 0; t < orderOfHiddenMarkovChain - 1; t++) {
					if (t > 0) {
						transitionMatrixOffset = contextRanges[t - 1] + 1;
					}
					
					int numberOfContexts = (int) Math.pow(numberOfStates, t + 1);
					
					for(int context = 0; context < numberOfContexts; context++) {
						double epsilonContextRowSum = 0.0;	
						for(int nextState = 0; nextState < numberOfStates; nextState++) {
							// Same index that epsilonFromPreComputedVariables writes: the next
							// state is the top digit over numberOfContexts contexts.
							int epsilonColumn = context + nextState * numberOfContexts;
							double epsilonColumnEntry = epsilonsForTransitionParameters[c].getElementAt(t, epsilonColumn);
							epsilonContextRowSum += epsilonColumnEntry;
							transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, epsilonColumnEntry);
						}
						// A context that was never visited has row sum zero; its row then stays
						// all zeros instead of being divided by zero.
						if (epsilonContextRowSum > 0) {
							for(int nextState = 0; nextState < numberOfStates; nextState++) {
								transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, transitionClasses[c].getElementAt(transitionMatrixOffset + context, nextState) / epsilonContextRowSum);
							}
						}
					}
				}
				
				transitionMatrixOffset = 0;
				if(orderOfHiddenMarkovChain > 1) {
					transitionMatrixOffset = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
				}
				
				int numberOfContexts = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);
				
				for(int context = 0; context < numberOfContexts; context++) {
					double epsilonContextRowSum = 0.0;	
					for(int nextState = 0; nextState < numberOfStates; nextState++) {
						int epsilonColumn = context + nextState * numberOfContexts;
						// All full-order transitions are read from row L-1 of the summed
						// statistics.
						double epsilonColumnEntry = epsilonsForTransitionParameters[c].getElementAt(orderOfHiddenMarkovChain - 1, epsilonColumn);
						epsilonContextRowSum += epsilonColumnEntry;
						transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, epsilonColumnEntry);
					}
					if (epsilonContextRowSum > 0) {
						for(int nextState = 0; nextState < numberOfStates; nextState++) {
							transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, transitionClasses[c].getElementAt(transitionMatrixOffset + context, nextState) / epsilonContextRowSum);
						}
					}
				}
			}
		}	
	}
	
	
	/**
	 * This function estimates the transition parameters, i.e. the state transition matrices, according to the Maximum Posterior Training. The resulting new parameters are rescaled to ensure consistency.
	 * @param epsilonsForTransitionParameters the summed epsilon variables of each transition class
	 */
	protected void estimateTransitionParametersMAP(ContextMatrix[] epsilonsForTransitionParameters) {
		if (!setTransitionClassesFix) {
			// The transition prior uses the same stacked row layout as the transition matrices.
			Matrix[] transitionPrior = prior.getTransitionPrior();
			for (int c = 0; c < numberOfTransitionClasses; c++) {
				int transitionMatrixOffset = 0;
				
				for(int t = 0; t < orderOfHiddenMarkovChain - 1; t++) {
					if (t > 0) {
						transitionMatrixOffset = contextRanges[t - 1] + 1;
					}
					
					int numberOfContexts = (int) Math.pow(numberOfStates, t + 1);
					
					for(int context = 0; context < numberOfContexts; context++) {
						double epsilonContextRowSum = 0.0;	
						for(int nextState = 0; nextState < numberOfStates; nextState++) {
							int epsilonColumn = context + nextState * numberOfContexts;
							double epsilonColumnEntry;
							// Under the theta parameterization the prior value minus one is added
							// as a pseudo-count, otherwise the prior value itself.
							if (this.thetaParameterization == true) {
								epsilonColumnEntry = epsilonsForTransitionParameters[c].getElementAt(t, epsilonColumn) + transitionPrior[c].getElementAt(transitionMatrixOffset + context, nextState) - 1.0;
							} else {
								epsilonColumnEntry = epsilonsForTransitionParameters[c].getElementAt(t, epsilonColumn) + transitionPrior[c].getElementAt(transitionMatrixOffset + context, nextState);
							}
							epsilonContextRowSum += epsilonColumnEntry;
							transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, epsilonColumnEntry);
						}
						// If the pseudo-counts make a row sum non-positive, the row keeps its raw
						// values without normalising.
						if (epsilonContextRowSum > 0) {
							for(int nextState = 0; nextState < numberOfStates; nextState++) {
								transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, transitionClasses[c].getElementAt(transitionMatrixOffset + context, nextState) / epsilonContextRowSum);
							}
						}
					}
				}
				
				transitionMatrixOffset = 0;
				if(orderOfHiddenMarkovChain > 1) {
					transitionMatrixOffset = contextRanges[orderOfHiddenMarkovChain - 2] + 1;
				}
				
				int numberOfContexts = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);					
				
				for(int context = 0; context < numberOfContexts; context++) {
					double epsilonContextRowSum = 0.0;	
					for(int nextState = 0; nextState < numberOfStates; nextState++) {
						int epsilonColumn = context + nextState * numberOfContexts;
						double epsilonColumnEntry;
						if (this.thetaParameterization == true) {
							epsilonColumnEntry = epsilonsForTransitionParameters[c].getElementAt(orderOfHiddenMarkovChain - 1, epsilonColumn) + transitionPrior[c].getElementAt(transitionMatrixOffset + context, nextState) - 1.0;
						} else {
							epsilonColumnEntry = epsilonsForTransitionParameters[c].getElementAt(orderOfHiddenMarkovChain - 1, epsilonColumn) + transitionPrior[c].getElementAt(transitionMatrixOffset + context, nextState);
						}
						epsilonContextRowSum += epsilonColumnEntry;
						transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, epsilonColumnEntry);
					}
					if (epsilonContextRowSum > 0) {
						for(int nextState = 0; nextState < numberOfStates; nextState++) {
							transitionClasses[c].setElementAt(transitionMatrixOffset + context, nextState, transitionClasses[c].getElementAt(transitionMatrixOffset + context, nextState) / epsilonContextRowSum);
						}
					}
				}
			}
		}
	}
	
	
	/** 
	 * This function delivers the concluding MAP estimate of the emission parameters.
	 * @param emissionSequences sample of emission sequences
	 * @param gammasForEmissionParameters the summed emission statistics (without mixtures)
	 * @param gammasPerEmissionSequence the respective gammas per emission sequence in the case of mixture training
	 */
	protected abstract void estimateEmissionParametersMAP(Sample_2 emissionSequences, ContextMatrix gammasForEmissionParameters, Matrix[] gammasPerEmissionSequence);
	
	
	/**
	 * This function delivers the concluding ML estimate of the emission parameters.
	 * @param emissionSequences sample of emission sequences
	 * @param gammasForEmissionParameters the summed emission statistics (without mixtures)
	 * @param gammasPerEmissionSequence the respective gammas per emission sequence in the case of mixture training
	 */
	protected abstract void estimateEmissionParametersML(Sample_2 emissionSequences, ContextMatrix gammasForEmissionParameters, Matrix[] gammasPerEmissionSequence);


	/**
	 * Maximum posterior training algorithm (EM-algorithm)
	 * 
	 * @param emissionSequence The EmissionSequence for which the underlying HMM (whose parameters are estimated) has emitted
	 * @param logAposterioriThreshold The change in the LogAposteriori at which we stop the EM algorithm
	 * @throws EmptySampleException 
	 * @throws IllegalArgumentException 
	 */
	public void mapTraining(EmissionSequence emissionSequence, double logAposterioriThreshold, boolean output) 
	throws IllegalArgumentException, EmptySampleException {
		Sample_2 emissionSequenceSet = new Sample_2(emissionSequence);
		mapTraining(emissionSequenceSet, logAposterioriThreshold, output);
	}
	
	
	/**
	 * This is the sample version of the mapTraining algorithm. It performs a Maximum A Posteriori training. The algorithm stops iterating when the change in the log aposteriori is smaller than a given threshold.
	 * @param emissionSequences a sample of EmissionSequences
	 * @param logAposterioriThreshold is a double which specifies the threshold, which, when the change in the log aposteriori is smaller than, terminates the algorithm.
	 */
	public void mapTraining(Sample_2 emissionSequences, double logAposterioriThreshold, boolean output) {
		// MAP training needs a prior; setPrior, or a loaded representation with a prior, turns
		// priorSpecified on.
		if (!priorSpecified) {
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		checkSample(emissionSequences);
		emissionSequenceCheck = false;
		
		double previousLogAposteriori;
		double currentLogAposteriori = Double.NEGATIVE_INFINITY;
		// Stops once the log posterior improves by no more than the threshold; as in baumWelch the
		// first difference is against negative infinity, so at least two E-steps run when the
		// first score is finite.
		int steps = 0;
		if (output) {
			double logLikelihood = logLikelihood(emissionSequences);				
			System.out.println("MAP-Training");
			System.out.println("----------------");
			System.out.println("\n---> LogLikelihood(" + 0 + "): " + logLikelihood);
		}
		do { // executes do-while loop at least once because currentLogAposteriori is set to NEGATIVE_INFINITY initially.		
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogAposteriori = currentLogAposteriori;
			// The score is the log prior of the current parameters plus their log-likelihood, both
			// evaluated before this step's update.
			currentLogAposteriori = getPriorValue() + reestimationContainer.getLogLikelihood();
			if (output) {
				System.out.println("LogAposteriori(" + steps + "): " + currentLogAposteriori + "\t\t Difference: " + (currentLogAposteriori - previousLogAposteriori));
			}
			// Each MAP estimate adds the prior pseudo-counts to the same statistics that
			// Baum-Welch uses.
			estimateStartParametersMAP(reestimationContainer.getGammasForStartParameters());
			estimateTransitionParametersMAP(reestimationContainer.getEpsilonsForTransitionParameters());
			estimateEmissionParametersMAP(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer.getGammasPerEmissionSequenceWithMixtures());
			steps++;
		} while (currentLogAposteriori - previousLogAposteriori > logAposterioriThreshold);
		if (output) {
			double logLikelihood = logLikelihood(emissionSequences);
			System.out.println("LogAposteriori(" + steps + "): " + (getPriorValue() + logLikelihood));
			System.out.println("\n---> LogLikelihood(" + steps + "): " + logLikelihood);
		}
		isTrained = true;
		trainingMethod = MAXIMUM_APOSTERIORI_TRAINING;
		emissionSequenceCheck = true;	
	}
	
	
	/**
	 * Maximum posterior training algorithm (EM-algorithm with a predefined number of iterations).
	 * 
	 * @param emissionSequence The EmissionSequence for which the underlying HMM (whose parameters are estimated) has emitted
	 * @param numberOfIterations The number of iterations to do
	 * @throws EmptySampleException 
	 * @throws IllegalArgumentException 
	 */
	public void mapTraining(EmissionSequence emissionSequence, int numberOfIterations, boolean output) 
	throws IllegalArgumentException, EmptySampleException {
		Sample_2 emissionSequenceSet = new Sample_2(emissionSequence);
		mapTraining(emissionSequenceSet, numberOfIterations, output);
	}
	
	
	/**
	 * This is the sample version of the mapTraining algorithm. It performs a predefined number of Maximum A Posteriori training iterations.
	 * @param emissionSequences a sample of EmissionSequences
	 * @param numberOfIterations the number of iterations to do
	 */
	public void mapTraining(Sample_2 emissionSequences, int numberOfIterations, boolean output) {
		if (!priorSpecified) {
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		checkSample(emissionSequences);
		emissionSequenceCheck = false;		
		double previousLogAposteriori = Double.NEGATIVE_INFINITY;
		double currentLogAposteriori = Double.NEGATIVE_INFINITY;
		if (output) {
			double logLikelihood = logLikelihood(emissionSequences);
			System.out.println("MAP-Training");
			System.out.println("----------------");
			System.out.println("\n---> LogLikelihood(" + 0 + "): " + logLikelihood);
		}				
		int steps = 0;
		// Exactly numberOfIterations MAP updates run, with the score printed only when output is
		// on.
		while (steps < numberOfIterations) {		
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogAposteriori = currentLogAposteriori;
			currentLogAposteriori = getPriorValue() + reestimationContainer.getLogLikelihood();
			if (output) {
				System.out.println("LogAposteriori(" + steps + "): " + currentLogAposteriori + "\t\t Difference: " + (currentLogAposteriori - previousLogAposteriori));
			}
			estimateStartParametersMAP(reestimationContainer.getGammasForStartParameters());
			estimateTransitionParametersMAP(reestimationContainer.getEpsilonsForTransitionParameters());
			estimateEmissionParametersMAP(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer.getGammasPerEmissionSequenceWithMixtures());
			steps++;
		} 
		if (output) {
			double logLikelihood = logLikelihood(emissionSequences);
			System.out.println("LogAposteriori(" + numberOfIterations + "): " + (getPriorValue() + logLikelihood));	
			System.out.println("\n---> LogLikelihood(" + numberOfIterations + "): " + logLikelihood);
		}
		isTrained = true;
		trainingMethod = MAXIMUM_APOSTERIORI_TRAINING;
		emissionSequenceCheck = true;	
	}
	
	
	/**
	 * Returns the value which is proportional to the posterori in the case of Bayesian MAP estimation
	 * 
	 * @return The value which is proportional to the posterori in the case of Bayesian MAP estimation
	 */
	public double getPriorValue() {
		if (!priorSpecified) {
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		double priorValue = 0.0;
		// The row count of class 0 serves for every class, since all transition matrices share the
		// stacked layout.
		int numberOfContexts =	transitionClasses[0].getNumberOfRows();
		Matrix startPrior = prior.getStartPrior();
		Matrix[] transitionPrior = prior.getTransitionPrior();
		ContextMatrix emissionPrior = prior.getEmissionPrior();
		for (int i = 0; i < numberOfStates; i++) {
			if (this.thetaParameterization) {
				// Each term is a prior weight times the log of the parameter; a zero parameter
				// with a positive weight gives negative infinity.
				priorValue += (startPrior.getElementAt(0, i) - 1.0) * Math.log(startDistribution.getElementAt(0, i)); 
			} else {
				priorValue += startPrior.getElementAt(0, i) * Math.log(startDistribution.getElementAt(0, i));
			}
		}
		for (int i = 0; i < numberOfTransitionClasses; i++) {
			for (int context = 0; context < numberOfContexts; context++) {
				for (int nextState = 0; nextState < numberOfStates; nextState++) {
					if (this.thetaParameterization) {
						priorValue += (transitionPrior[i].getElementAt(context, nextState) - 1.0) * Math.log(transitionClasses[i].getElementAt(context, nextState));
					} else {
						priorValue += transitionPrior[i].getElementAt(context, nextState) * Math.log(transitionClasses[i].getElementAt(context, nextState));
					}
				}
			}
		}
		// The emission part of the prior value comes from the subclass.
		priorValue += getEmissionPriorValue(emissionPrior);
		return priorValue;
	}
	
	
	/**
	 * Returns the emission relative part of the prior (in the case of not mixture parameters)
	 * 
	 * @param emissionPrior The given emission prior
	 * @return The emission relative part of the prior
	 */
	protected abstract double getEmissionPriorValue(ContextMatrix emissionPrior);
	
	
	/**
	 * Some basic functions for viterbi training are packed into this one
	 * 
	 * @param emissionSequences The emission sequences of the HMM to train
	 * @throws WrongSequenceTypeException 
	 * @throws WrongAlphabetException 
	 * @return The containerForViterbiTrainingBasics of the current viterbi training step
	 */
	protected ContainerForViterbiTrainingBasics viterbiTrainingBasics(Sample_2 emissionSequences)
	throws WrongAlphabetException, WrongSequenceTypeException {
		int M = emissionSequences.getNumberOfElements();
		ContainerForViterbiTrainingBasics viterbiTrainingContainer = new ContainerForViterbiTrainingBasics(numberOfStates, transitionClasses[0].getNumberOfRows(), orderOfHiddenMarkovChain, M, numberOfTransitionClasses);
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			// The Viterbi paths of the current parameters supply hard counts in place of posterior
			// expectations.
			StateSequence viterbiPath = viterbi(emSeq);
			// Only the first state of each path is counted for the start distribution.
			viterbiTrainingContainer.addStartCount(viterbiPath.getInternalSymbolAt(0));
			viterbiTrainingContainer.addTransitionCounts(viterbiPath, emSeq);
			// Paths are kept by sequence index so that emission estimation and the complete-data
			// score can pair them with their sequences.
			viterbiTrainingContainer.addViterbiPath(m, viterbiPath);
		}	
		return viterbiTrainingContainer;
	}
	
	
	/**
	 * Viterbi training algorithm (decision criterion based on CompleteDataLogLikelihood)
	 * 
	 * @param emissionSequence The emission sequence of the HMM to train
	 * @param completeDataLikelihoodThreshold The threshold for the CompleteDataLogLikelihood, if the CompleteDataLogLikelihood in one step increases less then completeDataLogLikelihoodThreshold, the viterbi training stops
	 * @throws WrongSequenceTypeException 
	 * @throws EmptySampleException 
	 * @throws IllegalArgumentException 
	 * @throws WrongAlphabetException 
	 */
	public void viterbiTraining(EmissionSequence emissionSequence, double completeDataLikelihoodThreshold, boolean output) 
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		Sample_2 emissionSequenceSet = new Sample_2(emissionSequence);
		viterbiTraining(emissionSequenceSet, completeDataLikelihoodThreshold, output);
	}
	
	
	/**
	 * A sample version of the function viterbiTraining, which calculates the most probable state paths by computing their likelihoods using the Viterbi algorithm.
	 * @param emissionSequences sample of EmissionSequence
	 * @param completeDataLogLikelihoodThreshold Plays the role of a convergence threshold, i.e. it terminates the algorithm when the increment of the completeDataLogLikelihood is lower than the given threshold
	 * @param output boolean which turns on/off whether the algorithm displays objective function values, or not.
	 */
	public void viterbiTraining(Sample_2 emissionSequences, double completeDataLogLikelihoodThreshold, boolean output) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		checkSample(emissionSequences);
		emissionSequenceCheck = false;
		
		double previousCompleteDataLogLikelihood;
		double currentCompleteDataLogLikelihood = Double.NEGATIVE_INFINITY;
		ContainerForViterbiTrainingBasics viterbiTrainingContainer = null;
		// Stops once the complete-data log-likelihood of the Viterbi paths improves by no more
		// than the threshold; the first difference is against negative infinity.
		int steps = 0;
		if (output) {
			double logLikelihood = logLikelihood(emissionSequences);
			System.out.println("Viterbi-Training");
			System.out.println("----------------");
			System.out.println("\n---> LogLikelihood(" + 0 + "): " + logLikelihood);
		}			
		do { // executes do-while loop at least once because currentCompleteDataLogLikelihood is set to NEGATIVE_INFINITY initially.			
			viterbiTrainingContainer = viterbiTrainingBasics(emissionSequences);
			previousCompleteDataLogLikelihood = currentCompleteDataLogLikelihood;
			// The Viterbi paths are scored under the parameters that produced them, before the
			// update below.
			currentCompleteDataLogLikelihood = completeDataLogLikelihood(emissionSequences, viterbiTrainingContainer.getViterbiPaths());
			if (output) {
				System.out.println("CompleteDataLogLikelihood(" + steps + "):\t" + currentCompleteDataLogLikelihood + "\t\tDifference:\t" + (currentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood));
			}
			estimateStartParametersVT(viterbiTrainingContainer.getStartCounts());
			estimateTransitionParametersVT(viterbiTrainingContainer.getTransitionCounts());
			// Emission parameters are re-estimated from the sequences and their Viterbi paths by
			// the subclass.
			estimateEmissionParametersVT(emissionSequences, viterbiTrainingContainer.getViterbiPaths());
			steps++;
		} while (currentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood > completeDataLogLikelihoodThreshold);
		if (output) {
			System.out.println("CompleteDataLogLikelihood(" + steps + "):\t" + currentCompleteDataLogLikelihood + "\t\tDifference:\t" + (currentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood));
			double logLikelihood = logLikelihood(emissionSequences);
			System.out.println("---> LogLikelihood("+steps+"): " + logLikelihood);
		}
		isTrained = true;	
		trainingMethod = VITERBI_TRAINING;
		emissionSequenceCheck = true;
	}
	
	
	/**
	 * Viterbi training algorithm (performs a predefined number of iterations)
	 * 
	 * @param emissionSequence The emission sequence of the HMM to train
	 * @param numberOfIterations The number of iterations viterbi training should run
	 * @throws WrongSequenceTypeException 
	 * @throws EmptySampleException 
	 * @throws IllegalArgumentException 
	 * @throws WrongAlphabetException 
	 */
	public void viterbiTraining(Sequence emissionSequence, int numberOfIterations, boolean output) 
	throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		Sample_2 emissionSequenceSet = new Sample_2(emissionSequence);
		viterbiTraining(emissionSequenceSet, numberOfIterations, output);
	}
	
	
	/**
	 * A sample version of the function viterbiTraining, which calculates the most probable state paths by computing their likelihoods using the Viterbi algorithm.
	 * @param emissionSequences sample of EmissionSequence
	 * @param numberOfIterations number of iterations for viterbi training
	 * @param output boolean which turns on/off whether the algorithm displays objective function values, or not.
	 */
	public void viterbiTraining(Sample_2 emissionSequences, int numberOfIterations, boolean output) 
	throws WrongAlphabetException, WrongSequenceTypeException {
		checkSample(emissionSequences);
		emissionSequenceCheck = false;
		double previousCompleteDataLogLikelihood = Double.NEGATIVE_INFINITY;
		double currentCompleteDataLogLikelihood = Double.NEGATIVE_INFINITY;
		if (output) {
			double logLikelihood = logLikelihood(emissionSequences);
			System.out.println("Viterbi-Training");
			System.out.println("----------------");
			System.out.println("\n---> LogLikelihood(" + 0 + "): " + logLikelihood);
		}					
		int steps = 0;
		// Exactly numberOfIterations Viterbi updates run.
		while (steps < numberOfIterations) {						
			ContainerForViterbiTrainingBasics viterbiTrainingContainer = viterbiTrainingBasics(emissionSequences);
			previousCompleteDataLogLikelihood = currentCompleteDataLogLikelihood;
			currentCompleteDataLogLikelihood = completeDataLogLikelihood(emissionSequences, viterbiTrainingContainer.getViterbiPaths());
			if (output) {
				System.out.println("CompleteDataLogLikelihood(" + steps + "):\t" + currentCompleteDataLogLikelihood + "\t\tDifference:\t" + (currentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood));
			}
			estimateStartParametersVT(viterbiTrainingContainer.getStartCounts());
			estimateTransitionParametersVT(viterbiTrainingContainer.getTransitionCounts());
			estimateEmissionParametersVT(emissionSequences, viterbiTrainingContainer.getViterbiPaths());
			steps++;
		} 
		if (output) {
			System.out.println("CompleteDataLogLikelihood(" + numberOfIterations + "):\t" + currentCompleteDataLogLikelihood + "\t\tDifference:\t" + (currentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood));
			double logLikelihood = logLikelihood(emissionSequences);
			System.out.println("---> LogLikelihood("+numberOfIterations+"): " + logLikelihood);
		}
		isTrained = true;	
		trainingMethod = VITERBI_TRAINING;
		emissionSequenceCheck = true;
	}
	
	
	/**
	 * This function estimates the start parameters, i.e. the start state distribution, according to the Viterbi training. The resulting new parameters are rescaled to ensure consistency.
	 * @param startCounts the counts of the start states of the Viterbi paths
	 */
	protected void estimateStartParametersVT(Matrix startCounts) {
		if (setStartDistributionFix) return;
		double rowSum = 0.0;
		for (int i = 0; i < numberOfStates; i++) {
			// Start probabilities become the relative frequencies of first states; counts (2, 1)
			// give (0.667, 0.333).
			double count = startCounts.getElementAt(0, i);
			startDistribution.setElementAt(0, i, count);
			rowSum += count;
		}
		for(int i = 0; i < numberOfStates; i++) { 
			startDistribution.setElementAt(0, i, startDistribution.getElementAt(0, i) / rowSum);
		}
	}
	
	
	/**
	 * This function estimates the state transition parameters according to the sequence wise state transition counts obtained from the most probable state paths.
	 */
	protected void estimateTransitionParametersVT(Matrix[] transitionCounts) {
		if (setTransitionClassesFix) return;
		// All rows of every order are processed the same way, because the counts use the same row
		// and column layout as the transition matrices.
		int rows = transitionClasses[0].getNumberOfRows();
		int columns = transitionClasses[0].getNumberOfColumns();
		for (int i = 0; i < numberOfTransitionClasses; i++) {
			for (int r = 0; r < rows; r++) {
				double rowSum = 0.0;
				for (int c = 0; c < columns; c++) {
					double count = transitionCounts[i].getElementAt(r, c);
					transitionClasses[i].setElementAt(r, c, count);
					rowSum += count;
				}
				// Rows without any counts stay all zeros.
				if (rowSum > 0) {
					for (int c = 0; c < columns; c++) {
						transitionClasses[i].setElementAt(r, c, transitionClasses[i].getElementAt(r, c) / rowSum);
					}
				}
			}
		}
	}
	
	
	/** 
	 * This function delivers the concluding estimate of the emission parameters from the Viterbi paths.
	 * @param emissionSequences sample of emission sequences
	 * @param viterbiPaths the most probable state paths of the emission sequences
	 */
	protected abstract void estimateEmissionParametersVT(Sample_2 emissionSequences, StateSequence[] viterbiPaths);
	
	
	
	
	// -----------------------------------------------------------------------
	// ---------------------XML Model Representation Functions----------------
	// -----------------------------------------------------------------------
	
	/**
	 * Extensions to this class must implement this method in an overriding way such that it contains
	 * all information necessary for a complete reconstruction of the extending class.
	 * @return a StringBuffer which contains all the informationen which has to be converted into an xml representation specific for the extending class.  
	 */	
	protected abstract StringBuffer extensionsToXML();	
	
	
	/**
	 * Extensions to this class must implement this method in an overriding way to convert all informationen which is necessary for a complete reconstruction
	 * of the extending class from a xml format representation specific for the extending class into the respective primitive format.  
	 * @param representation a StringBuffer which contains all the informationen which has to be converted into an xml representation specific for the extending class.
	 */	
	protected abstract void extensionsFromXML(StringBuffer representation) throws NonParsableException;
	
	
	/**
	 * writes a complete Hidden Markov Model xml representation into a textFile
	 * @see Storable
	 * @param fileName name of the file in which the Hidden Markov Model is saved
	 */
	public void saveToFile(String fileName) {
		FileWriter fileWriter;
		try {
			// A failure to create the file is reported on standard output, and the method returns
			// without throwing.
			fileWriter = new FileWriter(fileName);
		} catch (IOException i) {
			System.out.println("Unable to create the file: " + fileName);
			return;
		}
		
		try {
			// The complete XML, including the subclass part, is written in one call.
			fileWriter.write(toXML().toString());
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			System.out.println("Unable to save the Hidden Markov Model to the file: " + fileName);
		}
	}
	
		
	/**
	 * This function loads a StringBuffer from a given file
	 * Determining the class to be instantiated happens before, therefore no class type is given here.
	 */
	public static StringBuffer loadFromFile(String fileName) {
		BufferedReader in = null;
		
		try {
			in = new BufferedReader(new FileReader(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return new StringBuffer();
		}
		
		StringBuffer buffer = new StringBuffer();
		String line;
		try {
			// Lines are appended without separators, so line breaks in the file do not reach the
			// parser.
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			in.close();
		} catch (IOException e) {	
			e.printStackTrace();
		}
		return buffer;
	}
	
	
	/**
	 * Extensions to this class must implement this method in an overriding way to provide an identifier String which enables this class to distinguish between its extensions during the conversion to xml format.
	 * @return a String which identifies the xml representation of an extension of this class.
	 */
	protected abstract String getModelIdentifier();
	
	
	/**
	 * This function at first extracts the information describing the actual model from the representation. Thereafter it passes the extracted (model specific data)
	 * for further specification to the abstract method extensionsFromXML, which must be implemented by an extending model class.
	 * @see Storable
	 * @throws NonParsableException is thrown if the respectively extracted information does not fit the requested form.
	 */
	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		// Only the block inside this subclass's identifier tag is read, so a representation saved
		// under another identifier is rejected.
		StringBuffer hmm = XMLParser.extractForTag(representation, this.getModelIdentifier());
		if (hmm == null) {
			throw new NonParsableException("Cannot load an HMM of type '" + getModelIdentifier() + "'. from the file '" + representation.toString() + "'.");
		}
		this.mixtureFlag = XMLParser.extractBooleanForTag(hmm,"Mixtures");
		this.orderOfHiddenMarkovChain = XMLParser.extractIntForTag(hmm,"OrderOfHiddenMarkovChain");
		this.stateAlphabetContainer = new AlphabetContainer(XMLParser.extractStorableForTag(hmm, "States").toXML());
		// numberOfStates is not stored; it is derived from the state alphabet.
		this.numberOfStates = (int) stateAlphabetContainer.getAlphabetLengthAt(0);
		this.alphabets = new AlphabetContainer(XMLParser.extractStorableForTag(hmm, "Emissions").toXML());
		// The possible length is taken from the emission alphabet restored just above.
		this.length = alphabets.getPossibleLength();
		this.startDistribution = new Matrix(XMLParser.extractDouble2ArrayForTag(hmm, "StartDistribution"));
		this.numberOfTransitionClasses = XMLParser.extractIntForTag(hmm,"NumberOfTransitionClasses");
		this.transitionClasses = new Matrix[this.numberOfTransitionClasses];
	
		// Transition classes are stored under TransitionClass0, TransitionClass1, and so on, so
		// their count has to be read first.
		for (int i = 0; i < this.numberOfTransitionClasses; i ++) {
			this.transitionClasses[i] = new Matrix(XMLParser.extractDouble2ArrayForTag(hmm,"TransitionClass" + i));
		}
		this.isTrained = XMLParser.extractBooleanForTag(hmm,"IsTrained");
		this.trainingMethod = XMLParser.extractIntForTag(hmm,"TrainingMethod");	
		
		this.trainingThreshold = XMLParser.extractDoubleForTag(hmm,"TrainingThreshold");
		this.trainingRestarts = XMLParser.extractIntForTag(hmm,"TrainingRestarts");
		this.outputTrainingInformation = XMLParser.extractBooleanForTag(hmm,"OutputTrainingInformation");
		this.priorSpecified = XMLParser.extractBooleanForTag(hmm,"PriorSpecified");
		// The prior is rebuilt from the same block only when the flag says one was saved.
		if (this.priorSpecified) {
			this.prior = new ContainerForHMMPrior(hmm);
		} else {
			this.prior = null;
		}
		// Subclass data are parsed last, after all shared fields are in place.
		this.extensionsFromXML(hmm);
	}
	
	
	/**
	 * Returns the XML representation of the HMM.
	 * @see Storable
	 */
	public StringBuffer toXML() {
		// Tags are written in the order fromXML reads them.
		StringBuffer hmm = new StringBuffer(5000);
		XMLParser.appendBooleanWithTags(hmm,this.mixtureFlag,"Mixtures");
		XMLParser.appendIntWithTags(hmm,this.orderOfHiddenMarkovChain,"OrderOfHiddenMarkovChain");
		XMLParser.appendStorableWithTags(hmm,this.stateAlphabetContainer,"States");
		XMLParser.appendStorableWithTags(hmm,this.alphabets,"Emissions");
		XMLParser.appendDouble2ArrayWithTags(hmm, this.startDistribution.getMatrix(), "StartDistribution");
		XMLParser.appendIntWithTags(hmm,this.numberOfTransitionClasses,"NumberOfTransitionClasses");
		// One tag per transition class, numbered from 0, matching the names fromXML builds.
		for (int i = 0; i < this.numberOfTransitionClasses; i ++) {
			XMLParser.appendDouble2ArrayWithTags(hmm, this.transitionClasses[i].getMatrix(), "TransitionClass" + i);
		}
		XMLParser.appendBooleanWithTags(hmm,this.isTrained,"IsTrained");
		XMLParser.appendIntWithTags(hmm,this.trainingMethod,"TrainingMethod");
		
		XMLParser.appendDoubleWithTags(hmm,this.trainingThreshold,"TrainingThreshold");
		XMLParser.appendIntWithTags(hmm,this.trainingRestarts,"TrainingRestarts");
		XMLParser.appendBooleanWithTags(hmm,this.outputTrainingInformation,"OutputTrainingInformation");
		XMLParser.appendBooleanWithTags(hmm,this.priorSpecified,"PriorSpecified");
		// The prior's XML is appended only when a prior is set, matching the flag fromXML reads.
		if (this.priorSpecified) {
			hmm.append(prior.toXML());
		}
		hmm.append(extensionsToXML());
		// Wraps everything in the identifier tag that fromXML looks for.
		XMLParser.addTags(hmm,this.getModelIdentifier());
		return hmm;
	}
	
	
	/**
	 * This function returns the name of the method which was used to train the underlying HMM.
	 * @return String containing the name of the training procedure, or null if the HMM is not trained.
	 */
	public String getIsTrainedWith() {
		if (isTrained) {
			// trainingMethod indexes the name table, so it must lie between 0 and 3.
			return trainingAlgorithms[trainingMethod];
		} else {
			return null;
		}
	}
	
	
	/**
	 * This function sets the specified training method, whose indexes are given by the public static final int variables MAXIMUM_LIKELIHOOD_TRAINING, MAXIMUM_APOSTERIORI_TRAINING, VITERBI_TRAINING and PARSIMONIOUS_MAXIMUM_APOSTERIORI_TRAINING. 
	 * The chosen training method determines which method is used in the training functions.
	 * @param trainingMethod
	 */
	public void setTrainingMethod(int trainingMethod) {
		// Accepts indices 0 to 3, the range of trainingAlgorithms.
		if ((trainingMethod >= 0) && (trainingMethod < trainingAlgorithms.length)) {
			this.trainingMethod = trainingMethod;	
		} else {
			throw new RuntimeException("Error: The given training method is not supported.");
		}
	}
	
	
	/**
	 * This function returns the training method which is designated as default training for this model.
	 * @return the name of the respectively chosen training method.
	 */
	public String getTrainingMethod() {
		return trainingAlgorithms[trainingMethod];
	}
	
	
	/**
	 * This function is called to specify and set a prior distribution for Bayesian (MAP) training 
	 * @param prior contains the priors for start distribution, emission parameters, and transition matrices
	 */
	public void setPrior(ContainerForHMMPrior prior) {
		// After this call MAP training and getPriorValue no longer throw for a missing prior.
		this.prior = prior.clone();
		this.priorSpecified = true;
	}
	
	
	/**
	 * This function forces the methods with training functionalities to print on standard out what they are doing
	 * Setting output on turns a detailed training report for the user on
	 */
	public void setOutput(boolean outputTrainingInformation) {
		this.outputTrainingInformation = outputTrainingInformation;
	}		
	
	public boolean getOutput() {
		return this.outputTrainingInformation;
	}	
	
	/**
	 * This function sets the thresholod for the training functions.
	 * When a training procedure improves the current training score by a value less than the
	 * threshold that procedure is terminated.
	 */
	public void setTrainingThreshold(double trainingThreshold) {
		// Zero is accepted; only negative values throw.
		if (trainingThreshold >= 0) {
			this.trainingThreshold = trainingThreshold;
		} else {
			throw new RuntimeException("Error: Training threshold must be greater than zero, but the given threshold is " + trainingThreshold);
		}
	}
	
	
	/**
	 * This function returns the threshold for the training functions.
	 * When a training procedure improves the current training score by a value less than the
	 * threshold that procedure is terminated.
	 */
	public double getTrainingThreshold() {
		return this.trainingThreshold;
	}
		
	
	/**
	 * This function checks whether the given sample of emission sequences is valid for further calculations with the respective HMM.
	 * @throws RuntimeException which is thrown when the given emission sequences do not match the HMM, e.g. when the respective alphabets are not consistent. 
	 * @param emissionSequences sample of emission sequences
	 */
	protected void checkSample(Sample_2 emissionSequences) {
		// The sample's emission alphabet must be consistent with the model's before any element is
		// inspected.
		if (!alphabets.checkConsistency(emissionSequences.getAlphabetContainer())) {
			throw new RuntimeException("Error: The emission alphabet container of the HMM is not equal to the alphabet container of the given emission sequences!");
		}
		int numberOfSequences = emissionSequences.getNumberOfElements();
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int i = 0; i < numberOfSequences; i++) {
			Sequence seq = seqIterator.next();
			if (!(seq instanceof EmissionSequence)) {
				throw new RuntimeException("Error: Emission sequence '" + i + "' is not of type 'EmissionSequence'!");
			}
			// For homogeneous sequences only the class reported at position 0 is range-checked.
			if (seq instanceof EmissionSequenceHomogeneous) {
				EmissionSequenceHomogeneous homoEmSeq = (EmissionSequenceHomogeneous) seq;
				if ((homoEmSeq.getTransitionClass(0) < 0) || (homoEmSeq.getTransitionClass(0) >= numberOfTransitionClasses)) {
					throw new RuntimeException("Error: Transition class '" + homoEmSeq.getTransitionClass(0) + "' of emission sequence '" + i + "' is not available in the HMM!");
				}
			} else {
				// Every other EmissionSequence is cast to the inhomogeneous type, and its
				// transition class sequence must use the model's transition class alphabet.
				EmissionSequenceInhomogeneous inhomoEmSeq = (EmissionSequenceInhomogeneous) seq;
				if (!transitionClassAlphabetContainer.checkConsistency(inhomoEmSeq.transitionClassSequence.getAlphabetContainer())) {
					throw new RuntimeException("Error: The transition class alphabet container of the HMM is not equal to the alphabet container of the given transition class sequence of emission sequence '" + i + "'!");
				}
			}
		}
	}
	
	
	/**
	 * This function checks whether the given emission sequence is valid for further calculations with the respective HMM.
	 * @throws RuntimeException which is thrown when the given emission sequence does not match the HMM, e.g. when the respective alphabets are not consistent. 
	 * @param emissionSequence
	 */
	protected void checkEmissionSequence(EmissionSequence emissionSequence) {
		// Same rules as checkSample, applied to a single sequence.
		if (!alphabets.checkConsistency(emissionSequence.getAlphabetContainer())) {
			throw new RuntimeException("Error: The emission alphabet container of the HMM is not equal to the alphabet container of the given emission sequence!");
		}
		if (emissionSequence instanceof EmissionSequenceHomogeneous) {
			EmissionSequenceHomogeneous homoEmSeq = (EmissionSequenceHomogeneous) emissionSequence;
			if ((homoEmSeq.getTransitionClass(0) < 0) || (homoEmSeq.getTransitionClass(0) >= numberOfTransitionClasses)) {
				throw new RuntimeException("Error: Transition class '" + homoEmSeq.getTransitionClass(0) + " for the given emission sequence is not available in the HMM!");
			}
		} else {
			EmissionSequenceInhomogeneous inhomoEmSeq = (EmissionSequenceInhomogeneous) emissionSequence;
			if (!transitionClassAlphabetContainer.checkConsistency(inhomoEmSeq.transitionClassSequence.getAlphabetContainer())) {
				throw new RuntimeException("Error: The transition class alphabet container of the HMM is not equal to the alphabet container of the given transition class sequence of the given emission sequence.");
			}
		}
	}
	
	
	/**
	 * This function checks whether the given state sequence is valid for further calculations with the respective HMM.
	 * @throws RuntimeException which is thrown when the given state sequence does not match the HMM, e.g. when the respective alphabets are not consistent. 
	 */
	protected void checkStateSequence(StateSequence stateSequence) {
		if (!stateAlphabetContainer.checkConsistency(stateSequence.getAlphabetContainer())) {
			throw new RuntimeException("Error: The state alphabet container of the HMM is not equal to the alphabet container of the given state sequence!");
		}
	}
	
	
	/**
	 * This function checks whether the given emission sequence and corresponding state sequence do have identical lengths.
	 * @throws RuntimeException which is thrown if the given emission sequence and corresponding state sequence do not have identical lengths. 
	 */
	protected void checkForEqualLength(EmissionSequence emissionSequence, StateSequence stateSequence) {
		if (emissionSequence.length() != stateSequence.getLength()) {
			throw new RuntimeException("Error: The given emission sequence and the given state sequence do not have identical lengths!");
		}
	}
	
	
	/**
	 * This function checks whether a given sample of emission sequences and a given field of corresponding state sequence do have identical lengths.
	 * The indexability of the field of state sequences must refer to the indexability of the given emission sequence sample.
	 * @throws RuntimeException which is thrown if the given emission sequence and corresponding state sequence do not have identical lengths. 
	 */
	protected void checkForEqualLengths(Sample_2 emissionSequences, StateSequence[] stateSequences) {
		int numberOfEmissionSequences = emissionSequences.getNumberOfElements();
		int numberOfStateSequences = stateSequences.length;
		// The counts must match before any pair is compared.
		if (numberOfEmissionSequences != numberOfStateSequences) {
			throw new RuntimeException("Error: The given sample of emission sequences and the given sample of state sequences do not contain the identical number of elements!");
		}
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		for (int i = 0; i < numberOfEmissionSequences; i++) {
			Sequence seq = seqIterator.next();
			// Sequence i of the sample is paired with state sequence i.
			if (seq.length() != stateSequences[i].getLength()) {
				throw new RuntimeException("Error: The given emission sequence and the given state sequence do not have identical lengths!");
			}
		}
	}
	
	
	/**
	 * This function checks whether the given sequence of transition classes is valid for further calculations with the respective HMM.
	 * @throws RuntimeException which is thrown when the given sequence does not match the HMM's transition class alphabet. 
	 */
	protected void checkTransitionClassSequence(ByteSequence transitionClassSequence) {
		if (!transitionClassAlphabetContainer.checkConsistency(transitionClassSequence.getAlphabetContainer())) {
			throw new RuntimeException("Error: The transition class sequence " + transitionClassSequence + " is not consistent.");
		}
	}
	
	
	/**
	 * This function sets the transition parameters to the given values
	 * @param transitionClasses field of transition state matrices
	 */
	public void setTransitionClasses(Matrix[] transitionClasses) {
		int numberOfTransitionClasses = transitionClasses.length;
		
		// The number of classes cannot be changed through this setter.
		if(numberOfTransitionClasses != this.numberOfTransitionClasses) {
			throw new RuntimeException("Error: There are " + this.numberOfTransitionClasses + " transition classes required, but given are " + numberOfTransitionClasses + ".");
		}
		
		// Throws Exceptions if the transition matrix is not set correctly
		for(int l = 0; l < this.numberOfTransitionClasses; l++) {
			// if too many or few columns are in the transition matrix
			if(transitionClasses[l].getNumberOfColumns() != this.transitionClasses[l].getNumberOfColumns()) {
				throw new RuntimeException("Error: There are " + this.transitionClasses[l].getNumberOfColumns() + " columns required in transition class " + l + ", but given are " + transitionClasses[l].getNumberOfColumns() + ".");
			}
			
			// if too many or few rows are in the transition matrix
			if(transitionClasses[l].getNumberOfRows() != this.transitionClasses[l].getNumberOfRows()) {
				throw new RuntimeException("Error: There are " + this.transitionClasses[l].getNumberOfRows() + " rows required in transition class " + l + ", but given are " + transitionClasses[l].getNumberOfRows() + ".");
			}
			
			// If the transition matrix is not stochastic
			if(!transitionClasses[l].isStochastic()) {
				throw new RuntimeException("Error: The transition class " + l + " is not a stochastic matrix.");
			}
		}
		
		for(int l = 0; l < this.numberOfTransitionClasses; l++) {
			// Assignment starts only after every matrix has passed validation, so a failing call
			// leaves the old parameters in place.
			this.transitionClasses[l] = transitionClasses[l].clone();
		}
		
	}
	
	
	/**
	 * This function returns the transitionClasses
	 * @return transition class parameters
	 */
	public Matrix[] getTransitionClasses() {
		Matrix[] res = new Matrix[numberOfTransitionClasses];
		for(int l = 0; l < numberOfTransitionClasses; l++) {
			res[l] = transitionClasses[l].clone();
		}
		return res;
	}
	
	
	/**
	 * This function returns the start distribution
	 * @return start distribution vector
	 */
	public Matrix getStartDistribution() {
		return startDistribution.clone();
	}
	
	
	/**
	 * Checks whether the underlying HMM has a discrete emission distribution.
	 * 
	 * @return Returns true if the underlying HMM has a discrete emission distribution.
	 */
	public boolean discreteEmissions() {
		return this.alphabets.isDiscrete();
	}	
	
	
	/**
	 * This function returns the emission parameters.
	 * For details to return types in the extendig classes see the respective class descriptions.
	 * @return Object representing the emission parameters.
	 */
	protected abstract Object getEmissionParameters();

	
	/**
	 * This function sets the emission parameters from an object of dynamic structure.
	 * For details to the object structure in the extendig classes see the respective class descriptions.
	 * @param emissionParameters Object representing the emission parameters.
	 */
	protected abstract void setEmissionParameters(Object emissionParameters);
	
	
	/**
	 * This function specifies the number of training restarts from randomly diced parameters. The highest scoring parameters are kept. 
	 * @throws RuntimeException is thrown if the given number is negative.
	 * @param trainingRestarts integer which specifies the respective number of training restarts.
	 */
	public void setNumberOfTrainingRestarts(int trainingRestarts) {
		if (trainingRestarts < 0) {
			throw new RuntimeException("Error: The given number of training restarts must be greater than zero!");
		}
		this.trainingRestarts = trainingRestarts;
	}
	
	
	/**
	 * This function returns the number of training restarts from randomly diced parameters.
	 * @return integer which specifies the respective number of training restarts.
	 */
	public int getNumberOfTrainingRestarts() {
		return this.trainingRestarts;
	}
	
	
	/**
	 * Dices random emission parameters (used for training restarts).
	 */
	protected abstract void diceEmissionParameters();
	
	
	/**
	 * returns a prior for the start distribution with the given equivalent sample size, spread uniformly over the states
	 * @param essForStartDistribution the equivalent sample size
	 * @return the prior for the start distribution
	 */
	protected Matrix getEssPriorForStartDistribution(double essForStartDistribution) {
		if (essForStartDistribution <= 0.0) {
			throw new RuntimeException("Error: Ess is less or equal than zero!");
		}
		// The clone only provides a matrix of the right shape; every entry is overwritten.
		Matrix essPriorForStartDistribution = startDistribution.clone();
		// Spreads the equivalent sample size evenly: ess 4 with 2 states gives 2 per state.
		essPriorForStartDistribution.resetToValue(essForStartDistribution / numberOfStates);
		return essPriorForStartDistribution;
	}
	
	
	/**
	 * returns a prior for the transition classes with the given equivalent sample size
	 * @param essForTransitionParameters the equivalent sample size
	 * @return the prior for the transition classes
	 */
	protected Matrix[] getEssPriorForTransitionClasses(double essForTransitionParameters) {
		if (essForTransitionParameters <= 0.0) {
			throw new RuntimeException("Error: Ess is less or equal than zero!");
		}
		Matrix[] essPriorForTransitionParameters = Matrix.clone(transitionClasses);
		int minimalContextNumber = 0;
		int maximalContextNumber;
		for (int order = 1; order <= orderOfHiddenMarkovChain; order++) {
			 maximalContextNumber = contextRanges[order - 1];
			 // Each order's block receives the whole ess: there are N^o rows of order o with N
			 // entries each, so ess is divided by N^(o+1); with N = 2, L = 2 and ess 8, order-1
			 // rows get 2 and order-2 rows get 1.
			 double ess = essForTransitionParameters / Math.pow(numberOfStates, order + 1);
			 for (int row = minimalContextNumber; row <= maximalContextNumber; row++) {
			 	for (int l = 0; l < numberOfTransitionClasses; l++) {
			 		essPriorForTransitionParameters[l].setRow(row, ess);
			 	}
			 }
			 // The next order's rows start right after this block.
			 minimalContextNumber = maximalContextNumber + 1;
		}
		return essPriorForTransitionParameters;
	}
	
	
	/**
	 * setting setStartDistributionFix to the given value
	 * @param fix
	 */
	public void setStartDistributionFix(boolean fix) {
		this.setStartDistributionFix = fix;
	}
	
	
	/**
	 * setting setTransitionClassesFix to the given value
	 * @param fix
	 */
	public void setTransitionClassesFix(boolean fix) {
		this.setTransitionClassesFix = fix;
	}
	
	
	/**
	 * Set this value in order to use theta representations for MAP training and priors
	 * @param thetaParameterization
	 */
	public void setThetaParameterization(boolean thetaParameterization) {
		this.thetaParameterization = thetaParameterization;
	}
	
	
	/**
	 *	Returns whether theta representation is used or not
	 * @return
	 */
	public boolean getThetaParameterizationStatus() {
		return this.thetaParameterization;
	}
	
	
	/**
	 * Trains this HMM with the set training method, restarting from randomly diced parameters
	 * as often as specified, and keeps the highest scoring parameters.
	 */
	@Override
	public void train(Sample_2 data, double[] weights) throws Exception {
		// Saving the parameters for the best score
		Matrix bestStartDistribution = this.startDistribution.clone();
		// The current parameters are the baseline; a training result replaces them only if it
		// scores strictly higher.
		Matrix[] bestTransitionClasses = Matrix.clone(this.transitionClasses);
		Object bestEmissionParameters = this.getEmissionParameters();
		
		double bestScore = Double.NEGATIVE_INFINITY;
		double currentScore = Double.NEGATIVE_INFINITY;
		// Each method is scored by its own objective: log-likelihood, log-likelihood plus log
		// prior, or the complete-data log-likelihood of the Viterbi paths.
		switch (this.trainingMethod) {
		case MAXIMUM_LIKELIHOOD_TRAINING:
			bestScore = this.logLikelihood(data);		
			break;
		case MAXIMUM_APOSTERIORI_TRAINING:
			bestScore = this.logLikelihood(data) + this.getLogPriorTerm();
			break;
		case VITERBI_TRAINING:
			bestScore = this.completeDataLogLikelihood(data, this.viterbi(data));
			break;
		// Any other method index is neither scored nor trained, so the restore at the end puts the
		// starting parameters back.
		default:
			break;
		}
		
		// Do trainingRestarts training repetitions
		for (int i = 0; i <= this.trainingRestarts; i++) {
			// Perform the training
			switch (this.trainingMethod) {
			case MAXIMUM_LIKELIHOOD_TRAINING:
				// The training threshold and output flag come from the fields set through
				// setTrainingThreshold and setOutput.
				this.baumWelch(data, trainingThreshold, outputTrainingInformation);
				currentScore = this.logLikelihood(data);
				break;
			case MAXIMUM_APOSTERIORI_TRAINING:
				this.mapTraining(data, trainingThreshold, outputTrainingInformation);
				currentScore = this.logLikelihood(data) + this.getLogPriorTerm();
				break;
			case VITERBI_TRAINING:
				this.viterbiTraining(data, trainingThreshold, outputTrainingInformation);
				currentScore = this.completeDataLogLikelihood(data, this.viterbi(data));
				break;
			default:
				break;
			}	
			
			// Saving the most likely model
			if (currentScore > bestScore) {
				bestScore =  currentScore;
				bestStartDistribution = this.startDistribution.clone();
				bestTransitionClasses = Matrix.clone(this.transitionClasses);
				bestEmissionParameters = this.getEmissionParameters();
			}
			
			// Diceing random parameters for the next training
			if (i < this.trainingRestarts) {
				this.startDistribution.initializeStochasticMatrix();
				for(int n = 0; n < this.numberOfTransitionClasses; n++) {
					this.transitionClasses[n].initializeStochasticMatrix();
				}
				this.diceEmissionParameters();
			}
		}
				
		if (this.outputTrainingInformation) {
			System.out.println("---\n" + HiddenMarkovModel.trainingAlgorithms[this.trainingMethod] + ": " + bestScore + "\n---");
		}
		
		// Always save the HMM with the best score
		this.startDistribution = bestStartDistribution;
		this.transitionClasses = bestTransitionClasses;
		this.setEmissionParameters(bestEmissionParameters);
	}
	
	
	/**
	 * This function clones the HMM and returns the clone.
	 * 
	 * @return The cloned HMM.
	 */
	@Override
	public HiddenMarkovModel clone() throws CloneNotSupportedException {
		// The copies below give the clone its own matrices, index tables and prior.
		HiddenMarkovModel copy = (HiddenMarkovModel) super.clone();
		
		// Cloneing the matrices
		copy.startDistribution = this.startDistribution.clone();
		copy.transitionClasses = Matrix.clone(this.transitionClasses);
		
		// Cloneing the save positions
		copy.contextRanges = this.contextRanges.clone();
		copy.forwardIterationPosition = this.forwardIterationPosition.clone();
		copy.lastInternalStateOfInternalContextNumber = this.lastInternalStateOfInternalContextNumber.clone();
		copy.backwardIterationPosition = this.backwardIterationPosition.clone();
		
		// Cloneing prior
		if (priorSpecified) {
			// The prior is copied only when one is set; otherwise the copy has none either.
			copy.prior = this.prior.clone();
		} else {
			copy.prior = null;
		}
		
		return copy;
	}
	

	/**
	 * this method will return the Log Of the probability 
	 * of the given Sequence sequence
	 * according to the given model. There is 
	 * logarithmic scaling in this method.
	 *
	 * @return double the log of the probability of this sequence according to this model
	 */
	@Override
	public double getLogProbFor(Sequence sequence, int startpos, int endpos) {
		// endpos is inclusive: startpos 2 and endpos 5 give a subsequence of 4 symbols, which must
		// be an EmissionSequence for the cast to succeed.
		return this.logLikelihood((EmissionSequence)sequence.getSubSequence(sequence.getAlphabetContainer(), startpos, endpos-startpos+1));
	}	

	/**
	 * this method will return the probability 
	 * of the given Sequence sequence
	 * according to this model.
	 *
	 * @return double the probability of the given sequence according to this model
	 */
	@Override
	public double getProbFor(Sequence sequence, int startpos, int endpos) throws NotTrainedException, Exception {
		// Exponentiates the log value; for long sequences the result can underflow to 0.
		return Math.exp(this.getLogProbFor(sequence, startpos, endpos));
	}
    
	/**
	 * Returns the prior in log space
	 * @return The log of the prior values
	 */
	@Override
	public double getLogPriorTerm () throws Exception {
		// Delegates to getPriorValue, so it throws when no prior is set.
		return this.getPriorValue();
	}
	
	/**
	 * Returns true if this HiddenMarkovModel has been trained, otherwise returns false.
	 * 
	 * @return Returns true if the HiddenMarkovModel is trained.
	 */
	@Override
	public boolean isTrained() {
		return this.isTrained;
	}
	
	/**
	 * This method returns always null in this class.
	 */
	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception{
		return null;
	}

	/**
	 * describes this model as a string
	 * @return a string description of this model with all its parameters.
	 */
	@Override
	public abstract String	toString(); 
}
