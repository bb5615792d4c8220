package de.alvitro.seqsignals.data;

import java.util.ArrayList;
import java.util.Arrays;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;

/**
 * An immutable sample of sequences over one {@link AlphabetContainer}.
 */
public class Sample_2 {

	/**
	 * Runs through the sequences of a sample in their order.
	 */
	public static class ElementIterator {

		private Sample_2 sample;

		private int next;

		public ElementIterator(Sample_2 sample) {
			this.sample = sample;
		}

		public Sequence next() {
			return sample.seqs[next++];
		}
	}

	private Sequence[] seqs;

	private AlphabetContainer alphabetCon;

	private int elementLength;

	/**
	 * Creates a sample of the given sequences, which must all fit the alphabet container of the
	 * first one.
	 * 
	 * @throws EmptySampleException
	 *             if no sequence is given
	 */
	public Sample_2(Sequence... seqs) throws EmptySampleException, IllegalArgumentException {
		if (seqs == null || seqs.length == 0) {
			throw new EmptySampleException("A sample needs at least one sequence.");
		}
		init(seqs[0].getAlphabetContainer(), seqs.clone());
	}

	/**
	 * Creates a sample of all subsequences of length <code>subseqLength</code> of the sequences of
	 * <code>s</code>, in the order of their start positions. With <code>subseqLength</code> 0 the
	 * sequences are taken whole.
	 */
	public Sample_2(Sample_2 s, int subseqLength) throws EmptySampleException {
		init(s.alphabetCon, cut(s.alphabetCon, s.seqs, subseqLength));
	}

	/**
	 * Reads one sequence per line; see {@link #Sample_2(AlphabetContainer, StringExtractor, String, int)}.
	 */
	public Sample_2(AlphabetContainer alphabet, StringExtractor se) throws WrongAlphabetException, EmptySampleException, WrongSequenceTypeException {
		this(alphabet, se, null, 0);
	}

	/**
	 * Reads one sequence per line; see {@link #Sample_2(AlphabetContainer, StringExtractor, String, int)}.
	 */
	public Sample_2(AlphabetContainer alphabet, StringExtractor se, int subseqLength) throws WrongAlphabetException, EmptySampleException, WrongSequenceTypeException {
		this(alphabet, se, null, subseqLength);
	}

	/**
	 * Reads one sequence per line. The symbols of a line are separated by <code>delimiter</code>;
	 * without a delimiter they are separated by white space if the alphabets are continuous or have
	 * symbols of several characters, and are single characters otherwise.
	 * 
	 * @param subseqLength
	 *            if positive, the sample holds all subsequences of this length
	 * @throws WrongAlphabetException
	 *             if a symbol is not in the alphabet
	 * @throws EmptySampleException
	 *             if there is no sequence
	 */
	public Sample_2(AlphabetContainer alphabet, StringExtractor se, String delimiter, int subseqLength) throws WrongAlphabetException, EmptySampleException, WrongSequenceTypeException {
		ArrayList<Sequence> list = new ArrayList<Sequence>();
		boolean chars = delimiter == null && alphabet.hasOnlySingleCharacterSymbols();
		while (se.hasMoreElements()) {
			String line = se.nextElement().trim();
			String[] symbols;
			if (delimiter != null) {
				symbols = line.split(java.util.regex.Pattern.quote(delimiter), -1);
			} else if (chars) {
				symbols = line.replaceAll("\\s+", "").split("");
			} else {
				symbols = line.split("\\s+");
			}
			list.add(parse(alphabet, symbols, list.size()));
		}
		init(alphabet, cut(alphabet, list.toArray(new Sequence[0]), subseqLength));
	}

	private static Sequence parse(AlphabetContainer alphabet, String[] symbols, int line) throws WrongAlphabetException, WrongSequenceTypeException {
		if (alphabet.getPossibleLength() != 0 && alphabet.getPossibleLength() != symbols.length) {
			throw new WrongAlphabetException("Line " + line + " has " + symbols.length + " symbols, the alphabet container needs " + alphabet.getPossibleLength() + ".");
		}
		double[] values = new double[symbols.length];
		try {
			for (int i = 0; i < symbols.length; i++) {
				values[i] = alphabet.getValue(i, symbols[i].trim());
			}
		} catch (WrongAlphabetException e) {
			throw new WrongAlphabetException("Line " + line + ": " + e.getMessage());
		}
		if (!alphabet.isDiscrete()) {
			return new ArbitrarySequence(alphabet, values);
		} else if (alphabet.hasAtMostSymbols(Byte.MAX_VALUE)) {
			byte[] b = new byte[values.length];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) values[i];
			}
			return new ByteSequence(alphabet, b);
		} else {
			int[] b = new int[values.length];
			for (int i = 0; i < b.length; i++) {
				b[i] = (int) values[i];
			}
			return new IntSequence(alphabet, b);
		}
	}

	private static Sequence[] cut(AlphabetContainer alphabet, Sequence[] seqs, int subseqLength) {
		if (subseqLength <= 0) {
			return seqs;
		}
		ArrayList<Sequence> list = new ArrayList<Sequence>();
		for (Sequence s : seqs) {
			for (int start = 0; start + subseqLength <= s.length(); start++) {
				list.add(s.getSubSequence(alphabet, start, subseqLength));
			}
		}
		return list.toArray(new Sequence[0]);
	}

	private void init(AlphabetContainer alphabet, Sequence[] seqs) throws EmptySampleException {
		if (seqs.length == 0) {
			throw new EmptySampleException("The sample holds no sequence.");
		}
		this.alphabetCon = alphabet;
		this.seqs = seqs;
		elementLength = seqs[0].length();
		for (Sequence s : seqs) {
			if (s.length() != elementLength) {
				elementLength = 0;
				break;
			}
		}
	}

	/**
	 * Unites the sequences of the given samples, which must have consistent alphabets; the result
	 * has the alphabet container of the first sample.
	 */
	public static Sample_2 union(Sample_2... samples) {
		ArrayList<Sequence> list = new ArrayList<Sequence>();
		for (Sample_2 s : samples) {
			list.addAll(Arrays.asList(s.seqs));
		}
		Sample_2 res = new Sample_2();
		try {
			res.init(samples[0].alphabetCon, list.toArray(new Sequence[0]));
		} catch (EmptySampleException e) {
			// cannot happen: every sample holds a sequence
			throw new IllegalArgumentException(e);
		}
		return res;
	}

	private Sample_2() {
	}

	public Sequence getElementAt(int i) {
		return seqs[i];
	}

	public int getNumberOfElements() {
		return seqs.length;
	}

	/**
	 * @return the common length of the sequences, or 0 if they differ in length
	 */
	public int getElementLength() {
		return elementLength;
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabetCon;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Sequence s : seqs) {
			buf.append(s).append("\n");
		}
		return buf.toString();
	}
}
