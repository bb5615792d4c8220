package de.beltavik.parameters;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;

/**
 * A growable list of copies of a template parameter set. Each entry is a {@link ParameterSetContainer}
 * whose value is one copy; initially there is one.
 */
public class ExpandableParameterSet extends ParameterSet {

	private static final String XML_TAG = "expandableParameterSet";

	private ParameterSet template;

	private String nameTemplate, commentTemplate;

	/**
	 * Creates a set holding one copy of <code>template</code>.
	 * 
	 * @param template the template
	 * @param nameTemplate the name of the entries, followed by their number
	 * @param commentTemplate the comment on the entries
	 */
	public ExpandableParameterSet( ParameterSet template, String nameTemplate, String commentTemplate ) {
		super();
		this.template = template;
		this.nameTemplate = nameTemplate;
		this.commentTemplate = commentTemplate;
	}

	/**
	 * Restores a set from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public ExpandableParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	protected void loadParameters() throws Exception {
		initParameterList();
		addParameterToSet();
	}

	/**
	 * Appends a new copy of the template.
	 * 
	 * @throws CloneNotSupportedException if the template can not be cloned
	 */
	public void addParameterToSet() throws CloneNotSupportedException {
		if( parameters == null ) {
			initParameterList();
		}
		parameters.add( new ParameterSetContainer( nameTemplate + " no. " + (parameters.size() + 1), commentTemplate, template.clone() ) );
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendObjectWithTags( buf, template, "template" );
		XMLParser.appendObjectWithTags( buf, nameTemplate, "nameTemplate" );
		XMLParser.appendObjectWithTags( buf, commentTemplate, "commentTemplate" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		super.fromXML( xml );
		template = XMLParser.extractObjectForTags( xml, "template", ParameterSet.class );
		nameTemplate = XMLParser.extractObjectForTags( xml, "nameTemplate", String.class );
		commentTemplate = XMLParser.extractObjectForTags( xml, "commentTemplate", String.class );
	}

	@Override
	public ExpandableParameterSet clone() throws CloneNotSupportedException {
		ExpandableParameterSet c = (ExpandableParameterSet) super.clone();
		c.template = template.clone();
		return c;
	}
}
