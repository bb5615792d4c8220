package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsimoniousScoreFunction;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

//This score function does not take the estimator of Theta into accounts, but integrates it out.

public class ParsScoreFunctionIntegrateOverTheta extends ParsimoniousScoreFunction
{
	private double hyperCondProbParameter;
	
	public ParsScoreFunctionIntegrateOverTheta(double hyperCondProbParam, double strucPriorConst) {
		super(strucPriorConst);
		hyperCondProbParameter = hyperCondProbParam;
	}
	
	//Return the score for given sufficient statistics with theta integrated out, plus the structure prior.
	public double computeScore(double[] sumOfSufficientStatistics, int numOfContainedElements)
	{
		double ret=0;
		// first calculate all the constants to the variables
		ret += Gamma.logOfGamma(hyperCondProbParameter*sumOfSufficientStatistics.length*numOfContainedElements);
		ret -= sumOfSufficientStatistics.length*Gamma.logOfGamma(hyperCondProbParameter*numOfContainedElements);
		// Now we should get a summand for each variable we observed:
		double tempSum=0;
		for(int i=0; i < sumOfSufficientStatistics.length; i++) {
			double temp = sumOfSufficientStatistics[i] + numOfContainedElements*hyperCondProbParameter;
			tempSum+=temp;
			ret += Gamma.logOfGamma(temp);
		}
		ret -= Gamma.logOfGamma(tempSum);
		return ret+getStrucPrior(sumOfSufficientStatistics, numOfContainedElements);
	}
	
	
	public double getParameterPrior(double[] sumOfSufficientStatistics, int numOfContainedElements)
	{
		return 0;
	}
	
}
