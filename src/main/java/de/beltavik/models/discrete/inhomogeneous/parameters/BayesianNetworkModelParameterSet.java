/*
 * Holds the settings a BayesianNetworkModel is built from and writes and reads them as XML. The
 * full constructor calls this() first, so the instance class is registered before any field is
 * set. loadParameters puts only length, ess and order into the parameter list. Alphabet,
 * description, model type and learning type are held only in fields. toXML and fromXML use the
 * same seven tags; the enums are stored by name and order is stored as an int.
 */
package de.beltavik.models.discrete.inhomogeneous.parameters;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discrete.inhomogeneous.BayesianNetworkModel;
import de.beltavik.models.discrete.inhomogeneous.StructureLearner.LearningType;
import de.beltavik.models.discrete.inhomogeneous.StructureLearner.ModelType;
import de.beltavik.parameters.InstanceParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * The parameters of a {@link BayesianNetworkModel}: alphabet, length, equivalent sample size, a
 * description, the kind of structure, its order and the way of learning it.
 */
public class BayesianNetworkModelParameterSet extends InstanceParameterSet {

	private static final String XMLTAG = "BayesianNetworkModelParameterSet";

	private AlphabetContainer alphabet;
	private int length;
	private double ess;
	private String description;
	private ModelType modelType;
	private byte order;
	private LearningType learningType;

	public BayesianNetworkModelParameterSet() {
		super(BayesianNetworkModel.class);
	}

	public BayesianNetworkModelParameterSet(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	/**
	 * @param alphabet the alphabet of the sequences
	 * @param length the length of the sequences
	 * @param ess the equivalent sample size of the prior
	 * @param description a description of the model (may be null)
	 * @param modelType the kind of structure
	 * @param order the order of the structure
	 * @param learningType the way of learning the structure
	 */
	public BayesianNetworkModelParameterSet(AlphabetContainer alphabet, int length, double ess, String description,
			ModelType modelType, byte order, LearningType learningType) throws Exception {
		// this() passes BayesianNetworkModel.class to the superclass as the instance class.
		this();
		this.alphabet = alphabet;
		this.length = length;
		this.ess = ess;
		this.description = description;
		this.modelType = modelType;
		this.order = order;
		this.learningType = learningType;
	}

	protected void loadParameters() throws Exception {
		initParameterList();
		// The entries are added in the order length, ess, order, which the indices 0, 1 and 2
		// below rely on.
		parameters.add(new SimpleParameter(DataType.INT, "length", "the length of the sequences", true));
		parameters.add(new SimpleParameter(DataType.DOUBLE, "ess", "the equivalent sample size", true));
		parameters.add(new SimpleParameter(DataType.BYTE, "order", "the order of the structure", true));
		// Copies the current field values into the new entries.
		parameters.get(0).setValue(length);
		parameters.get(1).setValue(ess);
		parameters.get(2).setValue(order);
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabet;
	}

	public int getLength() {
		return length;
	}

	public double getEss() {
		return ess;
	}

	public ModelType getModelType() {
		return modelType;
	}

	public byte getOrder() {
		return order;
	}

	public LearningType getLearningType() {
		return learningType;
	}

	public BayesianNetworkModelParameterSet clone() throws CloneNotSupportedException {
		return (BayesianNetworkModelParameterSet) super.clone();
	}

	public Class<BayesianNetworkModel> getInstanceClass() {
		return BayesianNetworkModel.class;
	}

	public String getInstanceName() {
		return "BayesianNetworkModel";
	}

	public String getInstanceComment() {
		// A null description falls back to a fixed default comment.
		return description == null ? "a Bayesian network model over sequences of fixed length" : description;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags(buf, alphabet, "alphabet");
		XMLParser.appendObjectWithTags(buf, length, "length");
		XMLParser.appendObjectWithTags(buf, ess, "ess");
		// A null description is written as the empty string. After fromXML the description is
		// therefore that string rather than null, and getInstanceComment returns it instead of the
		// default.
		XMLParser.appendObjectWithTags(buf, description == null ? "" : description, "description");
		// modelType and learningType must be set before toXML, because name() on null throws a
		// NullPointerException.
		XMLParser.appendObjectWithTags(buf, modelType.name(), "modelType");
		// The byte is widened to int for writing and narrowed back by the double cast in fromXML.
		XMLParser.appendObjectWithTags(buf, (int) order, "order");
		XMLParser.appendObjectWithTags(buf, learningType.name(), "learningType");
		XMLParser.addTags(buf, XMLTAG);
		return buf;
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
		// Only the content inside the tag that toXML wrote is read.
		xml = XMLParser.extractForTag(xml, XMLTAG);
		alphabet = XMLParser.extractObjectForTags(xml, "alphabet", AlphabetContainer.class);
		length = XMLParser.extractObjectForTags(xml, "length", int.class);
		ess = XMLParser.extractObjectForTags(xml, "ess", double.class);
		description = XMLParser.extractObjectForTags(xml, "description", String.class);
		// An unknown name makes valueOf throw IllegalArgumentException, not NonParsableException.
		modelType = ModelType.valueOf(XMLParser.extractObjectForTags(xml, "modelType", String.class));
		order = (byte) (int) XMLParser.extractObjectForTags(xml, "order", int.class);
		learningType = LearningType.valueOf(XMLParser.extractObjectForTags(xml, "learningType", String.class));
	}
}
