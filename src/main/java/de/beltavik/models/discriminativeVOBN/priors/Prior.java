package de.beltavik.models.discriminativeVOBN.priors;

import de.beltavik.Storable;

/**
 * A prior for the discriminative classification problem. In dVOBNs only priors
 * on the parameters of the model are considered.
 */
public abstract class Prior implements Storable, Cloneable {

	/**
	 * Returns the pseudo count for the given class, depth and symbol.
	 * 
	 * @param classNumber The number of the class.
	 * @param depth The depth of the node in the tree.
	 * @param symbol The symbol which occurs at the child c in the node n.
	 * @return The pseudo count for this configuration.
	 */
	public abstract double getPseudoCountFor( int classNumber, int depth, int symbol );

	/**
	 * @param classNumber The number of the class.
	 * @return The number of virtual samples for the class.
	 */
	public abstract double getNumberOfVirtualSamplesForClass( int classNumber );
}
