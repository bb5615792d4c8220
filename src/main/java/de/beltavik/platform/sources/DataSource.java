/*
 * Base class of the sources that load a Sample_2. The file formats are PLAIN (one sequence per
 * line over an alphabet given by an AlphabetContainerParameterSet; empty lines and lines starting
 * with '#' are skipped) and FASTA (DNA sequences, each after a '>' header line, possibly spread
 * over several lines).
 */
package de.beltavik.platform.sources;

import de.beltavik.DataType;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.AlphabetContainerParameterSet;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.parameters.CollectionParameter;

import java.util.ArrayList;

public abstract class DataSource<T extends Source.SourceParameterSet> extends Source<T, Sample_2> {

	public enum Format {
		PLAIN, FASTA;

		/**
		 * The format of the given name, ignoring case.
		 */
		public static Format getValueForName( String name ) {
			for( Format f : values() ) {
				if( f.name().equalsIgnoreCase( name ) ) {
					return f;
				}
			}
			throw new IllegalArgumentException( "unknown format: " + name );
		}

		/**
		 * The choice of the format: option 0 is PLAIN with the parameters of its alphabet, the
		 * others hold the names of the further formats.
		 */
		public static CollectionParameter getFormats() throws CollectionParameter.InconsistentCollectionException {
			Format[] all = values();
			String[] keys = new String[all.length];
			Object[] values = new Object[all.length];
			String[] comments = new String[all.length];
			for( int i = 0; i < all.length; i++ ) {
				keys[i] = all[i].name();
				values[i] = i == 0 ? new AlphabetContainerParameterSet() : all[i].name();
			}
			comments[0] = "one sequence per line over the given alphabet";
			comments[1] = "DNA sequences in FASTA format";
			return new CollectionParameter( DataType.OBJECT, keys, values, comments, "Format", "The format of the data file", true );
		}
	}

	public DataSource( T parameters ) {
		super( parameters );
	}

	/**
	 * Parses the content of a data file in the given format; <code>alphabet</code> is needed for
	 * PLAIN only. The file name becomes the annotation of the sample.
	 */
	protected static Sample_2 loadSample( Format format, String content, String filename, AlphabetContainerParameterSet alphabet ) throws Exception {
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		String[] lines = content.split( "\r?\n" );
		if( format == Format.PLAIN ) {
			AlphabetContainer con = new AlphabetContainer( alphabet );
			for( String line : lines ) {
				if( line.trim().length() > 0 && !line.startsWith( "#" ) ) {
					seqs.add( Sequence.create( con, line.trim() ) );
				}
			}
		} else {
			AlphabetContainer con = new AlphabetContainer( new DNAAlphabet() );
			StringBuffer current = null;
			for( String line : lines ) {
				if( line.startsWith( ">" ) ) {
					if( current != null && current.length() > 0 ) {
						seqs.add( Sequence.create( con, current.toString().toUpperCase() ) );
					}
					current = new StringBuffer();
				} else if( current != null ) {
					current.append( line.trim() );
				}
			}
			if( current != null && current.length() > 0 ) {
				seqs.add( Sequence.create( con, current.toString().toUpperCase() ) );
			}
		}
		return new Sample_2( filename, seqs.toArray( new Sequence[0] ) );
	}
}
