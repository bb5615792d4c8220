/*
 * Loads trained parsimonious hidden Markov models for each chain order, equivalence class score
 * and initialisation index, and writes one tab-separated parameter table per order. main fixes the
 * run settings and takes only the case study number from the command line. For each model file, a
 * row gets the score, the leaf count reported by the model, three emission means and three
 * standard deviations. A model that fails to load or read is dropped by cutting the buffer back to
 * where its row began.
 */
package WelteLix.HigherOrderHMMs;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.IOException;

/*
 * Evaluates welleren trainings with complete clustering and saves parameter overview for every order.
 */
public class PGRC_03_WELLEREN_Parameter_Evaluator {

	public static void main(String[] args) throws Exception {
		
		// true selects the cluster data and output paths, false the local ones.
		boolean cluster = true;
		
		int startNumber = 1;
		int stopNumber = 40;
		
		/* Data set number, i.e. 6486702 */
		String dataSetNumber= "6486702";
		
		// args[0] is required; with no arguments this throws ArrayIndexOutOfBoundsException.
		String caseStudyNumber = args[0]; // i.e. 1
		
		int[] orderOfHiddenMarkovChain = new int[] {1, 2, 3, 4, 5};
		
		// The scores are kept as strings because they are spliced verbatim into file names, e.g.
		// "-1000" gives "_EcLs_-1000_". With 44 scores, 5 orders and 40 initialisations, 8800
		// files are tried.
		String[] logEquivalenceClassScores = new String[] {"10", "0", "-10", "-20", "-30", "-40", "-50", "-60", "-70", "-80", "-90", "-100", "-200", "-300", "-400", "-500", "-600", "-700", "-800", "-900", "-1000", "-2000", "-3000", "-4000", "-5000", "-6000", "-7000", "-8000", "-9000", "-10000", "-11000", "-12000", "-13000", "-14000", "-15000", "-16000", "-17000", "-18000", "-19000", "-20000", "-21000", "-22000", "-23000", "-30000"};
		
		parameterEvaluation_CompleteClustering(cluster, startNumber, stopNumber, dataSetNumber, caseStudyNumber, orderOfHiddenMarkovChain, logEquivalenceClassScores);
	}
	
	public static void parameterEvaluation_CompleteClustering(boolean cluster, int startNumber, int stopNumber, String dataSetNumber, String caseStudyNumber, int[] orderOfHiddenMarkovChain, String[] logEquivalenceClassScores) throws IOException {
		
		String dataPath;
		String outputPath;
		
		if (cluster) { // cluster
			dataPath = "/data/cluster/group/analyst/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/cluster/group/analyst/ArrayCGHCaseStudies_CompleteClustering/";
		} else { // local
			dataPath = "/home/analyst/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/ArrayCGHCaseStudies_CompleteClustering/";
		}
		
		int N = orderOfHiddenMarkovChain.length;
		int M = logEquivalenceClassScores.length;
		
		String modelPath = outputPath + "CaseStudy" + caseStudyNumber + "/DS_" + dataSetNumber + "/WELLEREN/";
		
		/*
		 * N different models with different number of parameters are evaluated
		 */
		for (int n = 0; n < N; n++) {
			
			// One buffer per order, so each output file holds only that order's rows under this
			// header.
			StringBuffer wellerenParameterOverview = new StringBuffer(1000);
			wellerenParameterOverview.append("ECS\tLeaves\tMean[-]\tMean[=]\tMean[+]\tSd[-]\tSd[=]\tSd[+]\n");
			
			/*
			 * for every equivalence class score
			 */
			for (int m = 0; m < M; m++) {
				
				for (int i = startNumber; i <= stopNumber; i++){
					
					// Example: order 2, score "-10", init 3 gives modelPath +
					// "WELLEREN2/WELLEREN2_EcLs_-10_Init_3.txt".
					String welleren = modelPath + "WELLEREN" + orderOfHiddenMarkovChain[n] + "/WELLEREN" + orderOfHiddenMarkovChain[n] + "_EcLs_" + logEquivalenceClassScores [m] + "_Init_" + i + ".txt";
					// Remembers where this row starts so that a half-written row can be removed if
					// an exception is thrown partway.
					int rowStart = wellerenParameterOverview.length();
					
					try {
					
						System.out.println("WELLEREN" + orderOfHiddenMarkovChain[n] + "_EcLs_" + logEquivalenceClassScores[m] + "_Init_" + i);
						ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel (welleren);
						EmissionParameterContainer emissionParameter = hmm.getEmissionFunctions();
						
						/*
						 * Append parameter overview
						 */
						wellerenParameterOverview.append(logEquivalenceClassScores[m]);
						wellerenParameterOverview.append("\t");
						// The order minus one is passed as the second argument, e.g. 2 for a
						// third-order model; the result fills the Leaves column.
						wellerenParameterOverview.append(hmm.getNumberOfLeafsInGeneralContextTree(0, orderOfHiddenMarkovChain[n] - 1, 0));
						wellerenParameterOverview.append("\t");
						
						
						// States 0, 1 and 2 fill the Mean[-], Mean[=] and Mean[+] columns in turn;
						// only mixture component 0 is read.
						for (int s = 0; s < 3; s++) {
							
							wellerenParameterOverview.append(emissionParameter.getMean(s, 0));
							wellerenParameterOverview.append("\t");
						}
						
						for (int s = 0; s < 3; s++) {
							
							wellerenParameterOverview.append(emissionParameter.getStandardDeviation(s, 0));
							
							// The last standard deviation ends the row with a newline instead of a
							// tab, so each row has the header's eight columns.
							if (s < 2) {
								wellerenParameterOverview.append("\t");
							} else {
								wellerenParameterOverview.append("\n");
							}
						}
					
					} catch (Exception e ) {
						// models that cannot be loaded are skipped
						wellerenParameterOverview.setLength(rowStart);
					}
				}
			}
			
			/*
			 * Write WELLEREN parameter overview
			 */
			MelnoVan_2.writeStringToFile(outputPath + "ModelComparison/CaseStudy" + caseStudyNumber + "/WELLEREN" + orderOfHiddenMarkovChain[n] + "_trainedOn_" + dataSetNumber + "_ParameterOverview.txt", wellerenParameterOverview.toString());			
		}
	}
}
