package de.alvitro.seqsignals.models.HiddenMarkovModels;

/**
 * Accumulates the statistics of one E-step of the EM (Baum-Welch or MAP) training over all
 * emission sequences of a sample: the start-state posteriors, the epsilon statistics of every
 * transition class, the emission statistics (summed, or the gammas per sequence when the
 * emissions are mixtures) and the log-likelihood.
 */
public class ContainerForEMTrainingBasics {

	private int orderOfHiddenMarkovChain;

	/**
	 * Summed posteriors of the first state, one row with one column per state
	 */
	private Matrix gammasForStartParameters;

	/**
	 * Summed epsilons per transition class. Row t below order-1 holds the transitions out of the
	 * contexts of t+1 states at position t; row order-1 holds the transitions out of full-order
	 * contexts summed over all positions from order-1 on.
	 */
	private ContextMatrix[] epsilonsForTransitionParameters;

	private ContextMatrix gammasForEmissionParametersWithoutMixtures;

	private Matrix[] gammasPerEmissionSequenceWithMixtures;

	private double logLikelihood;

	/**
	 * @param numberOfStates number of states of the HMM
	 * @param orderOfHiddenMarkovChain order of the hidden Markov chain
	 * @param numberOfTransitionClasses number of transition classes
	 * @param numberOfEmissionSequences number of sequences in the sample
	 * @param mixtureFlag true if the gammas are kept per sequence for mixture emissions
	 */
	public ContainerForEMTrainingBasics(int numberOfStates, int orderOfHiddenMarkovChain, int numberOfTransitionClasses, int numberOfEmissionSequences, boolean mixtureFlag) {
		this.orderOfHiddenMarkovChain = orderOfHiddenMarkovChain;
		gammasForStartParameters = new Matrix(1, numberOfStates);
		epsilonsForTransitionParameters = new ContextMatrix[numberOfTransitionClasses];
		for (int c = 0; c < numberOfTransitionClasses; c++) {
			epsilonsForTransitionParameters[c] = new ContextMatrix(orderOfHiddenMarkovChain, orderOfHiddenMarkovChain, numberOfStates, false);
		}
		if (mixtureFlag) {
			gammasPerEmissionSequenceWithMixtures = new Matrix[numberOfEmissionSequences];
		}
		logLikelihood = 0.0;
	}

	public void addGammasForStartParameters(double[] gammas) {
		for (int i = 0; i < gammas.length; i++) {
			gammasForStartParameters.setElementAt(0, i, gammasForStartParameters.getElementAt(0, i) + gammas[i]);
		}
	}

	/**
	 * Adds the epsilons of one sequence; all rows from order-1 on are added to row order-1.
	 */
	public void addEpsilonsForTransitionParameters(ContextMatrix[] epsilons) {
		for (int c = 0; c < epsilons.length; c++) {
			int T = epsilons[c].getNumberOfRows();
			for (int t = 0; t < T; t++) {
				int row = Math.min(t, orderOfHiddenMarkovChain - 1);
				int n = epsilons[c].getRowDimension(t);
				for (int j = 0; j < n; j++) {
					epsilonsForTransitionParameters[c].setElementAt(row, j, epsilonsForTransitionParameters[c].getElementAt(row, j) + epsilons[c].getElementAt(t, j));
				}
			}
		}
	}

	public void setGammasForEmissionSequenceWithMixtures(int m, Matrix gamma) {
		gammasPerEmissionSequenceWithMixtures[m] = gamma;
	}

	public void addGammasForEmissionParametersWithoutMixtures(ContextMatrix gammas) {
		if (gammasForEmissionParametersWithoutMixtures == null) {
			gammasForEmissionParametersWithoutMixtures = gammas.clone();
		} else {
			gammasForEmissionParametersWithoutMixtures.addContextMatrix(gammas);
		}
	}

	public void addLogLikelihood(double logLikelihood) {
		this.logLikelihood += logLikelihood;
	}

	public Matrix getGammasForStartParameters() {
		return gammasForStartParameters;
	}

	public ContextMatrix[] getEpsilonsForTransitionParameters() {
		return epsilonsForTransitionParameters;
	}

	/**
	 * @return the summed emission statistics, or null if the gammas are kept per sequence
	 */
	public ContextMatrix getGammasForEmissionParametersWithoutMixtures() {
		return gammasForEmissionParametersWithoutMixtures;
	}

	/**
	 * @return the gammas of each sequence, or null if the emissions are no mixtures
	 */
	public Matrix[] getGammasPerEmissionSequenceWithMixtures() {
		return gammasPerEmissionSequenceWithMixtures;
	}

	public double getLogLikelihood() {
		return logLikelihood;
	}
}
