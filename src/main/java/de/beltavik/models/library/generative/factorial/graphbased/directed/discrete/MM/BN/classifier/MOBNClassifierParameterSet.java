package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.classifier;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.beltavik.parameters.ExpandableParameterSet;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.ParameterSetContainer;
import de.beltavik.parameters.SimpleParameter;

/**
 * Parameters of a {@link MixtureOfBNsClassifier2}: the length of the sequences and the parameter
 * sets of the Bayesian networks that form the mixture, one entry each in an
 * {@link ExpandableParameterSet}.
 */
public class MOBNClassifierParameterSet extends ParameterSet {

	private int length;
	private BNParams[] bnParams;

	public MOBNClassifierParameterSet(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	/**
	 * @param length the length of the sequences
	 * @param bnParams the parameter sets of the Bayesian networks of the mixture
	 */
	public MOBNClassifierParameterSet(int length, BNParams... bnParams) {
		super();
		this.length = length;
		this.bnParams = bnParams.clone();
	}

	protected void loadParameters() throws Exception {
		initParameterList();
		parameters.add(new SimpleParameter(DataType.INT, "length", "the length of the sequences", true));
		parameters.get(0).setValue(length);
		ExpandableParameterSet eps = new ExpandableParameterSet(bnParams[0], "BNParams", "the parameters of one Bayesian network");
		for (int i = 0; i < bnParams.length; i++) {
			if (i >= eps.getNumberOfParameters()) {
				eps.addParameterToSet();
			}
			eps.getParameterAt(i).setValue(bnParams[i].clone());
		}
		parameters.add(new ParameterSetContainer("BNParams", "the parameters of the Bayesian networks", eps));
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
		super.fromXML(xml);
		length = (Integer) parameters.get(0).getValue();
	}

	/**
	 * @return the set holding the parameter sets of the Bayesian networks
	 */
	public ExpandableParameterSet getExpandableParameterSetOfBNParams() {
		return (ExpandableParameterSet) getParameterAt(1).getValue();
	}

	public int getLength() {
		return length;
	}

	public MOBNClassifierParameterSet clone() throws CloneNotSupportedException {
		return (MOBNClassifierParameterSet) super.clone();
	}
}
