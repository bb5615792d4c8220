/*
 * Extends the maximum-margin parameter trainer with an extra trainParameters overload that takes
 * separate root node arrays for the motif and decoy models. Its three constructors pass their
 * arguments unchanged to the superclass, so the superclass handles configuration and parsing.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model.maxmargin;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.ParameterTrainer;

import unnamed.Sample_2;
import unnamed.Sequence;

public class TwoModelMaximumMarginParameterTrainer extends
		MaximumMarginParameterTrainer {

	/**
	 * Each field is paired with a motif-model and a decoy-model counterpart.
	 */
	private Node[] rootsMotifs;
	private Node[] rootsDecoys;
	private int homogeneousOrderMotif;
	private int homogeneousOrderDecoy;

	/**
	 * Passes the class prior and the correction settings straight to the superclass constructor.
	 */
	public TwoModelMaximumMarginParameterTrainer(
			APrioriClassProbability prioriMotifMo,
			boolean addCorrectionDependingOnCountingError,
			double maxCorrectionThreshold, double cError, double cCorrection) {
		super(prioriMotifMo, addCorrectionDependingOnCountingError,
				maxCorrectionThreshold, cError, cCorrection);
	}

	/**
	 * Passes the prior and a ready-made MaxMarginParameterSet straight to the superclass.
	 */
	public TwoModelMaximumMarginParameterTrainer(
			APrioriClassProbability prioriMotifMo,
			MaxMarginParameterSet mmParams) {
		super(prioriMotifMo, mmParams);
	}

	 /**
	  * Rebuilds the trainer from serialized text through the superclass, which throws
	  * NonParsableException if parsing fails.
	  */
	 public TwoModelMaximumMarginParameterTrainer(StringBuffer sb) throws NonParsableException{
		super(sb);
	 }

	@Override
	protected double getDerivativeForPDecoy() throws Exception {
		return 0;
	}

	@Override
	protected double getDerivativeForPMotif() throws Exception {
		return 0;
	}

	@Override
	public double getFunctionValueFor(double f) throws Exception {
		return 0;
	}

	@Override
	protected void initParams() throws Exception {

	}

	@Override
	protected double getDerivativeForWlcdMotif(int pos, int observedClass,
			PositionParameters.ParentSymbol[] si) throws Exception {
		return 0;
	}

	@Override
	protected double getDerivativeForWlcdDecoy(int pos, int observedClass,
			PositionParameters.ParentSymbol[] si) throws Exception {
		return 0;
	}

	@Override
	protected double calcDenomFor(Sequence sequence, boolean motifModel,
			int nodePos) {
		return 0;
	}

	@Override
	protected void update(PositionParameters.ParameterTree[] pds) {

	}

	@Override
	public void trainParameters(Sample_2 motifSamples, Sample_2 decoySamples,
			Node[] roots) throws Exception {
	}
	
	/**
	 * Unlike the inherited variant, which takes a single roots array, this overload takes separate
	 * roots for the motif and decoy models.
	 */
	public void trainParameters(Sample_2 motifSamples, Sample_2 decoySamples,
			Node[] rootsMotifs,Node[] rootsDecoys)  throws Exception {
	}

	@Override
	public ParameterTrainer clone_2() {
		return null;
	}

}
