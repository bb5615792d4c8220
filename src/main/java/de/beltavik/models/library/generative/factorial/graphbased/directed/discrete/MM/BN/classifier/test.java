/*
 * Entry point that does no work: main unconditionally throws an Error carrying a fixed message, so
 * running this class always ends abnormally.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.classifier;

public class test {

    public static void main( String[] args ){
    	// The throw is the only statement, so no path returns normally from main.
    	throw new Error("Unresolved compilation problems: \n\tThe constructor DiscreteAlphabet(String[], boolean) is undefined\n\tThe constructor MeasureParameters(boolean, double, double) is undefined\n\tSENSITIVITY_KEY cannot be resolved or is not a field\n\tFALSE_POSITIVE_RATE_KEY cannot be resolved or is not a field\n\tThe constructor DiscreteAlphabet(String[], boolean) is undefined\n\tPARTITION_BY_NUMBER_OF_SYMBOLS cannot be resolved or is not a field\n\tPARTITION_BY_NUMBER_OF_SYMBOLS cannot be resolved or is not a field\n\tStratifiedCrossvalidation cannot be resolved to a type\n\tStratifiedCrossvalidation cannot be resolved to a type\n\tPARTITION_BY_NUMBER_OF_SYMBOLS cannot be resolved or is not a field\n");
    }
}
