package de.beltavik.models.hmm;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Pair;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;

/**
 * The common base of hidden Markov models over sequences: training, state posteriors, decoding,
 * log-probabilities and the XML representation. Each concrete subclass has a public constructor
 * taking a {@link StringBuffer} that reads the form written by {@link #toXML()}.
 */
public abstract class AbstractHMM implements Storable, Cloneable {

	/** the stream of the training output, <code>null</code> for no output */
	protected OutputStream sostream = System.out;

	/**
	 * Trains the model on the data.
	 * 
	 * @param data the data
	 * @throws Exception if the training fails
	 */
	public abstract void train( Sample_2 data ) throws Exception;

	/**
	 * @return the number of states
	 */
	public abstract int getNumberOfStates();

	/**
	 * @return the name of the model
	 */
	public abstract String getInstanceName();

	/**
	 * Returns the log probability (density) of the sequence.
	 * 
	 * @param seq the sequence
	 * @return the log probability
	 * @throws Exception if the sequence can not be scored
	 */
	public abstract double getLogProbFor( Sequence seq ) throws Exception;

	/**
	 * Returns the joint log probability of a state path starting at position <code>start</code> and the
	 * corresponding part of the sequence.
	 * 
	 * @param path the states
	 * @param start the position of the first state
	 * @param seq the sequence
	 * @return the joint log probability
	 * @throws Exception if the sequence can not be scored
	 */
	public abstract double getLogProbForPath( IntList path, int start, Sequence seq ) throws Exception;

	/**
	 * Returns the most probable state path for the positions <code>start</code> to <code>end</code> and its joint log probability.
	 * 
	 * @param start the first position
	 * @param end the last position (inclusive)
	 * @param seq the sequence
	 * @return the path and its joint log probability
	 * @throws Exception if the sequence can not be scored
	 */
	public abstract Pair<IntList, Double> getViterbiPathFor( int start, int end, Sequence seq ) throws Exception;

	/**
	 * Returns the posterior probabilities of the states for all positions of the sequence.
	 * 
	 * @param seq the sequence
	 * @return the posteriors, indexed [state][position]
	 * @throws Exception if the sequence can not be scored
	 */
	public abstract double[][] getStatePosteriorMatrixFor( Sequence seq ) throws Exception;

	/**
	 * Returns the state posteriors of all sequences of the data.
	 * 
	 * @param data the data
	 * @return the posteriors, indexed [sequence][state][position]
	 * @throws Exception if a sequence can not be scored
	 */
	public double[][][] getStatePosteriorMatrixFor( Sample_2 data ) throws Exception {
		double[][][] res = new double[data.getNumberOfElements()][][];
		for( int i = 0; i < res.length; i++ ) {
			res[i] = getStatePosteriorMatrixFor( data.getElementAt( i ) );
		}
		return res;
	}

	/**
	 * Returns the logarithms of the state posteriors of all sequences of the data.
	 * 
	 * @param data the data
	 * @return the log posteriors, indexed [sequence][state][position]
	 * @throws Exception if a sequence can not be scored
	 */
	public double[][][] getLogStatePosteriorMatrixFor( Sample_2 data ) throws Exception {
		double[][][] res = getStatePosteriorMatrixFor( data );
		for( double[][] m : res ) {
			for( double[] row : m ) {
				for( int l = 0; l < row.length; l++ ) {
					row[l] = Math.log( row[l] );
				}
			}
		}
		return res;
	}

	/**
	 * Decodes state posteriors (or log posteriors): for each sequence and position the state with the
	 * largest value. Ties go to the smaller state index.
	 * 
	 * @param statePosterior the posteriors, indexed [sequence][state][position]
	 * @return the decoded states, indexed [sequence][position]
	 */
	public static int[][] decodeStatePosterior( double[][][] statePosterior ) {
		int[][] res = new int[statePosterior.length][];
		for( int n = 0; n < statePosterior.length; n++ ) {
			double[][] m = statePosterior[n];
			res[n] = new int[m.length == 0 ? 0 : m[0].length];
			for( int l = 0; l < res[n].length; l++ ) {
				int best = 0;
				for( int s = 1; s < m.length; s++ ) {
					if( m[s][l] > m[best][l] ) {
						best = s;
					}
				}
				res[n][l] = best;
			}
		}
		return res;
	}

	/**
	 * Returns a Graphviz (DOT) representation of the model.
	 * 
	 * @param nf the format of the numbers; if <code>null</code>, no numbers are shown
	 * @return the representation
	 */
	public String getGraphvizRepresentation( NumberFormat nf ) {
		return getGraphvizRepresentation( nf, false );
	}

	/**
	 * Returns a Graphviz (DOT) representation of the model.
	 * 
	 * @param nf the format of the numbers; if <code>null</code>, no numbers are shown
	 * @param rankSame whether all states are drawn in one rank
	 * @return the representation
	 */
	public abstract String getGraphvizRepresentation( NumberFormat nf, boolean rankSame );

	/**
	 * Sets the stream of the training output.
	 * 
	 * @param o the stream, <code>null</code> for no output
	 */
	public void setOutputStream( OutputStream o ) {
		sostream = o;
	}

	/**
	 * Writes a line to the output stream, if there is one.
	 * 
	 * @param line the line
	 */
	protected void output( String line ) {
		if( sostream != null ) {
			try {
				sostream.write( ( line + "\n" ).getBytes() );
				sostream.flush();
			} catch( java.io.IOException e ) {
				sostream = null;
			}
		}
	}

	/**
	 * Creates an object of the given class from its XML representation through the public
	 * constructor of the class that takes a {@link StringBuffer}.
	 * 
	 * @param className the fully qualified name of the class
	 * @param xml the XML representation
	 * @return the object
	 * @throws NonParsableException if the object can not be created
	 */
	protected static Object createFromXML( String className, StringBuffer xml ) throws NonParsableException {
		Throwable cause;
		try {
			return Class.forName( className ).getConstructor( StringBuffer.class ).newInstance( xml );
		} catch( InvocationTargetException e ) {
			cause = e.getCause();
		} catch( Exception e ) {
			cause = e;
		}
		NonParsableException npe = new NonParsableException( "Could not create an instance of " + className + ": " + cause );
		npe.initCause( cause );
		throw npe;
	}
}
