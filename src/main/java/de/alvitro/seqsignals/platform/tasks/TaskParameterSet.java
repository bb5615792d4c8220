package de.alvitro.seqsignals.platform.tasks;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

/**
 * The parameter set of a {@link Task}: its instance class is the task, and it knows the user for
 * whom the task runs, so that the sources may offer that user's stored objects.
 */
public abstract class TaskParameterSet extends ParameterSet {

	/**
	 * The id of the user.
	 */
	protected int uid;

	/**
	 * @param instanceClass the task class
	 * @param uid the id of the user
	 */
	public TaskParameterSet(Class<? extends Task> instanceClass, int uid) {
		super(instanceClass);
		this.uid = uid;
	}

	public TaskParameterSet(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	public int getUid() {
		return uid;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendIntWithTags(buf, uid, "uid");
		XMLParser.addTags(buf, "taskParameterSet");
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "taskParameterSet");
		if (buf == null) {
			throw new NonParsableException("No task parameter set found.");
		}
		super.fromXML(buf);
		uid = XMLParser.extractIntForTag(buf, "uid");
	}
}
