/*
 * Loads one GFF with the default loader and prints the first ten log ratios of slot 0 next to
 * their start positions; slot 0 needs at least ten tiles.
 */
package TorroVio;

public class Test_Maize_GFF_Loader
{

	public static void main(String[] args) throws Exception
	{
		String path = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/Mo17/GFF files/";
		String file = "US91603673_398494_S01_unavg_segMNT.gff";
		
		Maize_GFF_Loader loader = new Maize_GFF_Loader(path + file);
		
		double[] profile = loader.getLogRatios(0);
		int[] loc = loader.getProbeLocations(0);
		
		for (int i = 0; i < 10; i++)
			System.out.println(profile[i] + "\t" + loc[i]);
	}

}
