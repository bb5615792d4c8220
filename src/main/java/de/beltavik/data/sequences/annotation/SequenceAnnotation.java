package de.beltavik.data.sequences.annotation;

import de.beltavik.results.Result;
import de.beltavik.results.ResultSet;

/**
 * A named annotation of a sequence; its results hold further information.
 */
public class SequenceAnnotation extends ResultSet {

	private String type, identifier;

	/**
	 * Creates an annotation.
	 * 
	 * @param type the type of the annotation, e.g. &quot;motif&quot;
	 * @param identifier the identifier by which the annotation is found
	 * @param results further information
	 */
	public SequenceAnnotation( String type, String identifier, Result... results ) {
		super( results );
		this.type = type;
		this.identifier = identifier;
	}

	/**
	 * Returns the type of this annotation.
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns the identifier of this annotation.
	 * 
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String toString() {
		return type + " " + identifier + "\n" + super.toString();
	}
}
