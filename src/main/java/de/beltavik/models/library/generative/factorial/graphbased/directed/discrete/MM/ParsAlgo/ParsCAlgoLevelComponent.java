package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.alphabets.DiscreteAlphabet;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Class that merges all information that is used to solve a problem only
 * on one layer of a Parsimonious algorithm. The important characteristic
 * of this class is, that it contains only information that is really needed
 * for the automated processing.
 */
public class ParsCAlgoLevelComponent implements Cloneable{

	protected DiscreteAlphabet my_alphabet;

	protected int[] my_permittedFusions;

	protected int[] my_forbiddenFusions;
	
	protected int[][] my_singleElementsInPermittedFusions;

	protected int[][] my_admissableSets;

	static final int[] NULLINTARRAY = new int[0];

	static final int[][] NULL2INTARRAY = new int[0][0];

	private static StringTokenizer t;
	
	private static StringBuffer buf = new StringBuffer();
	
	private boolean necessaryParametersComputed;
	
	protected static int[] getAsIntArray(String[] fusions, DiscreteAlphabet alphabet) throws WrongAlphabetException {
		int[] ret = new int[fusions.length];
		for(int i = 0; i < fusions.length; i++) {
			ret[i] = getAsInt(fusions[i], alphabet);
		}
		return ret;
	}
	
	/**
	 * Adds for the given fusion (that consists of any number of symbols that 
	 * are split by ';')  the represented number according 
	 * to the argument-alphabet.
	 */
	protected static int getAsInt(String fusion, DiscreteAlphabet alphabet)
			throws WrongAlphabetException {
		t = new StringTokenizer(fusion, ";");
		int ret = 0;
		while (t.hasMoreTokens()) {
			ret = (int) (ret + Math.pow(2, alphabet.getCode(t.nextToken())));
		}
		return ret;
	}
	
	/**
	 * Converts the int code of the fusion into the string of its symbols,
	 * each followed by ';'.
	 */
	protected static String getAsString(int fusion, DiscreteAlphabet alphabet) {
		buf.setLength(0);
		for (int j = (int) alphabet.length() - 1; j >= 0; j--) {
			if (fusion - Math.pow(2, j) >= 0) {
				buf.append(alphabet.getSymbolAt(j));
				fusion = (int) (fusion - Math.pow(2, j));
				buf.append(";");
			}
			if (fusion == 0) {
				break;
			}
		}
		return buf.toString();		
	}
	
	/**
	 * Returns the number of elements that is contained in the fusion.
	 * 
	 * @return -1 if the argument was out of range
	 */
	public static int getNumOfSingleElementsInFusion(int fusion,
			DiscreteAlphabet alphabet) {
		int alphLength = (int) alphabet.length();
		if (fusion < 1 || fusion > Math.pow(2, alphLength) - 1)
			return -1;
		int bit = alphLength - 1;
		int num = 0;
		int rest = fusion;
		while (rest > 0) {
			if (rest - Math.pow(2, bit) >= 0) {
				rest -= (int) Math.pow(2, bit);
				num++;
			}
			if (rest == 0)
				break;
			bit--;
		}
		return num;
	}

	/**
	 * Returns the number of elements that is contained in the fusion.
	 * 
	 * @return -1 if the argument was out of range or not in alphabet
	 */
	public static int getNumOfSingleElementsInFusion(String fusion,
			DiscreteAlphabet alphabet) {
		String[] temp1 = { fusion };
		int[] temp2 = null;
		try {
			temp2 = getAsIntArray(temp1, alphabet);
		} catch (WrongAlphabetException e) {
			return -1;
		}
		return getNumOfSingleElementsInFusion(temp2[0], alphabet);
	}

	/**
	 * Returns the numbers of the elements that is contained in the fusion.
	 * 
	 * @return NULLINTARRAY if the argument is out of range or contains no
	 *         elements
	 */
	public static int[] getSingleElementsInFusion(int fusion,
			DiscreteAlphabet alphabet) {
		int alphLength = (int) alphabet.length();
		int[] temp = new int[alphLength];
		if (fusion < 1 || fusion > Math.pow(2, alphLength) - 1)
			return NULLINTARRAY;
		int bit = alphLength - 1;
		int num = 0;
		int rest = fusion;
		while (rest > 0) {
			if (rest - Math.pow(2, bit) >= 0) {
				rest -= (int) Math.pow(2, bit);
				temp[num] = bit;
				num++;
			}
			if (rest == 0)
				break;
			bit--;
		}
		int[] ret = new int[num];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = temp[i];
		}
		return ret;
	}

	/**
	 * Returns the numbers of the elements that is contained in the fusion.
	 * 
	 * @return NULLINTARRAY if the argument is out of range, no element of the
	 *         given alphabet or contains 0 elements
	 */
	public static int[] getSingleElementsInFusion(String fusion,
			DiscreteAlphabet alphabet) {
		String[] temp1 = { fusion };
		int[] temp2 = null;
		try {
			temp2 = getAsIntArray(temp1, alphabet);
		} catch (WrongAlphabetException e) {
			return NULLINTARRAY;
		}
		return getSingleElementsInFusion(temp2[0], alphabet);
	}

	/**
	 * This method is used as support if the permitted Fusions or forbiddens was
	 * set by the user. It sorts the fusions, checks them for wrong user input
	 * and removes repeated entries.
	 * 
	 * @return the sorted fusions without repeated entries, or null if a
	 *         fusion is out of range
	 */
	private static int[] sortCheckAndRemoveRepeatedEntries(int[] fusions,
			DiscreteAlphabet alphabet) {
		int upperBound = (int) Math.pow(2, alphabet.length()) - 1;
		Arrays.sort(fusions);
		int numOfDeletedElements = 0;
		for (int i = 0; i < fusions.length; i++) {
			if (fusions[i] < 1 || fusions[i] > upperBound)
				return null;
			if (i > 0 && fusions[i - 1] == fusions[i]) {
				fusions[i - 1] = -1;
				numOfDeletedElements++;
			}
		}
		if (numOfDeletedElements > 0) {
			int[] temp = new int[fusions.length - numOfDeletedElements];
			numOfDeletedElements = 0;
			for (int i = 0; i < fusions.length; i++) {
				if (fusions[i] != -1)
					temp[numOfDeletedElements++] = fusions[i];
			}
			fusions = temp;
			return fusions;
		} else {
			return fusions;
		}
	}

	/**
	 * Creates a new level component for the given alphabet.
	 * @param alphabet	the alphabet of this level
	 * @param permittedFusions	the permitted fusions, null for all fusions
	 * @param forbiddenFusions	the forbidden fusions, null for none
	 */
	public ParsCAlgoLevelComponent(DiscreteAlphabet alphabet,
			String[] permittedFusions, String[] forbiddenFusions) {
		my_alphabet = alphabet;
		if (permittedFusions == null) {
			my_permittedFusions = NULLINTARRAY;
		} else {
			try {
				my_permittedFusions = getAsIntArray(permittedFusions,
						my_alphabet);
			} catch (WrongAlphabetException e) {
				IllegalArgumentException ex = new IllegalArgumentException(
						"Error in Constructor of ParsCAlgoLevelComponent: at least one extracted symbol of given permitted fusions is no element of the given alphabet.");
				ex.setStackTrace(e.getStackTrace());
				throw ex;
			}
		}
		my_permittedFusions = sortCheckAndRemoveRepeatedEntries(my_permittedFusions, my_alphabet);
		if (my_permittedFusions == null) {
			throw new IllegalArgumentException(
					"Error in constructor of ParsCAlgoLevelComponente: at least one given permitted fusion is out of range.");
		}
		if (forbiddenFusions == null) {
			my_forbiddenFusions = NULLINTARRAY;
		} else {
			try {
				my_forbiddenFusions = getAsIntArray(forbiddenFusions,
						my_alphabet);
			} catch (WrongAlphabetException e) {
				IllegalArgumentException ex = new IllegalArgumentException(
						"Error in Constructor of ParsCAlgoLevelComponent: at least one extracted symbol of given fobidden fusions is no element of the given alphabet.");
				ex.setStackTrace(e.getStackTrace());
				throw ex;
			}
		}
		my_forbiddenFusions = sortCheckAndRemoveRepeatedEntries(my_forbiddenFusions, my_alphabet);
		if (my_forbiddenFusions == null) {
			throw new IllegalArgumentException(
					"Error in constructor of ParsCAlgoLevelComponente: at least one given forbidden fusion is out of range.");
		}

		my_admissableSets = NULL2INTARRAY;
		my_singleElementsInPermittedFusions = NULL2INTARRAY;
		necessaryParametersComputed = false;
	}

	public ParsCAlgoLevelComponent clone() throws CloneNotSupportedException {
		ParsCAlgoLevelComponent clone = (ParsCAlgoLevelComponent) super.clone();
		clone.my_forbiddenFusions = this.my_forbiddenFusions.clone();
		clone.my_permittedFusions = this.my_permittedFusions.clone();
		clone.my_admissableSets = new int[this.my_admissableSets.length][];
		for(int i = 0; i < this.my_admissableSets.length;i++) {
			clone.my_admissableSets[i] = this.my_admissableSets[i].clone();
		}
		clone.my_singleElementsInPermittedFusions = new int[this.my_singleElementsInPermittedFusions.length][];
		for(int i = 0; i < this.my_singleElementsInPermittedFusions.length;i++) {
			clone.my_singleElementsInPermittedFusions[i] = this.my_singleElementsInPermittedFusions[i].clone();
		}
		return clone;
	}

	///////////////////////////////////////////////////////////////////////////
	// Get methods:
	///////////////////////////////////////////////////////////////////////////

	public void computeMyParametersForParsClusterAlgo() {
		computeAllPermittedFusionsItsSingleElmenetsAndAllAdmissableSets();
		necessaryParametersComputed = true;
	}
	
	public boolean allNecessaryParametersComputed() {
		return necessaryParametersComputed;
	}
	
	public DiscreteAlphabet getRefToMyDiscreteAlphabet() {
		return my_alphabet;
	}

	protected int[] getRefToMyPermittedFusions() {
		return my_permittedFusions;
	}

	protected int[][] getRefToMyAdmissableSets() {
		return my_admissableSets;
	}
	
	protected int[][] getRefToMySingleElementsInPermittedFusions() {
		return my_singleElementsInPermittedFusions;
	}

	/**
	 * The binary search is used. Hence it is assured in the constructor, that
	 * the array is sorted. If the int is a permitted Fusion, the index of the
	 * fusion is returned.
	 * 
	 * @param fusion
	 * @return the index of the found fusion. If the fusion is not permitted
	 *         (-1)*(idx_of(new position in sorted permittedFusions array)+1) is
	 *         returned.
	 */
	public int isFusionPermitted(int fusion) throws WrongAlphabetException {
		return Arrays.binarySearch(my_permittedFusions, fusion);
	}

	/**
	 * Uses method above
	 * 
	 * @see isFusionPermitted(int fusion)
	 */
	public int isFusionPermitted(String fusion) throws WrongAlphabetException {
		String[] temp1 = { fusion };
		int[] temp2 = getAsIntArray(temp1, my_alphabet);
		return isFusionPermitted(temp2[0]);
	}

	/**
	 * Analogous to isFusionPermitted for the forbidden fusions.
	 * 
	 * @see isFusionPermitted(int fusion)
	 */
	public int isFusionForbidden(int fusion) throws WrongAlphabetException {
		return Arrays.binarySearch(my_forbiddenFusions, fusion);
	}

	/**
	 * Analogous to isFusionPermitted for the forbidden fusions.
	 * 
	 * @see isFusionPermitted(String fusion)
	 */
	public int isFusionForbidden(String fusion) throws WrongAlphabetException {
		String[] temp1 = { fusion };
		int[] temp2 = getAsIntArray(temp1, my_alphabet);
		return isFusionForbidden(temp2[0]);
	}

	public int getMyDiscreteAlphabetLength() {
		return (int) my_alphabet.length();
	}

	///////////////////////////////////////////////////////////////////////////
	// The algorithm for computing the permitted and admissable sets:
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Computes the permitted fusions (all fusions if none were given, without
	 * the forbidden ones), the single elements of each permitted fusion and
	 * all admissable sets.
	 */
	private void computeAllPermittedFusionsItsSingleElmenetsAndAllAdmissableSets() {
		//
		// compute all permitted fusions: (trivialAlgo)
		//
		if (my_permittedFusions.length == 0) {
			my_permittedFusions = new int[(int) Math.pow(2, my_alphabet.length()) - 1];
			for (int i = 0; i < my_permittedFusions.length;) {
				my_permittedFusions[i++] = i;
			}
		}
		if (my_forbiddenFusions.length > 0) {
			int j = 0;
			int deletedPermittedFusions = 0;
			permitted: for (int i = 0; i < my_permittedFusions.length;) {
				while (i == 0 && my_forbiddenFusions[j] < my_permittedFusions[i]) {
					if (++j >= my_forbiddenFusions.length) {
						break permitted;
					}
				}
				if (my_permittedFusions[i] == my_forbiddenFusions[j]) {
					deletedPermittedFusions++;
					my_permittedFusions[i] = -1;
				}
				i++;
				if (i > my_permittedFusions.length - 1) break;
				do {
					if (my_forbiddenFusions[j] < my_permittedFusions[i]) { // increase j if possible
						j++;
						
						if (j >= my_forbiddenFusions.length) {
							break permitted;
						}
					} else {
						break;
					}
				} while (true);
			}
			if (deletedPermittedFusions > 0) {
				int[] tempPermittedFusions = new int[my_permittedFusions.length - deletedPermittedFusions];
				deletedPermittedFusions = 0;
				for (int i = 0; i < my_permittedFusions.length; i++) {
					if (my_permittedFusions[i] != -1)
						tempPermittedFusions[deletedPermittedFusions++] = my_permittedFusions[i];
				}
				my_permittedFusions = tempPermittedFusions;
			}
		}
		//
		// compute to them all single elements:
		//
		my_singleElementsInPermittedFusions = new int[my_permittedFusions.length][];
		for (int i = 0; i < my_permittedFusions.length; i++) {
			my_singleElementsInPermittedFusions[i] = getSingleElementsInFusion(
					my_permittedFusions[i], my_alphabet);
		}
		//
		// compute admissableSets:
		//
		LinkedList admSets = new LinkedList();
		computeAllAdmissableSets(0, 0, 0, new int[(int) my_alphabet.length()],
				admSets, (int) (Math.pow(2, my_alphabet.length()) - 1),
				new boolean[(int) my_alphabet.length()]);
		my_admissableSets = new int[admSets.size()][];
		for (int i = 0; i < my_admissableSets.length; i++) {
			my_admissableSets[i] = (int[]) admSets.removeFirst();
		}
	}

	/**
	 * This method fills admSets recursively with all admissable sets of the
	 * currently permitted fusions, i.e. with all sets of indices of
	 * non-overlapping permitted fusions that together cover the whole alphabet.
	 */
	private void computeAllAdmissableSets(int posInPermFusions, int tempSum,
			int posInTempAdmSet, int[] tempAdmSet, LinkedList admSets,
			int maxSum, boolean[] usedPos) {

		for (int i = posInPermFusions; i < my_permittedFusions.length; i++) {
			if (tempSum + my_permittedFusions[i] > maxSum) {
				return;
			}
			// check if some elements can be added without overlapping:
			boolean check = false;
			for (int j = 0; j < my_singleElementsInPermittedFusions[i].length; j++) {
				if (usedPos[my_singleElementsInPermittedFusions[i][j]]) {
					check = true;
					break;
				}
			}
			if (check) {
				continue;
			}
			tempAdmSet[posInTempAdmSet] = i;
			int tempSumTerm = my_permittedFusions[i];
			if (tempSum + tempSumTerm == maxSum) {
				int[] temp = new int[posInTempAdmSet + 1];
				for (int j = 0; j < temp.length;)
					temp[j] = tempAdmSet[j++];
				admSets.addFirst(temp);
			}
			// mark the elements of this fusion as used:
			for (int j = 0; j < my_singleElementsInPermittedFusions[i].length; j++) {
				usedPos[my_singleElementsInPermittedFusions[i][j]] = true;
			}

			computeAllAdmissableSets(i + 1, tempSum + tempSumTerm,
					posInTempAdmSet + 1, tempAdmSet, admSets, maxSum, usedPos);
			for (int j = 0; j < my_singleElementsInPermittedFusions[i].length; j++) {
				usedPos[my_singleElementsInPermittedFusions[i][j]] = false;
			}
		}
	}
	
}
