/*
 * Loads every saved GenDisMixClassifier whose file name starts with the given prefix and ends in
 * .xml, and keeps the one with the highest last score. For that run, infos compares each motif's
 * per-nucleotide scores with known site positions as an AUC-PR. It also writes the consensus of
 * the predicted sites and the closest profile from the transfac.dat library, scored by
 * getDistance. When Rserve is reachable it draws sequence logos. Scores for all files are gathered
 * first in main. Only then is the winner copied to the output directory and evaluated again with
 * writing enabled.
 */
package taldaVia;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.DNASample;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength;
import de.beltavik.io.FileManager;
import de.beltavik.io.RegExFilenameFilter;
import de.beltavik.motifDiscovery.MotifDiscoveryAssessment;
import de.beltavik.motifDiscovery.SignificantMotifOccurrencesFinder;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import de.beltavik.utils.REnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.AbstractMap;
import java.util.ArrayList;

import projects.dispom.PFMComparator;

public class MMEvaluator {

	/**
	 * For each row of the matrix, takes the column with the largest value and looks up the symbol
	 * for that position and column. Because the comparison is strict, a tie keeps the lower
	 * column; a row {0.1, 0.6, 0.2, 0.1} gives column 1.
	 */
	private static String getConsensus(AlphabetContainer c, double[][] pwm) {
		String con = "";
		for (int i = 0; i < pwm.length; i++) {
			int arg = 0;
			for (int j = 1; j < pwm[i].length; j++) {
				if (pwm[i][arg] < pwm[i][j]) {
					arg = j;
				}
			}
			con += c.getSymbol(i, arg);
		}
		return con;
	}
	
	/**
	 * Arguments: 0 is the directory of the classifier files and transfac.dat, 1 the file name
	 * prefix, 2 the output directory, 3 the sequence file, 4 the position file, 5 the motif
	 * length, and 6 whether only scores are needed.
	 */
	public static void main(String[] args) throws Exception {
		String home = args[0];
		String prefix = args[1];
		String outhome = args[2];
		int motifLength = Integer.parseInt(args[5]);
		boolean post = Boolean.parseBoolean(args[6]);
		File dir = new File(home);
		// The pattern accepts names that begin with the prefix and end in .xml, with anything in
		// between.
		File[] files = dir.listFiles((FilenameFilter) new RegExFilenameFilter("", false, true, prefix + ".*\\.xml"));
		int argmax = -1;
		double max = Double.NEGATIVE_INFINITY;
		REnvironment env = null;
		// If Rserve cannot be reached, env stays null, and infos then skips the logo plots but
		// still computes everything else.
		try{
			env = new REnvironment("localhost","","");
			env.voidEval("require( seqLogo );");
		}catch(Exception e){
			System.out.println("Could not open Rserve-connection.");
		}
		
		ArrayList<AbstractMap.SimpleEntry<String, double[][]>> motifs = PFMComparator.readPFMsFromEMBL(home+"/transfac.dat",Integer.MAX_VALUE);

		
		for (int i = 0; i < files.length; i++) {
			try{
				double score;
				// In post mode infos gets no fout, so it returns the score straight after loading
				// the classifier and skips the costly motif evaluation.
				if(post){
					score = infos(null, outhome, files[i], false, null, null, '#', motifLength);
				}else{
					score = infos(env, outhome, files[i], false, motifs, new String[]{args[3],args[4]}, '#', motifLength);
				}
				// A file that throws is reported and skipped, so argmax only ever points at a file
				// that was loaded.
				if(score > max){
					max = score;
					argmax = i;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		// The winning file is copied unchanged, and then infos is run again with write true so
		// that its report and logos are saved.
		String temp = files[argmax].getName();
		FileManager.copy(files[argmax].getAbsolutePath(),outhome+"/"+temp);
		infos(env, outhome, files[argmax], true, motifs, new String[]{args[3],args[4]}, '#', motifLength);
	}
	
	// replaces each '-' inside square brackets by ','
	private static String replace(String name) {
		// A '-' becomes ',', which keeps the length, so indices in the rebuilt name still match
		// the old ones and the search for the next '[' can resume at c+1. For example, "a[1-2]-b"
		// becomes "a[1,2]-b", while the '-' outside the brackets is kept.
		int c = -1;
		do {
			c = name.indexOf("[",c+1);
			if (c >= 0) {
				int start = c;
				int end = name.indexOf("]", start);
				if (end > -1) {
					System.out.println(name.substring(start, end));
					name = name.substring(0,start) + name.substring(start, end).replaceAll("-", ",") +name.substring(end);
				}
			}
		} while (c > -1);
		return name;
	}

	/**
	 * Returns the classifier's last score. When fout is given, it also builds one sep-separated
	 * line: the file name, the score, and then for each motif its length, AUC-PR, consensus, and
	 * nearest library profile with its distance. It prints that line and writes it to a .txt file
	 * when write is set.
	 */
	private static double infos(REnvironment env, String outhome, File file, boolean write, ArrayList<AbstractMap.SimpleEntry<String,double[][]>> motifs, String[] fout, char sep, int motifLength) throws Exception {
		GenDisMixClassifier cl = new GenDisMixClassifier(FileManager.readFile(file));
		double score = cl.getLastScore();
		if (fout == null) {
			return score;
		}
		// fout: the sequences and their true motif positions
		HiddenMultiMotifsMixture mix = (HiddenMultiMotifsMixture) cl.getScoringFunction(0);
		Sample_2 data = new DNASample(fout[0]);
		Sample_2 truth = addPosition(data, fout[1], motifLength);
		// The third argument is one divided by the element length of the data, so it shrinks as
		// sequences get longer.
		SignificantMotifOccurrencesFinder smof = new SignificantMotifOccurrencesFinder(mix, data, 1.0 / data.getElementLength());
		Sample_2[] sites = smof.getBindingSites(data);
		StringBuffer out = new StringBuffer();
		out.append(replace(file.getName()) + sep + score);
		for (int i = 0; i < mix.getNumberOfMotifs(); i++) {
			double[][] values = smof.getValuesForEachNucleotide(data, i, false);
			// addPosition labels every true site "motif 0", so each motif of the mixture is scored
			// against the same true sites.
			double[][] sorted = MotifDiscoveryAssessment.getSortedValuesForMotifAndFlanking(truth, values, smof.getOffsetForAucPR(), smof.getFactorForAucPR(), "motif 0");
			double auc = ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(sorted[0], sorted[1], null);
			double[][] pfm = PFMComparator.getPFM(sites[i]);
			out.append("" + sep + "motif " + i + sep + mix.getMotifLength(i) + sep + auc + sep + (pfm == null ? "-" : getConsensus(data.getAlphabetContainer(), pfm)));
			if (pfm != null && motifs != null) {
				// the most similar known motif: smallest mean squared difference of the profiles over all shifts and both strands
				String best = "-";
				double min = Double.POSITIVE_INFINITY;
				for (AbstractMap.SimpleEntry<String, double[][]> m : motifs) {
					// Both the profile and its reverse complement are compared, so a library motif
					// can match a site found on either strand; min and best keep the smallest
					// distance over all pairs.
					for (double[][] p : new double[][][]{ pfm, PFMComparator.getReverseComplement(new DNAAlphabet(), pfm) }) {
						double d = getDistance(p, m.getValue());
						if (d < min) {
							min = d;
							best = m.getKey();
						}
					}
				}
				out.append("" + sep + best + sep + min);
			}
			if (write && env != null && pfm != null) {
				env.createMatrix("pwm", pfm);
				// apply over rows returns the rows as columns, so each column of the result is one
				// position and sums to 1, which is the layout seqLogo draws.
				env.voidEval("pwm<-apply(pwm,1,function(x){x/sum(x)});");
				env.plotToPDF("library(seqLogo);seqLogo(pwm);", 8, 3, outhome + "/" + file.getName() + "-motif" + i + ".pdf", true);
			}
		}
		System.out.println(out);
		if (write) {
			FileManager.writeFile(new File(outhome + "/" + file.getName() + ".txt"), out.append("\n"));
		}
		return score;
	}

	// mean squared difference of the normalized profiles at the best overlap (at least half of the shorter one)
	private static double getDistance(double[][] a, double[][] b) {
		double min = Double.POSITIVE_INFINITY;
		// For example, with 10 and 6 rows, minOverlap is 3 and shift runs from -3 to 7. At shift
		// -3, rows 0 to 2 of a meet rows 3 to 5 of b. A shift aligns row i of a with row i - shift
		// of b.
		int minOverlap = Math.max(1, Math.min(a.length, b.length) / 2);
		for (int shift = -b.length + minOverlap; shift <= a.length - minOverlap; shift++) {
			double d = 0;
			int n = 0;
			// Each of the 4 columns is divided by its row's sum, so count matrices and probability
			// matrices compare on the same scale.
			for (int i = Math.max(0, shift); i < a.length && i - shift < b.length; i++) {
				double sa = 0, sb = 0;
				for (int j = 0; j < 4; j++) {
					sa += a[i][j];
					sb += b[i - shift][j];
				}
				for (int j = 0; j < 4; j++) {
					double x = a[i][j] / sa - b[i - shift][j] / sb;
					d += x * x;
				}
				n++;
			}
			// Dividing by n makes overlaps of different length comparable. If a profile has no
			// rows, n stays 0 and the result is positive infinity.
			if (n >= minOverlap && d / n < min)
				min = d / n;
		}
		return min;
	}


	/**
	 * Reads one line per sequence, in sequence order. A line "na" (any case) leaves that sequence
	 * unlabelled. Any other line is a 1-based start, stored 0-based as motif "motif 0" of the
	 * given length with unknown strand. A line "15" marks a site starting at index 14.
	 */
	private static Sample_2 addPosition(Sample_2 s, String pos, int length) throws Exception {
		BufferedReader r = new BufferedReader(new FileReader(pos));
		Sequence[] seqs = s.getAllElements();
		try {
			for(int i = 0; i < seqs.length; i++){
				String line = r.readLine().trim();
				if(!line.equalsIgnoreCase("na"))
					seqs[i] = seqs[i].annotate(false,new MotifAnnotation("motif 0",Integer.parseInt(line)-1,length,StrandedLocatedSequenceAnnotationWithLength.Strand.UNKNOWN));
			}
		} finally {
			r.close();
		}
		return new Sample_2("annotated "+s.getAnnotation(),seqs);
		
	}
}
