/*
 * Trains a three-state continuous hidden Markov model with states "-", "=" and "+" whose
 * transition matrices are tied: one base matrix (class 0) is estimated, and every further class
 * matrix is derived from it through a per-class scaling factor. Each training round runs forward
 * and backward on the wrapped model and turns the results into per-sequence gammas and per-class
 * epsilons. The wrapped model then does one Baum-Welch or MAP step, after which the tied
 * transition estimate is passed to setTransitionClasses. The base diagonal is solved per state by
 * a recursive Newton iteration and the off-diagonals in closed form, and the derived classes are
 * then refreshed from the base. scaledTransitionClasses is the shared state that these steps read
 * and write in that order.
 */
package QuabeZo;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sample_2.ElementIterator;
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

/**
 * Wraps ContinuousHiddenMarkovModel rather than extending it; decoding, sampling and saving go
 * straight to HMM.
 */
public class QuabeZo_2 {
	
	/**
	 * Holds the start distribution, the emission functions and the transition classes; every
	 * forward/backward pass and every inner one-step training runs on it.
	 */
	protected ContinuousHiddenMarkovModel HMM;
	
	/**
	 * Factor per transition class, indexed by the class that EmissionSequence.getTransitionClass
	 * returns; entry 0 enters the Newton sums for class-0 steps but is not applied when building
	 * matrix 0.
	 */
	protected double[] scalingFactors;
	protected int numberOfScaledTransitionMatrices;
	/**
	 * Sets how far the initial diagonal falls below 1; see getInitialScaledTransitionClasses.
	 */
	protected double stateDurationScalingFactor;
	
	/**
	 * Indexed [class][from state][to state]; index 0 is the estimated base matrix, and every other
	 * index is recomputed from it with computeDiagonalElement/computeNonDiagonalElement whenever
	 * the base changes.
	 */
	protected double[][][] scaledTransitionClasses;
	
	/**
	 * Per-entry transition prior value ess/9 set by setPrior; it stays 0 until then, so the MAP
	 * formulas add nothing, or subtract one per entry under theta parameterization.
	 */
	protected double transitionPriorValue;
	
	/**
	 * Starting point of every fresh Newton solve for a diagonal; setInitialValueOfDiagonalElement
	 * keeps it inside (0,1).
	 */
	protected double initialValueOfDiagonalElement = 1E-3d;
	
	/**
	 * Reads only the first three entries of startDistribution, means and standardDeviations, one
	 * per state in the order -, =, +. scalingFactors needs at least one entry, because its length
	 * sets the number of class matrices and matrix 0 is always written.
	 */
	public QuabeZo_2(double[] scalingFactors, double[] startDistribution, double stateDurationScalingFactor,
			double[] means, double[] standardDeviations) throws Exception {
		// Cloned, so later changes to the caller's array do not alter the class matrices.
		this.scalingFactors = scalingFactors.clone();
		numberOfScaledTransitionMatrices = scalingFactors.length;
		this.stateDurationScalingFactor = stateDurationScalingFactor;
		
		// Must run after the two fields above are set, because the builder reads
		// numberOfScaledTransitionMatrices and stateDurationScalingFactor.
		scaledTransitionClasses = getInitialScaledTransitionClasses(startDistribution);
		
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, means[0], standardDeviations[0]);
		emissionFunctions.setEmissionFunction(1, means[1], standardDeviations[1]);
		emissionFunctions.setEmissionFunction(2, means[2], standardDeviations[2]);
		
		// The symbol order fixes the state indices 0, 1 and 2 used in all the loops below.
		HMM = new ContinuousHiddenMarkovModel(1, new String[] {"-", "=", "+"}, startDistribution, scaledTransitionClasses, emissionFunctions);
	}

	/**
	 * Builds the starting base matrix from the start distribution and then derives the other
	 * classes. For a state with start probability p and factor s, the diagonal is 1 - s/p and each
	 * of the two off-diagonals is s/(2p), so every row sums to 1. For example, s=0.3 and p=0.5
	 * give 0.4, 0.3, 0.3. Entries lie in [0,1] only when 0 ≤ s ≤ p.
	 */
	private double[][][] getInitialScaledTransitionClasses(double[] startDistribution) {
		double[][][] res = new double[numberOfScaledTransitionMatrices][3][3];
		
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				if(i==j) {
					res[0][i][j] = 1.0d - stateDurationScalingFactor/startDistribution[i];
					for(int l = 1; l < numberOfScaledTransitionMatrices; l++) {
						res[l][i][j] = computeDiagonalElement(res[0][i][j],l);
					}
				} else {
					res[0][i][j] = stateDurationScalingFactor/(2.0d*startDistribution[i]);
					for(int l = 1; l < numberOfScaledTransitionMatrices; l++) {
						res[l][i][j] = computeNonDiagonalElement(res[0][i][j],l);
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Maps a base diagonal a to class l as (a - 1 + c)/c with c = scalingFactors[l], while
	 * computeNonDiagonalElement maps b to b/c. If the base row sums to 1, the derived row does
	 * too: c=2 turns 0.4, 0.3, 0.3 into 0.7, 0.15, 0.15.
	 */
	protected double computeDiagonalElement(double basicDiagonalElement, int transitionClass) {
		return ((basicDiagonalElement - 1 + scalingFactors[transitionClass])/scalingFactors[transitionClass]);
	}
	
	protected double computeNonDiagonalElement(double basicNonDiagonalElement, int transitionClass) {
		return (basicNonDiagonalElement/scalingFactors[transitionClass]);
	}
	
	/**
	 * Runs exactly numberOfIterations rounds. With output on, the value printed for round k is the
	 * log-likelihood of the parameters before that round's update, and a final value is computed
	 * for the parameters left after the last round.
	 */
	public void baumWelch(Sample_2 emissionSequences, int numberOfIterations, boolean output) {
		
		double currentLogLikelihood = Double.NEGATIVE_INFINITY, previousLogLikelihood;
		
		ContainerForScaledVariables[] forwardVariables, backwardVariables;
		Matrix[] gammas;
		ContextMatrix[][] epsilons;
		
		for(int k = 0; k < numberOfIterations; k++) {
			// Posteriors come from the parameters as they stand before HMM.baumWelch changes them
			// in this round; gammas and epsilons must be taken here, not after the inner step.
			forwardVariables = HMM.forward(emissionSequences);
			backwardVariables = HMM.backward(emissionSequences);
			
			gammas = gammas(emissionSequences,forwardVariables,backwardVariables);
			epsilons = epsilons(emissionSequences,forwardVariables,backwardVariables);
			
			if(output) {
				previousLogLikelihood = currentLogLikelihood;
				currentLogLikelihood = HMM.logLikelihood(forwardVariables);
				System.out.println("Log-Likelihood("+k+"):\t"+currentLogLikelihood+"\tdiff:\t"+(currentLogLikelihood-previousLogLikelihood));
			}
			
			// Whatever transition classes this inner step leaves are overwritten right after by
			// setTransitionClasses with the tied estimate.
			HMM.baumWelch(emissionSequences, 1, false);
			
			estimateTransitionParameters(emissionSequences,gammas,epsilons,output);
			HMM.setTransitionClasses(getTransitionClasses());
		}
		
		if(output) {
			previousLogLikelihood = currentLogLikelihood;
			currentLogLikelihood = HMM.logLikelihood(emissionSequences);
			System.out.println("Log-Likelihood("+numberOfIterations+"):\t"+currentLogLikelihood+"\tdiff:\t"+(currentLogLikelihood-previousLogLikelihood));
		}
	}
	
	/**
	 * Repeats rounds until one round gains at most logLikelihoodThreshold over the previous one.
	 * The first round cannot stop, since for a finite likelihood its gain over negative infinity
	 * is positive infinity; a drop in likelihood also stops the loop. The test runs after the
	 * update, so the kept parameters are one round past the last measured value.
	 */
	public void baumWelch(Sample_2 emissionSequences, double logLikelihoodThreshold, boolean output) {
		
		double currentLogLikelihood = Double.NEGATIVE_INFINITY, previousLogLikelihood;
		int k = 0;
		
		ContainerForScaledVariables[] forwardVariables, backwardVariables;
		Matrix[] gammas;
		ContextMatrix[][] epsilons;
		
		while(true) {
			previousLogLikelihood = currentLogLikelihood;
			
			forwardVariables = HMM.forward(emissionSequences);
			backwardVariables = HMM.backward(emissionSequences);
			
			gammas = gammas(emissionSequences,forwardVariables,backwardVariables);
			epsilons = epsilons(emissionSequences,forwardVariables,backwardVariables);
			
			
			currentLogLikelihood = HMM.logLikelihood(forwardVariables);
			
			if(output) {
				System.out.println("Log-Likelihood("+k+"):\t"+currentLogLikelihood+"\tdiff:\t"+(currentLogLikelihood-previousLogLikelihood));
			}
			
			HMM.baumWelch(emissionSequences, 1, false);
			
			estimateTransitionParameters(emissionSequences,gammas,epsilons,output);
			HMM.setTransitionClasses(getTransitionClasses());
			
			k++;
			
			if(currentLogLikelihood - previousLogLikelihood <= logLikelihoodThreshold) {
				break;
			}
		}
		
		if(output) {
			previousLogLikelihood = currentLogLikelihood;
			currentLogLikelihood = HMM.logLikelihood(emissionSequences);
			System.out.println("Log-Likelihood("+k+"):\t"+currentLogLikelihood+"\tdiff:\t"+(currentLogLikelihood-previousLogLikelihood));
		}
	}
	
	/**
	 * Same round structure as the counted baumWelch, except that the inner step is
	 * HMM.mapTraining, the tracked value adds HMM.getPriorValue() to the log-likelihood, and the
	 * tied transition estimate includes transitionPriorValue.
	 */
	public void mapTraining(Sample_2 emissionSequences, int numberOfIterations, boolean output) {
		double currentLogAPosteriori = Double.NEGATIVE_INFINITY, previousLogAPosteriori;
		
		ContainerForScaledVariables[] forwardVariables, backwardVariables;
		Matrix[] gammas;
		ContextMatrix[][] epsilons;
		
		for(int k = 0; k < numberOfIterations; k++) {
			forwardVariables = HMM.forward(emissionSequences);
			backwardVariables = HMM.backward(emissionSequences);
			
			gammas = gammas(emissionSequences,forwardVariables,backwardVariables);
			epsilons = epsilons(emissionSequences,forwardVariables,backwardVariables);
			
			if(output) {
				previousLogAPosteriori = currentLogAPosteriori;
				currentLogAPosteriori = HMM.getPriorValue() + HMM.logLikelihood(forwardVariables);
				System.out.println("LogAPosteriori("+k+"):\t"+currentLogAPosteriori+"\tdiff:\t"+(currentLogAPosteriori-previousLogAPosteriori));
			}
			
			HMM.mapTraining(emissionSequences, 1, false);
			
			estimateTransitionParametersMAPTraining(emissionSequences,gammas,epsilons,output);
			HMM.setTransitionClasses(getTransitionClasses());
		}
		
		if(output) {
			previousLogAPosteriori = currentLogAPosteriori;
			currentLogAPosteriori = HMM.getPriorValue() + HMM.logLikelihood(emissionSequences);
			System.out.println("LogAPosteriori("+numberOfIterations+"):\t"+currentLogAPosteriori+"\tdiff:\t"+(currentLogAPosteriori-previousLogAPosteriori));
		}
		
	}
	
	/**
	 * Threshold variant of mapTraining with the same stop rule as the threshold baumWelch: the
	 * loop ends once a round gains at most logAPosterioriThreshold.
	 */
	public void mapTraining(Sample_2 emissionSequences, double logAPosterioriThreshold, boolean output) {
		double currentLogAPosteriori = Double.NEGATIVE_INFINITY, previousLogAPosteriori;
		int k = 0;
		
		ContainerForScaledVariables[] forwardVariables, backwardVariables;
		Matrix[] gammas;
		ContextMatrix[][] epsilons;
		
		while(true) {
			previousLogAPosteriori = currentLogAPosteriori;
			
			forwardVariables = HMM.forward(emissionSequences);
			backwardVariables = HMM.backward(emissionSequences);
			
			gammas = gammas(emissionSequences,forwardVariables,backwardVariables);
			epsilons = epsilons(emissionSequences,forwardVariables,backwardVariables);
			
			
			currentLogAPosteriori = HMM.getPriorValue() + HMM.logLikelihood(forwardVariables);
			
			if(output) {
				System.out.println("LogAPosteriori("+k+"):\t"+currentLogAPosteriori+"\tdiff:\t"+(currentLogAPosteriori-previousLogAPosteriori));
			}
			
			HMM.mapTraining(emissionSequences, 1, false);
			
			estimateTransitionParametersMAPTraining(emissionSequences,gammas,epsilons,output);
			HMM.setTransitionClasses(getTransitionClasses());
			
			k++;
			
			if(currentLogAPosteriori - previousLogAPosteriori <= logAPosterioriThreshold) {
				break;
			}
		}
		
		if(output) {
			previousLogAPosteriori = currentLogAPosteriori;
			currentLogAPosteriori = HMM.getPriorValue() + HMM.logLikelihood(emissionSequences);
			System.out.println("LogAPosteriori("+k+"):\t"+currentLogAPosteriori+"\tdiff:\t"+(currentLogAPosteriori-previousLogAPosteriori));
		}
	}
	
	/**
	 * Returns one gamma matrix per sequence, read by the estimators as row t and column state. The
	 * iterator walks the sample in the same order as index m into the forward and backward arrays,
	 * so those arrays must come from this same sample.
	 */
	private Matrix[] gammas(Sample_2 emissionSequences, ContainerForScaledVariables[] forwardVariables, ContainerForScaledVariables[] backwardVariables) {
		int M = emissionSequences.getNumberOfElements();
		int T;
		
		ElementIterator seqIterator = new ElementIterator(emissionSequences);
		
		Matrix[] res = new Matrix[M];
		
		for(int m = 0; m < M; m++) {
			T = seqIterator.next().length();
			res[m] = HMM.gammaFromPreComputedVariables(T, forwardVariables[m].getVariables(), backwardVariables[m].getVariables());
		}
		
		return res;
	}
	
	/**
	 * Returns, for each sequence, an array indexed by transition class. In each ContextMatrix, row
	 * t holds the transition i to j at column i + 3j, so the self-transition of state s sits at
	 * column 4s.
	 */
	private ContextMatrix[][] epsilons(Sample_2 emissionSequences, ContainerForScaledVariables[] forwardVariables, ContainerForScaledVariables[] backwardVariables) {
		int M = emissionSequences.getNumberOfElements();
		
		ElementIterator seqIterator = new ElementIterator(emissionSequences);
		
		ContextMatrix[][] res = new ContextMatrix[M][];
		
		for(int m = 0; m < M; m++) {
			res[m] = HMM.epsilonFromPreComputedVariables((EmissionSequence) seqIterator.next(), forwardVariables[m].getVariables(), backwardVariables[m].getVariables());
		}
		
		return res;
	}
	
	/**
	 * Tied maximum-likelihood update, written into scaledTransitionClasses. The diagonal is solved
	 * first, because the off-diagonal formula scales by 1 minus it.
	 */
	private void estimateTransitionParameters(Sample_2 emissionSequences, Matrix[] gammas, ContextMatrix[][] epsilons, boolean output) {
		double[] sumOfGammas = new double[3];
		int M = emissionSequences.getNumberOfElements(),T;
		
		for(int m = 0; m < M; m++) {
			T = gammas[m].getNumberOfRows();
			for(int i = 0; i < 3; i++) {
				// The last position is excluded because it has no outgoing transition, so
				// sumOfGammas counts only steps that have a successor.
				for(int t = 0; t < T-1; t++) {
					sumOfGammas[i] += gammas[m].getElementAt(t, i);
				}
			}
		}
		
		for(int i = 0; i < 3; i++) {
			determineDiagonalElementForState(emissionSequences,epsilons,sumOfGammas[i],i,true,output);
		}
		
		ElementIterator seqIterator = new ElementIterator(emissionSequences);
		double[][] sumOfEpsilons = new double[3][3];
		EmissionSequence emSeq;
		int transitionClass;
		
		for(int m = 0; m < M; m++) {
			emSeq = (EmissionSequence) seqIterator.next();
			T = emSeq.length();
			
			for(int t = 0; t < T-1; t++) {
				// Only the epsilon matrix of the class active at step t is read, so each
				// transition counts once, under the class it used.
				transitionClass = emSeq.getTransitionClass(t);
				for(int i = 0; i < 3; i++) {
					for(int j = 0; j < 3; j++) {
						sumOfEpsilons[i][j] += epsilons[m][transitionClass].getElementAt(t,i+j*3);
					}
				}
			}
		}
		
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				if(i==j) {
					continue;
				} else {
					// Splits 1 - a_ii over the two off-diagonals in proportion to their expected
					// counts; the denominator equals the summed off-diagonal epsilons when row i's
					// epsilons add up to its gammas. For example, a_ii=0.6 with counts 3 and 1
					// over 4 gives 0.3 and 0.1.
					scaledTransitionClasses[0][i][j] = (1.0d - scaledTransitionClasses[0][i][i])*sumOfEpsilons[i][j]/(sumOfGammas[i]-sumOfEpsilons[i][i]);
				}	
			}
		}
		
		// Refreshes the derived classes from the new base so that every class matches it.
		for(int l = 1; l < numberOfScaledTransitionMatrices; l++) {
			for(int i = 0; i < 3; i++) {
				for(int j = 0; j < 3; j++) {
					if(i == j) {
						scaledTransitionClasses[l][i][j] = computeDiagonalElement(scaledTransitionClasses[0][i][j],l);
					} else {
						scaledTransitionClasses[l][i][j] = computeNonDiagonalElement(scaledTransitionClasses[0][i][j],l);
					}
				}
			}
		}
	}
	
	/**
	 * Newton solve for the base diagonal a of one state, as the root of f(a) = Σ c/(a - 1 +
	 * c)·ε(t) - sumOfGammas over all steps t < T-1. Here c is the factor of the class at t, and ε
	 * is that class's self-transition epsilon. Each call does one step, stores the result, and
	 * recurses until consecutive values differ by at most 1e-10. The terms stay finite only while
	 * a - 1 + c is nonzero for every class in use.
	 */
	private void determineDiagonalElementForState(Sample_2 emissionSequences, ContextMatrix[][] epsilons, double sumOfGammas, int state, boolean firstStep, boolean output) {
		double currentDiagonalElement, nextDiagonalElement;
		String stateSymbol = "";
		
		// A fresh solve starts from initialValueOfDiagonalElement, not from the previous round's
		// diagonal.
		if(firstStep) {
			currentDiagonalElement = initialValueOfDiagonalElement;
			
			// The label is used only in printed output.
			switch(state) {
				case 0:
					stateSymbol = "-";
					break;
				case 1:
					stateSymbol = "=";
					break;
				case 2:
					stateSymbol = "+";
					break;
			}
			
			if(output) {
				System.out.println("<------ Start '"+stateSymbol+"' ------>");
				System.out.println("\tdiag = "+currentDiagonalElement);
			}
		} else {
			currentDiagonalElement = scaledTransitionClasses[0][state][state];
		}
		
		ElementIterator seqIterator = new ElementIterator(emissionSequences);
		int M = emissionSequences.getNumberOfElements();
		
		EmissionSequence emSeq;
		
		int T, posInEpsilon = state + state*3, transitionClass;
		double variablePart = 0.0d, variablePartDerivative = 0.0d;
		
		for(int m = 0; m < M; m++) {
			emSeq = (EmissionSequence) seqIterator.next();
			T = emSeq.length();
			
			for(int t = 0; t < T-1; t++) {
				transitionClass = emSeq.getTransitionClass(t);
				variablePart += scalingFactors[transitionClass]/(currentDiagonalElement-1.0d + scalingFactors[transitionClass])*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				// Accumulates f'(a); each term -c·ε/(a - 1 + c)² is negative when ε is positive.
				variablePartDerivative -= scalingFactors[transitionClass]/Math.pow((currentDiagonalElement-1.0d+scalingFactors[transitionClass]),2.0d)*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
		
		// Newton step towards the root of variablePart - sumOfGammas
		nextDiagonalElement = currentDiagonalElement - (variablePart - sumOfGammas)/variablePartDerivative;
		
		// The second pass re-evaluates f at the new value only for the printed residual; its
		// derivative sum is not used.
		seqIterator = new ElementIterator(emissionSequences);
		
		variablePart = 0.0d; variablePartDerivative = 0.0d;
		
		for(int m = 0; m < M; m++) {
			emSeq = (EmissionSequence) seqIterator.next();
			T = emSeq.length();
			
			for(int t = 0; t < T-1; t++) {
				transitionClass = emSeq.getTransitionClass(t);
				variablePart += scalingFactors[transitionClass]/(nextDiagonalElement-1.0d + scalingFactors[transitionClass])*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				variablePartDerivative -= scalingFactors[transitionClass]/Math.pow((nextDiagonalElement-1.0d+scalingFactors[transitionClass]),2.0d)*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
		
		// Written before recursing because the next call reads its starting point from this entry.
		scaledTransitionClasses[0][state][state] = nextDiagonalElement;
		
		if(output) {
			System.out.println("\tdiag = "+nextDiagonalElement+"\t\tf = "+(variablePart-sumOfGammas));
		}
		
		// Each further Newton step is one more nested call, so the stack depth equals the number
		// of steps taken.
		if(Math.abs(nextDiagonalElement-currentDiagonalElement) > 1E-10) {
			determineDiagonalElementForState(emissionSequences,epsilons,sumOfGammas,state,false,output);
		}
		
		if(firstStep && output) {
			System.out.println("<------ End   '"+stateSymbol+"' ------>");
		}
	}
	
	/**
	 * MAP variant of estimateTransitionParameters: it uses the same sums, with the prior folded
	 * into sumOfGammas, into the diagonal equation and into the off-diagonal ratio.
	 */
	private void estimateTransitionParametersMAPTraining(Sample_2 emissionSequences, Matrix[] gammas, ContextMatrix[][] epsilons, boolean output) {
		double[] sumOfGammas = new double[3];
		int M = emissionSequences.getNumberOfElements(),T;
		
		for(int m = 0; m < M; m++) {
			T = gammas[m].getNumberOfRows();
			for(int i = 0; i < 3; i++) {
				for(int t = 0; t < T-1; t++) {
					sumOfGammas[i] += gammas[m].getElementAt(t, i);
				}
			}
		}
		
		// Adds the prior of the three row entries to the departure count: 3p - 3 with theta
		// parameterization, 3p otherwise, where p = transitionPriorValue. For example, an ess of
		// 18 gives p = 2 and adds 3 or 6.
		for(int i = 0; i < 3; i++) {
			if(HMM.getThetaParameterizationStatus())
				sumOfGammas[i] += 3*transitionPriorValue - 3;
			else
				sumOfGammas[i] += 3*transitionPriorValue;
		}
		
		for(int i = 0; i < 3; i++) {
			determineDiagonalElementForStateMAPTraining(emissionSequences,epsilons,sumOfGammas[i],i,true,output);
		}
		
		ElementIterator seqIterator = new ElementIterator(emissionSequences);
		double[][] sumOfEpsilons = new double[3][3];
		EmissionSequence emSeq;
		int transitionClass;
		
		for(int m = 0; m < M; m++) {
			emSeq = (EmissionSequence) seqIterator.next();
			T = emSeq.length();
			
			for(int t = 0; t < T-1; t++) {
				transitionClass = emSeq.getTransitionClass(t);
				for(int i = 0; i < 3; i++) {
					for(int j = 0; j < 3; j++) {
						sumOfEpsilons[i][j] += epsilons[m][transitionClass].getElementAt(t,i+j*3);
					}
				}
			}
		}
		
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				if(i==j) {
					continue;
				} else {
					// The numerator adds the entry prior (p - 1 or p) to the expected count. The
					// denominator works out to the two off-diagonal numerators summed when the
					// epsilons of the row add up to its gammas, so the off-diagonals still share 1
					// - a_ii exactly.
					if(HMM.getThetaParameterizationStatus())
						scaledTransitionClasses[0][i][j] = (1.0d - scaledTransitionClasses[0][i][i])*(sumOfEpsilons[i][j] + transitionPriorValue - 1.0d)/(sumOfGammas[i]-sumOfEpsilons[i][i] - transitionPriorValue + 1.0d);
					else
						scaledTransitionClasses[0][i][j] = (1.0d - scaledTransitionClasses[0][i][i])*(sumOfEpsilons[i][j] + transitionPriorValue)/(sumOfGammas[i]-sumOfEpsilons[i][i] - transitionPriorValue);
				}
			}
		}
		
		for(int l = 1; l < numberOfScaledTransitionMatrices; l++) {
			for(int i = 0; i < 3; i++) {
				for(int j = 0; j < 3; j++) {
					if(i == j) {
						scaledTransitionClasses[l][i][j] = computeDiagonalElement(scaledTransitionClasses[0][i][j],l);
					} else {
						scaledTransitionClasses[l][i][j] = computeNonDiagonalElement(scaledTransitionClasses[0][i][j],l);
					}
				}
			}
		}
	}
	
	/**
	 * Same Newton recursion as determineDiagonalElementForState, with the diagonal's own prior
	 * added to f as (p - 1)/a under theta parameterization or p/a otherwise, and its derivative
	 * added to f'.
	 */
	private void determineDiagonalElementForStateMAPTraining(Sample_2 emissionSequences, ContextMatrix[][] epsilons, double sumOfGammas, int state, boolean firstStep, boolean output) {
		double currentDiagonalElement, nextDiagonalElement;
		String stateSymbol = "";
		
		if(firstStep) {
			currentDiagonalElement = initialValueOfDiagonalElement;
			
			switch(state) {
				case 0:
					stateSymbol = "-";
					break;
				case 1:
					stateSymbol = "=";
					break;
				case 2:
					stateSymbol = "+";
					break;
			}
			
			if(output) {
				System.out.println("<------ Start '"+stateSymbol+"' ------>");
				System.out.println("\tdiag = "+currentDiagonalElement);
			}
		} else {
			currentDiagonalElement = scaledTransitionClasses[0][state][state];
		}
		
		ElementIterator seqIterator = new ElementIterator(emissionSequences);
		int M = emissionSequences.getNumberOfElements();
		
		EmissionSequence emSeq;
		
		int T, posInEpsilon = state + state*3, transitionClass;
		double variablePart = 0.0d, variablePartDerivative = 0.0d;
		
		for(int m = 0; m < M; m++) {
			emSeq = (EmissionSequence) seqIterator.next();
			T = emSeq.length();
			
			for(int t = 0; t < T-1; t++) {
				transitionClass = emSeq.getTransitionClass(t);
				variablePart += scalingFactors[transitionClass]/(currentDiagonalElement-1.0d + scalingFactors[transitionClass])*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				variablePartDerivative -= scalingFactors[transitionClass]/Math.pow((currentDiagonalElement-1.0d+scalingFactors[transitionClass]),2.0d)*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
		
		// The prior term is evaluated at the current value, so the Newton step below solves the
		// full MAP equation.
		if(HMM.getThetaParameterizationStatus()) {
			variablePart += (transitionPriorValue - 1.0d)/currentDiagonalElement;
			variablePartDerivative -= (transitionPriorValue - 1.0d)/Math.pow(currentDiagonalElement,2);
		} else {
			variablePart += transitionPriorValue/currentDiagonalElement;
			variablePartDerivative -= transitionPriorValue/Math.pow(currentDiagonalElement,2);
		}
		
		// Newton step towards the root of variablePart - sumOfGammas
		nextDiagonalElement = currentDiagonalElement - (variablePart - sumOfGammas)/variablePartDerivative;
		
		seqIterator = new ElementIterator(emissionSequences);
		
		variablePart = 0.0d; variablePartDerivative = 0.0d;
		
		for(int m = 0; m < M; m++) {
			emSeq = (EmissionSequence) seqIterator.next();
			T = emSeq.length();
			
			for(int t = 0; t < T-1; t++) {
				transitionClass = emSeq.getTransitionClass(t);
				variablePart += scalingFactors[transitionClass]/(nextDiagonalElement-1.0d + scalingFactors[transitionClass])*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				variablePartDerivative -= scalingFactors[transitionClass]/Math.pow((nextDiagonalElement-1.0d+scalingFactors[transitionClass]),2.0d)*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
		
		scaledTransitionClasses[0][state][state] = nextDiagonalElement;
		
		// This residual leaves out the prior term; the one printed after the next block includes
		// it.
		if(output) {
			System.out.println("\tdiag = "+nextDiagonalElement+"\t\tf = "+(variablePart-sumOfGammas));
		}
		
		// Used only for the second printed residual; the next call recomputes everything from the
		// stored value.
		if(HMM.getThetaParameterizationStatus()) {
			variablePart += (transitionPriorValue - 1.0d)/nextDiagonalElement;
			variablePartDerivative -= (transitionPriorValue - 1.0d)/Math.pow(nextDiagonalElement,2);
		} else {
			variablePart += transitionPriorValue/nextDiagonalElement;
			variablePartDerivative -= transitionPriorValue/Math.pow(nextDiagonalElement,2);
		}
		
		if(output) {
			System.out.println("\tdiag = "+nextDiagonalElement+"\t\tf = "+(variablePart-sumOfGammas));
		}
		
		if(Math.abs(nextDiagonalElement-currentDiagonalElement) > 1E-10) {
			determineDiagonalElementForStateMAPTraining(emissionSequences,epsilons,sumOfGammas,state,false,output);
		}
		
		if(firstStep && output) {
			System.out.println("<------ End   '"+stateSymbol+"' ------>");
		}
	}
	
	/**
	 * Wraps each class array in a Matrix, in class order, for setTransitionClasses.
	 */
	private Matrix[] getTransitionClasses() {
		Matrix[] transitionClasses = new Matrix[numberOfScaledTransitionMatrices];
		
		for(int l = 0; l < numberOfScaledTransitionMatrices; l++) {
			transitionClasses[l] = new Matrix(scaledTransitionClasses[l]);
		}
		
		return transitionClasses;
	}
	
	/**
	 * Samples from the wrapped model as its parameters currently stand.
	 */
	public Sample_2 getEmissionSequences(int numberOfSequences, int length) throws IllegalArgumentException, EmptySampleException, WrongAlphabetException, WrongSequenceTypeException {
		return HMM.getEmissionSequenceSet(numberOfSequences, length);
	}
	
	/**
	 * Appends the scaling factors and the duration factor to the wrapped model's text.
	 */
	@Override
	public String toString() {
		String res = HMM.toString();
		
		res += "- Scaling Factors: ";
		for(int l = 0; l < numberOfScaledTransitionMatrices; l++) {
			res += scalingFactors[l]+" ";
		}
		
		res += "\n\n- State Duration Scaling Factor: "+stateDurationScalingFactor;
		
		res += "\n\n";
		
		return res;
	}
	
	/**
	 * Saves the wrapped model only; scalingFactors, stateDurationScalingFactor and the prior
	 * values held here are not passed to it.
	 */
	public void saveToFile(String file) {
		HMM.saveToFile(file);
	}
	
	public StateSequence[] viterbi(Sample_2 emissionSequences) throws WrongAlphabetException, WrongSequenceTypeException {
		return HMM.viterbi(emissionSequences);
	}
	
	/**
	 * Builds the transition prior for setPrior: matrix 0 gets ess/9 in all nine entries so that
	 * they sum to ess, e.g. 27 gives 3 each. The other class matrices are left as new Matrix(3,3)
	 * creates them. An ess below 9 is rejected, which keeps each entry at least 1.
	 */
	private Matrix[] getEssPriorForTransitionClasses(double essForTransitionParameters) {
		if(essForTransitionParameters < 9) throw new RuntimeException("Error: Ess is is less than nine!");
		
		Matrix[] essPriorForTransitionParameters = new Matrix[numberOfScaledTransitionMatrices];
		
		for(int i = 0; i < numberOfScaledTransitionMatrices; i++) {
			essPriorForTransitionParameters[i] = new Matrix(3,3);
		}
		
		double priorValue = essForTransitionParameters/9;
		
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				essPriorForTransitionParameters[0].setElementAt(i, j, priorValue);
			}
		}
		
		return essPriorForTransitionParameters;
	}
	
	/**
	 * Splits one ess over the start prior (ess/3 for each of the three states) and the transition
	 * prior (ess/9 per entry), and keeps ess/9 for the MAP transition update; it must be called
	 * before mapTraining for that update to include a prior.
	 */
	public void setPrior(double essForHiddenMarkovChain, ContinuousEmissionPriorContainer emissionPrior) {
		transitionPriorValue = essForHiddenMarkovChain/9;
		double priorValue = essForHiddenMarkovChain/3;
		Matrix startPrior = new Matrix(new double[][] {{priorValue,priorValue,priorValue}});
		
		HMM.setPrior(new ContainerForHMMPrior(startPrior,getEssPriorForTransitionClasses(essForHiddenMarkovChain),emissionPrior.transformPriorContainerForLandeRenToContextMatrix()));
	}
	
	/**
	 * Accepts only the open interval (0,1); 0 and 1 themselves raise a RuntimeException.
	 */
	public void setInitialValueOfDiagonalElement(double initialValue) {
		if((initialValue <= 0) || (initialValue >= 1)) throw new RuntimeException("Error: The initial value must be in (0,1)!");
		else
			initialValueOfDiagonalElement = initialValue;
	}

	/**
	 * Selects which prior formula the MAP methods apply, since they read the status back from the
	 * wrapped model on each use.
	 */
	public void setThetaParameterization(boolean thetaParameterization) {
		HMM.setThetaParameterization(thetaParameterization);
	}
	
	public boolean getThetaParameterizationStatus() {
		return HMM.getThetaParameterizationStatus();
	}
}
