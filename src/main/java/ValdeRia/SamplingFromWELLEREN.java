/*
 * Loads six saved parsimonious HMMs from one directory. For each model it writes the Graphviz text
 * from getGraphvizRepresentationOfStateMemory_CompleteClustering to Trees/<model>_Tree.txt.
 */
package ValdeRia;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class SamplingFromWELLEREN {
	
	
	public static void main(String[] args) throws Exception {

		String path = "/home/user/CaseStudies/Arabidopsis_Affymetrix_TilingArray/ModelEvaluation/PACF/Models/";
		
		String[] models = new String[]{
				"WELLEREN1_EcLs_-50000_Init_1",
				"WELLEREN1_EcLs_-19000_Init_0",
				"WELLEREN1_EcLs_0_Init_0",
				"WELLEREN2_EcLs_-12000_Init_0",
				"WELLEREN3_EcLs_-5000_Init_21",
				"WELLEREN4_EcLs_10000_Init_21"
		};
		
		// Paired by index with models, so both arrays must have the same length. Each entry is
		// passed as orders[l]-1, so 4 becomes 3.
		int[] orders = new int[]{1,1,1,2,3,4};
		
		int L = models.length;
		
		for(int l=0;l<L;l++){
			ContinuousParsimoniousHiddenMarkovModel hmm = 
				new ContinuousParsimoniousHiddenMarkovModel(path+models[l]+".txt");

			MelnoVan_2.writeStringToFile(
					path+"Trees/"+models[l]+"_Tree.txt",
					hmm.getGraphvizRepresentationOfStateMemory_CompleteClustering(0,orders[l]-1));
		}
		
		
		
	}

}
