/*
 * Decodes both replicates of each mutant and treatment with one stored parsimonious hidden Markov
 * model and writes the tiles where both replicates agree into two tab-separated candidate lists.
 * main loads the data and the model once, then for each of the 4 mutants and 3 treatments passes
 * both replicate samples, their Viterbi paths and the loader's probe, gene and position tables to
 * replicateEvaluator. replicateEvaluator walks chromosomes and tiles in lockstep across all these
 * arrays and writes one Repressed and one Activated file per call, 24 files in all.
 */
package VelviTix;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.IOException;

public class CandidateEvaluator {

	public static void main(String[] args) throws Exception{

        //Location of the case study
        String path = "/home/analyst/CaseStudies/VelviTix/";

        
        //We use the quantile normalized data set
        AgilentDataLoader loader = new AgilentDataLoader(path + "/DataSets/VelviTixDataSet_QuantileNormalized.csv");

        
        //Load a previously trained model
    	String modelName = "HMM1.txt";
    	String modelID = "HMM1";
    	// caseStudy appears in both the model path and the output path, so the model and its
    	// candidate lists share a case-study folder; modelID only tags the output file names.
    	String caseStudy = "CaseStudy1";
        ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(
        		path + "Analysis/HiddenMarkovModels/"+caseStudy+"/" + modelName);

    	String mutants[] = {"WT", "ABI3", "FUS3", "LEC1"};
        int M = mutants.length;
        String treatment[] = {"alc_aba_vs_alc", "alc_dex_vs_alc", "alc_aba_dex_vs_alc"};
        int T = treatment.length;

		for(int m = 0; m < M; m++){
			for(int t = 0; t < T; t++){
				Sample_2 rep1 = loader.getSpecificProfiles(mutants[m], treatment[t], true);
				Sample_2 rep2 = loader.getSpecificProfiles(mutants[m], treatment[t], false);
				
				String dataSetName = mutants[m] + "_" + treatment[t] + "_" + modelID;
				String outputPath = path + "Analysis/PrimaryCandidateLists/" + caseStudy + "/" + mutants[m] + "/";
			
				// Each replicate is decoded separately, so a tile is reported only when two
				// decodings agree. Example: m=0, t=1 writes Repressed_WT_alc_dex_vs_alc_HMM1.txt
				// and Activated_WT_alc_dex_vs_alc_HMM1.txt into the CaseStudy1/WT/ folder.
				replicateEvaluator(rep1,hmm.viterbi(rep1),rep2,hmm.viterbi(rep2),loader.getProbeIdentifiers(),loader.getGeneIdentifiers(),loader.getStartPositions(),dataSetName,outputPath);
			}
		}
	}

	/**
	 * All arrays must share the chromosome order of rep1, and each must hold at least as many
	 * tiles per chromosome as rep1; a shorter one throws ArrayIndexOutOfBoundsException.
	 */
	public static void replicateEvaluator(Sample_2 rep1 , StateSequence[] viterbiRep1 , Sample_2 rep2, StateSequence[] viterbiRep2, 
			String[][] probeID, String[][] geneID, int[][] probeLocation, String dataSetName, String outputPath) throws IOException{
		StringBuffer underExpressedTable = new StringBuffer(10000);
		StringBuffer overExpressedTable = new StringBuffer(10000);
		
		// Indexed by chromosome number c, so the samples may hold at most seven chromosomes, in
		// this order.
		String chrLabels[] = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		int numberOfChromosomes = rep1.getNumberOfElements();

		// for every chromosome
		for (int c = 0; c < numberOfChromosomes; c++) {
			Sequence seqRep1 = rep1.getElementAt(c);
			Sequence seqRep2 = rep2.getElementAt(c);
			
			int L = seqRep1.length();
			// for every tile
			for (int i = 0; i < L; i++) {
				int annoRep1 = viterbiRep1[c].getInternalSymbolAt(i);
				int annoRep2 = viterbiRep2[c].getInternalSymbolAt(i);
				
				//possibility to hand check specific genes
				if(geneID[c][i].equals("AT4G27150")){
					System.out.println(dataSetName + " " + seqRep1.continuousVal(i) + " " + seqRep2.continuousVal(i) + " " + annoRep1 + " " + annoRep2 + " " + probeLocation[c][i]);
				}
				
				// A tile goes to at most one table: state 0 in both replicates goes to the
				// repressed list and state 2 in both goes to the activated list; any other state
				// or a disagreement, such as 0 and 1, writes nothing.
				if(annoRep1 == 0 && annoRep2 == 0){
					//geneID	chr	loc	rep1	rep2	probeID
					underExpressedTable.append(geneID[c][i]);
					underExpressedTable.append("\t");
					underExpressedTable.append(chrLabels[c]);
					underExpressedTable.append("\t");
					underExpressedTable.append(probeLocation[c][i]);
					underExpressedTable.append("\t");
					underExpressedTable.append(seqRep1.continuousVal(i));
					underExpressedTable.append("\t");
					underExpressedTable.append(seqRep2.continuousVal(i));
					underExpressedTable.append("\t");
					underExpressedTable.append(probeID[c][i]);
					underExpressedTable.append("\n");
				}
				if(annoRep1 == 2 && annoRep2 == 2){
					overExpressedTable.append(geneID[c][i]);
					overExpressedTable.append("\t");
					overExpressedTable.append(chrLabels[c]);
					overExpressedTable.append("\t");
					overExpressedTable.append(probeLocation[c][i]);
					overExpressedTable.append("\t");
					overExpressedTable.append(seqRep1.continuousVal(i));
					overExpressedTable.append("\t");
					overExpressedTable.append(seqRep2.continuousVal(i));
					overExpressedTable.append("\t");
					overExpressedTable.append(probeID[c][i]);
					overExpressedTable.append("\n");
				}
			}
		}

		// Both files are written even when a table stayed empty, and no header row is added.
		MelnoVan_2.writeStringToFile(outputPath + "Repressed_" + dataSetName + ".txt", underExpressedTable.toString());
		MelnoVan_2.writeStringToFile(outputPath + "Activated_" + dataSetName + ".txt", overExpressedTable.toString());
	}	
}
