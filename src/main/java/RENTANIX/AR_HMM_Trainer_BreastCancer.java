/*
 * Runs the same training series as the generic AR-HMM trainer, but on an interleaved data set that
 * the loader reads with its flag set to false. For autoregressive orders 0 through 5, main times
 * one call of the public RENTANIX each. That call loads the sample, builds a three-state
 * higher-order model with autoregressive Gaussian emissions, trains it with Baum-Welch and writes
 * the result as XML. In the autoregressive builder, the initial transition rows come from this
 * class's own getInitialTransitionMatrix, and addTransitions appends one plugin element per
 * context. All run times go into one file that is written after the loop.
 */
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

/**
 * HMM trainer (Breast Cancer dataset) of AR-HMMs
 */
public class AR_HMM_Trainer_BreastCancer {

	
	/**
	 * args[0] must parse as an int model order and args[1] names the data set file; a missing
	 * argument throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		
		int modelOrder = Integer.parseInt(args[0]);
		double[] initialStateDist	= {0.1,0.8,0.1};
		double[] priorFactor		= {1.0f,1.0f,1.0f};
		
		String dataSet				= args[1];
		
		// The study name selects the output subdirectory for both the model files and the times
		// file.
		String study				= "CaseStudy2";
		StringBuffer trainingTimes	= new StringBuffer(1000);
		
		for(int arOrder=0;arOrder<=5;arOrder++) {
			
			System.out.println(new StringBuilder("-------------------- AR(").append(arOrder)
					.append(")-HMM(").append(modelOrder).append(")").append("-------------------- ").toString());
			
			// Wall-clock time is measured around the whole call, so it includes loading, printing,
			// training and writing the model file.
			long zstVorher = System.currentTimeMillis();
			RENTANIX(modelOrder,arOrder,initialStateDist,priorFactor,dataSet,study);
			long zstNachher = System.currentTimeMillis();
			
			// Elapsed milliseconds are truncated to whole seconds by integer division, for example
			// 1500 ms gives 1.
			trainingTimes.append(new StringBuilder("AR(").append(arOrder).append(")-HMM(").append(modelOrder) 
					.append(")").append("\t").append((zstNachher - zstVorher)/1000).append("\n").toString());
		}//end for
		
		String modelPath;
		modelPath = new StringBuilder("/home/exampleuser/CaseStudies/RENTANIX_BreastCancer/CaseStudies/ARHMMs/")
				.append(study).append("/").toString();
		
		// The times file is written only after all six orders have finished, and it replaces any
		// earlier file with the same order and data set.
		writeStringToFile(new StringBuilder(modelPath).append("AR-HMM(").append(modelOrder) 
				.append(")_TrainingTimesInSec_").append(dataSet).toString(), trainingTimes.toString());
		
	}//end main
	
	
	
	/**
	 * ModelOrder  - Order of the to be trained AR-HMM
	 * arOrder - Order of the autoregressive emissions
	 * initialStateDist - Initial distribution of the states of the AR-HMM
	 * priorFactor - not used
	 * dataSet - Name of the data set to be used for trainings
	 * study - Case study of the trainings to be executed
	 */
	public static void RENTANIX(int modelOrder,int arOrder,double[] initialStateDist,
										double[] priorFactor,String dataSet,String study) throws Exception {
		
		String dataPath,modelPath,dataFile;
		DataLoader loader;
		int i,j;
		
		
		//----------------------------------------------------------------
		//Read in sequence dataSet
		//---------------------------------------------------------------
		
		dataPath	= "/home/exampleuser/CaseStudies/RENTANIX_BreastCancer/DataSets/InterleavedDataSets/";
		modelPath	= new StringBuilder("/home/exampleuser/CaseStudies/RENTANIX_BreastCancer/CaseStudies/ARHMMs/")
						.append(study).append("/").toString();
		// The data set name is joined to the interleaved data directory unchanged and later reused
		// in the model file name.
		dataFile	= new StringBuilder(dataPath).append(dataSet).toString();
		
		// Passed to the loader as its second argument; the generic trainer passes true here.
		boolean real = false;
		
		//--- Read in sample
		loader = new DataLoader(dataFile, real);
		
		// Statistics are computed from the first and third start probabilities and printed as a
		// 3x3 tab-separated table, so the result needs at least three rows of three values.
		double res[][] = loader.getMeansAndSds(initialStateDist[0], initialStateDist[2]);
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 3; j++)
				System.out.print(
						new StringBuilder(String.valueOf(res[i][j])).append("\t").toString());
			System.out.println("\n");
		}
		
		double stateDurScaleFac = 0.05;
		
		// The builder divides this by the three states, so each transition hyperparameter is 9/3 =
		// 3.
		double ess = 9;
		
		// Per-state values in the label order '-', '=', '+'; the builder reads index e for state
		// e, so every array needs three entries.
		double means[] = {-2f,0f,2f};
		double sds[] = {0.3,0.5,0.3};
		
		double scaleMeans[] = {15000f,1000f,15000f};
		double shapeSds[] = {10f,10f,10f};

		double scaleSds[] = {0.0001,0.0001,0.0001};
		
		
		Sample_2 sample = loader.getSample();

		System.out.println(new StringBuilder("AR(").append(arOrder).append(")-HMM(")
								.append(modelOrder).append(")").toString());
		
		// The private overload builds an untrained model from these fixed parameters, so every
		// autoregressive order starts from the same values.
		AbstractHMM hmm 	= RENTANIX(modelOrder,arOrder,initialStateDist,stateDurScaleFac,
									ess,means,sds,scaleMeans,shapeSds,scaleSds);
		
		System.out.println(hmm.toString());
		
		// Baum-Welch updates the model in place, and the printouts before and after show the
		// starting and trained parameters.
		hmm.train(sample);
		
		// One file per autoregressive order, named from both orders and the data set; a rerun
		// overwrites it.
		writeStringToFile( 	new StringBuilder(modelPath)
								.append("AR(").append(arOrder).append(")-HMM(").append(modelOrder)
								.append(")_").append(dataSet).toString(),
							hmm.toXML().toString());
		
		System.out.println(hmm.toString());
		
	}//end RENTANIX
	
	
	
	/**
	 * Same three-state layout as the private RENTANIX overload, but with PluginGaussianEmission
	 * states and the ModelTrainer transition matrix.
	 */
	private static AbstractHMM HMM(int order,double initialStateDist[],double stateDurScaleFac,double ess,
			double[] means, double[] sds,double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {
	
	int states					= 3;
	String stateLabels[] 		= {"'-'","'='","'+'"};
	
	int m					= 0;
	int[] children			= new int[states];
	
	for(int i=0;i<states;i++)
		children[i]=m++;

	BasicHigherOrderTransition.AbstractTransitionElement tElements[];
	ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
	double[] hyperParameters = new double[states];
	double proportionESS = ess/(double)states;
	
	Arrays.fill(hyperParameters, proportionESS);
	// The null-context element is the start distribution over children {0, 1, 2}, seeded from
	// initialStateDist with hyperparameters ess/3 each.
	list.add(new BasicPluginTransitionElement(null,children,initialStateDist,hyperParameters));
	
	double[][] initialTransitionMatrix=ModelTrainer.getInitialTransitionMatrix(initialStateDist,stateDurScaleFac);
	
	int[] nextStates = {0,1,2};
	
	// Context lengths 1 through order are added in turn, so order 0 yields only the start element.
	for(int o=1;o<=order;o++) {
		proportionESS = ess/(double)states;
		double[] hyperParametersTrans = new double[states];
		Arrays.fill(hyperParametersTrans, proportionESS);
		addTransitions(nextStates,proportionESS,o,initialTransitionMatrix,hyperParametersTrans,list);
	}
	
	tElements=list.toArray(new BasicTransitionElement[0]);
	
	Emission	emission[] = new Emission[states];
	
	
	for(int e=0;e<emission.length;e++)
		emission[e] = new PluginGaussianEmission(means[e],sds[e],scaleMeans[e],means[e],shapeSds[e],scaleSds[e]);

	String[] name = new String[states];
	int[] emIdx = new int[states];
	boolean[] str = new boolean[states];
	
	for(int e=0;e<states;e++){
		name[e] 	= stateLabels[e];
		emIdx[e]	= e;
		str[e]		= true;
	}//end

	//termination condition for training the HMM
	//here: stop training if the difference between the log-likelihoods of two
	//subsequent models is lower than 0.001
	double threshold = 0.001;
	
	int starts=1;
	
	AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(threshold);
	
	AbstractHMM hmm=null;
	
	// A single start, stopped by the log-likelihood difference condition above.
	HMMTrainingParameterSet p = new BaumWelchParameterSet( starts, tc );
	
	//create the HMM
	hmm = new HigherOrderHMM( p, name, emIdx, str, emission, tElements );

	return hmm;
	}//end HMM
		
	
	/**
	 * Builds the model trained by the public RENTANIX: autoregressive Gaussian emissions of order
	 * arOrder, with transitions seeded from this class's getInitialTransitionMatrix.
	 */
	private static AbstractHMM RENTANIX(int order,int arOrder,double initialStateDist[],double stateDurScaleFac,double ess,
			double[] means, double[] sds,double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {
	
	int states					= 3;
	String stateLabels[] 		= {"'-'","'='","'+'"};
	
	int m					= 0;
	int[] children			= new int[states];
	
	for(int i=0;i<states;i++)
		children[i]=m++;

	BasicHigherOrderTransition.AbstractTransitionElement tElements[];
	ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
	double[] hyperParameters = new double[states];
	double proportionESS = ess/(double)states;
	
	Arrays.fill(hyperParameters, proportionESS);
	list.add(new BasicPluginTransitionElement(null,children,initialStateDist,hyperParameters));
	
	// Uses the local getInitialTransitionMatrix. With start {0.1, 0.8, 0.1} and factor 0.05, its
	// rows are {0.5, 0.25, 0.25}, {0.03125, 0.9375, 0.03125} and {0.25, 0.25, 0.5}.
	double[][] initialTransitionMatrix=getInitialTransitionMatrix(initialStateDist,stateDurScaleFac);
	
	int[] nextStates = {0,1,2};
	
	for(int o=1;o<=order;o++) {
		proportionESS = ess/(double)states;
		double[] hyperParametersTrans = new double[states];
		Arrays.fill(hyperParametersTrans, proportionESS);
		addTransitions(nextStates,proportionESS,o,initialTransitionMatrix,hyperParametersTrans,list);
	}
	
	tElements=list.toArray(new BasicTransitionElement[0]);
	
	Emission	emission[] = new Emission[states];
	
	
	// Every state gets the same autoregressive order, with means[e] passed in two argument
	// positions.
	for(int e=0;e<emission.length;e++)
		emission[e] = new AutoregressiveGaussianEmission(means[e],sds[e],arOrder,scaleMeans[e],means[e],shapeSds[e],scaleSds[e]);

	String[] name = new String[states];
	int[] emIdx = new int[states];
	boolean[] str = new boolean[states];
	
	// Label e, emission e and flag true are assigned to state e.
	for(int e=0;e<states;e++){
		name[e] 	= stateLabels[e];
		emIdx[e]	= e;
		str[e]		= true;
	}//end

	//termination condition for training the HMM
	//here: stop training if the difference between the log-likelihoods of two
	//subsequent models is lower than 0.001
	double threshold = 0.001;
	
	int starts=1;
	
	AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(threshold);
	
	AbstractHMM hmm=null;
	
	HMMTrainingParameterSet p = new BaumWelchParameterSet( starts, tc );
	
	//create the HMM
	hmm = new HigherOrderHMM( p, name, emIdx, str, emission, tElements );

	return hmm;
	}//end RENTANIX
	
	
	
	/**
	 * Adds plugin transition elements for every context of order o,
	 * initialized from the row of the first context state
	 */
	private static void addTransitions( int[] states,double ess,int o,double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list){
		
		int[] context	= new int[o];

		SequenceIterator it = new SequenceIterator(o);

		// Each context position is bounded by the number of states, 3.
		Arrays.fill(context, states.length);
		
		it.setBounds( context );
		
		do{
			for(int i = 0; i < context.length; i++)
				context[i]	= it.discreteValAt(i);
		
			// The initial row is picked by context[0]. With the matrix above, a context that
			// starts with state 1 begins at {0.03125, 0.9375, 0.03125}. The one hyperParameters
			// array is shared by every element added in this call.
			list.add(new BasicPluginTransitionElement( context, states, initialTransitionMatrix[context[0]], hyperParameters ));
			}while( it.next() );
		
	}//end addTransitions
	
	/**
	 * Creates or truncates the target file; an open failure is printed and rethrown.
	 */
	private static void writeStringToFile(String file, String data) throws IOException
    {
        FileWriter writer = null;
        try
        {
            writer = new FileWriter(file);
        } catch (IOException e1)
        {
            System.out.println("File: " + file + " not created!");
            throw e1;
        }
        writer.write(data);
        writer.close();
    }
    //end writeStringToFile
    
    
    
    private static void writeStringToFileExtended(String file, String data,boolean append) throws IOException
    {
        // With append set to true, data is added after any existing content instead of replacing
        // it.
        FileWriter writer = null;
        try
        {
            writer = new FileWriter(file,append);
        } catch (IOException e1)
        {
            System.out.println("File: " + file + " not created!");
        }
        writer.write(data);
        writer.close();
    }
    
    
  //calculates the initial transitions matrix for a HMM depending on a start distribution 
  	protected static double[][] getInitialTransitionMatrix( double[] startDistribution, double stateDurationScalingFactor )
  	{
  		// N is the length of the start distribution, so the result is square with one row per
  		// state; an empty array gives an empty matrix.
  		int N = startDistribution.length;
  		double[][] res = new double[N][N];
  		for( int i = 0; i < N; i++ )
  			for( int j = 0; j < N; j++ )
  			{
  				if( i == j )
  				{
  					// The diagonal keeps 1 - factor/p_i. For p_i = 0.1 and factor 0.05 that is
  					// 0.5. It stays non-negative only while the factor does not exceed p_i, and a
  					// zero start probability divides by zero.
  					res[i][j] = 1-stateDurationScalingFactor/startDistribution[i];
  				}
  				else
  				{
  					// The mass factor/p_i that leaves the diagonal is split evenly over the other
  					// N-1 states. For p_i = 0.1 and N = 3 each gets 0.05/0.2 = 0.25, so the row
  					// sums to 1.
  					res[i][j] = stateDurationScalingFactor/((N-1)*startDistribution[i]);
  				}	
  			}
  		return res;
  	}//end getInitialTransitionMatrix
  	
  	
    
}//end class AR_HMM_Trainer_BreastCancer
