package RenteFen;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
* This class is able to load a file which has for each affymetrix ID
* a list of locus IDs. The columns are usually seperated by <TAB> and 
* the locus IDs in the second column are seperated by ";".
* With this class relations between affyIDs and their locus IDs can be
* explored.
*/

public class AffyToLocusLoader {
	
	private ArrayList<String > affyID = new ArrayList<String>(10000);	//All affyIDs of the generated elements of "locusID".
	private ArrayList<String>[] locusID;								//Each element of this array stores the locus identifiers for the corresponding
																		//element of "affyID", which was at the same location.
	
	private int numberOfAffyIdentifiers;
	private int maxLocusIDsForOneAffyID = 0;
	
	/**
	 * This class is able to link affyIDs to their locus IDs. It is assumed that each row in the "file"
	 * has two columns, seperated by <TAB>. The first column represents the affyID and the second column
	 * a list of locus IDs, seperated by ";".
	 * @param file
	 * @param readHeadline
	 * @throws IOException 
	 */
	public AffyToLocusLoader(String file, boolean readHeadline) throws IOException{
		loadInfo(file, readHeadline);
	}
	
	
	private void loadInfo(String file, boolean readHeadline) throws IOException {

		BufferedReader table = null;

		try {
			table = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("Cannot find file '"+file+"#!\n"+e);
			throw e;
		}

		if(readHeadline)			//Read off header
			table.readLine();
		
		String line;
		String [] splittedLine;
		
		numberOfAffyIdentifiers=0;
		//Read in all possible affy identifiers.
		while ((line=table.readLine())!=null){
			splittedLine = line.split("\t");
			affyID.add(splittedLine[0]);
			numberOfAffyIdentifiers++;
		}
		table.close();
		
		
		locusID = new ArrayList[numberOfAffyIdentifiers];
		
		table = new BufferedReader(new FileReader(file));
		if(readHeadline)			//Read off header
			table.readLine(); 
		
		String [] splittedLocusIDs;
		int N;
		int row = 0;
		try {
		while ((line=table.readLine())!=null){
			splittedLine = line.split("\t");	//A row without locus IDs gets an empty list.
			splittedLocusIDs = splittedLine.length > 1 ? splittedLine[1].split(";") : new String[0];
			N = splittedLocusIDs.length;
			if(N>maxLocusIDsForOneAffyID)
				maxLocusIDsForOneAffyID=N;
			locusID[row] = new ArrayList<String>(N);
			for(int i=0; i<N; i++){
				locusID[row].add(splittedLocusIDs[i]);
			}
			row++;
		}
		} finally {
			table.close();
		}
	}
	
	
	public void getStatistics(){
		int[] frequencyOfLocusIDsPerAffyIDs = new int[maxLocusIDsForOneAffyID];
		int N = numberOfAffyIdentifiers;
		for(int i=0; i<N; i++){
			if(locusID[i].size()>0)
				frequencyOfLocusIDsPerAffyIDs[locusID[i].size()-1]++;
		}

		System.out.println("--- Affy To Locus Loader ---");
		System.out.println("affyIDs:\t"+N);
		double w;
		for(int i=0; i<maxLocusIDsForOneAffyID; i++){
			w = (int)(((double)frequencyOfLocusIDsPerAffyIDs[i]/N*1000000))/10000.;
			System.out.println("affyID to "+(i+1)+" locus IDs:\t"+w+"%\t\t("+frequencyOfLocusIDsPerAffyIDs[i]+")");
		}
	}

	/**
	 * Checks if this loaded file contains a given affyID.
	 * @param affyID
	 * @return
	 */
	public boolean containsAffyID(String affyID){
		return(this.affyID.contains(affyID));
	}
	
	/**
	 * For a given affyID, the corresponding locus identifiers are returned.
	 * @param affyID			Desired affyID for which locus IDs shall be returned.
	 * @return					List of locus IDs, which belong to the given affyID.
	 */
	public ArrayList<String> getLocusIdentifierForAffyID(String affyID){
		for(int i=0; i<numberOfAffyIdentifiers; i++){
			if(this.affyID.get(i).equals(affyID))
				return(locusID[i]);
		}
		return(null);
	}
	
}
