/*
 * Loads a tab-separated table whose header names profiles from column 2 on, and whose rows give a
 * chromosome name, an integer location and one value per profile, with "NA" marking a missing
 * value. The constructor reads the file twice. The first pass counts rows and gives each new
 * chromosome name an id in order of first appearance, which sizes the arrays; the second pass, in
 * loadProfiles, fills values, measured flags and per-chromosome counts. The getters walk probes
 * chromosome by chromosome with running offsets summed from probesPerChromosome, treating each
 * chromosome's rows as one contiguous block in file order. From that walk they build Sample_2
 * sequences or location arrays that keep only measured values.
 */
package WELLEREN;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class DataLoader {
	/**
	 * Column layout of every row: chromosome name, then integer location, then one column per
	 * profile.
	 */
	private static final	int 	chrCol=				0,chrLocCol=1,firstProfileCol=2;	
	/**
	 * Exclusive end of the profile columns, equal to the number of header columns.
	 */
	private 				int 	lastProfileCol;
	private 				int		numberOfProfiles;
	private					String[]profileName;							// profile names
	private 				int		numberOfProbes;							// number of genes in the data set
	private					int[]	chrLoc;									// chromosomal location of genes
	private					String[]chromosomeNames;						// names of the chromosomes
	/**
	 * Indexed [probe row][profile]; slots for "NA" entries stay 0.
	 */
	private					double[][]data;									// ratio data
	/**
	 * The getters consult this, not the value, to decide whether a slot holds data.
	 */
	private					boolean[][] dataMeasured;						// true where a value was measured
	private 				int		numberOfChromosomes;					// number of chromosomes
	/**
	 * Maps a chromosome name to its id; chromosomeNames[id] gives the reverse mapping.
	 */
	private	HashMap<String, Integer>	chrIdentifiers;
	private					int[]	probesPerChromosome;					// contains for each chromosome the number of probes for this chromosome
	private					String dataFile;								// name of the data file
	
	private static final String dataLoaderInfo=
		"------------------------\n" +
		"------ DataLoader ------\n" +
		"------------------------";
	
	/**
	 * A missing file prints a message and ends the JVM with status 1 instead of throwing.
	 * statistic only controls whether the per-chromosome counts are printed.
	 */
	public DataLoader(String dataFile, boolean statistic) throws Exception {
		this.dataFile=dataFile;
		
		BufferedReader loader=null;		
		try {
			loader=new BufferedReader(new FileReader(dataFile));
		} catch (FileNotFoundException e) {
			System.out.println("Data set file '"+dataFile+"' not found!");
			System.exit(1);
		}
		
		// determine the number of columns
		String[] headline=loader.readLine().split("\t");
		int colCounter=headline.length;
		
		// determine the profiles contained in the data set
		lastProfileCol=colCounter;
		// Two leading columns are not profiles; a header "chr loc A B C" gives 3 profiles named A,
		// B and C.
		numberOfProfiles=lastProfileCol-2;
		profileName=new String[numberOfProfiles];
		for (int i=2;i<lastProfileCol;i++) profileName[i-2]=headline[i];
		
		// determine chromosomes and number of probes
		String line, curChr;
		int rowCounter=0,chrID=0;					// chrID is the identifier for each chromosome to obtain a mapping to profile coverage matrix
		// Temporary buffer that holds up to 1000 distinct chromosome names until it is cut to the
		// exact count below.
		chromosomeNames=new String[1000];
		chrIdentifiers=new HashMap<String, Integer>(23);
		
		while ((line=loader.readLine())!=null) {
			// The first pass reads only the chromosome column; values are parsed in the second
			// pass.
			curChr=line.split("\t")[0];
			
			if (!chrIdentifiers.containsKey(curChr)) {
				chrIdentifiers.put(curChr,new Integer(chrID));
				chromosomeNames[chrID]=curChr;
				chrID++;
			}
			rowCounter++;
		}
		numberOfProbes=rowCounter;
		numberOfChromosomes=chrID;
		
		// resize the chromosome array
		String[] dummy=new String[numberOfChromosomes];
		// Copies the used prefix so that chromosomeNames.length equals numberOfChromosomes.
		for (int i=0;i<numberOfChromosomes;i++) {
			dummy[i]=chromosomeNames[i];
		}
		chromosomeNames=dummy;
		
		
		// init data arrays
		chrLoc=					new int[numberOfProbes];
		data=					new double[numberOfProbes][numberOfProfiles];
		dataMeasured=			new boolean[numberOfProbes][numberOfProfiles];
		probesPerChromosome=	new int[numberOfChromosomes];
		
		// The reader is closed and reopened because the second pass must start again from the top
		// of the file.
		loader.close();
		
		// create buffered reader again for data set loading
		try {
			loader=new BufferedReader(new FileReader(dataFile));
		} catch (FileNotFoundException e) {
			System.out.println("Data set file '"+dataFile+"' not found!");
			System.exit(1);
		}
		
		// skip headline
		loader.readLine();
		
		// load log ratios
		try {
			// The finally block closes the reader even when a value fails to parse.
			loadProfiles(loader,statistic);
		} finally {
			loader.close();
		}
	}
	
	/**
	 * Row numbers follow the same order as the first pass, so each row's chromosome id from
	 * chrIdentifiers matches the counts sized earlier. A row with fewer columns than the header
	 * raises an index exception at cur[i].
	 */
	private void loadProfiles(BufferedReader loader, boolean statistic) throws Exception {
		String line, cur[]=null;
		int row=0;
		
		while ((line=loader.readLine())!=null) {
			cur=					line.split("\t");
			chrLoc[row]=			Integer.parseInt(cur[chrLocCol]);
			
			for (int i=2;i<lastProfileCol;i++) {
				// Only the exact text "NA" marks a missing value; any other text must parse as a
				// double or the load fails.
				if (!cur[i].equals("NA")) {
					dataMeasured[row][i-2]=		true;
					data[row][i-2]=				Double.parseDouble(cur[i]);
				}
			} 
			
			probesPerChromosome[chrIdentifiers.get(cur[chrCol])]++;
			
			row++;
		}
		
		
		// output statistic
		int total=0;
		// Prints chromosome ids, not names, with their row counts; the total equals
		// numberOfProbes.
		if (statistic) {
			System.out.println(dataLoaderInfo);
			
			System.out.println("Chr"+"\t\t"+"Genes");
			for (int i=0;i<numberOfChromosomes;i++) {
				System.out.println(i+"\t\t"+probesPerChromosome[i]);
				total+=probesPerChromosome[i];
			}
			System.out.println("---"+"\n"+"Total"+"\t\t"+total+"\n\n");
		}
	}
	
	/**
	 * Builds one sequence per (profile, chromosome) pair at index
	 * profile*numberOfChromosomes+chromosome, so sequences are grouped by profile. Example: with 3
	 * chromosomes, profile 1 on chromosome 2 sits at index 5. Unmeasured values are dropped, so a
	 * sequence can be shorter than its chromosome's probe count, or empty.
	 */
	public Sample_2 getSample() throws Exception {
		double[] logRatioProfile;
		Sequence[] logRatioSequences;
		AlphabetContainer alphabet;
		
		// Reusable scratch buffer sized for all probes. Only its first measuredGeneCounter entries
		// are copied out, so values left from an earlier chromosome are never included.
		logRatioProfile=new double[numberOfProbes];
		logRatioSequences=new Sequence[numberOfProfiles*numberOfChromosomes];
		
		// Continuous alphabet spanning the whole finite double range, so no measured value is
		// rejected.
		alphabet = new AlphabetContainer(
				new ContinuousAlphabet(
						new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		
		for (int i=0;i<numberOfProfiles;i++) {
			// The offset restarts for each profile and then advances by each chromosome's row
			// count to reach that chromosome's first row.
			int offset=0;
			for (int chr=0;chr<numberOfChromosomes;chr++) {
				int measuredGeneCounter=0;
				
				for (int g=0;g<probesPerChromosome[chr];g++) {
					if (dataMeasured[g+offset][i]) {
						logRatioProfile[measuredGeneCounter]=data[g+offset][i];
						measuredGeneCounter++;
					}
				}
				
				offset+=probesPerChromosome[chr];
				
				double[] finalLogRatioProfile=new double[measuredGeneCounter];
				for (int k=0;k<measuredGeneCounter;k++) finalLogRatioProfile[k]=logRatioProfile[k];
				
				logRatioSequences[i*numberOfChromosomes+chr]=new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, finalLogRatioProfile),0);
			}
		}
		
		return new Sample_2(logRatioSequences);
	}
	
	/**
	 * Same construction as getSample() for one profile column, giving one sequence per chromosome
	 * at index chr.
	 */
	public Sample_2 getSample(int experiment) throws Exception {
		int i=experiment;
		double[] logRatioProfile;
		Sequence[] logRatioSequences;
		AlphabetContainer alphabet;
		
		logRatioProfile=new double[numberOfProbes];
		logRatioSequences=new Sequence[numberOfChromosomes];
		
		alphabet = new AlphabetContainer(
				new ContinuousAlphabet(
						new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		
		int offset=0;
		for (int chr=0;chr<numberOfChromosomes;chr++) {
			int measuredGeneCounter=0;
			
			for (int g=0;g<probesPerChromosome[chr];g++) {
				if (dataMeasured[g+offset][i]) {
					logRatioProfile[measuredGeneCounter]=data[g+offset][i];
					measuredGeneCounter++;
				}
			}
			
			offset+=probesPerChromosome[chr];
			
			double[] finalLogRatioProfile=new double[measuredGeneCounter];
			for (int k=0;k<measuredGeneCounter;k++) finalLogRatioProfile[k]=logRatioProfile[k];
			
			logRatioSequences[chr]=new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, finalLogRatioProfile),0);
		}
		
		return new Sample_2(logRatioSequences);
	}
	
	/**
	 * 
	 * @param 	profile		profile identifier
	 * @param	chr			chromosome identifier
	 * @return				chromosomal locations of the measured probes
	 */
	public int[] getChromosomalLocationsOfProfile(int profile, int chr) {
		// The offset is the sum of row counts of all lower chromosome ids. The result skips the
		// same unmeasured rows as getSample, so element k is the location of the k-th value in the
		// matching sequence.
		int[]locations=new int[probesPerChromosome[chr]];
				
		int offset=0;
		for (int i=0;i<chr;i++) offset+=probesPerChromosome[i];
			
		int measuredGeneCounter=0;
		for (int g=0;g<probesPerChromosome[chr];g++) {
			if (dataMeasured[g+offset][profile]) {
				locations[measuredGeneCounter]=chrLoc[g+offset];
				measuredGeneCounter++;
			}
		}
			
		int[]	finalLocations=new int[measuredGeneCounter];
		for (int k=0;k<measuredGeneCounter;k++) finalLocations[k]=locations[k];
			
		return finalLocations;
	}
	
	/**
	 * One location array per chromosome for one profile, aligned with the sequences of
	 * getSample(profile).
	 */
	public int[][] getChromosomalLocationsOfExperiment(int profile) {
		int[][] locations=new int[numberOfChromosomes][];
		
		for (int i=0;i<numberOfChromosomes;i++) {
			locations[i]=getChromosomalLocationsOfProfile(profile,i);
		}
		
		return locations;
	}
	
	/**
	 * Uses the same profile*numberOfChromosomes+chromosome layout as getSample(), so both arrays
	 * pair up index by index.
	 */
	public int[][] getChromosomalLocations() throws Exception {
		int[][] chromosomalLocationSequences;
		
		chromosomalLocationSequences=new int[numberOfProfiles*numberOfChromosomes][];
		
		for (int i=0;i<numberOfProfiles;i++) {
			for (int chr=0;chr<numberOfChromosomes;chr++) {
				chromosomalLocationSequences[i*numberOfChromosomes+chr]=getChromosomalLocationsOfProfile(i,chr);
			}
		}
		
		return chromosomalLocationSequences;
	}
	
	/**
	 * Positions are row offsets within the chromosome's block, not global row numbers.
	 */
	public int[] getIdentifiersOfProfile(int profile, int chr) {
		int[]positions=new int[probesPerChromosome[chr]];
				
		int offset=0;
		for (int i=0;i<chr;i++) offset+=probesPerChromosome[i];
			
		int measuredGeneCounter=0;
		for (int g=0;g<probesPerChromosome[chr];g++) {
			if (dataMeasured[g+offset][profile]) {
				positions[measuredGeneCounter]=g;
				measuredGeneCounter++;
			}
		}
			
		int[]	finalPositions=new int[measuredGeneCounter];
		for (int k=0;k<measuredGeneCounter;k++) finalPositions[k]=positions[k];
		
		return finalPositions;
	}
	
	/**
	 * 
	 * @param 	chr		chromosome id
	 * @return			returns the total number of probes on the specified chromosome, regardless of the profile.
	 */
	public int getTotalNumberOfProbesForChromosome(int chr) {
		return probesPerChromosome[chr];
	}
	
	public String[] getProfileNames() {
		return profileName;
	}
	
	public int getNumberOfChromosomes() {
		return numberOfChromosomes;
	}
	
	/**
	 * Unlike getChromosomalLocationsOfProfile, this includes every row of the chromosome, whether
	 * measured or not.
	 */
	public int[] getCompleteChromosomalLocationsOfChromosome(int chr) {
		int[] locations=new int[probesPerChromosome[chr]];
		
		int offset=0;
		for (int i=0;i<chr;i++) offset+=probesPerChromosome[i];
		
		for (int g=0;g<probesPerChromosome[chr];g++) locations[g]=chrLoc[g+offset];
		
		return locations;
	}
	
	public int getNumberOfProfiles() {
		return numberOfProfiles;
	}
	
	public String[] getChromosomeNames() {
		return chromosomeNames;
	}
	
	public int getTotalNumberOfProbes() {
		return numberOfProbes;
	}
	
	
	/**
	 * 
	 * @param profile
	 * @param chr
	 * @return		array containing the ids of the probes on the specified chromosome which contain a value for the specified profile
	 */
	public int[] getProbeIDsPositions(int profile, int chr) {
		// Gives the same result as getIdentifiersOfProfile: in-chromosome offsets of the rows that
		// hold a value for this profile.
		int[]positions=new int[probesPerChromosome[chr]];
				
		int offset=0;
		for (int i=0;i<chr;i++) offset+=probesPerChromosome[i];
			
		int measuredGeneCounter=0;
		for (int g=0;g<probesPerChromosome[chr];g++) {
			if (dataMeasured[g+offset][profile]) {
				positions[measuredGeneCounter]=g;
				measuredGeneCounter++;
			}
		}
			
		int[]	finalPositions=new int[measuredGeneCounter];
		for (int k=0;k<measuredGeneCounter;k++) finalPositions[k]=positions[k];
		
		return finalPositions;
	}
	
	/**
	 * One "name<TAB>location" string per row in chromosome-id order; the capacity of 20000 only
	 * presizes the list.
	 */
	public String[] getCompleteProbeIDs() {
		ArrayList<String> dummy=new ArrayList<String>(20000);
		int offset=0;

		for (int c=0;c<numberOfChromosomes;c++) {
			for (int i=0;i<probesPerChromosome[c];i++) {
				dummy.add(chromosomeNames[c]+"\t"+chrLoc[offset+i]);
			}
			offset+=probesPerChromosome[c];
		}
		
		return dummy.toArray(new String[0]);
	}
	
	/**
	 * Returns the internal array itself, so changes by a caller alter this loader's data.
	 * Unmeasured slots read 0 and must be checked against dataMeasured.
	 */
	public double[][] getDataMatrix() {
		return data;
	}
	
	/**
	 * The shape is half the total number of measured values across all sequences. Example: 1000
	 * measured values give 500. Each call rebuilds the full sample through getSample().
	 */
	public double getShapeOfInvertedGamma() throws Exception {
		double shape=0;
		Sample_2 dummy=getSample();
		int N=dummy.getNumberOfElements();
		
		for (int i=0;i<N;i++) shape+=dummy.getElementAt(i).length();
		
		shape/=2;
		
		return shape;
	}
	
	/**
	 * The scale is half the sum of squared deviations from the pooled mean of all measured values.
	 * Example: values 1 and 3 give a mean of 2, a sum of 2 and a scale of 1. With no measured
	 * values the loops add nothing and the result is 0.
	 */
	public double getScaleOfInvertedGamma() throws Exception {
		double	sampleMean=				0;
		double	numberOfMeasurements=	0;
		Sample_2 dummy=					getSample();
		int		N=						dummy.getNumberOfElements();
		
		for (int i=0;i<N;i++) {
			int L=dummy.getElementAt(i).length();
			numberOfMeasurements+=L;
			for (int j=0;j<L;j++) {
				sampleMean+=dummy.getElementAt(i).continuousVal(j);
			}
		}
		sampleMean/=numberOfMeasurements;
		
		double biasedSampleVariance=0;
		for (int i=0;i<N;i++) {
			int L=dummy.getElementAt(i).length();
			for (int j=0;j<L;j++) {
				biasedSampleVariance+=Math.pow(dummy.getElementAt(i).continuousVal(j)-sampleMean,2);
			}
		}
		
		// The sum is not divided by the number of measurements before halving.
		double scale=biasedSampleVariance/2;
		
		return scale;
	}
}
