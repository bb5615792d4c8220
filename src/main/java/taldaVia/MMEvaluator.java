package taldaVia;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength;
import de.beltavik.io.FileManager;
import de.beltavik.io.RegExFilenameFilter;
import de.beltavik.utils.REnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.AbstractMap;
import java.util.ArrayList;

import projects.dispom.PFMComparator;

public class MMEvaluator {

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
	
	public static void main(String[] args) throws Exception {
		String home = args[0];
		String prefix = args[1];
		String outhome = args[2];
		int motifLength = Integer.parseInt(args[5]);
		boolean post = Boolean.parseBoolean(args[6]);
		File dir = new File(home);
		File[] files = dir.listFiles((FilenameFilter) new RegExFilenameFilter("", false, true, prefix + ".*\\.xml"));
		int argmax = -1;
		double max = Double.NEGATIVE_INFINITY;
		REnvironment env = null;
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
				if(post){
					score = infos(null, outhome, files[i], false, null, null, '#', motifLength);
				}else{
					score = infos(env, outhome, files[i], false, motifs, new String[]{args[3],args[4]}, '#', motifLength);
				}
				if(score > max){
					max = score;
					argmax = i;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		String temp = files[argmax].getName();
		FileManager.copy(files[argmax].getAbsolutePath(),outhome+"/"+temp);
		infos(env, outhome, files[argmax], true, motifs, new String[]{args[3],args[4]}, '#', motifLength);
	}
	
	// replaces each '-' inside square brackets by ','
	private static String replace(String name) {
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

	private static double infos(REnvironment env, String outhome, File file, boolean write, ArrayList<AbstractMap.SimpleEntry<String,double[][]>> motifs, String[] fout, char sep, int motifLength) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe constructor SignificantMotifOccurrencesFinder(HiddenMultiMotifsMixture, Sample, double) is undefined\n\tThe method getBindingSites(Sample, int) in the type SignificantMotifOccurrencesFinder is not applicable for the arguments (Sample)\n\tThe method getValuesForEachNucleotide(Sample, int, boolean) in the type SignificantMotifOccurrencesFinder is not applicable for the arguments (Sample, int, int, boolean)\n");
	}


	private static Sample_2 addPosition(Sample_2 s, String pos, int length) throws Exception {
		BufferedReader r = new BufferedReader(new FileReader(pos));
		Sequence[] seqs = s.getAllElements();
		for(int i = 0; i < seqs.length; i++){
			String line = r.readLine().trim();
			if(!line.equalsIgnoreCase("na"))
				seqs[i] = seqs[i].annotate(false,new MotifAnnotation("motif 0",Integer.parseInt(line)-1,length,StrandedLocatedSequenceAnnotationWithLength.Strand.UNKNOWN));
		}
		r.close();
		return new Sample_2("annotated "+s.getAnnotation(),seqs);
		
	}
}
