/*
 * Fits a continuous-emission hidden Markov model whose transition matrix comes in several classes,
 * each derived from one base matrix by a per-class scaling factor, so only the base matrix is
 * estimated. Training methods run forward and backward passes on the wrapped model and build
 * per-sequence gammas and epsilons. They then let the wrapped model take one of its own update
 * steps, re-estimate the base matrix here (diagonal by Newton iteration, off-diagonals in closed
 * form), rebuild every class from it and push the classes back into the model. The base and
 * derived matrices live in scaledTransitionClasses, which the constructor, the estimators and
 * getTransitionClasses share. MAP training reads transitionPriorValue, which only setPrior sets.
 */
package QuabeZo;

import java.util.Arrays;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContainerForHMMPrior;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContainerForScaledVariables;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContextMatrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class GeneralQuabeZo {
	/**
	 * The wrapped model runs the forward/backward passes, likelihoods, sampling and its own
	 * one-step updates; this class only replaces its transition classes.
	 */
	protected ContinuousHiddenMarkovModel HMM;
	protected String[] states;
	protected int numberOfStates;
	protected double[] scalingFactors;
	/**
	 * Equals scalingFactors.length, so scalingFactors[l] belongs to class l.
	 */
	protected int numberOfScaledTransitionMatrices;
	/**
	 * Sets the initial off-diagonal mass of row i to this value divided by startDistribution[i].
	 */
	protected double stateDurationScalingFactor;
	/**
	 * Indexed [class][from state][to state]; class 0 is the base matrix, and every other class is
	 * recomputed from it with computeDiagonalElement and computeNonDiagonalElement.
	 */
	protected double[][][] scaledTransitionClasses;
	/**
	 * Pseudo-count per transition entry used by the MAP formulas; it stays 0.0 until setPrior
	 * runs, and with 0.0 and theta parameterization off the MAP estimates reduce to the
	 * maximum-likelihood ones.
	 */
	protected double transitionPriorValue;
	/**
	 * Starting point of every Newton run for a diagonal element; each training iteration restarts
	 * from here, not from the previous estimate.
	 */
	protected double initialValueOfDiagonalElement = 0.001;

	public GeneralQuabeZo(String[] states,
			double[] scalingFactors, double[] startDistribution,
			double stateDurationScalingFactor, double[] means,
			double[] standardDeviations) throws Exception {

		// Cloned so later changes to the caller's arrays do not alter the state names or scaling
		// factors held here.
		this.states = states.clone();
		this.numberOfStates = states.length;

		this.scalingFactors = scalingFactors.clone();
		this.numberOfScaledTransitionMatrices = scalingFactors.length;

		this.stateDurationScalingFactor = stateDurationScalingFactor;
		// Must come after the fields above are set, since getInitialScaledTransitionClasses reads
		// the class count, state count, scaling factors and duration factor.
		this.scaledTransitionClasses = getInitialScaledTransitionClasses(startDistribution);

		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(
				this.numberOfStates);

		// One emission function per state from means[i] and standardDeviations[i]; both arrays
		// need at least numberOfStates entries.
		for (int i = 0; i < this.numberOfStates; i++) {
			emissionFunctions.setEmissionFunction(i, means[i],
					standardDeviations[i]);
		}

		// Later transition updates reach the wrapped model through setTransitionClasses in the
		// training loops.
		this.HMM = new ContinuousHiddenMarkovModel(1, this.states,
				startDistribution, this.scaledTransitionClasses, emissionFunctions);
	}

	// ---------------------------SELF-DECLARED GETTERS AND SETTERS AND OTHER
	// COMMANDS------------------------------
	public double[][][] getInitialScaledTransitionClasses(
			double[] startDistribution) {
		// Row i of class 0 gets 1 - d/pi_i on the diagonal and spreads d/pi_i evenly over the
		// other numberOfStates - 1 entries, so each row sums to 1; for d = 0.01, pi_i = 0.5 and
		// two states this gives 0.98 and 0.02. The diagonal lies in [0,1) only for 0 < d ≤ pi_i,
		// and a zero pi_i gives non-finite entries.
		double[][][] res = new double[this.numberOfScaledTransitionMatrices][this.numberOfStates][this.numberOfStates];

		for (int i = 0; i < this.numberOfStates; i++) {
			for (int j = 0; j < this.numberOfStates; j++) {
				if (i == j) {
					res[0][i][j] = 1.0 - this.stateDurationScalingFactor
							/ startDistribution[i];
					// Classes 1 onward are derived from the class-0 entry; with a scaling factor
					// of 2 the example row becomes 0.99 and 0.01, still summing to 1.
					for (int l = 1; l < this.numberOfScaledTransitionMatrices; l++) {
						res[l][i][j] = computeDiagonalElement(res[0][i][j], l);
					}
				} else {
					res[0][i][j] = this.stateDurationScalingFactor
							/ ((this.numberOfStates - 1) * startDistribution[i]);
					for (int l = 1; l < this.numberOfScaledTransitionMatrices; l++) {
						res[l][i][j] = computeNonDiagonalElement(res[0][i][j],
								l);
					}
				}
			}
		}

		return res;
	}

	/**
	 * Maps a base diagonal a to 1 - (1 - a)/s, shrinking the leaving probability by the factor s;
	 * together with computeNonDiagonalElement, any row that sums to 1 keeps summing to 1.
	 */
	protected double computeDiagonalElement(double basicDiagonalElement,
			int transitionClass) {
		return (basicDiagonalElement - 1.0 + this.scalingFactors[transitionClass])
				/ this.scalingFactors[transitionClass];
	}

	/**
	 * Divides by the class's scaling factor, the same 1/s shrink that computeDiagonalElement
	 * applies to the diagonal's complement.
	 */
	protected double computeNonDiagonalElement(
			double basicNonDiagonalElement, int transitionClass) {
		return basicNonDiagonalElement / this.scalingFactors[transitionClass];
	}

	// -------------------------------PUBLIC TRAINING METHODS--------------------------------------------------
	public void baumWelch(Sample_2 emissionSequences,
			int numberOfIterations, boolean output) {
		double previousLogLikelihood, currentLogLikelihood;
		currentLogLikelihood = Double.NEGATIVE_INFINITY;

		// Each iteration runs forward and backward on the current model and builds gammas and
		// epsilons from them. It then takes one step of the wrapped model's own training and
		// installs this class's transition estimate. The expectations must be taken before
		// this.HMM.baumWelch changes the model, because the estimate below reads them after that
		// call.
		for (int k = 0; k < numberOfIterations; k++) {
			ContainerForScaledVariables[] forwardVariables = this.HMM
					.forward(emissionSequences);
			ContainerForScaledVariables[] backwardVariables = this.HMM
					.backward(emissionSequences);

			Matrix[] gammas = gammas(emissionSequences, forwardVariables,
					backwardVariables);
			ContextMatrix[][] epsilons = epsilons(emissionSequences,
					forwardVariables, backwardVariables);

			// The printed value is for the model before this iteration's update; at k = 0 the
			// difference is +Infinity because the previous value starts at negative infinity.
			if (output) {
				previousLogLikelihood = currentLogLikelihood;
				currentLogLikelihood = this.HMM
						.logLikelihood(forwardVariables);
				System.out.println("Log-Likelihood(" + k + "):\t"
						+ currentLogLikelihood + "\tdiff:\t"
						+ (currentLogLikelihood - previousLogLikelihood));
			}

			// The transition classes this step leaves in the model are overwritten by
			// setTransitionClasses two lines below.
			this.HMM.baumWelch(emissionSequences, 1, false);

			estimateTransitionParameters(emissionSequences, gammas, epsilons, output);
			this.HMM.setTransitionClasses(this.getTransitionClasses());
		}
		// Evaluated on the data again, giving the likelihood after the last update.
		if (output) {
			previousLogLikelihood = currentLogLikelihood;
			currentLogLikelihood = this.HMM
					.logLikelihood(emissionSequences);
			System.out.println("Log-Likelihood(" + numberOfIterations + "):\t"
					+ currentLogLikelihood + "\tdiff:\t"
					+ (currentLogLikelihood - previousLogLikelihood));
		}
	}

	public void baumWelch(Sample_2 emissionSequences, double
			logLikelihoodThreshold, boolean output) {
		double previousLogLikelihood, currentLogLikelihood;
		currentLogLikelihood = Double.NEGATIVE_INFINITY;

		// The stop test compares likelihoods measured before consecutive updates. The first pass
		// (difference +Infinity) always continues, so at least two updates run, and a NaN
		// difference fails the comparison and ends the loop.
		int k = 0;
		do {
			previousLogLikelihood = currentLogLikelihood;
			ContainerForScaledVariables[] forwardVariables = this.HMM.forward(emissionSequences);
			ContainerForScaledVariables[] backwardVariables = this.HMM.backward(emissionSequences);

			Matrix[] gammas = gammas(emissionSequences, forwardVariables, backwardVariables);
			ContextMatrix[][] epsilons = epsilons(emissionSequences, forwardVariables, backwardVariables);

			currentLogLikelihood = this.HMM.logLikelihood(forwardVariables);
			if (output) {
				System.out.println("Log-Likelihood(" + k + "):\t" + currentLogLikelihood
						+ "\tdiff:\t" + (currentLogLikelihood - previousLogLikelihood));
			}

			this.HMM.baumWelch(emissionSequences, 1, false);
			estimateTransitionParameters(emissionSequences, gammas, epsilons, output);
			this.HMM.setTransitionClasses(this.getTransitionClasses());

			k++;
		} while ((currentLogLikelihood - previousLogLikelihood) > logLikelihoodThreshold);

		// k now counts the updates performed, so this line labels the likelihood after the final
		// one.
		if (output) {
			previousLogLikelihood = currentLogLikelihood;
			currentLogLikelihood = this.HMM.logLikelihood(emissionSequences);
			System.out.println("Log-Likelihood(" + k + "):\t"
					+ currentLogLikelihood + "\tdiff:\t"
					+ (currentLogLikelihood - previousLogLikelihood));			
		}
	}

	/**
	 * Same order of steps as the fixed-count baumWelch, but with the wrapped model's MAP step and
	 * the MAP transition estimate, printing prior value plus log-likelihood.
	 */
	public void mapTraining(Sample_2 emissionSequences, int numberOfIterations,
			boolean output) {
		double previousLogAPosteriori, currentLogAPosteriori;
		currentLogAPosteriori = Double.NEGATIVE_INFINITY;

		for (int k = 0; k < numberOfIterations; k++) {

			ContainerForScaledVariables[] forwardVariables = this.HMM
					.forward(emissionSequences);
			ContainerForScaledVariables[] backwardVariables = this.HMM
					.backward(emissionSequences);

			Matrix[] gammas = gammas(emissionSequences, forwardVariables,
					backwardVariables);
			ContextMatrix[][] epsilons = epsilons(emissionSequences,
					forwardVariables, backwardVariables);

			if (output) {
				previousLogAPosteriori = currentLogAPosteriori;
				currentLogAPosteriori = this.HMM.getPriorValue()
						+ this.HMM.logLikelihood(forwardVariables);
				System.out.println("LogAPosteriori(" + k + "):\t"
						+ currentLogAPosteriori + "\tdiff:\t"
						+ (currentLogAPosteriori - previousLogAPosteriori));
			}

			// Runs before the transition re-estimate, for the same reason as in baumWelch: gammas
			// and epsilons were already taken from the model before this step.
			this.HMM.mapTraining(emissionSequences, 1, false);

			estimateTransitionParametersMAPTraining(emissionSequences, gammas,
					epsilons, output);
			this.HMM.setTransitionClasses(this.getTransitionClasses());
		}

		if (output) {
			previousLogAPosteriori = currentLogAPosteriori;
			currentLogAPosteriori = this.HMM.getPriorValue()
					+ this.HMM.logLikelihood(emissionSequences);
			System.out.println("LogAPosteriori(" + numberOfIterations + "):\t"
					+ currentLogAPosteriori + "\tdiff:\t"
					+ (currentLogAPosteriori - previousLogAPosteriori));
		}
	}

	/**
	 * Threshold variant; as in the threshold baumWelch, at least two updates run because the first
	 * difference is +Infinity.
	 */
	public void mapTraining(Sample_2 emissionSequences,
			double logAPosterioriThreshold, boolean output) {
		double previousLogAPosteriori, currentLogAPosteriori;
		currentLogAPosteriori = Double.NEGATIVE_INFINITY;

		int k = 0;
		do {
			previousLogAPosteriori = currentLogAPosteriori;

			ContainerForScaledVariables[] forwardVariables = this.HMM
					.forward(emissionSequences);
			ContainerForScaledVariables[] backwardVariables = this.HMM
					.backward(emissionSequences);

			Matrix[] gammas = gammas(emissionSequences, forwardVariables,
					backwardVariables);
			ContextMatrix[][] epsilons = epsilons(emissionSequences,
					forwardVariables, backwardVariables);

			currentLogAPosteriori = this.HMM.getPriorValue()
					+ this.HMM.logLikelihood(forwardVariables);
			if (output) {
				System.out.println("LogAPosteriori(" + k + "):\t"
						+ currentLogAPosteriori + "\tdiff:\t"
						+ (currentLogAPosteriori - previousLogAPosteriori));
			}

			this.HMM.mapTraining(emissionSequences, 1, false);
			estimateTransitionParametersMAPTraining(emissionSequences, gammas,
					epsilons, output);
			this.HMM.setTransitionClasses(this.getTransitionClasses());

			k++;
		} while ((currentLogAPosteriori - previousLogAPosteriori) > logAPosterioriThreshold);

		if (output) {
			previousLogAPosteriori = currentLogAPosteriori;
			currentLogAPosteriori = this.HMM.getPriorValue()
					+ this.HMM.logLikelihood(emissionSequences);
			System.out.println("LogAPosteriori(" + k + "):\t"
					+ currentLogAPosteriori + "\tdiff:\t"
					+ (currentLogAPosteriori - previousLogAPosteriori));
		}
	}

	// -------------------------------PRIVATE METHODS FOR THE BAUM-WELCH
	// ALGORITHM-----------------------------------
	private Matrix[] gammas(Sample_2 emissionSequences,
			ContainerForScaledVariables[] forwardVariables,
			ContainerForScaledVariables[] backwardVariables) {
		// Entry m pairs the m-th sequence from a fresh iterator with forwardVariables[m] and
		// backwardVariables[m], so the iterator order must match the order the forward and
		// backward passes used.
		int M = emissionSequences.getNumberOfElements();
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(
				emissionSequences);

		Matrix[] res = new Matrix[M];

		for (int m = 0; m < M; m++) {
			res[m] = this.HMM.gammaFromPreComputedVariables(
					seqIterator.next().length(),
					forwardVariables[m].getVariables(),
					backwardVariables[m].getVariables());
		}

		return res;
	}

	/**
	 * Result [m][class] holds one matrix per transition class for sequence m; each sequence is
	 * cast to EmissionSequence, so the sample must hold that type.
	 */
	private ContextMatrix[][] epsilons(Sample_2 emissionSequences,
			ContainerForScaledVariables[] forwardVariables,
			ContainerForScaledVariables[] backwardVariables) {
		int M = emissionSequences.getNumberOfElements();
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(
				emissionSequences);

		ContextMatrix[][] res = new ContextMatrix[M][];

		for (int m = 0; m < M; m++) {
			res[m] = this.HMM.epsilonFromPreComputedVariables(
					(EmissionSequence) seqIterator.next(),
					forwardVariables[m].getVariables(),
					backwardVariables[m].getVariables());
		}

		return res;
	}

	private void estimateTransitionParameters(Sample_2 emissionSequences,
			Matrix[] gammas, ContextMatrix[][] epsilons, boolean output) {
		// sumOfGammas[i] totals gamma of state i over positions 0..T-2, the positions that have a
		// following transition, with T taken from the gamma row count.
		double[] sumOfGammas = new double[this.numberOfStates];

		int M = emissionSequences.getNumberOfElements();
		for (int m = 0; m < M; m++) {
			int T = gammas[m].getNumberOfRows();
			for (int i = 0; i < this.numberOfStates; i++) {
				for (int t = 0; t < (T - 1); t++) {
					sumOfGammas[i] += gammas[m].getElementAt(t, i);
				}
			}
		}

		// Diagonals are fixed first because the off-diagonal formula below scales by 1 minus the
		// new diagonal.
		for (int i = 0; i < this.numberOfStates; i++) {
			determineDiagonalElementForState(emissionSequences, epsilons,
					sumOfGammas[i], i, true, output);
		}

		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(
				emissionSequences);
		// Summed across all transition classes: at each t only the matrix for that position's
		// class is read, and column i + j*numberOfStates holds the pair (i, j).
		double[][] sumOfEpsilons = new double[this.numberOfStates][this.numberOfStates];

		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			int T = emSeq.length();
			for (int t = 0; t < (T - 1); t++) {
				int transitionClass = emSeq.getTransitionClass(t);
				for (int i = 0; i < this.numberOfStates; i++) {
					for (int j = 0; j < this.numberOfStates; j++) {
						sumOfEpsilons[i][j] += epsilons[m][transitionClass]
								.getElementAt(t, i + j * this.numberOfStates);
					}
				}
			}
		}

		// Off-diagonals share 1 - a_ii in proportion to their epsilon totals; for example a_ii =
		// 0.8, totals 10 and 30, and sumOfGammas[i] - sumOfEpsilons[i][i] = 40 give 0.05 and 0.15.
		// A zero denominator makes the entries non-finite.
		for (int i = 0; i < this.numberOfStates; i++) {
			for (int j = 0; j < this.numberOfStates; j++) {
				if (i != j) {
					this.scaledTransitionClasses[0][i][j] = (1.0 - this.scaledTransitionClasses[0][i][i])
							* sumOfEpsilons[i][j]
							/ (sumOfGammas[i] - sumOfEpsilons[i][i]);
				}
			}
		}

		// Every class other than 0 is rebuilt from the new base, overwriting its previous values.
		for (int l = 1; l < this.numberOfScaledTransitionMatrices; l++) {
			for (int i = 0; i < this.numberOfStates; i++) {
				for (int j = 0; j < this.numberOfStates; j++) {
					if (i != j) {
						this.scaledTransitionClasses[l][i][j] = computeNonDiagonalElement(
								this.scaledTransitionClasses[0][i][j], l);
					} else {
						this.scaledTransitionClasses[l][i][j] = computeDiagonalElement(
								this.scaledTransitionClasses[0][i][j], l);
					}
				}
			}
		}
	}

	/**
	 * Newton's method for f(a) = Σ s_c/(a - 1 + s_c)·ε_ii(t) - sumOfGammas = 0 over all t < T-1,
	 * with c the class at t. With one class and s = 1, f = E_ii/a - G, whose root E_ii/G is the
	 * usual self-transition estimate; for E_ii = 80 and G = 100, a step from 0.001 gives 2a -
	 * G·a²/E = 0.00199875, roughly doubling until it nears 0.8.
	 */
	private void determineDiagonalElementForState(Sample_2 emissionSequences,
			ContextMatrix[][] epsilons, double sumOfGammas, int state,
			boolean firstStep, boolean output) {
		double currentDiagonalElement;
		String stateSymbol = "";
		// firstStep marks the outer call, which starts from initialValueOfDiagonalElement and
		// prints the header; recursive calls resume from the value the previous step stored.
		if (firstStep) {
			currentDiagonalElement = this.initialValueOfDiagonalElement;
			stateSymbol = this.states[state];

			if (output) {
				System.out.println("<------ Start '" + stateSymbol + "' ------>");
				System.out.println("\tdiag = " + currentDiagonalElement);
			}
		} else {
			currentDiagonalElement = this.scaledTransitionClasses[0][state][state];
		}

		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		int M = emissionSequences.getNumberOfElements();

		// Column of the self-transition (state, state) in the epsilon matrices, in the same i +
		// j*numberOfStates layout the estimators use.
		int posInEpsilon = state + state * this.numberOfStates;
		int transitionClass;
		double variablePart = 0.0;
		double variablePartDerivative = 0.0;

		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			int T = emSeq.length();
			for (int t = 0; t < (T - 1); t++) {
				transitionClass = emSeq.getTransitionClass(t);

				variablePart += (this.scalingFactors[transitionClass]
						/ (currentDiagonalElement - 1.0 + this.scalingFactors[transitionClass]) * epsilons[m][transitionClass]
						.getElementAt(t, posInEpsilon));
				// Each term s/(a - 1 + s)·ε has derivative -s/(a - 1 + s)²·ε, so f' is negative
				// wherever the epsilons are positive.
				variablePartDerivative -= (this.scalingFactors[transitionClass]
						/ Math.pow((currentDiagonalElement - 1.0 + this.scalingFactors[transitionClass]), 2.0) * epsilons[m][transitionClass]
						.getElementAt(t, posInEpsilon));
			}
		}

		// Newton step a - f(a)/f'(a); if all self-transition epsilons are zero the derivative is
		// zero and the result is non-finite.
		double nextDiagonalElement = currentDiagonalElement
				- (variablePart - sumOfGammas) / (variablePartDerivative);

		// Second pass evaluates f at the new point for the printed residual.
		seqIterator = new Sample_2.ElementIterator(emissionSequences);
		variablePart = 0.0;
		variablePartDerivative = 0.0;

		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			int T = emSeq.length();
			for (int t = 0; t < (T - 1); t++) {
				transitionClass = emSeq.getTransitionClass(t);

				variablePart += (this.scalingFactors[transitionClass]
						/ (nextDiagonalElement - 1.0 + this.scalingFactors[transitionClass]) * epsilons[m][transitionClass]
						.getElementAt(t, posInEpsilon));
				variablePartDerivative -= (this.scalingFactors[transitionClass]
						/ Math.pow((nextDiagonalElement - 1.0 + this.scalingFactors[transitionClass]), 2.0) * epsilons[m][transitionClass]
						.getElementAt(t, posInEpsilon));
			}
		}

		// Stored before recursing because the next call reads its starting point from this entry.
		this.scaledTransitionClasses[0][state][state] = nextDiagonalElement;
		if (output) {
			System.out.println("\tdiag = " + nextDiagonalElement + "\t\tf = " + (variablePart - sumOfGammas));
		}

		// Recurses once per Newton step until two successive values differ by at most 1e-10, so
		// the call depth equals the number of steps.
		if (Math.abs(nextDiagonalElement - currentDiagonalElement) > 0.0000000001) {
			determineDiagonalElementForState(emissionSequences, epsilons,
					sumOfGammas, state, false, output);
		}
		// Only the outer call prints the footer, after all nested steps have finished.
		if (firstStep & output) {
			System.out.println("<------ End   '" + stateSymbol + "' ------>");
		}
	}

	/**
	 * Same steps as estimateTransitionParameters with the pseudo-count p added. Each row's gamma
	 * total gains numberOfStates·(p - 1) under theta parameterization and numberOfStates·p
	 * otherwise, and each epsilon count gains p - 1 or p.
	 */
	private void estimateTransitionParametersMAPTraining(
			Sample_2 emissionSequences, Matrix[] gammas,
			ContextMatrix[][] epsilons, boolean output) {
		double[] sumOfGammas = new double[this.numberOfStates];

		int M = emissionSequences.getNumberOfElements();
		for (int m = 0; m < M; m++) {
			int T = gammas[m].getNumberOfRows();
			for (int i = 0; i < this.numberOfStates; i++) {
				for (int t = 0; t < (T - 1); t++) {
					sumOfGammas[i] += gammas[m].getElementAt(t, i);
				}
			}
		}

		for (int i = 0; i < this.numberOfStates; i++) {
			// In the theta case the off-diagonal denominator below becomes (G - E_ii) + (N - 1)(p
			// - 1), and the numerators over j ≠ i add up to E_off + (N - 1)(p - 1), so rows still
			// sum to 1 when G - E_ii = E_off.
			if (this.HMM.getThetaParameterizationStatus()) {
				sumOfGammas[i] += this.numberOfStates * this.transitionPriorValue - this.numberOfStates;
			} else {
				sumOfGammas[i] += this.numberOfStates * this.transitionPriorValue;
			}
		}

		for (int i = 0; i < this.numberOfStates; i++) {
			determineDiagonalElementForStateMAPTraining(emissionSequences,
					epsilons, sumOfGammas[i], i, true, output);
		}

		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		double[][] sumOfEpsilons = new double[this.numberOfStates][this.numberOfStates];

		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			int T = emSeq.length();
			for (int t = 0; t < (T - 1); t++) {
				int transitionClass = emSeq.getTransitionClass(t);
				for (int i = 0; i < this.numberOfStates; i++) {
					for (int j = 0; j < this.numberOfStates; j++) {
						sumOfEpsilons[i][j] += epsilons[m][transitionClass]
								.getElementAt(t, i + j * this.numberOfStates);
					}
				}
			}
		}

		// Example with theta off, p = 2, two states, E_12 = 6 and G - E_11 = 6: the denominator is
		// 6 + 4 - 2 = 8 and the numerator is 6 + 2 = 8, so a_12 = 1 - a_11.
		for (int i = 0; i < this.numberOfStates; i++) {
			for (int j = 0; j < this.numberOfStates; j++) {
				if (i != j) {
					if (this.HMM.getThetaParameterizationStatus()) {
						this.scaledTransitionClasses[0][i][j] = (1.0 - this.scaledTransitionClasses[0][i][i])
								* (sumOfEpsilons[i][j]
										+ this.transitionPriorValue - 1.0)
								/ (sumOfGammas[i] - sumOfEpsilons[i][i]
										- this.transitionPriorValue + 1.0);
					} else {
						this.scaledTransitionClasses[0][i][j] = (1.0 - this.scaledTransitionClasses[0][i][i])
								* (sumOfEpsilons[i][j] + this.transitionPriorValue)
								/ (sumOfGammas[i] - sumOfEpsilons[i][i] - this.transitionPriorValue);
					}
				}
			}
		}

		for (int l = 1; l < this.numberOfScaledTransitionMatrices; l++) {
			for (int i = 0; i < this.numberOfStates; i++) {
				for (int j = 0; j < this.numberOfStates; j++) {
					if (i != j) {
						this.scaledTransitionClasses[l][i][j] = computeNonDiagonalElement(
								this.scaledTransitionClasses[0][i][j], l);
					} else {
						this.scaledTransitionClasses[l][i][j] = computeDiagonalElement(
								this.scaledTransitionClasses[0][i][j], l);
					}
				}
			}
		}
	}

	/**
	 * Newton run for f(a) = Σ s_c/(a - 1 + s_c)·ε_ii(t) + (p - 1)/a - G' with theta on, or + p/a -
	 * G' otherwise, where G' is the prior-adjusted gamma total. With one class and s = 1 the root
	 * is (E_ii + p - 1)/(G + N(p - 1)) or (E_ii + p)/(G + N·p); for E_ii = 80, G = 100, N = 2, p =
	 * 2 and theta off this gives 82/104 ≈ 0.788.
	 */
	private void determineDiagonalElementForStateMAPTraining(
			Sample_2 emissionSequences, ContextMatrix[][] epsilons,
			double sumOfGammas, int state, boolean firstStep, boolean output) {
		double currentDiagonalElement;
		String stateSymbol = "";
		if (firstStep) {
			currentDiagonalElement = this.initialValueOfDiagonalElement;
			stateSymbol = this.states[state];

			if (output) {
				System.out.println("<------ Start '" + stateSymbol + "' ------>");
				System.out.println("\tdiag = " + currentDiagonalElement);
			}
		} else {
			currentDiagonalElement = this.scaledTransitionClasses[0][state][state];
		}

		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		int M = emissionSequences.getNumberOfElements();

		int posInEpsilon = state + state * this.numberOfStates;
		int transitionClass;
		double variablePart = 0.0;
		double variablePartDerivative = 0.0;

		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			int T = emSeq.length();
			for (int t = 0; t < (T - 1); t++) {
				transitionClass = emSeq.getTransitionClass(t);

				variablePart += (this.scalingFactors[transitionClass]
						/ (currentDiagonalElement - 1.0 + this.scalingFactors[transitionClass]) * epsilons[m][transitionClass]
						.getElementAt(t, posInEpsilon));
				variablePartDerivative -= (this.scalingFactors[transitionClass]
						/ Math.pow((currentDiagonalElement - 1.0 + this.scalingFactors[transitionClass]), 2.0) * epsilons[m][transitionClass]
						.getElementAt(t, posInEpsilon));
			}
		}
		
		// The prior term adds (p - 1)/a or p/a, with derivative -(p - 1)/a² or -p/a².
		if (this.HMM.getThetaParameterizationStatus()) {
			variablePart += (this.transitionPriorValue - 1.0) / currentDiagonalElement;
			variablePartDerivative -= (this.transitionPriorValue - 1.0)
					/ Math.pow(currentDiagonalElement, 2.0);
		} else {
			variablePart += this.transitionPriorValue / currentDiagonalElement;
			variablePartDerivative -= this.transitionPriorValue
					/ Math.pow(currentDiagonalElement, 2.0);
		}

		double nextDiagonalElement = currentDiagonalElement
				- (variablePart - sumOfGammas) / (variablePartDerivative);

		// Re-evaluates f, including the prior term, at the new point for the printed residual;
		// only the value, not the derivative, is needed for that.
		seqIterator = new Sample_2.ElementIterator(emissionSequences);
		variablePart = 0.0;

		for (int m = 0; m < M; m++) {
			EmissionSequence emSeq = (EmissionSequence) seqIterator.next();
			int T = emSeq.length();
			for (int t = 0; t < (T - 1); t++) {
				transitionClass = emSeq.getTransitionClass(t);

				variablePart += (this.scalingFactors[transitionClass]
						/ (nextDiagonalElement - 1.0 + this.scalingFactors[transitionClass]) * epsilons[m][transitionClass]
						.getElementAt(t, posInEpsilon));
			}
		}

		if (this.HMM.getThetaParameterizationStatus()) {
			variablePart += (this.transitionPriorValue - 1.0) / nextDiagonalElement;
		} else {
			variablePart += this.transitionPriorValue / nextDiagonalElement;
		}

		this.scaledTransitionClasses[0][state][state] = nextDiagonalElement;
		if (output) {
			System.out.println("\tdiag = " + nextDiagonalElement + "\t\tf = " + (variablePart - sumOfGammas));
		}

		// Same 1e-10 tolerance and one recursive call per step as the maximum-likelihood variant.
		if (Math.abs(nextDiagonalElement - currentDiagonalElement) > 0.0000000001) {
			determineDiagonalElementForStateMAPTraining(emissionSequences,
					epsilons, sumOfGammas, state, false, output);
		}
		if (firstStep & output) {
			System.out.println("<------ End   '" + stateSymbol + "' ------>");
		}
	}

	// -------------------------------GETTERS METHODS FROM ENCAPSULATED HMM
	// INSTANCE-----------------------------------
	private Matrix[] getTransitionClasses() {
		// Wraps each class array in a Matrix, in class order, as setTransitionClasses expects.
		Matrix[] transitionClasses = new Matrix[this.numberOfScaledTransitionMatrices];
		for (int l = 0; l < this.numberOfScaledTransitionMatrices; l++) {
			transitionClasses[l] = new Matrix(this.scaledTransitionClasses[l]);
		}
		return transitionClasses;
	}

	public Sample_2 getEmissionSequences(int numberOfSequences, int length)
			throws IllegalArgumentException, EmptySampleException,
			WrongAlphabetException, WrongSequenceTypeException {
		// Samples from the wrapped model with its current parameters.
		return this.HMM.getEmissionSequenceSet(numberOfSequences, length);
	}

	// ---------------------------------OTHER
	// COMMANDS-----------------------------------------------
	@Override
	public String toString() {
		// Wrapped model's text, followed by the scaling factors in class order and the duration
		// factor.
		String res = this.HMM.toString();
		res += "- Scaling Factors: ";
		for (int l = 0; l < this.numberOfScaledTransitionMatrices; l++) {
			res += this.scalingFactors[l] + " ";
		}
		res += "\n\n- State Duration Scaling Factor: "
				+ this.stateDurationScalingFactor;

		res += "\n\n";

		return res;
	}

	public void saveToFile(String file) {
		this.HMM.saveToFile(file);
	}

	public StateSequence[] viterbi(Sample_2 emissionSequences)
			throws WrongAlphabetException, WrongSequenceTypeException {
		return this.HMM.viterbi(emissionSequences);
	}

	/**
	 * Uses the wrapped model's own gamma computation rather than the per-sequence pairing done in
	 * gammas.
	 */
	public Matrix[] gamma(Sample_2 emissionSequences) {
		return this.HMM.gamma(emissionSequences);
	}

	// -------------------------------BAYES PRIOR RELATED
	// METHODS----------------------------------------
	private Matrix[] getEssPriorForTransitionClasses(
			double essForTransitionParameters) {
		// Requires ess ≥ numberOfStates², so each of the numberOfStates² entries gets a
		// pseudo-count of at least 1; for example ess = 8 with 2 states gives 2 per entry.
		if (essForTransitionParameters < Math.pow(this.numberOfStates, 2.0)) {
			throw new RuntimeException("Error: Ess is is less than "
					+ Math.pow(this.numberOfStates, 2.0) + "!");
		}

		// Only class 0 receives pseudo-counts; the other class matrices stay as constructed, since
		// only the base matrix is estimated here.
		Matrix[] essPriorForTransitionParameters = new Matrix[this.numberOfScaledTransitionMatrices];
		for (int i = 0; i < this.numberOfScaledTransitionMatrices; i++) {
			essPriorForTransitionParameters[i] = new Matrix(
					this.numberOfStates, this.numberOfStates);
		}

		double priorValue = essForTransitionParameters
				/ Math.pow(this.numberOfStates, 2.0);
		for (int i = 0; i < this.numberOfStates; i++) {
			for (int j = 0; j < this.numberOfStates; j++) {
				essPriorForTransitionParameters[0]
						.setElementAt(i, j, priorValue);
			}
		}

		return essPriorForTransitionParameters;
	}

	public void setPrior(double essForHiddenMarkovChain,
			ContinuousEmissionPriorContainer emissionPrior) {
		// Same ess/numberOfStates² value that getEssPriorForTransitionClasses puts into class 0,
		// so the MAP formulas here match the prior held by the wrapped model. It is assigned
		// before that method can throw, so a too-small ess still changes this field.
		this.transitionPriorValue = essForHiddenMarkovChain
				/ Math.pow(this.numberOfStates, 2.0);

		// The start prior gives each state ess/numberOfStates, packed as a single-row matrix.
		double priorValue = essForHiddenMarkovChain / this.numberOfStates;
		// one start prior entry per state
		double[] startPriorRow = new double[this.numberOfStates];
		Arrays.fill(startPriorRow, priorValue);
		Matrix startPrior = new Matrix(
				new double[][] { startPriorRow });

		this.HMM
				.setPrior(new ContainerForHMMPrior(
						startPrior,
						getEssPriorForTransitionClasses(essForHiddenMarkovChain),
						emissionPrior
								.transformPriorContainerForLandeRenToContextMatrix()));
	}

	public void setInitialValueOfDiagonalElement(double initialValue) {
		// Accepts only the open interval (0, 1); the value seeds every later Newton run for a
		// diagonal.
		if ((initialValue <= 0.0) | (initialValue >= 1.0)) {
			throw new RuntimeException(
					"Error: The initial value must be in (0,1)!");
		}

		this.initialValueOfDiagonalElement = initialValue;
	}
	
	// --------------------------------------Theta parameterization of the MAP
	// methods------------------------------------------
	public void setThetaParameterization(boolean thetaParameterization) {
		// Chooses which branch the MAP estimators take: with theta on, pseudo-counts enter as p -
		// 1, otherwise as p.
		this.HMM.setThetaParameterization(thetaParameterization);
	}
	
	public boolean getThetaParameterizationStatus() {
		return this.HMM.getThetaParameterizationStatus();
	}
}
