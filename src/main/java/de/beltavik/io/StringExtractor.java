package de.beltavik.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the Strings of a text file: one String per non-empty line, or, if the first non-empty line starts
 * with '&gt;', one String per FASTA record (its lines joined).
 */
public class StringExtractor {

	private ArrayList<String> strings;

	private String annotation;

	/**
	 * Reads the Strings of <code>file</code>.
	 * 
	 * @param file the file
	 * @param initialCapacity the expected number of Strings
	 * @throws IOException if the file can not be read
	 */
	public StringExtractor( File file, int initialCapacity ) throws IOException {
		strings = new ArrayList<String>( initialCapacity );
		annotation = file.getName();
		BufferedReader r = new BufferedReader( new FileReader( file ) );
		try {
			String line;
			StringBuffer record = null;
			while( (line = r.readLine()) != null ) {
				line = line.trim();
				if( line.length() == 0 ) {
					continue;
				}
				if( line.startsWith( ">" ) ) {
					if( record != null ) {
						strings.add( record.toString() );
					}
					record = new StringBuffer();
				} else if( record != null ) {
					record.append( line );
				} else {
					strings.add( line );
				}
			}
			if( record != null ) {
				strings.add( record.toString() );
			}
		} finally {
			r.close();
		}
	}

	/**
	 * Returns the number of Strings.
	 * 
	 * @return the number of Strings
	 */
	public int getNumberOfElements() {
		return strings.size();
	}

	/**
	 * Returns the String at <code>index</code>.
	 * 
	 * @param index the index
	 * @return the String
	 */
	public String getElement( int index ) {
		return strings.get( index );
	}

	/**
	 * Returns an annotation of the Strings: the name of the file.
	 * 
	 * @return the annotation
	 */
	public String getAnnotation() {
		return annotation;
	}
}
