/*
 * Extends MixVOManager with two constructors. One passes an XML StringBuffer straight to the
 * superclass. The other first converts its parameter set through getSetForMixVOManager. The nested
 * parameter-set class throws an Error from each of its constructors and methods, so the second
 * route ends in that Error before MixVOManager runs. Because every constructor of the nested class
 * throws, no instance of it can be built to pass in.
 */
package de.alvitro.seqsignals.models.vom;

import de.alvitro.seqsignals.NonParsableException;

/**
 * Variable order Markov model for homogeneous sequences, built on the MixVOManager.
 */
public class HomogeneousVOM extends MixVOManager
{


	/**
	 * Hands the buffer to the MixVOManager constructor unchanged and does no parsing of its own.
	 */
	public HomogeneousVOM(StringBuffer xmlDescription) throws NonParsableException
	{
		super(xmlDescription);
	}


	/**
	 * If parameters is null, a NullPointerException is thrown first. Otherwise the Error from
	 * getSetForMixVOManager stops construction before the superclass constructor is called.
	 */
	public HomogeneousVOM(HomogeneousVOMParameterSet parameters) throws Exception
	{
		super(parameters.getSetForMixVOManager());
	}

	public static class HomogeneousVOMParameterSet extends MixVOManager.MixVOMParameterSet
	{
		/**
		 * The class_ argument is never read.
		 */
		public HomogeneousVOMParameterSet(Class<? extends HomogeneousVOM> class_)
		{
			// fails before the superclass is initialised
			super((Class) unresolved("Unresolved compilation problems: \n\tThe hierarchy of the type HomogeneousVOMParameterSet is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n"));
		}


		/**
		 * The from buffer is never read, so its content has no effect.
		 */
		public HomogeneousVOMParameterSet(StringBuffer from) throws NonParsableException
		{
			// fails before the superclass is initialised
			super((Class) unresolved("Unresolved compilation problems: \n\tThe hierarchy of the type HomogeneousVOMParameterSet is inconsistent\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n"));
		}

		/**
		 * The generic return type lets a throw appear inside an expression. This matters because
		 * super(...) must be the first statement and cannot be preceded by a throw statement. The
		 * cast to Class at the call site fixes T, and no value is ever returned.
		 */
		private static <T> T unresolved(String message)
		{
			throw new Error(message);
		}


		/**
		 * Declared to return the nested set type that the HomogeneousVOM constructor passes
		 * upward, but it throws before returning.
		 */
		public HomogeneousVOMParameterSet getSetForMixVOManager() throws Exception
		{
			throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved or is not a field\n");
		}


		/**
		 * Overrides a protected hook of MixVOMParameterSet, so any path that invokes this hook on
		 * a HomogeneousVOMParameterSet fails with this Error.
		 */
		@Override
		protected void loadParameters() throws Exception
		{
			throw new Error("Unresolved compilation problems: \n\tparameters cannot be resolved or is not a field\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n\tparameters cannot be resolved\n");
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

		/**
		 * Narrows the return type of copy to this nested class, but throws before copying
		 * anything.
		 */
		public HomogeneousVOM.HomogeneousVOMParameterSet copy() throws CloneNotSupportedException
		{
			throw new Error("Unresolved compilation problem: \n");
		}
	}
}
