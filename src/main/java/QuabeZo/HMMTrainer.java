/*
 * Command-line entry point that reads model, prior and file arguments, builds either a plain
 * three-state continuous HMM or an HMM with several scaled transition matrices, trains it through
 * mapTraining and saves it to a file. main reads every value through ArgumentParser and builds one
 * emission prior that both model kinds use. It then branches on whether -scalingFactors is
 * present. Each branch loads a Sample_2 through DataLoader, prints the initial model, trains,
 * saves, and prints the trained model when output is on. printDescription prints the usage text in
 * 86-character lines when the parser reports no parameters, and getInitialTransitionMatrix derives
 * the standard model's single transition matrix from the start distribution and the duration
 * factor.
 */
package QuabeZo;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/** <p>
  * The <code>HMMTrainer</code> trains standard HMMs and HMMs with scaled transition matrices based on
  * the maximum a posterior variant of the Baum-Welch algorithm. 
  * <p>
  * An initial standard HMM is defined by<p> 
  * 1.) the set of states 'S' = { '-', '=', '+' }, <br>
  * 2.) the start distribution 'Pi' = (P['-'], P['='], P['+']), <br>
  * 3.) the state duration scaling factor 's', and <br>
  * 4.) three Gaussian emission functions with 'Means' = (M['-'], M['='], M['+'])
  *     and standard deviations 'stds' = (S['-'], S['='], S['+']).
  * <p> 
  * The start distribution 'Pi'  and the state duration  scaling factor 's'  are  used  to
  * determine the initial transition matrix  'A' = (a_{ij}) with 'a_{ii}' = 1 - 's'/P['i']
  * and  'a_{ij}' =  's'/(2*P['i'])  for all states  'i' and  'j' in  'S' with 'i' != 'j'.
  * <p> 
  * The training of this HMM  includes a prior as described in the corresponding paper [1].
  * We  use  the  equivalent  sample  size  'Theta'  to  obtain  the
  * start-hyperparameter  Theta['Pi']  =  'Theta' / 3  and  the  transition-hyperparameter
  * Theta['A'] = 'Theta' / 9. In addition, we use a Normal-Gamma prior with mean  AM['i'],
  * scale of apriori mean EP['i'] > 0, shape of apriori standard deviation R['i'] > 0, and
  * scale of apriori standard deviation  AL['i'] > 0 for the Gaussian emission function of
  * state 'i' in 'S'.
  * <p>
  * Usage: <br>
  * <pre>
  * java -jar QuabeZo.jar standardHMMParameters prior             -dataSet 'dataFile' -outputFile 'hmmFile' [-output true/false]
  * <p>
  * Where the parameters are defined to be:
  * <p>
  *  'standardHMMParameters':
  *     -startDistribution P['-'] P['='] P['+']
  *     -stateDurationScalingFactor 's'
  *     -means M['-'] M['='] M['+']
  *     -stds S['-'], S['='], S['+']
  *  'prior':                                             
  *     -ess 'Theta'
  *     -aprioriMeans AM['-'] AM['='] AM['+']
  *     -scaleOfAprioriMeans EP['-'] EP['='] EP['+']
  *     -shapeOfStandardDeviations R['-'] R['='] R['+']
  *     -scaleOfStandardDeviations AL['-'] AL['='] AL['+']
  *  'datafile': Specifies the file from which the training data is loaded.   
  *  'hmmFile' : Specifies the file to which the trained HMM is saved.        
  *  [...]     : Optional                                     
  *  'a'/'b'   : Either 'a' or 'b'                            
  *  -output   : Default is 'true'.                                                                                                         
  * <p>
  * An  initial  HMM   with  'L'   scaled   transition   matrices   additionally  requires
  *  scaling   factors   'f1':=1   <   'f2'   <   ...   <   'fL'  and  distance  thresholds
  * 'b1'  >  'b2' >  ...  >  'b{L-1}'  to  model  gene  expression  as  described  in  the
  * corresponding paper [1]. 
  * <p>
  * Usage: <p>
  * java -jar QuabeZo.jar extendedHMMParameters prior             -dataSet 'dataFile' -outputFile 'hmmFile' [-output true/false]
  *                                               [-initialDiagInNewton 'z'] 
  * <p>
  * Where the parameters are defined to be:
  * <p>
  *  'extendedHMMParameters':
  *     -startDistribution P['-'] P['='] P['+']
  *     -stateDurationScalingFactor 's'
  *     -means M['-'] M['='] M['+']
  *     -stds S['-'], S['='], S['+']
  *     -scalingFactors 'f1' 'f2' ... 'fL'
  *     -distanceThresholds 'b{L-1}' ... 'b2' 'b1'
  *  'prior':                                             
  *     -ess 'Theta'
  *     -aprioriMeans AM['-'] AM['='] AM['+']
  *     -scaleOfAprioriMeans EP['-'] EP['='] EP['+']
  *     -shapeOfStandardDeviations R['-'] R['='] R['+']
  *     -scaleOfStandardDeviations AL['-'] AL['='] AL['+']
  *  'datafile': Specifies the file from which the training data is loaded.   
  *  'hmmFile' : Specifies the file to which the trained HMM is saved.        
  *  [...]     : Optional                                     
  *  'a'/'b'   : Either 'a' or 'b'                            
  *  -output   : Default is 'true'.  
  *  -initialDiagInNewton 'z': Specifies   the   initial  value of 'a_{ii}' in  Newton's
  *                            method.  Values  from  (0,1) can be  chosen, but  this is 
  *                            data-dependent. Default is 'z' = 1E-9.
  * <p>
  *  <p>
  * A data set file must be structured in the following manner: <br>
  * 1.) Headline with columns Gene, Chromosome, Location, Exp1, ..., ExpN                      
  * 2.) The column delimiter must be the tabulator.
  * 3.) Gene: Gene identifiers                        
  * 4.) Chromosome: Chromosome where a gene is located
  * 5.) Location: Location of a gene on a chromosome
  * 6.) Exp'n': Log-Ratio of Tumor vs. Normal for a gene in experiment 'n' 
  * 7.) Missing values in the Exp'n' columns must be inserted as 'NA'.                 
  * <p>
  * All rows in the data set file must be sorted first by increasing values for Chromosome
  * and second by increasing values for Location. E.g. a data set must look like: <p>
  *  <pre> 
  * Gene   Chromosome   Location   Exp1   Exp2
  * A      1            10         2.23   1.87
  * B      1            15         NA     -0.25 
  * C      1            18         1.56   1.37
  * D      2            12         -1.31  -1.66
  * E      2            26         0.66   NA
  * F      17           13         2.45   2.89
  *  </pre>
  * <p>
  * [1] Exploiting chromosomal  locations  in  the  analysis  of  tumor  expression  data  with  HMMs (2008)
  */
public class HMMTrainer {

	/**
	 * Every numeric argument, the data path and the output path are read before any file is
	 * opened, so loading data and writing the model only happen after all values have been
	 * fetched. The two branches below share the same order of steps: load data, build the model,
	 * attach the prior, print, train, save, print.
	 */
	public static void main(String[] args) throws Exception{
		// These are the only flag names handed to the parser. -output and -initialDiagInNewton get
		// defaults below. The presence of -scalingFactors decides which model is built, and
		// -distanceThresholds is only read when -scalingFactors is present.
		String[] parameters = {"startDistribution", "stateDurationScalingFactor", 
				"means", "stds", "ess", "aprioriMeans", "scaleOfAprioriMeans", "shapeOfStandardDeviations",
				"scaleOfStandardDeviations", "dataSet", "outputFile", "output", "initialDiagInNewton", "scalingFactors",
				"distanceThresholds"};
		ArgumentParser progPara = new ArgumentParser(parameters, args, false);
		// With no parameters recognised, the usage text is printed and main returns before any
		// data is read or any file is written.
		if (!progPara.parametersGiven()){
			printDescription();
			return;
		}
		// Every per-state array is requested with length 3, one entry per state in the fixed order
		// '-', '=', '+'. Index 0 is always '-', 1 is '=' and 2 is '+' for means, stds and all
		// prior arrays in this method.
		double[] startDistribution = progPara.getDoubleArrayForParameter("startDistribution", 3);
		double stateDurationScalingFactor = progPara.getDoubleForParameter("stateDurationScalingFactor");
		double[] means = progPara.getDoubleArrayForParameter("means", 3);
		double[] stds = progPara.getDoubleArrayForParameter("stds", 3);
		// The equivalent sample size is passed unchanged to setPrior in both branches, and no
		// division into start and transition hyperparameters happens in this method.
		double ess = progPara.getDoubleForParameter("ess");
		double[] aprioriMeans = progPara.getDoubleArrayForParameter("aprioriMeans", 3);
		double[] scaleOfAprioriMeans = progPara.getDoubleArrayForParameter("scaleOfAprioriMeans", 3);
		double[] shapeOfStandardDeviations = progPara.getDoubleArrayForParameter("shapeOfStandardDeviations", 3);
		double[] scaleOfStandardDeviations = progPara.getDoubleArrayForParameter("scaleOfStandardDeviations", 3);
		// The data path is opened only in the branch chosen below, and the output path is written
		// only after mapTraining returns normally.
		String dataFile = progPara.getParameterArguments("dataSet");
		String HMMFile = progPara.getParameterArguments("outputFile");
		// Output defaults to true, so the initial model, training progress and trained model are
		// printed unless -output false is given explicitly.
		boolean output = true;
		if (progPara.containsParameter("output"))
			output = progPara.getBooleanForParameter("output");
		// The start value for the diagonal element in Newton's method is read for both branches,
		// but only the scaled-matrix model receives it through setInitialValueOfDiagonalElement.
		double initialDiagInNewton = 1E-9;
		// The value is read through the array getter with length 1 and only its first element is
		// kept, so a single number is expected after the flag.
		if (progPara.containsParameter("initialDiagInNewton"))
			initialDiagInNewton = progPara.getDoubleArrayForParameter("initialDiagInNewton", 1)[0];
		// Construct prior
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
		// One prior entry is set per state at index 0, with the four hyperparameters taken from
		// the same state index. For example, AM[0] and EP[0] belong to '-'. The resulting
		// container is built once and attached to whichever model is created below.
		for (int i=0; i<3; i++)
			emissionPrior.setPriorForMixtureComponent(i, 0, 1, aprioriMeans[i], scaleOfAprioriMeans[i], 
					shapeOfStandardDeviations[i], scaleOfStandardDeviations[i]);
		// Check if initial HMM with scaled transition matrices or standard HMM
		boolean isQuabeZo = progPara.containsParameter("scalingFactors");
		// The presence of -scalingFactors alone selects the scaled model. If only
		// -distanceThresholds is given, it is never read and a standard HMM is trained.
		if (isQuabeZo){
			int numberOfScalingFactors = progPara.getNumberOfArguments("scalingFactors");
			// At least two factors are required, so a single factor is rejected with an exception
			// before the data file is touched.
			if (numberOfScalingFactors < 2)
				throw new Exception("Error: An HMM with scaled transition matrices requires at least 2 scaling factors!");
			double[] scalingFactors = progPara.getDoubleArrayForParameter("scalingFactors");
			int numberOfDistanceThresholds = progPara.getNumberOfArguments("distanceThresholds");
			// L factors need exactly L-1 thresholds. For example, factors 1 1.8 give L=2 and
			// demand one threshold, while factors 1 1.8 2.5 with only one threshold throw before
			// loading. Both counts are checked before either array is parsed into numbers.
			if (numberOfScalingFactors != numberOfDistanceThresholds + 1)
				throw new Exception("Error: An HMM with " + numberOfScalingFactors + " scaled transition matrices requires exactly "
						+ (numberOfScalingFactors - 1) + " distance thresholds!");
			// Thresholds are parsed as integers and handed to the loader rather than the model,
			// and only the scaling factors reach the model constructor.
			int[] distanceThresholds = progPara.getIntArrayForParameter("distanceThresholds");
			// Load data set
			DataLoader loader = new DataLoader(dataFile, output);
			// The thresholds go into getSample here, while the standard branch calls the
			// no-argument getSample. The loader also receives the output flag.
			Sample_2 trainingData = loader.getSample(distanceThresholds);
			// Create initial HMM
			QuabeZo_2 hmm = new QuabeZo_2(scalingFactors, startDistribution, 
					stateDurationScalingFactor, means, stds);
			// Both the Newton start value and the prior are set before mapTraining, so training
			// starts with them in place. They are also set before the initial model is printed, so
			// the printed model already carries them.
			hmm.setInitialValueOfDiagonalElement(initialDiagInNewton);
			hmm.setPrior(ess, emissionPrior);
			// Train initial HMM
			if (output){
				// Banners and the model's toString appear only when output is true, and nothing
				// else depends on this printing.
				System.out.println("------------------------\n------ Initial HMM -----\n------------------------");
				System.out.println(hmm);
				System.out.println("\n");
				System.out.println("------------------------\n------ HMM Training ----\n------------------------");
			}
			// Every Throwable thrown during training is caught, prints the memory hint for an
			// out-of-memory error or the error itself otherwise, and ends
			// the process with status 1. This happens before saveToFile, so a failed run writes no
			// model file from this call.
			try{
				// The value 0.001 and the output flag are forwarded as mapTraining's second and
				// third arguments, and the standard branch passes the same values.
				hmm.mapTraining(trainingData, 0.001, output);	
			} catch (Throwable e){
				if (e instanceof OutOfMemoryError)
					System.out.println("Java Heap Space Error: Increase memory using java flags -Xms and -Xmx!");
				else
					e.printStackTrace();
				System.exit(1);
			}
			// The model is saved before the trained model is printed, so the file is written
			// whether or not output is enabled.
			hmm.saveToFile(HMMFile);
			if (output){
				System.out.println("\n");
				System.out.println("------------------------\n------ Trained HMM -----\n------------------------");
				System.out.println(hmm);
			}
		} else {
			// Load data set
			DataLoader loader = new DataLoader(dataFile, output);
			// No thresholds are passed, so the sample is built by the no-argument getSample, and
			// the model below gets a single transition matrix.
			Sample_2 trainingData = loader.getSample();
			// Create initial HMM
			EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
			// Emission function indices 0, 1 and 2 line up with the state names '-', '=' and '+'
			// given to the constructor. For example, means[0] and stds[0] describe '-'.
			emissionFunctions.setEmissionFunction(0, means[0], stds[0]);
			emissionFunctions.setEmissionFunction(1, means[1], stds[1]);
			emissionFunctions.setEmissionFunction(2, means[2], stds[2]);
			// The start distribution is used twice: once as the model's start probabilities and
			// once to derive the transition matrix. The leading 1 pairs with the outer dimension
			// of size 1 in the array that getInitialTransitionMatrix returns.
			ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] {"-", "=", "+"}, startDistribution, 
					getInitialTransitionMatrix(startDistribution, stateDurationScalingFactor), emissionFunctions);
			// The same prior container and ess as in the scaled branch are attached before
			// training. No diagonal start value is set on this model.
			hmm.setPrior(ess, emissionPrior);
			// Train initial HMM
			if (output){
				System.out.println("------------------------\n------ Initial HMM -----\n------------------------");
				System.out.println(hmm);
				System.out.println("\n");
				System.out.println("------------------------\n------ HMM Training ----\n------------------------");
			}
			try{
				// Same training arguments as the scaled branch. Any Throwable again ends the
				// process with status 1 before the model is saved.
				hmm.mapTraining(trainingData, 0.001, output);	
			} catch (Throwable e){
				if (e instanceof OutOfMemoryError)
					System.out.println("Java Heap Space Error: Increase memory using java flags -Xms and -Xmx!");
				else
					e.printStackTrace();
				System.exit(1);
			}
			// The model is written before the final printout, so the file exists even when output
			// is false.
			hmm.saveToFile(HMMFile);
			if (output){
				System.out.println("\n");
				System.out.println("------------------------\n------ Trained HMM -----\n------------------------");
				System.out.println(hmm);
			}
		}
	}
	/**
	 * Prints description on how to use the QuabeZo.jar to train standard HMMs and HMMs with scaled transition matrices.
	 * The text is printed in lines of 86 characters.
	 */
	private static void printDescription(){
		// The pieces are concatenated with no line breaks, so the text carries no layout of its
		// own. Space padding inside the pieces decides where the fixed-width cuts below fall, and
		// changing the length of one piece shifts every later line.
		String res = "The HMMTrainer trains standard HMMs and HMMs with scaled transition matrices based  on" +
				"the  maximum a posterior variant of the Baum-Welch algorithm.  An initial standard HMM" +
				"is defined by                                                                                                                                                                       " +
				"1.) the set of states 'S' = { '-', '=', '+' },                                                                                                                              " +
				"2.) the start distribution 'Pi' = (P['-'], P['='], P['+']),                                                                                                                 " +
				"3.) the state duration scaling factor 's', and                                                                                                                              " +
				"4.) three Gaussian emission functions with 'Means' = (M['-'], M['='], M['+'])             " +
				"and standard deviations 'stds' = (S['-'], S['='], S['+']).                                                                                                      " +
				"The start distribution 'Pi'  and the state duration  scaling factor 's'  are  used  to" +
				"determine the initial transition matrix  'A' = (a_{ij}) with 'a_{ii}' = 1 - 's'/P['i']" +
				"and  'a_{ij}' =  's'/(2*P['i'])  for all states  'i' and  'j' in  'S' with 'i' != 'j'.                                                                                      " +
				"The training of this HMM  includes a prior as described in the corresponding paper [1]" +
				"by  Mueller  et  al.  We  use  the  equivalent  sample  size  'Theta'  to  obtain  the" +
				"start-hyperparameter  Theta['Pi']  =  'Theta' / 3  and  the  transition-hyperparameter" +
				"Theta['A'] = 'Theta' / 9. In addition, we use a Normal-Gamma prior with mean  AM['i']," +
				"scale of apriori mean EP['i'] > 0, shape of apriori standard deviation R['i'] > 0, and" +
				"scale of apriori standard deviation  AL['i'] > 0 for the Gaussian emission function of" +
				"state 'i' in 'S'.                                                                                                                                                           " +
				"Usage:                                                                                        " +
				"java -jar QuabeZo.jar standardHMMParameters prior             " +
				"-dataSet 'dataFile' -outputFile 'hmmFile' [-output true/false]                                                                                                      " +
				"Where the parameters are defined to be:                                                                                                                                       " +
				"'standardHMMParameters':                                                                 " +
				"-startDistribution P['-'] P['='] P['+']                                                                                                                                     " +
				"-stateDurationScalingFactor 's'                                                                                                                                             " +
				"-means M['-'] M['='] M['+']                                                                                                                                                 " +
				"-stds S['-'], S['='], S['+']                                                                                                                                              " +
				"'prior':                                                                                " +
				"-ess 'Theta'                                                                                                                                                                " +
				"-aprioriMeans AM['-'] AM['='] AM['+']                                                                                                                                       " +
				"-scaleOfAprioriMeans EP['-'] EP['='] EP['+']                                                                                                                                " +
				"-shapeOfStandardDeviations R['-'] R['='] R['+']                                                                                                                             " +
				"-scaleOfStandardDeviations AL['-'] AL['='] AL['+']                                                                                                                        " +
				"'datafile': Specifies the file from which the training data is loaded.                                                                                                      " +
				"'hmmFile' : Specifies the file to which the trained HMM is saved.                                                                                                           " +
				"[...]     : Optional                                                                                                                                                        " +
				"'a'/'b'   : Either 'a' or 'b'                                                                                                                                               " +
				"-output   : Default is 'true'.                                                                                                                                                                                                                                 " +
				"An  initial  HMM   with  'L'   scaled   transition   matrices   additionally  requires" +
				"scaling   factors   'f1':=1   <   'f2'   <   ...   <   'fL'  and  distance  thresholds" +
				"'b1'  >  'b2' >  ...  >  'b{L-1}'  to  model  gene  expression  as  described  in  the" +
				"corresponding paper [1] by Mueller et al.                                                                                                                                   " +
				"Usage:                                                                                        " +
				"java -jar QuabeZo.jar extendedHMMParameters prior             " +
				"-dataSet 'dataFile' -outputFile 'hmmFile' [-output true/false]                        " +
				"[-initialDiagInNewton 'z']                                                                                                                                          " +
				"Where the parameters are defined to be:                                                                                                                                       " +
				"'extendedHMMParameters':                                                                 " +
				"-startDistribution P['-'] P['='] P['+']                                                                                                                                     " +
				"-stateDurationScalingFactor 's'                                                                                                                                             " +
				"-means M['-'] M['='] M['+']                                                                                                                                                 " +
				"-stds S['-'], S['='], S['+']                                                                                                                                                " +
				"-scalingFactors 'f1' 'f2' ... 'fL'                                                                                                                                          " +
				"-distanceThresholds 'b{L-1}' ... 'b2' 'b1'                                                                                                                                " +
				"'prior':                                                                                " +
				"-ess 'Theta'                                                                                                                                                                " +
				"-aprioriMeans AM['-'] AM['='] AM['+']                                                                                                                                       " +
				"-scaleOfAprioriMeans EP['-'] EP['='] EP['+']                                                                                                                                " +
				"-shapeOfStandardDeviations R['-'] R['='] R['+']                                                                                                                             " +
				"-scaleOfStandardDeviations AL['-'] AL['='] AL['+']                                                                                                                        " +
				"'datafile': Specifies the file from which the training data is loaded.                                                                                                      " +
				"'hmmFile' : Specifies the file to which the trained HMM is saved.                                                                                                           " +
				"[...]     : Optional                                                                                                                                                        " +
				"'a'/'b'   : Either 'a' or 'b'                                                                                                                                               " +
				"-output   : Default is 'true'.                                                                                                                                              " +
				"-initialDiagInNewton 'z': Specifies   the   initial  value of 'a_{ii}' in  Newton's                             " +
				"method.  Values  from  (0,1) can be  chosen, but  this is                             " +
				"data-dependent. Default is 'z' = 1E-9.                                                                                                                                                                                               " +
				"A data set file must be structured in the following manner:                                                                                                                         " +
				"1.) Headline with columns Gene, Chromosome, Location, Exp1, ..., ExpN                                                                                                       " +
				"2.) The column delimiter must be the tabulator.                                                                                                                             " +
				"3.) Gene: Gene identifiers                                                                                                                                                  " +
				"4.) Chromosome: Chromosome where a gene is located                                                                                                                          " +
				"5.) Location: Location of a gene on a chromosome                                                                                                                            " +
				"6.) Exp'n': Log-Ratio of Tumor vs. Normal for a gene in experiment 'n'                                                                                                      " +
				"7.) Missing values in the Exp'n' columns must be inserted as 'NA'.                                                                                                  " +
				"All rows in the data set file must be sorted first by increasing values for Chromosome" +
				"and second by increasing values for Location. E.g. a data set must look like:                                                                                                       " +
				"Gene   Chromosome   Location   Exp1   Exp2                                            " +
				"A      1            10         2.23   1.87                                            " +
				"B      1            15         NA     -0.25                                           " +
				"C      1            18         1.56   1.37                                            " +
				"D      2            12         -1.31  -1.66                                           " +
				"E      2            26         0.66   NA                                              " +
				"F      17           13         2.45   2.89                                                                                                                                                                                                                                                                                                      " +
				"[1] Richard  Mueller,  Martin  Becker,  and  Christian  Hofmann   (2008),   Exploiting    " +
				"chromosomal  locations  in  the  analysis  of  tumor  expression  data  with  HMMs";
		// The string is cut into consecutive 86-character slices, and only the last slice may be
		// shorter. For example, with length 200 the slices are 0-86 and 86-172; then 172+85 >= 200
		// prints 172-200 and stops. With length 172 the loop ends after the slice 86-172 without
		// printing an empty line.
		int L = res.length();
		int textWidth = 86;
		for (int i=0; i<L; i+=textWidth){
			if (i + textWidth - 1 >= L){
				System.out.println(res.substring(i, L));
				break;
			} else
				System.out.println(res.substring(i, i + textWidth));
		}
	}
	/**
	 * Returns  the  transition matrix  'A'  with  'a_{ii}' = 1 - 's'/P['i']
	 * and  'a_{ij}' =  's'/(2*P['i'])  for all states  'i' and  'j' in  'S' with 'i' != 'j'
	 * 
	 * @param startDistribution  start distribution of HMM
	 * @param stateDurationScalingFactor  scaling factor determining the state duration
	 * 
	 * @return  the transition matrix for the specified HMM parameter
	 */
	private static double[][][] getInitialTransitionMatrix(double[] startDistribution, double stateDurationScalingFactor){
		// A single 3x3 matrix is wrapped in an outer dimension of size 1.
		double[][][] res = new double[1][3][3];
		for (int i=0; i<3; i++){
			for (int j=0; j<3; j++){
				// Each row depends only on P[i]. The diagonal gets 1 - s/P[i], and the two
				// off-diagonal entries each get half of s/P[i], so every row sums to 1 for any
				// nonzero P[i]. For example, with Pi = (0.1, 0.8, 0.1) and s = 0.05, row '-' is
				// 0.5, 0.25, 0.25 and row '=' is 0.9375, 0.03125, 0.03125. Entries stay within
				// [0,1] only while s <= P[i].
				if (i==j)
					res[0][i][j] = 1.0 - stateDurationScalingFactor/startDistribution[i];
				else
					res[0][i][j] = stateDurationScalingFactor/(2.0 * startDistribution[i]);
			}
		}
		// The caller passes this matrix directly to the ContinuousHiddenMarkovModel constructor.
		return res;
	}
}
