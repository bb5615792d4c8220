/*
 * Checks whether two profile-HMM implementations over DNA agree: a ProfileHmmScoringFunction built
 * by createProfileHmm and a DifferentiableHigherOrderHMM built by HMMFactory. getInfos and
 * printInfos copy the first model's parameters into the second through a permutation array. They
 * then compute each model's log score and gradient for one sequence, turn both sparse gradients
 * into dense arrays with fill, and compare them entry by entry against a 1E-6 tolerance.
 * trainModel fits one scoring function to a sample by maximum likelihood through a
 * LogGenDisMixFunction. main builds both models with the same layer count and prints a Graphviz
 * representation of the second.
 */
package de.beltavik.models.hmm.dummy;

import de.beltavik.algorithms.optimization.LimitedMedianStartDistance;
import de.beltavik.algorithms.optimization.NegativeDifferentiableFunction;
import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.algorithms.optimization.StartDistanceForecaster;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LogGenDisMixFunction;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.models.hmm.HMMFactory;
import de.beltavik.models.hmm.models.DifferentiableHigherOrderHMM;
import de.beltavik.models.hmm.training.MaxHMMTrainingParameterSet;
import de.beltavik.models.hmm.training.NumericalHMMTrainingParameterSet;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.profileHmm.HmmScoringFunction;
import de.beltavik.scoringFunctions.profileHmm.ProfileHmmScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class TestCoProHMM {

	public static void main ( String[] args ) throws Exception {
		AlphabetContainer con = new  AlphabetContainer ( new DNAAlphabet() );
		Sample_2 samp = null;
		Sequence s = null;
		
		// maxSeqLength is the maximal sequence length given to the profile HMM and also the length
		// of each random sequence generated below.
		int maxSeqLength = 40;
		IntList permutation = new IntList();
		
		
		double ess=0;
		
		// l is given to both model constructors as the number of layers, so their structures are
		// built with the same size.
		int l = 20;
		
		
		HmmScoringFunction jan = createProfileHmm(con, maxSeqLength, l, ProfileHmmScoringFunction.Architecture.CONDITIONAL_PLAN9);
		MaxHMMTrainingParameterSet pars = new NumericalHMMTrainingParameterSet(1, new SmallDifferenceOfFunctionEvaluationsCondition(1E-6), (byte)17, 1E-6, 1, 1);
		DifferentiableHigherOrderHMM jens = (DifferentiableHigherOrderHMM)HMMFactory.createProfileHMM(pars, HMMFactory.HMMType.PLAN9, true,1,l,con,ess,true,false,null);
		
		// Random start values give the Graphviz output printed below concrete numbers to show.
		jens.initializeFunctionRandomly(false);
		// Locale.US makes the decimal separator a point, and at most 5 fraction digits are
		// printed.
		NumberFormat df = NumberFormat.getInstance(Locale.US);
		df.setMaximumFractionDigits(5);
		System.out.println( jens.getGraphvizRepresentation( df, samp, null, true ) );
		System.exit(1);
		
		// getInfos returns, for each parameter index, how many of the repeat rounds (1 here) had
		// derivatives differing by at least 1E-6.
		int[] noFalse = getInfos(jan,jens,s, permutation.toArray(), 1);
		System.out.println( Arrays.toString( noFalse ) );
		System.out.print("Problems: ");
		// Lists the indices that disagreed in at least one round.
		for( int i = 0; i < noFalse.length; i++ ){
			if( noFalse[i]>0 )
				System.out.print( i + " " );
		}
		System.out.println( "***" );
		System.exit(0);
		
		Sequence[] seqs = new Sequence[50];
		Random r = new Random();
		// a is the alphabet size at position 0, which is 4 for DNA, so every random symbol lies in
		// 0..3.
		int a = (int)con.getAlphabetLengthAt(0);
		byte[] seqContent = new byte[ maxSeqLength ];
		for( int i = 0; i < seqs.length; i ++){
			for( int p = 0; p < maxSeqLength; p ++ ){
				seqContent[p] = (byte)r.nextInt(a);
			}
			seqs[i]  = new ByteSequence( con, seqContent );
		}
		Sample_2 sam = new Sample_2("",seqs);
		
		// NaN defaults let the final line still print when one training throws and the other
		// succeeds.
		double janValue=Double.NaN, jensValue=Double.NaN;
		try{
			janValue = trainModel( jan, sam );
			System.out.println( jan );
		}catch( Exception e ){
			e.printStackTrace();
		}
		try{
			jensValue = trainModel( jens, sam );
			System.out.println( jens );
		}catch( Exception e ){
			e.printStackTrace();
		}
		// Prints both trained objective values and their absolute difference.
		System.out.println( janValue+"\t"+jensValue+"\t"+Math.abs( janValue - jensValue ));
	}
	
	
	
	/**
	 * Maximum-likelihood fit of one scoring function to data, with every sequence given weight
	 * 1.0, returning the final objective value.
	 */
	public static double trainModel( NormalizableScoringFunction fun, Sample_2 data ) throws Exception{
		double[] weights = new double[ data.getNumberOfElements() ];
		Arrays.fill(weights, 1.0 );
		LogGenDisMixFunction f = new LogGenDisMixFunction(4, new NormalizableScoringFunction[]{ fun }, new Sample_2[]{ data }, new double[][]{ weights }, null, LearningPrinciple.getBeta( LearningPrinciple.ML ), true, false );
		f.reset();
		// The optimizer gets the negated function, so lowering its value means raising the
		// log-likelihood f.
		NegativeDifferentiableFunction minusF = new NegativeDifferentiableFunction(f);
		StartDistanceForecaster sd = new LimitedMedianStartDistance(3, 1.5);
		sd.reset();
				
		// Optimization starts from all-zero parameters.
		double[] params2 = f.getParameters( OptimizableFunction.KindOfParameter.ZEROS );
		Optimizer.optimize( (byte)16, minusF, params2, new SmallDifferenceOfFunctionEvaluationsCondition(1), 1E-6, sd, System.out );
		// Evaluates the objective at params2 after optimize has run on it.
		return f.evaluateFunction(params2);
	}
	
	private static HmmScoringFunction createProfileHmm( AlphabetContainer con, int maxSeqLength, int numLayers, ProfileHmmScoringFunction.Architecture arch ) throws Exception {		
		ProfileHmmScoringFunction sf = new ProfileHmmScoringFunction(con, arch, false, numLayers, maxSeqLength, 16, HmmScoringFunction.Parameterization.MEILA, true, 0.25 );
		sf.initializeFunctionRandomly(false);
		return sf;
	}
	
	
	/**
	 * Verbose single comparison: prints both models, their parameter counts and graph forms, then
	 * each gradient entry next to its mapped counterpart.
	 */
	private static void printInfos( HmmScoringFunction hmm, DifferentiableHigherOrderHMM hmm2, Sequence s, int[] permutation, int maxL ) throws Exception{
		System.out.println( Arrays.toString(permutation) );
		System.out.println( hmm.getNumberOfParameters()+"\t"+hmm2.getNumberOfParameters()+"\t"+permutation.length );
		System.out.println( hmm );
		System.out.println( hmm2 );
		System.out.println( hmm.toDot( new Sample_2("",s), new double[]{ 1.0 }, false, false ) );
		System.out.println( hmm2.getGraphvizRepresentation(null,true) );
		
		double[] pars = hmm.getCurrentParameterValues();
		double[] pars2 = new double[ pars.length ];
		
		for( int i = 0; i < pars.length; i++ ){
			// Index i of hmm maps to permutation[i] of hmm2. For example, permutation {2,0,1}
			// moves pars[0] into pars2[2]. permutation needs at least pars.length entries.
			pars2[permutation[i]] = pars[i];
		}
		hmm2.setParameters(pars2, 0);
		
		IntList indices = new IntList();
		IntList indices2 = new IntList();
		DoubleList partialDer = new DoubleList();
		DoubleList partialDer2 = new DoubleList();
		double d1 = hmm.getLogScoreAndPartialDerivation(s,indices, partialDer);
		double d2 = hmm2.getLogScoreAndPartialDerivation( s, indices2, partialDer2 );
		
		System.out.println();
		System.out.println( "#######################################################" );
		System.out.println( hmm.getLogScore(s)+"\t"+d1+"\t"+hmm2.getLogProbFor(s)+"\t"+d2 );
		
		// From here pars and pars2 hold dense gradients, no longer parameter values.
		fill(pars, indices, partialDer);
		fill(pars2, indices2, partialDer2);
		
		
		for( int i = 0; i < pars.length; i++ ){
			System.out.println( i + "\t" + pars[i] + "\t" + pars2[permutation[i]] + "\t" + (Math.abs( pars[i] - pars2[permutation[i]] ) < 1E-6));
		}
		
	}
	
	/**
	 * Runs repeat rounds with fresh random parameters and counts, per parameter index, the rounds
	 * where the two gradients disagree.
	 */
	private static int[] getInfos( HmmScoringFunction hmm, DifferentiableHigherOrderHMM hmm2, Sequence s, int[] permutation, int repeat ) throws Exception{
		IntList indices = new IntList();
		DoubleList partialDer = new DoubleList();
		double[] pars2 = null;
		int[] noFalse = null;
		for( int r = 0; r < repeat; r++ ){
			hmm.initializeFunctionRandomly(false);
			
			
			double[] pars = hmm.getCurrentParameterValues();
			
			// The arrays are allocated only in the first round, so the counts in noFalse add up
			// across rounds. This assumes the parameter count stays the same from round to round.
			if( pars2 == null ){
				pars2 = new double[ pars.length ];
				noFalse = new int[pars.length];
			}
			for( int i = 0; i < pars.length; i++ ){
				pars2[permutation[i]] = pars[i];
			}
			hmm2.setParameters(pars2, 0);
			
			System.out.println( hmm );
			System.out.println( hmm2 );
			
			System.out.println( hmm.getLogScore( s )+" "+hmm2.getLogScore(s));
			
			// The lists are shared between both models, so they must be emptied before each call
			// or entries would mix.
			indices.clear();
			partialDer.clear();
			double d1 = hmm.getLogScoreAndPartialDerivation(s,indices, partialDer);
			fill(pars, indices, partialDer);
			
			indices.clear();
			partialDer.clear();
			double d2 = hmm2.getLogScoreAndPartialDerivation( s, indices, partialDer );
			fill(pars2, indices, partialDer);
			
			System.out.println( d1 +" <-> "+d2);
			
			double a;
			double thresh = 1E-6;
			for( int i = 0; i < pars.length; i++ ){
				// A NaN difference fails the a >= thresh test, so NaN entries are only printed by
				// the check below, never counted.
				a = Math.abs( pars[i] - pars2[permutation[i]] );
				if( Double.isNaN(pars[i]) || Double.isNaN(pars2[permutation[i]]) )
					System.out.println(i+"\t"+pars[i]+"\t"+pars2[permutation[i]]);
				System.out.println( i + " " + pars[i] + " " + pars2[permutation[i]] +" " + a );
				if( a >= thresh ){
					System.out.println( a );
					noFalse[i]++;
				}
			}
		}
		return noFalse;
	}
	
	/**
	 * Zeroes values, then adds each derivative at its index, so repeated indices are summed. For
	 * example, indices {1,1,3} with partialDer {0.5,0.2,-1} over length 4 give {0,0.7,0,-1}. Every
	 * index must be below values.length.
	 */
	private static void fill( double[] values, IntList indices, DoubleList partialDer ){
		Arrays.fill( values,0 );
		for( int i = 0; i < indices.length(); i++ ){
			values[indices.get(i)] += partialDer.get(i); 
		}
	}
}
