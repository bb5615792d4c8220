/*
 * Profile HMM with numLayers match states in the plan-9 layout: a silent start node, for every
 * layer k a match node M_k, a silent delete node D_k and an insert node I_k, and a silent end
 * node. Every node of layer k (and the start) may go to M_{k+1}, D_{k+1} and I_k; the nodes of
 * the last layer go to I_L and the end. Without flanking inserts I_0 and I_L are left out. The
 * score is conditional on the path ending in the end node right after the last symbol.
 * Node order: start, [I_0], then per layer M_k, D_k, I_k, and the end node last.
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.io.XMLParser;

import java.util.ArrayList;

public class ProfileHmmScoringFunction extends HmmScoringFunction {

	public enum Architecture {
		CONDITIONAL_PLAN9
	}

	private Architecture architecture;
	private boolean flankingInserts;
	private int numLayers;
	private boolean propagateEss;
	private double gapProbability;

	/**
	 * @param alphabets the discrete alphabet of the sequences
	 * @param architecture the layout of the profile
	 * @param flankingInserts whether insert nodes before the first and after the last match node exist
	 * @param numLayers the number of match nodes
	 * @param maxSeqLength the maximal sequence length covered by the normalisation constant
	 * @param ess the equivalent sample size of the prior
	 * @param parameterization how the parameters are turned into probabilities
	 * @param propagateEss if true the ess enters at the start node and is passed along the edges
	 *            ({@link HmmNode#propagateEss(int)}), else every node gets the full ess
	 * @param gapProbability the prior probability of leaving the match path (used as the prior
	 *            weights without ess propagation and for the data-independent start values)
	 */
	public ProfileHmmScoringFunction( AlphabetContainer alphabets, Architecture architecture, boolean flankingInserts, int numLayers, int maxSeqLength, double ess, Parameterization parameterization, boolean propagateEss, double gapProbability ) throws Exception {
		super( alphabets, parameterization, maxSeqLength, ess );
		this.architecture = architecture;
		this.flankingInserts = flankingInserts;
		this.numLayers = numLayers;
		this.propagateEss = propagateEss;
		this.gapProbability = gapProbability;
		build();
	}

	public ProfileHmmScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	private void build() {
		ArrayList<HmmNode> list = new ArrayList<HmmNode>();
		int idx = 0;
		SilentNode start = new SilentNode( 0, idx++ );
		list.add( start );
		InsertNode i0 = null;
		if( flankingInserts ) {
			i0 = new InsertNode( 0, idx++, alphabets );
			list.add( i0 );
		}
		MainNode[] m = new MainNode[numLayers + 1];
		SilentNode[] d = new SilentNode[numLayers + 1];
		InsertNode[] ins = new InsertNode[numLayers + 1];
		ins[0] = i0;
		for( int k = 1; k <= numLayers; k++ ) {
			m[k] = new MainNode( k, idx++, alphabets );
			d[k] = new SilentNode( k, idx++ );
			list.add( m[k] );
			list.add( d[k] );
			if( k < numLayers || flankingInserts ) {
				ins[k] = new InsertNode( k, idx++, alphabets );
				list.add( ins[k] );
			}
		}
		SilentNode end = new SilentNode( numLayers + 1, idx++ );
		list.add( end );

		// start and layer-0 insert
		HmmNode[] prev = i0 == null ? new HmmNode[]{ start } : new HmmNode[]{ start, i0 };
		for( int k = 0; k <= numLayers; k++ ) {
			if( k > 0 ) {
				prev = new HmmNode[]{ m[k], d[k] };
			}
			for( HmmNode p : prev ) {
				if( k < numLayers ) {
					p.addToDescendants( m[k + 1], d[k + 1] );
				} else {
					p.addToDescendants( end );
				}
				if( ins[k] != null && p != ins[k] ) {
					p.addToDescendants( ins[k] );
				}
			}
			if( ins[k] != null && k > 0 ) {
				ins[k].addToDescendants( ins[k] );
				if( k < numLayers ) {
					ins[k].addToDescendants( m[k + 1], d[k + 1] );
				} else {
					ins[k].addToDescendants( end );
				}
			} else if( ins[k] != null ) {
				ins[k].addToDescendants( ins[k] );
			}
		}
		nodes = list.toArray( new HmmNode[0] );
		finishStructure();
		setPrior();
	}

	/**
	 * Sets the ess of all nodes, either propagated from the start node or directly with prior
	 * weights 1-gapProbability for the match path and the rest shared by the other edges.
	 */
	private void setPrior() {
		for( HmmNode n : nodes ) {
			n.resetEss();
		}
		if( propagateEss ) {
			nodes[0].setEss( ess );
			for( HmmNode n : nodes ) {
				n.propagateEss( maxSeqLength );
			}
		} else {
			for( HmmNode n : nodes ) {
				n.setEss( new double[]{ ess }, getPriorWeights( n ) );
			}
		}
	}

	private double[] getPriorWeights( HmmNode n ) {
		int k = n.getNumberOfDescendants();
		double[] w = new double[k];
		if( k == 0 ) {
			return w;
		}
		if( k == 1 ) {
			w[0] = 1;
			return w;
		}
		int main = k - 1;
		for( int j = 0; j < k; j++ ) {
			HmmNode v = n.getDescendant( j );
			if( v instanceof MainNode || v == nodes[nodes.length - 1] ) {
				main = j;
			}
		}
		double sum = 0;
		for( int j = 0; j < k; j++ ) {
			w[j] = j == main ? 0 : gapProbability / ( k - 1 );
			sum += w[j];
		}
		w[main] = 1 - sum;
		// HmmNode demands a sum of exactly 1 in index order; remove rounding differences
		for( int it = 0; it < 10; it++ ) {
			double check = 0;
			for( int j = 0; j < k; j++ ) {
				check += w[j];
			}
			if( check == 1 ) {
				break;
			}
			w[main] += 1 - check;
		}
		return w;
	}

	@Override
	public String getInstanceName() {
		return "profile HMM (" + architecture + ", " + numLayers + " layers, " + parameterization + ")";
	}

	@Override
	public ProfileHmmScoringFunction clone() throws CloneNotSupportedException {
		return (ProfileHmmScoringFunction)super.clone();
	}

	@Override
	protected void appendFurtherInfos( StringBuffer xml ) {
		XMLParser.appendObjectWithTags( xml, architecture.name(), "architecture" );
		XMLParser.appendObjectWithTags( xml, flankingInserts, "flankingInserts" );
		XMLParser.appendObjectWithTags( xml, numLayers, "numLayers" );
		XMLParser.appendObjectWithTags( xml, propagateEss, "propagateEss" );
		XMLParser.appendObjectWithTags( xml, gapProbability, "gapProbability" );
	}

	@Override
	protected void extractFurtherInfos( StringBuffer xml ) throws NonParsableException {
		architecture = Architecture.valueOf( XMLParser.extractObjectForTags( xml, "architecture", String.class ) );
		flankingInserts = XMLParser.extractObjectForTags( xml, "flankingInserts", boolean.class );
		numLayers = XMLParser.extractObjectForTags( xml, "numLayers", int.class );
		propagateEss = XMLParser.extractObjectForTags( xml, "propagateEss", boolean.class );
		gapProbability = XMLParser.extractObjectForTags( xml, "gapProbability", double.class );
	}
}
