package de.alvitro.seqsignals.models.discriminativeVOBN.priors;

import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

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
    public abstract double getPseudoCountFor(int classNumber, int depth, int symbol) throws Exception;
	
    /**
     * @param classNumber The number of the class.
     * @return The number of virtual samples for the class.
     */
    public abstract double getNumberOfVirtualSamplesForClass(int classNumber) throws Exception;
    
    public abstract ParameterSet getCurrentParameterSet() throws Exception;
}
