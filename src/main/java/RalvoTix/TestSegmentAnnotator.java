/*
 * Runs SegmentAnnotator once with fixed paths: tiles from one directory, per-chromosome category
 * files from another, and the annotated table written beside the tiles.
 */
package RalvoTix;

import java.io.IOException;

public class TestSegmentAnnotator {

	public static void main(String[] args) throws IOException {
		
		String segmentFile = "/home/user/CaseStudies/TAIR8_Mappings/NimbleGenDAAD/Tiles.txt";
		String annotationSourcePath = "/home/user/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/";
		String outputFile = "/home/user/CaseStudies/TAIR8_Mappings/NimbleGenDAAD/Tiles_Annotation.txt";
		
		
		new SegmentAnnotator(segmentFile, annotationSourcePath, outputFile);
		
	}
	
}
