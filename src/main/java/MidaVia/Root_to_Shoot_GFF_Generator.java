/*
 * Compares HMM state decodings of methylation profiles, between replicates of one time point and
 * between consecutive time points, and writes the results as GFF tracks or as annotated tile
 * lists. Driver methods load profiles through GFF_Loader and decode them with
 * ContinuousHiddenMarkovModel.statePosteriorPaths. Helpers then either merge two replicate
 * decodings into one, or mark positions whose state differs between a "from" and a "to" sample.
 * Run scanners then turn stretches of equal nonzero marking into GFF lines or tile-ID lists, and
 * domainAnnotator annotates those lists. Chromosomes are indexed in parallel across loaders,
 * decodings and a fixed chr1 to chr5 label array, so all inputs must share chromosome order and
 * probe counts.
 */
package MidaVia;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class Root_to_Shoot_GFF_Generator
{
	/**
	 * Runs the three-state analysis on mean profiles. For each consecutive pair of time points (0h
	 * to 6h, 6h to 34h, 34h to 58h), both profiles are decoded with the same HMM and positions
	 * that switch between state 0 and a higher state are marked. The tile identifiers of changed
	 * runs of at least three probes are then annotated, with results written below the
	 * TAIR_Analysis folder.
	 */
	public static void main(String[] args) throws Exception
	{
		String modelPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/MeanProfileAnalysis/HMMs/";
		String HMM = "MeDIP_0h_MQN_ThreeStateHMM_1.txt";
		String HMMLabel = "3HMM_1";
		String outputPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/MeanProfileAnalysis/GFFs/ThreeStateHMM/";
		
		// One model decodes every sample, so a state index means the same thing for the from and
		// to profiles compared below.
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
		
		
		String dataPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/MeanNormalizedData/";
		String dataSet[] = {"MeDIP_0h_MeanProfile.gff","MeDIP_6h_MeanProfile.gff","MeDIP_34h_MeanProfile.gff","MeDIP_58h_MeanProfile.gff"};
		String label[] = {"0h","6h","34h","58h"};
		
		int N = dataSet.length;
		int minRegionLength = 3;
		
		String dataSet_from[] = {"MeDIP_0h_MeanProfile.gff","MeDIP_6h_MeanProfile.gff","MeDIP_34h_MeanProfile.gff"};
		String dataSet_to[] = {"MeDIP_6h_MeanProfile.gff","MeDIP_34h_MeanProfile.gff","MeDIP_58h_MeanProfile.gff"};
		String label_from[] = {"0h","6h","34h"};
		String label_to[] = {"6h","34h","58h"};
		
		N = dataSet_from.length;
		minRegionLength = 3;
	
		for (int i=0; i<N; i++)
		{
			GFF_Loader dataLoader_from = new GFF_Loader(dataPath+dataSet_from[i]);
			Sample_2 data_from = dataLoader_from.getProfiles();
			
			// statePosteriorPaths returns one StateSequence per chromosome, in the same order as
			// the loader's profiles.
			StateSequence stateSeq_from[] = hmm.statePosteriorPaths(data_from);
			
			
			GFF_Loader dataLoader_to = new GFF_Loader(dataPath+dataSet_to[i]);
			Sample_2 data_to = dataLoader_to.getProfiles();
			
			StateSequence stateSeq_to[] = hmm.statePosteriorPaths(data_to);
			
			// decoding[0] marks changes from the from-sample's view and decoding[1] from the
			// to-sample's view; only the latter is used, where 1 means state 0 at the earlier time
			// and a higher state at the later one, and -1 the reverse.
			int decoding[][][] = determineUniqueDomainsThreeStates(stateSeq_from, stateSeq_to);
			
			// The to-loader supplies the tile identifiers, so both files must list the same probes
			// in the same order for the marked positions to name the right tiles.
			String[][] changedTiles = getTileIDsOfUniqueDomains_ThreeStates(dataLoader_to, decoding[1], minRegionLength);
			// Row 0 of changedTiles holds gained tiles and row 1 lost tiles, matching the two
			// labels inside domainAnnotator; output names read e.g.
			// From_0h_to_6h_unmethylated_to_methylated.txt.
			domainAnnotator(changedTiles,"From_"+label_from[i]+"_to_"+label_to[i],outputPath+"TAIR_Analysis/");
		}
		
	}
	
	/**
	 * Two-state variant working on replicate pairs. The first loop writes, per time point, a
	 * per-probe track and a domain track in which a probe counts as state 1 only when both
	 * replicates agree. The second loop merges each time point's replicates the same way and
	 * writes runs whose merged state changes between consecutive time points.
	 */
	public static void mainCombinedAnalysis(String[] args) throws Exception
	{
		String modelPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/NewDataAnalysis/HMMs/";
		String HMM = "output_0hrep1_QN_TwoStateHMM_1.txt";
		String HMMLabel = "HMM_1";
		String outputPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/NewDataAnalysis/GFFs/TwoStateHMM/Relaxed/CombinedData/";
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
		
		
		String dataPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/";
		String dataSet[] = {"output_0hrep1_QuantileNormalized.gff","output_0hrep2_QuantileNormalized.gff","output_6hrep1_QuantileNormalized.gff","output_6hrep2_QuantileNormalized.gff","output_34hrep1_QuantileNormalized.gff","output_34hrep2_QuantileNormalized.gff","output_58hrep1_QuantileNormalized.gff","output_58hrep2_QuantileNormalized.gff"};
		String label[] = {"0h","0h","6h","6h","34h","34h","58h","58h"};
		
		int N = dataSet.length;
		int minRegionLength = 3;
	
		// Steps by two because the two replicates of each time point sit next to each other in
		// dataSet; an odd length would read past the array at i+1.
		for (int i=0; i<N; i+=2)
		{
			GFF_Loader dataLoader1 = new GFF_Loader(dataPath+dataSet[i]);
			GFF_Loader dataLoader2 = new GFF_Loader(dataPath+dataSet[i+1]);
			
			Sample_2 data1 = dataLoader1.getProfiles();
			Sample_2 data2 = dataLoader2.getProfiles();
			
			// Despite the name, these are per-probe averages of the two replicates' values, used
			// as the score column of the domain track.
			double logRatios[][] = createMeanLogRatios(dataLoader1, dataLoader2);
			
			StateSequence stateSeq1[] = hmm.statePosteriorPaths(data1);
			StateSequence stateSeq2[] = hmm.statePosteriorPaths(data2);
			
			// save HMM_GFF-file
			int decoding[][] = createCombinedDecodingTwoStates(stateSeq1,stateSeq2);
			
			// Output names join the time label and the model file name, e.g.
			// 0h_output_0hrep1_QN_TwoStateHMM_1.txt; because i skips every second entry, the
			// second replicate's label is never used.
			String file = outputPath+label[i]+"_"+HMM;
			createMeanGFF_File_TwoStates(dataLoader1, dataLoader2, stateSeq1, stateSeq2, file, label[i], HMMLabel);
			
			
			// save Domains_GFF-file
			file = outputPath+label[i]+"_Domains_"+HMM;
			// Writes only runs of merged state 1 of at least minRegionLength probes, with
			// coordinates taken from the first replicate's loader.
			domainsGFF_TwoStates(dataLoader1, logRatios, decoding, minRegionLength, file, label[i], HMMLabel);
		}
		
		
		String dataSet_from[] = {"output_0hrep1_QuantileNormalized.gff","output_0hrep2_QuantileNormalized.gff","output_6hrep1_QuantileNormalized.gff","output_6hrep2_QuantileNormalized.gff","output_34hrep1_QuantileNormalized.gff","output_34hrep2_QuantileNormalized.gff"};
		String dataSet_to[] = {"output_6hrep1_QuantileNormalized.gff","output_6hrep2_QuantileNormalized.gff","output_34hrep1_QuantileNormalized.gff","output_34hrep2_QuantileNormalized.gff","output_58hrep1_QuantileNormalized.gff","output_58hrep2_QuantileNormalized.gff"};
		String label_from[] = {"0h","0h","6h","6h","34h","34h"};
		String label_to[] = {"6h","6h","34h","34h","58h","58h"};
		
		N = dataSet_from.length;
	
		// Paired by index again: dataSet_from[i] and dataSet_from[i+1] are the two replicates of
		// one time point, and dataSet_to holds the next time point's replicates at the same
		// positions.
		for (int i=0; i<N; i+=2)
		{
			GFF_Loader dataLoader_from1 = new GFF_Loader(dataPath+dataSet_from[i]);
			GFF_Loader dataLoader_from2 = new GFF_Loader(dataPath+dataSet_from[i+1]);
			
			Sample_2 data_from1 = dataLoader_from1.getProfiles();
			Sample_2 data_from2 = dataLoader_from2.getProfiles();
			
			double logRatios_from[][] = createMeanLogRatios(dataLoader_from1, dataLoader_from2);
			
			StateSequence stateSeq_from1[] = hmm.statePosteriorPaths(data_from1);
			StateSequence stateSeq_from2[] = hmm.statePosteriorPaths(data_from2);
			
			int decoding_from[][] = createCombinedDecodingTwoStates(stateSeq_from1, stateSeq_from2);
			
			
			GFF_Loader dataLoader_to1 = new GFF_Loader(dataPath+dataSet_to[i]);
			GFF_Loader dataLoader_to2 = new GFF_Loader(dataPath+dataSet_to[i+1]);
			
			Sample_2 data_to1 = dataLoader_to1.getProfiles();
			Sample_2 data_to2 = dataLoader_to2.getProfiles();
			
			double logRatios_to[][] = createMeanLogRatios(dataLoader_to1, dataLoader_to2);
			
			StateSequence stateSeq_to1[] = hmm.statePosteriorPaths(data_to1);
			StateSequence stateSeq_to2[] = hmm.statePosteriorPaths(data_to2);
			
			int decoding_to[][] = createCombinedDecodingTwoStates(stateSeq_to1, stateSeq_to2);
			
			// Both inputs are already merged 0/1 decodings, so a probe is marked only when the
			// agreed state differs between the two time points.
			int decoding[][][] = determineUniqueDomainsTwoStates(decoding_from, decoding_to);
			
			// save as UniqueDomains_GFF_file
			String file = outputPath+"UniqueDomains/From_"+label_from[i]+"_to_"+label_to[i]+"_UniqueDomains_"+HMM;
			String dataSetName = "from_"+label_from[i]+"_to_"+label_to[i];
			
			// decoding[1] is the to-sample view, with 1 where the probe was 0 before and 1 now and
			// -1 for the reverse; coordinates and scores come from the later time point's data.
			uniqueDomainsGFF_TwoStates(dataLoader_to1, logRatios_to, decoding[1], minRegionLength, file, dataSetName, HMMLabel);
					
		}
		
		
		
	}
	
	/**
	 * Decodes each of the eight replicate files separately with the three-state model and writes
	 * one per-probe GFF track per file through MeDIP_GFF_Generator, with no comparison between
	 * files.
	 */
	public static void Resultsmain(String[] args) throws Exception
	{
		String modelPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/NewDataAnalysis/HMMs/";
		String HMM = "output_0hrep1_QN_ThreeStateHMM_1.txt";
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
		
		String outputPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/NewDataAnalysis/GFFs/";
		
		String dataPath = "/home/researcher/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/";
		String dataSet[] = {"output_0hrep1_QuantileNormalized.gff","output_0hrep2_QuantileNormalized.gff","output_6hrep1_QuantileNormalized.gff","output_6hrep2_QuantileNormalized.gff","output_34hrep1_QuantileNormalized.gff","output_34hrep2_QuantileNormalized.gff","output_58hrep1_QuantileNormalized.gff","output_58hrep2_QuantileNormalized.gff"};
		
		int N = dataSet.length;
	
		for (int i=0; i<N; i++)
		{
			GFF_Loader dataLoader = new GFF_Loader(dataPath+dataSet[i]);
			Sample_2 data = dataLoader.getProfiles();
			
			// The output name appends the model file name to the input file name, so each
			// replicate gets its own track in outputPath.
			MeDIP_GFF_Generator.createGFF_File_ThreeStates(dataLoader, hmm.statePosteriorPaths(data), outputPath+dataSet[i]+"_"+HMM, dataSet[i], "HMM_1");
		}
	}
	
	
	
	/**
	 * Writes one GFF line per probe of every chromosome, with the replicate mean as score and a
	 * color chosen from the two decodings. Coordinates and identifiers come from dataLoader1 only,
	 * and loop lengths from data1, so data2 and both state arrays need at least as many positions
	 * per chromosome.
	 */
	protected static void createMeanGFF_File_TwoStates(GFF_Loader dataLoader1, GFF_Loader dataLoader2, StateSequence stateSeq1[], StateSequence stateSeq2[], String file, String dataSetName, String HMM) throws Exception
	{			
		// Chromosome names are fixed, so a sample with more than five chromosomes would index past
		// this array in the loop below.
		String chrLabels[] = {"chr1","chr2","chr3","chr4","chr5"};
		Sample_2 data1 = dataLoader1.getProfiles();
		Sample_2 data2 = dataLoader2.getProfiles();
		int startLocations[][] = dataLoader1.getProbeStartLocations();
		int stopLocations[][] = dataLoader1.getProbeStopLocations();
		String tileIDs[][] = dataLoader1.getProbeIdentifiers();
		// 10000 is only the initial capacity; the buffer grows as needed and the whole table is
		// written in one call at the end.
		StringBuffer table = new StringBuffer(10000);
		String anno = HMM;
		String arrayID = dataSetName+"_"+HMM;
		
		int numberOfChromosomes = data1.getNumberOfElements();
		
		for (int c=0; c<numberOfChromosomes; c++)
		{
			Sequence seq1 = data1.getElementAt(c);
			Sequence seq2 = data2.getElementAt(c);
			int L = seq1.length();
			for (int i=0; i<L; i++)
			{
				table.append(chrLabels[c]);		table.append("\t");
				table.append(anno);				table.append("\t");
				table.append(arrayID);			table.append("\t");
				table.append(startLocations[c][i]);	table.append("\t");
				table.append(stopLocations[c][i]);	table.append("\t");
				// Score column: arithmetic mean of the two replicates, e.g. values 0.4 and 1.0
				// give 0.7.
				table.append((seq1.continuousVal(i)+seq2.continuousVal(i))/2);			table.append("\t");
				table.append(".");				table.append("\t");
				table.append(".");				table.append("\t");
				// The attribute column starts with the probe identifier and carries the color
				// directly after it.
				table.append(tileIDs[c][i]+";color=");
				
					
				// Disagreeing replicates are drawn grey like state 0, so red marks only probes
				// that both replicates call state 1; a shared state other than 0 or 1 matches no
				// case and leaves the color value empty.
				if (stateSeq1[c].getInternalSymbolAt(i) != stateSeq2[c].getInternalSymbolAt(i))
					table.append("C0C0C0");
				else
				{
					switch (stateSeq1[c].getInternalSymbolAt(i))
					{
						case 0 : table.append("C0C0C0"); break;
						case 1 : table.append("FF0000"); break;
					}
				}
				table.append("\n");
						
			}
		}
		
		MeDIP_GFF_Generator.writeStringToFile(file, table.toString());
	}
	
	/**
	 * Builds a per-chromosome array of probe-wise means of the two loaders' profile values. Array
	 * lengths follow the first loader, so the second must have at least as many probes per
	 * chromosome.
	 */
	private static double[][] createMeanLogRatios(GFF_Loader dataLoader1, GFF_Loader dataLoader2) throws Exception
	{
		Sample_2 data1 = dataLoader1.getProfiles();
		Sample_2 data2 = dataLoader2.getProfiles();
		
		int numberOfChromosomes = data1.getNumberOfElements();
		
		double logRatios[][] = new double[numberOfChromosomes][];
		
		for (int c=0; c<numberOfChromosomes; c++)
		{
			Sequence seq1 = data1.getElementAt(c);
			Sequence seq2 = data2.getElementAt(c);
			int L = seq1.length();
			logRatios[c] = new double[L];
			for (int i=0; i<L; i++)
			{
				logRatios[c][i] = (seq1.continuousVal(i)+seq2.continuousVal(i))/2;
			}
		}
		
		return logRatios;
	}
	
	/**
	 * Merges two replicate decodings into one 0/1 array per chromosome, sized by the first
	 * replicate's state sequences. An agreed state other than 0 or 1 matches no case and stays 0,
	 * because new int arrays start at zero.
	 */
	protected static int[][] createCombinedDecodingTwoStates(StateSequence[] stateSeq1, StateSequence[] stateSeq2) throws Exception
	{
		// a position keeps its state only if both replicates agree, otherwise it is set to state 0
		int numberOfChromosomes = stateSeq1.length;
		int decoding[][] = new int[numberOfChromosomes][];
		for (int c=0; c<numberOfChromosomes; c++)
		{
			int L = stateSeq1[c].getLength();
			decoding[c] = new int[L];
			for (int i=0; i<L; i++)
			{
				if (stateSeq1[c].getInternalSymbolAt(i) != stateSeq2[c].getInternalSymbolAt(i))
					decoding[c][i] = 0;
				else
				{
					switch (stateSeq1[c].getInternalSymbolAt(i))
					{
						case 0 : decoding[c][i] = 0; break;
						case 1 : decoding[c][i] = 1; break;
					}
				}
			}
		}	
		
		return decoding;
	}
	
	/**
	 * Scans each chromosome for maximal runs of equal nonzero decoding. Each run of at least
	 * minRegionLength probes becomes one GFF line, spanning from the start of its first probe to
	 * the stop of its last and scored with the mean of logRatios over the run. Per-chromosome
	 * lengths come from logRatios.
	 */
	public static void domainsGFF_TwoStates(GFF_Loader dataLoader, double logRatios[][], int[][] decoding, int minRegionLength, String file, String dataSetName, String HMM) throws Exception
	{
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5"};
		
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		String anno = HMM;
		String arrayID = dataSetName+"_Domains>="+minRegionLength;
		
		// Fixed at five whatever the input holds, so decoding, logRatios and the loader's
		// locations need at least five chromosome rows.
		int numberOfChromosomes = chrLabels.length;
		
		for (int c=0; c<numberOfChromosomes; c++)
		{
			int L = logRatios[c].length;
			for (int i=0; i<L; i++)
			{
				int currentState = decoding[c][i];
				
				// Each nonzero probe opens a run; the inner loop extends it and then moves i to
				// the run's last probe, so the outer i++ resumes at the first probe after it.
				if (currentState != 0)
				{
					int start = startLocations[c][i];	
					double mean = logRatios[c][i];
					
					int counter = 1;
					// a single domain-state last probe after a normal probe forms its own domain
					if (i==L-1 && (i==0 || decoding[c][i-1]==0) && 1>=minRegionLength)
					{
						// Only reachable when minRegionLength is at most 1; with the value 3 used
						// by the drivers, such one-probe domains are never written.
						table.append(chrLabels[c]+"\t"+anno+"\t"+arrayID+"\t"+start+"\t"+stopLocations[c][i]+"\t"+mean+"\t.\t.\t;color=FF0000\n");
					}
					// Worked example with minRegionLength 3 and decoding 0,1,1,1,0: i=1 opens the
					// run, j=2 and j=3 raise counter to 3, and j=4 differs. One line is written
					// spanning start[1] to stop[3] with score (v1+v2+v3)/3, and i becomes 3.
					for (int j=i+1; j<L; j++)
					{
						int nextState = decoding[c][j];
						if (nextState != currentState)
						{
							
							if (counter>=minRegionLength)
							{
								table.append(chrLabels[c]);		table.append("\t");
								table.append(anno);				table.append("\t");
								table.append(arrayID);			table.append("\t");
								table.append(start);			table.append("\t");
								table.append(stopLocations[c][j-1]);	table.append("\t");
								table.append(mean/counter);		table.append("\t");
								table.append(".");				table.append("\t");
								table.append(".");				table.append("\t");
								table.append(";color=FF0000");
								table.append("\n");
							}
							
							// Setting i to j-1 lets the outer loop's i++ land on j, the probe that
							// ended the run, so that probe can open the next run.
							i=j-1;
							
							// When the run ends just before the last probe and that probe holds
							// another nonzero state, it is written here as a one-probe run, again
							// only if minRegionLength is at most 1.
							if (j==L-1 && decoding[c][L-1] != 0)
							{
								if (1>=minRegionLength)
								{
									table.append(chrLabels[c]);		table.append("\t");
									table.append(anno);				table.append("\t");
									table.append(arrayID);			table.append("\t");
									table.append(startLocations[c][L-1]);			table.append("\t");
									table.append(stopLocations[c][L-1]);	table.append("\t");
									table.append(logRatios[c][L-1]);		table.append("\t");
									table.append(".");				table.append("\t");
									table.append(".");				table.append("\t");
									table.append(";color=FF0000");
									table.append("\n");
								}
							}							
							break;
							
						}
						else
						{
							counter++;
							mean += logRatios[c][j];
							
							// A run reaching the chromosome end has no differing probe to close
							// it, so it is flushed here and i jumps to L-1, ending the outer loop
							// for this chromosome.
							if (j==L-1)
							{
								if (counter>=minRegionLength)
								{
									table.append(chrLabels[c]);		table.append("\t");
									table.append(anno);				table.append("\t");
									table.append(arrayID);			table.append("\t");
									table.append(start);			table.append("\t");
									table.append(stopLocations[c][j]);	table.append("\t");
									table.append(mean/counter);		table.append("\t");
									table.append(".");				table.append("\t");
									table.append(".");				table.append("\t");
									table.append(";color=FF0000");
									table.append("\n");
								}
							
								i=L-1;
								break;
							}
						}
					
					}
				}
			}
		}
	
		// The file is written once, with the full table, after all chromosomes are scanned.
		DomainFinder.writeStringToFile(file, table.toString(), false);
	}
	
	
	/**
	 * Compares two per-chromosome 0/1 decodings probe by probe and returns a pair of marking
	 * arrays: equal states give 0 in both, otherwise the sample in state 0 gets -1 and the other
	 * gets 1. Example: states 0 then 1 give decoding1 -1 and decoding2 1, and states 1 then 0 give
	 * 1 and -1. Lengths follow stateSeq1.
	 */
	protected static int[][][] determineUniqueDomainsTwoStates(int[][] stateSeq1, int[][] stateSeq2) throws Exception
	{
		int numberOfChromosomes = stateSeq1.length;
		int decoding1[][] = new int[numberOfChromosomes][];
		int decoding2[][] = new int[numberOfChromosomes][];
		for (int c=0; c<numberOfChromosomes; c++)
		{
			int L = stateSeq1[c].length;
			decoding1[c] = new int[L];
			decoding2[c] = new int[L];
			for (int i=0; i<L; i++)
			{
				if (stateSeq1[c][i] == stateSeq2[c][i]) // same state in both samples
				{
					decoding1[c][i] = 0;
					decoding2[c][i] = 0;
				}
				else
				{
					if (stateSeq1[c][i] == 0) // unmethylated at t1
					{
						decoding1[c][i] = -1;
						decoding2[c][i] = 1;
					}
					else // methylated at t1
					{
						decoding1[c][i] = 1;
						decoding2[c][i] = -1;
					}
				}
			}
		}	
		
		// res[0] is the first sample's view and res[1] the second's; callers use res[1] to mark
		// changes at the later time point.
		int res[][][] = new int[2][][];
		res[0] = decoding1;
		res[1] = decoding2;
		return res;
	}
	
	/**
	 * Same run scan as domainsGFF_TwoStates, but runs of -1 and of 1 are both written, colored
	 * green for -1 and red for 1. A sign change between neighboring probes ends one run and starts
	 * the next.
	 */
	public static void uniqueDomainsGFF_TwoStates(GFF_Loader dataLoader, double logRatios[][], int[][] decoding, int minRegionLength, String file, String dataSetName, String HMM) throws Exception
	{
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5"};
		
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		String anno = HMM;
		String arrayID = dataSetName+"_Domains>="+minRegionLength;
		
		int numberOfChromosomes = chrLabels.length;
		
		for (int c=0; c<numberOfChromosomes; c++)
		{
			int L = logRatios[c].length;
			for (int i=0; i<L; i++)
			{
				int currentState = decoding[c][i];
				
				if (currentState != 0)
				{
					int start = startLocations[c][i];	
					double mean = logRatios[c][i];
					
					int counter = 1;
					// a single domain-state last probe after a normal probe forms its own domain
					if (i==L-1 && (i==0 || decoding[c][i-1]==0) && 1>=minRegionLength)
					{
						table.append(chrLabels[c]+"\t"+anno+"\t"+arrayID+"\t"+start+"\t"+stopLocations[c][i]+"\t"+mean+"\t.\t.\t;color="+(currentState == -1 ? "00FF00" : "FF0000")+"\n");
					}
					for (int j=i+1; j<L; j++)
					{
						int nextState = decoding[c][j];
						if (nextState != currentState)
						{	
							if (counter>=minRegionLength)
							{
								table.append(chrLabels[c]);		table.append("\t");
								table.append(anno);				table.append("\t");
								table.append(arrayID);			table.append("\t");
								table.append(start);			table.append("\t");
								table.append(stopLocations[c][j-1]);	table.append("\t");
								table.append(mean/counter);		table.append("\t");
								table.append(".");				table.append("\t");
								table.append(".");				table.append("\t");
								table.append(";color=");
								// decoding[c][i] is still the run's first probe here, because i is
								// moved only after this switch.
								switch (decoding[c][i])
								{
									case -1 : table.append("00FF00"); break;
									case 1 : table.append("FF0000"); break;
								}
								table.append("\n");
							}
							
							i=j-1;
							
							// A last probe of the opposite sign right after a run becomes a
							// one-probe run here when minRegionLength allows it.
							if (j==L-1 && decoding[c][L-1] != 0)
							{
								if (1>=minRegionLength)
								{
									table.append(chrLabels[c]);		table.append("\t");
									table.append(anno);				table.append("\t");
									table.append(arrayID);			table.append("\t");
									table.append(startLocations[c][L-1]);			table.append("\t");
									table.append(stopLocations[c][L-1]);	table.append("\t");
									table.append(logRatios[c][L-1]);		table.append("\t");
									table.append(".");				table.append("\t");
									table.append(".");				table.append("\t");
									table.append(";color=");
									switch (decoding[c][L-1])
									{
										case -1 : table.append("00FF00"); break;
										case 1 : table.append("FF0000"); break;
									}
									table.append("\n");
								}
							}							
							break;
						}
						else
						{
							counter++;
							mean += logRatios[c][j];
							
							if (j==L-1)
							{
								if (counter>=minRegionLength)
								{	
									table.append(chrLabels[c]);		table.append("\t");
									table.append(anno);				table.append("\t");
									table.append(arrayID);			table.append("\t");
									table.append(start);			table.append("\t");
									table.append(stopLocations[c][j]);	table.append("\t");
									table.append(mean/counter);		table.append("\t");
									table.append(".");				table.append("\t");
									table.append(".");				table.append("\t");
									table.append(";color=");
									switch (decoding[c][i])
									{
										case -1 : table.append("00FF00"); break;
										case 1 : table.append("FF0000"); break;
									}
									table.append("\n");
								}
							
								i=L-1;
								break;
							}
						}
					
					}
				}
			}
		}
	
		DomainFinder.writeStringToFile(file, table.toString(), false);
	}
	
	/**
	 * Three-state version of the change marking: a probe is marked only when one sample is in
	 * state 0 and the other in any higher state, with -1 on the state-0 side and 1 on the other.
	 * Positions where both states are nonzero but differ, e.g. 1 and 2, match neither test and
	 * keep the zero that new int arrays start with.
	 */
	protected static int[][][] determineUniqueDomainsThreeStates(StateSequence stateSeq1[], StateSequence stateSeq2[]) throws Exception
	{
		int numberOfChromosomes = stateSeq1.length;
		int decoding1[][] = new int[numberOfChromosomes][];
		int decoding2[][] = new int[numberOfChromosomes][];
		for (int c=0; c<numberOfChromosomes; c++)
		{
			int L = stateSeq1[c].getLength();
			decoding1[c] = new int[L];
			decoding2[c] = new int[L];
			for (int i=0; i<L; i++)
			{
				if (stateSeq1[c].getInternalSymbolAt(i) == stateSeq2[c].getInternalSymbolAt(i)) // same state in both samples
				{
					decoding1[c][i] = 0;
					decoding2[c][i] = 0;
				}
				else
				{
					if ((stateSeq1[c].getInternalSymbolAt(i) == 0) && (stateSeq2[c].getInternalSymbolAt(i) > 0)) // unmethylated at t1
					{
						decoding1[c][i] = -1;
						decoding2[c][i] = 1;
					}
					if ((stateSeq1[c].getInternalSymbolAt(i) > 0) && (stateSeq2[c].getInternalSymbolAt(i) == 0)) // methylated at t1
					{
						decoding1[c][i] = 1;
						decoding2[c][i] = -1;
					}
				}
			}
		}	
		
		int res[][][] = new int[2][][];
		res[0] = decoding1;
		res[1] = decoding2;
		return res;
	}
	
	/**
	 * Run scan like the two-state writers, except that scores are read directly from the loader's
	 * profiles. Colors follow the run's value: grey for -1, blue for 1, orange for 2. Markings
	 * from determineUniqueDomainsThreeStates contain only -1, 0 and 1.
	 */
	public static void uniqueDomainsGFF_ThreeStates(GFF_Loader dataLoader, int[][] decoding, int minRegionLength, String file, String dataSetName, String HMM) throws Exception
	{
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5"};
		
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		String anno = HMM;
		String arrayID = dataSetName+"_Domains>="+minRegionLength;
		
		int numberOfChromosomes = chrLabels.length;
		
		// The profiles supply both each chromosome's length and the per-probe scores averaged over
		// a run.
		Sample_2 logRatios = dataLoader.getProfiles();
		
		for (int c=0; c<numberOfChromosomes; c++)
		{
			Sequence seq = logRatios.getElementAt(c);
			int L = seq.length();
			for (int i=0; i<L; i++)
			{
				int currentState = decoding[c][i];
				
				if (currentState != 0)
				{
					int start = startLocations[c][i];	
					double mean = seq.continuousVal(i);
					
					int counter = 1;
					// a single domain-state last probe after a normal probe forms its own domain
					if (i==L-1 && (i==0 || decoding[c][i-1]==0) && 1>=minRegionLength)
					{
						// Inline color choice: -1 grey, 1 blue, any other nonzero value orange,
						// matching the switch cases used for longer runs below.
						table.append(chrLabels[c]+"\t"+anno+"\t"+arrayID+"\t"+start+"\t"+stopLocations[c][i]+"\t"+mean+"\t.\t.\t;color="+(currentState == -1 ? "C0C0C0" : currentState == 1 ? "0000FF" : "FF7700")+"\n");
					}
					for (int j=i+1; j<L; j++)
					{
						int nextState = decoding[c][j];
						if (nextState != currentState)
						{	
							if (counter>=minRegionLength)
							{
								table.append(chrLabels[c]);		table.append("\t");
								table.append(anno);				table.append("\t");
								table.append(arrayID);			table.append("\t");
								table.append(start);			table.append("\t");
								table.append(stopLocations[c][j-1]);	table.append("\t");
								table.append(mean/counter);		table.append("\t");
								table.append(".");				table.append("\t");
								table.append(".");				table.append("\t");
								table.append(";color=");
								switch (decoding[c][i])
								{
									case -1 : table.append("C0C0C0"); break;
									case 1 : table.append("0000FF"); break;
									case 2 : table.append("FF7700"); break;
								}
								table.append("\n");
							}
							
							i=j-1;
							
							if (j==L-1 && decoding[c][L-1] != 0)
							{
								if (1>=minRegionLength)
								{
									table.append(chrLabels[c]);		table.append("\t");
									table.append(anno);				table.append("\t");
									table.append(arrayID);			table.append("\t");
									table.append(startLocations[c][L-1]);			table.append("\t");
									table.append(stopLocations[c][L-1]);	table.append("\t");
									table.append(seq.continuousVal(L-1));		table.append("\t");
									table.append(".");				table.append("\t");
									table.append(".");				table.append("\t");
									table.append(";color=");
									switch (decoding[c][L-1])
									{
										case -1 : table.append("C0C0C0"); break;
										case 1 : table.append("0000FF"); break;
										case 2 : table.append("FF7700"); break;
									}
									table.append("\n");
								}
							}							
							break;
						}
						else
						{
							counter++;
							mean += seq.continuousVal(j);
							
							if (j==L-1)
							{
								if (counter>=minRegionLength)
								{	
									table.append(chrLabels[c]);		table.append("\t");
									table.append(anno);				table.append("\t");
									table.append(arrayID);			table.append("\t");
									table.append(start);			table.append("\t");
									table.append(stopLocations[c][j]);	table.append("\t");
									table.append(mean/counter);		table.append("\t");
									table.append(".");				table.append("\t");
									table.append(".");				table.append("\t");
									table.append(";color=");
									switch (decoding[c][i])
									{
										case -1 : table.append("C0C0C0"); break;
										case 1 : table.append("0000FF"); break;
										case 2 : table.append("FF7700"); break;
									}
									table.append("\n");
								}
							
								i=L-1;
								break;
							}
						}
					
					}
				}
			}
		}
	
		DomainFinder.writeStringToFile(file, table.toString(), false);
	}
	
	/**
	 * Uses the same run scan as the GFF writers, but collects the short probe identifiers of every
	 * probe inside a qualifying run instead of writing lines. Returns two arrays: index 0 holds
	 * tiles of runs marked 1 and index 1 tiles of runs marked -1, each in chromosome and position
	 * order.
	 */
	public static String[][] getTileIDsOfUniqueDomains_ThreeStates(GFF_Loader dataLoader, int[][] decoding, int minRegionLength) throws Exception
	{
		// Raw ArrayList types hold Strings here; the capacity 1000 is only a starting size.
		ArrayList[] table = new ArrayList[2];
		table[0] = new ArrayList(1000);
		table[1] = new ArrayList(1000);
		
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5"};
		
		String tile_ids[][] = dataLoader.getShortProbeIdentifiers();
		
		int numberOfChromosomes = chrLabels.length;
		
		Sample_2 logRatios = dataLoader.getProfiles();
		
		for (int c=0; c<numberOfChromosomes; c++)
		{
			Sequence seq = logRatios.getElementAt(c);
			int L = seq.length();
			for (int i=0; i<L; i++)
			{
				int currentState = decoding[c][i];
				
				if (currentState != 0)
				{
					// start holds the run's first index, but the copy loops below read i directly,
					// which still equals the start until i is moved.
					int start = i;	
					int counter = 1;
					// a single domain-state last probe after a normal probe forms its own domain
					if (i==L-1 && (i==0 || decoding[c][i-1]==0) && 1>=minRegionLength)
					{
						// A marking of 1 goes to list 0 and any other nonzero marking to list 1.
						table[currentState == 1 ? 0 : 1].add(tile_ids[c][i]);
					}
					for (int j=i+1; j<L; j++)
					{
						int nextState = decoding[c][j];
						if (nextState != currentState)
						{	
							if (counter>=minRegionLength)
							{
								// Copies indices i to j-1, the whole run but not probe j that
								// ended it; e.g. a run at 1..3 closed at j=4 adds tiles 1, 2 and
								// 3.
								for (int k=i; k<j; k++)
								{
									if (decoding[c][i] == 1)
									{
										String tileID = tile_ids[c][k];
										table[0].add(tileID);
									}
									else
										if (decoding[c][i] == -1)
										{
											String tileID = tile_ids[c][k];
											table[1].add(tileID);
										}
								}
							}
							
							i=j-1;
							
							// This branch does not test the last probe for nonzero itself, but the
							// inner ==1 and ==-1 tests skip a zero marking.
							if (j==L-1)
							{
								if (1>=minRegionLength)
								{
									if (decoding[c][L-1] == 1)
									{
										String tileID = tile_ids[c][L-1];
										table[0].add(tileID);
									}
									else
										if (decoding[c][L-1] == -1)
										{
											String tileID = tile_ids[c][L-1];
											table[1].add(tileID);
										}
								}
							}							
							break;
						}
						else
						{
							counter++;
							
							if (j==L-1)
							{
								if (counter>=minRegionLength)
								{	
									// k runs up to and including j here, because the run reached
									// the last probe L-1.
									for (int k=i; k<=j; k++)
									{
										if (decoding[c][i] == 1)
										{
											String tileID = tile_ids[c][k];
											table[0].add(tileID);
										}
										else
											if (decoding[c][i] == -1)
											{
												String tileID = tile_ids[c][k];
												table[1].add(tileID);
											}
									}
								}
							
								i=L-1;
								break;
							}
						}
					
					}
				}
			}
		}

		// toArray with a zero-length String array yields arrays typed as String[], so the casts
		// hold at runtime.
		return new String[][] { (String[]) table[0].toArray(new String[0]), (String[]) table[1].toArray(new String[0])};
	}
	
	
	/**
	 * For each of the two tile lists, looks up every tile's annotation and tests its category
	 * counts against random tile choices. It then writes a summary file and, for gene and
	 * transposable_element, a detailed summary and a gene identifier list. Row 0 of ids is labeled
	 * unmethylated_to_methylated and row 1 methylated_to_unmethylated, so callers must keep that
	 * order. The DetailedSummary folder must already exist, since FileWriter does not create
	 * folders.
	 */
	public static void domainAnnotator(String[][] ids, String experiment, String outputPath) throws IOException
	{
		String tairAnnoPath = "/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGenDAAD/";
	    String tairAnnoFile = "Tiles_Annotation.txt";
		
	    TAIR_AnnotationLoader anno_chip = new TAIR_AnnotationLoader(tairAnnoPath+tairAnnoFile, 5);
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath+tairAnnoFile);
	    
		
		// create all categories
		String[] categories = new String[]{"CDS","five_prime_UTR","mRNA","pseudogene","exon","gene","miRNA","ncRNA","protein","rRNA","snoRNA","snRNA","three_prime_UTR","transposable_element","tRNA"};
		// The order of categories must match the order of the Category array returned by
		// categ.getAnnotation, since selectedCategoriesPos indexes that array by position in
		// categories.
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader("/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/", 5);
		
		// create selected categories:
		String[] selectedCategories = new String[]{"gene","transposable_element"};
		// Finds each selected name's index in categories; a name not found keeps the default index
		// 0, which is CDS.
		int selectedCategoriesPos[]  = new int[selectedCategories.length];
		
		for (int i=0; i<selectedCategories.length; i++)
		{
			for (int t=0; t<categories.length; t++)
				if (selectedCategories[i].equals(categories[t]))
				{
					selectedCategoriesPos[i] = t;
					// Prints each match as name, index and matched name, tab separated, to show
					// the lookup result.
					System.out.println(selectedCategories[i]+"\t"+t+"\t"+categories[t]);
					break;
				}
		}
		
		
		/// ================================= ///
		/// Annotate intervals
		/// ================================= ///
		
		AnnotatedTile[][] tiles = new AnnotatedTile[2][];
		
		
		// Both values go straight to getSignificance: 500 random draws and a 0.01 significance
		// level.
		int permutations = 500;
		double pVal = 0.01;
		
		String label[] = {"unmethylated_to_methylated","methylated_to_unmethylated"};
		
		
		for (int i=0; i<2; i++)
		{
			int K = ids[i].length;
			tiles[i] = new AnnotatedTile[K];
			for (int k=0; k<K; k++)
			{
				// Lookups run in list order, and the loader's search counters are reset after each
				// list, before the next one.
				tiles[i][k] = anno_chip.getAnnotation( ids[i][k] );
			}
			
			anno_chip.resetSearchCounters();
			// The random baseline draws the same number of tiles K as the observed list and is
			// compared on that list's total counts per category.
			TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(K, permutations, AnnotatedTile.getTotalCountsInCategories(tiles[i]), pVal);
			
			MelnoVan_2.writeStringToFile(outputPath+experiment+"_"+label[i]+".txt",AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles[i], experiment, res));
			
			// precompute detailed summary lists
			Arrays.sort(tiles[i]);
			
			// The category lookup receives the tiles after the in-place sort, which needs
			// AnnotatedTile to be Comparable; the summary file above was written before sorting.
			TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles[i]);
			categ.resetSearchCounters();
			
			for (int k=0; k<selectedCategories.length; k++)
			{
				String file = outputPath+"DetailedSummary/"+experiment+"_"+label[i]+"_"+selectedCategories[k]+"_DetailedSummary.txt";
				
				// A failure to open the file is reported on standard output and rethrown, ending
				// the whole run.
				FileWriter writer = null;
		        try
		        {
		            writer = new FileWriter(file);
		        }
		        catch (IOException e)
		        {
		        	System.out.println("File: "+file+" not created!");
		        	throw e;
		        }
		       
		        writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
		        writer.flush();
		        writer.close();
				
				
				// Second file per category, placed directly in outputPath, holding the category's
				// unique gene identifiers.
				file = outputPath+experiment+"_"+label[i]+"_"+selectedCategories[k]+".txt";
				writer = null;
		        try
		        {
		            writer = new FileWriter(file);
		        }
		        catch (IOException e)
		        {
		        	System.out.println("File: "+file+" not created!");
		        	throw e;
		        }
		       
		        writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
		        writer.flush();
		        writer.close();
			}
		}
		
	}
	

}
