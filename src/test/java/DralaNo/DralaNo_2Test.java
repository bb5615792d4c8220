/*
 * Checks the mean, variance, standard deviation, covariance and correlation helpers of DralaNo_2
 * against fixed values on two six-element samples.
 */
package DralaNo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DralaNo_2Test {

	private static final double[] DATA1 = {-1.38650407, 0.49456364, 1.72885064, 0.54732060, -0.01709533, -1.82903307};
	private static final double[] DATA2 = {-0.92457667, 0.66413056, 0.15139845, -0.44124166, -0.06024506, 1.00731453};

	@Test
	public void statisticsOfTheDemoSamples() throws Exception {
		assertEquals(-0.07698293166666666, DralaNo_2.mean(DATA1), 1e-12);
		assertEquals(1.7531134191205697, DralaNo_2.var(DATA1), 1e-12);
		assertEquals(1.324051894421276, DralaNo_2.std(DATA1), 1e-12);
		assertEquals(-0.03604151573072007, DralaNo_2.cov(DATA1, DATA2), 1e-12);
		assertEquals(-0.03845272895168185, DralaNo_2.cor(DATA1, DATA2), 1e-12);
	}

	@Test(expected = Exception.class)
	public void covarianceOfUnequalLengthsFails() throws Exception {
		// Arrays of lengths 3 and 2 must make cov throw; any Exception subtype satisfies the test.
		DralaNo_2.cov(new double[] {1, 2, 3}, new double[] {1, 2});
	}
}
