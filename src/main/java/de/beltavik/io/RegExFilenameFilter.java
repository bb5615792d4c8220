package de.beltavik.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files and/or directories whose names match a regular expression.
 */
public class RegExFilenameFilter implements FilenameFilter {

	private String description;

	private boolean acceptDirectories, acceptFiles;

	private Pattern pattern;

	/**
	 * Creates a filter.
	 * 
	 * @param description a description of the accepted names
	 * @param acceptDirectories whether directories may be accepted
	 * @param acceptFiles whether files may be accepted
	 * @param regex the regular expression the whole name must match
	 */
	public RegExFilenameFilter( String description, boolean acceptDirectories, boolean acceptFiles, String regex ) {
		this.description = description;
		this.acceptDirectories = acceptDirectories;
		this.acceptFiles = acceptFiles;
		this.pattern = Pattern.compile( regex );
	}

	public boolean accept( File dir, String name ) {
		boolean isDir = new File( dir, name ).isDirectory();
		return (isDir ? acceptDirectories : acceptFiles) && pattern.matcher( name ).matches();
	}

	@Override
	public String toString() {
		return description;
	}
}
