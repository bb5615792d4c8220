package RenteFen;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import TorroVio.FixedRowGff;

/**
 * Test helper for the Affymetrix expression tests: writes small MAS5, affy-to-locus and chromosome tables, joins
 * them as Test_chromosomeFile does, and hands the joined chromosomes to an ArabidopsisAffyDataLoader
 * (its constructor reads the mapping and chromosome files from fixed paths).
 */
class AffyTables {

	static File table(File dir, String name, String header, ArrayList<String> rows) throws Exception {
		File f = new File(dir, name);
		PrintWriter w = new PrintWriter(f);
		w.println(header);
		for (String row : rows)
			w.println(row);
		w.close();
		return f;
	}

	/** A MAS5 row: 18 experiments, 100 in the reference columns, 100 * 2^logRatio in the others. */
	static String mas5Row(String affyID, double logRatio, int[] ref) {
		StringBuilder row = new StringBuilder(affyID);
		for (int e = 0; e < 18; e++) {
			boolean isRef = false;
			for (int r : ref)
				isRef |= r == e;
			row.append('\t').append(String.format(Locale.US, "%.5f", isRef ? 100.0 : 100.0 * Math.pow(2, logRatio)));
		}
		return row.toString();
	}

	/** Adds the expression of every mapped affy ID to the loci of its chromosome, as Test_chromosomeFile does. */
	static ChromosomeFileLoader[] join(File mas5, File affyToLocus, File[] chrFiles) throws Exception {
		AffyToLocusLoader affyToLocusLoader = new AffyToLocusLoader(affyToLocus.getPath(), true);
		AffyExpressionFileLoader expressionLoader = new AffyExpressionFileLoader(mas5.getPath(), true);
		ChromosomeFileLoader[] chr = new ChromosomeFileLoader[chrFiles.length];
		for (int c = 0; c < chr.length; c++)
			chr[c] = new ChromosomeFileLoader(chrFiles[c].getPath(), true);
		for (int i = 0; i < expressionLoader.getNumberOfAffyIdentifiers(); i++) {
			ArrayList<String> loci = affyToLocusLoader.getLocusIdentifierForAffyID(expressionLoader.getAffyID(i));
			if (loci != null)
				for (String locus : loci) {
					int c = locus.charAt(2) - '1';
					if (c >= 0 && c < chr.length)
						chr[c].addExpressionDataToLocus(locus, expressionLoader.getExpressionDataForAffyID(i));
				}
		}
		for (ChromosomeFileLoader c : chr)
			c.isComplete();
		return chr;
	}

	static ArabidopsisAffyDataLoader loader(ChromosomeFileLoader[] chr) throws Exception {
		ArabidopsisAffyDataLoader loader = FixedRowGff.allocate(ArabidopsisAffyDataLoader.class);
		loader.chrFileLoader = chr;
		return loader;
	}

	/**
	 * Five chromosomes of 40 genes on alternating strands, 300 bp apart within groups of four and
	 * 5000 bp between groups; per chromosome genes 10 to 17 are 4-fold up and 26 to 33 4-fold down.
	 */
	static ArabidopsisAffyDataLoader plantedLoader(File dir, int[] ref) throws Exception {
		ArrayList<String> mas5 = new ArrayList<String>();
		ArrayList<String> map = new ArrayList<String>();
		File[] chrFiles = new File[5];
		for (int c = 1; c <= 5; c++) {
			ArrayList<String> loci = new ArrayList<String>();
			int pos = 1000;
			for (int g = 0; g < 40; g++) {
				String locus = "AT" + c + "G" + (10000 + 10 * g);
				loci.add(locus + "\t" + pos + "\t" + (pos + 1000) + "\t" + (g % 2 == 0 ? 1 : -1));
				pos += 1000 + (g % 4 == 3 ? 5000 : 300);
				double lr = g >= 10 && g < 18 ? 2 : g >= 26 && g < 34 ? -2 : 0;
				mas5.add(mas5Row(c + "" + g + "_at", lr + 0.1 * Math.sin(7 * g + c), ref));
				map.add(c + "" + g + "_at\t" + locus);
			}
			chrFiles[c - 1] = table(dir, "chr" + c + ".csv", "locus\tstart\tend\tstrand", loci);
		}
		File mas5File = table(dir, "MAS5.txt", "affyID" + "\tv".repeat(18), mas5);
		File mapFile = table(dir, "affyIDsToLocusIDs.csv", "affyID\tlocus", map);
		return loader(join(mas5File, mapFile, chrFiles));
	}
}
