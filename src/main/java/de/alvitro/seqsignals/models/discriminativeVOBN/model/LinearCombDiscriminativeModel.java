/*
 * Declares a discriminative model built on TwoModelDiscriminativeModel, together with its nested
 * parameter set, but every member ends by throwing. Each of the model's three constructors
 * computes its super(...) argument with a static helper that throws java.lang.Error, so the
 * superclass constructor never runs and no model can be created. The parameter set's three
 * constructors do the same through their own helper. Every other method throws Error or
 * AbstractMethodError on entry. Both are unchecked Errors, not Exceptions, so a caller's catch
 * (Exception e) around construction, training or scoring does not catch them; only catch (Error)
 * or catch (Throwable) does.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;
import de.alvitro.seqsignals.platform.results.ResultSet;

import unnamed.Sample;
import unnamed.Sequence;

public class LinearCombDiscriminativeModel extends TwoModelDiscriminativeModel {
	private double fgWeightForFg;
	private double fgWeightForBg;

	/**
	 * The parameter set's contents make no difference here: the argument to super(...) throws
	 * while it is being evaluated, so neither the superclass constructor nor anything after it
	 * runs.
	 */
	public LinearCombDiscriminativeModel(
			LinearCombDiscriminativeModelParameterSet params) throws Exception {
		super(unresolvedRepresentation());
	}

	/**
	 * Construction from two models and their weights fails the same way, and nothing is stored
	 * from fgModel, bgModel, fgWeight or bgWeight before the throw.
	 */
	public LinearCombDiscriminativeModel(DiscriminativeVOBN fgModel,
			double fgWeight, DiscriminativeVOBN bgModel, double bgWeight) throws Exception {
		super(unresolvedRepresentation());
	}

	/**
	 * Restoring from a buffer also ends in the helper's Error. This is not the declared
	 * NonParsableException, so code that catches only that exception will see the Error pass
	 * through.
	 */
	public LinearCombDiscriminativeModel(StringBuffer buffer)
			throws NonParsableException {
		super(unresolvedRepresentation());
	}

	// Fails before the superclass constructor can run.
	private static StringBuffer unresolvedRepresentation() {
		// The StringBuffer return type lets the call serve as the argument of super(StringBuffer)
		// in all three constructors. The throw is the only statement, so no value is ever
		// returned.
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Throws AbstractMethodError instead of a plain Error. This is the same Error type the JVM
	 * raises for a call to an abstract method, and handlers for Error catch it too.
	 */
	protected String getXMLTag() {
		throw new AbstractMethodError();
	}

	/**
	 * Throws Error, so a model's current parameters cannot be read back as a ParameterSet through
	 * this override.
	 */
	@Override
	public ParameterSet getCurrentParameterSet() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected DiscriminativeVOBN cloneSpecific() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Like getXMLTag and getFurtherClassifierInfos, this throws AbstractMethodError, so XML
	 * handling that calls any of these three gets that Error instead of a value.
	 */
	protected void extractFurtherClassifierInfosFromXML(StringBuffer buffer) {
		throw new AbstractMethodError();
	}

	protected StringBuffer getFurtherClassifierInfos() {
		throw new AbstractMethodError();
	}

	/**
	 * Both directions of XML handling throw Error. restoreSubclass declares NonParsableException
	 * but throws Error whatever the buffer holds.
	 */
	@Override
	public StringBuffer toXML() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public StringBuffer restoreSubclass(StringBuffer buffer)
			throws NonParsableException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Both scoring overrides throw Error before they look at their arguments, so a null sequence
	 * or an out-of-range position gives the same result as a valid one.
	 */
	@Override
	public double getLogLikelihoodRatioFor(Sequence sequence)
			throws Exception {
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}


	@Override
	public double getLogLikelihoodFor(
			Sequence sequence, int position) throws Exception {
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	@Override
	public ResultSet getCharacteristics() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Throws Error whatever the samples or the prior-correction values are, including zero
	 * corrections, so no NumericalResultSet is produced.
	 */
	@Override
	public NumericalResultSet evaluate(Sample fgSample, Sample bgSample,
			double fgPriorCorrection, double bgPriorCorrection) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/**
	 * Training throws Error, and the package-private trainMixtureParameters below does the same.
	 * Neither path ever assigns fgWeightForFg or fgWeightForBg.
	 */
	@Override
	public void train(Sample fgSample, Sample bgSample) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n");
	}
	
	void trainMixtureParameters(Sample fgSample, Sample bgSample) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Extends the two-model parameter set. Each of its three constructors passes super(...) the
	 * result of unresolvedInstanceClass(), which throws, so no instance can be built to hand to
	 * the model's first constructor.
	 */
	public static class LinearCombDiscriminativeModelParameterSet
			extends TwoModelDiscriminativeModel.TwoModelDiscriminativeModelParameterSet {

		public LinearCombDiscriminativeModelParameterSet(
				Class<? extends LinearCombDiscriminativeModel> instanceClass) {
			super(unresolvedInstanceClass());
		}

		public LinearCombDiscriminativeModelParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(unresolvedInstanceClass());
		}

		/**
		 * Covariant clone that returns the nested type. It declares CloneNotSupportedException but
		 * throws Error, which a catch for that checked exception will not intercept.
		 */
		public LinearCombDiscriminativeModelParameterSet clone() throws CloneNotSupportedException {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * The full constructor takes two models, a Prior, an APrioriClassProbability and two
		 * weights. None of them is read before the throw in its super(...) argument.
		 */
		public LinearCombDiscriminativeModelParameterSet(
				Class<? extends TwoModelDiscriminativeModel> instanceClass,
				DiscriminativeVOBN fgModel, DiscriminativeVOBN bgModel, Prior prior,
				APrioriClassProbability classPrior, double fgWeight, double bgWeight)
				throws Exception {
			super(unresolvedInstanceClass());
		}

		// Fails before the superclass constructor can run.
		private static Class unresolvedInstanceClass() {
			// The raw Class return type lets the call serve as the superclass constructor's
			// argument. The single throw statement means no Class is ever returned.
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}

		/**
		 * Throws Error instead of the declared ParameterException. The two descriptive getters
		 * below also throw, so the set cannot report its name or comment.
		 */
		@Override
		public void loadParameters() throws ParameterException {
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

}
