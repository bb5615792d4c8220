package de.alvitro.seqsignals.classifier;

/**
 * Selects the performance measures a two-class classifier is evaluated with, and holds the fixed
 * specificity and sensitivity some of them are computed for.
 */
public class MeasureParameters {

	/** the names of the measures, in the order of their indices */
	public static final String[] MEASURES = { "Classification rate", "Sensitivity for fixed specificity",
			"False positive rate for fixed sensitivity", "Positive predictive value for fixed sensitivity",
			"Area under ROC curve", "Area under PR curve" };

	/** the first index of the measures that need the whole curve of thresholds */
	private static final int FIRST_CURVE_MEASURE = 4;

	private boolean[] selected;

	private double fixedSpecificity, fixedSensitivity;

	/**
	 * @param all if true, all measures are selected, otherwise all but the areas under curves
	 * @param fixedSpecificity the specificity the sensitivity is computed for
	 * @param fixedSensitivity the sensitivity the false positive rate and the positive predictive
	 *            value are computed for
	 */
	public MeasureParameters(boolean all, double fixedSpecificity, double fixedSensitivity) throws IllegalArgumentException {
		this.fixedSpecificity = fixedSpecificity;
		this.fixedSensitivity = fixedSensitivity;
		selected = new boolean[MEASURES.length];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = all || i < FIRST_CURVE_MEASURE;
		}
	}

	public void setSelected(int index, boolean selected) {
		this.selected[index] = selected;
	}

	public void setSelected(String measureName, boolean selected) throws IllegalArgumentException {
		for (int i = 0; i < MEASURES.length; i++) {
			if (MEASURES[i].equals(measureName)) {
				this.selected[i] = selected;
				return;
			}
		}
		throw new IllegalArgumentException("Unknown measure " + measureName + ".");
	}

	public boolean isSelected(int index) {
		return selected[index];
	}

	public double getFixedSpecificity() {
		return fixedSpecificity;
	}

	public double getFixedSensitivity() {
		return fixedSensitivity;
	}
}
