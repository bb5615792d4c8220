/*
 * Decodes array CGH log-ratio profiles with a continuous parsimonious hidden Markov model and
 * writes the decoded states as GFF tracks or as plain-text state columns. The public entry points
 * load quantile-normalized GFF files through Barley_GFF_Loader, build the model from a file and
 * compute one posterior state path per chromosome. They then pass the loader, the profiles and the
 * paths to the writer methods. Each writer walks the chromosomes in loader order, buffers one
 * chromosome's lines, and hands them to writeStringToFile. The first chromosome truncates the
 * target file and later ones append to it. State 0 is written as green or -1, state 2 as red or 1,
 * and state 1 as black or 0; domainsGFF skips state 1 as normal.
 */
package ObbeRel;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Provides methods for exporting resulting annotations as GFF-tracks.
 */
public class Barley_GFF_Creator {
	/**
	 * Runs four fixed experiments with the same model file; each one produces a probe track and a
	 * domain track.
	 */
	public static void main(String[] args) throws Exception {
		generateGFF("HMM.txt", "Betzes2_vs_3HL2", "64307502");
		generateGFF("HMM.txt", "Betzes2_vs_3HL2", "64314802");
		generateGFF("HMM.txt", "Betzes2_vs_CS2", "64307802");
		generateGFF("HMM.txt", "Betzes2_vs_CS2", "64391002");

	}

	/**
	 * For example, type "Betzes2_vs_CS2" and expNumber "64307802" read
	 * 64307802_QuantileNormalized.gff from that type's NormalizedData folder. They write
	 * Betzes2_vs_CS2_64307802.gff and Betzes2_vs_CS2_Domains_64307802.gff to the output folder.
	 */
	public static void generateGFF(String model, String type, String expNumber)
			throws Exception {
		String modelPath = "/home/analyst/CaseStudies/Barley_ArrayCGH/DataAnalysis/Models/";
		String outputPath = "/home/analyst/CaseStudies/Barley_ArrayCGH/DataAnalysis/GFFs/";
		// Load data
		String path = "/home/analyst/CaseStudies/Barley_ArrayCGH/Chromosome_GFF_Files/"
				+ type + "/NormalizedData/";
		String file = expNumber + "_QuantileNormalized.gff";
		Barley_GFF_Loader dataLoader = new Barley_GFF_Loader(path + file);
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(
				modelPath + model);
		Sample_2 profiles = dataLoader.getProfiles();
		// The writers index these paths by chromosome, so path c must belong to profile c of the
		// same loader and have the same length.
		StateSequence[] statePosteriorPaths = hmm
				.statePosteriorPaths(profiles);

		// Runs of fewer than three consecutive probes in one non-normal state are not written as
		// domains.
		int minRegionLength = 3;

		// Write data as GFF File
		Barley_GFF_Creator.createGFF(dataLoader, statePosteriorPaths,
				outputPath + type + "_" + expNumber + ".gff", type + "_"
						+ expNumber, model);
		Barley_GFF_Creator.domainsGFF(dataLoader, profiles, dataLoader.getProbeStartLocations(), dataLoader.getProbeStopLocations(), 
				statePosteriorPaths, minRegionLength, outputPath + type
				+ "_Domains_" + expNumber + ".gff",
				type + "_" + expNumber, model);
	}

	/**
	 * Decodes two experiments of the same type with one model and writes a per-probe consensus
	 * file named only after the type. Running a second pair of the same type therefore overwrites
	 * the first result.
	 */
	public static void decodingSummary(String model, String type,
			String expNumber1, String expNumber2) throws Exception {
		String modelPath = "/home/analyst/CaseStudies/Barley_ArrayCGH/DataAnalysis/Models/";
		String outputPath = "/home/analyst/CaseStudies/Barley_ArrayCGH/DataAnalysis/GFFs/";
		// Load data
		String path = "/home/analyst/CaseStudies/Barley_ArrayCGH/Chromosome_GFF_Files/"
				+ type + "/NormalizedData/";

		String file1 = expNumber1 + "_QuantileNormalized.gff";
		Barley_GFF_Loader dataLoader_1 = new Barley_GFF_Loader(path + file1);

		String file2 = expNumber2 + "_QuantileNormalized.gff";
		// The dye-swap writer takes probe counts from the first loader only, so both files must
		// hold the same chromosomes with the same probe counts.
		Barley_GFF_Loader dataLoader_2 = new Barley_GFF_Loader(path + file2);

		// Analyze
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(
				modelPath + model);
		Sample_2 profiles1 = dataLoader_1.getProfiles();
		StateSequence[] statePosteriorPaths1 = hmm
				.statePosteriorPaths(profiles1);
		Sample_2 profiles2 = dataLoader_2.getProfiles();
		StateSequence[] statePosteriorPaths2 = hmm
				.statePosteriorPaths(profiles2);

		// Write data as TXT File
		Barley_GFF_Creator.decodingSummaryDyeSwap(dataLoader_1,
				statePosteriorPaths1, statePosteriorPaths2, outputPath + type
						+ ".txt");
	}

	/**
	 * Creates the basic annotation of predicted profile states as a GFF track.
	 * 
	 * @param dataLoader
	 *            The {@link Barley_GFF_Loader}.
	 * @param stateSeq
	 *            The state sequence of each chromosome.
	 * @param file
	 *            The GFF file.
	 * @param dataSetName
	 *            The name of the data set.
	 * @param HMM
	 *            The name of the Hidden Markov Model that was used.
	 * @throws Exception
	 */
	protected static void createGFF(Barley_GFF_Loader dataLoader,
			StateSequence[] stateSeq, String file, String dataSetName,
			String HMM) throws Exception {
		// Writes one GFF line per probe, in the order the loader read the probes.
		String[] chrLabels = dataLoader.getChrLabels();

		Sample_2 data = dataLoader.getProfiles();
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		String[][] tileIDs = dataLoader.getProbeIdentifiers();
		StringBuffer table = new StringBuffer(10000);
		String anno = HMM;
		String arrayID = dataSetName + "_" + HMM;

		int numberOfChromosomes = data.getNumberOfElements();
		int L;
		int i;
		int c;
		Sequence seq;

		for (c = 0; c < numberOfChromosomes; c++) {
			seq = data.getElementAt(c);
			L = seq.length();
			for (i = 0; i < L; i++) {
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(startLocations[c][i]);
				table.append("\t");
				table.append(stopLocations[c][i]);
				table.append("\t");
				// The score column carries the probe's raw log-ratio, not a state probability.
				table.append(seq.continuousVal(i));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				// The probe ID from the loader, which is cut at its first ';', is followed by the
				// color attribute chosen from the decoded state.
				table.append(tileIDs[c][i] + ";color=");

				// A symbol other than 0, 1 or 2 leaves the color value empty but still ends the
				// line.
				switch (stateSeq[c].getInternalSymbolAt(i)) {
				case 0:
					table.append("00FF00");
					break;
				case 2:
					table.append("FF0000");
					break;
				case 1:
					table.append("000000");
					break;
				}
				table.append("\n");
			}
			// Truncating only for c == 0 clears the result of an earlier run while keeping the
			// lines of the chromosomes already written in this run.
			if (c == 0) {
				Barley_GFF_Creator.writeStringToFile(file, table.toString(),
						false);
			} else {
				Barley_GFF_Creator
						.writeStringToFile(file, table.toString(), true);
			}
			// A fresh buffer per chromosome keeps each chromosome's lines from being written
			// twice.
			table = new StringBuffer(10000);
		}
	}

	/**
	 * Creates the annotation of copy number domains based on the states of
	 * the underlying profiles (GFF-file).
	 * 
	 * @param loader
	 *            The {@link Barley_GFF_Loader}.
	 * @param data
	 *            The profiles.
	 * @param startLocations
	 *            The start position of each probe.
	 * @param stopLocations
	 *            The stop position of each probe.
	 * @param viterbi
	 *            The state sequences of copy number gain, loss and normal for
	 *            each profile.
	 * @param minRegionLength
	 *            The minimal region length required for a region to be
	 *            considered an copy number alteration.
	 * @param file
	 *            The output GFF-file.
	 * @param dataSetName
	 *            The name of the dataset.
	 * @param HMM
	 *            The name of the Hidden Markov Model that was used.
	 * @throws IOException
	 */
	protected static void domainsGFF(Barley_GFF_Loader loader, Sample_2 data,
			int[][] startLocations, int[][] stopLocations,
			StateSequence[] viterbi, int minRegionLength, String file,
			String dataSetName, String HMM) throws IOException {

		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = loader.getChrLabels();
		String anno = HMM;
		// For example, "Betzes2_vs_CS2_64307802" with a minimum of 3 gives the source column
		// "Betzes2_vs_CS2_64307802_Domains>=3".
		String arrayID = dataSetName + "_Domains>=" + minRegionLength;

		int i, j, start;
		int c;
		double mean;
		int currentState;
		Sequence seq;

		int numberOfChromosomes = data.getNumberOfElements();
		for (c = 0; c < numberOfChromosomes; c++) {
			seq = data.getElementAt(c);
			int L = seq.length();

			for (i = 0; i < L; i++) {
				// The outer index normally lands on the first probe of each run, because the inner
				// loop moves i to the run's last probe before the outer i++.
				currentState = viterbi[c].getInternalSymbolAt(i);
				// Ignore normal regions. We don't need these regions.
				if (currentState == 1) {
					continue;
				}
				start = startLocations[c][i];
				int counter = 1;
				// mean holds the running sum of log-ratios and is divided by counter only when a
				// domain is written.
				mean = seq.continuousVal(i);
				// a single abnormal last probe after a normal probe forms its own domain
				if (i == L - 1 && (i == 0 || viterbi[c].getInternalSymbolAt(i - 1) == 1) && 1 >= minRegionLength) {
					table.append(chrLabels[c] + "\t" + anno + "\t" + arrayID + "\t" + start + "\t" + stopLocations[c][i] + "\t" + mean + "\t.\t.\t;color=" + (currentState == 0 ? "00FF00" : "FF0000") + "\n");
				}
				for (j = i + 1; j < L; j++) {
					// Trace with states [1,0,0,0,2] and a minimum of 3. At i=1, j=2 and j=3 match
					// (counter 3), and j=4 differs. A green domain from start[1] to stop[3] is
					// written with the average of three values.
					if (viterbi[c].getInternalSymbolAt(j) != currentState) {
						if (counter >= minRegionLength) {
							table.append(chrLabels[c]);
							table.append("\t");
							table.append(anno);
							table.append("\t");
							table.append(arrayID);
							table.append("\t");
							table.append(start);
							table.append("\t");
							table.append(stopLocations[c][j - 1]);
							table.append("\t");
							table.append(mean / counter);
							table.append("\t");
							table.append(".");
							table.append("\t");
							table.append(".");
							table.append("\t");
							table.append(";color=");
							// The color comes from the state of the run's first probe, which
							// equals every state in the run.
							switch (viterbi[c].getInternalSymbolAt(i)) {
							case 0:
								table.append("00FF00");
								break;
							case 2:
								table.append("FF0000");
								break;
							}
							table.append("\n");
						}
						// Setting i to j-1 makes the outer i++ resume exactly at j, the first
						// probe of the next run.
						i = j - 1;

						// This emits a one-probe run at the chromosome end that follows a
						// different abnormal run. In that case the outer check for a last probe is
						// false, because its predecessor is not state 1, so the probe is written
						// exactly once.
						if (j == L - 1 && viterbi[c].getInternalSymbolAt(L - 1) != 1 && 1 >= minRegionLength) {
							table.append(chrLabels[c]);
							table.append("\t");
							table.append(anno);
							table.append("\t");
							table.append(arrayID);
							table.append("\t");
							table.append(startLocations[c][L - 1]);
							table.append("\t");
							table.append(stopLocations[c][L - 1]);
							table.append("\t");
							table.append(seq.continuousVal(L - 1));
							table.append("\t");
							table.append(".");
							table.append("\t");
							table.append(".");
							table.append("\t");
							table.append(";color=");
							switch (viterbi[c].getInternalSymbolAt(L - 1)) {
							case 0:
								table.append("00FF00");
								break;
							case 2:
								table.append("FF0000");
								break;
							}
							table.append("\n");

						}
						// Only one run is processed per inner scan; the outer loop continues from
						// the new i.
						break;
					} else {
						counter++;
						mean += seq.continuousVal(j);
						// A run reaching the chromosome's end has no differing probe to close it,
						// so it is written here.
						if (j == L - 1) {
							if (counter >= minRegionLength) {
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(stopLocations[c][j]);
								table.append("\t");
								table.append(mean / counter);
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch (viterbi[c].getInternalSymbolAt(i)) {
								case 0:
									table.append("00FF00");
									break;
								case 2:
									table.append("FF0000");
									break;
								}
								table.append("\n");
							}
							// Setting i to L-1 makes the outer loop end after this run.
							i = L - 1;
						}
					}
				}
			}
			// Domains of every chromosome go to one file, truncated for the first chromosome and
			// appended afterwards.
			if (c == 0) {
				Barley_GFF_Creator.writeStringToFile(file, table.toString(),
						false);
			} else {
				Barley_GFF_Creator
						.writeStringToFile(file, table.toString(), true);
			}
			table = new StringBuffer(10000);
		}
	}

	/**
	 * Writes one line per probe with -1, 1 or 0 for states 0, 2 and 1. Lines carry no chromosome
	 * labels or positions, so rows match probes only by load order.
	 */
	protected static void decodingSummary(Barley_GFF_Loader dataLoader,
			StateSequence[] stateSeq, String file) throws Exception {
		dataLoader.getChrLabels();
		Sample_2 data = dataLoader.getProfiles();
		StringBuffer table = new StringBuffer(10000);
		int i, c;
		int L;
		Sequence seq;

		int numberOfChromosomes = data.getNumberOfElements();
		for (c = 0; c < numberOfChromosomes; c++) {
			seq = data.getElementAt(c);
			L = seq.length();
			for (i = 0; i < L; i++) {

				switch (stateSeq[c].getInternalSymbolAt(i)) {
				case 0:
					table.append("-1");
					break;
				case 2:
					table.append("1");
					break;
				case 1:
					table.append("0");
					break;
				}
				table.append("\n");
			}
			if (c == 0) {
				Barley_GFF_Creator.writeStringToFile(file, table.toString(),
						false);
			} else {
				Barley_GFF_Creator
						.writeStringToFile(file, table.toString(), true);
			}
			table = new StringBuffer(10000);
		}
	}

	/**
	 * Writes one line per probe from two decodings. When both decodings agree, the line holds -1,
	 * 1 or 0; when they disagree, it holds 0.
	 */
	protected static void decodingSummaryDyeSwap(Barley_GFF_Loader dataLoader,
			StateSequence[] stateSeqCy3, StateSequence[] stateSeqCy5,
			String file) throws Exception {
		dataLoader.getChrLabels();
		Sample_2 data = dataLoader.getProfiles();
		StringBuffer table = new StringBuffer(10000);
		int i, c;
		int L;
		Sequence seq;

		int numberOfChromosomes = data.getNumberOfElements();
		for (c = 0; c < numberOfChromosomes; c++) {
			seq = data.getElementAt(c);
			L = seq.length();
			for (i = 0; i < L; i++) {
				// For example, states 2 and 2 give "1", while states 0 and 1 give "0", the same as
				// a normal call.
				if (stateSeqCy3[c].getInternalSymbolAt(i) == stateSeqCy5[c]
						.getInternalSymbolAt(i)) {
					switch (stateSeqCy3[c].getInternalSymbolAt(i)) {
					case 0:
						table.append("-1");
						break;
					case 2:
						table.append("1");
						break;
					case 1:
						table.append("0");
						break;
					}
					table.append("\n");
				} else {
					table.append("0");
					table.append("\n");
				}
			}
			if (c == 0) {
				Barley_GFF_Creator.writeStringToFile(file, table.toString(),
						false);
			} else {
				Barley_GFF_Creator
						.writeStringToFile(file, table.toString(), true);
			}
			table = new StringBuffer(10000);
		}
	}

	/**
	 * The append flag controls whether the FileWriter keeps or truncates the file's existing
	 * content. If opening fails, the path is printed and the IOException is rethrown to the
	 * caller.
	 */
	protected static void writeStringToFile(String file, String data,
			boolean append) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		writer.write(data);
		writer.close();
	}

}
