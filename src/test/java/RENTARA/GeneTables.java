package RENTARA;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

/**
 * Writes small gene tables in the format of RENTARA.DataLoader (header; gene, chromosome, location, one column per
 * profile) for tests: two chromosomes of 60 genes and three profiles with a planted loss (genes
 * 15-29 of chromosome 1, log-ratio -2) and gain (genes 40-51 of chromosome 2, log-ratio 2).
 */
public class GeneTables {

	public static final int GENES = 60, PROFILES = 3;

	/** planted copy number state of a gene: -1 loss, 0 normal, 1 gain */
	public static int state( int chr, int gene ) {
		if( chr == 0 && gene >= 15 && gene < 30 ) {
			return -1;
		}
		if( chr == 1 && gene >= 40 && gene < 52 ) {
			return 1;
		}
		return 0;
	}

	/**
	 * Writes the expression table (noisy log-ratios) or the copy number table (the planted values).
	 * 
	 * @param file the file
	 * @param copyNumbers whether the planted copy numbers are written
	 * @param na if true, the value of profile 1 of the first gene is <code>NA</code>
	 */
	public static File write( File file, boolean copyNumbers, boolean na ) throws IOException {
		Random r = new Random( 7 );
		StringBuilder sb = new StringBuilder( "gene\tchr\tloc" );
		for( int p = 0; p < PROFILES; p++ ) {
			sb.append( "\tP" ).append( p );
		}
		for( int c = 0; c < 2; c++ ) {
			int loc = 1000;
			for( int g = 0; g < GENES; g++ ) {
				loc += 20000 + r.nextInt( 100000 );
				sb.append( "\nG" ).append( c ).append( "_" ).append( g ).append( "\tchr" ).append( c + 1 ).append( "\t" ).append( loc );
				for( int p = 0; p < PROFILES; p++ ) {
					int s = state( c, g );
					double v = copyNumbers ? 2 * s : 2 * s + r.nextGaussian() * ( s == 0 ? 0.4 : 0.3 );
					sb.append( "\t" ).append( na && c == 0 && g == 0 && p == 1 ? "NA" : String.format( java.util.Locale.ROOT, "%.4f", v ) );
				}
			}
		}
		FileWriter w = new FileWriter( file );
		w.write( sb.append( "\n" ).toString() );
		w.close();
		return file;
	}
}
