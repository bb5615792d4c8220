package de.alvitro.seqsignals.platform.parameters;

import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A parameter set of a variable number of parameter sets of the same kind. Every element is held
 * in a {@link ParameterSetContainer}; new elements are clones of a template.
 */
public class ExpandableParameterSet extends ParameterSet {

	private static final String XMLTAG = "expandableParameterSet";

	private ParameterSet template;

	private String nameTemplate;

	private String commentTemplate;

	/**
	 * @param instanceClass the class of the instances the elements are used for
	 * @param template the template of every element
	 * @param nameTemplate the name of the elements, completed by their index
	 * @param commentTemplate the comment of the elements
	 */
	public ExpandableParameterSet(Class<?> instanceClass, ParameterSet template, String nameTemplate, String commentTemplate) {
		super(instanceClass);
		this.template = template;
		this.nameTemplate = nameTemplate;
		this.commentTemplate = commentTemplate;
	}

	public ExpandableParameterSet(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * Starts with one element, a clone of the template.
	 */
	@Override
	protected void loadParameters() throws Exception {
		replaceContentWith(new ParameterSet[] { template.clone() });
	}

	/**
	 * Replaces all elements by the given parameter sets, one element per set.
	 * @param content the new elements
	 */
	public void replaceContentWith(ParameterSet[] content) {
		parameters = new ArrayList<Parameter>(content.length);
		for (int i = 0; i < content.length; i++) {
			parameters.add(new ParameterSetContainer(nameTemplate + " no. " + (i + 1), commentTemplate, content[i]));
		}
	}

	@Override
	public String getInstanceName() {
		return nameTemplate;
	}

	@Override
	public String getInstanceComment() {
		return commentTemplate;
	}

	@Override
	public ExpandableParameterSet clone() throws CloneNotSupportedException {
		ExpandableParameterSet clone = (ExpandableParameterSet) super.clone();
		clone.template = template == null ? null : template.clone();
		return clone;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendStorableWithTags(buf, template, "template");
		XMLParser.appendStringWithTags(buf, nameTemplate, "nameTemplate");
		XMLParser.appendStringWithTags(buf, commentTemplate, "commentTemplate");
		XMLParser.addTags(buf, XMLTAG);
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, XMLTAG);
		if (buf == null) {
			throw new NonParsableException("No " + XMLTAG + " found.");
		}
		super.fromXML(buf);
		template = (ParameterSet) XMLParser.extractStorableForTag(buf, "template");
		nameTemplate = XMLParser.extractStringForTag(buf, "nameTemplate");
		commentTemplate = XMLParser.extractStringForTag(buf, "commentTemplate");
	}
}
