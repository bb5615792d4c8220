/*
 * Classifies a sequence as the class whose score from getScore is highest, and stores the number
 * of classes in the XML after the fields of the base class. The nested result writes its name,
 * comment and rows of doubles under its own tag.
 */
package de.beltavik.classifier;

import java.util.List;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.results.Result;

/**
 * A classifier that decides by one score per class (a log class posterior up to a constant).
 */
public abstract class AbstractScoreBasedClassifier extends AbstractClassifier {

	/**
	 * A table of <code>double[]</code> rows, e.g. the points of a ROC or PR curve.
	 */
	public static class DoubleTableResult extends Result {

		private List<double[]> table;

		public DoubleTableResult( String name, String comment, List<double[]> table ) {
			super( name, comment, table );
			this.table = table;
		}

		public StringBuffer toXML() {
			StringBuffer xml = new StringBuffer();
			XMLParser.appendObjectWithTags( xml, getName(), "name" );
			XMLParser.appendObjectWithTags( xml, getComment(), "comment" );
			// The list is written as a two-dimensional array of its rows.
			XMLParser.appendObjectWithTags( xml, table.toArray( new double[0][] ), "table" );
			XMLParser.addTags( xml, "DoubleTableResult" );
			return xml;
		}
	}

	private int numberOfClasses;

	public AbstractScoreBasedClassifier( AlphabetContainer alphabets, int length, int numberOfClasses ) {
		super( alphabets, length );
		this.numberOfClasses = numberOfClasses;
	}

	public AbstractScoreBasedClassifier( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * The score of <code>seq</code> for class <code>classIndex</code>.
	 */
	public abstract double getScore( Sequence seq, int classIndex ) throws Exception;

	public byte classify( Sequence seq ) throws Exception {
		// Only a strictly greater score replaces the best, so ties go to the lowest class index;
		// with fewer than two classes the answer is 0 after scoring class 0 alone.
		byte best = 0;
		double max = getScore( seq, 0 );
		for( byte c = 1; c < numberOfClasses; c++ ) {
			double s = getScore( seq, c );
			if( s > max ) {
				max = s;
				best = c;
			}
		}
		return best;
	}

	public int getNumberOfClasses() {
		return numberOfClasses;
	}

	protected StringBuffer getFurtherClassifierInfos() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, numberOfClasses, "numberOfClasses" );
		return xml;
	}

	protected void extractFurtherClassifierInfosFromXML( StringBuffer xml ) throws NonParsableException {
		// Called through the base fromXML during the superclass constructor; numberOfClasses has
		// no initializer, so the value set here survives after super returns.
		numberOfClasses = XMLParser.extractObjectForTags( xml, "numberOfClasses", int.class );
	}
}
