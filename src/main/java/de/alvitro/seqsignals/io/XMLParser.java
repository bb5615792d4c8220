/*
 * Turns primitives, arrays and Storable objects into tagged text and back. Writers append one
 * element per value to the caller's buffer, using the word null for null values, space-separated
 * numbers for arrays, and nested pos elements for the rows of two-dimensional arrays and the
 * entries of Storable arrays. Every reader goes through extractForTag, which cuts the first
 * matching element out of the source, so values under a repeated tag come back in the order they
 * were written. Nested values are read by cutting out the outer element first and then consuming
 * its pos children one by one.
 */
package de.alvitro.seqsignals.io;

import java.lang.reflect.Constructor;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;

/**
 * Writes values into and reads them from a simple XML representation held in a
 * <code>StringBuffer</code>. Every value is enclosed in <code>&lt;tag&gt;...&lt;/tag&gt;</code>.
 * Reading an element removes it from the source buffer, so elements with the same tag are read
 * one after the other. Strings are written as they are, so a string may itself hold XML.
 * A {@link Storable} is written with its class name and recreated through its constructor
 * taking a <code>StringBuffer</code>.
 */
public class XMLParser {

	/**
	 * Text written for a null value; the string, array and Storable readers return null for an
	 * element whose content equals it, so a string of exactly this text also reads back as null.
	 */
	private static final String NULL = "null";

	/**
	 * Tag of the element inside a Storable's element that carries the fully qualified class name
	 * used to recreate it.
	 */
	private static final String CLASS_TAG = "className";

	/**
	 * Wraps each row of a two-dimensional array and each entry of a Storable array; countElements
	 * counts these elements to size the result.
	 */
	private static final String ELEMENT_TAG = "pos";

	private XMLParser() {
	}

	// ------------------------------------------------------------------ writing

	/**
	 * Encloses the content of <code>buf</code> in <code>&lt;tag&gt;</code> and <code>&lt;/tag&gt;</code>.
	 */
	public static void addTags(StringBuffer buf, String tag) {
		// Prepending and appending wrap everything already in buf, so this is called once the
		// content is complete, as the prior's toXML does.
		buf.insert(0, "<" + tag + ">");
		buf.append("</" + tag + ">");
	}

	private static void appendWithTags(StringBuffer buf, String content, String tag) {
		buf.append("<").append(tag).append(">").append(content).append("</").append(tag).append(">");
	}

	public static void appendBooleanWithTags(StringBuffer buf, boolean b, String tag) {
		appendWithTags(buf, String.valueOf(b), tag);
	}

	public static void appendIntWithTags(StringBuffer buf, int i, String tag) {
		appendWithTags(buf, String.valueOf(i), tag);
	}

	public static void appendDoubleWithTags(StringBuffer buf, double d, String tag) {
		appendWithTags(buf, String.valueOf(d), tag);
	}

	public static void appendStringWithTags(StringBuffer buf, String s, String tag) {
		appendWithTags(buf, s == null ? NULL : s, tag);
	}

	public static void appendIntArrayWithTags(StringBuffer buf, int[] array, String tag) {
		// Null is written as the null text, which stays distinct from an empty array written as an
		// empty element.
		if (array == null) {
			appendWithTags(buf, NULL, tag);
			return;
		}
		StringBuffer b = new StringBuffer();
		// Numbers are joined by single spaces with no leading space, e.g. {1, 2, 3} gives <t>1 2
		// 3</t>, and an empty array gives <t></t>.
		for (int i = 0; i < array.length; i++) {
			b.append(i == 0 ? "" : " ").append(array[i]);
		}
		appendWithTags(buf, b.toString(), tag);
	}

	public static void appendDoubleArrayWithTags(StringBuffer buf, double[] array, String tag) {
		if (array == null) {
			appendWithTags(buf, NULL, tag);
			return;
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			b.append(i == 0 ? "" : " ").append(array[i]);
		}
		appendWithTags(buf, b.toString(), tag);
	}

	public static void appendInt2ArrayWithTags(StringBuffer buf, int[][] array, String tag) {
		if (array == null) {
			appendWithTags(buf, NULL, tag);
			return;
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// Each row gets its own pos element, so rows may differ in length and a null row
			// survives, e.g. {{1, 2}, {3}} gives <t><pos>1 2</pos><pos>3</pos></t>.
			appendIntArrayWithTags(b, array[i], ELEMENT_TAG);
		}
		appendWithTags(buf, b.toString(), tag);
	}

	public static void appendDouble2ArrayWithTags(StringBuffer buf, double[][] array, String tag) {
		if (array == null) {
			appendWithTags(buf, NULL, tag);
			return;
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			appendDoubleArrayWithTags(b, array[i], ELEMENT_TAG);
		}
		appendWithTags(buf, b.toString(), tag);
	}

	public static void appendStorableWithTags(StringBuffer buf, Storable s, String tag) {
		if (s == null) {
			appendWithTags(buf, NULL, tag);
			return;
		}
		StringBuffer b = new StringBuffer();
		// The class name goes first; createStorable cuts it out and passes the remaining content
		// to the class's StringBuffer constructor.
		appendStringWithTags(b, s.getClass().getName(), CLASS_TAG);
		b.append(s.toXML());
		appendWithTags(buf, b.toString(), tag);
	}

	public static void appendStorableArrayWithTags(StringBuffer buf, Storable[] array, String tag) {
		if (array == null) {
			appendWithTags(buf, NULL, tag);
			return;
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// A null entry becomes a pos element holding the null text, which createStorable turns
			// back into null.
			appendStorableWithTags(b, array[i], ELEMENT_TAG);
		}
		appendWithTags(buf, b.toString(), tag);
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Returns the content of the first element <code>&lt;tag&gt;...&lt;/tag&gt;</code> in
	 * <code>source</code> and removes the element from <code>source</code>. Nested elements with the
	 * same tag are matched correctly.
	 * 
	 * @return the content, or <code>null</code> if <code>source</code> holds no such element
	 * @throws NonParsableException
	 *             if the element is not closed
	 */
	public static StringBuffer extractForTag(StringBuffer source, String tag) throws NonParsableException {
		if (source == null) {
			return null;
		}
		String open = "<" + tag + ">", close = "</" + tag + ">";
		// indexOf finds the first opening tag anywhere, including one nested inside an element
		// with another tag.
		int start = source.indexOf(open);
		if (start < 0) {
			return null;
		}
		int depth = 1, pos = start + open.length();
		// Counts nesting until the matching close is passed. For "<a>x<a>y</a></a>z", pos goes 3,
		// 7 (depth 2), 12 (depth 1) and 16 (depth 0).
		while (depth > 0) {
			int nextOpen = source.indexOf(open, pos), nextClose = source.indexOf(close, pos);
			if (nextClose < 0) {
				throw new NonParsableException("The element <" + tag + "> is not closed.");
			}
			// An opening tag before the next closing tag belongs to a nested element with the same
			// tag.
			if (nextOpen >= 0 && nextOpen < nextClose) {
				depth++;
				pos = nextOpen + open.length();
			} else {
				depth--;
				pos = nextClose + close.length();
			}
		}
		// The content lies between the end of the first opening tag and the start of its matching
		// close; in the example above it is "x<a>y</a>".
		StringBuffer content = new StringBuffer(source.substring(start + open.length(), pos - close.length()));
		// Removing the whole element, tags included, lets the next read with the same tag reach
		// the following element; in the example "z" remains.
		source.delete(start, pos);
		return content;
	}

	private static String extractRequired(StringBuffer source, String tag) throws NonParsableException {
		StringBuffer b = extractForTag(source, tag);
		if (b == null) {
			throw new NonParsableException("Missing element <" + tag + ">.");
		}
		// Trimming tolerates white space around a value, and unlike extractForTag a missing
		// element is an error here.
		return b.toString().trim();
	}

	public static String extractStringForTag(StringBuffer source, String tag) throws NonParsableException {
		StringBuffer b = extractForTag(source, tag);
		// Not trimmed, so a written string, XML included, comes back with its exact characters.
		if (b == null || b.toString().equals(NULL)) {
			return null;
		}
		return b.toString();
	}

	public static boolean extractBooleanForTag(StringBuffer source, String tag) throws NonParsableException {
		String s = extractRequired(source, tag);
		// Only the exact lowercase words are accepted after trimming.
		if (s.equals("true")) {
			return true;
		} else if (s.equals("false")) {
			return false;
		}
		throw new NonParsableException("<" + tag + "> holds no boolean: " + s);
	}

	public static int extractIntForTag(StringBuffer source, String tag) throws NonParsableException {
		String s = extractRequired(source, tag);
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new NonParsableException("<" + tag + "> holds no int: " + s);
		}
	}

	public static double extractDoubleForTag(StringBuffer source, String tag) throws NonParsableException {
		String s = extractRequired(source, tag);
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new NonParsableException("<" + tag + "> holds no double: " + s);
		}
	}

	private static String[] split(String s) {
		// Splitting an empty string would give one empty token that fails to parse, so empty
		// content maps to an empty array.
		return s.length() == 0 ? new String[0] : s.split("\\s+");
	}

	public static int[] extractIntArrayForTag(StringBuffer source, String tag) throws NonParsableException {
		String s = extractRequired(source, tag);
		if (s.equals(NULL)) {
			return null;
		}
		String[] parts = split(s);
		int[] res = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				res[i] = Integer.parseInt(parts[i]);
			}
		} catch (NumberFormatException e) {
			throw new NonParsableException("<" + tag + "> holds no int array: " + s);
		}
		return res;
	}

	public static double[] extractDoubleArrayForTag(StringBuffer source, String tag) throws NonParsableException {
		String s = extractRequired(source, tag);
		if (s.equals(NULL)) {
			return null;
		}
		String[] parts = split(s);
		double[] res = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				res[i] = Double.parseDouble(parts[i]);
			}
		} catch (NumberFormatException e) {
			throw new NonParsableException("<" + tag + "> holds no double array: " + s);
		}
		return res;
	}

	private static int countElements(StringBuffer content) throws NonParsableException {
		// Counting works on a copy because each extraction removes an element, and the caller
		// still needs the content.
		StringBuffer copy = new StringBuffer(content);
		int n = 0;
		while (extractForTag(copy, ELEMENT_TAG) != null) {
			n++;
		}
		return n;
	}

	public static int[][] extractInt2ArrayForTag(StringBuffer source, String tag) throws NonParsableException {
		StringBuffer content = extractForTag(source, tag);
		if (content == null) {
			throw new NonParsableException("Missing element <" + tag + ">.");
		} else if (content.toString().trim().equals(NULL)) {
			return null;
		}
		// Rows come back in written order because each call removes the first remaining pos
		// element.
		int[][] res = new int[countElements(content)][];
		for (int i = 0; i < res.length; i++) {
			res[i] = extractIntArrayForTag(content, ELEMENT_TAG);
		}
		return res;
	}

	public static double[][] extractDouble2ArrayForTag(StringBuffer source, String tag) throws NonParsableException {
		StringBuffer content = extractForTag(source, tag);
		if (content == null) {
			throw new NonParsableException("Missing element <" + tag + ">.");
		} else if (content.toString().trim().equals(NULL)) {
			return null;
		}
		double[][] res = new double[countElements(content)][];
		for (int i = 0; i < res.length; i++) {
			res[i] = extractDoubleArrayForTag(content, ELEMENT_TAG);
		}
		return res;
	}

	private static Storable createStorable(StringBuffer content, String tag) throws NonParsableException {
		// The null text gives a null object without looking up any class.
		if (content.toString().trim().equals(NULL)) {
			return null;
		}
		// Removing the class name element leaves the constructor only the object's own XML.
		String className = extractStringForTag(content, CLASS_TAG);
		if (className == null) {
			throw new NonParsableException("<" + tag + "> names no class.");
		}
		try {
			// asSubclass throws a ClassCastException if the named class is not a Storable; the
			// general catch below reports it as a NonParsableException.
			Constructor<? extends Storable> c = Class.forName(className).asSubclass(Storable.class).getDeclaredConstructor(StringBuffer.class);
			// Lets a non-public StringBuffer constructor be used as well.
			c.setAccessible(true);
			return c.newInstance(content);
		} catch (java.lang.reflect.InvocationTargetException e) {
			NonParsableException n = new NonParsableException("Cannot restore " + className + " from <" + tag + ">: " + e.getCause());
			n.initCause(e.getCause());
			throw n;
		} catch (Exception e) {
			NonParsableException n = new NonParsableException("Cannot restore " + className + " from <" + tag + ">: " + e);
			n.initCause(e);
			throw n;
		}
	}

	public static Storable extractStorableForTag(StringBuffer source, String tag) throws NonParsableException {
		StringBuffer content = extractForTag(source, tag);
		// A missing element is an error, while an element holding the null text is turned into
		// null by createStorable.
		if (content == null) {
			throw new NonParsableException("Missing element <" + tag + ">.");
		}
		return createStorable(content, tag);
	}

	public static Storable[] extractStorableArrayForTag(StringBuffer source, String tag) throws NonParsableException {
		StringBuffer content = extractForTag(source, tag);
		if (content == null) {
			throw new NonParsableException("Missing element <" + tag + ">.");
		} else if (content.toString().trim().equals(NULL)) {
			return null;
		}
		Storable[] res = new Storable[countElements(content)];
		for (int i = 0; i < res.length; i++) {
			// The count was taken from a copy of this content, so each extraction finds a pos
			// element; the outer tag is passed only for error messages.
			res[i] = createStorable(extractForTag(content, ELEMENT_TAG), tag);
		}
		return res;
	}
}
