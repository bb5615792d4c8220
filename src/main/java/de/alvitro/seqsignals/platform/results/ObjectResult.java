package de.alvitro.seqsignals.platform.results;

import de.alvitro.seqsignals.Storable;

/**
 * A result holding a storable object, e.g. a trained classifier; it is stored by its XML.
 */
public class ObjectResult extends Result {

	private Storable object;

	public ObjectResult(String name, String comment, Storable object) {
		super(name, comment);
		this.object = object;
	}

	@Override
	public Storable getResult() {
		return object;
	}

	@Override
	public String toString() {
		return name + ": " + object.getClass().getName() + "\n" + object.toXML();
	}
}
