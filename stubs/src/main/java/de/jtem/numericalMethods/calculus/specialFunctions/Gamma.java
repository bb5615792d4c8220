/*
 * Stand-in for the log-gamma function of the jtem numericalMethods library, which no
 * package registry serves. It hands on to ssj's log-gamma.
 */
package de.jtem.numericalMethods.calculus.specialFunctions;

import umontreal.iro.lecuyer.util.Num;

public class Gamma {

	public static double logOfGamma(double x) {
		return Num.lnGamma(x);
	}
}
