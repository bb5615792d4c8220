/*
 * Holds a test entry point and a model builder, each of which always throws an Error carrying a
 * fixed message. It also has a helper that writes a string to a file. The only working code is
 * that helper, which replaces the file content with the string.
 */
package de.beltavik.models.hmm.dummy.shmm;

import de.beltavik.models.hmm.AbstractHMM;

import java.io.FileWriter;
import java.io.IOException;

public class SHMM_Test {
	
	public static void main(String[] args) throws Exception {
		// Always ends with this Error, so running this class does nothing else.
		throw new Error("Unresolved compilation problem: \n\tType mismatch: cannot convert from int[][] to int[]\n");
	}

	/**
	 * The distance based SHMM can not be built from this source; always throws an Error.
	 * @param distance distance parameter
	 * @return never returns
	 * @throws Exception
	 */
	protected static AbstractHMM DistanceBasedSHMM(double distance) throws Exception{
		// No model is ever returned. Every call ends with this Error.
		throw new Error("Unresolved compilation problems: \n\tTransitionElement_NoRandomInitialization cannot be resolved to a type\n\tOLD_DistanceBasedScaledTransitionElement cannot be resolved to a type\n\tThe constructor BasicHigherOrderTransition(TransitionElement[], boolean[]) is undefined\n\tThe constructor HigherOrderHMM(HMMTrainingParameterSet, BasicHigherOrderTransition, String[], DifferentiableEmission[]) is undefined\n");
	}

    /**
     * This method writes a String to the chosen file
     * @param file
     * @param data
     * @throws IOException
     */
    private static void writeStringToFile(String file, String data) throws IOException{
    	FileWriter writer = null;
        try {
                // Opening the file replaces any earlier content.
                writer = new FileWriter(file);
        } catch (IOException e) {
                System.out.println("File: " + file + " not created!");
                throw e;
        }
        try {
                writer.write(data);
        } finally {
                writer.close();
        }
    }
}
