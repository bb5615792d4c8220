/*
 * A variable-order Markov classifier whose single context tree in roots[0] is applied at every
 * sequence position, so the same parameters score each position. Its structure is fixed:
 * trainStructure builds a complete tree down to maxDepth regardless of the data. trainParameters
 * then counts positions of motif sequences as class 0 and of decoy sequences as class 1, and turns
 * the counts into conditional probabilities. Incoming parameter sets lack a length entry, so
 * fromParameterSet and fromParameterSetForTwoModel insert a fixed length of 1 for the superclass
 * and read maxDepth from the last entry. Every model-building constructor demands a simple,
 * discrete alphabet, and maxDepth is also kept in the XML form.
 */
package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.parameters.validation.NumberValidator;
import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.PruningAlgo;
import de.beltavik.parameters.Parameter;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;
import de.beltavik.parameters.SimpleParameterSet;

/**
 * This class implements a discriminative variable-order Markov model with homogeneous model parameters.
 *
 */
public class DiscriminativeHVOM extends DiscriminativeVOBN{

	/**
	 * The maximal depth of this model.
	 */
	private int maxDepth;

	/**
	 * A class for instance parameters to initialize a discriminative variable-order Markov model with homogeneous model parameters.
	 *
	 */
	public static class DiscriminativeHVOMParameters extends DiscriminativeVOBN.InstanceParameterSet {

		/**
		 * A constructor taking the output of {@link Storable#toXML()}.
		 *
		 * @param representation	 the output of {@link Storable#toXML()}
		 *
		 * @throws NonParsableException	if the {@link ParameterSet} couldn't be instantiated from the representation
		 */
		public DiscriminativeHVOMParameters(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		/**
		 * Only a constructor with arguments is provided to have a defined state.
		 *
		 * @param instanceClass the instance of this class
		 */
		public DiscriminativeHVOMParameters(Class<? extends DiscriminativeHVOM> instanceClass) {
			super(instanceClass);
		}


		/**
		 * Creates the parameter set with the given values.
		 *
		 * @param instanceClass		the instance of the corresponding HVOM class
		 * @param prune				the pruning algorithm (maybe <code>null</code>)
		 * @param prior				the prior on the parameters (maybe <code>null</code>)
		 * @param container			the alphabet for checking the compatibility of sequences given to this instance
		 * @param probability		the a priori class probabilities
		 * @param maxDepth 			the maximal context length in the nodes
		 * @throws Exception		if a value can not be set
		 */
		public DiscriminativeHVOMParameters(Class<? extends DiscriminativeHVOM> instanceClass, PruningAlgo prune, Prior prior, AlphabetContainer container, APrioriClassProbability probability, int maxDepth) throws Exception {
			super(instanceClass);
			loadParameters();
			parameters.get(0).setValue(prune);
			parameters.get(1).setValue(prior);
			parameters.get(2).setValue(container);
			parameters.get(3).setValue(probability);
			parameters.get(4).setValue(maxDepth);
		}

		@Override
		public DiscriminativeHVOMParameters clone() throws CloneNotSupportedException {
			// No fields of its own, so the copy from super.clone() is only narrowed to this type.
			DiscriminativeHVOMParameters clone = (DiscriminativeHVOMParameters)super.clone();

			return clone;
		}

		@Override
		protected void loadParameters() throws Exception {
			super.loadParameters();
			// no length entry: the tree is applied at every position
			parameters.remove(2);
			parameters.add(new SimpleParameter(DataType.INT, "Maximal depth", "The maximal depth (order) of the markov model.", true, new NumberValidator<Integer>(0, Integer.MAX_VALUE)));
		}

		/**
		 * Returns the name of the instances.
		 *
		 * @return the name
		 */
		public String getInstanceName() {
			return "Discriminative HVOM";
		}

		/**
		 * Returns a comment on the instances.
		 *
		 * @return the comment
		 */
		public String getInstanceComment() {
			return "A discriminative homogeneous variable-order Markov model.";
		}
	}

	/**
	 * A class for instance parameters to initialize a discriminative variable-order Markov model with homogeneous model parameters,
	 * given the parameters of the corresponding parameter training process.
	 *
	 */
	public static class DiscriminativeHVOMParametersForTwoModel extends DiscriminativeVOBN.InstanceParameterSetForTwoModel{

		/**
		 * A constructor taking the output of {@link Storable#toXML()}.
		 *
		 * @param representation	 the output of {@link Storable#toXML()}
		 *
		 * @throws NonParsableException	if the {@link ParameterSet} couldn't be instantiated from the representation
		 */
		public DiscriminativeHVOMParametersForTwoModel(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		/**
		 * Only a constructor with arguments is provided to have a defined state.
		 *
		 * @param instanceClass the instance of this class
		 */		
		public DiscriminativeHVOMParametersForTwoModel(Class<? extends DiscriminativeHVOM> instanceClass) {
			super(instanceClass);
		}

		/**
		 * Creates the parameter set with the given values.
		 *
		 * @param instanceClass		the instance of the corresponding DiscriminativeHVOM class
		 * @param prune				the pruning algorithm (maybe <code>null</code>)
		 * @param alphabet			the alphabet of the sequences for checking the compatibility of sequences given to this instance
		 * @param maxDepth 			the maximal context length in the nodes
		 * 
		 * @throws Exception		if a value can not be set
		 */
		public DiscriminativeHVOMParametersForTwoModel(Class<? extends DiscriminativeHVOM> instanceClass, PruningAlgo prune, AlphabetContainer alphabet, int maxDepth) throws Exception {
			super(instanceClass);
			loadParameters();
			parameters.get(0).setValue(prune);
			parameters.get(1).setValue(alphabet);
			parameters.get(2).setValue(maxDepth);
		}



		@Override
		public DiscriminativeHVOMParametersForTwoModel clone() throws CloneNotSupportedException {
			// Only narrows the superclass copy to this type.
			DiscriminativeHVOMParametersForTwoModel clone = (DiscriminativeHVOMParametersForTwoModel)super.clone();

			return clone;
		}

		@Override
		protected void loadParameters() throws Exception {
			super.loadParameters();
			// no length entry: the tree is applied at every position
			parameters.remove(1);
			parameters.add(new SimpleParameter(DataType.INT, "Maximal depth", "The maximal depth (order) of the markov model.", true, new NumberValidator<Integer>(0, Integer.MAX_VALUE)));
		}

		/**
		 * Returns the name of the instances.
		 *
		 * @return the name
		 */
		public String getInstanceName() {
			return "Discriminative HVOM";
		}

		/**
		 * Returns a comment on the instances.
		 *
		 * @return the comment
		 */
		public String getInstanceComment() {
			return "A discriminative homogeneous variable-order Markov model.";
		}


	}

	//constructors

	/**
	 * Constructor using a {@link DiscriminativeHVOMParameters}-object.
	 *
	 * @param parameters	the instantiated parameters (must be instance of {@link DiscriminativeHVOMParameters}).
	 *
	 * @throws Exception if something went wrong with the initialization of the {@link DiscriminativeHVOM}
	 */
	public DiscriminativeHVOM(DiscriminativeHVOMParameters parameters) throws Exception {
		// Length 1 is passed to the superclass, the same value fromParameterSet inserts, since the
		// one tree is applied at every position.
		super( getAlphabet(parameters, 2), 1);
		// fromParameterSet also sets maxDepth; the alphabet check runs after it, so an unsuitable
		// alphabet is rejected only once the set has been read, and only then is a clone of the
		// argument stored.
		fromParameterSet(parameters);
		if(getAlphabetContainer().isDiscrete() && getAlphabetContainer().isSimple()) {
			this.parameters = parameters.clone();
		} else throw new Exception("Alphabet must be simple and discrete for homogeneous VOMs.");
	}

	/**
	 * Constructor to build a {@link DiscriminativeHVOM}-object in which the parameter training
	 * can be parallelized.
	 *
	 * @param parameters	the parameter-set
	 * @param parameterPriorParameterSet 	the internal {@link de.beltavik.parameters.SelectionParameter} containing the parameter {@link Prior}
	 * @param classPriorParameterSet 		the internal {@link de.beltavik.parameters.SelectionParameter} containing the {@link APrioriClassProbability}

	 *
	 * @throws Exception if something went wrong with the initialization of the {@link DiscriminativeHVOM}
	 */
	public DiscriminativeHVOM(DiscriminativeHVOMParametersForTwoModel parameters, ParameterSet parameterPriorParameterSet, ParameterSet classPriorParameterSet) throws Exception {
		super( getAlphabet(parameters, 1), 1);
		// The parameter prior and the class prior come from the two separate sets here; the same
		// alphabet check follows.
		fromParameterSetForTwoModel(parameters, parameterPriorParameterSet, classPriorParameterSet);
		if(getAlphabetContainer().isDiscrete() && getAlphabetContainer().isSimple()) {
			this.parameters = parameters.clone();
		} else throw new Exception("Alphabet must be simple and discrete for homogeneous VOMs.");
	}

	/**
	 * Constructor for generating an DiscriminativeVOBN object from an XML representation
	 * (via <em>NonParsableString</em>).
	 *
	 * @param representation the XML representation
	 * @throws NonParsableException	if the {@link ParameterSet} couldn't be instantiated from the representation
	 */
	public DiscriminativeHVOM(StringBuffer representation) throws NonParsableException{
		super(representation);
	}

	/**
	 * Constructor for an unstructured DiscriminativeHVOM.
	 *
	 * @param algo the pruning {@link PruningAlgo} to use
	 * @param prior the {@link Prior} to use
	 * @param container the corresponding {@link AlphabetContainer}
	 * @param classProb the {@link APrioriClassProbability} to use
	 * @param parTrainer the {@link ParameterTrainer} for the model
	 * @param maxDepth the maximal depth of all nodes
	 * @throws Exception if the alphabet is not simple and discrete
	 */
	public DiscriminativeHVOM(PruningAlgo algo, Prior prior, AlphabetContainer container, APrioriClassProbability classProb, ParameterTrainer parTrainer, int maxDepth) throws Exception {
		// Passes length 1 to the superclass; maxDepth is set only afterward, so the superclass
		// constructor cannot see it.
		super(algo, prior, 1, container, classProb, parTrainer);
		this.maxDepth = maxDepth;
		// Non-discrete or non-simple alphabets are refused, because the tree is built with the
		// alphabet size at position 0 and used at every position.
		if(!getAlphabetContainer().isDiscrete() || !getAlphabetContainer().isSimple())
			throw new Exception("Alphabet must be simple and discrete for homogeneous VOMs.");
	}


	/**
	 * Returns a {@link ParameterSet}-object describing this model.
	 *
	 * @return the parameter set
	 * @throws Exception if the parameter set can not be created
	 */
	public ParameterSet getCurrentParameterSet_2() throws Exception {
		if(parameters!=null && parameters instanceof DiscriminativeHVOMParameters) {
			return (DiscriminativeHVOMParameters)parameters.clone();
		}
		return new DiscriminativeHVOMParameters(getClass(), prune, prior, getAlphabetContainer(), classProb, maxDepth);
	}


	/**
	 * Returns a {@link ParameterSet}-object containing the description of
	 * the <em>DiscriminativeHVOM</em> object for the parallelized parameter training.
	 *
	 * @return	the parameter set
	 * @throws Exception	if the parameters do not fit the corresponding types
	 */
	public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
		// A set stored by the parallel-training constructor is returned as a clone, so callers do
		// not receive the model's own object.
		if(parameters!=null && parameters instanceof DiscriminativeHVOMParametersForTwoModel) {
			return (DiscriminativeHVOMParametersForTwoModel)parameters.clone();
		} else {
			AlphabetContainer alphabet = getAlphabetContainer();

			return new DiscriminativeHVOMParametersForTwoModel(getClass(), prune, alphabet, maxDepth);
		}
	}

	@Override
	public void fromParameterSetForTwoModel(ParameterSet parameters, ParameterSet parameterPriorParameterSet, ParameterSet classPriorParameterSet) throws Exception {
		// The rebuilt set has the incoming size n. Entry 0 is kept, a Length entry fixed at 1 goes
		// to index 1, entries 1 to n-2 move up by one, and the last incoming entry is left out and
		// read as maxDepth. Example: p0..p3 become [p0, Length, p1, p2], and p3 gives maxDepth.
		Parameter[] pars = new Parameter[parameters.getNumberOfParameters()];
		pars[0] = parameters.getParameterAt(0);
		pars[1] = new SimpleParameter(DataType.INT, "Length", "The length of sequences the model can handle", true);
		pars[1].setValue(1);
		for(int i=2; i<pars.length; i++) pars[i] = parameters.getParameterAt(i-1);
		super.fromParameterSetForTwoModel(new SimpleParameterSet( pars ), parameterPriorParameterSet, classPriorParameterSet);
		// The last entry must hold an Integer, otherwise the cast fails with a ClassCastException.
		this.maxDepth = (Integer)parameters.getParameterAt(parameters.getNumberOfParameters()-1).getValue();
	}

	@Override
	public void fromParameterSet(ParameterSet parameters) throws Exception {
		// Entries 0 and 1 stay, and a Length entry fixed at 1 goes to index 2; the rest shift up
		// and the last incoming entry is held back as maxDepth. Example: p0..p4 become [p0, p1,
		// Length, p2, p3], and p4 gives maxDepth.
		Parameter[] pars = new Parameter[parameters.getNumberOfParameters()];
		pars[0] = parameters.getParameterAt(0);
		pars[1] = parameters.getParameterAt(1);
		pars[2] = new SimpleParameter(DataType.INT, "Length", "The length of sequences the model can handle", true);
		pars[2].setValue(1);
		for(int i=3; i<pars.length; i++) pars[i] = parameters.getParameterAt(i-1);
		super.fromParameterSet(new SimpleParameterSet( pars ));
		// Set after super.fromParameterSet, which receives no maxDepth entry.
		this.maxDepth = (Integer)parameters.getParameterAt(parameters.getNumberOfParameters()-1).getValue();
	}

	/**
	 * Returns a deep clone from this {@link DiscriminativeVOBN} object.
	 * @throws Exception if the clone could not be created
	 */
	@Override
	protected DiscriminativeVOBN cloneSpecific() throws Exception{
		// The copy gets the same pruning algorithm, prior, alphabet and class probability objects,
		// and a clone of the parameter trainer when one exists.
		DiscriminativeHVOM model = new DiscriminativeHVOM(prune, prior, getAlphabetContainer(), classProb, parTrainer==null ? null : parTrainer.clone(), maxDepth);
		// Only a trained model has its tree copied; an untrained copy gets its tree from a later
		// trainStructure call.
		if(isTrained()) {
			model.isTrained = true;
			model.roots[0] = roots[0].clone();
		}
		return model;
	}

	@Override
	protected void trainStructure(Sample_2 motifs, Sample_2 decoys) throws Exception {
		// The samples are not used: a new root and a complete tree of depth maxDepth replace any
		// earlier tree.
		roots[0] = new Node(0, 0, maxDepth, 2, prior, -1, getAlphabetContainer());
		buildTree(0, 1, maxDepth, roots[0]);
	}

	/**
	 * Creates one child per symbol under node for each depth from 1 to maxDepth, giving a + a^2 +
	 * ... + a^maxDepth nodes below the root for alphabet size a; example: a = 4 and maxDepth = 2
	 * give 20. With maxDepth 0 the root stays a leaf. Children get the position argument
	 * rootsPosition - depth - 1, which is -2 at depth 1 under position 0.
	 */
	private void buildTree(int rootsPosition, int depth, int maxDepth, Node node) throws Exception{
		if (depth>maxDepth) return;
		else{
			// Position 0's alphabet size is used at every level, which the required simple
			// alphabet allows.
			for (int i=0; i<getAlphabetContainer().getAlphabetLengthAt(0); i++){
				Node child = new Node(rootsPosition, depth, maxDepth, 2, prior, rootsPosition - depth - 1, getAlphabetContainer());
				node.setChildForSymbol(i, child);
				buildTree(rootsPosition, depth+1, maxDepth, child);
			}
		}
	}

	@Override
	protected void trainParameters(Sample_2 motifs, Sample_2 decoys) throws Exception {
		// Counts are cleared first, so retraining starts from zero instead of adding to earlier
		// counts.
		roots[0].clearCounts();
		for (int i=0;i<motifs.getNumberOfElements(); i++){
			Sequence sequence = motifs.getElementAt(i);
			// Only positions with at least maxDepth preceding symbols are counted. Example:
			// maxDepth 2 and length 5 count positions 2, 3 and 4, while sequences no longer than
			// maxDepth add nothing.
			for (int j=maxDepth;j<sequence.getLength();j++){
				// Class index 0 marks motif counts; the decoy loop below uses 1.
				roots[0].train(sequence, j, 0);
			}
		}
		for (int i=0;i<decoys.getNumberOfElements(); i++){
			Sequence sequence = decoys.getElementAt(i);
			for (int j=maxDepth;j<sequence.getLength();j++){
				roots[0].train(sequence, j, 1);
			}
		}
		// Probabilities are computed once, after the counts from both samples are in.
		roots[0].computeConditionalProbabilities();
	}

	/**
	 * Prints the trained tree.
	 */
	public void print(){
		// Writes to standard output; roots[0] must already exist, which trainStructure ensures.
		System.out.println("\ntree 0:");
		roots[0].print(System.out);
	}

	@Override
	public double getLogLikelihoodFor(Sequence sequence, int classNum) throws Exception {
		double ll = 0;
		// Unlike training, scoring starts at position 0, so the first maxDepth positions
		// contribute too; the result is the sum of the per-position log-likelihoods.
		for (int i=0; i<sequence.getLength(); i++){
			ll += roots[0].getLogLikelihoodFor(sequence, i, classNum);
		}
		return ll;
	}

	@Override
	public double getLogLikelihoodRatioFor(Sequence sequence) throws Exception {
		double llr = 0;
		// The log-likelihood ratio is summed over every position using the same tree.
		for (int i=0; i<sequence.getLength(); i++){
			llr += roots[0].getLogLikelihoodRatioFor(sequence, i);
		}

		return llr;
	}

	@Override
	public StringBuffer getFurtherClassifierInfos(){
		StringBuffer buf = super.getFurtherClassifierInfos();
		// maxDepth is stored under the tag maxDepth, which extractFurtherClassifierInfosFromXML
		// reads back after the superclass part.
		XMLParser.appendObjectWithTags(buf, maxDepth, "maxDepth");
		return buf;
	}

	@Override
	public void extractFurtherClassifierInfosFromXML(StringBuffer representation) throws NonParsableException{
		super.extractFurtherClassifierInfosFromXML(representation);
		maxDepth = XMLParser.extractObjectForTags(representation, "maxDepth", int.class).intValue();
	}

	@Override
	protected void trainParameters(Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights) throws Exception {
		// Same as the unweighted training, but each sequence's counts carry its entry in
		// motifWeights or decoyWeights, so each array needs at least one entry per sequence of its
		// sample.
		roots[0].clearCounts();
		for (int i=0;i<motifs.getNumberOfElements(); i++){
			Sequence sequence = motifs.getElementAt(i);
			for (int j=maxDepth;j<sequence.getLength();j++){
				roots[0].train(sequence, j, 0, motifWeights[i]);
			}
		}
		for (int i=0;i<decoys.getNumberOfElements(); i++){
			Sequence sequence = decoys.getElementAt(i);
			for (int j=maxDepth;j<sequence.getLength();j++){
				roots[0].train(sequence, j, 1, decoyWeights[i]);
			}
		}
		roots[0].computeConditionalProbabilities();
	}

	@Override
	protected void trainStructure(Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights) throws Exception {
		// Weights are ignored because the structure does not depend on the data.
		trainStructure(motifs, decoys);
	}

	@Override
	public String getInstanceName() {
		return "DiscriminativeHVOM";
	}

	@Override
	protected String getXMLTag() {
		return "DiscriminativeHVOM";
	}
}
