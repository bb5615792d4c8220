/*
 * Maximal-dependence-decomposition tree for the MSP-MDD classifier. An inner node models the
 * symbol at its split position (one free log weight per symbol) and hands the sequence to its
 * left child if that symbol is the split symbol, else to its right child; the children model the
 * positions not split on above them. A leaf is a position weight matrix over the positions still
 * allowed. The tree is grown by initializeFunction: at a node with enough (weighted) sequences the
 * allowed position whose consensus-symbol indicator depends most on the other allowed positions
 * (summed chi-square statistics) is split if that sum exceeds the threshold.
 */
package de.beltavik.scoringFunctions.mdd;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.util.Arrays;

/**
 * Scores a sequence by walking down the tree: each inner node adds the log weight of the symbol at
 * its split position, and the leaf that is reached adds the log weights of its remaining
 * positions. Children receive a copy of their parent's allowed array with the parent's split
 * position cleared. Parameters are laid out in pre-order: a node's symbol weights first, then the
 * whole left subtree, then the whole right subtree. The offset arithmetic in scoring with
 * derivatives, fill, set, the prior gradient and the partial normalisation all follows that order.
 * Growing changes the tree shape, so the parameter count is only fixed after initializeFunction.
 */
public class MSPMDDScoringFunction extends AbstractNormalizableScoringFunction {

	/**
	 * Positions this node may still model; false at every split position on the path from the
	 * root.
	 */
	private boolean[] allowed;
	private double ess;
	private double minSplitWeight;
	private double threshold;
	private boolean initialized;

	/**
	 * Selects which group of fields below the methods read: the leaf arrays or the split fields
	 * and children.
	 */
	private boolean isLeaf;
	/** inner node */
	private int splitpos, splitsym;
	/**
	 * One log weight per symbol of the alphabet at splitpos; the weight at splitsym routes to the
	 * left child and all others route to the right.
	 */
	private double[] symPars;
	private MSPMDDScoringFunction leftChild, rightChild;
	/** leaf: log weights [index of allowed position][symbol] */
	private double[][] pwm;
	/**
	 * idxOfAllowed[j] is the sequence position that pwm row j models, in increasing order.
	 */
	private int[] idxOfAllowed;

	/**
	 * @param alphabets the discrete alphabets
	 * @param length the length of the sequences
	 * @param ess the equivalent sample size
	 * @param minSplitWeight a node is split only if its sequences weigh at least this much
	 * @param threshold the least summed chi-square statistic that makes a split
	 */
	public MSPMDDScoringFunction( AlphabetContainer alphabets, int length, double ess, double minSplitWeight, double threshold ) {
		// The root allows every position.
		this( alphabets, length, ess, minSplitWeight, threshold, fill( length ) );
	}

	private static boolean[] fill( int length ) {
		boolean[] a = new boolean[length];
		Arrays.fill( a, true );
		return a;
	}

	private MSPMDDScoringFunction( AlphabetContainer alphabets, int length, double ess, double minSplitWeight, double threshold, boolean[] allowed ) {
		super( alphabets, length );
		this.ess = ess;
		this.minSplitWeight = minSplitWeight;
		this.threshold = threshold;
		// A new node starts as a uniform leaf until grow decides whether to split it.
		makeLeaf( allowed );
	}

	public MSPMDDScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Resets the node to a leaf over the given positions, with uniform weights -log(alphabet
	 * size), and drops any subtree. It reads alphabets, so alphabets must be set before it runs.
	 */
	private void makeLeaf( boolean[] allowed ) {
		this.allowed = allowed.clone();
		isLeaf = true;
		splitpos = splitsym = -1;
		symPars = null;
		leftChild = rightChild = null;
		int n = 0;
		for( boolean b : allowed ) {
			n += b ? 1 : 0;
		}
		idxOfAllowed = new int[n];
		pwm = new double[n][];
		n = 0;
		for( int i = 0; i < allowed.length; i++ ) {
			if( allowed[i] ) {
				idxOfAllowed[n] = i;
				int a = (int)alphabets.getAlphabetLengthAt( i );
				pwm[n] = new double[a];
				Arrays.fill( pwm[n], -Math.log( a ) );
				n++;
			}
		}
	}

	@Override
	public MSPMDDScoringFunction clone() throws CloneNotSupportedException {
		MSPMDDScoringFunction c = (MSPMDDScoringFunction)super.clone();
		c.allowed = allowed.clone();
		if( isLeaf ) {
			c.idxOfAllowed = idxOfAllowed.clone();
			c.pwm = new double[pwm.length][];
			for( int i = 0; i < pwm.length; i++ ) {
				c.pwm[i] = pwm[i].clone();
			}
		} else {
			c.symPars = symPars.clone();
			// The children are cloned recursively, so the whole tree is copied.
			c.leftChild = leftChild.clone();
			c.rightChild = rightChild.clone();
		}
		return c;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public int getNumberOfLeaves() {
		return isLeaf ? 1 : leftChild.getNumberOfLeaves() + rightChild.getNumberOfLeaves();
	}

	public int getSplitPosition() {
		return splitpos;
	}

	private double rightLogSum() {
		// Log of the summed weights of all non-split symbols, which is the mass of taking the
		// right branch; for example, four weights of log 0.25 with split symbol 0 give log 0.75.
		double[] v = new double[symPars.length - 1];
		for( int a = 0, k = 0; a < symPars.length; a++ ) {
			if( a != splitsym ) {
				v[k++] = symPars[a];
			}
		}
		return Normalisation.getLogSum( v );
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		if( isLeaf ) {
			double s = 0;
			for( int j = 0; j < idxOfAllowed.length; j++ ) {
				s += pwm[j][seq.discreteVal( start + idxOfAllowed[j] )];
			}
			return s;
		}
		int a = seq.discreteVal( start + splitpos );
		// Only the branch that the symbol selects is scored, so only the parameters on that one
		// root-to-leaf path count.
		return symPars[a] + ( a == splitsym ? leftChild : rightChild ).getLogScore( seq, start );
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		return getLogScoreAndPartialDerivation( seq, start, indices, partialDer, 0 );
	}

	private double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer, int off ) {
		if( isLeaf ) {
			double s = 0;
			for( int j = 0; j < idxOfAllowed.length; j++ ) {
				int a = seq.discreteVal( start + idxOfAllowed[j] );
				s += pwm[j][a];
				// Row j takes alphabet-size slots starting at off, so symbol a of that row has
				// index off + a; off then moves past the row.
				indices.add( off + a );
				partialDer.add( 1 );
				off += pwm[j].length;
			}
			return s;
		}
		int a = seq.discreteVal( start + splitpos );
		indices.add( off + a );
		partialDer.add( 1 );
		// The left subtree's parameters follow this node's symbol weights directly, and the right
		// subtree's follow the left subtree's, the same order fill and set use.
		off += symPars.length;
		if( a == splitsym ) {
			return symPars[a] + leftChild.getLogScoreAndPartialDerivation( seq, start, indices, partialDer, off );
		} else {
			return symPars[a] + rightChild.getLogScoreAndPartialDerivation( seq, start, indices, partialDer, off + leftChild.getNumberOfParameters() );
		}
	}

	@Override
	public int getNumberOfParameters() {
		if( isLeaf ) {
			int n = 0;
			for( double[] p : pwm ) {
				n += p.length;
			}
			return n;
		}
		return symPars.length + leftChild.getNumberOfParameters() + rightChild.getNumberOfParameters();
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] p = new double[getNumberOfParameters()];
		fill( p, 0 );
		return p;
	}

	private int fill( double[] p, int off ) {
		if( isLeaf ) {
			for( double[] row : pwm ) {
				System.arraycopy( row, 0, p, off, row.length );
				off += row.length;
			}
			return off;
		}
		System.arraycopy( symPars, 0, p, off, symPars.length );
		// The left subtree is written first and returns the offset where the right subtree starts.
		return rightChild.fill( p, leftChild.fill( p, off + symPars.length ) );
	}

	@Override
	public void setParameters( double[] params, int start ) {
		set( params, start );
	}

	private int set( double[] p, int off ) {
		if( isLeaf ) {
			for( double[] row : pwm ) {
				System.arraycopy( p, off, row, 0, row.length );
				off += row.length;
			}
			return off;
		}
		System.arraycopy( p, off, symPars, 0, symPars.length );
		// Reads in the order fill writes, so setParameters(getCurrentParameterValues(), 0)
		// restores the current state.
		return rightChild.set( p, leftChild.set( p, off + symPars.length ) );
	}

	@Override
	public double getLogNormalizationConstant() {
		if( isLeaf ) {
			double z = 0;
			for( double[] row : pwm ) {
				z += Normalisation.getLogSum( row );
			}
			return z;
		}
		// Sums over both branches in log space: the split symbol's weight times the left subtree's
		// constant, plus the other symbols' summed weight times the right subtree's constant.
		return Normalisation.getLogSum( symPars[splitsym] + leftChild.getLogNormalizationConstant(), rightLogSum() + rightChild.getLogNormalizationConstant() );
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		if( isLeaf ) {
			for( double[] row : pwm ) {
				// A leaf's constant is the product of its row sums, so the log derivative of one
				// weight is its row share added to the whole log constant.
				if( parameterIndex < row.length ) {
					return row[parameterIndex] - Normalisation.getLogSum( row ) + getLogNormalizationConstant();
				}
				parameterIndex -= row.length;
			}
		} else {
			if( parameterIndex < symPars.length ) {
				// A symbol weight multiplies only the constant of the child it routes to, which
				// gives its log derivative.
				return symPars[parameterIndex] + ( parameterIndex == splitsym ? leftChild : rightChild ).getLogNormalizationConstant();
			}
			parameterIndex -= symPars.length;
			if( parameterIndex < leftChild.getNumberOfParameters() ) {
				// A left-subtree parameter's derivative is the left subtree's own, scaled by the
				// split symbol's weight.
				return symPars[splitsym] + leftChild.getLogPartialNormalizationConstant( parameterIndex );
			}
			parameterIndex -= leftChild.getNumberOfParameters();
			if( parameterIndex < rightChild.getNumberOfParameters() ) {
				// A right-subtree parameter's derivative is scaled by the summed weight of the
				// non-split symbols.
				return rightLogSum() + rightChild.getLogPartialNormalizationConstant( parameterIndex );
			}
		}
		// Reached when the index lies beyond this subtree's parameters.
		throw new Exception( "wrong parameter index" );
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		if( isLeaf ) {
			for( double[] row : pwm ) {
				if( index < row.length ) {
					return row.length;
				}
				index -= row.length;
			}
		} else {
			if( index < symPars.length ) {
				// Each symbol weight of a split is one outcome of the categorical variable at the
				// split position.
				return symPars.length;
			}
			index -= symPars.length;
			if( index < leftChild.getNumberOfParameters() ) {
				return leftChild.getSizeOfEventSpaceForRandomVariablesOfParameter( index );
			}
			return rightChild.getSizeOfEventSpaceForRandomVariablesOfParameter( index - leftChild.getNumberOfParameters() );
		}
		throw new IndexOutOfBoundsException( "wrong parameter index" );
	}

	@Override
	public double getEss() {
		return ess;
	}

	private static double logDirichlet( double ess, double[] logWeights ) {
		int k = logWeights.length;
		double ls = Normalisation.getLogSum( logWeights );
		// Log normaliser of a symmetric Dirichlet with ess/k per symbol, then ess/k times each log
		// probability.
		double v = Gamma.logOfGamma( ess ) - k * Gamma.logOfGamma( ess / k );
		for( double w : logWeights ) {
			v += ess / k * ( w - ls );
		}
		return v;
	}

	private static void addDirichletGradient( double ess, double[] logWeights, double[] grad, int off ) {
		double ls = Normalisation.getLogSum( logWeights );
		for( int a = 0; a < logWeights.length; a++ ) {
			// Gradient of the term above for weight a: ess/k minus ess times the weight's
			// normalised probability.
			grad[off + a] += ess / logWeights.length - ess * Math.exp( logWeights[a] - ls );
		}
	}

	/**
	 * Dirichlet priors with this node's ess on the split symbols and on each leaf position; the
	 * children get the ess shares of their branches.
	 */
	@Override
	public double getLogPriorTerm() {
		if( ess <= 0 ) {
			return 0;
		}
		if( isLeaf ) {
			double v = 0;
			for( double[] row : pwm ) {
				v += logDirichlet( ess, row );
			}
			return v;
		}
		// The children were built with ess/A and ess(A-1)/A, where A is the alphabet size at the
		// split, so the two branch shares add up to this node's ess.
		return logDirichlet( ess, symPars ) + leftChild.getLogPriorTerm() + rightChild.getLogPriorTerm();
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		if( ess <= 0 ) {
			return;
		}
		if( isLeaf ) {
			for( double[] row : pwm ) {
				addDirichletGradient( ess, row, grad, start );
				start += row.length;
			}
		} else {
			addDirichletGradient( ess, symPars, grad, start );
			start += symPars.length;
			leftChild.addGradientOfLogPriorTerm( grad, start );
			// The right subtree's gradient slots start right after the left subtree's parameters.
			rightChild.addGradientOfLogPriorTerm( grad, start + leftChild.getNumberOfParameters() );
		}
	}

	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		// data[index] must be non-null; a missing weights array or weights row gives each sequence
		// weight 1.
		Sample_2 s = data[index];
		Sequence[] seqs = new Sequence[s.getNumberOfElements()];
		double[] w = new double[seqs.length];
		for( int i = 0; i < seqs.length; i++ ) {
			seqs[i] = s.getElementAt( i );
			w[i] = weights == null || weights[index] == null ? 1 : weights[index][i];
		}
		// grow rebuilds the tree from scratch, so any earlier tree and its parameters are
		// discarded.
		grow( seqs, w );
		initialized = true;
	}

	private static double[] frequencies( double[] counts, double ess ) {
		double[] p = new double[counts.length];
		double sum = 0;
		for( int a = 0; a < p.length; a++ ) {
			// Adds ess/k pseudocounts per symbol. For example, counts {3,1,0,0} with ess 4 become
			// {4,2,1,1} over 8, giving log 1/2, 1/4, 1/8, 1/8. With no counts and ess 0 the sum is
			// 0, and the row falls back to uniform -log k.
			sum += counts[a] + ess / p.length;
		}
		for( int a = 0; a < p.length; a++ ) {
			p[a] = sum > 0 ? Math.log( ( counts[a] + ess / p.length ) / sum ) : -Math.log( p.length );
		}
		return p;
	}

	/**
	 * The sum over the other allowed positions of the chi-square statistics between the indicator
	 * of symbol c at position i and the symbol at the other position.
	 */
	private double dependence( Sequence[] seqs, double[] w, int i, int c ) {
		double d = 0;
		for( int j : idxOfAllowed ) {
			if( j == i ) {
				continue;
			}
			int a = (int)alphabets.getAlphabetLengthAt( j );
			double[][] tab = new double[2][a];
			double total = 0;
			for( int n = 0; n < seqs.length; n++ ) {
				// Row 0 collects the weight of sequences with symbol c at i and row 1 the rest;
				// the column is the symbol at j.
				tab[seqs[n].discreteVal( i ) == c ? 0 : 1][seqs[n].discreteVal( j )] += w[n];
				total += w[n];
			}
			for( int r = 0; r < 2; r++ ) {
				double rs = 0;
				for( double v : tab[r] ) {
					rs += v;
				}
				for( int b = 0; b < a; b++ ) {
					double cs = tab[0][b] + tab[1][b];
					// Expected count under independence, built from row and column sums. Example:
					// tab {{5,0},{0,5}} gives e = 2.5 in each cell and 2.5 per cell, so 10 in
					// total. Cells whose expected count is 0 are skipped.
					double e = rs * cs / total;
					if( e > 0 ) {
						d += ( tab[r][b] - e ) * ( tab[r][b] - e ) / e;
					}
				}
			}
		}
		return d;
	}

	private void grow( Sequence[] seqs, double[] w ) {
		// Starting from a leaf clears any earlier split, so a node that stays unsplit keeps only
		// its fitted PWM.
		makeLeaf( allowed );
		double total = 0;
		for( double v : w ) {
			total += v;
		}
		int bestPos = -1, bestSym = -1;
		// best starts at threshold, so a split needs a statistic strictly above it.
		double best = threshold;
		// A node lighter than minSplitWeight is not split, and at least two allowed positions are
		// needed because the statistic pairs a position with the others.
		if( total >= minSplitWeight && idxOfAllowed.length > 1 ) {
			for( int i : idxOfAllowed ) {
				double[] counts = new double[(int)alphabets.getAlphabetLengthAt( i )];
				for( int n = 0; n < seqs.length; n++ ) {
					counts[seqs[n].discreteVal( i )] += w[n];
				}
				int c = 0;
				// The consensus c is the heaviest symbol; on ties the lowest index wins.
				for( int a = 1; a < counts.length; a++ ) {
					if( counts[a] > counts[c] ) {
						c = a;
					}
				}
				// A consensus with no weight, or with all of it, makes the indicator constant, so
				// the position cannot show dependence and is skipped.
				if( counts[c] <= 0 || counts[c] >= total ) {
					continue;
				}
				double d = dependence( seqs, w, i, c );
				if( d > best ) {
					best = d;
					bestPos = i;
					bestSym = c;
				}
			}
		}
		if( bestPos < 0 ) {
			for( int j = 0; j < idxOfAllowed.length; j++ ) {
				double[] counts = new double[pwm[j].length];
				for( int n = 0; n < seqs.length; n++ ) {
					counts[seqs[n].discreteVal( idxOfAllowed[j] )] += w[n];
				}
				// Without a split, each allowed row gets smoothed frequencies using this node's
				// ess.
				pwm[j] = frequencies( counts, ess );
			}
			return;
		}
		isLeaf = false;
		pwm = null;
		splitpos = bestPos;
		splitsym = bestSym;
		double[] counts = new double[(int)alphabets.getAlphabetLengthAt( splitpos )];
		int nl = 0;
		for( int n = 0; n < seqs.length; n++ ) {
			int a = seqs[n].discreteVal( splitpos );
			counts[a] += w[n];
			// nl counts sequences rather than weights, because it sizes the arrays for the left
			// branch.
			nl += a == splitsym ? 1 : 0;
		}
		// The split weights are smoothed frequencies of every symbol at the split position, not
		// only the split symbol.
		symPars = frequencies( counts, ess );
		Sequence[] ls = new Sequence[nl], rs = new Sequence[seqs.length - nl];
		double[] lw = new double[nl], rw = new double[seqs.length - nl];
		for( int n = 0, l = 0, r = 0; n < seqs.length; n++ ) {
			if( seqs[n].discreteVal( splitpos ) == splitsym ) {
				ls[l] = seqs[n];
				lw[l++] = w[n];
			} else {
				rs[r] = seqs[n];
				rw[r++] = w[n];
			}
		}
		boolean[] childAllowed = allowed.clone();
		childAllowed[splitpos] = false;
		// ess is divided by branch, one A-th to the left and the rest to the right; for example,
		// ess 4 with A = 4 gives 1 and 3.
		double a = counts.length;
		leftChild = new MSPMDDScoringFunction( alphabets, length, ess / a, minSplitWeight, threshold, childAllowed );
		rightChild = new MSPMDDScoringFunction( alphabets, length, ess * ( a - 1 ) / a, minSplitWeight, threshold, childAllowed );
		// A branch with no sequences stays a leaf, because every consensus there has zero weight,
		// and its rows become uniform.
		leftChild.grow( ls, lw );
		rightChild.grow( rs, rw );
		// Children never pass through initializeFunction, so they are marked initialised here.
		leftChild.initialized = rightChild.initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		if( isLeaf ) {
			for( double[] row : pwm ) {
				for( int a = 0; a < row.length; a++ ) {
					// The log of a uniform draw shifted by 1E-6 stays finite even when the draw is
					// 0.
					row[a] = Math.log( r.nextDouble() + 1E-6 );
				}
			}
		} else {
			for( int a = 0; a < symPars.length; a++ ) {
				symPars[a] = Math.log( r.nextDouble() + 1E-6 );
			}
			leftChild.initializeFunctionRandomly( freeParams );
			rightChild.initializeFunctionRandomly( freeParams );
		}
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public String getInstanceName() {
		return "MSPMDD";
	}

	/**
	 * The tree for MSPDotTrees: inner nodes with the symbol distribution at the split position,
	 * leaves with the PWM of the allowed positions.
	 */
	public MSPDotTrees.Node toGeneric() throws Exception {
		if( isLeaf ) {
			double[][] p = new double[pwm.length][];
			for( int j = 0; j < pwm.length; j++ ) {
				p[j] = pwm[j].clone();
				// The normalisation runs on copies, so the log weights stored in the tree keep
				// their values.
				Normalisation.logSumNormalisation( p[j] );
				for( int a = 0; a < p[j].length; a++ ) {
					p[j][a] = Math.exp( p[j][a] );
				}
			}
			return new MSPDotTrees.Leaf( p, allowed );
		}
		double[] probs = symPars.clone();
		Normalisation.logSumNormalisation( probs );
		for( int a = 0; a < probs.length; a++ ) {
			probs[a] = Math.exp( probs[a] );
		}
		return new MSPDotTrees.InnerNode( splitpos, alphabets.getSymbol( splitpos, splitsym ), leftChild.toGeneric(), rightChild.toGeneric(), probs, splitsym );
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		XMLParser.appendObjectWithTags( xml, length, "length" );
		XMLParser.appendObjectWithTags( xml, allowed, "allowed" );
		XMLParser.appendObjectWithTags( xml, ess, "ess" );
		XMLParser.appendObjectWithTags( xml, minSplitWeight, "minSplitWeight" );
		XMLParser.appendObjectWithTags( xml, threshold, "threshold" );
		XMLParser.appendObjectWithTags( xml, initialized, "initialized" );
		XMLParser.appendObjectWithTags( xml, isLeaf, "isLeaf" );
		if( isLeaf ) {
			XMLParser.appendObjectWithTags( xml, pwm, "pwm" );
		} else {
			XMLParser.appendObjectWithTags( xml, splitpos, "splitpos" );
			XMLParser.appendObjectWithTags( xml, splitsym, "splitsym" );
			XMLParser.appendObjectWithTags( xml, symPars, "symPars" );
			XMLParser.appendObjectWithTags( xml, leftChild, "leftChild" );
			XMLParser.appendObjectWithTags( xml, rightChild, "rightChild" );
		}
		XMLParser.addTags( xml, getInstanceName() );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, getInstanceName() );
		alphabets = XMLParser.extractObjectForTags( xml, "alphabets", AlphabetContainer.class );
		length = XMLParser.extractObjectForTags( xml, "length", int.class );
		ess = XMLParser.extractObjectForTags( xml, "ess", double.class );
		minSplitWeight = XMLParser.extractObjectForTags( xml, "minSplitWeight", double.class );
		threshold = XMLParser.extractObjectForTags( xml, "threshold", double.class );
		// makeLeaf needs alphabets, so it runs after they are extracted. It also rebuilds
		// idxOfAllowed, which the XML does not hold, before the stored leaf or split state
		// replaces its defaults.
		makeLeaf( XMLParser.extractObjectForTags( xml, "allowed", boolean[].class ) );
		initialized = XMLParser.extractObjectForTags( xml, "initialized", boolean.class );
		isLeaf = XMLParser.extractObjectForTags( xml, "isLeaf", boolean.class );
		if( isLeaf ) {
			pwm = XMLParser.extractObjectForTags( xml, "pwm", double[][].class );
		} else {
			pwm = null;
			splitpos = XMLParser.extractObjectForTags( xml, "splitpos", int.class );
			splitsym = XMLParser.extractObjectForTags( xml, "splitsym", int.class );
			symPars = XMLParser.extractObjectForTags( xml, "symPars", double[].class );
			leftChild = XMLParser.extractObjectForTags( xml, "leftChild", MSPMDDScoringFunction.class );
			rightChild = XMLParser.extractObjectForTags( xml, "rightChild", MSPMDDScoringFunction.class );
		}
	}

	public String toString() {
		if( isLeaf ) {
			return "leaf " + Arrays.toString( idxOfAllowed ) + "\n";
		}
		// Replacing the newlines in the children's text indents each deeper level by two more
		// spaces.
		return "split " + splitpos + "=" + alphabets.getSymbol( splitpos, splitsym ) + "\n  left: " + leftChild.toString().replace( "\n", "\n  " ) + "\n  right: " + rightChild.toString().replace( "\n", "\n  " );
	}
}
