package de.beltavik.nucleosomes;

import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.MixtureClassifier;
import de.beltavik.classifier.scoringFunctionBased.msp.MSPClassifier;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.bioJava.BioJavaAdapter;
import de.beltavik.data.bioJava.SimpleSequenceIterator;
import de.beltavik.io.FileManager;
import de.beltavik.io.XMLParser;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.Normalisation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import org.biojavax.bio.seq.RichSequence;
import org.biojavax.bio.seq.RichSequenceIterator;

/**
 * A nucleosome predictor that combines region-specific mixture classifiers, weighted by an MSP classifier
 * for the regions, optionally smoothed by a forward-backward algorithm (FoBa).
 */
public class MixNucleosomePredictorWFoBa extends NucleosomePredictor {

	/**
	 * The file with the mixture classifier used for the first region of the MSP classifier.
	 */
	protected String mixcodfile;

	/**
	 * The file with the mixture classifier used for the second region of the MSP classifier.
	 */
	protected String mixncfile;

	/**
	 * The file with the mixture classifier used for the third region of the MSP classifier.
	 */
	protected String mixtwfile;

	/**
	 * The file for the transition matrix of the FoBa.
	 */
	private String transfile;

	/**
	 * The file with the MSP classifier that discriminates between the three regions.
	 */
	protected String codncfile;

	/**
	 * A flag that indicates, whether FoBa is used or not.
	 */
	protected boolean foba;

	/**
	 * A flag that indicates, whether the discrimination or the combination modus is applied to combine the scores.
	 */
	protected boolean doc;



	/**
	 * Creates a new nucleosome predictor based on mixture classifiers.
	 *
	 * @param chromIdx the index of the chromosome to consider
	 * @param codncfile the file with the MSP classifier
	 * @param mixcodfile the file with the mixture classifier for the first region
	 * @param mixncfile the file with the mixture classifier for the second region
	 * @param mixtwfile the file with the mixture classifier for the third region
	 * @param transfile the file for the transition matrix of the FoBa.
	 * @param genomefile the file containing the genome
	 * @param foba a flag that indicates, whether FoBa is used or not
	 * @param doc a flag that indicates, whether the discrimination or the combination modus is applied to combine the scores
	 * @throws Exception declared for subclasses
	 */
	public MixNucleosomePredictorWFoBa( int chromIdx, String codncfile, String mixcodfile, String mixncfile, String mixtwfile, String transfile, String genomefile, boolean foba, boolean doc ) throws Exception {
		super( genomefile, chromIdx );
		this.codncfile = codncfile;
		this.mixcodfile = mixcodfile;
		this.mixncfile = mixncfile;
		this.mixtwfile = mixtwfile;
		this.transfile = transfile;
		this.foba = foba;
		this.doc = doc;
	}


	protected AbstractScoreBasedClassifier[] readClassifiers() throws Exception {
		StringBuffer codnc = FileManager.readFile( new File( codncfile ) );
		StringBuffer mixForCod = FileManager.readFile( new File( mixcodfile ) );
		StringBuffer mixForNc = FileManager.readFile( new File( mixncfile ) );
		StringBuffer mixForTw = FileManager.readFile( new File( mixtwfile ) );

		AbstractScoreBasedClassifier codncsf = new MSPClassifier ( codnc );
		AbstractScoreBasedClassifier mixForCodSf = new MixtureClassifier(mixForCod);
		AbstractScoreBasedClassifier mixForNcSf = new MixtureClassifier(mixForNc);
		AbstractScoreBasedClassifier mixForTwSf = new MixtureClassifier(mixForTw);
		return new AbstractScoreBasedClassifier[]{codncsf,mixForCodSf,mixForNcSf,mixForTwSf};
	}


	@Override
	protected double[] getScores() throws Exception {
		StringBuffer trans = FileManager.readFile( new File( transfile ) );

		AbstractScoreBasedClassifier[] cls = readClassifiers();
		AbstractScoreBasedClassifier codncsf = cls[0];
		AbstractScoreBasedClassifier mixForCodSf = cls[1];
		AbstractScoreBasedClassifier mixForNcSf = cls[2];
		AbstractScoreBasedClassifier mixForTwSf = cls[3];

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

		double[][] p = null;
		if( foba ) {
			double[][] t = XMLParser.extractObjectForTags( trans, "trans", double[][].class );
			// expands the three regions into a chain of ncod states, a chain of nnc states and a single third state
			int ncod = 10, nnc = 10;
			double[][] t2 = new double[ncod+nnc+1][ncod+nnc+1];
			byte[] reg = new byte[ncod+nnc+1];
			for( int i = 0; i < t2.length; i++ ) {
				if( i < ncod ) {
					reg[i] = 0;
					t2[i][i] = t[0][0];
					if( i < ncod-1 ) {
						t2[i][i+1] = t[0][2];
					} else {
						t2[i][ncod+nnc] = t[0][2];
					}
				} else if( i < ncod+nnc ) {
					reg[i] = 1;
					t2[i][i] = t[1][1];
					if( i < ncod+nnc-1 ) {
						t2[i][i+1] = t[1][2];
					} else {
						t2[i][ncod+nnc] = t[1][2];
					}
				} else {
					reg[i] = 2;
					t2[i][0] = t[2][0];
					t2[i][i] = t[2][2];
					t2[i][ncod] = t[2][1];
				}
			}
			double[][] lt = new double[t2.length][t2.length];
			for( int i = 0; i < t2.length; i++ )
				for( int j = 0; j < t2[i].length; j++ )
					lt[i][j] = Math.log( t2[i][j] );

			double[][] fw = new double[s.getElementLength()-codncsf.getLength()][lt.length];
			double[][] bw = new double[s.getElementLength()-codncsf.getLength()][lt.length];
			Arrays.fill( fw[0], Double.NEGATIVE_INFINITY );
			fw[0][ncod] = codncsf.getScore( seq.getSubSequence( 0, codncsf.getLength() ), 1 );
			Arrays.fill( bw[bw.length-1], 0 );

			double[] e = new double[3];
			double[] temp = new double[ncod+nnc+1];
			for( int i = 1; i < seq.getLength()-codncsf.getLength() ; i++ ) {
				Sequence sub = seq.getSubSequence( i, codncsf.getLength() );
				e[0] = codncsf.getScore( sub, 0 );
				e[1] = codncsf.getScore( sub, 1 );
				e[2] = codncsf.getScore( sub, 2 );
				double norm = Normalisation.getLogSum( e );
				e[0] -= norm;
				e[1] -= norm;
				e[2] -= norm;
				for( int j = 0; j < fw[i].length; j++ ) {
					for( int k = 0; k < fw[i-1].length; k++ ) {
						temp[k] = fw[i-1][k] + lt[k][j];
					}
					fw[i][j] = Normalisation.getLogSum( temp ) + e[reg[j]];
				}
			}
			for( int i = seq.getLength()-codncsf.getLength()-2; i >= 0; i-- ) {
				Sequence sub = seq.getSubSequence( i+1, codncsf.getLength() );
				e[0] = codncsf.getScore( sub, 0 );
				e[1] = codncsf.getScore( sub, 1 );
				e[2] = codncsf.getScore( sub, 2 );
				double norm = Normalisation.getLogSum( e );
				e[0] -= norm;
				e[1] -= norm;
				e[2] -= norm;
				for( int j = 0; j < fw[i].length; j++ ) {
					for( int k = 0; k < bw[i+1].length; k++ ) {
						temp[k] = bw[i+1][k] + e[reg[k]] + lt[j][k];
					}
					bw[i][j] = Normalisation.getLogSum( temp );
				}
			}

			double[][] prob = new double[fw.length][fw[0].length];
			for( int i = 0; i < prob.length; i++ ) {
				for( int j = 0; j < prob[i].length; j++ ) {
					prob[i][j] = fw[i][j]+bw[i][j];
				}
			}

			p = new double[prob.length][3];

			for( int i = 0; i < p.length; i++ ) {
				p[i][0] = Normalisation.getLogSum( 0, ncod, prob[i] );
				p[i][1] = Normalisation.getLogSum( ncod, ncod+nnc, prob[i] );
				p[i][2] = prob[i][prob[i].length-1];
				Normalisation.logSumNormalisation( p[i] );
			}


		}


		DoubleList list = new DoubleList();
		list.add( 0, 0, codncsf.getLength()/2 );

		Iterable<Sequence> it = null;
		int i = 0;
		for( int j = 0; j < seq.getLength()-codncsf.getLength(); j++ ) {
			Sequence sub = seq.getSubSequence( j, mixForCodSf.getLength() );
			double codw = 0, ncw = 0, tww = 0;
			if( foba ) {
				codw = p[j][0];
				ncw = p[j][1];
				tww = p[j][2];
			} else {
				codw = codncsf.getScore( sub, 0 );
				ncw = codncsf.getScore( sub, 1 );
				tww = codncsf.getScore( sub, 2 );
			}
			double norm = Normalisation.getLogSum( codw, ncw, tww );
			codw -= norm;
			ncw -= norm;
			tww -= norm;
			if( doc ) {
				if( ncw > codw && ncw > tww ) {
					codw = Double.NEGATIVE_INFINITY;
					tww = Double.NEGATIVE_INFINITY;
					ncw = 0;
				} else if( tww > ncw && tww > codw ) {
					codw = Double.NEGATIVE_INFINITY;
					ncw = Double.NEGATIVE_INFINITY;
					tww = 0;
				} else {
					tww = Double.NEGATIVE_INFINITY;
					codw = 0;
					ncw = Double.NEGATIVE_INFINITY;
				}
			}

			double scodnu = mixForCodSf.getScore( sub, 0 );
			double scodno = mixForCodSf.getScore( sub, 1 );
			norm = Normalisation.getLogSum( scodnu, scodno );
			scodnu -= norm;
			scodno -= norm;
			double sncnu = mixForNcSf.getScore( sub, 0 );
			double sncno = mixForNcSf.getScore( sub, 1 );
			norm = Normalisation.getLogSum( sncnu, sncno );
			sncnu -= norm;
			sncno -= norm;

			double stwnu = mixForTwSf.getScore( sub, 0 );
			double stwno = mixForTwSf.getScore( sub, 1 );
			norm = Normalisation.getLogSum( stwnu, stwno );
			stwnu -= norm;
			stwno -= norm;

			double temp1 = Normalisation.getLogSum( codw+scodnu, ncw+sncnu, tww+stwnu );
			double temp2 = Normalisation.getLogSum( codw+scodno, ncw+sncno, tww+stwno );

			double temp3 = 1/(1+Math.exp( temp2 - temp1 ));
			i++;
			if( i%10000 == 0 ) {
				System.out.println( i + ": " + temp3 );
			}
			list.add( temp3 );

		}
		list.add( 0 , list.length(), list.length()+codncsf.getLength()/2 );


		return list.toArray();
	}

}
