package RenteFen;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class reads in a file with <affyIDs><tab><ExpressionValuesForAffyIDs>. 
 * For better handling, all expression values are casted to double values.
 * 
 */
public class AffyExpressionFileLoader {

	private ArrayList<String> affyID = new ArrayList<String>(10000);	
	//Dim1=affyID; Dim2=experiment;
	private ArrayList<Double>[] expressionData;	
	private int numberOfAffyIdentifiers;
	private int numberOfExperiments;

	/**
	 * This class reads in a file with the seperator <tab> having affyIDs in the first column 
	 * and expression data in the other columns and stores them for further data analysis. 
	 * All identifiers which were stored can be accessed by using the getAffyID methods.
	 * @param file				File to read off affyIDs and expression values.
	 * @param readHeadline		Are the expression values labeled in a headline? 
	 * @throws IOException		If the application can not read in the file, this exception is thrown.
	 */
	public AffyExpressionFileLoader(String file, boolean readHeadline) throws IOException{
		loadInfo(file, readHeadline);
	}

	private void loadInfo(String file, boolean readHeadline)throws IOException {
		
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
			if(line.isEmpty())			//Skip blank lines
				continue;
			//The number of experiments is determined from the first data line.
			if(numberOfAffyIdentifiers==0)
				numberOfExperiments = line.split("\t").length-1;
			splittedLine = line.split("\t");
			affyID.add(splittedLine[0]);
			numberOfAffyIdentifiers++;
		}
		table.close();
		
		//Expression data is read in.
		expressionData = new ArrayList[numberOfAffyIdentifiers];
		table = new BufferedReader(new FileReader(file));
		try {
		if(readHeadline)			//Read off header
			table.readLine(); 
		//Line per line is read in and expression values are assigned to the right expression column.
		int row = 0;
		while ((line=table.readLine())!=null){
			if(line.isEmpty())			//Skip blank lines
				continue;
			splittedLine = line.split("\t");
			expressionData[row] = new ArrayList<Double>(numberOfExperiments);
			for(int i=0; i<numberOfExperiments; i++){
				expressionData[row].add(Double.parseDouble(splittedLine[i+1]));
			}
			row++;
		}
		} finally {
			table.close();
		}
	}
	
	/**
	 * Prints out some statistics about the loaded data.
	 */
	public void getStatistics(){
		System.out.println("--- Affy Expression File Loader ---");
		System.out.println("affyIDs:\t"+numberOfAffyIdentifiers);
		System.out.println("experiments:\t"+numberOfExperiments);
	}
	
	/**
	 * For a given affyID a stored expression value vector is returned, describing the expression of this
     * element for all experiments.
	 * @param affyID				AffyID to search for in the loaded file.
	 * @return						Expression data for the given affyID. 
	 * 								Dim1: specify the experiment (the ordering of the experiments 
	 * 								is equivalent to their ordering in the array from the input file.
	 */
	public ArrayList<Double> getExpressionDataForAffyID(String affyID){
		for(int i=0; i<numberOfAffyIdentifiers; i++){
			if(this.affyID.get(i).equals(affyID))
				return(expressionData[i]);
		}
		return(null);
	}

	/**
	 * For a given affyID a stored expression value vector is returned, describing the expression of this
     * element for all experiments.
	 * @param affyIDNumber			Position of the affyID, in the  original input file.
	 * @return						Expression data for the given affyID. 
	 * 								Dim1: specify the experiment (the ordering of the experiments 
	 * 								is equivalent to their ordering in the array from the input file.
	 */
	public ArrayList<Double> getExpressionDataForAffyID(int affyIDNumber){
		return(expressionData[affyIDNumber]);
	}
	
	/**
	 * Returns the affyID of a given number. This is the line in the original
	 * input file.
	 * @param affyIDNumber
	 * @return
	 */
	public String getAffyID(int affyIDNumber){
		return(affyID.get(affyIDNumber));
	}
	
	/**
	 * Returns the number of stored affy identifiers.
	 * @return 		Number of stored affy identifiers.
	 */
	public int getNumberOfAffyIdentifiers(){
		return(numberOfAffyIdentifiers);
	}
	
}
