package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsimoniousScoreFunction;

/**
 * This class calculates the score for the score predictor conditional mutual information.
 *
 */
public class ParsScoreFunctionCondMutualInfo extends ParsimoniousScoreFunction {
	
	/**
	 * Hyperparameter, used for the counts of the local conditional probabilities.
	 */
	private double hyperCondProbParameter;

	/**
	 * Constructor.
	 * @param strucPriorConst prior constant for the size of the model
	 * @param hyperParameter hyperparameter like a pseudocount
	 */
	public ParsScoreFunctionCondMutualInfo(double strucPriorConst, double hyperParameter){
		super(strucPriorConst);
		hyperCondProbParameter = hyperParameter;
	}
	
	/**
	 * This method calculates the score of the set of sufficient statistics containing
	 * <code>numOfContainedElements</code>
	 * many elements.
	 * @param sumOfSufficientStatistics The sum of sufficient statistics for the bayesian score
	 * @param numOfContainedElements the total number of elements on that the sufficient statistic is built.
	 * @return the score of the region
	 */
	@Override
	public double computeScore(double[][] sumOfSufficientStatistics, int numOfContainedElements) {
		double score = 0;
		double toadd = hyperCondProbParameter*numOfContainedElements;
		double N_star_context_star = 0;
		double[] N_class_context_star = new double[sumOfSufficientStatistics.length];
		double[] N_star_context_x_j = new double[sumOfSufficientStatistics[0].length];
		
		//calc the different marginals
		for (int clazz = 0; clazz < sumOfSufficientStatistics.length; clazz++) {
			
			for (int j = 0; j < sumOfSufficientStatistics[clazz].length; j++) {
				N_class_context_star[clazz] += sumOfSufficientStatistics[clazz][j] + toadd;
				N_star_context_x_j[j] += sumOfSufficientStatistics[clazz][j] + toadd;
			}
			N_star_context_star += N_class_context_star[clazz];
		}
		score = 0;
		for (int clazz = 0; clazz < sumOfSufficientStatistics.length; clazz++) {
			double temp1 = 0;
			double temp2 = 0;
			double temp = 0;				
			for (int j = 0; j < sumOfSufficientStatistics[clazz].length; j++) {
				temp1 = (sumOfSufficientStatistics[clazz][j] + toadd)/
					N_class_context_star[clazz];
				temp2 = N_star_context_x_j[j]/N_star_context_star;
				temp += temp1*Math.log(temp1/temp2);	
			}
			score += N_class_context_star[clazz]/N_star_context_star*temp;
		}
		return score*N_star_context_star + getStrucPrior(sumOfSufficientStatistics, numOfContainedElements);
	}
	
	/**
	 * This method calculates the parameter prior of the set of sufficient statistics containing <code>numOfContainedElements</code>
	 * many elements.
	 * @param sumOfSufficientStatistics The sum of sufficient statistics for the bayesian score
	 * @param numOfContainedElements the total number of elements on that the sufficient statistic is built.
	 * @return always 0
	 */
	@Override
	public double getParameterPrior(double[][] sumOfSufficientStatistics, int numOfContainedElements) {
		return 0;
	}

	@Override
	public double getPriorPart(double[][] sufStats,	int numOfContainedElements) {
		return getStrucPrior(sufStats, numOfContainedElements);
	}
}
