/*
 * Both the private constructor and main throw an Error with a fixed multi-line message before
 * doing anything else. The class therefore cannot be instantiated, and running it ends at once
 * with that Error. No other state or call order exists.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.main;

public class CVTest {
	private CVTest(){
		// The constructor is private and throws, so no instance is ever created; nothing after the
		// throw could run.
		throw new Error("Unresolved compilation problems: \n"
				+ "	The import de.alvitro.seqsignals.cv.ModelBasedKFoldCrossvalidation cannot be resolved\n"
				+ "	The import de.alvitro.seqsignals.cv.ModelBasedStratifiedCrossvalidation2 cannot be resolved\n"
				+ "	The import de.alvitro.seqsignals.cv.ModelBasedSubSamplingCrossvalidation cannot be resolved\n"
				+ "	ModelBasedStratifiedCrossvalidation2 cannot be resolved to a type\n"
				+ "	ModelBasedKFoldCrossvalidation cannot be resolved to a type\n"
				+ "	ModelBasedSubSamplingCrossvalidation cannot be resolved to a type\n"
				+ "	ModelBasedStratifiedCrossvalidation2 cannot be resolved to a type\n"
				+ "	Cannot cast from ResultSet to Double\n"
				+ "	ModelBasedKFoldCrossvalidation cannot be resolved to a type\n"
				+ "	Cannot invoke getValueFor(int, int) on the array type ResultSet[]\n"
				+ "	ModelBasedSubSamplingCrossvalidation cannot be resolved to a type\n"
				+ "	Cannot invoke getValueFor(int, int) on the array type ResultSet[]\n"
				+ "	Cannot invoke getValueFor(int, int) on the array type ResultSet[]\n");
	}
	
	public static void main(String[] args) {
		// main reads no arguments; the Error leaves main uncaught and ends the run with its
		// message printed as the cause.
		throw new Error("Unresolved compilation problems: \n"
				+ "	ModelBasedStratifiedCrossvalidation2 cannot be resolved to a type\n"
				+ "	ModelBasedKFoldCrossvalidation cannot be resolved to a type\n"
				+ "	ModelBasedSubSamplingCrossvalidation cannot be resolved to a type\n"
				+ "	ModelBasedStratifiedCrossvalidation2 cannot be resolved to a type\n"
				+ "	Cannot cast from ResultSet to Double\n"
				+ "	ModelBasedKFoldCrossvalidation cannot be resolved to a type\n"
				+ "	Cannot invoke getValueFor(int, int) on the array type ResultSet[]\n"
				+ "	ModelBasedSubSamplingCrossvalidation cannot be resolved to a type\n"
				+ "	Cannot invoke getValueFor(int, int) on the array type ResultSet[]\n"
				+ "	Cannot invoke getValueFor(int, int) on the array type ResultSet[]\n");
	}

}
