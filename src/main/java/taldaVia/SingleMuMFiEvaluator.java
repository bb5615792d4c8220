/*
 * Loads a classifier whose first scoring function must be a HiddenMultiMotifsMixture, then finds
 * significant motif sites in a DNA sample against a background sample. For motif 0 only, it writes
 * two sequence logos, a positional histogram and a text list of positions. main opens the single
 * REnvironment and closes it in finally. createPlots hands one motif's sites and annotated sample
 * to plotSeqLogo and plotPositionalDistribution.
 */
package taldaVia;

import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.data.DNASample;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.motifDiscovery.SignificantMotifOccurrencesFinder;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;
import de.beltavik.utils.IntList;
import de.beltavik.utils.REnvironment;

import java.io.File;
import java.io.PrintWriter;

import projects.dispom.PFMComparator;

/**
 * basic evaluation, writes files with sequence logo (pdf) and positions counts (txt)
 *
 */
public class SingleMuMFiEvaluator {
	
	/**
	 * Produces prefix-seqlogo.pdf, prefix-seqlogo-rc.pdf, prefix-pos.pdf and prefix-seqpos.txt.
	 * The writer made here is closed by plotPositionalDistribution, not by this method.
	 */
	private static void createPlots(REnvironment r, String prefix, Sample_2 data, Sample_2 motifs, String posDist, int idx) throws Exception
	{
		double[][] pwm  = PFMComparator.getPFM(motifs);
		plotSeqLogo(r, prefix+"-seqlogo.pdf", pwm);
		plotSeqLogo(r, prefix+"-seqlogo-rc.pdf",  PFMComparator.getReverseComplement(new DNAAlphabet(), pwm));
		plotPositionalDistribution(r,prefix+"-pos.pdf", data,  idx, posDist, new PrintWriter(prefix+"-seqpos.txt"));
	}

	private static void plotPositionalDistribution(REnvironment r, String file, Sample_2 data, int idx, String posDist, PrintWriter out) throws Exception {
		try {
			// idx -1 means no name filter, so all motif annotations count. Closing out in finally
			// finishes the text file even if collection throws.
			r.createVector("pos", getPositions( data, idx >= 0? "motif* " + idx : null, out));
		} finally {
			if(out != null) out.close();
		}
		// The histogram uses 20-wide bins from 0 to 500, with a ylim that covers both its peak m
		// and the curve p; p and l must come from posDist. An element length of 300 yields ticks
		// 0,100,200,300 labelled -300,-200,-100,-1.
		String plotcmd = 
				"par(mar=c(5,6,0,0),cex.lab=2,cex.axis=2);\n" +
			"" + posDist + "\n"+
			"m<-max(hist(pos,breaks=seq(0,500,by=20),plot=F)$density);\n"+
			"hist(pos,xlab=\"Position\", ylab=\"\",main=\"\",freq=F,breaks=seq(0,500,by=20),ylim=c(0,max(m,p)),col=gray(0.8),axes=F);\n" +
			"axis(2);"+
			"axis(1,at=seq(0,"+data.getElementLength()+",100),labels=c(seq(-"+data.getElementLength()+",-100,100),-1));"+
			"lines(l,p,lwd=2);";
		System.out.println(plotcmd);
		r.plotToPDF(plotcmd, 8, 3, file, true);
	}

	private static void plotSeqLogo(REnvironment r, String file, double[][] pwm) throws Exception {
		// A null or empty matrix only prints a marker, so that PDF is skipped.
		if (pwm == null  || pwm.length == 0){
			System.out.println("XXXXX");
			return;
		}
		r.createMatrix("pwm", pwm);
		// apply scales each row to sum one and returns the rows as columns, so seqLogo receives
		// the transpose.
		r.voidEval("print(pwm);pwm<-apply(pwm,1,function(x){x/sum(x)});print(pwm);");
		r.plotToPDF("library(seqLogo);seqLogo(pwm);", 8, 3, file, true);
	}
	
	
	public static void main(String[] args) throws Exception {
		// args: classifier (XML of TaldaViaTest), sequences, background sequences, prefix of the output files, significance level
		GenDisMixClassifier cl = new GenDisMixClassifier(FileManager.readFile(new File(args[0])));
		HiddenMultiMotifsMixture mix = (HiddenMultiMotifsMixture) cl.getScoringFunction(0);
		Sample_2 data = new DNASample(args[1]);
		Sample_2 bg = new DNASample(args[2]);
		String prefix = args[3];
		SignificantMotifOccurrencesFinder smof = new SignificantMotifOccurrencesFinder(mix, bg, Double.parseDouble(args[4]));
		Sample_2[] sites = smof.getBindingSites(data);
		REnvironment r = new REnvironment("localhost", "", "");
		try {
			// Only motif 0 is evaluated, and its positional R code comes straight from
			// getPosFun(0).
			for (int i = 0; i < 1; i++) {
				System.out.println("motif " + i + ": " + smof.getNumberOfBoundSequences(data, i) + " of " + data.getNumberOfElements() + " sequences bound");
				createPlots(r, prefix + "-motif" + i, smof.annotateMotif(data, i), sites[i], mix.getPosFun(0).toR(), -1);
			}
		} finally {
			r.close();
		}
	}
	
	private static int[] getPositions(Sequence seq, String motifName){
		IntList list=new IntList();
		SequenceAnnotation[] anns=seq.getAnnotation();
		for(int i=0;anns!=null&&i<anns.length;i++){
			if(anns[i] instanceof MotifAnnotation){
				if(motifName==null||motifName.equals(anns[i].getIdentifier())){
					list.add(((MotifAnnotation)anns[i]).getPosition());
				}
			}
		}
		return list.toArray();
	}

	private static int[] getPositions(Sample_2 data, String motifName, PrintWriter out){
		IntList list=new IntList();
		int j=0;
		for(Sequence seq: data){
			SequenceAnnotation[] anns=seq.getAnnotation();
			// Each sequence gets one output line: its index, a tab, then comma-separated
			// positions. So line j matches sequence j even when no position is found.
			out.print(j+"\t");
			for(int i=0;anns!=null&&i<anns.length;i++){
				if(anns[i] instanceof MotifAnnotation){
					if(motifName==null||motifName.equals(anns[i].getIdentifier())){
						list.add(((MotifAnnotation)anns[i]).getPosition());
						out.print(""+((MotifAnnotation)anns[i]).getPosition()+", ");
					}
				}
			}
			out.println();
			j++;
		}
		return list.toArray();
	}

}
