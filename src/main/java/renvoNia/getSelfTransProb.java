/*
 * Reads one unscaled continuous HMM, plus the matching scaled model for each of three distances
 * and each scale factor from 1.1 to 2.0. It writes the diagonals of their transition classes into
 * one tab-separated table. The header and every data row hold 11 blocks of six columns, for scales
 * 1.0 to 2.0. Each scaled model must hold at least two transition classes, while the unscaled
 * model is read from class 0 only.
 */
package renvoNia;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.IOException;

/**this class is used to compute the self-transition probabilities for the two transition classes of the scaled renvoNia, respectively*/

public class getSelfTransProb {
		
	public static void main(String[] args) throws NonParsableException, IOException{
		
		String SHMMFiles = "/home/analyst/CaseStudies/cHMMStudy/geneExp/cHMM(2)/";
		StringBuffer resultsTable = new StringBuffer(1000);
		
		ContinuousHiddenMarkovModel basicHMM = new ContinuousHiddenMarkovModel("/home/analyst/CaseStudies/cHMMStudy/geneExp/cHMM(1)/cHMM(1).txt");
		Matrix[] basicTransitionClasses = basicHMM.getTransitionClasses();
		// Multiplied by 10000 below, giving 100000, 500000 and 1000000 both in the first column
		// and in the model file names.
		int[] distance = new int[]{10, 50, 100};
		int N = distance.length;
		
		resultsTable.append("Distance");
		resultsTable.append("\t");
		// The header loop covers 1.0 to 2.0, which is eleven blocks. The data loop starts at 1.1
		// and adds the 1.0 block itself, so the columns line up.
		for(double scale=1.0; scale<2.1; scale+=0.1){

			// Repeated addition of 0.1 drifts, for example to 1.2000000000000002. Truncating to
			// one decimal gives 1.2, so the value can be compared exactly with 1.1 and 2.0 and
			// prints cleanly in labels and file names.
			double scalingFactor = ((int)(scale*10))/10.0;
			resultsTable.append(scalingFactor+"_A1_'--'");
			resultsTable.append("\t");
			resultsTable.append(scalingFactor+"_A1_'=='");
			resultsTable.append("\t");
			resultsTable.append(scalingFactor+"_A1_'++'");
			resultsTable.append("\t");
			resultsTable.append(scalingFactor+"_A2_'--'");
			resultsTable.append("\t");
			resultsTable.append(scalingFactor+"_A2_'=='");
			resultsTable.append("\t");
			resultsTable.append(scalingFactor+"_A2_'++'");
			// Only the 2.0 block ends the line; every other block is followed by a tab.
			if(scalingFactor<2.0) resultsTable.append("\t");
			else resultsTable.append("\n");
		}
		for(int i=0; i<N; i++){
			
			int dist = distance[i];
			resultsTable.append(dist*10000);
			resultsTable.append("\t");
			for(double scale=1.1; scale<2.1; scale+=0.1){
				
				double scalingFactor = ((int)(scale*10))/10.0;
				// The file name must match the saved model exactly, including the "1.0, " before
				// the factor.
				ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(SHMMFiles+"cHMM(2)_Dist{"+dist*10000+"}_Scale{1.0, "+scalingFactor+"}.txt");
				Matrix[] transitionClasses = loadedCHMM.getTransitionClasses();
				if(scalingFactor == 1.1){
					
					// the unscaled model (scale 1.0) fills the first column block
					resultsTable.append(basicTransitionClasses[0].getElementAt(0, 0)+"\t"+basicTransitionClasses[0].getElementAt(1, 1)+"\t"+basicTransitionClasses[0].getElementAt(2, 2)+"\t"+basicTransitionClasses[0].getElementAt(0, 0)+"\t"+basicTransitionClasses[0].getElementAt(1, 1)+"\t"+basicTransitionClasses[0].getElementAt(2, 2));
					resultsTable.append("\t");
					// Entries (0,0), (1,1) and (2,2) are the self-transition probabilities of
					// states 0 to 2 in each class.
					resultsTable.append(transitionClasses[0].getElementAt(0, 0)+"\t"+transitionClasses[0].getElementAt(1, 1)+"\t"+transitionClasses[0].getElementAt(2, 2)+"\t"+transitionClasses[1].getElementAt(0, 0)+"\t"+transitionClasses[1].getElementAt(1, 1)+"\t"+transitionClasses[1].getElementAt(2, 2));
				}
				else resultsTable.append(transitionClasses[0].getElementAt(0, 0)+"\t"+transitionClasses[0].getElementAt(1, 1)+"\t"+transitionClasses[0].getElementAt(2, 2)+"\t"+transitionClasses[1].getElementAt(0, 0)+"\t"+transitionClasses[1].getElementAt(1, 1)+"\t"+transitionClasses[1].getElementAt(2, 2));
				if(scalingFactor<2.0) resultsTable.append("\t");
				else resultsTable.append("\n");
			}
		}
		// The whole table is written at once, after every model has been read.
		MelnoVan_2.writeStringToFile("/home/analyst/SHMM_DistanceFixed_VariableScaleFactor.txt", resultsTable.toString());
	}
}
