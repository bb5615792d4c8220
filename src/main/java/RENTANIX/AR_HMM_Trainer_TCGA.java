package RENTANIX;

import RENTARA.DataLoader;
import EllaLin.ModelTrainer;

import TelvoVia.AutoregressiveGaussianEmission;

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
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class AR_HMM_Trainer_TCGA {

	public static void main(String[] args) throws Exception {
		int modelOrder = Integer.parseInt(args[0]);
		double[] initialStateDist = {0.1, 0.8, 0.1}; //Initial state distribution -> {P[-], P[=], P[+]}				
		double[] priorFactor = {1.0, 1.0, 1.0};
		String dataSet = args[1]; //Name of the data set file
		String study = "CaseStudy1" ; //The study Name
		StringBuffer trainingTimes = new StringBuffer(1000);
		for(int arOrder = 0; arOrder <=5; arOrder++){
			System.out.println("-------------------- AR("+ arOrder +")-HMM("+ modelOrder + ")" +"-------------------- ");
			long zstVorher = System.currentTimeMillis();
			RENTANIX(modelOrder, arOrder, initialStateDist, priorFactor, dataSet, study);
			long zstNachher = System.currentTimeMillis();
			trainingTimes.append("AR("+ arOrder +")-HMM("+ modelOrder + ")" +"\t" + ((zstNachher-zstVorher)/1000) + "\n");
		}		
		String modelPath = "/home/cellnet/exampleuser/CaseStudies/RENTANIX/TCGA/BRCA/CaseStudies/ARHMMs/" + study + "/"  ;
		writeStringToFile(modelPath + "AR-HMM(" + modelOrder + ")_" + "TrainingTimesInSec_" + dataSet, trainingTimes.toString());
	}
	
	public static void RENTANIX(int modelOrder, int arOrder, double[] initialStateDist, double[] priorFactor, String dataSet, String study) throws Exception{
		String dataPath = "/home/cellnet/exampleuser/CaseStudies/RENTANIX/TCGA/BRCA/FinalDataSets/";
		String modelPath = "/home/cellnet/exampleuser/CaseStudies/RENTANIX/TCGA/BRCA/CaseStudies/ARHMMs/" + study + "/"  ;
		String dataFile = dataPath + dataSet; 
		DataLoader loader = new DataLoader(dataFile, false);
		double[][] res = loader.getMeansAndSds(initialStateDist[0], initialStateDist[2]);
		// Print means and sds of loaded data:
		for(int i =0; i<3; i++){
			for(int j = 0; j<3; j++){
				System.out.print(res[i][j] + "\t");
			}
			System.out.println("\n");
		}
		double stateDurScaleFac = 0.05; // Describes the initial probability to change state between time step t and t+1
		double ess = 9; //Weight with which the pseudo counts from the prior belief about transition probabilities should be incorporated in the model training
		double[] means = new double[] {-2.0,0.0,2.0}; //initial means of the gaussian distributions
		double[] sds = new double[] {0.3,0.5,0.3};	//initial standard deviations of the gaussian distributions
			// Scale hyperparameters of the mean distributions
		double[] scaleMeans = new double[] {15000.0,1000.0,15000.0};
			// Shape hyperparameters of the standard deviations
		double[] shapeSds = new double[] {10.0, 10.0, 10.0};
			// Scale hyperparameters of the standard deviations
		double[] scaleSds = new double[] {0.0001, 0.0001, 0.0001};
		Sample_2 data = loader.getSample(); 
		// Train model, write XML to file and print model to stdout
		System.out.println("AR("+ arOrder +")-HMM("+ modelOrder + ")");
		AbstractHMM hmm = RENTANIX(modelOrder, arOrder, initialStateDist, stateDurScaleFac, ess, means, sds, scaleMeans, shapeSds, scaleSds);
		hmm.train(data);
		writeStringToFile(modelPath + "AR("+ arOrder +")-HMM(" + modelOrder + ")_" + dataSet, hmm.toXML().toString());
		System.out.println(hmm.toString());
	}
	
	/**
	 * This function creates and returns a higher order HMM with the three states '-', '=' and '+'.
	 * @param order - The order of the transitions; for order = 0 only the initial state distribution is used.
	 */
	@SuppressWarnings("deprecation")
	private static AbstractHMM HMM(int order, double[] initialStateDist, double stateDurScaleFac, double ess, double[] means, double[] sds,
			                       double[] scaleMeans, double[] shapeSds, double[] scaleSds ) throws Exception{
		
		//Data set specific Settings		
		int states = 3;
		String[] stateLabels = new String[] {"'-'", "'='", "'+'"};
		
		// Initial distribution of state assignment at t=0
		int[] children = new int[states];
		for (int i=0;i<states;i++){
			children[i]=i;  
		}
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];  
		double proportionESS = ess/states;
		Arrays.fill(hyperparameters, proportionESS);			
		list.add( new BasicPluginTransitionElement( null, children, initialStateDist, hyperparameters ) );
		
		// Initial transition probabilties
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist ,stateDurScaleFac);
		int[] nextStates = new int[]{0,1,2}; 
		
		// Add Transitions to list for specified order corresponding to the model specific topology
		for (int o=1;o<=order;o++){
			proportionESS = ess/states;
			hyperparameters = new double[states];  
			Arrays.fill(hyperparameters, proportionESS);
			addTransitions(nextStates,proportionESS,o,initialTransitionMatrix,hyperparameters,list);
		}
	
		//Specify the emission distribution for each state
		Emission[] emission = new Emission[states];
		for (int e=0;e<emission.length;e++){
			emission[e] = new PluginGaussianEmission(means[e], sds[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}

		// Arrange all in a higher order HMM
		//the name of the states for better readability
		String[] name = new String[states];
		//the index of the emission belonging to a state
		int[] emIdx = new int[states];
		//the strand of the emission belonging to a state
		boolean[] strand = new boolean[states];
		for (int e=0;e<states;e++){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}		
			// termination criterion for the BW
		int starts = 1;	//the number of starts (the maximum is taken)
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);   
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);

		return new HigherOrderHMM(p, name, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]));
	}
		
	/**
	 * This function creates and returns a higher order AR-HMM with the three states '-', '=' and '+'.
	 * @param order - The order of the transitions; for order = 0 only the initial state distribution is used.
	 */
	@SuppressWarnings("deprecation")
	private static AbstractHMM RENTANIX(int order, int arOrder, double[] initialStateDist, double stateDurScaleFac, double ess, double[] means, double[] sds,
			                  	     double[] scaleMeans, double[] shapeSds, double[] scaleSds ) throws Exception{
		
		//Data set specific Settings		
		int states = 3;
		String[] stateLabels = new String[] {"'-'", "'='", "'+'"};
		
		// Initial distribution of state assignment at t=0
		int[] children = new int[states];
		for (int i=0;i<states;i++){
			children[i]=i;  
		}
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];  
		double proportionESS = ess/states;
		Arrays.fill(hyperparameters, proportionESS);			
		list.add( new BasicPluginTransitionElement( null, children, initialStateDist, hyperparameters ) );
		
		// Initial transition probabilties
		double[][] initialTransitionMatrix = ModelTrainer.getInitialTransitionMatrix(initialStateDist ,stateDurScaleFac);
		int[] nextStates = new int[]{0,1,2}; 
		
		// Add Transitions to list for specified order corresponding to the model specific topology
		for (int o=1;o<=order;o++){
			proportionESS = ess/states;
			hyperparameters = new double[states];  
			Arrays.fill(hyperparameters, proportionESS);
			addTransitions(nextStates,proportionESS,o,initialTransitionMatrix,hyperparameters,list);
		}
	
		//Specify the emission distribution for each state
		Emission[] emission = new Emission[states];
		for (int e=0;e<emission.length;e++){
			emission[e] = new AutoregressiveGaussianEmission(means[e], sds[e], arOrder, scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}
	
		// Arrange all in a higher order HMM
		//the name of the states for better readability
		String[] name = new String[states];
		//the index of the emission belonging to a state
		int[] emIdx = new int[states];
		//the strand of the emission belonging to a state
		boolean[] strand = new boolean[states];
		for (int e=0;e<states;e++){
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}		
			// termination criterion for the BW
		int starts = 1;	//the number of starts (the maximum is taken)
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);   
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);

		return new HigherOrderHMM(p, name, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]));
	}
	
	/**
	 * Add Transitions to list for specified order corresponding to this models specific topology
	 * @param states - the states that can be reached
	 * @param ess - the equivalent sample size per state
	 * @param o - the order of the transitions to add
	 * @param initialTransitionMatrix - initial transition probabilities, indexed by the last context state
	 * @param hyperParameters - the hyperparameters of the transitions
	 * @param list - the list the transition elements are added to
	 */
	private static void addTransitions(int[] states, double ess, int o, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list){		
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator( o );
		Arrays.fill( context, states.length );
		it.setBounds(context);
		for(;;){
			for(int i =0; i<context.length;i++){
				context[i] = it.discreteValAt(i);
			}	
			list.add(new BasicTransitionElement(context, states, initialTransitionMatrix[context[o-1]], hyperParameters));	
			if(!it.next()){		
				break;
			}
		}
	}
	
	private static void writeStringToFile(String file, String data) throws IOException{		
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
	
	private static void writeStringToFileExtended(String file, String data, boolean append) throws IOException{		
		FileWriter writer = null;
		try {	
			writer = new FileWriter(file, append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
		}
		writer.write(data);
		writer.close();
	}
}
