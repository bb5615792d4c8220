/*
 * Builds a lookup from identifiers to gene names out of two tab-separated files, then writes, for
 * each identifier named in a mapping file, the identifier and its gene as a tab-separated line.
 * The constructor reads both files twice, once to count data rows and size the arrays and once to
 * fill them, so it must run before mapping.
 */
package TalriRix;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ListMapperBoechera {

	private static final int idCol = 0;
	private static final int geneCol = 1;
	
	private int numberOfIdentifiers;
	private String[] identifiers;
	private String[] genes;
	
	private String[] dataFile;
	
	
	public ListMapperBoechera(String dataFile1, String dataFile2, boolean statistic) throws Exception {
		
		dataFile = new String[] {dataFile1, dataFile2};
		
		int i;
		
		BufferedReader loader;

		String[] columns;
		int rowCounter = 0;
		
		// Counting excludes each file's header line; rows of both files share one pair of arrays,
		// with the second file's rows placed after the first's.
		for (i = 0; i < 2; i++) {
			loader = null;
			try{
				loader = new BufferedReader(new FileReader(dataFile[i]));
			}
			catch(FileNotFoundException e){
				System.out.println("Data set file '"+dataFile[i]+"' not found!");
				System.exit(1);
			}
			
			String line = loader.readLine();
			columns = line.split("\t");
			while((line = loader.readLine()) != null) {
				rowCounter ++;
			}
						
			loader.close();
		}
		
		numberOfIdentifiers = rowCounter;
		
		identifiers = new String[numberOfIdentifiers];
		genes = new String[numberOfIdentifiers];
		
		if(statistic) {
			System.out.println(numberOfIdentifiers+" identifiers loaded");
		}
		
		int row = 0;
		for (i = 0; i < 2; i++) {
			loader = null;
			try{
				loader = new BufferedReader(new FileReader(dataFile[i]));
			}
			catch(FileNotFoundException e){
				System.out.println("Data set file '"+dataFile[i]+"' not found!");
				System.exit(1);
			}
			
			try {
				// skip the column headers
				loader.readLine();
				row = loadProbes(loader, row, i);
			}
			finally {
				loader.close();
			}
		}
		
	}
	
	private int loadProbes(BufferedReader loader, int row, int file) 
	throws Exception {
		
		String readedLine;
		String[] columns = null;
		
		// load identifiers and genes
		while((readedLine = loader.readLine()) != null) {
			columns = readedLine.split("\t");
			// Only the text before the first dot is kept as the gene, e.g. X.2 becomes X.
			genes[row] = columns[geneCol].split("\\.")[0];
			// Identifiers from the first file keep only the part after Consensusfrom, e.g.
			// abcConsensusfrom12 becomes 12; a value without that marker throws
			// ArrayIndexOutOfBoundsException. Identifiers from the second file are kept whole.
			if (file == 0) {
			identifiers[row] = columns[idCol].split("Consensusfrom")[1];
			}
			else {
				identifiers[row] = columns[idCol];
			}
			row++;
		}	
		
		return row;
	}
	

	/**
	 * Unlike the position mapper, this skips a header line. The id comes from the second column,
	 * and matching follows the same rule: one output line per entry in the first contiguous run of
	 * equal identifiers, nothing for an absent id.
	 */
	public void mapSinglePositionsToProbes(String file, String outputFile) 
	throws IOException {
		
		String readedLine;
		String[] columns = null;
		int i;

		int searchStartPos = 0;
		boolean found;
		StringBuffer mappingList = new StringBuffer(10000);
		
		BufferedReader loader = null;	// boehera mapping file

		try {
			loader = new BufferedReader(new FileReader(file));
		}
		catch(FileNotFoundException e) {
			System.out.println("Mapping file '"+file+"' not found!");
			System.exit(1);
		}
		
		// skip the column headers
		loader.readLine();
		
		while ((readedLine = loader.readLine()) != null) {
			columns = readedLine.split("\t");
			String id = columns[1];
			
			found = false;
			
			// search for 'id' in identifiers[]
			for (i = searchStartPos; i < numberOfIdentifiers; i++) {
				if (id.equals(identifiers[i])) {
					mappingList.append(
							identifiers[i]+"\t"+	genes[i]+"\n");
					found = true;
				}
				else {
					if (found) {	// element will not be found in further loops
						searchStartPos = 0;
						break;
					}
				}
			}
		}
		
		loader.close();
		
		System.out.println("Writing output.");
		MelnoVan_2.writeStringToFile(outputFile, mappingList.toString());
		
	}
}
