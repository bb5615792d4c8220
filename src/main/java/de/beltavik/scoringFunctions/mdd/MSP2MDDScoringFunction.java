/*
 * Scores sequences with a binary decision tree in which each inner node tests whether the symbol
 * at one position equals one chosen symbol and each leaf holds an MDDPWM. A log score is the sum
 * of the log branch weights on the path taken plus the reached leaf's score. Parameters are laid
 * out depth first: left weight, left subtree, right weight when present, right subtree. Tree
 * growth is done in steps: testSplit marks a leaf as tentatively split, initializeFunction picks
 * its symbol, builds and fits its children, and then revertSplit undoes the split or conductSplit
 * makes it final. Leaves are addressed by their left-to-right index, and inner nodes carry a
 * Beta-type log prior whose strength ess is divided between the two sides.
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
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.util.Arrays;

public class MSP2MDDScoringFunction extends AbstractNormalizableScoringFunction{
        
	/**
	 * Model of this node while it is a leaf; a tentative split keeps it so revertSplit can fall
	 * back to it, and only conductSplit drops it.
	 */
	private MDDPWM leafPWM;
	private MSP2MDDScoringFunction leftChild;
	/**
	 * Children set aside by revertSplit; initChildren reuses them, with new allowed arrays,
	 * instead of building new nodes.
	 */
	private MSP2MDDScoringFunction tempLeftChild;
	private MSP2MDDScoringFunction rightChild;
	private MSP2MDDScoringFunction tempRightChild;
	/**
	 * Log weight added to scores routed left; a null rightBeta means the right branch has no own
	 * parameter and contributes log 1 = 0.
	 */
	private Double leftBeta;
	private Double rightBeta;
    private boolean isLeaf;
    /**
     * True while this node is split only tentatively (isLeaf false); lookups with test set to true
     * treat such a node as a leaf.
     */
    private boolean wasLeaf;
    private int splitpos;
    private int splitsym;
    /**
     * Sample last passed to initializeFunction; leftSample and rightSample are its two parts,
     * rebuilt by prepareSamples only when the partition changes.
     */
    private Sample_2 mySample;
    private Sample_2 leftSample;
    private Sample_2 rightSample;
    /**
     * Scratch list for the leaf's local parameter indices, cleared and refilled on each gradient
     * call.
     */
    private IntList temp;
    private boolean initialized;
    private byte[] allowed;	// 0,...,alphLength is OK, -1 means that all positions with allowed=-1 are allowed
    /**
     * Count of positions marked -1, that is the number of split candidates of a leaf; idxOfAllowed
     * holds those positions in increasing order and testSplit's p indexes it.
     */
    private int numAllowed;
    private int[] idxOfAllowed;
    /**
     * Entry i is true when sequence i of mySample has splitsym at splitpos.
     */
    private boolean leftIn[];	// only inner nodes
    /**
     * Weights of the sequences on each side, in the same order as leftSample and rightSample.
     */
    private double weightsLeft[];
    private double weightsRight[];
    /**
     * When set, initializeFunction keeps the current splitsym instead of recomputing it.
     */
    private boolean fixSplitSym;
    
    private double ess;
    /**
     * Log normalizer of the prior on the branch weights, zero for a leaf; it must be recomputed
     * whenever isLeaf, splitpos or ess changes.
     */
    private double gammaTerm;
    
    @Override
    public MSP2MDDScoringFunction clone() throws CloneNotSupportedException{
    	MSP2MDDScoringFunction clone = (MSP2MDDScoringFunction) super.clone();
    	if ( leafPWM != null ) {
    		clone.leafPWM = leafPWM.clone();
    	}
    	if ( leftChild != null ) {
    		clone.leftChild = leftChild.clone();
    	}
    	if ( tempLeftChild != null ) {
    		clone.tempLeftChild = tempLeftChild.clone();
    	}
    	if ( rightChild != null ) {
    		clone.rightChild = rightChild.clone();
    	}
    	if ( tempRightChild != null ) {
    		clone.tempRightChild = tempRightChild.clone();
    	}
    	if ( temp != null ) {
            clone.temp = new IntList();
            for(int i=0; i<temp.length(); i++){
            	clone.temp.add( temp.get( i ) );
            }
    	}
        clone.allowed = allowed.clone();
        clone.idxOfAllowed = idxOfAllowed.clone();
        if ( leftIn != null ) {
        	clone.leftIn = leftIn.clone();
        }
        if ( weightsLeft != null ) {
        	clone.weightsLeft = weightsLeft.clone();
        }
        if ( weightsRight != null ) {
        	clone.weightsRight = weightsRight.clone();
        }
    	return clone;
    }
    
    public MSP2MDDScoringFunction(StringBuffer source) throws NonParsableException {
    	super(source);
	}
    
	public MSP2MDDScoringFunction(AlphabetContainer alphabets, int length, byte[] allowed, double ess) throws CloneNotSupportedException {
		super(alphabets, length);
		
		this.splitpos = -1;
		this.splitsym = -1;
		
		// The leaf model receives the allowed array with -128 entries turned into -1.
		leafPWM = new MDDPWM(alphabets, length, replaceBlocked(allowed), ess);
		this.isLeaf = true;
		this.wasLeaf = false;
		leftIn = new boolean[0];
		this.temp = new IntList();
		this.initialized = false;
		this.allowed = allowed.clone();
		
		numAllowed = 0;
		for(int i=0; i<this.allowed.length; i++){
			if ( this.allowed[i] == -1 ) numAllowed++;
		}
		idxOfAllowed = new int[numAllowed];
		
		// A fresh array is needed because setAllowed copies into this.allowed and fills the
		// idxOfAllowed array sized just above.
		this.allowed = new byte[allowed.length];
		this.ess = ess;
		setAllowed(allowed);
		
		precomputeGammaTerm();
	}
	
	/**
	 * The array is copied into the existing this.allowed, so it must not be longer; an existing
	 * idxOfAllowed is reused, so the new array must not hold more -1 entries than the one it was
	 * sized for.
	 */
	public void setAllowed(byte[] allowed) {
		System.arraycopy(allowed, 0, this.allowed, 0, allowed.length);
		// Only an instance built from XML arrives here without idxOfAllowed; for it, isLeaf is
		// still false, so the leaf model update below is skipped.
		if ( idxOfAllowed == null ) {
			numAllowed = 0;
			for(int i=0; i<this.allowed.length; i++){
				if ( this.allowed[i] == -1 ) {
					numAllowed++;
				}
			}
			idxOfAllowed = new int[numAllowed];
		}
		
		numAllowed = 0;
		for(int i=0; i<this.allowed.length; i++){
			if ( this.allowed[i] == -1 ) {
				idxOfAllowed[numAllowed] = i;
				numAllowed++;
			}
		}
		if ( isLeaf ) {
			leafPWM.setAllowed( replaceBlocked(allowed) );
		}
	}
	
	/**
	 * Maps -128 entries to -1 and keeps every other value. The result only goes to the leaf model,
	 * while numAllowed counts only original -1 entries, so -128 positions are never split
	 * candidates.
	 */
	private byte[] replaceBlocked(byte[] blocked) {
		byte[] allowed = new byte[blocked.length];
		for(int i=0; i<allowed.length; i++){
			if ( blocked[i] == -128 ) {
				allowed[i] = -1;
			} else {
				allowed[i] = blocked[i];
			}
		}
		return allowed;
	}
	
	public boolean isLeaf() {
		return isLeaf;
	}
	
	private boolean wasLeaf() {
		return wasLeaf;
	}
    
    /**
     * Counts the leaves of this subtree; with test set to true a tentatively split node counts as
     * one leaf and its children are not visited.
     */
    public int getNumberOfLeaves(boolean test) {
    	if ( isLeaf || (wasLeaf && test ) ) {
    		return 1;
    	} else {
    		return leftChild.getNumberOfLeaves(test) + rightChild.getNumberOfLeaves(test);    		
    	}
    }
    
    public int getNumberOfSplitPoss(int leafNo) throws Exception{
    	MSP2MDDScoringFunction leaf = getLeafNo(leafNo,0,false);
    	return leaf.getNumberOfSplitPoss();
    }
    
    /**
     * Number of positions this leaf may still be split on; inner nodes have none and throw.
     */
    protected int getNumberOfSplitPoss() throws Exception{
    	if ( isLeaf ) {
    		return numAllowed;
    	} else {
    		throw new Exception( "I am no leaf" );
    	}
    }
    
    /**
     * Finds leaf number no, counting left to right from 0, where off is the number of leaves lying
     * left of this subtree. Example: a root whose left child is a leaf and whose right child has
     * two leaves; for no = 2 the test 2 < 0+1 fails, so the right child is searched with off 1,
     * where 2 < 1+1 fails again and its right leaf is returned.
     */
    protected MSP2MDDScoringFunction getLeafNo(int no, int off, boolean test) throws Exception{
    	if ( isLeaf || (wasLeaf && test)) {
    		return this;
    	} else {
    		if ( no < (off + leftChild.getNumberOfLeaves(test)) ) {
    			if ( leftChild.isLeaf() || (leftChild.wasLeaf() && test) ) {
    	    		return leftChild;
        		} else {
        			return leftChild.getLeafNo(no,off,test);
        		}
    		} else {
    			if ( rightChild.isLeaf() || (rightChild.wasLeaf() && test) ) {
    	    		return rightChild;
        		} else {
        			return rightChild.getLeafNo(no,off + leftChild.getNumberOfLeaves(test),test);
        		} 
    		}
    	}
    }

    @Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		if ( isLeaf ) {
			leafPWM.addGradientOfLogPriorTerm( grad, start );
		} else {
			// The left weight's hyperparameter is ess divided by the alphabet size at splitpos,
			// and the right weight's is the rest. With ess 4 on an alphabet of 4 symbols, the left
			// gets 1 and the right 3.
			grad[start] += ess / alphabets.getAlphabetLengthAt(splitpos);
			leftChild.addGradientOfLogPriorTerm( grad, start+1 );
			// Skips past leftBeta and the left subtree's parameters to reach the right part of the
			// layout.
			start += 1+leftChild.getNumberOfParameters();
			
			if ( rightBeta != null ) {
				grad[start] += ess / alphabets.getAlphabetLengthAt(splitpos) * ( alphabets.getAlphabetLengthAt(splitpos) - 1 );
				start++;
			}
			rightChild.addGradientOfLogPriorTerm( grad, start );
		}
	}
    
    @Override
    public double getEss(){
    	return ess;
    }
    
    /**
     * Children get the same split of ess as their hyperparameters: ess/|A| to the left and
     * ess(|A|-1)/|A| to the right.
     */
    public void setEss( double ess ){
    	this.ess = ess;
    	if ( leafPWM != null ) {
    		leafPWM.setEss( ess );
    	}
    	if ( leftChild != null ) {
    		leftChild.setEss( ess/alphabets.getAlphabetLengthAt(splitpos) );
    		rightChild.setEss( ess/alphabets.getAlphabetLengthAt(splitpos) * ( alphabets.getAlphabetLengthAt(splitpos) - 1 ) );
    	}
    	precomputeGammaTerm();
    }
    
    @Override
	public double getLogPriorTerm() {
		if ( isLeaf ) {
			return leafPWM.getLogPriorTerm();
		} else {
			double val = 0;
			// Log Beta density term: each branch weight times its hyperparameter, plus the
			// children's terms and gammaTerm.
			val += leftBeta * ess / alphabets.getAlphabetLengthAt(splitpos);
			val += leftChild.getLogPriorTerm();
			
			if ( rightBeta != null ) {
				val += rightBeta * ess / alphabets.getAlphabetLengthAt(splitpos) * ( alphabets.getAlphabetLengthAt(splitpos) - 1 );
			}
			val += rightChild.getLogPriorTerm();
			
			val += gammaTerm;
			
			return val;
		}
	}
    
    private void precomputeGammaTerm(){
    	if ( isLeaf ) {
			gammaTerm = 0;
    	} else {
    		// Equals lnΓ(ess) - lnΓ(ess/|A|) - lnΓ(ess(|A|-1)/|A|), where |A| is the alphabet size
    		// at splitpos; it needs splitpos, so it is called only after splitpos is set.
    		gammaTerm = ( Gamma.logOfGamma( ess ) 
					- Gamma.logOfGamma( ess / alphabets.getAlphabetLengthAt(splitpos) ) 
						- Gamma.logOfGamma( ess / alphabets.getAlphabetLengthAt(splitpos) * ( alphabets.getAlphabetLengthAt(splitpos) - 1 ) ) );
    	}
    }

    public double getNormalizationConstant(){
        return Math.exp(getLogNormalizationConstant());
    }
    
    @Override
    public double getLogNormalizationConstant(){
        // Log of exp(leftBeta)·Z_left + exp(rightBeta)·Z_right; without rightBeta the right weight
        // is 1. For example, betas ln3 and 0 with children normalized to 1 give ln 4.
        if ( isLeaf ) {
        	return leafPWM.getLogNormalizationConstant();        	
        } else {
        	double temp[] = new double[2];
        	if ( rightBeta != null ) {
        		temp[0] = leftBeta + leftChild.getLogNormalizationConstant();
        		temp[1] = rightBeta + rightChild.getLogNormalizationConstant();
        	} else {
        		temp[0] = leftBeta + leftChild.getLogNormalizationConstant();
        		temp[1] = rightChild.getLogNormalizationConstant();
        	}
        	return Normalisation.getLogSum( temp );
        }
    }
    
    public double getPartialNormalizationConstant(int parameterIndex) throws Exception {
        return Math.exp(this.getLogPartialNormalizationConstant( parameterIndex ));
    }
    
    @Override
    public double getLogPartialNormalizationConstant(int parameterIndex ) throws Exception{
        if ( isLeaf ) {
        	return leafPWM.getLogPartialNormalizationConstant( parameterIndex );        	
        } else {
        	// Index 0 is leftBeta, whose partial is its whole branch term exp(leftBeta)·Z_left.
        	// Example with two 3-parameter leaves and both betas present: index 4 becomes 3 after
        	// leftBeta, then 0 after the left leaf, so it hits rightBeta and returns rightBeta +
        	// log Z_right.
        	if ( parameterIndex == 0 ) {
        		return leftBeta + leftChild.getLogNormalizationConstant();
        	} else {
        		parameterIndex--;
        		if ( parameterIndex < leftChild.getNumberOfParameters() ) {
        			// Partials within a child are scaled by the branch weight, which is added in
        			// log space.
        			return leftBeta + leftChild.getLogPartialNormalizationConstant( parameterIndex );
        		}
        		parameterIndex -= leftChild.getNumberOfParameters();
        		if ( rightBeta != null ) {
        			if ( parameterIndex == 0 ) {
        				return rightBeta + rightChild.getLogNormalizationConstant();
        			}
        			parameterIndex--;
        		}
        		if ( parameterIndex < rightChild.getNumberOfParameters() ) {
        			if ( rightBeta != null ) {
        				return rightBeta + rightChild.getLogPartialNormalizationConstant( parameterIndex );
        			} else {
        				return rightChild.getLogPartialNormalizationConstant( parameterIndex );
        			}
        		} 
        	}
    		throw new Exception("wrong parameter index: "+parameterIndex);
        }
    }
    
    @Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int parameterIndex ){
        if ( isLeaf ) {
        	return leafPWM.getSizeOfEventSpaceForRandomVariablesOfParameter( parameterIndex );        	
        } else {
        	if ( parameterIndex == 0 ) {
        		// Each branch weight belongs to a two-way choice, left or right.
        		return 2;
        	} else {
        		parameterIndex--;
        		if ( parameterIndex < leftChild.getNumberOfParameters() ) {
        			return leftChild.getSizeOfEventSpaceForRandomVariablesOfParameter( parameterIndex );
        		}
        		parameterIndex -= leftChild.getNumberOfParameters();
        		if ( rightBeta != null ) {
        			if ( parameterIndex == 0 ) {
        				return 2;
        			}
        			parameterIndex--;
        		}
        		if ( parameterIndex < rightChild.getNumberOfParameters() ) {
        			return rightChild.getSizeOfEventSpaceForRandomVariablesOfParameter( parameterIndex );
        		} 
        	}
    		throw new RuntimeException("wrong parameter index: "+parameterIndex);
        }
    }

    @Override
	public double[] getCurrentParameterValues() throws Exception {
    	// Parameters are stored depth first, so a node fills its own slots and hands the following
    	// offsets to its children.
    	double[] pars = new double[getNumberOfParameters()];
    	fillCurrentParameterValues(pars,0);
    	return pars;
	}
    
    protected void fillCurrentParameterValues(double[] pars, int off) throws Exception{
        if ( isLeaf ) {
        	double[] temp = leafPWM.getCurrentParameterValues();
        	System.arraycopy(temp, 0, pars, off, temp.length);
        } else {
        	pars[off] = leftBeta;
        	leftChild.fillCurrentParameterValues(pars, off+1);
        	
        	off += 1+leftChild.getNumberOfParameters();
        	if ( rightBeta != null ) {
        		pars[off] = rightBeta;
        		off++;
        	}
        	rightChild.fillCurrentParameterValues(pars, off);
        	off += rightChild.getNumberOfParameters();
        }
    }
    
    @Override
    public String getInstanceName(){
		return "MDD";
	}

    @Override
	public double getLogScore(Sequence seq, int start) {
    	if ( isLeaf ) {
    		return leafPWM.getLogScore(seq, start);
    	} else {
    		// Sequences whose symbol at splitpos equals splitsym go left; every other symbol goes
    		// right.
    		if ( seq.discreteVal( start + splitpos ) == splitsym ) {
    			return leftBeta + leftChild.getLogScore(seq, start);
    		} else {
    			if ( rightBeta != null ) {
    				return rightBeta + rightChild.getLogScore(seq, start);
    			} else {
    				return rightChild.getLogScore(seq, start);
    			}
    		}
    	}
	}

    @Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
        return getLogScoreAndPartialDerivation(seq, start, indices, partialDer, 0);
	}
    
    protected double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer, int off){
    	if ( isLeaf ) {
    		// The leaf model reports indices relative to itself, so they are shifted by off, the
    		// position of this subtree's first parameter in the whole vector.
    		temp.clear();
            double ret = leafPWM.getLogScoreAndPartialDerivation(seq, start, temp, partialDer);
            for(int i=0;i<temp.length();i++){
                indices.add(temp.get(i)+off);
            }
            return ret;
    	} else {
    		if ( seq.discreteVal( start + splitpos ) == splitsym ) {
    			// The log score is linear in the taken branch weight, so its partial derivative is
    			// 1.
    			partialDer.add(1);
                indices.add(off);
                double ret = leftBeta + leftChild.getLogScoreAndPartialDerivation(seq, start, indices, partialDer, off+1);
                return ret;
    		} else {
    			// The right weight, or the right subtree when there is no right weight, starts
    			// after leftBeta and all left parameters.
    			off += 1+leftChild.getNumberOfParameters();
    			if ( rightBeta != null ) {
    				partialDer.add(1);
                    indices.add(off);
                    double ret = rightBeta + rightChild.getLogScoreAndPartialDerivation(seq, start, indices, partialDer, off+1);
                    return ret;
    			} else {
    				double ret = rightChild.getLogScoreAndPartialDerivation(seq, start, indices, partialDer, off);
                    return ret;
    			}
    		}
    	}
	}
	
    @Override
	public int getNumberOfParameters(){
    	// Example: two leaves with 3 parameters each give 7 parameters without rightBeta and 8
    	// with it.
    	if ( isLeaf ) {
    		return leafPWM.getNumberOfParameters();
    	} else {
    		if ( rightBeta != null ) {
    			return 2 + leftChild.getNumberOfParameters() + rightChild.getNumberOfParameters();
    		} else {
    			return 1 + leftChild.getNumberOfParameters() + rightChild.getNumberOfParameters();
    		}
    	}
	}
    
    /**
     * True when this node or any descendant is tentatively split; it relies on rightChild being
     * set whenever leftChild is.
     */
    private boolean hasWasLeaf() {
    	if ( wasLeaf ) {
    		return true;
    	} else {
    		if ( leftChild != null ) {
    			if ( !leftChild.hasWasLeaf() && !rightChild.hasWasLeaf() ) {
    				return false;
    			} else {
    				return true;
    			}
    		} else {
    			return false;
    		}
    	}
    }
    
    /**
     * True when this node or any descendant is not yet initialized.
     */
    private boolean hasNotInitialized() {
    	if ( leftChild != null ) {
			if ( !isInitialized() || leftChild.hasNotInitialized() || rightChild.hasNotInitialized() ) {
				return true;
			} else {
				return false;
			}
		} else {
			if ( !isInitialized() ) {
				return true;
			} else {
				return false;
			}
		}
    }
    
    @Override
	public void initializeFunction(int index, boolean freeParams, Sample_2[] data, double[][] weights) throws Exception {
    	if ( !isLeaf ) {
    		// A new sample makes the stored partition meaningless; a null leftIn makes
    		// prepareSamples allocate anew and rebuild both parts.
    		if ( mySample != data[index] ) {
    			leftIn = null;	// the sides of other sequences say nothing about these
    		}
    		mySample = data[index];

    		// An initialized subtree without tentative splits keeps its parameters; all other
    		// cases refit this node and pass the call on to both children.
    		if ( !hasNotInitialized() && !hasWasLeaf() ) {
    			return;
    		} else {
    			if ( !fixSplitSym ) {
    				splitsym = determineSplitSym(weights[index]);
    			}
    			// Children are built only for a tentative split; after conductSplit they already
    			// exist.
    			if ( wasLeaf ) {
    				initChildren();
    			}
    			prepareSamples();
    			int numLeft = 0;
    			int numRight = 0;
    			double weightLeft = 0;
    			double weightRight = 0;
    			for(int i=0; i<leftIn.length; i++){
    				if ( leftIn[i] ) {
    					weightsLeft[numLeft] = weights[index][i];
    					numLeft++;
    					weightLeft += weights[index][i];
    				} else {
    					weightsRight[numRight] = weights[index][i];
    					numRight++;
    					weightRight += weights[index][i];
    				}
    			}
    			// Without rightBeta, leftBeta is the log odds of the weights: left weight 3 and
    			// right weight 1 give ln 3. Otherwise both are log fractions, here ln 0.75 and ln
    			// 0.25.
    			if ( freeParams ) {
    				leftBeta = Math.log(weightLeft/weightRight);
    				rightBeta = null;
    			} else {
    				leftBeta = Math.log(weightLeft/(weightLeft+weightRight));
    				rightBeta = Math.log(weightRight/(weightLeft+weightRight));
    			}
    			// Each child sees the same data set array except at index, where only its own part
    			// and that part's weights are placed.
    			Sample_2 temp[] = new Sample_2[data.length];
    			double tempWeights[][] = new double[weights.length][];
    			for(int i=0; i<data.length; i++){
    				if ( i != index ) {
    					temp[i] = data[i];
    					tempWeights[i] = weights[i];
    				}
    			}
    			temp[index] = leftSample;
    			tempWeights[index] = weightsLeft;
    			leftChild.initializeFunction(index, freeParams, temp, tempWeights);

    			temp[index] = rightSample;
    			tempWeights[index] = weightsRight;
    			rightChild.initializeFunction(index, freeParams, temp, tempWeights);
    			
    			// Subtracting the children's log normalizers keeps the normalized branch masses
    			// exp(beta)·Z in the ratio of the side weights. For example, exp(leftBeta)·Z_left
    			// / Z_right reduces to weightLeft/weightRight.
    			if ( freeParams ) {
    				leftBeta = leftBeta - ( leftChild.getLogNormalizationConstant() - rightChild.getLogNormalizationConstant() );
    			} else{
    				leftBeta = leftBeta - leftChild.getLogNormalizationConstant();
    				rightBeta = rightBeta - rightChild.getLogNormalizationConstant();
    			}
    		}
    	} else {
    		mySample = data[index];
    		
    		if ( isInitialized() ) {
    			return;
    		} else {
    			// A leaf fits its own model on the full data it is given and does not fit it again
    			// once initialized.
    			leafPWM.initializeFunction(index, freeParams, data, weights);
    		}
    	}
    	initialized = true;
    }
	
	@Override
	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		throw new Exception();
	}

    @Override
	public boolean isInitialized() {
    	return initialized;
	}
    
    @Override
	public void setParameters(double[] params, int start){
    	if ( isLeaf ) {
    		leafPWM.setParameters(params, start);
    	} else {
    		// Reads values in the same depth-first order that fillCurrentParameterValues writes
    		// them.
    		leftBeta = params[start];
    		leftChild.setParameters(params, start+1);
    		start += 1+leftChild.getNumberOfParameters();
    		
    		if ( rightBeta != null ) {
    			rightBeta = params[ start ];
    			start++;
    		}
    		rightChild.setParameters(params, start);
    	}
	}
    
    @Override
    public StringBuffer toXML() {
    		StringBuffer source = new StringBuffer();

    		XMLParser.appendObjectWithTags( source, splitpos, "splitpos" );
    		XMLParser.appendObjectWithTags( source, splitsym, "splitsym" );
    		XMLParser.appendObjectWithTags( source, getAlphabetContainer(), "alphabets" );
    		XMLParser.appendObjectWithTags( source, length, "length" );
    		XMLParser.appendObjectWithTags( source, allowed, "allowed" );
    		XMLParser.appendObjectWithTags( source, initialized, "initialized" );
    		XMLParser.appendObjectWithTags( source, isLeaf, "isLeaf" );
    		XMLParser.appendObjectWithTags( source, wasLeaf, "wasLeaf" );
		
    		XMLParser.appendObjectWithTags( source, leafPWM, "leafPWM" );
    		if ( leftBeta != null ) {
    			XMLParser.appendObjectWithTags( source, leftBeta, "leftBeta" );
    		} else {
    			XMLParser.appendObjectWithTags( source, "null", "leftBeta" );
    		}
    		if ( rightBeta != null ) {
    			XMLParser.appendObjectWithTags( source, rightBeta, "rightBeta" );
    		} else {
    			XMLParser.appendObjectWithTags( source, "null", "rightBeta" );
    		}
    		XMLParser.appendObjectWithTags( source, leftChild, "leftChild" );
    		XMLParser.appendObjectWithTags( source, rightChild, "rightChild" );
    		XMLParser.appendObjectWithTags( source, ess, "ess" );

    		XMLParser.addTags(source, getInstanceName());
        
    		return source;
    }

    @Override
	protected void fromXML(StringBuffer source) throws NonParsableException {
    		source = XMLParser.extractForTag(source, getInstanceName());
    		
    		splitpos = XMLParser.extractObjectForTags( source, "splitpos", int.class );
    		splitsym = XMLParser.extractObjectForTags( source, "splitsym", int.class );
    		alphabets = XMLParser.extractObjectForTags( source, "alphabets", AlphabetContainer.class );
    		length = XMLParser.extractObjectForTags( source, "length", int.class );
    		
    		allowed = XMLParser.extractObjectForTags( source, "allowed", byte[].class );
    		// Rebuilds idxOfAllowed for the new instance; it runs before isLeaf and leafPWM are
    		// read, so setAllowed skips the leaf model.
    		setAllowed(allowed);
    		
    		initialized = XMLParser.extractObjectForTags( source, "initialized", boolean.class );
    		isLeaf = XMLParser.extractObjectForTags( source, "isLeaf", boolean.class );
    		wasLeaf = XMLParser.extractObjectForTags( source, "wasLeaf", boolean.class );

    		leafPWM = XMLParser.extractObjectForTags( source, "leafPWM", MDDPWM.class );
    		
    		String temp = XMLParser.extractObjectForTags( source, "leftBeta", String.class );
    		if ( temp.equals("null") ) {
    			leftBeta = null;
    		} else {
    			leftBeta = Double.parseDouble(temp);
    		}

    		temp = XMLParser.extractObjectForTags( source, "rightBeta", String.class );
    		if ( temp.equals("null") ) {
    			rightBeta = null;
    		} else {
    			rightBeta = Double.parseDouble(temp);
    		}
    		
    		leftChild = XMLParser.extractObjectForTags( source, "leftChild", MSP2MDDScoringFunction.class );
    		rightChild = XMLParser.extractObjectForTags( source, "rightChild", MSP2MDDScoringFunction.class );
    		ess = XMLParser.extractObjectForTags(source, "ess", double.class);

    		// The scratch list is not serialized, so it is created here.
    		this.temp = new IntList();
    		
    		precomputeGammaTerm();
    }
    
	/**
	 * Sums the weights of the sequences in mySample per symbol at splitpos and returns the symbol
	 * with the largest sum. Because the comparison is strict, ties go to the lower symbol index:
	 * sums 2, 5, 5, 1 yield 1.
	 */
	private int determineSplitSym(double weights[]) {
		System.out.println( "splitpos: "+splitpos+" "+this.hashCode() );
		int numSeqs = mySample.getNumberOfElements();
		double count[] = new double[(int) getAlphabetContainer().getAlphabetLengthAt(splitpos)];
		for(int i=0; i<numSeqs; i++){
			int discreteVal = mySample.getElementAt(i).discreteVal( splitpos );
			count[discreteVal] += weights[i];
		}		
		
		double max = -1;
		int maxIdx = -1;
		for(int i=0; i<count.length; i++){
			if ( count[i] > max ) {
				max = count[i];
				maxIdx = i;
			}
		}
		System.out.println("determine split sym for position "+splitpos+" from "+mySample.getNumberOfElements()+" seqs: "+maxIdx);
		return maxIdx;
	}
    
	/**
	 * Marks leaf b as tentatively split at its p-th candidate position, with p below
	 * getNumberOfSplitPoss(b); splitsym and the children are set by the next initializeFunction.
	 */
	public void testSplit(int b, int p) throws Exception{
    	MSP2MDDScoringFunction leaf = this.getLeafNo(b,0,false);
    	leaf.testSplit(p);
    }
	
    private void testSplit(int p) throws Exception{
    	if ( !this.isLeaf ) {
    		throw new Exception( "I should be a leaf" );
    	}
    	System.out.println("split at "+p+": "+Arrays.toString(this.idxOfAllowed)+" "+this.idxOfAllowed[p]+" "+this.hashCode());
    	isLeaf = false;
    	wasLeaf = true;
    	// p indexes the candidate list, not the sequence; with candidates 1, 4, 6, p = 1 splits at
    	// position 4.
    	splitpos = this.idxOfAllowed[p];
    	precomputeGammaTerm();
    }
    
    /**
     * Both children get the parent's allowed array with splitpos changed, so it is no longer a
     * split candidate for them: -2 on the left and splitsym on the right. Their ess is ess/|A| and
     * ess(|A|-1)/|A|.
     */
    private void initChildren() throws CloneNotSupportedException{
    	byte tempAllowed[] = allowed.clone();
 	   tempAllowed[splitpos] = -2;
 	   if ( tempLeftChild == null ) {
 		   this.leftChild = new MSP2MDDScoringFunction(this.alphabets, this.length, tempAllowed, this.ess/this.alphabets.getAlphabetLengthAt(splitpos));
 	   } else {
 		   this.leftChild = tempLeftChild;
 		   this.leftChild.setAllowed( tempAllowed );
 	   }
 	   
 	   tempAllowed = allowed.clone();
 	   tempAllowed[splitpos] = (byte) splitsym;
 	   if ( tempRightChild == null ) {
 		   this.rightChild = new MSP2MDDScoringFunction(this.alphabets, this.length, tempAllowed, this.ess/this.alphabets.getAlphabetLengthAt(splitpos) * ( this.alphabets.getAlphabetLengthAt(splitpos) - 1 ));
 	   } else {
 		   this.rightChild = tempRightChild;
 		   this.rightChild.setAllowed( tempAllowed );
 	   }
    }
    
    /**
     * Marks each sequence as left or right and notes whether any mark changed since the last call.
     * The parts and weight arrays are rebuilt only on a change or when one side is empty, so they
     * stay shared with the children otherwise.
     */
    private void prepareSamples() throws IllegalArgumentException, EmptySampleException, WrongAlphabetException {
    	int numSeqs = mySample.getNumberOfElements();
		if ( leftIn == null || leftIn.length != numSeqs ) {
			leftIn = new boolean[numSeqs];
		}
		int numLeft = 0;
		int numRight = 0;
		boolean difference = false;
		for(int i=0; i< numSeqs; i++){
			if ( mySample.getElementAt(i).discreteVal( splitpos ) == splitsym ) {
				if ( !leftIn[i] ) {
					difference = true;
				}
				leftIn[i] = true;
				numLeft++;
			} else {
				if ( leftIn[i] ) {
					difference = true;
				}
				leftIn[i] = false;
				numRight++;
			}
		}
		
		if ( difference || numLeft == 0 || numRight == 0 ) {
			Sequence[] left = new Sequence[numLeft];
			weightsLeft = new double[numLeft];
			weightsRight = new double[numRight];
			Sequence[] right = new Sequence[numRight];
			numLeft = 0;
			numRight = 0;
			for(int i=0; i<numSeqs; i++){
				if ( leftIn[i] ) {
					left[numLeft] = mySample.getElementAt(i);
					numLeft++;
				} else {
					right[numRight] = mySample.getElementAt(i);
					numRight++;
				}
			}
			leftSample = new Sample_2("",left);
			rightSample = new Sample_2("",right);
		}
    }
    
    /**
     * With test set to true, tentatively split nodes count as leaves, so b addresses the node
     * split by testSplit; p is passed on but not read.
     */
    public void revertSplit(int b, int p) throws Exception{
    	MSP2MDDScoringFunction leaf = this.getLeafNo(b,0,true);
    	leaf.revertSplit(p);
    }
    
    private void revertSplit(int p) throws Exception{
    	if ( this.isLeaf ) {
    		throw new Exception( "I cannot be a leaf" );
    	}
    	System.out.println( "revert "+this.hashCode() );
    	isLeaf = true;
    	wasLeaf = false;
    	splitpos = -1;
    	splitsym = -1;

    	// The children are stashed rather than dropped and marked uninitialized, so a later split
    	// of this node reuses and refits them.
    	this.tempLeftChild = this.leftChild;
 	   tempLeftChild.initialized = false;
	   this.tempRightChild = this.rightChild;
 	   tempRightChild.initialized = false;
	   
	   initialized = false;
	   
    	this.leftChild = null;
    	leftBeta = null;
    	this.rightChild = null;
    	rightBeta = null;
    	
    	precomputeGammaTerm();
    }

    /**
     * Finds leaf b among real leaves, splits it at candidate p with symbol sym and builds the
     * children right away. Unless fixSplitSym was called, the next initializeFunction recomputes
     * splitsym from the weights.
     */
    public void conductSplit(int b, int p, int sym) throws Exception{
    	MSP2MDDScoringFunction leaf = this.getLeafNo(b,0,false);
    	leaf.testSplit(p);
    	
    	leaf.splitsym = sym;
    	leaf.initChildren();
    	leaf.conductSplit(p);
    }
    
    private void conductSplit(int p) throws Exception{
    	if ( this.isLeaf ) {
    		throw new Exception( "I cannot be a leaf" );
    	}
    	
    	// Once wasLeaf is cleared, the node is a plain inner node: it can no longer be reverted,
    	// and later initialization does not rebuild its children.
    	wasLeaf = false;
    	leafPWM = null;
    }
    
    @Override
    public String toString() {
    	return toString("");
    }
    
    /**
     * Each level adds one tab of indentation.
     */
    public String toString(String tabs) {
    	tabs += "\t";
    	if ( this.isLeaf ) {
    		String str = tabs+"leaf:\n";
    		str += tabs+"\tisLeaf: "+isLeaf+"\n";
    		str += tabs+"\tPWM:\n";
    		str += this.leafPWM.toString();
    		str += tabs+"\tend PWM\n";
    		return str;
    	} else {
    		String str = tabs+"innerNode:\n";
    		str += tabs+"\tisLeaf: "+this.isLeaf+"\n";
    		str += tabs+"\tsplitPos: "+this.splitpos+"\n";
    		str += tabs+"\tsplitSym: "+this.splitsym+"\n";
    		str += tabs+"\tleftChild:\n"+this.leftChild.toString(tabs)+"\n";
    		str += tabs+"\trightChild:\n"+this.rightChild.toString(tabs)+"\n";
    		return str;
    	}
    }

    public MSP2DotTrees.Node toGeneric() throws Exception{
    	int conss[] = new int[this.getLength()];
    	Arrays.fill(conss, -1);
    	return toGeneric( conss );
    }
    
    /**
     * conss holds, per position, the symbol fixed on the path so far, or -1. Only the left branch
     * fixes splitsym at splitpos, and the right child gets an unchanged copy.
     */
    public MSP2DotTrees.Node toGeneric( int conss[] ) throws Exception {
    	if ( this.isLeaf ) {
    		return new MSP2DotTrees.Leaf( this.leafPWM.getPWM( conss ) );
    	} else {
    		// Branch probabilities are the normalized masses exp(beta)·Z of the two sides: masses
    		// 3 and 1 give 0.75 and 0.25.
    		double leftProb = Math.exp(this.leftBeta)*this.leftChild.getNormalizationConstant();
    		double rightProb = this.rightChild.getNormalizationConstant();
    		if ( this.rightBeta != null ) {
    			rightProb *= Math.exp( this.rightBeta );
    		}
    		System.out.println("betas: "+this.leftBeta+" "+this.rightBeta+" for "+this.splitpos);
    		System.out.println(this.leftChild.getNormalizationConstant()+" "+this.rightChild.getNormalizationConstant());
    		double norm = leftProb + rightProb;
    		leftProb /= norm;
    		rightProb /= norm;
    		System.out.println("rightprob: "+rightProb+", leftprob: "+leftProb);
    		int conssleft[] = conss.clone();
    		conssleft[this.splitpos] = this.splitsym;
    		return new MSP2DotTrees.InnerNode(this.splitpos,this.alphabets.getSymbol( splitpos, splitsym ),this.leftChild.toGeneric( conssleft ),this.rightChild.toGeneric(conss.clone()),leftProb,rightProb);
    	}
    }

	/**
	 * Sets the flag on this node and on the children present now; nodes built later by
	 * initChildren start without it.
	 */
	public void fixSplitSym() {
		fixSplitSym = true;
		if ( leftChild != null ) {
			leftChild.fixSplitSym();
		}
		if ( rightChild != null ) {
			rightChild.fixSplitSym();
		}
	}
	
	/**
	 * Resetting to false forces the next initializeFunction to refit the whole subtree.
	 */
	public void setInitialized( boolean init ) {
		this.initialized = init;
		if ( leftChild != null ) {
			leftChild.setInitialized(init);
		}
		if ( rightChild != null ) {
			rightChild.setInitialized(init);
		}
	}

	/**
	 * Uses the same numbering as revertSplit, so a tentatively split node can be queried for the
	 * symbol initialization chose.
	 */
	public int getSplitSym(int b) throws Exception {
		MSP2MDDScoringFunction leaf = this.getLeafNo(b,0,true);
		return leaf.splitsym;
	}
}
