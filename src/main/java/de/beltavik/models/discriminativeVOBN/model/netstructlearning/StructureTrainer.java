package de.beltavik.models.discriminativeVOBN.model.netstructlearning;

import de.beltavik.data.Sample_2;
import de.beltavik.models.discriminativeVOBN.model.DiscriminativeVOBNImpl;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.priors.Prior;

/**
 * Learns the structure (the context trees of all positions) of a {@link DiscriminativeVOBNImpl}.
 */
public interface StructureTrainer {

	public Node[] findStructure( Sample_2 motifs, Sample_2 decoys, Node[] roots, Prior prior, DiscriminativeVOBNImpl model, int order ) throws Exception;

	public StructureTrainer clone();
}
