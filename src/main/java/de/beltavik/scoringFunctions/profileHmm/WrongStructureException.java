/*
 * Thrown when the node graph of a profile HMM is built or used in a way its structure does not
 * allow, e.g. a duplicate edge or a node without parameter offset.
 */
package de.beltavik.scoringFunctions.profileHmm;

public class WrongStructureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrongStructureException() {
		super( "wrong structure of the HMM graph" );
	}
}
