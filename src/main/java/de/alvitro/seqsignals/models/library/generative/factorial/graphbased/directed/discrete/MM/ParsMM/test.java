/*
 * Trains a two-component mixture on DNA-like data written in four symbols. It loads a foreground
 * and a background sample from text files, both cut into subsequences of length 12. It then builds
 * 12 per-position element parameters, uses them for two phased Markov models with shared settings,
 * and fits a mixture of these models to the foreground sample. A homogeneous Markov model of order
 * 3 is built from the same alphabet.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.StringExtractor;
import de.alvitro.seqsignals.models.MixtureModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;

import java.io.File;

public class test {
	
	public static void main(String[] args) {
		//	build AlphabetContainer
		String[] alph = {"1","2","3","4"};
		AlphabetContainer alphContainer = null;
		// If the alphabet cannot be built, the error is printed and main ends.
		try{
			alphContainer = new AlphabetContainer(new DiscreteAlphabet(alph,false));
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		// Initial Markov orders: 1 for the foreground positions, 3 for the background model.
		byte fgInitialOrder = 1, bgInitialOrder = 3;
		double fgESS = 20d, bgESS = 100d,fgStrucPC;
		int randVar_idx = 0;
		String[] permFusions = new String[0], forFusions = new String[0];
		ParsDiscreteMarkovElementParam[] parsdiscMEParams = null;
		DiscreteMarkovElementParam hdiscMEParam = null;
		ParsPhasedMarkovModel[] ppmm = new ParsPhasedMarkovModel[2];
		ParsPhasedMMParams ppmmParams = null;
		HomogeneMarkovModel[] hmm = new HomogeneMarkovModel[1];
		HomogeneMMParams hmmParams = null;
		MixtureModel mix = null;
		int length = 12;
		byte MAPParamEstim = 2;
		Sample_2 fgdata, bgdata;
		// All 12 entries are 0, so every position points at index 0 of alphabetA.
		int[] assignment = new int[12];
		AlphabetContainer alphabetCfg = null, alphabetCbg = null;
		File file = null;
		int subsequenceLength = 12;
		DiscreteAlphabet[] alphabets = new DiscreteAlphabet[1];
		byte startProbType_margCondProb = 1;
		double strucPC = 0;
		byte bnsType = 0;
		int[] phases = {12}; 
		fgStrucPC = -20d;
		try {
			// prepare data structures, load datafiles
			DiscreteAlphabet[] alphabetA = new DiscreteAlphabet[1];
			alphabetA[0] = new DiscreteAlphabet(alph,false);
			alphabetCfg = new AlphabetContainer(alphabetA,assignment);
			file = new File("c:\\Dokumente und Einstellungen\\user\\Eigene Dateien\\mlu\\forschung\\datasets\\sigma70\\promoters.txt");
			fgdata = new Sample_2(alphabetCfg,new StringExtractor(file,238),subsequenceLength);
			file = new File("c:\\Dokumente und Einstellungen\\user\\Eigene Dateien\\mlu\\forschung\\datasets\\sigma70\\originalnonprom.txt");
			alphabetCbg = new AlphabetContainer(alphabetA);
			bgdata = new Sample_2(alphabetCbg,new StringExtractor(file,800),subsequenceLength);

			hdiscMEParam = 
		        new DiscreteMarkovElementParam(bgInitialOrder,bgESS,alphContainer,0);
			hmmParams = 
		        new HomogeneMMParams(MAPParamEstim,hdiscMEParam,startProbType_margCondProb);
			hmm[0] = new HomogeneMarkovModel(hmmParams);
			// *************** DEFINETHE PARAMETERS FOR MEs OF THE COMPETING MODELS  ****************
			parsdiscMEParams = new ParsDiscreteMarkovElementParam[12];
			
			randVar_idx = 0;

			// The post-increment gives element j the random variable index j, so indices run 0 to
			// 11.
			for (int j = 0; j < parsdiscMEParams.length; j++)
				parsdiscMEParams[j] = 
		        new ParsDiscreteMarkovElementParam(
		                                     fgInitialOrder,
		                                     fgESS,
		                                     alphContainer,
		                                     randVar_idx++,
		                                     fgStrucPC,
		                                     permFusions,
		                                     forFusions);

			// *******************  DEFINE THE  MODELS !!!!  *****************************************
	
			ppmmParams = 
		        new ParsPhasedMMParams(MAPParamEstim,length,parsdiscMEParams);
	
			// Both components are made from the same parameter object.
			for (int k = 0; k < ppmm.length; k++)
				ppmm[k] = new ParsPhasedMarkovModel(ppmmParams);

			mix = new MixtureModel(subsequenceLength,ppmm,1d,1e-6,1,new double[]{1d,1d});

			// Only the foreground sample is passed to training.
			mix.train(fgdata);

			}catch(Exception e){e.printStackTrace();}
			
				
	}

}
