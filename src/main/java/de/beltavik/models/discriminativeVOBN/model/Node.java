package de.beltavik.models.discriminativeVOBN.model;

import java.io.PrintStream;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.priors.Prior;

/**
 * A node of a class-conditional context tree. The node models the symbol at <code>position</code> (relative to the
 * offset given to the methods) for each class. Its children are chosen by the symbol at <code>childPosition</code>
 * (also relative to that offset); a negative absolute child position ends the context. Each node holds the counts
 * per class and symbol of the sequences that reach it and the conditional probabilities computed from these counts
 * and the pseudo counts of the {@link Prior}. The contexts of pruned children are collected in an optional pseudo
 * node.
 */
public class Node implements Storable, Cloneable {

	private static final double LOG2 = Math.log( 2 );

	private int position, depth, maxDepth, numberOfClasses, childPosition;

	private Prior prior;

	private AlphabetContainer alphabet;

	private Node[] children;

	private Node pseudoNode;

	/**
	 * counts[class][symbol] and probs[class][symbol]
	 */
	private double[][] counts, probs;

	/**
	 * Creates a new node without children.
	 * 
	 * @param position the position of the modelled symbol
	 * @param depth the depth of this node in its tree
	 * @param maxDepth the maximal depth of the tree below this node
	 * @param numberOfClasses the number of classes
	 * @param prior the prior giving the pseudo counts, may be <code>null</code>
	 * @param childPosition the position whose symbol selects the child, -1 for none
	 * @param alphabet the alphabets of the sequences
	 */
	public Node( int position, int depth, int maxDepth, int numberOfClasses, Prior prior, int childPosition, AlphabetContainer alphabet ) {
		this.position = position;
		this.depth = depth;
		this.maxDepth = maxDepth;
		this.numberOfClasses = numberOfClasses;
		this.prior = prior;
		this.childPosition = childPosition;
		this.alphabet = alphabet;
		this.children = new Node[(int) alphabet.getMaximalAlphabetLength()];
		int a = getNumberOfSymbols();
		this.counts = new double[numberOfClasses][a];
		this.probs = new double[numberOfClasses][a];
		for( int c = 0; c < numberOfClasses; c++ ) {
			java.util.Arrays.fill( probs[c], 1.0 / a );
		}
	}

	/**
	 * Restores a node from its XML representation. Prior and alphabet are not stored; they are set by
	 * {@link #setPriorAndAlphabet(Prior, AlphabetContainer)}.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public Node( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "node" );
		position = XMLParser.extractObjectForTags( xml, "position", int.class );
		depth = XMLParser.extractObjectForTags( xml, "depth", int.class );
		maxDepth = XMLParser.extractObjectForTags( xml, "maxDepth", int.class );
		numberOfClasses = XMLParser.extractObjectForTags( xml, "numberOfClasses", int.class );
		childPosition = XMLParser.extractObjectForTags( xml, "childPosition", int.class );
		counts = XMLParser.extractObjectForTags( xml, "counts", double[][].class );
		probs = XMLParser.extractObjectForTags( xml, "probs", double[][].class );
		children = XMLParser.extractObjectForTags( xml, "children", Node[].class );
		pseudoNode = XMLParser.extractObjectForTags( xml, "pseudoNode", Node.class );
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, position, "position" );
		XMLParser.appendObjectWithTags( buf, depth, "depth" );
		XMLParser.appendObjectWithTags( buf, maxDepth, "maxDepth" );
		XMLParser.appendObjectWithTags( buf, numberOfClasses, "numberOfClasses" );
		XMLParser.appendObjectWithTags( buf, childPosition, "childPosition" );
		XMLParser.appendObjectWithTags( buf, counts, "counts" );
		XMLParser.appendObjectWithTags( buf, probs, "probs" );
		XMLParser.appendObjectWithTags( buf, children, "children" );
		XMLParser.appendObjectWithTags( buf, pseudoNode, "pseudoNode" );
		XMLParser.addTags( buf, "node" );
		return buf;
	}

	/**
	 * Sets prior and alphabet of this node and all nodes below it.
	 */
	void setPriorAndAlphabet( Prior prior, AlphabetContainer alphabet ) {
		this.prior = prior;
		this.alphabet = alphabet;
		for( Node child : children ) {
			if( child != null ) {
				child.setPriorAndAlphabet( prior, alphabet );
			}
		}
		if( pseudoNode != null ) {
			pseudoNode.setPriorAndAlphabet( prior, alphabet );
		}
	}

	@Override
	public Node clone() {
		Node n;
		try {
			n = (Node) super.clone();
		} catch( CloneNotSupportedException e ) {
			throw new RuntimeException( e );
		}
		n.counts = copy( counts );
		n.probs = copy( probs );
		n.children = new Node[children.length];
		for( int i = 0; i < children.length; i++ ) {
			if( children[i] != null ) {
				n.children[i] = children[i].clone();
			}
		}
		n.pseudoNode = pseudoNode == null ? null : pseudoNode.clone();
		return n;
	}

	private static double[][] copy( double[][] a ) {
		double[][] c = new double[a.length][];
		for( int i = 0; i < a.length; i++ ) {
			c[i] = a[i].clone();
		}
		return c;
	}

	private int getNumberOfSymbols() {
		return (int) alphabet.getAlphabetLengthAt( alphabet.isSimple() ? 0 : Math.max( position, 0 ) );
	}

	// ------------------------------------------------------------------ training

	/**
	 * Counts the sequence for class <code>classNum</code> in this node and in the nodes of its context below.
	 */
	public void train( Sequence seq, int classNum ) {
		train( seq, 0, classNum, 1.0 );
	}

	/**
	 * Counts the sequence with offset <code>pos</code> for class <code>classNum</code>.
	 */
	public void train( Sequence seq, int pos, int classNum ) {
		train( seq, pos, classNum, 1.0 );
	}

	/**
	 * Counts the sequence with weight <code>w</code> for class <code>classNum</code>.
	 */
	public void train( Sequence seq, int classNum, double w ) {
		train( seq, 0, classNum, w );
	}

	/**
	 * Counts the sequence with offset <code>pos</code> and weight <code>w</code> for class <code>classNum</code> in
	 * this node and in the nodes of its context below.
	 */
	public void train( Sequence seq, int pos, int classNum, double w ) {
		counts[classNum][seq.discreteVal( pos + position )] += w;
		Node next = getNextNode( seq, pos );
		if( next != null ) {
			next.train( seq, pos, classNum, w );
		}
	}

	/**
	 * Returns the node below this one that the context of <code>seq</code> at offset <code>pos</code> leads to, or
	 * <code>null</code> if the context ends here.
	 */
	private Node getNextNode( Sequence seq, int pos ) {
		int cp = pos + childPosition;
		if( isLeaf() || cp < 0 || cp >= seq.getLength() ) {
			return null;
		}
		Node child = children[seq.discreteVal( cp )];
		return child != null ? child : pseudoNode;
	}

	private Node getDeepestNode( Sequence seq, int pos ) {
		Node n = this, next;
		while( (next = n.getNextNode( seq, pos )) != null ) {
			n = next;
		}
		return n;
	}

	/**
	 * Sets all counts in this node and below to 0.
	 */
	public void clearCounts() {
		for( double[] c : counts ) {
			java.util.Arrays.fill( c, 0 );
		}
		for( Node child : children ) {
			if( child != null ) {
				child.clearCounts();
			}
		}
		if( pseudoNode != null ) {
			pseudoNode.clearCounts();
		}
	}

	/**
	 * Divides all counts of this node by <code>d</code>.
	 */
	public void divideCounts( double d ) {
		for( double[] c : counts ) {
			for( int a = 0; a < c.length; a++ ) {
				c[a] /= d;
			}
		}
	}

	/**
	 * Computes the conditional probabilities of this node and the nodes below from the counts and the pseudo counts
	 * of the prior.
	 */
	public void computeConditionalProbabilities() {
		for( int c = 0; c < numberOfClasses; c++ ) {
			double sum = 0;
			for( int a = 0; a < probs[c].length; a++ ) {
				probs[c][a] = counts[c][a] + (prior == null ? 0 : prior.getPseudoCountFor( c, depth, a ));
				sum += probs[c][a];
			}
			for( int a = 0; a < probs[c].length; a++ ) {
				probs[c][a] = sum > 0 ? probs[c][a] / sum : 1.0 / probs[c].length;
			}
		}
		for( Node child : children ) {
			if( child != null ) {
				child.computeConditionalProbabilities();
			}
		}
		if( pseudoNode != null ) {
			pseudoNode.computeConditionalProbabilities();
		}
	}

	// ------------------------------------------------------------------ scoring

	public double getLogLikelihoodFor( Sequence seq, int classNum ) {
		return getLogLikelihoodFor( seq, 0, classNum );
	}

	/**
	 * Returns the log-probability of the symbol at <code>pos + position</code> given its context and the class.
	 */
	public double getLogLikelihoodFor( Sequence seq, int pos, int classNum ) {
		return Math.log( getDeepestNode( seq, pos ).probs[classNum][seq.discreteVal( pos + position )] );
	}

	public double getLogLikelihoodRatioFor( Sequence seq ) {
		return getLogLikelihoodRatioFor( seq, 0 );
	}

	/**
	 * Returns the log-likelihood of class 0 minus that of class 1 for the symbol at <code>pos + position</code>.
	 */
	public double getLogLikelihoodRatioFor( Sequence seq, int pos ) {
		Node n = getDeepestNode( seq, pos );
		int s = seq.discreteVal( pos + position );
		return Math.log( n.probs[0][s] ) - Math.log( n.probs[1][s] );
	}

	/**
	 * Returns the probability of <code>symbol</code> for class <code>classNum</code> in the node that the parent
	 * symbols <code>context</code> (from this node downwards) lead to.
	 */
	public double getLikelihoodFor( byte symbol, int classNum, byte... context ) {
		Node n = this;
		for( byte b : context ) {
			if( n.isLeaf() ) {
				break;
			}
			if( n.children[b] != null ) {
				n = n.children[b];
			} else {
				if( n.pseudoNode != null ) {
					n = n.pseudoNode;
				}
				break;
			}
		}
		return n.probs[classNum][symbol];
	}

	public double getConditionalProbabilityFor( int symbol, int classNum ) {
		return probs[classNum][symbol];
	}

	public void setConditionalProbabilityFor( int symbol, int classNum, double p ) {
		probs[classNum][symbol] = p;
	}

	/**
	 * Normalises the conditional probabilities of each class to sum 1.
	 */
	public void reStandardize() {
		for( double[] p : probs ) {
			double sum = 0;
			for( double v : p ) {
				sum += v;
			}
			for( int a = 0; a < p.length; a++ ) {
				p[a] /= sum;
			}
		}
	}

	/**
	 * Sets the conditional probabilities of class <code>classNum</code> to the mixture of those of the children and
	 * the pseudo node, weighted by their numbers of samples of that class.
	 */
	public void sumUpParametersOfChildren( int classNum ) {
		double[] p = new double[probs[classNum].length];
		double total = 0;
		for( Node child : children ) {
			total += add( p, child, classNum );
		}
		total += add( p, pseudoNode, classNum );
		if( total > 0 ) {
			for( int a = 0; a < p.length; a++ ) {
				probs[classNum][a] = p[a] / total;
			}
		}
	}

	private static double add( double[] p, Node n, int classNum ) {
		if( n == null ) {
			return 0;
		}
		double w = n.getNumberOfSamplesForClass( classNum );
		for( int a = 0; a < p.length; a++ ) {
			p[a] += w * n.probs[classNum][a];
		}
		return w;
	}

	/**
	 * Replaces the counts and conditional probabilities of class <code>classNum</code> of this node by those of
	 * <code>ancestor</code>.
	 */
	public void pruneNode( Node ancestor, int classNum ) {
		counts[classNum] = ancestor.counts[classNum].clone();
		probs[classNum] = ancestor.probs[classNum].clone();
	}

	// ------------------------------------------------------------------ structure

	public Node getChildForSymbol( int symbol ) {
		return children[symbol];
	}

	public void setChildForSymbol( int symbol, Node child ) {
		children[symbol] = child;
	}

	/**
	 * The number of child slots, i.e. the number of symbols at the child position (at the own position if there is
	 * no child position).
	 */
	public int getNumberOfChildren() {
		if( childPosition >= 0 && !alphabet.isSimple() ) {
			return (int) alphabet.getAlphabetLengthAt( childPosition );
		}
		return getNumberOfSymbols();
	}

	public boolean isLeaf() {
		for( Node child : children ) {
			if( child != null ) {
				return false;
			}
		}
		return pseudoNode == null;
	}

	/**
	 * Whether this inner node has lost some of its children by pruning.
	 */
	public boolean hasPrunedChildren() {
		if( depth >= maxDepth ) {
			return false;
		}
		for( int i = 0; i < getNumberOfChildren(); i++ ) {
			if( children[i] == null ) {
				return true;
			}
		}
		return false;
	}

	public boolean hasPseudoNode() {
		return pseudoNode != null;
	}

	public Node getPseudoNode() {
		return pseudoNode;
	}

	/**
	 * Creates the pseudo node that collects the counts of the contexts whose children are pruned: the counts of this
	 * node less those of the remaining children.
	 */
	public void createPseudoNode() {
		Node p = new Node( position, depth + 1, depth + 1, numberOfClasses, prior, -1, alphabet );
		for( int c = 0; c < numberOfClasses; c++ ) {
			for( int a = 0; a < counts[c].length; a++ ) {
				double v = counts[c][a];
				for( Node child : children ) {
					if( child != null ) {
						v -= child.counts[c][a];
					}
				}
				p.counts[c][a] = Math.max( v, 0 );
			}
		}
		p.computeConditionalProbabilities();
		pseudoNode = p;
	}

	public void removePseudoNode() {
		pseudoNode = null;
	}

	public int countEdgesUnderNode() {
		int e = pseudoNode == null ? 0 : 1;
		for( Node child : children ) {
			if( child != null ) {
				e += 1 + child.countEdgesUnderNode();
			}
		}
		return e;
	}

	/**
	 * Counts the nodes below (and including) this node that hold parameters used for some context: leaves, pseudo
	 * nodes and inner nodes with pruned children.
	 */
	public int countPartialLeavesUnderNode() {
		if( isLeaf() ) {
			return 1;
		}
		int n = pseudoNode != null || hasPrunedChildren() ? 1 : 0;
		for( Node child : children ) {
			if( child != null ) {
				n += child.countPartialLeavesUnderNode();
			}
		}
		return n;
	}

	/**
	 * The number of levels of the tree below (and including) this node.
	 */
	public int getHeight() {
		int h = 0;
		for( Node child : children ) {
			if( child != null ) {
				h = Math.max( h, child.getHeight() );
			}
		}
		return h + 1;
	}

	// ------------------------------------------------------------------ statistics

	public double getNumberOfSamplesForClass( int classNum ) {
		double n = 0;
		for( double v : counts[classNum] ) {
			n += v;
		}
		return n;
	}

	public double getNumberOfSamplesInNode() {
		double n = 0;
		for( int c = 0; c < numberOfClasses; c++ ) {
			n += getNumberOfSamplesForClass( c );
		}
		return n;
	}

	/**
	 * Returns the mutual information (in bits) between the class and the symbol of the samples in this node.
	 */
	public double getConditionalMutualInformation() {
		double n = getNumberOfSamplesInNode();
		if( n <= 0 ) {
			return 0;
		}
		double[] perSymbol = new double[counts[0].length];
		for( double[] c : counts ) {
			for( int a = 0; a < c.length; a++ ) {
				perSymbol[a] += c[a];
			}
		}
		double mi = 0;
		for( int c = 0; c < numberOfClasses; c++ ) {
			double nc = getNumberOfSamplesForClass( c );
			for( int a = 0; a < counts[c].length; a++ ) {
				if( counts[c][a] > 0 ) {
					mi += counts[c][a] / n * Math.log( counts[c][a] * n / (nc * perSymbol[a]) ) / LOG2;
				}
			}
		}
		return mi;
	}

	/**
	 * Returns the sum of the conditional mutual informations of the nodes below that hold parameters, each weighted
	 * by its share of the <code>n</code> samples.
	 */
	public double getGlobalConditionalMutualInformationForSubtree( double n ) {
		if( n <= 0 ) {
			return 0;
		}
		double own = getNumberOfSamplesInNode();
		if( isLeaf() ) {
			return own / n * getConditionalMutualInformation();
		}
		double sum = 0, below = 0;
		for( Node child : children ) {
			if( child != null ) {
				sum += child.getGlobalConditionalMutualInformationForSubtree( n );
				below += child.getNumberOfSamplesInNode();
			}
		}
		if( pseudoNode != null ) {
			sum += pseudoNode.getGlobalConditionalMutualInformationForSubtree( n );
		} else if( own > below ) {
			sum += (own - below) / n * getConditionalMutualInformation();
		}
		return sum;
	}

	// ------------------------------------------------------------------ accessors

	public int getPosition() {
		return position;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition( int childPosition ) {
		this.childPosition = childPosition;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth( int depth ) {
		this.depth = depth;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth( int maxDepth ) {
		this.maxDepth = maxDepth;
	}

	public int getNumberOfClasses() {
		return numberOfClasses;
	}

	public Prior getPrior() {
		return prior;
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabet;
	}

	// ------------------------------------------------------------------ output

	public String toStringRepresentation() {
		StringBuffer sb = new StringBuffer();
		append( sb, "" );
		return sb.toString();
	}

	private void append( StringBuffer sb, String indent ) {
		sb.append( indent ).append( "pos " ).append( position ).append( ", depth " ).append( depth ).append( ", parent " )
				.append( childPosition );
		for( int c = 0; c < numberOfClasses; c++ ) {
			sb.append( ", class " ).append( c ).append( ": " ).append( java.util.Arrays.toString( probs[c] ) );
		}
		sb.append( '\n' );
		for( int i = 0; i < children.length; i++ ) {
			if( children[i] != null ) {
				sb.append( indent ).append( " symbol " ).append( i ).append( ":\n" );
				children[i].append( sb, indent + "  " );
			}
		}
		if( pseudoNode != null ) {
			sb.append( indent ).append( " pseudo:\n" );
			pseudoNode.append( sb, indent + "  " );
		}
	}

	public void print( PrintStream out ) {
		out.print( toStringRepresentation() );
	}
}
