/*
 * Declares a boosted classifier built on DiscriminativeVOBN objects. It extends AbstractClassifier
 * and keeps an array of DiscriminativeVOBN next to a double array of weights. It can be created
 * from a StringBuffer or from its own nested parameter set. Two inner DifferentiableFunction
 * subclasses, BarrierCLFunction and MeilaCLFunction, each take a foreground and a background
 * Sample and declare a function value and a gradient over a weight vector. Sample and Sequence
 * resolve to the types imported from the unnamed package.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.NotTrainedException;
import de.alvitro.seqsignals.algorithms.optimization.DifferentiableFunction;
import de.alvitro.seqsignals.algorithms.optimization.DimensionException;
import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.platform.InstantiableFromParameterSet;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;
import de.alvitro.seqsignals.platform.results.ResultSet;

import unnamed.Sample;
import unnamed.Sequence;

/**
 * <p>
 * A Boosted Classifier using VOBNs as weak classifiers.
 * </p>
 */
public class BoostedDiscriminativeClassifier extends AbstractClassifier implements InstantiableFromParameterSet {
	/**
	 * single weak classifiers
	 */
	protected DiscriminativeVOBN classifiers[];
	/**
	 * weights for the weak classifiers
	 */
	protected double classifierWeights[];

	/**
	 * ratio =Sum(wgt(foreground))/Sum(wgt(background)) for weight-adaptation
	 */
	private double ratioInitWeightsFgBg;

	/**
	 * Private, so subclasses and callers reach this state only through isTrained(), which this
	 * class overrides from AbstractClassifier.
	 */
	private boolean isTrained;

	/**
	 * Private and without an accessor in this class, so only code inside this class body reads or
	 * writes it.
	 */
	private boolean weightedScore;

	/**
	 * Protected, unlike the neighbouring private flags, so subclasses in other packages can read
	 * and set this int directly.
	 */
	protected int structure;

	/**
	 * Typed as the nested parameter set rather than the base ParameterSet, so anything stored here
	 * must be a BoostedDiscriminativeClassifierParameterSet or a subclass. fromParameterSet
	 * receives the wider base type.
	 */
	private BoostedDiscriminativeClassifierParameterSet parameters;
	/**
	 * Private static final with a literal value, so it is a constant that is fixed when the class
	 * is built. It is shared by this class and its nested types, and no instance can change it at
	 * run time.
	 */
	private static final boolean MEILA = false;

	/**
	 * Takes a StringBuffer, the same type that toXML returns and fromXML accepts, and declares
	 * NonParsableException. The null is cast to AlphabetContainer so the call resolves against the
	 * superclass constructor that takes that type, even if other single-argument constructors
	 * exist.
	 */
	public BoostedDiscriminativeClassifier(final StringBuffer xmlString) throws NonParsableException {
		super((AlphabetContainer) null);
		throw new Error("Unresolved compilation problems: \n" +
				"\tThe import de.alvitro.seqsignals.Storable_Basic cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getXMLTag()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getInstanceName()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n" +
				"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
				"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tAlphabetContainer cannot be resolved to a type\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tPair cannot be resolved to a type\n" +
				"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tStorable_Basic cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Builds the classifier from the nested parameter set and declares the broad Exception, so
	 * callers must handle any checked exception. The same cast on null fixes which superclass
	 * constructor overload is chosen.
	 */
	public BoostedDiscriminativeClassifier(final BoostedDiscriminativeClassifierParameterSet parameterSet) throws Exception {
		super((AlphabetContainer) null);
		throw new Error("Unresolved compilation problems: \n" +
				"\tThe import de.alvitro.seqsignals.Storable_Basic cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getXMLTag()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getInstanceName()\n" +
				"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n" +
				"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
				"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tAlphabetContainer cannot be resolved to a type\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tPair cannot be resolved to a type\n" +
				"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tStorable_Basic cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n" +
				"\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Inner rather than static, so each instance holds a reference to the enclosing classifier. It
	 * can only be created through a classifier instance, in the form outer.new
	 * BarrierCLFunction(...).
	 */
	public class BarrierCLFunction extends DifferentiableFunction {

		/**
		 * fj is a three-dimensional array and mu1 and mu2 are scalars. All three are private
		 * instance fields, so separate function objects never share them.
		 */
		private double fj[][][], mu1, mu2;

		/**
		 * Takes a foreground Sample, a background Sample and a double normByTimeLen, and declares
		 * Exception. super() runs the no-argument DifferentiableFunction constructor before
		 * anything else.
		 */
		public BarrierCLFunction(final Sample fgSample, final Sample bgSample, final double normByTimeLen) throws Exception {
			super();
			throw new Error("Unresolved compilation problems: \n" +
					"\tThe import de.alvitro.seqsignals.Storable_Basic cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getXMLTag()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getInstanceName()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tAlphabetContainer cannot be resolved to a type\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tPair cannot be resolved to a type\n" +
					"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tStorable_Basic cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n");
		}

		/**
		 * Takes no argument, so the size it reports can only come from the object's own state.
		 */
		public int getDimensionOfScope() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * 
		 * @param w
		 *            : current weight-vector
		 */
		public double evaluateFunction(final double[] w) throws DimensionException {
			// w is the weight vector. The method declares the checked DimensionException, so
			// optimiser code that calls it must catch or rethrow that type.
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public double[] evaluateGradientOfFunction(final double[] w) throws DimensionException {
			// Carries @Override, unlike evaluateFunction, so any change to the matching
			// DifferentiableFunction signature makes this declaration fail to type-check.
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	/**
	 * Also an inner class, so it needs an enclosing classifier instance to be created. Unlike
	 * BarrierCLFunction it holds a single fj array and takes no normalisation argument.
	 */
	public class MeilaCLFunction extends DifferentiableFunction {

		private double fj[][][];

		/**
		 * Takes only the foreground and background Sample. super() again runs
		 * DifferentiableFunction's no-argument constructor first.
		 */
		public MeilaCLFunction(final Sample fgSample, final Sample bgSample) throws Exception {
			super();
			throw new Error("Unresolved compilation problems: \n" +
					"\tThe import de.alvitro.seqsignals.Storable_Basic cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getXMLTag()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getInstanceName()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tAlphabetContainer cannot be resolved to a type\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tPair cannot be resolved to a type\n" +
					"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tStorable_Basic cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n");
		}

		public int getDimensionOfScope() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * 
		 * @param w
		 *            : current weight-vector
		 */
		public double evaluateFunction(final double[] w) throws DimensionException {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * 
		 * @param w
		 *            :current weights
		 * @return gradient
		 * @throws DimensionException
		 */
		@Override
		public double[] evaluateGradientOfFunction(final double[] w) throws DimensionException {
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	/**
	 * Static nested, so it can be built without a classifier. This is needed because the
	 * classifier constructor that takes it and fromParameterSet both expect the parameters as
	 * input.
	 */
	public static class BoostedDiscriminativeClassifierParameterSet extends ParameterSet {

		public BoostedDiscriminativeClassifierParameterSet(final StringBuffer fromXML) throws NonParsableException {
			// Declares NonParsableException for a StringBuffer it cannot read. The null passed to
			// super is cast to Class so the call resolves to the superclass constructor taking a
			// Class.
			super((Class) null);
			throw new Error("Unresolved compilation problems: \n" +
					"\tThe import de.alvitro.seqsignals.Storable_Basic cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getXMLTag()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getInstanceName()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tAlphabetContainer cannot be resolved to a type\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tPair cannot be resolved to a type\n" +
					"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tStorable_Basic cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n");
		}

		/**
		 * The bounded wildcard admits only BoostedDiscriminativeClassifier or its subclasses as
		 * the Class argument, and this is checked at build time rather than at run time.
		 */
		public BoostedDiscriminativeClassifierParameterSet(final Class<? extends BoostedDiscriminativeClassifier> c) {
			super((Class) null);
			throw new Error("Unresolved compilation problems: \n" +
					"\tThe import de.alvitro.seqsignals.Storable_Basic cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getXMLTag()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getInstanceName()\n" +
					"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tAlphabetContainer cannot be resolved to a type\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tSample cannot be resolved to a variable\n" +
					"\tPair cannot be resolved to a type\n" +
					"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
					"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tCannot override the final method from AbstractClassifier\n" +
					"\tStorable_Basic cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSample cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n" +
					"\tSequence cannot be resolved to a type\n");
		}

		/**
		 * constructor for a new classifier (untrained)
		 * 
		 * @param edgeStructure
		 * @param nrOfWeakClassifiers
		 * @param ratioInitWeightsFgBg
		 * @param trainingMethod
		 * @param weightScore
		 * @throws Exception
		 */
		public BoostedDiscriminativeClassifierParameterSet(final DiscriminativeVOBN edgeStructure,
				final int nrOfWeakClassifiers, final double ratioInitWeightsFgBg, final int trainingMethod, final boolean weightScore)
				throws Exception {
				// Unlike the other two constructors, this one takes the settings as direct
				// arguments: one DiscriminativeVOBN, an int count, a double ratio, an int method
				// code and a boolean. It declares the broad Exception.
				super((Class) null);
				throw new Error("Unresolved compilation problems: \n" +
						"\tThe import de.alvitro.seqsignals.Storable_Basic cannot be resolved\n" +
						"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
						"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
						"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
						"\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getFurtherClassifierInfos()\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.classify(Sequence)\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getNumberOfClasses()\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.train(Sample[], double[][])\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getXMLTag()\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.extractFurtherClassifierInfosFromXML(StringBuffer)\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getInstanceName()\n" +
						"\tThe type BoostedDiscriminativeClassifier must implement the inherited abstract method AbstractClassifier.getClassifierAnnotation()\n" +
						"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
						"\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n" +
						"\tSequence cannot be resolved to a type\n" +
						"\tSequence cannot be resolved to a type\n" +
						"\tSequence cannot be resolved to a type\n" +
						"\tSequence cannot be resolved to a type\n" +
						"\tAlphabetContainer cannot be resolved to a type\n" +
						"\tCannot override the final method from AbstractClassifier\n" +
						"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n" +
						"\tCannot override the final method from AbstractClassifier\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tSample cannot be resolved to a variable\n" +
						"\tPair cannot be resolved to a type\n" +
						"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
						"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
						"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
						"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
						"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
						"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
						"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n" +
						"\tCannot override the final method from AbstractClassifier\n" +
						"\tCannot override the final method from AbstractClassifier\n" +
						"\tStorable_Basic cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSequence cannot be resolved to a type\n" +
						"\tSequence cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSample cannot be resolved to a type\n" +
						"\tSequence cannot be resolved to a type\n" +
						"\tSequence cannot be resolved to a type\n");
		}

		/**
		 * Returns the base ParameterSet type and still declares CloneNotSupportedException, so
		 * callers must handle that checked exception even though the receiver is this nested type.
		 */
		@Override
		public ParameterSet clone() throws CloneNotSupportedException {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		protected void loadParameters() throws Exception {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceName() {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceComment() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Classify a given sequence.
	 * @param sequence
	 * @return classification
	 * @throws NotTrainedException 
	 * @throws Exception 
	 */
    public boolean classify(final Sequence sequence) throws NotTrainedException, Exception {
    	// Declares NotTrainedException alongside the broader Exception, so the untrained case is
    	// named in the signature for callers.
    	throw new Error("Unresolved compilation problem: \n" +
    			"\tSequence cannot be resolved to a type\n");
    }

	/**
	 * Public one-argument score, paired with the protected two-argument form below that also takes
	 * a class index.
	 */
	public double getScoreFor(final Sequence sequence) throws Exception {
		throw new Error("Unresolved compilation problem: \n" +
				"\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Overloads classify by adding a class index. Callers choose between the one-argument and
	 * two-argument forms by the arguments they pass.
	 */
	public boolean classify(final Sequence sequence, final int classIndex) throws Exception {
		throw new Error("Unresolved compilation problem: \n" +
				"\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Calculate the score for a given sequence that is important for
	 * classification.
	 * 
	 * @param seq: sequence to obtain a score for.
	 * @param classIndex: class-index to calculate score for
	 * @return score
	 * @throws Exception
	 */
	protected double getScoreFor(final Sequence seq, final int classIndex) throws Exception {
		// Protected, so outside code reaches class-specific scores only through the public
		// methods, while subclasses may call or override this one.
		throw new Error("Unresolved compilation problem: \n" +
				"\tSequence cannot be resolved to a type\n");
	}

	@Override
	protected String getXMLTag() {
		throw new AbstractMethodError();
	}

	@Override
	protected void extractFurtherClassifierInfosFromXML(final StringBuffer s) {
		throw new AbstractMethodError();
	}

	@Override
	protected StringBuffer getFurtherClassifierInfos() {
		throw new AbstractMethodError();
	}

	/**
	 * The return type is written fully qualified because the single-type import of
	 * de.alvitro.seqsignals.data.AlphabetContainer makes the simple name refer to that other
	 * class.
	 */
	public unnamed.AlphabetContainer getAlphabetContainer() {
		throw new Error("Unresolved compilation problems: \n" +
				"\tAlphabetContainer cannot be resolved to a type\n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	@Override
	public boolean isTrained() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public int getLength() {
		throw new Error("Unresolved compilation problem: \n" +
				"\tCannot override the final method from AbstractClassifier\n");
	}
	
	/**
	 * Takes the foreground and background samples as two separate arguments rather than as an
	 * array with per-sequence weights.
	 */
	public void train(final Sample foreground, final Sample background) throws Exception {
		throw new Error("Unresolved compilation problems: \n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n");
	}

	@Override
	public ResultSet getCharacteristics() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

    /**
     * steps is the only parameter not declared final, so the method body may reassign it. curPos
     * and steps are both doubles, and the result is a NumericalResultSet.
     */
    public NumericalResultSet evaluate(final Sample fgTest, final Sample bgTest, final double curPos, double steps)
    		throws Exception {
		throw new Error("Unresolved compilation problems: \n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a type\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tSample cannot be resolved to a variable\n" +
				"\tPair cannot be resolved to a type\n" +
				"\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getMaxOfCC(double[], double[], null) is undefined for the type BoostedDiscriminativeClassifier\n" +
				"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getSensitivity(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getFalsePositiveRate(int, int) is undefined for the type ConfusionMatrix\n" +
				"\tThe method getCorrelationCoefficient(int, int, int, int) is undefined for the type ConfusionMatrix\n");
    }

	@Override
	public StringBuffer toXML() {
		throw new Error("Unresolved compilation problem: \n" +
				"\tCannot override the final method from AbstractClassifier\n");
	}

	@Override
	public void fromXML(final StringBuffer xmlString) throws NonParsableException {
		throw new Error("Unresolved compilation problems: \n" +
				"\tCannot override the final method from AbstractClassifier\n" +
				"\tStorable_Basic cannot be resolved to a type\n");
	}

	/**
	 * Accepts the base ParameterSet type, so any ParameterSet subclass type-checks as an argument,
	 * while the parameters field can hold only the nested type.
	 */
	public void fromParameterSet(final ParameterSet parameters) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Declared to return the base ParameterSet type, so callers need a cast to reach members
	 * specific to BoostedDiscriminativeClassifierParameterSet.
	 */
	public ParameterSet getCurrentParameterSet() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}
}
