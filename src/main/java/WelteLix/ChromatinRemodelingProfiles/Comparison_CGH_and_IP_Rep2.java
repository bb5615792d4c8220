/*
 * Compares array-CGH significant-annotation profiles with histone-mark IP profiles and derives a
 * chromatin remodeling profile from each pairing. Two hard-coded passes run the same nested loop:
 * the outer loop loads one CGH chip pair, and the inner loop loads the matching IP chip pair. The
 * inner loop then pools the two per-chip count matrices into one printed summary, builds a profile
 * per chip and hands it to three writers of Comparison_CGH_and_IP_Rep1. Chip 1 of a CGH pair is
 * matched with chip 1 of an IP pair, and chip 2 with chip 2, and all inputs live in local arrays
 * indexed in parallel.
 */
package WelteLix.ChromatinRemodelingProfiles;

import WelteLix.CGHAnnotator;
import WelteLix.SignificantAnnotationProfile;

public class Comparison_CGH_and_IP_Rep2 {
	
	/**
	 * Any exception thrown by a loader or writer propagates out of main and ends the run, so
	 * combinations after the failing one are not processed.
	 */
	public static void main(String args[]) throws Exception {
		// The two CGH arrays and the label array are parallel: index i names chip 1, chip 2 and
		// the printed label of one experiment.
		String [] arrayCGHChip1 = {"6487002","7357902"};
		String [] arrayCGHChip2 = {"6487602","7355302"};
		String [] arrayCGHLabels = {"Cvi/Col (Rep1)","Cvi/Col (Rep2)"};
		// The loop bound comes from arrayCGHChip1 alone, so a shorter arrayCGHChip2 or
		// arrayCGHLabels would throw ArrayIndexOutOfBoundsException inside the loop.
		int numberOfArrayCGHExperiments = arrayCGHChip1.length;
		
		// CGH profiles of both passes are loaded from this folder by chip ID.
		String arrayCGHLoadPath ="/home/analyst/CaseStudies/ExampleCaseStudy/Analysis/Score/";
		
		// The four IP arrays are parallel by index j: entry 0 pairs chip 14986402 with 14992802,
		// labelled Cvi_vs_Col with mark K4.
		String [] ipChip1 = {"14986402","16410302","16408402","14984002","14980502","14981802"};														
		String [] ipChip2 = {"14992802","16412502","14992002","14986302","14984102","14984202"};														
		String [] ipLabels = {"Cvi_vs_Col","Col_x_Cvi_vs_Cvi","Col_x_Cvi_vs_Col","Col_x_Cvi_vs_Cvi","Cvi_vs_Col","Col_x_Cvi_vs_Col"};		
		// Mark and label together name the output subfolder, so a label repeated across marks
		// (Col_x_Cvi_vs_Cvi under K4 and under K27) still lands in separate folders.
		String [] ipHistoneMark = {"K4","K4","K4","K27","K27","K27"};		
		// The first pass visits 2 CGH pairs times 6 IP pairs, giving 12 combinations, each with
		// two chip-level comparisons.
		int numberOfIPExperiments = ipChip1.length;
		
		String ipLoadPath ="/home/analyst/CaseStudies/ExampleCaseStudy4/Analysis/Score/";
		// Base folder for the VibAnno_<ip chip>.txt paths and for every output file written below.
		String chromatinRemodelingPath="/home/analyst/CaseStudies/ExampleCaseStudy5/Analysis/";
		
		//analyze significant annotation profiles
		for (int i=0; i<numberOfArrayCGHExperiments; i++) {
			
			// CGH profiles are loaded once per outer iteration and reused by every IP experiment
			// of the inner loop.
			SignificantAnnotationProfile arrayCGH_chip1 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath,arrayCGHChip1[i]);
			SignificantAnnotationProfile arrayCGH_chip2 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath,arrayCGHChip2[i]);
		    for (int j=0; j<numberOfIPExperiments; j++) {
				//write output
		    	System.out.println(ipHistoneMark[j]+" (ArrayCGH vs. IP): "+arrayCGHLabels[i]+" vs. "+ipLabels[j]);
				//do comparative analysis
				SignificantAnnotationProfile ip_chip1 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip1[j]);
				// IP profiles are reloaded in each inner iteration, so an IP chip is read again
				// for each CGH pair.
				SignificantAnnotationProfile ip_chip2 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip2[j]);
				// Each CGH chip is compared with the IP chip at the same position, giving one
				// count matrix per replicate.
				int [][] countMatrix1 = arrayCGH_chip1.compareSignificantAnnotationProfiles(ip_chip1);
				int [][] countMatrix2 = arrayCGH_chip2.compareSignificantAnnotationProfiles(ip_chip2);
				// Summing the two matrices pools both replicates, so the percentages printed next
				// cover chip 1 and chip 2 together.
				int [][] countMatrix = SignificantAnnotationProfile.addCountMatrices(countMatrix1, countMatrix2);
				SignificantAnnotationProfile.printChipComparisonPairWisePercentage(countMatrix);
				SignificantAnnotationProfile.printChipComparisonOverlapPercentage(countMatrix);
				System.out.println("-----------\n");
				
				//create epigenetic profile
				SignificantAnnotationProfile chromatinRemodelingProfile_chip1 = new SignificantAnnotationProfile(ip_chip1.getIDs(),ip_chip1.getLogRatios());
				// The new profiles start from the IP chip's IDs and log ratios; epigeneticProfile
				// on the next lines combines the CGH and IP profiles of the same replicate into
				// them, and the writers below receive them only after that call.
				SignificantAnnotationProfile chromatinRemodelingProfile_chip2 = new SignificantAnnotationProfile(ip_chip2.getIDs(),ip_chip2.getLogRatios());
				chromatinRemodelingProfile_chip1.epigeneticProfile(arrayCGH_chip1, ip_chip1);
				chromatinRemodelingProfile_chip2.epigeneticProfile(arrayCGH_chip2, ip_chip2);
				
				// The first argument is the name <ip>_vs_<cgh>. For i=0, j=0 it is
				// 14986402_vs_6487002, the second argument points at VibAnno_14986402.txt, and the
				// output is
				// .../ChromatinRemodelingProfiles/K4/Cvi_vs_Col/ChromRemodProfile_14986402_vs_6487002.txt.
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingProfileBufferedWriting(ipChip1[j]+"_vs_"+arrayCGHChip1[i],chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip1[j]+".txt",chromatinRemodelingProfile_chip1,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodProfile_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingProfileBufferedWriting(ipChip2[j]+"_vs_"+arrayCGHChip2[i],chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip2[j]+".txt",chromatinRemodelingProfile_chip2,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodProfile_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				// Segment files share the profile folder but use the ChromRemodSeg_ prefix.
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingSegments(ipChip1[j]+"_vs_"+arrayCGHChip1[i],chromatinRemodelingProfile_chip1,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSeg_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingSegments(ipChip2[j]+"_vs_"+arrayCGHChip2[i],chromatinRemodelingProfile_chip2,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSeg_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				// Segment lists go to a separate SegmentLists tree keyed by the same mark and
				// label folders.
				Comparison_CGH_and_IP_Rep1.ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip1,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/SegmentLists/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSegList_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				Comparison_CGH_and_IP_Rep1.ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip2,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/SegmentLists/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSegList_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
			}
		}
		
		//specify sets of chips to analyze
		arrayCGHChip1 = new String[] {"6486702"};
		// The second pass reuses the same variables with one CGH pair and three K27 experiments,
		// giving 3 combinations; the load paths and the output base are unchanged.
		arrayCGHChip2 = new String[] {"6487302"};
		arrayCGHLabels = new String[] {"C24/Col"};
		// The bound must be recomputed here; otherwise the loop would keep the value 2 from the
		// first pass and index past the one-element arrays.
		numberOfArrayCGHExperiments = arrayCGHChip1.length;
		
		ipChip1 = new String[] {"14984302","14984402","14986002"};														
		ipChip2 = new String[] {"14986502","16408502","14990002"};														
		ipLabels = new String[]{"C24_vs_Col","Col_x_C24_vs_Col","Col_x_C24_vs_C24"};		
		ipHistoneMark = new String[]{"K27","K27","K27"};		
		// The IP count is recomputed for the same reason, dropping from 6 to 3.
		numberOfIPExperiments = ipChip1.length;
		
		//analyze significant annotation profiles
		for (int i=0; i<numberOfArrayCGHExperiments; i++) {
			
			SignificantAnnotationProfile arrayCGH_chip1 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath,arrayCGHChip1[i]);
			SignificantAnnotationProfile arrayCGH_chip2 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath,arrayCGHChip2[i]);
		    // This body repeats the first pass step for step, so a change made to one copy has to
		    // be made to the other as well.
		    for (int j=0; j<numberOfIPExperiments; j++) {
				//write output
		    	System.out.println(ipHistoneMark[j]+" (ArrayCGH vs. IP): "+arrayCGHLabels[i]+" vs. "+ipLabels[j]);
				//do comparative analysis
				SignificantAnnotationProfile ip_chip1 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip1[j]);
				SignificantAnnotationProfile ip_chip2 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip2[j]);
				int [][] countMatrix1 = arrayCGH_chip1.compareSignificantAnnotationProfiles(ip_chip1);
				int [][] countMatrix2 = arrayCGH_chip2.compareSignificantAnnotationProfiles(ip_chip2);
				int [][] countMatrix = SignificantAnnotationProfile.addCountMatrices(countMatrix1, countMatrix2);
				SignificantAnnotationProfile.printChipComparisonPairWisePercentage(countMatrix);
				SignificantAnnotationProfile.printChipComparisonOverlapPercentage(countMatrix);
				System.out.println("-----------\n");
				
				//create epigenetic profile
				SignificantAnnotationProfile chromatinRemodelingProfile_chip1 = new SignificantAnnotationProfile(ip_chip1.getIDs(),ip_chip1.getLogRatios());
				SignificantAnnotationProfile chromatinRemodelingProfile_chip2 = new SignificantAnnotationProfile(ip_chip2.getIDs(),ip_chip2.getLogRatios());
				chromatinRemodelingProfile_chip1.epigeneticProfile(arrayCGH_chip1, ip_chip1);
				chromatinRemodelingProfile_chip2.epigeneticProfile(arrayCGH_chip2, ip_chip2);
				
				// Here i=0, j=0 yields 14984302_vs_6486702, written under K27/C24_vs_Col.
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingProfileBufferedWriting(ipChip1[j]+"_vs_"+arrayCGHChip1[i],chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip1[j]+".txt",chromatinRemodelingProfile_chip1,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodProfile_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingProfileBufferedWriting(ipChip2[j]+"_vs_"+arrayCGHChip2[i],chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip2[j]+".txt",chromatinRemodelingProfile_chip2,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodProfile_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingSegments(ipChip1[j]+"_vs_"+arrayCGHChip1[i],chromatinRemodelingProfile_chip1,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSeg_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				Comparison_CGH_and_IP_Rep1.SignalMapChromatinRemodelingSegments(ipChip2[j]+"_vs_"+arrayCGHChip2[i],chromatinRemodelingProfile_chip2,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSeg_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				Comparison_CGH_and_IP_Rep1.ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip1,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/SegmentLists/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSegList_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				Comparison_CGH_and_IP_Rep1.ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip2,chromatinRemodelingPath+"DetailedChromatinRemodelingProfiles/SegmentLists/"+ipHistoneMark[j]+"/"+ipLabels[j]+"/ChromRemodSegList_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
		    }
		}
	}	
}
