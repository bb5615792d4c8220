/*
 * Maps the deletion and duplication gene lists of experiments 1 to 10 in the Apo and Sex groups
 * onto positions from one shared gene list, writing one GFF file per experiment.
 */
package TalriRix;

public class Test_BoecheraGenePositionMapper {

	public static void main(String[] args) throws Exception {
		
		String annoPath = "/home/user/CaseStudies/TAIR8_Mappings/NimbleGen/";
		String file = annoPath + "TAIR_8_geneList.txt";				// do not change!
		// One mapper is built once and reused for all twenty runs, since mapping only reads its
		// arrays.
		GenePositionMapperBoechera test = new GenePositionMapperBoechera(file, true);
		
		String dataPath = "/home/user/CaseStudies/Boechera_CGH/ArabidopsisMappings/";
		String delPath = dataPath + "Deletion/GeneMappings/";
		String ampPath = dataPath + "Duplication/GeneMappings/";
		
		String outputPath = dataPath + "GFFs/";
		
		String delFile;
		String ampFile;
		String outputFile;
		// File names embed the experiment number with a space and a - or + suffix, e.g. i = 3
		// reads Apo 3-_GeneMappings.txt and Apo 3+_GeneMappings.txt.
		for (int i = 1; i < 11; i++) {
			delFile = delPath+"Apo "+i+"-_GeneMappings.txt";
			ampFile = ampPath+"Apo "+i+"+_GeneMappings.txt";
			outputFile = outputPath+"Apo"+i+"+_Arabidopsis_TAIR8_GeneMappings.gff";
			test.mapSinglePositionsToProbes(delFile, ampFile, "Apo"+i, outputFile);
		}
		for (int i = 1; i < 11; i++) {
			delFile = delPath+"Sex "+i+"-_GeneMappings.txt";
			ampFile = ampPath+"Sex "+i+"+_GeneMappings.txt";
			outputFile = outputPath+"Sex"+i+"+_Arabidopsis_TAIR8_GeneMappings.gff";
			test.mapSinglePositionsToProbes(delFile, ampFile, "Sex"+i, outputFile);
		}
	}
}
