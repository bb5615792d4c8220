/*
 * Trains a two-component mixture of parsimonious models on sequences read from a file under a base
 * directory. It prints the sample, the model name and the mixture's training output to standard
 * output. The real command line is replaced by a fixed array. args[1] selects a phased Markov
 * model when it contains "MM", otherwise a Bayesian network. Any exception prints its stack trace
 * and ends the run.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.main;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.StringExtractor;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.models.MixtureModel;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN.ParsBNParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN.ParsBayesNet;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMarkovModel;

import java.io.File;

/**
 * java TestMotifEM e:\ MM 2 64
 */
public class TestMotifEM {
	
    public static void main (String[] args) {
    	try {

    		// Overwrites the caller's arguments. "KK" contains no "MM", so the Bayesian network
    		// branch is taken, with order 2 and ESS 64.
    		args=new String[] {"e:\\","KK","2","64"};
    		
    		String home=args[0];
    		DiscreteAlphabet normal=new DiscreteAlphabet(new String[] {"A","C","G","T"},true);
    		AlphabetContainer con=new AlphabetContainer(normal);
    		
    		Sample_2 s=new Sample_2(con,new StringExtractor(new File(home+"Testdaten.txt"),60));
    		System.out.println(s);
    		// The element length read from the sample sets both the number of element parameters
    		// and the model length.
    		int sl=s.getElementLength();
    		

	    	ParsDiscreteMarkovElementParam[] parsdiscMEParams=new ParsDiscreteMarkovElementParam[sl];
	    	byte order=Byte.parseByte(args[2]);
	    	double ess=Double.parseDouble(args[3]);
	    			
	    	for (int randVar_idx=0;randVar_idx<parsdiscMEParams.length;randVar_idx++) {
	    		// Each position gets structure prior constant 0 and empty fusion lists.
	    		parsdiscMEParams[randVar_idx]=new ParsDiscreteMarkovElementParam(order,ess,con,randVar_idx,0.0f,new String[] {},new String[] {});
	    	}
	    	
	    	AbstractModel m;
	    	if (args[1].contains("MM")) {
	    		m=new ParsPhasedMarkovModel(new ParsPhasedMMParams((byte)2,sl,parsdiscMEParams));
	    	} else {
	    		m=new ParsBayesNet(new ParsBNParams((byte)2,sl,parsdiscMEParams,(byte)3));
	    	}
	    	System.out.println(m.getInstanceName());
	    	// The same model object is passed for both components, with weights {ess, ess}, i.e.
	    	// {64, 64} for the fixed arguments.
	    	MixtureModel mix=new MixtureModel(sl,new AbstractModel[] {m,m},1.0,1e-6,3,new double[] {ess,ess});
	    	mix.setOutputStream(System.out);
	    	// Output set just before goes to standard output, so training progress prints there.
	    	mix.train(s);
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
}
