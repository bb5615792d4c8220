package de.beltavik.motifDiscovery;

import java.util.Arrays;

import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;
import de.beltavik.utils.DoubleList;

/**
 * Nucleotide-level assessment of motif predictions: splits values of the nucleotides into those inside the
 * annotated motif occurrences and those of the flanking nucleotides, each sorted ascending, for ROC and PR curves.
 */
public class MotifDiscoveryAssessment {

	/**
	 * Whether each position of <code>seq</code> is covered by a {@link MotifAnnotation} with the given identifier
	 * (any, if <code>null</code>).
	 */
	private static boolean[] getCovered( Sequence seq, String motifName ) {
		boolean[] c = new boolean[seq.getLength()];
		SequenceAnnotation[] anno = seq.getAnnotation();
		for( int i = 0; anno != null && i < anno.length; i++ ) {
			if( anno[i] instanceof MotifAnnotation && ( motifName == null || motifName.equals( anno[i].getIdentifier() ) ) ) {
				MotifAnnotation m = (MotifAnnotation) anno[i];
				for( int j = Math.max( 0, m.getPosition() ); j < m.getEnd() && j < c.length; j++ ) {
					c[j] = true;
				}
			}
		}
		return c;
	}

	/**
	 * Splits <code>factor*(values[n][i]+offset)</code> into the values of the nucleotides inside the occurrences of
	 * motif <code>motifName</code> annotated in <code>truth</code> (result[0]) and the others (result[1]), both
	 * sorted ascending.
	 */
	public static double[][] getSortedValuesForMotifAndFlanking( Sample_2 truth, double[][] values, double offset, double factor, String motifName ) {
		DoubleList fg = new DoubleList(), bg = new DoubleList();
		for( int n = 0; n < truth.getNumberOfElements(); n++ ) {
			boolean[] c = getCovered( truth.getElementAt( n ), motifName );
			for( int i = 0; i < c.length && i < values[n].length; i++ ) {
				double v = factor * ( values[n][i] + offset );
				if( c[i] ) {
					fg.add( v );
				} else {
					bg.add( v );
				}
			}
		}
		double[][] res = new double[][]{ fg.toArray(), bg.toArray() };
		Arrays.sort( res[0] );
		Arrays.sort( res[1] );
		return res;
	}

	/**
	 * Nucleotide-level comparison of predicted with true occurrences: each nucleotide gets the value 1 if it is
	 * covered by a predicted occurrence of <code>predName</code> in <code>pred</code>, otherwise 0; the values are
	 * split by the true occurrences of <code>truthName</code> as in
	 * {@link #getSortedValuesForMotifAndFlanking(Sample_2, double[][], double, double, String)}.
	 */
	public static double[][] getSortedScoresForMotifAndFlanking( Sample_2 truth, Sample_2 pred, String truthName, String predName ) {
		double[][] values = new double[pred.getNumberOfElements()][];
		for( int n = 0; n < values.length; n++ ) {
			boolean[] c = getCovered( pred.getElementAt( n ), predName );
			values[n] = new double[c.length];
			for( int i = 0; i < c.length; i++ ) {
				values[n][i] = c[i] ? 1 : 0;
			}
		}
		return getSortedValuesForMotifAndFlanking( truth, values, 0, 1, truthName );
	}
}
