/*
 * Extends a continuous-emission hidden Markov model with MAP training in which the higher-order
 * transition counts are clustered by context trees. Each EM pass takes expected counts from
 * expectationMaximizationBasics and re-estimates the start parameters. For each order it then
 * regroups that order's counts, runs a clustering job per transition class and fixed state (or per
 * class under complete clustering), and writes the regrouped counts back before transitions and
 * emissions are re-estimated. The trees are kept in memoryStructure, whose shape depends on
 * completeClustering, and they feed getPriorValue, the tree accessors and the XML round trip. The
 * three-argument setPrior must run before any parsimonious training.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContainerForEMTrainingBasics;
import de.alvitro.seqsignals.models.HiddenMarkovModels.ContextMatrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.GCT;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoJob;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoLevelComponent;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsScoreFunctionTakeThetaIntoAccount;

public class ContinuousParsimoniousHiddenMarkovModel extends ContinuousHiddenMarkovModel {
	
	private final static long serialVersionUID = 1L;
	
	private final static String modelIdentifier = "continuousParsimoniousHMM";
	
	private boolean logTreeSturcturePriorSpecified; // just true if function setPrior() was called
	
	private double essForHiddenMarkovChain; // equivalent sample size for all transition parameters
	
	/**
	 * Passed, with the per-parameter sample size, to every ParsScoreFunctionTakeThetaIntoAccount
	 * built during training; written to XML only while logTreeSturcturePriorSpecified is true.
	 */
	private double logTreeStructurePriorConstant;
	
	/**
	 * Chooses the layout of memoryStructure: false keeps one tree per class, order from 2 upward
	 * and fixed state; true keeps one tree per class for every order from 1, with a third
	 * dimension of length 1. Each training method sets it and the XML reader restores it.
	 */
	private boolean completeClustering=false;
	
	/**
	 * The second index means different orders in the two modes: under per-state clustering slot l
	 * holds order l+2, under complete clustering order l+1.
	 */
	private GCT[][][] memoryStructure; // 1. Index: Transition class; 2. Index Order of maintained memory; 3. Index: state
	
	private boolean memoryStructureIsFilled; // just true if GCTs were computed by training or read from XML
	
	
	/**
	 * Delegates all sizing to the superclass, then clears both flags so a new model has no tree
	 * prior and no trees until setPrior and a training method run.
	 */
	public ContinuousParsimoniousHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain, int numberOfStates,
			   int maximalNumberOfMixtureComponentsPerState, double minimalMean, double maximalMean, double minimalStandardDeviation, double maximalStandardDeviation
			   ) throws Exception{
		
		super(numberOfTransitionClasses, orderOfHiddenMarkovChain, numberOfStates, maximalNumberOfMixtureComponentsPerState, 
			  minimalMean, maximalMean, minimalStandardDeviation, maximalStandardDeviation
		);
		
		setIntialParsimoniousParameters();

	}
	
	public ContinuousParsimoniousHiddenMarkovModel(int numberOfTransitionClasses, int orderOfHiddenMarkovChain, String[] stateAlphabet, int[] numberOfMixtureComponentsPerState, 
												   double[] minimalMean, double[] maximalMean, double[] minimalStandardDeviation, double[] maximalStandardDeviation
												   ) throws Exception{
		
		super(numberOfTransitionClasses, orderOfHiddenMarkovChain, stateAlphabet, numberOfMixtureComponentsPerState, 
			  minimalMean, maximalMean, minimalStandardDeviation, maximalStandardDeviation
		);
		
		setIntialParsimoniousParameters();
		
	}
	
	/**
	 * Builds the model from explicit start, transition and emission parameters, then clears the
	 * parsimonious flags like the other constructors.
	 */
	public ContinuousParsimoniousHiddenMarkovModel(int orderOfHiddenMarkovChain, String[] stateAlphabet, double[] startDistribution, double[][][] transitionClasses,
			  									   EmissionParameterContainer emissionFunctions) throws Exception{
		super(orderOfHiddenMarkovChain, stateAlphabet, startDistribution, transitionClasses, emissionFunctions);
		
		setIntialParsimoniousParameters();
	}
	
	/**
	 * Does not call setIntialParsimoniousParameters; the parsimonious fields hold whatever the
	 * superclass parsing and Java field initialization leave in them.
	 */
	public ContinuousParsimoniousHiddenMarkovModel(String fileName) throws NonParsableException{
		super(fileName);
	}
	
	/**
	 * The first flag is checked by every training method; the second guards the tree accessors,
	 * getPriorValue and the XML writer.
	 */
	private void setIntialParsimoniousParameters(){
		
		logTreeSturcturePriorSpecified=false;
		memoryStructureIsFilled=false;
		
	}
	
	/**
	 * transitionMatrix is the raw second index of memoryStructure. Under complete clustering,
	 * state is ignored because only slot 0 exists. Throws a RuntimeException when no trees were
	 * trained or loaded.
	 */
	public int getNumberOfLeafsInGeneralContextTree(int transitionClass, int transitionMatrix, int state) throws Exception{
		
		if(memoryStructureIsFilled){
			if(!completeClustering){
				return memoryStructure[transitionClass][transitionMatrix][state].getNumOfLeaves();
			}
			return memoryStructure[transitionClass][transitionMatrix][0].getNumOfLeaves();
		}
		else{
			throw new RuntimeException("No General Context Trees (GCTs) are stored!");
		}
		
	}
	
	/**
	 * Same lookup as getNumberOfLeafsInGeneralContextTree, returning the node count.
	 */
	public int getNumberOfNodesInGeneralContextTree(int transitionClass, int transitionMatrix, int state) throws Exception{
		
		if(memoryStructureIsFilled){
			if(!completeClustering){
				return memoryStructure[transitionClass][transitionMatrix][state].getNumOfNodes();
			}
			return memoryStructure[transitionClass][transitionMatrix][0].getNumOfNodes();
		}
		else{
			throw new RuntimeException("No General Context Trees (GCTs) are stored!");
		}
		
	}
	
	/**
	 * Patches the Graphviz text of one tree in three steps. The first "digraph" gets a name built
	 * from the three indices. The first "X_<state>" label becomes that state's symbol from
	 * alphabet 0. Every ';' directly before a quote is dropped. completeClustering is not checked,
	 * and after complete clustering only state 0 indexes a stored tree.
	 */
	public String getGraphvizRepresentationOfStateMemory(int transitionClass, int transitionMatrix, int state) throws Exception{
		
		if(memoryStructureIsFilled){
			StringBuffer graph=new StringBuffer(1000);
			memoryStructure[transitionClass][transitionMatrix][state].getGraphvizRepresentation(state, graph);
			String graphvizGraph=graph.toString();
			graphvizGraph=graphvizGraph.replaceFirst("digraph", "digraph Memory_TC"+transitionClass+"_TM"+transitionMatrix+"_State"+state);
			graphvizGraph=graphvizGraph.replaceFirst("X_"+state, stateAlphabetContainer.getSymbol(0, state));
			graphvizGraph=graphvizGraph.replaceAll(";\"", "\"");
			return graphvizGraph;
		}
		else{
			throw new RuntimeException("No General Context Trees (GCTs) are stored!");
		}

		
	}
	
	/**
	 * Renders slot 0 of the given class and matrix, names the graph by class and matrix only, and
	 * relabels the first "X_0" as "r".
	 */
	public String getGraphvizRepresentationOfStateMemory_CompleteClustering(int transitionClass, int transitionMatrix) throws Exception{
		if(memoryStructureIsFilled){
			StringBuffer graph=new StringBuffer(1000);
			memoryStructure[transitionClass][transitionMatrix][0].getGraphvizRepresentation(0, graph);
			String graphvizGraph=graph.toString();
			graphvizGraph=graphvizGraph.replaceFirst("digraph", "digraph Memory_TC"+transitionClass+"_TM"+transitionMatrix);
			graphvizGraph=graphvizGraph.replaceFirst("X_0", "r");
			graphvizGraph=graphvizGraph.replaceAll(";\"", "\"");
			return graphvizGraph;
		}
		else{
			throw new RuntimeException("No General Context Trees (GCTs) are stored!");
		}
		
	}
	
	/**
	 * Log prior used by the per-state training objective. It adds the Dirichlet start term, a
	 * Dirichlet term over only the first numberOfStates rows of each transition class, the
	 * emission prior, and the tree sum from the caller. The higher-order rows contribute only
	 * through that tree sum.
	 */
	protected double getParsimoniousPriorValue(double logTransitionPriorFromClusterAlgo){

		if(!priorSpecified){
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		double priorValue=0.0;
		
		Matrix startPrior=prior.getStartPrior();
		Matrix[] transitionPrior=prior.getTransitionPrior();
		ContextMatrix emissionPrior=prior.getEmissionPrior();
		
		// Start Prior:
		
		for(int i=0; i<numberOfStates; i++){
			
			// With theta parameterization a term is (alpha-1)·log p, otherwise alpha·log p; for
			// alpha 2 and p 0.5 that gives -0.693 versus -1.386.
			if(thetaParameterization){
				priorValue+= (startPrior.getElementAt(0, i)-1.0) * Math.log(startDistribution.getElementAt(0, i));
			}
			else{
				priorValue+= startPrior.getElementAt(0, i) * Math.log(startDistribution.getElementAt(0, i));
			}
			
		}
		
		
		// Transition Prior:
		
		for(int i=0; i<numberOfTransitionClasses; i++){
			
			for(int context=0; context<numberOfStates; context++){
				
				for(int nextState=0; nextState<numberOfStates; nextState++){
					
					if(thetaParameterization){
						priorValue+=(transitionPrior[i].getElementAt(context, nextState)-1.0) * Math.log(transitionClasses[i].getElementAt(context, nextState));
					}
					else{
						priorValue+=transitionPrior[i].getElementAt(context, nextState) * Math.log(transitionClasses[i].getElementAt(context, nextState));
					}					
				
				}
				
				
			}
			
			
		}
		
		
		// Emission Prior:
		
		priorValue+=getEmissionPriorValue(emissionPrior);
		
		// Transition Prior from Cluster Algorithm:
		
		priorValue+=logTransitionPriorFromClusterAlgo;
		
		return priorValue;
	}
	
	/**
	 * Complete-clustering variant: same start, emission and tree terms, but no Dirichlet
	 * transition term, as every order including the first is covered by the tree sum.
	 */
	protected double getParsimoniousPriorValue_CompleteClustering(double logTransitionPriorFromClusterAlgo){

		if(!priorSpecified){
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		double priorValue=0.0;
		
		Matrix startPrior=prior.getStartPrior();
		prior.getTransitionPrior();
		ContextMatrix emissionPrior=prior.getEmissionPrior();
		
		
		
		// Start Prior:
		
		for(int i=0; i<numberOfStates; i++){
			
			if(thetaParameterization){
				priorValue+= (startPrior.getElementAt(0, i)-1.0) * Math.log(startDistribution.getElementAt(0, i));
			}
			else{
				priorValue+= startPrior.getElementAt(0, i) * Math.log(startDistribution.getElementAt(0, i));
			}
			
		}
		
		
		
		// Emission Prior:
		
		priorValue+=getEmissionPriorValue(emissionPrior);
		
		// Transition Prior from Cluster Algorithm:
		
		priorValue+=logTransitionPriorFromClusterAlgo;
		
		return priorValue;
	}
	
	/**
	 * With trees stored, recomputes the log prior from the current parameters and the prior parts
	 * kept in each tree, following the layout set by completeClustering. Otherwise it falls back
	 * to the superclass value, which covers an order-1 model after per-state training, where the
	 * filled flag is never set.
	 */
	@Override
	public double getPriorValue(){
		
		
		if(memoryStructureIsFilled){
			
			if(!priorSpecified){
				throw new RuntimeException("Error: No prior is specified for the HMM!");
			}
			
			double priorValue=0.0;
			
			Matrix startPrior=prior.getStartPrior();
			Matrix[] transitionPrior=prior.getTransitionPrior();
			ContextMatrix emissionPrior=prior.getEmissionPrior();
			
			
			
			// Start Prior:
			
			for(int i=0; i<numberOfStates; i++){
				
				if(thetaParameterization){
					priorValue+= (startPrior.getElementAt(0, i)-1.0) * Math.log(startDistribution.getElementAt(0, i));
				}
				else{
					priorValue+= startPrior.getElementAt(0, i) * Math.log(startDistribution.getElementAt(0, i));
				}
				
			}
			
			
			
			// Emission Prior:
			
			priorValue+=getEmissionPriorValue(emissionPrior);
			
			
			// Transitions:
			
			if(!completeClustering){
				
				// Transition Prior:
				
				for(int i=0; i<numberOfTransitionClasses; i++){
					
					for(int context=0; context<numberOfStates; context++){
						
						for(int nextState=0; nextState<numberOfStates; nextState++){
							
							if(thetaParameterization){
								priorValue+=(transitionPrior[i].getElementAt(context, nextState)-1.0) * Math.log(transitionClasses[i].getElementAt(context, nextState));
							}
							else{
								priorValue+=transitionPrior[i].getElementAt(context, nextState) * Math.log(transitionClasses[i].getElementAt(context, nextState));
							}						
						
						}
						
						
					}
					
					
				}
				
				// Clustering Part:
				
				for(int tc=0; tc<numberOfTransitionClasses; tc++){
					
					// Visits exactly the orderOfHiddenMarkovChain-1 slots allocated per class for
					// per-state clustering.
					for(int l=0; l<orderOfHiddenMarkovChain-1; l++){
						
						for (int i = 0; i < numberOfStates; i++) {
							priorValue+=memoryStructure[tc][l][i].getPriorPartOfCompleteScore();
						}
						
					}
					
				}
				
				
				
				return priorValue;
			}
			
			// Complete Clustering:
			for(int tc=0; tc<numberOfTransitionClasses; tc++){
				
				// Complete clustering keeps orderOfHiddenMarkovChain slots per class, with only
				// index 0 in the third dimension.
				for(int l=0; l<orderOfHiddenMarkovChain; l++){
					priorValue+=memoryStructure[tc][l][0].getPriorPartOfCompleteScore();
				}
				
			}
			
			return priorValue;
			
		}
		else{
			return super.getPriorValue();
		}
		
	}
	
	/**
	 * Passes the same sample size to the superclass transition prior. Apart from the XML reader,
	 * this is the only place that sets the tree-prior flag the training methods require.
	 */
	public void setPrior(double essForHiddenMarkovChain, double logTreeStructurePriorConstant, ContinuousEmissionPriorContainer emissionPrior){
		
		super.setPrior(essForHiddenMarkovChain, emissionPrior);
		
		this.logTreeStructurePriorConstant=logTreeStructurePriorConstant;
		this.essForHiddenMarkovChain=essForHiddenMarkovChain;
		this.logTreeSturcturePriorSpecified=true;
		
	}
	
	/**
	 * Repeats parsimonious MAP-EM passes until one pass raises the log posterior by no more than
	 * logAposterioriThreshold.
	 */
	public void parsimoniousMapTraining(Sample_2 emissionSequences, double logAposterioriThreshold, boolean output) throws Exception {
		
		if(!logTreeSturcturePriorSpecified){
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("Parsimonious-MAP-Training");
			System.out.println("-----------------------------");
			System.out.println("\n---> LogLikelihood(0): "+logLikelihood);
		}
		
		completeClustering=false;
		
		// Reallocated on every call, dropping earlier trees; with order 1 the second dimension is
		// 0 and no tree is built.
		memoryStructure=new GCT[numberOfTransitionClasses][orderOfHiddenMarkovChain-1][numberOfStates];
		
		double logGCTTransitionPriorValue=0.0;
		
		double currentLogAposteriori=Double.NEGATIVE_INFINITY;
		double previousLogAposteriori;
		int steps=0;
		
		boolean firstIteration=true;
		do{
			
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogAposteriori=currentLogAposteriori;
			
			// The first pass compares -Double.MAX_VALUE with negative infinity, giving +Infinity.
			// The second pass differs from -Double.MAX_VALUE by about Double.MAX_VALUE. So at
			// least three passes run before the threshold can stop the loop.
			if(firstIteration){
				currentLogAposteriori=-Double.MAX_VALUE;
				firstIteration=false;
			}
			else{
				// The likelihood comes from an E-step under the previous pass's parameters, and
				// logGCTTransitionPriorValue still holds that pass's tree sum, so both parts
				// describe the same parameters.
				currentLogAposteriori=getParsimoniousPriorValue(logGCTTransitionPriorValue)+reestimationContainer.getLogLikelihood();
			}
			
			
			if(output){
				System.out.println("LogAposteriori("+steps+"): "+currentLogAposteriori+"\t\t Difference: "+(currentLogAposteriori-previousLogAposteriori));
			}
			
			estimateStartParametersMAP(reestimationContainer.getGammasForStartParameters());
			ContextMatrix[] epsilonCounts=reestimationContainer.getEpsilonsForTransitionParameters();
			
			// Refilled with the prior part of every tree built in this pass, for the next pass's
			// objective and the final report.
			logGCTTransitionPriorValue=0.0;
			
			// Level l rewrites counts row l-1, the order-l transitions. Row 0 is left alone and
			// gets Dirichlet pseudo-counts in estimateTransitionParametersParsimonious.
			for (int l = 2; l <= orderOfHiddenMarkovChain; l++) {
				
				// One level component per non-fixed context position, so l-1 of them; for l = 2
				// the loop below adds none.
				ParsCAlgoLevelComponent[] lCs=new ParsCAlgoLevelComponent[l-1];
				lCs[0]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
				
				for (int i = 1; i < l-1; i++) {
					lCs[i]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
					
				}
				
				// Splits the sample size evenly over the numberOfStates^(l+1) order-l parameters:
				// with 16 and 2 states, level 2 gets 16/8 = 2 and level 3 gets 16/16 = 1.
				double essForOneTransitionParameter=essForHiddenMarkovChain/(Math.pow(numberOfStates, l+1));
				
				// Rebuilt for each level, as the sample size it takes changes with l.
				ParsScoreFunctionTakeThetaIntoAccount parsScoreFunction=new ParsScoreFunctionTakeThetaIntoAccount(essForOneTransitionParameter,logTreeStructurePriorConstant);					
				
				ParsCAlgoJob clusterJob=new ParsCAlgoJob(lCs, numberOfStates, parsScoreFunction);
				
				// One numberOfStates × numberOfStates^l matrix per class, whose row index is the
				// fixed context position.
				Matrix[] andreEpsilonCounts=getCountsForParsimoniousClustering(epsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					for (int fixedPos = 0; fixedPos < numberOfStates; fixedPos++) {
						
						// Each class and fixed state gets its own tree, stored at second index
						// l-2.
						memoryStructure[tc][l-2][fixedPos]=clusterJob.runGetOptimalGCTAndClusterSufStat(andreEpsilonCounts[tc].getRow(fixedPos), essForOneTransitionParameter);
						
						if(output){
							System.out.println("A_"+l+"\tGCT leaves = "+memoryStructure[tc][l-2][fixedPos].getNumOfLeaves());
						}
						
						logGCTTransitionPriorValue+=memoryStructure[tc][l-2][fixedPos].getPriorPartOfCompleteScore();
						
					}
					
				}
				
				// Reads the same matrices the clustering jobs received, so whatever the jobs leave
				// in them reaches the transition estimate, converted back to the standard column
				// order.
				Matrix[] clusteredEpsilonCounts=getEpsilonCounts(andreEpsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					// Replaces row l-1, the row estimateTransitionParametersParsimonious reads for
					// order l.
					epsilonCounts[tc].setRow(l-1, clusteredEpsilonCounts[tc].getRow(0));
				}
				
			}
			
			// Runs after every level has been rewritten, since it reads all rows of epsilonCounts.
			estimateTransitionParametersParsimonious(epsilonCounts);
			
			// Emissions use this pass's E-step posteriors and are not touched by the clustering.
			estimateEmissionParametersMAP(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer
					.getGammasPerEmissionSequenceWithMixtures());
			
			steps++;
			
		}while((currentLogAposteriori-previousLogAposteriori)>logAposterioriThreshold);
		
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			// Pairs the likelihood under the last M-step's parameters with the tree sum built in
			// that same step.
			System.out.println("LogAposteriori("+steps+"): "+(getParsimoniousPriorValue(logGCTTransitionPriorValue) + logLikelihood)  );
			System.out.println("\n---> LogLikelihood("+steps+"): "+logLikelihood);
		}
		
		isTrained=true;
		trainingMethod=3;
		
		// With order 1 no tree was built, so the flag is not set here.
		if(orderOfHiddenMarkovChain>1){
			memoryStructureIsFilled=true;
		}
		
	}
	
	/**
	 * Like the per-state threshold training, with three differences: every order from 1 up is
	 * clustered, each class gets one tree per order over all context positions, and the objective
	 * uses getParsimoniousPriorValue_CompleteClustering. The stopping rule and the minimum of
	 * three passes are the same.
	 */
	public void parsimoniousMapTraining_CompleteClustering(Sample_2 emissionSequences, double logAposterioriThreshold, boolean output) throws Exception {
		
		if(!logTreeSturcturePriorSpecified){
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("Parsimonious-MAP-Training");
			System.out.println("-----------------------------");
			System.out.println("\n---> LogLikelihood(0): "+logLikelihood);
		}
		
		completeClustering=true;
		
		// No context position is held fixed, so the third dimension has length 1.
		memoryStructure=new GCT[numberOfTransitionClasses][orderOfHiddenMarkovChain][1];
		
		double logGCTTransitionPriorValue=0.0;
		
		double currentLogAposteriori=Double.NEGATIVE_INFINITY;
		double previousLogAposteriori;
		int steps=0;
		
		boolean firstIteration=true;
		do{
			
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogAposteriori=currentLogAposteriori;
			
			if(firstIteration){
				currentLogAposteriori=-Double.MAX_VALUE;
				firstIteration=false;
			}
			else{
				currentLogAposteriori=getParsimoniousPriorValue_CompleteClustering(logGCTTransitionPriorValue)+reestimationContainer.getLogLikelihood();
			}
			
			
			if(output){
				System.out.println("LogAposteriori("+steps+"): "+currentLogAposteriori+"\t\t Difference: "+(currentLogAposteriori-previousLogAposteriori));
			}
			
			estimateStartParametersMAP(reestimationContainer.getGammasForStartParameters());
			ContextMatrix[] epsilonCounts=reestimationContainer.getEpsilonsForTransitionParameters();
			
			logGCTTransitionPriorValue=0.0;
			
			// Starting at l = 1 rewrites row 0 as well, so no order receives Dirichlet
			// pseudo-counts in the transition estimate.
			for (int l = 1; l <= orderOfHiddenMarkovChain; l++) {
				
				// l components, one per context position.
				ParsCAlgoLevelComponent[] lCs=new ParsCAlgoLevelComponent[l];
				lCs[0]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
				
				for (int i = 1; i < l; i++) {
					lCs[i]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
					
				}
				
				double essForOneTransitionParameter=essForHiddenMarkovChain/(Math.pow(numberOfStates, l+1));
				
				ParsScoreFunctionTakeThetaIntoAccount parsScoreFunction=new ParsScoreFunctionTakeThetaIntoAccount(essForOneTransitionParameter,logTreeStructurePriorConstant);					
				
				ParsCAlgoJob clusterJob=new ParsCAlgoJob(lCs, numberOfStates, parsScoreFunction);
				
				// A single row per class with all counts of row l-1, the next state moved to the
				// lowest digit.
				Matrix[] andreEpsilonCounts=getCountsForParsimoniousClustering_CompleteClustering(epsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					memoryStructure[tc][l-1][0]=clusterJob.runGetOptimalGCTAndClusterSufStat(andreEpsilonCounts[tc].getRow(0), essForOneTransitionParameter);
					
					if(output){
						System.out.println("A_"+l+"\tGCT leaves = "+memoryStructure[tc][l-1][0].getNumOfLeaves());
					}
					
					logGCTTransitionPriorValue+=memoryStructure[tc][l-1][0].getPriorPartOfCompleteScore();
						
				}
				
				Matrix[] clusteredEpsilonCounts=getEpsilonCounts_CompleteClustering(andreEpsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					epsilonCounts[tc].setRow(l-1, clusteredEpsilonCounts[tc].getRow(0));
					
				}
				
			}
			
			// Normalises the rewritten counts of every order with no prior added.
			estimateTransitionParametersParsimonious_CompleteClustering(epsilonCounts);
			
			estimateEmissionParametersMAP(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer
					.getGammasPerEmissionSequenceWithMixtures());
			
			steps++;
			
		}while((currentLogAposteriori-previousLogAposteriori)>logAposterioriThreshold);
		
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("LogAposteriori("+steps+"): "+(getParsimoniousPriorValue_CompleteClustering(logGCTTransitionPriorValue)+logLikelihood));
			System.out.println("\n---> LogLikelihood("+steps+"): "+logLikelihood);
		}
		
		isTrained=true;
		trainingMethod=3;
		
		// Set unconditionally, since level 1 always yields a tree per class and the do-while runs
		// at least once.
		memoryStructureIsFilled=true;
		
	}
	
	/**
	 * Same pass as the threshold version, but runs exactly numberOfIterations passes; the log
	 * posterior is only printed, never used to stop.
	 */
	public void parsimoniousMapTraining(Sample_2 emissionSequences, int numberOfIterations, boolean output) throws Exception {
		
		if(!logTreeSturcturePriorSpecified){
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("Parsimonious-MAP-Training");
			System.out.println("-----------------------------");
			System.out.println("\n---> LogLikelihood(0): "+logLikelihood);
		}
		
		completeClustering=false;
		
		memoryStructure=new GCT[numberOfTransitionClasses][orderOfHiddenMarkovChain-1][numberOfStates];
		
		double logGCTTransitionPriorValue=0.0;
		
		double currentLogAposteriori=Double.NEGATIVE_INFINITY;
		double previousLogAposteriori;
		int steps=0;
		
		boolean firstIteration=true;
		// The count includes the first pass, whose log posterior is only the -Double.MAX_VALUE
		// placeholder.
		while(steps<numberOfIterations){
			
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogAposteriori=currentLogAposteriori;
			
			if(firstIteration){
				currentLogAposteriori=-Double.MAX_VALUE;
				firstIteration=false;
			}
			else{
				currentLogAposteriori=getParsimoniousPriorValue(logGCTTransitionPriorValue)+reestimationContainer.getLogLikelihood();
			}
			
			
			if(output){
				System.out.println("LogAposteriori("+steps+"): "+currentLogAposteriori+"\t\t Difference: "+(currentLogAposteriori-previousLogAposteriori));
			}
			
			estimateStartParametersMAP(reestimationContainer.getGammasForStartParameters());
			ContextMatrix[] epsilonCounts=reestimationContainer.getEpsilonsForTransitionParameters();
			
			logGCTTransitionPriorValue=0.0;
			
			for (int l = 2; l <= orderOfHiddenMarkovChain; l++) {
				
				ParsCAlgoLevelComponent[] lCs=new ParsCAlgoLevelComponent[l-1];
				lCs[0]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
				
				for (int i = 1; i < l-1; i++) {
					lCs[i]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
					
				}
				
				double essForOneTransitionParameter=essForHiddenMarkovChain/(Math.pow(numberOfStates, l+1));
				
				ParsScoreFunctionTakeThetaIntoAccount parsScoreFunction=new ParsScoreFunctionTakeThetaIntoAccount(essForOneTransitionParameter,logTreeStructurePriorConstant);					
				
				ParsCAlgoJob clusterJob=new ParsCAlgoJob(lCs, numberOfStates, parsScoreFunction);
				
				Matrix[] andreEpsilonCounts=getCountsForParsimoniousClustering(epsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					for (int fixedPos = 0; fixedPos < numberOfStates; fixedPos++) {
						
						memoryStructure[tc][l-2][fixedPos]=clusterJob.runGetOptimalGCTAndClusterSufStat(andreEpsilonCounts[tc].getRow(fixedPos), essForOneTransitionParameter);
						
						if(output){
							System.out.println("A_"+l+"\tGCT leaves = "+memoryStructure[tc][l-2][fixedPos].getNumOfLeaves());
						}
						
						logGCTTransitionPriorValue+=memoryStructure[tc][l-2][fixedPos].getPriorPartOfCompleteScore();
						
					}
					
				}
				
				Matrix[] clusteredEpsilonCounts=getEpsilonCounts(andreEpsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					epsilonCounts[tc].setRow(l-1, clusteredEpsilonCounts[tc].getRow(0));
				}
				
			}
			
			estimateTransitionParametersParsimonious(epsilonCounts);
			
			estimateEmissionParametersMAP(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer
					.getGammasPerEmissionSequenceWithMixtures());
			
			steps++;
			
		}
		
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("LogAposteriori("+steps+"): "+(getParsimoniousPriorValue(logGCTTransitionPriorValue) + logLikelihood)  );
			System.out.println("\n---> LogLikelihood("+steps+"): "+logLikelihood);
		}
		
		isTrained=true;
		trainingMethod=3;
		
		if(orderOfHiddenMarkovChain>1){
			memoryStructureIsFilled=true;
		}
		
	}
	
	/**
	 * Fixed-count counterpart of the threshold-driven complete-clustering training; each pass is
	 * identical.
	 */
	public void parsimoniousMapTraining_CompleteClustering(Sample_2 emissionSequences, int numberOfIterations, boolean output) throws Exception {
		
		if(!logTreeSturcturePriorSpecified){
			throw new RuntimeException("Error: No prior is specified for the HMM!");
		}
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("Parsimonious-MAP-Training");
			System.out.println("-----------------------------");
			System.out.println("\n---> LogLikelihood(0): "+logLikelihood);
		}
		
		completeClustering=true;
		
		memoryStructure=new GCT[numberOfTransitionClasses][orderOfHiddenMarkovChain][1];
		
		double logGCTTransitionPriorValue=0.0;
		
		double currentLogAposteriori=Double.NEGATIVE_INFINITY;
		double previousLogAposteriori;
		int steps=0;
		
		boolean firstIteration=true;
		while(steps<numberOfIterations){
			
			ContainerForEMTrainingBasics reestimationContainer = expectationMaximizationBasics(emissionSequences);
			previousLogAposteriori=currentLogAposteriori;
			
			if(firstIteration){
				currentLogAposteriori=-Double.MAX_VALUE;
				firstIteration=false;
			}
			else{
				currentLogAposteriori=getParsimoniousPriorValue_CompleteClustering(logGCTTransitionPriorValue)+reestimationContainer.getLogLikelihood();
			}
			
			
			if(output){
				System.out.println("LogAposteriori("+steps+"): "+currentLogAposteriori+"\t\t Difference: "+(currentLogAposteriori-previousLogAposteriori));
			}
			
			estimateStartParametersMAP(reestimationContainer.getGammasForStartParameters());
			ContextMatrix[] epsilonCounts=reestimationContainer.getEpsilonsForTransitionParameters();
			
			logGCTTransitionPriorValue=0.0;
			
			for (int l = 1; l <= orderOfHiddenMarkovChain; l++) {
				
				ParsCAlgoLevelComponent[] lCs=new ParsCAlgoLevelComponent[l];
				lCs[0]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
				
				for (int i = 1; i < l; i++) {
					lCs[i]=new ParsCAlgoLevelComponent((DiscreteAlphabet)stateAlphabetContainer.getAlphabetAt(0), new String[0], new String[0]);
					
				}
				
				double essForOneTransitionParameter=essForHiddenMarkovChain/(Math.pow(numberOfStates, l+1));
				
				ParsScoreFunctionTakeThetaIntoAccount parsScoreFunction=new ParsScoreFunctionTakeThetaIntoAccount(essForOneTransitionParameter,logTreeStructurePriorConstant);					
				
				ParsCAlgoJob clusterJob=new ParsCAlgoJob(lCs, numberOfStates, parsScoreFunction);
				
				Matrix[] andreEpsilonCounts=getCountsForParsimoniousClustering_CompleteClustering(epsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
															
						memoryStructure[tc][l-1][0]=clusterJob.runGetOptimalGCTAndClusterSufStat(andreEpsilonCounts[tc].getRow(0), essForOneTransitionParameter);
						
						if(output){
							System.out.println("A_"+l+"\tGCT leaves = "+memoryStructure[tc][l-1][0].getNumOfLeaves());
						}
						
						logGCTTransitionPriorValue+=memoryStructure[tc][l-1][0].getPriorPartOfCompleteScore();
						
					
					
				}
				
				Matrix[] clusteredEpsilonCounts=getEpsilonCounts_CompleteClustering(andreEpsilonCounts,l);
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					epsilonCounts[tc].setRow(l-1, clusteredEpsilonCounts[tc].getRow(0));
				}
				
			}
			
			estimateTransitionParametersParsimonious_CompleteClustering(epsilonCounts);
			
			estimateEmissionParametersMAP(emissionSequences, reestimationContainer.getGammasForEmissionParametersWithoutMixtures(), reestimationContainer
					.getGammasPerEmissionSequenceWithMixtures());
			
			steps++;
			
		}
		
		
		if(output){
			double logLikelihood=logLikelihood(emissionSequences);
			System.out.println("LogAposteriori("+steps+"): "+(getParsimoniousPriorValue_CompleteClustering(logGCTTransitionPriorValue)+logLikelihood));
			System.out.println("\n---> LogLikelihood("+steps+"): "+logLikelihood);
		}
		
		isTrained=true;
		trainingMethod=3;
		
		memoryStructureIsFilled=true;
		
	}
	
	
	
	/**
	 * Same regrouping as getCountsForParsimoniousClustering with order fixed to
	 * orderOfHiddenMarkovChain, so it covers only the highest-order row.
	 */
	protected Matrix[] getCountsForParsimoniousClusteringOLD(ContextMatrix[] epsilonCounts) {

		Matrix[] epsilonParsimoniuosCounts = new Matrix[numberOfTransitionClasses];

		int L = epsilonCounts[0].getRowDimension(orderOfHiddenMarkovChain - 1);

		int n = (int) Math.pow(numberOfStates, orderOfHiddenMarkovChain);

		for (int i = 0; i < numberOfTransitionClasses; i++) {
			epsilonParsimoniuosCounts[i] = new Matrix(numberOfStates, n);

		}

		for (int l = 0; l < L; l++) {

			int[] states = getInternalContextForCodingNumber(l, orderOfHiddenMarkovChain + 1,
					numberOfStates);
			int posInParsimoniousRow = getCodingNumberForParsimonious(states);

			for (int tc = 0; tc < numberOfTransitionClasses; tc++) {

				epsilonParsimoniuosCounts[tc].setElementAt(
						states[orderOfHiddenMarkovChain - 1],
						posInParsimoniousRow, epsilonCounts[tc].getElementAt(
								orderOfHiddenMarkovChain - 1, l));

			}

		}

		return epsilonParsimoniuosCounts;

	}

	/**
	 * Moves row order-1 from the standard layout (context in digits 0..order-1 base
	 * numberOfStates, next state in digit order) into per-class matrices. The row is context digit
	 * order-1. The column holds the next state as digit 0 and context digits 0..order-2 as digits
	 * 1 upward. With 2 states and order 2, column 5 has digits [1,0,1] and goes to row 0, column 1
	 * + 1·2 = 3.
	 */
	protected Matrix[] getCountsForParsimoniousClustering(ContextMatrix[] epsilonCounts, int order) {

		Matrix[] epsilonParsimoniuosCounts = new Matrix[numberOfTransitionClasses];

		// Row length taken from class 0 and used for every class.
		int L = epsilonCounts[0].getRowDimension(order - 1);

		int n = (int) Math.pow(numberOfStates, order);

		for (int i = 0; i < numberOfTransitionClasses; i++) {
			epsilonParsimoniuosCounts[i] = new Matrix(numberOfStates, n);

		}

		for (int l = 0; l < L; l++) {

			int[] states = getInternalContextForCodingNumber(l, order + 1, numberOfStates);
			int posInParsimoniousRow = getCodingNumberForParsimonious(states);

			for (int tc = 0; tc < numberOfTransitionClasses; tc++) {

				epsilonParsimoniuosCounts[tc].setElementAt(
						states[order - 1], posInParsimoniousRow,
						epsilonCounts[tc].getElementAt(order - 1, l));

			}

		}

		return epsilonParsimoniuosCounts;

	}
	
	/**
	 * Keeps every context digit in the column: the next state becomes digit 0 and context digit i
	 * becomes digit i+1, giving one row per class. With 2 states and order 1, column 2 (digits
	 * [0,1]) goes to column 1 + 0·2 = 1.
	 */
	protected Matrix[] getCountsForParsimoniousClustering_CompleteClustering(ContextMatrix[] epsilonCounts, int order) {

		Matrix[] epsilonParsimoniuosCounts = new Matrix[numberOfTransitionClasses];

		int L = epsilonCounts[0].getRowDimension(order - 1);


		for (int i = 0; i < numberOfTransitionClasses; i++) {
			epsilonParsimoniuosCounts[i] = new Matrix(1, L);

		}

		for (int l = 0; l < L; l++) {

			int[] states = getInternalContextForCodingNumber(l, order + 1, numberOfStates);
			int posInParsimoniousRow = getCodingNumberForParsimonious_CompleteClustering(states);

			for (int tc = 0; tc < numberOfTransitionClasses; tc++) {

				epsilonParsimoniuosCounts[tc].setElementAt(
						0, posInParsimoniousRow,
						epsilonCounts[tc].getElementAt(order - 1, l));

			}

		}

		return epsilonParsimoniuosCounts;

	}

	/**
	 * Inverse of getCountsForParsimoniousClustering. Each regrouped column is decoded by
	 * getAndreCoding. Then each fixed state i takes row i of that column back to its standard
	 * position. With 2 states and order 2, column 3 and state 0 give [1,0,1], position 1 + 0·2 +
	 * 1·4 = 5.
	 */
	protected Matrix[] getEpsilonCounts(Matrix[] epsilonParsimoniuosCounts, int order) {

		Matrix[] epsilonCounts = new Matrix[numberOfTransitionClasses];

		// One row of numberOfStates^(order+1) entries per class, one per standard column.
		int n = (int) Math.pow(numberOfStates, order + 1);

		for (int i = 0; i < numberOfTransitionClasses; i++) {
			epsilonCounts[i] = new Matrix(1, n);
		}

		int L = epsilonParsimoniuosCounts[0].getNumberOfColumns();

		for (int l = 0; l < L; l++) {

			int[] states = getAndreCoding(l, order);

			for (int i = 0; i < numberOfStates; i++) {

				states[order - 1] = i;

				int posInEpsilonCounts = getCodingNumberForContext(states);

				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {

					epsilonCounts[tc].setElementAt(0,
							posInEpsilonCounts, epsilonParsimoniuosCounts[tc]
									.getElementAt(i, l));

				}

			}

		}

		return epsilonCounts;

	}
	
	/**
	 * Inverse of getCountsForParsimoniousClustering_CompleteClustering; with 2 states and order 1,
	 * column 1 decodes to [0,1] and returns to position 2.
	 */
	protected Matrix[] getEpsilonCounts_CompleteClustering(Matrix[] epsilonParsimoniuosCounts, int order) {

		Matrix[] epsilonCounts = new Matrix[numberOfTransitionClasses];

		int n = (int) Math.pow(numberOfStates, order + 1);

		for (int i = 0; i < numberOfTransitionClasses; i++) {
			epsilonCounts[i] = new Matrix(1, n);
		}

		int L = epsilonParsimoniuosCounts[0].getNumberOfColumns();

		for (int l = 0; l < L; l++) {

			int[] states = getAndreCoding_CompleteClustering(l, order);


			int posInEpsilonCounts = getCodingNumberForContext(states);

			for (int tc = 0; tc < numberOfTransitionClasses; tc++) {

				epsilonCounts[tc].setElementAt(0,
						posInEpsilonCounts, epsilonParsimoniuosCounts[tc]
								.getElementAt(0, l));

			}


		}

		return epsilonCounts;

	}

	/**
	 * Decodes a regrouped column number. Digit i+1 goes to res[i] for i from order-2 down to 0,
	 * and digit 0 to res[order]. res[order-1] stays 0 for the caller to fill with the fixed state.
	 * Numbers must be below numberOfStates^order; 3 with 2 states and order 2 gives [1,0,1].
	 */
	protected int[] getAndreCoding(int codingNumber, int order) {

		int[] res = new int[order + 1];
		int dummy;

		int exp = order - 1;
		for (int i = order - 2; i >= 0; i--) {

			// exp starts at order-1 and falls with i, so dummy equals numberOfStates^(i+1), the
			// same power subtracted below.
			dummy = (int) Math.pow(numberOfStates, exp--);

			res[i] = codingNumber / dummy;
			codingNumber = codingNumber
					- (res[i] * (int) Math.pow(numberOfStates, i + 1));

		}

		res[order] = codingNumber;

		return res;

	}
	
	/**
	 * Complete-clustering decoding with no fixed slot: digit i+1 goes to res[i] for i from order-1
	 * down to 0, digit 0 to res[order]; 1 with 2 states and order 1 gives [0,1].
	 */
	protected int[] getAndreCoding_CompleteClustering(int codingNumber, int order) {

		int[] res = new int[order + 1];
		int dummy;

		int exp = order;
		for (int i = order - 1; i >= 0; i--) {

			dummy = (int) Math.pow(numberOfStates, exp--);

			res[i] = codingNumber / dummy;
			codingNumber = codingNumber
					- (res[i] * (int) Math.pow(numberOfStates, i + 1));

		}

		res[order] = codingNumber;

		return res;

	}

	/**
	 * Column for the regrouped matrix. The last element, the next state, is digit 0, and elements
	 * 0..length-3 become digits 1 upward. Element length-2 is skipped because it selects the row;
	 * [1,0,1] with 2 states gives 1 + 1·2 = 3.
	 */
	protected int getCodingNumberForParsimonious(int[] epsilonContext) {

		int L = epsilonContext.length;

		int codingNumber = epsilonContext[L - 1];

		int exp = 1;
		for (int i = 0; i < L - 2; i++) {
			codingNumber = (int) (codingNumber + epsilonContext[i]
					* Math.pow(numberOfStates, exp++));
		}

		return codingNumber;

	}
	
	/**
	 * Only the last element moves to digit 0 and all others shift up one digit; [0,1] with 2
	 * states gives 1 + 0·2 = 1.
	 */
	protected int getCodingNumberForParsimonious_CompleteClustering(int[] epsilonContext) {

		int L = epsilonContext.length;

		int codingNumber = epsilonContext[L - 1];

		int exp = 1;
		for (int i = 0; i < L - 1; i++) {
			codingNumber = (int) (codingNumber + epsilonContext[i]
					* Math.pow(numberOfStates, exp++));
		}

		return codingNumber;

	}

	/**
	 * Element i is digit i base numberOfStates; [1,0,1] with 2 states gives 1 + 0 + 4 = 5.
	 */
	protected int getCodingNumberForContext(int[] states) {

		int res = 0;
		int L = states.length;

		for (int i = 0; i < L; i++) {

			res += states[i] * (int) Math.pow(numberOfStates, i);

		}

		return res;

	}

	/**
	 * Inverse of getCodingNumberForContext: res[l] receives digit l, filled from the top digit
	 * down. Inputs must be below numberOfCodingSymbols^orderOfCodingNumber, or the top element
	 * exceeds the base.
	 */
	private static int[] getInternalContextForCodingNumber(int codingNumber,
			int orderOfCodingNumber, int numberOfCodingSymbols) {

		int[] res = new int[orderOfCodingNumber];
		int dummy;

		for (int l = orderOfCodingNumber - 1; l >= 0; l--) {

			dummy = (int) Math.pow(numberOfCodingSymbols, l);

			res[l] = codingNumber / dummy;
			codingNumber = codingNumber % dummy;
		}

		return res;

	}

	/**
	 * Turns the expected counts into row-normalised transition probabilities. Order-1 rows add the
	 * Dirichlet pseudo-counts from the transition prior, minus 1 under theta parameterization.
	 * Higher-order rows use the counts exactly as the clustering step rewrote them.
	 */
	protected void estimateTransitionParametersParsimonious(
			ContextMatrix[] epsilonsForTransitionParameters) {

		int numberOfContexts;
		
		double epsilonColumnEntry;
		double epsilonContextRowSum;
		
		int transitionMatrixOffset;
		
		Matrix[] transitionPrior = prior.getTransitionPrior();

		for (int c = 0; c < numberOfTransitionClasses; c++) {

			transitionMatrixOffset=0;
			
			for (int t = 0; t < orderOfHiddenMarkovChain; t++) {

				if(t>0){
					// Rows for index t start one past contextRanges[t-1]; index 0 starts at row 0.
					transitionMatrixOffset=contextRanges[t-1]+1;
				}
				
				numberOfContexts = (int) Math.pow(numberOfStates, t + 1);

				for (int context = 0; context < numberOfContexts; context++) {

					if (t == 0) {

						epsilonContextRowSum = 0.0;

						for (int nextState = 0; nextState < numberOfStates; nextState++) {

							// Counts row t stores the context in the low digits and the next state
							// above them; with 2 states and t = 0, context 1 and next state 1 sit
							// at column 1 + 1·2 = 3.
							int epsilonColumn = context + (nextState
									* numberOfContexts);

							// Counts 3 and 1 with prior 1 each give 3 and 1 (0.75, 0.25) under
							// theta parameterization, otherwise 4 and 2 (2/3, 1/3).
							if (thetaParameterization) {
								epsilonColumnEntry = epsilonsForTransitionParameters[c]
										.getElementAt(t, epsilonColumn)
										+ transitionPrior[c].getElementAt(
												transitionMatrixOffset+context, nextState) - 1.0;
							} else {
								epsilonColumnEntry = epsilonsForTransitionParameters[c]
										.getElementAt(t, epsilonColumn)
										+ transitionPrior[c].getElementAt(
												transitionMatrixOffset+context, nextState);
							}
							epsilonContextRowSum += epsilonColumnEntry;
							transitionClasses[c].setElementAt(
									transitionMatrixOffset+context, nextState,
									epsilonColumnEntry);

						}

						// A row totalling zero or less keeps its raw entries rather than dividing
						// by zero.
						if (epsilonContextRowSum > 0) {

							for (int nextState = 0; nextState < numberOfStates; nextState++) {

								transitionClasses[c].setElementAt(
										transitionMatrixOffset+context, nextState,
										transitionClasses[c].getElementAt(
												transitionMatrixOffset+context, nextState)
												/ epsilonContextRowSum);

							}

						}

					} else {

						epsilonContextRowSum = 0.0;
						
						for (int nextState = 0; nextState < numberOfStates; nextState++) {

							int epsilonColumn = context + (nextState
									* numberOfContexts);
							
							epsilonColumnEntry = epsilonsForTransitionParameters[c]
									.getElementAt(t, epsilonColumn);

							epsilonContextRowSum += epsilonColumnEntry;
							
							
							transitionClasses[c].setElementAt(
									transitionMatrixOffset+context, nextState,
									epsilonColumnEntry);

						}

						if (epsilonContextRowSum > 0) {

							for (int nextState = 0; nextState < numberOfStates; nextState++) {

								transitionClasses[c].setElementAt(
										transitionMatrixOffset+context, nextState,
										transitionClasses[c].getElementAt(
												transitionMatrixOffset+context, nextState)
												/ epsilonContextRowSum);

							}

						}
						
					}

				}

			}

		}

	}
	
	/**
	 * Every order, including the first, is normalised from the rewritten counts with no prior
	 * added.
	 */
	protected void estimateTransitionParametersParsimonious_CompleteClustering(
			ContextMatrix[] epsilonsForTransitionParameters) {

		int numberOfContexts;
		
		double epsilonColumnEntry;
		double epsilonContextRowSum;
		
		int transitionMatrixOffset;
		

		for (int c = 0; c < numberOfTransitionClasses; c++) {

			transitionMatrixOffset=0;
			
			for (int t = 0; t < orderOfHiddenMarkovChain; t++) {

				if(t>0){
					transitionMatrixOffset=contextRanges[t-1]+1;
				}
				
				numberOfContexts = (int) Math.pow(numberOfStates, t + 1);

				for (int context = 0; context < numberOfContexts; context++) {

					

						epsilonContextRowSum = 0.0;

						for (int nextState = 0; nextState < numberOfStates; nextState++) {

							int epsilonColumn = context + (nextState
									* numberOfContexts);

							
								epsilonColumnEntry = epsilonsForTransitionParameters[c]
										.getElementAt(t, epsilonColumn);

							epsilonContextRowSum += epsilonColumnEntry;
							transitionClasses[c].setElementAt(
									transitionMatrixOffset+context, nextState,
									epsilonColumnEntry);

						}

						if (epsilonContextRowSum > 0) {

							for (int nextState = 0; nextState < numberOfStates; nextState++) {

								transitionClasses[c].setElementAt(
										transitionMatrixOffset+context, nextState,
										transitionClasses[c].getElementAt(
												transitionMatrixOffset+context, nextState)
												/ epsilonContextRowSum);

							}

						}

					

				}

			}

		}

	}


	@Override
	protected String getModelIdentifier(){
		return modelIdentifier;
	}
	
	/**
	 * Appends, after the superclass part: the prior flag and, when set, the sample size and
	 * constant; then the filled flag; then, when filled, one serialized tree per slot. Per-state
	 * tags carry class+1, order l+2 and state. Complete-clustering tags carry class+1 and order
	 * l+1, after a CompleteClustering tag that only this branch writes.
	 */
	@Override
	protected StringBuffer extensionsToXML(){
		
		StringBuffer b=super.extensionsToXML();
		
		XMLParser.appendBooleanWithTags(b, logTreeSturcturePriorSpecified, "LogTreeStructurePriorSpecified");
		if(logTreeSturcturePriorSpecified){
			XMLParser.appendDoubleWithTags(b, essForHiddenMarkovChain, "EquivalentSampleSize");
			XMLParser.appendDoubleWithTags(b, logTreeStructurePriorConstant, "LogTreeStructurePriorConstant");
			
		}
		
		XMLParser.appendBooleanWithTags(b, memoryStructureIsFilled, "MemoryStructureFilled");
		
		if(memoryStructureIsFilled){
			
			if(!completeClustering){
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					for (int l = 0; l < orderOfHiddenMarkovChain-1; l++) {
						
						for (int i = 0; i < numberOfStates; i++) {
							
							XMLParser.appendStringWithTags(b, memoryStructure[tc][l][i].toXML().toString(), "GCT_TC_"+(tc+1)+"_TM_"+(l+2)+"_STATE_"+i);
							
						}
						
					}
					
				}
				
				return b;
				
			}
			else{
				
				XMLParser.appendBooleanWithTags(b, completeClustering, "CompleteClustering");
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					for (int l = 0; l < orderOfHiddenMarkovChain; l++) {
						
						XMLParser.appendStringWithTags(b, memoryStructure[tc][l][0].toXML().toString(), "GCT_TC_"+(tc+1)+"_TM_"+(l+1));
						
					}
					
				}
				
				return b;	
				
			}
			
		}
		
		return b;
	}
	
	/**
	 * Restores what extensionsToXML wrote. memoryStructure is rebuilt in the matching layout and
	 * sized from numberOfTransitionClasses, orderOfHiddenMarkovChain and numberOfStates as they
	 * stand after super.extensionsFromXML.
	 */
	@Override
	protected void extensionsFromXML(StringBuffer representation) throws NonParsableException {
		
		super.extensionsFromXML(representation);
		
		logTreeSturcturePriorSpecified =XMLParser.extractBooleanForTag(representation, "LogTreeStructurePriorSpecified");
		if(logTreeSturcturePriorSpecified){
			// Left unchanged when the flag is false.
			essForHiddenMarkovChain=XMLParser.extractDoubleForTag(representation, "EquivalentSampleSize");
			logTreeStructurePriorConstant=XMLParser.extractDoubleForTag(representation, "LogTreeStructurePriorConstant");
			
		}
		
		memoryStructureIsFilled=XMLParser.extractBooleanForTag(representation, "MemoryStructureFilled");

		// the tag is only written for complete clustering
		try{
			// Any exception from the lookup is treated as per-state clustering.
			completeClustering=XMLParser.extractBooleanForTag(representation, "CompleteClustering");
		}catch (Exception e) {
			completeClustering=false;
		}
		
		if(memoryStructureIsFilled){
			
			if(!completeClustering){
				
				memoryStructure=new GCT[numberOfTransitionClasses][orderOfHiddenMarkovChain-1][numberOfStates];
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					for (int l = 0; l < orderOfHiddenMarkovChain-1; l++) {
						
						for (int i = 0; i < numberOfStates; i++) {
							
							StringBuffer gct=new StringBuffer(1000);
							// Tag names must match extensionsToXML exactly, including the +1 and
							// +2 offsets.
							gct.append(XMLParser.extractStringForTag(representation, "GCT_TC_"+(tc+1)+"_TM_"+(l+2)+"_STATE_"+i));
							memoryStructure[tc][l][i]=new GCT(gct);
							
						}
						
					}
					
				}
				
				return;
				
			}
			else{
				
				memoryStructure=new GCT[numberOfTransitionClasses][orderOfHiddenMarkovChain][1];
				
				for (int tc = 0; tc < numberOfTransitionClasses; tc++) {
					
					for (int l = 0; l < orderOfHiddenMarkovChain; l++) {
						
						StringBuffer gct=new StringBuffer(1000);
						gct.append(XMLParser.extractStringForTag(representation, "GCT_TC_"+(tc+1)+"_TM_"+(l+1)));
						memoryStructure[tc][l][0]=new GCT(gct);
						
					}
					
				}
				
				return;
				
			}

		}

	}
	
			
}
