package de.alvitro.utils;

/**
 * A progress sink that ignores all reports.
 */
public class NullProgressUpdater {

	private static final NullProgressUpdater INSTANCE = new NullProgressUpdater();

	private NullProgressUpdater() {
	}

	public static NullProgressUpdater getImmutableInstance() {
		return INSTANCE;
	}
}
