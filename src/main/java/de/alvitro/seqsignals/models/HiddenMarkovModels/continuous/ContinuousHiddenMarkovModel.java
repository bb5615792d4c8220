/*
 * Implements a hidden Markov model over real-valued observations in which each hidden state emits
 * from a mixture of normal distributions held in an EmissionParameterContainer. The superclass
 * runs training and calls back into the overridden estimate methods. These add up per-state
 * statistics in a ContextMatrix whose rows are laid out as [state weight, K component weights, K
 * weighted sums, K weighted squared deviations], then turn them into mixture weights, means and
 * standard deviations. When any state has more than one component, an inner loop repeats that
 * accumulation and update until a score stops rising or a fixed count is reached. Training needs
 * ranges for redicing emissions, set by the per-state constructors or by
 * setEmissionParametersForTrainingRestarts.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.continuous;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContainerForHMMPrior;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContextMatrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.HiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequenceInhomogeneous;

import java.util.Random;

/**
 * Continuous Hidden Markov Model whose emission functions are mixtures of normal distributions.
 */
public class ContinuousHiddenMarkovModel extends HiddenMarkovModel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Per-state mixture parameters; every density evaluation, dicing step and parameter update in
	 * this class reads or writes this container.
	 */
	protected EmissionParameterContainer emissionFunctions;
	/**
	 * Minimum rise of the inner score between rounds that keeps the inner loop running; used only
	 * when fixedNumberOfIterationsForInnerEM is false.
	 */
	protected double mixtureTrainingThreshold;
	/**
	 * Number of inner rounds run when fixedNumberOfIterationsForInnerEM is true; ignored
	 * otherwise.
	 */
	protected int mixtureTrainingIteration;
	/**
	 * The first flag picks a fixed count of inner rounds over the threshold stop; the second turns
	 * on printing of the inner scores to standard output.
	 */
	protected boolean fixedNumberOfIterationsForInnerEM, mixtureTrainingOutput;
	
	// data for training restarts stuff
	protected int[] maximalNumberOfMixtureComponentsPerStateForTrainingRestarts;
	/**
	 * Per-state bounds for the component count, means and standard deviations that
	 * diceEmissionParameters uses to draw fresh emissions; each array is indexed by state.
	 */
	protected double[] minimalMeansForTrainingRestarts, 
					   maximalMeansForTrainingRestarts,
					   minimalStandardDeviationForTrainingRestarts, 
					   maximalStandardDeviationForTrainingRestarts;
	/**
	 * Guards train and the restart-range getters; it is true only after one of the array
	 * constructors or setEmissionParametersForTrainingRestarts has filled the range arrays.
	 */
	private boolean readyForTrainingRestarts;

	/**
	 * Returned by getModelIdentifier.
	 */
	private final static String modelIdentifier = "continuousHMM";
	
	/**
	 * When true, both the ML and MAP updates leave mixture weights as they are and refit only
	 * means and standard deviations.
	 */
	protected boolean setMixtureWeightsFix=false;
	
	/**
	 * Constructor for a Continuous HMM.
	 * 
	 * @param orderOfHiddenMarkovChain order of the hidden Markov chain
	 * @param stateAlphabet = of hidden states, enumeration 0, ..., stateAlphabet.length-1
	 * @param startDistribution
	 * @param transitionClasses
	 * @param emissionFunctions
	 * @throws Exception
	 */
	public ContinuousHiddenMarkovModel(int orderOfHiddenMarkovChain,
			String[] stateAlphabet, double[] startDistribution, double[][][] transitionClasses,
			EmissionParameterContainer emissionFunctions) throws Exception {
		
		// The observation alphabet spans all finite doubles. The mixture flag must come from the
		// static helper because no instance method can run before super returns.
		super(new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))),
				   new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(stateAlphabet,true))),
				   orderOfHiddenMarkovChain,
				   startDistribution, transitionClasses,
				   getMixtureFlag(emissionFunctions));

		// Stored as a clone, so later changes to the caller's container do not reach the model.
		this.emissionFunctions = emissionFunctions.clone();
		checkAndSetBasics();
	}
	
	/**
	 * Constructor for a Continuous HMM read from a file in XML format. 
	 * 
	 * @param fileName = name of file to read
	 * @throws NonParsableException = thrown if the file can't be parsed
	 */
	public ContinuousHiddenMarkovModel(String fileName) throws NonParsableException {
		// This constructor never assigns emissionFunctions itself; the check below depends on the
		// superclass parse having filled it, as extensionsFromXML does.
		super(fileName);
		
		checkExtendedInputParameters(emissionFunctions, numberOfStates);
	}
	
	/**
	 * Constructor for a Continuous HMM with randomly initialized emission functions whose 
	 * parameter ranges are common for all states.
	 * 
	 * @param numberOfTransitionClasses
	 * @param orderOfHiddenMarkovChain order of the hidden Markov chain
	 * @param stateAlphabet = of hidden states, enumeration 0, ..., stateAlphabet.length-1
	 * @param maximalNumberOfMixtureComponentsPerState
	 * @param minimalMean
	 * @param maximalMean
	 * @param minimalStandardDeviation
	 * @param maximalStandardDeviation
	 * @throws Exception
	 */
	public ContinuousHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain,
			String[] stateAlphabet,
			int maximalNumberOfMixtureComponentsPerState,/*common for every signal*/ 
			double minimalMean,/*common for every signal*/
			double maximalMean,/*common for every signal*/
			double minimalStandardDeviation,/*common for every signal*/
			double maximalStandardDeviation/*common for every signal*/) throws Exception{
		
		// Passes true as the mixture flag before the emissions exist; checkAndSetBasics replaces
		// it with the real value once the container is diced.
		super(new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))),
			   new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(stateAlphabet,true))),
			   orderOfHiddenMarkovChain,numberOfTransitionClasses, true);
		
		// Draws emissions at random within a single set of bounds shared by every state. No
		// restart ranges are stored, so train throws until
		// setEmissionParametersForTrainingRestarts is called.
		this.emissionFunctions = new EmissionParameterContainer(	this.numberOfStates, 
				maximalNumberOfMixtureComponentsPerState, minimalMean, maximalMean, 
				minimalStandardDeviation, maximalStandardDeviation); 
		checkAndSetBasics();
	}
	
	/**
	 * Same as the constructor above, but the states are given only as a count rather than as named
	 * symbols.
	 */
	public ContinuousHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain,
			int numberOfStates,
			int maximalNumberOfMixtureComponentsPerState/*common for every signal*/, 
			double minimalMean/*common for every signal*/,
			double maximalMean/*common for every signal*/,
			double minimalStandardDeviation/*common for every signal*/,
			double maximalStandardDeviation/*common for every signal*/) throws Exception{
		
		// The second argument gives only the number of states; no state symbols are supplied.
		super(new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))),
				 numberOfStates,
				   orderOfHiddenMarkovChain,
				   numberOfTransitionClasses, true);
		
		this.emissionFunctions = new EmissionParameterContainer(	this.numberOfStates, 
				maximalNumberOfMixtureComponentsPerState, minimalMean, maximalMean, 
				minimalStandardDeviation, maximalStandardDeviation); 
		checkAndSetBasics();
	}
	
	/**
	 * Constructor for a Continuous HMM with randomly initialized emission functions whose 
	 * parameter ranges are given per state. These ranges are also kept for training restarts.
	 * 
	 * @param numberOfTransitionClasses
	 * @param orderOfHiddenMarkovChain order of the hidden Markov chain
	 * @param stateAlphabet = of hidden states, enumeration 0, ..., stateAlphabet.length-1
	 * @param numberOfMixtureComponentsPerState
	 * @param minimalMean
	 * @param maximalMean
	 * @param minimalStandardDeviation
	 * @param maximalStandardDeviation
	 * @throws Exception
	 */
	public ContinuousHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain,
			String[] stateAlphabet,
			int[] numberOfMixtureComponentsPerState/*order is the order of stateAlphabet*/, 
			double[] minimalMean/*order is the order of stateAlphabet*/,
			double[] maximalMean/*order is the order of stateAlphabet*/,
			double[] minimalStandardDeviation/*order is the order of stateAlphabet*/,
			double[] maximalStandardDeviation/*order is the order of stateAlphabet*/) throws Exception{
		
		super(new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))),
				   new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(stateAlphabet,true))),
				   orderOfHiddenMarkovChain,numberOfTransitionClasses, true);

		// Each state gets its own component count and bounds, taken from the arrays in state
		// order.
		this.emissionFunctions = new EmissionParameterContainer(	this.numberOfStates, 
				numberOfMixtureComponentsPerState, minimalMean, maximalMean, 
				minimalStandardDeviation, maximalStandardDeviation); 
		checkAndSetBasics();
		// These copies must come after checkAndSetBasics, because it resets
		// readyForTrainingRestarts to false. The arrays are cloned so later edits by the caller do
		// not change the restart ranges.
		maximalNumberOfMixtureComponentsPerStateForTrainingRestarts=numberOfMixtureComponentsPerState.clone();
		minimalMeansForTrainingRestarts=minimalMean.clone();
		maximalMeansForTrainingRestarts=maximalMean.clone();
		minimalStandardDeviationForTrainingRestarts=minimalStandardDeviation.clone();
		maximalStandardDeviationForTrainingRestarts=maximalStandardDeviation.clone();
		readyForTrainingRestarts=true;
	}
	
	public ContinuousHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain,
			int numberOfStates,
			int[] numberOfMixtureComponentsPerState/*order is the order of stateAlphabet*/, 
			double[] minimalMean/*order is the order of stateAlphabet*/,
			double[] maximalMean/*order is the order of stateAlphabet*/,
			double[] minimalStandardDeviation/*order is the order of stateAlphabet*/,
			double[] maximalStandardDeviation/*order is the order of stateAlphabet*/) throws Exception{
		
		super(new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE))),
				   numberOfStates,
				   orderOfHiddenMarkovChain,numberOfTransitionClasses, true);
		
		// Checks the component array length up front, before the container is built from it.
		if (this.numberOfStates!=numberOfMixtureComponentsPerState.length)
			throw new RuntimeException("Error: The array numberOfMixtureComponentsPerState must contain numberOfStates entries!");

		this.emissionFunctions = new EmissionParameterContainer(	this.numberOfStates, 
				numberOfMixtureComponentsPerState, minimalMean, maximalMean, 
				minimalStandardDeviation, maximalStandardDeviation); 
		checkAndSetBasics();
		// As in the constructor above, this must follow checkAndSetBasics, which clears
		// readyForTrainingRestarts.
		maximalNumberOfMixtureComponentsPerStateForTrainingRestarts=numberOfMixtureComponentsPerState.clone();
		minimalMeansForTrainingRestarts=minimalMean.clone();
		maximalMeansForTrainingRestarts=maximalMean.clone();
		minimalStandardDeviationForTrainingRestarts=minimalStandardDeviation.clone();
		maximalStandardDeviationForTrainingRestarts=maximalStandardDeviation.clone();
		readyForTrainingRestarts=true;
	}
	
	/**
	 * Sets the default inner-loop settings: threshold mode with 0.001, one fixed round if switched
	 * to fixed mode, and output on. It then recomputes mixtureFlag from the actual container and
	 * validates it, throwing a RuntimeException if any state is malformed.
	 */
	private void checkAndSetBasics(){
		this.fixedNumberOfIterationsForInnerEM=false;
		this.mixtureTrainingIteration=1;
		this.mixtureTrainingThreshold=0.001;
		this.mixtureTrainingOutput=true;
		
		mixtureFlag = getMixtureFlag(emissionFunctions);
		
		checkExtendedInputParameters(emissionFunctions, numberOfStates);
		// Callers that keep restart ranges must set this flag again after this call.
		readyForTrainingRestarts=false;
	}
	
	// ererbte abstract Methoden
	
	@Override
	protected EmissionSequence diceEmissionSequence(StateSequence stateSequence) throws WrongAlphabetException, WrongSequenceTypeException {
		// Produces one emission per position, drawn from the mixture of the state at that
		// position.
		int T = stateSequence.getLength();
		double[] emissionSequence = new double[T];
		// Both generators are new and unseeded on every call, so repeated calls give different
		// samples.
		Random componentCube = new Random();
		Random gaussian = new Random();
		
		for (int i=0; i<T; i++)
			emissionSequence[i] = emissionFunctions.diceEmission(stateSequence.getInternalSymbolAt(i), componentCube, gaussian);
			
		// Keeps the transition-class information of the state sequence. Any sequence that is not
		// inhomogeneous is cast to the homogeneous type.
		if (stateSequence instanceof StateSequenceInhomogeneous){
			StateSequenceInhomogeneous s = (StateSequenceInhomogeneous) stateSequence;
			return new EmissionSequenceInhomogeneous(new ArbitrarySequence(this.alphabets,emissionSequence),
					s.getTransitionClassSequence());
		}else{
			StateSequenceHomogeneous s = (StateSequenceHomogeneous) stateSequence;
			return new EmissionSequenceHomogeneous(new ArbitrarySequence(this.alphabets,emissionSequence),s.getTransitionClass());
		}	
		
	}
	
	@Override
	public String toString() {
		String res="";
		res+="\nContinuousHMM( "; 
		res+= this.orderOfHiddenMarkovChain+" )\n";	
		// The underline matches the title line, without its two newlines. For order 1 the header
		// "\nContinuousHMM( 1 )\n" has 20 characters, which gives 18 dashes.
		int l=res.length()-2;
		for (int i=0;i<l;i++)
			res+="-";
		
		res+="\n\n";
		res+="Order\n";
		res+="------\n";
		res+=" - OrderOfHiddenMarkovChain"+"    = "+this.orderOfHiddenMarkovChain+"\n\n";
		
		res+="States\n";
		res+="------\n";
		res+=" - State Alphabet" + " = { "; //Liste der Symbole der Alphabete
		String[] stateAlphabet=new String[numberOfStates];
		// Adds all but the last symbol with a trailing comma and then the last one with the
		// closing brace. This needs at least one state; with zero states the index
		// numberOfStates-1 is out of range.
		for(int i=0;i<numberOfStates-1;i++){	
				stateAlphabet[i]=stateAlphabetContainer.getSymbol(0, i);
				res+=stateAlphabet[i]+", ";
		}
		stateAlphabet[numberOfStates-1]=stateAlphabetContainer.getSymbol(0, numberOfStates-1);
		res+=stateAlphabet[numberOfStates-1]+" }\n\n";
		
		res+="Matrices\n"; 
		res+="--------\n";
		res+=" - Start Distribution \t= ";
		res+=this.startDistribution+"\n\n";
		
		// Transition matrices are numbered from 1 only when there are several classes.
		if (this.numberOfTransitionClasses>1){
			// one matrix per transition class
			for (int i=0; i<this.numberOfTransitionClasses;i++){
				res+=" - Transition Matrix "+(i+1)+"\t= ";
				res+=this.transitionClasses[i]+"\n\n";
			}
		} else {
			res+=" - Transition Matrix \t= ";
			res+=this.transitionClasses[0]+"\n\n";
		}
		
		res+="Emission Functions\n";
		res+="------------------\n";
		// The collected symbols are handed over so each emission block can be labelled by its
		// state name.
		res+=this.emissionFunctions.toString(stateAlphabet);
		res+="\n\n";
		
		res+="Training\n";
		res+="--------\n";
		res+=" - isTrained" +" \t = "+super.isTrained();
		if (super.isTrained()) {
			res+="\n";
			res+=" - isTrainedWith"+" = "+super.getIsTrainedWith();
		}
		res+="\n\n";
		
		
		return res;
	}
	
	@Override
	protected double getEmissionLikelihood(int emissionState, int emissionPosition, EmissionSequence emissionSequence) {
		// Returns the mixture density of the state at the observed value, which the superclass
		// uses as the emission likelihood.
		double emission = emissionSequence.continuousVal(emissionPosition);
		return emissionFunctions.getEmissionDensity(emissionState, emission);
	}
	
	@Override
	protected ContextMatrix computeGammasForEmissionParameters(EmissionSequence emissionSequence, Matrix gamma) {
		// Each row i has length 3K+1, where K is the component count of state i. With K=2 the row
		// is [total, w0, w1, s0, s1, q0, q1].
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		double[][] gammasForEmissionParameters = new double[this.numberOfStates][];
		int T = emissionSequence.length();
		double emission;
		double gammaMalPhi=0.0;
		
		// Array of emission parameters is initiated: gamma_i(T) (at index 0 and gamma_i(k,T) (indice 1...3K) for every state
		for (int i=0; i<this.numberOfStates; i++)
			gammasForEmissionParameters[i] = new double[3*numberOfMixtureComponentsPerState[i]+1];
		
		// Index 0 holds the total state weight of the state over all positions; the ML weight
		// update later divides by it.
		for (int i=0; i<this.numberOfStates; i++)
			for (int t=0; t<T; t++)
				gammasForEmissionParameters[i][0] += gamma.getElementAt(t, i);
		
		for (int i=0; i<this.numberOfStates; i++){
			for (int t=0; t<T; t++){
				for (int v=0; v<numberOfMixtureComponentsPerState[i]; v++){
					emission = emissionSequence.continuousVal(t);
					// The state weight at t is split across components by the factor from
					// getRelativeFrequencyForEmission, computed with the current parameters.
					gammaMalPhi = gamma.getElementAt(t, i) * emissionFunctions.getRelativeFrequencyForEmission(i, v, emission);
					gammasForEmissionParameters[i][1+v] += gammaMalPhi;
					gammasForEmissionParameters[i][1+numberOfMixtureComponentsPerState[i]+v] += gammaMalPhi * emission;
					// Squared deviations are taken from the current mean, not from the mean this
					// round will produce.
					gammasForEmissionParameters[i][1+2*numberOfMixtureComponentsPerState[i]+v] += gammaMalPhi * (Math.pow(emission-emissionFunctions.getMean(i, v),2));
				}
			}
		}
		return new ContextMatrix(gammasForEmissionParameters);
	}
	
	/**
	 * Adds up the per-sequence statistics over the whole sample. gammas[m] must belong to the m-th
	 * element that the iterator returns, so both must follow the same order.
	 */
	protected ContextMatrix computeGammasForEmissionParametersForInnerEM(Sample_2 emissionSequences, Matrix[] gammas){
		int M = emissionSequences.getNumberOfElements();
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		int[] rowDimension = new int[numberOfStates];
		
		for (int i=0;i<numberOfStates;i++)
			rowDimension[i] = 3*numberOfMixtureComponentsPerState[i]+1;
		
		ContextMatrix gammaForAllEmissionSequences = new ContextMatrix(numberOfStates, rowDimension);
		
		// Row sizes above must match those built by computeGammasForEmissionParameters so that
		// addContextMatrix lines the rows up.
		for (int m=0; m<M; m++)
			gammaForAllEmissionSequences.addContextMatrix(computeGammasForEmissionParameters((EmissionSequence) seqIterator.next(), gammas[m]));
		
		return gammaForAllEmissionSequences;
	}
	
	/**
	 * Score watched by the inner loop: the sum over states, sequences and positions of the state
	 * weight times the log mixture density. A density of zero contributes negative infinity.
	 */
	protected double computeQuasiLogLikelihoodFunctionForEmissionMixtures(Sample_2 emissionSequences, Matrix[] gammasPerEmissionSequence){
		double quasiLogLikelihoodFunctionForEmissionMixtures=0.0;
		int M = emissionSequences.getNumberOfElements();
		double emission;
		
		for (int i=0; i<this.numberOfStates; i++)
			for (int m=0; m<M; m++)
				for (int t=0; t<emissionSequences.getElementAt(m).length();t++){
					emission = emissionSequences.getElementAt(m).continuousVal(t);
					quasiLogLikelihoodFunctionForEmissionMixtures += gammasPerEmissionSequence[m].getElementAt(t, i) * Math.log(emissionFunctions.getEmissionDensity(i, emission));
				}
		return quasiLogLikelihoodFunctionForEmissionMixtures;
	}


	@Override
	protected void estimateEmissionParametersMAP(Sample_2 emissionSequences,
			ContextMatrix gammasForEmissionParameters, Matrix[] gammasPerEmissionSequence) {
		// MAP training takes the emission part of the stored prior; prior must have been set
		// before this is called.
		emissionParameterCoordinator(true, emissionSequences, gammasForEmissionParameters, gammasPerEmissionSequence, this.prior.getEmissionPrior());
	}

	/**
	 * Closed-form MAP update from the accumulated statistics and a prior read through
	 * ContinuousEmissionPriorContainer. The updates run in the order weights, means, standard
	 * deviations.
	 */
	protected void estimateEmissionParametersMAPEM(ContextMatrix gammasForEmissionParameters, ContextMatrix emissionPrior){
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		ContinuousEmissionPriorContainer emissionPriorContainer = new ContinuousEmissionPriorContainer(emissionPrior);
		
		// Weight = (n_v + alpha_v - 1) / (n + sum alpha - K). With n_v=3, alpha_v=2, n=10, sum
		// alpha=4 and K=2 this is 4/12, about 0.333.
		if (!setMixtureWeightsFix)
		for (int i=0; i<numberOfStates; i++)
			for (int v=0; v<numberOfMixtureComponentsPerState[i]; v++)
				emissionFunctions.setMixtureWeight(i,v,(gammasForEmissionParameters.getElementAt(i,1+v) + emissionPriorContainer.getPriorForMixtureWeight(i, v) - 1)
						/(gammasForEmissionParameters.getElementAt(i, 0) + emissionPriorContainer.getSumOfPriorForMixtureWeights(i) - numberOfMixtureComponentsPerState[i]));
		
		// Mean = (weighted sum + kappa*mu0) / (n_v + kappa), which shrinks the data mean towards
		// the prior mean mu0 by the scaling prior kappa.
		for (int i=0; i<numberOfStates; i++)
			for (int v=0; v<numberOfMixtureComponentsPerState[i]; v++)
				emissionFunctions.setMean(i,v,(gammasForEmissionParameters.getElementAt(i,1+numberOfMixtureComponentsPerState[i]+v) + emissionPriorContainer.getPriorForScalingTheVarianceOfMean(i, v) * emissionPriorContainer.getPriorForMean(i, v))
						/(gammasForEmissionParameters.getElementAt(i, 1+v) + emissionPriorContainer.getPriorForScalingTheVarianceOfMean(i, v)));
		
		// This reads the mean just set above, so the means must be updated before this loop.
		// Variance = (q_v + kappa*(mean-mu0)^2 + 2b) / (n_v + 2a + 2), and the square root gives
		// the standard deviation.
		for (int i=0; i<numberOfStates; i++)
			for (int v=0; v<numberOfMixtureComponentsPerState[i]; v++)
				emissionFunctions.setStandardDeviation(i,v,Math.sqrt((gammasForEmissionParameters.getElementAt(i,1+2*numberOfMixtureComponentsPerState[i]+v) + emissionPriorContainer.getPriorForScalingTheVarianceOfMean(i, v) * 
						Math.pow(emissionFunctions.getMean(i, v) - emissionPriorContainer.getPriorForMean(i, v),2) + 
						2 * emissionPriorContainer.getPriorForScaleOfInvertedGammaDistribution(i, v))
						/ (gammasForEmissionParameters.getElementAt(i, 1+v) + 2 * emissionPriorContainer.getPriorForShapeOfInvertedGammaDistribution(i, v) + 2)));
	}
	
	@Override
	protected void estimateEmissionParametersML(Sample_2 emissionSequences,
			ContextMatrix gammasForEmissionParameters, Matrix[] gammasPerEmissionSequence) {
		// ML training passes a null prior; the coordinator then never reads it, because
		// includePriorKnowledge is false.
		emissionParameterCoordinator(false, emissionSequences, gammasForEmissionParameters, gammasPerEmissionSequence, null);		
	}
	
	/**
	 * With a single component per state, one closed-form update uses the passed-in statistics.
	 * With mixtures, the passed-in statistics are replaced on every round by statistics recomputed
	 * from gammasPerEmissionSequence with the latest parameters, while the state weights stay
	 * fixed.
	 */
	protected void emissionParameterCoordinator(boolean includePriorKnowledge, Sample_2 emissionSequences,
			ContextMatrix gammasForEmissionParameters, Matrix[] gammasPerEmissionSequence, ContextMatrix emissionPrior){
		// The current score starts at negative infinity, so the first difference is positive
		// infinity and always passes the threshold test.
		double previousQuasiLogLikelihood=0.0, currrentQuasiLogLikelihood = Double.NEGATIVE_INFINITY;
		double difference;
		int i;
		
		if (mixtureFlag){

			if (mixtureTrainingOutput)System.out.println("{");
			
			if (fixedNumberOfIterationsForInnerEM == true){
				
				// In fixed mode the score is computed only for printing, so turning output off
				// removes that cost without changing the result.
				for (i=0; i<mixtureTrainingIteration; i++){
					if (mixtureTrainingOutput){
						previousQuasiLogLikelihood=currrentQuasiLogLikelihood;
						currrentQuasiLogLikelihood = computeQuasiLogLikelihoodFunctionForEmissionMixtures(emissionSequences, gammasPerEmissionSequence);
						// For MAP the log prior value of the current parameters is added, so the
						// printed score is the one the MAP update works on.
						if (includePriorKnowledge)
							currrentQuasiLogLikelihood += getEmissionPriorValue(emissionPrior);
						difference = currrentQuasiLogLikelihood - previousQuasiLogLikelihood;
						System.out.println("   mixQLL("+i+") = "+currrentQuasiLogLikelihood+"\t\t\tDifference = "+difference);
					}
					gammasForEmissionParameters = computeGammasForEmissionParametersForInnerEM(emissionSequences, gammasPerEmissionSequence);
					if (includePriorKnowledge)
						estimateEmissionParametersMAPEM(gammasForEmissionParameters, emissionPrior);
					else
						estimateEmissionParametersMLEM(gammasForEmissionParameters);
	
				}
				
				// Prints the score after the last update, which the loop itself never evaluated.
				if (mixtureTrainingOutput){
					previousQuasiLogLikelihood=currrentQuasiLogLikelihood;
					currrentQuasiLogLikelihood = computeQuasiLogLikelihoodFunctionForEmissionMixtures(emissionSequences, gammasPerEmissionSequence);
					if (includePriorKnowledge)
						currrentQuasiLogLikelihood += getEmissionPriorValue(emissionPrior);
					difference = currrentQuasiLogLikelihood - previousQuasiLogLikelihood;
					System.out.println("   mixQLL("+(mixtureTrainingIteration)+") = "+currrentQuasiLogLikelihood+"\t\t\tDifference = "+difference);						
				}
				
			}else{
				i = 0;
				// Runs at least two updates whenever the first score is finite, since the first
				// difference is infinite. If the score is negative infinity, the difference is NaN
				// and the loop stops after one update.
				do{
					previousQuasiLogLikelihood=currrentQuasiLogLikelihood;
					currrentQuasiLogLikelihood = computeQuasiLogLikelihoodFunctionForEmissionMixtures(emissionSequences, gammasPerEmissionSequence);
					if (includePriorKnowledge)
						currrentQuasiLogLikelihood += getEmissionPriorValue(emissionPrior);
					difference = currrentQuasiLogLikelihood - previousQuasiLogLikelihood;
					
					if (mixtureTrainingOutput)
						System.out.println("   mixQLL("+i+") = "+currrentQuasiLogLikelihood+"\t\t\tDifference = "+difference);
					gammasForEmissionParameters = computeGammasForEmissionParametersForInnerEM(emissionSequences, gammasPerEmissionSequence);
					
					if (includePriorKnowledge)
						estimateEmissionParametersMAPEM(gammasForEmissionParameters, emissionPrior);
					else
						estimateEmissionParametersMLEM(gammasForEmissionParameters);
					
					i++;
				}while (currrentQuasiLogLikelihood - previousQuasiLogLikelihood > mixtureTrainingThreshold);
					
				// Prints the score reached by the final update.
				if (mixtureTrainingOutput){
					previousQuasiLogLikelihood=currrentQuasiLogLikelihood;
					currrentQuasiLogLikelihood = computeQuasiLogLikelihoodFunctionForEmissionMixtures(emissionSequences, gammasPerEmissionSequence);
					if (includePriorKnowledge)
						currrentQuasiLogLikelihood += getEmissionPriorValue(emissionPrior);

					difference = currrentQuasiLogLikelihood - previousQuasiLogLikelihood;
					System.out.println("   mixQLL("+i+") = "+currrentQuasiLogLikelihood+"\t\t\tDifference = "+difference);
				}
			}

			if (mixtureTrainingOutput)System.out.println("}");

		}else{
			// Single-component states have closed-form estimates, so no inner loop is needed.
			if (includePriorKnowledge)
				estimateEmissionParametersMAPEM(gammasForEmissionParameters, emissionPrior);
			else
				estimateEmissionParametersMLEM(gammasForEmissionParameters);
		}
	}

	
	/**
	 * ML update: weight = n_v/n, mean = weighted sum / n_v, standard deviation = sqrt(q_v / n_v).
	 * A component with zero accumulated weight gets 0/0, which is NaN. Means are set before
	 * standard deviations, but q_v was taken around the previous mean.
	 */
	protected void estimateEmissionParametersMLEM(ContextMatrix gammasForEmissionParameters){
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		
		if (!setMixtureWeightsFix)
		for (int i=0; i<numberOfStates; i++)
			for (int v=0; v<numberOfMixtureComponentsPerState[i]; v++)
				emissionFunctions.setMixtureWeight(i, v, gammasForEmissionParameters.getElementAt(i, 1+v) / gammasForEmissionParameters.getElementAt(i, 0));
		
		for (int i=0; i<numberOfStates; i++)
			for (int v=0; v<numberOfMixtureComponentsPerState[i]; v++)
				emissionFunctions.setMean(i, v, gammasForEmissionParameters.getElementAt(i, 1+numberOfMixtureComponentsPerState[i]+v) / gammasForEmissionParameters.getElementAt(i, 1+v));
		
		for (int i=0; i<numberOfStates; i++)
			for (int v=0; v<numberOfMixtureComponentsPerState[i]; v++)
				emissionFunctions.setStandardDeviation(i, v, Math.sqrt(gammasForEmissionParameters.getElementAt(i, 1+2*numberOfMixtureComponentsPerState[i]+v) / gammasForEmissionParameters.getElementAt(i, 1+v)));
		
	}

	@Override
	protected double getEmissionPriorValue(ContextMatrix emissionPrior){
		double prior=0.0;
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		ContinuousEmissionPriorContainer emissionPriorContainer = new ContinuousEmissionPriorContainer(emissionPrior);
		
		for (int i=0; i<numberOfStates; i++)
			for (int j=0; j<numberOfMixtureComponentsPerState[i]; j++){
				// Weight term: (alpha - 1) * log weight.
				prior+=Math.log(emissionFunctions.getMixtureWeight(i, j))
						* (emissionPriorContainer.getPriorForMixtureWeight(i, j) - 1);
				// Normal prior on the mean with variance sigma^2/kappa: -kappa/2 * ((mu -
				// mu0)/sigma)^2 - log sigma.
				prior+= - (emissionPriorContainer.getPriorForScalingTheVarianceOfMean(i,j)/2)
						* Math.pow((emissionFunctions.getMean(i,j) - emissionPriorContainer.getPriorForMean(i, j))/emissionFunctions.getStandardDeviation(i,j), 2)
						- Math.log(emissionFunctions.getStandardDeviation(i,j));
				// notice: we work with the standard deviation not the variance!
				prior+= - Math.log(emissionFunctions.getStandardDeviation(i,j)) * (2 * emissionPriorContainer.getPriorForShapeOfInvertedGammaDistribution(i, j)+1)
						- emissionPriorContainer.getPriorForScaleOfInvertedGammaDistribution(i, j) / Math.pow(emissionFunctions.getStandardDeviation(i,j),2);
			}
		return prior;
	}
	
	/**
	 * Viterbi counterpart of the gamma statistics: only the row of the state on the given path at
	 * each position is added to, with the same 3K+1 layout.
	 */
	protected ContextMatrix computeViterbiBasicsForEmissionParameters(Sequence emissionSequence, StateSequence stateSequence){
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		double[][] viterbiBasicsForEmissionParameters = new double[this.numberOfStates][];
		int T = emissionSequence.length();
		double emission, relativeFrequency;
		int state;
		
		// Array of emission parameters initialized: path_i(T) (at index 0 and path_i(k,T) (indice 1...3K) for every state
		for (int i=0; i<this.numberOfStates; i++)
			viterbiBasicsForEmissionParameters[i] = new double[3*numberOfMixtureComponentsPerState[i]+1];
		
		for (int t=0; t<T; t++){
			state=stateSequence.getInternalSymbolAt(t);
			
			for (int v=0; v<numberOfMixtureComponentsPerState[state]; v++){
				emission=emissionSequence.continuousVal(t);
				relativeFrequency = emissionFunctions.getRelativeFrequencyForEmission(state, v, emission);
				
				// Index 0 receives the sum of the component factors at each position, whereas the
				// gamma version adds the state weight once per position.
				viterbiBasicsForEmissionParameters[state][0]+=relativeFrequency; 
				
				viterbiBasicsForEmissionParameters[state][1+v] += relativeFrequency;
				viterbiBasicsForEmissionParameters[state][1+numberOfMixtureComponentsPerState[state]+v] += relativeFrequency * emission;
				viterbiBasicsForEmissionParameters[state][1+2*numberOfMixtureComponentsPerState[state]+v] += relativeFrequency * (Math.pow(emission-emissionFunctions.getMean(state,v),2));
			}
		}
		
		return new ContextMatrix(viterbiBasicsForEmissionParameters);
	}
	
	/**
	 * Adds up the path statistics over all sequences. stateSequences[m] must be the path for the
	 * m-th element that the iterator returns.
	 */
	protected ContextMatrix computeViterbiBasicsForEmissionParametersForAllEmissionSequences(Sample_2 emissionSequences, StateSequence[] stateSequences){
		int M = emissionSequences.getNumberOfElements();
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		int[] rowDimension = new int[numberOfStates];
		
		for (int i=0;i<numberOfStates;i++)
		rowDimension[i] = 3*numberOfMixtureComponentsPerState[i]+1;
	
		ContextMatrix viterbiBasicsForEmissionParametersForAllEmissionSequences = new ContextMatrix(numberOfStates, rowDimension);
			
		for (int m=0; m<M; m++)
			viterbiBasicsForEmissionParametersForAllEmissionSequences.addContextMatrix(computeViterbiBasicsForEmissionParameters(seqIterator.next(), stateSequences[m]));
			
		return viterbiBasicsForEmissionParametersForAllEmissionSequences;
	}
	

	// Viterbi training
	@Override
	protected void estimateEmissionParametersVT(Sample_2 emissionSequences, StateSequence[] viterbiPaths) {
		// The Viterbi paths stay fixed while the mixture parameters are refitted on them, scored
		// by the superclass's complete-data log likelihood.
		double previousCompleteDataLogLikelihood, currrentCompleteDataLogLikelihood = Double.NEGATIVE_INFINITY;
		double difference;
		ContextMatrix gammasForEmissionParameters;
		
		if (mixtureFlag){

			if (mixtureTrainingOutput)System.out.println("{");
			
			if (fixedNumberOfIterationsForInnerEM == true){
				
				for (int i=0; i<mixtureTrainingIteration; i++){
					
					previousCompleteDataLogLikelihood=currrentCompleteDataLogLikelihood;
					// Unlike the gamma coordinator, this score is computed on every round whether
					// or not output is on.
					currrentCompleteDataLogLikelihood = completeDataLogLikelihood(emissionSequences, viterbiPaths);
					difference = currrentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood;
					
					if (mixtureTrainingOutput)
						System.out.println("\tCDLL("+i+") = "+currrentCompleteDataLogLikelihood+"\t\t\tDifference = "+difference);
					
					// A round with no change in score ends the fixed loop before it updates.
					if (difference==0.0)
						break; // no further change, stop early
	
					gammasForEmissionParameters = computeViterbiBasicsForEmissionParametersForAllEmissionSequences(emissionSequences, viterbiPaths);
					estimateEmissionParametersMLEM(gammasForEmissionParameters);
				}
				
			}else{
				
				// The update is applied before the stop test, so the last round always changes the
				// parameters. The first difference is infinite and never stops the loop.
				for (int i=0; ; i++){
					previousCompleteDataLogLikelihood=currrentCompleteDataLogLikelihood;
					currrentCompleteDataLogLikelihood = completeDataLogLikelihood(emissionSequences, viterbiPaths);
					difference = currrentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood;
					
					if (mixtureTrainingOutput)
						System.out.println("\tCDLL("+i+") = "+currrentCompleteDataLogLikelihood+"\t\t\tDifference = "+difference);
					
					gammasForEmissionParameters = computeViterbiBasicsForEmissionParametersForAllEmissionSequences(emissionSequences, viterbiPaths);
					estimateEmissionParametersMLEM(gammasForEmissionParameters);
					
					if (!(currrentCompleteDataLogLikelihood - previousCompleteDataLogLikelihood > mixtureTrainingThreshold))
						break;
						
				}	
			}

			if (mixtureTrainingOutput)System.out.println("}");

		}else
			estimateEmissionParametersMLEM(computeViterbiBasicsForEmissionParametersForAllEmissionSequences(emissionSequences, viterbiPaths));
	}
	
	// MUTATORS AND ACCESSORS

	public void setMixtureTrainingIterationsFix(boolean fix){
		// true selects mixtureTrainingIteration rounds; false selects the threshold stop.
		this.fixedNumberOfIterationsForInnerEM = fix;
	}
	
	public void setMixtureTrainingThreshold(double mixtureTrainingThreshold){
		this.mixtureTrainingThreshold = mixtureTrainingThreshold;
	}

	public double getMixtureTrainingThreshold(){
		return this.mixtureTrainingThreshold;
	}
	
	public void setMixtureTrainingIteration(int mixtureTrainingIteration){
		this.mixtureTrainingIteration = mixtureTrainingIteration;
	}
	
	public int getMixtureTrainingIteration(){
		return this.mixtureTrainingIteration;
	}
	
	public void setMixtureTrainingOutputInformation(boolean mixturetrainingOutput){
		this.mixtureTrainingOutput = mixturetrainingOutput;
	}
	
	public boolean getMixtureTrainingOutputInformation(){
		return this.mixtureTrainingOutput;
	}
	
	//Statische private Hilfsmethoden
	
	private static boolean getMixtureFlag(EmissionParameterContainer emissionFunctions){
		boolean mixtureFlag = false;
		int[] numberOfMixtureComponentsPerState = emissionFunctions.getNumberOfMixtureComponentsPerState();
		
		for (int i=0; i<numberOfMixtureComponentsPerState.length; i++)
			if (numberOfMixtureComponentsPerState[i]>1){
				mixtureFlag=true;
				break;
			}
		
		return mixtureFlag;
	}
	
	/**
	 * Checks the consistency of the emission functions and throws a RuntimeException if they are not well-defined.
	 * 
	 * @param emissionFunctions the emission functions to check
	 * @param numberOfStates the number of hidden states
	 */
	private static void checkExtendedInputParameters(EmissionParameterContainer emissionFunctions, int numberOfStates){
		boolean correct=true;
		
		// && stops calling checkEmissionFunctions after the first failing state, so this pass only
		// decides whether any state fails.
		for (int i=0; i<numberOfStates; i++)
			correct = correct && emissionFunctions.checkEmissionFunctions(i, false);
		
		if (!correct){
			System.out.println("---");
			// The second pass calls the check with true for every state between separator lines,
			// then throws.
			for (int i=0; i<numberOfStates; i++)
				emissionFunctions.checkEmissionFunctions(i, true);
			System.out.println("---");

			throw new RuntimeException("Error: Emission functions are not well-defined!");  
		}
	}
	
	/**
	 * Converts the emission functions and, for mixtures, the mixture training settings into an XML-formatted StringBuffer 
	 * by using the tag-methods in XMLParser-class.
	 */	
	@Override
	protected StringBuffer extensionsToXML(){
		StringBuffer b = new StringBuffer(1000);
		b.append(this.emissionFunctions.toXML());
		
		// Training settings are written only for mixtures, matching what extensionsFromXML expects
		// to read.
		if (mixtureFlag){
			XMLParser.appendDoubleWithTags(b, this.mixtureTrainingThreshold, "MixtureTrainingThreshold");
			XMLParser.appendIntWithTags(b, this.mixtureTrainingIteration, "MixtureTrainingIteration");
			XMLParser.appendBooleanWithTags(b, this.fixedNumberOfIterationsForInnerEM, "FixedNumberOfIterationsForInnerEM");
			XMLParser.appendBooleanWithTags(b, this.mixtureTrainingOutput, "MixtureTrainingOutput");
		}
		
		return b;
	}
	
	@Override
	protected void extensionsFromXML(StringBuffer representation) throws NonParsableException{
		// A loaded model leaves readyForTrainingRestarts false, so train throws until restart
		// ranges are set. setMixtureWeightsFix is neither written nor read.
		this.emissionFunctions = new EmissionParameterContainer(representation); 

		// Relies on mixtureFlag already holding the loaded model's value; without mixtures the
		// defaults are the same as in checkAndSetBasics.
		if (!mixtureFlag){
			mixtureTrainingThreshold=0.001;
			mixtureTrainingIteration=1;
			fixedNumberOfIterationsForInnerEM = false;
			mixtureTrainingOutput=true;
		} else {
			mixtureTrainingThreshold = XMLParser.extractDoubleForTag(representation, "MixtureTrainingThreshold");
			mixtureTrainingIteration = XMLParser.extractIntForTag(representation, "MixtureTrainingIteration");
			fixedNumberOfIterationsForInnerEM = XMLParser.extractBooleanForTag(representation, "FixedNumberOfIterationsForInnerEM");
			mixtureTrainingOutput = XMLParser.extractBooleanForTag(representation, "MixtureTrainingOutput");
		}
	}
		
	@Override
	protected String getModelIdentifier() {
		return modelIdentifier;
	}
		
	@Override
	public ContinuousHiddenMarkovModel clone() throws CloneNotSupportedException{
		ContinuousHiddenMarkovModel copy = (ContinuousHiddenMarkovModel) super.clone();
		// The emission container gets its own copy; the restart range arrays are not copied again
		// here.
		copy.emissionFunctions = emissionFunctions.clone();
		return copy;
	}
		
	/**
	 * @return always null
	 */
	@Override
	public String getInstanceName() {
		return null;
	}
	
	@Override
	protected Object getEmissionParameters(){
		// Returns a copy, so later training does not change the returned snapshot. The setter
		// below stores the given object without copying it.
		return this.emissionFunctions.clone();
	}
	
	@Override
	protected void setEmissionParameters(Object emissionParameters){
		this.emissionFunctions = (EmissionParameterContainer)emissionParameters;
	}
	
	@Override
	protected void diceEmissionParameters(){
		// Replaces the emissions with a fresh draw from the stored restart ranges. It needs those
		// arrays to be set, which train checks through readyForTrainingRestarts.
		this.emissionFunctions=new EmissionParameterContainer(	this.numberOfStates, 
				this.maximalNumberOfMixtureComponentsPerStateForTrainingRestarts,
				this.minimalMeansForTrainingRestarts, this.maximalMeansForTrainingRestarts,
				this.minimalStandardDeviationForTrainingRestarts, this.maximalStandardDeviationForTrainingRestarts); 
	}
	
	/**
	 * Sets the parameter ranges from which the emission functions are diced at training restarts. 
	 * Must be called before train(.) unless the constructor has already set these ranges.
	 * 
	 * @param maximalNumberOfMixtureComponentsPerState
	 * @param minimalMeans
	 * @param maximalMeans
	 * @param minimalStandardDeviations
	 * @param maximalStandardDeviations
	 */
	public void setEmissionParametersForTrainingRestarts
	(	int[] maximalNumberOfMixtureComponentsPerState, double[] minimalMeans, double[] maximalMeans,
		double[] minimalStandardDeviations, double[] maximalStandardDeviations){
		// Copies are kept so later changes to the caller's arrays do not change the ranges.
		maximalNumberOfMixtureComponentsPerStateForTrainingRestarts = maximalNumberOfMixtureComponentsPerState.clone();
		minimalMeansForTrainingRestarts = minimalMeans.clone();
		maximalMeansForTrainingRestarts = maximalMeans.clone();
		minimalStandardDeviationForTrainingRestarts = minimalStandardDeviations.clone();
		maximalStandardDeviationForTrainingRestarts = maximalStandardDeviations.clone();
		readyForTrainingRestarts=true;
	}	
	
	
	public int[] getMaximalNumberOfMixtureComponentsPerStateForTrainingRestarts(){
		// Returns a copy, or null while no restart ranges have been set.
		if (readyForTrainingRestarts)
			return this.maximalNumberOfMixtureComponentsPerStateForTrainingRestarts.clone();
		else
			return null;
	}
	
	public double[] getMinimalMeansForTrainingRestarts(){
		if (readyForTrainingRestarts)
			return this.minimalMeansForTrainingRestarts.clone();
		else
			return null;
	}
	
	public double[] getMaximalMeansForTrainingRestarts(){
		if (readyForTrainingRestarts)
			return this.maximalMeansForTrainingRestarts.clone();
		else
			return null;
	}
	public double[] getMinimalStandardDeviationForTrainingRestarts(){
		if (readyForTrainingRestarts)
			return this.minimalStandardDeviationForTrainingRestarts.clone();
		else
			return null;
	}
	
	public double[] getMaximalStandardDeviationForTrainingRestarts(){
		if (readyForTrainingRestarts)
			return this.maximalStandardDeviationForTrainingRestarts.clone();
		else
			return null;
	}

	@Override
	public void train(Sample_2 data, double[] weights) throws Exception {
		// Refuses to train without restart ranges, because the superclass may call
		// diceEmissionParameters.
		if (readyForTrainingRestarts)
			super.train(data, weights);
		else
			throw new RuntimeException("Error: No training restart parameters for emission functions given!"); 		
	}
	
	public void setPrior(double essForHiddenMarkovChain,
			ContinuousEmissionPriorContainer emissionPrior){
	// Builds the prior from an equivalent sample size split into start and transition priors, plus
	// the emission prior converted to the ContextMatrix layout that the MAP methods read.
	setPrior(
			new ContainerForHMMPrior
			(getEssPriorForStartDistribution(essForHiddenMarkovChain),
			 getEssPriorForTransitionClasses(essForHiddenMarkovChain),
			 emissionPrior.transformPriorContainerForLandeRenToContextMatrix()));
	}
	
	public void setMixtureWeightsFix(boolean fixed){
		// Applies to both ML and MAP updates, including inner rounds and Viterbi rounds.
		this.setMixtureWeightsFix = fixed;
	}
	
	public EmissionParameterContainer getEmissionFunctions(){
		// Returns a copy; edits to it do not change the model.
		return emissionFunctions.clone();
	}
}
