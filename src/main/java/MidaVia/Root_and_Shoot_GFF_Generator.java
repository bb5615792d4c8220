/*
 * Decodes two replicates from each of two MeDIP experiments, using a separately loaded continuous
 * HMM for each experiment, and writes tables and domain GFFs that compare them. The first
 * experiment's loaders and model fill rows 0 and 1 of a shared decoding array. The model and data
 * names are then replaced, and the second experiment fills rows 2 and 3. The full array feeds a
 * summary table, the two replicate pairs feed a comparison table, and each pair's mean log-ratio
 * profiles and state codings feed one domain GFF per label pair.
 */
package MidaVia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

public class Root_and_Shoot_GFF_Generator {
	
	
	public static void main(String[] args) throws Exception {
		String modelPath = "/home/analyst/CaseStudies/Root_vs_Shoot/DataAnalysis/HMMs/";
		String HMM = "MeDIP_wt_root_rep1_ThreeStateHMM.txt";
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath + HMM);
		String dataPath = "/home/analyst/CaseStudies/Root_vs_Shoot/Data/root/NormalizedData/";
		String[] dataSet = {"MeDIP_wt_root_rep1_QuantileNormalized.gff", "MeDIP_wt_root_rep2_QuantileNormalized.gff"};
		String[] label = {"wt_root_rep1", "wt_root_rep2"};
		
		String outputPath = "/home/analyst/CaseStudies/Root_vs_Shoot/DataAnalysis/GFFs/Decodings/";
		
		
		GFF_Loader[] dataLoaderExp1 = new GFF_Loader[2];
		int N = dataSet.length;
		
		// Sized for both experiments: rows 0 to N-1 hold the first experiment's state posterior
		// paths, and rows N to 2N-1 hold the second's.
		StateSequence[][] decodings = new StateSequence[2*N][];
		
		for (int i = 0; i < N; i++) {
			System.out.println(dataSet[i]);
			// The loaders are kept, not just their profiles, because the reporting steps below
			// read them again.
			dataLoaderExp1[i] = new GFF_Loader(dataPath + dataSet[i]);
			Sample_2 data = dataLoaderExp1[i].getProfiles();
			decodings[i] = hmm.statePosteriorPaths(data);
		}
		
		// From here on, the model and input names are overwritten, so the second loop decodes only
		// with the second model.
		modelPath = "/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/SeparateAnalysisOfReplicates/HMMs/";
		HMM = "MeDIP_0h_ThreeStateHMM_1_version_2.txt";
		hmm = new ContinuousHiddenMarkovModel(modelPath + HMM);
		dataPath = "/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/";
		dataSet = new String[]{"output_0hrep1_QuantileNormalized.gff", "output_0hrep2_QuantileNormalized.gff"};
		
		GFF_Loader[] dataLoaderExp2 = new GFF_Loader[2];
		// N still comes from the first data set list; both lists have two entries.
		for (int i = 0; i < N; i++) {
			System.out.println(dataSet[i]);
			dataLoaderExp2[i] = new GFF_Loader(dataPath + dataSet[i]);
			Sample_2 data = dataLoaderExp2[i].getProfiles();
			decodings[i + N] = hmm.statePosteriorPaths(data);
		}
		
		String file = outputPath + "MeDIP_Root_vs_Root0h_Decodings.txt";
		// Only the first root loader is passed, together with all four decodings.
		SeparateAnalysis_Root_to_Shoot_GFF_Generator.createTimeCourseSummaryTable(dataLoaderExp1[0], decodings, file);
		
		// Despite the names, each array pairs the two replicates of one experiment: decodings 0
		// and 1 come from the first model, and 2 and 3 from the second.
		StateSequence[][] stateSeqRep1 = {decodings[0], decodings[1]};
		StateSequence[][] stateSeqRep2 = {decodings[2], decodings[3]};
		String label1 = "Root";
		String label2 = "Root0h";
		
		file = outputPath + "MeDIP_Root_vs_Root0h_DecodingsSummary.txt";
		SeparateAnalysis_Root_to_Shoot_GFF_Generator.createExperimentComparisonTable(
				dataLoaderExp1[0], stateSeqRep1, stateSeqRep2, label1, label2, file);
		
		// Passed unchanged to every domain GFF call below.
		int minRegionLength = 3;
		
		double[][] meanLogRatioExp1 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getMeanLogRatioProfile(dataLoaderExp1[0], dataLoaderExp1[1]);
		double[][] meanLogRatioExp2 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getMeanLogRatioProfile(dataLoaderExp2[0], dataLoaderExp2[1]);
		int[][] decodingExp1 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getStateCoding(stateSeqRep1[0], stateSeqRep1[1]);
		int[][] decodingExp2 = SeparateAnalysis_Root_to_Shoot_GFF_Generator.getStateCoding(stateSeqRep2[0], stateSeqRep2[1]);
		String dataSetNameExp1 = label1;
		String dataSetNameExp2 = label2;
		// Read column by column, the two arrays form seven label pairs, such as UU with II; the
		// loop writes one domain GFF per pair, named after both labels.
		String[] labelExp1 = {"UU", "UU", "II", "II", "II", "MM", "MM"};
		String[] labelExp2 = {"UU", "II", "UU", "MM", "II", "II", "MM"};
		int L = labelExp1.length;
		for (int i = 0; i < L; i++) {
			file = outputPath + "MeDIP_Root_vs_Root0h_Domains_" + labelExp1[i] + "_" + labelExp2[i] + "_.gff";
			System.out.println("MeDIP_Root_vs_Root0h_Domains_" + labelExp1[i] + "_" + labelExp2[i] + "_.gff");
			SeparateAnalysis_Root_to_Shoot_GFF_Generator.createDomainsGFF_ThreeStates(
					dataLoaderExp1[0], meanLogRatioExp1, meanLogRatioExp2, decodingExp1, decodingExp2, 
					labelExp1[i], labelExp2[i], minRegionLength, file, dataSetNameExp1, dataSetNameExp2, "");
		}
		
	}
	

	
	
}
