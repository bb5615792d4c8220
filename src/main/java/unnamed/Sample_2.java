/*
 * The sample type of the old data API (de.alvitro.seqsignals.sequences.Sample) under the second name
 * the de.alvitro.seqsignals.models.vom classes import; they use it only as a parameter type.
 */
package unnamed;

public class Sample_2 {
}
