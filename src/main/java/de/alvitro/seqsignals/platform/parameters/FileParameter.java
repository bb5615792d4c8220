/*
 * Holds a file as a pair of file name and text content, together with a MIME type. An optional
 * StorableValidator checks the content before a file is accepted. In XML the file is written only
 * when set, behind an "isSet" flag that the reader checks before reading the name and content.
 */
package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.validation.StorableValidator;

/**
 * A parameter whose value is the name and content of a file.
 */
public class FileParameter extends Parameter {

	/**
	 * The name and the content of a file.
	 */
	public static class FileRepresentation {

		/**
		 * Both fields are set only in the constructor, so a FileRepresentation does not change
		 * once built.
		 */
		private String filename, content;

		public FileRepresentation(String filename, String content) {
			this.filename = filename;
			this.content = content;
		}

		public String getFilename() {
			return filename;
		}

		public String getContent() {
			return content;
		}
	}

	private String mimeType;

	/**
	 * May be null, in which case any FileRepresentation is accepted by setValue.
	 */
	private StorableValidator validator;

	private FileRepresentation value;

	public FileParameter(String name, String comment, String mimeType, boolean required) {
		super(name, comment, required);
		this.mimeType = mimeType;
	}

	/**
	 * @param validator
	 *            checks the content of the file when it is set
	 */
	public FileParameter(String name, String comment, String mimeType, boolean required, StorableValidator validator) {
		this(name, comment, mimeType, required);
		this.validator = validator;
	}

	public FileParameter(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	public FileRepresentation getFileContents() {
		return value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) throws SimpleParameter.IllegalValueException {
		// A null value also fails this check because instanceof is false for null, so setValue can
		// never clear a file once it is set.
		if (!(value instanceof FileRepresentation)) {
			throw new SimpleParameter.IllegalValueException("The value of " + name + " must be a file.");
		}
		FileRepresentation f = (FileRepresentation) value;
		// Only the content is validated, not the file name. On rejection the validator's own
		// message is thrown and the previous file is kept.
		if (validator != null && !validator.isValid(f.getContent())) {
			throw new SimpleParameter.IllegalValueException(validator.getErrorMessage());
		}
		this.value = f;
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendStringWithTags(buf, mimeType, "mimeType");
		// The flag tells the reader whether a file name and content follow. An unset parameter
		// writes neither.
		XMLParser.appendBooleanWithTags(buf, value != null, "isSet");
		if (value != null) {
			XMLParser.appendStringWithTags(buf, value.getFilename(), "filename");
			XMLParser.appendStringWithTags(buf, value.getContent(), "content");
		}
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		mimeType = XMLParser.extractStringForTag(buf, "mimeType");
		// When the flag is false the value is left untouched, so a parameter restored through the
		// XML constructor stays unset.
		if (XMLParser.extractBooleanForTag(buf, "isSet")) {
			value = new FileRepresentation(XMLParser.extractStringForTag(buf, "filename"), XMLParser.extractStringForTag(buf, "content"));
		}
	}
}
