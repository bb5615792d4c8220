/*
 * A parameter set that describes a task and computes the task itself. It belongs to a user (the
 * id is kept with the parameters).
 */
package de.beltavik.platform.tasks;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.results.ResultSet;

public abstract class TaskParameterSet extends ParameterSet {

	private int userId;

	public TaskParameterSet( int userId ) {
		super();
		this.userId = userId;
	}

	public TaskParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Creates the empty list for <code>n</code> parameters.
	 */
	protected void initParameterList( int n ) {
		initParameterList();
		parameters.ensureCapacity( n );
	}

	public int getUid() {
		return userId;
	}

	public abstract ResultSet compute() throws Exception;

	public abstract String getInstanceName();

	public abstract String getInstanceComment();

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.addTags( buf, "superParameters" );
		XMLParser.appendObjectWithTags( buf, userId, "userId" );
		XMLParser.addTags( buf, "taskParameterSet" );
		return buf;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, "taskParameterSet" );
		super.fromXML( XMLParser.extractForTag( buf, "superParameters" ) );
		userId = XMLParser.extractObjectForTags( buf, "userId", int.class );
	}
}
