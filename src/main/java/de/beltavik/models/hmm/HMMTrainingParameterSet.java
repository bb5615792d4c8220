package de.beltavik.models.hmm;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.io.XMLParser;

/**
 * The common base of the parameter sets that determine how an HMM is trained: the number of
 * starts (restarts from new initial parameters) and the termination condition of each start.
 */
public abstract class HMMTrainingParameterSet implements Storable, Cloneable {

	/** the number of starts */
	protected int starts;
	/** the termination condition of each start */
	protected AbstractTerminationCondition tc;

	/**
	 * Creates a new parameter set.
	 * 
	 * @param starts the number of starts (at least 1)
	 * @param tc the termination condition
	 */
	protected HMMTrainingParameterSet( int starts, AbstractTerminationCondition tc ) {
		this.starts = starts;
		this.tc = tc;
	}

	/**
	 * Creates a parameter set from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	protected HMMTrainingParameterSet( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
	}

	/**
	 * @return the number of starts
	 */
	public int getNumberOfStarts() {
		return starts;
	}

	/**
	 * @return the termination condition
	 */
	public AbstractTerminationCondition getTerminationCondition() {
		return tc;
	}

	/**
	 * @return the tag of the XML representation
	 */
	protected String getXMLTag() {
		return getClass().getSimpleName();
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, starts, "starts" );
		XMLParser.appendObjectWithTags( buf, tc.getClass().getName(), "className" );
		StringBuffer t = tc.toXML();
		XMLParser.addTags( t, "terminationCondition" );
		buf.append( t );
		appendFurtherParameters( buf );
		XMLParser.addTags( buf, getXMLTag() );
		return buf;
	}

	/**
	 * Appends the parameters of subclasses to the XML representation.
	 * 
	 * @param buf the buffer
	 */
	protected void appendFurtherParameters( StringBuffer buf ) {
	}

	/**
	 * Extracts the parameters of subclasses from the XML representation.
	 * 
	 * @param buf the content of the outer tag
	 * @throws NonParsableException if the representation can not be parsed
	 */
	protected void extractFurtherParameters( StringBuffer buf ) throws NonParsableException {
	}

	/**
	 * Parses the XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, getXMLTag() );
		starts = XMLParser.extractObjectForTags( buf, "starts", int.class );
		String className = XMLParser.extractObjectForTags( buf, "className", String.class );
		tc = (AbstractTerminationCondition) AbstractHMM.createFromXML( className, XMLParser.extractForTag( buf, "terminationCondition" ) );
		extractFurtherParameters( buf );
	}

	@Override
	public HMMTrainingParameterSet clone() throws CloneNotSupportedException {
		HMMTrainingParameterSet clone = (HMMTrainingParameterSet) super.clone();
		clone.tc = tc.clone();
		return clone;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": starts = " + starts + ", termination: " + tc;
	}
}
