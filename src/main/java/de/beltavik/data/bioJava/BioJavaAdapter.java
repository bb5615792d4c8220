package de.beltavik.data.bioJava;

import java.util.ArrayList;
import java.util.Iterator;

import org.biojava.bio.BioException;
import org.biojava.bio.seq.Feature;
import org.biojava.bio.seq.FeatureFilter;
import org.biojava.bio.seq.SequenceIterator;
import org.biojava.bio.seq.StrandedFeature;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.EmptySampleException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.sequences.WrongSequenceTypeException;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength.Strand;

/**
 * Converts BioJava sequences into a {@link Sample_2}.
 */
public class BioJavaAdapter {

	/**
	 * Returns the sample of the DNA sequences of <code>it</code>, annotated with their features that
	 * <code>filter</code> accepts (type, source, 0-based position, length and strand).
	 * 
	 * @param it the BioJava sequences
	 * @param filter the features to keep as annotations, <code>null</code> for none
	 * @return the sample, annotated with the names of the sequences
	 * @throws BioException if a sequence can not be read
	 * @throws WrongAlphabetException if a sequence holds a symbol other than A, C, G, T
	 * @throws WrongSequenceTypeException never for DNA
	 * @throws EmptySampleException if there is no sequence
	 */
	public static Sample_2 sequenceIteratorToSample( SequenceIterator it, FeatureFilter filter ) throws BioException,
			WrongAlphabetException, WrongSequenceTypeException, EmptySampleException {
		AlphabetContainer con = new AlphabetContainer( new DNAAlphabet() );
		ArrayList<Sequence> list = new ArrayList<Sequence>();
		StringBuffer names = new StringBuffer();
		while( it.hasNext() ) {
			org.biojava.bio.seq.Sequence bs = it.nextSequence();
			Sequence seq = Sequence.create( con, bs.seqString() );
			if( filter != null ) {
				ArrayList<SequenceAnnotation> ann = new ArrayList<SequenceAnnotation>();
				Iterator<?> f = bs.filter( filter, true ).features();
				while( f.hasNext() ) {
					Feature feat = (Feature) f.next();
					Strand strand = Strand.UNKNOWN;
					if( feat instanceof StrandedFeature ) {
						StrandedFeature.Strand s = ((StrandedFeature) feat).getStrand();
						strand = s == StrandedFeature.POSITIVE ? Strand.FORWARD : s == StrandedFeature.NEGATIVE ? Strand.REVERSE : Strand.UNKNOWN;
					}
					int min = feat.getLocation().getMin();
					ann.add( new StrandedLocatedSequenceAnnotationWithLength( feat.getType(), feat.getSource(), min - 1,
						feat.getLocation().getMax() - min + 1, strand ) );
				}
				if( ann.size() > 0 ) {
					seq = seq.annotate( false, ann.toArray( new SequenceAnnotation[ann.size()] ) );
				}
			}
			list.add( seq );
			names.append( names.length() > 0 ? ", " : "" ).append( bs.getName() );
		}
		return new Sample_2( names.toString(), list.toArray( new Sequence[list.size()] ) );
	}
}
