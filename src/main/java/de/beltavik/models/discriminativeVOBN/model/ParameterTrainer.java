package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.Storable;
import de.beltavik.data.Sample_2;

/**
 * Trains the parameters of the context trees of a {@link DiscriminativeVOBN} whose structure is fixed.
 */
public abstract class ParameterTrainer implements Storable {

	public abstract void trainParameters( Sample_2 motifs, Sample_2 decoys, Node[] roots ) throws Exception;

	public abstract ParameterTrainer clone();
}
