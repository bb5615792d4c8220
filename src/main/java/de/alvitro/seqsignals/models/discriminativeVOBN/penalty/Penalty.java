package de.alvitro.seqsignals.models.discriminativeVOBN.penalty;

import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.platform.InstantiableFromParameterSet;

/**
* A penalty assigns each node in a tree a number which may be used for the pruning 
* of the corresponding subtree. 
*/
public interface Penalty extends Storable, InstantiableFromParameterSet {

    /**
     * Computes the penalty for a node. 
     * @param node The node for which the penalty is to be computed.
     * @return The computed penalty. 
     */
    public abstract double getPenaltyFor(Node node);
	
    /**
     * Computes the penalty for a node. 
     * @param node The node for which the penalty is to be computed.
     * @param classNum The number of the class.
     * @return The computed penalty. 
     */
    public abstract double getPenaltyFor(Node node, int classNum);
}
