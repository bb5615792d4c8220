package projects.dispom;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.AbstractMap;
import java.util.ArrayList;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;

/**
 * Position frequency matrices (PFMs, <code>[position][symbol]</code>): counting them from aligned sites, reverse
 * complements, consensus strings, and reading them from TRANSFAC/EMBL-like files.
 */
public class PFMComparator {

	/**
	 * The counts of the symbols at each position of the aligned sites, or <code>null</code> if there are none.
	 */
	public static double[][] getPFM( Sample_2 sites ) {
		if( sites == null || sites.getNumberOfElements() == 0 ) {
			return null;
		}
		int l = sites.getElementAt( 0 ).getLength();
		int a = (int) sites.getAlphabetContainer().getAlphabetLengthAt( 0 );
		double[][] pfm = new double[l][a];
		for( Sequence s : sites ) {
			for( int i = 0; i < l && i < s.getLength(); i++ ) {
				pfm[i][s.discreteVal( i )]++;
			}
		}
		return pfm;
	}

	/**
	 * The PFM of the reverse complementary strand.
	 */
	public static double[][] getReverseComplement( DNAAlphabet alphabet, double[][] pfm ) {
		if( pfm == null ) {
			return null;
		}
		double[][] rc = new double[pfm.length][];
		for( int i = 0; i < pfm.length; i++ ) {
			double[] row = pfm[pfm.length - 1 - i];
			rc[i] = new double[row.length];
			for( int s = 0; s < row.length; s++ ) {
				rc[i][alphabet.getComplementaryCode( s )] = row[s];
			}
		}
		return rc;
	}

	/**
	 * The most frequent symbol of each position.
	 */
	public static String getConsensus( AlphabetContainer con, double[][] pfm ) {
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < pfm.length; i++ ) {
			int arg = 0;
			for( int j = 1; j < pfm[i].length; j++ ) {
				if( pfm[i][arg] < pfm[i][j] ) {
					arg = j;
				}
			}
			sb.append( con.getSymbol( i, arg ) );
		}
		return sb.toString();
	}

	/**
	 * Reads at most <code>max</code> PFMs of DNA motifs from a file in TRANSFAC/EMBL-like format: a matrix starts
	 * with a line <code>ID name</code> (or <code>NA name</code>), its rows are lines
	 * <code>nn countA countC countG countT [consensus]</code> after a header line <code>P0 ...</code> (or
	 * <code>PO ...</code>), and it ends with <code>//</code>.
	 */
	public static ArrayList<AbstractMap.SimpleEntry<String, double[][]>> readPFMsFromEMBL( String file, int max ) throws Exception {
		ArrayList<AbstractMap.SimpleEntry<String, double[][]>> res = new ArrayList<AbstractMap.SimpleEntry<String, double[][]>>();
		BufferedReader r = new BufferedReader( new FileReader( file ) );
		try {
			String line, name = null;
			ArrayList<double[]> rows = null;
			while( ( line = r.readLine() ) != null && res.size() < max ) {
				String t = line.trim();
				String[] f = t.split( "\\s+" );
				if( t.startsWith( "ID" ) || ( t.startsWith( "NA" ) && name == null ) ) {
					name = f.length > 1 ? t.substring( 2 ).trim() : "";
				} else if( t.startsWith( "P0" ) || t.startsWith( "PO" ) ) {
					rows = new ArrayList<double[]>();
				} else if( t.startsWith( "//" ) ) {
					if( rows != null && rows.size() > 0 ) {
						res.add( new AbstractMap.SimpleEntry<String, double[][]>( name, rows.toArray( new double[0][] ) ) );
					}
					rows = null;
					name = null;
				} else if( rows != null && f.length >= 5 && f[0].matches( "\\d+" ) ) {
					double[] row = new double[4];
					for( int i = 0; i < 4; i++ ) {
						row[i] = Double.parseDouble( f[i + 1] );
					}
					rows.add( row );
				} else if( rows != null && rows.size() > 0 ) {
					// the matrix ended without //
					res.add( new AbstractMap.SimpleEntry<String, double[][]>( name, rows.toArray( new double[0][] ) ) );
					rows = null;
				}
			}
		} finally {
			r.close();
		}
		return res;
	}
}
