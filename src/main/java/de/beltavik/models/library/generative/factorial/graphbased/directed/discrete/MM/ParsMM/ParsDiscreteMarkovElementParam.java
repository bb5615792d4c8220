package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoLevelComponent;

/**
 * The parameters of a {@link ParsDiscreteMarkovElement}: those of a
 * {@link DiscreteMarkovElementParam} plus the structure prior constant and the permitted and
 * forbidden fusions of symbols, from which the {@link ParsCAlgoLevelComponent} is built.
 */
public class ParsDiscreteMarkovElementParam extends DiscreteMarkovElementParam {

	protected final static String XMLTAG = "ParsDiscreteMarkovElementParam";

	protected double my_strucPriorConst;
	protected String[] my_permittedFusions;
	protected String[] my_forbiddenFusions;
	protected ParsCAlgoLevelComponent my_levelComponent;

	/**
	 * Creates an empty parameter set (used as template).
	 */
	public ParsDiscreteMarkovElementParam() {
		super();
	}

	public ParsDiscreteMarkovElementParam(StringBuffer rep) throws NonParsableException {
		super(rep);
	}

	/**
	 * @param initialOrder the maximal order of the element
	 * @param ess the equivalent sample size
	 * @param alphabet the alphabet of the random variable
	 * @param randVarIdx the index of the random variable
	 * @param strucPriorConst the constant of the structure prior (added per leaf)
	 * @param permittedFusions the permitted fusions of symbols; empty for all fusions
	 * @param forbiddenFusions the forbidden fusions of symbols
	 * @throws Exception if a value is out of range
	 */
	public ParsDiscreteMarkovElementParam(byte initialOrder, double ess, AlphabetContainer alphabet, int randVarIdx,
			double strucPriorConst, String[] permittedFusions, String[] forbiddenFusions) throws Exception {
		super(initialOrder, ess, alphabet, randVarIdx);
		my_strucPriorConst = strucPriorConst;
		my_permittedFusions = permittedFusions == null ? new String[0] : permittedFusions.clone();
		my_forbiddenFusions = forbiddenFusions == null ? new String[0] : forbiddenFusions.clone();
		computeLocalAdditionalParametersAfterSetting();
	}

	/**
	 * Builds the level component; no permitted fusion means that every fusion is permitted.
	 */
	protected void computeLocalAdditionalParametersAfterSetting() {
		my_levelComponent = new ParsCAlgoLevelComponent((DiscreteAlphabet) alphabetInstance.getAlphabetAt(0),
				my_permittedFusions.length == 0 ? null : my_permittedFusions,
				my_forbiddenFusions.length == 0 ? null : my_forbiddenFusions);
	}

	public ParsDiscreteMarkovElementParam clone() throws CloneNotSupportedException {
		ParsDiscreteMarkovElementParam clone = (ParsDiscreteMarkovElementParam) super.clone();
		if (my_permittedFusions != null) clone.my_permittedFusions = my_permittedFusions.clone();
		if (my_forbiddenFusions != null) clone.my_forbiddenFusions = my_forbiddenFusions.clone();
		if (my_levelComponent != null) clone.my_levelComponent = my_levelComponent.clone();
		return clone;
	}

	/**
	 * Returns the level component of this parameter set.
	 */
	public ParsCAlgoLevelComponent getRefToMyParsCAlgoLevelComponent() {
		return my_levelComponent;
	}

	public double getStrucPriorConst() throws Exception {
		return my_strucPriorConst;
	}

	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendObjectWithTags(buf, my_strucPriorConst, "strucPriorConst");
		XMLParser.appendObjectWithTags(buf, my_permittedFusions, "permittedFusions");
		XMLParser.appendObjectWithTags(buf, my_forbiddenFusions, "forbiddenFusions");
		XMLParser.addTags(buf, XMLTAG);
		return buf;
	}

	protected void fromXML(StringBuffer rep) throws NonParsableException {
		rep = XMLParser.extractForTag(rep, XMLTAG);
		super.fromXML(rep);
		my_strucPriorConst = XMLParser.extractObjectForTags(rep, "strucPriorConst", double.class);
		my_permittedFusions = XMLParser.extractObjectForTags(rep, "permittedFusions", String[].class);
		my_forbiddenFusions = XMLParser.extractObjectForTags(rep, "forbiddenFusions", String[].class);
		if (my_permittedFusions == null) my_permittedFusions = new String[0];
		if (my_forbiddenFusions == null) my_forbiddenFusions = new String[0];
		computeLocalAdditionalParametersAfterSetting();
	}

	public String getXMLTAG() {
		return XMLTAG;
	}
}
