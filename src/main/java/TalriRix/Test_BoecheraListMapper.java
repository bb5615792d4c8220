/*
 * Builds one ListMapperBoechera from two mapping files, then runs mapSinglePositionsToProbes on
 * twenty input files, ten for each of the Apo and Sex groups, writing each result to a matching
 * _GeneMappings file.
 */
package TalriRix;

public class Test_BoecheraListMapper {

	public static void main(String[] args) throws Exception{
		String blastPath="/home/jdoe/CaseStudies/Boechera_CGH/ArabidopsisMappings/";
		String file1=blastPath+"ConsensusToArabidopsis.txt";
		String file2=blastPath+"SingletonsToArabidopsis.txt";
		ListMapperBoechera test=new ListMapperBoechera(file1,file2,true);
		
		String dataPath=blastPath+"Deletion/";
		// The upper bound 11 is exclusive, so files 1 through 10 are processed.
		for (int i=1; i<11; i++){
			String dataFile=dataPath+"Apo "+i+"-.txt";
			String outputPath=dataPath+"GeneMappings/";
			String outputFile=outputPath+"Apo "+i+"-_GeneMappings.txt";
			test.mapSinglePositionsToProbes(dataFile, outputFile);
		}
		
		for (int i=1; i<11; i++){
			String dataFile=dataPath+"Sex "+i+"-.txt";
			String outputPath=dataPath+"GeneMappings/";
			String outputFile=outputPath+"Sex "+i+"-_GeneMappings.txt";
			test.mapSinglePositionsToProbes(dataFile, outputFile);
		}
	}

}
