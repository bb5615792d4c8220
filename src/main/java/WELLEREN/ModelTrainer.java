/*
 * Trains a three-state parsimonious higher-order hidden Markov model on a tab-separated set of
 * measured profiles, or loads a trained model, and then decodes every profile and writes result
 * tables and optional GFF files. main reads the options through ArgumentParser and loads the data
 * through DataLoader. It builds the start distribution and transition rows either by Dirichlet
 * sampling scaled by ess or from a user-given distribution, sets the priors and runs parsimonious
 * MAP training. The table builders merge the state-posterior paths, and for the extended table the
 * gamma posteriors, back into the full probe grid by relying on DataLoader's
 * profile-then-chromosome order of sequences. All files are written through writeStringToFile, and
 * the GFF writers truncate on the first chromosome and append the rest.
 */
package WELLEREN;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;
import de.alvitro.utils.random.DirichletMRG;
import de.alvitro.utils.random.DirichletMRGParams;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds only static methods; main is the sole entry point and the other methods are helpers that
 * take all their state as arguments.
 */
public class ModelTrainer {
	
	/**
	 * Runs in one of two modes: with loadModel it decodes using a stored model and exits with
	 * status 0, so the training part below is reached only when loadModel is absent.
	 */
	public static void main(String[] args) throws Exception {

		// parameter string array and parser
		String[] parameters = { "order", "logPhi", "means", "dataSet",
				"output", "outputFile", "scaleMeans", "shapeSds", "scaleSds",
				"ess", "initialStateDist", "sds", "statePosterior", "model",
				"optThreshold", "modelBasics", "gff","domains", "loadModel" };

		// The array lists every option name main later queries, so an option must be added to it
		// before containsParameter or the typed getters can see it.
		ArgumentParser progPara = new ArgumentParser(parameters, args, false);

		// With no options at all the help text is printed and the program ends without touching
		// any file.
		if (!progPara.parametersGiven()) {
			printDescription();
			return;
		}

		// do not train but take given model
		if (progPara.containsParameter("loadModel")) {

			// load model
			String model = progPara.getParameterArguments("loadModel");
			ContinuousParsimoniousHiddenMarkovModel hmm = null;
			// A model that cannot be read stops the program with status 1, so hmm is never null
			// past this block.
			try {
				hmm = new ContinuousParsimoniousHiddenMarkovModel(model);
			} catch (Exception e) {
				System.out.println("Error: The model '" + model
						+ "' could not be loaded.");
				System.exit(1);
			}
			// output
			boolean output = true;
			// Progress output is on by default; only an explicit "output false" silences it.
			if (progPara.containsParameter("output"))
				output = progPara.getBooleanForParameter("output");
			String dataFile = null;
			// load data set
			if (progPara.containsParameter("dataSet"))
				dataFile = progPara.getParameterArguments("dataSet");
			else {
				// In loadModel mode the data set is required, and a missing one ends the program
				// with status 1.
				System.out.println("Error: No 'dataSet' specified.");
				System.exit(1);
			}

			DataLoader loader = new DataLoader(dataFile, output);
			Sample_2 data = loader.getSample();
			// The default prefix joins the model name, cut before its first ".txt" match, with the
			// data file name; for example model "m.txt" and data "d.txt" give "m_d.txt".
			// outputFile replaces this prefix entirely.
			String outputFilePrefix = model.split("\\.txt")[0] + "_" + dataFile;
			if (progPara.containsParameter("outputFile"))
				outputFilePrefix = progPara.getParameterArguments("outputFile");

			// state posterior profiles
			boolean spProfiles = false;
			// statePosterior selects the wide table with three posterior columns per profile
			// instead of the two-column decoding table.
			if (progPara.containsParameter("statePosterior"))
				spProfiles = progPara.getBooleanForParameter("statePosterior");

			// state posterior decoding
			if (spProfiles) {
				if (output)
					System.out.println("Decoding:         "
							+ "ExtendedStatePosteriorDecoding_"
							+ outputFilePrefix);
				// The extended table needs both the decoded path and the gamma matrices, which are
				// computed on the same data so their sequence indices line up.
				writeStringToFile(
						"ExtendedStatePosteriorDecoding_" + outputFilePrefix,
						getAnnotationMatrixStatePosteriorProfiles(
								data,
								hmm
										.statePosteriorPaths(data),
								hmm.gamma(data), loader).toString());
			} else {
				if (output)
					System.out.println("Decoding:         "
							+ "StatePosteriorDecoding_" + outputFilePrefix);
				writeStringToFile(
						"StatePosteriorDecoding_" + outputFilePrefix,
						getAnnotationMatrixStatePosteriorPaths(data,
								hmm.statePosteriorPaths(data), loader)
								.toString());
			}

			// GFF output
			if (progPara.containsParameter("gff")) {
				// Each profile is decoded on its own sample from loader.getSample(i), whose
				// sequences are indexed by chromosome, matching what createGFF expects for its
				// state sequences.
				String[] experiments = loader.getProfileNames();
				int N = experiments.length;
				for (int i = 0; i < N; ++i) {

					if (output) {
						System.out.println("GFF:              "
								+ "StatePosteriorDecoding_"
								+ outputFilePrefix.split("\\.txt")[0] + "_"
								+ loader.getProfileNames()[i] + ".gff");
					}
					Sample_2 expData = loader.getSample(i);
					StateSequence[] spDecoding = hmm.statePosteriorPaths(expData);
					createGFF(
							loader,
							i,
							expData,
							spDecoding,
							"StatePosteriorDecoding_"
									+ outputFilePrefix.split("\\.txt")[0] + "_"
									+ loader.getProfileNames()[i] + ".gff",
							loader.getProfileNames()[i], model);
				}
			}
			

			// domain output
			if (progPara.containsParameter("domains")) {
				// The domains argument is the minimum number of adjacent probes a region must span
				// to be written.
				int minRegionLength = progPara.getIntForParameter("domains");

				String[] experiments = loader.getProfileNames();
				int N = experiments.length;
				for (int i = 0; i < N; ++i) {

					if (output) {
						System.out.println("Domains-GFF:      "
								+ "StatePosteriorDecoding_"
								+ outputFilePrefix.split("\\.txt")[0] + "_"
								+ loader.getProfileNames()[i] + "_domains.gff");
					}

					Sample_2 expData = loader.getSample(i);
					StateSequence[] spDecoding = hmm.statePosteriorPaths(expData);
					domainsGFF(
							loader,
							i,
							expData,
							spDecoding,
							minRegionLength,
							"StatePosteriorDecoding_"
									+ outputFilePrefix.split("\\.txt")[0] + "_"
									+ loader.getProfileNames()[i]
									+ "_domains.gff",
							loader.getProfileNames()[i], model);
				}
			}
			

			// Exits so that the training section below never runs for a loaded model.
			System.exit(0);
		}

		// training

		// basic setting
		int modelOrder = progPara.getIntForParameter("order");
		// Order below 1 ends the program; order, logPhi, means and dataSet have no defaults in
		// training mode.
		orderCheck(modelOrder, "order");
		double logPhi = progPara.getDoubleForParameter("logPhi");
		// Exactly three means are read, one each for the states '-', '=' and '+' in that order.
		double[] means = progPara.getDoubleArrayForParameter("means", 3);
		String dataFile = progPara.getParameterArguments("dataSet");
		// Default ess is 3^(order+1), e.g. order 2 gives 27; an explicit ess must be non-negative.
		double ess = Math.pow(3, modelOrder + 1);

		// other basic setting
		if (progPara.containsParameter("ess")) {
			ess = progPara.getDoubleForParameter("ess");
			if (ess < 0) {
				System.out.println("Error: The parameter 'ess' must >= 0.");
				System.exit(1);
			}
		}
		// The default model name uses the raw logPhi text, so order 2 with logPhi -100 gives
		// "PHMM_order_2_logPhi_-100".
		String model = "PHMM_order_" + modelOrder + "_logPhi_"
				+ progPara.getParameterArguments("logPhi");
		if (progPara.containsParameter("model")) {
			model = progPara.getParameterArguments("model");
		}
		String outputFilePrefix = model + "_" + dataFile;
		if (progPara.containsParameter("outputFile")) {
			outputFilePrefix = progPara.getParameterArguments("outputFile");
		}
		boolean output = true;
		if (progPara.containsParameter("output"))
			output = progPara.getBooleanForParameter("output");

		// state posterior max pathes or all state posterior profiles
		boolean spProfiles = false;
		if (progPara.containsParameter("statePosterior"))
			spProfiles = progPara.getBooleanForParameter("statePosterior");

		// Each state's mean scale defaults to 1 unless three non-negative values are given.
		double[] scaleMeans = { 1, 1, 1 };
		if (progPara.containsParameter("scaleMeans")) {
			scaleMeans = progPara.getDoubleArrayForParameter("scaleMeans", 3);
			parameterCheck(scaleMeans, "scaleMeans");
		}

		// A null here means the start standard deviation is derived from the data's inverted-gamma
		// parameters below.
		double[] sds = null;
		if (progPara.containsParameter("sds")) {
			sds = progPara.getDoubleArrayForParameter("sds", 3);
			parameterCheck(sds, "sds");
		}

		double[] shapeSds = null;
		if (progPara.containsParameter("shapeSds")) {
			shapeSds = progPara.getDoubleArrayForParameter("shapeSds", 3);
			parameterCheck(shapeSds, "shapeSds");
		}

		double[] scaleSds = null;
		if (progPara.containsParameter("scaleSds")) {
			scaleSds = progPara.getDoubleArrayForParameter("scaleSds", 3);
			parameterCheck(scaleSds, "scaleSds");
		}

		// Training threshold defaults to 1e-9 and must be non-negative.
		double optThreshold = 0.000000001;
		if (progPara.containsParameter("optThreshold")) {
			optThreshold = progPara.getDoubleForParameter("optThreshold");
			parameterCheck(new double[] { optThreshold }, "optThreshold");
		}

		double[] initialStartDist = null;
		// A user start distribution must be positive and sum to 1 within 1e-5; it then also
		// fixes the transition rows deterministically instead of sampling them.
		if (progPara.containsParameter("initialStateDist")) {
			initialStartDist = progPara.getDoubleArrayForParameter(
					"initialStateDist", 3);
			parameterCheck(initialStartDist, "initialStateDist");
			stochasticCheck(initialStartDist, "initialStateDist");
		}

		if (output) {
			System.out.print("");
		}

		// ------------------------
		// ------ Load Data -------
		// ------------------------

		DataLoader loader = new DataLoader(dataFile, output);
		Sample_2 data = loader.getSample();

		// ------------------------
		// ----- Set Up Model -----
		// ------------------------

		int numberOfTransitionClasses = 1;
		// The internal symbols 0, 1 and 2 of decoded paths stand for '-', '=' and '+', which every
		// output switch below relies on.
		String[] stateAlphabet = { "-", "=", "+" };
		int numberOfStates = stateAlphabet.length;
		// One Gaussian component per state, matching the {1, 1, 1} given to the emission prior.
		int[] numberOfMixtureComponentsPerState = { 1, 1, 1 };

		// Shape and scale come from the loaded data and serve both as default prior parameters and
		// to derive the start standard deviation.
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();

		// emissions
		double[] minMean = means;
		// Lower and upper mean bounds are the same array, so the range handed to the constructor
		// collapses onto the given means.
		double[] maxMean = means;
		// scaleIG / (shapeIG + 1) is the mode of an inverse gamma distribution, used as a
		// variance; e.g. shape 5 and scale 12 give sd = sqrt(2) ≈ 1.414.
		double sd = Math.pow((scaleIG / (shapeIG + 1)), 0.5);
		double[] minSd = { sd, sd, sd };
		double[] maxSd = { sd, sd, sd };
		if (sds != null) {
			minSd = sds;
			maxSd = sds;
		}

		// Missing prior shape and scale values fall back to the data-derived inverted-gamma
		// parameters for all three states.
		if (shapeSds == null) {
			shapeSds = new double[] { shapeIG, shapeIG, shapeIG };
		}
		if (scaleSds == null) {
			scaleSds = new double[] { scaleIG, scaleIG, scaleIG };
		}

		// prior
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(
				3, new int[] { 1, 1, 1 });
		// States 0, 1 and 2 each get a prior for their only component, built from that state's
		// mean, mean scale and sd shape and scale.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, means[0],
				scaleMeans[0], shapeSds[0], scaleSds[0]);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, means[1],
				scaleMeans[1], shapeSds[1], scaleSds[1]);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, means[2],
				scaleMeans[2], shapeSds[2], scaleSds[2]);

		// initial start distribution and transition matrices
		double[][][] initialTC = null;

		// Without a user distribution both start distribution and transition rows are Dirichlet
		// draws scaled by ess, so repeated runs may start differently; the outer array holds one
		// matrix because there is one transition class.
		if (initialStartDist == null) {
			initialStartDist = getInitialStartDistribution(numberOfStates, ess);
			initialTC = new double[][][] { getInitialTransitionMatrix(
					numberOfStates, modelOrder, ess) };
		} else {
			initialTC = new double[][][] { getUserSpecificInitialTransitionMatrix(
					initialStartDist, modelOrder) };
		}

		// build a model to obtain initial emissions, then the parsimonious HMM
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(
				numberOfTransitionClasses, modelOrder, stateAlphabet,
				numberOfMixtureComponentsPerState, minMean, maxMean, minSd,
				maxSd);

		// The first model is built only to obtain emission parameters from the mean and sd bounds;
		// it is then replaced by the model built with the chosen start and transition parameters.
		EmissionParameterContainer initialEmissions = hmm
				.getEmissionFunctions();

		hmm = new ContinuousParsimoniousHiddenMarkovModel(modelOrder,
				stateAlphabet, initialStartDist, initialTC, initialEmissions);
		// The prior must be set on the rebuilt model before training, since the rebuilt instance
		// does not get it from the first one.
		hmm.setPrior(ess, logPhi, emissionPrior);

		// ------------------------
		// -------- Train ---------
		// ------------------------

		if (output) {
			System.out
					.println("------------------------\n------ Training --------\n------------------------");
			System.out.println("\n");
		}

		if (output)
			System.out.println(hmm.toString());

		// Trains hmm on the whole data set, and the same instance is then printed and used for all
		// decoding below.
		hmm.parsimoniousMapTraining_CompleteClustering(data, optThreshold,
				output);

		// ------------------------
		// ---- Trained Model ----
		// ------------------------

		if (output) {
			System.out.println("\n\n");
			System.out
					.println("------------------------\n------ Trained Model ---\n------------------------");
		}
		if (output)
			System.out.println(hmm);

		// ------------------------
		// ---- write output ----
		// ------------------------

		if (output) {
			System.out.println("\n\n");
			System.out
					.println("------------------------\n------ Write Output ----\n------------------------");
		}

		// state posterior decoding
		if (spProfiles) {
			if (output)
				System.out.println("Decoding:         "
						+ "ExtendedStatePosteriorDecoding_" + outputFilePrefix);
			writeStringToFile(
					"ExtendedStatePosteriorDecoding_" + outputFilePrefix,
					getAnnotationMatrixStatePosteriorProfiles(data,
							hmm.statePosteriorPaths(data),
							hmm.gamma(data), loader).toString());
		} else {
			if (output)
				System.out.println("Decoding:         "
						+ "StatePosteriorDecoding_" + outputFilePrefix);
			writeStringToFile(
					"StatePosteriorDecoding_" + outputFilePrefix,
					getAnnotationMatrixStatePosteriorPaths(data, hmm.statePosteriorPaths(data),
							loader).toString());
		}

		// model and tree stucture
		if (progPara.containsParameter("modelBasics")) {
			if (output)
				System.out.println("Model:            " + outputFilePrefix);
			// The saved file uses the plain prefix as its name, and such a file can later be
			// passed to loadModel.
			hmm.saveToFile(outputFilePrefix);
			if (output)
				System.out.println("Tree-Structure:   " + "TreeStructure_"
						+ outputFilePrefix);
			// Writes a Graphviz representation of the state memory for transition class 0 and
			// depth modelOrder - 1.
			writeStringToFile("TreeStructure_" + outputFilePrefix, hmm
					.getGraphvizRepresentationOfStateMemory_CompleteClustering(
							0, modelOrder - 1).toString());
		}

		// GFF output
		if (progPara.containsParameter("gff")) {
			// Same per-profile GFF loop as in loadModel mode, here using the freshly trained
			// model.
			String[] experiments = loader.getProfileNames();
			int N = experiments.length;
			for (int i = 0; i < N; ++i) {

				if (output) {
					System.out.println("GFF:              "
							+ "StatePosteriorDecoding_"
							+ outputFilePrefix.split("\\.txt")[0] + "_"
							+ loader.getProfileNames()[i] + ".gff");
				}
				Sample_2 expData = loader.getSample(i);
				StateSequence[] spDecoding = hmm.statePosteriorPaths(expData);
				createGFF(
						loader,
						i,
						expData,
						spDecoding,
						"StatePosteriorDecoding_"
								+ outputFilePrefix.split("\\.txt")[0] + "_"
								+ loader.getProfileNames()[i] + ".gff",
						loader.getProfileNames()[i], model);
			}
		}

		// domain output
		if (progPara.containsParameter("domains")) {
			// Same per-profile domain loop as in loadModel mode; the model name goes into the GFF
			// source column.
			int minRegionLength = progPara.getIntForParameter("domains");
			String[] experiments = loader.getProfileNames();
			int N = experiments.length;
			for (int i = 0; i < N; ++i) {

				if (output) {
					System.out.println("Domains-GFF:      "
							+ "StatePosteriorDecoding_"
							+ outputFilePrefix.split("\\.txt")[0] + "_"
							+ loader.getProfileNames()[i] + "_domains.gff");
				}

				Sample_2 expData = loader.getSample(i);
				StateSequence[] spDecoding = hmm.statePosteriorPaths(expData);
				domainsGFF(loader, i, expData, spDecoding, minRegionLength,
						"StatePosteriorDecoding_"
								+ outputFilePrefix.split("\\.txt")[0] + "_"
								+ loader.getProfileNames()[i]
								+ "_domains.gff",loader.getProfileNames()[i], model);
			}
		}

	}

	/**
	 * Prints the usage help; the text is one long string whose rows are padded to 86 characters,
	 * and the loop slices it into printed lines of that width.
	 */
	private static void printDescription() {
		String res = "-------------------------------------------------------------------------------------------------------------------"
				+ " Parsimonious Higher-Order HMMs "
				+ "---------------------------------------------------------------------------------------------------------------"
				+ "                                                                                      "
				+ "Anna Example,  Ben Sample,  Carla Placeholder,   and  Dan Tester (2011):  Parsimonious"
				+ "higher-order Hidden Markov Models for improved Array-CGH analysis with applications to"
				+ "Arabidopsis thaliana, PLoS Computational Biology, in press.                           "
				+ "                                                                                      "
				+ "Contact: author@hmm-trainer.example                                                   "
				+ "                                                                                      "
				+ "The tool trains  a parsimonious HMM on a  given data set  and performs state-posterior"
				+ "decoding. GFFs of decodings  and domains can be  obtained. A trained model can be used"
				+ "to analyze another data set.                                                          "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "--------------------------------------------------------------------------------------------------------------------"
				+ " Data Set Structure "
				+ "-------------------------------------------------------------------------------------------------------------------------"
				+ "                                                                                      "
				+ "The data set must be structured in the following manner:                              "
				+ "                                                                                      "
				+ "1.) Headline with columns Chromosome, Location, Exp1, ..., ExpN                       "
				+ "2.) The column delimiter must be the tabulator.                                       "
				+ "3.) Chromosome: Chromosome where a probe is located                                   "
				+ "4.) Location: Location of a probe on a chromosome                                     "
				+ "5.) Exp'n': Log-Ratio measured for a probe in experiment 'n'                          "
				+ "6.) Missing values in the Exp'n' columns must be inserted as 'NA'.                    "
				+ "                                                                                      "
				+ "All rows in the data set file must be sorted first by increasing values for Chromosome"
				+ "and second by increasing values for Location. E.g. a data set must look like:         "
				+ "                                                                                      "
				+ "Chromosome   Location   Exp1   Exp2                                                  "
				+ " 1            10         2.23   1.87                                                  "
				+ " 1            15         NA     -0.25                                                 "
				+ " 1            18         1.56   1.37                                                  "
				+ " 2            12         -1.31  -1.66                                                 "
				+ " 2            26         0.66   NA                                                    "
				+ " 17           13         2.45   2.89                                                  "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "----------------------------------------------------------------------------------------------------------------"
				+ " Basic Settings of Parsimonious HMM "
				+ "------------------------------------------------------------------------------------------------------------"
				+ "                                                                                      "
				+ "Usage:                                                                                "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar  'PARAMETERS' 'OPTIONAL_PRIOR' 'ADDITIONAL_OPTIONS'      "
				+ "      -dataSet 'dataFile'                                                             "
				+ "                                                                                      "
				+ "'PARAMETERS' are:                                                                     "
				+ "                                                                                      "
				+ " -order 2                            Initial model order >= 1                         "
				+ " -logPhi -1000                       Degree of parsimony: The smaller the value       "
				+ "                                     the more parsimonious                            "
				+ " -means -0.5 0 0.5                   Initial means of Gaussian emissions of states    "
				+ "                                     '-', '=', and '+'                                "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "'OPTIONAL_PRIOR' are:                                                                 "
				+ "                                                                                      "
				+ " -scaleMeans '-' '=' '+'             Scale parameters (epsilons)                      "
				+ "                                     default: 1                                       "
				+ " -shapeSds '-' '=' '+'               Shape parameters (r)                             "
				+ "                                     default: T/2                                     "
				+ " -scaleSds '-' '=' '+'               Scale parameters (alpha)                         "
				+ "                                     default: Ts^2/2                                  "
				+ " -ess 'v'                            Initial state and transition parameters          "
				+ "                                     default: 'v' = 3^(order+1), theta_i 'v'/3,       "
				+ "                                             theta(l)_ij = 'v'/(3^(l+1)))             "
				+ "                                     See manuscript and appendix for more details.    "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "'ADDITIONAL_OPTIONS' are:                                                             "
				+ "                                                                                      "
				+ " -sds '-' '=' '+'                    Initial standard dev. of Gaussian emissions      "
				+ "                                     default: sd of data set                          "
				+ " -initialStateDist '-' '=' '+'       Initial state distribution of the states for     "
				+ "                                     enabling non-random initial state and            "
				+ "                                     transition probabilities                         "
				+ "                                     default: sample from prior                       "
				+ " -optThreshold 'v'                   Training threshold                               "
				+ "                                     default: 1E-9                                    "
				+ " -output 'true or false'             Ouput of progress                                "
				+ "                                     default: true                                    "
				+ " -outputFile 'name'                  Optional model name                              "
				+ " -statePosterior 'true or false'     Extended results table with state-posterior      "
				+ "                                     probabilities                                    "
				+ "                                     default: false                                   "
				+ " -modelBasics                        Write XML-representation of the model and       "
				+ "                                     tree sructure representation of transition       "
				+ "                                     matrix A_modelOrder (visualization in dotty      "
				+ "                                     or dot possible)                                 "
				+ " -loadModel 'model'                  Loads the trained model 'model' to analyze a     "
				+ "                                     data set                                         "
				+ " -gff                                Write GFF-output of state-posterior decoding     "
				+ " -domains 'minSize'                  Write GFF-output with '-' and '+' domains of     "
				+ "                                     size >= 'minSize' adjacent probes                "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "---------------------------------------------------------------------------------------------------------------"
				+ " Parsimonious HMM on Arabidopsis data "
				+ "-------------------------------------------------------------------------------------------------------------"
				+ "E.g.                                                                                  "
				+ "                                                                                      "
				+ "First-order HMM:                                                                      "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 1 -logPhi 0 -means -3 0 1.5                       "
				+ "-scaleMeans 1 1 5000  -dataSet Arabidopsis_DataSet.txt                                "
				+ "                                                                                      "
				+ "Parsimonious second-order HMM:                                                        "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 2 -logPhi -100 -means -3 0 1.5                    "
				+ "-scaleMeans 1 1 5000  -dataSet Arabidopsis_DataSet.txt                                "
				+ "                                                                                      "
				+ "Parsimonious third-order HMM:                                                         "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 3 -logPhi -500 -means -3 0 1.5                    "
				+ "-scaleMeans 1 1 5000  -dataSet Arabidopsis_DataSet.txt                                "
				+ "                                                                                      "
				+ "Parsimonious fourth-order HMM:                                                        "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 4 -logPhi -20 -means -3 0 1.5                     "
				+ "-scaleMeans 1 1 5000  -dataSet Arabidopsis_DataSet.txt                                "
				+ "                                                                                      "
				+ "-----------------------------------------------------------------------------------------------------------------------"
				+ "------------------------------------------------------------------------------------"
				+ " Parsimonious HMM on human cell lines "
				+ "-------------------------------------------------------------------------------------------------------------"
				+ "E.g.                                                                                  "
				+ "                                                                                      "
				+ "Mixture Model:                                                                        "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 1 -logPhi -10000 -means -0.5 0 0.5                 "
				+ "                                                                                      "
				+ "Parsimonious first-order HMM:                                                        "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 1 -logPhi -1000 -means -0.5 0 0.5                 "
				+ " -dataSet CellLine_DataSet.txt                                                        "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "First-order HMM:                                                                      "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 1 -logPhi 0 -means -0.5 0 0.5                     "
				+ " -dataSet CellLine_DataSet.txt                                                        "
				+ "                                                                                      "
				+ "                                                                                      "
				+ "Parsimonious second-order HMM:                                                        "
				+ "                                                                                      "
				+ "java -jar WELLEREN_Trainer.jar -order 2 -logPhi -10 -means -0.5 0 0.5                   "
				+ " -dataSet CellLine_DataSet.txt                                                        "
				+ "                                                                                      "
				+ "--------------------------------------------------------------------------------------                                                                                      ";

		int L = res.length();
		int textWidth = 86;
		// Slices of 86 characters are printed until one would reach the end, and that last slice
		// runs to the end of the string; e.g. a length of 200 prints 0–86, 86–172, then 172–200.
		for (int i = 0; i < L; i += textWidth) {
			if (i + textWidth - 1 >= L) {
				System.out.println(res.substring(i, L));
				break;
			}
			System.out.println(res.substring(i, i + textWidth));
		}
	}

	/**
	 * Builds a 3x3 matrix with diagonal 1 - f/p_i and off-diagonals f/(2 p_i), so each row sums to
	 * 1; e.g. p_i = 0.5 and f = 0.1 give 0.8 on the diagonal and 0.1 elsewhere. Entries stay
	 * non-negative only while f ≤ p_i.
	 */
	public static double[][] getInitialTransitionMatrix(
			double[] startDistribution, double stateDurationScalingFactor) {
		double[][] res = new double[3][3];
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				if (i == j)
					res[i][j] = 1
							- (stateDurationScalingFactor / startDistribution[i]);
				else
					res[i][j] = stateDurationScalingFactor
							/ (2 * startDistribution[i]);
			}
		}
		return res;
	}

	/**
	 * Builds the decoding table: a header, then one row per probe with each profile's value and
	 * its decoded symbol, or NA NA where that profile has no value at that probe.
	 */
	protected static StringBuffer getAnnotationMatrixStatePosteriorPaths(
			Sample_2 dataSet, StateSequence[] statePosteriorPaths, DataLoader loader) {

		// Paths are indexed patient * numberOfChromosomes + chr, so they must come from decoding
		// the full sample in DataLoader's profile-then-chromosome order.
		StringBuffer resultTable = new StringBuffer(10000);

		int numberOfChromosomes = loader.getNumberOfChromosomes();
		int numberOfPatients = loader.getNumberOfProfiles();
		int numberOfGenes = loader.getTotalNumberOfProbes();

		resultTable.append("Chromosome\tLocation\t");
		String[] expLabels = loader.getProfileNames();
		for (int i = 0; i < numberOfPatients - 1; ++i) {
			resultTable.append(expLabels[i] + "\t" + expLabels[i] + "_Dec\t");

		}
		// The last profile is written apart so that the header line ends in a newline instead of a
		// tab; at least one profile is required.
		resultTable.append(expLabels[numberOfPatients - 1] + "\t"
				+ expLabels[numberOfPatients - 1] + "_Dec\n");

		double[][] logRatios = loader.getDataMatrix();
		int[][] annotationMatrix = new int[numberOfPatients][numberOfGenes];

		// Offsets are running totals of probes per chromosome, e.g. counts 3 and 5 give offsets 0,
		// 3, 8, mapping a within-chromosome index t to the global column t + offset.
		int[] genesPerChromosomeOffset = new int[numberOfChromosomes + 1];
		int[] totalGenesOnChromosome = new int[numberOfChromosomes];
		for (int i = 0; i < numberOfChromosomes; ++i) {
			genesPerChromosomeOffset[i + 1] += genesPerChromosomeOffset[i]
					+ loader.getTotalNumberOfProbesForChromosome(i);
			totalGenesOnChromosome[i] = loader
					.getTotalNumberOfProbesForChromosome(i);
		}

		for (int patient = 0; patient < numberOfPatients; ++patient) {

			for (int chr = 0; chr < numberOfChromosomes; ++chr) {

				// With 2 chromosomes, profile 1 chromosome 0 maps to path 2.
				int pos = patient * numberOfChromosomes + chr;

				// Holds the within-chromosome indices of this profile's observed probes; the walk
				// below needs them ascending, with n pointing at the next unmatched one, which is
				// also the position in the decoded path.
				int[] genePositions = loader.getProbeIDsPositions(patient, chr);
				int N = genePositions.length;
				int n = 0;

				for (int t = 0; t < totalGenesOnChromosome[chr]; ++t) {

					// A matching index takes the state of the n-th decoded position; any other
					// probe is marked -100, the missing-value code the writer turns into NA.
					if (n < N && genePositions[n] == t) {
						annotationMatrix[patient][t
								+ genesPerChromosomeOffset[chr]] = statePosteriorPaths[pos]
								.getInternalSymbolAt(n);
						n++;
					} else {
						annotationMatrix[patient][t
								+ genesPerChromosomeOffset[chr]] = -100;
					}

					// Once all observed positions are used, the remaining probes of the chromosome
					// are marked missing and the loop stops, which also keeps genePositions from
					// being read past its end.
					if (n == N) {
						if (N < totalGenesOnChromosome[chr]) {
							for (int k = t + 1; k < totalGenesOnChromosome[chr]; ++k) {
								annotationMatrix[patient][k
										+ genesPerChromosomeOffset[chr]] = -100;
							}
						}
						break;
					}
				}
			}
		}

		// Each probe contributes one id string, which fills the columns the header names
		// Chromosome and Location.
		String[] ids = loader.getCompleteProbeIDs();
		for (int j = 0; j < numberOfGenes; ++j) {
			resultTable.append(ids[j]);
			resultTable.append("\t");
			for (int i = 0; i < numberOfPatients - 1; ++i) {

				// logRatios is indexed [probe][profile], the transpose of annotationMatrix.
				switch (annotationMatrix[i][j]) {
				case -100:
					resultTable.append("NA\tNA");
					break;
				case 0:
					resultTable.append(logRatios[j][i] + "\t-");
					break;
				case 1:
					resultTable.append(logRatios[j][i] + "\t=");
					break;
				case 2:
					resultTable.append(logRatios[j][i] + "\t+");
					break;
				}
				resultTable.append("\t");
			}

			switch (annotationMatrix[numberOfPatients - 1][j]) {
			case -100:
				resultTable.append("NA\tNA");
				break;
			case 0:
				resultTable.append(logRatios[j][numberOfPatients - 1] + "\t-");
				break;
			case 1:
				resultTable.append(logRatios[j][numberOfPatients - 1] + "\t=");
				break;
			case 2:
				resultTable.append(logRatios[j][numberOfPatients - 1] + "\t+");
				break;
			}

			resultTable.append("\n");
		}

		return resultTable;
	}

	/**
	 * Builds the extended table with five columns per profile: value, decoded symbol and the
	 * posterior of '-', '=' and '+'; the missing code -100 fills every column of an unobserved
	 * probe.
	 */
	protected static StringBuffer getAnnotationMatrixStatePosteriorProfiles(
			Sample_2 dataSet, StateSequence[] statePosteriorPaths, Matrix[] statePosterior,
			DataLoader loader) {
		StringBuffer resultTable = new StringBuffer(10000);

		int numberOfChromosomes = loader.getNumberOfChromosomes();
		int numberOfPatients = loader.getNumberOfProfiles();
		int numberOfGenes = loader.getTotalNumberOfProbes();

		String[] expLabels = loader.getProfileNames();

		resultTable.append("Chromosome\tLocation\t");
		for (int i = 0; i < numberOfPatients - 1; ++i) {
			resultTable.append(expLabels[i] + "\t" + expLabels[i] + "_Dec"
					+ "\t" + expLabels[i] + "_SP['-']" + "\t" + expLabels[i]
					+ "_SP['=']" + "\t" + expLabels[i] + "_SP['+']" + "\t");
		}
		resultTable.append(expLabels[numberOfPatients - 1] + "\t"
				+ expLabels[numberOfPatients - 1] + "_Dec" + "\t"
				+ expLabels[numberOfPatients - 1] + "_SP['-']" + "\t"
				+ expLabels[numberOfPatients - 1] + "_SP['=']" + "\t"
				+ expLabels[numberOfPatients - 1] + "_SP['+']" + "\n");

		double[][] logRatios = loader.getDataMatrix();
		int[][] decodingMatrix = new int[numberOfPatients][numberOfGenes];
		// Row 3 * patient + d holds the posterior of state d for that profile, so the three rows
		// of a profile are adjacent.
		double[][] annotationMatrix = new double[numberOfPatients * 3][numberOfGenes];

		int[] genesPerChromosomeOffset = new int[numberOfChromosomes + 1];
		int[] totalGenesOnChromosome = new int[numberOfChromosomes];
		for (int i = 0; i < numberOfChromosomes; ++i) {
			genesPerChromosomeOffset[i + 1] += genesPerChromosomeOffset[i]
					+ loader.getTotalNumberOfProbesForChromosome(i);
			totalGenesOnChromosome[i] = loader
					.getTotalNumberOfProbesForChromosome(i);
		}

		for (int patient = 0; patient < numberOfPatients; ++patient) {

			for (int chr = 0; chr < numberOfChromosomes; ++chr) {

				int pos = patient * numberOfChromosomes + chr;

				int[] genePositions = loader.getProbeIDsPositions(patient, chr);
				int N = genePositions.length;
				int n = 0;

				for (int t = 0; t < totalGenesOnChromosome[chr]; ++t) {

					// Column d of the posterior matrix is read at the same position n as the
					// decoded symbol, so paths and gamma must cover the same sequences.
					if (n < N && genePositions[n] == t) {
						decodingMatrix[patient][t
								+ genesPerChromosomeOffset[chr]] = statePosteriorPaths[pos]
								.getInternalSymbolAt(n);

						for (int d = 0; d < 3; ++d) {
							annotationMatrix[3 * patient + d][t
									+ genesPerChromosomeOffset[chr]] = statePosterior[pos]
									.getElementAt(n, d);
						}
						n++;
					} else {
						decodingMatrix[patient][t
								+ genesPerChromosomeOffset[chr]] = -100;
						for (int d = 0; d < 3; ++d) {
							annotationMatrix[3 * patient + d][t
									+ genesPerChromosomeOffset[chr]] = -100;
						}
					}

					// As in the path table, the probes after the last observed one are filled with
					// the missing code and the walk stops.
					if (n == N) {
						if (N < totalGenesOnChromosome[chr]) {
							for (int k = t + 1; k < totalGenesOnChromosome[chr]; ++k) {
								decodingMatrix[patient][k
										+ genesPerChromosomeOffset[chr]] = -100;
								for (int d = 0; d < 3; ++d) {
									annotationMatrix[3 * patient + d][k
											+ genesPerChromosomeOffset[chr]] = -100;
								}
							}
						}
						break;
					}
				}
			}
		}

		String[] ids = loader.getCompleteProbeIDs();
		for (int j = 0; j < numberOfGenes; ++j) {
			resultTable.append(ids[j]);
			resultTable.append("\t");

			// Walks the 3P posterior rows but stops one short, so the last posterior is written
			// after the loop without a trailing tab; e.g. P = 2 visits rows 0–4, writing value and
			// symbol before rows 0 and 3, and row 5 ends the line.
			for (int i = 0; i < 3 * numberOfPatients - 1; ++i) {

				// The value column for a profile is printed only at its first posterior row, and
				// that row's -100 tells whether the probe is missing.
				if (i % 3 == 0) {
					if (annotationMatrix[i][j] != -100)
						resultTable.append(logRatios[j][i / 3] + "\t");
					else
						resultTable.append("NA\t");
					switch (decodingMatrix[i / 3][j]) {
					case -100:
						resultTable.append("NA");
						break;
					case 0:
						resultTable.append("-");
						break;
					case 1:
						resultTable.append("=");
						break;
					case 2:
						resultTable.append("+");
						break;
					}
					resultTable.append("\t");
				}

				// Posteriors lie in [0, 1], so -100 cannot be confused with a real probability.
				if (annotationMatrix[i][j] == -100) {
					resultTable.append("NA");
				} else
					resultTable.append(annotationMatrix[i][j]);
				resultTable.append("\t");

			}

			if (annotationMatrix[3 * numberOfPatients - 1][j] == -100) {
				resultTable.append("NA");
			} else {
				resultTable
						.append(annotationMatrix[3 * numberOfPatients - 1][j]);
			}

			resultTable.append("\n");
		}

		return resultTable;
	}

	/**
	 * Writes one GFF line per decoded probe of one profile: chromosome, model name as source,
	 * profile and model as feature, start, stop, the measured value as score, two dots and a color
	 * attribute chosen by the state.
	 */
	protected static void createGFF(DataLoader dataLoader, int experiment,
			Sample_2 data, StateSequence[] stateSeq, String file,
			String dataSetName, String HMM) throws Exception {
		String[] chrLabels = dataLoader.getChromosomeNames();
		// Start and stop come from the same location matrix, so every feature spans a single
		// location; entry [c][i] must align with position i of sequence c.
		int[][] startLocations = dataLoader
				.getChromosomalLocationsOfExperiment(experiment);
		int[][] stopLocations = dataLoader
				.getChromosomalLocationsOfExperiment(experiment);

		StringBuffer table = new StringBuffer(10000);

		String anno = HMM;
		String arrayID = dataSetName + "_" + HMM;

		int numberOfChromosomes = chrLabels.length;
		for (int c = 0; c < numberOfChromosomes; ++c) {

			// Sequence c of the sample and path c are assumed to belong to chromosome label c, so
			// the loader's chromosome order must match getSample(i).
			Sequence seq = data.getElementAt(c);
			int L = seq.length();

			for (int i = 0; i < L; ++i) {
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(startLocations[c][i]);
				table.append("\t");
				table.append(stopLocations[c][i]);
				table.append("\t");
				table.append(seq.continuousVal(i));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=");
				// Symbol 0 ('-') gets 00FF00, 1 ('=') gets 000000 and 2 ('+') gets FF0000; any
				// other symbol leaves the color empty.
				switch (stateSeq[c].getInternalSymbolAt(i)) {
				case 0:
					table.append("00FF00");
					break;
				case 1:
					table.append("000000");
					break;
				case 2:
					table.append("FF0000");
					break;
				default:
					break;
				}
				table.append("\n");
			}

			// The first chromosome truncates the file and later ones append, so one run rewrites
			// the whole file; the buffer is renewed per chromosome so nothing is written twice.
			if (c == 0) {
				writeStringToFile(file, table.toString(), false);
			} else
				writeStringToFile(file, table.toString(), true);
			table = new StringBuffer(10000);
		}
	}

	/**
	 * Writes one GFF line per maximal run of equal '-' or '+' states whose length is at least
	 * minRegionLength, spanning the run's first start to its last stop, with the run's mean value
	 * as score; '=' probes never start a region.
	 */
	protected static void domainsGFF(DataLoader loader, int experiment,
			Sample_2 data, StateSequence[] viterbi, int minRegionLength,
			String file, String dataSetName,
			String HMM) throws Exception {

		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = loader.getChromosomeNames();
		int[][] startLocations = loader
				.getChromosomalLocationsOfExperiment(experiment);
		int[][] stopLocations = loader
				.getChromosomalLocationsOfExperiment(experiment);

		String anno = HMM;
		// The feature column carries the profile name and the minimum length, e.g.
		// "exp1_Domains>=3".
		String arrayID = dataSetName + "_"
				+ "Domains>=" + minRegionLength;

		int numberOfChromosomes = chrLabels.length;
		for (int c = 0; c < numberOfChromosomes; ++c) {
			Sequence seq = data.getElementAt(c);
			int i =0;
			int L = seq.length();
			for (i = 0; i < L; ++i) {
				int currentState = viterbi[c].getInternalSymbolAt(i);

				// '=' positions are skipped, so only '-' and '+' runs become regions.
				if (currentState == 1)
					continue;

				// start location of current domain
				int start = startLocations[c][i];

				// sum of values in region, divided by counter on output
				double mean = seq.continuousVal(i);

				// A last probe after a '=' probe has no following probe to extend a run, so it is
				// written here as a one-probe region when the minimum allows length 1.
				if (i == L - 1 && (i == 0 || viterbi[c].getInternalSymbolAt(i - 1) == 1)
						&& 1 >= minRegionLength) {
					table.append(chrLabels[c]);
					table.append("\t");
					table.append(anno);
					table.append("\t");
					table.append(arrayID);
					table.append("\t");
					table.append(start);
					table.append("\t");
					table.append(stopLocations[c][i]);
					table.append("\t");
					table.append(mean);
					table.append("\t");
					table.append(".");
					table.append("\t");
					table.append(".");
					table.append("\t");
					table.append(currentState == 0 ? ";color=00FF00" : ";color=FF0000");
					table.append("\n");
				}

				int counter = 1;
				// Extends the run from i while the state stays the same, adding to the count and
				// the value sum; e.g. states 0,0,1,2,2,2 with minimum 2 give a region over probes
				// 0–1 and one over 3–5.
				for (int j = i + 1; j < L; ++j) {
					

					if (viterbi[c].getInternalSymbolAt(j) == currentState) {

						counter++;
						mean += seq.continuousVal(j);

						// A run reaching the last probe is closed here, and i is set to L-1 so the
						// outer loop ends after this run.
						if (j == L - 1) {
							if (counter >= minRegionLength) {
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(stopLocations[c][j]);
								table.append("\t");
								table.append(mean/counter);
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								
								table.append(";color=");
								switch (viterbi[c].getInternalSymbolAt(i)) {
								case 0:
									table.append("00FF00");
									break;
								case 2:
									table.append("FF0000");
									break;
								default:
									break;
								}
								table.append("\n");
								

							}
							i = L-1;
							break;
						}
					} else {
						// On a state change at j, the run i..j-1 is written if long enough, and i
						// becomes j-1 so the outer ++i resumes at the probe that broke the run.
						if (counter >= minRegionLength) {
							table.append(chrLabels[c]);
							table.append("\t");
							table.append(anno);
							table.append("\t");
							table.append(arrayID);
							table.append("\t");
							table.append(start);
							table.append("\t");
							table.append(stopLocations[c][j - 1]);
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");
							table.append(".");
							table.append("\t");
							table.append(".");
							table.append("\t");
							table.append(";color=");
							switch (viterbi[c].getInternalSymbolAt(i)) {
							case 0:
								table.append("00FF00");
								break;
							case 2:
								table.append("FF0000");
								break;
							default:
								break;
							}
							table.append("\n");
						}
						i = j-1;
						// When the breaking probe is the last one, the outer loop would reach it
						// with no following probe and could not close it, so it is written here as
						// a one-probe region when the minimum allows length 1 and it is not '='.
						if(j == L-1){
							if (1 >= minRegionLength && viterbi[c].getInternalSymbolAt(L-1) != 1){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(startLocations[c][L-1]);
								table.append("\t");
								table.append(stopLocations[c][L-1]);
								table.append("\t");
								table.append(seq.continuousVal(L-1));
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch (viterbi[c].getInternalSymbolAt(L-1)) {
								case 0:
									table.append("00FF00");
									break;
								case 2:
									table.append("FF0000");
									break;
								default:
									break;
								}
								table.append("\n");
							}
						}
						break;
					}
				}
			}
			// write string to file
			if (c == 0) // first chromosome
				writeStringToFile(file, table.toString(), false);
			// other chromosome
			else
				writeStringToFile(file, table.toString(), true);

			// Initialize string buffer
			table = new StringBuffer(10000);

		}
	}

	// ------------------------
	// --------- Checks -------
	// ------------------------

	private static void orderCheck(int modelOrder, String parameter) {
		// Orders below 1 end the program with status 1.
		if (modelOrder < 1) {
			System.out.println("Error: The parameter '" + parameter
					+ "' must be a natural number >= 1.");
			System.exit(1);
		}
	}

	/**
	 * Every value must be non-negative; zero passes, and the first negative value ends the program
	 * with status 1.
	 */
	private static void parameterCheck(double[] para, String parameter) {
		for (int i = 0; i < para.length; ++i) {
			if (para[i] < 0) {
				System.out.println("Error: The parameters '" + parameter
						+ "' must >= 0.");
				System.exit(1);
			}
		}
	}

	/**
	 * Accepts only positive values whose sum is within 1e-5 of 1; negative values are already
	 * rejected by the parameterCheck call that precedes it.
	 */
	private static void stochasticCheck(double[] para, String parameter) {
		double sum = 0;
		boolean positive = true;
		for (int i = 0; i < para.length; ++i) {
			sum += para[i];
			if (para[i] <= 0)
				positive = false;
		}
		if (!positive || sum > 1.00001 || sum < 0.99999) {
			System.out.println("Error: The parameters '" + parameter
					+ "' must be positive summing to 1.");
			System.exit(1);
		}
	}

	// ------------------------
	// ----- File Writer ------
	// ------------------------

	private static void writeStringToFile(String file, String data)
			throws IOException {

		// Create file
		FileWriter writer = null;
		try {
			// Opens without append, so any existing file is replaced.
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		writer.write(data);
		writer.close();
	}

	protected static void writeStringToFile(String file, String data,
			boolean append) throws IOException {

		// Create file
		FileWriter writer = null;
		try {
			// createGFF and domainsGFF pass false for their first chromosome and true afterwards,
			// so each run starts the file fresh.
			writer = new FileWriter(file, append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		writer.write(data);
		writer.close();
	}

	
	/**
	 * Stacks transition rows for every context length 1..order: block i has 3^(i+1) rows, so order
	 * 2 with three states gives 3 + 9 = 12 rows.
	 */
	private static double[][] getInitialTransitionMatrix(int numberOfStates,
			int orderOfHiddenMarkovChain, double ess) {

		int numberOfRows = 0;
		for (int i = 0; i < orderOfHiddenMarkovChain; ++i)
			numberOfRows += Math.pow(numberOfStates, i + 1);
		double transitionMatrix[][] = new double[numberOfRows][numberOfStates];

		int rowOffset = 0;
		// sample rows of each order from a Dirichlet prior based on ess
		for (int i = 0; i < orderOfHiddenMarkovChain; ++i) {
			// Block i uses a symmetric Dirichlet with alpha = ess / 3^(i+2); e.g. ess 27 gives
			// alpha 3 for block 0 and 1 for block 1, so longer contexts get flatter, weaker
			// priors.
			double alpha = ess / Math.pow(numberOfStates, i + 2);
			DirichletMRGParams dirichletParameters = new DirichletMRGParams(
					alpha, numberOfStates);
			DirichletMRG dirichlet = new DirichletMRG();
			int Rows = (int) Math.pow(numberOfStates, i + 1);

			for (int r = 0; r < Rows; ++r) {
				// Each row is an independent draw, so rows differ randomly even within one block.
				transitionMatrix[r + rowOffset] = dirichlet.generate(
						numberOfStates, dirichletParameters);
			}
			rowOffset += Rows;
		}
		return transitionMatrix;
	}

	/**
	 * Compute initial transition distribution for higher-order Markov model.
	 */
	public static double[][] getUserSpecificInitialTransitionMatrix(
			double[] startDistribution, int orderOfHiddenMarkovChain) {

		// The factor is half the smallest start probability, which keeps every diagonal at 0.5 or
		// above; e.g. p = (0.2, 0.5, 0.3) gives f = 0.1 and diagonals 0.5, 0.8 and about 0.667.
		double stateDurationScalingFactor = Math.min(startDistribution[0],
				Math.min(startDistribution[1], startDistribution[2])) / 2;

		double[][] res = new double[3][3];
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				if (i == j)
					res[i][j] = 1
							- (stateDurationScalingFactor / startDistribution[i]);
				else
					res[i][j] = stateDurationScalingFactor
							/ (2 * startDistribution[i]);
			}
		}

		int numberOfStates = 3;

		int numberOfRows = 0;
		for (int i = 0; i < orderOfHiddenMarkovChain; ++i)
			numberOfRows += Math.pow(numberOfStates, i + 1);
		double transitionMatrix[][] = new double[numberOfRows][numberOfStates];

		int rowOffset = 0;

		// decHelper equals 3^i in block i, so row r uses res[r / 3^i], picked by r's leading
		// base-3 digit; e.g. in block 1, rows 0–2 use res[0], rows 3–5 res[1] and rows 6–8 res[2].
		int decHelper = 1;

		for (int i = 0; i < orderOfHiddenMarkovChain; ++i) {

			int Rows = (int) Math.pow(numberOfStates, i + 1);

			if (i > 0)
				decHelper *= numberOfStates;

			for (int r = 0; r < Rows; ++r) {
				System.out.println(r / decHelper);
				// The assigned row is the res array itself, so all rows taking the same res row
				// share one array.
				transitionMatrix[r + rowOffset] = res[r / decHelper];
			}
			rowOffset += Rows;
		}

		return transitionMatrix;
	}

	private static double[] getInitialStartDistribution(int numberOfStates,
			double ess) {
		// A symmetric Dirichlet with alpha = ess / numberOfStates, e.g. ess 27 gives 9, so a
		// larger ess concentrates the draw near uniform.
		double alpha = ess / numberOfStates;
		DirichletMRGParams dirichletParameters = new DirichletMRGParams(alpha,
				numberOfStates);
		DirichletMRG dirichlet = new DirichletMRG();
		return dirichlet.generate(numberOfStates, dirichletParameters);
	}
}
