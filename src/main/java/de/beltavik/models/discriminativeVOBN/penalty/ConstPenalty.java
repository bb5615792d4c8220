/*
 * Supplies a split penalty that is the same fixed number for every node and every class. The
 * number comes from entry 0 of a parameter set, from the XML form written by toXML, or directly
 * from a double. toXML and fromXML must agree on tag names so that a stored penalty reads back
 * with the same value.
 */
package de.beltavik.models.discriminativeVOBN.penalty;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * Implements a constant penalty for splitting a node.
 *
 */
public class ConstPenalty implements Penalty {

	/**
	 * This is the value every getPenaltyFor call returns; the node argument is never read.
	 */
	private double constant;
	/**
	 * Only the parameter-set constructor sets this, and it keeps the given object itself rather
	 * than a copy; the other constructors leave it null.
	 */
	private ParameterSet parameters;

	public ConstPenalty(ConstPenaltyParameterSet pars) {
		fromParameterSet(pars);
		parameters = pars;

	}

	public ConstPenalty(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}

	public ConstPenalty(double constant) {
		this.constant = constant;
	}

	@Override
	public double getPenaltyFor(Node root) {
		return this.constant;
	}

	public void fromParameterSet(ParameterSet pars) {
		// Reads entry 0 and unboxes it, so a value of another type raises ClassCastException and a
		// null value raises NullPointerException.
		this.constant = (Double)  pars.getParameterAt( 0 ).getValue();
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf=new StringBuffer();
		// Writes the constant inside "constant" tags and then wraps the whole buffer in
		// "constPenalty" tags; fromXML looks for the same two names, outer tag first.
		XMLParser.appendObjectWithTags( buf, constant, "constant" );
		XMLParser.addTags( buf, "constPenalty" );
		return buf;
	}


	public void fromXML(StringBuffer representation) throws NonParsableException {
		// Extracts the outer tag's content first, so the inner "constant" lookup searches only
		// this penalty's part of a larger document.
		StringBuffer buf = XMLParser.extractForTag( representation, "constPenalty" );
		this.constant = XMLParser.extractObjectForTags( buf, "constant", double.class );

	}

	@Override
	public double getPenaltyFor(Node node, int classNum) {
		// Not class-specific
		return getPenaltyFor(node);
	}

	public ParameterSet getCurrentParameterSet_2() throws Exception {
		if(this.parameters!=null)
			return parameters.clone();
		ConstPenaltyParameterSet pars=new ConstPenaltyParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(constant);
		return pars;
	}



	public static class ConstPenaltyParameterSet extends ParameterSet{

		public ConstPenaltyParameterSet(Class c) {
			super();
		}

		public ConstPenaltyParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		public ConstPenaltyParameterSet(double constant) throws Exception {
			super();
			this.getParameterAt(0).setValue(constant);
		}

		@Override
		protected void loadParameters() throws SimpleParameter.DatatypeNotValidException {
			initParameterList();
			this.parameters.add(new SimpleParameter(DataType.DOUBLE,"constant","Constant value of penalty.",true));
		}

		public String getInstanceName() {
			return "Constant penalty";
		}


		public String getInstanceComment() {
			return "A constant penalty for each edge.";
		}
		
		@Override
		public ParameterSet clone() throws CloneNotSupportedException {
			// The class declares no fields of its own, so the superclass copy is returned with no
			// further work.
			ConstPenaltyParameterSet clone = (ConstPenaltyParameterSet) super.clone();

			return clone;
		}


	}

}
