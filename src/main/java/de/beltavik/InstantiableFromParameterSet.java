package de.beltavik;

/**
 * Marks a class that is built from a parameter set: each such class has a public constructor that takes
 * its own parameter-set class.
 */
public interface InstantiableFromParameterSet {
}
