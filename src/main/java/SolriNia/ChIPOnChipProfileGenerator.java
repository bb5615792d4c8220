package SolriNia;

import java.io.IOException;

/**
 * Entry point for generating ChIP-on-Chip ratio measures from ChIP-on-Chip raw data.
 * Currently it only defines the chromosome files, data file and output paths.
 */
public class ChIPOnChipProfileGenerator {
	public static void main(String[] args) throws IOException {
		String chromosomeFiles = "/home/user/dataSets/ChIPonChip/AffyElements/SortedGenes/";
		String dataFile = "/home/user/ABI3BioRep/bio3ABI3_vs_IgG.txt";
		String outputPath = "/home/user/ABI3BioRep/bio3ABI3_vs_IgG/";
	}
}
