/*
 * Accumulates, per identifier, the sums of logRatio and gamma over calls made with state 1, and
 * separately counts every call for that identifier whatever its state. The inner Candidate keeps
 * the running sums and a count, and turns them into means the first time it is printed. The output
 * methods sort clones of the candidates by identifier and keep those whose state-1 count is above
 * a cutoff. toString(int) then joins each kept candidate with its count over all states, an
 * expression share and an annotation, both read from tab-separated files. All addCandidate calls
 * should come before output, because printing only ever normalizes clones and leaves the stored
 * sums as they are.
 */
package IxmeTec;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is needed to file the tilingarrayscores of the candidate regions. 
 */
public class ChIPchipCandidateContainerForViterbi {

	/**
	 * Holds a candidate region.
	 */
	private class Candidate implements Comparable, Cloneable {
		/** The identifier of that candidate. */
		private String identifier;

		/** The logRatio of that candidate. */
		private double logRatio;

		/** The gamma of that candidate. */
		private double gamma;

		/** The number of replicates the identifier has been found. */
		private int count;
		
		/** The strand of the candidate. */
		private int strand;
		
		/** Indicates if the replicates have already been normalized. */
		private boolean isNormalized = false;

		/**
		 * Constructor.
		 * <p> 
		 * Sets the counter to 1.
		 * 
		 * @param identifier The identifier.
		 * @param logRatio The logRatio.
		 * @param gamma The gamma.
		 * @param strand The strand.
		 */
		public Candidate(String identifier, double logRatio, double gamma, int strand) {
			// count starts at 1 because the call that creates a candidate is its first occurrence;
			// each later add raises it by one.
			this.identifier = identifier;
			this.logRatio = logRatio;
			this.gamma = gamma;
			this.strand = strand;
			count = 1;
		}

		/**
		 * Checks whether this candidate has the given identifier.
		 * 
		 * @param identifier The identifier to compare with.
		 * @return true if the identifiers are equal.
		 */
		public boolean equals(String identifier) {
			// This overloads equals with a String parameter and does not override equals(Object),
			// so collections that call equals(Object) still compare candidates by identity.
			return this.identifier.equals(identifier);
		}
	
		/**
		 * Adds the logRatio and the gamma and increases count by one.
		 * 
		 * @param logRatio The logRatio added to the value of the candidate logRatio.
		 * @param gamma The gamma added to the value of the candidate gamma.
		 */
		public void add(double logRatio, double gamma) {
			// Sums are kept raw and only divided in normalize, so add must not be used on a
			// candidate that has been normalized. The container only adds to stored candidates,
			// which are never normalized.
			this.logRatio = this.logRatio + logRatio; 
			this.gamma = this.gamma + gamma;
			count++;
		}
	
		/**
		 * Normalize total values with respect to the number of replicates.
		 * <p>
		 * Only the first call has an effect, as this overwrites the values.
		 */
		private void normalize() {
			if (!isNormalized) {
				// Example: summed logRatio 3.0 and gamma 1.5 over count 3 become means 1.0 and
				// 0.5. The flag stops a second call from dividing again.
				double c = (double) count;
				logRatio =  logRatio / c;
				gamma = gamma / c;
				isNormalized = true;
			}
		}
			
		/**
		 * Return the identifier of the candidate.
		 * 
		 * @return The identifier as a string.
		 */
		public String getIdentifier() {
			return identifier;
		}
	
		/**
		 * Return the number the same identifier has occurred.
		 * 
		 * @return the number of occurences.
		 */
		public int getCounts() {
			return count;
		}
			
		/**
		 * Return the candidate as a string in the following format: identifier, logRatio, gamma, strand, count.
	 	 * <p>
	 	 * Values will be normalized to the number of occurences.
	 	 * 
		 * @return The candidate as a string.
		 */
		public String toString() {
			// This overwrites the sums with means, which is why the container only prints clones
			// and never its stored candidates.
			normalize();
			return new String(identifier + "\t" + round(logRatio) + "\t" + round(gamma) + "\t" + strand + "\t" + count);
		}

		/**
		 * Defines a natural order for the candidates.
		 * <p>
		 * The order is lexicographically on the identifier string.
		 * 
		 * @param o Candidate with which this class should be compared.
		 * @return -1 if this ist smaller than o, 1 if this is greater than o, and 0 if they are equal.
		 */
		public int compareTo(Object o) {
			// A non-Candidate argument throws ClassCastException. The result is the sign of
			// String.compareTo, so Arrays.sort orders candidates by identifier.
			Candidate c = (Candidate) o;
			if (identifier.compareTo(c.identifier) < 0)
				return -1;
			else if (identifier.equals(c.identifier))
				return 0;
			else
				return 1;
		}
		
		/**
		 * Creates a deep copy of the data structure.
		 * 
		 * @return A copy of the candidate.
		 */
		public Candidate clone() {
			// The copy gets the current sums, count and flag, so normalizing it leaves the
			// original's sums unchanged for later adds.
			Candidate res = new Candidate(identifier, logRatio, gamma, strand);
			res.count = this.count;
			res.isNormalized = this.isNormalized;
			return res;
		}
	}
	
	/**	A list of the identifiers that have actually been added. */
	private ArrayList<String> completeIdentifiers = new ArrayList<String>(10000);
	
	/**	A list of the counts the identifiers that have actually been added. */
	private ArrayList<Integer> completeCounts = new ArrayList<Integer>(10000);
	
	/**	A list of candidate identifiers. ArrayList for easy adding*/
	private ArrayList<String> identifiers = new ArrayList<String>(10000);

	/** A list of all candidates. */
	private Candidate[] candidate;
	
	/** The current number of candidate regions. */
	private int currentNumberOfCandidates = 0;
	
	/** The maximal number of candidates regions. */
	private int maxNumberOfCandidates = 10000;
	
	/** The number of genevestigator categories. */
	private static int numberOfGenevestigatorCategories = 40;
	
	/** The genevestigator categories. */
	private int[] genevestigatorCategories;
	
	/**
	 * Inserted as a directory component into the path of the expression file that
	 * getGenevestigator reads.
	 */
	private String transcriptionFactor;
	
	/** Category number of Genevestigator for seedlings. */ 
	public static int Seed = 17;
	
	/** Category number of Genevestigator for siliques. */ 
	public static int Silique = 16;
	
	/** Category number of Genevestigator for inflorescence. */ 
	public static int Inflorescence = 6;
	

	/**
	 * Constructor.
	 * <p>
	 * Initializes candidates[].
	 */
	public ChIPchipCandidateContainerForViterbi(int[] genevestigatorCategories, String transcriptionFactor) {
		// The array starts at 10000 slots and is doubled in addCandidate whenever it fills.
		candidate = new Candidate[maxNumberOfCandidates];
		// The category indices are copied, so changes the caller makes to its array afterwards
		// have no effect here.
		this.genevestigatorCategories = genevestigatorCategories.clone();
		this.transcriptionFactor = transcriptionFactor;
	}

	/**
	 * Add a candidate to that container.
	 * 
	 * @param identifier The identifier of the candidate.
	 * @param state The state 
	 * @param logRatio The logRatio of that candidate.
	 * @param gamma The gamma of that candidate.
	 * @param strand The strand of that candidate.
	 */
	public void addCandidate(String identifier, int state, double logRatio, double gamma, int strand) {
		// Two pairs of parallel structures are kept: identifiers and candidate share indices,
		// because both are appended together, and completeIdentifiers and completeCounts share
		// indices in the same way.
		int pos;
		/**
		 * Only state 1 adds a candidate; every identifier is counted.
		 * 
		 * If the identifier has already been found used the corresponding place in the list. 
		 */ 
		if (state == 1) {
			// contains and indexOf are linear scans, so each call costs time proportional to the
			// number of distinct state-1 identifiers.
			if (identifiers.contains(identifier)) {
				pos = identifiers.indexOf(identifier);
				candidate[pos].add(logRatio, gamma);
				// Were all the identifiers
				pos = completeIdentifiers.indexOf(identifier);
				// An identifier already in identifiers passed through the else branch before,
				// which registered it in completeIdentifiers, so pos is found here.
				completeCounts.set(pos, completeCounts.get(pos) + 1);	
			} else {
				/* If the identifier has not already been found 
				 * in the actual identifiers, add the candidate 
				 * to the end of the list. */				
				// Were all the identifiers
				if (completeIdentifiers.contains(identifier)) {
					// The identifier may have been counted earlier only through calls whose state
					// was not 1; its total count continues from that value.
					pos = completeIdentifiers.indexOf(identifier);
					completeCounts.set(pos, completeCounts.get(pos) + 1);						
				} else {
					completeIdentifiers.add(identifier);
					completeCounts.add(1);	
				}
				
				identifiers.add(identifier);
				// currentNumberOfCandidates equals the index just given to the identifier in
				// identifiers, which keeps the two structures aligned.
				candidate[currentNumberOfCandidates] = new Candidate(identifier, logRatio, gamma, strand);
		
				/* 
				 * Update the position in the array to be written next.
				 * If the max number of candidates is reached, double array size.
				 */
				currentNumberOfCandidates++;
				// Example: after the 10000th distinct identifier, the candidates are copied into
				// 20000 slots, so the next write at index 10000 stays in bounds.
				if (currentNumberOfCandidates == maxNumberOfCandidates) {
					Candidate[] res = new Candidate[maxNumberOfCandidates * 2];
					for (int i = 0; i < maxNumberOfCandidates; i++)
						res[i] = candidate[i].clone();
					candidate = res;
					maxNumberOfCandidates = maxNumberOfCandidates * 2;
				}						
			}
		} else {
			// Calls with any state other than 1 only raise the total count and add nothing to the
			// sums.
			if (completeIdentifiers.contains(identifier)) {
				pos = completeIdentifiers.indexOf(identifier);
				completeCounts.set(pos, completeCounts.get(pos) + 1);
			} else {
				completeIdentifiers.add(identifier);
				completeCounts.add(1);
			}
		}
	}
	
	/**
	 * Return the candidates as a string.
	 * <p>
	 * Candidates will be lexicographically sorted.
	 * 
	 * @param countCutoff The cutoff value the count of a candidate must exceed to be written out.
	 * @return The candidates as a string where each candidate is represented in a single line.
	 * @throws IOException 
	  */
	public String toString(int countCutoff) throws IOException {
		// Clones are sorted so the stored order, which must match identifiers, and the stored sums
		// both stay untouched.
		Candidate[] res = new Candidate[currentNumberOfCandidates];
		for (int i = 0; i < currentNumberOfCandidates; i++) 
			res[i] = candidate[i].clone();
		Arrays.sort(res);

		ArrayList<String> ids = new ArrayList<String>(100);
		ArrayList<Integer> pos = new ArrayList<Integer>(100);
		int N;
	
		// The cutoff is strict: with countCutoff 2, only candidates seen at least 3 times in state
		// 1 are kept. pos records their indices in the sorted array.
		for (int i = 0; i < currentNumberOfCandidates; i++)
			if (res[i].getCounts() > countCutoff) {
				ids.add(res[i].getIdentifier());	
				pos.add(i);
			}			

		// Both lookups return lists aligned with ids, so index i in exp, anno, ids and pos refers
		// to the same candidate.
		ArrayList<String> exp = getGenevestigator(ids, genevestigatorCategories, transcriptionFactor);
		ArrayList<String> anno = getAnnotation(ids);

		StringBuffer out = new StringBuffer(1000);
		N = pos.size();
		for (int i = 0; i < N; i++) {		
			// Each line holds identifier, mean logRatio, mean gamma, strand and state-1 count,
			// then a colon and the count over all states, then the expression share and the
			// annotation.
			out.append(res[pos.get(i)].toString());
			out.append(":");
			// Every candidate identifier was also registered in completeIdentifiers, so this
			// indexOf finds it.
			out.append(completeCounts.get(completeIdentifiers.indexOf(ids.get(i))));
			out.append("\t");
			out.append(exp.get(i));
			out.append("\t");
			out.append(anno.get(i));
			out.append("\n");
		}
		return out.toString();
	}

	/**
	 * Return the candidates as a string.
	 * <p>
	 * Candidates will be lexicographically sorted.
	 * 
	 * @param countCutoff The cutoff value the count of a candidate must exceed to be written out.
	 * @return The candidates as a string where each candidate is represented in a single line.
	 */
	public String getCandidates(int countCutoff) {
		// Applies the same sort and strict cutoff as toString(int) but writes only the
		// identifiers, one per line.
		Candidate[] res = new Candidate[currentNumberOfCandidates];
		for (int i = 0; i < currentNumberOfCandidates; i++) 
			res[i] = candidate[i].clone();
		Arrays.sort(res);
		StringBuffer ids = new StringBuffer(1000);
		
		for (int i = 0; i < currentNumberOfCandidates; i++)
			if (res[i].getCounts() > countCutoff) {
				ids.append(res[i].getIdentifier());	
				ids.append("\n");
			}			

		return ids.toString();
	}

	/**
	 * Returns the same sorted, filtered identifiers as getCandidates, as a list instead of text.
	 */
	public ArrayList<String> getCandidateIdentifiers(int countCutoff) {
		Candidate[] res = new Candidate[currentNumberOfCandidates];
		for (int i = 0; i < currentNumberOfCandidates; i++) 
			res[i] = candidate[i].clone();
		Arrays.sort(res);
		
		ArrayList<String> ids = new ArrayList<String>(1000);
		
		for (int i = 0; i < currentNumberOfCandidates; i++)
			if (res[i].getCounts() > countCutoff)
				ids.add(res[i].getIdentifier());
	
		return ids;
	}
	
	public void compareCandidateIdentifiers(int countCutoff, ArrayList<String> compareList) {
		
		ArrayList<String> list = getCandidateIdentifiers(countCutoff);
		
		int N = list.size();
		int M = compareList.size();
		int equal = 0;
		
		// The break after the first match means each identifier is counted at most once, even if
		// compareList holds it several times.
		for (int i = 0; i < N; i++)
			for (int j = 0; j < M; j++)
				if (list.get(i).equals(compareList.get(j))) {
					equal++;
					break;
				}
	}
	
	/**
	 * Returns the number of candidate identifers.
	 * 
	 * @param countCutoff
	 * @return The number of candidates as an integer.
	 */
	public int getNumberOfCandidates(int countCutoff) {
		// Uses the same strict cutoff, so the result equals the number of lines toString(int)
		// writes.
		Candidate[] res = new Candidate[currentNumberOfCandidates];
		for (int i = 0; i < currentNumberOfCandidates; i++) 
			res[i] = candidate[i].clone();
		Arrays.sort(res);
		int counts = 0;
		
		for (int i = 0; i < currentNumberOfCandidates; i++)
			if (res[i].getCounts() > countCutoff) {
				counts++;
			}			

		return counts;
	}

	/**
	 * Read the annotations from a file and return them as an ArrayList.<p>
	 * 
	 * @param identifier The identifier to look for in the array.
	 * @return Annotations as string in the same order as the indentifiers..
	 * @throws IOException 
	 */
	private static ArrayList<String> getAnnotation(ArrayList<String> identifier) throws IOException {
		String file = new String("/home/user/dataSets/ChIPonChip/Year2008/Annotation/LocusAnnotation.csv");
		// Annotation text longer than 39 characters is cut to its first 39 characters.
		int annoLength = 39;

		String[] columns;
		String readedLine;
			
		BufferedReader annoFile = null;
		
		try {
			annoFile = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: " + file + " not found!");
			throw e;
		}
			
		int N = identifier.size();
			
		// Every slot starts as an empty string, so an identifier missing from the file still keeps
		// its place in the aligned list.
		boolean[] found = new boolean[N];
		ArrayList<String> anno = new ArrayList<String>(N);
			
		for (int i = 0; i < N; i++) {
			found[i] = false;
			anno.add("");
		}
			
		columns = null;
			
		boolean end;
		// The file is read once, and reading stops as soon as every identifier is found. With an
		// empty list, the first line read ends the loop.
		try {
		while ((readedLine = annoFile.readLine()) != null) {
			end = true;
			for (int i = 0; i < N; i++) {
				if (found[i] == false) {
					end = false;
					break;
				}
			}
			if (end)
				break;
			// Column 0 must hold the identifier and column 1 the annotation. The break lets one
			// line fill at most one identifier.
			columns = readedLine.split("\t");
			for (int i = 0; i < N; i++)	{
				if (found[i] == false) 
					if (columns[0].equals(identifier.get(i))) {
						found[i] = true;
						if (columns.length < 2)
							break;
						if (columns[1].length() > annoLength)
							anno.set(i, columns[1].substring(0, annoLength));
						else
							anno.set(i, columns[1]);						
						break;
					}
			}
		}
		} finally {
			annoFile.close();
		}
			
		return anno;
	}

	/**
	 * Read the experiments from a file and return that as an ArrayList.<p>
	 * 
	 * @param identifier The identifier to look for in the array.
	 * @param categories The categories specific for a transcription factor.
	 * @return Expression values as string in the same order as the indentifiers..
	 * @throws IOException 
	 */
	private static ArrayList<String> getGenevestigator(ArrayList<String> identifier, int[] categories, String transcriptionFactor) throws IOException {
		String file = new String("/home/user/dataSets/ChIPonChip/Year2008/" + transcriptionFactor + "/Genevestigator/genevestigator.csv");
		
		String[] columns;
		String readedLine;
		
		BufferedReader expFile = null;
		
		try {
			expFile = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: " + file + " not found!");
			throw e;
		}
		
		int N = identifier.size();
		
		boolean[] found = new boolean[N];
		ArrayList<String> exp = new ArrayList<String>(N);
		
		for (int i = 0; i < N; i++) {
			found[i] = false;
			exp.add("");
		}
		
		columns = null;
		
		boolean end;
		try {
		while ((readedLine = expFile.readLine()) != null) {
			end = true;
			for (int i = 0; i < N; i++) {
				if (found[i] == false) {
					end = false;
					break;
				}
			}
			if (end)
				break;
			columns = readedLine.split("\t");
			for (int i = 0; i < N; i++)	{
				if (found[i] == false) 
					if (columns[0].equals(identifier.get(i))) {
						found[i] = true;
				
						// Columns 2 to 41 hold the 40 category values. The share is the sum of the
						// selected categories divided by the sum of all 40. Example: selected
						// values 5 and 15 with a total of 100 give 0.2. Category indices must
						// therefore lie in 0 to 39.
						double[] data = new double[numberOfGenevestigatorCategories];

						double total = 0;
						for (int c = 0; c < numberOfGenevestigatorCategories; c++) {
							data[c] = Double.parseDouble(columns[c + 2]);
							total = total + data[c]; 
						}
						double expValue = 0;
					
						int L = categories.length;
						for (int c = 0; c < L; c++)
							expValue = expValue + data[categories[c]];
					
						// If the selected values and the total are both zero, this gives NaN,
						// which the int cast in round turns into 0.0.
						expValue = expValue / total;
					
						exp.set(i, Double.valueOf(round(expValue)).toString());
						break;
					}
			}
		}
		} finally {
			expFile.close();
		}
		
		return exp;
	}

	/**
	 * Round a double value to two positions behind the comma.
	 * <p>
	 * Function truncs, so rounds always toward zero.
	 * 
	 * @param value The value which should be rounded.
	 * @return The rounded value.
	 */
	private static double round(double value) {
		// Example: 1.239 becomes 123.9, then 123, then 1.23, and -1.239 becomes -1.23. Products
		// beyond the int range are clamped by the cast.
		return (int) (value * 100) / (double) 100;
	}
}
