package TorroVio;

import java.io.File;

/** A small maize GFF file: 11 blocks chr1..chr10, chrUN of 30 probes; probes 5-11 lost (-3), 16-29 gained (+2, to the chromosome end). */
class MaizeGff {

	static final String[] CHR = { "chr1", "chr2", "chr3", "chr4", "chr5", "chr6", "chr7", "chr8", "chr9", "chr10", "chrUN" };
	static final int PROBES = 30;

	static int state(int probe) {
		return probe >= 5 && probe < 12 ? 0 : probe >= 16 ? 2 : 1;
	}

	static Maize_GFF_Loader load(File gff, long seed) throws Exception {
		return load(gff, seed, true);
	}

	/** Without loss, the lost probes are written at the normal level. */
	static Maize_GFF_Loader load(File gff, long seed, boolean loss) throws Exception {
		int rows = FixedRowGff.write(gff, CHR, PROBES, (c, i) -> new double[] { loss ? -3 : 0, 0, 2 }[state(i)], seed);
		return FixedRowGff.load(Maize_GFF_Loader.class, gff, rows, CHR.length);
	}
}
