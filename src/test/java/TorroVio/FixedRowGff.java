package TorroVio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;
import java.util.function.ToDoubleBiFunction;

/**
 * The crop GFF loaders (maize, barley, Boechera) read a fixed number of lines set in a field
 * initialiser (1,963,573 / 1,748,870 / 719,345). For tests, a loader instance is allocated without
 * its constructor, given the constructor's fields for a small GFF, and filled by its own private
 * extract method, so the sample is built exactly the way the loader builds it.
 */
public class FixedRowGff {

	/** Writes one GFF line per probe: 'probes' probes on each seqname, log ratio level(c, i) + noise. */
	public static int write(File gff, String[] seqnames, int probes, ToDoubleBiFunction<Integer, Integer> level, long seed) throws Exception {
		Random r = new Random(seed);
		PrintWriter w = new PrintWriter(gff);
		for (int c = 0; c < seqnames.length; c++) {
			for (int i = 0; i < probes; i++) {
				int start = 100 * i + 1;
				double lr = level.applyAsDouble(c, i) + 0.25 * r.nextGaussian();
				w.println(seqnames[c] + "\tNimbleGen\tsegMNT\t" + start + "\t" + (start + 59) + "\t" + String.format(Locale.US, "%.4f", lr)
						+ "\t.\t.\t" + seqnames[c] + "P" + start + ";seq_id=" + seqnames[c]);
			}
		}
		w.close();
		return seqnames.length * probes;
	}

	/** Loads 'rows' lines of 'gff' into a new loader of class cls holding 'chromosomes' blocks. */
	public static <T> T load(Class<T> cls, File gff, int rows, int chromosomes) throws Exception {
		T loader = allocate(cls);
		set(loader, "numberOfChromosomes", chromosomes);
		set(loader, "totalNumberOfTiles", rows);
		set(loader, "output", false);
		set(loader, "startLocation", new int[chromosomes][]);
		set(loader, "stopLocation", new int[chromosomes][]);
		set(loader, "logRatios", new double[chromosomes][]);
		set(loader, "tileIDs", new String[chromosomes][]);
		for (Field f : cls.getDeclaredFields()) {
			if (f.getName().equals("chromosomes")) {
				set(loader, "chromosomes", new String[chromosomes]);
			}
		}
		Method extract = cls.getDeclaredMethod("extract", BufferedReader.class);
		extract.setAccessible(true);
		extract.invoke(loader, new BufferedReader(new FileReader(gff)));
		return loader;
	}

	/** An instance of cls made without its constructor (for loaders whose constructors read fixed paths). */
	public static <T> T allocate(Class<T> cls) throws Exception {
		Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		return cls.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, cls));
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
