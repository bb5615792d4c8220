package de.alvitro.seqsignals.models.HiddenMarkovModels.discreteParsimonious;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContainerForEMTrainingBasics;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContainerForHMMPrior;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContextMatrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.discrete.DiscreteHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.discrete.EmissionMatrix;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.GCT;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoJob;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoLevelComponent;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsScoreFunctionTakeThetaIntoAccount;

/**
 * A discrete HMM with parsimonious transition matrices incorporating the
 * expectation-maximization paradigm. It can be seen as a discrete hidden Markov
 * model where the transition matrices T_l (1 < l <= L) of each transition class
 * are restricted according to general context trees (GCTs)
 * (one GCT for each fixed state position). The context counts are distributed
 * accordingly by a general context tree inference procedure.
 */
public class DiscreteParsimoniousHiddenMarkovModel extends DiscreteHiddenMarkovModel {

	// *****************************VARIABLES
	/**
	 * Required for serializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A model specific identifier required for XML encoding.
	 */
	private static final String modelIdentifier = "discreteParsimoniousHMM";
	
	// *********GCT-infos
	/**
	 * General Context Trees (GCTs) describing the memory structure of the hidden chain.
	 * The first dimension corresponds to the transition classes,
	 * the second dimension to the length l of the contexts of the respective
	 * transition matrix (index l-2, 1 < l <= L).
	 * The last dimension corresponds to the fixed state of the respective GCT.
	 */
	private GCT[][][] memoryStructure;

	/**
	 * Indicates whether memoryStructures are filled by respective entries.
	 */
	private boolean memoryStructureIsFilled;

	// *************Prior-specification
	/**
	 * This specifies the equivalent sample size for the transition
	 * parameters of the Dirichlet-Priors of the hidden Markov chain.
	 */
	private double essForHiddenMarkovChain;
	
	/**
	 * The logarithmic form of the tree-structure-prior-constant of the prior
	 * on the structure of the general context tree. 
	 */
	private double logTreeStructurePriorConstant;
	
	// **************Further (model-specific) parameter-quantities
	/**
	 * This parameter indicates whether a parsimonious prior, that is, a prior for the
	 * general context trees and their respective parsimonious transition probabilities, 
	 * is specified.
	 */
	private boolean logTreeSturcturePriorSpecified;
	
	// **********************************FUNCTIONS
	// ------------------CONSTRUCTORS AND CONSTRUCTOR-CALLED PROCEDURES
	/**
	 * Main manual constructor, see main constructor for DHMM in
	 * superclass.
	 * 
	 * @param orderOfHiddenMarkovChain
	 *            Order of hidden Markov chain.
	 * @param orderOfEmissionMarkovChain
	 *            Order of underlying emission markov chain.
	 * @param emissionAlphabet
	 *            All possible outcomes of hidden markov chain.
	 * @param stateAlphabet
	 *            All possible hidden states.
	 * @param startDistribution
	 *            Initial state distribution.
	 * @param transitionClasses
	 *            Transition classes for high-order markov chain.
	 * @param emissionMatrix
	 *            Emissions probabilities.
	 * @throws Exception
	 */
	public DiscreteParsimoniousHiddenMarkovModel(int orderOfHiddenMarkovChain,
			int orderOfEmissionMarkovChain, String[] emissionAlphabet, String[] stateAlphabet,
			double[] startDistribution, double[][][] transitionClasses, EmissionMatrix emissionMatrix)
			throws Exception {
		super(orderOfHiddenMarkovChain, orderOfEmissionMarkovChain,
				emissionAlphabet, stateAlphabet, startDistribution, transitionClasses,
				emissionMatrix);
		setIntialParsimoniousParameters();
	}


	/**
	 * Initializes only the state alphabet (the number of states)
	 * and the emission alphabet (the number of emission symbols) and leaves all parameter-
	 * quantities to their default initial values which will be differently
	 * determined by different initialization-mechanisms afterwards.For
	 * Parameters, see first constructor above.
	 * 
	 * @param numberOfTransitionClasses
	 * @param orderOfHiddenMarkovChain
	 * @param orderOfEmissionMarkovChain
	 * @param emissionAlphabet
	 * @param stateAlphabet
	 * @throws Exception
	 */
	public DiscreteParsimoniousHiddenMarkovModel(int numberOfTransitionClasses,
			int orderOfHiddenMarkovChain, int orderOfEmissionMarkovChain, String[] emissionAlphabet,
			String[] stateAlphabet) throws Exception {
		super(numberOfTransitionClasses, orderOfHiddenMarkovChain,
				orderOfEmissionMarkovChain, emissionAlphabet, stateAlphabet);
		setIntialParsimoniousParameters();
	}

	/**
	 * Constructor which specifies and fixes the alphabet-sizes of the hidden
	 * states and the possible outcomes from the very beginning. It fixes the
	 * orders and numbers of the respective quantities.The parameter of type
	 * integer refer to the number of possible states in
	 * the model.
	 * 
	 * @param numberOfStates
	 * @throws Exception
	 */
	public DiscreteParsimoniousHiddenMarkovModel(int numberOfTransitionClasses,
			int orderOfHiddenMarkovChain,
			int orderOfEmissionMarkovChain, String[] emissionAlphabet, int numberOfStates)
			throws Exception {
		super(numberOfTransitionClasses, orderOfHiddenMarkovChain,
				orderOfEmissionMarkovChain, emissionAlphabet, numberOfStates);
		setIntialParsimoniousParameters();
	}

	/**
	 * Constructor taking filename of an xml-file which
	 * represents a (discrete-parsimonious) HMM.
	 * 
	 * @param fileName
	 * @throws NonParsableException
	 */
	public DiscreteParsimoniousHiddenMarkovModel(String fileName)
			throws NonParsableException {
		super(fileName);
	}
	
	/**
	 * Sets the (model-specific) parsimonious parameters of the current model to their
	 * default values.
	 */
	private void setIntialParsimoniousParameters() {
		logTreeSturcturePriorSpecified = false;
		memoryStructureIsFilled = false;
	}
	
	
	// ------------------MEMORY-STRUCTURE-SPECIFIC QUANTITIES
	/**
	 * Returns the number of leaves of the general context tree of the given
	 * transition class, transition matrix and fixed state.
	 * 
	 * @param transitionClass
	 * @param transitionMatrix
	 * @param state
	 * @return number of leaves in GCT.
	 * @throws Exception
	 */
	public int getNumberOfLeafsInGeneralContextTree(int transitionClass, int transitionMatrix, int state) throws Exception{
		if (memoryStructureIsFilled) {
			return this.memoryStructure[transitionClass][transitionMatrix][state].getNumOfLeaves();
		} else {
			throw new RuntimeException("No General Context Trees (GCTs) are stored!");
		}
	}
	
	/**
	 * Returns the number of nodes of the respective general context tree.
	 * 
	 * @param transitionClass
	 * @param transitionMatrix
	 * @param state
	 * @return number of nodes in GCT.
	 * @throws Exception
	 */
	public int getNumberOfNodesInGeneralContextTree(int transitionClass, int transitionMatrix, int state) throws Exception {
		if (memoryStructureIsFilled) {
			return this.memoryStructure[transitionClass][transitionMatrix][state].getNumOfNodes();
		} else {
			throw new RuntimeException("No General Context Trees (GCTs) are stored!");
		}
	}
	
	/**
	 * Returns (if the GCTs are filled with entries) a graphviz-representation
	 * of a tree of the memory structure.
	 * 
	 * @param transitionClass
	 * @param transitionMatrix
	 * @param state
	 * @return Graph describing the memory structure for the fixed 
	 * transition class, transition matrix and state.
	 */
	public String getGraphvizRepresentationOfStateMemory(
			int transitionClass,
			int transitionMatrix,
			int state) throws Exception {
		if (memoryStructureIsFilled) {
			StringBuffer graph= new StringBuffer(1000);
			
			this.memoryStructure[transitionClass][transitionMatrix][state].getGraphvizRepresentation(state,graph); 
			
			String graphvizGraph =graph.toString();
			//Insert specific graph-header
			graphvizGraph = graphvizGraph.replaceFirst("digraph", "digraph Memory_TC" +
					transitionClass + "_TM" + transitionMatrix + 
					"_State" + state);
			
			//Provide node-description with the state symbol
			//instead of internal coding
			graphvizGraph=graphvizGraph.replaceFirst("X_" + state,stateAlphabetContainer.getSymbol(0,state));
						
			//Correctly insert the descriptions of leaf transitions
			graphvizGraph =graphvizGraph.replaceAll(";\"", "\"");
			
			return graphvizGraph;
		} else {
			throw new RuntimeException("No General Context Trees (GCTs) are stored!");
		}
	}
	
	
	// -----------------PRIOR-SPECIFIED ALGORITHMIC OPERATIONS
	/**
	 * Computes the logarithmic prior value of the current parameters, where the
	 * part for the transition structures of second or higher order is given by
	 * the logarithmic prior value obtained from the clustering algorithm.
	 * Used in the (EM-)parameter-training procedures.
	 */
	protected double getParsimoniousPriorValue(double logTransitionPriorFromClusterAlgo) {
		if (!priorSpecified) {
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		//Compute prior-Value
		double priorValue=0.0;
		Matrix startPrior=prior.getStartPrior();
		Matrix[] transitionPrior=prior.getTransitionPrior();
		ContextMatrix emissionPrior=prior.getEmissionPrior();
		
		//Parameters for the initial distribution
		for (int i=0; i<numberOfStates; i++){
			if (thetaParameterization){
				priorValue += (startPrior.getElementAt(0, i)-1.0) *
				Math.log(this.startDistribution.getElementAt(0, i));
			} else {
				priorValue += startPrior.getElementAt(0, i) *
				Math.log(this.startDistribution.getElementAt(0, i));
			}
		}
		
		//Parameters for the first order part of the transitionClasses
		//(Assumed to be independent here)
		for (int i=0; i <numberOfTransitionClasses; i++){
			for (int context=0; context <numberOfStates; context++){
				for (int nextState=0; nextState <numberOfStates; nextState++){
					if (thetaParameterization){
						priorValue += (transitionPrior[i].getElementAt(context,nextState)-1.0) * 
						Math.log(this.transitionClasses[i].getElementAt(context, nextState));
					} else {
						priorValue += transitionPrior[i].getElementAt(context,nextState)*
						Math.log(this.transitionClasses[i].getElementAt(context, nextState));
					}
				}
			}
		}
		
		//Parameters for the emission matrix
		priorValue += getEmissionPriorValue(emissionPrior);
		
		// Parameters for the transition structures of second or higher order
		priorValue += logTransitionPriorFromClusterAlgo;
		
		return priorValue;
	}
	
	/**
	 * Computes the logarithmic prior value of the current parameters including
	 * the structure priors of the stored general context trees. If no GCTs are
	 * stored, the prior value of the superclass is returned.
	 */
	@Override
	public double getPriorValue() {
		if (this.memoryStructureIsFilled) {

			if (!priorSpecified) {
				throw new RuntimeException("Error: No prior is specified for the HMM!");
			}
			
			//Compute prior-Value
			double priorValue=0.0;
			Matrix startPrior=prior.getStartPrior();
			Matrix[] transitionPrior=prior.getTransitionPrior();
			ContextMatrix emissionPrior=prior.getEmissionPrior();
			
			//Parameters for the initial distribution
			for (int i=0; i<numberOfStates; i++){
				if (thetaParameterization){
					priorValue += (startPrior.getElementAt(0, i)-1.0) *
					Math.log(this.startDistribution.getElementAt(0, i));
				} else {
					priorValue += startPrior.getElementAt(0, i) *
					Math.log(this.startDistribution.getElementAt(0, i));
				}
			}
			
			//Parameters for the first order part of the transitionClasses
			//(Assumed to be independent here)
			for (int i=0; i <numberOfTransitionClasses; i++){
				for (int context=0; context <numberOfStates; context++){
					for (int nextState=0; nextState <numberOfStates; nextState++){
						if (thetaParameterization){
							priorValue += (transitionPrior[i].getElementAt(context,nextState)-1.0) * 
							Math.log(this.transitionClasses[i].getElementAt(context, nextState));
						} else {
							priorValue += transitionPrior[i].getElementAt(context,nextState)*
							Math.log(this.transitionClasses[i].getElementAt(context, nextState));
						}
					}
				}
			}
			
			//Parameters for the emission matrix
			priorValue += getEmissionPriorValue(emissionPrior);
			
			// Parameters for the transition structures of second or higher order
			for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
				for (int l=0; l<this.orderOfHiddenMarkovChain-1; l++){
					for (int i=0; i<this.numberOfStates; i++){
						//because of prior over minimal representation!
						priorValue += this.memoryStructure[tc][l][i].getPriorPartOfCompleteScore();
					}
				}
			}
			
			return priorValue;
		} else return super.getPriorValue();
	}
	
	
	
	// ---------------PRIOR-SETTING PROCEDURES 
	/**
	 * Specifies the equivalent sample sizes (ess) and the logarithmic
	 * tree structure prior constant for the parsimonious prior.
	 * The Dirichlet prior parameters of the superclass are derived from the
	 * equivalent sample sizes.
	 * 
	 * @param essForHiddenMarkovChain
	 * 			ess for the hidden markov chain
	 * @param logTreeStructurePriorConstant
	 * 			logarithmic structure-prior constant
	 * @param essForEmissions
	 * 			ess for the emission matrix
	 */
	public void setPrior(	double essForHiddenMarkovChain, //ess for markov chain
							double logTreeStructurePriorConstant, //structure-prior
							double essForEmissions //ess for the emission matrix
							){
		
		this.logTreeStructurePriorConstant=logTreeStructurePriorConstant;
		this.essForHiddenMarkovChain=essForHiddenMarkovChain;
		logTreeSturcturePriorSpecified=true;
		
		//The "normal" part of the superclass are the prior parameters for the 
		//DHMM and the emission probabilities
		ContainerForHMMPrior essPrior = new ContainerForHMMPrior(
						this.getEssPriorForStartDistribution(essForHiddenMarkovChain),
						this.getEssPriorForTransitionClasses(essForHiddenMarkovChain),
						this.getESSPriorForEmissionMatrix(essForEmissions));
		
		super.setPrior(essPrior);
	}

	/**
	 * Computes the logarithmic Dirichlet prior value of the emission matrix.
	 */
	@Override
	protected double getEmissionPriorValue(ContextMatrix emissionPrior) {
		double logDirichletEmissionPrior = 0.0;
		for (int state = 0; state < numberOfStates; state++) {
			for (int emissionContext = 0; emissionContext < numberOfEmissionContexts; emissionContext++) {
				logDirichletEmissionPrior += (emissionPrior.getElementAt(state, emissionContext) - (thetaParameterization ? 1.0 : 0.0))
						* Math.log(emissionMatrix.getElementAt(state, emissionRangesRow[emissionContext],
						emissionRangesColumn[emissionContext]));
			}
		}
		return logDirichletEmissionPrior;
	}

	
	// ------------LEARNING-PROCEDURES
	/**
	 * Specific EM-learning-procedure for parsimonious DHMMs.
	 * Only MAP-training (that is, with prior-information) is possible with
	 * this procedure.
	 * 
	 * @param emissionSequences
	 * 				sequence emissionSequences
	 * @param logAposterioriThreshold
	 * 				minimal difference of two parameter-learning-steps
	 * 				regarding the log aposteriori -criterion such that the parameter
	 * 				learning procedure is continued.
	 * @param output
	 * 				Whether the "sub-results" of each learning procedure should be
	 * 				printed on the console.
	 * @throws Exception
	 */
	public void parsimoniousMapTraining(
			Sample_2 emissionSequences,
			double logAposterioriThreshold,
			boolean output) throws Exception{
		
		if (!logTreeSturcturePriorSpecified) {
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		//Conditional output
		if (output) {
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("Parsimonious-MAP-Training");
			System.out.println("-----------------------------");
			System.out.println("\n---> LogLikelihood(0): " + logLikelihood);
		}

		//Initialize a memoryStructure-field which will be needed during the learning procedure
		//and for storing the final results!!!
		this.memoryStructure = new GCT[this.numberOfTransitionClasses][this.orderOfHiddenMarkovChain - 1][this.numberOfStates];
			
		//logTransition-Priors for all transitionClasses and -matrices together
		double logGCTTransitionPriorValue = 0.0;
		
		// Original values for log-aposteriori for the convergence-criterion
		double currentLogAposteriori = Double.NEGATIVE_INFINITY;
		double previousLogAposteriori;

		int steps=0;
		boolean firstIteration = true;
		do {
			// Expectation-step -->
			// Result values are the general gammas and epsilons and the logLikelihood
			ContainerForEMTrainingBasics reestimationContainer = this
					.expectationMaximizationBasics(emissionSequences);


			// Maximization steps -->

			// Compute (log-)aposteriori-criterion values
			previousLogAposteriori=currentLogAposteriori;
			
			
			//(Special case of) first iteration -->
			//We want to get at least one maximization round through
			if (firstIteration){
				currentLogAposteriori = -Double.MAX_VALUE;
				firstIteration=false;
			} else {
			
				//compute aposteriori-criterion value
				currentLogAposteriori =
					this
						.getParsimoniousPriorValue(logGCTTransitionPriorValue) + reestimationContainer.getLogLikelihood();
			}
			
			
			//Conditional output of sub-steps
			if (output) {
				System.out.println("LogAposteriori(" + steps + "): "
						+ currentLogAposteriori + "\t\t Difference: "
						+ (currentLogAposteriori - previousLogAposteriori));
			}

			// maximization step
			// compute and estimate start-distribution-parameters
			estimateStartParametersMAP(reestimationContainer
					.getGammasForStartParameters());


			// Now the critical part-------
			// Use the epsilons to determine the general context trees
			// of the HMM and to condense the counts accordingly.
			
			//Reset logGCTTransition-Prior for new learning-sub-step
			logGCTTransitionPriorValue = 0.0;
			ContextMatrix[] epsilonCounts = reestimationContainer
						.getEpsilonsForTransitionParameters();

			for (int l = 2; l <= orderOfHiddenMarkovChain; l++) {
				
				ParsCAlgoLevelComponent[] lCs = new ParsCAlgoLevelComponent[l - 1];
					
				//Create all of the level components
					
				//first level component
				lCs[0] = new ParsCAlgoLevelComponent(
							(DiscreteAlphabet) this.stateAlphabetContainer
									.getAlphabetAt(0),
							new String[0],
							new String[0]
						);
				//All further level components
				for (int i = 1; i < l - 1; i++) {
					lCs[i] =new ParsCAlgoLevelComponent(
								(DiscreteAlphabet) this.stateAlphabetContainer
										.getAlphabetAt(0),
								new String[0],
								new String[0]);
					}
						
				//The ess for one transition parameter of order l is the ess of the
				//hidden chain divided uniformly over all N^(l+1) parameters
				double essForOneTransitionParameter = essForHiddenMarkovChain/
														Math.pow(this.numberOfStates, (double)(l+1));
				ParsScoreFunctionTakeThetaIntoAccount parsScoreFunction = 
					new ParsScoreFunctionTakeThetaIntoAccount(
							essForOneTransitionParameter,
							logTreeStructurePriorConstant
						);
				ParsCAlgoJob clusterJob = new ParsCAlgoJob(lCs,
						this.numberOfStates, parsScoreFunction);

				// Rearrange the epsilon counts of order l such that the
				// clustering algorithm is applicable for each fixed state.
				Matrix[] andreEpsilonCounts = this.getCountsForParsimoniousClustering
						(epsilonCounts, l);
				
				//Start cluster algorithm for each transition class and fixed state.
				for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
					for (int i=0; i<numberOfStates; i++){
						this.memoryStructure[tc][l-2][i] = 
							clusterJob.runGetOptimalGCTAndClusterSufStat(andreEpsilonCounts[tc].getRow(i),
									essForOneTransitionParameter);
						if (output)
							System.out.println("A_" + l + "\tGCT leaves = " +
								this.memoryStructure[tc][l-2][i].getNumOfLeaves());
						logGCTTransitionPriorValue += this.memoryStructure[tc][l-2][i]
								.getPriorPartOfCompleteScore();
						}
				}
				
				

				// Translate the clustered counts back into epsilon counts
				Matrix[] clusteredEpsilonCounts = this
						.getEpsilonCounts(
							andreEpsilonCounts,
							l //l without shift to the genuine order here!!!
						);

				// Set up the "new" epsilon counts by incorporating the
				// just determined parsimonious reconstructed infos.
				for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
					epsilonCounts[tc].setRow(l - 1,
							clusteredEpsilonCounts[tc].getRow(0)); //Cause of one-row-rep.!!!
				}
			}

			// Estimate transition-parameters from the corresponding parsimonious epsilon counts
			this.estimateTransitionParametersParsimonious(
					epsilonCounts
					);

			// compute and estimate emission-distribution-parameters
			this
					.estimateEmissionParametersMAP(
							emissionSequences,
							reestimationContainer
									.getGammasForEmissionParametersWithoutMixtures(),
							reestimationContainer
									.getGammasPerEmissionSequenceWithMixtures());

			steps++;
		} while (currentLogAposteriori - previousLogAposteriori > logAposterioriThreshold);

		// Conditionally output final results
		if (output) {
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("LogAposteriori(" + steps + "): "
					+ (this.getParsimoniousPriorValue(logGCTTransitionPriorValue)
					+ logLikelihood));
			System.out.println("\n---> LogLikelihood(" + steps + "): "
					+ logLikelihood);
		}
		
		this.isTrained=true;
		this.trainingMethod = 3;
		
		if (orderOfHiddenMarkovChain > 1) {
			memoryStructureIsFilled = true;
		}
	}
	
	/**
	 * Specific EM-learning-procedure for parsimonious DHMMs.
	 * Only MAP-training (that is, with prior-information) is possible with
	 * this procedure.
	 * 
	 * @param emissionSequences
	 *            sequence emissionSequences
	 * @param numberOfIterations
	 *            number of rounds in parameter estimation procedure
	 * @param output
	 *            Whether the "sub-results" of each learning procedure should be
	 *            printed on the console.
	 */
	public void parsimoniousMapTraining(
			Sample_2 emissionSequences, // Sequence-emissionSequences
			int numberOfIterations, boolean output) throws Exception {

		if (!logTreeSturcturePriorSpecified) {
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		//Conditional output
		if (output) {
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("Parsimonious-MAP-Training");
			System.out.println("-----------------------------");
			System.out.println("\n---> LogLikelihood(0): " + logLikelihood);
		}

		//Initialize a memoryStructure-field which will be needed during the learning procedure
		//and for storing the final results!!!
		this.memoryStructure = new GCT[this.numberOfTransitionClasses][this.orderOfHiddenMarkovChain - 1][this.numberOfStates];
			
		//logTransition-Priors for all transitionClasses and -matrices together
		double logGCTTransitionPriorValue = 0.0;
		
		// Original values for log-aposteriori for the convergence-criterion
		double currentLogAposteriori = Double.NEGATIVE_INFINITY;
		double previousLogAposteriori;
		boolean firstIteration=true;

		int steps = 0;
		while (steps < numberOfIterations) {

			// Expectation-step -->
			// Result values are the general gammas and epsilons and the logLikelihood
			ContainerForEMTrainingBasics reestimationContainer = this
					.expectationMaximizationBasics(emissionSequences);


			// Maximization steps -->

			// Compute (log-)aposteriori-criterion values
			previousLogAposteriori=currentLogAposteriori;
			
			//(Special case of) first iteration -->
			//We want to get at least one maximization round through
			if (firstIteration){
				currentLogAposteriori = -Double.MAX_VALUE;
				firstIteration=false;
			} else {
			
				//compute aposteriori-criterion value
				currentLogAposteriori =
					this
						.getParsimoniousPriorValue(logGCTTransitionPriorValue) + reestimationContainer.getLogLikelihood();
			}
			
			
			//Conditional output of sub-steps
			if (output) {
				System.out.println("LogAposteriori(" + steps + "): "
						+ currentLogAposteriori + "\t\t Difference: "
						+ (currentLogAposteriori - previousLogAposteriori));
			}

			// maximization step
			// compute and estimate start-distribution-parameters
			estimateStartParametersMAP(reestimationContainer
					.getGammasForStartParameters());


			// Now the critical part-------
			// Use the epsilons to determine the general context trees
			// of the HMM and to condense the counts accordingly.
			
			//Reset logGCTTransition-Prior for new learning-sub-step
			logGCTTransitionPriorValue = 0.0;
			ContextMatrix[] epsilonCounts = reestimationContainer
						.getEpsilonsForTransitionParameters();

			for (int l = 2; l <= orderOfHiddenMarkovChain; l++) {

				ParsCAlgoLevelComponent[] lCs = new ParsCAlgoLevelComponent[l - 1];
					
				//Create all the level components
					
				//first level component
				lCs[0] = new ParsCAlgoLevelComponent(
							(DiscreteAlphabet) this.stateAlphabetContainer.getAlphabetAt(0),
							new String[0],
							new String[0]
						);
				//All further level components
				for (int i = 1; i < l - 1; i++) {
					lCs[i] =new ParsCAlgoLevelComponent(
								(DiscreteAlphabet) this.stateAlphabetContainer
										.getAlphabetAt(0),
								new String[0],
								new String[0]);
					}
				//The ess for one transition parameter of order l is the ess of the
				//hidden chain divided uniformly over all N^(l+1) parameters
				double essForOneTransitionParameter = essForHiddenMarkovChain/
													Math.pow(this.numberOfStates, (double)(l+1));
				ParsScoreFunctionTakeThetaIntoAccount parsScoreFunction = 
					new ParsScoreFunctionTakeThetaIntoAccount(
							essForOneTransitionParameter,
							this.logTreeStructurePriorConstant
						);
				ParsCAlgoJob clusterJob = new ParsCAlgoJob(lCs,
						this.numberOfStates, parsScoreFunction);

				// Rearrange the epsilon counts of order l such that the
				// clustering algorithm is applicable for each fixed state.
				Matrix[] andreEpsilonCounts = this.getCountsForParsimoniousClustering
						(epsilonCounts, l);
				
				//Start cluster algorithm.
				
				for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
					for (int i=0; i<numberOfStates; i++){
						this.memoryStructure[tc][l-2][i] = 
							clusterJob.runGetOptimalGCTAndClusterSufStat(andreEpsilonCounts[tc].getRow(i),
									essForOneTransitionParameter);
						if (output)
							System.out.println("A_" + l + "\tGCT leaves = " +
								this.memoryStructure[tc][l-2][i].getNumOfLeaves());
						logGCTTransitionPriorValue += this.memoryStructure[tc][l-2][i]
								.getPriorPartOfCompleteScore();
						}
				}
				
				

				// Translate the clustered counts back into epsilon counts
				Matrix[] clusteredEpsilonCounts = this
						.getEpsilonCounts(
							andreEpsilonCounts,
							l //l without shift to the genuine order here!!!
						);

				// Set up the "new" epsilon counts by incorporating the
				// just determined parsimonious reconstructed infos.
				for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
					epsilonCounts[tc].setRow(l - 1,
							clusteredEpsilonCounts[tc].getRow(0)); //Cause of one-row-rep.!!!
				}
			}

			// Estimate transition-parameters from the parsimonious epsilonCounts
			this.estimateTransitionParametersParsimonious(
					epsilonCounts
					);

			// Compute and estimate emission-distribution-parameters
			this
					.estimateEmissionParametersMAP(
							emissionSequences,
							reestimationContainer
									.getGammasForEmissionParametersWithoutMixtures(),
							reestimationContainer
									.getGammasPerEmissionSequenceWithMixtures());

			steps++;
		}

		// Conditionally output final results
		if (output) {
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("LogAposteriori(" + steps + "): "
					+ (this.getParsimoniousPriorValue(logGCTTransitionPriorValue)
					+ logLikelihood));
			System.out.println("\n---> LogLikelihood(" + steps + "): "
					+ logLikelihood);
		}
		
		this.isTrained=true;
		this.trainingMethod = 3;
		
		if (orderOfHiddenMarkovChain > 1) {
			memoryStructureIsFilled = true;
		}
		
	}

	
	// ---------INTERNAL COUNTING ROUTINES FOR PARSIMONIOUS TRAINING
	/**
	 * Packs the epsilon counts of the given order into a Matrix-array
	 * such that the clustering algorithm is applicable.
	 * 
	 * One matrix is returned for each transition class. Its rows correspond to
	 * the fixed state at position order-1 of the context, its columns to the
	 * remaining states of the context.
	 *
	 * @param epsilonCounts
	 * 			array of epsilon counts of all transition classes
	 * @param order
	 * 			order of the considered transition matrix, should be
	 * 			strictly greater than 1 and at most L
	 * @return array of rearranged epsilon-count-matrices, one for each transition class
	 */
	protected Matrix[] getCountsForParsimoniousClustering
			(ContextMatrix[] epsilonCounts,
			int order) {
		
		//Create the parsimonious counts
		Matrix[] epsilonParsimoniuosCounts = new Matrix[this.numberOfTransitionClasses];
		int L= epsilonCounts[0].getRowDimension(order-1); 
		int n = (int)Math.pow(this.numberOfStates,order);
		for (int i=0; i<this.numberOfTransitionClasses; i++){
			epsilonParsimoniuosCounts[i] = new Matrix(this.numberOfStates, n);
		}
		
		//go through all the epsilon-entries and pack the respective counts
		//into the new epsilon-counts-matrix
		for (int l=0; l<L; l++){

			int[] states=getInternalContextForCodingNumber
					(
						l,
						order+1, //Column-entries 
						this.numberOfStates
						) ;
			int posInParsimoniousRow= getCodingNumberForParsimonious(states);			
			
			//the fixed state at position order-1 selects the row
			for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
				epsilonParsimoniuosCounts[tc].setElementAt(
							states[order-1],
							posInParsimoniousRow, 
							epsilonCounts[tc].getElementAt(
										order-1,
										l
										)
						);	
			}
		}

		return epsilonParsimoniuosCounts;
	}
	
	/**
	 * Reconstructs one-row epsilon-count-matrices of length N^(order+1)
	 * from the rearranged counts used by the clustering algorithm
	 * (inverse of getCountsForParsimoniousClustering).
	 * 
	 * @param epsilonParsimoniuosCounts
	 * 			the rearranged count-matrices, one for each transition class
	 * @param order
	 * 			order of the considered transition matrix
	 * @return array of one-row epsilon-count-matrices, one for each transition class
	 */
	protected Matrix[] getEpsilonCounts(
			Matrix[] epsilonParsimoniuosCounts,			
			int order){
		
		//Create the epsilon counts
		Matrix[] epsilonCounts = new Matrix[this.numberOfTransitionClasses];
		int n = (int)Math.pow(this.numberOfStates,order+1);
		for (int i=0; i<this.numberOfTransitionClasses; i++){
			epsilonCounts[i] = new Matrix(1,n);
			}
		
		//go through all the columns of the rearranged counts and pack the respective counts
		//into the new epsilon-counts-matrix
		int L= epsilonParsimoniuosCounts[0].getNumberOfColumns(); 
		for (int l=0; l<L; l++){

			int[] states=this.getAndreCoding
					(
						l,
						order
					) ;
			
			for (int i=0; i<numberOfStates; i++){
				//Insert the fixed state and determine the position
				//in the epsilon-count-row
				states[order-1]=i;
				int posInEpsilonCounts= getCodingNumberForContext(states);			
			
				for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
					epsilonCounts[tc].setElementAt(
								0,
								posInEpsilonCounts, 
								epsilonParsimoniuosCounts[tc].getElementAt(i,l)
							);	
				}
			}
		}

		return epsilonCounts;
	}
	
	/**
	 * Translates the given column number of the rearranged counts into
	 * a context of length order+1, where the position order-1 is left open.
	 * 
	 * @param codingNumber
	 * 			column number of the rearranged counts
	 * @param order
	 * 			order of the considered transition matrix
	 * @return the context
	 */
	protected int[] getAndreCoding(
			int codingNumber,
			int order
			){
		int[] res=new int[order+1];
		int exp=order-1;
		for (int i=order-2; i>=0; i--){
			int dummy = (int)Math.pow(this.numberOfStates, exp--);
			res[i] = codingNumber / dummy;
			codingNumber -= res[i]*dummy;		
		}
		res[order]=codingNumber;
		
		return res;
	}

	/**
	 * Determines the column of the given context in the rearranged counts,
	 * leaving out the fixed state at position length-2.
	 * 
	 * @param epsilonContext
	 * 			context to determine the parsimonious position for.
	 * @return column of the context in the rearranged counts.
	 */
	protected int getCodingNumberForParsimonious
				(int[] epsilonContext) {
		
		int L=epsilonContext.length;

		int codingNumber = epsilonContext[L-1]; 
				
		int exp=1;
		for (int i=0; i<L-2; i++){
			codingNumber+= epsilonContext[i]*Math.pow(this.numberOfStates, exp++);
		}
				
		return codingNumber;	
	
	}
	
	/**
	 * Determines the coding number of the given context, where the state at
	 * position i is weighted with N^i.
	 * 
	 * @param states
	 * 			the context
	 * @return coding number of the context
	 */
	protected int getCodingNumberForContext(
			int[] states
			){
		
		int res=0;
		int L = states.length;
		
		for (int i=0; i<L; i++)
			res += states[i]*(int)Math.pow(this.numberOfStates, i);
		
		return res;
	}
	
	/**
	 * Translates a number coding a context of length
	 * orderOfCodingNumber over numberOfCodingSymbols different symbols
	 * back into the context.
	 */
	private static int[] getInternalContextForCodingNumber(int codingNumber, 
					int orderOfCodingNumber, int numberOfCodingSymbols) {
		
		int[] res = new int[orderOfCodingNumber];
		
		//Translate digit by digit, starting with the highest one
		for (int l=orderOfCodingNumber-1; l>=0; l--){
			int dummy = (int)Math.pow(numberOfCodingSymbols, l);
			res[l] = codingNumber / dummy;
			codingNumber = codingNumber % dummy;
		}
		
		return res;
	}

	
	// ----------------- Estimation of Hidden Markov parameters
	/**
	 * Estimates the transition parameters of the parsimonious hidden Markov model
	 * from the given epsilon counts.
	 * The prior is only added for the first order part; the higher order
	 * counts already contain the prior of the clustering.
	 */
	protected void estimateTransitionParametersParsimonious(
			ContextMatrix[] epsilonsForTransitionParameters){
		
		Matrix[] transitionPrior=prior.getTransitionPrior();
		
		for (int c = 0; c < this.numberOfTransitionClasses; c++){
				int transitionMatrixOffset = 0;
				for (int t=0; t< this.orderOfHiddenMarkovChain; t++){
					
					//Find the first row of the transition matrix of order t+1
					//within the transitionClasses-rows
					if (t>0)
						transitionMatrixOffset=this.contextRanges[t-1]+1;

					//total number of possible contexts of length t+1
					int numberOfContexts = (int)Math.pow( this.numberOfStates,(t+1) );

					for (int context = 0; context < numberOfContexts; context++) {
						if (t==0) {
							// Determine the epsilon-row sum for the current context
							double epsilonContextRowSum = 0.0;
	
							for (int nextState = 0; nextState < numberOfStates; nextState++) {
								
								//Position of context and next state within the epsilon row
								int epsilonColumn=context + nextState*numberOfContexts;
	
								double epsilonColumnEntry;
								if (thetaParameterization) {
									epsilonColumnEntry = epsilonsForTransitionParameters[c].getElementAt
												(t, epsilonColumn) + 
												transitionPrior[c].getElementAt(transitionMatrixOffset + context, nextState) - 1.0;
								} else {
									epsilonColumnEntry = epsilonsForTransitionParameters[c]
											.getElementAt(t, epsilonColumn) + transitionPrior[c].getElementAt
											(transitionMatrixOffset + context, nextState);
								}
								
								epsilonContextRowSum += epsilonColumnEntry; // Moving sum
								this.transitionClasses[c].setElementAt(
												transitionMatrixOffset + context, 
												nextState, 
												epsilonColumnEntry);
							}
	
							// Normalize the row
							if (epsilonContextRowSum>0) { //to account for the possibility
							   //that the context is not used
								for (int nextState = 0; nextState < numberOfStates; nextState++) {
									this.transitionClasses[c].setElementAt(
													transitionMatrixOffset + context, nextState, 
													this.transitionClasses[c].getElementAt(transitionMatrixOffset + context, nextState) 
													/ epsilonContextRowSum);
								}
							}
						} else {
							// Determine the epsilon-row sum for the current context
							double epsilonContextRowSum = 0.0;

							for (int nextState = 0; nextState < numberOfStates; nextState++) {
								
								//Position of context and next state within the epsilon row
								int epsilonColumn=context + nextState*numberOfContexts;

								double epsilonColumnEntry = epsilonsForTransitionParameters[c]
										.getElementAt(t, epsilonColumn);
								
								epsilonContextRowSum += epsilonColumnEntry; // Moving sum
								this.transitionClasses[c].setElementAt(
												transitionMatrixOffset + context, 
												nextState, 
												epsilonColumnEntry);
							}

							// Normalize the row
							if (epsilonContextRowSum>0) { //to account for the possibility
							   //that the context is not used
								for (int nextState = 0; nextState < numberOfStates; nextState++) {
									this.transitionClasses[c].setElementAt(
													transitionMatrixOffset + context, nextState, 
													this.transitionClasses[c].getElementAt(transitionMatrixOffset + context, nextState) 
													/ epsilonContextRowSum);
								}
							}
						}
					}
					
				}
		}
		
	}
	
	
	// ---------------COMMUNICATION-CHANNELS TO THE OUTERWORLD
	/**
	 * Returns the identifying string.
	 */
	@Override
	protected String getModelIdentifier() {
		return modelIdentifier;
	}

	/**
	 * Appends the parameters of the discrete-parsimonious-model
	 * (prior parameters and stored GCTs) to the XML representation
	 * of the superclass.
	 */
	@Override
	protected StringBuffer extensionsToXML() {
		
		StringBuffer b = super.extensionsToXML();
		
		XMLParser.appendBooleanWithTags(b, 
				this.logTreeSturcturePriorSpecified,
				"LogTreeStructurePriorSpecified");
		
		if (this.logTreeSturcturePriorSpecified){
			XMLParser.appendDoubleWithTags(b, this.essForHiddenMarkovChain,
					"EquivalentSampleSize");
			
			XMLParser.appendDoubleWithTags(b, this.logTreeStructurePriorConstant,
					"LogTreeStructurePriorConstant");
		}
		
		XMLParser.appendBooleanWithTags(b,
				this.memoryStructureIsFilled,
				"MemoryStructureFilled");
		
		if (this.memoryStructureIsFilled){
			for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
				for (int l=0; l<this.orderOfHiddenMarkovChain -1; l++){
					for (int i=0; i<this.numberOfStates; i++){
						XMLParser.appendStringWithTags(b,
								this.memoryStructure[tc][l][i].toXML().toString(),
								"GCT_TC_" + (tc+1) + "_TM_" + (l+2) + "_STATE_" + i);
					}
				}
			}
		}
		
		return b;
	}
	
	/**
	 * Reads the parameters of the discrete-parsimonious-model
	 * (prior parameters and stored GCTs) from the XML representation.
	 */
	@Override
	protected void extensionsFromXML(StringBuffer representation)
			throws NonParsableException {
		
		super.extensionsFromXML(representation);
		
		this.logTreeSturcturePriorSpecified=XMLParser.extractBooleanForTag(
				representation,
				"LogTreeStructurePriorSpecified");
		
		if (this.logTreeSturcturePriorSpecified){
			this.essForHiddenMarkovChain = XMLParser.extractDoubleForTag
					(representation, "EquivalentSampleSize");
			
			this.logTreeStructurePriorConstant= XMLParser.extractDoubleForTag
					(	representation, 
							"LogTreeStructurePriorConstant");
		}
		
		this.memoryStructureIsFilled = XMLParser.extractBooleanForTag(
				representation,
				"MemoryStructureFilled");
		
		if (this.memoryStructureIsFilled){
			this.memoryStructure=new GCT[this.numberOfTransitionClasses]
			              [this.orderOfHiddenMarkovChain - 1][this.numberOfStates];

			for (int tc=0; tc<this.numberOfTransitionClasses; tc++){
				for (int l=0; l<this.orderOfHiddenMarkovChain -1; l++){
					for (int i=0; i<this.numberOfStates; i++){
						StringBuffer gct = new StringBuffer(1000);
						gct.append(XMLParser.extractStringForTag(
										representation, 
										"GCT_TC_" + (tc+1) + "_TM_" + (l+2) + "_STATE_" + i));
						this.memoryStructure[tc][l][i]= new GCT
								(gct);
					}
				}
			}
		}
		
	}
}
