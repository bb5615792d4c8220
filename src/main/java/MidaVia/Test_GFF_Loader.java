/*
 * Prints the start, stop, log-ratio and identifier of the first ten probes on the first chromosome
 * of one GFF file, as a quick check of the loader's output.
 */
package MidaVia;

public class Test_GFF_Loader {
	
	public static void main(String[] args) throws Exception  {
		
		GFF_Loader dataLoader = new GFF_Loader("/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/wt/MeDIP_wt.gff");
		
		double[] profiles = dataLoader.getLogRatios(0);
		int[] start = dataLoader.getProbeStartLocations()[0];
		int[] stop = dataLoader.getProbeStopLocations()[0];
		String[] ids = dataLoader.getProbeIdentifiers()[0];
		
		for(int i = 0; i < 10; i++) {
			
			System.out.println(start[i] + "\t" + stop[i] + "\t" + profiles[i] + "\t" + ids[i]);
		}
	}

}
