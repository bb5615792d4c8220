/*
 * Abstract base that implements Storable and declares an abstract trainParameters over two Samples
 * and a Node array, plus a covariant clone. Its only constructor throws Error, and every subclass
 * constructor must call it, so no subclass instance can be created.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.Storable;

import unnamed.Sample;

public abstract class ParameterTrainer implements Storable {
    public ParameterTrainer() {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
    }

    public abstract void trainParameters( Sample fgSample, Sample bgSample, Node[] rootNodes ) throws Exception;
    
    abstract public ParameterTrainer clone();
}
