package de.beltavik.classifier.scoringFunctionBased.gendismix;

/**
 * Named weightings of the GenDisMix objective: maximum likelihood, maximum a posteriori, maximum conditional
 * likelihood and maximum supervised posterior.
 */
public enum LearningPrinciple {
	ML, MAP, MCL, MSP;

	/**
	 * The weights (conditional likelihood, likelihood, prior) of the principle.
	 */
	public static double[] getBeta( LearningPrinciple p ) {
		switch( p ) {
			case ML:
				return new double[]{ 0, 1, 0 };
			case MAP:
				return new double[]{ 0, 0.5, 0.5 };
			case MCL:
				return new double[]{ 1, 0, 0 };
			default:
				return new double[]{ 0.5, 0, 0.5 };
		}
	}
}
