package NorsaRen;

import DataLoaders.GFF_DataLoader;

import TelvoVia.BivariateGaussianEmission;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.io.FileManager;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class Train_NorsaRen {

	public static void main(String[] args) throws Exception {
		long before = System.currentTimeMillis();
		
		System.out.println ("HuHu Robin");		
		trainRootHMM_BasedOnInitializationStrategy("DummyTest_MeDIP_root_ThreeState_BivariateGaussianHMM_InitialStrategy_65PercentU_SecondOrder.txt");
		
		long after = System.currentTimeMillis();
		long runningTime = after-before;
		System.out.println ("Runetime: "+runningTime+ "ms");
	}
	
	
	private static void trainRootHMM ( String HMM ) throws Exception{
	
		//Get the multi-dimensional sequences for training
		String dataPath = "/home/exampleuser/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String dataFile1 = dataPath+"MeDIP_wt_root_rep1_QuantileNormalized.gff";
		String dataFile2 = dataPath+"MeDIP_wt_root_rep2_QuantileNormalized.gff";
		
		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, (byte)5);
		Sample_2 data1 = loader1.getProfiles();
		
		GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, (byte)5);
		Sample_2 data2 = loader2.getProfiles();
		
		int numberOfProfiles = loader1.getNumberOfProfiles();
		
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
		
		for (int i=0;i<numberOfProfiles;i++){
			mdS[i]=new MultiDimensionalArbitrarySequence(null, (ArbitrarySequence)data1.getElementAt(i), 
					(ArbitrarySequence)data2.getElementAt(i));
		}
		
		Sample_2 data = new Sample_2(null, mdS);
		
		
		//Set parameters for the initialization
		//Number of states
		int states=3;
		
		//order
		int order = 1;
		
		//startDistribution
		double[] startDistribution = {0.65,0.20,0.15};
		
		//state duration scaling factor
		double stateDurScaleFac = 0.05;
		
		//Initialize emission parameters
		
		//Means
		double[] means1 = {-0.5,-0.5};
		double[] means2 = {1.5,1.5};
		double[] means3 = {2.0,2.0};
		double[][] means = {means1,means2,means3};
		
		//Standard deviations
		double[] sds1 = {1.0,1.0};
		double[] sds2 = {0.5,0.5};
		double[] sds3 = {0.5,0.5};
		double[][] sds = {sds1,sds2,sds3};
		
		//Correlations
		double[] correlations = {0.8,0.6,0.5};
		
		//equivalent sample size
		double ess = 9.0;
		//Scale means
		double[] scaleMeans = {10000.0,30000.0,60000.0};
		//Shape SDs
		double[] shapeSds = {10000.0,30000.0,60000.0};
		//Scale sds for scale matrix
		double scaleFactor = 10000;
		double[][] scaleSds1 = getScaleMatrixForBivariateGaussian( sds1, correlations[0], scaleFactor);
		double[][] scaleSds2 = getScaleMatrixForBivariateGaussian( sds2, correlations[1], scaleFactor);
		double[][] scaleSds3 = getScaleMatrixForBivariateGaussian( sds3, correlations[2], scaleFactor);
		double[][][] scaleSds = {scaleSds1,scaleSds2,scaleSds3};
	
		//Initialize the HMM
		AbstractHMM hmm = HMM(states, order, startDistribution, stateDurScaleFac, ess, means, sds, correlations, scaleMeans, shapeSds, scaleSds);
		
		System.out.println(hmm.toString());
		
		//Train HMM
		hmm.train(data);
		
		System.out.println(hmm.toString());
		
		//Write HMM to XML-File
		String model = dataPath+HMM;
		writeStringToFile(model, hmm.toXML().toString());
	}
	
	private static void trainRootHMM_OLD ( String HMM ) throws Exception{
		
		//Get the multi-dimensional sequences for training
		String dataPath = "/home/exampleuser/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String dataFile1 = dataPath+"MeDIP_wt_root_rep1_QuantileNormalized.gff";
		String dataFile2 = dataPath+"MeDIP_wt_root_rep2_QuantileNormalized.gff";
		
		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, (byte)5);
		Sample_2 data1 = loader1.getProfiles();
		
		GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, (byte)5);
		Sample_2 data2 = loader2.getProfiles();
		
		int numberOfProfiles = loader1.getNumberOfProfiles();
		
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
		
		for (int i=0;i<numberOfProfiles;i++){
			mdS[i]=new MultiDimensionalArbitrarySequence(null, (ArbitrarySequence)data1.getElementAt(i), 
					(ArbitrarySequence)data2.getElementAt(i));
		}
		
		Sample_2 data = new Sample_2(null, mdS);
		
		
		//Set parameters for the initialization
		//Number of states
		int states=3;
		
		//order
		int order = 1;
		
		//startDistribution
		double[] startDistribution = {0.65,0.20,0.15};
		
		//state duration scaling factor
		double stateDurScaleFac = 0.05;
		
		//Initialize emission parameters
		
		//Means
		double[] means1 = {-0.5,-0.5};
		double[] means2 = {1.25,1.25};
		double[] means3 = {2.0,2.0};
		double[][] means = {means1,means2,means3};
		
		//Standard deviations
		double[] sds1 = {1.0,1.0};
		double[] sds2 = {0.5,0.5};
		double[] sds3 = {0.5,0.5};
		double[][] sds = {sds1,sds2,sds3};
		
		//Correlations
		double[] correlations = {0.8,0.6,0.5};
		
		//equivalent sample size
		double ess = 9.0;
		//Scale means
		double[] scaleMeans = {10000.0,60000.0,10000.0};
		//Shape SDs
		double[] shapeSds = {10000.0,60000.0,10000.0};
		//Scale sds for scale matrix
		double scaleFactor = 10000.0;
		double[][] scaleSds1 = getScaleMatrixForBivariateGaussian( sds1, correlations[0], scaleFactor);
		double[][] scaleSds2 = getScaleMatrixForBivariateGaussian( sds2, correlations[1], scaleFactor/1000.0);
		double[][] scaleSds3 = getScaleMatrixForBivariateGaussian( sds3, correlations[2], scaleFactor);
		double[][][] scaleSds = {scaleSds1,scaleSds2,scaleSds3};
		
		
		//Initialize the HMM
		AbstractHMM hmm = HMM(states, order, startDistribution, stateDurScaleFac, ess, means, sds, correlations, scaleMeans, shapeSds, scaleSds);
		
		System.out.println(hmm.toString());
		
		//Train HMM
		hmm.train(data);
		
		System.out.println(hmm.toString());
		
		//Write HMM to XML-File
		String model = dataPath+HMM;
		writeStringToFile(model, hmm.toXML().toString());
	}
	
	private static void trainRootHMM_BasedOnInitializationStrategy ( String HMM ) throws Exception{
		
		//Get the multi-dimensional sequences for training
		String dataPath = "/home/examplegroup/exampleuser/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String dataFile1 = dataPath + "MeDIP_wt_root_rep1_QuantileNormalized.gff";
		String dataFile2 = dataPath + "MeDIP_wt_root_rep2_QuantileNormalized.gff";
		
		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, (byte)5);
		Sample_2 data1 = loader1.getProfiles();
		
		GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, (byte)5);
		Sample_2 data2 = loader2.getProfiles();
		
		int numberOfProfiles = loader1.getNumberOfProfiles();
		
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
		
		for (int i=0;i<numberOfProfiles;i++){
			mdS[i]=new MultiDimensionalArbitrarySequence(null, (ArbitrarySequence)data1.getElementAt(i), 
					(ArbitrarySequence)data2.getElementAt(i));
		}
		
		Sample_2 data = new Sample_2(null, mdS);
		
		
		//Set parameters for the initialization
		//Number of states
		int states=3;
		
		//order
		int order = 2;
		
		//startDistribution
		double[] startDistribution = {0.650, 0.175, 0.075};
		
		//state duration scaling factor
		double stateDurScaleFac = 0.05;
		
		//Initialize emission parameters
		
		//Means
		double[] means1 = {-0.77,-0.77};
		double[] means2 = {0.85,0.85};
		double[] means3 = {2.01,2.01};
		double[][] means = {means1,means2,means3};
		
		//Standard deviations
		double[] sds1 = {0.58,0.58};
		double[] sds2 = {0.30,0.30};
		double[] sds3 = {0.39,0.39};
		double[][] sds = {sds1,sds2,sds3};
		
		//Correlations
		double[] correlations = {0.78,-0.06,0.22};
		
		//equivalent sample size
		double ess = 9.0;
		//Scale means
		double[] scaleMeans = {46235.8,12448.1,12448.1};
		//Shape SDs
		double[] shapeSds = scaleMeans;
		//Scale sds for scale matrix
		double scaleFactor = 711320.0;
		double[][] scaleSds1 = getScaleMatrixForBivariateGaussian( sds1, correlations[0], scaleFactor/100.0);
		double[][] scaleSds2 = getScaleMatrixForBivariateGaussian( sds2, correlations[1], scaleFactor/100.0);
		double[][] scaleSds3 = getScaleMatrixForBivariateGaussian( sds3, correlations[2], scaleFactor/100.0);
		double[][][] scaleSds = {scaleSds1,scaleSds2,scaleSds3};
		
		
		//Initialize the HMM
		AbstractHMM hmm = HMM(states, order, startDistribution, stateDurScaleFac, ess, means, sds, correlations, scaleMeans, shapeSds, scaleSds);
		
		System.out.println(hmm.toString());
		
		//Train HMM
		hmm.train(data);
		
		System.out.println(hmm.toString());
		
		//Write HMM to XML-File
		String model = dataPath+HMM;
		writeStringToFile(model, hmm.toXML().toString());
	}
	
	private static void evaluateRootHMM (String HMM) throws Exception{
		
		//Get the multi-dimensional sequences
		String dataPath = "/home/exampleuser/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String dataFile1 = dataPath+"MeDIP_wt_root_rep1_QuantileNormalized.gff";
		String dataFile2 = dataPath+"MeDIP_wt_root_rep2_QuantileNormalized.gff";
		
		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, (byte)5);
		Sample_2 data1 = loader1.getProfiles();
		
		GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, (byte)5);
		Sample_2 data2 = loader2.getProfiles();
		
		int numberOfProfiles = loader1.getNumberOfProfiles();
		
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
		
		for (int i=0;i<numberOfProfiles;i++){
			mdS[i]=new MultiDimensionalArbitrarySequence(null, (ArbitrarySequence)data1.getElementAt(i), 
					(ArbitrarySequence)data2.getElementAt(i));
		}
		
		Sample_2 data = new Sample_2(null, mdS);
		
		String model = dataPath+HMM;
		
		//Load the model
		StringBuffer xml = FileManager.readFile(new File(model));
		AbstractHMM loadedHMM = new HigherOrderHMM(xml);
		
		System.out.println(loadedHMM);
		
		//Decoding
		double[][][] statePosterior = loadedHMM.getStatePosteriorMatrixFor(data);
		int[][] statePosteriorDecoding = AbstractHMM.decodeStatePosterior(statePosterior);
		
		//Write the decoding to file
		String outputFile = "/home/exampleuser/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/MeDIP_root_Decoding.gff";
		createGFFBufferedWriting(data, loader1.getProbeStartLocations(), loader1.getProbeStopLocations(), statePosteriorDecoding, outputFile, "Root");
	}
	

	private static void evaluateRootHMMStates (String HMM) throws Exception{
		
		//Get the multi-dimensional sequences
		String dataPath = "/home/exampleuser/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String dataFile1 = dataPath+"MeDIP_wt_root_rep1_QuantileNormalized.gff";
		String dataFile2 = dataPath+"MeDIP_wt_root_rep2_QuantileNormalized.gff";
		
		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, (byte)5);
		Sample_2 data1 = loader1.getProfiles();
		
		GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, (byte)5);
		Sample_2 data2 = loader2.getProfiles();
		
		int numberOfProfiles = loader1.getNumberOfProfiles();
		
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
		
		for (int i=0;i<numberOfProfiles;i++){
			mdS[i]=new MultiDimensionalArbitrarySequence(null, (ArbitrarySequence)data1.getElementAt(i), 
					(ArbitrarySequence)data2.getElementAt(i));
		}
		
		Sample_2 data = new Sample_2(null, mdS);
		
		String model = dataPath+HMM;
		
		//Load the model
		StringBuffer xml = FileManager.readFile(new File(model));
		AbstractHMM loadedHMM = new HigherOrderHMM(xml);
		
		System.out.println(loadedHMM);
		
		//Decoding
		double[][][] statePosterior = loadedHMM.getStatePosteriorMatrixFor(data);
		int[][] statePosteriorDecoding = AbstractHMM.decodeStatePosterior(statePosterior);
		
		//get the IDs of the tiles that are assigned to each state
		String[][][] tileIDsSeparatedByStates = getIDsOfTilesAssignedToStates(loader1.getShortProbeIdentifiers(), statePosteriorDecoding);
		
		//Init the Lister Mapper		
		String tileFile = "/home/exampleuser/CaseStudies/TAIR8_Mappings/NimbleGenDAAD/Tiles.txt";
		String listerPath ="/home/exampleuser/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/ListerValidationData/";
		Lister_MethylationDataMapper test = new Lister_MethylationDataMapper(tileFile, listerPath, false, null);
		
		//Check the match for each state
		for (int i=0;i<3;i++){
			System.out.println(i+":\t"+test.candidateMatchStatistics(tileIDsSeparatedByStates[i]));
		}
		
	}

	private static AbstractHMM HMM (int states, int order, double[] initialStateDist, double stateDurScaleFac, 
			double ess, double[][] means, double[][] sds, double[] correlations, 
			double[] scaleMeans, double[] shapeSds, double[][][] scaleSds) throws Exception{
		String[] stateLabels = null;
		int[] nextStates = null;
		
		//Number of states
		//with two states
		if (states==2){
			stateLabels = new String[]{"\'U\'","\'M\'"};
			nextStates = new int[]{0,1};
		}
		//with three states
		if (states==3){
			stateLabels = new String[]{"\'U\'","\'I\'","\'M\'"};
			nextStates = new int[]{0,1,2};
		}

		int[] children = new int[states];
		for (int i=0;i<states;i++){
			children[i] = i;
		}
		
		//Prepare the transition elements
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		//initialize with start distribution
		double[] hyperparameters = new double[states];
		double proportionESS = ess/states;
		Arrays.fill(hyperparameters, proportionESS);
		list.add(new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters));
		
		double[][] initialTransitionMatrix = getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
		//next initialize the higher order transitions
		for (int o=1;o<=order;o++){
			proportionESS = ess/states;
			double[] hyperparametersTrans = new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS);
			addTransitions( nextStates, proportionESS, o, initialTransitionMatrix,
					hyperparametersTrans, list);
		}
		//emission
		Emission[] emission = new Emission[states];
		for (int e=0;e<emission.length;e++){
			emission[e] = new BivariateGaussianEmission(means[e],sds[e], correlations[e], 
					scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}
		
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for (int e=0;e<states;e++){
			name[e]=stateLabels[e];
			emIdx[e]=e;
			strand[e]=true;
		}
		
		//Set the number of starts
		int starts = 1;
		//per default stop if score does not improve above 0.1%
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
		
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts,tc);
		return new HigherOrderHMM(p,name,emIdx,strand,emission,(BasicHigherOrderTransition.AbstractTransitionElement[])list.toArray(new BasicTransitionElement[0]));
	}
    
	/**
	 * For internal use only
	 * 
	 * adds all elements for one order to the list of elements
	 * 
	 * @param states the states
	 * @param ess equivalent sample size
	 * @param o the current order
	 * @param initialTransitionMatrix matrix containing the initial values
	 * @param hyperParameters the hyperparameters
	 * @param list the list to which the new elements should be added
	 */
	private static void addTransitions(int[] states, double ess, int o, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list) {
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		Arrays.fill(context, states.length);
		it.setBounds(context);

		do{
			//get the context
			for (int i=0;i<context.length;i++){
				context[i] = it.discreteValAt(i);
			}
			list.add(new BasicPluginTransitionElement(context, states, initialTransitionMatrix[context[0]],hyperParameters));
		}while(it.next());

	}

	/**
	 * For internal use only
	 * 
	 * computes the initial transition matrix for a given initial state distribution 
	 * 
	 * @param startDistribution initial state distribution
	 * @param stateDurationScalingFactor scaling factor for state duration values
	 * @return the initial transition matrix
	 */
	protected static double[][] getInitialTransitionMatrix(double[] startDistribution, double stateDurationScalingFactor) {
		int N = startDistribution.length;
		double[][] res = new double[N][N];

		for (int i=0;i<N;i++){
			for (int j=0;j<N;j++){
				if (i==j){
					res[i][j] = 1-stateDurationScalingFactor/startDistribution[i];
				}else{
					res[i][j] = stateDurationScalingFactor/((N-1)*startDistribution[i]);
				}
			}	
		}
		return res;
	}

	/**
	 * Convert the SDs and correlation to a scale matrix for the bivariate Gaussian emission.
	 * Further multiplies each entry by the scaleFactor-parameter.
	 * 
	 * @param sds the SDs
	 * @param correlation the correlation
	 * @param scaleFactor the scale-factor
	 * @return the scale matrix
	 */
	protected static double[][] getScaleMatrixForBivariateGaussian ( double[] sds, double correlation, double scaleFactor) {
		double[][] res = new double[2][2];

		double preFactor = 1;

		res[0][0]=scaleFactor*preFactor*Math.pow(sds[0], 2);
		res[0][1]=scaleFactor*preFactor*sds[0]*sds[1]*correlation;
		res[1][0]=res[0][1];
		res[1][1]=scaleFactor*preFactor*Math.pow(sds[1], 2);

		return res;
	}

	/**
	 * Write a string to file
	 * @param file the file to be written
	 * @param data the content
	 * @throws IOException
	 */
	private static void writeStringToFile(String file, String data) throws IOException{
		FileWriter writer = null;
		try{
			writer = new FileWriter(file);
		}catch(IOException ioe){
			System.out.println("File: "+file+" not created!");
			throw ioe;
		}
		writer.write(data);
		writer.close();
	}
	
	/**
	 * With this function, a new GFF-file is created based on the data.
	 * The chromosome names are added for end processing.
	 * Furthermore the color attribute represents the state indicated by the decoding.
	 * This allows to display differences along the chromosomes 
	 * 
	 * @param data DNA methylation data
	 * @param file the file to be written
	 * @param dataSetName the identifier for the dataset
	 * @throws IOException
	 */
	public static void createGFFBufferedWriting( Sample_2 data, int[][] startLocations, int[][] stopLocations, int[][] decoding, String file, String dataSetName) throws IOException{			
		StringBuffer table = new StringBuffer(1000);
		String[] chrLabels = new String[] {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		String anno = "HMM";
		String arrayID = dataSetName;
		int numberOfChromosomes = data.getNumberOfElements();
		FileWriter writer = null;
		
		try{
			writer = new FileWriter(file);
		}catch(IOException ioe){
			System.out.println("File: "+file+" not created!");
			throw ioe;
		}
		
		double[] logRatios = new double[2];
		String[] rep = {"_rep1","_rep2"};
		
		//For each chromosome
		for (int c=0;c<numberOfChromosomes;c++){
			Sequence seq = data.getElementAt(c);

			int L = seq.getLength();
			//For each replicate
			for (int k=0;k<2;k++){
				for (int i=0;i<L;i++){
					seq.fillContainer(logRatios, i);
					
					table.append(chrLabels[c]);
					table.append("\t");
					table.append(anno);
					table.append("\t");
					table.append(arrayID+rep[k]);
					table.append("\t");
					table.append(startLocations[c][i]);
					table.append("\t");
					table.append(stopLocations[c][i]);
					table.append("\t");
					table.append(logRatios[k]);
					table.append("\t");
					table.append(".");
					table.append("\t");
					table.append(".");
					table.append("\t");
					table.append(";color=");
					//Get the color
					switch(decoding[c][i]){
						case 0: table.append("C0C0C0"); break;
						case 1: table.append("C000C0"); break;	
						case 2: table.append("FF0000"); break;
					}
					table.append("\n");
				}
				
				writer.write(table.toString());
				writer.flush();
				table = new StringBuffer(1000);	
			}
		}
		writer.close();
	}
	
	/**
	 * Interface is able to provide tile IDs for a given location.
	 * Further the decoding provides information for all tiles together with their state in the most probable state path.
	 * This function separates both information and provides tile IDs separated by their assigned state in the tile IDs.
	 * 
	 * @param tileIDs tile IDs separated by the chromosomes 
	 * @param decoding state path separated by chromosomes
	 * @return IDs of tiles separated by the state assigned in the decoding
	 */
	protected static String[][][] getIDsOfTilesAssignedToStates(String[][] tileIDs, int[][] decoding){
		
		//Get the number of chromosomes
		int C = decoding.length;

		ArrayList<String>[][] ids = new ArrayList[3][C];

		for (int c=0;c<C;c++){
			for (int i=0;i<3;i++){
				ids[i][c]=new ArrayList<String>(10000);
			}
			//Get number of tiles for the chromosome
			int T = decoding[c].length;

			for (int t=0;t<T;t++){
				ids[decoding[c][t]][c].add(tileIDs[c][t]);
			}
		}

		String[][][] res = new String[3][C][];

		for (int c=0;c<C;c++){
			for (int i=0;i<3;i++){
				res[i][c] = ids[i][c].toArray(new String[0]);
			}
		}

		return res;
	}
}
