/*
 * main does nothing but throw an Error with a fixed message, so every run fails at once.
 */
package taldaVia;

public class MultiGaussTest {
	public static void main(String[] args) throws Exception {
		throw new Error("Unresolved compilation problem: \n\tThe constructor MultiDimGaussianLikePositionFunction(double[], double[], double, double, int[], short, double, int, int, int) is undefined\n");
	}
}
