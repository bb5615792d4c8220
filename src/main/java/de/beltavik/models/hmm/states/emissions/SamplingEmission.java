/*
 * An emission whose parameters can be drawn from their posterior given the current statistic
 * (Gibbs sampling of an HMM).
 */
package de.beltavik.models.hmm.states.emissions;

public interface SamplingEmission extends Emission {

	/**
	 * Draws new parameters from the posterior defined by the prior and the statistic collected
	 * since the last resetStatistic().
	 */
	public void drawParametersFromStatistic();
}
