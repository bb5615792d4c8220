package de.beltavik.models.discriminativeVOBN.pruning;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.Storable;
import de.beltavik.models.discriminativeVOBN.model.Node;

public interface PruningAlgo extends Storable, InstantiableFromParameterSet{

	/**
	 * Modifies the given Node!
	 * 
	 * @param root the root of the tree to be pruned
	 */
	public void pruneTree(Node root) throws Exception;

	/**
	 * Computes the Score for a given Node.
	 * 
	 * <p>This is intended for computing mutualInformation and only works for a single model.
	 * Another method has to be created for the case of two models.</p>
	 * 
	 * @param node the node to be scored
	 * @param n the number of samples
	 * 
	 * @return the score of the node
	 */
	public double getScoreFor(Node node, double n);
}
