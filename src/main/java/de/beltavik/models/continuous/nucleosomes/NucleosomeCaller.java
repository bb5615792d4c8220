package de.beltavik.models.continuous.nucleosomes;

/**
 * Calls nucleosomes from per-position nucleosome scores. The scores are smoothed, scaled by the
 * maximum within a window around each position, and the highest peaks above a threshold are
 * taken greedily, each occupying one nucleosome length and overlapping earlier calls by at most a
 * given number of positions. The result holds, for every position covered by a called
 * nucleosome, the smoothed score of its peak, and 0 elsewhere.
 */
public class NucleosomeCaller {

	private int window;
	private int smoothing;
	private double threshold;
	private int nucLength;
	private int maxOverlap;
	private int minWidth;

	/**
	 * @param window the width of the window in which scores are scaled by their maximum
	 * @param smoothing the half width of the moving average that smoothes the scores
	 * @param threshold the minimal scaled score of a peak
	 * @param nucLength the length of a nucleosome
	 * @param maxOverlap the maximal overlap of two called nucleosomes
	 * @param minWidth the minimal number of positions around a peak with a scaled score above the threshold
	 */
	public NucleosomeCaller(int window, int smoothing, double threshold, int nucLength, int maxOverlap, int minWidth) {
		this.window = window;
		this.smoothing = smoothing;
		this.threshold = threshold;
		this.nucLength = nucLength;
		this.maxOverlap = maxOverlap;
		this.minWidth = minWidth;
	}

	/**
	 * @param scores the per-position scores
	 * @return the per-position scores of the called nucleosomes
	 */
	public double[] callNucleosomes(double[] scores) {
		int n = scores.length;
		double[] prefix = new double[n + 1];
		for (int i = 0; i < n; i++) {
			prefix[i + 1] = prefix[i] + scores[i];
		}
		double[] smooth = new double[n];
		for (int i = 0; i < n; i++) {
			int a = Math.max(0, i - smoothing), b = Math.min(n - 1, i + smoothing);
			smooth[i] = (prefix[b + 1] - prefix[a]) / (b - a + 1);
		}
		double min = Double.POSITIVE_INFINITY;
		for (double s : smooth) {
			min = Math.min(min, s);
		}
		double[] scaled = new double[n];
		for (int i = 0; i < n; i++) {
			int a = Math.max(0, i - window / 2), b = Math.min(n - 1, i + window / 2);
			double max = Double.NEGATIVE_INFINITY;
			for (int j = a; j <= b; j++) {
				max = Math.max(max, smooth[j]);
			}
			scaled[i] = max > min ? (smooth[i] - min) / (max - min) : 0;
		}
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		java.util.Arrays.sort(order, (x, y) -> Double.compare(smooth[y], smooth[x]));
		boolean[] occupied = new boolean[n];
		double[] called = new double[n];
		for (int idx : order) {
			if (scaled[idx] < threshold || occupied[idx]) {
				continue;
			}
			int w = 1;
			for (int j = idx - 1; j >= 0 && scaled[j] >= threshold; j--) w++;
			for (int j = idx + 1; j < n && scaled[j] >= threshold; j++) w++;
			if (w < minWidth) {
				continue;
			}
			int start = Math.max(0, idx - nucLength / 2), end = Math.min(n, start + nucLength);
			int overlap = 0;
			for (int j = start; j < end; j++) {
				if (occupied[j]) overlap++;
			}
			if (overlap > maxOverlap) {
				continue;
			}
			for (int j = start; j < end; j++) {
				if (!occupied[j]) {
					occupied[j] = true;
					called[j] = smooth[idx];
				}
			}
		}
		return called;
	}
}
