/*
 * Loads the breast-cancer data set and decodes its gene-expression profiles with two continuous
 * HMMs read from model files. It then writes one tab-separated table per model. Profiles are read
 * experiment by experiment over 23 chromosomes, and each position in a profile is mapped to a
 * genome-wide gene column through running per-chromosome offsets. Both tables share the same gene
 * ID column and the same measured values; they differ only in which model's Viterbi states stand
 * beside each value.
 */
package renvoNia;

import AlvoNix.AlvoNix_2;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**this class is used to compute Viterbi for the standard cHMM and rescaled cHMM and save in textfile*/
public class ThresholdBasedROC {

	public static void main(String[] args) throws Exception {

		AlvoNix_2 data = new AlvoNix_2("/home/analyst/dataSets/BreastCancer/breastCancerData.csv");
		data.getChromosomalLocationsForGeneExData();
		
		// standard cHMM
		String standardHMM_File = "/home/analyst/CaseStudies/cHMMStudy/geneExp/cHMM(1)/cHMM(1).txt";
		ContinuousHiddenMarkovModel standardHMM = new ContinuousHiddenMarkovModel(standardHMM_File);
		Sample_2 standardHMM_Data = data.getGeneExSample();
		// The loop below reads this result with the same index it uses for the standard sample,
		// profileNumber.
		StateSequence[] standardHMM_Viterbi = standardHMM.viterbi(standardHMM_Data);
		
		// scaled cHMM
		String scaledHMM_File = "/home/analyst/CaseStudies/cHMMStudy/geneExp/cHMM(2)/cHMM(2)_Dist{150000}_Scale{1.0, 1.1}.txt";
		ContinuousHiddenMarkovModel scaledHMM = new ContinuousHiddenMarkovModel(scaledHMM_File);

		// The argument 150000 is the same value that appears in the scaled model's file name. The
		// fill loop indexes the scaled Viterbi result with lengths and positions taken from the
		// standard sample, so both samples must hold profiles of equal length in the same order.
		Sample_2 scaledHMM_Data = data.getGeneExSample(new int[]{150000});
		StateSequence[] scaledHMM_Viterbi = scaledHMM.viterbi(scaledHMM_Data);
		//writing to a text file
		
		int[] numberOfGenesOnChr = new int[23];
		int sumOfGenes = 0;
		// First pass counts the genes on chromosome indices 0..22; sumOfGenes then sizes every
		// per-gene array below.
		for(int c=0; c<23; c++){
			
			numberOfGenesOnChr[c] = data.getTotalNumberOfGenesForChromosome(c);
			sumOfGenes += numberOfGenesOnChr[c];
		}
		System.out.println(new StringBuilder("Total Number of Genes:").append(sumOfGenes).toString());
		String[] totalGeneIDsForArray = new String[sumOfGenes];
		int offset = 0;
		// Concatenates each chromosome's gene IDs in chromosome order, so column i of both tables
		// belongs to entry i here. After chromosome c, offset equals the number of genes on
		// chromosomes 0..c.
		for(int c=0; c<23; c++){
		
			String[] geneIDsForChr = data.getCompleteGeneIDsForChromosome(c);
			for(int t=0; t<numberOfGenesOnChr[c]; t++){
				
				totalGeneIDsForArray[t+offset] = geneIDsForChr[t];
			}
			offset+=numberOfGenesOnChr[c];
		}
		// The 41 experiments and 23 chromosomes fix the profile index e*23+c used below, so the
		// sample must contain at least 41*23 = 943 profiles.
		int numberOfExperiments = 41;
		double[][] logRatio = new double[numberOfExperiments][sumOfGenes];
		int[][] viterbi_standardHMM = new int[numberOfExperiments][sumOfGenes];
		int[][] viterbi_scaledHMM = new int[numberOfExperiments][sumOfGenes];
		//initialize with MAX_VALUE
		for(int e=0; e<numberOfExperiments; e++){
			for(int i=0; i<sumOfGenes; i++){

				// MAX_VALUE marks a gene with no measurement in that experiment. The writer loops
				// test only logRatio for it and print NA twice, so the sentinels in the two state
				// arrays never reach the output.
				logRatio[e][i] = Double.MAX_VALUE;
				viterbi_standardHMM[e][i] = Integer.MAX_VALUE;
				viterbi_scaledHMM[e][i] = Integer.MAX_VALUE;
			}
		}
		for(int e=0; e<numberOfExperiments; e++){
			offset = 0;
			for(int c=0; c<23; c++){
				
				// Profiles are taken as experiment-major: experiment 2, chromosome 5 reads profile
				// 2*23+5 = 51.
				int profileNumber = e*23+c;
				Sequence profile = standardHMM_Data.getElementAt(profileNumber);
				int[] mappingPositions = data.getGeneIDsPositionsForGeneExData(e, c);
				int L = profile.length();
				for(int l=0; l<L; l++){
					
					// mappingPositions[l] is the gene slot within the chromosome for profile
					// position l, and adding offset gives the genome-wide column. For example,
					// slot 4 on chromosome 1 lands at numberOfGenesOnChr[0]+4.
					logRatio[e][mappingPositions[l]+offset] = profile.continuousVal(l);
					// Internal state symbols are lowered by one before storing, so the printed
					// states start one below the model's internal numbering.
					viterbi_standardHMM[e][mappingPositions[l]+offset] = standardHMM_Viterbi[profileNumber].getInternalSymbolAt(l)-1;
					viterbi_scaledHMM[e][mappingPositions[l]+offset] = scaledHMM_Viterbi[profileNumber].getInternalSymbolAt(l)-1;
				}
				offset += numberOfGenesOnChr[c];
			}
		}
		StringBuffer output = new StringBuffer(10000);
		//first compute standardHMM
		for(int i=0; i<sumOfGenes; i++){

			output.append(totalGeneIDsForArray[i]);
			output.append("\t");
			for(int e=0; e<numberOfExperiments; e++){
				
				// Each experiment adds a value column and a state column per gene, and the last
				// experiment ends the line instead of adding a tab. Every row therefore has 1 +
				// 2*41 = 83 fields.
				if(logRatio[e][i] == Double.MAX_VALUE){
					
					output.append("NA");
					output.append("\t");
					output.append("NA");
				
					if(e<numberOfExperiments-1) output.append("\t");
					else output.append("\n");
				}
				else{
					
					output.append(logRatio[e][i]);
					output.append("\t");
					output.append(viterbi_standardHMM[e][i]);
					if(e<numberOfExperiments-1) output.append("\t");
					else output.append("\n");
				}
			}
		}
		// The buffer is written in one piece and then replaced rather than reused, so the second
		// table starts empty.
		MelnoVan_2.writeStringToFile("/home/analyst/standardHMM.txt", output.toString());
		output = new StringBuffer(10000);
		//second compute scaledHMM
		for(int i=0; i<sumOfGenes; i++){

			output.append(totalGeneIDsForArray[i]);
			output.append("\t");
			for(int e=0; e<numberOfExperiments; e++){
				
				if(logRatio[e][i] == Double.MAX_VALUE){
					
					output.append("NA");
					output.append("\t");
					output.append("NA");
				
					if(e<numberOfExperiments-1) output.append("\t");
					else output.append("\n");
				}
				else{
					
					// Same layout as the first table; only the state column comes from the scaled
					// model.
					output.append(logRatio[e][i]);
					output.append("\t");
					output.append(viterbi_scaledHMM[e][i]);
					if(e<numberOfExperiments-1) output.append("\t");
					else output.append("\n");
				}
			}
		}
		MelnoVan_2.writeStringToFile("/home/analyst/scaledHMM.txt", output.toString());
	}

}
