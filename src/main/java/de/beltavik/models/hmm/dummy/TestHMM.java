/*
 * Runs hidden Markov model experiments on gene expression data. main loads a continuous sample,
 * builds one Baum-Welch parameter set with a single start, and for each set builds a model and
 * runs a short train-and-print test. higherOrderHMM pairs one emission per state with transition
 * elements from getTransition. getTransition either enumerates every admissible context up to an
 * order through addTransitionElements, or builds a simple cycle. test also compares log
 * probabilities before and after an XML round trip, prints sampled, Viterbi and posterior paths,
 * and plots posteriors through R. createSequences and fillBytes make synthetic labelled sequences
 * from the shared Random.
 */
package de.beltavik.models.hmm.dummy;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.beltavik.io.ArrayHandler;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import RENTARA.DataLoader;
import de.beltavik.models.hmm.models.DifferentiableHigherOrderHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.models.SamplingHigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.states.emissions.SamplingEmission;
import de.beltavik.models.hmm.states.emissions.SilentEmission;
import de.beltavik.models.hmm.states.emissions.continuous.GaussianEmission;
import de.beltavik.models.hmm.states.emissions.discrete.DiscreteEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.training.NumericalHMMTrainingParameterSet;
import de.beltavik.models.hmm.training.SamplingHMMTrainingParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;
import de.beltavik.models.hmm.transitions.elements.DistanceBasedScaledTransitionElement;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Pair;
import de.beltavik.utils.REnvironment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class TestHMM {
	
	public static void main(String[] args) throws Exception {
		// The alphabet is continuous, so the isDiscrete check below always takes the Gaussian
		// branch.
		AlphabetContainer con = new AlphabetContainer(new ContinuousAlphabet());
		
		int starts = 1;
		// Baum-Welch training with this condition uses 0.001 as its threshold on the difference
		// between function evaluations.
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(0.001);
		HMMTrainingParameterSet[] p = new HMMTrainingParameterSet[]{
				new BaumWelchParameterSet(starts, tc)
			};
		
		String dataFile = "/home/user/dataSets/BreastCancer/breastCancerGeneExpressionData.csv";
		DataLoader loader = new DataLoader(dataFile, true);
		Sample_2 data = loader.getSample_DistanceThreshold( 100000 );
		
		boolean[] isSilent = new boolean[]{false,false,false,false,false};
		int order = 1;
		
		double ess = 16;
		
		
		int n = 3;
		if ( !con.isDiscrete() ) {
			Emission[] e = new Emission[ n ];
			// The equivalent sample size is split evenly over the n emissions, e.g. 16 / 3 ≈ 5.33
			// each.
			double v = ess / n;
			for ( int i = 0; i < e.length; i++ ) {
				e[i] = new GaussianEmission( con, v, i, v, 1d, true );
			}
		} else {
			Emission[] e = ArrayHandler.createArrayOf(new DiscreteEmission( con, ess ), n );
		}
		for ( HMMTrainingParameterSet pars: p ) {
			// A new model is built for every parameter set, so no trained state carries over from
			// one set to the next.
			AbstractHMM HMM = distanceBasedScaledHMM( con, pars );
			simpleTest( HMM, data );
			// Dropping the reference lets the trained model be reclaimed before the next set is
			// handled.
			HMM = null;
			
		}
		
		System.gc();
	}

	
	private static AbstractHMM distanceBasedScaledHMM(AlphabetContainer container, HMMTrainingParameterSet set)
			throws Exception {
		// Three states with Gaussian emissions as in main; the transitions out of each state are
		// scaled by the gene distance held in the ANNOT reference sequence of the data.
		int states = 3;
		double ess = 16;
		int[] children = new int[states];
		double[] hyper = new double[states];
		for ( int i = 0; i < states; i++ ) {
			children[i] = i;
			hyper[i] = ess / states;
		}
		ArrayList<BasicTransitionElement> te = new ArrayList<BasicTransitionElement>();
		te.add( new BasicPluginTransitionElement( null, children, new double[]{ 1d/3, 1d/3, 1d/3 }, hyper ) );
		for ( int i = 0; i < states; i++ ) {
			double[] probs = new double[states];
			Arrays.fill( probs, 0.1 / (states - 1) );
			probs[i] = 0.9;
			te.add( new DistanceBasedScaledTransitionElement( new int[]{ i }, children, probs, ess, 1.9, ANNOT ) );
		}
		Emission[] e = new Emission[states];
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for ( int i = 0; i < states; i++ ) {
			e[i] = new GaussianEmission( container, ess / states, i, ess / states, 1d, true );
			name[i] = "state " + i;
			emIdx[i] = i;
			strand[i] = true;
		}
		return new HigherOrderHMM( set, name, emIdx, strand, e, te.toArray( new BasicTransitionElement[0] ) );
	}
	
	private static AbstractHMM scaledHMM(AlphabetContainer container,int i, HMMTrainingParameterSet set)
			throws Exception {
		throw new Error( "Unresolved compilation problem: \n\tOLD_ScaledTransitionElement cannot be resolved to a type\n" );
	}
	
	/**
	 * Builds a model with one state per entry of isSilent. The training set's runtime type picks
	 * the model class, and the first matching instanceof check wins. Each state i uses emission i
	 * on the forward strand.
	 */
	private static AbstractHMM higherOrderHMM(AlphabetContainer con, boolean[] isSilent, int order, boolean complex, HMMTrainingParameterSet trainingParameterSet) throws Exception{
		int states = isSilent.length;
		int numEm = states;
		double ess = 1;
		boolean isDiscrete = con.isDiscrete();

		DifferentiableEmission[] emission = new DifferentiableEmission[numEm];
		for ( int i = 0; i < emission.length; i++ ) {
			// Silent states get an emission without parameters. Other states get a discrete or a
			// Gaussian emission, depending on the alphabet, and every emission starts from random
			// parameters.
			emission[i] = isSilent[i] ? new SilentEmission() : isDiscrete? new DiscreteEmission( con, ess ): new GaussianEmission( con, ess, 0, 1, 1, true );
			emission[i].initializeFunctionRandomly();
		}
		
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[]  strand = new boolean[states];
		for(int e=0; e<numEm; e++){
			name[e] = "state "+e;
			emIdx[e] = e;
			strand[e] = true;
		}
		
		TransitionElement[] te = getTransition(isSilent, ess, order, complex);
		
		if(trainingParameterSet instanceof SamplingHMMTrainingParameterSet){
			return new SamplingHigherOrderHMM((SamplingHMMTrainingParameterSet)trainingParameterSet,  name, emIdx, strand, ArrayHandler.cast(SamplingEmission.class, emission), te);
		}
		else if(trainingParameterSet instanceof NumericalHMMTrainingParameterSet){
			return new DifferentiableHigherOrderHMM( (NumericalHMMTrainingParameterSet) trainingParameterSet,
							name, emIdx, strand, emission, true, ess, te);
		}
		else {
			return new HigherOrderHMM( trainingParameterSet, name, emIdx, strand, emission, te );
		}
		
	}

	
	/**
	 * Counts through every context of length o over all states, like an odometer with context[0]
	 * as the fastest digit. It adds one TransitionElement for each context that passes the
	 * silent-state check, with every hyperparameter set to ess. For o = 0 the context is empty, so
	 * exactly one element is added, and it leads to all states.
	 */
	private static void addTransitionElements(int o, boolean[] isSilent, double ess, List<TransitionElement> list) {
		int[] context = new int[o];
		IntList ch = new IntList();
		int lastSilent;
		int i;
		boolean correct;
		while(true){
			lastSilent = -1;
			correct = true;
			// Inside a context, a run of silent states must have strictly increasing indices, and
			// any non-silent state resets the run. With isSilent {false,true,true}, the context
			// {2,1} is rejected and {1,2} is kept.
			for(i=0;i<context.length &&correct; i++){
				if(!isSilent[context[i]])lastSilent = -1;
				else if(lastSilent<context[i]){
					lastSilent = context[i];
				}
				else{
					correct = false;
				}
			}
			if(correct){
				int[] children;
				// After a silent state at the end of the context, only non-silent states or silent
				// states with a higher index may follow. For isSilent {false,true,true} and
				// context {1}, the children are 0 and 2.
				if(o==0 || !isSilent[context[context.length-1]]){
					children = new int[isSilent.length];
					for(i=0; i<children.length; i++){
						children[i] = i;
					}
				}
				else{
					ch.clear();
					for(i=0; i<isSilent.length; i++){
						if(!isSilent[i] ||i>context[context.length-1]){
							ch.add(i);
						}
					}
					children = ch.toArray();
				}
				double[] hyperParams = new double[children.length];
				Arrays.fill(hyperParams, ess);
				list.add(new TransitionElement(context, children, hyperParams));
			}
			// Digits that are already at the last state roll over to 0 and carry into the next
			// position.
			for(i=0;i<context.length &&context[i]+1==isSilent.length ;i++ ){
				context[i] = 0;
			}
			// A carry out of the last position means every context has been visited.
			if(i>=context.length){
				break;
			}
			context[i]++;
		}		
	}
	/**
	 * With complex set, elements for all orders 0..order are collected. Otherwise the states form
	 * a ring: the start goes to state 0, each state goes to the next one, and the last state wraps
	 * back to 0.
	 */
	private static TransitionElement[] getTransition(boolean[] isSilent,
			double ess, int order, boolean complex) throws Exception{
		int states = isSilent.length;
		LinkedList<TransitionElement> list = new LinkedList<TransitionElement>();
		if ( complex ) {
			int o;
			for ( o = 0; o<= order; o++){
				addTransitionElements(o, isSilent, ess, list);
			}
		} else {
			// new int[1] is {0}, so the initial element always leads to state 0 with weight ess.
			list.add(new TransitionElement(null,new int[1],new double[]{ess}));
			for(int i=0; i<states; i++){
				// With 5 states, state 4 has next = 0.
				int next = i+1==states?0:i+1;
				if(isSilent[i]){
					list.add(new TransitionElement(new int[]{i},new int[]{next},new double[]{ess}));	
				}
				else{
					// A non-silent state may stay in place or move on, and ess is split evenly
					// between the two choices. A silent state at 192 may only move on.
					list.add(new TransitionElement(new int[]{i},new int[]{i,next},new double[]{ess/2,ess/2}));
				}
			}
		}
		return list.toArray(new TransitionElement[0]);
	}
	
	/**
	 * Prints the model, trains it on the whole sample and prints it again.
	 */
	private static void simpleTest(AbstractHMM hmm, Sample_2 data) throws Exception {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits( 4 );
		
		data.getElementAt( 0 );
		
		System.out.println( hmm );
		hmm.train( data );
		System.out.println( "trained" );
		sep();
		
		System.out.println( hmm );
	}
	
	/**
	 * Prints and trains the model, then records the log probability d of the first sequence to
	 * compare later. Next comes an XML round trip, then sampled and Viterbi paths, posteriors and
	 * an R plot.
	 */
	private static void test(AbstractHMM hmm, Sample_2 data) throws Exception {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits( 4 );
		System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" );
		System.out.println( hmm.getInstanceName() );
		System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" );
		int states = hmm.getNumberOfStates();
		sep();
		
		showGraphvizRep( hmm, null );
		
		Sequence seq = data.getElementAt( 0 );
		sep();
	
		hmm.train( data );
		System.out.println( "trained" );
		sep();
		System.out.println( seq );
		double d = hmm.getLogProbFor( seq );
		System.out.println( d );
		sep();
		
		
		System.out.println( hmm );
		
		showGraphvizRep( hmm, nf );
		
		sep();
		System.out.println( "from XML" );
		
		// Rebuilds the model from its XML through reflection, so the model class needs a public
		// constructor that takes a StringBuffer. The log probability printed next should match d.
		hmm = (AbstractHMM)hmm.getClass().getConstructor( StringBuffer.class ).newInstance( hmm.toXML() );
				
		System.out.println( hmm );
		showGraphvizRep( hmm, nf );
		
		System.out.println( hmm.getLogProbFor( seq ) + " vs. " + d );
		// Path sampling is only available through HigherOrderHMM, so other models skip this step.
		if ( hmm instanceof HigherOrderHMM ) {
			sep();
			IntList path = new IntList( seq.getLength() );
			((HigherOrderHMM)hmm).samplePath( path, 0, seq.getLength() -  1, seq );
			System.out.println( Arrays.toString( path.toArray() ) );
			
			System.out.println( hmm.getLogProbForPath( path, 0, seq ) );
		}
		sep();
		// Viterbi decoding covers positions 0 to length-1. Its score is printed next to the log
		// probability of the same path for comparison.
		Pair<IntList,Double> p = hmm.getViterbiPathFor( 0, seq.getLength()-1, seq );
		IntList path = p.getFirstElement();
		System.out.println( Arrays.toString( path.toArray() ) );
		System.out.println( p.getSecondElement() );
		System.out.println( hmm.getLogProbForPath( path, 0, seq ) );
		
		sep();
		
		
		// The matrix is indexed [state][position], so each column holds one position's posteriors
		// over all states.
		double[][] stateProb = hmm.getStatePosteriorMatrixFor( seq );

		// Per-position rows are printed only for sequences shorter than 100. Each row ends with
		// the sum over states as a check.
		if (seq.getLength()<100) {
            for (int l = 0; l < seq.getLength(); l++) {
                System.out.print(l);
                double sum = 0;
                for (int s = 0; s < stateProb.length; s++) {
                    sum += stateProb[s][l];
                    System.out.print("\t" + stateProb[s][l]);
                }
                System.out.println("\t" + sum);
            }
		}
		
		System.out.println( Arrays.toString( AbstractHMM.decodeStatePosterior( new double[][][]{stateProb } )[0] ) );
		REnvironment re = null;
		try {
			re = new REnvironment( "localhost", "", "" );
			re.createMatrix( "stateProb", stateProb );
			String plotcmd = "plot(0,0,col=0,xlim=c(1,"+seq.getLength()+"),ylim=c(0,1),xlab=\"position\",ylab=\"\");\n";
			for(int s=0; s<states; s++){
				// R indexes from 1, so state s is plotted from row 1+s, in colour 1+s.
				plotcmd += "lines(stateProb[1+"+s+",],col=1+"+s+");\n";
			}
					
			REnvironment.showImage( "state posterior", re.plot( plotcmd ) );
		} catch( Exception e ) {
			System.out.println("Problems with REnvironment.");
		} finally {
			if ( re != null ) {
				re.close();
			}
		}
	}
	
	/**
	 * Prints the Graphviz form using nf to format numbers. On failure it writes the stack trace to
	 * stderr and flushes it, then waits 100 ms before returning instead of throwing.
	 */
	public static void showGraphvizRep(AbstractHMM hmm, NumberFormat nf) throws InterruptedException{
		try {
			System.out.println( hmm.getGraphvizRepresentation( nf ) );
		} catch ( Exception e ) {
			System.err.println( "Error with Graphviz representation." );
			e.printStackTrace();
			System.err.flush();
			Thread.sleep( 100 );
		}
	}
	
	/**
	 * One unseeded generator is shared by all helpers, so each run produces different synthetic
	 * data.
	 */
	private static final Random r = new Random();
	
	private static final String ANNOT = "TC";
	
	/**
	 * Makes number sequences of the given length, each annotated under ANNOT with a hidden label
	 * sequence whose labels run from 0 to matrices-1. Continuous values are drawn from the
	 * Gaussian of each position's label. Discrete symbols are drawn independently of the labels.
	 */
	private static Sequence[] createSequences(AlphabetContainer con, int length, int number, int matrices) throws Exception{

		AlphabetContainer binCon = new AlphabetContainer( new DiscreteAlphabet( 0, matrices-1 ) );
		byte[] bytes = new byte[length];
		byte[] ref = bytes.clone();
		double[] doubles = new double[length]; //needed for ArbitrarySequence
		Sequence[] seq = new Sequence[number];
		
		double[] mu = new double[matrices];
		double[] sigma = new double[matrices];
		if(!con.isDiscrete()){
			for(int i=0; i<matrices; i++){
				mu[i] = 2*r.nextGaussian();
				// Adding 0.5 keeps every standard deviation at least 0.5. Means come from a
				// Gaussian scaled by 2.
				sigma[i] = 0.5+2*Math.abs(r.nextGaussian());
				System.out.println(mu[i]+"\t"+sigma[i]);
			}
		}
		
		for(int i=0; i<seq.length; i++){
			
			fillBytes( ref, binCon, r );
			
			if(!con.isDiscrete()){
								

				for(int l=0; l<length; l++){
					// The label at position l picks which mean and standard deviation this value
					// is drawn from.
					doubles[l] = r.nextGaussian() * sigma[ref[l]] + mu[ref[l]];
				}
				seq[i] = new ArbitrarySequence( con, doubles );
			}else{
				fillBytes( bytes, con, r );
				seq[i] = new ByteSequence( con, bytes );
			}
			
			// The hidden labels are attached as a reference sequence, so the true state path is
			// stored with each sample.
			ReferenceSequenceAnnotation refSeqAn = new ReferenceSequenceAnnotation( ANNOT, new ByteSequence( binCon, ref ) );
			seq[i] = seq[i].annotate( false, refSeqAn );	
		}
		
		return seq;
	}
	
	/**
	 * Fills bytes with uniform random values and folds them into 0..alphabetLength-1. Java's
	 * remainder keeps the sign of the dividend, so negative results are negated: with length 4, -7
	 * % 4 = -3 becomes 3.
	 */
	private static void fillBytes(byte[] bytes, AlphabetContainer con, Random r) {
		
		r.nextBytes( bytes );
		int alphabetLength = (int)con.getAlphabetLengthAt( 0 );
		for ( int l = 0; l < bytes.length; l++ ) {
			bytes[l] %= alphabetLength;
			if ( bytes[l] < 0 ) {
				bytes[l] = (byte)-bytes[l];
			}
		}		
	}

	/**
	 * Fills every entry with a uniform value from [0, 1).
	 */
	private static void fillDoubles(double[] doubles, AlphabetContainer con, Random r) {
		
		for ( int l = 0; l < doubles.length; l++ ) {
			doubles[l] = r.nextDouble();
		}		
	}
	
	private static void sep() {
		System.out.println( "=======================================================" );
	}
}
