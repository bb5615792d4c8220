package SolriNia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;

/**
 * Instances of this class store information about TF binding candidates, selected by
 * a binding state posterior cutoff in a hidden Markov model context, such as gene id,
 * binding posterior and log2(CH1/CH2):ChIP-on-Chip measures, ...
 */
public class CandidateContainer {
	protected double bindingPosteriorCutoff;
	
	protected String[] geneIds;
	protected double[] bindingPosteriors;
	protected double[] logRatios;
	protected double[] ratios;
	protected int numberOfCandidates;
	
	/**
	 * Creates a new instance of CandidateContainer using the supplied data.
	 * 
	 * @param sequences a Sample_2 object, containing the loaded ChIP-on-Chip profiles;
	 * 					this sample will be used to access the log2(CH1/CH2) data.
	 * @param geneIds two dimensional array of geneIds, corresponding to each of the ChIP-on-Chip measures;
	 *                  this array will be used to determine the gene id information for binding
	 * 					site candidates.
	 * @param statePosterior the HMM state posteriors with regard to the ChIP-on-Chip candidate measures (usually
	 * 				computed using the {@link de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel}'s gamma method).
	 * @param bindingPosteriorCutoff a state posterior cutoff; all measures/positions, where the gamma (state posterior)
	 * 		of the binding state exceeds that cutoff are used as binding site candidates when 
	 * 		creating the candidate container.	
	 */
	public CandidateContainer(Sample_2 sequences, String[][] geneIds, Matrix[] statePosterior, double bindingPosteriorCutoff) {
		determineCandidateAttributes(sequences, geneIds, statePosterior, bindingPosteriorCutoff);
	}
	
	public static int getNumberOfCandidates(Matrix[] statePosterior, double bindingPosteriorCutoff) {
		int N = statePosterior.length;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		for (int i = 0; i < N; i++) {
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > bindingPosteriorCutoff) {
					bindingCandidates++;
				}			
			}
		}
		return bindingCandidates;
	}
	
	public void determineCandidateAttributes(Sample_2 sequences, String[][] geneIds, Matrix[] statePosterior, double bindingPosteriorCutoff) {
		this.bindingPosteriorCutoff = bindingPosteriorCutoff;
		
		numberOfCandidates = getNumberOfCandidates(statePosterior, this.bindingPosteriorCutoff);
		
		this.geneIds = new String[numberOfCandidates];
		bindingPosteriors = new double[numberOfCandidates];
		logRatios = new double[numberOfCandidates];
		ratios = new double[numberOfCandidates];
		
		int N = statePosterior.length;
		int bindingCandidates = 0;
		double[] bindingPosterior;
		int T;
		Sequence seq;
		for (int i = 0; i < N; i++) {
			seq = sequences.getElementAt(i);
			bindingPosterior = statePosterior[i].getColumn(1);
			T = bindingPosterior.length;
			for (int t = 0; t < T; t++) {
				if (bindingPosterior[t] > this.bindingPosteriorCutoff) {
					(this.geneIds)[bindingCandidates] = geneIds[i][t];
					bindingPosteriors[bindingCandidates] = bindingPosterior[t];
					logRatios[bindingCandidates] = seq.continuousVal(t);
					ratios[bindingCandidates] = Math.pow(2.0, logRatios[bindingCandidates]);
					bindingCandidates++;
				}			
			}
		}
	}
	
	/**
	 * Returns tab delimited String representation of the candidate information
	 * contained in this container. 
	 * 
	 * @return tab delimited String representation of the candidate information
	 * 					contained in this container.
	 */
	public String getCandidateTable() {
		StringBuffer res = new StringBuffer(5000);
		res.append("nr\tid\tbinding probability\tlog ratio\tratio\n");
		for (int i = 0; i < numberOfCandidates; i++) {
			res.append((i+1) + "\t" + geneIds[i] + "\t" + bindingPosteriors[i] + "\t"
					+ logRatios[i] + "\t" + ratios[i]);
			if (i != numberOfCandidates-1)
				res.append("\n");	
		}		
		return res.toString();
	}
	
	/**
	 * Returns the gene ids of all selected binding site candidates
	 * as a String array. (Copy)
	 * 
	 * @return the gene ids of all selected binding site candidates
	 * 			as a String array.
	 */
	public String[] getGeneIds() {
		return geneIds.clone();
	}
	
	/**
	 * Returns the binding state posteriors of all selected binding site candidates
	 * as a double array. (Copy)
	 * 
	 * @return the binding state posteriors of all selected binding site candidates
	 * 			as a double array.
	 */
	public double[] getBindingPosterior() {
		return bindingPosteriors.clone();
	}
	
	/**
	 * Returns the log2(CH1/CH2) ChIP-on-Chip measures of all selected binding 
	 * site candidates as a double array. (Copy)
	 * 
	 * @return the log2(CH1/CH2) ChIP-on-Chip measures of all selected binding 
	 * 			site candidates as a double array.
	 */
	public double[] getLogRatios() {
		return logRatios.clone();
	}
	
	/**
	 * Returns the ratio (not log ratio) ChIP-on-Chip measures of all selected binding 
	 * site candidates as a double array. (Copy)
	 * 
	 * @return the ratio (not log ratio) ChIP-on-Chip measures of all selected binding 
	 * 			site candidates as a double array.
	 */
	public double[] getRatios() {
		return ratios.clone();
	}
	
}
