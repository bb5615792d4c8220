package de.beltavik.models.discriminativeVOBN.model;

import java.util.Arrays;

import de.beltavik.DataType;
import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.NonParsableException;
import de.beltavik.classifier.AbstractClassifier;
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
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;

/**
 * The super class of all discriminative variable-order Bayesian networks (VOBN) for two classes, motifs (class 0)
 * and decoys (class 1). A model holds one context tree ({@link Node}) per position in {@link #roots}. Training
 * learns the structure, counts the parameters, prunes the trees with the {@link PruningAlgo} (if any) and lets the
 * {@link ParameterTrainer} (if any) refine the parameters. A sequence is classified as motif if its log-likelihood
 * ratio exceeds the logarithm of the ratio of the a-priori class probabilities.
 */
public abstract class DiscriminativeVOBN extends AbstractClassifier implements InstantiableFromParameterSet {

	public static final int ONYLMOTIFWEIGHTEDSTRUCTURE = 0;

	public static final int ONLYDECOYWEIGHTEDSTRUCTURE = 1;

	public static final int ONYLMOTIFSTRUCTURE = 2;

	public static final int ONLYDECOYSTRUCTURE = 3;

	public static final int BOTHWEIGHTEDSTRUCTURE = 4;

	public static final int BOTHUNWEIGHTEDSTRUCTURE = 5;

	protected static double LOG2 = Math.log( 2 );

	/** Algorithm for pruning nodes or branches of trees in the models. */
	protected PruningAlgo prune;

	/** Prior on the parameters of the model. */
	protected Prior prior;

	/** Roots of the trees of the model, one per position. */
	protected Node[] roots;

	/** Indicates if the model is trained already or not. */
	protected boolean isTrained;

	/** A priori class probabilities of the model. */
	protected APrioriClassProbability classProb;

	/** Parameter trainer for training the parameters of the model. */
	protected ParameterTrainer parTrainer;

	/** The parameter set the model was built from, if any. */
	protected ParameterSet parameters;

	/**
	 * A parameter whose value is any object, e.g. a {@link PruningAlgo}, a {@link Prior} or an
	 * {@link AlphabetContainer}.
	 */
	public static class ObjectParameter extends Parameter {

		private Object value;

		public ObjectParameter( String name, String comment, boolean required ) {
			super( name, comment, required );
		}

		public ObjectParameter( StringBuffer xml ) throws NonParsableException {
			super( XMLParser.extractForTag( xml, "objectParameter" ) );
			value = XMLParser.extractObjectForTags( XMLParser.extractForTag( xml, "objectParameter" ), "value" );
		}

		@Override
		public StringBuffer toXML() {
			StringBuffer buf = super.toXML();
			XMLParser.appendObjectWithTags( buf, value, "value" );
			XMLParser.addTags( buf, "objectParameter" );
			return buf;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public void setValue( Object value ) {
			this.value = value;
		}

		@Override
		public ObjectParameter clone() throws CloneNotSupportedException {
			return (ObjectParameter) super.clone();
		}
	}

	/**
	 * The parameters of a model: 0 pruning algorithm, 1 prior, 2 length, 3 alphabet, 4 a-priori class probability;
	 * subclasses append their own.
	 */
	public static abstract class InstanceParameterSet extends de.beltavik.parameters.InstanceParameterSet {

		public InstanceParameterSet( Class<? extends DiscriminativeVOBN> instanceClass ) {
			super( instanceClass );
		}

		public InstanceParameterSet( StringBuffer xml ) throws NonParsableException {
			super( xml );
		}

		public InstanceParameterSet( Class<? extends DiscriminativeVOBN> instanceClass, PruningAlgo prune, Prior prior, int length,
				AlphabetContainer alphabet, APrioriClassProbability classProb ) throws Exception {
			super( instanceClass );
			loadParameters();
			parameters.get( 0 ).setValue( prune );
			parameters.get( 1 ).setValue( prior );
			parameters.get( 2 ).setValue( length );
			parameters.get( 3 ).setValue( alphabet );
			parameters.get( 4 ).setValue( classProb );
		}

		@Override
		protected void loadParameters() throws Exception {
			initParameterList();
			parameters.add( new ObjectParameter( "Pruning", "The pruning algorithm (may be null)", false ) );
			parameters.add( new ObjectParameter( "Prior", "The prior on the parameters", false ) );
			parameters.add( new SimpleParameter( DataType.INT, "Length", "The length of sequences the model can handle", true ) );
			parameters.add( new ObjectParameter( "Alphabet", "The alphabet of the sequences", true ) );
			parameters.add( new ObjectParameter( "Class prior", "The a-priori class probabilities", false ) );
		}

		@Override
		public InstanceParameterSet clone() throws CloneNotSupportedException {
			return (InstanceParameterSet) super.clone();
		}
	}

	/**
	 * The parameters of a model that is part of a two-model classifier, where prior and class prior are given
	 * separately: 0 pruning algorithm, 1 length, 2 alphabet; subclasses append their own.
	 */
	public static abstract class InstanceParameterSetForTwoModel extends de.beltavik.parameters.InstanceParameterSet {

		public InstanceParameterSetForTwoModel( Class<? extends DiscriminativeVOBN> instanceClass ) {
			super( instanceClass );
		}

		public InstanceParameterSetForTwoModel( StringBuffer xml ) throws NonParsableException {
			super( xml );
		}

		public InstanceParameterSetForTwoModel( Class<? extends DiscriminativeVOBN> instanceClass, PruningAlgo prune, int length,
				AlphabetContainer alphabet ) throws Exception {
			super( instanceClass );
			loadParameters();
			parameters.get( 0 ).setValue( prune );
			parameters.get( 1 ).setValue( length );
			parameters.get( 2 ).setValue( alphabet );
		}

		@Override
		protected void loadParameters() throws Exception {
			initParameterList();
			parameters.add( new ObjectParameter( "Pruning", "The pruning algorithm (may be null)", false ) );
			parameters.add( new SimpleParameter( DataType.INT, "Length", "The length of sequences the model can handle", true ) );
			parameters.add( new ObjectParameter( "Alphabet", "The alphabet of the sequences", true ) );
		}

		@Override
		public InstanceParameterSetForTwoModel clone() throws CloneNotSupportedException {
			return (InstanceParameterSetForTwoModel) super.clone();
		}
	}

	// ------------------------------------------------------------------ constructors

	/**
	 * Creates an empty model; the remaining fields are set by <code>fromParameterSet</code>.
	 */
	public DiscriminativeVOBN( AlphabetContainer alphabet, int length ) {
		super( alphabet, length );
		roots = new Node[length];
	}

	public DiscriminativeVOBN( PruningAlgo prune, Prior prior, int length, AlphabetContainer alphabet, APrioriClassProbability classProb,
			ParameterTrainer parTrainer ) {
		this( alphabet, length );
		this.prune = prune;
		this.prior = prior;
		this.classProb = classProb;
		this.parTrainer = parTrainer;
	}

	public DiscriminativeVOBN( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Returns the alphabet stored at index <code>idx</code> of <code>pars</code>.
	 */
	protected static AlphabetContainer getAlphabet( ParameterSet pars, int idx ) {
		return (AlphabetContainer) pars.getParameterAt( idx ).getValue();
	}

	/**
	 * Returns the length stored at index <code>idx</code> of <code>pars</code>.
	 */
	protected static int getLength( ParameterSet pars, int idx ) {
		return (Integer) pars.getParameterAt( idx ).getValue();
	}

	/**
	 * Reads pruning algorithm, prior and class prior from a set laid out as {@link InstanceParameterSet}; length and
	 * alphabet are given to the constructor.
	 */
	public void fromParameterSet( ParameterSet pars ) throws Exception {
		prune = (PruningAlgo) pars.getParameterAt( 0 ).getValue();
		prior = (Prior) pars.getParameterAt( 1 ).getValue();
		classProb = (APrioriClassProbability) pars.getParameterAt( 4 ).getValue();
	}

	/**
	 * Reads the pruning algorithm from a set laid out as {@link InstanceParameterSetForTwoModel}, and builds prior
	 * and class prior from their own parameter sets.
	 */
	public void fromParameterSetForTwoModel( ParameterSet pars, ParameterSet priorPars, ParameterSet classPriorPars ) throws Exception {
		prune = (PruningAlgo) pars.getParameterAt( 0 ).getValue();
		prior = (Prior) instantiate( priorPars );
		classProb = (APrioriClassProbability) instantiate( classPriorPars );
	}

	/**
	 * Builds the object a parameter set describes: the instance class of an
	 * {@link de.beltavik.parameters.InstanceParameterSet}, else the class the set is nested in, constructed with the
	 * set.
	 */
	protected static Object instantiate( ParameterSet pars ) throws Exception {
		if( pars == null ) {
			return null;
		}
		Class<?> c = pars instanceof de.beltavik.parameters.InstanceParameterSet
				? ((de.beltavik.parameters.InstanceParameterSet) pars).getInstanceClass()
				: pars.getClass().getEnclosingClass();
		for( java.lang.reflect.Constructor<?> con : c.getConstructors() ) {
			Class<?>[] types = con.getParameterTypes();
			if( types.length == 1 && types[0].isInstance( pars ) ) {
				return con.newInstance( pars );
			}
		}
		throw new Exception( c.getName() + " can not be built from " + pars.getClass().getName() );
	}

	public abstract ParameterSet getCurrentParameterSet_2() throws Exception;

	/**
	 * Returns a copy of the two-model parameter set of this model, or <code>null</code> if there is none.
	 */
	public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
		return parameters == null ? null : parameters.clone();
	}

	// ------------------------------------------------------------------ XML

	@Override
	public StringBuffer getFurtherClassifierInfos() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, prune, "prune" );
		XMLParser.appendObjectWithTags( buf, prior, "prior" );
		XMLParser.appendObjectWithTags( buf, classProb, "classProb" );
		XMLParser.appendObjectWithTags( buf, parTrainer, "parTrainer" );
		XMLParser.appendObjectWithTags( buf, isTrained, "isTrained" );
		XMLParser.appendObjectWithTags( buf, roots, "roots" );
		XMLParser.addTags( buf, "discriminativeVOBN" );
		return buf;
	}

	@Override
	public void extractFurtherClassifierInfosFromXML( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( restoreSubclass( xml ), "discriminativeVOBN" );
		prune = XMLParser.extractObjectForTags( buf, "prune", PruningAlgo.class );
		prior = XMLParser.extractObjectForTags( buf, "prior", Prior.class );
		classProb = XMLParser.extractObjectForTags( buf, "classProb", APrioriClassProbability.class );
		parTrainer = XMLParser.extractObjectForTags( buf, "parTrainer", ParameterTrainer.class );
		isTrained = XMLParser.extractObjectForTags( buf, "isTrained", boolean.class );
		roots = XMLParser.extractObjectForTags( buf, "roots", Node[].class );
		for( Node root : roots ) {
			if( root != null ) {
				root.setPriorAndAlphabet( prior, getAlphabetContainer() );
			}
		}
	}

	/**
	 * Reads the parts of a subclass from <code>xml</code> and returns the part that holds those of this class. This
	 * implementation returns <code>xml</code>.
	 */
	protected StringBuffer restoreSubclass( StringBuffer xml ) throws NonParsableException {
		return xml;
	}

	// ------------------------------------------------------------------ model

	protected abstract DiscriminativeVOBN cloneSpecific() throws Exception;

	@Override
	public DiscriminativeVOBN clone() throws CloneNotSupportedException {
		try {
			DiscriminativeVOBN c = cloneSpecific();
			c.parameters = parameters == null ? null : parameters.clone();
			return c;
		} catch( CloneNotSupportedException e ) {
			throw e;
		} catch( Exception e ) {
			CloneNotSupportedException c = new CloneNotSupportedException( e.getMessage() );
			c.initCause( e );
			throw c;
		}
	}

	protected abstract void trainStructure( Sample_2 motifs, Sample_2 decoys ) throws Exception;

	protected abstract void trainStructure( Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights )
			throws Exception;

	protected abstract void trainParameters( Sample_2 motifs, Sample_2 decoys ) throws Exception;

	protected abstract void trainParameters( Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights )
			throws Exception;

	public abstract double getLogLikelihoodFor( Sequence seq, int classNum ) throws Exception;

	public abstract double getLogLikelihoodRatioFor( Sequence seq ) throws Exception;

	public PruningAlgo getPruningAlgo() {
		return prune;
	}

	public void setParameterTrainer( ParameterTrainer parTrainer ) {
		this.parTrainer = parTrainer;
	}

	@Override
	public boolean isTrained() {
		return isTrained;
	}

	@Override
	public int getNumberOfClasses() {
		return 2;
	}

	/**
	 * Returns 0 (motif) if the log-likelihood ratio of <code>seq</code> exceeds the logarithm of the ratio of the
	 * a-priori probabilities of class 1 and class 0, otherwise 1 (decoy).
	 */
	@Override
	public byte classify( Sequence seq ) throws Exception {
		double threshold = classProb == null ? 0
				: Math.log( classProb.getAPrioriClassProbabilityFor( 1 ) / classProb.getAPrioriClassProbabilityFor( 0 ) );
		return getLogLikelihoodRatioFor( seq ) > threshold ? (byte) 0 : (byte) 1;
	}

	/**
	 * Trains structure and parameters on motifs <code>data[0]</code> and decoys <code>data[1]</code>, then prunes
	 * the trees and refines the parameters if a pruning algorithm or a parameter trainer is set.
	 */
	@Override
	public void train( Sample_2[] data ) throws Exception {
		trainStructure( data[0], data[1] );
		trainParameters( data[0], data[1] );
		finishTraining( data );
	}

	@Override
	public void train( Sample_2[] data, double[][] weights ) throws Exception {
		if( weights == null ) {
			train( data );
		} else {
			train( data, weights, BOTHWEIGHTEDSTRUCTURE );
		}
	}

	/**
	 * Trains with weighted sequences; <code>structurePolicy</code> (one of the constants of this class) says which
	 * weights the structure learning uses: only the motif weights (decoys count 1), only the decoy weights, only the
	 * motifs (decoys count 0), only the decoys, both weights, or none. The parameters use both weights.
	 */
	public void train( Sample_2[] data, double[][] weights, int structurePolicy ) throws Exception {
		double[] wM = weights[0], wD = weights[1];
		double[] oneM = fill( data[0], 1 ), oneD = fill( data[1], 1 );
		switch( structurePolicy ) {
			case ONYLMOTIFWEIGHTEDSTRUCTURE: trainStructure( data[0], data[1], wM, oneD ); break;
			case ONLYDECOYWEIGHTEDSTRUCTURE: trainStructure( data[0], data[1], oneM, wD ); break;
			case ONYLMOTIFSTRUCTURE: trainStructure( data[0], data[1], wM, fill( data[1], 0 ) ); break;
			case ONLYDECOYSTRUCTURE: trainStructure( data[0], data[1], fill( data[0], 0 ), wD ); break;
			case BOTHWEIGHTEDSTRUCTURE: trainStructure( data[0], data[1], wM, wD ); break;
			case BOTHUNWEIGHTEDSTRUCTURE: trainStructure( data[0], data[1] ); break;
			default: throw new IllegalArgumentException( "Unknown structure policy " + structurePolicy );
		}
		trainParameters( data[0], data[1], wM, wD );
		finishTraining( data );
	}

	private static double[] fill( Sample_2 s, double v ) {
		double[] w = new double[s.getNumberOfElements()];
		Arrays.fill( w, v );
		return w;
	}

	private void finishTraining( Sample_2[] data ) throws Exception {
		if( prune != null ) {
			for( Node root : roots ) {
				prune.pruneTree( root );
			}
		}
		if( parTrainer != null ) {
			parTrainer.trainParameters( data[0], data[1], roots );
		}
		isTrained = true;
	}

	public int getNumberOfEdges() {
		int e = 0;
		for( Node root : roots ) {
			if( root != null ) {
				e += root.countEdgesUnderNode();
			}
		}
		return e;
	}

	/**
	 * Returns the matrix whose entry <code>[j][i]</code> is the conditional mutual information between the class and
	 * position <code>i</code> given position <code>j</code>: the information of a tree for position <code>i</code>
	 * with the single parent <code>j</code> (<code>treeType</code> 1, the only type), trained on both samples.
	 */
	public double[][] getConditionalMutualInformationFor( int treeType, Sample_2 motifs, Sample_2 decoys ) {
		int n = roots.length;
		double[][] cmi = new double[n][n];
		for( int i = 0; i < n; i++ ) {
			for( int j = 0; j < n; j++ ) {
				if( i == j ) {
					continue;
				}
				Node root = new Node( i, 0, 1, 2, prior, j, getAlphabetContainer() );
				for( int a = 0; a < getAlphabetContainer().getAlphabetLengthAt( j ); a++ ) {
					root.setChildForSymbol( a, new Node( i, 1, 1, 2, prior, -1, getAlphabetContainer() ) );
				}
				for( Sequence s : motifs ) {
					root.train( s, 0 );
				}
				for( Sequence s : decoys ) {
					root.train( s, 1 );
				}
				cmi[j][i] = root.getGlobalConditionalMutualInformationForSubtree( root.getNumberOfSamplesInNode() );
			}
		}
		return cmi;
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		return new NumericalResultSet( new NumericalResult[][]{ { new NumericalResult( "Number of edges",
				"The number of edges in the trees of the model.", getNumberOfEdges() ) } } );
	}
}
