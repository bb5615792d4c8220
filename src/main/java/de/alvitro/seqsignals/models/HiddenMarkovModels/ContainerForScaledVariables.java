package de.alvitro.seqsignals.models.HiddenMarkovModels;

/**
 * The scaled forward or backward variables of one emission sequence together with the factor
 * each position was divided by.
 */
public class ContainerForScaledVariables {

	private ContextMatrix variables;

	private double[] scalingFactors;

	public ContainerForScaledVariables(ContextMatrix variables, double[] scalingFactors) {
		this.variables = variables;
		this.scalingFactors = scalingFactors;
	}

	public ContextMatrix getVariables() {
		return variables;
	}

	public double[] getScalingFactors() {
		return scalingFactors;
	}
}
