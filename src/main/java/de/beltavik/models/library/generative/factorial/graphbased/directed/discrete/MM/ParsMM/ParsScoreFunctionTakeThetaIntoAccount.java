package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsimoniousScoreFunction;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

public class ParsScoreFunctionTakeThetaIntoAccount extends ParsimoniousScoreFunction {

	/**
	 * Unused switch.
	 */
	private final boolean	makeItWithLambda = true;
	
	/**
	 * Hyperparameter, used for the counts of the local conditional probabilities.
	 */
	private double hyperCondProbParameter;

	/**
	 * Constructor.
	 * @param hyperParameter Hyperparameter for the local conditional probabilities.
	 * @param strucPriorConst prior constant for the size of the model
	 */
	public ParsScoreFunctionTakeThetaIntoAccount(double hyperParameter, double strucPriorConst){
		super(strucPriorConst);
		hyperCondProbParameter = hyperParameter;
	}
	
	/**
	 * This method calculates the score of the set of sufficient statistics containing <code>numOfContainedElements</code>
	 * many elements.
	 * @param sumOfSufficientStatistics The sum of sufficient statistics for the bayesian score
	 * @param numOfContainedElements the total number of elements on that the sufficient statistic is built.
	 * @return the score of the region
	 */
	@Override
	public double computeScore(double[][] sumOfSufficientStatistics, int numOfContainedElements) {
		double ret = 0;
		//first add the log gamma of the summed hyperparameters ...
		ret += Gamma.logOfGamma(hyperCondProbParameter*sumOfSufficientStatistics[0].length*numOfContainedElements);
		//... then subtract the log gammas of the single hyperparameters
		ret -= sumOfSufficientStatistics[0].length*
				Gamma.logOfGamma(hyperCondProbParameter*numOfContainedElements);
		/* now add the statistics for all conditional probability values
		 */
		{
			double tempSum = 0;
			for (int i = 0; i < sumOfSufficientStatistics[0].length; i++) {
				tempSum += sumOfSufficientStatistics[0][i]+
						     hyperCondProbParameter*numOfContainedElements;
			}
			for (int i = 0; i < sumOfSufficientStatistics[0].length; i++) {
				ret += (hyperCondProbParameter*numOfContainedElements +
						   sumOfSufficientStatistics[0][i]
						  )*Math.log((sumOfSufficientStatistics[0][i]
						             + hyperCondProbParameter*numOfContainedElements)
						             /tempSum);
			}
		}
		
		ret += getStrucPrior(sumOfSufficientStatistics, numOfContainedElements);
		return ret;
	}
	
	/**
	 * This method calculates the parameter prior of the set of sufficient statistics containing <code>numOfContainedElements</code>
	 * many elements.
	 * @param sumOfSufficientStatistics The sum of sufficient statistics for the bayesian score
	 * @param numOfContainedElements the total number of elements on that the sufficient statistic is built.
	 * @return the parameter prior of the region
	 */
	@Override
	public double getParameterPrior(double[][] sumOfSufficientStatistics, int numOfContainedElements) {
		double ret = 0;
		//first add the log gamma of the summed hyperparameters ...
		ret += Gamma.logOfGamma(hyperCondProbParameter*sumOfSufficientStatistics[0].length*numOfContainedElements);
		//... then subtract the log gammas of the single hyperparameters
		ret -= sumOfSufficientStatistics[0].length*
				Gamma.logOfGamma(hyperCondProbParameter*numOfContainedElements);
		/* now add the statistics for all conditional probability values
		 */
		{
			double tempSum = 0;
			for (int i = 0; i < sumOfSufficientStatistics[0].length; i++) {
				tempSum += sumOfSufficientStatistics[0][i]+
						     hyperCondProbParameter*numOfContainedElements;
			}
			for (int i = 0; i < sumOfSufficientStatistics[0].length; i++) {
				ret += (hyperCondProbParameter*numOfContainedElements
						  )*Math.log((sumOfSufficientStatistics[0][i]
						             + hyperCondProbParameter*numOfContainedElements)
						             /tempSum);
			}
		}
		return ret;
	}

	@Override
	public double getPriorPart(double[][] sufStats,	int numOfContainedElements) {
		return getStrucPrior(sufStats, numOfContainedElements)+
		getParameterPrior(sufStats, numOfContainedElements);
	}
}
