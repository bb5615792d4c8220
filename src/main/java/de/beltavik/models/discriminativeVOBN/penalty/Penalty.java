/*
 * Declares how a penalty is computed for a tree node, either overall or for one class, alongside
 * storing and parameter-set creation.
 */
package de.beltavik.models.discriminativeVOBN.penalty;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.Storable;
import de.beltavik.models.discriminativeVOBN.model.Node;

/**
 * Interface for penalties on nodes of a tree, optionally per class.
 * 
 *
 */
public interface Penalty extends Storable, InstantiableFromParameterSet{


	public double getPenaltyFor(Node root);
	
	public double getPenaltyFor(Node root, int classNum);
	
}
