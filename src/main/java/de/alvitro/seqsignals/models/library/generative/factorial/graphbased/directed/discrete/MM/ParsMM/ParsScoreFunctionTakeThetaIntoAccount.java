package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsimoniousScoreFunction;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

//We use this as default ScoreFunction for the parsimonious modeling approach.
//This score function does take the estimator of Theta into accounts and incorporates it as usual (P(X|hatTheta)).

public class ParsScoreFunctionTakeThetaIntoAccount extends ParsimoniousScoreFunction
{
	private final boolean makeItWithLambda=true;
	
	private double hyperCondProbParameter;
	
	public ParsScoreFunctionTakeThetaIntoAccount(double hyperCondProbParam, double strucPriorConst) {
		super(strucPriorConst);
		hyperCondProbParameter = hyperCondProbParam;
	}
	
	//Return the score for given sufficient statistics, evaluated at the estimated thetas, plus the structure prior.
	public double computeScore(double[] sumOfSufficientStatistics, int numOfContainedElements)
	{
		double ret=0;
		// first calculate all the constants to the variables
		ret += Gamma.logOfGamma(hyperCondProbParameter*sumOfSufficientStatistics.length*numOfContainedElements);
		ret -= sumOfSufficientStatistics.length*Gamma.logOfGamma(hyperCondProbParameter*numOfContainedElements);
		
		// Now we should get a summand for each variable we observed:
		double tempSum=0;
		for(int i=0; i < sumOfSufficientStatistics.length; i++) {
			tempSum += sumOfSufficientStatistics[i] + hyperCondProbParameter*numOfContainedElements;
		}
		
		for(int i=0; i < sumOfSufficientStatistics.length; i++) {
			ret += (sumOfSufficientStatistics[i] + hyperCondProbParameter*numOfContainedElements)*Math.log((sumOfSufficientStatistics[i] + hyperCondProbParameter*numOfContainedElements)/tempSum);
		}
		return ret+getStrucPrior(sumOfSufficientStatistics, numOfContainedElements);
	}
	
	
	public double getParameterPrior(double[] sumOfSufficientStatistics, int numOfContainedElements)
	{
		double ret=0;
		// first calculate all the constants to the variables
		ret += Gamma.logOfGamma(hyperCondProbParameter*sumOfSufficientStatistics.length*numOfContainedElements);
		ret -= sumOfSufficientStatistics.length*Gamma.logOfGamma(hyperCondProbParameter*numOfContainedElements);
		
		// Now we should get a summand for each variable we observed:
		double tempSum=0;
		for(int i=0; i < sumOfSufficientStatistics.length; i++) {
			tempSum += sumOfSufficientStatistics[i] + hyperCondProbParameter*numOfContainedElements;
		}
		
		for(int i=0; i < sumOfSufficientStatistics.length; i++) {
			ret += hyperCondProbParameter*numOfContainedElements*Math.log((sumOfSufficientStatistics[i] + hyperCondProbParameter*numOfContainedElements)/tempSum);
		}
		
		return ret;
	}
	
}
