package de.alvitro.seqsignals.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Supplies the non-empty lines of a file or a string, one after the other.
 */
public class StringExtractor {

	private ArrayList<String> lines;

	private int next;

	/**
	 * @param file
	 *            the file to read
	 * @param initialCapacity
	 *            the expected number of lines
	 */
	public StringExtractor(File file, int initialCapacity) throws IOException {
		this(new BufferedReader(new FileReader(file)), initialCapacity);
	}

	/**
	 * @param content
	 *            the text to split into lines
	 * @param initialCapacity
	 *            the expected number of lines
	 */
	public StringExtractor(String content, int initialCapacity) {
		try {
			read(new BufferedReader(new StringReader(content)), initialCapacity);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private StringExtractor(BufferedReader reader, int initialCapacity) throws IOException {
		read(reader, initialCapacity);
	}

	private void read(BufferedReader reader, int initialCapacity) throws IOException {
		lines = new ArrayList<String>(initialCapacity);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					lines.add(line);
				}
			}
		} finally {
			reader.close();
		}
	}

	public boolean hasMoreElements() {
		return next < lines.size();
	}

	public String nextElement() {
		return lines.get(next++);
	}
}
