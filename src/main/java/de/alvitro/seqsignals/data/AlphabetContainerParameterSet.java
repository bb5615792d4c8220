package de.alvitro.seqsignals.data;

import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

/**
 * The parameters of an {@link AlphabetContainer} with one alphabet for all positions: the choice
 * of a discrete or a continuous alphabet and its parameters.
 */
public class AlphabetContainerParameterSet extends ParameterSet {

	private boolean onlyDiscrete, onlyContinuous;

	/**
	 * @param onlyDiscrete
	 *            whether only a discrete alphabet is offered
	 * @param onlyContinuous
	 *            whether only a continuous alphabet is offered
	 */
	public AlphabetContainerParameterSet(boolean onlyDiscrete, boolean onlyContinuous) {
		super(AlphabetContainer.class);
		this.onlyDiscrete = onlyDiscrete;
		this.onlyContinuous = onlyContinuous;
	}

	public AlphabetContainerParameterSet(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	@Override
	protected void loadParameters() throws Exception {
		ArrayList<ParameterSet> options = new ArrayList<ParameterSet>();
		if (!onlyContinuous) {
			options.add(new DiscreteAlphabet.DiscreteAlphabetParameterSet());
		}
		if (!onlyDiscrete) {
			options.add(new ContinuousAlphabet.ContinuousAlphabetParameterSet());
		}
		parameters = new ArrayList<Parameter>();
		parameters.add(new CollectionParameter<ParameterSet>(options.toArray(new ParameterSet[0]), "Alphabet type", "Choose the type of the alphabet.", true));
	}

	/**
	 * @return the alphabet described by the selected option
	 */
	Alphabet getAlphabet() throws Exception {
		ParameterSet p = (ParameterSet) getParameterAt(0).getValue();
		if (p instanceof DiscreteAlphabet.DiscreteAlphabetParameterSet) {
			return new DiscreteAlphabet((DiscreteAlphabet.DiscreteAlphabetParameterSet) p);
		}
		return new ContinuousAlphabet((ContinuousAlphabet.ContinuousAlphabetParameterSet) p);
	}

	@Override
	public String getInstanceName() {
		return "Alphabet";
	}

	@Override
	public String getInstanceComment() {
		return "The alphabet of the sequences.";
	}
}
