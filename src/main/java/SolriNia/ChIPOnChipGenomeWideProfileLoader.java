package SolriNia;

import ElnoLor.ElnoLor_2;

import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;

/**
 * This class allows to read in the ChIP-on-Chip data of all five chromosome files
 * (and also all gene identifier information) and to create a Sample_2 object, containing
 * all log2(CH1/CH2):ChIP-on-Chip signals.
 * 
 * @see ElnoLor_2
 * @see Sample_2
 */
public class ChIPOnChipGenomeWideProfileLoader {
	protected int numberOfGenes[] = {6054, 3798, 4602, 3425, 5238};	
	protected String[] chromosomeFiles = {"1.txt","2.txt","3.txt","4.txt","5.txt"};
	protected String sourcePath;
	
	protected int[] ratioColumns = {4};
	
	protected Sequence[] sequences = new Sequence[5];
	protected String[][] geneIds = new String[5][];
	protected String[][] completeGeneIds = new String[5][];
	protected int[][] geneStartPositions = new int[5][];
	
	public ChIPOnChipGenomeWideProfileLoader(String sourcePath) throws Exception {
		this.sourcePath = sourcePath;
		
		ElnoLor_2 loader;
		for (int i = 0; i < 5; i++) {
			loader = new ElnoLor_2(this.sourcePath.concat("/" + chromosomeFiles[i]),
					numberOfGenes[i], ratioColumns);
			
			sequences[i] = (loader.getProfiles()).getElementAt(0);
			geneIds[i] = loader.getGeneIdentifier();
			geneStartPositions[i] = loader.getStartPositions();
			completeGeneIds[i] = loader.getCompleteGeneIdentifier();
		}
	}
	
	/**
	 * Returns all ChIP-on-Chip profiles as Sample_2 object. 
	 * 
	 * @return all ChIP-on-Chip profiles as Sample_2 object.
	 */
	public Sample_2 getProfiles() throws IllegalArgumentException, EmptySampleException {
		return new Sample_2(sequences);
	}
	
	/**
	 * Returns all gene identifers as two dimensional String array.
	 * 
	 * @return all gene identifers as two dimensional String array.
	 */
	public String[][] getGeneIds() {
		return geneIds;
	}
	
	/**
	 * Returns all complete gene identifers as two dimensional String array.
	 * 
	 * @return all complete gene identifers as two dimensional String array.
	 */
	public String[][] getCompleteGeneIds() {
		return completeGeneIds;
	}
	
	/**
	 * Returns all gene's start positions as two dimensional int array.
	 * 
	 * @return all gene's start positions as two dimensional int array.
	 */
	public int[][] getStartPositions() {
		return geneStartPositions;
	}
}
