/*
 * Declares a classifier built from two DiscriminativeVOBN parts, held in the motifModel and
 * decoyModel fields, along with a maximum-margin parameter trainer, a pruning algorithm and a
 * nested parameter set type. Every constructor of both types first passes null to its superclass
 * constructor and then throws an Error. As a result, no instance of either type, or of any
 * subclass, can be created through them. Every other method also throws an Error, and the last
 * three throw AbstractMethodError, which is itself an Error. None of these is a checked exception,
 * so a caller's catch of Exception does not intercept them.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.maxmargin.MaximumMarginParameterTrainer;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.maxmargin.TwoModelMaximumMarginParameterTrainer;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.TwoModelPruningAlgo;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;
import de.alvitro.seqsignals.platform.results.ResultSet;

import unnamed.AlphabetContainer;
import unnamed.Sample_2;
import unnamed.Sequence;

/**
 * A discriminative model made of a motif model and a decoy model. Every member is an unresolved compilation stub and
 * throws an Error when used.
 * 
 */
public class TwoModelDiscriminativeModel extends DiscriminativeVOBN {
	/**
	 * The parameter set encapsulating most of the instances parameters
	 * 
	 */
	public static class TwoModelDiscriminativeModelParameterSet extends InstanceParameterSet {

		/**
		 * Always throws an Error.
		 * 
		 * @param instantiatedClass
		 *            the base class for the newly created parameter set
		 */
		public TwoModelDiscriminativeModelParameterSet(Class< ? extends TwoModelDiscriminativeModel> instantiatedClass) {
			// Java requires the superclass constructor call to come first, so null is handed up
			// before the throw. The cast to Class selects the superclass constructor that takes a
			// Class. If that constructor itself throws on null, its exception surfaces instead of
			// the Error below.
			super((Class) null);
			// The Error is unchecked and lies outside Exception, so it escapes callers that catch
			// only Exception. The instantiatedClass argument is never read.
			throw new Error(UNRESOLVED_PROBLEMS);
		}

		/** Always throws an Error. */
		public TwoModelDiscriminativeModelParameterSet(StringBuffer buffer) throws NonParsableException {
			// The buffer is never parsed or advanced, so it stays as the caller passed it. The
			// declared NonParsableException is never raised here, though callers must still handle
			// it.
			super((Class) null);
			// This uses the same shared message constant as the other constructors, so every
			// failed construction reports identical text.
			throw new Error(UNRESOLVED_PROBLEMS);
		}

		/**
		 * Always throws an Error.
		 * 
		 * @return never returns
		 * @throws CloneNotSupportedException
		 *             declared only
		 */
		public TwoModelDiscriminativeModelParameterSet clone() throws CloneNotSupportedException {
			// Object.clone is never reached. The Error replaces the declared
			// CloneNotSupportedException, so a caller that catches only that exception to fall
			// back on another copy path is bypassed.
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Always throws an Error.
		 * 
		 * @param instantiatedClass
		 *            the base class for the newly created parameter set
		 * @param motifModel
		 *            the motif model
		 * @param decoyModel
		 *            the decoy model
		 * @param prior
		 *            the prior
		 * @param aPrioriClassProbability
		 *            a priori class probabilities
		 * @param pruningAlgorithm
		 *            the pruning algorithm
		 * @throws Exception
		 *             declared only
		 */
		public TwoModelDiscriminativeModelParameterSet(Class< ? extends TwoModelDiscriminativeModel> instantiatedClass, DiscriminativeVOBN motifModel, DiscriminativeVOBN decoyModel, Prior prior, APrioriClassProbability aPrioriClassProbability, TwoModelPruningAlgo pruningAlgorithm) throws Exception {
			// None of the model, prior, class probability or pruning arguments is stored, so a
			// null or mismatched argument changes nothing: the outcome is always the Error below.
			super((Class) null);
			// Because the throw follows the superclass call unconditionally, the wrapped motif and
			// decoy models are left untouched by this constructor.
			throw new Error(UNRESOLVED_PROBLEMS);
		}

		/** {@inheritDoc} */
		public String getInstanceName() {
			// No name string is returned, not even an empty one, so callers cannot use it as a
			// default label.
			throw new Error("Unresolved compilation problem: \n");
		}

		/** {@inheritDoc} */
		public String getInstanceComment() {
			// As with getInstanceName, no comment text, null or empty, ever reaches the caller.
			throw new Error("Unresolved compilation problem: \n");
		}

		/** {@inheritDoc} */
		public void loadParameters() throws CollectionParameter.InconsistentCollectionException, ParameterException {
			// The two declared parameter exceptions must be caught by callers, yet only the Error
			// leaves this method, so no parameter is loaded.
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	/** Message of the Error thrown by every constructor. */
	private static final String UNRESOLVED_PROBLEMS = "Unresolved compilation problems: \n"
			+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
			+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
			+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
			+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method DiscriminativeVOBN.getLogLikelihoodFor(Sequence, int)\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.getXMLTag()\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method DiscriminativeVOBN.getLogLikelihoodRatioFor(Sequence)\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method DiscriminativeVOBN.trainParameters(Sample, Sample)\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method DiscriminativeVOBN.trainParameters(Sample, Sample, double[], double[])\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method DiscriminativeVOBN.trainStructure(Sample, Sample)\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method DiscriminativeVOBN.trainStructure(Sample, Sample, double[], double[])\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.getInstanceName()\n"
			+ "\tThe type TwoModelDiscriminativeModel must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tSequence cannot be resolved to a type\n"
			+ "\tSequence cannot be resolved to a type\n"
			+ "\tSequence cannot be resolved to a type\n"
			+ "\tAlphabetContainer cannot be resolved to a type\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
			+ "\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a variable\n"
			+ "\tSample cannot be resolved to a variable\n"
			+ "\tPair cannot be resolved to a type\n"
			+ "\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type TwoModelDiscriminativeModel\n"
			+ "\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type TwoModelDiscriminativeModel\n"
			+ "\tThe method getMaxOfCC(double[], double[], null) is undefined for the type TwoModelDiscriminativeModel\n"
			+ "\tThe method getAUC(double[], double[], null) is undefined for the type TwoModelDiscriminativeModel\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n"
			+ "\tSample cannot be resolved to a type\n";

	/**
	 * The motif model
	 * 
	 */
	protected DiscriminativeVOBN motifModel;

	/**
	 * The decoy model
	 * 
	 */
	protected DiscriminativeVOBN decoyModel;

	/**
	 * Contains the parameter trainer for this model
	 * 
	 */
	protected TwoModelMaximumMarginParameterTrainer parTrainer;

	/**
	 * The pruning algorithm
	 * 
	 */
	protected TwoModelPruningAlgo pruningAlgo;

	/** Always throws an Error. */
	public TwoModelDiscriminativeModel(StringBuffer buffer) throws NonParsableException {
		// Restoring from a buffer never parses it. The declared NonParsableException is never
		// raised, and the buffer's read position is not changed.
		super((ParameterSet) null);
		// The cast to ParameterSet selects the superclass constructor that takes a ParameterSet.
		// The Error then ends construction before any field is set.
		throw new Error(UNRESOLVED_PROBLEMS);
	}

	/**
	 * Always throws an Error.
	 * 
	 * @param parSet
	 *            the parameter set
	 * @throws Exception
	 *             declared only
	 */
	public TwoModelDiscriminativeModel(TwoModelDiscriminativeModelParameterSet parSet) throws Exception {
		// parSet is never read, so a null or incomplete parameter set produces the same Error as a
		// valid one.
		super((ParameterSet) null);
		// Because this throws, the motifModel, decoyModel, parTrainer and pruningAlgo fields are
		// never assigned from the parameter set.
		throw new Error(UNRESOLVED_PROBLEMS);
	}

	/**
	 * Always throws an Error.
	 * 
	 * @param motifModel
	 *            the motif model
	 * @param decoyModel
	 *            the decoy model
	 * @param parTrainer
	 *            a parameter trainer
	 * @throws Exception
	 *             declared only
	 */
	public TwoModelDiscriminativeModel(DiscriminativeVOBN motifModel, DiscriminativeVOBN decoyModel, MaximumMarginParameterTrainer parTrainer) throws Exception {
		// None of the three arguments reaches the motifModel, decoyModel or parTrainer fields. The
		// superclass receives a null ParameterSet and the constructor ends in the Error.
		super((ParameterSet) null);
		throw new Error(UNRESOLVED_PROBLEMS);
	}

	/** {@inheritDoc} */
	public ParameterSet getCurrentParameterSet() throws Exception {
		// A caller that rebuilds a model through getCurrentParameterSet followed by
		// fromParameterSet fails at this first step, so that round trip cannot complete.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public void fromParameterSet(ParameterSet baseSet) throws Exception {
		// baseSet is not inspected, so a parameter set of the wrong kind gets the same Error as a
		// matching one.
		throw new Error("Unresolved compilation problems: \n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/** {@inheritDoc} */
	@Override
	public StringBuffer toXML() {
		// No XML is produced, not even an empty buffer, so serializing this model fails before any
		// content is written.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public StringBuffer restoreSubclass(StringBuffer buffer) throws NonParsableException {
		// The buffer is left unread, so a caller that expects the remaining text back receives the
		// Error instead.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public double getLogLikelihoodRatioFor(Sequence fasta) throws Exception {
		// The sequence, including null, is never examined. Every input, however short or long,
		// leads to the Error and no ratio is returned.
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	public double getLogLikelihoodFor(Sequence fasta, int moduleIndex) throws Exception {
		// moduleIndex is not range-checked, because the body throws before using either argument.
		// Negative or too-large indexes therefore behave like valid ones.
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	protected DiscriminativeVOBN cloneSpecific() {
		// A caller that delegates here to obtain a model copy receives this Error rather than a
		// DiscriminativeVOBN instance.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public boolean classify(Sequence example) throws Exception {
		// No decision is returned for any sequence: neither true nor false is reachable.
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	public int getNumberOfEdges() {
		// No edge count is returned, not even zero, so callers cannot treat the result as an empty
		// model.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public int getLength() {
		// Like getNumberOfEdges, this never yields a length, including zero.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public AlphabetContainer getAlphabetContainer() {
		// This override does not delegate to the superclass's getAlphabetContainer, so no alphabet
		// is taken from either part model.
		throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/** {@inheritDoc} */
	@Override
	public boolean isTrained() {
		// A caller that checks isTrained before training sees the Error instead of false.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public void train(Sample_2 positiveSet, Sample_2 negativeSet, double[] initValse, double[] tradeoffValues, int targetNumRatios) throws Exception {
		// The arrays and targetNumRatios are never read, so their lengths and values are never
		// checked against the sample sizes.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	public void train(Sample_2 positiveSet, Sample_2 negativeSet) throws Exception {
		// Both samples are ignored, so empty or null samples end the same way as populated ones.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		// No result set, empty or otherwise, is returned to callers collecting model statistics.
		throw new Error("Unresolved compilation problem: \n");
	}

	/** {@inheritDoc} */
	@Override
	public ResultSet getCharacteristics() throws Exception {
		// Like getNumericalCharacteristics, this ends in the Error before any result entry is
		// built.
		throw new Error("Unresolved compilation problems: \n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n");
	}

	/** {@inheritDoc} */
	@Override
	public NumericalResultSet evaluate(Sample_2 positiveSet, Sample_2 negativeSet, double lowerTunnel, double upperTunnel) throws Exception {
		// lowerTunnel and upperTunnel are never read, and no ordering between them is enforced.
		// Every call throws before any evaluation result is assembled from the two samples.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type TwoModelDiscriminativeModel\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type TwoModelDiscriminativeModel\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type TwoModelDiscriminativeModel\n\tThe method getAUC(double[], double[], null) is undefined for the type TwoModelDiscriminativeModel\n");
	}

	/** {@inheritDoc} */
	@Override
	protected void trainStructure(Sample_2 positiveSet, Sample_2 negativeSet) throws Exception {
		// These protected structure and parameter training steps also throw. Any sequence of
		// structure-then-parameter training calls therefore stops at whichever step is reached
		// first.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	protected void trainParameters(Sample_2 positiveSet, Sample_2 negativeSet) throws Exception {
		// No parameters are fitted, so parTrainer, which is never assigned in this class, is not
		// consulted here.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	protected void trainParameters(Sample_2 positiveSet, Sample_2 negativeSet, double[] initValues, double[] tradeoffValues) throws Exception {
		// initValues and tradeoffValues are never read, so their lengths are not compared with the
		// samples.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	protected void trainStructure(Sample_2 positiveSet, Sample_2 negativeSet, double[] initValues, double[] tradeoffValues) throws Exception {
		// This matches the two-argument form: the extra arrays have no effect and the Error is
		// raised.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/** {@inheritDoc} */
	@Override
	protected void extractFurtherClassifierInfosFromXML(StringBuffer xml) {

		// AbstractMethodError is an Error subclass thrown here without a message, unlike the
		// members above. Handlers that look at message text therefore find none.
		throw new AbstractMethodError();
	}

	/** {@inheritDoc} */
	@Override
	protected StringBuffer getFurtherClassifierInfos() {

		// No buffer of further information is returned, so XML output that relies on this step
		// cannot proceed.
		throw new AbstractMethodError();
	}

	/** {@inheritDoc} */
	@Override
	protected String getXMLTag() {

		// No tag string is returned, so XML written or read through this tag fails at this point.
		throw new AbstractMethodError();
	}

}
