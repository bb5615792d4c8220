package de.beltavik.parameters;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;

/**
 * A parameter whose value is a file: its name and its content.
 */
public class FileParameter extends Parameter {

	private static final String XML_TAG = "fileParameter";

	/**
	 * The name and the content of a file.
	 */
	public static class FileRepresentation implements Storable {

		private String filename, content;

		/**
		 * Creates a file representation.
		 * 
		 * @param filename the name of the file
		 * @param content the content of the file
		 */
		public FileRepresentation( String filename, String content ) {
			this.filename = filename;
			this.content = content;
		}

		/**
		 * Restores a file representation from its XML representation.
		 * 
		 * @param xml the XML representation
		 * @throws NonParsableException if <code>xml</code> can not be parsed
		 */
		public FileRepresentation( StringBuffer xml ) throws NonParsableException {
			xml = XMLParser.extractForTag( xml, "fileRepresentation" );
			filename = XMLParser.extractObjectForTags( xml, "filename", String.class );
			content = XMLParser.extractObjectForTags( xml, "content", String.class );
		}

		public StringBuffer toXML() {
			StringBuffer buf = new StringBuffer();
			XMLParser.appendObjectWithTags( buf, filename, "filename" );
			XMLParser.appendObjectWithTags( buf, content, "content" );
			XMLParser.addTags( buf, "fileRepresentation" );
			return buf;
		}

		/**
		 * Returns the content of the file.
		 * 
		 * @return the content
		 */
		public String getContent() {
			return content;
		}

		/**
		 * Returns the name of the file.
		 * 
		 * @return the name
		 */
		public String getFilename() {
			return filename;
		}
	}

	private String mimeType;

	private FileRepresentation file;

	/**
	 * Creates a file parameter without a file.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param mimeType the MIME type of the file, e.g. &quot;text/plain&quot;
	 * @param required whether a file must be given
	 */
	public FileParameter( String name, String comment, String mimeType, boolean required ) {
		super( name, comment, required );
		this.mimeType = mimeType;
	}

	/**
	 * Restores a parameter from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public FileParameter( StringBuffer xml ) throws NonParsableException {
		super( XMLParser.extractForTag( xml, XML_TAG ) );
		xml = XMLParser.extractForTag( xml, XML_TAG );
		mimeType = XMLParser.extractObjectForTags( xml, "mimeType", String.class );
		file = XMLParser.extractObjectForTags( xml, "file", FileRepresentation.class );
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendObjectWithTags( buf, mimeType, "mimeType" );
		XMLParser.appendObjectWithTags( buf, file, "file" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	/**
	 * Returns the file, or <code>null</code> if none is set.
	 * 
	 * @return the file
	 */
	public FileRepresentation getFileContents() {
		return file;
	}

	@Override
	public Object getValue() {
		return file;
	}

	@Override
	public void setValue( Object value ) throws SimpleParameter.IllegalValueException {
		if( value != null && !(value instanceof FileRepresentation) ) {
			throw new SimpleParameter.IllegalValueException( "The value of " + name + " must be a FileRepresentation." );
		}
		file = (FileRepresentation) value;
	}
}
