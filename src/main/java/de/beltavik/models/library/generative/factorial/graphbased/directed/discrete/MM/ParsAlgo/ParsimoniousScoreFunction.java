package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo;

/**
 * Score of one leaf of a general context tree in the parsimonious cluster algorithm. The
 * sufficient statistics hold one row per data set (e.g. foreground and background); each row has
 * one entry per symbol of the predicted random variable.
 */
public abstract class ParsimoniousScoreFunction implements Cloneable{
	private double strucPriorConst;
	
	public ParsimoniousScoreFunction(double strucPriorConst_){
		this.strucPriorConst=strucPriorConst_;
	}
	
	public abstract double computeScore(double[][] sumOfSufficientStatistics, int numOfContainedElements);
	
	public double getStrucPrior(double[][] sumOfSufficientStatistics, int numOfContainedElements){
		return strucPriorConst;
	}
	
	public abstract double getParameterPrior(double[][] sumOfSufficientStatistics, int numOfContainedElements);

	/**
	 * The part of {@link #computeScore(double[][], int)} that stems from the priors.
	 */
	public abstract double getPriorPart(double[][] sufStats, int numOfContainedElements);

	@Override
	public ParsimoniousScoreFunction clone() throws CloneNotSupportedException {
		return (ParsimoniousScoreFunction)super.clone();
	}
}
