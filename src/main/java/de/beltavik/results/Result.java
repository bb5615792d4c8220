package de.beltavik.results;

/**
 * A named result with a comment and a value.
 */
public abstract class Result {

	private String name, comment;

	private Object result;

	/**
	 * Creates a result.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param result the value
	 */
	protected Result( String name, String comment, Object result ) {
		this.name = name;
		this.comment = comment;
		this.result = result;
	}

	/**
	 * Returns the name of this result.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the comment of this result.
	 * 
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Returns the value of this result.
	 * 
	 * @return the value
	 */
	public Object getResult() {
		return result;
	}

	@Override
	public String toString() {
		return name + ":\t" + result;
	}
}
