/*
 * Declares an empty public class with no fields or methods.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.utils;

public class dummy{
}
