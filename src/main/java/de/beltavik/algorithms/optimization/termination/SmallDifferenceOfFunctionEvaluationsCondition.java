package de.beltavik.algorithms.optimization.termination;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;

/**
 * Stops an optimisation as soon as two consecutive function values differ by less than a given
 * threshold.
 */
public class SmallDifferenceOfFunctionEvaluationsCondition extends AbstractTerminationCondition {

	private static final String TAG = "SmallDifferenceOfFunctionEvaluationsCondition";

	private double eps;

	/**
	 * Creates a new condition.
	 * 
	 * @param eps the threshold on the absolute difference of consecutive function values
	 */
	public SmallDifferenceOfFunctionEvaluationsCondition( double eps ) {
		this.eps = eps;
	}

	/**
	 * Creates a condition from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public SmallDifferenceOfFunctionEvaluationsCondition( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public boolean doNextIteration( int iteration, double f_last, double f_current ) {
		if( iteration == 0 ) {
			return true;
		}
		double d = Math.abs( f_last - f_current );
		return !Double.isNaN( d ) && d >= eps;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, TAG );
		eps = XMLParser.extractObjectForTags( buf, "eps", double.class );
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, eps, "eps" );
		XMLParser.addTags( buf, TAG );
		return buf;
	}

	@Override
	public String toString() {
		return "small difference of function evaluations (" + eps + ")";
	}
}
