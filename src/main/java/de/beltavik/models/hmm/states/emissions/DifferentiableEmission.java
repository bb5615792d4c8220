package de.beltavik.models.hmm.states.emissions;

/**
 * An {@link Emission} with a parametrisation that can be used in numerical optimisation.
 */
public interface DifferentiableEmission extends Emission {
}
