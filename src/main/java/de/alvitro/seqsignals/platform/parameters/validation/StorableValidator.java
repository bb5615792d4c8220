package de.alvitro.seqsignals.platform.parameters.validation;

import de.alvitro.seqsignals.io.XMLParser;

/**
 * Checks that an uploaded XML text of the form
 * <code>&lt;object&gt;&lt;className&gt;X&lt;/className&gt;...&lt;/object&gt;</code> holds an
 * instance of a given class that is trained, or not, as requested.
 */
public class StorableValidator {

	private Class<?> storableClass;

	private boolean mustBeTrained;

	private String errorMessage;

	public StorableValidator(Class<?> storableClass, boolean mustBeTrained) {
		this.storableClass = storableClass;
		this.mustBeTrained = mustBeTrained;
	}

	/**
	 * @return whether <code>xml</code> holds a suitable object
	 */
	public boolean isValid(String xml) {
		try {
			StringBuffer content = XMLParser.extractForTag(new StringBuffer(xml), "object");
			if (content == null) {
				errorMessage = "The file holds no object.";
				return false;
			}
			String className = XMLParser.extractStringForTag(content, "className");
			Class<?> c = Class.forName(className);
			if (!storableClass.isAssignableFrom(c)) {
				errorMessage = className + " is no " + storableClass.getName() + ".";
				return false;
			}
			Object o = c.getConstructor(StringBuffer.class).newInstance(content);
			if (mustBeTrained && !(Boolean) c.getMethod("isTrained").invoke(o)) {
				errorMessage = "The object is not trained.";
				return false;
			}
			errorMessage = null;
			return true;
		} catch (Exception e) {
			errorMessage = "The object cannot be read: " + e;
			return false;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
