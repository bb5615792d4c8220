package de.beltavik.data;

import java.io.File;

import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.io.StringExtractor;

/**
 * A sample of DNA sequences read from a file: a FASTA file, or one sequence per line.
 */
public class DNASample extends Sample_2 {

	/**
	 * Reads the DNA sequences of <code>filename</code>.
	 * 
	 * @param filename the name of the file
	 * @throws Exception if the file can not be read, holds no sequence or a symbol other than A, C, G, T
	 */
	public DNASample( String filename ) throws Exception {
		super( new AlphabetContainer( new DNAAlphabet() ), new StringExtractor( new File( filename ), 100 ) );
	}
}
