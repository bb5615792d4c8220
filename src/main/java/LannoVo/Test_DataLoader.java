/*
 * Loads a fixed data file with per-chromosome counts printed, prints the first ten positions of
 * chromosome 0 from the multivariate sample as two values per line, then computes emission basics
 * with U = 0.8 and H = 0.1.
 */
package LannoVo;

import de.beltavik.data.Sample_2;

public class Test_DataLoader {

	public static void main( String[] args ) throws Exception {
		
		String testFile = "/home/user/tmp/MeDIP-HMM/DataSet/dummyData.txt";
		DataLoader testLoader = new DataLoader( testFile, true );
		
		Sample_2 data = testLoader.getMultivariateSample();
		
		double[] container = new double[2];
		for( int i = 0; i < 10; i++ ) {
			
			data.getElementAt(0).fillContainer( container, i );

			System.out.println( container[0] + "\t" + container[1] );
		}
		
		testLoader.getMeDIPHMMEmissionBasics(0.8, 0.1);
	}
}
