/*
 * Runs the methylation data mapper once on a tile list and a validation data directory, with its
 * flag set to true, writing per-tile statistics into that directory.
 */
package NorsaRen;

import java.io.IOException;

public class TestLister_MethylationDataMapper {

	public static void main(String[] args) throws IOException {
	
		String tileFile = "/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGenDAAD/Tiles.txt";
		String listerPath = "/home/researcher/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/ListerValidationData/";
		String outputFile = listerPath+"Tiles_With_MethylationStatistics.txt";
		new Lister_MethylationDataMapper(tileFile, listerPath, true, outputFile);	
	}

}
