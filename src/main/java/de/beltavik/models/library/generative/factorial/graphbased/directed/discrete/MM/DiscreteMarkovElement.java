/*
 * Fits and evaluates a discrete Markov table of conditional probabilities for one random variable,
 * in one of two modes. In homogeneous mode one alphabet is used over sliding windows of order+1
 * symbols; in phased mode a fixed set of offsets is read inside each block of length phase.
 * Training validates the weights, fixes the dependencies and address factors, and counts each
 * context-plus-child tuple. It then adds pseudocounts by estimation mode and normalises every
 * block of child symbols into log conditional probabilities. For homogeneous elements it also fits
 * start distributions, and it always fixes the log prior term last. Scoring reuses the same
 * mixed-radix addresses to sum stored log probabilities, and phased elements offer structure
 * scores that recount data for any candidate parent set without touching the trained state.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import Jama.Matrix;

import de.beltavik.NonParsableException;
import de.beltavik.NotTrainedException;
import de.beltavik.Storable;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.AbstractModel;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * All probability and prior queries require isTrained, which only train and fromXML set.
 */
public class DiscreteMarkovElement extends AbstractModel implements Storable {

	protected final static String XMLTAG = "DiscreteMarkovElement";

	/**
	 * Supplies the alphabet, the initial order, the index of the modelled random variable and the
	 * equivalent sample size (ESS).
	 */
	protected DiscreteMarkovElementParam myParams;

	/**
	 * Offsets inside a phase block, with the last entry being the child; homogeneous training
	 * always sets this to {0}.
	 */
	protected byte[] randVarDeps;
	/**
	 * Alphabet size per entry of randVarDeps; the last one is the child alphabet and is the block
	 * length used when normalising.
	 */
	protected int[] alphLengths;
	/**
	 * Number of cells in the count and probability tables, e.g. A^(order+1) in homogeneous mode.
	 */
	protected int prodAlphLengths;
	/**
	 * initialOrder when homogeneous, otherwise the number of parents (randVarDeps.length - 1).
	 */
	protected int myRealOrder;

	protected int initialOrder;

	/**
	 * Only 0, 1 or 2 pass validation; 0 adds no pseudocounts and yields a zero prior term, while 1
	 * and 2 both add ESS divided by the table size.
	 */
	protected byte paramEstim;

	/**
	 * Block length, which must be positive; getLogProbFor requires the scored span to be a
	 * multiple of it even in homogeneous mode.
	 */
	protected int phase;

	/**
	 * 0 means homogeneous and 1 means phased; any other value is rejected.
	 */
	protected byte homo_or_phased;

	/**
	 * 0 selects the stationary distribution and 1 the marginal of the counts; any other value
	 * trains no start distribution, and phased elements are forced to 2.
	 */
	protected byte type_of_startprob;

	protected double logPriorTerm;


	/**
	 * Multipliers that map a symbol tuple to a flat index, with the child factor always 1, so each
	 * run of childAlphabet consecutive cells is one context.
	 */
	protected int[] addressFactors;

	/**
	 * After training, log P(child | context), laid out in blocks of the child alphabet length.
	 */
	protected double[] logCondProbs;
	/**
	 * Weighted counts before pseudocounts; the marginal start distribution sums them again.
	 */
	protected double[] rawCounts;

	/**
	 * Factors A^i for start prefixes, so the first symbol of a prefix has weight 1.
	 */
	protected int[] addressFactors_LogStartProb;

	/**
	 * Row k holds log probabilities of the first k+1 symbols, indexed with
	 * addressFactors_LogStartProb; it is empty for order 0.
	 */
	protected double[][] logStartProbs;

	protected boolean isTrained;






	private final boolean makeItWithLambda = true;

	/**
	 * Shared empty placeholders keep every array field non-null before training, which clone and
	 * the counting loops depend on.
	 */
	protected final static double[][] DOUBLENULLARRAY2DIM = new double[0][];
	protected final static double[] DOUBLENULLARRAY = new double[0];

	protected final static int[] INTNULLARRAY = new int[0];
	protected final static byte[] BYTENULLARRAY = new byte[0];


	public DiscreteMarkovElement(StringBuffer rep) throws NonParsableException {
		super(rep);
	}



	/**
	 * Stores the settings and validates them; the tables stay empty until train is called.
	 */
	public DiscreteMarkovElement(DiscreteMarkovElementParam params, int phase, byte paramEstim, byte homo_or_inhomo,
			byte type_of_startprob) throws Exception {

		super(params.getAlphabet() , 0);

		myParams = params;


		this.initialOrder = myParams.getInitialOrder();
		this.phase = phase;
		this.paramEstim = paramEstim;
		homo_or_phased = homo_or_inhomo;
		this.type_of_startprob = type_of_startprob;
		// Must run after all fields above are set, because it reads them and may overwrite
		// type_of_startprob.
		checkHomoOrPhased_ParamEstim_Phase_TypeOfStartProb();

		randVarDeps = BYTENULLARRAY;
		alphLengths = INTNULLARRAY;
		addressFactors = INTNULLARRAY;
		logCondProbs = DOUBLENULLARRAY;
		rawCounts = DOUBLENULLARRAY;
		addressFactors_LogStartProb = INTNULLARRAY;
		logStartProbs = DOUBLENULLARRAY2DIM;

		isTrained = false;

	}

	/**
	 * Copies both arrays so that later changes by the caller cannot alter the model, then derives
	 * the order, the table size and the address factors from them.
	 */
	protected void setRandVarDepsAndAlphLenghts_ComputeRealOrderAndAddressFactorsAndProdAlphLengths(byte[] randVarDeps,
			int[] alphLengthsForRandVarDeps) {
		this.randVarDeps = randVarDeps.clone();
		alphLengths = alphLengthsForRandVarDeps.clone();

		setRealOrder();
		// Homogeneous mode uses only alphLengths[0]. With A=4 and order 2 the factors become
		// {4,16,1}, so window x0 x1 x2 maps to 4*x0+16*x1+x2, which is at most 63 = 4^3-1.
		if (isHomogene()) {
			prodAlphLengths = (int) Math.pow(alphLengths[0], myRealOrder + 1);
			addressFactors = new int[myRealOrder + 1];

			for (int i = 0; i < addressFactors.length - 1; i++)
				addressFactors[i] = (int) Math.pow(alphLengths[0], i + 1);

			addressFactors[addressFactors.length - 1] = 1;
		} else {
			// Phased mode takes the table size as the product of all alphabet lengths of the
			// dependencies.
			prodAlphLengths = 1;
			int i = 0;
			while (i < alphLengths.length)
				prodAlphLengths *= alphLengths[i++];

			addressFactors = computeAddressFactors(alphLengthsForRandVarDeps);
		}
	}

	/**
	 * Builds mixed-radix factors where the last (child) entry gets 1, the first parent gets the
	 * child length, and each later parent multiplies by the previous lengths. For {2,3,4} it
	 * yields {4,8,1}, so indices run from 0 to 23. An empty input makes ret[ret.length - 1] throw.
	 */
	protected static int[] computeAddressFactors(int[] alphLengthsInput) {
		int[] ret = new int[alphLengthsInput.length];
		double alphLProd = 1;
		int i = 0;
		while (i < alphLengthsInput.length)
			alphLProd *= alphLengthsInput[i++];

		for (int j = ret.length - 2; j >= 0; j--) {
			alphLProd /= alphLengthsInput[j];
			ret[j] = (int) alphLProd;
		}
		ret[ret.length - 1] = 1;

		return ret;
	}

	/**
	 * Phased mode reads randVarDeps, so that field must already be set before this is called.
	 */
	private void setRealOrder() {
		if (homo_or_phased == 0)
			myRealOrder = initialOrder;
		else
			myRealOrder = randVarDeps.length - 1;
	}

	/**
	 * Homogeneous mode is allowed only for random variable index 0. The phase must be positive.
	 */
	private void checkHomoOrPhased_ParamEstim_Phase_TypeOfStartProb() throws Exception {

		if (homo_or_phased != 0 && homo_or_phased != 1)
			throw new Exception("Error in " + getXMLTAG() + ": " + "parameter homo_or_phased "
					+ "has to be either DiscreteMarkovElementParam.HOMOGENE " + ", or DiscreteMarkovElementParam.PHASED");
		else if (homo_or_phased == 1 || (homo_or_phased == 0 && myParams.getRandVar_Idx() == 0))
			;
		else
			throw new Exception("Error in " + getXMLTAG() + ": " + "parameter homo_or_phased "
					+ "is set to homogene (DiscreteMarkovElementParam.HOMOGENE) "
					+ ", but defined index of random variable according to which " + "this "
					+ "DiscreteMarkovElement should handel a cond. prob. distribution" + " is not 0");

		if (paramEstim == 2 || paramEstim == 0 || paramEstim == 1)
			;
		else
			throw new Exception("Error in " + getXMLTAG() + ": " + "parameter paramEstim "
					+ "has to be either PhasedMMParams.MAP_PARAMESTIM " + ", PhasedMMParams.ML_PARAMESTIM, "
					+ "or PhasedMMParams.MP_PARAMESTIM");

		if (phase <= 0)
			throw new Exception("Error in DiscreteMarkovElement: " + "parameter phase should be greater than 0");

		// phased elements have no start distribution of their own
		if (homo_or_phased == 1)
			type_of_startprob = 2;
	}

	protected boolean isHomogene() {
		if (homo_or_phased == 0)
			return true;
		else
			return false;
	}

	public int getRealOrder() {
		return myRealOrder;
	}

	/**
	 * Homogeneous shortcut that trains on a single dependency at offset 0 over the full discrete
	 * alphabet.
	 */
	@Override
	public void train(Sample_2 trainSamples, double[] sampleWeights) throws Exception {
		if (homo_or_phased == 0) {
			byte[] randVarDeps_ = { 0 };
			int[] alphLengths_ = { myParams.getDiscreteAlphabetLength() };
			train(trainSamples, sampleWeights, randVarDeps_, alphLengths_);
		} else
			throw new Exception("Error in " + getXMLTAG() + ".train(Sample,double[]) :"
					+ "this method is only available if this " + getXMLTAG() + " is " + "homogene");
	}

	/**
	 * Returns a fresh table of prodOfAlphLengths cells. Homogeneous mode adds one count per window
	 * of order+1 symbols, which gives L-order windows for a sequence of length L. Phased mode adds
	 * one count per block, reading positions block*phase + randVarDeps[j]; with phase 3 and deps
	 * {0,2}, a sequence of length 6 contributes the positions (0,2) and (3,5).
	 */
	protected static double[] determineRawCounts(Sample_2 trainSamples, double[] sampleWeights, int prodOfAlphLengths,
			boolean isHomogene, int order, int[] addressFactors, int phase, byte[] randVarDeps) throws Exception {

		double[] ret = new double[prodOfAlphLengths];

		if (isHomogene) {
			for (int element = 0; element < trainSamples.getNumberOfElements(); element++) {
				Sequence sequence = trainSamples.getElementAt(element);
				int tempSequenceL = sequence.getLength();
				// A sequence too short for even one full window aborts the whole count instead of
				// being skipped.
				if (tempSequenceL < order + 1)
					throw new Exception("Error in DiscreteMarkovElement."
							+ "determineRawCounts(Sample,double[],int,boolean," + "int,int[],int): "
							+ "one Sequence of the given Sample is shorter " + "than (order+1) as required by the order"
							+ " of this element");

				for (int posInSequence = 0; posInSequence + order < tempSequenceL; posInSequence++) {


					int tempAddress = 0;
					for (int i = 0; i <= order; i++) {
						tempAddress += addressFactors[i] * sequence.discreteVal(i + posInSequence);
					}

					// A null or empty weight array means every window counts as 1; otherwise every
					// window of sequence e adds weights[e].
					if (sampleWeights != null && sampleWeights.length != 0)
						ret[tempAddress] += sampleWeights[element];
					else
						++ret[tempAddress];
				}

			}
		} else {
			for (int element = 0; element < trainSamples.getNumberOfElements(); element++) {
				Sequence sequence = trainSamples.getElementAt(element);

				int tempElementL = sequence.getLength();
				if (tempElementL < phase)
					throw new Exception("Error in DiscreteMarkovElement." + "determineRawCounts"
							+ "(Sample,double[],int,boolean," + "int,int[],int): "
							+ "one Element of the given Sample is shorter " + "than the specified phase");

				// Phased counting requires every sequence length to be an exact multiple of phase;
				// a partial block is an error.
				if (tempElementL % phase != 0)
					throw new Exception("Error in DiscreteMarkovElement." + "determineRawCounts"
							+ "(Sample,double[],int,boolean," + "int,int[],int):" + "one Element of the given Sample "
							+ "does not fit the required length " + "of k*phase with k \\in N^{+}");

				for (int phaseInSubSequence = 0; phaseInSubSequence < tempElementL / phase; phaseInSubSequence++) {

					int tempAddress = 0;
					for (int j = 0; j < randVarDeps.length; j++) {
						int posInSubSequence = phaseInSubSequence * phase + randVarDeps[j];
						tempAddress += addressFactors[j] * sequence.discreteVal(posInSubSequence);
					}

					if (sampleWeights != null && sampleWeights.length != 0)
						ret[tempAddress] += sampleWeights[element];
					else
						++ret[tempAddress];

				}
			}
		}
		return ret;

	}

	/**
	 * Works in place on the passed array and returns it. Each block of basicLength cells is
	 * divided by its sum and then logged, so the block {1,3} becomes {log 0.25, log 0.75}. A zero
	 * cell in a block with a nonzero sum becomes negative infinity.
	 */
	protected static double[] turnIntoLogCondProbs(double[] logCondProbs, int basicLength) throws Exception {
		for (int i = 0; i < logCondProbs.length / basicLength; i++) {

			double tempSum = 0;
			for (int j = 0; j < basicLength; j++)
				tempSum += logCondProbs[i * basicLength + j];

			// A block whose sum is zero, such as an unseen context under paramEstim 0, stops
			// training with an exception.
			if (tempSum == 0)
				throw new Exception("Error in DiscreteMarkovElement." + "turnIntoLogCondProbs(double[],int): "
						+ "Division by zero during computation of cond. probs.");

			for (int j = 0; j < basicLength; j++)
				logCondProbs[i * basicLength + j] = Math.log(logCondProbs[i * basicLength + j] / tempSum);
		}
		return logCondProbs;
	}

	public void train(Sample_2 data, double[] weights, byte[] randVarDepsArg, int[] alphLengthsArg) throws Exception {

		// Null or empty weights are accepted as unit weights; any other array must have one entry
		// per sequence.
		if (weights != null && weights.length > 0 && weights.length != data.getNumberOfElements())
			throw new Exception("Error in " + getXMLTAG() + ".train(Sample,weight,randVarDeps,alphLenghts): "
					+ "weights does not have right length. If weights!=null:" + " weights.length==Sample."
					+ "getNumberOfElements() is required.");

		setRandVarDepsAndAlphLenghts_ComputeRealOrderAndAddressFactorsAndProdAlphLengths(randVarDepsArg, alphLengthsArg);

		rawCounts = determineRawCounts(data, weights, prodAlphLengths, isHomogene(), myRealOrder, addressFactors, phase,
				randVarDeps);

		// Adds the pseudocount to every cell before normalising by the child alphabet length.
		logCondProbs = computeRawLogCondProbs(rawCounts);
		logCondProbs = turnIntoLogCondProbs(logCondProbs, alphLengths[alphLengths.length - 1]);

		// Start distributions need logCondProbs for the stationary variant and rawCounts for the
		// marginal variant, so they must be fitted after both.
		if (isHomogene())
			trainLogStartProbDist();

		// The prior term reads logCondProbs and logStartProbs, so it has to come last.
		computeLogPriorTerm();

		isTrained = true;

	}

	/**
	 * Returns a new array of counts plus a uniform pseudocount; these are not yet logged. With ESS
	 * 4 and 16 cells, under paramEstim 1 or 2 every cell gains 0.25.
	 */
	protected double[] computeRawLogCondProbs(double[] rawCounts) throws Exception {

		double[] ret = new double[rawCounts.length];
		double to_add_before_data_inference = toAddBeforeDataInference(rawCounts.length);
		int i = 0;
		while (i < ret.length)
			ret[i] = rawCounts[i++] + to_add_before_data_inference;

		return ret;
	}

	/**
	 * Exponentiates the log score, so very long spans can underflow to 0.
	 */
	@Override
	public double getProbFor(Sequence myHistOfLastNodes, int startpos, int endpos) throws NotTrainedException, Exception {
		if (isTrained)
			return StrictMath.exp(getLogProbFor(myHistOfLastNodes, startpos, endpos));
		else
			throw new NotTrainedException("Error in DiscreteMarkovElement.getProbFor():" + " model not trained yet");
	}

	@Override
	public double getLogProbFor(
Sequence myHistOfLastNodes, int startpos, int endpos) throws Exception {

		if (endpos - startpos < 0)
			throw new Exception("Error in " + getXMLTAG() + ".getLogProbFor(" + "Sequence,int,int): "
					+ "given (startpos-endpos)<0");

		if (!isTrained)
			throw new NotTrainedException("Error in DiscreteMarkovElement." + "getLogProbFor(): "
					+ "model not trained yet");

		// With phase 1 every span length passes this check.
		if ((endpos - startpos + 1) % phase != 0) {
			throw new Exception("Error in DiscreteMarkovElement." + "getLogProbFor():"
					+ "(endpos-startpos+1)%phase has to be equal 0");
		}

		double ret = 0;

		int tempAddress = -1;

		// Each block b adds one stored log probability, read from positions startpos + b*phase +
		// randVarDeps[i].
		if (!isHomogene()) {
			int numOfPhases = (endpos - startpos + 1) / phase;

			for (int currentphase = 0; currentphase < numOfPhases; currentphase++) {

				tempAddress = 0;
				for (int i = 0; i < myRealOrder + 1; i++)
					tempAddress += addressFactors[i] * myHistOfLastNodes.discreteVal(startpos + currentphase * phase + randVarDeps[i]);

				ret += logCondProbs[tempAddress];

			}
			return ret;

		} else {

			// Every window of order+1 symbols lying fully inside [startpos, endpos] adds log
			// P(last | previous). With order 2 and a span of 5 there are three windows, scoring
			// the third to fifth symbols. A span no longer than the order uses only the start
			// probability.
			if (endpos - startpos + 1 > myRealOrder) {
				for (int posInSeq = startpos; posInSeq + myRealOrder <= endpos; posInSeq++) {

					tempAddress = 0;
					for (int i = posInSeq; i <= posInSeq + myRealOrder; i++)
						tempAddress += addressFactors[i - posInSeq] * myHistOfLastNodes.discreteVal(i);

					ret += logCondProbs[tempAddress];
				}
			}
			// The start term covers the first min(span, order) symbols that the windows use only
			// as context.
			ret += getLogStartProbFor(myHistOfLastNodes, startpos, endpos);

			return ret;
		}
	}

	/**
	 * Rebuilds the prefix factors A^0..A^(order-1) first, because both start variants and
	 * getLogStartProbFor index with them.
	 */
	private void trainLogStartProbDist() throws Exception {

		if (!isHomogene())
			throw new Exception("Error in DiscreteMarkovElement."
					+ "trainLogStartProb: This DiscreteMArkovElement is not homgene."
					+ " StartProbs only computable in the homogene case.");

		addressFactors_LogStartProb = new int[myRealOrder];
		for (int i = 0; i < addressFactors_LogStartProb.length; i++)
			addressFactors_LogStartProb[i] = (int) Math.pow(alphLengths[0], i);

		switch (type_of_startprob) {
		case 0:
			trainLogStartProb_as_LogStatDist();
			break;

		case 1:
			trainLogStartProb_as_LogMargProb_of_CondProb();
			break;

		// Any other type leaves logStartProbs as it was.
		default:
			break;
		}

	}

	/**
	 * Marginal variant: it starts the top table over contexts of length order with the
	 * pseudocount, adds rawCounts[i*A + j] over every child j, normalises over all contexts, and
	 * then derives the shorter prefixes. The index i*A + j works because a count address equals A
	 * times the context index plus the child.
	 */
	private void trainLogStartProb_as_LogMargProb_of_CondProb() throws Exception {



		if (myRealOrder == 0) {
			addressFactors_LogStartProb = INTNULLARRAY;
			logStartProbs = DOUBLENULLARRAY2DIM;
			return;
		}

		double[][] ret = new double[myRealOrder][];
		for (int i = 0; i < ret.length; i++)
			ret[i] = new double[(int) Math.pow(alphLengths[0], i + 1)];

		int lastIdx = ret.length - 1;
		Arrays.fill(ret[lastIdx], toAddBeforeDataInference(ret[lastIdx].length));

		double totalSum = 0;

		for (int i = 0; i < ret[lastIdx].length; i++) {
			for (int j = 0; j < alphLengths[0]; j++)
				ret[lastIdx][i] += rawCounts[i * alphLengths[0] + j];

			totalSum += ret[lastIdx][i];
		}

		// With paramEstim 0 and no counted windows, the total is zero and training fails here.
		if (totalSum == 0)
			throw new Exception("Error in DiscreteMarkovElement."
					+ "trainLogStartProb_as_LogMargProb_of_CondProb(): " + "Division by zero.");

		for (int i = 0; i < ret[lastIdx].length; i++)
			ret[lastIdx][i] = Math.log(ret[lastIdx][i] / totalSum);

		logStartProbs = computeMargDists_of_StartDist(ret);
	}

	/**
	 * Fills each shorter table from the next longer one by summing out the last symbol, whose
	 * factor is A^(i+1). With A=2, ret[0][1] = log(exp(ret[1][1]) + exp(ret[1][3])). The new rows
	 * start at zero, so += forms the sum, and the passed array is filled and returned.
	 */
	private double[][] computeMargDists_of_StartDist(double[][] ret) {

		for (int i = ret.length - 2; i >= 0; i--) {
			for (int j = 0; j < ret[i].length; j++) {

				for (int k = 0; k < alphLengths[0]; k++)
					ret[i][j] += Math.exp(ret[i + 1][j + k * addressFactors_LogStartProb[i + 1]]);

				ret[i][j] = Math.log(ret[i][j]);
			}
		}
		return ret;
	}

	/**
	 * Stationary variant: it builds the transition matrix over contexts of length order, solves
	 * for its stationary vector, and then derives the shorter prefixes.
	 */
	private void trainLogStartProb_as_LogStatDist() throws Exception {

		if (myRealOrder == 0) {
			addressFactors_LogStartProb = INTNULLARRAY;
			logStartProbs = DOUBLENULLARRAY2DIM;
			return;
		}

		double[][] ret = new double[myRealOrder][];

		for (int i = 0; i < ret.length; i++)
			ret[i] = new double[(int) Math.pow(alphLengths[0], i + 1)];

		int lastIdx = ret.length - 1;
		Arrays.fill(ret[lastIdx], toAddBeforeDataInference(ret[lastIdx].length));

		// One state per context of length order, i.e. A^order states.
		int dim = (int) Math.pow(alphLengths[0], myRealOrder);
		double[][] tempMatrix = new double[dim][dim];
		for (int i = 0; i < dim; i++)
			Arrays.fill(tempMatrix[i], 0.0);

		// transition matrix between contexts of length myRealOrder
		int[] tempAddressComponents = new int[myRealOrder + 1];
		for (int tempAddress = 0; tempAddress < logCondProbs.length; tempAddress++) {

			int tempA = tempAddress;

			int i;
			// Splits the flat address back into symbols, largest factor first, and the remainder
			// is the child. With A=2, order 2 and factors {2,4,1}, address 7 gives x1=1 and
			// remainder 3, then x0=1 and remainder 1, then child 1.
			for (i = addressFactors.length - 2; i >= 0; i--) {

				tempAddressComponents[i] = tempA / addressFactors[i];

				tempA -= tempAddressComponents[i] * addressFactors[i];

			}
			tempAddressComponents[tempAddressComponents.length - 1] = tempA;

			// The row is the context x0..x(order-1), and the column is the shifted context
			// x1..x(order) that follows once the child is appended.
			int rowAddress = 0;
			for (i = 0; i < tempAddressComponents.length - 1; i++)
				rowAddress += addressFactors_LogStartProb[i] * tempAddressComponents[i];

			int columnAddress = 0;
			for (i = 1; i < tempAddressComponents.length; i++)
				columnAddress += addressFactors_LogStartProb[i - 1] * tempAddressComponents[i];

			tempMatrix[rowAddress][columnAddress] = Math.exp(logCondProbs[tempAddress]);

		}

		// (P - I) with last column set to ones; the last row of its inverse is the stationary distribution
		int i;
		for (i = 0; i < dim; i++) {
			tempMatrix[i][i] -= 1;
			tempMatrix[i][dim - 1] = 1;
		}

		// Jama's inverse throws a RuntimeException when the matrix is singular, e.g. when the
		// chain has no unique stationary distribution.
		Matrix matrix = new Matrix(tempMatrix);
		Matrix matrix2 = matrix.inverse();
		tempMatrix = matrix2.getArray();

		for (i = 0; i < dim; i++)
			ret[lastIdx][i] = Math.log(tempMatrix[dim - 1][i]);

		logStartProbs = computeMargDists_of_StartDist(ret);
	}

	/**
	 * Uses the first min(span, order) symbols from startpos and the table for that prefix length;
	 * with order 3 and span 2 it reads table 1 at x(s) + A*x(s+1).
	 */
	protected double getLogStartProbFor(Sequence seq, int startpos, int endpos) throws Exception {

		if (myRealOrder == 0)
			return 0.0;

		int order;
		if (endpos - startpos + 1 < myRealOrder)
			order = endpos - startpos + 1;
		else
			order = myRealOrder;

		int tempAddress = 0;
		for (int i = 0; i < order; i++)
			tempAddress += addressFactors_LogStartProb[i] * seq.discreteVal(i + startpos);

		return logStartProbs[order - 1][tempAddress];

	}

	/**
	 * For paramEstim 1 or 2 it sums phi*log p over all cells, with phi = ESS/prodAlphLengths. It
	 * then adds the Dirichlet normaliser logGamma(A*phi) - A*logGamma(phi) once per context,
	 * counting logCondProbs.length/A contexts. With ESS 4, A=4 and order 1 this gives phi 0.25 and
	 * four contexts.
	 */
	protected void computeLogPriorTerm() throws Exception {

		if (paramEstim == 0) {
			logPriorTerm = 0;
			return;
		}

		double phi_i = getParameterHyperParameter(prodAlphLengths);
		double phi_star = myParams.getDiscreteAlphabetLength() * phi_i;
		double phi_i_minus_one = phi_i - 1;

		logPriorTerm = 0;
		for (int i = 0; i < logCondProbs.length; i++)
			logPriorTerm += logCondProbs[i] * phi_i;

		logPriorTerm += (Gamma.logOfGamma(phi_star) - myParams.getDiscreteAlphabetLength() * Gamma.logOfGamma(phi_i))
				* logCondProbs.length / myParams.getDiscreteAlphabetLength();

		// Each start table adds its own term, with phi = ESS/table size and a normaliser built on
		// logGamma(ESS).
		if (isHomogene()) {
			double temp = 0;
			for (int i = 0; i < logStartProbs.length; i++) {
				phi_i = getParameterHyperParameter(logStartProbs[i].length);
				phi_star = myParams.getESS();
				phi_i_minus_one = phi_i - 1;

				for (int j = 0; j < logStartProbs[i].length; j++)
					temp += logStartProbs[i][j] * phi_i;

				temp += Gamma.logOfGamma(phi_star) - logStartProbs[i].length * Gamma.logOfGamma(phi_i);
			}
			logPriorTerm += temp;
		}
	}

	@Override
	public double getLogPriorTerm() throws Exception {
		if (!isTrained())
			throw new NotTrainedException("Error in " + getXMLTAG() + ".getLogPriorTerm(): "
					+ "This model is not trained yet.");

		return logPriorTerm;
	}

	@Override
	public double getPriorTerm() throws Exception {
		return Math.exp(getLogPriorTerm());
	}

	@Override
	public boolean isTrained() {
		return isTrained;
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		return new NumericalResultSet(appendMyNumericalCharacteristicsAtLinkedList(null));
	}

	/**
	 * Appends to the given list, or to a new one when null, and returns it so callers can chain
	 * the characteristics of several elements.
	 */
	public LinkedList<NumericalResult> appendMyNumericalCharacteristicsAtLinkedList(LinkedList<NumericalResult> list)
			throws Exception {

		if (list == null)
			list = new LinkedList<NumericalResult>();

		list.add(new NumericalResult("random_variable",
				"This DiscreteMarkovElement models theconditional probability distribution of this random variable conditioned on the realizations ofits parent-random-variables.",
				myParams.getRandVar_Idx()));

		list.add(new NumericalResult("real_order",
				"The order of dependences taken into account to estimate the conditional probability distribution of this random variable",
				myRealOrder));

		// Parents are listed from the last dependency back to the first, labelled 0, -1, and so
		// on; for deps {0,2,5} the entries are label 0 with value 2, then label -1 with value 0.
		for (int i = randVarDeps.length - 2; i >= 0; i--)
			list.add(new NumericalResult("parent-random_var: " + (i - randVarDeps.length + 2),
					"One of the parent random variables the conditional probability distribution depends on.",
					randVarDeps[i]));

		list.add(new NumericalResult("ess", "The equivalent sample size used by this DiscreteMarkovElement.",
				myParams.getESS()));

		if (isHomogene())
			list.add(new NumericalResult("type_of_start_dist",
					"The type of distribution that is used as thestart distribution (stationary distribution=0, marginal probability distribution=1",
					type_of_startprob));

		byte ret = 0;
		if (isTrained())
			ret = 1;

		list.add(new NumericalResult("is_trained_status", "false=0, true=1", ret));

		// Added only when trained, because getLogPriorTerm throws otherwise.
		if (isTrained())
			list.add(new NumericalResult("log_prior_term",
					"The log_prior_term of DiscreteMarkovElement modelingconditional probability distribution of random variable "
							+ myParams.getRandVar_Idx(), getLogPriorTerm()));

		return list;
	}

	@Override
	public String toString() {
		return toXML().toString();
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags(buf, myParams, "myParams");
		int[] temp = new int[randVarDeps.length];
		for (int i = 0; i < temp.length; i++)
			temp[i] = randVarDeps[i];
		XMLParser.appendObjectWithTags(buf, temp, "randVarDeps");
		XMLParser.appendObjectWithTags(buf, alphLengths, "AlphabetLengths");
		XMLParser.appendObjectWithTags(buf, prodAlphLengths, "prodAlphLengths");
		XMLParser.appendObjectWithTags(buf, phase, "phase");
		XMLParser.appendObjectWithTags(buf, (int) paramEstim, "ParamEstim");
		XMLParser.appendObjectWithTags(buf, (int) homo_or_phased, "homo_or_phased");
		XMLParser.appendObjectWithTags(buf, (int) type_of_startprob, "type_of_startprob");
		XMLParser.appendObjectWithTags(buf, logPriorTerm, "logPriorTerm");
		XMLParser.appendObjectWithTags(buf, addressFactors, "addressFactors");
		XMLParser.appendObjectWithTags(buf, logCondProbs, "logCondProbs");
		XMLParser.appendObjectWithTags(buf, rawCounts, "rawCounts");
		XMLParser.appendObjectWithTags(buf, addressFactors_LogStartProb, "addressFactors_LogStartProb");
		XMLParser.appendObjectWithTags(buf, logStartProbs, "logStartProbs");
		XMLParser.appendObjectWithTags(buf, isTrained, "isTrained");
		XMLParser.addTags(buf, getXMLTAG());
		return buf;
	}

	/**
	 * Reads every stored field, then derives initialOrder and the real order from the rebuilt
	 * parameters and reruns validation. It also restores the inherited alphabet and length, and
	 * wraps any failure into NonParsableException.
	 */
	@Override
	public void fromXML(StringBuffer rep) throws NonParsableException {
		rep = XMLParser.extractForTag(rep, getXMLTAG());

		myParams = XMLParser.extractObjectForTags(rep, "myParams", DiscreteMarkovElementParam.class);

		int[] temp = XMLParser.extractObjectForTags(rep, "randVarDeps", int[].class);
		// Stored as ints and narrowed back to bytes.
		randVarDeps = new byte[temp.length];
		int i = 0;
		while (i < randVarDeps.length)
			randVarDeps[i] = (byte) temp[i++];

		alphLengths = XMLParser.extractObjectForTags(rep, "AlphabetLengths", int[].class);
		prodAlphLengths = XMLParser.extractObjectForTags(rep, "prodAlphLengths", int.class);
		phase = XMLParser.extractObjectForTags(rep, "phase", int.class);
		paramEstim = (byte) (int) XMLParser.extractObjectForTags(rep, "ParamEstim", int.class);
		homo_or_phased = (byte) (int) XMLParser.extractObjectForTags(rep, "homo_or_phased", int.class);
		type_of_startprob = (byte) (int) XMLParser.extractObjectForTags(rep, "type_of_startprob", int.class);
		logPriorTerm = XMLParser.extractObjectForTags(rep, "logPriorTerm", double.class);
		addressFactors = XMLParser.extractObjectForTags(rep, "addressFactors", int[].class);
		logCondProbs = XMLParser.extractObjectForTags(rep, "logCondProbs", double[].class);
		rawCounts = XMLParser.extractObjectForTags(rep, "rawCounts", double[].class);
		addressFactors_LogStartProb = XMLParser.extractObjectForTags(rep, "addressFactors_LogStartProb", int[].class);
		logStartProbs = XMLParser.extractObjectForTags(rep, "logStartProbs", double[][].class);
		isTrained = XMLParser.extractObjectForTags(rep, "isTrained", boolean.class);

		try {
			initialOrder = myParams.getInitialOrder();
		} catch (Exception e) {
			throw new NonParsableException("Error in DiscreteMarkovElement.fromXML(): an error occured during extracting initial order out of recontructed DiscreteMarkovElementParam");
		}

		// Must follow the reading of homo_or_phased and randVarDeps, since the phased order is
		// derived from them.
		setRealOrder();

		try {
			// Validation may overwrite the loaded type_of_startprob with 2 for phased elements.
			checkHomoOrPhased_ParamEstim_Phase_TypeOfStartProb();
			alphabets = myParams.getAlphabet();
			length = 0;
		} catch (Exception e) {
			throw new NonParsableException("Error in DiscreteMarkovElement.fromXML(): " + e.getMessage());
		}
	}

	/**
	 * Clones every array, including each row of logStartProbs, so that training one instance
	 * cannot change another; this relies on the fields never being null.
	 */
	@Override
	public DiscreteMarkovElement clone() throws CloneNotSupportedException {
		DiscreteMarkovElement clone = (DiscreteMarkovElement) super.clone();

		clone.addressFactors = addressFactors.clone();
		clone.addressFactors_LogStartProb = addressFactors_LogStartProb.clone();
		clone.alphLengths = alphLengths.clone();
		clone.logCondProbs = logCondProbs.clone();

		clone.logStartProbs = new double[logStartProbs.length][];
		int i = 0;
		while (i < clone.logStartProbs.length)
			clone.logStartProbs[i] = logStartProbs[i++].clone();

		clone.randVarDeps = randVarDeps.clone();
		clone.rawCounts = rawCounts.clone();
		clone.myParams = myParams.clone();

		return clone;
	}


	/**
	 * Phased only. It recounts the data for the candidate dependencies randVars, whose last entry
	 * is the child, using phi = ESS/table size. For each context it adds the Dirichlet normaliser
	 * plus the sum of (n+phi)*log((n+phi)/sum). The trained tables are left untouched.
	 */
	public double getLogOfA_Posteriori_CondProbParameter_ProbDist(Sample_2 data, double[] weights, byte[] randVars,
			int[] randVarsAlphLengths) throws Exception {

		if (homo_or_phased == 0)
			throw new Exception(
					"Error in " + getXMLTAG() + ".getLogOfA_Posteriori_CondProbParameter_ProbDist(): "
							+ "method only available, if DiscreteMarkovElemet is phased");

		// At most initialOrder parents are allowed.
		if (randVars.length - 1 > initialOrder)
			throw new Exception("Error in " + getXMLTAG() + ".getLogOfA_Posteriori_CondProbParameter_ProbDist(): "
					+ "number of given parents exceeds " + "given maximal order");

		if (weights != null && weights.length > 0 && weights.length != data.getNumberOfElements())
			throw new Exception("Error in " + getXMLTAG() + ".getLogOfA_Posteriori_CondProbParameter_ProbDist(): "
					+ "weights does not have right length. If weights!=null: weights.length"
					+ "==Sample.getNumberOfElements() is required.");

		int prodAlphL = 1;
		// The index is advanced inside the body.
		for (int i = 0; i < randVarsAlphLengths.length;)
			prodAlphL *= randVarsAlphLengths[i++];

		double[] temp = determineRawCounts(data, weights, prodAlphL, isHomogene(), randVars.length - 1,
				computeAddressFactors(randVarsAlphLengths), phase, randVars);

		double ret = 0, tempSum = 0,

				hyperCondProbParameter = getParameterHyperParameter(prodAlphL);
		int idx = 0;

		int childAL = randVarsAlphLengths[randVarsAlphLengths.length - 1];
		double normalization = Gamma.logOfGamma(hyperCondProbParameter * childAL);

		normalization -= childAL * Gamma.logOfGamma(hyperCondProbParameter);

		// idx counts contexts; each one owns childAL consecutive cells, because the child factor
		// is 1.
		for (; idx * childAL < temp.length; idx++) {
			ret += normalization;
			tempSum = 0;

			for (int j = 0; j < childAL; j++) {

				double tempValue = temp[idx * childAL + j] + hyperCondProbParameter;
				tempSum += tempValue;
			}

			for (int j = 0; j < childAL; j++)
				ret += (temp[idx * childAL + j] + hyperCondProbParameter)
						* Math.log((temp[idx * childAL + j] + hyperCondProbParameter) / tempSum);

		}

		return ret;

	}

	/**
	 * Phased only. For each context it adds logGamma(A*phi) - A*logGamma(phi) + sum of
	 * logGamma(n+phi) - logGamma(sum of (n+phi)), which is the log Dirichlet-multinomial marginal
	 * likelihood of the recounted data.
	 */
	public double getLogOfIntegralOverA_Posteriori_CondProbParameter_ProbDist(Sample_2 data, double[] weights,
			byte[] randVars, int[] randVarsAlphLengths) throws Exception {
		if (homo_or_phased == 0)
			throw new Exception(
					"Error in " + getXMLTAG() + ".getLogOfInteralOverA_Posteriori_CondProbParameter_ProbDist(): "
							+ "method only available, if DiscreteMarkovElemet is phased");

		if (randVars.length - 1 > initialOrder)
			throw new Exception(
					"Error in " + getXMLTAG() + ".getLogOfInteralOverA_Posteriori_CondProbParameter_ProbDist(): "
							+ "number of given parents exceeds " + "given maximal order");

		if (weights != null && weights.length > 0 && weights.length != data.getNumberOfElements())
			throw new Exception(
					"Error in " + getXMLTAG() + ".getLogOfInteralOverA_Posteriori_CondProbParameter_ProbDist(): "
							+ "weights does not have right length. If weights!=null: weights.length"
							+ "==Sample.getNumberOfElements() is required.");

		int prodAlphL = 1;
		for (int i = 0; i < randVarsAlphLengths.length;)
			prodAlphL *= randVarsAlphLengths[i++];

		double[] temp = determineRawCounts(data, weights, prodAlphL, isHomogene(), randVars.length - 1,
				computeAddressFactors(randVarsAlphLengths), phase, randVars);

		double ret = 0;
		double tempSum = 0;

		double hyperCondProbParameter = getParameterHyperParameter(prodAlphL);

		int idx = 0;
		int childAL = randVarsAlphLengths[randVarsAlphLengths.length - 1];
		double normalization = Gamma.logOfGamma(hyperCondProbParameter * childAL);

		normalization -= childAL * Gamma.logOfGamma(hyperCondProbParameter);

		for (; idx * childAL < temp.length;) {
			ret += normalization;
			tempSum = 0;

			for (int j = 0; j < childAL; j++) {

				double tempValue = temp[idx * childAL + j] + hyperCondProbParameter;
				tempSum += tempValue;
				ret += Gamma.logOfGamma(tempValue);
			}

			// The context index advances only after its block has been summed.
			idx++;
			ret -= Gamma.logOfGamma(tempSum);

		}

		return ret;

	}

	/**
	 * Returns H(child) + H(parents) - H(all) in natural-log units; with no parents it returns
	 * H(child).
	 */
	public double getMutualInformaionForRandVars(Sample_2 data, double[] weights, byte[] randVars,
			int[] randVarsAlphLengths) throws Exception {

		if (homo_or_phased == 0)
			throw new Exception("Error in " + getXMLTAG() + ".getMutualInformaionForRandVars(): "
					+ "method only available, if DiscreteMarkovElemet is phased");

		if (randVars.length - 1 > initialOrder)
			throw new Exception("Error in " + getXMLTAG() + ".getMutualInformaionForRandVars(): "
					+ "number of given parents exceeds " + "given maximal order");

		if (weights != null && weights.length > 0 && weights.length != data.getNumberOfElements())
			throw new Exception("Error in " + getXMLTAG() + ".getMutualInformaionForRandVars(): "
					+ "weights does not have right length. If weights!=null: weights.length"
					+ "==Sample.getNumberOfElements() is required.");

		// Splits randVars so that every entry except the last is a parent and the last is the
		// child.
		byte[] parents = new byte[randVars.length - 1];
		int[] pAL = new int[parents.length];
		byte[] child = { 0 };
		int[] cAL = { 0 };

		for (int i = 0; i < randVars.length; i++) {
			if (i < randVars.length - 1) {
				parents[i] = randVars[i];
				pAL[i] = randVarsAlphLengths[i];
			} else {
				child[0] = randVars[i];
				cAL[0] = randVarsAlphLengths[i];
			}
		}

		double ret = 0;

		if (randVars.length > 1) {
			ret = -getLog2EntropyAccordingToRandVarsInPhasedCase(randVars, randVarsAlphLengths, data, weights);

			ret += getLog2EntropyAccordingToRandVarsInPhasedCase(child, cAL, data, weights);

			ret += getLog2EntropyAccordingToRandVarsInPhasedCase(parents, pAL, data, weights);
		}

		else
			ret = getLog2EntropyAccordingToRandVarsInPhasedCase(child, cAL, data, weights);

		return ret;

	}

	/**
	 * Pseudocount per cell: zero for paramEstim 0 and any unknown value, otherwise ESS divided by
	 * the given table size.
	 */
	public double toAddBeforeDataInference(double prodAlphLengths) throws Exception {

		switch (paramEstim) {
		case 0:
			return 0;

		case 1:
			return getParameterHyperParameter(prodAlphLengths);

		case 2:
			return getParameterHyperParameter(prodAlphLengths);

		default:
			return 0;
		}

	}

	/**
	 * Spreads the equivalent sample size uniformly over the cells, e.g. ESS 4 over 16 cells gives
	 * 0.25.
	 */
	public double getParameterHyperParameter(double prodAlphLengths) throws Exception {
		return myParams.getESS() / prodAlphLengths;
	}

	/**
	 * Counts the joint table for randVars, adds pseudocounts, normalises over the whole table and
	 * returns -sum(x*log x). Under paramEstim 0 a zero cell gives 0 * -infinity, which is NaN.
	 */
	private double getLog2EntropyAccordingToRandVarsInPhasedCase(byte[] randVars, int[] randVarsAlphLengths,
			Sample_2 data, double[] weights) throws Exception {

		int prodAlphL = 1;
		for (int i = 0; i < randVarsAlphLengths.length;)
			prodAlphL *= randVarsAlphLengths[i++];

		double[] temp = determineRawCounts(data, weights, prodAlphL, isHomogene(), randVars.length - 1,
				computeAddressFactors(randVarsAlphLengths), phase, randVars);

		temp = computeRawLogCondProbs(temp);

		double tempSum = 0;
		int idx = 0;
		while (idx < temp.length)
			tempSum += temp[idx++];

		double ret = 0, x;
		for (int k = 0; k < temp.length; k++) {
			x = temp[k] / tempSum;
			ret += x * Math.log(x);
		}

		return -ret;

	}

	/**
	 * Returns the raw (unsmoothed) counts of the last training.
	 */
	public double[] getRawCounts() {
		return rawCounts.clone();
	}

	public int getInitialOrder() {
		return initialOrder;
	}

	public int getDiscreteAlphabetCardinality() throws Exception {
		return myParams.getDiscreteAlphabetLength();
	}

	public String getXMLTAG() {
		return XMLTAG;
	}

	public DiscreteMarkovElementParam getCurrentParameterSet() throws Exception {
		return myParams.clone();
	}

	@Override
	public String getInstanceName() {
		return "DiscreteMArkovElement";
	}



}
