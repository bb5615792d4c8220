package de.alvitro.seqsignals.models.discriminativeVOBN.pruning;

import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.platform.InstantiableFromParameterSet;

/** Classes implementing this interface should handle pruning of a MarkovNode when constructing a MarkovTree.
 */
public interface PruningAlgo extends Storable, InstantiableFromParameterSet {
		
	/** Prunes a tree of markov nodes with respect to some criterion.
	 * @param root The root of the tree to prune. This root must have already been completely been setup and symbolCounts and probabilities calculated.
	 */
	abstract void pruneTree(Node root) throws Exception;
	
	public double getScoreFor(Node node, double numSamples);
}
