/*
 * Declares a serializable tree type that holds an AlphabetContainer, a root Node, a boxed Byte
 * depth bound and some int and boolean settings. It can be constructed either from explicit
 * settings or from an XML StringBuffer, and its public methods take Sequence, weight, posterior
 * and SeqStructure arguments. Every constructor and method body throws an Error at once, so no
 * instance can be created and call order makes no difference at run time. Error is not a subclass
 * of Exception, so a catch (Exception) block does not intercept these failures, including blocks
 * written for the declared NonParsableException or CloneNotSupportedException.
 */
package de.alvitro.seqsignals.models.vom;

import de.alvitro.seqsignals.NonParsableException;

import java.io.PrintWriter;
import java.io.Serializable;

import unnamed.AlphabetContainer;
import unnamed.Sample_2;
import unnamed.Sequence;

/**
 * Context tree of a variable order Markov model.
 */
public class ContextTree implements Serializable
{
	/**
	 * Fixes the serialization version. Changing it makes streams written under the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3690761682905413430L;
	private AlphabetContainer alphabet;
	/**
	 * This field is not transient in a Serializable class, so default serialization of a non-null
	 * root requires Node to be serializable as well.
	 */
	private Node root;
	private int pos;
	/**
	 * Because it is a boxed Byte, it can hold null, unlike the int fields. Any non-null value lies
	 * in -128 to 127.
	 */
	private Byte maxDepth;
	private int nextStop;
	private boolean eqInit;

	/**
	 * Takes nextStop before pos, the reverse of the field declaration order, so positional
	 * arguments must follow this signature. The body throws an Error before any field is set.
	 */
	public ContextTree(AlphabetContainer alphabet, Byte maxDepth, int nextStop, int pos, double pseudoCount,
			boolean eqInit)
	{
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * A shorter form without nextStop and pos. It also throws an Error immediately and leaves
	 * every field at its default.
	 */
	public ContextTree(AlphabetContainer alphabet, Byte maxDepth, double pseudoCount, boolean EQInit)
	{
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
	}


	/**
	 * Declares NonParsableException for XML input, but the Error is thrown first, so startIndex
	 * and countsOnly are never read.
	 */
	public ContextTree(StringBuffer xmlRepresentation, int startIndex, boolean countsOnly,
							 AlphabetContainer alphabet) throws NonParsableException
	{
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Declares CloneNotSupportedException, yet the Error comes before any copying, so callers
	 * never receive that checked exception from here.
	 */
	public ContextTree copy() throws CloneNotSupportedException
	{
		throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");
	}

	public int[][] getLevelCounts()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Overrides Object.toString, so string concatenation, logging or debugger views of a
	 * ContextTree reach this body and propagate its Error.
	 */
	@Override
	public String toString()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Callers acquire the tree's monitor before entering. The lock is released as the Error
	 * propagates, so a failed call does not block later callers.
	 */
	public synchronized double countNodes()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getHeight()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public Node getRoot()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public AlphabetContainer getAlphabet()
	{
		throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
	}

	public void subtract()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Like subtract, this method takes no arguments, returns nothing and throws an Error, so it
	 * changes no state.
	 */
	public void desubtract()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public void insertInH(Sequence sequence, double weight, SeqStructure struct)
	{
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Accepts a Sample_2 alongside the sequence, weight and SeqStructure, but reads none of them
	 * before the Error is thrown.
	 */
	public void insertH(Sequence sequence, double weight, SeqStructure struct,
							  Sample_2 conditionSample)
	{
		throw new Error("Unresolved compilation problems: \n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n");
	}

	public void insertHForEM(Sequence fullSeq, double[] posteriors,
			SeqStructure struct)
	{
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * Declared to return a double for a target sequence, output index, start offset and
	 * SeqStructure, but it throws an Error before producing any value.
	 */
	public double getProbFor(Sequence targetSequence, int targetOutputIndex,
									 int from, SeqStructure seqStructure)
	{
		throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
	}

	public void calcCondProbs()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public StringBuffer toXML()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The Error is thrown before anything is written, so the given PrintWriter is left unwritten
	 * and unflushed.
	 */
	public void printXML(PrintWriter writer){
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Private, so only this class can reach it. Its body throws an Error before reading the buffer
	 * or the start offset.
	 */
	private void parseXML(StringBuffer xmlRepresentation, int searchStartHere) throws NonParsableException
	{
		throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");
	}

	public void print()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

}
