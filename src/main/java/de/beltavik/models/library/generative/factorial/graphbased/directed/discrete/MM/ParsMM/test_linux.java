/*
 * Follows the same setup steps as the sibling class, but reads the two sample files from
 * Unix-style paths and stops after building the models. It loads the foreground and background
 * samples of length-12 subsequences and configures an order-3 homogeneous Markov model with
 * equivalent sample size 100. It also creates two parsimonious phased Markov models from 12
 * order-1 element parameters. All steps after the alphabet share one try block, and no XML round
 * trip is done.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.StringExtractor;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;

import java.io.File;

public class test_linux {

	public static void main(String[] args) {
		
		
		String[] alph = {"1","2","3","4"};
		AlphabetContainer alphContainer = null;
		try {
			// If the alphabet container cannot be built, the trace is printed and main returns,
			// because nothing later can be configured.
			alphContainer = new AlphabetContainer(new DiscreteAlphabet(false, alph));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		byte fgInitialOrder = 1;
		byte bgInitialOrder = 3;
		double fgESS = 20;//no idea
		double bgESS = 100;//no idea
		
		int randVarIdx = 0;
		
		String[] permFusions = new String[0];
		String[] forFusions = new String[0];
		
		ParsDiscreteMarkovElementParam[] parsdiscMEParams = null;
		DiscreteMarkovElementParam hdiscMEParam = null;
		
		ParsPhasedMarkovModel[] ppmm = new ParsPhasedMarkovModel[2];//just two models
		ParsPhasedMMParams ppmmParams = null;
		HomogeneMarkovModel[] hmm = new HomogeneMarkovModel[1];
		HomogeneMMParams hmmParams = null;
		int length = 11+1;
		byte MAPParamEstim = 2;
		Sample_2 fgdata = null, bgdata = null;
		
		int[] assignment = new int[12];//all zeros
		double fgStrucPC = -20;
		AlphabetContainer alphabetCfg = null;
		AlphabetContainer alphabetCbg = null;
		File file = null;
		int subsequenceLength = 11 + 1;
		DiscreteAlphabet[] alphabets = new DiscreteAlphabet[1];
		byte startProbType_margCondProb = 1;
		double strucPC = 0;
		byte bnsType = 0;
		int[] phases = new int[] {length}; 
		try{
			DiscreteAlphabet[] alphabetA = {new DiscreteAlphabet(false, alph)};
			// The 12 zero entries in assignment tie every position to the single alphabet in
			// alphabetA.
			alphabetCfg = new AlphabetContainer(alphabetA, assignment);
			file = new File("/media/disk-1/Dokumente und Einstellungen/user/Eigene Dateien/mlu/forschung/datasets/sigma70/promoters.txt");
			fgdata = new Sample_2(alphabetCfg, new StringExtractor(file,238),subsequenceLength);
			file = new File("/media/disk-1/Dokumente und Einstellungen/user/Eigene Dateien/mlu/forschung/datasets/sigma70/originalnonprom.txt");
			alphabetCbg = new AlphabetContainer(alphabetA);
			bgdata = new Sample_2(alphabetCbg, new StringExtractor(file,800),subsequenceLength);
			//Initialisierung der Parametersets	
	
			//init the homogeneous MM
			hdiscMEParam = new DiscreteMarkovElementParam(bgInitialOrder, bgESS, alphContainer, 0);
			hmmParams = new HomogeneMMParams(MAPParamEstim, hdiscMEParam, startProbType_margCondProb);
			hmm[0] = new HomogeneMarkovModel(hmmParams);
			
			
			//init the PPMM
			parsdiscMEParams = new ParsDiscreteMarkovElementParam[12];
			randVarIdx = 0;
			// Incrementing randVarIdx once per loop pass numbers the elements 0 to 11, one per
			// position of the length-12 phase.
			for (int j = 0; j < parsdiscMEParams.length; j++) {
				parsdiscMEParams[j] = new ParsDiscreteMarkovElementParam(fgInitialOrder, fgESS, alphContainer, randVarIdx++, fgStrucPC, permFusions, forFusions);	
			}
			ppmmParams = new ParsPhasedMMParams(MAPParamEstim, length, parsdiscMEParams);
			
			for (int i = 0; i < ppmm.length; i++) {
				// The two phased models share one parameter object.
				ppmm[i] = new ParsPhasedMarkovModel(ppmmParams);
			}
		}catch(Exception e){
			// The first exception stops all remaining setup; it is printed and main ends without
			// rethrowing.
			e.printStackTrace();
		}
	}

}
