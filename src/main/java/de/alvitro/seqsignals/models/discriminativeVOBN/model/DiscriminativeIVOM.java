/*
 * Declares a DiscriminativeVOBN subclass and two nested parameter-set classes, but every
 * constructor and method body here ends by throwing: most throw java.lang.Error with a fixed
 * message, and three throw AbstractMethodError. Each constructor evaluates the static helper
 * unresolved while building the super(...) argument, so the throw happens before any superclass
 * constructor code runs and no instance of these classes is ever created. No shared state is read
 * or written, and no call order matters, because any entry point fails at once.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import unnamed.AlphabetContainer;
import unnamed.Sample_2;
import unnamed.Sequence;

/**
 * Inherits DiscriminativeVOBN's contract (training, likelihoods, XML, cloning), but each override
 * below throws rather than doing that work.
 */
public class DiscriminativeIVOM extends DiscriminativeVOBN {
	/**
	 * Fixed text handed to unresolved by all ten constructors in this file, so it is the message
	 * of the Error raised by any construction attempt, outer or nested.
	 */
	private static final String UNRESOLVED_PROBLEMS = "Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n\tThe type DiscriminativeIVOM must implement the inherited abstract method DiscriminativeVOBN.getLogLikelihoodFor(Sequence, int)\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.getXMLTag()\n\tThe type DiscriminativeIVOM must implement the inherited abstract method DiscriminativeVOBN.getLogLikelihoodRatioFor(Sequence)\n\tThe type DiscriminativeIVOM must implement the inherited abstract method DiscriminativeVOBN.trainParameters(Sample, Sample)\n\tThe type DiscriminativeIVOM must implement the inherited abstract method DiscriminativeVOBN.trainParameters(Sample, Sample, double[], double[])\n\tThe type DiscriminativeIVOM must implement the inherited abstract method DiscriminativeVOBN.trainStructure(Sample, Sample)\n\tThe type DiscriminativeIVOM must implement the inherited abstract method DiscriminativeVOBN.trainStructure(Sample, Sample, double[], double[])\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.getInstanceName()\n\tThe type DiscriminativeIVOM must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n\tAlphabetContainer cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n";

	private int maxDepth;

	/* Fails before the super constructor runs; used as the super constructor argument. */
	private static Object unresolved(String problems) {
		// The Object return type lets each call site cast the result to whatever the superclass
		// constructor expects; the method always throws, so no value ever reaches the cast.
		throw new Error(problems);
	}

	/* Create a DiscriminativeIVOM model from a parameter container. */
	public DiscriminativeIVOM(DiscriminativeIVOMParameters params) throws Exception {
		// Java requires super(...) to come first, and only a static call can run inside its
		// argument, so this throws before DiscriminativeVOBN is initialised; the ParameterSet cast
		// only picks which superclass constructor the call resolves to, and params is ignored.
		super((ParameterSet) unresolved(UNRESOLVED_PROBLEMS));
	}

	/* Create a DiscriminativeIVOM model from a parameter container. */
	public DiscriminativeIVOM(DiscriminativeIVOMParametersForTwoModel params, ParameterSet firstModelParams, ParameterSet secondModelParams)
			throws Exception {
		// Same path as the single-parameter constructor: none of the three arguments is read, and
		// the Error is raised while evaluating the super argument.
		super((ParameterSet) unresolved(UNRESOLVED_PROBLEMS));
	}

	/* Restore a DiscriminativeIVOM model from a XML tag. */
	public DiscriminativeIVOM(StringBuffer reprs) throws NonParsableException {
		// reprs is not parsed; NonParsableException is declared but the Error from unresolved is
		// what escapes.
		super((ParameterSet) unresolved(UNRESOLVED_PROBLEMS));
	}

	/* Create a new DiscriminativeIVOM model with some parameters */
	public DiscriminativeIVOM(PruningAlgo pruner, Prior prior, int maxIntraDepth, AlphabetContainer alphabet, APrioriClassProbability pClass, ParameterTrainer trainer, int sNal) {
		// None of the arguments reaches a field, including the intra-depth value and the alphabet;
		// construction fails inside the super argument.
		super((ParameterSet) unresolved(UNRESOLVED_PROBLEMS));
	}

	/* Returns a parameter container that represents this model. */
	public ParameterSet getCurrentParameterSet() throws Exception {
		// Error is not a subclass of Exception, so a caller's catch (Exception e) around this call
		// does not catch it.
		throw new Error("Unresolved compilation problem: \n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/* Returns a parameter container that represents this model. */
	public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
		// Throws its own single-problem message rather than UNRESOLVED_PROBLEMS; no parameter set
		// is returned.
		throw new Error("Unresolved compilation problem: \n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/* Restore a DiscriminativeIVOM model from a parameter container. */
	@Override
	public void fromParameterSetForTwoModel(ParameterSet myParams, ParameterSet firstModelParams, ParameterSet secondModelParams) throws Exception {
		// None of the three parameter sets is read; the thrown Error carries only a header line.
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Throws the same short Error as the two-model variant, whatever params holds, including null.
	 */
	@Override
	public void fromParameterSet(ParameterSet params) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/* Generate a copy of this classifier. */
	@Override
	protected DiscriminativeVOBN cloneSpecific() {
		// Any copy made through the base class's clone path that reaches this hook ends in an
		// Error instead of a new DiscriminativeVOBN.
		throw new Error("Unresolved compilation problem: \n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/* Calculates the log-likelihood of a sequence under this model.
	   This sequence does not have to be in the training set. */
	@Override
	public double getLogLikelihoodFor(Sequence seq, int Z) throws Exception {
		// Throws for every seq, including null, and every class index Z, so no log-likelihood is
		// produced.
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/* Calculates log-likelihood ratio of one sequence for its two classes. */
	@Override
	public double getLogLikelihoodRatioFor(Sequence seq) throws Exception {
		// No ratio is computed for any input; the Error propagates past handlers written for
		// Exception.
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Both samples are ignored; the thrown message lists three problems.
	 */
	@Override
	/* Trains the structure of the model. */
	protected void trainStructure(Sample_2 trainSample, Sample_2 testSample) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/* Trains the structure of the tree */
	private void buildTree(int precision, int i, int ROOT, Node nove) throws Exception {
		// Throws before touching precision, i, ROOT or nove, so no tree node is built.
		throw new Error("Unresolved compilation problems: \n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	@Override
	/* Train the same parameter for the whole structure. */
	protected void trainParameters(Sample_2 trainSample, Sample_2 testSample) throws Exception {
		// Throws for any pair of samples, including null ones, so no parameter is set.
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n");
	}

	/* Print relevant internal data to console. */
	public void print() {
		// Writes nothing to the console; the Error is thrown first.
		throw new Error("Unresolved compilation problem: \n");
	}

	/* Returns a XML representation of this classificator. */
	@Override
	public StringBuffer toXML() {
		// Returns no buffer; the Error propagates to whatever serialises this classifier.
		throw new Error("Unresolved compilation problem: \n");
	}

	/* Set up this classifier from XML representation. */
	@Override
	public StringBuffer restoreSubclass(StringBuffer buffer) throws NonParsableException {
		// buffer is left unchanged because the method throws before reading it.
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The weight arrays are not read, so their lengths need not match the samples; the same Error
	 * text as the unweighted variant is thrown.
	 */
	@Override
	protected void trainParameters(Sample_2 trainSample, Sample_2 testSample, double[] trainWeights, double[] testWeights) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n");
	}

	/**
	 * Throws for any samples and weights, with a two-problem message.
	 */
	@Override
	protected void trainStructure(Sample_2 trainSample, Sample_2 testSample, double[] trainWeights, double[] testWeights) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/* Extracts model relevant information like class names or thresholds from the given
	   XML string and sets the appropriate attributes. */
	@Override
	protected void extractFurtherClassifierInfosFromXML(StringBuffer buffer) {
		// AbstractMethodError is an Error subtype (via LinkageError) and is thrown here with no
		// message.
		throw new AbstractMethodError();
	}

	/* Returns a XML snippet containing classifier relevant information. */
	@Override
	protected StringBuffer getFurtherClassifierInfos() {
		// No XML snippet is built; the thrown AbstractMethodError has no detail message.
		throw new AbstractMethodError();
	}

	/* Returns an identifier string to mark the actual classifier instance. */
	@Override
	protected String getXMLTag() {
		// Returns no tag; callers that need an element name get AbstractMethodError.
		throw new AbstractMethodError();
	}

	/* Parameters while learning. */
	public static class DiscriminativeIVOMParameters extends InstanceParameterSet {
		/* Restore a parameter tuple from a XML tag. */
		public DiscriminativeIVOMParameters(StringBuffer reprs) throws NonParsableException {
			// A static nested class may call the enclosing class's private static helper; the raw
			// Class cast selects the InstanceParameterSet constructor that takes a class.
			super((Class) unresolved(UNRESOLVED_PROBLEMS));
		}

		/* Create a empty parameter tuple */
		public DiscriminativeIVOMParameters(Class<? extends DiscriminativeIVOM> classToCreate) {
			// classToCreate is not stored; construction fails inside the super argument.
			super((Class) unresolved(UNRESOLVED_PROBLEMS));
		}

		/* Create a parameter tuple from values. */
		public DiscriminativeIVOMParameters(Class<? extends DiscriminativeIVOM> classToCreate, PruningAlgo pruner, Prior alphaPrior, int maxIntraDepth, AlphabetContainer alphabed, APrioriClassProbability pClass, int sNal) throws Exception {
			// None of the supplied values, pruner, prior, depth, alphabet, class probability or
			// sNal, is kept.
			super((Class) unresolved(UNRESOLVED_PROBLEMS));
		}

		@Override
		public DiscriminativeIVOMParameters clone() throws CloneNotSupportedException {
			// CloneNotSupportedException is declared, but an Error is what gets thrown.
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		protected void loadParameters() throws Exception {
			// No parameters are loaded; the Error comes before any work.
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceName() {
			// No name string is returned.
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceComment() {
			// No comment string is returned.
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	/* Parameter set while learning. */
	public static class DiscriminativeIVOMParametersForTwoModel extends InstanceParameterSetForTwoModel {
		/**
		 * reprs is not parsed; the throw comes from unresolved in the super argument.
		 */
		public DiscriminativeIVOMParametersForTwoModel(StringBuffer reprs) throws NonParsableException {
			// Same raw Class cast as in DiscriminativeIVOMParameters, here resolving against
			// InstanceParameterSetForTwoModel.
			super((Class) unresolved(UNRESOLVED_PROBLEMS));
		}

		/**
		 * classToCreate is ignored and construction fails.
		 */
		public DiscriminativeIVOMParametersForTwoModel(Class<? extends DiscriminativeIVOM> classToCreate) {
			super((Class) unresolved(UNRESOLVED_PROBLEMS));
		}

		/**
		 * Unlike the single-model tuple, this takes no prior or class probability, yet none of its
		 * arguments is kept either.
		 */
		public DiscriminativeIVOMParametersForTwoModel(Class<? extends DiscriminativeIVOM> classToCreate, PruningAlgo pruner, int maxIntraDepth, AlphabetContainer alphabed, int sNal) throws Exception {
			super((Class) unresolved(UNRESOLVED_PROBLEMS));
		}

		@Override
		public DiscriminativeIVOMParametersForTwoModel clone() throws CloneNotSupportedException {
			// Throws instead of returning a copy.
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		protected void loadParameters() throws Exception {
			// No parameters are loaded before the Error.
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceName() {
			// No instance name is produced.
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceComment() {
			// No instance comment is produced.
			throw new Error("Unresolved compilation problem: \n");
		}

	}
}
