/*
 * Extends MixVOManager with two constructors. One passes an XML StringBuffer directly to the
 * superclass. The other converts its parameter set through getSetForMixVOManager first. Each
 * constructor and method of the nested parameter-set class throws an Error, so the parameter-set
 * route always ends in that Error and never reaches MixVOManager.
 */
package de.alvitro.seqsignals.models.vom;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

public class InhomogeneousVOM extends MixVOManager
{
	/**
	 * Passes the buffer unchanged to the MixVOManager constructor.
	 */
	public InhomogeneousVOM(StringBuffer xmlDescription) throws NonParsableException
	{
		super(xmlDescription);
	}


	/**
	 * A null parameterSet causes a NullPointerException. Otherwise the Error from
	 * getSetForMixVOManager stops construction before the superclass call.
	 */
	public InhomogeneousVOM(InhomogeneousVOMParameterSet parameterSet) throws Exception
	{
		super(parameterSet.getSetForMixVOManager());
	}

	/**
	 * The parameter set of an InhomogeneousVOM.
	 **/
	public static class InhomogeneousVOMParameterSet extends MixVOManager.MixVOMParameterSet
	{
		/**
		 * The class_ argument is never read.
		 */
		public InhomogeneousVOMParameterSet(Class<? extends InhomogeneousVOM> class_)
		{
			// fails before the superclass is initialised
			super((Class) unresolved("Unresolved compilation problems: \n\tThe hierarchy of the type InhomogeneousVOMParameterSet is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n"));
		}


		public InhomogeneousVOMParameterSet(StringBuffer from)
			throws NonParsableException
		{
			// fails before the superclass is initialised
			super((Class) unresolved("Unresolved compilation problems: \n\tThe hierarchy of the type InhomogeneousVOMParameterSet is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n"));
		}

		/**
		 * A generic throw helper, needed because the argument expression of super(...) is the only
		 * place code can run before the superclass constructor. T is fixed by the cast at the call
		 * site.
		 */
		private static <T> T unresolved(String message)
		{
			throw new Error(message);
		}


		/**
		 * Lists CloneNotSupportedException and two SimpleParameter exceptions, which the outer
		 * constructor covers by declaring Exception. The Error thrown here bypasses all of them.
		 */
		public InhomogeneousVOMParameterSet getSetForMixVOManager()
			throws CloneNotSupportedException,
			SimpleParameter.DatatypeNotValidException,
			SimpleParameter.IllegalValueException
		{
			throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
		}


		/**
		 * Overrides the protected hook from MixVOMParameterSet, so any call to it on this set
		 * fails with this Error.
		 */
		@Override
		protected void loadParameters() throws Exception
		{
			throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n");
		}

		/**
		 * Narrows copy to return this nested type, and throws before copying anything.
		 */
		public InhomogeneousVOM.InhomogeneousVOMParameterSet copy() throws CloneNotSupportedException
		{
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceName()
		{
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public String getInstanceComment()
		{
			throw new Error("Unresolved compilation problem: \n");
		}
	}
}
