/*
 * Trains and applies a three-state hidden Markov model with continuous emissions whose transition
 * matrices come in coupled classes. There is one base matrix (class 0), and each further class l
 * is derived from it through scaling factor l. The coupled matrices are held here, and after every
 * re-estimation they are pushed into the wrapped ContinuousHiddenMarkovModel through
 * setTransitionClasses. Each training pass runs forward and backward on the current model, turns
 * their results into per-position state posteriors (gammas) and pair posteriors (epsilons), and
 * lets the wrapped model take one step of its own training. It then solves the base diagonals by
 * Newton's method, sets the base off-diagonals in closed form and derives the other classes. The
 * maximum-likelihood and MAP variants differ only in the prior terms added during re-estimation.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.cHMM;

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

/**
 * coupledTransitionClasses is where transitions are estimated; the wrapped model sees new values
 * only once a training pass hands them over through setTransitionClasses.
 */
public class cHMM {
	
	// HIDDEN MARKOV MODEL SPECIFIC ATTRIBUTES
	
		// underlying continuous hidden markov model
	protected ContinuousHiddenMarkovModel cHMM;
	
		// scaling factors for transition matrices
	protected double[] scalingFactors;
	
		// the number of transition matrices
	protected int numberOfCoupledTransitionMatrices;
	
		// state duration scaling factor
	protected double stateDurationScalingFactor;
	
		// the coupled transition classes/matrices
	protected double[][][] coupledTransitionClasses;
	
		// the prior value
	protected double transitionPriorValue = 1.0;
	
	// CONSTRUCTOR(S)
	
		// constructor with given emission functions
	public cHMM(double[] scalingFactors,
			 		double[] startDistribution,
			 		double stateDurationScalingFactor,
			 		EmissionParameterContainer emissionFunctions) throws Exception{
		
		// Cloned so later changes to the caller's array do not alter the coupling; its length
		// fixes the number of transition classes, and entry l scales class l relative to the base
		// class 0.
		this.scalingFactors = scalingFactors.clone();
		this.numberOfCoupledTransitionMatrices = scalingFactors.length;
		this.stateDurationScalingFactor = stateDurationScalingFactor;
		// Needs numberOfCoupledTransitionMatrices and stateDurationScalingFactor assigned above,
		// since the builder reads both; startDistribution must hold at least three nonzero
		// entries, one per state.
		this.coupledTransitionClasses = getInitialCoupledTransitionClasses(startDistribution);
		// The coupled matrices go to the wrapped model with three state symbols, which stand for
		// states 0, 1 and 2 in every 3-by-3 loop of this class.
		this.cHMM = new ContinuousHiddenMarkovModel(1,
				 												new String[]{"-", "=", "+"},
				 												startDistribution,
				 												this.coupledTransitionClasses,
								 							 	emissionFunctions);
	}
	
		// constructor with normal emissions given by means and standard deviations
	public cHMM(double[] scalingFactors,
			 double[] startDistribution,
			 double stateDurationScalingFactor,
			 double[] means,
			 double[] standardDeviations) throws Exception{

		this.scalingFactors = scalingFactors.clone();
		this.numberOfCoupledTransitionMatrices = scalingFactors.length;
		this.stateDurationScalingFactor = stateDurationScalingFactor;
		this.coupledTransitionClasses = getInitialCoupledTransitionClasses(startDistribution);
		// One normal emission per state; means and standardDeviations are read at indices 0 to 2,
		// so both need at least three entries.
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, means[0], standardDeviations[0]);
		emissionFunctions.setEmissionFunction(1, means[1], standardDeviations[1]);
		emissionFunctions.setEmissionFunction(2, means[2], standardDeviations[2]);
		this.cHMM = new ContinuousHiddenMarkovModel(	1,
								 															new String[]{"-", "=", "+"},
								 															startDistribution,
								 															this.coupledTransitionClasses,
								 															emissionFunctions);
	}
	
	// METHODS
	
		// getInitialCoupledTransitionClasses
	private double[][][] getInitialCoupledTransitionClasses(double[] startDistribution){
		
		// Base diagonal is 1 - d/p_i and base off-diagonals are d/(2 p_i), with d the duration
		// factor and p_i the start probability, so each base row sums to 1; the diagonal lies in
		// [0,1] only when d <= p_i.
		double[][][] res = new double[this.numberOfCoupledTransitionMatrices][3][3];
		
		for(int i=0; i<3; i++){
			
			for(int j=0; j<3; j++){
				
				if(i == j){
					
					// Example: d = 0.01 and p_i = 0.5 give a diagonal of 0.98 and off-diagonals of
					// 0.01 each.
					res[0][i][j] = 1.0 - (this.stateDurationScalingFactor/startDistribution[i]);
					
					for(int l=1; l<this.numberOfCoupledTransitionMatrices; l++){
												
						// Derived classes reuse the base value just set; with scaling factor 2 the
						// example diagonal becomes (0.98 - 1 + 2)/2 = 0.99.
						res[l][i][j] = this.computeDiagonalElement(res[0][i][j], l);
					}
				}
				else{
					
					res[0][i][j] = this.stateDurationScalingFactor/(2.0 * startDistribution[i]);
					
					for(int l=1; l<this.numberOfCoupledTransitionMatrices; l++){
												
						// With scaling factor 2 the example off-diagonal becomes 0.005, so the
						// derived row still sums to 0.99 + 2 * 0.005 = 1.
						res[l][i][j] = this.computeNonDiagonalElement(res[0][i][j], l);
					}
				}
			}
		}
		
		return res;
	}
	
		// computeDiagonalElement
	protected double computeDiagonalElement(double basicDiagonalElement, int transitionClass){
		
		// Equals 1 - (1 - a)/s: the base off-diagonal mass 1 - a is divided by the class factor s.
		// Paired with computeNonDiagonalElement, a base row summing to 1 gives a derived row
		// summing to 1. A factor of 1 returns the base value; a zero factor divides by zero.
		return (basicDiagonalElement - 1 + this.scalingFactors[transitionClass])/this.scalingFactors[transitionClass];
	}
	
		/**
			computeNonDiagonalElement
			@param basicNonDiagonalElement should be equals to (1 - diagonalElement)/2
		*/
	protected double computeNonDiagonalElement(double basicNonDiagonalElement, int transitionClass){
		
		// Divides by the same factor as the diagonal, so each off-diagonal shrinks by s; for
		// example 0.01 with s = 4 gives 0.0025.
		return basicNonDiagonalElement/this.scalingFactors[transitionClass];
	}
	
		// baum welch
	public void baumWelch(Sample_2 emissionSequences, int numberOfIterations, boolean output){
		
		double previousLogLikelihood;
		// Starts at negative infinity, so the first printed difference is positive infinity.
		double currentLogLikelihood = Double.NEGATIVE_INFINITY;
		
		for(int k=0; k<numberOfIterations; k++){
			
				// forward and backward variables
			ContainerForScaledVariables[] forwardVariables = this.cHMM.forward(emissionSequences);
			// Both come from the parameters as they stand at the start of this pass.
			ContainerForScaledVariables[] backwardVariables = this.cHMM.backward(emissionSequences);
			
				// gammas and epsilons
			Matrix[] gammas = this.gammas(emissionSequences, forwardVariables, backwardVariables);
			// Order matters: gammas and epsilons must be built before the wrapped model's training
			// step below changes its parameters. The coupled transition estimate then replaces,
			// through setTransitionClasses, whatever transition classes that step set.
			ContextMatrix[][] epsilons = this.epsilons(emissionSequences, forwardVariables, backwardVariables);
			
			// The log-likelihood is computed only for printing; the rest of the pass runs either
			// way.
			if(output == true){
				
				previousLogLikelihood = currentLogLikelihood;
				// Reuses the forward results, so the printed value belongs to the parameters
				// before this pass's update.
				currentLogLikelihood = this.cHMM.logLikelihood(forwardVariables);
				System.out.println("Log-Likelihood(" + k + "):\t" + currentLogLikelihood + "\tdiff:\t" + (currentLogLikelihood - previousLogLikelihood));
			}
			
				// start-probabilities for each state
			this.cHMM.baumWelch(emissionSequences, 1, false);
			
				// estimate diagonal elements for transition matrices
			this.estimateTransitionParameters(emissionSequences, gammas, epsilons, output);
			
				// set transition classes with new transtion matrices
			this.cHMM.setTransitionClasses(this.getTransitionClasses());
		}
		
		if(output == true){
			
			previousLogLikelihood = currentLogLikelihood;
			// Scores the parameters left by the last pass directly from the sequences, since no
			// forward results exist for them yet.
			currentLogLikelihood = this.cHMM.logLikelihood(emissionSequences);
			System.out.println("Log-Likelihood(" + numberOfIterations + "):\t" + currentLogLikelihood + "\tdiff:\t" + (currentLogLikelihood - previousLogLikelihood));
		}
	}
	
		// baumWelch
	public void baumWelch(Sample_2 emissionSequences, double logLikelihoodThreshold, boolean output){
		
		double previousLogLikelihood;
		// Negative infinity makes the first difference positive infinity, so for any finite
		// threshold the loop runs at least two passes.
		double currentLogLikelihood = Double.NEGATIVE_INFINITY;
		
		int k = 0;
		do{
			
			previousLogLikelihood = currentLogLikelihood;
			
				// forward and backward variables
			ContainerForScaledVariables[] forwardVariables = this.cHMM.forward(emissionSequences);
			ContainerForScaledVariables[] backwardVariables = this.cHMM.backward(emissionSequences);
			
				// gammas and epsilons
			Matrix[] gammas = this.gammas(emissionSequences, forwardVariables, backwardVariables);
			ContextMatrix[][] epsilons = this.epsilons(emissionSequences, forwardVariables, backwardVariables);
			
			// Always computed here because the loop condition needs it; it scores the parameters
			// before this pass's update.
			currentLogLikelihood = this.cHMM.logLikelihood(forwardVariables);
			
			if(output == true){
				System.out.println("Log-Likelihood(" + k + "):\t" + currentLogLikelihood + "\tdiff:\t" + (currentLogLikelihood - previousLogLikelihood));
			}
			
				// start-probabilities for each state
			this.cHMM.baumWelch(emissionSequences, 1, false);
			
				// estimate diagonal elements for transition matrices
			this.estimateTransitionParameters(emissionSequences, gammas, epsilons, output);
			
				// set transition classes with new transtion matrices
			this.cHMM.setTransitionClasses(this.getTransitionClasses());
			
			// The loop ends once a pass improves the log-likelihood by no more than the threshold,
			// or lowers it. That pass's update has already been applied, and k then equals the
			// number of passes run.
			k++;
		}while(currentLogLikelihood - previousLogLikelihood > logLikelihoodThreshold);
		
		if(output == true){
			
			previousLogLikelihood = currentLogLikelihood;
			// Scores the final parameters from the sequences; k labels it after the last per-pass
			// line.
			currentLogLikelihood = this.cHMM.logLikelihood(emissionSequences);
			System.out.println("Log-Likelihood(" + k + "):\t" + currentLogLikelihood + "\tdiff:\t" + (currentLogLikelihood - previousLogLikelihood));
		}
	}
	
		// mapTraining
	public void mapTraining(Sample_2 emissionSequences, int numberOfIterations, boolean output){
		
		double previousLogAPosteriori;
		// Tracks the log posterior, the wrapped model's prior value plus the log-likelihood; the
		// first printed difference is positive infinity.
		double currentLogAPosteriori = Double.NEGATIVE_INFINITY;
		
		for(int i=0; i<numberOfIterations; i++){
			
				// forward and backward variables
			ContainerForScaledVariables[] forwardVariables = this.cHMM.forward(emissionSequences);
			ContainerForScaledVariables[] backwardVariables = this.cHMM.backward(emissionSequences);
			
				// gammas and epsilons
			Matrix[] gammas = this.gammas(emissionSequences, forwardVariables, backwardVariables);
			// As in baumWelch, gammas and epsilons use the parameters before this pass's wrapped
			// MAP step and the coupled re-estimation.
			ContextMatrix[][] epsilons = this.epsilons(emissionSequences, forwardVariables, backwardVariables);
			
			if(output == true){
				
				previousLogAPosteriori = currentLogAPosteriori;
				currentLogAPosteriori = this.cHMM.getPriorValue()
					+ this.cHMM.logLikelihood(forwardVariables);
				System.out.println("LogAPosteriori(" + i + "):\t" + currentLogAPosteriori + "\tdiff:\t" + (currentLogAPosteriori - previousLogAPosteriori));
			}
			
				// start-probabilities for each state
			this.cHMM.mapTraining(emissionSequences, 1, false);
			
				// estimate diagonal elements for transition matrices
			this.estimateTransitionParametersMAPTraining(emissionSequences, gammas, epsilons, output);
			
				// set transition classes with new transtion matrices
			this.cHMM.setTransitionClasses(this.getTransitionClasses());
		}
		
		if(output == true){
			
			previousLogAPosteriori = currentLogAPosteriori;
			// Scores the final parameters from the sequences, as no forward results exist for
			// them.
			currentLogAPosteriori = this.cHMM.getPriorValue()
				+ this.cHMM.logLikelihood(emissionSequences);
			System.out.println("LogAPosteriori(" + numberOfIterations + "):\t" + currentLogAPosteriori + "\tdiff:\t" + (currentLogAPosteriori - previousLogAPosteriori));
		}
	}
	
		// mapTraining
	public void mapTraining(Sample_2 emissionSequences, double logAPosterioriThreshold, boolean output){
		
		double previousLogAPosteriori;
		double currentLogAPosteriori = Double.NEGATIVE_INFINITY;
		
		int i=0;
		do{
			
				// forward and backward variables
			ContainerForScaledVariables[] forwardVariables = this.cHMM.forward(emissionSequences);
			ContainerForScaledVariables[] backwardVariables = this.cHMM.backward(emissionSequences);
			
				// gammas and epsilons
			Matrix[] gammas = this.gammas(emissionSequences, forwardVariables, backwardVariables);
			ContextMatrix[][] epsilons = this.epsilons(emissionSequences, forwardVariables, backwardVariables);
			
			// Computed on every pass for the stop test; for a finite threshold at least two passes
			// run, and the loop stops once the gain is at most the threshold.
			previousLogAPosteriori = currentLogAPosteriori;
			currentLogAPosteriori = this.cHMM.getPriorValue()
					+ this.cHMM.logLikelihood(forwardVariables);

			if(output == true){
				System.out.println("LogAPosteriori(" + i + "):\t" + currentLogAPosteriori + "\tdiff:\t" + (currentLogAPosteriori - previousLogAPosteriori));
			}
			
				// start-probabilities for each state
			this.cHMM.mapTraining(emissionSequences, 1, false);
			
				// estimate diagonal elements for transition matrices
			this.estimateTransitionParametersMAPTraining(emissionSequences, gammas, epsilons, output);
			
				// set transition classes with new transtion matrices
			this.cHMM.setTransitionClasses(this.getTransitionClasses());
			
			// Counts completed passes and labels the final printout.
			i++;
		}while(currentLogAPosteriori - previousLogAPosteriori > logAPosterioriThreshold);
		
		if(output == true){
			
			previousLogAPosteriori = currentLogAPosteriori;
			currentLogAPosteriori = this.cHMM.getPriorValue()
				+ this.cHMM.logLikelihood(emissionSequences);
			System.out.println("LogAPosteriori(" + i + "):\t" + currentLogAPosteriori + "\tdiff:\t" + (currentLogAPosteriori - previousLogAPosteriori));
		}
	}
	
		// gammas
	protected Matrix[] gammas(Sample_2 emissionSequences,
		 										ContainerForScaledVariables[] forwardVariables,
		 										ContainerForScaledVariables[] backwardVariables){
		
		// One Matrix per sequence, with rows for positions and columns for states. The iterator
		// must visit sequences in the same order in which the forward and backward arrays were
		// filled, because index m pairs them.
		int M = emissionSequences.getNumberOfElements();
		
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		
		Matrix[] res = new Matrix[M];
		
		for(int m=0; m<M; m++){
			
			// The sequence length sets how many positions the wrapped model fills.
			res[m] = this.cHMM.gammaFromPreComputedVariables(
				seqIterator.next().length(),
				forwardVariables[m].getVariables(),
				backwardVariables[m].getVariables());
		}
		
		return res;
	}
	
		// epsilons
	protected ContextMatrix[][] epsilons(Sample_2 emissionSequences,
														ContainerForScaledVariables[] forwardVariables,
														ContainerForScaledVariables[] backwardVariables){
		
		// Per sequence, an array of ContextMatrix indexed by transition class. The estimators read
		// row t of the matrix for the class at position t, and read column i + 3j as the pair (i,
		// j). testVariables checks that summing over j matches the gamma of state i.
		int M = emissionSequences.getNumberOfElements();
		
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		
		ContextMatrix[][] res = new ContextMatrix[M][];
		
		for(int m=0; m<M; m++){
			
			// The cast requires every element of the sample to be an EmissionSequence, whose
			// transition classes the estimators read.
			res[m] = this.cHMM.epsilonFromPreComputedVariables(
				(EmissionSequence)seqIterator.next(),
				forwardVariables[m].getVariables(),
				backwardVariables[m].getVariables());
		}
		
		return res;
	}
	
		// estimateTransitionParameters
	protected void estimateTransitionParameters(
		 Sample_2 emissionSequences,
		 Matrix[] gammas,
		 ContextMatrix[][] epsilons,
		 boolean output){
		
		// G_i is the gamma mass of state i over positions 0 to T-2 of all sequences; the last
		// position is skipped because no transition follows it.
		double[] sumOfGammas = new double[3];
		
			// no. of emission sequences
		int M = emissionSequences.getNumberOfElements();
		
			// sum of gammas overall sequences and positions
		for(int m=0; m<M; m++){
			
			int T = gammas[m].getNumberOfRows();
			
			for(int i=0; i<3; i++){
				
				for(int t=0; t<(T-1); t++){
					
					sumOfGammas[i] += gammas[m].getElementAt(t, i);
				}
			}
		}
		
			// estimate diagonal elements of transition matrice for each state
		for(int i=0; i<3; i++){
			
			// Diagonals are solved first because the off-diagonal formula below scales by 1 minus
			// the new diagonal.
			this.determineDiagonalElementForState(emissionSequences, epsilons, sumOfGammas[i], i, true, output);
		}
		
			// sum up all epsilons over all sequences and positions for each transition class
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		// E_ij summed over all sequences and positions, each position contributing from the matrix
		// of its own transition class.
		double[][] sumOfEpsilons = new double[3][3];
	
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)seqIterator.next();
			
			int T = emSeq.length();
			
			for(int t=0; t<(T-1); t++){
				
				int transitionClass = emSeq.getTransitionClass(t);
				
				for(int i=0; i<3; i++){
					
					for(int j=0; j<3; j++){
						
						sumOfEpsilons[i][j] += epsilons[m][transitionClass].getElementAt(t, i+j*3);
					}
				}
			}
		}
		
			// estimate non-diagonal elements for first transition class
		for(int i=0; i<3; i++){
			
			for(int j=0; j<3; j++){
				
				if(i != j){
					
					// Spreads the remaining mass 1 - a_ii over j in proportion to E_ij; when G_i
					// equals the sum of E_ij over j, the denominator is the off-diagonal count and
					// the row sums to 1. Example: a_ii = 0.9, E_ij = 30, E_ik = 10, E_ii = 100,
					// G_i = 140 give 0.1*30/40 = 0.075 and 0.025.
					this.coupledTransitionClasses[0][i][j] = (1 - this.coupledTransitionClasses[0][i][i])*sumOfEpsilons[i][j]
						/ (sumOfGammas[i] - sumOfEpsilons[i][i]);
				}
			}
		}
		
			// estimate remaining coupled transition classes via the
			// one which was estimated recently
		for(int l=1; l<this.numberOfCoupledTransitionMatrices; l++){
			
			for(int i=0; i<3; i++){
				
				for(int j=0; j<3; j++){
					
					if(i != j){
						
						// Rows of class l keep summing to 1 because both helpers divide the same
						// off-diagonal mass by the factor.
						this.coupledTransitionClasses[l][i][j] = this.computeNonDiagonalElement(this.coupledTransitionClasses[0][i][j], l);
					}
					else{
						
						this.coupledTransitionClasses[l][i][j] = this.computeDiagonalElement(this.coupledTransitionClasses[0][i][j], l);
					}
				}
			}
		}
	}
	
		// determineDiagonalElementForState
	protected void determineDiagonalElementForState(
		 Sample_2 emissionSequences,
		 ContextMatrix[][] epsilons,
		 double sumOfGammas,
		 int state,
		 boolean firstStep,
		 boolean output){
				
		// Each call performs one Newton step on f(a) = sum over positions of s_c/(a - 1 + s_c) *
		// eps_t(i,i) - G_i, where c is the transition class at the position. It stores the result
		// as the base diagonal and recurses until a step becomes small enough.
		String stateSymbol = "";
		
		double currentDiagonalElement;
		
		if(firstStep == true){
			
			// Fixed start on the first call, so a diagonal stored by an earlier training pass is
			// not used as the starting point; nested calls continue from the value stored by the
			// previous step.
			currentDiagonalElement = 0.001;
			
			switch(state){
				
			case 0: stateSymbol = "-";
				break;
			case 1: stateSymbol = "=";
				break;
			case 2: stateSymbol = "+";
				break;
			}
			if(output == true){
				System.out.println("<------ Start '" + stateSymbol + "' ------>");
				System.out.println("\tdiag = " + currentDiagonalElement);
			}
		}
		else{
			
			currentDiagonalElement = this.coupledTransitionClasses[0][state][state];
		}
		
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		
			// no. of emission sequences
		int M = emissionSequences.getNumberOfElements();
		
			// compute function value at diagonal element
		int posInEpsilon = state + 3*state;
		// posInEpsilon is 4*state (0, 4 or 8), the self-transition pair (state, state).
		double variablePart = 0.0;
		double variablePartDerivative = 0.0;
		
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)seqIterator.next();
				
			int T = emSeq.length();
				
			for(int t=0; t<(T-1); t++){
				
				int transitionClass = emSeq.getTransitionClass(t);
				
				// For a scaling factor of 1 the term reduces to eps/a; the denominator a - 1 + s_c
				// must not be zero. Example: a = 0.001 and s_c = 2 give 2/1.001 times the epsilon.
				variablePart += (this.scalingFactors[transitionClass]/(currentDiagonalElement - 1 + this.scalingFactors[transitionClass]))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				// Derivative of the term above with respect to a, for the Newton step.
				variablePartDerivative += (-this.scalingFactors[transitionClass]/(Math.pow(currentDiagonalElement - 1 + this.scalingFactors[transitionClass], 2.0)))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
			
			// compute next value of diagonal element
		double nextDiagonalElement = currentDiagonalElement - (variablePart - sumOfGammas)/(variablePartDerivative);
			
			// compute function for next diagonal element
		seqIterator = new Sample_2.ElementIterator(emissionSequences);
		
		// f is evaluated again at the new value for the printed residual.
		variablePart = 0.0;
		variablePartDerivative = 0.0;
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)seqIterator.next();
				
			int T = emSeq.length();
				
			for(int t=0; t<(T-1); t++){
				
				int transitionClass = emSeq.getTransitionClass(t);
				
				variablePart += (this.scalingFactors[transitionClass]/(nextDiagonalElement - 1 + this.scalingFactors[transitionClass]))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				variablePartDerivative += (-this.scalingFactors[transitionClass]/(Math.pow(nextDiagonalElement - 1 + this.scalingFactors[transitionClass], 2.0)))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
			
		// Written before recursing, because the nested call reads its starting point from this
		// entry.
		this.coupledTransitionClasses[0][state][state] = nextDiagonalElement;
		
		if(output == true){
			System.out.println("\tdiag = " + nextDiagonalElement
				+ "\t\tf = " + (variablePart - sumOfGammas));
		}
		
		// 10e-11 is 1e-10; every further Newton step is one more nested call.
		if(Math.abs(nextDiagonalElement - currentDiagonalElement) > 10e-11){
			
			this.determineDiagonalElementForState(emissionSequences, epsilons, sumOfGammas, state, false, output);
		}
		
		// Only the outermost call prints the footer, after all nested steps have returned.
		if(firstStep == true && output == true){
			System.out.println("<------ End   '" + stateSymbol + "' ------>");
		}
	}
	
		// estimateTransitionParametersMAPTraining
	protected void estimateTransitionParametersMAPTraining(
		 Sample_2 emissionSequences,
		 Matrix[] gammas,
		 ContextMatrix[][] epsilons,
		 boolean output){
		
		double[] sumOfGammas = new double[3];
		
			// no. of emission sequences
		int M = emissionSequences.getNumberOfElements();
		
			// sum of gammas overall sequences and positions
		for(int m=0; m<M; m++){
			
			int T = gammas[m].getNumberOfRows();
			
			for(int i=0; i<3; i++){
				
				for(int t=0; t<(T-1); t++){
					
					sumOfGammas[i] += gammas[m].getElementAt(t, i);
				}
			}
		}
			
			// add additional r nodes
		for(int i=0; i<3; i++){
			
			// Adds the prior's pseudo-counts for the three transitions out of state i, with p =
			// transitionPriorValue: 3(p - 1) under the theta parameterization, 3p otherwise. For
			// example, p = 2 adds 3 or 6, and the default p = 1 adds 0 or 3.
			if(this.cHMM.getThetaParameterizationStatus() == true){
				
				sumOfGammas[i] += 3 * this.transitionPriorValue - 3;
			}
			else{
				
				sumOfGammas[i] += 3 * this.transitionPriorValue;
			}
		}
		
			// estimate diagonal elements of transition matrice for each state
		for(int i=0; i<3; i++){
			
			// Uses the prior-augmented G_i, so the Newton target includes the prior.
			this.determineDiagonalElementForStateMAPTraining(emissionSequences, epsilons, sumOfGammas[i], i, true, output);
		}
		
			// sum up all epsilons over all sequences and positions for each transition class
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		double[][] sumOfEpsilons = new double[3][3];
	
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)seqIterator.next();
			
			int T = emSeq.length();
			
			for(int t=0; t<(T-1); t++){
				
				int transitionClass = emSeq.getTransitionClass(t);
				
				for(int i=0; i<3; i++){
					
					for(int j=0; j<3; j++){
						
						sumOfEpsilons[i][j] += epsilons[m][transitionClass].getElementAt(t, i+j*3);
					}
				}
			}
		}

			// estimate non-diagonal elements for first transition class
		for(int i=0; i<3; i++){
			
			for(int j=0; j<3; j++){
				
				if(i != j){
					
					if(this.cHMM.getThetaParameterizationStatus() == true){
						
						// Theta case, pseudo-count p - 1 per entry. Since G_i already holds 3(p -
						// 1), the denominator is the off-diagonal counts plus 2(p - 1) when G_i
						// matches the epsilon row sums, so the row sums to 1. Example: p = 2, a_ii
						// = 0.9, E_ij = 30, E_ik = 10, E_ii = 100 give 0.1*31/42 ≈ 0.0738 and
						// 0.1*11/42 ≈ 0.0262.
						this.coupledTransitionClasses[0][i][j] = 
							(1 - this.coupledTransitionClasses[0][i][i])*(sumOfEpsilons[i][j] + this.transitionPriorValue - 1)
							/ (sumOfGammas[i] - sumOfEpsilons[i][i] - this.transitionPriorValue + 1);
					}
					else{
						
						// Same form with pseudo-count p per entry; the denominator becomes the
						// off-diagonal counts plus 2p.
						this.coupledTransitionClasses[0][i][j] = 
							(1 - this.coupledTransitionClasses[0][i][i])*(sumOfEpsilons[i][j] + this.transitionPriorValue)
							/ (sumOfGammas[i] - sumOfEpsilons[i][i] - this.transitionPriorValue);
					}
				}
			}
		}
		
			// estimate remaining coupled transition classes via the
			// one which was estimated recently
		for(int l=1; l<this.numberOfCoupledTransitionMatrices; l++){
			
			for(int i=0; i<3; i++){
				
				for(int j=0; j<3; j++){
					
					if(i != j){
						
						// Derived classes follow the new base as in the maximum-likelihood path.
						this.coupledTransitionClasses[l][i][j] = this.computeNonDiagonalElement(this.coupledTransitionClasses[0][i][j], l);
					}
					else{
						
						this.coupledTransitionClasses[l][i][j] = this.computeDiagonalElement(this.coupledTransitionClasses[0][i][j], l);
					}
				}
			}
		}
	}
	
		// determineDiagonalElementForStateMAPTraining
	protected void determineDiagonalElementForStateMAPTraining(
		 Sample_2 emissionSequences,
		 ContextMatrix[][] epsilons,
		 double sumOfGammas,
		 int state,
		 boolean firstStep,
		 boolean output){
				
		// Same Newton iteration as determineDiagonalElementForState, with a prior term added to f
		// and to its derivative.
		String stateSymbol = "";
		
		double currentDiagonalElement;
		
		if(firstStep == true){
			
			currentDiagonalElement = 0.001;
			
			switch(state){
				
			case 0: stateSymbol = "-";
				break;
			case 1: stateSymbol = "=";
				break;
			case 2: stateSymbol = "+";
				break;
			}
			if(output == true){
				System.out.println("<------ Start '" + stateSymbol + "' ------>");
				System.out.println("\tdiag = " + currentDiagonalElement);
			}
		}
		else{
			
			currentDiagonalElement = this.coupledTransitionClasses[0][state][state];
		}
		
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(emissionSequences);
		
			// no. of emission sequences
		int M = emissionSequences.getNumberOfElements();
		
			// compute function value at diagonal element
		int posInEpsilon = state + 3*state;
		double variablePart = 0.0;
		double variablePartDerivative = 0.0;
		
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)seqIterator.next();
				
			int T = emSeq.length();
				
			for(int t=0; t<(T-1); t++){
				
				int transitionClass = emSeq.getTransitionClass(t);
				
				variablePart += (this.scalingFactors[transitionClass]/(currentDiagonalElement - 1 + this.scalingFactors[transitionClass]))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				variablePartDerivative += (-this.scalingFactors[transitionClass]/(Math.pow(currentDiagonalElement - 1 + this.scalingFactors[transitionClass], 2.0)))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
			
			// add prior term
		if(this.cHMM.getThetaParameterizationStatus() == true){
			
			// Adds (p - 1)/a to f and -(p - 1)/a^2 to its derivative; a = 0.001 and p = 2 add 1000
			// to f. The else branch uses p instead of p - 1.
			variablePart += (this.transitionPriorValue - 1)/currentDiagonalElement;
			variablePartDerivative -= (this.transitionPriorValue - 1)/Math.pow(currentDiagonalElement, 2.0);
		}
		else{
			
			variablePart += this.transitionPriorValue/currentDiagonalElement;
			variablePartDerivative -= this.transitionPriorValue/Math.pow(currentDiagonalElement, 2.0);
		}
			
			// compute next value of diagonal element
		double nextDiagonalElement = currentDiagonalElement - (variablePart - sumOfGammas)/(variablePartDerivative);
			
			// compute function for next diagonal element
		seqIterator = new Sample_2.ElementIterator(emissionSequences);
		
		// Re-evaluates f at the new value, prior term included, for the printed residual.
		variablePart = 0.0;
		variablePartDerivative = 0.0;
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)seqIterator.next();
				
			int T = emSeq.length();
				
			for(int t=0; t<(T-1); t++){
				
				int transitionClass = emSeq.getTransitionClass(t);
				
				variablePart += (this.scalingFactors[transitionClass]/(nextDiagonalElement - 1 + this.scalingFactors[transitionClass]))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
				variablePartDerivative += (-this.scalingFactors[transitionClass]/(Math.pow(nextDiagonalElement - 1 + this.scalingFactors[transitionClass], 2.0)))
					*epsilons[m][transitionClass].getElementAt(t, posInEpsilon);
			}
		}
			
			// add prior term
		if(this.cHMM.getThetaParameterizationStatus() == true){
			
			variablePart += (this.transitionPriorValue - 1)/nextDiagonalElement;
		}
		else{
			
			variablePart += this.transitionPriorValue/nextDiagonalElement;
		}
		
		// Stored before recursing; the nested call starts from it.
		this.coupledTransitionClasses[0][state][state] = nextDiagonalElement;
		
		if(output == true){
			System.out.println("\tdiag = " + nextDiagonalElement
				+ "\t\tf = " + (variablePart - sumOfGammas));
		}
		
		// Same stopping rule: continue while a step exceeds 1e-10.
		if(Math.abs(nextDiagonalElement - currentDiagonalElement) > 10e-11){
			
			this.determineDiagonalElementForStateMAPTraining(emissionSequences, epsilons, sumOfGammas, state, false, output);
		}
		
		if(firstStep == true && output == true){
			System.out.println("<------ End   '" + stateSymbol + "' ------>");
		}
	}
	
		// getTransitionClasses
	public Matrix[] getTransitionClasses(){
		
		// Training hands the result to setTransitionClasses.
		Matrix[] transitionClasses = new Matrix[this.numberOfCoupledTransitionMatrices];
		
		for(int l=0; l<this.numberOfCoupledTransitionMatrices; l++){
			
			transitionClasses[l] = new Matrix(this.coupledTransitionClasses[l]);
		}
		
		return transitionClasses;
	}
	
		// getEmissionSequences
	public Sample_2 getEmissionSequences(int numberOfSequences, int length) 
	throws IllegalArgumentException, 
			EmptySampleException, 
			WrongAlphabetException, 
			WrongSequenceTypeException{
		
		// Sampling is delegated to the wrapped model and uses the transition classes it currently
		// holds.
		return this.cHMM.getEmissionSequenceSet(numberOfSequences, length);
	}
	
		// toString
	public String toString(){
		
		// The wrapped model's description, followed by the scaling factors and the duration
		// factor.
		String res = this.cHMM.toString();
		
		res += "- Scaling Factors: ";
		
		for(int l=0; l<this.numberOfCoupledTransitionMatrices; l++){
			
			res += this.scalingFactors[l] + " ";
		}
		res += "\n\n- State Duration Scaling Factor: " + this.stateDurationScalingFactor;
		res += "\n\n";
		
		return res;
	}
	
		// save
	public void saveToFile(String file){
		
		this.cHMM.saveToFile(file);
	}
	
		// viterbi
	public StateSequence[] viterbi(Sample_2 emissionSequences)
	throws WrongAlphabetException,
			WrongSequenceTypeException{
		
		// Decoding runs in the wrapped model with the transitions last given to it, at
		// construction or by a training pass.
		return this.cHMM.viterbi(emissionSequences);
	}
	
		// getEssPriorForTransitionClasses
	protected Matrix[] getEssPriorForTransitionClasses(double essForTransitionParameters){
		
		// ess is split evenly over the nine entries of a 3-by-3 matrix, so it must be at least 9;
		// for example 18 gives 2 per entry.
		if(essForTransitionParameters < 9){
			
			throw new RuntimeException("Error: Ess is is less than nine!");
		}
		
		Matrix[] essPriorForTransitionParameters = new Matrix[this.numberOfCoupledTransitionMatrices];
		
		// Only class 0 is filled below; the other classes keep whatever new Matrix(3, 3) holds.
		for(int i=0; i<this.numberOfCoupledTransitionMatrices; i++){
			
			essPriorForTransitionParameters[i] = new Matrix(3, 3);
		}
		
		double priorValue = essForTransitionParameters / 9.0;
		
		for(int i=0; i<3; i++){
			
			for(int j=0; j<3; j++){
				
				essPriorForTransitionParameters[0].setElementAt(i, j, priorValue);
			}
		}
		
		return essPriorForTransitionParameters;
	}
	
		// setPrior
	public void setPrior(
		 double essForHiddenMarkovChain,
		 ContinuousEmissionPriorContainer emissionPrior){
		
		// Per-entry transition pseudo-count p used by the MAP estimators; ess = 18 gives p = 2. An
		// ess below 9 makes getEssPriorForTransitionClasses throw a RuntimeException.
		this.transitionPriorValue = essForHiddenMarkovChain / 9.0;
		
		// The start prior spreads ess over three states, for example 18 gives 6 each.
		double priorValue = essForHiddenMarkovChain / 3;
		Matrix startPrior = new Matrix(new double[][]{{priorValue, priorValue, priorValue}});
		this.cHMM.setPrior(new ContainerForHMMPrior(
				startPrior,
				this.getEssPriorForTransitionClasses(essForHiddenMarkovChain),
				emissionPrior.transformPriorContainerForLandeRenToContextMatrix()));
	}
	
		// setThetaParameterization
	public void setThetaParameterization(boolean thetaParameterization){
		
		// Selects which branch of the MAP formulas applies: p - 1 versus p pseudo-counts.
		this.cHMM.setThetaParameterization(thetaParameterization);
	}
	
		// getThetaParameterizationStatus
	public boolean getThetaParameterizationStatus(){
		
		return this.cHMM.getThetaParameterizationStatus();
	}
	
		// testVariables
	public void testVariables(Sample_2 emissionSequences){
		
			// forward and backward variables
		ContainerForScaledVariables[] forwardVariables = this.cHMM.forward(emissionSequences);
		// Diagnostic on the current parameters that stores nothing: it prints epsilons per
		// sequence and compares gammas with epsilon row sums.
		ContainerForScaledVariables[] backwardVariables = this.cHMM.backward(emissionSequences);
		
			// no. of emission sequences
		int M = emissionSequences.getNumberOfElements();
		
		Matrix[] gammas = new Matrix[M];
		ContextMatrix[][] epsilons = new ContextMatrix[M][this.numberOfCoupledTransitionMatrices];
		
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)emissionSequences.getElementAt(m);
			int T = emSeq.length();
	
				// compute gammas for all positions
			gammas[m] = this.cHMM.gammaFromPreComputedVariables(
				T, forwardVariables[m].getVariables(), backwardVariables[m].getVariables());
			
			epsilons[m] = this.cHMM.epsilonFromPreComputedVariables(
				emSeq, forwardVariables[m].getVariables(), backwardVariables[m].getVariables());
			
			// Prints the epsilon matrices of classes 0 and 1 for each sequence.
			System.out.println("Sequence(" + m + ")");
			System.out.println("Epsilons(0) " + epsilons[m][0]);
			System.out.println("Epsilons(1) " + epsilons[m][1]);
			System.out.println("---");
		}
		
		double[] sumOfEpsilons = new double[3];
		double[][] globalCheckSumOfEpsilons = new double[3][3];
		
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)emissionSequences.getElementAt(m);
			int T = emSeq.length();
	
			for(int t=0; t<(T-1); t++){
				
				double[] gammat = new double[3];
				double[][] checkSumOfEpsilons = new double[3][3];
				
				for(int i=0; i<3; i++){
					
					for(int j=0; j<3; j++){
						
						// gammat and checkSumOfEpsilons accumulate the same epsilon values, giving
						// two views of the row sum over j.
						gammat[i] += epsilons[m][emSeq.getTransitionClass(t)].getElementAt(t, i+j*3);
						
						checkSumOfEpsilons[i][j] += epsilons[m][emSeq.getTransitionClass(t)].getElementAt(t, i+j*3);
					}
				}
				
				for(int i=0; i<3; i++){
					
					sumOfEpsilons[i] += gammat[i];
					// Reports positions where a gamma differs from the row sum of epsilons by more
					// than 0.001.
					if(Math.abs(gammas[m].getElementAt(t, i) - gammat[i]) > 0.001){
						
						System.out.println("t=" + t);
						System.out.println("Hier1 -> Gamma1: " + gammas[m].getElementAt(t, i) + " Gamma2: " + gammat[i] + " Diff: " + Math.abs(gammas[m].getElementAt(t, i) - gammat[i]));
						
						System.out.println("-----");
					}
				}
				
				for(int i=0; i<3; i++){
					
					double sumOfEpsilonChecker = 0.0;
					
					for(int j=0; j<3; j++){
						
						sumOfEpsilonChecker += checkSumOfEpsilons[i][j];
						globalCheckSumOfEpsilons[i][j] += checkSumOfEpsilons[i][j];
					}
					
					if(Math.abs(gammas[m].getElementAt(t, i) - sumOfEpsilonChecker) > 0.001){
						
						System.out.println("Hier2 -> Gamma1: " + gammas[m].getElementAt(t, i) + " Gamma2: " + sumOfEpsilonChecker + " Diff: " + Math.abs(gammas[m].getElementAt(t, i) - sumOfEpsilonChecker));
					}
				}
			}
		}
		
			// sum of gammas overall sequences and positions
		double[] sumOfGamma = new double[3];
		// Totals over positions 0 to T-2, the same range the estimators sum.
		for(int m=0; m<M; m++){
			
			EmissionSequence emSeq = (EmissionSequence)emissionSequences.getElementAt(m);
			int T = emSeq.length();
	
			
			for(int t=0; t<(T-1); t++){
				
				for(int i=0; i<3; i++){
					
					sumOfGamma[i] += gammas[m].getElementAt(t, i);
				}
			}
		}
		
			// check sum of gamma
		double[] checkSumOfGamma = new double[3];
		
		for(int i=0; i<3; i++){
			
			for(int j=0; j<3; j++){
				
				checkSumOfGamma[i] += globalCheckSumOfEpsilons[i][j];
			}
		}
		
		for(int i=0; i<3; i++){
		
			// Compares the total gamma per state with the two epsilon-based totals; the
			// closed-form off-diagonal updates keep rows summing to 1 only when these agree.
			System.out.println("1.)Gamma1: " + sumOfGamma[i] + " Gamma2: " + sumOfEpsilons[i] + " Diff: " + Math.abs(sumOfGamma[i] - sumOfEpsilons[i]));
			System.out.println("2.)Gamma1: " + sumOfGamma[i] + " Gamma2: " + checkSumOfGamma[i] + " Diff: " + Math.abs(sumOfGamma[i] - checkSumOfGamma[i]));
		}
	}
}
