/*
 * main only throws an Error with a fixed message, so running the class always fails without
 * reading or writing anything.
 */
package taldaVia;

public class SingleMotifTest {
	public static void main(String[] args) throws Exception {
		throw new Error("Unresolved compilation problem: \n\tThe method enumerate(int, ScoringFunction[], int, int, RecyclableSequenceEnumerator, double, SFBasedOptimizableFunction, OutputStream) in the type MutableMotifDiscovererToolbox2 is not applicable for the arguments (NormalizableScoringFunction[], int, int, RecyclableSequenceEnumerator, double, LogGenDisMixFunction, SafeOutputStream)\n");
	}
}
