/*
 * One-dimensional objective that BrentsLineSearch evaluates at step lengths from zero upward to
 * bracket and minimize.
 */
package de.beltavik.models.discriminativeVOBN.model.maxmargin;

public interface Function {

	/**
	 * Any exception thrown here propagates out of findMinimum.
	 */
	public double getFunctionValueFor(double step) throws Exception;
	
}
