/*
 * Only constructs a WIG loader on the coverage file and discards it, exercising the loader's
 * constructor alone.
 */
package SynoRo;

import DataLoaders.WIG_DataLoader;

public class Test_WIG_Loader {
	
	public static void main(String[] args) throws Exception {
		
		String wigFile = "/exchange/H3K27me3_AthalianaChIPSeq/NormalizedData/coverage_thaliana_IPs_H3K27me3_s200k_5copies_normINPUT.wig";
		new WIG_DataLoader(wigFile);
	}

}
