package WelteLix;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

/**
 * Test-input writers for the aCGH/IP result formats: score trees (extended segment lists and significant
 * PValueLists), TAIR annotation tables of the tiles, TAIR category folders and GFF Viterbi annotations.
 */
public class ScoreTreeFiles {

	public static final String[] CATEGORIES = { "CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA",
			"protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA" };

	public static final String[] TYPES = { "-", "=", "+" };

	/**
	 * Writes <code>root/Segments/Seg_Extended_chip.txt</code> and <code>root/PValueLists/{Loss,Gain}Seg_Extended_chip.txt</code>,
	 * every loss (0) / gain (2) run of <code>state</code> being significant.
	 */
	public static void scoreTree(File root, String chip, String[] chr, int[] start, double[] lr, int[] state) throws IOException {
		new File(root, "Segments").mkdirs();
		new File(root, "PValueLists").mkdirs();
		PrintWriter seg = new PrintWriter(new File(root, "Segments/Seg_Extended_" + chip + ".txt"));
		PrintWriter loss = new PrintWriter(new File(root, "PValueLists/LossSeg_Extended_" + chip + ".txt"));
		PrintWriter gain = new PrintWriter(new File(root, "PValueLists/GainSeg_Extended_" + chip + ".txt"));
		seg.println("Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tType");
		loss.println("Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tType\tPvalue");
		gain.println("Segment\tChr\tStart\tProbe\tLength\tLog-Ratio\tMean\tType\tPvalue");
		int n = chr.length, segment = 1;
		for (int i = 0; i < n;) {
			int j = i;
			double mean = 0;
			while (j < n && chr[j].equals(chr[i]) && state[j] == state[i]) {
				mean += lr[j];
				j++;
			}
			mean /= j - i;
			for (int k = i; k < j; k++) {
				String row = chr[k] + "\t" + start[k] + "\t" + (k - i + 1) + "\t" + (j - i) + "\t" + fmt(lr[k]) + "\t" + fmt(mean) + "\t" + TYPES[state[k]];
				seg.println("Seg_" + segment + "\t" + row);
				if (state[k] != 1) {
					(state[k] == 0 ? loss : gain).println("Seg_" + segment + "\t" + row + "\t0.001");
				}
			}
			segment++;
			i = j;
		}
		seg.close();
		loss.close();
		gain.close();
	}

	/** GFF line per tile (Viterbi annotation or remodelling profile), coloured by state. */
	public static void viterbiAnnotation(File file, String[] chr, int[] start, double[] lr, int[] state) throws IOException {
		file.getParentFile().mkdirs();
		String[] colors = { "00FF00", "000000", "FF0000" };
		PrintWriter w = new PrintWriter(file);
		for (int i = 0; i < chr.length; i++) {
			w.println(chr[i] + "\tHMM\tip\t" + start[i] + "\t" + (start[i] + 49) + "\t" + fmt(lr[i]) + "\t.\t.\t;color=" + colors[state[i]]);
		}
		w.close();
	}

	/**
	 * TAIR annotation table of the tiles: tile <code>i</code> gets <code>chr_start</code> as id, stop = start + 49 and the
	 * categories in <code>categories[i]</code> (indices into {@link #CATEGORIES}).
	 */
	public static void tairTiles(File file, String[] chr, int[] start, int[][] categories) throws IOException {
		PrintWriter w = new PrintWriter(file);
		w.print("ID\tStart\tStop");
		for (String c : CATEGORIES) {
			w.print("\t" + c);
		}
		w.println();
		for (int i = 0; i < chr.length; i++) {
			w.print(chr[i] + "_" + start[i] + "\t" + start[i] + "\t" + (start[i] + 49));
			for (int c = 0; c < CATEGORIES.length; c++) {
				boolean on = false;
				for (int k : categories[i]) {
					on |= k == c;
				}
				w.print(on ? "\t1" : "\t0");
			}
			w.println();
		}
		w.close();
	}

	/**
	 * TAIR category folder with all files of <code>chromosomes</code> chromosomes; <code>features</code> maps
	 * <code>Chr&lt;k&gt;_&lt;category&gt;</code> to the file's lines (<code>AGI start stop</code>), all others stay empty.
	 */
	public static File tairCategories(File dir, int chromosomes, Map<String, String> features) throws IOException {
		String[] chrs = { "Chr1", "Chr2", "Chr3", "Chr4", "Chr5", "ChrC", "ChrM" };
		for (int c = 0; c < chromosomes; c++) {
			new File(dir, chrs[c]).mkdirs();
			for (String cat : CATEGORIES) {
				String key = chrs[c] + "_" + cat;
				PrintWriter w = new PrintWriter(new File(dir, chrs[c] + "/" + key + ".txt"));
				if (features.containsKey(key)) {
					w.print(features.get(key));
				}
				w.close();
			}
		}
		return dir;
	}

	public static String fmt(double v) {
		return String.format(Locale.US, "%.4f", v);
	}
}
