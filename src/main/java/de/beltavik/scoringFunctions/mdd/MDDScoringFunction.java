/*
 * Scores sequences with a binary decision tree: each inner node checks whether the symbol at
 * splitpos equals splitsym, sends the sequence to its left or right child and adds that branch's
 * log weight, and each leaf hands scoring to its own copy of a NormalizableScoringFunction. All
 * parameters sit in one depth-first array, so an inner node's leftBeta comes first, then the left
 * subtree's parameters, then rightBeta if present, then the right subtree's. A split is tried with
 * testSplit, which turns a leaf into an inner node marked wasLeaf. initializeFunction then picks
 * the most frequent symbol, partitions the data and initializes both children. revertSplit turns
 * the node back into a leaf and keeps its children for reuse, while conductSplit makes the split
 * permanent.
 */
package de.beltavik.scoringFunctions.mdd;

import de.beltavik.NonParsableException;
import de.beltavik.WrongAlphabetException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.EmptySampleException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.ScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.BayesianNetworkScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

/**
 * Leaves are numbered from left to right; when a method takes test=true, a node still marked
 * wasLeaf counts as one leaf.
 */
public class MDDScoringFunction extends AbstractNormalizableScoringFunction {

	/**
	 * Scores sequences while this node is a leaf; testSplit and revertSplit leave it untouched,
	 * and conductSplit sets it to null.
	 */
	private NormalizableScoringFunction leafPWM;
	private MDDScoringFunction leftChild;
	/**
	 * Holds children kept by revertSplit, so that the next testSplit on this node reuses them with
	 * new allowed positions instead of building new ones.
	 */
	private MDDScoringFunction tempLeftChild;
	private MDDScoringFunction rightChild;
	private MDDScoringFunction tempRightChild;
	/**
	 * Log weights of the two branches; rightBeta is null after initializing with freeParams, and
	 * then the right branch adds 0 and owns no parameter.
	 */
	private Double leftBeta;
	private Double rightBeta;
	
	private boolean isLeaf;
	/**
	 * True for an inner node made by testSplit that has not yet gone through conductSplit.
	 */
	private boolean wasLeaf;
	/**
	 * Set to -1 while the node is a leaf.
	 */
	private int splitpos; 
	private int splitsym;
	/**
	 * mySample is the data that reaches this node; leftSample and rightSample are its split at
	 * splitpos.
	 */
	private Sample_2 mySample, leftSample, rightSample;
	private IntList temp;
	
	private boolean initialized;
	
	/**
	 * Positions this node may split on; idxOfAllowed[p] gives the position for split option p, and
	 * only its first numAllowed entries are used.
	 */
	private boolean[] allowed;
	private int numAllowed;
	private int[] idxOfAllowed;
	/**
	 * For each sequence of mySample, records whether it went left, so prepareSamples can tell
	 * whether the partition changed since the last call.
	 */
	private boolean[] leftIn;
	
	private double[] weightsLeft, weightsRight;
	
	public MDDScoringFunction clone() throws CloneNotSupportedException{
		// Copies the children, the temporary children, the leaf function and the arrays, so that
		// changing the clone's tree leaves this tree unchanged; the sample fields are not
		// reassigned here.
		MDDScoringFunction clone = (MDDScoringFunction)super.clone();
		
		if(leafPWM != null)
			clone.leafPWM = (NormalizableScoringFunction) ((ScoringFunction)leafPWM).clone();
		
		if(leftChild != null)
			clone.leftChild = leftChild.clone();
		if(tempLeftChild != null)
			clone.tempLeftChild = tempLeftChild.clone();
		
		if(rightChild != null)
			clone.rightChild = rightChild.clone();
		if(tempRightChild != null)
			clone.tempRightChild = tempRightChild.clone();
		
		clone.temp = new IntList();
		for(int i=0;i<temp.length();i++)
			clone.temp.add(temp.get(i));
		
		clone.allowed = allowed.clone();
		clone.idxOfAllowed = idxOfAllowed.clone();
		
		clone.leftIn = leftIn.clone();
		if(weightsLeft != null)
			clone.weightsLeft = weightsLeft.clone();
		if(weightsRight != null)
			clone.weightsRight = weightsRight.clone();
		
		return clone;
	}
	
	public MDDScoringFunction(StringBuffer s) throws NonParsableException {
		super(s);
	}
	
	/**
	 * Example: allowed {true,false,true} gives numAllowed 2 and idxOfAllowed {0,2}.
	 */
	public MDDScoringFunction(NormalizableScoringFunction leafPWM, boolean[] allowed) throws CloneNotSupportedException {
		super(leafPWM.getAlphabetContainer(),leafPWM.getLength());
		
		splitpos = -1;
		splitsym = -1;
		this.leafPWM = (NormalizableScoringFunction) ((ScoringFunction) leafPWM).clone();
		isLeaf = true;
		wasLeaf = false;
		leftIn = new boolean[0];
		temp = new IntList();
		initialized = false;
		
		this.allowed = allowed.clone();
		numAllowed = 0;
		for(int i=0;i<this.allowed.length;i++)
			if(this.allowed[i])
				numAllowed++;
		idxOfAllowed = new int[numAllowed];

		// A fresh array is needed here because setAllowed copies into the existing this.allowed
		// array rather than replacing it.
		this.allowed = new boolean[allowed.length];
		setAllowed(allowed);
	}
	
	public void setAllowed(boolean[] allowed) {
		// Copies into the current array, which must be at least as long as the argument;
		// idxOfAllowed keeps its length and is only allocated when none exists yet.
		System.arraycopy(allowed, 0, this.allowed, 0, allowed.length);
		
		if(idxOfAllowed == null) {
			numAllowed = 0;
			for(int i=0;i<this.allowed.length;i++)
				if(this.allowed[i])
					numAllowed++;
			idxOfAllowed = new int[numAllowed];
		}
		
		numAllowed = 0;
		for(int i=0;i<this.allowed.length;i++)
			if(this.allowed[i]) {
				idxOfAllowed[numAllowed] = i;
				numAllowed++;
			}
	}
	
	public boolean isLeaf() {
		return isLeaf;
	}
	
	private boolean wasLeaf() {
		return wasLeaf;
	}
	
	public int getNumberOfLeaves(boolean test) {
		if(isLeaf || (wasLeaf && test))
			return 1;
		else
			return leftChild.getNumberOfLeaves(test) + rightChild.getNumberOfLeaves(test);
	}
	
	/**
	 * Returns the number of split options p that testSplit accepts for leaf leafNo, which is the
	 * number of positions still allowed there.
	 */
	public int getNumberOfSplitPoss(int leafNo) throws Exception {
		MDDScoringFunction leaf = getLeafNo(leafNo,0,false);
		return leaf.getNumberOfSplitPoss();
	}
	
	protected int getNumberOfSplitPoss() throws Exception {
		if(isLeaf) {
			return numAllowed;
		} else {
			throw new Exception("I am no leaf");
		}
	}
	
	/**
	 * off is the number of leaves that lie to the left of this subtree. Example: the left child
	 * holds 2 leaves and no=3, so 3 < 0+2 fails and the right child is searched with off 2.
	 */
	protected MDDScoringFunction getLeafNo(int no, int off, boolean test) throws Exception {
		if(isLeaf || (test && wasLeaf))
			return this;
		else
			if(no < off + leftChild.getNumberOfLeaves(test)) {
				if(leftChild.isLeaf() || (test && leftChild.wasLeaf()))
					return leftChild;
				else
					return leftChild.getLeafNo(no, off, test);
			} else {
				if(rightChild.isLeaf() || (test && rightChild.wasLeaf()))
					return rightChild;
				else
					return rightChild.getLeafNo(no, off+leftChild.getNumberOfLeaves(test), test);
			}
	}
	
	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start)
			throws Exception {
		
	}

	@Override
	public double getEss() {
		return 0;
	}

	@Override
	public double getLogPriorTerm() {
		return 0;
	}

	@Override
	public double getLogNormalizationConstant() {
		if(isLeaf) {
			return leafPWM.getLogNormalizationConstant();
		} else {
			// a missing rightBeta (free parameters) contributes 0, as in getLogScore
			double right = rightBeta != null ? rightBeta : 0;
			// Computes the log of exp(leftBeta+Zleft) + exp(right+Zright), where Z is each child's
			// log normalization constant.
			return Normalisation.getLogSum(leftBeta+leftChild.getLogNormalizationConstant(), right+rightChild.getLogNormalizationConstant());
		}
	}

	@Override
	public double getLogPartialNormalizationConstant(int parameterIndex)
			throws Exception {
		return 0;
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		return 0;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] pars = new double[getNumberOfParameters()];
		fillCurrentParameterValues(pars,0);
		return pars;
	}
	
	/**
	 * Writes this subtree's parameters from index off. Example: an inner node with rightBeta and
	 * two leaves of 3 parameters each fills [leftBeta, L0, L1, L2, rightBeta, R0, R1, R2], which
	 * is the 8 that getNumberOfParameters reports.
	 */
	protected void fillCurrentParameterValues(double[] pars, int off) throws Exception {
		if(isLeaf) {
			double[] temp = leafPWM.getCurrentParameterValues();
			System.arraycopy(temp, 0, pars, off, temp.length);
		} else {
			pars[off] = leftBeta;
			leftChild.fillCurrentParameterValues(pars, off+1);
			off += 1+ leftChild.getNumberOfParameters();
			if(rightBeta != null) {
				pars[off] = rightBeta;
				off++;
			}
			rightChild.fillCurrentParameterValues(pars,off);
			off += rightChild.getNumberOfParameters();
		}
	}

	@Override
	public String getInstanceName() {
		return "MDD";
	}

	@Override
	public double getLogScore(Sequence seq, int start) {
		if(isLeaf) {
			return leafPWM.getLogScore(seq, start);
		} else {
			if(seq.discreteVal(start+splitpos) == splitsym)
				return leftBeta+leftChild.getLogScore(seq, start);
			else
				if(rightBeta != null)
					return rightBeta+rightChild.getLogScore(seq, start);
				else
					return rightChild.getLogScore(seq, start);
		}
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start,
			IntList indices, DoubleList partialDer) {
		return getLogScoreAndPartialDerivation(seq, start, indices, partialDer,0);
	}
	
	/**
	 * off is where this subtree's parameters start. Each beta on the path has derivative 1, and
	 * the leaf's local indices are shifted by off.
	 */
	protected double getLogScoreAndPartialDerivation(Sequence seq, int start,
			IntList indices, DoubleList partialDer, int off) {
		if(isLeaf) {
			// The leaf writes local indices into temp, while its derivatives go straight into
			// partialDer, so both lists stay aligned.
			temp.clear();
			double ret = leafPWM.getLogScoreAndPartialDerivation(seq, start, temp, partialDer);
			for(int i=0;i<temp.length();i++)
				indices.add(temp.get(i)+off);
			return ret;
		} else {
			if(seq.discreteVal(start+splitpos) == splitsym) {
				partialDer.add(1);
				indices.add(off);
				double ret = leftBeta+leftChild.getLogScoreAndPartialDerivation(seq, start, indices, partialDer, off+1);
				return ret;
			} else {
				// Skips leftBeta and every parameter of the left subtree, so that rightBeta and
				// the right subtree's indices match the layout of fillCurrentParameterValues.
				off += 1+leftChild.getNumberOfParameters();
				if(rightBeta != null) {
					partialDer.add(1);
					indices.add(off);
					double ret = rightBeta+rightChild.getLogScoreAndPartialDerivation(seq, start, indices, partialDer, off+1);
					return ret;
				} else {
					double ret = rightChild.getLogScoreAndPartialDerivation(seq, start, indices, partialDer, off);
					return ret;
				}
			}	
		}
	}

	@Override
	public int getNumberOfParameters() {
		if(isLeaf)
			return leafPWM.getNumberOfParameters();
		if(rightBeta != null)
			return 2+leftChild.getNumberOfParameters() + rightChild.getNumberOfParameters();
		return 1+leftChild.getNumberOfParameters() + rightChild.getNumberOfParameters();
	}
	
	/**
	 * Returns true if any node in this subtree is still a tentative split; inner nodes are assumed
	 * to have both children set.
	 */
	private boolean hasWasLeaf() {
		if(wasLeaf)
			return true;
		if(leftChild != null) {
			if(leftChild.hasWasLeaf() || rightChild.hasWasLeaf())
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * Returns true if any node in this subtree is not initialized.
	 */
	private boolean hasNotInitialized() {
		if(leftChild != null) {
			if(isInitialized() && (!leftChild.hasNotInitialized()) && (!rightChild.hasNotInitialized()))
				return false;
			else
				return true;
		} else
			return !isInitialized();
	}

	@Override
	public void initializeFunction(int index, boolean freeParams, Sample_2[] data,
			double[][] weights) throws Exception {
		if(!isLeaf) {
			mySample = data[index];
			
			// An inner node is set up again only when something below it is uninitialized or a
			// tentative split exists; otherwise its betas and children stay as they are.
			if(hasNotInitialized() || hasWasLeaf()) {
				splitsym = determineSplitSym();
				prepareSamples();
				
				int numLeft = 0, numRight = 0;
				// Both weight arrays are filled in the order of mySample, which is the same order
				// prepareSamples used to build leftSample and rightSample.
				for(int i=0;i<leftIn.length;i++)
					if(leftIn[i]) {
						weightsLeft[numLeft] = weights[index][i];
						numLeft++;
					} else {
						weightsRight[numRight] = weights[index][i];
						numRight++;
					}
			
				// The betas come from sequence counts, not from weights. Example: 30 left and 10
				// right give leftBeta log 3 with freeParams, or else log 0.75 and log 0.25.
				if(freeParams) {
					leftBeta = Math.log((double)numLeft/(double)numRight);		
					rightBeta = null;
				} else {
					leftBeta = Math.log((double)numLeft/(double)(numLeft+numRight));
					rightBeta = Math.log((double)numRight/(double)(numLeft+numRight));
				}
				
				// Builds copies in which only entry index is replaced, so the caller's data and
				// weights arrays are left unchanged.
				Sample_2[] temp = new Sample_2[data.length];
				double[][] tempWeights = new double[weights.length][];
				for(int j=0;j<data.length;j++)
					if(j != index) {
						temp[j] = data[j];
						tempWeights[j] = weights[j];
					}
				temp[index] = leftSample;
				tempWeights[index] = weightsLeft;
				leftChild.initializeFunction(index,freeParams, temp, tempWeights);
				
				temp[index] = rightSample;
				tempWeights[index] = weightsRight;
				rightChild.initializeFunction(index, freeParams, temp, tempWeights);
			}
		} else {
			mySample = data[index];
			// An initialized leaf keeps its parameters; only mySample is updated.
			if(isInitialized()) {
				return;
			}
			leafPWM.initializeFunction(index, freeParams, data, weights);
		}
		
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		// Random initialization is not supported and always throws.
		throw new Exception();
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void setParameters(double[] params, int start) {
		// The presence of rightBeta in the current tree decides whether a slot is read for it, so
		// params must follow the same layout that fillCurrentParameterValues wrote.
		if(isLeaf) {
			leafPWM.setParameters(params, start);
		} else {
			leftBeta = params[start];
			leftChild.setParameters(params, start+1);
			start += 1+leftChild.getNumberOfParameters();
			if(rightBeta != null) {
				rightBeta = params[start];
				start += 1;
			} 
			rightChild.setParameters(params,start);
		}
	}

	@Override
	public StringBuffer toXML() {
		// Absent betas are written as the string "null"; the temporary children, samples, weights
		// and leftIn are not written.
		StringBuffer source = new StringBuffer();
		
		XMLParser.appendObjectWithTags(source, splitpos, "splitpos");
		XMLParser.appendObjectWithTags(source, splitsym, "splitsym");
		XMLParser.appendObjectWithTags(source, getAlphabetContainer(), "alphabets");
		XMLParser.appendObjectWithTags(source, length, "length");
		
		XMLParser.appendObjectWithTags(source, allowed, "allowed");
		XMLParser.appendObjectWithTags(source, initialized, "initialized");
		
		XMLParser.appendObjectWithTags(source, isLeaf, "isLeaf");
		XMLParser.appendObjectWithTags(source, wasLeaf, "wasLeaf");
		
		XMLParser.appendObjectWithTags(source, leafPWM, "leafPWM");
		
		if(leftBeta != null)
			XMLParser.appendObjectWithTags(source, leftBeta, "leftBeta");
		else
			XMLParser.appendObjectWithTags(source, "null", "leftBeta");
		if(rightBeta != null)
			XMLParser.appendObjectWithTags(source, rightBeta, "rightBeta");
		else
			XMLParser.appendObjectWithTags(source,"null", "rightBeta");
		
		XMLParser.appendObjectWithTags(source, leftChild, "leftChild");
		XMLParser.appendObjectWithTags(source, rightChild, "rightChild");
		
		XMLParser.addTags(source, getInstanceName());
		return source;
	}

	@Override
	protected void fromXML(StringBuffer source) throws NonParsableException {
		// Reads the tags in the order toXML wrote them; temp and leftIn are reset to empty, as in
		// the constructor.
		source = XMLParser.extractForTag(source, getInstanceName());
		splitpos = XMLParser.extractObjectForTags(source, "splitpos", int.class);
		splitsym = XMLParser.extractObjectForTags(source, "splitsym", int.class);
		alphabets = XMLParser.extractObjectForTags(source, "alphabets", AlphabetContainer.class);
		length = XMLParser.extractObjectForTags(source, "length", int.class);
		allowed = XMLParser.extractObjectForTags(source, "allowed", boolean[].class);
		// Copies allowed onto itself and rebuilds idxOfAllowed from it.
		setAllowed(allowed);
		initialized = XMLParser.extractObjectForTags(source, "initialized", boolean.class);
		
		isLeaf = XMLParser.extractObjectForTags(source, "isLeaf", boolean.class);
		wasLeaf = XMLParser.extractObjectForTags(source, "wasLeaf", boolean.class);
		this.temp = new IntList();
		leftIn = new boolean[0];
		

		leafPWM = XMLParser.extractObjectForTags(source, "leafPWM", NormalizableScoringFunction.class);
		
		String temp = XMLParser.extractObjectForTags(source, "leftBeta", String.class);
		if(temp.equals("null"))
			leftBeta = null;
		else
			leftBeta = Double.parseDouble(temp);
		temp = XMLParser.extractObjectForTags(source, "rightBeta", String.class);
		if(temp.equals("null"))
			rightBeta = null;
		else
			rightBeta = Double.parseDouble(temp);
		
		leftChild = XMLParser.extractObjectForTags(source, "leftChild", MDDScoringFunction.class);
		rightChild = XMLParser.extractObjectForTags(source, "rightChild", MDDScoringFunction.class);
	}

	/**
	 * Returns the most frequent symbol at splitpos, and ties go to the lowest symbol because the
	 * test is strict. Example: counts {5,9,9,2} give 1; an empty sample gives 0.
	 */
	private int determineSplitSym() {
		int numSeqs = mySample.getNumberOfElements();
		int[] count = new int[(int)getAlphabetContainer().getAlphabetLengthAt(splitpos)];

		for(int i=0;i<numSeqs;i++)
			count[mySample.getElementAt(i).discreteVal(splitpos)]++;
		
		int max = -1;
		int maxIdx = -1;
		for(int i=0;i<count.length;i++)
			if(count[i] > max) {
				max = count[i];
				maxIdx = i;
			}
		System.out.println("determine split sym for position " + splitpos+" from "+mySample.getNumberOfElements()+" seqs: "+maxIdx);
		return maxIdx;
	}

	public void testSplit(int b, int p) throws Exception  {
		MDDScoringFunction leaf = getLeafNo(b, 0, false);
		leaf.testSplit(p);
	}
	
	private void testSplit(int p) throws Exception {
		if(!isLeaf)
			throw new Exception("I should be a leaf");
		isLeaf = false;
		wasLeaf = true;
		// p counts allowed positions, not sequence positions.
		splitpos = idxOfAllowed[p];
		
		// Children may not split on splitpos again, so no path tests the same position twice.
		boolean[] tempAllowed = allowed.clone();
		tempAllowed[splitpos] = false;
	
		// New children start from clones of this leaf's function, because the constructor clones
		// leafPWM.
		if(tempLeftChild == null)
			leftChild = new MDDScoringFunction(leafPWM,tempAllowed);
		else {
			leftChild = tempLeftChild;
			leftChild.setAllowed(tempAllowed);
		}
		if(tempRightChild == null)
			rightChild = new MDDScoringFunction(leafPWM,tempAllowed);
		else {
			rightChild = tempRightChild;
			rightChild.setAllowed(tempAllowed);
		}
	}

	private void prepareSamples() throws IllegalArgumentException, EmptySampleException, WrongAlphabetException {
		System.out.println("preparing for "+splitpos+" "+splitsym);
		int numSeqs = mySample.getNumberOfElements();
		
		// leftIn is reused across calls, so that a partition that has not changed can keep the
		// earlier samples and weight arrays.
		if(leftIn == null || leftIn.length != numSeqs)
			leftIn = new boolean[numSeqs];
		
		int numLeft = 0, numRight = 0;
		boolean difference = false;
		for(int i=0;i<numSeqs;i++)
			if(mySample.getElementAt(i).discreteVal(splitpos) == splitsym) {
				if(!leftIn[i])
					difference = true;
				leftIn[i] = true;
				numLeft++;
			} else {
				if(leftIn[i])
					difference = true;
				leftIn[i] = false;
				numRight++;
			}
		// Returns early only if no sequence changed side and both sides are non-empty; if one side
		// is empty, the samples are rebuilt every time.
		if(!difference && numLeft > 0 && numRight > 0)
			return;

		Sequence[] left = new Sequence[numLeft];
		weightsLeft = new double[numLeft];
		weightsRight = new double[numRight];
		Sequence[] right = new Sequence[numRight];
		numLeft = 0;
		numRight = 0;
		for(int i=0;i<numSeqs;i++)
			if(leftIn[i]) {
				left[numLeft] = mySample.getElementAt(i);
				numLeft++;
			} else {
				right[numRight] = mySample.getElementAt(i);
				numRight++;
			}
		
		// Exceptions raised while building the samples propagate to initializeFunction.
		leftSample = new Sample_2("", left);
		rightSample = new Sample_2("", right);
	}
	
	public void revertSplit(int b, int p) throws Exception  {
		// test=true is needed so that the tentative inner node is itself found as leaf b.
		MDDScoringFunction leaf = getLeafNo(b, 0, true);
		leaf.revertSplit(p);
	}
	
	private void revertSplit(int p) throws Exception  {
		if(isLeaf)
			throw new Exception("I cannot be a leaf");
		isLeaf = true;
		wasLeaf = false;
		splitpos = -1;
		splitsym = -1;
		
		// The children are kept but marked uninitialized, so that a later testSplit and
		// initializeFunction give them fresh parameters; leafPWM was never cleared, so the leaf
		// scores as it did before.
		tempLeftChild = leftChild;
		tempLeftChild.initialized = false;
		tempRightChild = rightChild;
		tempRightChild.initialized = false;
		initialized = false;
		leftChild = null;
		leftBeta = null;
		rightChild = null;
		rightBeta = null;
	}
	
	public void conductSplit(int b, int p) throws Exception {
	    // Performs testSplit and conductSplit on leaf b in one step.
	    MDDScoringFunction leaf = getLeafNo(b, 0, false);
	    leaf.testSplit(p);
	    leaf.conductSplit(p);
	}
	
	private void conductSplit(int p) throws Exception  {
		if(isLeaf)
			throw new Exception("I cannot be a leaf");
		// With wasLeaf cleared, hasWasLeaf no longer forces this node to be initialized again, and
		// leaf numbering with test=true goes down into its children.
		wasLeaf = false;
		leafPWM = null;
	}
	
	public String toString() {
		return toString("");
	}
	
	public String toString(String tabs) {
		// Indentation grows by one tab for each level of depth.
		tabs += "\t";
		if(isLeaf) {
			String str = tabs+"leaf:\n";
			str += tabs+"\tisLeaf: "+isLeaf+"\n";
			str += tabs+"\tPWM:\n";
			str += leafPWM.toString();
			str += tabs+"\tend PWM\n";
			return str;
		} else {
			String str = tabs+"innerNode:\n";
			str += tabs+"\tisLeaf: "+isLeaf+"\n";
			str += tabs+"\tsplitPos: "+splitpos+"\n";
			str += tabs+"\tsplitSym: "+splitsym+"\n";
			str += tabs+"\tleftChild:\n"+leftChild.toString(tabs)+"\n";
			str += tabs+"\trightChild:\n"+rightChild.toString(tabs)+"\n";
			return str;
		}
	}
	
	public DotTrees.Node toGeneric() throws Exception {
		if(isLeaf) {
			// Each leaf's function must be a BayesianNetworkScoringFunction, or the cast fails.
			return new DotTrees.Leaf(((BayesianNetworkScoringFunction)leafPWM).getPWM());
		} else {
			// Turns the two branch masses into probabilities. Example: log masses log 3 and 0 give
			// 3 and 1, which become 0.75 and 0.25.
			double leftProb = Math.exp(leftBeta+leftChild.getLogNormalizationConstant());
			double rightProb = Math.exp((rightBeta != null ? rightBeta : 0)+rightChild.getLogNormalizationConstant());
			double norm = leftProb+rightProb;
			leftProb /= norm;
			rightProb /= norm;
			return new DotTrees.InnerNode(splitpos,alphabets.getSymbol(splitpos, splitsym), leftChild.toGeneric(), rightChild.toGeneric(), leftProb, rightProb);
		}
	}
}
