package de.beltavik.motifDiscovery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength.Strand;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.scoringFunctions.mix.StrandScoringFunction;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import de.beltavik.utils.DoubleList;

/**
 * Finds significant occurrences of the motifs of a trained {@link HiddenMultiMotifsMixture}. The score of a site is
 * the log likelihood ratio of the motif and the flanking model; a site is significant if its score reaches the
 * <code>1-sign</code> quantile of the scores of all sites of a background sample.
 */
public class SignificantMotifOccurrencesFinder {

	private HiddenMultiMotifsMixture mix;

	private double[] thresholds;

	private double offset, factor = 1;

	/**
	 * @param mix the trained mixture
	 * @param bg the background sample that fixes the thresholds
	 * @param sign the significance level, the share of the background sites that are significant
	 */
	public SignificantMotifOccurrencesFinder( HiddenMultiMotifsMixture mix, Sample_2 bg, double sign ) throws Exception {
		this.mix = mix;
		thresholds = new double[mix.getNumberOfMotifs()];
		for( int m = 0; m < thresholds.length; m++ ) {
			DoubleList all = new DoubleList();
			for( Sequence seq : bg ) {
				for( double v : getSiteScores( seq, m ) ) {
					all.add( v );
				}
			}
			double[] v = all.toArray();
			Arrays.sort( v );
			// with fewer background sites than 1/sign, the best background site fixes the threshold
			int idx = Math.min( (int) Math.ceil( ( 1 - sign ) * v.length ), v.length - 1 );
			thresholds[m] = v.length == 0 ? Double.POSITIVE_INFINITY : v[Math.max( 0, idx )];
		}
	}



	/**
	 * The scores of all sites of the motif in the sequence (index = start position).
	 */
	private double[] getSiteScores( Sequence seq, int motif ) {
		NormalizableScoringFunction m = mix.getMotif( motif );
		HMMScoringFunction flank = mix.getFlankingModel();
		int w = m.getLength(), len = seq.getLength();
		double[] f = new double[len + 1];
		for( int i = 0; i < len; i++ ) {
			f[i + 1] = f[i] + flank.getLogScoreForPosition( seq, 0, i );
		}
		double[] res = new double[Math.max( 0, len - w + 1 )];
		for( int p = 0; p < res.length; p++ ) {
			res[p] = m.getLogScore( seq, p ) - ( f[p + w] - f[p] );
		}
		return res;
	}

	/**
	 * The strand of a site: the strand with the larger share of the strand mixture.
	 */
	private Strand getStrand( Sequence seq, int motif, int p ) throws Exception {
		NormalizableScoringFunction m = mix.getMotif( motif );
		if( !( m instanceof StrandScoringFunction ) ) {
			return Strand.UNKNOWN;
		}
		StrandScoringFunction s = (StrandScoringFunction) m;
		NormalizableScoringFunction inner = s.getFunction( 0 );
		double pf = s.getForwardProbability();
		double fw = Math.log( pf ) + inner.getLogScore( seq, p );
		Sequence rc = seq.reverseComplement( 0, seq.getLength() );
		double rv = Math.log( 1 - pf ) + inner.getLogScore( rc, seq.getLength() - p - m.getLength() );
		return fw >= rv ? Strand.FORWARD : Strand.REVERSE;
	}

	/**
	 * For each nucleotide the largest score of the sites of motif <code>motif</code> covering it; if
	 * <code>onlySignificant</code>, only significant sites count (others: negative infinity). The offset for the
	 * assessment ({@link #getOffsetForAucPR()}) becomes minus the threshold of the motif.
	 */
	public double[][] getValuesForEachNucleotide( Sample_2 data, int motif, boolean onlySignificant ) {
		double[][] res = new double[data.getNumberOfElements()][];
		int w = mix.getMotifLength( motif );
		for( int n = 0; n < res.length; n++ ) {
			Sequence seq = data.getElementAt( n );
			double[] s = getSiteScores( seq, motif );
			res[n] = new double[seq.getLength()];
			Arrays.fill( res[n], Double.NEGATIVE_INFINITY );
			for( int p = 0; p < s.length; p++ ) {
				if( onlySignificant && s[p] < thresholds[motif] ) {
					continue;
				}
				for( int i = p; i < p + w; i++ ) {
					res[n][i] = Math.max( res[n][i], s[p] );
				}
			}
		}
		offset = Double.isInfinite( thresholds[motif] ) ? 0 : -thresholds[motif];
		factor = 1;
		return res;
	}

	/**
	 * The offset added to the values of {@link #getValuesForEachNucleotide(Sample_2, int, boolean)} for the
	 * assessment: minus the threshold, so that significant sites get non-negative values.
	 */
	public double getOffsetForAucPR() {
		return offset;
	}

	/**
	 * The factor of the shifted values for the assessment.
	 */
	public double getFactorForAucPR() {
		return factor;
	}

	/**
	 * The significant, non-overlapping sites of a sequence, best first, at most <code>max</code>: each as {position,
	 * score}.
	 */
	private ArrayList<double[]> getSites( Sequence seq, int motif, int max ) {
		double[] s = getSiteScores( seq, motif );
		int w = mix.getMotifLength( motif );
		ArrayList<double[]> cand = new ArrayList<double[]>();
		for( int p = 0; p < s.length; p++ ) {
			if( s[p] >= thresholds[motif] ) {
				cand.add( new double[]{ p, s[p] } );
			}
		}
		java.util.Collections.sort( cand, ( a, b ) -> Double.compare( b[1], a[1] ) );
		ArrayList<double[]> res = new ArrayList<double[]>();
		for( double[] c : cand ) {
			if( res.size() >= max ) {
				break;
			}
			boolean overlap = false;
			for( double[] r : res ) {
				overlap |= Math.abs( r[0] - c[0] ) < w;
			}
			if( !overlap ) {
				res.add( c );
			}
		}
		return res;
	}

	/**
	 * Annotates the significant occurrences of the motif (as <code>"motif"+motif</code>) in each sequence,
	 * replacing former annotations.
	 */
	public Sample_2 annotateMotif( Sample_2 data, int motif ) throws Exception {
		return annotateMotif( 0, data, motif, Integer.MAX_VALUE, false );
	}

	/**
	 * Annotates at most <code>max</code> significant occurrences of the motif per sequence, in the sequences from
	 * index <code>start</code> on.
	 * 
	 * @param add whether the annotations are added to the present ones (otherwise they replace them)
	 */
	public Sample_2 annotateMotif( int start, Sample_2 data, int motif, int max, boolean add ) throws Exception {
		Sequence[] seqs = data.getAllElements();
		int w = mix.getMotifLength( motif );
		for( int n = start; n < seqs.length; n++ ) {
			ArrayList<double[]> sites = getSites( seqs[n], motif, max );
			MotifAnnotation[] anno = new MotifAnnotation[sites.size()];
			for( int i = 0; i < anno.length; i++ ) {
				int p = (int) sites.get( i )[0];
				anno[i] = new MotifAnnotation( "motif" + motif, p, w, getStrand( seqs[n], motif, p ) );
			}
			seqs[n] = seqs[n].annotate( add, anno );
		}
		return new Sample_2( "annotated " + data.getAnnotation(), seqs );
	}

	/**
	 * The significant occurrences of each motif, oriented as the motif (reverse complement for the reverse strand);
	 * <code>null</code> for a motif without occurrences.
	 */
	public Sample_2[] getBindingSites( Sample_2 data ) throws Exception {
		Sample_2[] res = new Sample_2[mix.getNumberOfMotifs()];
		for( int m = 0; m < res.length; m++ ) {
			int w = mix.getMotifLength( m );
			LinkedList<Sequence> sites = new LinkedList<Sequence>();
			for( Sequence seq : data ) {
				for( double[] s : getSites( seq, m, Integer.MAX_VALUE ) ) {
					int p = (int) s[0];
					if( getStrand( seq, m, p ) == Strand.REVERSE ) {
						sites.add( seq.reverseComplement( p, p + w ) );
					} else {
						sites.add( seq.getSubSequence( p, w ) );
					}
				}
			}
			res[m] = sites.isEmpty() ? null : new Sample_2( "sites of motif " + m, sites.toArray( new Sequence[0] ) );
		}
		return res;
	}

	/**
	 * The number of sequences with at least one significant occurrence of the motif.
	 */
	public int getNumberOfBoundSequences( Sample_2 data, int motif ) {
		int n = 0;
		for( Sequence seq : data ) {
			if( !getSites( seq, motif, 1 ).isEmpty() ) {
				n++;
			}
		}
		return n;
	}
}
