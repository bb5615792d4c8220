package de.beltavik.models.discriminativeVOBN.classpriors;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.Storable;

/** This class is used for class-a priory probabilites. */
public abstract class APrioriClassProbability implements Storable, InstantiableFromParameterSet {

	public abstract double getAPrioriClassProbabilityFor( int numClass );

}
