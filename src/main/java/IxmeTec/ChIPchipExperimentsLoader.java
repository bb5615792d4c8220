/*
 * Loads ChIP-chip data for a list of experiment directories, one ChIPchipProfileLoader per
 * identifier, and either merges their samples or analyses consecutive gene pairs. The constructor
 * fills the loader array that every other instance method indexes. The per-experiment getters
 * forward an experiment index and a chromosome index to the matching loader. getCorrelationTable
 * and getMeanTable walk each experiment over chromosomes 0 to 4, group gene pairs by the strands
 * of both genes and by the direct-neighbor flag, and write a tab-separated table to a fixed file.
 * The static methods return fixed identifier sets for the constructor.
 */
package IxmeTec;

import MelnoVan.MelnoVan_2;

import DralaNo.DralaNo_2;

import de.alvitro.seqsignals.data.Sample_2;

import java.util.ArrayList;

public class ChIPchipExperimentsLoader {

	/**
	 * Equals the length of the identifier array and is fixed at construction; every loop over
	 * experiments uses it as its bound.
	 */
	private int numberOfExperiments;
	private ChIPchipProfileLoader[] experiments;
	/**
	 * Holds the caller's array itself, so getExperimentIdentifiers exposes it and later changes by
	 * the caller show through.
	 */
	private String[] experimentIdentifier;


	
	/**
	 * Each loader path is built as path + identifier + "/", so path must already end in a
	 * separator; for example "data/" and "Bio1" give "data/Bio1/". An exception from any loader
	 * aborts construction. An empty identifier array gives zero experiments.
	 */
	public ChIPchipExperimentsLoader(String path, String[] experimentIdentifier) throws Exception{
		numberOfExperiments = experimentIdentifier.length;
		this.experimentIdentifier = experimentIdentifier;
		experiments = new ChIPchipProfileLoader[numberOfExperiments];
		for (int i=0; i<numberOfExperiments; i++){
			experiments[i] = new ChIPchipProfileLoader(path+this.experimentIdentifier[i] +"/");			
		}
	}
	
	
	
	public static String[] getABI3ExperimentIdentifiers(){
		return new String[]{"061116ABI3", "061220ABI3", "070129ABI3", "070222ABI3", "070427ABI3", "070420ABI3", 
				"070223ABI3", "080107ABI3"};
	}
	
	
	
	public static String[] getOldABI3ExperimentIdentifiers(){
		return new String[]{"061220ABI3", "070222ABI3", "070427ABI3", "070420ABI3", 
				"070223ABI3"};
	}
	
	
	
	public static String[] getFUS3_Ws2Col0_ExperimentIdentifiers(){
		return new String[]{"080107_Ws2_FUS3", "080211_Ws2_FUS3_1", "080211_Ws2_FUS3_2", "080107_Col0_FUS3"};
	}

	
	
	public static String[] getFUS3_KO_ExperimentIdentifiers(){
		return new String[]{"080211_Ws2_FUS3_KO"};
	}

	
	
	public static String[] getLEC1_ExperimentIdentifiers(){
		return new String[]{"Bio1", "Bio2", "Bio3", "Bio4"};
	}

	
	
	public String[] getExperimentIdentifiers(){
		return experimentIdentifier;
	}
	
	
	
	/**
	 * Gathers one Sample_2 per experiment in identifier order and merges them with Sample_2.union;
	 * an exception from any loader propagates.
	 */
	public Sample_2 getProfiles() throws Exception{
		Sample_2[] res = new Sample_2[numberOfExperiments];
		for (int i=0; i<numberOfExperiments; i++)
			res[i] = experiments[i].getProfiles();
		
		return Sample_2.union(res);
	}



	public Sample_2 getProfilesForDistanceModeling(){
		return null;
	}
	
	
	
	/**
	 * Same gathering as getProfiles, but takes each loader's strand-modeling profiles.
	 */
	public Sample_2 getProfilesForStrandModeling() throws Exception{
		Sample_2[] res = new Sample_2[numberOfExperiments];
		for (int i=0; i<numberOfExperiments; i++)
			res[i] = experiments[i].getProfilesForStrandModeling();
		return Sample_2.union(res);
	}
	
	
	
	/**
	 * Experiment indexes the identifier array given to the constructor and must be below
	 * getNumberOfExperiments(), or the array access throws ArrayIndexOutOfBoundsException.
	 */
	public String[] getGeneIdentifiers(int experiment, int chr){
		return experiments[experiment].getGeneIdentifiers(chr);
	}
	
	
	
	public int[] getStartPositions(int experiment, int chr){
		return experiments[experiment].getStartPositions(chr);
	}
	
	
	
	public int[] getEndPositions(int experiment, int chr){
		return experiments[experiment].getEndPositions(chr);
	}
	
	
	
	public int[] getStrandInformation(int experiment, int chr){
		return experiments[experiment].getStrandInformation(chr);
	}
	
	
	
	public String[] getGeneNames(int experiment, int chr){
		return experiments[experiment].getGeneNames(chr);
	}
	
	
	
	public boolean[] getIsDirectNeighbor(int experiment, int chr){
		return experiments[experiment].getIsDirectNeighbor(chr);
	}
	
	
	
	
	public int getNumberOfExperiments(){
		return numberOfExperiments;
	}
	
	/**
	 * Bins gene pairs by distance and, for each bin, writes one row holding DralaNo_2.cor of the
	 * first-gene and second-gene ratio lists for each group.
	 */
	public void getCorrelationTable(int start, int stepSize, int maxDistance) throws Exception{
		// Only chromosome indexes 0 to 4 are read, whatever each loader holds.
		int numberOfChromosomes = 5;
		StringBuffer tab = new StringBuffer(10000);
		// Lower bound of the current bin, exclusive; the first bin starts above 0.
		int oldDist=0;
		// Bins are (oldDist, s]; for example start 100, stepSize 100 and maxDistance 350 give
		// (0,100], (100,200] and (200,300], and the loop stops before s reaches 400.
		for (int s=start; s < maxDistance; s += stepSize) {			
			ArrayList<Integer> distHeadHead = new ArrayList<Integer>(1000);
			ArrayList<Integer> distTailTail = new ArrayList<Integer>(1000);
			ArrayList<Integer> distTailHead = new ArrayList<Integer>(1000);
			ArrayList<Integer> distHeadTail = new ArrayList<Integer>(1000);
			ArrayList<Integer> distOthers = new ArrayList<Integer>(1000);
			ArrayList<Double> logRatioHeadHead_1 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioHeadHead_2 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioTailTail_1 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioTailTail_2 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioTailHead_1 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioTailHead_2 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioHeadTail_1 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioHeadTail_2 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioOthers_1 = new ArrayList<Double>(1000);
			ArrayList<Double> logRatioOthers_2 = new ArrayList<Double>(1000);
			
			// Every bin rescans all experiments and chromosomes, so the cost grows with the number
			// of bins.
			for (int i=0; i<this.numberOfExperiments; i++){
			
				for (int c=0; c<numberOfChromosomes; c++){
					int[] startPos = experiments[i].getStartPositions(c);
					int[] endPos = experiments[i].getEndPositions(c);
					int[] strandInfo = experiments[i].getStrandInformation(c);
					double[] logRatio = experiments[i].getLogRatios(c);
					boolean[] isDirectNeighbor = experiments[i].getIsDirectNeighbor(c);
					
					// Gene g is paired with gene g+1, so the last gene has no partner. The loop
					// assumes the position, strand and ratio arrays are at least as long as
					// isDirectNeighbor. An empty array gives M = -1 and no pairs.
					int M = isDirectNeighbor.length-1;			
					for (int g=0; g<M; g++){
						// Spans from the start of gene g to the end of gene g+1; for example start
						// 1000 and next end 2500 give 1500. Non-positive distances are skipped.
						int dist = endPos[g+1] - startPos[g];
						if (dist <= s && dist > oldDist && dist>0){
							// The four strand cases exclude each other. A direct-neighbor pair
							// with any strand value other than 1 or -1 lands in no group and is
							// dropped. Pairs that are not direct neighbors all go to the Others
							// group, whatever their strands.
							if (isDirectNeighbor[g]){
								if (strandInfo[g]==-1 && strandInfo[g+1]==1){ 
									distHeadHead.add(new Integer(dist));
									logRatioHeadHead_1.add(new Double(logRatio[g]));
									logRatioHeadHead_2.add(new Double(logRatio[g+1]));
								}
								if (strandInfo[g]==1 && strandInfo[g+1]==-1){ 
									distTailTail.add(new Integer(dist));
									logRatioTailTail_1.add(new Double(logRatio[g]));
									logRatioTailTail_2.add(new Double(logRatio[g+1]));
								}
								if (strandInfo[g]==1 && strandInfo[g+1]==1){ 
									distTailHead.add(new Integer(dist));
									logRatioTailHead_1.add(new Double(logRatio[g]));
									logRatioTailHead_2.add(new Double(logRatio[g+1]));
								}
								if (strandInfo[g]==-1 && strandInfo[g+1]==-1){ 
									distHeadTail.add(new Integer(dist));
									logRatioHeadTail_1.add(new Double(logRatio[g]));
									logRatioHeadTail_2.add(new Double(logRatio[g+1]));
								}
							}else{
								distOthers.add(new Integer(dist));
								logRatioOthers_1.add(new Double(logRatio[g]));
								logRatioOthers_2.add(new Double(logRatio[g+1]));
							}						
						}
					}
				}
			}
			
			// Set only after the bin is filled, so the next bin starts just above this s.
			oldDist=s;
			// Row layout: s, then the five cor values in the order TailHead, HeadTail, TailTail,
			// HeadHead, Others, then the pair counts of those groups in the same order.
			tab.append(s);
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(logRatioTailHead_1), getDoubleArray(logRatioTailHead_2)));
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(logRatioHeadTail_1), getDoubleArray(logRatioHeadTail_2)));
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(logRatioTailTail_1), getDoubleArray(logRatioTailTail_2)));
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(logRatioHeadHead_1), getDoubleArray(logRatioHeadHead_2)));
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(logRatioOthers_1), getDoubleArray(logRatioOthers_2)));
			tab.append("\t");
			tab.append(logRatioTailHead_1.size());
			tab.append("\t");
			tab.append(logRatioHeadTail_1.size());
			tab.append("\t");
			tab.append(logRatioTailTail_1.size());
			tab.append("\t");
			tab.append(logRatioHeadHead_1.size());
			tab.append("\t");
			tab.append(logRatioOthers_1.size());
			tab.append("\n");
			
		}
		// The table is written once, after all bins, so an exception partway through writes no
		// file in this call.
		MelnoVan_2.writeStringToFile("/home/analyst/ChIPchipGenePairCorrelation.csv", tab.toString());
		
	}
	
	
	
	/**
	 * Unlike getCorrelationTable, there are no distance bins: every pair with positive distance
	 * counts once. Both ratios of a pair go into the same list, so each size is twice its pair
	 * count, and a gene in two consecutive pairs contributes twice.
	 */
	public void getMeanTable() throws Exception{
		int numberOfChromosomes = 5;
		StringBuffer tab = new StringBuffer(10000);
		
		ArrayList<Integer> distHeadHead = new ArrayList<Integer>(1000);
		ArrayList<Integer> distTailTail = new ArrayList<Integer>(1000);
		ArrayList<Integer> distTailHead = new ArrayList<Integer>(1000);
		ArrayList<Integer> distHeadTail = new ArrayList<Integer>(1000);
		ArrayList<Integer> distOthers = new ArrayList<Integer>(1000);
		ArrayList<Double> logRatioHeadHead_1 = new ArrayList<Double>(1000);
		ArrayList<Double> logRatioTailTail_1 = new ArrayList<Double>(1000);
		ArrayList<Double> logRatioTailHead_1 = new ArrayList<Double>(1000);
		ArrayList<Double> logRatioHeadTail_1 = new ArrayList<Double>(1000);
		ArrayList<Double> logRatioOthers_1 = new ArrayList<Double>(1000);
		
		for (int i=0; i<this.numberOfExperiments; i++){
		
			for (int c=0; c<numberOfChromosomes; c++){
				int[] startPos = experiments[i].getStartPositions(c);
				int[] endPos = experiments[i].getEndPositions(c);
				int[] strandInfo = experiments[i].getStrandInformation(c);
				double[] logRatio = experiments[i].getLogRatios(c);
				boolean[] isDirectNeighbor = experiments[i].getIsDirectNeighbor(c);
				
				int M = isDirectNeighbor.length-1;			
				for (int g=0; g<M; g++){
					int dist = endPos[g+1] - startPos[g];
					
					if (dist>0){
						if (isDirectNeighbor[g]){
							if (strandInfo[g]==-1 && strandInfo[g+1]==1){ 
								distHeadHead.add(new Integer(dist));
								logRatioHeadHead_1.add(new Double(logRatio[g]));
								logRatioHeadHead_1.add(new Double(logRatio[g+1]));
							}
							if (strandInfo[g]==1 && strandInfo[g+1]==-1){ 
								distTailTail.add(new Integer(dist));
								logRatioTailTail_1.add(new Double(logRatio[g]));
								logRatioTailTail_1.add(new Double(logRatio[g+1]));
							}
							if (strandInfo[g]==1 && strandInfo[g+1]==1){ 
								distTailHead.add(new Integer(dist));
								logRatioTailHead_1.add(new Double(logRatio[g]));
								logRatioTailHead_1.add(new Double(logRatio[g+1]));
							}
							if (strandInfo[g]==-1 && strandInfo[g+1]==-1){ 
								distHeadTail.add(new Integer(dist));
								logRatioHeadTail_1.add(new Double(logRatio[g]));
								logRatioHeadTail_1.add(new Double(logRatio[g+1]));
							}
						}else{
							distOthers.add(new Integer(dist));
							logRatioOthers_1.add(new Double(logRatio[g]));
							logRatioOthers_1.add(new Double(logRatio[g+1]));
						}						
					}
				}
			}
		}
		
			
		// First row: an empty leading column, DralaNo_2.mean of each group in the order TailHead,
		// HeadTail, TailTail, HeadHead, Others, then the list sizes.
		tab.append("\t");
		tab.append(DralaNo_2.mean(getDoubleArray(logRatioTailHead_1)));
		tab.append("\t");
		tab.append(DralaNo_2.mean(getDoubleArray(logRatioHeadTail_1)));
		tab.append("\t");
		tab.append(DralaNo_2.mean(getDoubleArray(logRatioTailTail_1)));
		tab.append("\t");
		tab.append(DralaNo_2.mean(getDoubleArray(logRatioHeadHead_1)));
		tab.append("\t");
		tab.append(DralaNo_2.mean(getDoubleArray(logRatioOthers_1)));
		tab.append("\t");
		tab.append(logRatioTailHead_1.size());
		tab.append("\t");
		tab.append(logRatioHeadTail_1.size());
		tab.append("\t");
		tab.append(logRatioTailTail_1.size());
		tab.append("\t");
		tab.append(logRatioHeadHead_1.size());
		tab.append("\t");
		tab.append(logRatioOthers_1.size());
		tab.append("\n");
		
		// Second row has the same layout with DralaNo_2.std in place of the mean; the sizes are
		// repeated.
		tab.append("\t");
		tab.append(DralaNo_2.std(getDoubleArray(logRatioTailHead_1)));
		tab.append("\t");
		tab.append(DralaNo_2.std(getDoubleArray(logRatioHeadTail_1)));
		tab.append("\t");
		tab.append(DralaNo_2.std(getDoubleArray(logRatioTailTail_1)));
		tab.append("\t");
		tab.append(DralaNo_2.std(getDoubleArray(logRatioHeadHead_1)));
		tab.append("\t");
		tab.append(DralaNo_2.std(getDoubleArray(logRatioOthers_1)));
		tab.append("\t");
		tab.append(logRatioTailHead_1.size());
		tab.append("\t");
		tab.append(logRatioHeadTail_1.size());
		tab.append("\t");
		tab.append(logRatioTailTail_1.size());
		tab.append("\t");
		tab.append(logRatioHeadHead_1.size());
		tab.append("\t");
		tab.append(logRatioOthers_1.size());
		tab.append("\n");
		
		MelnoVan_2.writeStringToFile("/home/analyst/ChIPchipGenePairMeans.csv", tab.toString());
		
	}
	
	
	
	/**
	 * Unboxes the values in list order; a null element would throw a NullPointerException.
	 */
	private double[] getDoubleArray(ArrayList<Double> list){
		int N = list.size();
		double[] res = new double[N];
		for (int i=0; i<N; i++){
			res[i] = list.get(i).doubleValue();
		}
		return res;
	}
	
}
