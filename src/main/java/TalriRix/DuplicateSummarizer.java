package TalriRix;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DuplicateSummarizer {

	StringBuffer uniqueRows = new StringBuffer(10000);


	public DuplicateSummarizer(String file, String outputFile) throws IOException {

		BufferedReader loader = null;

		try {

			loader = new BufferedReader(new FileReader(file));

		} catch (FileNotFoundException e) {

			System.out.println("Data set file '" + file + "' not found!");

			System.exit(1);

		}

		try {
			evaluateFile(loader);
		} finally {
			loader.close();
		}
		
		MelnoVan_2.writeStringToFile(outputFile, uniqueRows.toString());
		
	}


	public void evaluateFile(BufferedReader loader) throws IOException	{
		String line;

		// skip header line
		line = loader.readLine();
		
		
		// go through the rows and find consecutive identical rows
		String previousLine = loader.readLine();
		if (previousLine == null) {
			return;
		}
		int rowCounter = 1;
		
		while( (line = loader.readLine()) != null) {
			
			// check if next row matches current one
			if ( line.equals(previousLine) ) {
				rowCounter++;
			} else {	// finish the current run and summarize
				
				String[] columns = previousLine.split("\t");
				uniqueRows.append(columns[0] + "\t" + columns[1] + "\t" + rowCounter * Integer.parseInt(columns[2]) + "\t" + columns[3] + "\n");
				rowCounter = 1;
			}
			
			// remember the row for the next step
			previousLine = line;
			
		}
		
		String[] columns = previousLine.split("\t");
		uniqueRows.append(columns[0] + "\t" + columns[1] + "\t" + rowCounter * Integer.parseInt(columns[2]) + "\t" + columns[3] + "\n");
		
				
	}

	
}
