/*
 * Reads a tab-separated gene table and turns its measured values into one sequence per profile and
 * chromosome. Each row holds a gene name, a chromosome label, an integer position and one column
 * per profile, where "NA" marks a missing value. The constructor reads the file twice: the first
 * pass counts rows and numbers chromosome labels in order of first appearance, and the second pass
 * fills the arrays. The getSample variants and the lookup methods find a chromosome's rows by
 * summing the gene counts of lower chromosome IDs, so each chromosome's rows must be contiguous
 * and appear in ID order. The prior-guess methods all start from a fresh getSample().
 */
package EllaLin;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.data.sequences.annotation.ReferenceSequenceAnnotation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;

public class DataLoader {

	/**
	 * Fixed column layout: the gene name, chromosome label and position come first, and every
	 * column from firstProfileCol on is a profile.
	 */
	private static final int geneCol = 0;
	private static final int chrCol = 1;
	private static final int chrLocCol = 2;
	private static final int firstProfileCol = 3;
	/**
	 * Exclusive upper bound equal to the header's column count, so a 7-column header gives
	 * profiles in columns 3 to 6, which is 4 profiles.
	 */
	private int lastProfileCol;
	private int numberOfProfiles;
	private String[] profileName;
	private int numberOfGenes;
	private int[] chrLoc;
	private String[] gene;
	private String[] chromosomeNames;
	// max. Anzahl Genen * max. Anzahl Profilen
	private double[][] data;
	/**
	 * True where the cell was not "NA"; unmeasured cells keep 0.0 in data, and every extraction
	 * method skips them.
	 */
	private boolean[][] dataMeasured;
	private int numberOfChromosomes;
	/**
	 * Maps a chromosome label to its ID, which indexes both chromosomeNames and
	 * genesPerChromosome.
	 */
	private HashMap<String,Integer> chrIdentifiers;
	/**
	 * Row counts per chromosome ID; summing the entries below an ID gives that chromosome's first
	 * row.
	 */
	private int[] genesPerChromosome;
	private String dataFile;

	private static final String dataLoaderInfo = "------------------------\n"+
	"------ DataLoader ------\n"+
	"------------------------";


	public DataLoader(String dataFile, boolean statistic) throws Exception {

		this.dataFile = dataFile;
		BufferedReader loader = null;
		try {
			loader = new BufferedReader(new FileReader(dataFile));
		} catch (FileNotFoundException e) {
			System.out.println("Data set file '"+ dataFile + "' not found!");
			// A missing file ends the whole JVM here instead of reaching the caller as an
			// exception.
			System.exit(1);
		}

		// Only the header decides how many profiles exist; data rows with fewer columns fail later
		// in loadProfiles.
		String[] headline = loader.readLine().split("\t");
		int colCounter = headline.length;
		// last column which holds profile info
		lastProfileCol = colCounter;
		numberOfProfiles = lastProfileCol - firstProfileCol;

		profileName = new String[numberOfProfiles];
		for (int i = firstProfileCol; i < lastProfileCol; i++) {
			profileName[i - firstProfileCol] = headline[i];
		}
		String line;
		String[] row;
		int rowCounter = 0;
		// Question: are all genes in ascending order of chromosomes?
		chromosomeNames = new String[1000];
		chrIdentifiers = new HashMap<String, Integer>(23);
		int chrID = 0;
		String curChr;
		// The first pass reads only the chromosome column, and labels get consecutive IDs from 0
		// as they first appear; the 1000-slot buffer bounds how many distinct labels fit.
		while ((line = loader.readLine()) != null) {
			row = line.split("\t");
			curChr = row[chrCol];
			if (!chrIdentifiers.containsKey(curChr)) {
				chrIdentifiers.put(curChr, new Integer(chrID));
				chromosomeNames[chrID] = curChr;
				chrID++;
			}
			rowCounter++;
		}

		numberOfGenes = rowCounter;
		numberOfChromosomes = chrID;

		// Trims the label buffer to the IDs actually assigned, so getChromosomeNames returns
		// exactly one entry per chromosome.
		String[] dummy = new String[numberOfChromosomes];
		for(int i=0; i<numberOfChromosomes;i++){
			dummy[i] = chromosomeNames[i];
		}
		chromosomeNames = dummy;

		// Initialize arrays for data
		chrLoc = new int[numberOfGenes];
		gene = new String[numberOfGenes];
		data = new double[numberOfGenes][numberOfProfiles];
		dataMeasured = new boolean[numberOfGenes][numberOfProfiles];
		genesPerChromosome = new int[numberOfChromosomes];

		// Preparation done
		loader.close();

		// Now, feed the data arrays
		try {
			// The second pass starts from a fresh reader because the first pass consumed the
			// stream.
			loader = new BufferedReader(new FileReader(dataFile));
		} catch (FileNotFoundException e) {
			System.out.println("Data set file '"+ dataFile + "' not found!");
			System.exit(1);
		}
		try {
			loader.readLine(); // skip headline
			loadProfiles(loader, statistic);
		} finally {
			loader.close();
		}

	}


	/**
	 * Fills the arrays in file order, so array row g is the g-th data line; the arrays already
	 * have the sizes counted by the first pass.
	 */
	private void loadProfiles(BufferedReader loader, boolean statistic) throws Exception {

		String readedLine;
		String[] columns = null;

		int row = 0;
		int i;
		while ((readedLine = loader.readLine()) != null) {
			columns = readedLine.split("\t");
			gene[row] = columns[geneCol];
			chrLoc[row] = Integer.parseInt(columns[chrLocCol]);

			for (i = firstProfileCol; i < lastProfileCol; i++) {
				// Any cell other than "NA" must parse as a double, otherwise NumberFormatException
				// propagates out of the constructor.
				if (!columns[i].equals("NA")) {
					dataMeasured[row][i-firstProfileCol] = true;
					data[row][i-firstProfileCol] = Double.parseDouble(columns[i]);
				}
			}
			genesPerChromosome[chrIdentifiers.get(columns[chrCol])]++;
			row++;
		}
		int total = 0;
		if (statistic) {
			System.out.println(dataLoaderInfo);
			System.out.println("Chr\t\tGenes");
			// The table lists chromosome IDs, not labels, and the total equals the number of data
			// rows.
			for (i = 0; i < numberOfChromosomes; i++) {
				System.out.println(i + "\t\t" + genesPerChromosome[i]);
				total += genesPerChromosome[i];
			}
			System.out.println("---\nTotal\t\t" + total + "\n\n");
		}
	}


	/**
	 * Builds one sequence of measured values per (profile, chromosome) pair, stored at r *
	 * numberOfChromosomes + chr; for example, with 2 profiles and 3 chromosomes, profile 1 on
	 * chromosome 2 lands at index 5 of 6. The shared buffer is copied to exact length k, so a
	 * chromosome with no measured values gives an empty sequence.
	 */
	public Sample_2 getSample() throws Exception {
		int g;
		int k;
		int r;
		int chr;
		int offset;

		double[] logRatioProfile = new double[numberOfGenes];
		Sequence[] logRatioSequences = new Sequence[numberOfProfiles * numberOfChromosomes];
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet());
		for (r = 0; r < numberOfProfiles; r++) {
			offset = 0;
			for (chr = 0; chr < numberOfChromosomes; chr++) {
				k = 0;
				for (g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][r]) {
						logRatioProfile[k] = data[g + offset][r];
						k++;
					}
				}
				// The offset advances by every row of the chromosome, measured or not, so that it
				// points at the next chromosome's first row.
				offset += genesPerChromosome[chr];
				double[] finalLogRatioProfile = new double[k];
				for(int l=0;l<k;l++){
					finalLogRatioProfile[l] = logRatioProfile[l];
				}
				logRatioSequences[r * numberOfChromosomes + chr] = new ArbitrarySequence(alphabet, finalLogRatioProfile);
			}
		}
		Sample_2 res = new Sample_2(dataFile, logRatioSequences);
		return res;
	}



	/**
	 * Same layout as getSample(), and each sequence is annotated "TC" with a class per position
	 * taken from the distance to the previous measured gene. With thresholds {1000, 10000} there
	 * are 3 classes: distance 500 gives 2, 5000 gives 1, 20000 gives 0, and the first position
	 * gets 3. Thresholds must ascend for the first match to be the tightest one.
	 */
	public Sample_2 getSample(int[] distanceThresholds) throws Exception {
		int g;
		int k;
		int r;
		int chr;
		int offset;

		int DistanceClasses = distanceThresholds.length + 1;
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet());
		double[] logRatioProfile = new double[numberOfGenes];
		int[] transitionClassSequence = new int[numberOfGenes];
		DiscreteAlphabet abc = new DiscreteAlphabet(0,DistanceClasses);

		AlphabetContainer tcAlphabet = new AlphabetContainer(abc);
		Sequence[] logRatioSequences = new Sequence[numberOfProfiles * numberOfChromosomes];
		for (r = 0; r < numberOfProfiles; r++) {
			offset = 0;
			for (chr = 0; chr < numberOfChromosomes; chr++) {
				k = 0;
				for (g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][r]) {
						logRatioProfile[k] = data[g + offset][r];
						// Records positions only of measured genes, so distances span across
						// skipped NA genes.
						transitionClassSequence[k] = chrLoc[g + offset];
						k++;
					}
				}
				offset += genesPerChromosome[chr];
				double[] finalLogRatioProfile = new double[k];
				byte[] finalTransitionClassSequence = new byte[k];
				// the first position gets its own class
				if(k>0){
					finalTransitionClassSequence[0] = (byte)DistanceClasses;
				}
				for(int l=0;l<k;l++){
					finalLogRatioProfile[l] = logRatioProfile[l];
					if(l>0){
						finalTransitionClassSequence[l] = 0;
						for(int y=0;y<DistanceClasses-1;y++){
							// Distance is the current position minus the previous one, so
							// positions that go down give negative distances, which fall into the
							// highest class.
							if(transitionClassSequence[l] - transitionClassSequence[l-1]<distanceThresholds[y]){
								//transition class DistanceClasses - y - 1 for the first threshold above the distance, 0 if the distance reaches all thresholds
								finalTransitionClassSequence[l] = (byte)(DistanceClasses - y - 1);
								break;
							}
						}
					}
				}
				ReferenceSequenceAnnotation refSeqAn = new ReferenceSequenceAnnotation("TC", new ByteSequence(tcAlphabet,finalTransitionClassSequence));
				System.out.println(finalTransitionClassSequence.length);
				logRatioSequences[r * numberOfChromosomes + chr] = new ArbitrarySequence(alphabet, finalLogRatioProfile);
				// The annotated sequence that annotate returns replaces the plain one in the same
				// slot.
				logRatioSequences[r * numberOfChromosomes + chr] = logRatioSequences[r * numberOfChromosomes + chr].annotate(false, refSeqAn);
			}
		}
		Sample_2 res = new Sample_2(dataFile, logRatioSequences);
		return res;

	}




	/**
	 * Annotates each sequence with a continuous "TC" value equal to the distance to the previous
	 * measured gene divided by distanceThreshold and capped at 1; the first position stays 0. With
	 * threshold 1000 and positions 200, 700, 5000, the values are 0, 0.5, 1.
	 */
	public Sample_2 getSample_DistanceThreshold(int distanceThreshold) throws Exception {
		int g;
		int k;
		int r;
		int chr;
		int offset;

		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet());
		double[] logRatioProfile = new double[numberOfGenes];
		double[] transitionClassSequence = new double[numberOfGenes];
		AlphabetContainer tcAlphabet = new AlphabetContainer(new ContinuousAlphabet(0,1));
		Sequence[] logRatioSequences = new Sequence[numberOfProfiles * numberOfChromosomes];
		for (r = 0; r < numberOfProfiles; r++) {
			offset = 0;
			for (chr = 0; chr < numberOfChromosomes; chr++) {
				k = 0;
				for (g = 0; g < genesPerChromosome[chr]; g++) {
					if (dataMeasured[g + offset][r]) {
						logRatioProfile[k] = data[g + offset][r];
						transitionClassSequence[k] = chrLoc[g + offset];
						k++;
					}
				}
				offset += genesPerChromosome[chr];
				double[] finalLogRatioProfile = new double[k];
				double[] finalTransitionClassSequence = new double[k];
				for(int l=0;l<k;l++){
					finalLogRatioProfile[l] = logRatioProfile[l];
					if(l>0){
						// Positions are held as doubles, so this is floating-point division and
						// small distances give fractions rather than truncating to 0.
						finalTransitionClassSequence[l] = (transitionClassSequence[l] -  transitionClassSequence[l-1])/ distanceThreshold;
						if(finalTransitionClassSequence[l]>1){
							finalTransitionClassSequence[l]=1;
						}
					}
				}
				ReferenceSequenceAnnotation refSeqAn = new ReferenceSequenceAnnotation("TC", new ArbitrarySequence(tcAlphabet,finalTransitionClassSequence));
				logRatioSequences[r * numberOfChromosomes + chr] = new ArbitrarySequence(alphabet, finalLogRatioProfile);
				logRatioSequences[r * numberOfChromosomes + chr] = logRatioSequences[r * numberOfChromosomes + chr].annotate(false, refSeqAn);
			}
		}
		Sample_2 res = new Sample_2(dataFile, logRatioSequences);
		return res;

	}




	/**
	 * Returns the positions of the measured genes of one profile and chromosome in row order, so
	 * entry l belongs to value l of the matching sequence from getSample.
	 */
	public int[] getChromosomalLocationsOfProfile(int profile, int chr){
		int g;
		int k;
		int offset;
		int[] finalPositions ;
		int[] positions = new int[genesPerChromosome[chr]];

		offset = 0;
		for (int i = 0; i < chr; i++) {
			offset += genesPerChromosome[i];
		}
		k = 0;
		for (g = 0; g < genesPerChromosome[chr]; g++) {
			if (dataMeasured[g + offset][profile]) {
				positions[k] = chrLoc[g + offset];
				k++;
			}
		}
		finalPositions = new int[k];
		for(int l=0;l<k;l++){
			finalPositions[l] = positions[l];
		}

		return finalPositions;
	}



	/**
	 * Uses the same index layout as getSample(), profile * numberOfChromosomes + chr, so both
	 * arrays can be walked together.
	 */
	public int[][] getChromosomalLocations() throws Exception {
		int i;
		int chr;

		int[][] chromosomalLocationSequences = new int[numberOfProfiles * numberOfChromosomes][];
		for (i = 0; i < numberOfProfiles; i++) {
			for (chr = 0; chr < numberOfChromosomes; chr++) {
				chromosomalLocationSequences[i * numberOfChromosomes + chr] = getChromosomalLocationsOfProfile(i,chr);
			}
		}


		return chromosomalLocationSequences;
	}


	/**
	 * Gene names filtered exactly like getChromosomalLocationsOfProfile, keeping them aligned with
	 * the sequence values.
	 */
	public String[] getGenesOfProfile(int profile, int chr){
		int g;
		int k;
		int offset;
		String[] finalNames;
		String[] names = new String[genesPerChromosome[chr]];

		offset = 0;
		for (int i = 0; i < chr; i++) {
			offset += genesPerChromosome[i];
		}
		k = 0;
		for (g = 0; g < genesPerChromosome[chr]; g++) {
			if (dataMeasured[g + offset][profile]) {
				names[k] = gene[g + offset];
				k++;
			}
		}
		finalNames = new String[k];
		for(int l=0;l<k;l++){
			finalNames[l] = names[l];
		}

		return finalNames;

	}


	/**
	 * Returns row indices relative to the chromosome's first row, not global rows;
	 * getGeneIDsPositions computes the same result.
	 */
	public int[] getIdentifiersOfProfile(int profile, int chr){
		int g;
		int k;
		int offset;
		int[] finalPositions ;
		int[] positions = new int[genesPerChromosome[chr]];

		offset = 0;
		for (int i = 0; i < chr; i++) {
			offset += genesPerChromosome[i];
		}
		k = 0;
		for (g = 0; g < genesPerChromosome[chr]; g++) {
			if (dataMeasured[g + offset][profile]) {
				positions[k] = g;
				k++;
			}
		}
		finalPositions = new int[k];
		for(int l=0;l<k;l++){
			finalPositions[l] = positions[l];
		}

		return finalPositions;
	}


	/**
	 * Returns every gene on the chromosome, including ones with no measured value in any profile.
	 */
	public String[] getCompleteGeneIdentifiersForChromosome(int chr){
		int g;
		int offset;
		String[] names = new String[genesPerChromosome[chr]];

		offset = 0;
		for (int i = 0; i < chr; i++) {
			offset += genesPerChromosome[i];
		}
		for (g = 0; g < genesPerChromosome[chr]; g++) {
				names[g] = gene[g + offset];
		}

		return names;

	}

	public int getTotalNumberOfGenesForChromosome(int chr){
		return genesPerChromosome[chr];
	}

	/**
	 * Returns the internal array itself, so changes by a caller alter this loader's state;
	 * getChromosomeNames and getCompleteGeneIDs do the same.
	 */
	public String[] getProfileNames(){
		return profileName;
	}

	public int getNumberOfChromosomes(){
		return numberOfChromosomes;
	}

	public int[] getCompleteChromosomalLocationsOfChromosome(int chr){
		int g;
		int offset;
		int[] locations = new int[genesPerChromosome[chr]];

		offset = 0;
		for (int i = 0; i < chr; i++) {
			offset += genesPerChromosome[i];
		}
		for (g = 0; g < genesPerChromosome[chr]; g++) {
				locations[g] = chrLoc[g + offset];
		}

		return locations;
	}

	public int getNumberOfProfiles(){
		return numberOfProfiles;
	}

	public String[] getChromosomeNames(){
		return chromosomeNames;
	}

	/**
	 * Equals the number of data rows counted by the first pass.
	 */
	public int getTotalNumberOfGenes(){
		return gene.length;
	}

	public int[] getGeneIDsPositions(int profile,int chr){
		int g;
		int k;
		int offset;
		int[] finalPositions ;
		int[] positions = new int[genesPerChromosome[chr]];

		offset = 0;
		for (int i = 0; i < chr; i++) {
			offset += genesPerChromosome[i];
		}
		k = 0;
		for (g = 0; g < genesPerChromosome[chr]; g++) {
			if (dataMeasured[g + offset][profile]) {
				positions[k] = g;
				k++;
			}
		}
		finalPositions = new int[k];
		for(int l=0;l<k;l++){
			finalPositions[l] = positions[l];
		}
		return finalPositions;
	}

	public String[] getCompleteGeneIDs(){
			return gene;
	}

	/**
	 *  First guess for the shape parameter of a inv-Gamma prior for fixing the mu value profile-wise
	 **/

	public double getShapeOfInvertedGamma() throws Exception {
		// The shape guess is half the number of measured values over all profiles and chromosomes,
		// so 300 measured values give 150.
		double shape = 0;
		Sample_2 dummy = getSample();
		int N = dummy.getNumberOfElements();
		for(int i = 0; i < N; i++){
			shape += dummy.getElementAt(i).getLength();
		}

		shape /= 2;
		return shape;
	}

	/**
	 *  First guess for the scale parameter of a inv-Gamma prior for fixing the mu value profile-wise
	 **/

	public double getScaleOfInvertedGamma() throws Exception {
		// Sums squared deviations from the global mean of all measured values and halves that sum
		// without dividing by the count: values 1, 2, 3 have mean 2, squares summing to 2, and
		// result 1. With no measured values the mean is 0/0, which gives NaN.
		double emp_mean = 0;
		double N = 0;
		Sample_2 dummy = getSample();
		int N2 = dummy.getNumberOfElements();
		for(int i = 0; i < N2; i++){
			int L = dummy.getElementAt(i).getLength();
			N += L;
			for(int j = 0; j < L; j++){
				emp_mean += dummy.getElementAt(i).continuousVal(j);
			}
		}
		emp_mean /= N;

		double var = 0;
		for(int i = 0; i < N2; i++){
			int L = dummy.getElementAt(i).getLength();
			for(int j = 0; j < L; j++){
				var += Math.pow(dummy.getElementAt(i).continuousVal(j)-emp_mean, 2);
			}
		}
		var /= 2;
		return var;
	}

	/**
	 *  First guess for group (under-, not-, over-expressed) means and standard deviations of the log ratios of the bivariate gamma prior distributions.
	 *
	 *  @param propUnderExpressed the (estimated) proportion (between 0 and 1) of the repressed log ratios
	 *  @param propOverExpressed the (estimated) proportion (between 0 and 1) of the induced log ratios
	 *
	 */

	public double[][] getMeansAndSds(double propUnderExpressed, double propOverExpressed) throws Exception{
		double numberOfMeasurements = 0;
		Sample_2 dummy = getSample();
		int N = dummy.getNumberOfElements();

		// LL is the number of measured values pooled over all sequences.
		int LL = 0;
		for(int i=0; i < N; i++){
			LL += dummy.getElementAt(i).getLength();
		}

		double[] globalLogRatios= new double[LL];
		int k=0;
		for(int i = 0; i < N; i++){
			int L = dummy.getElementAt(i).getLength();
			for(int j = 0; j < L; j++){
				globalLogRatios[k] = dummy.getElementAt(i).continuousVal(j);
				k++;
			}
		}

		// After sorting, the lowest fraction counts as under-expressed and the highest as
		// over-expressed.
		Arrays.sort(globalLogRatios); //ascending order

		// Group bounds are truncated products: with LL = 100, 0.1 under and 0.2 over, the groups
		// are [0,10), [10,80) and [80,100).
		int lastUnderEx = (int)(LL*propUnderExpressed);
		int lastEqualEx = LL - (int)(LL*propOverExpressed);

		double[] means = new double[3];
		means[0] = computeMean(globalLogRatios, 0, lastUnderEx);
		means[1] = computeMean(globalLogRatios, lastUnderEx, lastEqualEx);
		means[2] = computeMean(globalLogRatios, lastEqualEx, LL);

		double[] sds = new double[3];
		sds[0] = computeSd(globalLogRatios, 0, lastUnderEx);
		sds[1] = computeSd(globalLogRatios, lastUnderEx, lastEqualEx);
		sds[2] = computeSd(globalLogRatios, lastEqualEx, LL);

		double[][] res = new double[3][3];
		res[0] = means;
		res[1] = sds;
		// The third row holds the unrounded group sizes, here 10, 70 and 20, which can differ from
		// the truncated bounds used for the means.
		res[2] = new double[]{LL*propUnderExpressed, LL*(1-propUnderExpressed-propOverExpressed), LL*propOverExpressed};

		return res;
	}

	/**
	 * Averages the half-open range [start, stop); an empty range divides 0 by 0 and returns NaN.
	 */
	private double computeMean(double[] lr, int start, int stop){
		double mean = 0;
		for(int i=start; i <stop; i++){
			mean+=lr[i];
		}
		mean /= (stop-start);
		return mean;
	}

	/**
	 * Population standard deviation, dividing by the count rather than count minus one, around the
	 * mean of the same range.
	 */
	private double computeSd(double[] lr, int start, int stop){
		double mean = computeMean(lr,start,stop);
		double sd=0;
		for(int i=start;i<stop;i++){
			sd+= Math.pow((lr[i]-mean),2);
		}
		sd /= (stop-start);
		sd = Math.sqrt(sd);
		return sd;
	}
}
