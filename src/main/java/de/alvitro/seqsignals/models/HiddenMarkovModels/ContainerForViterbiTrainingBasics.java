package de.alvitro.seqsignals.models.HiddenMarkovModels;

/**
 * Collects the counts of one Viterbi training step: the first states, the transitions of the
 * Viterbi paths per transition class (in the row layout of the transition matrices: first the
 * contexts of one state, then those of two states, up to the full order; the oldest state of a
 * context is its least significant digit) and the paths themselves.
 */
class ContainerForViterbiTrainingBasics {

	private int numberOfStates;

	private int orderOfHiddenMarkovChain;

	private Matrix startCounts;

	private Matrix[] transitionCounts;

	private StateSequence[] viterbiPaths;

	/**
	 * @param numberOfStates number of states of the HMM
	 * @param rows number of rows of a transition matrix
	 * @param orderOfHiddenMarkovChain order of the hidden Markov chain
	 * @param numberOfEmissionSequences number of sequences in the sample
	 * @param numberOfTransitionClasses number of transition classes
	 */
	ContainerForViterbiTrainingBasics(int numberOfStates, int rows, int orderOfHiddenMarkovChain, int numberOfEmissionSequences, int numberOfTransitionClasses) {
		this.numberOfStates = numberOfStates;
		this.orderOfHiddenMarkovChain = orderOfHiddenMarkovChain;
		startCounts = new Matrix(1, numberOfStates);
		transitionCounts = new Matrix[numberOfTransitionClasses];
		for (int c = 0; c < numberOfTransitionClasses; c++) {
			transitionCounts[c] = new Matrix(rows, numberOfStates);
		}
		viterbiPaths = new StateSequence[numberOfEmissionSequences];
	}

	void addStartCount(int state) {
		startCounts.setElementAt(0, state, startCounts.getElementAt(0, state) + 1);
	}

	/**
	 * Counts every transition of the path with the transition class of its step.
	 */
	void addTransitionCounts(StateSequence stateSequence, EmissionSequence emissionSequence) {
		int[] path = stateSequence.getInternalStateSequence();
		for (int t = 1; t < path.length; t++) {
			int contextLength = Math.min(t, orderOfHiddenMarkovChain);
			// rows of all shorter contexts come first
			int offset = 0;
			for (int k = 1; k < contextLength; k++) {
				offset += (int) Math.pow(numberOfStates, k);
			}
			int context = 0;
			int base = 1;
			for (int i = t - contextLength; i < t; i++) {
				context += path[i] * base;
				base *= numberOfStates;
			}
			Matrix counts = transitionCounts[emissionSequence.getTransitionClass(t - 1)];
			counts.setElementAt(offset + context, path[t], counts.getElementAt(offset + context, path[t]) + 1);
		}
	}

	void addViterbiPath(int m, StateSequence viterbiPath) {
		viterbiPaths[m] = viterbiPath;
	}

	Matrix getStartCounts() {
		return startCounts;
	}

	Matrix[] getTransitionCounts() {
		return transitionCounts;
	}

	StateSequence[] getViterbiPaths() {
		return viterbiPaths;
	}
}
