/*
 * Loads a continuous parsimonious hidden Markov model from a file and one CGH data set with its
 * probe locations, then writes two GFF tables from the model's Viterbi path: a segments table and
 * an annotation table.
 */
package WelteLix;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class SignalMapOutputForModel {
	
	//output model results into segmentation files
	public static void main(String args[]) throws Exception {
		
		// load HMM into memory
		String model = "/home/user/WELLEREN4.txt";
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(model);
		
		String dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";

		String dataSet = "6486702_unavg_segMNT.txt";

		CGHDataLoader loader = new CGHDataLoader(dataPath + dataSet);
		
		Sample_2 data = loader.getProfiles();
		
		// viterbi is run separately for each of the two tables on the same loaded sample.
		CGHAnnotator.SignalMapViterbiSegmentsTable(data, loader.getProbeLocations(), hmm.viterbi(data), false, 2, "/home/user/WELLEREN4_Vibterbi.gff", "C24_6486702_Vib");
		CGHAnnotator.SignalMapViterbiAnnotationTable(data, loader.getProbeLocations(), hmm.viterbi(data), "/home/user/WELLEREN4_VibAn.gff", "C24_6486702");
	}
}
