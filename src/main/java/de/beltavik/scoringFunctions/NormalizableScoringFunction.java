package de.beltavik.scoringFunctions;

/**
 * A {@link ScoringFunction} whose normalization constant (the sum of the exponentiated scores over all sequences)
 * can be computed, with an ess-based prior.
 */
public interface NormalizableScoringFunction extends ScoringFunction {

	/**
	 * The log of the sum of exp(score) over all sequences.
	 */
	public double getLogNormalizationConstant();

	/**
	 * The log of the partial derivative of the normalization constant with respect to the given parameter.
	 */
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception;

	/**
	 * The equivalent sample size of the prior.
	 */
	public double getEss();

	/**
	 * The log prior term (without the term -ess*log(normalization constant)).
	 */
	public double getLogPriorTerm();

	/**
	 * Adds the gradient of {@link #getLogPriorTerm()} to <code>grad[start...]</code>.
	 */
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception;

	/**
	 * The size of the event space of the random variables the given parameter belongs to.
	 */
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index );
}
