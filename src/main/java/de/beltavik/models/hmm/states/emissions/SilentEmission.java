package de.beltavik.models.hmm.states.emissions;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;

import java.text.NumberFormat;

/**
 * The emission of a state without emission: it has no parameters and gives log-probability 0.
 */
public class SilentEmission implements DifferentiableEmission {

	private static final String TAG = "SilentEmission";

	/**
	 * Creates a new silent emission.
	 */
	public SilentEmission() {
	}

	/**
	 * Creates a silent emission from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public SilentEmission( StringBuffer xml ) throws NonParsableException {
		XMLParser.extractForTag( xml, TAG );
	}

	public double getLogPriorTerm() {
		return 0;
	}

	public void estimateFromStatistic() {
	}

	public void addToStatistic( boolean forward, int startPos, int endPos, double weight, Sequence seq ) {
	}

	public AlphabetContainer getAlphabetContainer() {
		return null;
	}

	public double getLogProbFor( boolean forward, int startPos, int endPos, Sequence seq ) {
		return 0;
	}

	public String getNodeShape( boolean forward ) {
		return "\"circle\"";
	}

	public String getNodeLabel( double weight, String name, NumberFormat nf ) {
		return "\"" + name + "\"";
	}

	public void initializeFunctionRandomly() {
	}

	public void resetStatistic() {
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.addTags( buf, TAG );
		return buf;
	}

	@Override
	public SilentEmission clone() throws CloneNotSupportedException {
		return (SilentEmission) super.clone();
	}

	@Override
	public String toString() {
		return "silent\n";
	}
}
