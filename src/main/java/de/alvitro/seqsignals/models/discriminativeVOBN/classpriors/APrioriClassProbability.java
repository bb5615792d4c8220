/*
 * Abstract base for a-priori class probabilities that can be stored and built from a parameter
 * set; subclasses map a class index to its probability.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.classpriors;

import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.platform.InstantiableFromParameterSet;

/** This class is used for class-a priory probabilites.	 */
public abstract class APrioriClassProbability implements Storable, InstantiableFromParameterSet
{

	public abstract double getAPrioriClassProbabilityFor(int numClass);

}
