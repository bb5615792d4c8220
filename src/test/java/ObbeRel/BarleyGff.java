/*
 * Shared fixture of the ObbeRel tests: FixedRowGff writes one value per probe from state and hands
 * back the row count that FixedRowGff.load needs.
 */
package ObbeRel;

import java.io.File;

import TorroVio.FixedRowGff;

/** A small barley GFF file: 13 blocks of 25 probes; probes 4-9 lost (-2.5), 14-21 gained (+2.5). */
class BarleyGff {

	static final String[] CHR = { "1H", "2HS", "2HL", "3HS", "3HL", "4H", "5HS", "5HL", "6HS", "6HL", "7HS", "7HL", "Un" };
	static final int PROBES = 25;

	static int state(int probe) {
		return probe >= 4 && probe < 10 ? 0 : probe >= 14 && probe < 22 ? 2 : 1;
	}

	static Barley_GFF_Loader load(File gff, long seed) throws Exception {
		// States 0, 1 and 2 give -2.5, 0 and 2.5.
		int rows = FixedRowGff.write(gff, CHR, PROBES, (c, i) -> 2.5 * (state(i) - 1), seed);
		return FixedRowGff.load(Barley_GFF_Loader.class, gff, rows, CHR.length);
	}
}
