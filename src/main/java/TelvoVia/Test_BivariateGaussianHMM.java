/*
 * Loads two replicate GFF profile sets, pairs them probe by probe into two-dimensional sequences,
 * builds a three-state higher-order HMM with bivariate Gaussian emissions, trains it with
 * Baum-Welch and writes the trained model as XML. HMM assembles the model from start and
 * transition elements (addTransitions, getInitialTransitionMatrix) and per-state emissions whose
 * covariance priors come from getScaleMatrixForBivariateGaussian. createGFFBufferedWriting turns a
 * decoded state path back into GFF lines, one line per probe for each replicate.
 */
package TelvoVia;

import DataLoaders.GFF_DataLoader;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;
import de.beltavik.utils.RealTime;

import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class Test_BivariateGaussianHMM {

	public static void main( String[] args ) throws Exception {

		String dataPath = "/home/jdoe/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/";
		String dataFile1 = dataPath + "output_0hrep1_QuantileNormalized.gff";
		String dataFile2 = dataPath + "output_0hrep2_QuantileNormalized.gff";

			// read in the data: read both replicates and merge them in one sequence of two components-sequences
			GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, 5);
			Sample_2 data1 = loader1.getProfiles();
			GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, 5);
			Sample_2 data2 = loader2.getProfiles();
			// The profile count comes from the first loader only, so the second replicate must
			// hold at least as many profiles for getElementAt(i) to succeed.
			int numberOfProfiles = loader1.getNumberOfProfiles();
	
				// read in data and save it in multi-dimensional sequence
				MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
				for( int i = 0; i < numberOfProfiles; i++ ) {
					// Element i of replicate one and element i of replicate two become the two
					// components of one sequence; both must be ArbitrarySequence for the cast to
					// pass.
					mdS[i] = new MultiDimensionalArbitrarySequence( null, (ArbitrarySequence) data1.getElementAt( i ),
							(ArbitrarySequence) data2.getElementAt( i ) );
				}
				Sample_2 data = new Sample_2( null, mdS );
				
				// The data is iterated twice, printing each sequence's hashCode, and the elapsed
				// time of each pass is printed separately; reset makes the second figure cover
				// only the second pass.
				RealTime time = new RealTime();
				for(Sequence s:data)
					System.out.println(s.hashCode());
				System.out.println(time.getElapsedTime());
				time.reset();
				for(Sequence s:data)
					System.out.println(s.hashCode());
				System.out.println(time.getElapsedTime());
				
					int order = 1;
					// Start probabilities double as the stationary distribution from which the
					// initial transition matrix is derived, so each entry must exceed
					// stateDurScaleFac.
					double[]startDistribution = new double[]{0.65, 0.2, 0.15};
					double stateDurScaleFac = 0.05;
					
					
					double[]means1 = new double[]{-1,-1};
					double[]means2 = new double[]{1,1};
					double[]means3 = new double[]{2,2};
					double[][]means = new double[][]{means1,means2, means3};
				
					double[]sds1 = new double[]{1,1};
					double[]sds2 = new double[]{0.5,0.5};
					double[]sds3 = new double[]{0.5,0.5};
					double[][]sds = new double[][]{sds1, sds2, sds3};
					
					// One correlation per state, indexed like means and sds; it feeds both the
					// emission and its covariance prior scale matrix.
					double[] correlations = new double[]{0.8,0.1, 0.4};
					
					double ess = 9;
					double[] scaleMeans = new double[]{1000, 1000, 1000};
					
					double[] shapeSds = new double[]{1000, 1000, 1000};
					double scaleFactor = 1000;
					// With sds1 = {1,1}, correlation 0.8 and factor 1000, the prefactor is
					// (1-0.64)^2 = 0.1296, giving 129.6 on the diagonal and 103.68 off it.
					double[][]scaleSds1 = getScaleMatrixForBivariateGaussian(sds1, correlations[0], scaleFactor);
					double[][]scaleSds2 = getScaleMatrixForBivariateGaussian(sds2, correlations[1], scaleFactor);
					double[][]scaleSds3 = getScaleMatrixForBivariateGaussian(sds3, correlations[2], scaleFactor);
					double[][][]scaleSds = new double[][][]{scaleSds1, scaleSds2, scaleSds3};
					AbstractHMM hmm = HMM(3,order,startDistribution,stateDurScaleFac,ess, means, sds, correlations, scaleMeans, shapeSds,scaleSds);
						
			
					// print model before training (description of states)
					System.out.println(hmm.toString());
					
					// train HMM
					hmm.train(data);
					
					// print model after training
					System.out.println( hmm.toString() );

					String model = "/home/jdoe/" + "Threedimensional_HMM.txt";
					writeStringToFile(model, hmm.toXML().toString());
	
				}

			
			/**
			 * Only 2 or 3 states receive labels and next-state lists; the label array is read for
			 * every state further down, so states must be one of these counts.
			 */
			private static AbstractHMM HMM( int states, int order, double[] initialStateDist, double stateDurScaleFac, double ess, double[][]means, double[][] sds, double[]correlations, double[]scaleMeans, double[]shapeSds, double[][][]scaleSds) throws Exception {

				String[] stateLabels = null;
				int[] nextStates = null;
				if( states==2 ) {
					stateLabels = new String[] { "'U'", "'M'" };
					nextStates = new int[] { 0, 1 };
				}
				if( states==3 ) {
					stateLabels = new String[] { "'U'", "'I'", "'M'" };
					nextStates = new int[] { 0, 1, 2 };
				}

					int[] children = new int[states];
					for( int i = 0; i < states; i++ ) {
						children[i] = i;
					}

					// build initial transition parameters
					ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();
					double[] hyperparameters = new double[states];
					// With ess = 9 and 3 states, each hyperparameter is 3, spreading the
					// equivalent sample size evenly over the states.
					double proportionESS = ess / states;
					Arrays.fill( hyperparameters, proportionESS );
					// The element with a null context holds the start distribution; every
					// higher-order element is appended after it by addTransitions.
					list.add( new BasicPluginTransitionElement( null, children, initialStateDist, hyperparameters ) );
					
					double[][] initialTransitionMatrix = getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
					
					// build all other (higher order) transition parameters
					for( int o = 1; o <= order; o++ ) {
						proportionESS = ess / states;
						double[] hyperparametersTrans = new double[states];
						Arrays.fill( hyperparametersTrans, proportionESS );
						addTransitions( nextStates, proportionESS, o, initialTransitionMatrix, hyperparametersTrans, list );
					}

					// build emission
					Emission[] emission = new Emission[states];

					for( int e = 0; e < emission.length; e++ ) {
						// The initial means are passed a second time in the slot after scaleMeans,
						// and each state gets its own scale matrix from scaleSds.
						emission[e] = new BivariateGaussianEmission(means[e], sds[e], correlations[e], scaleMeans[e], means[e], shapeSds[e], scaleSds[e]);
					}
					
					String[] name = new String[states];
					int[] emIdx = new int[states];
					boolean[] strand = new boolean[states];
					// Each state maps to the emission of the same index, and every strand flag is
					// true.
					for( int e = 0; e < states; e++ ) {
						name[e] = stateLabels[e];
						emIdx[e] = e;
						strand[e] = true;
					}

					int starts = 1;
					AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition( 0.001 );
					// One training start; training ends through
					// SmallDifferenceOfFunctionEvaluationsCondition with threshold 0.001.
					HMMTrainingParameterSet p = new BaumWelchParameterSet( starts, tc );

					return new HigherOrderHMM( p, name, emIdx, strand, emission,(BasicHigherOrderTransition.AbstractTransitionElement[])list.toArray( new BasicTransitionElement[0] ) );
				}

			/**
			 * Adds one transition element per context of length o, each over the given target
			 * states.
			 */
			private static void addTransitions( int[] states, double ess, int o, double[][]initialTransitionMatrix, double[]hyperParameters, AbstractList<BasicTransitionElement> list )
					{
				int[] context = new int[o];
				SequenceIterator it = new SequenceIterator( o );

				// fill context with unused state
				Arrays.fill( context, states.length );

				// Bounds are set from a context filled with states.length, the value used as the
				// unused-state marker.
				it.setBounds( context );

				// The do-while records the iterator's first context before next() is consulted, so
				// that context is never skipped.
				do {
					for( int i = 0; i < context.length; i++ ) {
						context[i] = it.discreteValAt( i );
					}
					// The prior row is chosen by the last context entry, so for order 1 the
					// context {2} uses row 2 of the initial matrix.
					list.add( new BasicPluginTransitionElement( context, states, initialTransitionMatrix[context[o-1]], hyperParameters ) );
				} while( it.next() );
			}
			
			

			
			/**
			 * Calculates the initial transition matrix from a given start distribution (= stationary distribution) and a scaling
			 * factor
			 */
			protected static double[][] getInitialTransitionMatrix( double[] startDistribution, double stateDurationScalingFactor ) {
				// Each diagonal entry is 1 - f/p_i and each of the N-1 off-diagonal entries is
				// f/((N-1)p_i), so each row sums to 1. Example with p = {0.65, 0.2, 0.15} and f =
				// 0.05: row 0 is about 0.923 then 0.0385 twice, and row 2 is about 0.667 then
				// 0.1667 twice.
				int N = startDistribution.length;
				double[][]res = new double[N][N];
				for( int i = 0; i < N; i++ ) {
					for( int j = 0; j < N; j++ ) {
						if( i == j ) {
							res[i][j] = 1 - stateDurationScalingFactor / startDistribution[i];
						} else {
							res[i][j] = stateDurationScalingFactor / ( (N-1) * startDistribution[i] );
						}
					}
				}
				return res;
			}
			
			/**
			 * Calculates the initial scaling matrix for the prior distribution of the covariance matrix
			 */
			protected static double[][] getScaleMatrixForBivariateGaussian( double[] sds, double correlation, double scaleFactor ) {
				double[][]res = new double[2][2];
				// The prefactor is (1 - r^2)^2, which shrinks the matrix as the correlation
				// approaches ±1 and is 1 at r = 0.
				double preFactor = Math.pow( 1 - Math.pow( correlation, 2 ), 2 );
				res[0][0] = scaleFactor * preFactor * Math.pow( sds[0], 2 );
				res[0][1] = scaleFactor * preFactor * sds[0]* sds[1] * correlation;
				// The matrix is symmetric by construction: both off-diagonal cells hold sd0 * sd1
				// * r times the factors.
				res[1][0] = res[0][1];
				res[1][1] = scaleFactor * preFactor * Math.pow( sds[1], 2 );
				return res;
			}

			
			private static void writeStringToFile(String file, String data) throws IOException {
				FileWriter writer = null;
				try {
					writer = new FileWriter( file );
				} catch (IOException e) {
					System.out.println( "File: " + file + " not created!" );
					throw e;
				}
				writer.write(data);
				writer.close();
			}

			
			/**
			 * Creates a GFF file from the predicted sequence path.
			 * 
			 * @param data
			 *            the sample the classification should be performed on
			 * @param locations
			 *            the positions of the probes on each chromosome
			 * @param decoding
			 *            the decoded sequence path
			 * @param file
			 *            the File the GFF file should be saved to
			 * @param dataSetName
			 *            the AnnotationID
			 * @throws IOException
			 */
			public static void createGFFBufferedWriting( Sample_2 data, int[][]locations, int[][] decoding, String file, String dataSetName ) throws IOException {

				StringBuffer table = new StringBuffer( 1000 );
				// Chromosome c takes label c, so data may hold at most seven elements.
				String[] chrLabels = new String[] { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC", "chrM" };

				String anno = "HMM";
				String arrayID = dataSetName;

				// Each element of data is treated as one chromosome, and locations and decoding
				// are indexed by the same c and position i.
				int numberOfChromosomes = data.getNumberOfElements();

				FileWriter writer = null;
				try {
					writer = new FileWriter( file );
				} catch (IOException e) {
					System.out.println( "File: " + file + " not created!" );
					throw e;
				}
				double[]logRatios = new double[2];
				String[]rep = new String[]{"_rep1", "_rep2"};
				for( int c = 0; c < numberOfChromosomes; c++ ) {
					Sequence seq = data.getElementAt( c );
					int L = seq.getLength();
						// For each chromosome, all positions are written for replicate one, then
						// again for replicate two, so every probe appears twice.
						for(int k = 0; k < 2; k++){
							for( int i = 0; i < L; i++ ) {
								// fillContainer copies both components at position i into
								// logRatios, and k selects the replicate's value as the score.
								seq.fillContainer(logRatios, i);
								table.append( chrLabels[c] ); // ChromosomeID
								table.append( "\t" );
								table.append( anno );
								table.append( "\t" );
								table.append( arrayID + rep[k] ); // DatasetID (AnnotationID)
								table.append( "\t" );
								// Start and stop are the same probe location, so each feature
								// spans one position.
								table.append( locations[c][i] ); // start
								table.append( "\t" );
								table.append( locations[c][i] ); // stop
								table.append( "\t" );
								table.append( logRatios[k] ); // score
								table.append( "\t" );
								table.append( "." ); // .
								table.append( "\t" );
								table.append( "." ); // .
								table.append( "\t" );
								table.append( ";color=" ); // color
								// Only decoded states 0 and 1 get a color value; any other state
								// leaves ";color=" with nothing after it.
								switch( decoding[c][i] ) {
									case 0:
										table.append( "CCCCCC" );
										break;
									case 1:
										table.append( "FF0000" );
										break;
								
								}
								table.append( "\n" );
							}

							// The buffer is written and replaced after each replicate block, so
							// memory grows with one chromosome's length, not the whole file.
							writer.write( table.toString() );
							writer.flush();
							table = new StringBuffer( 1000 );

					}

				}
				writer.close();

			}
}
