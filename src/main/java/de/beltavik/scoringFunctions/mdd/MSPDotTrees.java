/*
 * Renders a classification tree as a Graphviz dot graph, optionally with sequence logos drawn by R
 * for each node. main reads a classifier from an XML file, converts the first class's scoring
 * function into Node objects, and writes the dot text to tree.dot in the given directory. layout
 * walks the tree breadth first and numbers nodes in visit order. Any extra trees are walked in
 * lockstep, so their logos appear in the same boxes. The static R connection and map are replaced
 * on every layout call.
 */
package de.beltavik.scoringFunctions.mdd;

import de.beltavik.utils.REnvironment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class MSPDotTrees {

	private static REnvironment r;
	private static HashMap<String, String> map;

	/**
	 * The arguments are the XML file, an output directory used as a plain string prefix, and
	 * whether to plot logos, optionally followed by R server, user and password. Without them,
	 * localhost with empty credentials is used, and passing a fourth argument requires all six.
	 */
	public static void main(String[] args) throws Exception {
		BufferedReader read = new BufferedReader(new FileReader(args[0]));
		String home = args[1];
		String server = "localhost";
		String user = "";
		String pass = "";
		boolean plotLeaves = Boolean.parseBoolean(args[2]);
		if (args.length > 3) {
			server = args[3];
			user = args[4];
			pass = args[5];
		}

		StringBuffer buf = new StringBuffer();
		String temp = null;

		try {
			while ((temp = read.readLine()) != null) {
				// Lines are joined without separators before parsing.
				buf.append(temp);
			}
		} finally {
			read.close();
		}

		MSPMDDCllClassifier cl = new MSPMDDCllClassifier(buf);

		// Only the tree of class 0 is drawn.
		MSPMDDScoringFunction sf = (MSPMDDScoringFunction) cl.getScoringFunction(0);

		Node root = sf.toGeneric();

		StringBuffer dot = layout(root, home, "", server, user, pass, plotLeaves);

		BufferedWriter wr = new BufferedWriter(new FileWriter(home + "tree.dot"));
		wr.write(dot.toString());
		wr.flush();
		wr.close();
	}

	/**
	 * Each extra root must have the same shape as root: at every step the extra node is cast to
	 * the same kind as the main node, so a mismatch throws a ClassCastException. Node and edge
	 * statements go into separate buffers, and all edges are appended after all nodes.
	 */
	public static StringBuffer layout(Node root, String home, String prefix, String server, String user, String pass,
			boolean plotLogos, Node... otherRoots) throws Exception {

		r = new REnvironment(server, user, pass);
		r.voidEval("library(seqLogo)");
		r.voidEval("source(\"" + home + "seqLogoHack.R\")");
		map = new HashMap<String, String>();
		map.put("A", "B");
		map.put("C", "D");
		map.put("G", "H");
		map.put("T", "V");

		StringBuffer dot = new StringBuffer();
		StringBuffer edges = new StringBuffer();
		dot.append("digraph g {\n");
		dot.append("edge[fontsize=14,fontname=\"Verdana\"]");
		dot.append("rankdir=LR\n");
		LinkedList<Node> pending = new LinkedList<Node>();
		LinkedList<Node>[] pendingOthers = new LinkedList[otherRoots.length];
		for (int i = 0; i < pendingOthers.length; i++) {
			pendingOthers[i] = new LinkedList<Node>();
			pendingOthers[i].add(otherRoots[i]);
		}
		// Node numbers follow breadth-first order: the root is 0, and each child gets the next
		// free number when it is queued. A root with two leaf children thus gives node0, node1 and
		// node2, with edges node0->node1 and node0->node2. The no fields of the main tree are
		// overwritten, and the extra trees are not numbered.
		root.no = 0;
		pending.add(root);
		int no = 1;

		Node[] otherNodes = new Node[otherRoots.length];
		while (pending.size() > 0) {
			Node current = pending.removeFirst();
			for (int i = 0; i < otherNodes.length; i++) {
				otherNodes[i] = pendingOthers[i].removeFirst();
			}
			if (current instanceof MSPDotTrees.Leaf) {
				MSPDotTrees.Leaf leaf = (MSPDotTrees.Leaf) current;
				if (plotLogos) {
					// The leaf matrix is sent to R, transposed, and drawn as a 1500 by 750 PNG
					// under home; the image is embedded in an HTML-like label table with one row
					// per tree.
					r.createMatrix("tab", leaf.pwm);
					r.voidEval("pwm<-t(tab);");
					String filename = prefix + "node" + leaf.no + ".png";
					r.voidEval("png(\"" + home + filename
							+ "\",width=1500,height=750,type=\"cairo\");seqLogo::seqLogo(pwm,xaxis=T,yaxis=F,xfontsize=100);dev.off();");
					dot.append("node" + leaf.no
							+ " [shape=rectangle,fontcolor=black,fontsize=140,fontname=\"Verdana\",label=<<table border=\"0\"><tr><td width=\"20\" height=\"10\"><img src=\""
							+ home + filename + "\" scale=\"true\" /></td></tr>");
					for (int i = 0; i < otherNodes.length; i++) {
						MSPDotTrees.Leaf other = (MSPDotTrees.Leaf) otherNodes[i];
						r.createMatrix("tab", other.pwm);
						r.voidEval("pwm<-t(tab);");
						// The extra trees' images are named with their index and the main node
						// number, so they do not overwrite the main node's file.
						filename = prefix + "node_o" + i + "_" + leaf.no + ".png";
						r.voidEval("png(\"" + home + filename
								+ "\",width=1500,height=750,type=\"cairo\");seqLogo::seqLogo(pwm,xaxis=T,yaxis=F,xfontsize=100);dev.off();");
						dot.append("<tr><td width=\"20\" height=\"10\"><img src=\"" + home + filename
								+ "\" scale=\"true\" /></td></tr>");
					}
					dot.append("</table>>]\n");
				} else {
					dot.append("node" + leaf.no + " [shape=rect,label=\"\"]\n");
				}
			} else {
				MSPDotTrees.InnerNode inner = (MSPDotTrees.InnerNode) current;
				if (plotLogos) {
					// An inner node's logo shows its symbol distribution as a single column,
					// labelled with the displayed split position, with a leading + for positive
					// positions.
					r.createMatrix("tab", new double[][] { inner.symProbs });
					r.voidEval("pwm<-t(tab)");
					String filename = prefix + "node" + inner.no + ".png";
					r.voidEval("png(\"" + home + filename + "\",width=200,height=750,type=\"cairo\");"
							+ "seqLogo::seqLogo(pwm,xaxis=T,yaxis=F,xfontsize=100,labels=c(\""
							+ (inner.splitpos < 0 ? inner.splitpos : "+" + inner.splitpos) + "\"));" + "dev.off();");

					dot.append("node"
							+ inner.no
							+ " [shape=rectangle,fontcolor=black,fontsize=140,fontname=\"Verdana\",label=<<table border=\"0\"><tr><td>"
							+ (inner.splitpos < 0 ? inner.splitpos : "+" + inner.splitpos) + ", " + inner.splitsym
							+ "</td></tr><tr><td width=\"20\" height=\"10\"><img src=\"" + home + filename
							+ "\" scale=\"true\" /></td></tr>");
					for (int j = 0; j < otherNodes.length; j++) {
						InnerNode other = (InnerNode) otherNodes[j];
						r.createMatrix("tab", new double[][] { other.symProbs });
						r.voidEval("pwm<-t(tab)");
						filename = prefix + "node_o" + j + "_" + inner.no + ".png";
						r.voidEval("png(\"" + home + filename + "\",width=200,height=750,type=\"cairo\");"
								+ "seqLogo::seqLogo(pwm,xaxis=T,yaxis=F,xfontsize=100,labels=c(\""
								+ (inner.splitpos < 0 ? inner.splitpos : "+" + inner.splitpos) + "\"));"
								+ "dev.off();");
						dot.append("<tr><td width=\"20\" height=\"10\"><img src=\"" + home + filename
								+ "\" scale=\"true\" /></td></tr>");
					}
					dot.append("</table>>]\n");
				} else {
					// Without logos, inner nodes are ellipses labelled with position and split
					// symbol, and leaves are empty rectangles.
					dot.append("node [shape=ellipse,fontcolor=black,fontsize=14,fontname=\"Verdana\"]\n");
					dot.append("node" + inner.no + " [label= \""
							+ (inner.splitpos < 0 ? inner.splitpos : "+" + inner.splitpos) + ", " + inner.splitsym
							+ " \"]\n");
				}
				// The left child is queued before the right one, so of two siblings the left
				// receives the smaller number.
				inner.leftChild.no = no;
				edges.append("node" + (inner.no) + "->" + "node" + (no) + " [label=\"\"]\n");
				no++;
				pending.addLast(inner.leftChild);
				for (int j = 0; j < otherNodes.length; j++) {
					InnerNode other = (InnerNode) otherNodes[j];
					pendingOthers[j].addLast(other.leftChild);
				}
				inner.rightChild.no = no;
				edges.append("node" + (inner.no) + "->" + "node" + (no) + " [label=\"\"]\n");
				no++;
				pending.addLast(inner.rightChild);
				for (int j = 0; j < otherNodes.length; j++) {
					InnerNode other = (InnerNode) otherNodes[j];
					pendingOthers[j].addLast(other.rightChild);
				}
			}

		}

		dot.append(edges);
		dot.append("}\n");
		return dot;
	}

	public static class Node {
		int no;
	}

	/**
	 * Display form of a split: position, symbol, children and symbol distribution; condProb is the
	 * entry at splitSymCode and noncondProb the sum of all other entries.
	 */
	public static class InnerNode extends MSPDotTrees.Node {
		int splitpos;
		String splitsym;
		Node leftChild, rightChild;
		double[] symProbs;
		double condProb;
		double noncondProb;

		public InnerNode(int splitpos, String splitsym, Node leftChild, Node rightChild, double[] symProbs,
				int splitSymCode) {
			// shift to displayed positions, which have no position 0
			if (splitpos < 3) {
				// Example: stored positions 0, 1 and 2 become -3, -2 and -1, while 3 and 4 become
				// 1 and 2.
				splitpos = splitpos - 3;
			} else {
				splitpos = (splitpos - 2);
			}
			this.splitpos = splitpos;
			this.splitsym = splitsym.toUpperCase();
			this.leftChild = leftChild;
			this.rightChild = rightChild;
			this.symProbs = symProbs;
			noncondProb = 0.0;
			// Example: symProbs {0.1, 0.2, 0.3, 0.4} with code 2 give condProb 0.3 and noncondProb
			// 0.7; a code outside the array leaves condProb at 0 and puts the full sum in
			// noncondProb.
			for (int i = 0; i < symProbs.length; i++) {
				if (i == splitSymCode) {
					condProb = symProbs[i];
				} else {
					noncondProb += symProbs[i];
				}
			}
		}
	}

	public static class Leaf extends MSPDotTrees.Node {
		double[][] pwm;

		/**
		 * Expands a matrix that holds only allowed positions to one row per position. Allowed rows
		 * take the next given row in order and share that array, while the other rows become
		 * uniform. Example: allowed {true, false, true} with two 4-column rows yields row 0, then
		 * 0.25 in every column, then row 1. pwm needs at least one row, and one row per true
		 * entry.
		 */
		public Leaf(double[][] pwm, boolean[] allowed) {
			this.pwm = new double[allowed.length][pwm[0].length];
			int j = 0;
			for (int i = 0; i < allowed.length; i++) {
				if (allowed[i]) {
					this.pwm[i] = pwm[j];
					j++;
				} else {
					Arrays.fill(this.pwm[i], 1.0 / this.pwm[i].length);
				}
			}
		}
	}
}
