/*
 * Loads one chromosome profile from a WIG coverage file and decodes it with a stored HMM, taking
 * the most probable state per position from the posterior matrix. It then writes a GFF-style table
 * with one line per position whose colour attribute encodes the decoded state. The model file is
 * the one SynoRo_2 writes after training, so that program must run first.
 */
package SynoRo;

import DataLoaders.WIG_DataLoader;

import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GFF_Generator {

	public static void main(String[] args) throws Exception {

		// //Loading Into the Data Loader
		String wigFile = "/exchange/H3K27me3_AthalianaChIPSeq/NormalizedData/coverage_thaliana_IPs_H3K27me3_s200k_5copies_normINPUT.wig";
		WIG_DataLoader wig = new WIG_DataLoader(wigFile);
		// Profile index 3 matches c = 3 in the writer, which labels rows chr4 and reads row 3 of
		// both location arrays.
		Sample_2 data = wig.getChrProfile(3);
		
		
		//Loading Into the Model
		String loadModel = "/home/analyst/ChIPSeq_HMM_H3K27me3_chr4.txt";
		StringBuffer xml=null;
		xml = FileManager.readFile(new File(loadModel));
		AbstractHMM loadedHMM = new HigherOrderHMM(xml);
		System.out.println(loadedHMM);


		//Decoding probe-by-probe
		double posteriors[][][] = loadedHMM.getStatePosteriorMatrixFor(data);
		
		// maximum state decoding
		int[][] decoding = AbstractHMM.decodeStatePosterior(posteriors);
		
		
		
		// /**Creating GFF**/
		String gffFile = "/exchange/H3K27me3_AthalianaChIPSeq/AnalyzedData/ChIPSeq_HMM_H3K27me3_chr4_part.gff";
		String dataSetName = "27";
		createGFFBufferedWriting(data, wig.getProbeStartLocations(), wig.getProbeStopLocations(), decoding, gffFile, dataSetName);
		
		
	}
	
	public static void createGFFBufferedWriting(Sample_2 data, int[][] startLocations, int[][] stopLocations,	int[][] decoding, String file, String dataSetName) throws IOException {
		
		StringBuffer table = new StringBuffer(1000);
		
		String[] chrLabels = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC", "chrM"};
		String anno = "HMM";
		String arrayID = dataSetName;
		data.getNumberOfElements();
		
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		
		// This try opens only after the writer exists, so the finally block always has a writer to
		// close.
		try {
		int c=3;
		Sequence seq = data.getElementAt(0);
		int L = seq.getLength();
		
		// The loop covers the first 1,000,000 positions, so row 3 of both location arrays and
		// decoding[0] must each hold that many entries or an ArrayIndexOutOfBoundsException is
		// thrown.
		L = 1000000;
		
		for (int i = 0; i < L; i++) {
			double logRatio = seq.continuousVal(i);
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
			table.append(logRatio);
			table.append("\t");
			table.append(".");
			table.append("\t");
			table.append(".");
			table.append("\t");
			table.append(";color=");

			
			// Decoded states 0, 1 and 2 each get a fixed colour; any other value leaves the colour
			// empty.
			switch(decoding[0][i]){
			case 0:table.append("C0C0C0");break;
			case 1:table.append("C000C0");break;
			case 2:table.append("FF0000");break;
			}
			
			
			table.append("\n");
		}
		// All rows are built in memory and written in one call, so memory grows with the row
		// count.
		writer.write(table.toString());
		writer.flush();
		table = new StringBuffer(1000);
		} finally {
			writer.close();
		}
	}

}
