package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * The prior of an HMM for MAP training: pseudo-counts for the start distribution, for each
 * transition class (in the row layout of the transition matrices) and for the emission
 * parameters (one row per state, laid out as the emission statistics of the respective HMM).
 */
public class ContainerForHMMPrior implements Cloneable {

	private static final String TAG = "ContainerForHMMPrior";

	private Matrix startPrior;

	private Matrix[] transitionPrior;

	private ContextMatrix emissionPrior;

	public ContainerForHMMPrior(Matrix startPrior, Matrix[] transitionPrior, ContextMatrix emissionPrior) {
		this.startPrior = startPrior.clone();
		this.transitionPrior = Matrix.clone(transitionPrior);
		this.emissionPrior = emissionPrior == null ? null : emissionPrior.clone();
	}

	/**
	 * Reads the prior from the XML block of an HMM, as written by toXML, and removes it from
	 * that block.
	 */
	public ContainerForHMMPrior(StringBuffer representation) throws NonParsableException {
		StringBuffer xml = XMLParser.extractForTag(representation, TAG);
		if (xml == null) {
			throw new NonParsableException("No " + TAG + " found.");
		}
		startPrior = new Matrix(XMLParser.extractDouble2ArrayForTag(xml, "StartPrior"));
		int numberOfTransitionPriors = XMLParser.extractIntForTag(xml, "NumberOfTransitionPriors");
		transitionPrior = new Matrix[numberOfTransitionPriors];
		for (int i = 0; i < numberOfTransitionPriors; i++) {
			transitionPrior[i] = new Matrix(XMLParser.extractDouble2ArrayForTag(xml, "TransitionPrior" + i));
		}
		// the emission prior may have rows of different lengths, so it is stored row by row
		int rows = XMLParser.extractIntForTag(xml, "EmissionPriorRows");
		if (rows >= 0) {
			double[][] values = new double[rows][];
			for (int i = 0; i < rows; i++) {
				values[i] = XMLParser.extractDoubleArrayForTag(xml, "EmissionPriorRow" + i);
			}
			emissionPrior = new ContextMatrix(values);
		}
	}

	public Matrix getStartPrior() {
		return startPrior;
	}

	public Matrix[] getTransitionPrior() {
		return transitionPrior;
	}

	public ContextMatrix getEmissionPrior() {
		return emissionPrior;
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer(1000);
		XMLParser.appendDouble2ArrayWithTags(xml, startPrior.getMatrix(), "StartPrior");
		XMLParser.appendIntWithTags(xml, transitionPrior.length, "NumberOfTransitionPriors");
		for (int i = 0; i < transitionPrior.length; i++) {
			XMLParser.appendDouble2ArrayWithTags(xml, transitionPrior[i].getMatrix(), "TransitionPrior" + i);
		}
		if (emissionPrior == null) {
			XMLParser.appendIntWithTags(xml, -1, "EmissionPriorRows");
		} else {
			double[][] values = emissionPrior.getContextMatrix();
			XMLParser.appendIntWithTags(xml, values.length, "EmissionPriorRows");
			for (int i = 0; i < values.length; i++) {
				XMLParser.appendDoubleArrayWithTags(xml, values[i], "EmissionPriorRow" + i);
			}
		}
		XMLParser.addTags(xml, TAG);
		return xml;
	}

	@Override
	public ContainerForHMMPrior clone() {
		return new ContainerForHMMPrior(startPrior, transitionPrior, emissionPrior);
	}
}
