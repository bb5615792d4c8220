package de.alvitro.seqsignals.platform.results;

/**
 * A named, commented result value.
 */
public abstract class Result {

	protected String name;

	protected String comment;

	protected Result(String name, String comment) {
		this.name = name;
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * @return the value of this result
	 */
	public abstract Object getResult();

	@Override
	public String toString() {
		return name + ": " + getResult();
	}
}
