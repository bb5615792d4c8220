package LorleRia;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;

import LorleLin.LorleLin_2;
import TorroVio.FixedRowGff;

/**
 * Test helper: writes small chromosome tables in the format of LorleLin_2 (expression levels in
 * columns 5 to 22) and fills a PhytophthoraDataLoader from them the way its constructor does; the constructor itself
 * reads fixed paths with fixed gene counts.
 */
class PhytoTables {

	static final String[] CHROMOSOMES = { "1", "2", "3", "4", "5", "M", "C" };

	/** Gene g of every chromosome is lowered 2^3.25-fold in all test columns if g == under, raised if g == over. */
	static File[] write(File dir, int genes, int under, int over, long seed) throws Exception {
		Random r = new Random(seed);
		File[] files = new File[CHROMOSOMES.length];
		for (int c = 0; c < files.length; c++) {
			files[c] = new File(dir, CHROMOSOMES[c] + ".txt");
			PrintWriter w = new PrintWriter(files[c]);
			w.print("affy\tgene\tchr\tstart\tstop");
			for (int i = 5; i <= 22; i++)
				w.print("\tv" + i);
			w.println();
			for (int g = 0; g < genes; g++) {
				w.print(c + "_" + g + "_at\tAT" + CHROMOSOMES[c] + "G" + (10 * g + 10) + "\t" + CHROMOSOMES[c] + "\t" + (1000 * g + 1) + "\t" + (1000 * g + 800));
				for (int i = 5; i <= 22; i++) {
					double log = 7 + 0.1 * r.nextGaussian();
					if (i >= 14 && g == under)
						log -= 3.25;
					if (i >= 14 && g == over)
						log += 3.25;
					w.print("\t" + String.format(Locale.US, "%.4f", Math.pow(2, log)));
				}
				w.println();
			}
			w.close();
		}
		return files;
	}

	static PhytophthoraDataLoader loader(File[] files, int genes, boolean load6h, boolean load12h, boolean load24h) throws Exception {
		PhytophthoraDataLoader data = FixedRowGff.allocate(PhytophthoraDataLoader.class);
		data.load6h = load6h;
		data.load12h = load12h;
		data.load24h = load24h;
		data.computeLogarithm = true;
		int n = files.length;
		if (load6h)
			data.dataSet6h = new LorleLin_2[n];
		if (load12h)
			data.dataSet12h = new LorleLin_2[n];
		if (load24h)
			data.dataSet24h = new LorleLin_2[n];
		for (int c = 0; c < n; c++) {
			String f = files[c].getPath();
			if (load6h)
				data.dataSet6h[c] = new LorleLin_2(f, genes, true, columns("referenceColumns6h"), columns("testColumns6h"));
			if (load12h)
				data.dataSet12h[c] = new LorleLin_2(f, genes, true, columns("referenceColumns12h"), columns("testColumns12h"));
			if (load24h)
				data.dataSet24h[c] = new LorleLin_2(f, genes, true, columns("referenceColumns24h"), columns("testColumns24h"));
		}
		return data;
	}

	/** The loader's own column choice. */
	private static int[] columns(String name) throws Exception {
		Field f = PhytophthoraDataLoader.class.getDeclaredField(name);
		f.setAccessible(true);
		return (int[]) f.get(null);
	}
}
