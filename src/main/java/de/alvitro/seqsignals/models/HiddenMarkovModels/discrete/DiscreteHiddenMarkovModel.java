/*
 * Implements a hidden Markov model whose emissions are symbols of a discrete alphabet, each
 * depending on the hidden state and on up to a fixed number of preceding emitted symbols. Every
 * constructor ends in discreteHMMBasics, which validates the emission settings and builds index
 * tables that translate a flat context number into a row and column of the per-state emission
 * matrix. Those tables link two layouts: training accumulates weights per flat context (gammas,
 * counts from given state paths, priors) and writes them back into the matrix before rescaling,
 * while likelihood and sampling address the matrix by row and symbol directly. XML serialization,
 * cloning and prior construction keep the matrix and tables in step.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.discrete;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;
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
 * Emission probabilities are organised in blocks by context length: at position t the model uses
 * min(t, order) preceding symbols, so the first positions of a sequence use shorter contexts than
 * the rest.
 */
public class DiscreteHiddenMarkovModel extends HiddenMarkovModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Per-state emission probabilities; a row selects a preceding-symbol context and a column the
	 * emitted symbol.
	 */
	protected EmissionMatrix emissionMatrix;

	/**
	 * Size of the emission alphabet, V below; taken from the alphabet array or, after XML parsing,
	 * from the emission alphabet length.
	 */
	protected int numberOfEmissionSymbols;

	/**
	 * Maximum number of preceding emitted symbols an emission can depend on; must be at least 0.
	 */
	protected int orderOfEmissionMarkovChain;

	/**
	 * Total flat context count, the sum of V^(i+1) for i from 0 to the order; with V = 2 and order
	 * 1 this is 2 + 4 = 6.
	 */
	protected int numberOfEmissionContexts;

	/**
	 * Start of each order's block in the flat numbering plus one trailing end entry, so it has
	 * order + 2 entries; with V = 2 and order 1 it is {0, 2, 6}.
	 */
	protected int[] emissionRanges;

	/**
	 * Matrix row for each flat context number, filled by computeEmissionBasics.
	 */
	protected int[] emissionRangesRow;

	/**
	 * Matrix column, i.e. the emitted symbol, for each flat context number.
	 */
	protected int[] emissionRangesColumn;

	private static final String modelIdentifier = "discreteHMM";

	public DiscreteHiddenMarkovModel(int orderOfHiddenMarkovChain, int orderOfEmissionMarkovChain, String[] emissionAlphabet,
			String[] stateAlphabet, double[] startDistribution, double[][][] transitionClasses,
			EmissionMatrix emissionMatrix) throws Exception {
		// Builds both alphabets from the string arrays; the superclass takes the start
		// distribution and transition classes.
		super(new AlphabetContainer(new DiscreteAlphabet(emissionAlphabet, false)),
				new AlphabetContainer(new DiscreteAlphabet(stateAlphabet, false)),
				orderOfHiddenMarkovChain,
				startDistribution,
				transitionClasses,
				false);
		numberOfEmissionSymbols = emissionAlphabet.length;
		// Works on a clone of the given matrix rather than the caller's object.
		this.emissionMatrix = emissionMatrix.clone();
		this.orderOfEmissionMarkovChain = orderOfEmissionMarkovChain;
		// Must run after the three emission fields above are set, since it validates them and
		// derives tables from them.
		discreteHMMBasics();
	}

	public DiscreteHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain, int orderOfEmissionMarkovChain,
			String[] emissionAlphabet, String[] stateAlphabet) throws Exception {
		super(new AlphabetContainer(new DiscreteAlphabet(emissionAlphabet, false)),
				new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(stateAlphabet, false))),
				orderOfHiddenMarkovChain,
				numberOfTransitionClasses,
				false);
		numberOfEmissionSymbols = emissionAlphabet.length;
		this.orderOfEmissionMarkovChain = orderOfEmissionMarkovChain;
		// The superclass constructor has already set numberOfStates, which sizes the matrix here.
		this.emissionMatrix = new EmissionMatrix(numberOfStates, numberOfEmissionSymbols, this.orderOfEmissionMarkovChain);
		// Gives the matrix its initial values before discreteHMMBasics checks it.
		this.emissionMatrix.initializeStochasticEmissionMatrix();
		discreteHMMBasics();
	}

	/**
	 * Like the previous constructor, but states are given only as a count rather than as named
	 * symbols.
	 */
	public DiscreteHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain,
			int orderOfEmissionMarkovChain, String[] emissionAlphabet, int numberOfStates) throws Exception {
		super(new AlphabetContainer(new DiscreteAlphabet(emissionAlphabet, false)),
				numberOfStates,
				orderOfHiddenMarkovChain,
				numberOfTransitionClasses,
				false);
		numberOfEmissionSymbols = emissionAlphabet.length;
		this.orderOfEmissionMarkovChain = orderOfEmissionMarkovChain;
		this.emissionMatrix = new EmissionMatrix(this.numberOfStates, numberOfEmissionSymbols, this.orderOfEmissionMarkovChain);
		this.emissionMatrix.initializeStochasticEmissionMatrix();
		discreteHMMBasics();
	}

	public DiscreteHiddenMarkovModel (String fileName) throws NonParsableException {
		// extensionsFromXML in this class sets the order, symbol count and matrix that
		// discreteHMMBasics then reads.
		super(fileName);
		discreteHMMBasics();
	}
	
	public DiscreteHiddenMarkovModel (StringBuffer XML_HiddenMarkovModelRepresentation) throws NonParsableException {
		super(XML_HiddenMarkovModelRepresentation);
		discreteHMMBasics();
	}

	/**
	 * Rejects invalid settings with a RuntimeException, then derives the context count, block
	 * starts and row/column tables in that order, because computeEmissionBasics reads the first
	 * two.
	 */
	private void discreteHMMBasics() {
		checkExtendedInputParameters(orderOfEmissionMarkovChain, numberOfEmissionSymbols, emissionMatrix);
		numberOfEmissionContexts = getNumberOfEmissionContexts(numberOfEmissionSymbols, orderOfEmissionMarkovChain);
		emissionRanges = getEmissionRanges(numberOfEmissionSymbols, orderOfEmissionMarkovChain);
		computeEmissionBasics();
	}

	/**
	 * Samples one symbol per position of the given state path, left to right, so each position's
	 * context is built from symbols already drawn; a fresh unseeded Random is created on each
	 * call.
	 */
	protected EmissionSequence diceEmissionSequence(StateSequence stateSequence) throws WrongAlphabetException, WrongSequenceTypeException {
		int T = stateSequence.getLength();
		int emissionSequence[] = new int[T];
		Random randomGenerator = new Random();
		for (int t = 0; t < T; t++) {
			double randomNumber = randomGenerator.nextDouble();
			// Encodes up to order preceding drawn symbols; adding the row offset of its block on
			// the next line gives the matrix row.
			int emissionMatrixContext = getEmissionContextCodingNumberForDicingEmissionSequences(t, orderOfEmissionMarkovChain, numberOfEmissionSymbols, emissionSequence);
			// Example: with V = 2, order 1 and t = 3 after drawing a 1 at position 2, the context
			// is 1 and the offset is emissionRanges[1] / 2 = 1, giving row 2.
			emissionMatrixContext += emissionRanges[Math.min(t, orderOfEmissionMarkovChain)]/numberOfEmissionSymbols;
			double rowSum = 0.0;
			// The first symbol whose running probability sum reaches the random number is chosen;
			// if the row's sum stays below it, the entry keeps its initial value 0.
			for (int v = 0; v < numberOfEmissionSymbols; v++) {
				rowSum += emissionMatrix.getElementAt(stateSequence.getInternalSymbolAt(t), emissionMatrixContext, v);
				if (randomNumber <= rowSum) {
					emissionSequence[t] = v;
					break;
				}    
			}    
		}    

		// The emission sequence keeps the transition class information of the state path, per
		// position for inhomogeneous paths and a single class otherwise.
		if (stateSequence instanceof StateSequenceInhomogeneous) {
			StateSequenceInhomogeneous s = (StateSequenceInhomogeneous) stateSequence;
			return new EmissionSequenceInhomogeneous(new IntSequence(alphabets, emissionSequence), s.getTransitionClassSequence());
		} else {
			StateSequenceHomogeneous s = (StateSequenceHomogeneous) stateSequence;
			return new EmissionSequenceHomogeneous(new IntSequence(alphabets, emissionSequence), s.getTransitionClass());
		}
	}

	public String toString() {
		StringBuffer res = new StringBuffer(2000);

		res.append("\nDiscreteHMM( ");
		res.append(orderOfHiddenMarkovChain + ", " + orderOfEmissionMarkovChain + " )\n");
		// l is fixed when the loop starts, so the underline matches the header line without its
		// two newlines.
		for (int i = 0,  l = res.length() - 2; i < l; i++) {
			res.append("-");
		}
		res.append("\n");

		res.append("Orders\n");
		res.append("------\n");
		res.append(" - OrderOfHiddenMarkovChain    = " + orderOfHiddenMarkovChain + "\n");
		res.append(" - OrderOfEmissionMarkovChain  = " + orderOfEmissionMarkovChain + "\n\n");		

		res.append("Emissions\n");
		res.append("---------\n");
		res.append(" - Emission Alphabet = ");
		DiscreteAlphabet discreteAlphabet = (DiscreteAlphabet) alphabets.getAlphabetAt(0);
		res.append("{ ");
		for (int i = 0; i < (int) discreteAlphabet.length() - 1; i++) {
			res.append( discreteAlphabet.getSymbolAt(i) + ", ");
		}    
		res.append( discreteAlphabet.getSymbolAt((int)discreteAlphabet.length()-1) + " }");
		res.append("\n\n");

		res.append("States\n");
		res.append("------\n");
		discreteAlphabet = (DiscreteAlphabet) stateAlphabetContainer.getAlphabetAt(0);
		res.append(" - State Alphabet = ");
		res.append("{ ");
		for(int i = 0; i < numberOfStates - 1; i++) {
			res.append( discreteAlphabet.getSymbolAt(i) + ", ");
		}
		res.append( discreteAlphabet.getSymbolAt((int)discreteAlphabet.length()-1) + " }");
		res.append("\n\n");

		res.append("Matrices\n");
		res.append("--------\n");
		res.append(" - Start Distribution \t= ");
		res.append(startDistribution.toString() + "\n\n");
		res.append(" - Emission Matrices \t= " + emissionMatrix.toString());
		res.append("\n\n");
		// Transition matrices are numbered from 1 only when there are several classes.
		if (numberOfTransitionClasses > 1) {
			for (int i = 0; i < numberOfTransitionClasses; i++) {
				res.append(" - Transition Matrix " + (i + 1) + "\t= ");
				res.append(transitionClasses[i].toString() + "\n\n");
			}
		} else {
			res.append(" - Transition Matrix \t= ");
			res.append(transitionClasses[0].toString() + "\n\n");
		}

		res.append("Training\n");
		res.append("--------\n");
		res.append(" - isTrained \t = " + super.isTrained());
		if (super.isTrained()) {
			res.append("\n");
			res.append(" - isTrainedWith = " + super.getIsTrainedWith());
		}
		res.append("\n\n");
		return res.toString();
	}

	protected double getEmissionLikelihood(int emissionState, int emissionPosition,
			EmissionSequence emissionSequence) {
		// Same context encoding as in sampling but read from an existing sequence; the result is
		// the probability of the observed symbol in the given state.
		int contextInEmissionMatrix = getEmissionContextCodingNumber(emissionPosition, orderOfEmissionMarkovChain, numberOfEmissionSymbols, emissionSequence);
		contextInEmissionMatrix += emissionRanges[Math.min(emissionPosition, orderOfEmissionMarkovChain)]/numberOfEmissionSymbols;
		int emissionSymbol = emissionSequence.discreteVal(emissionPosition);
		return emissionMatrix.getElementAt(emissionState, contextInEmissionMatrix, emissionSymbol);
	}

	protected ContextMatrix computeGammasForEmissionParameters(EmissionSequence emissionSequence,
			Matrix gamma) {
		// Sums posterior state weights per state and flat context, where the flat number combines
		// preceding context, emitted symbol and block start.
		ContextMatrix gammasForEmissionParameters = new ContextMatrix(numberOfStates, numberOfEmissionContexts);
		int T = emissionSequence.length();
		for (int t = 0; t < T; t++) {
			int offsetInEmissionMatrix = Math.min(orderOfEmissionMarkovChain, t);
			int codingBasis = (int) Math.pow(numberOfEmissionSymbols, offsetInEmissionMatrix);
			// The emitted symbol becomes the highest digit, weighted by V^offset. Example V = 2,
			// order 1, t = 3 with symbols 1 then 0 at positions 2 and 3: 1 + 0*2 +
			// emissionRanges[1] = 3, which computeEmissionBasics maps to row 2, column 0.
			int emissionContext = getEmissionContextCodingNumber(t, orderOfEmissionMarkovChain, numberOfEmissionSymbols, emissionSequence) + emissionSequence.discreteVal(t) * codingBasis;
			emissionContext += emissionRanges[offsetInEmissionMatrix];
			for (int i = 0; i < numberOfStates; i++) {
				// gamma is indexed by position first, then state.
				gammasForEmissionParameters.setElementAt(i, emissionContext,
						gammasForEmissionParameters.getElementAt(i, emissionContext) + gamma.getElementAt(t, i));
			}
		}
		return gammasForEmissionParameters;
	}

	protected void estimateEmissionParametersMAP(Sample_2 emissionSequences,
			ContextMatrix gammasForEmissionParameters,
			Matrix[] gammasPerEmissionSequence) {
		// Prior pseudo-counts use the same flat context layout as the gammas.
		ContextMatrix emissionPrior = prior.getEmissionPrior();
		// Cells are accumulated from zero, so the reset must come first; makeStochastic then
		// rescales the summed weights into probabilities.
		emissionMatrix.resetToValue(0.0);
		for (int i = 0; i < numberOfStates; i++) {
			for (int j = 0; j < numberOfEmissionContexts; j++) {
				// With thetaParameterization the prior contributes its value minus one per cell,
				// otherwise its full value.
				if (thetaParameterization)
					emissionMatrix.addElementAt(i, emissionRangesRow[j], emissionRangesColumn[j],
							gammasForEmissionParameters.getElementAt(i, j) + emissionPrior.getElementAt(i, j)-1);
				else
					emissionMatrix.addElementAt(i, emissionRangesRow[j], emissionRangesColumn[j],
							gammasForEmissionParameters.getElementAt(i, j) + emissionPrior.getElementAt(i, j));
			}
		}
		emissionMatrix.makeStochastic();
	}

	protected void estimateEmissionParametersML(Sample_2 emissionSequences,
			ContextMatrix gammasForEmissionParameters,
			Matrix[] gammasPerEmissionSequence) {
		// Plain weighted counts without a prior, mapped into the matrix through the
		// flat-to-row/column tables.
		emissionMatrix.resetToValue(0.0);
		for (int i = 0; i < numberOfStates; i++) {
			for (int j = 0; j < numberOfEmissionContexts; j++) {
				emissionMatrix.addElementAt(i, emissionRangesRow[j], emissionRangesColumn[j],
						gammasForEmissionParameters.getElementAt(i, j));
			}
		}
		emissionMatrix.makeStochastic();
	}

	protected double getEmissionPriorValue(ContextMatrix emissionPrior) {		
		// Log of the unnormalised Dirichlet density: each cell's log probability weighted by its
		// prior value, minus one under thetaParameterization; a zero probability makes Math.log
		// return negative infinity.
		double logDirichletEmissionPrior = 0.0;
		for (int state = 0; state < numberOfStates; state++) {
			for (int emissionContext = 0; emissionContext < numberOfEmissionContexts; emissionContext++) {
				if (thetaParameterization) {
					logDirichletEmissionPrior += (emissionPrior.getElementAt(state, emissionContext)-1) * Math.log(emissionMatrix.getElementAt(state, emissionRangesRow[emissionContext], emissionRangesColumn[emissionContext]));
				}
				else {
					logDirichletEmissionPrior += (emissionPrior.getElementAt(state, emissionContext)) * Math.log(emissionMatrix.getElementAt(state, emissionRangesRow[emissionContext], emissionRangesColumn[emissionContext]));
				}
			}
		}
		return logDirichletEmissionPrior;
	}

	
	/**
	 * Builds emission probabilities from hard counts: each position of each given state path adds
	 * one to its state and flat context, then the counts are copied into the matrix and rescaled.
	 */
	protected void estimateEmissionParametersVT(Sample_2 emissionSequences, 
			StateSequence[] stateSequences) {
		Matrix discreteEmissionCounts = new Matrix(numberOfStates,numberOfEmissionContexts);
		int K = emissionSequences.getNumberOfElements();
		for (int k = 0; k < K; k++) {
			// Length comes from the state path, so emission sequence k must be at least as long.
			int T = stateSequences[k].getLength();
			for (int t = 0; t < T; t++) {
				int offsetInEmissionMatrix = Math.min(orderOfEmissionMarkovChain, t);
				int codingBasis = (int) Math.pow(numberOfEmissionSymbols, offsetInEmissionMatrix);
				int column = getEmissionContextCodingNumber(t, orderOfEmissionMarkovChain, numberOfEmissionSymbols, emissionSequences.getElementAt(k)) + emissionSequences.getElementAt(k).discreteVal(t) * codingBasis;
				column += emissionRanges[offsetInEmissionMatrix];
				discreteEmissionCounts.setElementAt(stateSequences[k].getInternalSymbolAt(t), column,
						discreteEmissionCounts.getElementAt(stateSequences[k].getInternalSymbolAt(t), column) + 1);
			}
		}
		emissionMatrix.resetToValue(0.0);
		for(int i = 0;i < numberOfStates; i++) {
			for(int e = 0; e <= orderOfEmissionMarkovChain; e++) {
				// Walking each order block from emissionRanges[e] to emissionRanges[e + 1] covers
				// every flat context once; setting suffices because each flat number maps to a
				// distinct cell.
				for(int c = emissionRanges[e]; c < emissionRanges[e+1]; c++)
					emissionMatrix.setElementAt(i, emissionRangesRow[c], emissionRangesColumn[c],
							discreteEmissionCounts.getElementAt(i, c));
			}
		}   	
		emissionMatrix.makeStochastic();
	}

	/**
	 * Rejects a negative order, an empty alphabet and a matrix that fails its own stochastic or
	 * structure check, each with a RuntimeException.
	 */
	private static void checkExtendedInputParameters(int orderOfEmissionMarkovChain,
			int numberOfEmissionSymbols,
			EmissionMatrix emissionMatrix)
	{
		if (orderOfEmissionMarkovChain < 0) {
			throw new RuntimeException("Error: The order of the emission Markov chain of the HMM is " +
				"less then zero, but the order must be at least zero.");
		}
		if (numberOfEmissionSymbols < 1) {
			throw new RuntimeException("Error: The given number of emission symbols of the HMM is " +
				"less then one, but the number must be at least one.");
		}

		if (!emissionMatrix.isStochastic()) {
			throw new RuntimeException("Error: The given emission matrix is not stochastic.");
		}

		if (!emissionMatrix.isCorrectlyStructured()) {
			throw new RuntimeException("Error: The given emission matrix is not correctly structured.");
		}
	}

	/**
	 * Example V = 4, order 2: 4 + 16 + 64 = 84 contexts.
	 */
	private static int getNumberOfEmissionContexts(int numberOfEmissionSymbols, int orderOfEmissions) {
		int numberOfEmissionContexts = 0;
		for (int i = 0; i <= orderOfEmissions; i++) {
			numberOfEmissionContexts += (int) Math.pow(numberOfEmissionSymbols, i+1);
		}
		return numberOfEmissionContexts;
	}
	
	// cumulative start indices of the context blocks for each emission order
	private static int[] getEmissionRanges(int numberOfEmissionSymbols, int orderOfEmissions) {
		// emissionRanges[i] is the sum of V^j for j from 1 to i; the += acts as plain assignment
		// on the fresh zero array. Example V = 4, order 2: {0, 4, 20, 84}.
		int[] emissionRanges = new int[orderOfEmissions + 2];
		emissionRanges[0] = 0;
		for (int i = 1; i < orderOfEmissions + 2; i++) {
			emissionRanges[i] += emissionRanges[i-1] + (int) Math.pow(numberOfEmissionSymbols, i);		
		}	
		return emissionRanges;
	}

	// maps each flat context index to its row and column in the emission matrix
	private void computeEmissionBasics() {
		// Within block i the local number splits into a column, its top base-V digit, and a row,
		// the remaining i digits plus the block's row offset emissionRanges[i] / V. Example V = 2,
		// order 1: flat numbers 2 to 5 map to (row, column) (1,0), (2,0), (1,1), (2,1).
		emissionRangesRow = new int[numberOfEmissionContexts];
		emissionRangesColumn = new int[numberOfEmissionContexts];
		for (int i = 0; i <= orderOfEmissionMarkovChain; i++) {
			int codingBasis = (int) Math.pow(numberOfEmissionSymbols, i);
			for (int nr = emissionRanges[i]; nr < emissionRanges[i+1]; nr++) {
				int context = nr - emissionRanges[i];	
				emissionRangesColumn[nr] = context / codingBasis;
				emissionRangesRow[nr] = context % codingBasis + emissionRanges[i]/numberOfEmissionSymbols;
			}
		}
	}

	/**
	 * Encodes the preceding symbols of an int array as base-V digits with the earliest one least
	 * significant; returns 0 at the first position or for order 0, and uses fewer digits near the
	 * start.
	 */
	private static int getEmissionContextCodingNumberForDicingEmissionSequences(int emissionPosition, 
			int orderOfEmissionMarkovChain,
			int numberOfEmissionSymbols,
			int[] emissionSequence) {
		if ((emissionPosition == 0) || (orderOfEmissionMarkovChain == 0)) {
			return 0;
		} else {	
			int emissionDependencyStart = Math.max(0, emissionPosition - orderOfEmissionMarkovChain);
			int codingBasis = numberOfEmissionSymbols;
			int context = emissionSequence[emissionDependencyStart];
			for (int t = emissionDependencyStart + 1; t < emissionPosition; t++) {
				context += (emissionSequence[t] * codingBasis);
				codingBasis *= numberOfEmissionSymbols;
			}
			return context;
		}
	}  

	/**
	 * Same encoding as the array version but reads symbols through discreteVal; both must agree so
	 * that sampling and likelihood address the same rows.
	 */
	private static int getEmissionContextCodingNumber(int emissionPosition,
			int orderOfEmissions,
			int numberOfEmissionSymbols,
			Sequence emissionSequence) {
		if ((emissionPosition == 0) || (orderOfEmissions == 0)) {
			return 0;
		} else {	
			int emissionDependencyStart = Math.max(0, emissionPosition - orderOfEmissions);
			int codingBasis = numberOfEmissionSymbols;
			int context = emissionSequence.discreteVal(emissionDependencyStart);
			for (int t = emissionDependencyStart + 1; t < emissionPosition; t++) {
				context += emissionSequence.discreteVal(t) * codingBasis;
				codingBasis *= numberOfEmissionSymbols;
			}
			return context;
		}
	}

	/**
	 * Writes the order and each state's matrix under an indexed tag; extensionsFromXML reads back
	 * the same tag names, so they must change together.
	 */
	protected StringBuffer extensionsToXML () {
		StringBuffer specificDiscreteHMMParameters = new StringBuffer(5000);
		XMLParser.appendIntWithTags(specificDiscreteHMMParameters, orderOfEmissionMarkovChain, "OrderOfEmissionMarkovChain");
		for (int i = 0; i < numberOfStates; i++) {
			XMLParser.appendDouble2ArrayWithTags(specificDiscreteHMMParameters, emissionMatrix.getEmissionMatrix(i).getMatrix(), "EmissionMatrixForState" + i);
		}
		return specificDiscreteHMMParameters;
	}

	protected void extensionsFromXML (StringBuffer representation) throws NonParsableException {
		orderOfEmissionMarkovChain = XMLParser.extractIntForTag(representation, "OrderOfEmissionMarkovChain");
		// The symbol count is not stored in the XML but is recovered from the emission alphabet.
		numberOfEmissionSymbols = (int) alphabets.getAlphabetLengthAt(0);
		emissionMatrix = new EmissionMatrix(numberOfStates, numberOfEmissionSymbols, orderOfEmissionMarkovChain);
		for (int i = 0; i < numberOfStates; i++) {
			emissionMatrix.setEmissionMatrix(i, new Matrix(XMLParser.extractDouble2ArrayForTag(representation,
					"EmissionMatrixForState" + i)));
		}
	}

	protected String getModelIdentifier() {

		return modelIdentifier;
	}

	/**
	 * The emission matrix and the three index arrays are cloned so the copy does not share them
	 * with this model.
	 */
	public DiscreteHiddenMarkovModel clone() throws CloneNotSupportedException {
		DiscreteHiddenMarkovModel copy = (DiscreteHiddenMarkovModel) super.clone();
		copy.emissionMatrix = emissionMatrix.clone();
		copy.emissionRanges = emissionRanges.clone();
		copy.emissionRangesRow = emissionRangesRow.clone();
		copy.emissionRangesColumn = emissionRangesColumn.clone();
		return copy;
	}

	public String getInstanceName() {
		return null;
	}

	protected Object getEmissionParameters() {
		// Hands out a clone, so callers can keep it as a snapshot.
		return emissionMatrix.clone();
	}

	protected void setEmissionParameters(Object emissionParameters) {
		// Stores the given object itself without checks; the derived tables are not rebuilt, so it
		// must have the current shape.
		emissionMatrix = (EmissionMatrix) emissionParameters;
	}

	protected void diceEmissionParameters() {
		// Redraws values in place; shape and index tables stay as they are.
		this.emissionMatrix.initializeStochasticEmissionMatrix();
	}

	protected ContextMatrix getESSPriorForEmissionMatrix(
			double essForEmissions) {
		if (essForEmissions <= 0)
			throw new RuntimeException("Error: Ess is less or equal than zero!");
		// Spreads the sample size evenly within each order block: every context of order o gets
		// ess / V^(o+1), so each block sums to the full ess. Example ess 4, V = 2, order 1: {2, 2,
		// 1, 1, 1, 1}.
		ContextMatrix essPriorForEmissions = new ContextMatrix(numberOfStates, numberOfEmissionContexts);
		double[] essPerState = new double[numberOfEmissionContexts];
		int minimalEmissionContextNumber = emissionRanges[0];
		for (int order = 0; order <= orderOfEmissionMarkovChain; order++) {
			int maximalEmissionContextNumber = emissionRanges[order+1];			
			double ess = essForEmissions / Math.pow(numberOfEmissionSymbols, order + 1);
			for (int i = minimalEmissionContextNumber; i < maximalEmissionContextNumber; i++)
				essPerState[i] = ess;
			minimalEmissionContextNumber = maximalEmissionContextNumber;
		}
		// Every state receives the same row of values.
		for (int i = 0; i < numberOfStates; i++)
			essPriorForEmissions.setRow(i, essPerState);
		return essPriorForEmissions;
	}
	
	public void setEquivalentSampleSize(double essForHiddenMarkovChain, double essForEmissions) {
		// Start distribution and transitions share one sample size while emissions use their own;
		// the combined prior replaces the current one through setPrior.
		ContainerForHMMPrior essPrior = new ContainerForHMMPrior(getEssPriorForStartDistribution(essForHiddenMarkovChain),
				getEssPriorForTransitionClasses(essForHiddenMarkovChain), getESSPriorForEmissionMatrix(essForEmissions));
		setPrior(essPrior);
	}

}
