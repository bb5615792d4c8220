/*
 * Runs DuplicateSummarizer on one input file with an output file; the object is discarded, so all
 * of its effect comes from the constructor.
 */
package TalriRix;

public class Test_DuplicateSummarizer {

	public static void main(String[] args) throws Exception{
		String path="/home/jdoe/CaseStudies/Boechera_CGH/ArabidopsisMappings/GFFs/Apo_and_Sex_Summary/";
		String file=path+"Sex.txt";
		String outFile=path+"SexSummary.txt";
		new DuplicateSummarizer(file,outFile);
	}

}
