/*
 * The sequence type of the old data API (de.alvitro.seqsignals.sequences.Sequence) that the
 * de.alvitro.seqsignals.models.vom classes import under the name unnamed.*; they use it only as a
 * parameter type.
 */
package unnamed;

public class Sequence {
}
