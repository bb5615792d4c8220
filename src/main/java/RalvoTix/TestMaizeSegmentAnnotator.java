/*
 * Runs MaizeSegmentAnnotator once on a fixed tile file, category folder and output file inside one
 * hard-coded working directory.
 */
package RalvoTix;

import java.io.IOException;

public class TestMaizeSegmentAnnotator {

	public static void main(String[] args) throws IOException {
		
		String path = "/home/user/CaseStudies/ZmB73_4a.53_Mappings/working-set/";
		String segmentFile = path+"Tiles.txt";
		String annotationSourcePath = path+"Categories/";
		String outputFile = path+"Tiles_Annotation_working-set.txt";
		
		new MaizeSegmentAnnotator(segmentFile, annotationSourcePath, outputFile);
		
	}
	
}
