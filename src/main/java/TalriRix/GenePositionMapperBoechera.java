/*
 * Loads a tab-separated table of identifiers with start and stop columns into three parallel
 * arrays, then turns files that list identifiers into GFF-style lines carrying those positions.
 * The constructor must finish before mapping, since it sizes and fills the arrays. Mapping reads
 * the deletion and amplification files in turn, collects every output line in one buffer and
 * writes it once at the end.
 */
package TalriRix;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class GenePositionMapperBoechera {

	/**
	 * Column indexes in the position table; each data row needs at least three tab-separated
	 * fields or loadProbes throws ArrayIndexOutOfBoundsException.
	 */
	private static final int idCol = 0;
	private static final int startCol = 1;
	private static final int stopCol = 2;
	
	/**
	 * Parallel arrays indexed by data row: identifiers[k], start[k] and stop[k] come from the same
	 * line, and positions stay as text that is copied verbatim into the output.
	 */
	private int numberOfIdentifiers;
	private String[] identifiers;
	private String[] start;
	private String[] stop;
	
	private String[] dataFile;
	
	
	public GenePositionMapperBoechera(String dataFile1, boolean statistic) throws Exception {
		
		dataFile = new String[] {dataFile1};
		
		int i;
		
		BufferedReader loader;

		String[] columns;
		int rowCounter = 0;
		
		// First pass only counts data rows, all lines after the header, so the arrays can be sized
		// exactly before the second pass fills them.
		for (i = 0; i < dataFile.length; i++) {
			loader = null;
			try{
				loader = new BufferedReader(new FileReader(dataFile[i]));
			}
			catch(FileNotFoundException e){
				// A missing file ends the whole JVM here rather than throwing to the caller.
				System.out.println("Data set file '"+dataFile[i]+"' not found!");
				System.exit(1);
			}
			
			// The first line is taken as a header and not counted; a completely empty file leaves
			// line null, so the split throws NullPointerException.
			String line = loader.readLine();
			columns = line.split("\t");
			while((line = loader.readLine()) != null) {
				rowCounter ++;
			}
						
			loader.close();
		}
		
		numberOfIdentifiers = rowCounter;
		
		identifiers = new String[numberOfIdentifiers];
		start = new String[numberOfIdentifiers];
		stop = new String[numberOfIdentifiers];
		
		if(statistic) {
			System.out.println(numberOfIdentifiers+" identifiers loaded");
		}
		
		int row = 0;
		for (i = 0; i < dataFile.length; i++) {
			loader = null;
			try{
				loader = new BufferedReader(new FileReader(dataFile[i]));
			}
			catch(FileNotFoundException e){
				System.out.println("Data set file '"+dataFile[i]+"' not found!");
				System.exit(1);
			}
			
			// skip the column headers
			loader.readLine();
			// row carries over between files so later files append after earlier rows; the
			// returned value equals the number of rows filled so far.
			row = loadProbes(loader, row, i);

			loader.close();
		}
		
	}
	
	/**
	 * Fills the arrays from the reader's current line to end of file, starting at index row, and
	 * returns the next free index.
	 */
	private int loadProbes(BufferedReader loader, int row, int file) 
	throws Exception {
		
		String readedLine;
		String[] columns = null;
		
		// load probe positions
		while((readedLine = loader.readLine()) != null) {
			columns = readedLine.split("\t");
			identifiers[row] = columns[idCol];
			start[row] = columns[startCol];
			stop[row] = columns[stopCol];
			row++;
		}	
		
		return row;
	}
	

	/**
	 * For f = 0 (delFile) lines get score -1 and color green, for f = 1 (ampFile) score 1 and red.
	 * Each input line needs the identifier in its second tab column, and every line is treated as
	 * data, none skipped as a header.
	 */
	public void mapSinglePositionsToProbes(String delFile, String ampFile, String experiment, String outputFile) 
	throws IOException {
		
		String[] file = {delFile, ampFile};
		int f;
		
		String readedLine;
		String[] columns = null;
		int i;

		int searchStartPos = 0;
		boolean found;
		StringBuffer mappingList = new StringBuffer(10000);
		
		String[] color = {"00FF00", "FF0000"};
		String[] value = {"-1", "1"};
		
		BufferedReader loader = null;	// boehera mapping file
		
		for (f = 0; f < file.length; f++) {

			try {
				System.out.println("Open file '"+file[f]);
				loader = new BufferedReader(new FileReader(file[f]));
			}
			catch(FileNotFoundException e) {
				System.out.println("Mapping file '"+file[f]+"' not found!");
				System.exit(1);
			}
			
			try {
			while ((readedLine = loader.readLine()) != null) {
				columns = readedLine.split("\t");
				String id = columns[1];
				
				found = false;
				
				// search for 'id' in identifiers[]
				for (i = searchStartPos; i < numberOfIdentifiers; i++) {
					if (id.equals(identifiers[i])) {
						// The sequence column is the third character of the matched identifier;
						// the attribute field appends both input columns after the color.
						mappingList.append(
								identifiers[i].charAt(2)+"\t"+
								"."+ "\t"+
								experiment+"\t"+
								start[i]+"\t"+
								stop[i]+"\t"+
								value[f]+"\t"+
								"."+"\t"+
								"."+"\t"+
								";color="+color[f]+";"+
								columns[0]+";"+
								columns[1]+
								"\n");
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
			} finally {
				loader.close();
			}
		}
	
		// one neutral line spanning each whole chromosome
		mappingList.append(
		"1"+"\t"+"."+"\t"+experiment+"\t"+(1+0)+"\t"+30432563+"\t"+0+"\t"+"."+"\t"+"."+"\t"+";color=000000"+"\n"+
		"2"+"\t"+"."+"\t"+experiment+"\t"+(1+0)+"\t"+19705359+"\t"+0+"\t"+"."+"\t"+"."+"\t"+";color=000000"+"\n"+
		"3"+"\t"+"."+"\t"+experiment+"\t"+(1+0)+"\t"+23470805+"\t"+0+"\t"+"."+"\t"+"."+"\t"+";color=000000"+"\n"+
		"4"+"\t"+"."+"\t"+experiment+"\t"+(1+0)+"\t"+18585042+"\t"+0+"\t"+"."+"\t"+"."+"\t"+";color=000000"+"\n"+
		"5"+"\t"+"."+"\t"+experiment+"\t"+(1+0)+"\t"+26992728+"\t"+0+"\t"+"."+"\t"+"."+"\t"+";color=000000"+"\n"+
		"C"+"\t"+"."+"\t"+experiment+"\t"+(1+0)+"\t"+154478+"\t"+0+"\t"+"."+"\t"+"."+"\t"+";color=000000"+"\n"+
		"M"+"\t"+"."+"\t"+experiment+"\t"+(1+0)+"\t"+366924+"\t"+0+"\t"+"."+"\t"+"."+"\t"+";color=000000"+"\n");		
		
		System.out.println("Writing output.");
		MelnoVan_2.writeStringToFile(outputFile, mappingList.toString());
		
	}
}
