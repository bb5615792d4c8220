/*
 * Abstract model that supplies BayesNetStructure.train with its inputs: the number of nodes, each
 * node's initial order, the structure type to learn, and a score for a child together with a set
 * of parents. Subclasses provide the scores and sizes; unless getBNSType is overridden, train
 * builds only the fixed chain.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.models.AbstractModel;

public abstract class DirectedGraphAbstractModel extends
        AbstractModel {

    public DirectedGraphAbstractModel(AlphabetContainer alphabet, int length) {
       super(alphabet,length);
    }

    public DirectedGraphAbstractModel(StringBuffer stringBuff) throws NonParsableException {
        super(stringBuff);
    }
    
    /**
     * Only narrows the type returned by the inherited clone; it copies no fields of its own.
     */
    @Override
    public AbstractModel clone() throws CloneNotSupportedException {
        return (DirectedGraphAbstractModel) super.clone();
    }
    
    /**
     * Returns the score of the given random variables, where the last entry is the child
     * and the preceding entries are its parents.
     * 
     * @param obs the data
     * @param rand the weights of the data
     * @param randVar the parents followed by the child
     * @return the score
     */
    protected abstract double getBNScoreForRandVars(Sample_2 obs,
            double rand[],  byte[] randVar) throws Exception;
    
    /**
     * Number of random variables; train sizes its score tables and the learned matrix with it.
     */
    public abstract int getNumOfNodes() throws Exception;
    
    /**
     * Largest number of parents the node may get; train rejects any value above 3 unless the type
     * is NO_BNS or all orders are 0.
     */
    public abstract int getInitialOrderForNode(int indexNumber) throws Exception;
    
    /**
     * Returns the type of Bayesian network structure to be learned.
     * @return one of
     * <li> ML_BNS					:	bayesian network structure will be chosen to match the maximum likelihood</li>
     * <li> MAP_INTEGRATED_OVER_THETA_BNS	: bayesian network structure will be chosen to match the maximum a posteriori value, 
     *  with the integral of conjugated priors over the parameters theta</li>
     * <li> MAP_USING_THETA_BNS		: bayesian network structure will be chosen to match the maximum a posteriori value, using the parameters theta</li>
     * <li> NO_BNS			:	no Bayesian network structure is learned</li>      
     */
    public byte getBNSType() throws Exception{
    	// Default NO_BNS, which train compares against 0 to choose the chain.
    	return BayesNetStructure.NO_BNS;
    }
    
    @Override
    public String getInstanceName(){
    	// Uses the class literal rather than getClass(), so every subclass reports this same name
    	// unless it overrides the method.
    	return DirectedGraphAbstractModel.class.getSimpleName();
    }
}
