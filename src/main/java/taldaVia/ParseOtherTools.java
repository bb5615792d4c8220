/*
 * addPosition annotates each sequence of a sample with motif sites read from two parallel text
 * files, one of positions and one of strands. main only throws an Error with a fixed message.
 */
package taldaVia;

import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * parser for results formated as positions and orientations per line
 *
 */
public class ParseOtherTools {

	public static void main(String[] args) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tParserToolBox cannot be resolved\n\tParserToolBox cannot be resolved\n");
	}

	private static Sample_2 addPosition(Sample_2 data, String posFileName, String revcomFileName, int[] length) throws Exception{
		BufferedReader r = new BufferedReader(new FileReader(posFileName));
		BufferedReader rr = new BufferedReader(new FileReader(revcomFileName));
		Sequence[] seqs = data.getAllElements();
		try {
			for(int i=0;i<seqs.length;i++){
				// Line i of both files belongs to sequence i, so each file needs at least one line
				// per sequence. Column j of the position line pairs with column j of the strand
				// line and with length[j].
				String line = r.readLine().trim();
				String liner = rr.readLine().trim();
				String[] sp = line.split("\\s+");
				String[] spr = liner.split("\\s+");
				for(int j=0;j<sp.length;j++){
					if(!sp[j].equalsIgnoreCase("na")){
						StrandedLocatedSequenceAnnotationWithLength.Strand strand;
						if(spr[j].equalsIgnoreCase("true")){
							strand = StrandedLocatedSequenceAnnotationWithLength.Strand.REVERSE;
						}else{
							strand = StrandedLocatedSequenceAnnotationWithLength.Strand.FORWARD;
						}
						// Positions are read as 1-based and stored 0-based, so token 15 becomes
						// 14. A token "na" leaves motif j out for that sequence, and any strand
						// token other than "true" means forward.
						seqs[i]=seqs[i].annotate(true,new MotifAnnotation("motif"+j,Integer.parseInt(sp[j])-1,length[j] ,strand));
					}
				}
			}
		} finally {
			r.close();
			rr.close();
		}
		return new Sample_2("annotated " + data.getAnnotation(),seqs);
	}
	
	
}
