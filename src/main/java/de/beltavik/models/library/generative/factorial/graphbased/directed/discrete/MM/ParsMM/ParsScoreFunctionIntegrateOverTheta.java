package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsimoniousScoreFunction;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

//This score function does not take the estimator of Theta into accounts, but integrates it out.

public class ParsScoreFunctionIntegrateOverTheta extends ParsimoniousScoreFunction
{
	private double hyperCondProbParameter;
	
	public ParsScoreFunctionIntegrateOverTheta(double hyperCondProbParam, double strucPriorConst) {
		super(strucPriorConst);
		hyperCondProbParameter = hyperCondProbParam;
	}
	
	//Return the score for given sufficient statistics with theta integrated out (each row of the
	//statistics is integrated on its own), plus the structure prior.
	public double computeScore(double[][] sumOfSufficientStatistics, int numOfContainedElements)
	{
		double ret=0;
		for(int r=0; r < sumOfSufficientStatistics.length; r++) {
			double[] stat = sumOfSufficientStatistics[r];
			// first calculate all the constants to the variables
			ret += Gamma.logOfGamma(hyperCondProbParameter*stat.length*numOfContainedElements);
			ret -= stat.length*Gamma.logOfGamma(hyperCondProbParameter*numOfContainedElements);
			// Now we should get a summand for each variable we observed:
			double tempSum=0;
			for(int i=0; i < stat.length; i++) {
				double temp = stat[i] + numOfContainedElements*hyperCondProbParameter;
				tempSum+=temp;
				ret += Gamma.logOfGamma(temp);
			}
			ret -= Gamma.logOfGamma(tempSum);
		}
		return ret+getStrucPrior(sumOfSufficientStatistics, numOfContainedElements);
	}
	
	
	public double getParameterPrior(double[][] sumOfSufficientStatistics, int numOfContainedElements)
	{
		return 0;
	}

	public double getPriorPart(double[][] sufStats, int numOfContainedElements)
	{
		return getStrucPrior(sufStats, numOfContainedElements)+getParameterPrior(sufStats, numOfContainedElements);
	}
	
}
