/*
 * Turns a fitted three-label Gaussian mixture into starting parameters for a three-state hidden
 * Markov model, with states '-', '=' and '+' at indices 0, 1 and 2. The constructor groups the
 * mixture's state-0 components by label. It renormalizes the weights within each group into one
 * emission mixture per state and keeps each group's summed weight as the start distribution. The
 * transition builders read that start distribution and a scale: a state's off-diagonal mass is
 * scale divided by numberOfDataPoints times that state's start probability, so rows built from the
 * scale sum to one.
 */
package LorleRia;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class InitialHMMBasics {
	/**
	 * Summed original mixture weights of the '-', '=' and '+' groups, in that order; every
	 * transition method divides by or copies these.
	 */
	private double[] startDistribution;

	/**
	 * Three-state container holding one renormalized mixture per label group.
	 */
	private EmissionParameterContainer emissionFunctions;

	/**
	 * Requires labels to have exactly one entry per component of state 0 in mixture, each '-', '='
	 * or '+', with every symbol used at least once; otherwise it throws. The first pass counts
	 * components per label to size the arrays, and the second copies weight, mean and sd in input
	 * order. Example: weights {0.01,0.98,0.01} with labels {-,=,+} give three one-component states
	 * with weight 1.0 and start distribution {0.01,0.98,0.01}.
	 */
	public InitialHMMBasics (EmissionParameterContainer mixture, String[] labels) throws Exception {
		int numberOfNormals = mixture.getNumberOfMixtureComponentsPerState()[0];
		if (labels.length != numberOfNormals)
			throw new Exception ("Number of normals is not equal to the number of given labels. "+numberOfNormals+" != "+labels.length); 

		emissionFunctions = new EmissionParameterContainer (3);
		
		int nrMinusComponents = 0;
		int nrEqualComponents = 0;
		int nrPlusComponents = 0;
		for (int i=0; i<numberOfNormals; ++i) {
			String l = labels[i];
			if (l.equals("-"))
				++nrMinusComponents;
			else if (l.equals("="))
				++nrEqualComponents;
			else if (l.equals("+"))
				++nrPlusComponents;
			else
				throw new Exception ("Symbol '"+l+"' is not a corret symbol (-, =, +)!");
		}
		
		// An empty group would leave a state with no components and a zero weight sum, which the
		// normalization below divides by.
		if ((nrMinusComponents==0) || (nrEqualComponents==0) || (nrPlusComponents==0))
			throw new Exception ("Check your labels! '-' = "+nrMinusComponents+", '=' = "+nrEqualComponents+", '+' = "+nrPlusComponents);
		
		double[] weightMinusComponents = new double [nrMinusComponents];
		double weightMinusSum = 0.0;
		double[] meanMinusComponents = new double [nrMinusComponents];
		double[] sdMinusComponents = new double [nrMinusComponents];

		double[] weightEqualComponents = new double [nrEqualComponents];
		double weightEqualSum = 0.0;
		double[] meanEqualComponents = new double [nrEqualComponents];
		double[] sdEqualComponents = new double [nrEqualComponents];
		
		double[] weightPlusComponents = new double [nrPlusComponents];
		double weightPlusSum = 0.0;
		double[] meanPlusComponents = new double [nrPlusComponents];
		double[] sdPlusComponents = new double [nrPlusComponents];

		// The counters are reset and reused as write positions, ending again at the group sizes
		// that the normalization loops use.
		nrMinusComponents = 0;
		nrEqualComponents = 0;
		nrPlusComponents = 0;
		for (int i=0; i<numberOfNormals; ++i) {
			String l = labels[i];
			if (l.equals("-")) {
				weightMinusComponents[nrMinusComponents] = mixture.getMixtureWeight(0,i);
				weightMinusSum += weightMinusComponents[nrMinusComponents];
				meanMinusComponents[nrMinusComponents] = mixture.getMean(0,i);
				sdMinusComponents[nrMinusComponents] = mixture.getStandardDeviation(0,i);
				++nrMinusComponents;
			}
			else if (l.equals("=")) {
				weightEqualComponents[nrEqualComponents] = mixture.getMixtureWeight(0,i);
				weightEqualSum += weightEqualComponents[nrEqualComponents];
				meanEqualComponents[nrEqualComponents] = mixture.getMean(0,i);
				sdEqualComponents[nrEqualComponents] = mixture.getStandardDeviation(0,i);
				++nrEqualComponents;
			}
			else {
				// Labels were validated in the first pass, so anything that is not '-' or '=' here
				// is '+'.
				weightPlusComponents[nrPlusComponents] = mixture.getMixtureWeight(0,i);
				weightPlusSum += weightPlusComponents[nrPlusComponents];
				meanPlusComponents[nrPlusComponents] = mixture.getMean(0,i);
				sdPlusComponents[nrPlusComponents] = mixture.getStandardDeviation(0,i);
				++nrPlusComponents;
			}
		}

		// Scales each group's weights to sum to one; for example, raw {0.02,0.06} with sum 0.08
		// become {0.25,0.75}.
		for (int i=0; i<nrMinusComponents; ++i)
			weightMinusComponents[i] /= weightMinusSum;
		emissionFunctions.setEmissionFunction(0, nrMinusComponents, meanMinusComponents, sdMinusComponents, weightMinusComponents);
		
		for (int i=0; i<nrEqualComponents; ++i)
			weightEqualComponents[i] /= weightEqualSum;
		emissionFunctions.setEmissionFunction(1, nrEqualComponents, meanEqualComponents, sdEqualComponents, weightEqualComponents);
		
		for (int i=0; i<nrPlusComponents; ++i)
			weightPlusComponents[i] /= weightPlusSum;
		emissionFunctions.setEmissionFunction(2, nrPlusComponents, meanPlusComponents, sdPlusComponents, weightPlusComponents);
		
		// The unnormalized group sums become the start probabilities, so they sum to one only if
		// the mixture's weights did.
		startDistribution = new double[] {weightMinusSum, weightEqualSum, weightPlusSum};
	}

	public EmissionParameterContainer getEmissionFunctions () {
		return emissionFunctions.clone();
	}
	
	/**
	 * Returns a copy of the array, so changes made by the caller do not reach the transition
	 * methods.
	 */
	public double[] getStartDistribution () {
		return startDistribution.clone();
	}

	/**
	 * Builds one 3x3 first-order matrix. Each state keeps 1 - scale/d and splits scale/d evenly
	 * over the two other states, where d is numberOfDataPoints times that state's start
	 * probability. Example: 1000 points, start {0.1,0.8,0.1} and scale 10 give row 0 =
	 * {0.9,0.05,0.05} and row 1 = {0.00625,0.9875,0.00625}. The result is wrapped as a single
	 * transition class.
	 */
	public double[][][] getTransitionClasses (int numberOfDataPoints, double scale) throws Exception {
		// scale may not exceed the smallest d, which keeps every diagonal at zero or above; in the
		// example above the limit is 1000*0.1 = 100.
		double maxScale = numberOfDataPoints*Math.min(startDistribution[0], Math.min(startDistribution[1], startDistribution[2]));
		if (scale>maxScale)
			throw new Exception ("Scale to large!"+scale+" > "+maxScale);

		double[][] matrix = new double [3][3];
		
		double dummy = numberOfDataPoints*startDistribution[0];
		matrix[0][0] = 1.0-scale/dummy;
		matrix[0][1] = scale/(2.0*dummy);
		matrix[0][2] = scale/(2.0*dummy);

		dummy = numberOfDataPoints*startDistribution[1];
		matrix[1][0] = scale/(2.0*dummy);
		matrix[1][1] = 1.0-scale/dummy;
		matrix[1][2] = scale/(2.0*dummy);

		dummy = numberOfDataPoints*startDistribution[2];
		matrix[2][0] = scale/(2.0*dummy);
		matrix[2][1] = scale/(2.0*dummy);
		matrix[2][2] = 1.0-scale/dummy;
		
		return new double [][][] {matrix};
	}

	/**
	 * All three rows are the start distribution array itself, so the next state is drawn from the
	 * start probabilities whatever the current state is. A write into any row changes all three
	 * rows and the field.
	 */
	public double[][][] getTransitionClassForMixture () {
		double[][] matrix = new double [3][3];
		matrix[0] = startDistribution;
		matrix[1] = startDistribution;
		matrix[2] = startDistribution;
		return new double [][][] {matrix};
	}
	
	/**
	 * Builds 12 rows of three: rows 0-2 are the first-order matrix, then one block of three rows
	 * per state (3-5 for state 0, 6-8 for state 1, 9-11 for state 2). Positions 0, 1 and 2 inside
	 * a block are tied to scalePreUnder, scalePreEqual and scalePreOver. The position equal to the
	 * block's own state keeps the first-order row. The other positions multiply the
	 * self-transition by their factor and split the removed mass evenly over the two other states,
	 * so each row still sums to one.
	 */
	public double[][][] getTransitionClassForSecondOrderHMM (int numberOfDataPoints, double scale, 
																													double scalePreUnder, double scalePreEqual, 
																													double scalePreOver) throws Exception {
		double maxScale = numberOfDataPoints*Math.min(startDistribution[0], Math.min(startDistribution[1], startDistribution[2]));
		if (scale>maxScale)
			throw new Exception ("Scale to large!"+scale+" > "+maxScale);

		double[][] matrix = new double [12][3];
		
		// default first-order transitions
		double dummy = numberOfDataPoints*startDistribution[0];
		matrix[0][0] = 1.0-scale/dummy;
		matrix[0][1] = scale/(2.0*dummy);
		matrix[0][2] = scale/(2.0*dummy);

		dummy = numberOfDataPoints*startDistribution[1];
		matrix[1][0] = scale/(2.0*dummy);
		matrix[1][1] = 1.0-scale/dummy;
		matrix[1][2] = scale/(2.0*dummy);

		dummy = numberOfDataPoints*startDistribution[2];
		matrix[2][0] = scale/(2.0*dummy);
		matrix[2][1] = scale/(2.0*dummy);
		matrix[2][2] = 1.0-scale/dummy;
		
		// transitions from underexpressed state
		dummy = numberOfDataPoints*startDistribution[0];
		matrix[3][0] = 1.0-scale/dummy;
		matrix[3][1] = scale/(2.0*dummy);
		matrix[3][2] = scale/(2.0*dummy);
		
		// Example: with diagonal 0.9 and scalePreEqual 0.5 the self-transition becomes 0.45; the
		// difference of 0.45 is halved onto the other two states, 0.05+0.225 = 0.275 each, for a
		// row sum of 1.
		matrix[4][0] = scalePreEqual*(1.0-scale/dummy);
		double difference = matrix[3][0]-matrix[4][0];
		matrix[4][1] = scale/(2.0*dummy)+difference/2.0;
		matrix[4][2] = scale/(2.0*dummy)+difference/2.0;

		matrix[5][0] = scalePreOver*(1.0-scale/dummy);
		difference = matrix[3][0]-matrix[5][0];
		matrix[5][1] = scale/(2.0*dummy)+difference/2.0;
		matrix[5][2] = scale/(2.0*dummy)+difference/2.0;
		
		// transitions from equal state
		dummy = numberOfDataPoints*startDistribution[1];
		// Row 7 is filled before rows 6 and 8 because their difference is taken from it.
		matrix[7][0] = scale/(2.0*dummy);
		matrix[7][1] = 1.0-scale/dummy;
		matrix[7][2] = scale/(2.0*dummy);

		matrix[6][1] = scalePreUnder*(1.0-scale/dummy);
		difference = matrix[7][1]-matrix[6][1];
		matrix[6][0] = scale/(2.0*dummy)+difference/2.0;
		matrix[6][2] = scale/(2.0*dummy)+difference/2.0;
		
		matrix[8][1] = scalePreOver*(1.0-scale/dummy);
		difference = matrix[7][1]-matrix[8][1];
		matrix[8][0] = scale/(2.0*dummy)+difference/2.0;
		matrix[8][2] = scale/(2.0*dummy)+difference/2.0;

		// transitions from overexpressed state
		dummy = numberOfDataPoints*startDistribution[2];
		// Row 11 goes first for the same reason; in this block position 2 is the unscaled one.
		matrix[11][0] = scale/(2.0*dummy);
		matrix[11][1] = scale/(2.0*dummy);
		matrix[11][2] = 1.0-scale/dummy;
		
		matrix[9][2] = scalePreUnder*(1.0-scale/dummy);
		difference = matrix[11][2]-matrix[9][2];
		matrix[9][0] = scale/(2.0*dummy)+difference/2.0;
		matrix[9][1] = scale/(2.0*dummy)+difference/2.0;

		matrix[10][2] = scalePreEqual*(1.0-scale/dummy);
		difference = matrix[11][2]-matrix[10][2];
		matrix[10][0] = scale/(2.0*dummy)+difference/2.0;
		matrix[10][1] = scale/(2.0*dummy)+difference/2.0;
		
		return new double [][][] {matrix};
	}
	
	/**
	 * Allocates 3 + 9 + ... + 3^order rows (3, 12 and 39 for order 1, 2 and 3). It fills rows 0-2
	 * with the first-order matrix and fills each further level only with references to those rows;
	 * unlike the second-order method, no row is rescaled.
	 */
	public double[][][] getTransitionClassForHigherOrderHMMs (int numberOfDataPoints, double scale, int orderOfHiddenMarkovChain) throws Exception {
		double maxScale = numberOfDataPoints*Math.min(startDistribution[0], Math.min(startDistribution[1], startDistribution[2]));
		if (scale>maxScale)
			throw new Exception ("Scale to large!"+scale+" > "+maxScale);

		int rows = 0;
		for (int i=1; i<=orderOfHiddenMarkovChain; ++i)
			rows += Math.pow(3.0, i);
		double[][] matrix = new double [rows][3];
		
		// default first-order transitions
		double dummy = numberOfDataPoints*startDistribution[0];
		matrix[0][0] = 1.0-scale/dummy;
		matrix[0][1] = scale/(2.0*dummy);
		matrix[0][2] = scale/(2.0*dummy);

		dummy = numberOfDataPoints*startDistribution[1];
		matrix[1][0] = scale/(2.0*dummy);
		matrix[1][1] = 1.0-scale/dummy;
		matrix[1][2] = scale/(2.0*dummy);

		dummy = numberOfDataPoints*startDistribution[2];
		matrix[2][0] = scale/(2.0*dummy);
		matrix[2][1] = scale/(2.0*dummy);
		matrix[2][2] = 1.0-scale/dummy;
		
		// default transitions for higher orders, i.e. ancient hidden states
		int rowOffset = 3;
		int equalOffset, overOffset, numberOfContexts = rowOffset;
		// Level l spans 3^l rows after rowOffset, split into three equal parts that point at rows
		// 0, 1 and 2. For l=2 these are rows 3-5, 6-8 and 9-11; for l=3 they are rows 12-20, 21-29
		// and 30-38.
		for (int l=2; l<=orderOfHiddenMarkovChain; ++l) {
			equalOffset = (int)(rowOffset+Math.pow(3.0, l-1));
			overOffset = (int)(rowOffset+2*Math.pow(3.0, l-1));
			numberOfContexts = rowOffset + (int)Math.pow(3.0, l);
			
			for (int i=rowOffset; i<equalOffset; ++i)
				matrix[i] = matrix[0];
			for (int i=equalOffset; i<overOffset; ++i)
				matrix[i] = matrix[1];
			for (int i=overOffset; i<numberOfContexts; ++i)
				matrix[i] = matrix[2];
			
			rowOffset = numberOfContexts;
		}
		
		return new double [][][] {matrix};
	}

}
