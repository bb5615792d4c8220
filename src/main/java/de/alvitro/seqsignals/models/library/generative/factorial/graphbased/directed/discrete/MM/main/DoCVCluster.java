/*
 * Runs stratified cross-validation of a parsimonious Bayesian network foreground model against a
 * homogeneous Markov background model. It repeats this over a grid of foreground and background
 * structure prior constants and prints each result to standard output. Settings come either from
 * hard-coded values, when localuse is true, or from fifteen command-line arguments. The two
 * samples are read once. For each grid point, fresh parameter objects, models and a new
 * crossvalidation object are built and run. Any exception prints its stack trace and ends the
 * whole sweep.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.main;

import de.alvitro.seqsignals.classifier.MeasureParameters;
import de.alvitro.seqsignals.cv.ModelBasedStratifiedCrossvalidation;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.StringExtractor;
import de.alvitro.seqsignals.models.MixtureModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BayesNet;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN.ParsBNParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN.ParsBayesNet;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsHomogeneMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsHomogeneMarkovModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMarkovModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMarkovModel;
import de.alvitro.seqsignals.platform.results.ListResult;
import de.alvitro.utils.NullProgressUpdater;

import java.io.File;
import java.io.PrintWriter;

public class DoCVCluster {
	private DoCVCluster(){}

	public static void main(String[] args) {
		// Fixed to true, so the argument check and all parsing of args are skipped and the
		// hard-coded settings and sample files are used.
		boolean localuse = true;
		
		// progcall promotor-file nonpromotor-file numOfIterations simplealphabet subsequenceLength fgOrder fgESS fgStrucPCStart fgStrucPCEnd fgStrucPCSteps bgOrder bgESS bgStructPCStart bgStrucPCEnd bgStrucPCSteps
		if (!localuse && args.length!=15) {
			System.out.println("usage: progcall promotor-file nonpromotor-file numOfIterations simplealphabet subsequenceLength " +
					"fgOrder fgESS fgStrucPCStart fgStrucPCEnd fgStrucPCSteps bgOrder bgESS bgStructPCStart bgStrucPCEnd bgStrucPCSteps");
			return;
		}
		
		PrintWriter output=null;
		try {
			output=new PrintWriter(System.out);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// alphabet
        char[] temp;
        String[] alph;
        if (!localuse) {
        	// Each character becomes a one-symbol string, e.g. "acgt" gives {"a","c","g","t"}.
        	temp=args[3].toCharArray();
        	alph=new String[temp.length];
        	for (int i=0;i<alph.length;i++) {
        		alph[i]=String.valueOf(temp[i]);
        	}
        } else {
        	alph=new String[] { "a", "c", "g", "t" };
        }

        AlphabetContainer alphContainer=null;
        try {
			// This container is the one handed to every Markov element parameter, both foreground
			// and background. It is kept apart from the containers used to read the samples.
			alphContainer=new AlphabetContainer(new DiscreteAlphabet(alph,false));
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		    
		// cv-parameters	    
	    int iterations=5000;
	    double fgESS;
	    double bgESS;
	    // Float literals widened to double, one entry per sample in the order foreground then
	    // background, passed unchanged to every crossValidate call.
	    double[] percentToExclude={0.1f,0.1f};
	    
	    // cv classes
	    int randVar_idx=0;
	    String[] permFusions=new String[0];
	    String[] forFusions=new String[0];
	    DiscreteMarkovElementParam[] discMEParams=null;
	    PhasedMarkovModel[] pmm=new PhasedMarkovModel[1];
	    
	    ParsDiscreteMarkovElementParam[] parsdiscMEParams=null;
	    ParsPhasedMarkovModel[] parspmm=new ParsPhasedMarkovModel[1];
	    
	    PhasedMMParams pmmParams=null;
	    BayesNet[] bn=new BayesNet[1];
	    ParsBayesNet[] parsbn=new ParsBayesNet[1];
	    BNParams bnParams=null;
	    ParsPhasedMMParams parspmmParams=null;
	    ParsBNParams parsbnParams=null;
	    
	    HomogeneMarkovModel[] hmm=new HomogeneMarkovModel[1];
	    ParsHomogeneMarkovModel[] parshmm=new ParsHomogeneMarkovModel[1];
	    HomogeneMMParams hmmParams=null;
	    ParsHomogeneMMParams parshmmParams=null;
	    DiscreteMarkovElementParam hdiscMEParam=null;
	    ParsDiscreteMarkovElementParam parshdiscMEParam=null;
	    MixtureModel[] mixtureM=new MixtureModel[1];
	    
	    // Passed as the first argument to both HomogeneMMParams and ParsBNParams; the next byte
	    // goes only to HomogeneMMParams.
	    byte MAPParamEstim=2;
	    byte startProbType_margCondProb=1;
	    double fgStrucPC=0.0f;
	    double bgStrucPC=0.0f;
		byte fgOrder, bgOrder;
		double startfgPC, endfgPC, stepsfgPC;
	    double startbgPC, endbgPC, stepsbgPC;
	    
	    ModelBasedStratifiedCrossvalidation cv=null;
	    ListResult result=null;
		
		// measure parameters
		MeasureParameters mp=null;
		try {
			mp=new MeasureParameters(false,0.999,0.95);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		// Deselects the measure at index 0 and then turns on the two named measures, so the
		// printed results report those.
		mp.setSelected(0,false);
		mp.setSelected("Sensitivity for fixed specificity",true);
		mp.setSelected("False positive rate for fixed sensitivity",true);
	    
	    // sample parsing
	    Sample_2 fgdata=null;
	    Sample_2 bgdata=null;
	    AlphabetContainer alphabetCfg=null;
	    AlphabetContainer alphabetCbg=null;
	    File file=null;
	    try {
	    	int[] assignment=null;
		    DiscreteAlphabet alphabetA[];
		    
	    	if (localuse) {
	    		fgOrder=1;
			    bgOrder=3;
			    fgESS=25.99;
			    bgESS=3286.3;
			    fgStrucPC=-80.0f;
			    bgStrucPC=0.0f;
			    startfgPC=fgStrucPC;
			    endfgPC=-30.0f;
			    stepsfgPC=6.0f;
			    startbgPC=0.0f;
			    endbgPC=0.0f;
			    stepsbgPC=1.0f;
	    		// Length 16 fixes the element length of both samples, and Java zero-fills the
	    		// array, so every position maps to alphabetA[0].
	    		assignment=new int[16];
			    alphabetA=new DiscreteAlphabet[] {
	        			new DiscreteAlphabet(alph,false)
	        	};
			    alphabetCfg=new AlphabetContainer(alphabetA,assignment);
	    		file=new File("c:\\Dokumente und Einstellungen\\a\\Eigene Dateien\\mlu\\forschung\\cluster_mirror\\data\\biobase\\tfbs\\eukaria\\ap1_gata_mix\\ap1_gata_mix.txt");
	    	} else {
	    		iterations=Integer.parseInt(args[2]);
	    		// args[4] sets the sequence length; all entries stay zero, so every position uses
	    		// the single alphabet.
	    		assignment=new int[Integer.parseInt(args[4])];
	    		
	    		fgOrder=Byte.parseByte(args[5]);
			    bgOrder=Byte.parseByte(args[10]);
	    		
			    fgESS=Double.parseDouble(args[6]);
			    bgESS=Double.parseDouble(args[11]);
	    		
			    startfgPC=Double.parseDouble(args[7]);
			    endfgPC=Double.parseDouble(args[8]);
			    stepsfgPC=Double.parseDouble(args[9]);
			    startbgPC=Double.parseDouble(args[12]);
			    endbgPC=Double.parseDouble(args[13]);
			    stepsbgPC=Double.parseDouble(args[14]);
			    
	    		alphabetA=new DiscreteAlphabet[] {
	        			new DiscreteAlphabet(alph,false)
	        	};
			    alphabetCfg=new AlphabetContainer(alphabetA,assignment);
	    		file=new File(args[0]);
	    	}
		    // The foreground sample is read with element length assignment.length through the
		    // position-assigned container.
		    fgdata=new Sample_2(alphabetCfg,new StringExtractor(file,238),assignment.length);
			
			if (localuse) {
				file=new File("c:\\Dokumente und Einstellungen\\a\\Eigene Dateien\\mlu\\forschung\\cluster_mirror\\data\\biobase\\tfbs\\eukaria\\bg\\exon_kel_sampled_only_acgt.txt");
			} else {
				file=new File(args[1]);
			}
		    // The background container is built from the alphabet array alone, without a position
		    // assignment.
		    alphabetCbg=new AlphabetContainer(alphabetA);
		    bgdata=new Sample_2(alphabetCbg,new StringExtractor(file,800),assignment.length);
		    
		    // k runs from 0 to stepsfgPC inclusive, giving steps+1 values, and k==0 yields the
		    // start exactly. Local example: start -80, end -30, steps 6 gives -80, about -71.67,
		    // -63.33, -55, -46.67, -38.33 and -30.
		    for (int k=0;k<=stepsfgPC;k++) { fgStrucPC=startfgPC+(k==0?0:k*(endfgPC-startfgPC)/stepsfgPC);
		    	for (int l=0;l<=stepsbgPC;l++) { bgStrucPC=startbgPC+(l==0?0:l*(endbgPC-startbgPC)/stepsbgPC);
		    		
		    		// initialize model parameters/classes
		    		// -----------------------------------
		    		hdiscMEParam=new DiscreteMarkovElementParam(bgOrder,bgESS,alphContainer,0);
    				// The background model is rebuilt for each grid point from bgOrder and bgESS,
    				// so each run starts from untrained objects.
    				hmmParams=new HomogeneMMParams(MAPParamEstim,hdiscMEParam,startProbType_margCondProb);
    				hmm[0]=new HomogeneMarkovModel(hmmParams);
    				
			    	// One element parameter per sequence position, with randVar_idx counting 0 up
			    	// to length-1. Each carries the current fgStrucPC and the empty fusion lists.
			    	parsdiscMEParams=new ParsDiscreteMarkovElementParam[assignment.length];
			        randVar_idx=0;
		    		for (int j=0;j<parsdiscMEParams.length;j++) {
			    		parsdiscMEParams[j]=new ParsDiscreteMarkovElementParam(fgOrder,fgESS,alphContainer,randVar_idx++,
			    				fgStrucPC,permFusions,forFusions);
			    	}
			    	parsbnParams=new ParsBNParams(MAPParamEstim,assignment.length,parsdiscMEParams,(byte)3);
			    	// parsbn has length 1 as declared, so a single foreground network is built.
			    	for (int j=0;j<parsbn.length;j++) {
			    		// foreground
			    		parsbn[j]=new ParsBayesNet(parsbnParams);
			    	}
			    	
			    	// model selection
			    	// ---------------
			    	if (parsbn.length==1) {
				    	// Model arrays go in as foreground then background. The sample array
				    	// passed to crossValidate uses the same order, fgdata then bgdata.
				    	cv=new ModelBasedStratifiedCrossvalidation(parsbn,hmm);
				    	result=cv.crossValidate(NullProgressUpdater.getImmutableInstance(),
				    			new Sample_2[] { fgdata,bgdata },
				    			assignment.length,
				    			iterations,
				    			percentToExclude,
				    			(byte)1,
				    			mp,
				    			false);
				    	result.print(output);
			    	} else {
			    		mixtureM[0]=new MixtureModel(assignment.length,parsbn,1.0,1e-5,10,new double[] { 1.0,1.0 });
			    		cv=new ModelBasedStratifiedCrossvalidation(mixtureM,hmm);
				    	result=cv.crossValidate(NullProgressUpdater.getImmutableInstance(),
				    			new Sample_2[] { fgdata,bgdata },
				    			assignment.length,
				    			iterations,
				    			percentToExclude,
				    			(byte)1,
				    			mp,
				    			false);
				    	result.print(output);
			    	}
		    		// When start equals end, k jumps past the end so only one value is used
		    		// instead of steps+1 repeats. E.g. start=end=-50, steps 4: k=0 runs, k becomes
		    		// 4, then k++ gives 5 and the loop stops.
		    		if (startfgPC==endfgPC) {k+=stepsfgPC;}
		    		// Local mode has bgPC start and end both 0 with steps 1: l=0 runs, l becomes
		    		// 1, then l++ gives 2 > 1, so the background loop runs exactly once.
		    		if (startbgPC==endbgPC) {l+=stepsbgPC;}
		    	}
		    }
		    
	    } catch (Exception e) {
	    	// An exception at any grid point abandons all remaining grid points; results already
	    	// printed stay.
	    	e.printStackTrace();
	    	return;
	    }
	}

}
