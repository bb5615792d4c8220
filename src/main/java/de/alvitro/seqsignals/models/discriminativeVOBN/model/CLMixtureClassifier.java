/*
 * Trains a boosted classifier that gives each component curr a mixture weight. train allocates the
 * per-position tables Wjlk and WjlkUnnormalized. For every component whose pruning is "BFS", or
 * whose tree training returns true, lineSearch first runs expectationMaximization, which fills
 * pClass and Wjlk[curr] from that component's subsequence log-probabilities. It then maximizes
 * OneDimensionalCL over the weight c, starting from 0.5. getTermFor reads Wjlk back for both that
 * objective and getScoreFor, so Wjlk[curr] must be filled before a component is scored.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.algorithms.optimization.OneDimensionalFunction;

import unnamed.Sample;
import unnamed.Sequence;

public class CLMixtureClassifier extends BoostedDiscriminativeClassifier {

	/**
	 * Objective over the weight c for one component. It reads the outer classifier's Wjlk and
	 * model, so its values reflect training only after expectationMaximization has run for curr.
	 */
	public class OneDimensionalCL extends OneDimensionalFunction {

		private Sample motifs, decoys;
		private int curr;

		public OneDimensionalCL(int curr, Sample motifs, Sample decoys) {
			this.motifs = motifs;
			this.decoys = decoys;
			this.curr = curr;
		}

		/**
		 * Sums log(c·exp(Tp) + exp(Tb) − 1) over all motifs and then all decoys, where Tp and Tb
		 * are the PROSITE and BACKGROUND terms. When both terms are 0 each sequence adds log(c),
		 * so c = 0.5 gives about −0.693 per sequence.
		 */
		@Override
		public double evaluateFunction(double c) {
			double result = 0.0;
			try {
				for (int i = 0; i < motifs.size(); i++) {
					double c_new = c;
					result += Math.log(c_new * Math.exp(getTermFor(curr,motifs.elementAt(i),PROSITE))
							+ Math.exp(getTermFor(curr,motifs.elementAt(i),BACKGROUND))
							- 1.0);
				} 
				for (int i = 0; i < decoys.size(); i++)
				{
					double c_new = c;
					result += Math.log(c_new * Math.exp(getTermFor(curr,decoys.elementAt(i),PROSITE))
							+ Math.exp(getTermFor(curr,decoys.elementAt(i),BACKGROUND))
							- 1.0);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return (result);
		}

		/**
		 * computes \sum_j w_j^{(t+1)} 
		 */
		public double getTermFor(int curr, Sequence s, double clas)throws Exception
		{
			// Each start position j from 0 to length − width adds Wjlk[curr][j][class value][clas]
			// scaled by exp(−0.5·(length − width)). For length 10 and width 4 that is seven
			// positions, each multiplied by exp(−3) ≈ 0.0498. A zero weight contributes exp(log 0)
			// = 0.
			double result = 0.0;
			for (int j = 0; j < s.getSequenceLength() - model[PROSITE].width + 1; j++ )
				result += Math.exp((Math.log(Wjlk[curr][j][s.getClassVal()][(int) clas]))-0.5*(s.getSequenceLength() - model[PROSITE].width));
			return result;
		}
		
		public double getFcaFor(int curr, Sequence s) throws Exception
		{
			return getTermFor(curr,s,PROSITE)+getTermFor(curr,s,BACKGROUND);
		}

		public double getfcaFor(int curr , Sequence s) throws Exception
		{
			// Dividing both terms by the larger one makes the bigger term exactly 1, so the result
			// lies in (1, 2] when either term is positive; if both are 0, 0/0 gives NaN.
			double zw = Math.max(this.getTermFor(curr, s, PROSITE),this.getTermFor(curr, s, BACKGROUND));
			return getTermFor(curr,s,PROSITE)/zw+getTermFor(curr,s,BACKGROUND)/zw;
		}

	}

	protected double endDeltaFstar;
	protected double timesMean;
	/**
	 * Class responsibilities from the last expectationMaximization call: row 1 holds p(y=1) and
	 * row 0 its complement, with motifs first and decoys after them.
	 */
	protected double pClass[][];

	public CLMixtureClassifier(CLMixtureClassifierParameterSet param) throws Exception {
		super(param);
	}

	public CLMixtureClassifier(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	public void train(Sample motifs, Sample decoys) throws Exception {
		// One slot per component, per start position up to maxLength − 2·visibleLength, per class
		// value of the sequence and per class PROSITE/BACKGROUND.
		Wjlk = new double[vobn.length][getAlphabetContainer().maxLength-2*visibleLength+1][2][2];
		WjlkUnnormalized = new double[vobn.length][getAlphabetContainer().maxLength-2*visibleLength+1][2][2];
		for (int curr = 0; curr < vobn.length; curr++) {
			// With "BFS" pruning trainTree is not called and the weight is always fitted;
			// otherwise the weight is left unchanged when trainTree returns false.
			if (prunings[curr].equals("BFS") || vobn[curr].trainTree(motifs, decoys))
				weights[curr] = (lineSearch(curr, motifs, decoys));
		}
	}

	public double lineSearch(int curr, Sample motifs, Sample decoys)
	{
		try {
			// The EM pass must come first because OneDimensionalCL reads Wjlk[curr], which this
			// pass rebuilds; the first element of the optimize result becomes the weight.
			expectationMaximization(curr,motifs,decoys);
			LineOpt lo = new LineOpt(new LineOptParameterSet(0.0000001, 100));
			OneDimensionalCL oneDim = new OneDimensionalCL(curr, motifs, decoys);
			return(lo.optimize(oneDim, 0.5)[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void expectationMaximization(int curr, Sample motifs, Sample decoys) throws Exception
	{
		//Initialize; decoys are stored after the motifs
		pClass = new double[2][motifs.size() + decoys.size()];
		// Resetting Wjlk[curr] to zero matters twice: the sums below accumulate with +=, and
		// getTermFor in the next loops reads these zeros. Each term is therefore 0, so with c =
		// 0.5 every pClass[1] becomes 1/(1 + 0.5) ≈ 0.667.
		Wjlk[curr] = new double[getAlphabetContainer().maxLength-2*visibleLength+1][2][2];
		WjlkUnnormalized[curr] = new double[getAlphabetContainer().maxLength-2*visibleLength+1][2][2];
		double c = 0.5;
		
		//For each sequence, compute p(y=1) = 1 / (1 + exp(log(1-c) + Fb - Fd))
		for (int i = 0; i < motifs.size(); i++) {
			pClass[1][i] = 1 / (1 + Math.exp(Math.log(1-c) + getTermFor(curr, motifs.elementAt(i), BACKGROUND) -
											   getTermFor(curr, motifs.elementAt(i), PROSITE)));
			pClass[0][i] = 1 - pClass[1][i];
		}
		for (int i = 0; i < decoys.size(); i++) {
			pClass[1][motifs.size() + i] = 1 / (1 + Math.exp(Math.log(1-c) + getTermFor(curr, decoys.elementAt(i), BACKGROUND) -
					   						   getTermFor(curr, decoys.elementAt(i), PROSITE)));
			pClass[0][motifs.size() + i] = 1 - pClass[1][motifs.size() + i];
		}
		
		//Now compute wjl
		for (int i = 0; i < motifs.size(); i++)
		{
			Sequence s = motifs.elementAt(i);
			// The forward weight for start j is added at j, and the reverse-strand weight at
			// length − 2·visibleLength − j; with length 10 and visibleLength 2, j = 0 maps to 6.
			// WjlkUnnormalized holds only the latest product before it is added into Wjlk.
			for (int j = 0; j < s.getSequenceLength()-this.model[PROSITE].width + 1; j++ )
			{
				//positives
				WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE] = getWiFor(curr, j, s, false, PROSITE) * pClass[1][i];
				WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND] = getWiFor(curr, j, s, false, BACKGROUND) * pClass[0][i];
				Wjlk[curr][j][s.getClassVal()][PROSITE] += WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE];
				Wjlk[curr][j][s.getClassVal()][BACKGROUND] += WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND];
				//reverse
				WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE] = getWiFor(curr, j, s, true, PROSITE) * pClass[1][i];
				WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND] = getWiFor(curr, j, s, true, BACKGROUND) * pClass[0][i];
				Wjlk[curr][s.getSequenceLength()-2*visibleLength+1-j-1][s.getClassVal()][PROSITE] += WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE];
				Wjlk[curr][s.getSequenceLength()-2*visibleLength+1-j-1][s.getClassVal()][BACKGROUND] += WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND];
			}
		}
		for (int i = 0; i < decoys.size(); i++)
		{
			Sequence s = decoys.elementAt(i);
			// Same accumulation as for motifs, with responsibility columns offset by
			// motifs.size(); sequences sharing a class value add into the same Wjlk cells.
			for (int j = 0; j < s.getSequenceLength()-this.model[PROSITE].width+1; j++ )
			{
				//positives
				WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE] = getWiFor(curr, j, s, false, PROSITE) * pClass[1][motifs.size() + i];
				WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND] = getWiFor(curr, j, s, false, BACKGROUND) * pClass[0][motifs.size() + i];
				Wjlk[curr][j][s.getClassVal()][PROSITE] += WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE];
				Wjlk[curr][j][s.getClassVal()][BACKGROUND] += WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND];
				//reverse
				WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE] = getWiFor(curr, j, s, true, PROSITE) * pClass[1][motifs.size() + i];
				WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND] = getWiFor(curr, j, s, true, BACKGROUND) * pClass[0][motifs.size() + i];
				Wjlk[curr][s.getSequenceLength()-2*visibleLength+1-j-1][s.getClassVal()][PROSITE] += WjlkUnnormalized[curr][j][s.getClassVal()][PROSITE];
				Wjlk[curr][s.getSequenceLength()-2*visibleLength+1-j-1][s.getClassVal()][BACKGROUND] += WjlkUnnormalized[curr][j][s.getClassVal()][BACKGROUND];

			}
		}
	}
	
	
	/**
	 * returns 'Posterior Probability' for position pos in sequence s
	 * assuming class l and position pos under component curr
	 */
	double getWiFor(int curr, int pos, Sequence s, boolean rev, int l) throws Exception
	{
		//numerator: P(S_i|Y_i=l,Z_i=j,theta)
		double wij_num = vobn[curr].getLogProbOfSubsequence(pos, s, rev, l);
		//denominator: log(sum(P(S_i|Y_i=k,Z_i=j,theta))), summed relative to the numerator
		double wij_den=0.0;
		// The exponents are differences from the numerator, so the result is exp(num)/Σ_k
		// exp(term_k), a value in [0, 1]. With log-probabilities −2 and −3 and l = 0: the sum is 1
		// + e^−1 ≈ 1.368, the denominator −2 + 0.313 = −1.687, and the result e^−0.313 ≈ 0.731.
		for (int j = 0; j < 2; j++)
		{
			double term = vobn[curr].getLogProbOfSubsequence(pos, s, rev, j);
			wij_den += Math.exp(term - wij_num);
		}
		wij_den = wij_num + Math.log(wij_den);
		return (Math.exp(wij_num-wij_den));
	}
	
	@Override
	protected double getScoreFor(Sequence s, int i) throws Exception {
		return getTermFor(i,s,PROSITE) + getTermFor(i,s,BACKGROUND);
	}

	protected void extractFurtherClassifierInfosFromXML(StringBuffer xml) {
		throw new AbstractMethodError();
	}

	protected StringBuffer getFurtherClassifierInfos() {
		throw new AbstractMethodError();
	}

	protected String getXMLTag() {
		throw new AbstractMethodError();
	}
	
	public static class CLMixtureClassifierParameterSet extends
	BoostedDiscriminativeClassifierParameterSet {

		public CLMixtureClassifierParameterSet(
				Class<? extends CLMixtureClassifier> confClass) {
			super(confClass);
		}
		
		public CLMixtureClassifierParameterSet(StringBuffer xml)
				throws NonParsableException {
			super(xml);
		}
		
		public CLMixtureClassifierParameterSet clone() throws CloneNotSupportedException {
			throw (new Error("Unsupported"));
		}

		@Override
		public String getInstanceComment() {
			return "";
		}

		@Override
		public String getInstanceName() {
			return "";
		}
		
	}
	

}
