/*
 * Trains three-state higher-order hidden Markov models with autoregressive Gaussian emissions on
 * one MeDIP data set, once for each autoregressive order from 0 to 5, and records each training
 * time in seconds. The emission priors come from the data: the loader's emission basics supply
 * means, standard deviations and scale values. The public RENTANIX turns these into arrays that
 * the private RENTANIX overload passes to each AutoregressiveGaussianEmission. Trained models are
 * written as XML, and main writes the times as tab-separated lines.
 */
package RENTANIX;

import EllaLin.ModelTrainer;

import TelvoVia.AutoregressiveGaussianEmission;

import LannoVo.DataLoader;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class AR_HMM_Trainer_RootMethylome {

	/**
	 * Runs one load-derive-train-save cycle. The output name combines both orders and the data set
	 * name, so each order gets its own file, and a repeated run truncates that file.
	 */
	public static void RENTANIX(int modelOrder, int arOrder, double[] initialStateDist, String dataSet, String study) throws Exception {
		String dataPath = "/home/labgroup/analyst/CaseStudies/RENTANIX_MeDIP/DataSets/";
		String modelPath = "/home/labgroup/analyst/CaseStudies/RENTANIX_MeDIP/CaseStudies/ARHMMs/" + study + "/";
		String dataFile = dataPath + dataSet;

		DataLoader loader = new DataLoader(dataFile, true);

		// The start probabilities of states U (index 0) and M (index 2) go to the loader; from
		// main these are 0.8 and 0.1.
		double propState_U = initialStateDist[0];
		double propState_M = initialStateDist[2];

		// Only the [k][0][s] entries are read below, for state s = 0, 1, 2. k = 0 supplies scale
		// values, k = 1 means and k = 2 standard deviations.
		double[][][] emissionBasics = loader.getMeDIPHMMEmissionBasics(propState_U, propState_M);

		double stateDurScaleFac = 0.05; 

		// Every profile slot gets the same value from index 0, and slot 0 is read afterwards.
		// getNumberOfProfiles must be at least 1, or means[0] throws
		// ArrayIndexOutOfBoundsException on a zero-length array.
		double[] meansState_U = new double[loader.getNumberOfProfiles()];
		double[] meansState_I = new double[loader.getNumberOfProfiles()];
		double[] meansState_M = new double[loader.getNumberOfProfiles()];
		double[] sdsState_U = new double[loader.getNumberOfProfiles()];
		double[] sdsState_I = new double[loader.getNumberOfProfiles()];
		double[] sdsState_M = new double[loader.getNumberOfProfiles()];
		for(int i = 0; i < loader.getNumberOfProfiles(); i++){
			meansState_U[i] = emissionBasics[1][0][0];
			meansState_I[i] = emissionBasics[1][0][1];
			meansState_M[i] = emissionBasics[1][0][2];
			sdsState_U[i] = emissionBasics[2][0][0];
			sdsState_I[i] = emissionBasics[2][0][1];
			sdsState_M[i] = emissionBasics[2][0][2];
		}

		double[] means = new double[3];
		means[0] = meansState_U[0];
		means[1] = meansState_I[0];
		means[2] = meansState_M[0];
		
		double[] sds = new double[3];
		sds[0] = sdsState_U[0];
		sds[1] = sdsState_I[0];
		sds[2] = sdsState_M[0];
		
		
		double[] scaleMeans = new double[3];
		// The loader's scale values are divided by 10 before use, so 500 becomes 50.
		scaleMeans[0] = emissionBasics[0][0][0]/10;
		scaleMeans[1] = emissionBasics[0][0][1]/10;
		scaleMeans[2] = emissionBasics[0][0][2]/10;
		
		// shapeSds refers to the same array object as scaleMeans, so a write through either name
		// changes both.
		double[] shapeSds = scaleMeans;
		
		// scaleSds grows with the data size: each is the variance times the probe count divided by
		// 100. For example, sd 0.5 with 10000 probes gives 0.25 * 10000 / 100 = 25.
		double scaleFactor = loader.getTotalNumberOfProbes();
		double[] scaleSds = new double[3];
		double scaleSds_U = Math.pow(sdsState_U[0], 2)*scaleFactor/100;
		double scaleSds_I = Math.pow(sdsState_I[0], 2)*scaleFactor/100;
		double scaleSds_M = Math.pow(sdsState_M[0], 2)*scaleFactor/100;
		scaleSds[0] = scaleSds_U;
		scaleSds[1] = scaleSds_I;
		scaleSds[2] = scaleSds_M;

		double ess = 9;

		Sample_2 data = loader.getSample();

		System.out.println("AR(" + arOrder + ")-HMM(" + modelOrder + ")");
		AbstractHMM hmm;

		hmm = RENTANIX(modelOrder, arOrder, initialStateDist, stateDurScaleFac, ess, means, sds, scaleMeans, shapeSds, scaleSds);

		System.out.println(hmm.toString());

		hmm.train(data);

		writeStringToFile(modelPath + "AR(" + arOrder + ")-HMM(" + modelOrder + ")_" + dataSet,
				hmm.toXML().toString());
		System.out.println(hmm.toString());

	}

	public static void main(String[] args) throws Exception {
		int modelOrder = Integer.parseInt(args[0]);
		double[] initialStateDist = { 0.8, 0.1, 0.1 };
		String dataSet = args[1];
		String study = "CaseStudy1";


		StringBuffer trainingTimes = new StringBuffer(1000);

		// Each order is timed in wall-clock milliseconds; integer division by 1000 truncates, so
		// 2500 ms is logged as 2.
		for (int arOrder = 0; arOrder <= 5; arOrder++) {
			System.out.println(
					"-------------------- AR(" + arOrder + ")-HMM(" + modelOrder + ")" + "-------------------- ");
			long zstVorher = System.currentTimeMillis();
			RENTANIX(modelOrder, arOrder, initialStateDist, dataSet, study);
			long zstNachher = System.currentTimeMillis();

			trainingTimes.append("AR(" + arOrder + ")-HMM(" + modelOrder + ")" + "\t" + (zstNachher - zstVorher) / 1000
					+ "\n");
		}

		// This must match the modelPath built inside RENTANIX for the times file to sit beside the
		// models.
		String modelPath = "/home/labgroup/analyst/CaseStudies/RENTANIX_MeDIP/CaseStudies/ARHMMs/" + study + "/";
		writeStringToFile(
				modelPath + "AR-HMM(" + modelOrder + ")_TrainingTimesInSec_"
						+ dataSet,
				trainingTimes.toString());
	}
	
	/**
	 * Same start and transition layout as the private RENTANIX overload, but with
	 * PluginGaussianEmission states, '-', '=' and '+' labels, and the transition matrix taken from
	 * ModelTrainer.
	 */
	private static AbstractHMM HMM(int order, double[] initialStateDist, double stateDurScaleFac, double ess,
			double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds)
			throws Exception {
		int states = 3;
		String[] stateLabels = new String[] { "'-'", "'='", "'+'" };
		int[] children = new int[states];
		for (int i = 0; i < states; i++) {
			children[i] = i;
		}
		AbstractList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];
		double proportionESS = ess / states;
		Arrays.fill(hyperparameters, proportionESS);
		list.add(new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters));

		double[][] initialTransitionMatrix = ModelTrainer
				.getInitialTransitionMatrix(initialStateDist, stateDurScaleFac) ;

		int[] is = {0, 1, 2};
		int[] nextStates = is;
		for(int o = 1; o <= order; o++){
			proportionESS = ess / states;
			double[] hyperparametersTrans = new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS );
			addTransitions(nextStates, proportionESS , o, initialTransitionMatrix, hyperparametersTrans,  list);
		}

		Emission[] emission = new Emission[states];
		 for(int e = 0; e < emission.length; e++){
				emission[e] = new PluginGaussianEmission(means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
			}

		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for(int e = 0; e < states; e++){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}

		int starts = 1;
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition( 0.001 );
		HMMTrainingParameterSet p = new BaumWelchParameterSet( starts, tc );

		AbstractHMM hmm = new HigherOrderHMM(p, name, emIdx, strand, emission, 
				list.toArray( new BasicTransitionElement[0] ));

		return hmm;
	}

	private static AbstractHMM RENTANIX(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double ess,
			double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds)
			throws Exception {
		int states = 3;
		String[] stateLabels = new String[] { "'U'", "'I'", "'M'" };
		int[] children = new int[states];
		for (int i = 0; i < states; i++) {
			children[i] = i;
		}
		AbstractList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];
		double proportionESS = ess / states;
		Arrays.fill(hyperparameters, proportionESS);
		// The null-context element carries the start distribution. With ess 9, each hyperparameter
		// is 3.
		list.add(new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters));

		double[][] initialTransitionMatrix = getInitialTransitionMatrix(initialStateDist, stateDurScaleFac) ;

		int[] is = {0, 1, 2};
		int[] nextStates = is;
		// Each pass adds the elements for contexts of exactly length o; order 2 gives 3 plus 9
		// transition elements after the start element.
		for(int o = 1; o <= order; o++){
			proportionESS = ess / states;
			double[] hyperparametersTrans = new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS );
			addTransitions(nextStates, proportionESS , o, initialTransitionMatrix, hyperparametersTrans,  list);
		}

		Emission[] emission = new Emission[states];
		 for(int e = 0; e < emission.length; e++){
				// arOrder is shared by every state; means[e] is passed in two argument positions.
				emission[e] = new AutoregressiveGaussianEmission(means[e], sds[e], arOrder, 
						        scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
			}

		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for(int e = 0; e < states; e++){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}

		int starts = 1;
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition( 0.001 );
		HMMTrainingParameterSet p = new BaumWelchParameterSet( starts, tc );

		AbstractHMM hmm = new HigherOrderHMM(p, name, emIdx, strand, emission, 
				list.toArray( new BasicTransitionElement[0] ));

		return hmm;
	}

	/**
	 * Chooses the matrix row by the last context entry, context[o-1], and creates
	 * BasicTransitionElement instead of the plugin variant. For o = 1 both choices pick the same
	 * row as addTransitions.
	 */
	private static void addTransitionsOLD(int[] states, double ess,
			int o, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list){
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		Arrays.fill(context, states.length);
		it.setBounds(context);
		do{
			for( int i = 0; i < context.length; i++ ) {
				context[i] = it.discreteValAt(i);
			}
			list.add(new BasicTransitionElement(context, states, 
					initialTransitionMatrix[context[o-1]], hyperParameters));
		}while(it.next());
	}

	/**
	 * Walks every context of length o, each position bounded by states.length, and appends one
	 * plugin transition element per context, using the matrix row of context[0]. The do-while adds
	 * the first context before next() advances.
	 */
	private static void addTransitions(int[] states, double ess,
			int o, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list){
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		// Filling with states.length lets context act as the bounds array; its entries are then
		// overwritten with real states.
		Arrays.fill(context, states.length);
		it.setBounds(context);
		do{
			for( int i = 0; i < context.length; i++ ) {
				context[i] = it.discreteValAt(i);
			}
			list.add(new BasicPluginTransitionElement(context, states,
					initialTransitionMatrix[context[0]], hyperParameters));
		}while(it.next());
	}

	/**
	 * On an open failure it prints the file name and rethrows the original exception. FileWriter
	 * truncates an existing file.
	 */
	private static void writeStringToFile(String file, String data) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
  
		writer.write(data);
		writer.close();
	}

	/**
	 * Appends to an existing file when append is true; otherwise it behaves like
	 * writeStringToFile.
	 */
	private static void writeStringToFileExtended(String file, String data, boolean append) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
  
		writer.write(data);
		writer.close();
	}

	// Self-transitions keep 1 - f/p_i, the remaining mass is split evenly among the other states.
	protected static double[][] getInitialTransitionMatrix(double[] startDistribution, double stateDurationScalingFactor) {

		// Each row sums to 1, since the (N-1) off-diagonal entries return the f/p_i taken from the
		// diagonal. A start probability at or below f makes the diagonal 0 or negative, and 0
		// divides by zero.
		int N = startDistribution.length;
		double[][] res = new double[N][N];
		
		for( int i = 0; i < N; i++ ) {
			for( int j = 0; j < N; j++ ) {
				if( i == j )
					res[i][j] = (1. - stateDurationScalingFactor / startDistribution[i]);
				else
					res[i][j] = (stateDurationScalingFactor ) / (((double) (N-1)) * startDistribution[i]);
			}
		}
		return res;
	}

}
