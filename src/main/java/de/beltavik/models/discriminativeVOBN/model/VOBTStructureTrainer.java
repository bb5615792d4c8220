/*
 * Searches for the tree of dependencies between sequence positions that best separates foreground
 * from background sequences. The constructor trains single-position and pruned pairwise Node
 * models for both classes and copies their probabilities into marginal and conditional tables.
 * getStructure then runs the recursive addParent, which picks one edge at each position below the
 * last without closing a cycle. Each resulting tree is rooted at position 0 and scored by the
 * mutual information between class and sequence, summed over all sequences of motif length. The
 * shared parents, ls and lls arrays are rewritten for every candidate tree, so createSequences
 * must run before addParent.
 */
package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.PruningAlgo;

import java.util.LinkedList;

public class VOBTStructureTrainer {
	
	/**
	 * The foreground sequences.
	 */
	private Sample_2 motifs;
	
	/**
	 * The background sequences;
	 */
	private Sample_2 decoys;
	
	/**
	 * The parents of the i-th node. If parents[i] == -1, node i has no parents.
	 */
	protected int[] parents;
	
	/**
	 * The conditional probabilities for foreground <code>cond[p][s][i][j]</code> is the conditional
	 * probability of symbol j at position s given symbol i at position p.
	 */
	protected double[][][][] condProbsFg;
	
	/**
	 * The conditional probabilities for background <code>cond[p][s][i][j]</code> is the conditional
	 * probability of symbol j at position s given symbol i at position p.
	 */
	protected double[][][][] condProbsBg;
	
	/**
	 * The logarithmic conditional probabilities for foreground <code>cond[p][s][i][j]</code> is the conditional
	 * probability of symbol j at position s given symbol i at position p.
	 */
	protected double[][][][] logCondProbsFg;
	
	/**
	 * The logarithmic conditional probabilities for background <code>cond[p][s][i][j]</code> is the conditional
	 * probability of symbol j at position s given symbol i at position p.
	 */
	protected double[][][][] logCondProbsBg;
	
	/**
	 * Marginal probabilities for foreground.
	 */
	protected double[][] margProbsFg;
	
	/**
	 * Marginal probabilities for background.
	 */
	protected double[][] margProbsBg;
	
	/**
	 * Logarithmic marginal probabilities for foreground.
	 */
	protected double[][] logMargProbsFg;
	
	/**
	 * Logarithmic marginal probabilities for background.
	 */
	protected double[][] logMargProbsBg;
	
	/**
	 * All sequences of the motif length over the alphabet of size ALPHABET_SIZE.
	 */
	protected byte[][] sequences;
	
	/**
	 * ls[k][0] is \prod_{i=1}^{len}\Prob{X_i=x_i | X_{parents[i]} = x_{parents[i]}, MOT}
	 * where x_m is the m-th symbol of sequence no. k.
	 */
	protected double[][] ls;
	
	/**
	 * lls[k][0] is \sum_{i=1}^{len}\log\Prob{X_i=x_i | X_{parents[i]} = x_{parents[i]}, MOT}
	 * where x_m is the m-th symbol of sequence no. k.
	 */
	protected double[][] lls;
	
	/**
	 * Size of the alphabet that the sequences consist of.
	 */
	protected static final int ALPHABET_SIZE = 4;
	
	/**
	 * The a-priori probability for a foreground sequence.
	 */
	protected double pMotif;
	
	/**
	 * Supplies the virtual sample counts used for pMotif and is handed to every Node built in
	 * fillProbs.
	 */
	private Prior prior;
	
	/**
	 * Applied to each pairwise tree after its probabilities are computed and before the
	 * conditional tables are read from it.
	 */
	private PruningAlgo prune;
	
	/**
	 * Storage class for a structure and its score.
	 *
	 */
	protected static class El {
		
		/**
		 * The parent indices of the structure.
		 */
		public int[] parents;
		
		/**
		 * The score of the model that corresponds to the model parameters.
		 */
		public double score;
		
		/**
		 * Duplicates the entry.
		 */
		public El clone() {
			// The parents array is copied because the El built for each candidate shares the
			// trainer's parents array, which the next candidate overwrites.
			return new El( parents.clone(), score );
		}
		
		/**
		 * Initializes a new <code>El</code>.
		 * 
		 * @param l the number of positions
		 */
		public El( int l ) {
			parents = new int[l];
		}

		/**
		 * stores the given parameters
		 * @param parents indices of parents
		 * @param score score of the model
		 */
		public El( int[] parents, double score ) {
			this.parents = parents;
			this.score = score;
		}
	}
	
	public VOBTStructureTrainer(Sample_2 motifs, Sample_2 decoys, Prior prior, PruningAlgo prune) throws Exception {
		this.motifs = motifs;
		this.decoys = decoys;
		this.prior = prior;
		this.prune = prune;
		// From here on, fillProbs and pMotif use this rebuilt sample, not the argument.
		this.decoys = new Sample_2( decoys, motifs.getElementLength() );
		this.parents = new int[motifs.getElementLength()];
		fillProbs();
		// Prior-smoothed share of foreground sequences, e.g. 30 motifs, 60 decoys and 5 virtual
		// samples per class give (30+5)/(30+60+5+5) = 0.35.
		pMotif = ( ( motifs.getNumberOfElements() + prior.getNumberOfVirtualSamplesForClass( 0 ) ) )
		/ ( motifs.getNumberOfElements() + this.decoys.getNumberOfElements() + prior.getNumberOfVirtualSamplesForClass( 0 ) +prior.getNumberOfVirtualSamplesForClass( 1 ) );
	}
	
	private void fillProbs() throws Exception {
		// Indexed [parent position][child position][parent symbol][child symbol]; entries with
		// equal positions are never filled and stay zero.
		condProbsFg = new double[motifs.getElementLength()][motifs.getElementLength()][ALPHABET_SIZE][ALPHABET_SIZE];
		condProbsBg = new double[motifs.getElementLength()][motifs.getElementLength()][ALPHABET_SIZE][ALPHABET_SIZE];
		logCondProbsFg = new double[motifs.getElementLength()][motifs.getElementLength()][ALPHABET_SIZE][ALPHABET_SIZE];
		logCondProbsBg = new double[motifs.getElementLength()][motifs.getElementLength()][ALPHABET_SIZE][ALPHABET_SIZE];
		margProbsFg = new double[motifs.getElementLength()][ALPHABET_SIZE];
		margProbsBg = new double[motifs.getElementLength()][ALPHABET_SIZE];
		logMargProbsFg = new double[motifs.getElementLength()][ALPHABET_SIZE];
		logMargProbsBg = new double[motifs.getElementLength()][ALPHABET_SIZE];
		// One single-position model per position supplies the marginals, and one two-level tree
		// per ordered pair (i, j) models position j given position i.
		Node[] roots = new Node[parents.length];
		Node[][] trees = new Node[parents.length][parents.length];
		for( int i = 0; i < roots.length; i++ ) {
			roots[i] = new Node( i, 0, 0, 2, prior, -1, motifs.getAlphabetContainer() );
		}
		for( int i = 0; i < trees.length; i++ ) {
			for( int j = 0; j < trees.length; j++ ) {
				if( i != j ) {
					trees[i][j] = new Node( j, 0, 1, 2, prior, i, motifs.getAlphabetContainer() );
					// The tree for pair (i, j) gets one child per symbol of parent position i.
					for( int k = 0; k < motifs.getAlphabetContainer().getAlphabetLengthAt( i ); k++ ) {
						Node child = new Node( j, 1, 1, 2, prior, -1, motifs.getAlphabetContainer() );
						trees[i][j].setChildForSymbol( k, child );
					}
				}
			}
		}
		// Every foreground sequence trains all roots and all pairwise trees with class index 0;
		// background sequences below use index 1.
		for( int i = 0; i < motifs.getNumberOfElements(); i++ ) {
			Sequence seq = motifs.getElementAt( i );
			for( int j = 0; j < roots.length; j++ ) {
				roots[j].train( seq, 0 );
				for( int k = 0; k < trees[j].length; k++ ) {
					if( j != k ) {
						trees[j][k].train( seq, 0 );
					}
				}
			}
		}
		for( int i = 0; i < decoys.getNumberOfElements(); i++ ) {
			Sequence seq = decoys.getElementAt( i );
			
			for( int j = 0; j < roots.length; j++ ) {
				roots[j].train( seq, 1 );
				for( int k = 0; k < trees[j].length; k++ ) {
					if( j != k ) {
						trees[j][k].train( seq, 1 );
					}
				}
			}
		}
		// Probabilities are read only after computeConditionalProbabilities; a zero probability
		// turns into negative infinity in the log tables.
		for( int i = 0; i < trees.length; i++ ) {
			roots[i].computeConditionalProbabilities();
			for( byte k = 0; k < ALPHABET_SIZE; k++ ) {
				margProbsFg[i][k] = roots[i].getLikelihoodFor( k, 0 );
				margProbsBg[i][k] = roots[i].getLikelihoodFor( k, 1 );
				logMargProbsFg[i][k] = StrictMath.log( margProbsFg[i][k] );
				logMargProbsBg[i][k] = StrictMath.log( margProbsBg[i][k] );
			}
			for( int j = 0; j < trees[i].length; j++ ) {
				if( i != j ) {
					trees[i][j].computeConditionalProbabilities();
					prune.pruneTree( trees[i][j] );
					for( byte k = 0; k < ALPHABET_SIZE; k++ ) {
						for( byte l = 0; l < ALPHABET_SIZE; l++ ) {
							// The child symbol l comes first in getLikelihoodFor and the parent
							// symbol k last, while the tables store the parent symbol first.
							condProbsFg[i][j][k][l] = trees[i][j].getLikelihoodFor( l, 0, k );
							condProbsBg[i][j][k][l] = trees[i][j].getLikelihoodFor( l, 1, k );
							logCondProbsFg[i][j][k][l] = StrictMath.log( condProbsFg[i][j][k][l] );
							logCondProbsBg[i][j][k][l] = StrictMath.log( condProbsBg[i][j][k][l] );
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Row i holds the base-4 digits of i, most significant first. For length 3, num is {16, 4, 1},
	 * and i = 27 gives 27/16 = 1 remainder 11, 11/4 = 2 remainder 3, then 3, so the row is [1, 2,
	 * 3].
	 */
	protected void createSequences( int length ) {
		sequences = new byte[intPow( ALPHABET_SIZE, length )][length];
		int[] num = new int[length];
		num[num.length-1] = 1;
		for( int i = num.length - 2; i >= 0; i-- ) {
			num[i] = num[i+1]*ALPHABET_SIZE;
		}
		for( int i = 0; i < sequences.length; i++ ) {
			int tmp = i;
			for( int j = 0; j < sequences[i].length; j++ ) {
				sequences[i][j] = (byte) (tmp/num[j]);
				tmp -= sequences[i][j]*num[j];
			}
		}
	}
	
	/**
	 * m[i][k] with k < i marks an undirected edge between positions i and k, and m2 marks whether
	 * they are connected, in the same lower-triangular shape. Position 0 is always the root, and
	 * the best structure found is printed and returned.
	 */
	public int[] getStructure() throws Exception {
		createSequences( motifs.getElementLength() );
		boolean[][] m = new boolean[parents.length][];
		int[][] m2 = new int[parents.length][];
		for( int i = 0; i < m.length; i++ ) {
			m[i] = new boolean[i];
			m2[i] = new int[i];
		}
		parents[0] = -1;
		El best = addParent( 0, m, m2 );
		System.out.println( best.score );
		return best.parents;
	}
	
	/**
	 * Prints each row of a lower-triangular matrix on its own line, separated by spaces.
	 */
	private void print( boolean[][] m ) {
		for( int i = 0; i < m.length; i++ ) {
			int j = 0;
			while( j < m[i].length ) {
				System.out.print( m[i][j++]+" " );
			}
			System.out.println();
		}
	}
	
	private void print( int[][] m ) {
		for( int i = 0; i < m.length; i++ ) {
			int j = 0;
			while( j < m[i].length ) {
				System.out.print( m[i][j++]+" " );
			}
			System.out.println();
		}
	}
	
	/**
	 * Deep copy, so each candidate edge gets its own connectivity matrix and the caller's matrix
	 * stays unchanged.
	 */
	private int[][] cloneArray( int[][] m ) {
		int[][] tmp = new int[m.length][];
		for( int i = 0; i < tmp.length; i++ ) {
			tmp[i] = new int[m[i].length];
			for( int j = 0; j < tmp[i].length; j++ ) {
				tmp[i][j] = m[i][j];
			}
		}
		return tmp;
	}
	
	/**
	 * Recursion depth j picks one edge touching position j, with either a lower or a higher
	 * position. It returns the best-scoring El among all completions, or null when no edge can be
	 * added.
	 */
	private El addParent( int j, boolean[][] m, int[][] up ) throws Exception {
		int[][] m2 = null;
		// All L-1 edges are chosen. The tree is rooted at 0 and oriented outward, and ls and lls
		// are rebuilt one factor per position.
		if( j >= parents.length-1 ) {
			lls = new double[sequences.length][2];
			ls = new double[sequences.length][2];
			for( int i = 0; i < ls.length; i++ ) {
				ls[i][0] = 1;
				ls[i][1] = 1;
			}
			parents[0] = -1;
			addLogProbsFor( 0, parents );
			LinkedList<Integer> in = new LinkedList<Integer>();
			LinkedList<Integer> out = new LinkedList<Integer>();
			for( int i = 1; i < parents.length; i++ ) {
				out.add( i );
			}
			in.add( 0 );
			// Each pass attaches every remaining position adjacent to one already in. Edges only
			// join positions that were not yet connected, so the L-1 edges reach all positions and
			// out empties.
			while( out.size() > 0 ) {
				for( int i = 0; i < in.size(); i++ ) {
					int c1 = in.get( i );
					for( int k = 0; k < out.size(); k++ ) {
						int c2 = out.get( k );
						// Edges are stored only with the larger index first, so both orders are
						// checked.
						if( (c1 > c2 && m[c1][c2]) || (c2 > c1 && m[c2][c1]) ) {
							parents[c2] = c1;
							addLogProbsFor( c2, parents );
							// k-- keeps the loop on the element that slid into the removed slot.
							in.addLast( out.remove( k-- ) );
						}
					}
				}
			}
			return new El( parents, getCurrentMi() );
		} else {
			El tmp = null;
			El best = null;
			for( int i = 0; i < m[j].length; i++ ) {
				// A zero in up means j and i are not yet connected, so this edge cannot close a
				// cycle.
				if( !m[j][i] && up[j][i] == 0 ) {
					m2 = cloneArray( up );
					m[j][i] = true;
					m2[j][i] = 1;
					// Connectivity is recomputed from m, since the new edge may join two larger
					// components.
					rebuildReachability( m, m2 );
					tmp = addParent( j+1, m, m2 );
					// Strict comparison keeps the first structure found when scores tie.
					if( tmp != null && ( best == null || tmp.score > best.score ) ) {
						best = tmp.clone();
					}
					// Undo the edge so the next candidate starts from the caller's edge set.
					m[j][i] = false;
				}
			}
			for( int i = j+1; i < m.length; i++ ) {
				if( !m[i][j] && up[i][j] == 0  ) {
					m2 = cloneArray( up );
					m[i][j] = true;
					m2[i][j] = 1;
					rebuildReachability( m, m2 );
					tmp = addParent( j+1, m, m2 );
					if( tmp != null && ( best == null || tmp.score > best.score ) ) {
						best = tmp.clone();
					}
					m[i][j] = false;
				}
			}
			return best;
		}
	}
	
	/**
	 * Copies the edges of m into m2 and then repeatedly joins neighbours of connected pairs,
	 * keeping the larger index first. With edges 1-0 and 2-1, the pair (2,1) finds m2[1][0] = 1
	 * and sets m2[2][0] = 1. The outer loop runs once per position so that chains of any length
	 * are covered.
	 */
	public void rebuildReachability( boolean[][] m, int[][] m2 ) {
		for( int i = 0; i < m.length; i++ ) {
			for( int j = 0; j < m[i].length; j++ ) {
				if( m[i][j] ) {
					m2[i][j] = 1;
				} else {
					m2[i][j] = 0;
				}
			}
		}
		for( int k = 0; k < m2.length; k++ ) {
			for( int i = 0; i < m2.length; i++ ) {
				for( int j = 0; j < m2[i].length; j++ ) {
					if( m2[i][j] == 1 ) {
						for( int l = 0; l < m2[j].length; l++ ) {
							if( l != i && m2[j][l] == 1 ) {
								if( l > i ) {
									m2[l][i] = 1;
								} else {
									m2[i][l] = 1;
								}
							}
						}
						for( int l = j + 1; l < m2.length; l++ ) {
							if( l != i && m2[l][j] == 1 ) {
								if( l > i ) {
									m2[l][i] = 1;
								} else {
									m2[i][l] = 1;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Prints the current parents, then sums P(c)·P(x|c)·log(P(x|c)/P(x)) over both classes and all
	 * enumerated sequences x. This requires ls and lls to hold the products for the same parents.
	 * A sequence with equal foreground and background probability contributes zero, because the
	 * denominator then equals both log terms.
	 */
	public double getCurrentMi() {
		for( int i = 0; i < parents.length; i++ ) {
			System.out.print( parents[i]+" " );
		}
		System.out.println();
		double mi = 0;
		for( int i = 0; i < sequences.length; i++ ) {
			double lpm = lls[i][0];
			double lpd = lls[i][1];
			double pm = ls[i][0];
			double pd = ls[i][1];
			double denom = StrictMath.log(pm*pMotif+pd*(1-pMotif));
			mi += pMotif * pm * (lpm - denom);
			mi += (1-pMotif) * pd * (lpd - denom);
		}
		System.out.println(" -> "+mi);
		return mi;
	}
	
	/**
	 * Multiplies each sequence's product by the factor of position pos and adds its log. The
	 * factor is the marginal when pos has no parent; otherwise it is the conditional on the
	 * parent's symbol in that sequence.
	 */
	public void addLogProbsFor( int pos, int[] parents ) {
		if( parents[pos] == -1 ) {
			for( int i = 0; i < sequences.length; i++ ) {
				ls[i][0] *= margProbsFg[pos][ sequences[i][pos] ];
				ls[i][1] *= margProbsBg[pos][ sequences[i][pos] ];
				lls[i][0] += logMargProbsFg[pos][ sequences[i][pos] ];
				lls[i][1] += logMargProbsBg[pos][ sequences[i][pos] ];
			}
			return;
		}
		for( int i = 0; i < sequences.length; i++ ) {
			ls[i][0] *= condProbsFg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
			ls[i][1] *= condProbsBg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
			lls[i][0] += logCondProbsFg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
			lls[i][1] += logCondProbsBg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
		}
	}
	
	/**
	 * Reverses addLogProbsFor for the same pos and parents, dividing the factor out and
	 * subtracting its log.
	 */
	public void subtractLogProbsFor( int pos, int[] parents ) {
		if( parents[pos] == -1 ) {
			for( int i = 0; i < sequences.length; i++ ) {
				ls[i][0] /= margProbsFg[pos][ sequences[i][pos] ];
				ls[i][1] /= margProbsBg[pos][ sequences[i][pos] ];
				lls[i][0] -= logMargProbsFg[pos][ sequences[i][pos] ];
				lls[i][1] -= logMargProbsBg[pos][ sequences[i][pos] ];
			}
			return;
		}
		for( int i = 0; i < sequences.length; i++ ) {
			ls[i][0] /= condProbsFg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
			ls[i][1] /= condProbsBg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
			lls[i][0] -= logCondProbsFg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
			lls[i][1] -= logCondProbsBg[ parents[pos] ][ pos ][ sequences[i][parents[pos]] ][ sequences[i][pos] ];
		}
	}
	
	
	
	/**
	 * Multiplies base into itself mantissa-1 times, giving base^mantissa for mantissa of at least
	 * 1; for example, intPow(4, 3) = 64.
	 */
	public int intPow( int base, int mantissa ) {
		int base2 = base;
		for( int i = 0; i < mantissa-1; i++ ) {
			base2 *= base;
		}
		return base2;
	}
	
}
