/*
 * Declares an empty public class with no fields or methods.
 */
package de.alvitro.seqsignals.models.library.discriminative;

public class dummy {

}
