/*
 * Loads one GFF file with Boechera_GFF_Loader and prints the first ten log ratios of index 0
 * beside their probe locations, separated by tabs.
 */
package TalriRix;

public class Test_Boechera_GFF_Loader {

	public static void main(String[] args) throws Exception{
		String path="/media/MyMnt/Apo/";
		String file="Apo-1-Cy3-QuantileNormalized.gff";
		Boechera_GFF_Loader loader=new Boechera_GFF_Loader(path+file);
		double profile[]=loader.getLogRatios(0);
		int loc[]=loader.getProbeLocations(0);
		for (int i=0; i<10; i++){
			System.out.println(""+profile[i]+"\t"+loc[i]);
		}
	}
}
