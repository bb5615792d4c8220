/*
 * Scoring function over a graph of HmmNodes. Node 0 is the silent start node and the last node is
 * the silent end node; every silent node has only predecessors with smaller indices, so one pass
 * in index order per position computes the forward and, in reverse, the backward values. The
 * log score of a sequence is the log of the summed weight of all paths from start to end that
 * emit it. Under MEILA the weights of every node are normalised, so (as long as the end node is
 * reached from every node) the scores are log probabilities summing to 1 over all sequences: the
 * log normalisation constant is 0 and independent of the parameters. Otherwise the normalisation
 * constant sums exp(score) over all sequences of length 0 to maxSeqLength, computed on the same
 * lattice with every emission summed over the alphabet.
 * Parameters are stored node by node at each node's parameter offset.
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

import java.util.Arrays;

public abstract class HmmScoringFunction extends AbstractNormalizableScoringFunction {

	/**
	 * MEILA: transition and emission parameters are free log weights, normalised per node by their
	 * log-sum. PROBABILITIES: the parameters are used directly as log probabilities.
	 */
	public enum Parameterization {
		MEILA, PROBABILITIES
	}

	protected HmmNode[] nodes;
	protected Parameterization parameterization;
	protected int maxSeqLength;
	protected double ess;
	protected boolean initialized;
	private int numberOfParameters;

	/**
	 * Cached gradient of the normalisation constant (not log), or null if outdated.
	 */
	private double[] partialNorm;
	private double logNorm = Double.NaN;

	protected HmmScoringFunction( AlphabetContainer alphabets, Parameterization parameterization, int maxSeqLength, double ess ) {
		super( alphabets, 0 );
		this.parameterization = parameterization;
		this.maxSeqLength = maxSeqLength;
		this.ess = ess;
	}

	protected HmmScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Closes the node lists, assigns the parameter offsets and sets the uniform start values.
	 */
	protected void finishStructure() {
		int off = 0;
		for( int i = 0; i < nodes.length; i++ ) {
			nodes[i].closePredecessorList();
			nodes[i].setParameterOffset( off );
			off += nodes[i].getNumberOfParameters();
		}
		numberOfParameters = off;
		for( int i = 0; i < nodes.length; i++ ) {
			nodes[i].initialize( null, null );
		}
		outdated();
	}

	private void outdated() {
		partialNorm = null;
		logNorm = Double.NaN;
	}

	private double logTransition( HmmNode u, int j ) {
		return parameterization == Parameterization.MEILA ? u.getNormalizedLogTransitionScore( j ) : u.getLogTransitionScore( j );
	}

	private double logEmission( HmmNode v, Sequence seq, int pos ) {
		DiscreteEmission e = ( (EmittingNode)v ).getEmission();
		return seq == null ? e.getLogWeightSum( parameterization ) : e.getLogWeight( parameterization, seq.discreteVal( pos ) );
	}

	/**
	 * Forward values f[t][v]: log weight of all paths from the start node to v after t emitted
	 * symbols, including the emission of v. seq == null gives the lattice with summed emissions.
	 */
	private double[][] forward( Sequence seq, int start, int n ) {
		double[][] f = new double[n + 1][nodes.length];
		double[] logTerms = new double[nodes.length];
		for( int t = 0; t <= n; t++ ) {
			Arrays.fill( f[t], Double.NEGATIVE_INFINITY );
			for( int v = 0; v < nodes.length; v++ ) {
				HmmNode node = nodes[v];
				if( v == 0 ) {
					f[t][v] = t == 0 ? 0 : Double.NEGATIVE_INFINITY;
					continue;
				}
				int k = 0;
				boolean silent = node.isSilent();
				if( !silent && t == 0 ) {
					continue;
				}
				double[] prev = silent ? f[t] : f[t - 1];
				for( int p = 0; p < node.getNumberOfPredecessors(); p++ ) {
					HmmNode u = node.getPredecessor( p );
					logTerms[k++] = prev[u.getIndex()] + logTransition( u, u.getTransitionParameterIndex( node ) );
				}
				double val = k == 0 ? Double.NEGATIVE_INFINITY : Normalisation.getLogSum( 0, k, logTerms );
				if( !silent && val > Double.NEGATIVE_INFINITY ) {
					val += logEmission( node, seq, start + t - 1 );
				}
				f[t][v] = val;
			}
		}
		return f;
	}

	/**
	 * Backward values b[t][u]: log weight of all continuations from u after t symbols to the end
	 * node; with anyEnd the end node may be reached after every t, otherwise only after n.
	 */
	private double[][] backward( Sequence seq, int start, int n, boolean anyEnd ) {
		double[][] b = new double[n + 1][nodes.length];
		double[] logTerms = new double[nodes.length];
		int end = nodes.length - 1;
		for( int t = n; t >= 0; t-- ) {
			Arrays.fill( b[t], Double.NEGATIVE_INFINITY );
			for( int u = end; u >= 0; u-- ) {
				if( u == end ) {
					b[t][u] = anyEnd || t == n ? 0 : Double.NEGATIVE_INFINITY;
					continue;
				}
				HmmNode node = nodes[u];
				int k = 0;
				for( int j = 0; j < node.getNumberOfDescendants(); j++ ) {
					HmmNode v = node.getDescendant( j );
					if( v.isSilent() ) {
						logTerms[k++] = logTransition( node, j ) + b[t][v.getIndex()];
					} else if( t < n ) {
						logTerms[k++] = logTransition( node, j ) + logEmission( v, seq, start + t ) + b[t + 1][v.getIndex()];
					}
				}
				b[t][u] = k == 0 ? Double.NEGATIVE_INFINITY : Normalisation.getLogSum( 0, k, logTerms );
			}
		}
		return b;
	}

	/**
	 * Adds weight times the expected numbers of transitions and emissions (given the total log
	 * weight logZ of the lattice) to trans[node][descendant] and emis[node][symbol].
	 */
	private void addCounts( Sequence seq, int start, int n, boolean anyEnd, double[][] f, double[][] b, double logZ, double weight, double[][] trans, double[][] emis ) {
		for( int u = 0; u < nodes.length; u++ ) {
			HmmNode node = nodes[u];
			for( int j = 0; j < node.getNumberOfDescendants(); j++ ) {
				HmmNode v = node.getDescendant( j );
				double lt = logTransition( node, j );
				double c = 0;
				for( int t = 0; t <= n; t++ ) {
					if( v.isSilent() ) {
						c += Math.exp( f[t][u] + lt + b[t][v.getIndex()] - logZ );
					} else if( t < n ) {
						c += Math.exp( f[t][u] + lt + logEmission( v, seq, start + t ) + b[t + 1][v.getIndex()] - logZ );
					}
				}
				trans[u][j] += weight * c;
			}
			if( !node.isSilent() ) {
				DiscreteEmission e = ( (EmittingNode)node ).getEmission();
				for( int t = 1; t <= n; t++ ) {
					double c = Math.exp( f[t][u] + b[t][u] - logZ );
					if( seq != null ) {
						emis[u][seq.discreteVal( start + t - 1 )] += weight * c;
					} else {
						for( int a = 0; a < emis[u].length; a++ ) {
							emis[u][a] += weight * c * Math.exp( e.getLogWeight( parameterization, a ) - e.getLogWeightSum( parameterization ) );
						}
					}
				}
			}
		}
	}

	private double[][][] createCountArrays() {
		double[][] trans = new double[nodes.length][];
		double[][] emis = new double[nodes.length][];
		for( int u = 0; u < nodes.length; u++ ) {
			trans[u] = new double[nodes[u].getNumberOfDescendants()];
			emis[u] = nodes[u].isSilent() ? null : new double[( (EmittingNode)nodes[u] ).getEmission().getNumberOfParameters()];
		}
		return new double[][][]{ trans, emis };
	}

	/**
	 * Turns expected counts into the gradient of the log weight sum with respect to all
	 * parameters.
	 */
	private double[] countsToGradient( double[][] trans, double[][] emis ) {
		double[] grad = new double[numberOfParameters];
		for( int u = 0; u < nodes.length; u++ ) {
			HmmNode node = nodes[u];
			int off = node.getParameterOffset();
			double sum = 0;
			for( int j = 0; j < trans[u].length; j++ ) {
				grad[off + j] += trans[u][j];
				sum += trans[u][j];
			}
			if( parameterization == Parameterization.MEILA ) {
				for( int j = 0; j < trans[u].length; j++ ) {
					grad[off + j] -= sum * Math.exp( logTransition( node, j ) );
				}
			}
			if( emis[u] != null ) {
				DiscreteEmission e = ( (EmittingNode)node ).getEmission();
				for( int a = 0; a < emis[u].length; a++ ) {
					if( emis[u][a] != 0 ) {
						e.addLogWeightDerivative( parameterization, a, emis[u][a], grad, off + trans[u].length );
					}
				}
			}
		}
		return grad;
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		int n = seq.getLength() - start;
		return forward( seq, start, n )[n][nodes.length - 1];
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		int n = seq.getLength() - start;
		double[][] f = forward( seq, start, n );
		double logZ = f[n][nodes.length - 1];
		if( logZ > Double.NEGATIVE_INFINITY ) {
			double[][] b = backward( seq, start, n, false );
			double[][][] c = createCountArrays();
			addCounts( seq, start, n, false, f, b, logZ, 1, c[0], c[1] );
			double[] grad = countsToGradient( c[0], c[1] );
			for( int i = 0; i < grad.length; i++ ) {
				if( grad[i] != 0 ) {
					indices.add( i );
					partialDer.add( grad[i] );
				}
			}
		}
		return logZ;
	}

	@Override
	public double getLogNormalizationConstant() {
		if( parameterization == Parameterization.MEILA ) {
			return 0;
		}
		if( Double.isNaN( logNorm ) ) {
			double[][] f = forward( null, 0, maxSeqLength );
			double[] endVals = new double[maxSeqLength + 1];
			for( int t = 0; t <= maxSeqLength; t++ ) {
				endVals[t] = f[t][nodes.length - 1];
			}
			logNorm = Normalisation.getLogSum( endVals );
		}
		return logNorm;
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		if( parameterIndex < 0 || parameterIndex >= numberOfParameters ) {
			throw new IndexOutOfBoundsException( "wrong parameter index: " + parameterIndex );
		}
		if( parameterization == Parameterization.MEILA ) {
			return Double.NEGATIVE_INFINITY;
		}
		if( partialNorm == null ) {
			double logZ = getLogNormalizationConstant();
			double[][] f = forward( null, 0, maxSeqLength );
			double[][] b = backward( null, 0, maxSeqLength, true );
			double[][][] c = createCountArrays();
			addCounts( null, 0, maxSeqLength, true, f, b, logZ, Math.exp( logZ ), c[0], c[1] );
			partialNorm = countsToGradient( c[0], c[1] );
		}
		return Math.log( partialNorm[parameterIndex] );
	}

	@Override
	public double getEss() {
		return ess;
	}

	@Override
	public double getLogPriorTerm() {
		double p = 0;
		for( HmmNode n : nodes ) {
			p += n.getLogPriorTerm();
		}
		return p;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		for( HmmNode n : nodes ) {
			n.addGradientOfLogPriorTerm( grad, start + n.getParameterOffset() );
		}
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		for( HmmNode n : nodes ) {
			int off = n.getParameterOffset();
			if( index >= off && index < off + n.getNumberOfParameters() ) {
				return index - off < n.getNumberOfDescendants() ? n.getNumberOfDescendants() : n.getNumberOfParameters() - n.getNumberOfDescendants();
			}
		}
		throw new IndexOutOfBoundsException( "wrong parameter index: " + index );
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] pars = new double[numberOfParameters];
		for( HmmNode n : nodes ) {
			for( int i = 0; i < n.getNumberOfParameters(); i++ ) {
				pars[n.getParameterOffset() + i] = n.getParameter( i );
			}
		}
		return pars;
	}

	@Override
	public void setParameters( double[] params, int start ) {
		for( HmmNode n : nodes ) {
			n.setParameters( start + n.getParameterOffset(), params );
		}
		outdated();
	}

	@Override
	public int getNumberOfParameters() {
		return numberOfParameters;
	}

	/**
	 * Starts from uniform transitions and emissions and sets the parameters to one EM step on the
	 * weighted sequences of class index, smoothed by each node's ess.
	 */
	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		for( HmmNode n : nodes ) {
			n.initialize( null, null );
			if( !n.isSilent() ) {
				( (EmittingNode)n ).getEmission().estimate( new double[( (EmittingNode)n ).getEmission().getNumberOfParameters()], 0 );
			}
		}
		outdated();
		double[][][] c = createCountArrays();
		Sample_2 s = data[index];
		for( int i = 0; i < s.getNumberOfElements(); i++ ) {
			Sequence seq = s.getElementAt( i );
			int n = seq.getLength();
			double[][] f = forward( seq, 0, n );
			double logZ = f[n][nodes.length - 1];
			if( logZ > Double.NEGATIVE_INFINITY ) {
				addCounts( seq, 0, n, false, f, backward( seq, 0, n, false ), logZ, weights == null || weights[index] == null ? 1 : weights[index][i], c[0], c[1] );
			}
		}
		for( int u = 0; u < nodes.length; u++ ) {
			HmmNode node = nodes[u];
			if( node.getNumberOfDescendants() > 0 ) {
				double[] tw = new double[node.getDescendant( node.getNumberOfDescendants() - 1 ).getIndex() + 1];
				for( int j = 0; j < c[0][u].length; j++ ) {
					tw[node.getDescendant( j ).getIndex()] = c[0][u][j];
				}
				node.setTransitionWeights( tw );
			}
			if( !node.isSilent() ) {
				( (EmittingNode)node ).getEmission().estimate( c[1][u], node.ess );
			}
		}
		outdated();
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		for( HmmNode n : nodes ) {
			n.initializeRandomly( freeParams );
		}
		outdated();
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public HmmScoringFunction clone() throws CloneNotSupportedException {
		HmmScoringFunction c = (HmmScoringFunction)super.clone();
		c.nodes = new HmmNode[nodes.length];
		for( int i = 0; i < nodes.length; i++ ) {
			c.nodes[i] = nodes[i].clone();
		}
		for( HmmNode n : c.nodes ) {
			n.set( c.nodes );
		}
		c.partialNorm = partialNorm == null ? null : partialNorm.clone();
		return c;
	}

	/**
	 * Hook for subclasses to store their own fields.
	 */
	protected void appendFurtherInfos( StringBuffer xml ) {
	}

	protected void extractFurtherInfos( StringBuffer xml ) throws NonParsableException {
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		XMLParser.appendObjectWithTags( xml, parameterization.name(), "parameterization" );
		XMLParser.appendObjectWithTags( xml, maxSeqLength, "maxSeqLength" );
		XMLParser.appendObjectWithTags( xml, ess, "ess" );
		XMLParser.appendObjectWithTags( xml, initialized, "initialized" );
		XMLParser.appendObjectWithTags( xml, nodes.length, "numberOfNodes" );
		for( int i = 0; i < nodes.length; i++ ) {
			XMLParser.appendObjectWithTags( xml, nodes[i], "node" + i );
		}
		appendFurtherInfos( xml );
		XMLParser.addTags( xml, "HmmScoringFunction" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "HmmScoringFunction" );
		alphabets = XMLParser.extractObjectForTags( xml, "alphabets", AlphabetContainer.class );
		length = 0;
		parameterization = Parameterization.valueOf( XMLParser.extractObjectForTags( xml, "parameterization", String.class ) );
		maxSeqLength = XMLParser.extractObjectForTags( xml, "maxSeqLength", int.class );
		ess = XMLParser.extractObjectForTags( xml, "ess", double.class );
		initialized = XMLParser.extractObjectForTags( xml, "initialized", boolean.class );
		nodes = new HmmNode[XMLParser.extractObjectForTags( xml, "numberOfNodes", int.class )];
		numberOfParameters = 0;
		for( int i = 0; i < nodes.length; i++ ) {
			nodes[i] = XMLParser.extractObjectForTags( xml, "node" + i, HmmNode.class );
		}
		for( HmmNode n : nodes ) {
			n.set( nodes );
			numberOfParameters += n.getNumberOfParameters();
		}
		extractFurtherInfos( xml );
		outdated();
	}

	/**
	 * Graphviz representation of the graph. With data, each node is shaded by its expected number
	 * of visits relative to the most visited node.
	 */
	public String toDot( Sample_2 data, double[] weights, boolean graphical, boolean grayscale ) {
		double[] visits = new double[nodes.length];
		if( data != null ) {
			for( int i = 0; i < data.getNumberOfElements(); i++ ) {
				Sequence seq = data.getElementAt( i );
				int n = seq.getLength();
				double[][] f = forward( seq, 0, n );
				double logZ = f[n][nodes.length - 1];
				if( logZ == Double.NEGATIVE_INFINITY ) {
					continue;
				}
				double[][] b = backward( seq, 0, n, false );
				for( int v = 0; v < nodes.length; v++ ) {
					for( int t = 0; t <= n; t++ ) {
						visits[v] += ( weights == null ? 1 : weights[i] ) * Math.exp( f[t][v] + b[t][v] - logZ );
					}
				}
			}
			double max = 0;
			for( double v : visits ) {
				max = Math.max( max, v );
			}
			for( int v = 0; max > 0 && v < visits.length; v++ ) {
				visits[v] /= max;
			}
		}
		StringBuffer nodeBuf = new StringBuffer();
		StringBuffer edgeBuf = new StringBuffer();
		for( int v = 0; v < nodes.length; v++ ) {
			nodes[v].toDot( parameterization, nodeBuf, edgeBuf, v == 0, v == nodes.length - 1, graphical, grayscale, visits[v] );
		}
		return "digraph G {\nrankdir=LR;\n" + nodeBuf + edgeBuf + "}\n";
	}

	public String toString() {
		StringBuffer sb = new StringBuffer( getInstanceName() + "\n" );
		for( HmmNode n : nodes ) {
			sb.append( n.getClass().getSimpleName() + "\n" + n + "\n" );
		}
		return sb.toString();
	}
}
