/*
 * Declares a structure trainer for the dynamic-programming structure search, together with its
 * parameter set as a nested class. Every constructor and every overridden method in both classes
 * throws java.lang.Error with a fixed message before doing anything else. As a result, no instance
 * of either class can be obtained and no method returns normally. The nested parameter set sends
 * each of its constructors through one static helper, passed as the superclass argument, so the
 * Error is raised before the ParameterSet constructor runs.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model.netstructlearning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.DiscriminativeVOBNImpl;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.sequences.Sample;

/**
 * Structure trainer for the dynamic programming approach. Every member of this class fails with an {@link Error}
 * reporting unresolved compilation problems.
 */
public class DPStructureTrainer implements StructureTrainer {
	
	private ParameterSet parameters;

	/**
	 * The Error is thrown on every call, and Error is not a subclass of Exception, so code that
	 * creates trainers inside a catch (Exception) block will not intercept it.
	 */
	public DPStructureTrainer() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
				+ "\tThe type DPStructureTrainer must implement the inherited abstract method StructureTrainer.findStructure(Sample, Sample, Node[], Prior, DiscriminativeVOBNImpl, int)\n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}
	
	/**
	 * The Error comes before the argument is read, so a null parameter set gives the same Error
	 * rather than a NullPointerException.
	 */
	public DPStructureTrainer(DPStructureParameterSet parameters) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
				+ "\tThe type DPStructureTrainer must implement the inherited abstract method StructureTrainer.findStructure(Sample, Sample, Node[], Prior, DiscriminativeVOBNImpl, int)\n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/**
	 * The buffer content is never examined, so the declared NonParsableException does not occur
	 * and any input leads to the same Error.
	 */
	public DPStructureTrainer(StringBuffer buffer) throws NonParsableException {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
				+ "\tThe type DPStructureTrainer must implement the inherited abstract method StructureTrainer.findStructure(Sample, Sample, Node[], Prior, DiscriminativeVOBNImpl, int)\n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}
	
	/**
	 * Callers that guard only against CloneNotSupportedException still receive the unchecked Error
	 * here.
	 */
	@Override
	public ParameterSet getCurrentParameterSet() throws CloneNotSupportedException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The passed parameters are not stored or read before the Error is thrown.
	 */
	@Override
	public void fromParameterSet(ParameterSet parameters) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * No copy is produced, because the Error is thrown before anything is returned.
	 */
	@Override
	public StructureTrainer clone() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * No XML is written; the Error propagates out to the caller.
	 */
	@Override
	public StringBuffer toXML() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * As with the buffer constructor, the input is not parsed, so NonParsableException is never
	 * thrown from here.
	 */
	@Override
	public void fromXML(StringBuffer buffer) throws NonParsableException {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * None of the samples, the initial structure, the prior, the network or the grandparent guess
	 * is inspected. The throws Exception clause does not cover this Error, so handlers written for
	 * that clause will not catch it.
	 */
	@Override
	public Node[] findStructure(Sample trainingData, Sample confidenceSet, Node[] initialStructure, Prior prior,
			DiscriminativeVOBNImpl dbn, int guessedMaxGrandparents) throws Exception {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tSample cannot be resolved to a type\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
				+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
	}

	/**
	 * Every constructor delegates to failBeforeConstruction, so the ParameterSet superclass state
	 * is never set up for this type.
	 */
	public static class DPStructureParameterSet extends ParameterSet {

		/**
		 * The instantiation class argument is ignored, because the superclass call evaluates the
		 * throwing helper first.
		 */
		public DPStructureParameterSet(Class<? extends DPStructureTrainer> instantiationClass) {
			super(failBeforeConstruction());
		}
		
		/**
		 * The string buffer is not parsed, so the declared NonParsableException never arises and
		 * only the Error escapes.
		 */
		public DPStructureParameterSet(StringBuffer s) throws NonParsableException {
			super(failBeforeConstruction());
		}

		/**
		 * Although the constructor declares throws Exception, what it actually raises is an Error,
		 * which an Exception handler does not catch.
		 */
		public DPStructureParameterSet() throws Exception {
			super(failBeforeConstruction());
		}

		/**
		 * Throws the compilation error before the superclass constructor is run.
		 */
		private static Class<? extends DPStructureTrainer> failBeforeConstruction() {
			// Java allows only static calls in a superclass constructor argument, which is why
			// this helper is static. Its declared return type only lets the call fit that argument
			// position, since the method never returns.
			throw new Error("Unresolved compilation problems: \n"
					+ "\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n"
					+ "\tThe type DPStructureTrainer must implement the inherited abstract method StructureTrainer.findStructure(Sample, Sample, Node[], Prior, DiscriminativeVOBNImpl, int)\n"
					+ "\tSample cannot be resolved to a type\n"
					+ "\tSample cannot be resolved to a type\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n"
					+ "\tThe method getAlphabetContainer() from the type DiscriminativeVOBN refers to the missing type AlphabetContainer\n");
		}
       
		/**
		 * A clone is never returned; the Error is thrown instead of CloneNotSupportedException.
		 */
		@Override
		public DPStructureParameterSet clone() throws CloneNotSupportedException {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Nothing is loaded here, so the superclass has no parameters to expose.
		 */
		@Override
		protected void loadParameters() {
			throw new Error("Unresolved compilation problem: \n");
		}
		
		/**
		 * Rather than reporting true or false, this check throws, so validation code that calls it
		 * stops with the Error.
		 */
		@Override
		public boolean hasDefaultOrIsSet() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Throws in place of returning a flag, so callers cannot tell whether the set is atomic.
		 */
		@Override
		public boolean isAtomic() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * No name string is produced; code that lists parameter sets by name stops here with the
		 * Error.
		 */
		@Override
		public String getInstanceName() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Like getInstanceName, this throws instead of returning a description.
		 */
		@Override
		public String getInstanceComment() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}
}
