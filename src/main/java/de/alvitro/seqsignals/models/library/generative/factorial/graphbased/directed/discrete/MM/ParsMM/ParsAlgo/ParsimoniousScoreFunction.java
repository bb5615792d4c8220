/*
 * Abstract base for scores computed from a sum of sufficient statistics and an element count.
 * Subclasses supply the score and the parameter prior. The structure prior is a constant fixed at
 * construction. Clones are shallow copies of the base state.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo;

public abstract class ParsimoniousScoreFunction implements Cloneable{
	private double strucPriorConst;
	
	public ParsimoniousScoreFunction(double strucPriorConst_){
		this.strucPriorConst=strucPriorConst_;
	}
	
	public abstract double computeScore(double[] sumOfSufficientStatistics, int numOfContainedElements);
	/**
	 * Ignores both arguments and always returns the constant given to the constructor, whatever
	 * the statistics are.
	 */
	public double getStrucPrior(double[] sumOfSufficientStatistics, int numOfContainedElements){
		return strucPriorConst;
	}
	public abstract double getParameterPrior(double[] sumOfSufficientStatistics, int numOfContainedElements);

	@Override
	public ParsimoniousScoreFunction clone() throws CloneNotSupportedException {
		// The class implements Cloneable, so Object.clone copies the one double field instead of
		// throwing, and a clone keeps the same structure prior constant.
		return (ParsimoniousScoreFunction)super.clone();
	}
}
