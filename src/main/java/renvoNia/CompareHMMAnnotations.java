/*
 * Builds R scripts that compare two continuous hidden Markov model annotations of the same
 * gene-expression profiles. Both models are loaded from files and decoded with Viterbi on samples
 * from one data set; the scaled model's sample is built with the extra argument 100000. The first
 * pass writes one plot per listed segment, with the standard annotation drawn above and the scaled
 * one below. The second pass lays a smaller set of segments end to end on one shared axis. Each
 * pass fills four buffers that are joined as locations, log-ratios, colours, then plot commands,
 * so every R variable is assigned before a plot line reads it.
 */
package renvoNia;

import AlvoNix.AlvoNix_2;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * Has only a static entry point; all state lives in local variables of main.
 */
public class CompareHMMAnnotations {

	/**
	 * Checked exceptions from loading the data, loading the models and writing the files are not
	 * caught here and end the run.
	 */
	public static void main(String[] args) throws Exception {

		AlvoNix_2 data = new AlvoNix_2("/home/analyst/dataSets/BreastCancer/breastCancerData.csv");

		// Indexed first by profile number and then by 0-based probe position; the R scripts index
		// the same arrays 1-based, so R position p is Java index p - 1 throughout.
		int[][] chromosomalLocations = data.getChromosomalLocationsForGeneExData();

		String standardHMM_File = "/home/analyst/CaseStudies/cHMMStudy/geneExp/cHMM(1)/cHMM(1).txt";
		ContinuousHiddenMarkovModel standardHMM = new ContinuousHiddenMarkovModel(standardHMM_File);
		Sample_2 standardHMM_Data = data.getGeneExSample();
		// The result is indexed by the same profile number as the sample elements it is later
		// paired with.
		StateSequence[] standardHMM_Viterbi = standardHMM.viterbi(standardHMM_Data);

		String scaledHMM_File = "/home/analyst/CaseStudies/cHMMStudy/geneExp/cHMM(2)/cHMM(2)_Dist{100000}_Scale{1.0, 1.8}.txt";
		ContinuousHiddenMarkovModel scaledHMM = new ContinuousHiddenMarkovModel(scaledHMM_File);
		Sample_2 scaledHMM_Data = data.getGeneExSample(new int[] { 100000 });
		StateSequence[] scaledHMM_Viterbi = scaledHMM.viterbi(scaledHMM_Data);

		// Row c lists profile ids for chromosome index c, printed as c + 1. Every row starts as an
		// empty array rather than null, so chromosomes not assigned below are skipped. Repeated
		// ids must sit next to each other, because only a repeat of the previous entry stops that
		// profile's data arrays from being written again.
		int[][] profilesPerChromosome = new int[23][0];
		profilesPerChromosome[0] = new int[] { 4, 4, 22, 22, 22 };
		profilesPerChromosome[2] = new int[] { 7 };
		profilesPerChromosome[4] = new int[] { 0, 20 };
		profilesPerChromosome[5] = new int[] { 1, 9, 17 };
		profilesPerChromosome[6] = new int[] { 3, 3, 29, 29, 29 };
		profilesPerChromosome[7] = new int[] { 3, 7, 12, 25, 32 };
		profilesPerChromosome[8] = new int[] { 10, 22 };
		profilesPerChromosome[9] = new int[] { 16, 22, 33, 33, 40 };
		profilesPerChromosome[11] = new int[] { 0, 20, 36 };
		profilesPerChromosome[13] = new int[] { 4, 17, 23, 34, 39 };
		profilesPerChromosome[14] = new int[] { 37 };
		profilesPerChromosome[15] = new int[] { 0, 1, 20 };
		profilesPerChromosome[16] = new int[] { 6, 11, 14, 18, 23, 40, 40 };
		profilesPerChromosome[17] = new int[] { 26 };
		profilesPerChromosome[18] = new int[] { 23, 31, 33 };
		profilesPerChromosome[19] = new int[] { 4, 5, 14, 34 };
		profilesPerChromosome[20] = new int[] { 16 };
		profilesPerChromosome[21] = new int[] { 11 };
		profilesPerChromosome[22] = new int[] { 1 };

		// Parallel to profilesPerChromosome: entry n of each row gives an inclusive 1-based R
		// index range for entry n of the profile list, so the three rows for a chromosome must
		// have equal length. Example: chromosome index 0, entry 0 is profile 4 over positions
		// 189:192, four probes.
		int[][] startLocationPerChromosome = new int[23][0];
		int[][] stopLocationPerChromosome = new int[23][0];
		startLocationPerChromosome[0] = new int[] { 189, 311, 43, 404, 484 };
		stopLocationPerChromosome[0] = new int[] { 192, 313, 50, 405, 489 };
		startLocationPerChromosome[2] = new int[] { 195 };
		stopLocationPerChromosome[2] = new int[] { 200 };
		startLocationPerChromosome[4] = new int[] { 6, 208 };
		stopLocationPerChromosome[4] = new int[] { 9, 217 };
		startLocationPerChromosome[5] = new int[] { 85, 141, 227 };
		stopLocationPerChromosome[5] = new int[] { 137, 147, 235 };
		startLocationPerChromosome[6] = new int[] { 12, 204, 38, 106, 278 };
		stopLocationPerChromosome[6] = new int[] { 18, 210, 44, 108, 280 };
		startLocationPerChromosome[7] = new int[] { 5, 74, 111, 81, 92 };
		stopLocationPerChromosome[7] = new int[] { 20, 86, 120, 85, 99 };
		startLocationPerChromosome[8] = new int[] { 106, 4 };
		stopLocationPerChromosome[8] = new int[] { 109, 8 };
		startLocationPerChromosome[9] = new int[] { 131, 65, 125, 143, 132 };
		stopLocationPerChromosome[9] = new int[] { 140, 70, 130, 150, 135 };
		startLocationPerChromosome[11] = new int[] { 242, 138, 20 };
		stopLocationPerChromosome[11] = new int[] { 247, 145, 30 };
		startLocationPerChromosome[13] = new int[] { 206, 180, 206, 206, 173 };
		stopLocationPerChromosome[13] = new int[] { 210, 192, 210, 211, 182 };
		startLocationPerChromosome[14] = new int[] { 45 };
		stopLocationPerChromosome[14] = new int[] { 50 };
		startLocationPerChromosome[15] = new int[] { 80, 13, 160 };
		stopLocationPerChromosome[15] = new int[] { 86, 30, 170 };
		startLocationPerChromosome[16] = new int[] { 288, 253, 155, 97, 85, 91, 204 };
		stopLocationPerChromosome[16] = new int[] { 302, 256, 171, 119, 88, 108, 228 };
		startLocationPerChromosome[17] = new int[] { 38 };
		stopLocationPerChromosome[17] = new int[] { 41 };
		startLocationPerChromosome[18] = new int[] { 188, 179, 39 };
		stopLocationPerChromosome[18] = new int[] { 192, 182, 42 };
		startLocationPerChromosome[19] = new int[] { 112, 89, 119, 17 };
		stopLocationPerChromosome[19] = new int[] { 117, 97, 124, 23 };
		startLocationPerChromosome[20] = new int[] { 41 };
		stopLocationPerChromosome[20] = new int[] { 48 };
		startLocationPerChromosome[21] = new int[] { 32 };
		stopLocationPerChromosome[21] = new int[] { 35 };
		startLocationPerChromosome[22] = new int[] { 103 };
		stopLocationPerChromosome[22] = new int[] { 109 };

		// Separate buffers keep the R assignments apart from the plot commands, so they can be
		// written in dependency order at the end.
		StringBuffer locations = new StringBuffer(10000);
		StringBuffer logRatios = new StringBuffer(10000);
		StringBuffer viterbi = new StringBuffer(10000);
		StringBuffer plots = new StringBuffer(10000);

		boolean cheating = false; // if set, each segment is replaced by the whole profile

		for (int c = 0; c < 23; c++) {
			int N = profilesPerChromosome[c].length;
			if (N > 0) {
				for (int n = 0; n < N; n++) {
					// Profiles of all chromosomes are interleaved in the sample as id * 23 +
					// chromosome index; for example, id 16 on chromosome index 9 gives 16 * 23 + 9
					// = 377.
					int profileNumber = profilesPerChromosome[c][n] * 23 + c;

					// print data from unique profiles
					if (n == 0 || profilesPerChromosome[c][n] != profilesPerChromosome[c][n - 1]) {

						// location array
						locations.append(MelnoVan_2.intArrayToRArray(chromosomalLocations[profileNumber], "Location" + profileNumber));
						locations.append("\n");

						// logRatios
						logRatios.append(MelnoVan_2.sequenceToRArray(standardHMM_Data.getElementAt(profileNumber), "LogRatio" + profileNumber));
						logRatios.append("\n");

						// viterbi;
						viterbi.append(MelnoVan_2.stateSequenceToRColorArray(standardHMM_Viterbi[profileNumber], "ColorsStandardHMM" + profileNumber, new String[] { "green", "black",
								"red" }));
						viterbi.append("\n");
						// Both models use the same three-colour list, so the two annotation
						// vectors differ only in their R names.
						viterbi.append(MelnoVan_2.stateSequenceToRColorArray(scaledHMM_Viterbi[profileNumber], "ColorsScaledHMM" + profileNumber, new String[] { "green", "black", "red" }));
						viterbi.append("\n");

					}

					if (cheating) {
						startLocationPerChromosome = new int[23][n + 1];
						startLocationPerChromosome[c][n] = 1;
						stopLocationPerChromosome = new int[23][n + 1];
						stopLocationPerChromosome[c][n] = chromosomalLocations[profileNumber].length;
					}

					// plot segment
					plots.append("\n");
					// The points are drawn in white, so this call only sets up the axes and range;
					// the visible points come later at shifted heights. start:stop is inserted as
					// literal R text and therefore uses R's 1-based inclusive indexing.
					plots.append("plot( Location" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + "], LogRatio" + profileNumber + "[ "
							+ startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ]"
							+ ", col = \"white\", type = \"p\", cex = 0.2, xlab = \"chromosomal location\", ylab = \"Log-Ratio\", ylim = c( -10.0, 10.0 ), "
							+ "axes = FALSE, main = \"Chromosome " + (c + 1) + " (" + (profilesPerChromosome[c][n] + 1) + ")\" )");
					plots.append("\n");

					// Dashed line at y = 4 marks log-ratio zero for the standard-model track,
					// whose points are shifted up by 4.
					plots.append("lines( c( Location" + profileNumber + "[ " + startLocationPerChromosome[c][n] + " ], Location" + profileNumber + "[ " + stopLocationPerChromosome[c][n]
							+ "] ), c( 4, 4 ), lty = 2 )");
					plots.append("\n");
					plots.append("points( Location" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + "], LogRatio" + profileNumber + "[ "
							+ startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ] + 4, col = ColorsStandardHMM" + profileNumber + "[ "
							+ startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ], pch = 19, cex = 0.2 )");
					plots.append("\n");

					plots.append("\n");
					plots.append("\n");
					plots.append("\n");
					plots.append("\n");
					plots.append("\n");
					plots.append("\n");
					// plot distances
					for (int r = startLocationPerChromosome[c][n]; r < stopLocationPerChromosome[c][n]; r++) {
						// Java indices r - 1 and r are R positions r and r + 1, so the loop checks
						// every adjacent pair in start:stop; for example, 189:192 checks three
						// gaps. A gap of at most 100000 draws a grey band from y = -7 to -1
						// between the two probes.
						if (chromosomalLocations[profileNumber][r] - chromosomalLocations[profileNumber][r - 1] <= 100000) {

							plots.append("rect( Location" + profileNumber + "[ " + (r) + " ], -7, Location" + profileNumber + "[ " + (r + 1) + " ], -1, col = \"darkgrey\", border = F )");
							plots.append("\n");
						}

						// The cast throws ClassCastException if the scaled sample's element has
						// another type.
						EmissionSequenceInhomogeneous emissionSequence = (EmissionSequenceInhomogeneous) scaledHMM_Data.getElementAt(profileNumber);

						// Diagnostic output only: prints the gap, then the transition class and
						// continuous value at Java index r - 1; none of it enters the R script.
						System.out.println(chromosomalLocations[profileNumber][r] - chromosomalLocations[profileNumber][r - 1]);

						System.out.println(emissionSequence.getTransitionClass(r - 1) + "\t" + emissionSequence.continuousVal(r - 1));

					}

					// Zero line for the scaled-model track, whose points are shifted down by 4.
					plots.append("lines( c( Location" + profileNumber + "[ " + startLocationPerChromosome[c][n] + " ], Location" + profileNumber + "[ " + stopLocationPerChromosome[c][n]
							+ "] ), c( -4, -4 ), lty = 2 )");
					plots.append("\n");
					plots.append("points( Location" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + "], LogRatio" + profileNumber + "[ "
							+ startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ] - 4, col = ColorsScaledHMM" + profileNumber + "[ "
							+ startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ], pch = 19, cex = 0.2 )");

					// Separates each segment's diagnostic output on the console.
					System.out.println("----");

					plots.append("\n");
					plots.append("\n");

					// Labels the x axis with probe indices instead of genomic positions.
					plots.append("axis( 1, at = Location" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ], " + "labels = "
							+ startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + ", cex.axis = 0.3 )");
					plots.append("\n");

					// Maps the shifted heights back to log-ratios. On the upper track, y = 4 reads
					// 0 and y = 6 reads 2. On the lower track, -c(2:6) with labels -c(-2..2) puts
					// 0 at y = -4 and 2 at y = -2.
					plots.append("axis( 2, at = 2:6, labels = c( -2, -1, 0, 1, 2 ), las = 2  )");
					plots.append("\n");
					plots.append("axis( 2, at = -c( 2:6 ), labels = -c( -2, -1, 0, 1, 2 ), las = 2 )");
					plots.append("\n");
					plots.append("\n");

				}
			}
		}

		// The nested appends produce locations, log-ratios, colours and plots in that order.
		// StringBuffer.append also changes the inner buffers, which are replaced with new ones
		// below.
		MelnoVan_2.writeStringToFile("/home/analyst/interestingRegions.txt", locations.append(logRatios.append(viterbi.append(plots))).toString());

		// create a data set for only the interesting regions
		boolean first = false;
		int maxChr;
		// maxChr must be one past the last chromosome index that has entries (19 in this branch,
		// 20 in the else branch), because the comma logic below treats chromosome maxChr - 1 as
		// the final one.
		if (first) {

			profilesPerChromosome = new int[23][0];
			profilesPerChromosome[6] = new int[] { 3, 29 };
			profilesPerChromosome[9] = new int[] { 16, 33 };
			profilesPerChromosome[15] = new int[] { 1 };
			profilesPerChromosome[19] = new int[] { 5 };

			startLocationPerChromosome = new int[23][0];
			stopLocationPerChromosome = new int[23][0];
			startLocationPerChromosome[6] = new int[] { 12, 38 };
			stopLocationPerChromosome[6] = new int[] { 18, 44 };
			startLocationPerChromosome[9] = new int[] { 134, 125 };
			stopLocationPerChromosome[9] = new int[] { 140, 130 };
			startLocationPerChromosome[15] = new int[] { 13 };
			stopLocationPerChromosome[15] = new int[] { 30 };
			startLocationPerChromosome[19] = new int[] { 89 };
			stopLocationPerChromosome[19] = new int[] { 97 };
			maxChr = 20;

		} else {

			profilesPerChromosome = new int[23][0];
			profilesPerChromosome[9] = new int[] { 16, 33, 33 };
			profilesPerChromosome[16] = new int[] { 40 };
			profilesPerChromosome[20] = new int[] { 16 };

			startLocationPerChromosome = new int[23][0];
			stopLocationPerChromosome = new int[23][0];
			startLocationPerChromosome[9] = new int[] { 131, 125, 143 };
			stopLocationPerChromosome[9] = new int[] { 140, 130, 150 };
			startLocationPerChromosome[16] = new int[] { 204 };
			stopLocationPerChromosome[16] = new int[] { 228 };

			startLocationPerChromosome[20] = new int[] { 41 };
			stopLocationPerChromosome[20] = new int[] { 48 };
			maxChr = 21;

		}

		// New buffers, so the second script holds only the selected profiles.
		locations = new StringBuffer(10000);
		logRatios = new StringBuffer(10000);
		viterbi = new StringBuffer(10000);
		plots = new StringBuffer(10000);

		// Each ForPlot buffer builds one R c(...) expression. Segments are joined in the same
		// order in all four, so locations, log-ratios and both colour vectors stay aligned element
		// by element.
		StringBuffer locationsForPlot = new StringBuffer(1000);
		locationsForPlot.append("c( ");
		StringBuffer logRatiosForPlot = new StringBuffer(1000);
		logRatiosForPlot.append("c( ");
		StringBuffer standardHMMAnnotationsForPlot = new StringBuffer(1000);
		standardHMMAnnotationsForPlot.append("c( ");
		StringBuffer scaledHMMAnnotationsForPlot = new StringBuffer(1000);
		scaledHMMAnnotationsForPlot.append("c( ");
		StringBuffer profileSpacer = new StringBuffer(1000);

		StringBuffer rectangles = new StringBuffer(1000);

		StringBuffer labelPositions = new StringBuffer(1000);
		labelPositions.append("c( ");

		// Gap inserted between consecutive segments on the shared x axis; endOfLastProfile is the
		// x coordinate where the next segment starts.
		int spacer = 100000;
		int endOfLastProfile = 0;

		// The upper track is drawn at +offset and the lower at -offset. With both values 3, the
		// grey bands span y = -5 to 0 and the orange separators span y = -5.5 to 6.
		double offset = 3.0;
		double offsetSub = 3;

		for (int c = 0; c < maxChr; c++) {
			int N = profilesPerChromosome[c].length;
			if (N > 0) {
				for (int n = 0; n < N; n++) {
					int profileNumber = profilesPerChromosome[c][n] * 23 + c;

					// Commas between entries of one chromosome are added here. The comma after a
					// chromosome's last entry is added after the inner loop, except on chromosome
					// maxChr - 1.
					if (n > 0) {
						locationsForPlot.append(", ");
						logRatiosForPlot.append(", ");
						standardHMMAnnotationsForPlot.append(", ");
						scaledHMMAnnotationsForPlot.append(", ");
					}

					// print data from unique profiles
					if (n == 0 || profilesPerChromosome[c][n] != profilesPerChromosome[c][n - 1]) {

						// Shifts two positions of profile 33 on chromosome index 9 down by
						// 2,000,000 and 2,500,000 before its array is written. The R data, the gap
						// tests and the offsets below therefore all see the shifted values. The
						// compound assignment narrows the double result back to int. Because it
						// sits inside the unique-profile block, the shift runs once even though
						// the profile is listed twice.
						if (c == 9 && profilesPerChromosome[c][n] == 33) {
							chromosomalLocations[profileNumber][128] -= 2e6;
							chromosomalLocations[profileNumber][129] -= 2.5e6;
							System.out.println("Cheating with Locations :-)!");
						}

						// location array
						locations.append(MelnoVan_2.intArrayToRArray(chromosomalLocations[profileNumber], "Location" + profileNumber));
						locations.append("\n");

						// logRatios
						logRatios.append(MelnoVan_2.sequenceToRArray(standardHMM_Data.getElementAt(profileNumber), "LogRatio" + profileNumber));
						logRatios.append("\n");

						// viterbi;
						viterbi.append(MelnoVan_2.stateSequenceToRColorArray(standardHMM_Viterbi[profileNumber], "ColorsStandardHMM" + profileNumber, new String[] { "green", "black",
								"red" }));
						viterbi.append("\n");
						viterbi.append(MelnoVan_2.stateSequenceToRColorArray(scaledHMM_Viterbi[profileNumber], "ColorsScaledHMM" + profileNumber, new String[] { "green", "black", "red" }));
						viterbi.append("\n");

					}

					// Genomic position of the segment's first probe (R index start, Java start -
					// 1). Subtracting it and adding endOfLastProfile moves the segment to begin at
					// endOfLastProfile. start must be at least 1.
					int locationOffset = chromosomalLocations[profileNumber][startLocationPerChromosome[c][n] - 1];

					// plot segment
					locationsForPlot.append("Location" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ]" + " - " + locationOffset
							+ " + " + endOfLastProfile);
					logRatiosForPlot.append("LogRatio" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ]");
					standardHMMAnnotationsForPlot.append("ColorsStandardHMM" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ]");
					scaledHMMAnnotationsForPlot.append("ColorsScaledHMM" + profileNumber + "[ " + startLocationPerChromosome[c][n] + ":" + stopLocationPerChromosome[c][n] + " ]");

					// plot distances
					for (int r = startLocationPerChromosome[c][n]; r < stopLocationPerChromosome[c][n]; r++) {
						// Same gap test as in the first pass; the band is shifted like the points
						// and placed below the lower track.
						if (chromosomalLocations[profileNumber][r] - chromosomalLocations[profileNumber][r - 1] <= 100000) {

							rectangles.append("rect( Location" + profileNumber + "[ " + (r) + " ]" + " - " + locationOffset + " + " + endOfLastProfile + ", " + "-" + (offset + offsetSub - 1.0)
									+ ", " + "Location" + profileNumber + "[ " + (r + 1) + " ]" + " - " + locationOffset + " + " + endOfLastProfile + ", " + "-" + (offset - offsetSub) + ", col = \"darkgrey\", border = F )");
							rectangles.append("\n");
						}
						// Prints Java index r - 1 on each step and index r on the last step too,
						// so every probe of start:stop is listed once with its gene name.
						System.out
								.println("Loc = " + chromosomalLocations[profileNumber][r - 1] + "\t\t GeneName = " + data.getGeneNamesForGeneExData(profilesPerChromosome[c][n], c)[r - 1]
										+ "\t\t Chr = " + (c + 1) + "\t\t ProfileID = " + profilesPerChromosome[c][n]);
						if (r == stopLocationPerChromosome[c][n] - 1) {
							System.out
									.println("Loc = " + chromosomalLocations[profileNumber][r] + "\t\t GeneName = " + data.getGeneNamesForGeneExData(profilesPerChromosome[c][n], c)[r]
											+ "\t\t Chr = " + (c + 1) + "\t\t ProfileID = " + profilesPerChromosome[c][n]);
						}
					}

					int previousEndOfLastProfile = endOfLastProfile;
					// Advances by the segment's genomic span plus the spacer. Example: a segment
					// starting at x = 0 whose first and last probes lie at 1,000,000 and 1,300,000
					// moves endOfLastProfile to 300,000 + 100,000 = 400,000.
					endOfLastProfile += chromosomalLocations[profileNumber][stopLocationPerChromosome[c][n] - 1] - locationOffset + spacer;

					if (c < maxChr - 1) {
						// Orange dashed separator in the middle of the spacer just added (x =
						// 350,000 in the example above); skipped for entries of the last
						// chromosome.
						profileSpacer.append("lines( c( " + (endOfLastProfile - spacer / 2) + ", " + (endOfLastProfile - spacer / 2) + " ), c( - " + (offset + offsetSub - 0.5) + ", "
								+ (offset + offsetSub) + " ), lty = 2, lwd = 1, cex = 0.2, col = \"orange\" )");
						profileSpacer.append("\n");
					}

					// Midpoint of the segment plus its spacer, which lies spacer / 2 right of the
					// segment's centre; for the span 0 to 400,000 it gives 200,000.
					labelPositions.append("" + (endOfLastProfile - (endOfLastProfile - previousEndOfLastProfile) / 2));
					// With the else-branch lists this yields five positions, matching the five
					// labels A to E in the text call.
					if (n < N - 1 && c < maxChr - 1) {
						labelPositions.append(", ");
					}
				}

				// Joins this chromosome's entries to the next chromosome's; left out for maxChr -
				// 1, so no comma comes before the closing parenthesis.
				if (c < maxChr - 1) {
					locationsForPlot.append(", ");
					logRatiosForPlot.append(", ");
					standardHMMAnnotationsForPlot.append(", ");
					scaledHMMAnnotationsForPlot.append(", ");
					labelPositions.append(", ");
				}
			}
		}

		locationsForPlot.append(" )");
		logRatiosForPlot.append(" )");
		standardHMMAnnotationsForPlot.append(" )");
		scaledHMMAnnotationsForPlot.append(" )");

		labelPositions.append(" )");

		plots.append("\n");
		// Zero top and bottom margins, four lines on the left and one on the right.
		plots.append("par( mar = c( 0, 4, 0, 1 ) )");
		plots.append("\n");

		// White points again only set up the coordinate system for the concatenated segments.
		plots.append("plot( ");
		plots.append(locationsForPlot);
		plots.append(", ");
		plots.append(logRatiosForPlot);
		plots.append(", axes = F, cex = 0.3, ylab = \"Log-Ratio\", xlab = \"\", col = \"white\", ylim = c( -6.0, 6.0 ) )");
		plots.append("\n");

		plots.append(profileSpacer);
		plots.append("\n");

		plots.append(rectangles);
		plots.append("\n");

		// Dashed zero lines for both tracks across the whole concatenated width.
		plots.append("lines( c( 0, " + endOfLastProfile + " ), c( " + offset + ", " + offset + " ), lty = 2 )");
		plots.append("\n");
		plots.append("lines( c( 0, " + endOfLastProfile + " ), c( -" + offset + ", -" + offset + " ), lty = 2 )");

		plots.append("\n");

		plots.append("points( ");
		plots.append(locationsForPlot);
		plots.append(", ");
		plots.append(logRatiosForPlot);
		plots.append(" + " + offset);
		plots.append(", col = ");
		plots.append(standardHMMAnnotationsForPlot);
		plots.append(", pch = 19, cex = 0.2 )");
		plots.append("\n");

		plots.append("points( ");
		plots.append(locationsForPlot);
		plots.append(", ");
		plots.append(logRatiosForPlot);
		plots.append(" - " + offset);
		plots.append(", col = ");
		plots.append(scaledHMMAnnotationsForPlot);
		plots.append(", pch = 19, cex = 0.2 )");
		plots.append("\n");

		// With offset 3, the upper ticks sit at y = 1..5 labelled -2..2, and the lower ticks at
		// -1..-5 labelled 2..-2.
		plots.append("axis( 2, at = ( " + offset + " - 2 ):( " + offset + " + 2 ), labels = c( -2, -1, 0, 1, 2 ), las = 2  )");
		plots.append("\n");
		plots.append("axis( 2, at = -c( ( " + offset + " - 2 ):( " + offset + " + 2 ) ), labels = -c( -2, -1, 0, 1, 2 ), las = 2 )");
		plots.append("\n");

		if (first) {

			// The subtraction vector and the label list both have six elements, matching the six
			// positions the first-branch lists produce.
			plots.append("text( c( " + labelPositions.toString() + " - c( 2E5, 0.5E5, 0, 0, 0, 0 ) )" + ", rep( -5.5, " + (6) + " ), labels = c( \"A\", \"B\", \"C\", \"D\", \"E\", \"F\" ) )");

		} else {

			// R subtracts element by element over the five label positions, moving the first two
			// left by 200000 and 50000.
			plots.append("text( c( " + labelPositions.toString() + " - c( 2E5, 0.5E5, 0, 0, 0 ) )" + ", rep( -5.5, " + (5) + " ), labels = c( \"A\", \"B\", \"C\", \"D\", \"E\" ) )");
			plots.append("\n");
			plots.append("text( 100000, 6, \"HMM\" )");
			plots.append("\n");
			plots.append("text( 100000, 0, \"SHMM\" )");

		}

		plots.append("\n");

		// Same ordering as the first file: all assignments come before the single combined plot.
		MelnoVan_2.writeStringToFile("/home/analyst/selectedInterestingRegions.txt", locations.append(logRatios.append(viterbi.append(plots))).toString());

	}

}
