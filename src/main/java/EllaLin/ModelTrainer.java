/*
 * Command-line tool that either loads a saved higher-order HMM from its XML text and decodes a
 * data set with it, or builds a three-state HMM with autoregressive Gaussian emissions from
 * command-line values, trains it by Baum-Welch and then decodes. main reads arguments through
 * ArgumentParser, validates them, loads the data through DataLoader into a Sample_2, and in
 * training mode calls RENTANIX, which combines getInitialTransitionMatrix, addTransitions and the
 * emission objects into one model. Decoding computes state posteriors per sequence; the two table
 * builders then map each sequence's results back onto the complete gene list of every profile,
 * writing NA for genes absent from a sequence. writeStringToFile saves each table, and every
 * failed check prints an error and ends the process with status 1.
 */
package EllaLin;

import TelvoVia.AutoregressiveGaussianEmission;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class ModelTrainer{

	public static void main(String[] args) throws Exception {

		String[] parameters = new String[16];
		parameters[ 0] = "hmmOrder";
		parameters[ 1] = "arOrder";
		parameters[ 2] = "initialStateDist";
		parameters[ 3] = "stateDurScaleFac";
		parameters[ 4] = "means";
		parameters[ 5] = "sds";
		parameters[ 6] = "ess";
		parameters[ 7] = "scaleMeans";
		parameters[ 8] = "shapeSds";
		parameters[ 9] = "scaleSds";
		parameters[10] = "dataSet";
		parameters[11] = "output";
		parameters[12] = "model";
		parameters[13] = "statePosterior";
		parameters[14] = "modelBasics";
		parameters[15] = "loadModel";
		// The array lists the parameter names the parser accepts; each later lookup uses one of
		// these exact strings.
		ArgumentParser progPara = new ArgumentParser(parameters, args, false);


		// Description
		if(!progPara.parametersGiven()){
			printDescription();
			return;
		}

		// write output?
		boolean output = true;
		
		// (+++ LOAD AR(p)-HMM(p) +++)

		if(progPara.containsParameter("loadModel")){

			String model = progPara.getParameterArguments("loadModel");
			AbstractHMM hmm = null;
			// Any failure to read or parse the XML exits with status 1, so hmm is non-null after
			// this block.
			try{
				StringBuffer xml = FileManager.readFile(new File(model));
				hmm = new HigherOrderHMM(xml);
			}catch(Exception e){
				System.out.println("Error: The model '" + model + "' could not be loaded.");
				System.exit(1);
			}
			
			// hmm output?
			if(progPara.containsParameter("output")){
				output = progPara.getBooleanForParameter("output");
			}
			
			// reading data
			String dataFile = null;
			// dataSet is required here; the training branch reads it without this explicit check.
			if(progPara.containsParameter("dataSet")){
				dataFile = progPara.getParameterArguments("dataSet");
			}else{
				System.out.println("Error: No 'dataSet' specified.");
				System.exit(1);
			}
			DataLoader loader = new DataLoader(dataFile, output);
			Sample_2 data = loader.getSample();
			// The loaded model is printed whatever the output flag says.
			System.out.println(hmm.toString());
			
			// The prefix keeps the model path up to its first ".txt": for model "m.txt" and data
			// "d.txt", split gives "m", so the prefix is "m_d.txt" and the decoding goes to
			// "m_d.txt_StatePosteriorDecoding.txt".
			String outputFilePrefix = model.split("\\.txt")[0] + "_" + dataFile;
			if(progPara.containsParameter("model")){
				outputFilePrefix = progPara.getParameterArguments("model") + "_" + dataFile;
			}
		
			// Decode model
			double[][][] statePosterior = hmm.getStatePosteriorMatrixFor(data);
			int[][] statePosteriorDecoding = AbstractHMM.decodeStatePosterior(statePosterior);
			
			// models output?
			if(progPara.containsParameter("modelBasics")){
				// output model
				if(output){
					System.out.println("Model:             " + outputFilePrefix);
				}
				// The XML is written to the prefix itself, with no suffix added.
				writeStringToFile(outputFilePrefix, hmm.toXML().toString());
			}
			
			if(output){
				System.out.println("Decoding:          " + outputFilePrefix + "_StatePosteriorDecoding.txt");
			}
			// The decoding table is always written; only the profile table depends on
			// -statePosterior.
			writeStringToFile(outputFilePrefix + "_StatePosteriorDecoding.txt", getAnnotationMatrixStatePosteriorPaths(data, statePosteriorDecoding, loader).toString() );
			
			if(progPara.containsParameter("statePosterior")){
				if(output){
					System.out.println("StatePosteriors:   " + outputFilePrefix + "_StatePosteriorProfiles.txt");
				}
				writeStringToFile(outputFilePrefix + "_StatePosteriorProfiles.txt", getAnnotationMatrixStatePosteriorProfiles(data, statePosterior, loader).toString() );
			}
			
			System.exit(0);
		}
		

		// (+++ MODEL TRAINING +++)

		// hmm order
		int hmmOrder = progPara.getIntForParameter("hmmOrder");
		// ar order of the emission distribution
		int arOrder = progPara.getIntForParameter("arOrder");
		// Initial Probabilities
		double[] initialStateDist = progPara.getDoubleArrayForParameter("initialStateDist",3);

		// Gaussian emission parameter
		double[] means = progPara.getDoubleArrayForParameter("means",3);
		double[] sds = progPara.getDoubleArrayForParameter("sds",3);

		// Prior for Gaussian emission parameter
		double[]  scaleMeans      = progPara.getDoubleArrayForParameter("scaleMeans",3);
		double[]  shapeSds        = progPara.getDoubleArrayForParameter("shapeSds",3);
		double[]  scaleSds        = progPara.getDoubleArrayForParameter("scaleSds",3);

		// data set file
		String dataFile = progPara.getParameterArguments("dataSet");

		// parameter check
		parameterCheck(new double[]{hmmOrder}, "hmmOrder");
		parameterCheck(new double[]{arOrder}, "arOrder");

		// stochastic parameter check
		parameterCheck( initialStateDist, "initialStateDist" );
		// Runs after the non-negativity check, so a distribution such as 1.2, -0.1, -0.1 that sums
		// to 1 is still rejected.
		stochasticCheck( initialStateDist, "initialStateDist" );

		// means is not checked here, so negative initial means such as -2 are accepted.
		parameterCheck(             sds, "sds" );
		
		parameterCheck(      scaleMeans, "scaleMeans" );
		parameterCheck(        shapeSds, "shapeSds" );
		parameterCheck(        scaleSds, "scaleSds" );

		// state duration scaling factor must lie in (0, smallest initial state probability)
		double stateDurScaleFac = 0.05;
		if(progPara.containsParameter("stateDurScaleFac")){
			stateDurScaleFac = progPara.getDoubleForParameter("stateDurScaleFac");
		}
		if(stateDurScaleFac <= 0.0 || stateDurScaleFac >= Math.min(initialStateDist[0], Math.min(initialStateDist[1], initialStateDist[2]))){
			System.out.println("Error: The parameter 'stateDurScaleFac' must be in the interval (0, "+Math.min(initialStateDist[0], Math.min(initialStateDist[1], initialStateDist[2]))+").");
			System.exit(1);
		}
		
		// equivalent sample size of the Dirichlet priors for theta_i and theta_ij
		double ess = 9.0;
		if(progPara.containsParameter("ess")){
			ess = progPara.getDoubleForParameter("ess");
			if(ess < 0.0){
				System.out.println("Error: The parameter 'ess' must >= 0.");
				System.exit(1);
			}
		}
		
		// models output?
		String outputFilePrefix = "AR(" + arOrder + ")-HMM(" + hmmOrder + ")_" + dataFile;
		if(progPara.containsParameter("model")){
			outputFilePrefix = progPara.getParameterArguments("model") + "_" + dataFile;
		}
		
		// hmm output?
		if(progPara.containsParameter("output")){
			output = progPara.getBooleanForParameter("output");
		}

		// state posterior profiles?
		boolean spProfiles = false;
		if(progPara.containsParameter("statePosterior")){
			spProfiles = true;
		}

		// Output
		if(output){
			System.out.print("");
		}

		// reading data
		DataLoader loader = new DataLoader(dataFile, output);
		Sample_2 data = loader.getSample();

		// create AR-HMM
		AbstractHMM hmm = RENTANIX(hmmOrder, arOrder, initialStateDist, stateDurScaleFac, ess,  means, sds, scaleMeans, shapeSds, scaleSds);

		// train
		if(output){
			System.out.println("------------------------\n------ Training --------\n------------------------");
			System.out.println("\n");
		}
		if(!output){
			hmm.setOutputStream(null);
		}
		// Training changes hmm in place, so the posteriors computed below use the trained
		// parameters.
		hmm.train(data);

		// print out trained model
		if(output){
			System.out.println("\n\n");
			System.out.println("------------------------\n------ Trained Model ---\n------------------------");
		}
		if(output){
			System.out.println(hmm);
		}

		// models output?
		if(output){
			System.out.println("\n\n");
			System.out.println("------------------------\n------ Write Output ----\n------------------------");
		}
		if(progPara.containsParameter("modelBasics")){
			// output model
			if(output){
				System.out.println("Model:             " + outputFilePrefix);
			}
			writeStringToFile(outputFilePrefix, hmm.toXML().toString());
		}
		
		// Decode model
		double[][][] statePosterior = hmm.getStatePosteriorMatrixFor(data);
		int[][] statePosteriorDecoding = AbstractHMM.decodeStatePosterior(statePosterior);
		
		if(output){
			System.out.println("Decoding:          " + outputFilePrefix + "_StatePosteriorDecoding.txt");
		}
		writeStringToFile(outputFilePrefix + "_StatePosteriorDecoding.txt", getAnnotationMatrixStatePosteriorPaths(data, statePosteriorDecoding, loader).toString() );
		
		if(spProfiles){
			if(output){
				System.out.println("StatePosteriors:   " + outputFilePrefix + "_StatePosteriorProfiles.txt");
			}
			writeStringToFile(outputFilePrefix + "_StatePosteriorProfiles.txt", getAnnotationMatrixStatePosteriorProfiles(data, statePosterior, loader).toString() );
		}
	}

	/**
	 * Builds the three-state model with state indices 0, 1, 2 labelled '-', '=', '+': one
	 * initial-state element, then transition elements for every context length from 1 to order,
	 * all started from rows of one 3x3 matrix, plus one autoregressive Gaussian emission per
	 * state. Training is configured as Baum-Welch with a single start, stopping once successive
	 * function evaluations differ by less than 0.001.
	 */
	private static AbstractHMM RENTANIX(	int order, int arOrder, double[] initialStateDist, double stateDurScaleFac,
										double ess, double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception{

		// Basics
		int states = 3;
		String[] stateLabels = new String[]{"'-'", "'='","'+'"};

		// State Distributions
		// initial
		int[] children = new int[states];
		for(int i = 0; i < states; i++){
			children[i] = i;
		}
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
		double[] hyperparameters = new double[states];

		// The initial element's Dirichlet prior spreads ess evenly over the 3 states, e.g. 9 gives
		// 3 each.
		double proportionESS = ess/(double) states;
		Arrays.fill( hyperparameters, proportionESS );
		list.add( new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters ) );

		// Transitions
		double[][] initialTransitionMatrix = getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
		// nextStates is the set of successor states for every context, and its length also sets
		// the bound of each context position in addTransitions.
		int[] nextStates = new int[]{0,1,2};
		// With order 0 this loop does not run and the model has only the initial element;
		// otherwise contexts of every length up to order are added, shortest first.
		for(int o = 1; o <= order; o++){
			proportionESS = ess/(double) (states*states);
			double[] hyperparametersTrans = new double[states];
			Arrays.fill( hyperparametersTrans, proportionESS );
			addTransitions(nextStates, proportionESS, o, initialTransitionMatrix, hyperparametersTrans, list);
		}

		Emission[] emission = new Emission[states];
		for(int e = 0; e < emission.length; e++){
			// Each state's emission gets its own initial mean and sd, the shared AR order and that
			// state's three prior values; means[e] appears twice in the argument list.
			emission[e] = new AutoregressiveGaussianEmission(means[e], sds[e], arOrder, scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
		}

		// Labels
		String[] name     = new String[states];
		int[]    emIdx    = new int[states];
		boolean[] strand  = new boolean[states];
		// Every state uses the emission with its own index and is marked true in the strand array.
		for(int e = 0; e < states; e++){
			name[e]         = stateLabels[e];
			emIdx[e]        = e;
			strand[e]       = true;
		}

		// Termination conditions (standard EM)
		int starts = 1;
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);

		// The transition elements reach the model in list order: the initial element first, then
		// contexts grouped by increasing length.
		return new HigherOrderHMM(
				       p         ,
				       name      , // name
				       emIdx     , // index of emission
				       strand    , // annotation
				       emission  , // emissions
				       list.toArray(new BasicTransitionElement[0])
		);
		}

	/**
	 * Adds to list one transition element with its Dirichlet prior for each context of the given order.
	 *
	 * @param list list to be updated with the model structure
	 */
	private static void addTransitions(int[] states, double ess, int contextOrder, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list){

		// One context array is reused and overwritten on every round.
		int[] context = new int[contextOrder];
		SequenceIterator it = new SequenceIterator(contextOrder);

		// Every context position is bounded by the number of states, so each position runs over
		// state indices 0 to 2.
		Arrays.fill(context, states.length);
		it.setBounds(context);

		// A do-while is used so the iterator's first context is added before next() is called;
		// next() returning false ends the loop.
		do {
			// The starting row passed for each element is initialTransitionMatrix[context[0]], so
			// it depends only on the first context entry: for contextOrder 2 the contexts (0,1)
			// and (0,2) both start from row 0.
			for(int i = 0; i < context.length; i++){
				context[i] = it.discreteValAt(i);
			}

			// Add Dirichlet Prior
			list.add( new BasicPluginTransitionElement(context, states, initialTransitionMatrix[context[0]], hyperParameters ) );

		}while( it.next() );

	}
	
	
	/**
	 * Prints the parameter description of the program.
	 * 
	 */
	private static void printDescription(){
		
		// The usage text contains no line breaks; its layout comes from padding spaces positioned
		// so that the 86-character slices printed below form the console lines.
		String res = "------------------------------------------------------------------------------------------------------------------------ AR-HMM Trainer --------------------------------------------------------------------------------------------------------------------------                                                                                      Lena Mustermann et al.  (2014): Autoregressive  Higher-Order  Hidden   Markov  Models:Exploiting    Local    Chromosomal    Dependencies   in    the   Analysis   of   TumorExpression Profiles.                                                                                                                                                        Contact: lena.mustermann@institute.example                                                                                                                                  The AR-HMM Trainer  trains  a specified  autoregressive HMM on a  given  data  set andperforms a state-posterior decoding. Alternatively, a previously saved HMM can be usedto analyze a given data set.                                                                                                                                                                                                                                      --------------------------------------------------------------------------------------------------------------------- Data Set Structure -------------------------------------------------------------------------------------------------------------------------                                                                                      The data set must be structured in the following manner:                                                                                                                            1.) Headline with columns Gene, Chromosome, Location, Exp1, ..., ExpN                                                                                                       2.) The column delimiter must be the tabulator.                                                                                                                             3.) Gene: Gene identifiers                                                                                                                                                  4.) Chromosome: Chromosome where a gene is located                                                                                                                          5.) Location: Location of a gene on a chromosome                                                                                                                            6.) Exp'n': Log-Ratio of Tumor vs. Normal for a gene in experiment 'n'                                                                                                      7.) Missing values in the Exp'n' columns must be inserted as 'NA'.                                                                                                  All rows in the data set file must be sorted first by increasing values for Chromosomeand second by increasing values for Location. E.g. a data set must look like:                                                                                                       Gene   Chromosome   Location   Exp1   Exp2                                            A      1            10         2.23   1.87                                            B      1            15         NA     -0.25                                           C      1            18         1.56   1.37                                            D      2            12         -1.31  -1.66                                           E      2            26         0.66   NA                                              F      17           13         2.45   2.89                                                                                                                                                                                                                ------------------------------------------------------------------------------------------------------------------------ AR-HMM ----------------------------------------------------------------------------------------------------------------------------------                                                                                      Usage:                                                                                                                                                                        java -jar RENTANIX_Trainer.jar   'PARAMETERS' 'PRIOR' 'OPTIONAL' -dataSet 'dataFile'                                                                                                                                                                               'PARAMETERS' are:                                                                                                                                                                -hmmOrder 2                         Order of state-transition process >= 0                                                                                                  -arOrder 2                          Order of emission process >= 0                                                                                                          -initialStateDist 0.1 0.8 0.1       Initial state distribution of states                                                  '-', '=', and '+'                                                                                                                       -means -2 0 2                       Initial means of Gaussian emissions of states                                         '-', '=', and '+'                                                                                                                       -sds 0.3 0.5 0.3                    Initial sds of Gaussian emissions of states                                           '-', '=', and '+'                                                                                                                                                                                                        'PRIOR' is:                                                                                                                                                                      -scaleMeans 15000 1000 15000        Scale parameters (epsilons) of states                                                 '-', '=', and '+'                                                                                                                       -shapeSds 10 10 10                  Shape parameters (r) of states                                                        '-', '=', and '+'                                                                                                                       -scaleSds 1E-4 1E-4 1E-4            Scale parameters (alpha) of states                                                    '-', '=', and '+'                                                                                                                                                                                                        'OPTIONAL' is:                                                                                                                                                                   -ess 'v'                            default: 9, theta_i 'v'/3, theta_ij = 'v'/9                                                                                             -stateDurScaleFac 's'               default: 0.05                                                                                                                           -output 'true or false'             default: true                                                                                                                           -model 'name'                       default: 'AR(arOrder)-HMM(hmmOrder)_dataFile'                                         user-defined: Prefix of model name without                                                          file format extension                                                                                                     -statePosterior                     Create state-posterior outputs                                                                                                          -modelBasics                        Save XML-representation of AR-HMM                                                                                                       -loadModel 'model'                  Load XML-representation of AR-HMM 'model' to                                          analyze a specified data set                                                                                                                                                                                             E.g. Train AR(4)-HMM(2) on breast cancer data, get decodings, and save model:                                                                                                  java -jar RENTANIX_Trainer.jar -hmmOrder 2 -arOrder 4 -initialStateDist 0.1 0.8 0.1      -means -2 0 2 -sds 0.3 0.5 0.3 -scaleMeans 15000 1000 15000 -shapeSds 10 10 10        -scaleSds 1E-4 1E-4 1E-4 -statePosterior -modelBasics                                 -dataSet breastCancerGeneExpressionData.txt                                                                                                                              --------------------------------------------------------------------------------------                                                                                      ";
		
		int l = res.length();
		int widthOfConsole = 86;
		// Prints fixed 86-character slices and a shorter final one: for a 200-character text it
		// prints 0-86, 86-172, then at i = 172 the test 172+85 >= 200 holds, so 172-200 is printed
		// and the loop stops.
		for(int i = 0; i < l; i += widthOfConsole){
			if(i+widthOfConsole-1 >= l){
				System.out.println(res.substring(i, l));
				break;
			}
			System.out.println(res.substring(i, i+widthOfConsole));
		}
	}
	
	
	/**
	 * Initializes the state transition matrix for the AR-HMM with statistical assumptions about expected state duration.
	 *
	 * @param startDistribution Distribution of states at the beginning: {q-, q=, q+}
	 * @param stateDurationScalingFactor Small value in (0,1) to control the state duration {d-, d=, d+}
	 * @return Initial transition matrix for the AR-HMM: {{p--, p-=, p-+},{p=-, p==, p=+},{p+-, p+=, p++}}
	 */
	public static double[][] getInitialTransitionMatrix(double[] startDistribution, double stateDurationScalingFactor){
		
		// Each row sums to 1 because the diagonal 1 - d/q_i plus two off-diagonals of d/(2 q_i)
		// add up exactly; with q = 0.1, 0.8, 0.1 and d = 0.05 the '-' row is 0.5, 0.25, 0.25 and
		// the '=' row is 0.03125, 0.9375, 0.03125. A zero q_i divides by zero, which main prevents
		// through its stateDurScaleFac bound, and startDistribution needs at least 3 entries.
		double[][] res = new double[3][3];
		
		for (int i = 0; i < 3; i++){
			for (int j = 0; j < 3; j++){
				if (i == j){ // p_ii = 1.0 - d_i/q_i
					res[i][j] = 1.0 - stateDurationScalingFactor/startDistribution[i];
				}else{ // p_ij = d_i / 2q_i
					res[i][j] = stateDurationScalingFactor/(2.0*startDistribution[i]);
				}
			}
		}
		
		return res;
	}
	
	
	/**
	 * Returns the state posterior decoding of the data set as a table with one row per gene and one column per profile.
	 *
	 * @param dataSet Data set
	 * @param statePosteriorPaths decoding for data set 
	 * @param loader loader of the data set
	 * @return decoding for data set, formatted as StringBuffer
	 */
	protected static StringBuffer getAnnotationMatrixStatePosteriorPaths(Sample_2 dataSet,
			  																   int[][] statePosteriorPaths,
																			   DataLoader loader){

		// The capacity is only an initial size; the buffer grows as rows are appended.
		StringBuffer resultTable = new StringBuffer(10000);
		
		int numberOfChromosomes = loader.getNumberOfChromosomes();
		int numberOfPatients = loader.getNumberOfProfiles();
		int numberOfGenes = loader.getTotalNumberOfGenes();
		
		// set headline for output file
		resultTable.append("Genes\t");
		String[] expLabels = loader.getProfileNames();
		// Profile names go tab-separated into the header, and the last is written after the loop
		// so the line ends in a newline rather than a tab; this requires at least one profile,
		// since index numberOfPatients-1 is read.
		for(int i = 0; i < numberOfPatients-1; i++){
			resultTable.append(expLabels[i]  + "\t");
		}
		resultTable.append(expLabels[numberOfPatients-1] + "\n");
		
		// annotation matrix
		int[][] annotationMatrix = new int[numberOfPatients][numberOfGenes];
		
		// Prefix sums of gene counts give each chromosome's first global column: counts 3 and 5
		// give offsets 0, 3, 8. The += acts on a freshly zeroed entry, so it equals a plain
		// assignment.
		int[] genesPerChromosomeOffset = new int[numberOfChromosomes+1];
		int[] totalGenesOnChromosome = new int[numberOfChromosomes];
		for(int i = 0; i < numberOfChromosomes; i++){
			genesPerChromosomeOffset[i+1] += genesPerChromosomeOffset[i] + loader.getTotalNumberOfGenesForChromosome(i); // get total number of genes in first i chromosomes
			totalGenesOnChromosome[i] = loader.getTotalNumberOfGenesForChromosome(i); // get total number of genes in i. chromosome
		}
		
		// fill annotation matrix
		for(int patient = 0; patient < numberOfPatients; patient++){
			for(int chr = 0; chr < numberOfChromosomes; chr++){
			
				// The result index assumes sequences are ordered profile by profile, with
				// chromosomes ascending inside each profile: with 2 chromosomes, profile 1 and
				// chromosome 0 map to sequence 2.
				int pos = patient*numberOfChromosomes+chr; // sequences of consecutive patients, each with ascending chromosomes
				
				// get gene IDs for chromosome 'chr' in data of patient: 'patient'
				int[] genePositions = loader.getGeneIDsPositions(patient, chr); // positions of genes determined by DataLoader for chromosome chr
				// genePositions holds the chromosome-local indices of the genes present in this
				// sequence and must be ascending for the walk below; an empty array makes the
				// first comparison index past its end.
				int numGenePositions = genePositions.length; // number of genes in data 
				
				// determine positions of genes to be painted: genePositions[geneIdx] ...
				int geneIdx = 0; // position of gene currently assessed
				int geneIndex = 0;
				// Merge walk of all genes on the chromosome against the present ones: with 5 genes
				// and positions {0,2,3}, gene 0 gets path[0], gene 1 gets -100, genes 2 and 3 get
				// path[1] and path[2], and after that geneIdx equals 3, so gene 4 is filled with
				// -100 and the loop stops.
				while(geneIndex < totalGenesOnChromosome[chr]) {
					if(genePositions[geneIdx] == geneIndex){
						// gene is annotated -> present state posterior path
						annotationMatrix[patient][geneIndex+genesPerChromosomeOffset[chr]] = statePosteriorPaths[pos][geneIdx];
						// increase geneIdx
						geneIdx++;
					}else{
						// gene is missing in data -> present -100s to screen
						annotationMatrix[patient][geneIndex+genesPerChromosomeOffset[chr]] = -100;
					}
					
					// Once every present gene is placed the walk breaks, so the remaining genes
					// are filled here instead of by the loop; -100 lies outside the state codes 0
					// to 2 and is printed as NA.
					if(geneIdx == numGenePositions){
						// no more genes to be painted (annotated)
						if(numGenePositions < totalGenesOnChromosome[chr]){
							// if genes are missing -> present -100s to screen
							for(int k = geneIndex+1; k < totalGenesOnChromosome[chr]; k++){
								annotationMatrix[patient][k+genesPerChromosomeOffset[chr]] = -100;
							}
						}
						break;
					}
					geneIndex++;
				}
			}
		}

		// write whole state posterior table
		String[] ids = loader.getCompleteGeneIDs();
		for(int j = 0; j < numberOfGenes; j++) {
			resultTable.append(ids[j]);
			resultTable.append("\t");
			for(int i = 0; i < numberOfPatients-1; i++) {			
				// Codes other than -100, 0, 1 and 2 match no case and leave an empty cell.
				switch(annotationMatrix[i][j]){
					case -100:{resultTable.append("NA"); break;}
					case 0:	  {resultTable.append("-");  break;}
				    case 1:	  {resultTable.append("=");  break;}
				    case 2:   {resultTable.append("+");  break;}
				}
				resultTable.append("\t");
			}
			// The last profile is handled separately so that the row ends with a newline instead
			// of a tab.
			switch(annotationMatrix[numberOfPatients-1][j]){
				case -100:{resultTable.append("NA"); break;}
				case 0:	  {resultTable.append("-");  break;}
			    case 1:	  {resultTable.append("=");  break;}
			    case 2:   {resultTable.append("+");  break;}
			}
			resultTable.append("\n");
		}
		
		return resultTable;
	}
	
	
	/**
	 * Returns the state posterior probabilities of the data set as a table with three columns ('-', '=', '+') per profile.
	 *
	 * @param dataSet Data set
	 * @param statePosterior state posterior probabilities for the data set
	 * @param loader loader of the data set
	 * @return state posterior table, formatted as StringBuffer
	 */
	protected static StringBuffer getAnnotationMatrixStatePosteriorProfiles(Sample_2 dataSet,
																			   double[][][] statePosterior,
																			   DataLoader loader){

		// The capacity is only an initial size; the buffer grows as rows are appended.
		StringBuffer resultTable = new StringBuffer(10000);
		
		int numberOfChromosomes = loader.getNumberOfChromosomes();
		int numberOfPatients = loader.getNumberOfProfiles();
		int numberOfGenes = loader.getTotalNumberOfGenes();
		
		// set headline for table
		resultTable.append("\t");
		String[] expLabels = loader.getProfileNames();
		for(int i = 0; i < numberOfPatients-1; i++){
			// The first header line places a profile name above that profile's middle '=' column,
			// except the last name, which is appended without a leading tab and lands above its
			// '-' column.
			resultTable.append("\t"+expLabels[i]  + "\t\t");
		}
		resultTable.append(expLabels[numberOfPatients-1] + "\n");
		resultTable.append("Genes\t");
		for(int i = 0; i < numberOfPatients-1; i++){
			resultTable.append("'-'"  + "\t"+"'='"  + "\t"+"'+'"  + "\t");
		}
		resultTable.append("'-'"  + "\t"+"'='"  + "\t"+"'+'"  + "\n");
		
		// annotation matrix
		double[][] annotationMatrix = new double[numberOfPatients*3][numberOfGenes];
		
		// Same chromosome offsets as in the path table: gene counts 3 and 5 give starting columns
		// 0, 3 and 8.
		int[] genesPerChromosomeOffset = new int[numberOfChromosomes+1];
		int[] totalGenesOnChromosome = new int[numberOfChromosomes];
		for(int i = 0; i < numberOfChromosomes; i++){
			genesPerChromosomeOffset[i+1] += genesPerChromosomeOffset[i] + loader.getTotalNumberOfGenesForChromosome(i); // get total number of genes in first i chromosomes
			totalGenesOnChromosome[i] = loader.getTotalNumberOfGenesForChromosome(i); // get total number of genes in i. chromosome
		}
		
		// fill annotation matrix
		for(int patient = 0; patient < numberOfPatients; patient++){
			for(int chr = 0; chr < numberOfChromosomes; chr++){
			
				// Same profile-major sequence order as in the path table.
				int pos = patient*numberOfChromosomes+chr; // sequences of consecutive patients, each with ascending chromosomes
				
				// get gene IDs for chromosome 'chr' in data of patient: 'patient'
				int[] genePositions = loader.getGeneIDsPositions(patient, chr); // positions of genes determined by DataLoader for chromosome chr
				// Must be ascending and non-empty, for the same merge-walk reason as in the path
				// table.
				int numGenePositions = genePositions.length; // number of genes in data 
				
				// determine positions of genes to be painted: genePositions[geneIdx] ...
				int geneIdx = 0; // position of gene currently assessed
				int geneIndex = 0;
				while(geneIndex < totalGenesOnChromosome[chr]) {
					if(genePositions[geneIdx] == geneIndex){
						// gene is annotated -> present state posterior probabilities
						for(int d = 0; d < 3; d++){
							
							// The source is indexed [sequence][state][position], while the table
							// is indexed [profile row][global gene].
							annotationMatrix[3*patient+d][geneIndex+genesPerChromosomeOffset[chr]] = statePosterior[pos][d][geneIdx];
						}
						// increase geneIdx
						geneIdx++;
					}else{
						// gene is missing in data -> present -100s to screen
						for(int d = 0; d < 3; d++){
							annotationMatrix[3*patient+d][geneIndex+genesPerChromosomeOffset[chr]] = -100;
						}
					}
					
					// Same early break and -100 fill as in the path table, applied to all three
					// state rows.
					if(geneIdx == numGenePositions){
						// no more genes to be painted (annotated)
						if(numGenePositions < totalGenesOnChromosome[chr]){
							// if genes are missing -> present -100s to screen
							for(int k = geneIndex+1; k < totalGenesOnChromosome[chr]; k++){
								for(int d = 0; d < 3; d++){
									annotationMatrix[3*patient+d][k+genesPerChromosomeOffset[chr]] = -100;
								}
								
							}
						}
						break;
					}
					geneIndex++;
				}
			}
		}

		// write whole table with state posterior profiles for each gene
		String[] ids = loader.getCompleteGeneIDs();
		for(int j = 0; j < numberOfGenes; j++) {
			resultTable.append(ids[j]);
			resultTable.append("\t");
			// Covers every state column except the very last, which is written after the loop so
			// the row ends with a newline.
			for(int i = 0; i < 3*numberOfPatients-1; i++) {			
				// The exact comparison with -100 cannot be confused with real data, because
				// posterior probabilities lie between 0 and 1.
				if(annotationMatrix[i][j] == -100){
					resultTable.append("NA");
				}else{
					resultTable.append(annotationMatrix[i][j]);
				}
				resultTable.append("\t");
			}
			if(annotationMatrix[3*numberOfPatients-1][j] == -100){
				resultTable.append("NA");
			}else{
				resultTable.append(annotationMatrix[3*numberOfPatients-1][j]);
			}
			resultTable.append("\n");
		}
		
		return resultTable;
	}
	
	
	/**
	 * Checks if all values in para are non-negative.
	 *
	 * @param para values to check
	 * @param parameter name of the parameter
	 */
	private static void parameterCheck(double[] para, String parameter){
		
		// Zero is accepted; the first negative entry prints the message and exits with status 1.
		// NaN passes, because NaN < 0 is false.
		for(int i = 0; i < para.length; i++){
			if(para[i] < 0){
				System.out.println("Error: The parameters '"+parameter+"' must >= 0.");
				System.exit(1);
			}
		}
	}
	
	
	/**
	 * Checks if the values in para sum up to 1.
	 *
	 * @param para values to check
	 * @param parameter name of the parameter
	 */
	private static void stochasticCheck(double[] para, String parameter){
		
		// Accepts sums within 1e-5 of 1, so floating-point rounding of values such as 0.1, 0.8,
		// 0.1 does not cause a rejection; negative entries are not checked here.
		double sum = 0;
		for(int i = 0; i < para.length; i++){
			sum += para[i];
		}
		
		if(sum > 1.00001 || sum < 0.99999){
			System.out.println("Error: The parameters '"+parameter+"' must be positive summing to 1.");
			System.exit(1);
		}
	}

	
	/**
	 * Creates a file named file and writes data to it.
	 *
	 * @param file name of the file
	 * @param data content to write
	 * @throws IOException 
	 */
	private static void writeStringToFile(String file, String data) throws IOException {
		
		// FileWriter replaces any existing file of that name; if opening fails the message is
		// printed and the IOException is rethrown, so the caller's main stops with that exception.
		FileWriter writer = null;	
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: "+file+" not created!");
			throw e;
		}
		writer.write(data);
		writer.close();
	}
}
