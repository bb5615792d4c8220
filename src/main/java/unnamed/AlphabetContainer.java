/*
 * The alphabet type of the old data API (de.alvitro.seqsignals.sequences.AlphabetContainer) that the
 * de.alvitro.seqsignals.models.vom classes import under the name unnamed.*; they only hold and pass it.
 */
package unnamed;

public class AlphabetContainer {
}
