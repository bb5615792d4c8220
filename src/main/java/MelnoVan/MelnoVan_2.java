package MelnoVan;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

import java.io.FileWriter;
import java.io.IOException;

/**
 * This class holds some static methods that can be used to generate a string
 * that when send to R allow that R visualizes some data with the help of
 * c( ... ).
 */
public class MelnoVan_2 {

	/**
	 * This function generates a string out of a Sequence that can be read by R
	 * as a continuous vector.
	 * 
	 * @param seq
	 *            The sequence to be converted.
	 * @param name
	 *            The name of the internally represented R vector variable
	 * @return The string representing the given sequence.
	 */
	public static String sequenceToRArray(Sequence seq, String name) {
		int N = seq.length();

		StringBuffer res = new StringBuffer(4 * N);
		res.append(name + " = c( ");

		for (int i = 0; i < N - 1; i++) {
			res.append(seq.continuousVal(i));
			res.append(", ");
		}
		res.append(seq.continuousVal(N - 1));

		res.append(" )");

		return res.toString();
	}

	/**
	 * This function generates a string out of a sample that can be read by R as
	 * a continuous vector.
	 * 
	 * @param sample
	 *            The sequences to be converted.
	 * @param name
	 *            The name of the internally represented R vector variable
	 * @return The string representing the given sample.
	 */
	public static String sampleToRArray(Sample_2 sample, String name) {
		int M = sample.getNumberOfElements();
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(sample);

		StringBuffer res = new StringBuffer(5000);
		res.append(name + " = c( ");

		for (int i = 0; i < M; i++) {
			Sequence seq = seqIterator.next();
			int N = seq.length() - 1;

			for (int j = 0; j < N; j++) {
				res.append(seq.continuousVal(j));
				res.append(", ");
			}
			res.append(seq.continuousVal(N));

			if (i != M - 1)
				res.append(", ");
			else
				res.append(" )");
		}

		return res.toString();
	}

	/**
	 * This function generates a string out of a sample that can be saved and
	 * loaded as a tab-delimited table into R.
	 * 
	 * @param sample
	 *            The sequences to be converted.
	 * @return The string representing the given sequences.
	 */
	public static String sampleToTabDelim(Sample_2 sample) {

		StringBuffer res = new StringBuffer(10000);
		int M = sample.getNumberOfElements();
		int T = sample.getElementAt(0).length();

		for (int t = 0; t < T; t++) {

			for (int m = 0; m < M; m++) {
				if (m < M - 1)
					res.append(sample.getElementAt(m).continuousVal(t) + "\t");
				else
					res.append(sample.getElementAt(m).continuousVal(t) + "\n");
			}

		}

		return res.toString();
	}

	public static String sampleToRList(Sample_2 sample, String listName) {
		int M = sample.getNumberOfElements();
		Sample_2.ElementIterator seqIterator = new Sample_2.ElementIterator(sample);

		StringBuffer res = new StringBuffer(5000);
		// create empty list with name listName
		res.append(listName + " = list()");
		res.append("\n");
		// fill list with elements
		for (int i = 0; i < M; i++) {
			// append subject number
			res.append(listName + "[[" + (i + 1) + "]]");
			
			Sequence seq = seqIterator.next();
			res.append(sequenceToRArray(seq, ""));
			res.append("\n");
		}
		return res.toString();
	}

	/**
	 * This method transforms an int array to a numerical row vector in R.
	 * 
	 * @param seq
	 *            The int sequence to be converted.
	 * @param name
	 *            The variable name of the vector.
	 * @return A string containing the converted R vector.
	 */
	public static String intArrayToRArray(int[] seq, String name) {
		int N = seq.length - 1;

		StringBuffer res = new StringBuffer(1000);
		res.append(name + " = c( ");

		for (int i = 0; i < N; i++)
			res.append(seq[i] + ", ");

		res.append(seq[N] + " )");

		return res.toString();
	}

	/**
	 * This method transforms an double array to a numerical row vector in R.
	 * 
	 * @param seq
	 *            The double sequence to be converted.
	 * @param name
	 *            The variable name of the vector.
	 * @return A string containing the converted R vector.
	 */
	public static String doubleArrayToRArray(double[] seq, String name) {
		int N = seq.length - 1;

		StringBuffer res = new StringBuffer(1000);
		res.append(name + " = c( ");

		for (int i = 0; i < N; i++)
			res.append(seq[i] + ", ");

		res.append(seq[N] + " )");

		return res.toString();
	}

	/**
	 * This method transforms an string array to a character row vector in R.
	 * 
	 * @param seq
	 *            The string sequence to be converted.
	 * @param name
	 *            The variable name of the vector.
	 * @return A string containing the converted R vector.
	 */
	public static String stringArrayToRArray(String[] seq, String name) {
		int N = seq.length - 1;

		StringBuffer res = new StringBuffer(1000);
		res.append(name + " = c( ");

		for (int i = 0; i < N; i++)
			res.append("\"" + seq[i] + "\", ");

		res.append("\"" + seq[N] + "\" )");

		return res.toString();
	}

	/**
	 * This method takes a mixture Model object and visualize the emission
	 * density function for a given state.
	 * 
	 * @param emissionFunctions
	 *            The emission densities that has to be converted.
	 * @param state
	 *            The hidden state to be visualized.
	 * @param min
	 *            The minimum value to be plotted.
	 * @param max
	 *            The maximum value to be plotted.
	 * @return A string containing the visualization command.
	 */
	public static String mixtureModelToRPlot(EmissionParameterContainer emissionFunctions, int state, double min,
			double max) {
		int numberOfMixtureComponents = emissionFunctions.getNumberOfMixtureComponentsPerState()[state];

		// extract the mixture components
		double[] mean = new double[numberOfMixtureComponents];
		double[] sd = new double[numberOfMixtureComponents];
		double[] weight = new double[numberOfMixtureComponents];

		for (int i = 0; i < numberOfMixtureComponents; i++) {
			mean[i] = emissionFunctions.getMean(state, i);
			sd[i] = emissionFunctions.getStandardDeviation(state, i);
			weight[i] = emissionFunctions.getMixtureWeight(state, i);
		}

		String res = "x = seq( " + min + ", " + max + ", by = 0.001 )\n\n";

		String density = " y = ";
		for (int i = 0; i < numberOfMixtureComponents; i++) {
			res += "y" + i + " = " + weight[i] + " * dnorm( x, mean = " + mean[i] + ", sd = " + sd[i] + " )\n\n";
			density += "+ y" + i;
		}

		res += density + "\n";

		res += "plot( x, y, type = \"l\", col = \"blue\", lwd = 2 )\n\n";

		for (int i = 0; i < numberOfMixtureComponents; i++)
			res += "lines( x, y" + i + ")\n\n";

		return res;
	}

	/**
	 * This method takes a mixture Model object and a sample and visualize the
	 * emission density of a given state together with a histogram of the data.
	 * 
	 * @param emissionFunctions
	 *            The emission densities that has to be converted.
	 * @param state
	 *            The hidden state to be visualized.
	 * @param min
	 *            The minimum value to be plotted.
	 * @param max
	 *            The maximum value to be plotted.
	 * @param data
	 *            The data to built the histogram from.
	 * @param breaks
	 *            The number of bins of the histogram.
	 * @return A string containing the visualization command.
	 */
	public static String histogramAndMixtureModelToRPlot(EmissionParameterContainer emissionFunctions, int state,
			double min, double max, Sample_2 data, int breaks) {
		String res = "";
		// write sample to string
		res += sampleToRArray(data, "histData");

		res += "\n\n";
		// generate histogram
		res += "hist( histData, breaks = " + breaks + ", xlim = c( " + min + ", " + max + " ), freq = 0 )\n\n";

		int numberOfMixtureComponents = emissionFunctions.getNumberOfMixtureComponentsPerState()[state];

		// extract the mixture components
		double[] mean = new double[numberOfMixtureComponents];
		double[] sd = new double[numberOfMixtureComponents];
		double[] weight = new double[numberOfMixtureComponents];

		for (int i = 0; i < numberOfMixtureComponents; i++) {
			mean[i] = emissionFunctions.getMean(state, i);
			sd[i] = emissionFunctions.getStandardDeviation(state, i);
			weight[i] = emissionFunctions.getMixtureWeight(state, i);
		}

		res += "x = seq( " + min + ", " + max + ", by = 0.001 )\n\n";

		String density = " y = ";
		for (int i = 0; i < numberOfMixtureComponents; i++) {
			res += "y" + i + " = " + weight[i] + " * dnorm( x, mean = " + mean[i] + ", sd = " + sd[i] + " )\n\n";
			density += "+ y" + i;
		}

		res += density + "\n";

		res += "lines( x, y, type = \"l\", col = \"blue\", lwd = 2 )\n\n";

		for (int i = 0; i < numberOfMixtureComponents; i++)
			res += "lines( x, y" + i + ")\n\n";

		return res;
	}

	/**
	 * This method transforms a State Sequence into an R color vector. Each
	 * internal state symbol is replaced by the color at that index of the
	 * given color array.
	 * 
	 * @param seq
	 *            The state sequence to be converted.
	 * @param name
	 *            The name of the R vector.
	 * @param colors
	 *            The definition of the colors ot be used. e.g. c( "green",
	 *            "grey", "red" )
	 * @return the converted string
	 */
	public static String stateSequenceToRColorArray(StateSequence seq, String name, String[] colors) {
		StringBuffer res = new StringBuffer(1000);
		int N = seq.getLength() - 1;

		res.append(name + " = c( ");

		for (int i = 0; i < N; i++)
			res.append("\"" + colors[seq.getInternalSymbolAt(i)] + "\", ");

		// last element closes the vector
		res.append("\"" + colors[seq.getInternalSymbolAt(N)] + "\" )");

		return res.toString();
	}

	/**
	 * This method takes a state sequence and return and R command that will
	 * visualize the sequence on an emission sequence. These two sequences have
	 * to be of identical length.
	 * 
	 * @param emissions
	 *            The emission sequence.
	 * @param annotation
	 *            The state sequence to be visualized.
	 * @param chromosomalLocation
	 *            The corresponding genome coordinates of the particular spot.
	 *            That means, emission[i] corresponds to chromosomalLocation[i].
	 * @param profileName
	 *            The index of this particular profile (e.g., when talking about
	 *            a certain sample).
	 * @return The string commands for R.
	 */
	@SuppressWarnings("unused")
	public static String getProfileAnnotation(Sequence emissions, StateSequence annotation,
			int[] chromosomalLocation, String profileName) {
		// init
		StringBuffer res = new StringBuffer(5000);

		// generate names
		res.append(sequenceToRArray(emissions, "LogRatio" + profileName));
		res.append("\n");
		res.append(stateSequenceToRColorArray(annotation, "Colors" + profileName, new String[] { "green", "grey",
				"red" }));
		res.append("\n");
		res.append(intArrayToRArray(chromosomalLocation, "Location" + profileName));
		res.append("\n");

		// generate plot
		res.append("plot( Location" + profileName + ", LogRatio" + profileName + ", col = Colors" + profileName + ", "
				+ "type = \"p\", cex = 0.2, xlab = \"chromosomal location\", ylab = \"Log-Ratio\", "
				+ "ylim = c( -1.0, 1.5 ) )");

		return res.toString();
	}

	@SuppressWarnings("unused")
	public static String getProfileAnnotations(Sample_2 emissions, StateSequence[] annotations, int[][] chromosomalLocations) {
		// init
		StringBuffer res = new StringBuffer(10000);

		int numberOfChromosomes = chromosomalLocations.length;

		for (int i = 0; i < numberOfChromosomes; i++) {
			res.append(intArrayToRArray(chromosomalLocations[i], "LocationChr" + i));
			res.append("\n");
		}

		int N = emissions.getNumberOfElements();
		int combinations = 1;

		// generate names

		for (int i = 0; i < N; i++) {
			res.append(stateSequenceToRColorArray(annotations[i], "Colors" + i, new String[] { "green", "grey", "red" }));
			res.append("\n");
		}

		for (int i = 0; i < N; i++) {
			res.append(sequenceToRArray(emissions.getElementAt(i), "LogRatio" + i));
			res.append("\n");
		}

		// generate plot
		for (int i = 0; i < N; i++) {

			int chr = i / combinations;

			res.append("plot( LocationChr" + chr + ", LogRatio" + i + ", col = Colors" + i + ", "
					+ "type = \"p\", cex = 0.2, xlab = \"chromosomal location\", ylab = \"Log-Ratio\", "
					+ "ylim = c( -5.0, 5.0 ), axes = FALSE, main = \"Chromosome " + (i % 23 + 1) + "\" )");
			res.append("\n");
			// draw line to indicate zero
			res.append("lines( c( 0, " + chromosomalLocations[i][chromosomalLocations[i].length-1] + "), c( 0, 0 ), lty = 2 )");
			res.append("\n");
			// draw axis
			res.append("axis( 1 )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			// pause between plots
			res.append("Sys.sleep( 0 )");
			res.append("\n");
		}
		return res.toString();
	}

	@SuppressWarnings("unused")
	public static String getStatePosteriorProfiles(Sample_2 emissions,
			Matrix[] statePosterior, int[][] chromosomalLocations) {
		// init
		StringBuffer res = new StringBuffer(10000);

		int numberOfChromosomes = chromosomalLocations.length;

		for (int i = 0; i < numberOfChromosomes; i++) {
			res.append(intArrayToRArray(chromosomalLocations[i], "LocationChr" + i));
			res.append("\n");
		}

		int N = emissions.getNumberOfElements();
		int combinations = Math.max(1, N/7);

		for (int i = 0; i < N; i++) {
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(0), "Under" + i));
			res.append("\n");
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(1), "Equal" + i));
			res.append("\n");
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(2), "Over" + i));
			res.append("\n");
		}

		// generate plot
		res.append("x11()");
		res.append("\n");
		res.append("layout( matrix( c( 1, 2, 3 ), nrow = 3, ncol = 1 ) )");
		res.append("\n");
		for (int i = 0; i < N; i++) {

			int chr = i / combinations;

			res.append("plot( LocationChr" + chr + ", Equal" + i + ", col = \"grey\", lwd = 1, type = \"l\", "
					+ "xlab = \"chromosomal location\", ylab = \"State Posterior =\", "
					+ "ylim = c( 0.0, 1.0 ), axes = F )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			res.append("plot( LocationChr" + chr + ", Over" + i + ", col = \"red\", lwd = 1, type = \"l\", "
					+ "xlab = \"chromosomal location\", ylab = \"State Posterior +\", "
					+ "ylim = c( 0.0, 1.0 ), axes = F )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			res.append("plot( LocationChr" + chr + ", Under" + i + ", col = \"green\", lwd = 1, type = \"l\", "
					+ "xlab = \"chromosomal location\", ylab = \"State Posterior -\", "
					+ "ylim = c( 0.0, 1.0 ), axes = F )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			// wait for three seconds between plots
			res.append("Sys.sleep( 3 )");
			res.append("\n");
		}
		return res.toString();
	}
	
	
	@SuppressWarnings("unused")
	public static String getStatePosteriorProfilesExtended(Sample_2 emissions,
			Matrix[] statePosterior, int[][] chromosomalLocations) {
		// init
		StringBuffer res = new StringBuffer(10000);

		int numberOfChromosomes = chromosomalLocations.length;

		for (int i = 0; i < numberOfChromosomes; i++) {
			res.append(intArrayToRArray(chromosomalLocations[i], "LocationChr" + i));
			res.append("\n");
		}

		int N = emissions.getNumberOfElements();

		for (int i = 0; i < N; i++) {
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(0), "Under" + i));
			res.append("\n");
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(1), "Equal" + i));
			res.append("\n");
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(2), "Over" + i));
			res.append("\n");
		}

		for (int i = 0; i < N; i++) {
			res.append(sequenceToRArray(emissions.getElementAt(i), "LogRatio"+i));
			res.append("\n");
		}

		
		// generate plot
		res.append("x11()");
		res.append("\n");
		res.append("layout( matrix( c( 1, 2, 3, 4 ), nrow = 4, ncol = 1 ) )");
		res.append("\n");
		for (int i = 0; i < N; i++) {

			int chr = i;

			res.append("plot( LocationChr" + chr + ", Equal" + i + ", col = \"grey\", lwd = 1, type = \"l\", "
					+ "xlab = \"chromosomal location\", ylab = \"SP( = )\", "
					+ "ylim = c( 0.0, 1.0 ), axes = F )");
			res.append("\n");
			res.append("axis( 1 )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			res.append("plot( LocationChr" + chr + ", Under" + i + ", col = \"red\", lwd = 1, type = \"l\", "
					+ "xlab = \"chromosomal location\", ylab = \"SP( - )\", "
					+ "ylim = c( 0.0, 1.0 ), axes = F )");
			res.append("\n");
			res.append("axis( 1 )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			res.append("plot( LocationChr" + chr + ", Over" + i + ", col = \"green\", lwd = 1, type = \"l\", "
					+ "xlab = \"chromosomal location\", ylab = \"SP( + )\", "
					+ "ylim = c( 0.0, 1.0 ), axes = F )");
			res.append("\n");
			res.append("axis( 1 )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			res.append("plot( LocationChr" + chr + ", LogRatio" + i + ", axes = F, cex = 0.2, "
					+ "xlab = \"chromosomal location\", ylab = \"LogRatio\", "
					+ "ylim = c( -3, 3 ) )");
			res.append("\n");
			res.append("lines( c( 0, LocationChr" + chr + "[ length( LocationChr" + chr + " ) ] ), c( 0, 0 ) )");
			res.append("\n");
			
			
			res.append("axis( 1 )");
			res.append("\n");
			res.append("axis( 2 )");
			res.append("\n");
			// wait for three seconds between plots
			res.append("Sys.sleep( 3 )");
			res.append("\n");
		}
		return res.toString();
	}

	@SuppressWarnings("unused")
	public static String getTimeSeriesCluster(Sample_2 timeSeriesCluster, String clusterName) {
		// init
		StringBuffer res = new StringBuffer(1000);

		int T = timeSeriesCluster.getElementAt(0).length();

		// generate names
		res.append(sampleToRArray(timeSeriesCluster, clusterName));
		res.append("\n");

		// generate plot
		res
				.append("plot( " + clusterName + "[ 1:" + T + " ], type = \"l\", "
						+ "ylim = c( -1.5, 1.5 ) )");
		res.append("\n");

		int M = timeSeriesCluster.getNumberOfElements();

		for (int i = 1; i < M; i++) {
			res.append("lines( " + clusterName + "[ " + (T * i + 1) + ":" + (T * (i + 1)) + " ] )");
			res.append("\n");
		}

		return res.toString();
	}

	@SuppressWarnings("unused")
	public static String getChIPOnChipAnnotations(Sample_2 emissions, StateSequence[] annotations, int[][] chromosomalLocations) {
		// init
		StringBuffer res = new StringBuffer(10000);

		int numberOfChromosomes = chromosomalLocations.length;

		for (int i = 0; i < numberOfChromosomes; i++) {
			res.append(intArrayToRArray(chromosomalLocations[i], "LocationChr" + i));
			res.append("\n");
		}

		int N = emissions.getNumberOfElements();

		for (int i = 0; i < N; i++) {
			res.append(stateSequenceToRColorArray(annotations[i], "Colors" + i, new String[] { "grey", "red" }));
			res.append("\n");
		}

		for (int i = 0; i < N; i++) {
			res.append(sequenceToRArray(emissions.getElementAt(i), "LogRatio" + i));
			res.append("\n");
		}

		// generate plot
		for (int i = 0; i < N; i++) {
			res.append("plot( LocationChr" + i + ", LogRatio" + i + ", col = Colors" + i + ", "
					+ "type = \"p\", cex = 0.2, xlab = \"chromosomal location\", ylab = \"Log-Ratio\", "
					+ "ylim = c( -5.0, 5.0 ) )");
			res.append("\n");
			// wait for five seconds between plots
			res.append("Sys.sleep( 5 )");
			res.append("\n");
		}
		return res.toString();
	}

	@SuppressWarnings("unused")
	public static String getChIPOnChipBindingPosteriorAnnotations(Sample_2 emissions,
			Matrix[] statePosterior, int[][] chromosomalLocations) {
		// init
		StringBuffer res = new StringBuffer(10000);

		int numberOfChromosomes = chromosomalLocations.length;

		for (int i = 0; i < numberOfChromosomes; i++) {
			res.append(intArrayToRArray(chromosomalLocations[i], "LocationChr" + i));
			res.append("\n");
		}

		int N = emissions.getNumberOfElements();

		// use the binding posterior as red color channel
		for (int i = 0; i < N; i++) {
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(1), "bindingPosterior" + i));
			res.append("\n");

			// built the corresponding color vector
			res.append("Colors" + i + " = rgb( r = bindingPosterior" + i + ", g = 0, b = 0 )");
			res.append("\n");
		}

		for (int i = 0; i < N; i++) {
			res.append(sequenceToRArray(emissions.getElementAt(i), "LogRatio" + i));
			res.append("\n");
		}

		// generate plot
		for (int i = 0; i < N; i++) {
			res.append("plot( LocationChr" + i + ", LogRatio" + i + ", col = Colors" + i + ", "
					+ "type = \"p\", cex = 0.2, xlab = \"chromosomal location\", ylab = \"Log-Ratio\", "
					+ "ylim = c( -5.0, 5.0 ) )");
			res.append("\n");
			// wait for five seconds between plots
			res.append("Sys.sleep( 5 )");
			res.append("\n");
		}
		return res.toString();
	}

	@SuppressWarnings("unused")
	public static String getBindingPosteriorVsLogRatio(Sample_2 emissions, Matrix[] statePosterior) {
		// init
		StringBuffer res = new StringBuffer(10000);

		int N = emissions.getNumberOfElements();

		for (int i = 0; i < N; i++) {
			res.append(doubleArrayToRArray(statePosterior[i].getColumn(1), "bindingPosterior" + i));
			res.append("\n");
		}

		// aggregate binding posteriors
		res.append("bindingPosterior = c( ");
		for (int i = 0; i < N; i++) {
			res.append("bindingPosterior" + i);
			if (i < N - 1)
				res.append(", ");
			else
				res.append(" )");
		}
		res.append("\n");

		for (int i = 0; i < N; i++) {
			res.append(sequenceToRArray(emissions.getElementAt(i), "LogRatio" + i));
			res.append("\n");
		}

		// aggregate logratios
		res.append("LogRatio = c( ");
		for (int i = 0; i < N; i++) {
			res.append("LogRatio" + i);
			if (i < N - 1)
				res.append(", ");
			else
				res.append(" )");
		}
		res.append("\n");

		// generate plot
		res.append("plot( LogRatio, bindingPosterior, cex = 0.2, xlab = \"log-ratio\", ylab = \"binding posterior\" )");
		res.append("\n");

		return res.toString();
	}

	/**
	 * Saves a string to a file.
	 * 
	 * @param file
	 *            The file path and name as string.
	 * @param data
	 *            The data to be saved.
	 * @throws IOException
	 */
	public static void writeStringToFile(String file, String data) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		writer.write(data);

		writer.close();
	}
}
