package de.beltavik.classifier.scoringFunctionBased.gendismix;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.io.XMLParser;

/**
 * The settings of the numerical optimization of a {@link GenDisMixClassifier}.
 */
public class GenDisMixClassifierParameterSet implements Storable, Cloneable {

	private AlphabetContainer alphabet;
	private int length;
	private byte algorithm;
	private double eps, lineEps, startDistance;
	private boolean freeParams, norm;
	private KindOfParameter kind;
	private int threads;

	/**
	 * @param algorithm the code of the {@link de.beltavik.algorithms.optimization.Optimizer} algorithm
	 * @param eps the threshold of the termination condition
	 * @param lineEps the precision of the line search
	 * @param startDistance the first step of the line search
	 * @param freeParams whether only the free parameters are used
	 * @param kind the start parameters
	 * @param norm whether the objective is divided by the weight of the data
	 * @param threads the number of threads
	 */
	public GenDisMixClassifierParameterSet( AlphabetContainer alphabet, int length, byte algorithm, double eps, double lineEps,
			double startDistance, boolean freeParams, KindOfParameter kind, boolean norm, int threads ) {
		this.alphabet = alphabet;
		this.length = length;
		this.algorithm = algorithm;
		this.eps = eps;
		this.lineEps = lineEps;
		this.startDistance = startDistance;
		this.freeParams = freeParams;
		this.kind = kind;
		this.norm = norm;
		this.threads = threads;
	}

	public GenDisMixClassifierParameterSet( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "GenDisMixClassifierParameterSet" );
		alphabet = XMLParser.extractObjectForTags( xml, "alphabet", AlphabetContainer.class );
		length = XMLParser.extractObjectForTags( xml, "length", int.class );
		algorithm = XMLParser.extractObjectForTags( xml, "algorithm", int.class ).byteValue();
		eps = XMLParser.extractObjectForTags( xml, "eps", double.class );
		lineEps = XMLParser.extractObjectForTags( xml, "lineEps", double.class );
		startDistance = XMLParser.extractObjectForTags( xml, "startDistance", double.class );
		freeParams = XMLParser.extractObjectForTags( xml, "freeParams", boolean.class );
		kind = KindOfParameter.valueOf( XMLParser.extractObjectForTags( xml, "kind", String.class ) );
		norm = XMLParser.extractObjectForTags( xml, "norm", boolean.class );
		threads = XMLParser.extractObjectForTags( xml, "threads", int.class );
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabet, "alphabet" );
		XMLParser.appendObjectWithTags( xml, length, "length" );
		XMLParser.appendObjectWithTags( xml, (int) algorithm, "algorithm" );
		XMLParser.appendObjectWithTags( xml, eps, "eps" );
		XMLParser.appendObjectWithTags( xml, lineEps, "lineEps" );
		XMLParser.appendObjectWithTags( xml, startDistance, "startDistance" );
		XMLParser.appendObjectWithTags( xml, freeParams, "freeParams" );
		XMLParser.appendObjectWithTags( xml, kind.name(), "kind" );
		XMLParser.appendObjectWithTags( xml, norm, "norm" );
		XMLParser.appendObjectWithTags( xml, threads, "threads" );
		XMLParser.addTags( xml, "GenDisMixClassifierParameterSet" );
		return xml;
	}

	public GenDisMixClassifierParameterSet clone() throws CloneNotSupportedException {
		return (GenDisMixClassifierParameterSet) super.clone();
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabet;
	}

	public int getLength() {
		return length;
	}

	public byte getAlgorithm() {
		return algorithm;
	}

	public double getEps() {
		return eps;
	}

	public double getLineEps() {
		return lineEps;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public boolean useOnlyFreeParameter() {
		return freeParams;
	}

	public KindOfParameter getKindOfParameter() {
		return kind;
	}

	public boolean useNormalization() {
		return norm;
	}

	public int getNumberOfThreads() {
		return threads;
	}
}
