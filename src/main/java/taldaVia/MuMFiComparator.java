/*
 * Evaluates a two-motif data set with known site positions and strands. main2 picks the
 * highest-scoring saved GenDisMixClassifier run and scores each of its motifs per nucleotide
 * against the true sites as an AUC-PR. It matches model motifs to true motifs so that the AUC-PR
 * is largest, then scores the position predictions of the other tools the same way. The result is
 * a tab-separated table. Through getScoresForMuMFi, the lists sites, annotated and posDists are
 * filled in a fixed order and later read by index in main2. When Rserve is reachable, createPlots
 * then draws a logo of the excised sites and a histogram of site positions under the model's
 * positional density for each motif.
 */
package taldaVia;

import de.beltavik.WrongAlphabetException;
import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.data.DNASample;
import de.beltavik.data.EmptySampleException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength;
import de.beltavik.io.FileManager;
import de.beltavik.io.RegExFilenameFilter;
import de.beltavik.motifDiscovery.MotifDiscoveryAssessment;
import de.beltavik.motifDiscovery.SignificantMotifOccurrencesFinder;
import de.beltavik.results.ResultSet;
import de.beltavik.scoringFunctions.directedGraphicalModels.BayesianNetworkScoringFunction;
import de.beltavik.scoringFunctions.mix.StrandScoringFunction;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import de.beltavik.utils.IntList;
import de.beltavik.utils.REnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.naming.OperationNotSupportedException;

import projects.dispom.PFMComparator;

public class MuMFiComparator {

	/**
	 * Writes three files named from prefix: a logo of the profile of the sites sample, a position
	 * histogram of the annotated sample, and a text list of positions per sequence.
	 */
	private static void createPlots(REnvironment env, String prefix, Sample_2 s, Sample_2 truth, String pos, int motifid)
			throws Exception {
		double[][] pfm = PFMComparator.getPFM(truth);
		plotSeqLogo(env,prefix+"-seqlogo.pdf",pfm);
		plotPositionalDistribution(env,prefix+"-pos.pdf",s,motifid,pos,new PrintWriter(prefix+"-seqpos.txt"));
	}

	private static void plotPositionalDistribution(REnvironment env, String filename, Sample_2 s,
			int motifid, String pos, PrintWriter partners) throws Exception{
		try {
			// A negative motifid passes a null name, so positions of every motif annotation are
			// collected. The writer is closed in the finally block even when sending the vector to
			// R fails.
			env.createVector("pos", getPositions(s, motifid>=0?"motif"+motifid:null,partners));
		} finally {
			if(partners != null)
				partners.close();
		}
						
		// The pos string is pasted in as R code and must define l and p, because the histogram's y
		// range and the overlaid line use them. Breaks run from 0 to 500 in steps of 20, so every
		// position has to fall in that range.
		String plotcmd = "par(mar=c(5,6,0,0),cex.lab=2,cex.axis=2);\n"
				+ pos + "\n"
				+ "m<-max(hist(pos,breaks=seq(0,500,by=20),plot=F)$density);\n"
				+ "hist(pos,xlab=\"Position\", ylab=\"\",main=\"\",freq=F,breaks=seq(0,500,by=20),ylim=c(0,max(m,p)),col=gray(0.8));\n"
				+ "lines(l,p,lwd=2);";

		System.out.println(plotcmd);
		env.plotToPDF(plotcmd, 8, 3, filename, true);
	}

	private static void plotSeqLogo(REnvironment env, String file, double[][] pfm)
			throws Exception {
		// A missing or empty profile only prints a marker and draws nothing, so a motif without
		// sites does not stop the other plots.
		if(pfm == null || pfm.length == 0){
			System.out.println("XXXXX");
			return;
		}
		env.createMatrix("pwm", pfm);
		// Each row of counts is scaled to sum 1, and the result is transposed so that positions
		// become columns, as seqLogo expects.
		env.voidEval("print(pwm);pwm<-apply(pwm,1,function(x){x/sum(x)});print(pwm);");
		env.plotToPDF("library(seqLogo);seqLogo(pwm);", 8, 3, file, true);
	}

	public static void main(String[] args) throws Exception {
		// files and bgs are paired by index, so entries that share a prefix use the same
		// background file; the loop evaluates only entry 2.
		String[] files = new String[]{
				"MA01-MA05-unif.txt",
				"MA01-MA05-gauss.txt",
				"MA01-MA05-gauss2.txt",
				"MA48-MA52-unif.txt",
				"MA48-MA52-gauss1.txt",
				"MA48-MA52-gauss2.txt"
		};
		String[] bgs = new String[]{
				"MA01-MA05-bg.txt",
				"MA01-MA05-bg.txt",
				"MA01-MA05-bg.txt",
				"MA48-MA52-bg.txt",
				"MA48-MA52-bg.txt",
				"MA48-MA52-bg.txt"
		};
		for(int i = 2; i < 3; i++)
			main2(new String[]{
				"/Users/dev/Desktop/MuMo/MuMFi/data/"+files[i],
				"/Users/dev/Desktop/MuMo/MuMFi/data/"+bgs[i],
				"/Users/dev/Desktop/MuMo/MuMFi/artificial/",
				"/Users/dev/Desktop/MuMo/MuMFi/data/pos_"+files[i],
				"/Users/dev/Desktop/MuMo/MuMFi/data/rc_"+files[i],
				"10",
				"10",
				"/Users/dev/Desktop/MuMo/cobind/cobind_"+files[i],
				"/Users/dev/Desktop/MuMo/cismod/cismod_"+files[i],
				"/Users/dev/Desktop/MuMo/MoAn_results/",
				"/Users/dev/Desktop/MuMo/MuMFi/comparison/"
			});
	}
	
	public static void main2(String[] args) throws Exception {
		// args: sequences, background sequences, directory of the classifiers (XML of TaldaViaTest), true positions, true strands,
		// lengths of the two motifs, predictions of cobind, of cismod, directory of the MoAn predictions, output directory
		Sample_2 positives = new DNASample(args[0]);
		Sample_2 bg = new DNASample(args[1]);
		// length[0] and length[1] are the lengths of the true motifs motif0 and motif1, and
		// addPosition uses them for both the truth and every tool's predictions.
		int[] length = new int[]{ Integer.parseInt(args[5]), Integer.parseInt(args[6]) };
		Sample_2 truth = addPosition(positives, args[3], args[4], length);
		String name = new File(args[0]).getName();
		String out = args[10];

		// the best run of MuMFi
		File[] runs = new File(args[2]).listFiles((FilenameFilter) new RegExFilenameFilter("", false, true, ".*\\.xml"));
		GenDisMixClassifier best = null;
		for (File f : runs) {
			GenDisMixClassifier run = new GenDisMixClassifier(FileManager.readFile(f));
			System.out.println(f.getName() + "\t" + getInfo(run));
			// The run with the highest last score wins; on equal scores the run read first is
			// kept. Each run's summary is printed either way.
			if (best == null || run.getLastScore() > best.getLastScore())
				best = run;
		}
		HiddenMultiMotifsMixture mix = (HiddenMultiMotifsMixture) best.getScoringFunction(0);
		// The finder is built on the background sequences with 1E-3 as its third argument, and its
		// motif scores are then taken on the positive sequences.
		SignificantMotifOccurrencesFinder smof = new SignificantMotifOccurrencesFinder(mix, bg, 1E-3);

		LinkedList<Sample_2> sites = new LinkedList<Sample_2>();
		LinkedList<Sample_2> annotated = new LinkedList<Sample_2>();
		LinkedList<String> posDists = new LinkedList<String>();
		StringBuffer res = new StringBuffer("tool\tAUC-PR motif0\tAUC-PR motif1\n");
		// getScoresForMuMFi appends to sites, annotated and posDists so that entries 0 and 1
		// belong to true motif0 and motif1; the plotting loop below depends on that order.
		double[][][] scores = getScoresForMuMFi(smof, mix, truth, positives, sites, annotated, posDists, true);
		res.append("MuMFi\t" + getAUCs(scores) + "\n");

		// the predictions of the other tools, given as positions (and strands) in the format of the true positions
		String[] tools = new String[]{ "cobind", "cismod", "MoAn" };
		String[] predFiles = new String[]{ args[7], args[8], args[9] + "/" + name };
		for (int t = 0; t < tools.length; t++) {
			// A tool without a prediction file is reported and left out of the table, so the table
			// may have fewer than four rows.
			if (!new File(predFiles[t]).exists()) {
				System.out.println("no predictions of " + tools[t] + ": " + predFiles[t]);
				continue;
			}
			// Predictions use the same file layout as the truth; strands are read from a file with
			// the suffix .rc when one exists.
			Sample_2 pred = addPosition(positives, predFiles[t], predFiles[t] + ".rc", length);
			LinkedList<Sample_2> predSites = new LinkedList<Sample_2>();
			res.append(tools[t] + "\t" + getAUCs(getScoresForPred(truth, pred, predSites, true)) + "\n");
		}
		System.out.print(res);
		FileManager.writeFile(new File(out + "/comparison_" + name), res);

		REnvironment env = null;
		try {
			env = new REnvironment("localhost", "", "");
		} catch (Exception e) {
			System.out.println("Could not open Rserve-connection.");
		}
		// Plots are drawn only with a live R connection, and the connection is closed even if a
		// plot fails.
		if (env != null) {
			try {
				for (int i = 0; i < 2; i++)
					createPlots(env, out + "/" + name + "-motif" + i, annotated.get(i), sites.get(i), posDists.get(i), -1);
			} finally {
				env.close();
			}
		}
	}

	// the AUC-PR of both motifs, tab-separated
	private static String getAUCs(double[][][] scores) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < scores.length; i++) {
			if (i > 0)
				buf.append("\t");
			buf.append(scores[i] == null ? Double.NaN : ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(scores[i][0], scores[i][1], null));
		}
		return buf.toString();
	}
	
	/**
	 * Builds one tab-separated summary line for a run: its last score, then for each motif its
	 * length, the probability of the forward strand, the consensus of its PWM, and its positional
	 * density as R code.
	 */
	private static StringBuffer getInfo(GenDisMixClassifier run) throws Exception {
		HiddenMultiMotifsMixture mix = (HiddenMultiMotifsMixture) run.getScoringFunction(0);
		StringBuffer buf = new StringBuffer();
		buf.append(run.getLastScore());
		buf.append("\t");
		for(int i = 0; i < mix.getNumberOfMotifs(); i++){
			buf.append(mix.getMotifLength(i));
			buf.append("\t");
			StrandScoringFunction ssf = (StrandScoringFunction) mix.getMotif(i);
			buf.append(ssf.getForwardProbability());
			buf.append("\t");
			buf.append(PFMComparator.getConsensus(mix.getAlphabetContainer(),((BayesianNetworkScoringFunction)ssf.getFunction(0)).getPWM()));
			buf.append("\t");
			// Motif i reads positional function 2 - i, so motif 0 uses function 2 and motif 1 uses
			// function 1; getScoresForMuMFi uses the same pairing.
			buf.append(mix.getPosFun(2-i).toR());
			buf.append("\t");
		}
		return buf;
	}
	
	/**
	 * Drops each pair from comp whose first value is above the result at ind, or equal to it with
	 * a second value below the result at ind + 2.
	 */
	private static void remove(ResultSet res, int ind, ArrayList<double[]> comp) {
		Iterator<double[]> it = comp.iterator();
		while(it.hasNext()){
			double[] temp = it.next();
			if(temp[0] > (Double)res.getResultAt(ind).getResult()){
				it.remove();
			}else if(temp[0] == (Double)res.getResultAt(ind).getResult() && temp[1] < (Double)res.getResultAt(ind+2).getResult()){
				it.remove();
			}
		}
		
	}

	/**
	 * Collects every motif annotation whose identifier equals name, or all of them when name is
	 * null, as a sample of sites. Returns null if none is found.
	 */
	private static Sample_2 exciseSites(Sample_2 current, String name, boolean rc) throws EmptySampleException, WrongAlphabetException, OperationNotSupportedException {
		LinkedList<Sequence> sites = new LinkedList<Sequence>();
		SequenceAnnotation[] anno;
		for (Sequence seq : current) {
			anno = seq.getAnnotation();
			for (int i = 0; anno != null && i < anno.length; i++) {
				if (anno[i] instanceof MotifAnnotation) {
					if (name == null || name.equals(anno[i].getIdentifier())) {
						StrandedLocatedSequenceAnnotationWithLength.Strand str = ((MotifAnnotation) anno[i]).getStrandedness();
						if (str == StrandedLocatedSequenceAnnotationWithLength.Strand.UNKNOWN) {

							sites.add(seq.getSubSequence(((MotifAnnotation) anno[i]).getPosition(),((MotifAnnotation) anno[i]).getLength()));
							
						}else {
							boolean reverse = str == StrandedLocatedSequenceAnnotationWithLength.Strand.REVERSE;

							// A site is turned into its reverse complement exactly when its strand
							// is reverse and rc is false, or its strand is forward and rc is true.
							// Sites of unknown strand are always taken as they are.
							if ((reverse && !rc) || (!reverse && rc)) {
								
								sites.add(seq.reverseComplement(((MotifAnnotation) anno[i]).getPosition(),((MotifAnnotation) anno[i]).getEnd()));
							} else {
								sites.add(seq.getSubSequence(((MotifAnnotation) anno[i]).getPosition(),((MotifAnnotation) anno[i]).getLength()));
							}
						}
					}
				}
			}
		}
		if(sites.size() == 0)
			return null;
		return new Sample_2("excised sites", sites.toArray(new Sequence[0]));
	}
	
	/**
	 * Scores every pairing of the labels motif0 and motif1 between the true and the predicted
	 * sample. The predicted sites are appended to sites in the chosen order.
	 */
	private static double[][][] getScoresForPred(Sample_2 forwardSites, Sample_2 positives, LinkedList<Sample_2> sites, boolean salient) throws OperationNotSupportedException, EmptySampleException, WrongAlphabetException {
		// the scores of the predicted motifs (motif0, motif1) for the true motifs; if salient, the predicted motifs are assigned to
		// the true ones so that the summed AUC-PR is largest, otherwise in their order
		double[][] s00 = MotifDiscoveryAssessment.getSortedScoresForMotifAndFlanking(forwardSites, positives, "motif0", "motif0");
		double[][] s01 = MotifDiscoveryAssessment.getSortedScoresForMotifAndFlanking(forwardSites, positives, "motif0", "motif1");
		double[][] s10 = MotifDiscoveryAssessment.getSortedScoresForMotifAndFlanking(forwardSites, positives, "motif1", "motif0");
		double[][] s11 = MotifDiscoveryAssessment.getSortedScoresForMotifAndFlanking(forwardSites, positives, "motif1", "motif1");
		// With salient set, the labels are swapped only if the crossed pairs have a strictly
		// larger AUC-PR sum. For example, 0.4 + 0.5 beats 0.3 + 0.2, so the labels are swapped; on
		// a tie the labels stay as they are.
		boolean swap = salient && ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(s01[0], s01[1], null) + ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(s10[0], s10[1], null)
				> ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(s00[0], s00[1], null) + ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(s11[0], s11[1], null);
		sites.add(exciseSites(positives, swap ? "motif1" : "motif0", false));
		sites.add(exciseSites(positives, swap ? "motif0" : "motif1", false));
		return swap ? new double[][][]{ s01, s10 } : new double[][][]{ s00, s11 };
	}
	
	
	/**
	 * The four AUC values are named by model motif, then true motif: auc10 is model motif 0 scored
	 * against true motif1.
	 */
	private static double[][][] getScoresForMuMFi(SignificantMotifOccurrencesFinder smof, HiddenMultiMotifsMixture mix,
			Sample_2 truth, Sample_2 positives, LinkedList<Sample_2> sites, LinkedList<Sample_2> annotated, LinkedList<String> posDists, boolean exclusive) throws Exception{
		double[][] scoresMuMFi0 = smof.getValuesForEachNucleotide(positives, 0, false);
		double[][] scoresMuMFi1 = smof.getValuesForEachNucleotide(positives, 1, false);
		double[][] scoresMuMFi00s = MotifDiscoveryAssessment.getSortedValuesForMotifAndFlanking(truth, scoresMuMFi0, smof.getOffsetForAucPR(),smof.getFactorForAucPR(), "motif0");
		double[][] scoresMuMFi01s = MotifDiscoveryAssessment.getSortedValuesForMotifAndFlanking(truth, scoresMuMFi1, smof.getOffsetForAucPR(),smof.getFactorForAucPR(), "motif0");
		double[][] scoresMuMFi10s = MotifDiscoveryAssessment.getSortedValuesForMotifAndFlanking(truth, scoresMuMFi0, smof.getOffsetForAucPR(),smof.getFactorForAucPR(), "motif1");
		double[][] scoresMuMFi11s = MotifDiscoveryAssessment.getSortedValuesForMotifAndFlanking(truth, scoresMuMFi1, smof.getOffsetForAucPR(),smof.getFactorForAucPR(), "motif1");
		double[][] scoresMuMFi0Final = null;
		double[][] scoresMuMFi1Final = null;
		
		// With the truth-label indexing above, auc01 is model motif 1 scored against true motif0.
		double auc00 = ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(scoresMuMFi00s[0], scoresMuMFi00s[1], null);
		double auc01 = ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(scoresMuMFi01s[0], scoresMuMFi01s[1], null);
		double auc10 = ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(scoresMuMFi10s[0], scoresMuMFi10s[1], null);
		double auc11 = ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(scoresMuMFi11s[0], scoresMuMFi11s[1], null);
		
		if(exclusive){
			// With exclusive set, each true motif gets a different model motif, whichever
			// one-to-one pairing has the larger sum. On a tie the crossed pairing in the else
			// branch wins. For example, 0.6 + 0.5 against 0.2 + 0.3 keeps model motif 0 for
			// motif0.
			if(auc00 + auc11 > auc01+auc10){
				scoresMuMFi0Final = scoresMuMFi00s;
				scoresMuMFi1Final = scoresMuMFi11s;
				annotated.add(smof.annotateMotif(positives, 0));
				sites.add(exciseSites(annotated.getLast(), null,false));
				annotated.add(smof.annotateMotif(positives, 1));
				sites.add(exciseSites(annotated.getLast(), null,false));
				// annotated gets a third entry built from the previous one, while sites and
				// posDists hold two entries each, so main2 reads only indices 0 and 1.
				annotated.add(smof.annotateMotif(0,annotated.getLast(), 0, Integer.MAX_VALUE, true));
				// The positional density follows the same model motif: posFun(2) for model motif 0
				// and posFun(1) for model motif 1.
				posDists.add(mix.getPosFun(2).toR());
				posDists.add(mix.getPosFun(1).toR());
			}else{
				scoresMuMFi0Final = scoresMuMFi01s;
				scoresMuMFi1Final = scoresMuMFi10s;
				annotated.add(smof.annotateMotif(positives, 1));
				sites.add(exciseSites(annotated.getLast(), null,false));
				annotated.add(smof.annotateMotif(positives, 0));
				sites.add(exciseSites(annotated.getLast(), null,false));
				annotated.add(smof.annotateMotif(0, annotated.getLast(),1, Integer.MAX_VALUE, true));
				posDists.add(mix.getPosFun(1).toR());
				posDists.add(mix.getPosFun(2).toR());
			}
		}else{
			// Without exclusive, each true motif takes its better model motif on its own, so both
			// can be paired with the same model motif.
			if(auc00 > auc01){
				scoresMuMFi0Final = scoresMuMFi00s;
				annotated.add(smof.annotateMotif(positives, 0));
				sites.add(exciseSites(annotated.getLast(), null,false));
				posDists.add(mix.getPosFun(2).toR());
			}else{
				scoresMuMFi0Final = scoresMuMFi01s;
				annotated.add(smof.annotateMotif(positives, 1));
				sites.add(exciseSites(annotated.getLast(), null,false));
				posDists.add(mix.getPosFun(1).toR());
			}
			if(auc10 > auc11){
				scoresMuMFi1Final = scoresMuMFi10s;
				annotated.add(smof.annotateMotif(positives, 0));
				sites.add(exciseSites(annotated.getLast(), null,false));
				annotated.add(smof.annotateMotif(0, annotated.getLast(), 1, Integer.MAX_VALUE, true));
				posDists.add(mix.getPosFun(2).toR());
			}else{
				scoresMuMFi1Final = scoresMuMFi11s;
				annotated.add(smof.annotateMotif(positives, 1));
				sites.add(exciseSites(annotated.getLast(), null,false));
				annotated.add(smof.annotateMotif(0, annotated.getLast(), 0, Integer.MAX_VALUE, true));
				posDists.add(mix.getPosFun(1).toR());
			}
		}
		
		return new double[][][]{scoresMuMFi0Final,scoresMuMFi1Final};
	}
	
	
	/**
	 * Each line of posfile holds the 1-based starts for one sequence, separated by spaces, with
	 * column j giving motif "motif" + j. A line "12 na" marks only motif0 at index 11. The
	 * optional strand file has the same layout.
	 */
	private static Sample_2 addPosition(Sample_2 s, String posfile,String rcfile, int[] length) throws Exception {
		BufferedReader r = new BufferedReader(new FileReader(posfile));
		File revcom = new File(rcfile);
		BufferedReader re = revcom.exists()?new BufferedReader(new FileReader(revcom)):null;
		String sep = " ";
		String[] split2 = null;
		Sequence[] seqs = s.getAllElements();
		StrandedLocatedSequenceAnnotationWithLength.Strand str = StrandedLocatedSequenceAnnotationWithLength.Strand.UNKNOWN;
		try {
			for(int i = 0; i < seqs.length; i++){
				String line = r.readLine().trim();
				String[] split = line.split(sep);
				// The strand file is read line by line in step with posfile, so both must have one
				// line per sequence.
				if(re != null){
					String line2 = re.readLine().trim();
					split2 = line2.split(sep);
				}
				seqs[i] = seqs[i].annotate(false);
				for(int j = 0; j < split.length; j++){
					if(!split[j].equalsIgnoreCase("na")){
						if(re != null){
							// A strand entry "true" (any case) means reverse and anything else
							// means forward. Without a strand file, str stays UNKNOWN and
							// exciseSites keeps such sites as they are.
							str = split2[j].equalsIgnoreCase("true")?StrandedLocatedSequenceAnnotationWithLength.Strand.REVERSE:StrandedLocatedSequenceAnnotationWithLength.Strand.FORWARD;
						}
						// length[j] needs one motif length for every column in the position file.
						seqs[i] = seqs[i].annotate(true,new MotifAnnotation("motif"+j,Integer.parseInt(split[j])-1,length[j],str));
					}
				}
			}
		} finally {
			r.close();
			if(re != null)
				re.close();
		}
		return new Sample_2("annotated "+s.getAnnotation(),seqs);
		
	}
	
	/**
	 * Returns the start positions of the matching motif annotations, in sequence order and then
	 * annotation order. When out is given, it also writes one line per sequence with its index, a
	 * tab, and its positions, each followed by ", ".
	 */
	private static int[] getPositions(Sample_2 sam, String name, PrintWriter out) {
		IntList il = new IntList();
		SequenceAnnotation[] anno;
		int index = 0;
		for (Sequence seq : sam) {
			anno = seq.getAnnotation();
			if(out != null)
				out.print(index+"\t");
			for (int i = 0; anno != null && i < anno.length; i++) {
				if (anno[i] instanceof MotifAnnotation) {
					if (name == null || name.equals(anno[i].getIdentifier())) {
						il.add(((MotifAnnotation) anno[i]).getPosition());
						if(out != null)
							out.print(((MotifAnnotation) anno[i]).getPosition()+", ");
					}
				}
			}
			if(out != null)
				out.println();
			index++;
		}
		return il.toArray();
	}
}
