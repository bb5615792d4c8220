/*
 * The sample type of the old data API (de.alvitro.seqsignals.sequences.Sample) that the
 * de.alvitro.seqsignals.models.vom classes import under the name unnamed.*. Their compiled code uses
 * no member of it; only the exception nested in it is named.
 */
package unnamed;

public class Sample {

	/**
	 * Thrown when a sample can not be viewed in the requested form.
	 */
	public static class UnsupportedViewTypeException extends Exception {

		private static final long serialVersionUID = 1L;
	}
}
