package de.beltavik.nucleosomes;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.bioJava.BioJavaAdapter;
import de.beltavik.data.bioJava.SimpleSequenceIterator;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.Normalisation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

/**
 * Predicts nucleosomes with one classifier that discriminates nucleosome-bound (class 0) from
 * free windows (class 1) directly. The score of a position is the posterior probability of
 * class 0 for the window centred on it; the first and last half windows get 0, as in
 * {@link MixNucleosomePredictorWFoBa}.
 */
public abstract class JointNucleosomePredictor extends NucleosomePredictor {

	/**
	 * The file with the classifier.
	 */
	protected String clfile;

	public JointNucleosomePredictor( String genomefile, int chromIdx, String clfile ) throws Exception {
		super( genomefile, chromIdx );
		this.clfile = clfile;
	}

	/**
	 * Reads the classifier from {@link #clfile}.
	 */
	protected abstract AbstractScoreBasedClassifier readClassifier() throws NonParsableException, IOException;

	@Override
	protected double[] getScores() throws Exception {
		AbstractScoreBasedClassifier cl = readClassifier();
		BufferedReader br = new BufferedReader( new FileReader( genomefile ) );
		Sample_2 s;
		try {
			RichSequenceIterator rsi = RichSequence.IOTools.readGenbankDNA( br, null );
			for( int chromIdx = this.chromIdx; chromIdx > 0; chromIdx-- ) {
				rsi.nextRichSequence();
			}
			s = BioJavaAdapter.sequenceIteratorToSample( new SimpleSequenceIterator( rsi.nextSequence() ), null );
		} finally {
			br.close();
		}
		Sequence seq = s.getElementAt( 0 );
		int w = cl.getLength();

		DoubleList list = new DoubleList();
		list.add( 0, 0, w / 2 );
		for( int j = 0; j < seq.getLength() - w; j++ ) {
			Sequence sub = seq.getSubSequence( j, w );
			double nu = cl.getScore( sub, 0 );
			double no = cl.getScore( sub, 1 );
			list.add( Math.exp( nu - Normalisation.getLogSum( nu, no ) ) );
		}
		list.add( 0, list.length(), list.length() + w / 2 );
		return list.toArray();
	}
}
