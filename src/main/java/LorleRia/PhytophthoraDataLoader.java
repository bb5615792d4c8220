/*
 * Reads data for three time points from one text file per chromosome and exposes it per chromosome
 * or merged. The directory is chosen by the cluster flag and the normalization method. Each
 * enabled time point gets one LorleLin_2 per file, built from the same file with that time point's
 * reference and test column indices, so the time points differ only in the columns read. Merging
 * uses Sample_2.union, first across chromosomes and then across time points in the order 6h, 12h,
 * 24h. Ids and start positions come from the first enabled time point.
 */
package LorleRia;

import LorleLin.LorleLin_2;

import de.alvitro.seqsignals.data.Sample_2;

public class PhytophthoraDataLoader {
	private String homePath;
	/**
	 * Holds only the middle part of the path; the constructor prepends homePath and appends the
	 * method name and a slash.
	 */
	private String sourcePath = "/dataSets/PhytophthoraResponse/Normalization/data/";

	private static String [] chromosomes = {"1.txt", "2.txt", "3.txt", "4.txt", "5.txt", "M.txt", "C.txt"};
	/**
	 * Gene counts per file, matched to chromosomes by index; both arrays must keep the same length
	 * and order.
	 */
	private static int [] numberOfGenesPerChromosome = {6106, 3870, 4661, 3464, 5285, 113, 88};

	private static int [] referenceColumns6h = {5,6,7};
	private static int [] referenceColumns12h = {8,9,10};
	private static int [] referenceColumns24h = {11,12,13};
	
	/**
	 * The 6h test set has two columns; the other time points have three.
	 */
	private static int [] testColumns6h = {15,16};
	private static int [] testColumns12h = {17,18,19};
	private static int [] testColumns24h = {20,21,22};
	
	protected LorleLin_2[] dataSet6h = null;
	protected boolean load6h;
	protected LorleLin_2[] dataSet12h = null;
	protected boolean load12h;
	protected LorleLin_2[] dataSet24h = null;
	protected boolean load24h;
	
	protected boolean computeLogarithm;
	
	private String normalizationMethod; 

	/**
	 * All loading happens here. A time point whose flag is false leaves its array null, so its
	 * getters require that flag to have been true.
	 */
	public PhytophthoraDataLoader (boolean load6h, boolean load12h, boolean load24h, 
			String normalizationMethod, boolean computeLogarithm, boolean cluster) throws Exception {

		if (cluster)
			homePath = "/data/cluster-16/aggroup/jdoe";
		else
			homePath = "/home/jdoe";

		this.normalizationMethod = normalizationMethod;
		
		sourcePath = homePath + sourcePath + this.normalizationMethod + "/";

		this.load6h = load6h;
		this.load12h = load12h;
		this.load24h = load24h;
		this.computeLogarithm = computeLogarithm;
		
		// N is 7, one entry per file in chromosomes.
		int N = chromosomes.length;
		
		if (this.load6h) {
			dataSet6h = new LorleLin_2 [N];
			for (int chr = 0; chr<N; ++chr)
				dataSet6h[chr] = new LorleLin_2 (sourcePath.concat(chromosomes[chr]), numberOfGenesPerChromosome[chr], this.computeLogarithm, referenceColumns6h, testColumns6h);
		}
		
		if (this.load12h) {
			dataSet12h = new LorleLin_2 [N];
			for (int chr = 0; chr<N; ++chr)
				dataSet12h[chr] = new LorleLin_2 (sourcePath.concat(chromosomes[chr]), numberOfGenesPerChromosome[chr], this.computeLogarithm, referenceColumns12h, testColumns12h);
		}

		if (this.load24h) {
			dataSet24h = new LorleLin_2 [N];
			for (int chr = 0; chr<N; ++chr)
				dataSet24h[chr] = new LorleLin_2 (sourcePath.concat(chromosomes[chr]), numberOfGenesPerChromosome[chr], this.computeLogarithm, referenceColumns24h, testColumns24h);
		}
	}

	/**
	 * chromosome is an index into chromosomes, from 0 to 6; "M.txt" is 5 and "C.txt" is 6.
	 */
	public Sample_2 get6hDataSetForChromosome(int chromosome){		
		return dataSet6h[chromosome].getProfiles();
	}
	
	/**
	 * Unions the profiles of all seven chromosomes in file order.
	 */
	public Sample_2 get6hDataSet(){
		final int N = chromosomes.length;
		Sample_2[] all = new Sample_2[N];
		for (int chr = 0; chr < N; chr++) {
			all[chr] = dataSet6h[chr].getProfiles();
		}
		return Sample_2.union(all);
	}

	public Sample_2 get12hDataSetForChromosome(int chromosome){		
		return dataSet12h[chromosome].getProfiles();
	}

	public Sample_2 get12hDataSet(){
		final int N = chromosomes.length;
		Sample_2[] all = new Sample_2[N];
		for (int chr = 0; chr < N; chr++) {
			all[chr] = dataSet12h[chr].getProfiles();
		}
		return Sample_2.union(all);
	}

	public Sample_2 get24hDataSetForChromosome(int chromosome){		
		return dataSet24h[chromosome].getProfiles();
	}

	public Sample_2 get24hDataSet(){
		final int N = chromosomes.length;
		Sample_2[] all = new Sample_2[N];
		for (int chr = 0; chr < N; chr++) {
			all[chr] = dataSet24h[chr].getProfiles();
		}
		return Sample_2.union(all);
	}

	/**
	 * Counts the enabled time points first so the array has exactly that size, then fills it in
	 * the same order and passes it to union as 6h, 12h, 24h.
	 */
	public Sample_2 getCompleteDataSet(){
		int n=0;
		if (this.load6h)
			++n;
		if (this.load12h)
			++n;
		if (this.load24h)
			++n;
		Sample_2[] completeDataSet = new Sample_2 [n];
		n=0;
		if (this.load6h) {
			completeDataSet[n] = this.get6hDataSet();
			++n;
		}
		if (this.load12h) {
			completeDataSet[n] = this.get12hDataSet();
			++n;
		}
		if (this.load24h) {
			completeDataSet[n] = this.get24hDataSet();
			++n;
		}
		return Sample_2.union(completeDataSet);
	}
	
	/**
	 * Every time point reads the same chromosome file, so the first enabled one is used; returns
	 * null when none was loaded.
	 */
	public int[] getChromosomalStartPositions (int chromosome){
		if (this.load6h)
			return dataSet6h[chromosome].getStartPositions();
		if (this.load12h)
			return dataSet12h[chromosome].getStartPositions();
		if (this.load24h)
			return dataSet24h[chromosome].getStartPositions();
		return null;
	}
	
	/**
	 * Returns one array per chromosome from the first enabled time point, or null when none was
	 * loaded.
	 */
	public int[][] getChromosomalStartPositions (){
		int N = chromosomes.length;
		int[][] res = new int[N][];
		if (this.load6h) {
			for (int i =0; i<N; ++i) {
				res[i] = dataSet6h[i].getStartPositions();
			}
			return res;
		}
		if (this.load12h) {
			for (int i =0; i<N; ++i) {
				res[i] = dataSet12h[i].getStartPositions();
			}
			return res;
		}
		if (this.load24h) {
			for (int i =0; i<N; ++i) {
				res[i] = dataSet24h[i].getStartPositions();
			}
			return res;
		}
		return null;
	}

	/**
	 * Uses the same fallback order as getChromosomalStartPositions, as does getAffyIdForChromosome
	 * below.
	 */
	public String[] getGeneIdForChromosome (int chromosome){
		if (this.load6h)
			return dataSet6h[chromosome].getGeneId();
		if (this.load12h)
			return dataSet12h[chromosome].getGeneId();
		if (this.load24h)
			return dataSet24h[chromosome].getGeneId();
		return null;
	}
	
	public String[] getAffyIdForChromosome (int chromosome){
		if (this.load6h)
			return dataSet6h[chromosome].getAffyId();
		if (this.load12h)
			return dataSet12h[chromosome].getAffyId();
		if (this.load24h)
			return dataSet24h[chromosome].getAffyId();
		return null;
	}
}
