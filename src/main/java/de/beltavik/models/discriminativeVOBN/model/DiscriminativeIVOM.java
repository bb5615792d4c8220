package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.PruningAlgo;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;
import de.beltavik.parameters.validation.NumberValidator;

/**
 * An interpolated (I) variable-order Markov model (VOM) with a uniform order.
 * 
 *
 */
public class DiscriminativeIVOM extends DiscriminativeVOBN {
	
	/**
	 * Enables the creation of an instance for a {@link DiscriminativeIVOM} for use as a {@link ClassifierScoringFunction}.
	 * 
	 *
	 */
	public static class DiscriminativeIVOMParameters extends InstanceParameterSet {

		/**
		 * Constructor that creates an empty {@link DiscriminativeIVOMParameters}. This constructor is necessary for the {@link XMLParsable} interface.
		 * 
		 * @param representation the XML representation
		 * 
		 * @throws NonParsableException if the representation is not valid.
		 */
		public DiscriminativeIVOMParameters(StringBuffer representation) throws NonParsableException {
			super( representation );
		}

		/**
		 * Simple constructor of a {@link DiscriminativeIVOMParameters} without setting any parameters.
		 * 
		 * @param instanceClass the class of the instance handled by this parameter set
		 */
		public DiscriminativeIVOMParameters( Class<? extends DiscriminativeIVOM> instanceClass ) {
			super( instanceClass );
		}

		/**
		 * Standard constructor of a {@link DiscriminativeIVOMParameters}.  
		 * 
		 * @param instanceClass the class of the instance handled by this parameter set
		 * @param pruning the method for pruning the interpolation nodes
		 * @param prior the type of prior (Dirichlet, pseudocount or none/Maximum-Likelihood) on the probabilities 
		 * @param length the length of every input (that will be modeled by this object)
		 * @param alphabet the alphabet of the container on which data will be modeled
		 * @param classPrior the type of prior, how often a class occurs vs. the other classes
		 * @param maxDepth the maximal order of the VOM
		 * 
		 * @throws Exception if the parameters are not set correctly
		 */
		public DiscriminativeIVOMParameters( Class<? extends DiscriminativeIVOM> instanceClass, PruningAlgo pruning, Prior prior, int length, AlphabetContainer alphabet, APrioriClassProbability classPrior, int maxDepth ) throws Exception {
			super( instanceClass, pruning, prior, length, alphabet, classPrior );
			parameters.get(parameters.size()-1).setValue(maxDepth);
		}
		
		/* (non-Javadoc)
		 * @see de.beltavik.parameters.ParameterSet#clone()
		 */
		@Override
		public DiscriminativeIVOMParameters clone() throws CloneNotSupportedException {
			DiscriminativeIVOMParameters clone = (DiscriminativeIVOMParameters) super.clone();
			return clone;
		}

		/**
		 * Adds the maximal depth of the markov model to the parameter set
		 * 
		 * @throws Exception if something did not work
		 */
		protected void loadParameters() throws Exception {
			super.loadParameters();
			
			parameters.add(new SimpleParameter(DataType.INT, "Maximal depth", "The maximal depth (order) of the markov model.", true, new NumberValidator<Integer>(0, Integer.MAX_VALUE)));
		}

		public String getInstanceName() {
			return "Discriminative IVOM";
		}

		public String getInstanceComment() {
			return "A discriminative inhomogeneous variable-order Markov model.";
		}		
	}
	
	/**
	 * Enables the creation of an instance for a {@link DiscriminativeIVOM} for optimization of the models on its own.
	 * 
	 *
	 */
	public static class DiscriminativeIVOMParametersForTwoModel extends InstanceParameterSetForTwoModel {

		/**
		 * Constructor that creates an empty {@link DiscriminativeIVOMParametersForTwoModel}. This constructor is necessary for the {@link XMLParsable} interface.
		 * 
		 * @param representation the XML representation
		 * 
		 * @throws NonParsableException if the representation is not valid.
		 */
		public DiscriminativeIVOMParametersForTwoModel(StringBuffer representation) throws NonParsableException {
			super( representation );
		}

		/**
		 * Simple constructor of a {@link DiscriminativeIVOMParametersForTwoModel} without setting any parameters.
		 * 
		 * @param instanceClass the class of the instance handled by this parameter set
		 */
		public DiscriminativeIVOMParametersForTwoModel( Class<? extends DiscriminativeIVOM> instanceClass ) {
			super( instanceClass );
		}

		/**
		 * Standard constructor of a {@link DiscriminativeIVOMParametersForTwoModel}.  
		 * 
		 * @param instanceClass the class of the instance handled by this parameter set
		 * @param pruning the method for pruning the interpolation nodes
		 * @param length the length of every input (that will be modeled by this object)
		 * @param alphabet the alphabet of the container on which data will be modeled
		 * @param maxDepth the maximal order of the VOM
		 * 
		 * @throws Exception if the parameters are not set correctly
		 */
		public DiscriminativeIVOMParametersForTwoModel( Class<? extends DiscriminativeIVOM> instanceClass, PruningAlgo pruning, int length, AlphabetContainer alphabet, int maxDepth ) throws Exception {
			super( instanceClass, pruning, length, alphabet );
			parameters.get(parameters.size()-1).setValue(maxDepth);
		}
		
		/* (non-Javadoc)
		 * @see de.beltavik.parameters.ParameterSet#clone()
		 */
		@Override
		public DiscriminativeIVOMParametersForTwoModel clone() throws CloneNotSupportedException {
			DiscriminativeIVOMParametersForTwoModel clone = (DiscriminativeIVOMParametersForTwoModel) super.clone();
			return clone;
		}

		/**
		 * Adds the maximal depth of the markov model to the parameter set.
		 * 
		 * @throws Exception if something did not work
		 */
		protected void loadParameters() throws Exception {
			super.loadParameters();
			
			parameters.add(new SimpleParameter(DataType.INT, "Maximal depth", "The maximal depth (order) of the markov model.", true, new NumberValidator<Integer>(0, Integer.MAX_VALUE)));
		}

		public String getInstanceName() {
			return "Discriminative IVOM";
		}

		public String getInstanceComment() {
			return "A discriminative inhomogeneous variable-order Markov model.";
		}		
	}
	
	/**
	 * The maximal depth of the markov model
	 */
	private int maxDepth;
	
	/**
	 * Constructor of a {@link DiscriminativeIVOM}.
	 * 
	 * @param parameters the parameters
	 * @throws Exception if it didn't work
	 */
	public DiscriminativeIVOM( DiscriminativeIVOMParameters parameters ) throws Exception {
		super(getAlphabet(parameters, 3), getLength(parameters, 2));
		fromParameterSet( parameters );
		this.parameters = parameters.clone();
	}
	
	/**
	 * Constructor of a {@link DiscriminativeIVOM} for optimization external to this instance.
	 * 
	 * @param parameters the parameters
	 * @throws Exception if it didn't work
	 */
	public DiscriminativeIVOM( DiscriminativeIVOMParametersForTwoModel parameters, ParameterSet parameterPriorParameterSet, ParameterSet classPriorParameterSet ) throws Exception {
		super(getAlphabet(parameters, 2), getLength(parameters, 1));
		fromParameterSetForTwoModel(parameters, parameterPriorParameterSet, classPriorParameterSet);
		this.parameters = parameters.clone();
	}
	
	/**
	 * Constructor, if the model should be loaded from a {@link StringBuffer}. 
	 * 
	 * @param representation the XML representation
	 * 
	 * @throws NonParsableException if the representation could not be created
	 */
	public DiscriminativeIVOM( StringBuffer representation ) throws NonParsableException {
		super( representation );
	}
	
	/**
	 * A constructor used for cloning the model and setting {@link #isTrained} if necessary.
	 * 
	 * @param prune the method for pruning the interpolation nodes
	 * @param prior the prior over the nodes (probability-parameter) of the tree
	 * @param length input-length
	 * @param alphabet the alphabets
	 * @param classProb the prior for the class when classifying a specific example - varying it can help to change the aggressiveness of the classification in more unsure cases
	 * @param parTrainer the trainer of the interpolation parameters (the weights)
	 * @param maxDepth the maximal depth of the markov model
	 */
	public DiscriminativeIVOM( PruningAlgo prune, Prior prior, int length, AlphabetContainer alphabet, APrioriClassProbability classProb, ParameterTrainer parTrainer, int maxDepth) {
		super( prune, prior, length, alphabet, classProb, parTrainer );
		this.maxDepth = maxDepth;
	}
	
	public ParameterSet getCurrentParameterSet_2() throws Exception {
		if(this.parameters!=null && this.parameters instanceof DiscriminativeIVOMParameters) {
			return this.parameters.clone();
		}
		return new DiscriminativeIVOMParameters(this.getClass(), prune, prior, this.getLength(), this.getAlphabetContainer(), classProb, this.maxDepth);
	}
	
	public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
		if(this.parameters!=null && this.parameters instanceof DiscriminativeIVOMParametersForTwoModel) {
			return this.parameters.clone();
		}
		return new DiscriminativeIVOMParametersForTwoModel(this.getClass(), prune, this.getLength(), this.getAlphabetContainer(), this.maxDepth);
	}
	
	@Override
	public void fromParameterSetForTwoModel( ParameterSet parameters, ParameterSet priorParameters, ParameterSet classPriorParameters ) throws Exception {
		super.fromParameterSetForTwoModel(parameters, priorParameters, classPriorParameters);
		this.maxDepth = (Integer) parameters.getParameterAt(parameters.getNumberOfParameters()-1).getValue();
	}
	@Override
	public void fromParameterSet( ParameterSet parameters ) throws Exception {
		super.fromParameterSet(parameters);
		this.maxDepth = (Integer) parameters.getParameterAt(parameters.getNumberOfParameters()-1).getValue();
	}
	
	@Override
	protected DiscriminativeVOBN cloneSpecific() {

		DiscriminativeIVOM model = new DiscriminativeIVOM( prune, prior, this.roots.length, getAlphabetContainer(), classProb, parTrainer==null ? null : parTrainer.clone(), this.maxDepth);
		if ( isTrained() ) {
			model.isTrained = true;
			for ( int i = 0; i < model.roots.length; i++ ) {
				model.roots[i] = this.roots[i].clone();
			}
		}
		return model;
	}
	
	@Override
	public double getLogLikelihoodFor(Sequence sequence, int classNum) throws Exception {

		double logLikelihood = 0.0;
		for ( int i = 0; i < roots.length; i++ ) {
			logLikelihood += roots[i].getLogLikelihoodFor(sequence, classNum);
		}
		
		return logLikelihood;
	}

	@Override
	public double getLogLikelihoodRatioFor(Sequence sequence) throws Exception {

		double logLikelihoodRatio = 0.0;
		for ( int i = 0; i < roots.length; i++ ) {
			logLikelihoodRatio += roots[i].getLogLikelihoodRatioFor(sequence);
		}
		
		return logLikelihoodRatio;
	}
	
	@Override
	protected void trainStructure(Sample_2 motifs, Sample_2 decoys) throws Exception {
		
		for ( int i = 0; i < roots.length; i++ ) {
			int selfMaxDepth = i < maxDepth ? i : maxDepth;
			roots[i] = new Node(i, 0, selfMaxDepth, 2, prior, i-1, getAlphabetContainer());
			buildTree(i, 1, selfMaxDepth, roots[i]);
		}
	}
	
	/**
	 * Builds the tree structure for one specific root.
	 * 
	 * @param rootsPosition the position in the data, where this root lies
	 * @param depth the depth in the tree, that is currently built
	 * @param maxDepth the maximal depth of the markov model
	 * @param node the node to which its children are added
	 * 
	 * @throws Exception if the a node is not valid
	 */
	private void buildTree(int rootsPosition, int depth, int maxDepth, Node node) throws Exception {

		if ( rootsPosition-depth >= 0 && depth <= maxDepth ) {
			for ( int i = 0; i < getAlphabetContainer().getAlphabetLengthAt( rootsPosition-depth ); i++ ) {
				Node child = new Node( rootsPosition, depth, maxDepth, 2, prior, rootsPosition-depth-1, getAlphabetContainer() );
				node.setChildForSymbol(i, child);
				buildTree( rootsPosition, depth+1, maxDepth, child);
			}
		}
	}

	@Override
	protected void trainParameters(Sample_2 motifs, Sample_2 decoys) throws Exception {
		
		for ( int i = 0; i < roots.length; i++ ) {
			roots[i].clearCounts();
		}
		
		//counting the occurrences for the conditional probabilities
		if ( motifs.getElementLength() != roots.length) { 

			motifs = new Sample_2(motifs, roots.length);
			Sequence sequence = null;
	
			for ( int i = 0; i < motifs.getNumberOfElements(); i++ ) {
				sequence = motifs.getElementAt(i);
				for ( int j = 0; j < roots.length; j++ ) {
					roots[j].train(sequence, 0);
				}
			}
		}
		else {
			for ( int i = 0; i < motifs.getNumberOfElements(); i++ ) {
				for ( int j = 0; j < roots.length; j++ ) {
					roots[j].train(motifs.getElementAt(i), 0 );
				}
			}
		}

		if ( decoys.getElementLength() != roots.length) {

			decoys = new Sample_2(decoys, roots.length);
			Sequence sequence = null;
	
			for ( int i = 0; i < decoys.getNumberOfElements(); i++ ) {
				sequence = decoys.getElementAt(i);
				for ( int j = 0; j < roots.length; j++ ) {
					roots[j].train(sequence, 1);
				}
			}
		}
		else {
			for ( int i = 0; i < decoys.getNumberOfElements(); i++ ) {
				for ( int j = 0; j < roots.length; j++ ) {
					roots[j].train(decoys.getElementAt(i), 1 );
				}
			}
		}
		
		for ( int i = 0; i < roots.length; i++ ) {
			roots[i].computeConditionalProbabilities();
		}
	}
	
	/**
	 * Prints the tree structure and all conditional probabilities of the model.
	 */
	public void print() {
		for ( int i = 0; i < roots.length; i++ ) {
			System.out.println( "\ntree " + i + ":" );
			roots[i].print( System.out );
		}
	}
	
	@Override
	public StringBuffer getFurtherClassifierInfos() {
		
		StringBuffer buf = super.getFurtherClassifierInfos();
		
		XMLParser.appendObjectWithTags( buf, maxDepth, "maxDepth" );
		
		return buf;
	}
	
	@Override
	public void extractFurtherClassifierInfosFromXML(StringBuffer arg0)	throws NonParsableException {
		super.extractFurtherClassifierInfosFromXML(arg0);
		
		maxDepth = XMLParser.extractObjectForTags(arg0, "maxDepth", int.class);
	}

	@Override
	protected void trainParameters(Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights) throws Exception {
		
		for ( int i = 0; i < roots.length; i++ ) {
			roots[i].clearCounts();
		}
		
		//counting the occurrences for the conditional probabilities
		if ( motifs.getElementLength() != roots.length) { 

			Sample_2 orig = motifs;
			motifs = new Sample_2(motifs, roots.length);
			double[] w = new double[motifs.getNumberOfElements()];
			for ( int i = 0, k = 0; i < orig.getNumberOfElements(); i++ ) {
				for ( int n = orig.getElementAt(i).getLength() - roots.length + 1; n > 0; n-- ) {
					w[k++] = motifWeights[i];
				}
			}
			motifWeights = w;
			Sequence sequence = null;
	
			for ( int i = 0; i < motifs.getNumberOfElements(); i++ ) {
				sequence = motifs.getElementAt(i);
				for ( int j = 0; j < this.roots.length; j++ ) {
					this.roots[j].train(sequence, 0, motifWeights[i]);
				}
			}
		}
		else {
			for ( int i = 0; i < motifs.getNumberOfElements(); i++ ) {
				for ( int j = 0; j < roots.length; j++ ) {
					roots[j].train(motifs.getElementAt(i), 0, motifWeights[i] );
				}
			}
		}

		if ( decoys.getElementLength() != roots.length) {

			Sample_2 orig = decoys;
			decoys = new Sample_2(decoys, roots.length);
			double[] w = new double[decoys.getNumberOfElements()];
			for ( int i = 0, k = 0; i < orig.getNumberOfElements(); i++ ) {
				for ( int n = orig.getElementAt(i).getLength() - roots.length + 1; n > 0; n-- ) {
					w[k++] = decoyWeights[i];
				}
			}
			decoyWeights = w;
			Sequence sequence = null;
	
			for ( int i = 0; i < decoys.getNumberOfElements(); i++ ) {
				sequence = decoys.getElementAt(i);
				for ( int j = 0; j < this.roots.length; j++ ) {
					this.roots[j].train(sequence, 1, decoyWeights[i]);
				}
			}
		}
		else {
			for ( int i = 0; i < decoys.getNumberOfElements(); i++ ) {
				for ( int j = 0; j < this.roots.length; j++ ) {
					this.roots[j].train(decoys.getElementAt(i), 1, decoyWeights[i] );
				}
			}
		}
		
		for ( int i = 0; i < roots.length; i++ ) {
			roots[i].computeConditionalProbabilities();
		}
	}

	@Override
	protected void trainStructure(Sample_2 motifs, Sample_2 decoys,	double[] motifWeights, double[] decoyWeights) throws Exception {
		this.trainStructure(motifs, decoys);
	}

	@Override
	public String getInstanceName() {
		return "DiscriminativeIVOM";
	}

	@Override
	protected String getXMLTag() {
		return "DiscriminativeIVOM";
	}

}
