/*
 * Runs DirichletRealization.main with System.out captured and parses its six output lines: three
 * draws, a "Sum = " line and two "Mean = " lines. Each draw must lie in [0, 1], and the draws must
 * sum to 1 both as printed and as reparsed.
 */
package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DirichletRealizationTest {

	@Test
	public void drawSumsToOneAndGammaMeanIsShapeTimesScale() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// With autoflush on, each println reaches the buffer before the buffer is read.
		System.setOut(new PrintStream(out, true));
		try {
			DirichletRealization.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// \R splits on any line-break sequence, so the count holds whatever separator the platform
		// prints.
		String[] lines = out.toString().trim().split("\\R");
		assertEquals(6, lines.length);
		double sum = 0;
		for (int i = 0; i < 3; i++) {
			double v = Double.parseDouble(lines[i]);
			// An expected value of 0.5 with tolerance 0.5 accepts any value from 0 to 1.
			assertEquals(0.5, v, 0.5);
			sum += v;
		}
		// The printed sum must equal 1 up to double rounding.
		assertEquals(1.0, Double.parseDouble(lines[3].substring("Sum = ".length())), 1e-12);
		assertEquals(sum, 1.0, 1e-12);
		// 1/sqrt(gamma(30000, 1e-4)) is about 1/sqrt(3), the gamma mean is 3
		assertEquals(1 / Math.sqrt(3), Double.parseDouble(lines[4].substring("Mean = ".length())), 0.01);
		assertEquals(3.0, Double.parseDouble(lines[5].substring("Mean = ".length())), 0.01);
	}
}
