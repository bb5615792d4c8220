/*
 * Trains a two-class model under LearningPrinciple.MSP and saves it as XML. The foreground class
 * is a SharedParsHiddenMultiMotifsMixture of two strand-aware motifs with position functions over
 * a homogeneous flanking model, and the background class is a homogeneous model. The homogeneous
 * models are first fitted alone with an MSPClassifier and copied into flanking and bg. Start
 * values then come from k-mer enumeration or from ranked random starts, and
 * MutableMotifDiscovererToolbox2.optimize refines them before they are wrapped in a
 * GenDisMixClassifier.
 */
package taldaVia;

import de.beltavik.algorithms.optimization.LimitedMedianStartDistance;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LogGenDisMixFunction;
import de.beltavik.classifier.scoringFunctionBased.logPrior.CompositeLogPrior;
import de.beltavik.classifier.scoringFunctionBased.msp.MSPClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.DNASample;
import de.beltavik.data.RecyclableSequenceEnumerator;
import de.beltavik.data.SampleKMerEnumerator;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.SequenceEnumeration;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.io.ArrayHandler;
import de.beltavik.io.FileManager;
import de.beltavik.motifDiscovery.MutableMotifDiscovererToolbox2;
import de.beltavik.motifDiscovery.history.CappedHistory;
import de.beltavik.motifDiscovery.history.NoRevertHistory;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.MutableMarkovModelScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.scoringFunctions.mix.StrandScoringFunction;
import de.beltavik.scoringFunctions.mix.motifSearch.SkewNormalLikeScoringFunction;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.SharedParsHiddenMultiMotifsMixture;
import de.beltavik.utils.ComparableElement;
import de.beltavik.utils.SafeOutputStream;

import java.io.File;
import java.util.Arrays;

/**
 * train a {@link LogGenDisMixFunction}
 *
 *
 */
public class TaldaViaTest {
	
	/**
	 * Arguments in order are: home, foreground file, background file, motif width w, significance
	 * level, k-mer start flag, output postfix, thread count, fixed-length flag, and opt. opt is
	 * passed only to getSortedInitialParameters.
	 */
	public static void main(String[] args) throws Exception {
		//command line
		String home=		args[0];
		String fgfile= 		args[1];
		String bgfile= 		args[2];
		int w=Integer.parseInt(args[3]);
		double sign=Double.parseDouble(args[4]);
		boolean kmers=Boolean.parseBoolean(args[5]);
		String postfix=	args[6];
		int threads=Integer.parseInt(args[7]);
		boolean fixedlength=Boolean.parseBoolean(args[8]);
		int opt=Integer.parseInt(args[9]);
		
		
		AlphabetContainer cont=
			new AlphabetContainer(new DNAAlphabet());
		// the training data
		Sample_2 fgData=		new DNASample(home+fgfile);
		// home is prefixed directly onto both file names, so it must end with a separator unless
		// the names start with one.
		Sample_2 bgData=		new DNASample(home+bgfile);
		
		// One weight of 1 per sequence: row 0 for the foreground and row 1 for the background,
		// matching the {fgData,bgData} order passed with it below.
		double[][] weights = new double[2][];
		weights[0] = new double[fgData.getNumberOfElements()];
		Arrays.fill(weights[0], 1);
		weights[1] = new double[bgData.getNumberOfElements()];
		Arrays.fill(weights[1], 1);
		
		
		//sequence length
		int seqL=fgData.getElementLength();
		//ess of forground model
		double ess=4;

		//initial motifProbs
		double[] motifProbs=new double[]{.7,.7};
		//intial gaussian mixProb
		double gaussMixProb=.2;
		//initial gaussian precision
		double sdPrecision=50;
		
		//one strand-aware motif model of length w per motif
		NormalizableScoringFunction[] motifs = new NormalizableScoringFunction[motifProbs.length];
		{
			SkewNormalLikeScoringFunction penalty=
				new SkewNormalLikeScoringFunction(1,50,-1.5,-2.5,4.2);
			// This loop only prints the penalty's log scores for 1 to 49 and changes nothing.
			for(int i=1;i<50;i++){
				System.out.print(penalty.getLogScore(new int[]{i})+", ");
			}
			System.out.println();
			//jedes motif scoring function
			for(int i=0;i<motifs.length;i++){
				// Each motif model gets ess*motifProbs[0] = 2.8 whatever i is, and all of them
				// share the same penalty object.
				motifs[i] = new StrandScoringFunction(
						new MutableMarkovModelScoringFunction(cont,w,ess*motifProbs[0], true, new InhomogeneousMarkov(0),penalty),
						0.6,1,true,StrandScoringFunction.InitMethod.INIT_FORWARD_STRAND);
			}
		}
		//for each combination of motifs that may occur in a sequence (including one without any motif)
		boolean[][] used=HiddenMultiMotifsMixture.getUsedForAllCombinations(motifs.length);
		//mixture Probabilities for all combinations

		double[] mixProbs=HiddenMultiMotifsMixture.getMixtureProbsForMotifProbs(used, motifProbs);
		HMMScoringFunction flanking=null;
		
		HMMScoringFunction bg=null;
		
		// The length term pairs mixProbs[0] with two motif widths removed, mixProbs[1] and [2]
		// with one each, and mixProbs[3] with none. For seqL 500 and w 10, the flanking lengths
		// weighted by ess times each probability are 480, 490, 490 and 500.
		flanking=new HMMScoringFunction(
				cont, 0, ess*mixProbs[3],new double[]{
						mixProbs[0]*ess*(seqL-2*w)+mixProbs[1]*ess*(seqL-1*w)+mixProbs[2]*ess*(seqL-1*w)+mixProbs[3]*ess*seqL},true,true,1);
		// bg spreads ess 4 over the whole sequence, giving a length term of ess*seqL = 2000 for
		// seqL 500.
		bg=new HMMScoringFunction(
				cont, 0, ess,new double[]{
						ess*seqL},true,true,1);
		
		//initPriors
		bg.initializeFunction(1, false, new Sample_2[]{fgData,bgData}, weights);

		GenDisMixClassifierParameterSet params = new GenDisMixClassifierParameterSet(cont, seqL, (byte)20, 1E-8, 1E-8, 1E-4, false, OptimizableFunction.KindOfParameter.PLUGIN,true, threads);
		
		// Both classes are models of bg's shape. Afterwards class 1's values go into bg and class
		// 0's into flanking, which relies on flanking sharing bg's first two constructor
		// arguments.
		MSPClassifier cl = new MSPClassifier(params, bg, bg.clone());
		cl.train(fgData, bgData);

		System.out.println(cl.getScoringFunction(0));//fg
		
		
		//set bg to estimated one
		bg.setParameters(cl.getScoringFunction(1).getCurrentParameterValues(), 0);
		//set flanking for fg to estimated one
		flanking.setParameters(cl.getScoringFunction(0).getCurrentParameterValues(), 0);
		
		
		//final scoringFunction that scores a sequence on basis of several motifs binding independent of strand and order
		HiddenMultiMotifsMixture sfb= new SharedParsHiddenMultiMotifsMixture(
				motifs, flanking, mixProbs, 
				new double[]{seqL/2.0,seqL/2.0},
				new double[]{(ess+8)*gaussMixProb*motifProbs[0]*sdPrecision*sdPrecision,
						(ess+8)*gaussMixProb*motifProbs[1]*sdPrecision*sdPrecision
						}, 
				used, 
				ess, ess+8,ess*1E-4, gaussMixProb, seqL, 1,0,0,new boolean[]{true, true},false);
		
		// Position means start at seqL/2. The second array holds
		// (ess+8)*gaussMixProb*motifProbs[k]*sdPrecision^2 = 12*0.2*0.7*2500 = 4200 for each
		// motif.
		sfb.initializeFunction(0, false, new Sample_2[]{fgData,bgData}, weights);

		
		NormalizableScoringFunction[] funs2 = new NormalizableScoringFunction[2];
		funs2[0] = sfb;
		funs2[1]=bg;

		// fun2 is built over funs2 = {sfb, bg}. Both keep this sfb and this bg even though the
		// k-mer branch later reassigns bg and flanking.
		LogGenDisMixFunction fun2 = new LogGenDisMixFunction(threads, funs2,new Sample_2[]{fgData,bgData},weights,
				new CompositeLogPrior(), 
				LearningPrinciple.getBeta( LearningPrinciple.MSP), 
				true, false);
		
		double[] bestMotif = null;
		if(kmers) {
			used=HiddenMultiMotifsMixture.getUsedForAllCombinations(1);
			mixProbs=HiddenMultiMotifsMixture.getMixtureProbsForMotifProbs(used, new double[]{motifProbs[0]});
			// Single-motif flanking gets ess*(1-0.7) = 1.2. With seqL 500 and w 10, its length
			// term is 4*(0.7*490+0.3*500) = 1972.
			flanking=new HMMScoringFunction(
					cont, 0, ess*(1-motifProbs[0]),new double[]{
							motifProbs[0]*ess*(seqL-w)+ess*(1-motifProbs[0])*seqL},true,true,1);
			bg=new HMMScoringFunction(
					cont, 0, ess,new double[]{
							ess*seqL},true,true,1);
			bg.initializeFunction(1, false, new Sample_2[]{fgData,bgData}, weights);

			cl = new MSPClassifier(params, bg, bg.clone());
			cl.train(fgData, bgData);

			bg.setParameters(cl.getScoringFunction(1).getCurrentParameterValues(), 0);
			flanking.setParameters(cl.getScoringFunction(0).getCurrentParameterValues(), 0);
			// Only motifs[0] is kept, and the second array becomes (ess+30)*0.2*0.7*2500 = 11900.
			HiddenMultiMotifsMixture sfb2= new SharedParsHiddenMultiMotifsMixture(
					Arrays.copyOf(motifs, 1), flanking, mixProbs, 
					new double[]{seqL/2.0},
					new double[]{(ess+30)*gaussMixProb*motifProbs[0]*sdPrecision*sdPrecision}, 
					used, 
					ess, ess+30,ess*1E-4, gaussMixProb, seqL, 1,0,0,
					new boolean[]{true},false);
			sfb2.initializeFunction(0, false, new Sample_2[]{fgData,bgData}, weights);
			NormalizableScoringFunction[] funs3 = new NormalizableScoringFunction[2];
			funs3[0] = sfb2;
			funs3[1]=bg;
			LogGenDisMixFunction fun3 = new LogGenDisMixFunction(threads, funs3,new Sample_2[]{fgData,bgData},weights,
					new CompositeLogPrior(), 
					LearningPrinciple.getBeta( LearningPrinciple.MSP), 
					true, false);
			RecyclableSequenceEnumerator rse = new SampleKMerEnumerator(fgData, w, true);
			// fun3 scores width-w k-mers from the foreground. The returned sequences then seed the
			// two-motif function: seq1[0] alone for one motif and all of seq1 for the other. The
			// parameters fun2 holds afterwards become the start point.
			Sequence[] seq1 = MutableMotifDiscovererToolbox2.enumerate(1000, funs3, 0, 0, rse,motifs[0].getEss(), fun3, new SafeOutputStream(System.out));
			rse.reset();
			RecyclableSequenceEnumerator rse2 = new SequenceEnumeration(seq1);
			RecyclableSequenceEnumerator rse3 = new SequenceEnumeration(seq1[0]);
			MutableMotifDiscovererToolbox2.enumerate(1, funs2, new int[2], new int[]{0,1}, new RecyclableSequenceEnumerator[]{rse3,rse2},motifs[0].getEss(), fun2, new SafeOutputStream(System.out));
			bestMotif = fun2.getParameters(OptimizableFunction.KindOfParameter.LAST);
			
		}else {
			ComparableElement[] listMotif = 
				MutableMotifDiscovererToolbox2.getSortedInitialParameters(
					funs2, 
					new MutableMotifDiscovererToolbox2.InitMethodForScoringFunction[]{
							MutableMotifDiscovererToolbox2.InitMethodForScoringFunction.MOTIF_RANDOMLY,
							MutableMotifDiscovererToolbox2.InitMethodForScoringFunction.NOTHING},
					fun2,
					1000,
					new SafeOutputStream(System.out),
					opt);
	
			// The sorted list's last element is the start point. Random motif starts apply to sfb
			// only, while bg is given NOTHING.
			bestMotif = (double[]) listMotif[listMotif.length-1].getElement();
		}
		
		// Both branches leave their start in bestMotif. Resetting fun2 on funs2 and loading those
		// values makes optimization begin there, whichever branch ran.
		fun2.reset(funs2);
		fun2.setParams(bestMotif);
		
		
		System.out.println(sfb);
		
		// With fixedlength true, the history gets false for its last two flags. res[0][0] and
		// res[1] feed the classifier constructor and the class weights below.
		double[][] res = MutableMotifDiscovererToolbox2.optimize(funs2, fun2, (byte)20, 1E-8, 1E-8, new LimitedMedianStartDistance(5, 0.0001), 
				new SafeOutputStream(System.out), false, 
				new CappedHistory(10, new NoRevertHistory(true,!fixedlength,!fixedlength)),
				OptimizableFunction.KindOfParameter.LAST, sign);
		
		
		GenDisMixClassifierParameterSet cps = new GenDisMixClassifierParameterSet(fgData.getAlphabetContainer(), fgData.getElementLength(), (byte)20, 1E-6, 1E-6, 1E-4, false, OptimizableFunction.KindOfParameter.LAST,true, threads);
		
		// The cast needs every element of funs2 to be an AbstractNormalizableScoringFunction.
		GenDisMixClassifier cll = new GenDisMixClassifier(cps, new CompositeLogPrior(), res[0][0], LearningPrinciple.getBeta(LearningPrinciple.MSP), (AbstractNormalizableScoringFunction[])ArrayHandler.cast(funs2));
		cll.setClassWeights(false, res[1]);
		// sfb is re-read from the classifier, and its first position function is printed as R
		// code. This is the same form the evaluators insert into their histogram plots.
		sfb = (HiddenMultiMotifsMixture)cll.getScoringFunction(0);
		System.out.println(sfb.getPosFun(0).toR());
		
		// For home "out/", postfix "run1" and fixedlength false, the file written is
		// out//cl_run1_fl_false.xml.
		FileManager.writeFile(new File(home+"/cl_"+postfix+"_fl_"+fixedlength+".xml"), cll.toXML());
	}
	
	
	

}
