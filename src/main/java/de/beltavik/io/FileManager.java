package de.beltavik.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads, writes and copies files.
 */
public class FileManager {

	/**
	 * Returns the whole content of <code>file</code>, lines joined by '\n'.
	 * 
	 * @param file the file
	 * @return the content
	 * @throws IOException if the file can not be read
	 */
	public static StringBuffer readFile( File file ) throws IOException {
		StringBuffer content = new StringBuffer( (int) Math.min( Integer.MAX_VALUE - 8, file.length() + 16 ) );
		BufferedReader r = new BufferedReader( new FileReader( file ) );
		try {
			String line;
			boolean first = true;
			while( (line = r.readLine()) != null ) {
				if( !first ) {
					content.append( '\n' );
				}
				content.append( line );
				first = false;
			}
		} finally {
			r.close();
		}
		return content;
	}

	/**
	 * Writes <code>content</code> to <code>file</code>, replacing its content.
	 * 
	 * @param file the file
	 * @param content the content
	 * @throws IOException if the file can not be written
	 */
	public static void writeFile( File file, StringBuffer content ) throws IOException {
		FileWriter w = new FileWriter( file );
		try {
			w.write( content.toString() );
		} finally {
			w.close();
		}
	}

	/**
	 * Copies the file <code>from</code> to <code>to</code>.
	 * 
	 * @param from the path of the source
	 * @param to the path of the copy
	 * @throws IOException if the file can not be copied
	 */
	public static void copy( String from, String to ) throws IOException {
		InputStream in = new FileInputStream( from );
		try {
			OutputStream out = new FileOutputStream( to );
			try {
				byte[] b = new byte[65536];
				int n;
				while( (n = in.read( b )) > 0 ) {
					out.write( b, 0, n );
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
