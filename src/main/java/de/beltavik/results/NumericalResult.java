package de.beltavik.results;

/**
 * A result with a numerical value.
 */
public class NumericalResult extends Result {

	/**
	 * Creates a numerical result.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param value the value
	 */
	public NumericalResult( String name, String comment, double value ) {
		super( name, comment, value );
	}

	@Override
	public Double getResult() {
		return (Double) super.getResult();
	}
}
