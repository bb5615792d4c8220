/*
 * Declares the state of a vom structure: the site order arrays ins and outs, two-dimensional int
 * tables per position, arrays of StructNode trees, and flags for permutation, gaps and minus use.
 * Instances are built in one of two ways. The first takes the position arrays pos1 and pos2,
 * optionally with a StringBuffer and a minus flag. The second takes a Sample_2 with a weight array
 * and alpha and beta, the same inputs that the chi, KLQ and global permutation methods take. XML
 * text enters through parseXML and leaves through toXML and printXML. StructNode, Element and
 * Cluster are the nested building blocks for tree nodes and linked chains of positions.
 */
package de.alvitro.seqsignals.models.vom;

import unnamed.Sample.UnsupportedViewTypeException;

import java.io.PrintWriter;

import unnamed.Sample_2;
import unnamed.Sequence;

public class SeqStructure {
	/**
	 * Static, so one value is shared by every SeqStructure instance.
	 */
	private static double log2;

//site structure info-----
	/** site orders */
	private int[] ins;
	private int[] outs;
//position structure info-----
	private int[][] nexts;
	/**
	 * nexts and nextIn are jagged two-dimensional arrays, so each row may have its own length.
	 */
	private int[][] nextIn;
//cluster info-----
	private StructNode[] nodes;
	/**
	 * nodes and inNodes hold StructNode references, and StructNode is a static nested class, so
	 * these nodes keep no link back to a SeqStructure.
	 */
	private StructNode[] inNodes;

//permutations
	private boolean permuted;

	/**
	 * Per-instance flags that stay false until assigned; the constructors with a MinusUsability or
	 * MinusUsabiity argument take the matching input.
	 */
	private boolean useGaps;
	private boolean useMinus;

	/**
	 * Static flag that defaults to false and is shared by all instances, so changing it affects
	 * every structure of this class at once.
	 */
	private static boolean USE_GMSHT;

	public SeqStructure() {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	public SeqStructure(StringBuffer str, int[] pos1, int[] pos2, boolean MinusUsability) {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	public SeqStructure(int[] pos1, int[] pos2, boolean MinusUsability) {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	// create vom order from sequence
	public SeqStructure(int[] pos1, int[] pos2, Sample_2 sample, double[] ws, int numThreads, double alpha,
			float beta) throws UnsupportedViewTypeException {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	
	/**
	 * Widest constructor. Besides the Sample_2 inputs it takes K, a minus flag and an alphabet
	 * size AlphabetN, and unlike the constructor above it declares no checked exception.
	 */
	public SeqStructure(int[] pos1, int[] pos2, Sample_2 sample, double[] ws, int K, boolean MinusUsabiity, int AlphabetN, double alpha, float beta) {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}
	
	/**
	 * Package-private, like getChiOrder and getGlobalPermutation, so only classes in this package
	 * can call it; getKLQ takes the same parameters and is public.
	 */
	double[][] getChi(Sample_2 sample, double[] ws, int nPeople, double alpha, float beta) {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	int[][] getChiOrder(Sample_2 sample, double[] ws, int nPeople, double alpha, float beta) {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}
	
	public double[][] getKLQ(Sample_2 sample, double[] ws, int nPeople, double alpha, float beta) {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/** getting insert sites */
	public int[] getIns(){		
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/** getting delete sites */
	public int[] getOuts(){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Overrides Object.clone with a public covariant return type, so callers get a SeqStructure
	 * without a cast and without handling CloneNotSupportedException.
	 */
	public SeqStructure clone() {
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/** parse from XML format */
	public void parseXML(StringBuffer str) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * モデルをXML形式で出力するメソッド
	 */
	public StringBuffer toXML(){
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Writes to a PrintWriter supplied by the caller, whereas toXML hands the text back in a
	 * StringBuffer.
	 */
	public void printXML(PrintWriter writer){
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Declares the checked Exception, so every caller must catch or rethrow it.
	 */
	public int getOrderFor(int wordPos) throws Exception{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/** ノードに対して、そのXMLに出力した時のオーダを付加する */
	private int getOrderNodes(StructNode node, int pos){
		throw new Error("Unresolved compilation problem: \n");
	}

	/** insert or outし始めるsite番目を返す*/
	public int nextInsertPos(int p, int m, int parn, Sequence seq){
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}
	
	/**
	 * Takes the same first four parameters as nextInsertPos plus an extra index i.
	 */
	public int nextPosAt(int p, int m, int parn, Sequence seq, int i){
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/** Alphabetの順番を予測する*/
	int[] getGlobalPermutation(Sample_2 sample, double[] ws, int nPeople, double alpha, float beta) {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	// Node of VOM Structure Tree
	public static class StructNode{
		/**
		 * Child array of the node; setChildFor and getChildFor address it through a byte argument.
		 */
		private StructNode[] child;
		private int pos;
		
		public StructNode(int i, int length){
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
		}
		
		public void setChildFor(byte c, StructNode node){
			throw new Error("Unresolved compilation problem: \n");
		}
		
		public StructNode getChildFor(byte c){
			throw new Error("Unresolved compilation problem: \n");
		}
		
		public int getPos(){
			throw new Error("Unresolved compilation problem: \n");
		}
		
		public void print(){
			throw new Error("Unresolved compilation problem: \n");
		}
	}
	
	/**
	 * Non-static inner class, so every Element carries a hidden reference to the SeqStructure that
	 * created it. Its constructor is private but can still be called from the enclosing class.
	 */
	private class Element{
		/**
		 * next and prev have package access, so the enclosing class can relink elements directly
		 * without accessors.
		 */
		Element next;
		Element prev;
		private int pos;

		private Element(int aPos){
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
		}
	}
	
	/**
	 * Also a non-static inner class; first and last mark the two ends of a chain of Element
	 * objects.
	 */
	private class Cluster{
		Element first;
		Element last;
		
		private Cluster(int aPos){
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
		}
	}
	
}
