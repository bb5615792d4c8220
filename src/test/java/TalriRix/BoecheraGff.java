package TalriRix;

import java.io.File;

import TorroVio.FixedRowGff;

/** A small Boechera GFF file: blocks CONSENSUS454 and SINGLETONS of 40 probes; 8-15 lost (-2), 25-31 gained (+2). */
class BoecheraGff {

	static final String[] CHR = { "CONSENSUS454", "SINGLETONS" };
	static final int PROBES = 40;

	static int state(int probe) {
		return probe >= 8 && probe < 16 ? 0 : probe >= 25 && probe < 32 ? 2 : 1;
	}

	/** Without gain, the gained probes are written at the normal level. */
	static Boechera_GFF_Loader load(File gff, long seed, boolean gain) throws Exception {
		int rows = FixedRowGff.write(gff, CHR, PROBES, (c, i) -> state(i) == 2 && !gain ? 0 : 2.0 * (state(i) - 1), seed);
		return FixedRowGff.load(Boechera_GFF_Loader.class, gff, rows, CHR.length);
	}
}
