/*
 * Loads a fixed tab-separated file, printing per-chromosome probe counts, then prints every
 * sequence of the resulting sample.
 */
package PelvoBex;

import de.alvitro.seqsignals.data.Sample_2;

public class TestTilingArrayDataLoader {

	public static void main(String[] args) throws Exception {
		TilingArrayDataLoader test = new TilingArrayDataLoader("/home/analyst/PelvoBex/dummyDataSet.txt",true);
		Sample_2 profiles = test.getProfiles();
		
		int N = profiles.getNumberOfElements();
		for (int i = 0; i < N; i++) {
			System.out.println(profiles.getElementAt(i));
		}
	}
	
}
