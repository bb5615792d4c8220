package ValdeRia;

import RalvoTix.SegmentAnnotator;

import java.io.IOException;

public class TAIRAnnotationMapper {
	
	/**
	 * Specify
	 * (1) the file holding the segment locations,
	 * (2) the path holding the annotation seg-files, 
	 * (3) and where to store the annotated locations
	 *
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		
		String segmentFile = "/home/analyst/CaseStudies/TAIR8_Mappings/AffymetrixReverseTilingArray/probeLocations.txt";
		String annotationSourcePath = "/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/";
		String outputFile = "/home/analyst/CaseStudies/TAIR8_Mappings/AffymetrixReverseTilingArray/probeLocations_Annotated.txt";

		new SegmentAnnotator(segmentFile, annotationSourcePath, outputFile); // starts the annotation
	}

}
