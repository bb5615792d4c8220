/*
 * Builds mean chromatin remodeling profiles and writes them out, one IP experiment at a time. It
 * first loads two array-CGH significance profiles for each of two chips. Then, for each of six IP
 * experiments, it loads the chip 1 and chip 2 IP profiles and pairs each with both array-CGH
 * replicates through epigeneticProfile. It merges the two replicate profiles with
 * combineEpigeneticProfiles, and the merged object is handed to three static writers of
 * CreateMeanChromatinRemodelingProfilesRep1. The writers produce a profile file, a segment file
 * and a segment list under chromatinRemodelingPath.
 */
package WelteLix.ChromatinRemodelingProfiles;

import WelteLix.CGHAnnotator;
import WelteLix.SignificantAnnotationProfile;

public class CreateMeanChromatinRemodelingProfilesRep2 {

        public static void main(String[] args) throws Exception {

            // Array-CGH experiments
            String[] arrayCGHChip1          = {"6487002","7357902"};	// Chip 1
            // The chip arrays are parallel: index 0 is the Rep1 array-CGH experiment and index 1
            // is Rep2, matching arrayCGHLabels.
            String[] arrayCGHChip2          = {"6487602","7355302"};	// Chip 2
            String[] arrayCGHLabels     	= {"Cvi/Col (Rep1)",
                                               "Cvi/Col (Rep2)"};

            // The count comes from arrayCGHChip1 only, but arrayCGHChip2 is read with the same
            // index, so both arrays need equal length. The IP loop below reads indices 0 and 1
            // directly, so at least two entries are required.
            int numberOfArrayCGHExperiments     = arrayCGHChip1.length;
            String arrayCGHLoadPath             = "/home/analyst/CaseStudies/SampleCaseStudy/Analysis/Score/";

            // Loading biological repetition of array-CGH experiments
            SignificantAnnotationProfile[] arrayCGH_chip1   = new SignificantAnnotationProfile[numberOfArrayCGHExperiments];
            SignificantAnnotationProfile[] arrayCGH_chip2   = new SignificantAnnotationProfile[numberOfArrayCGHExperiments];
            // Array-CGH profiles are loaded once here and reused for every IP experiment in the
            // later loop.
            for (int i = 0; i < numberOfArrayCGHExperiments; i++) {
                    System.out.println("Array-CGH Experiment " + (i+1));
                    // The loader is given a directory and an experiment ID string, and both chips
                    // share arrayCGHLoadPath.
                    arrayCGH_chip1[i] = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath,arrayCGHChip1[i]);
                    arrayCGH_chip2[i] = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath, arrayCGHChip2[i]);
                    System.out.println("\t...Loaded");
            }

            // IP experiments
            String[] ipChip1                  	= {"14986402","16410302","16408402","14984002","14980502","14981802"};	// Chip 1
            // ipChip1, ipChip2, ipLabels and ipHistoneMark are parallel by index. For example, i =
            // 3 selects chip 1 "14984002", chip 2 "14986302", label Col_x_Cvi_vs_Cvi and mark K27.
            String[] ipChip2                  	= {"14992802","16412502","14992002","14986302","14984102","14984202"};	// Chip 2
            String[] ipLabels                 	= {"Cvi_vs_Col",
                                                    "Col_x_Cvi_vs_Cvi",
                                                    "Col_x_Cvi_vs_Col",
                                                    "Col_x_Cvi_vs_Cvi",
                                                    "Cvi_vs_Col",                                         
                                                    "Col_x_Cvi_vs_Col"};
            String[] ipHistoneMark      		= {"K4",
                                                   "K4",
                                                   "K4",
                                                   "K27",
                                                   "K27",
                                                   "K27"};

            // The loop bound comes from ipChip1, so the other three IP arrays must be at least as
            // long.
            int numberOfIPExperiments          = ipChip1.length;
            String ipLoadPath                  = "/home/analyst/CaseStudies/SampleCaseStudy4/Analysis/Score/";
            // All outputs and the ViterbiAnnotation inputs hang off this root, which is separate
            // from the IP score directory.
            String chromatinRemodelingPath     = "/home/analyst/CaseStudies/SampleCaseStudy5/Analysis/";

            // Computing mean chromatin remodeling profile and segmentation
            for (int i = 0; i < numberOfIPExperiments; i++) {
                System.out.println(ipHistoneMark[i] + "___" + ipLabels[i]);
                // Unlike the array-CGH profiles, the IP profiles are reloaded on each iteration,
                // one per chip.
                SignificantAnnotationProfile ip_chip1 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip1[i]);
                SignificantAnnotationProfile ip_chip2 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip2[i]);

                // Combining ip_chip1 with array-CGH_chip1 Exp_1 (Biological Repetition_1)
                SignificantAnnotationProfile IP_chip1_vs_ArrayCGH_chip1_Exp_1 = new SignificantAnnotationProfile(ip_chip1.getIDs(),ip_chip1.getLogRatios());
                // Combining ip_chip1 with array-CGH_chip1 Exp_2 (Biological Repetition_2)
                SignificantAnnotationProfile IP_chip1_vs_ArrayCGH_chip1_Exp_2 = new SignificantAnnotationProfile(ip_chip1.getIDs(),ip_chip1.getLogRatios());
                // Both objects are seeded with the same chip 1 IDs and log ratios. They differ
                // only in which array-CGH replicate (index 0 or 1) epigeneticProfile pairs with
                // ip_chip1, so both calls must run before they are combined.
                IP_chip1_vs_ArrayCGH_chip1_Exp_1.epigeneticProfile(arrayCGH_chip1[0], ip_chip1);
                IP_chip1_vs_ArrayCGH_chip1_Exp_2.epigeneticProfile(arrayCGH_chip1[1], ip_chip1);
                // From here on, Exp_1 carries the merged result and is the object every writer
                // below receives for chip 1.
                IP_chip1_vs_ArrayCGH_chip1_Exp_1.combineEpigeneticProfiles(IP_chip1_vs_ArrayCGH_chip1_Exp_2);   // Combining the two Biological Repetition profiles to the mean value

                // Profile label. For i = 0 it traces to
                // "K4_Cvi_vs_Col_[14986402_vs_6487002_and_7357902]".
                String ipMeanProfile =  ipHistoneMark[i] + "_" + ipLabels[i] +
                                        "_[" + ipChip1[i] + "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + "]";			
                // Outputs are grouped by mark and then by label. Label Cvi_vs_Col appears at i = 0
                // and i = 4, and the K4 and K27 folders keep those outputs apart.
                String ipMeanProfilePath = chromatinRemodelingPath + "MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + 
                                            ipHistoneMark[i] + "/" + ipLabels[i] + "/";                                                  
                // Takes the label, the Viterbi annotation file keyed by the chip 1 IP ID, the
                // merged profile and the target file. For i = 0 the target is
                // ChromRemodProfile_14986402_vs_6487002_and_7357902.txt.
                CreateMeanChromatinRemodelingProfilesRep1.SignalMapChromatinRemodelingProfileBufferedWriting
                    (	ipMeanProfile,
                        chromatinRemodelingPath + "ViterbiAnnotation/VibAnno_" + ipChip1[i] + ".txt",
                        IP_chip1_vs_ArrayCGH_chip1_Exp_1,			  		
                        ipMeanProfilePath + "ChromRemodProfile_" + ipChip1[i] +		
                                            "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + ".txt");		

                ipMeanProfilePath = chromatinRemodelingPath + "MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + 
                                            ipHistoneMark[i] + "/" + ipLabels[i] + "/";  
                // The segment file shares the profile file's directory and is told apart only by
                // its ChromRemodSeg_ prefix.
                CreateMeanChromatinRemodelingProfilesRep1.SignalMapChromatinRemodelingSegments
                    (	ipMeanProfile,
                        IP_chip1_vs_ArrayCGH_chip1_Exp_1,			  		
                        ipMeanProfilePath + "ChromRemodSeg_" + ipChip1[i] +		
                                                "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + ".txt");					

                // Segment lists go under SegmentLists instead of ChromatinRemodelingProfiles,
                // using the same mark/label subfolders.
                ipMeanProfilePath = chromatinRemodelingPath + "MeanChromatinRemodelingProfiles/SegmentLists/" + 
                                            ipHistoneMark[i] + "/" + ipLabels[i] + "/";  
                // This writer receives no label, only the merged profile and the target file.
                CreateMeanChromatinRemodelingProfilesRep1.ChromatinRemodelingSegmentsList
                    (	IP_chip1_vs_ArrayCGH_chip1_Exp_1,			  		
                        ipMeanProfilePath + "ChromRemodSegList_" + ipChip1[i] +		
                                                "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + ".txt");


                //  Combining ip_chip2 with array-CGH_chip2 Exp_1 (Biological Repetition_1)
                SignificantAnnotationProfile IP_chip2_vs_ArrayCGH_chip2_Exp_1 = new SignificantAnnotationProfile(ip_chip2.getIDs(),ip_chip2.getLogRatios());
                // Combining ip_chip2 with array-CGH_chip2 Exp_2 (Biological Repetition_2)
                SignificantAnnotationProfile IP_chip2_vs_ArrayCGH_chip2_Exp_2 = new SignificantAnnotationProfile(ip_chip2.getIDs(),ip_chip2.getLogRatios());
                // Repeats the chip 1 steps for chip 2, pairing ip_chip2 with the chip 2 array-CGH
                // replicates.
                IP_chip2_vs_ArrayCGH_chip2_Exp_1.epigeneticProfile(arrayCGH_chip2[0], ip_chip2);
                IP_chip2_vs_ArrayCGH_chip2_Exp_2.epigeneticProfile(arrayCGH_chip2[1], ip_chip2);
                IP_chip2_vs_ArrayCGH_chip2_Exp_1.combineEpigeneticProfiles(IP_chip2_vs_ArrayCGH_chip2_Exp_2);   // Combining the two Biological Repetition profiles to the mean value


                // Chip 2 label. For i = 0 it becomes
                // "K4_Cvi_vs_Col_[14992802_vs_6487602_and_7355302]".
                ipMeanProfile =  ipHistoneMark[i] + "_" + ipLabels[i] +
                                        "_[" + ipChip2[i] + "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + "]";
                ipMeanProfilePath = chromatinRemodelingPath + "MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + 
                                            ipHistoneMark[i] + "/" + ipLabels[i] + "/";   
                // The Viterbi file here is keyed by the chip 2 IP ID, e.g. VibAnno_14992802.txt
                // for i = 0.
                CreateMeanChromatinRemodelingProfilesRep1.SignalMapChromatinRemodelingProfileBufferedWriting
                    (	ipMeanProfile,
                        chromatinRemodelingPath + "ViterbiAnnotation/VibAnno_" + ipChip2[i] + ".txt",
                        IP_chip2_vs_ArrayCGH_chip2_Exp_1,			  		
                        ipMeanProfilePath + "ChromRemodProfile_" + ipChip2[i] +		
                                            "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + ".txt");	

                ipMeanProfilePath = chromatinRemodelingPath + "MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + 
                                            ipHistoneMark[i] + "/" + ipLabels[i] + "/";                                
                // Chip 2 segments go to the same folder as the chip 1 segments and are told apart
                // by the IDs in the file name.
                CreateMeanChromatinRemodelingProfilesRep1.SignalMapChromatinRemodelingSegments
                    (	ipMeanProfile,
                        IP_chip2_vs_ArrayCGH_chip2_Exp_1,			  		
                        ipMeanProfilePath + "ChromRemodSeg_" + ipChip2[i] +		
                                                "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + ".txt");				

                ipMeanProfilePath = chromatinRemodelingPath + "MeanChromatinRemodelingProfiles/SegmentLists/" + 
                                            ipHistoneMark[i] + "/" + ipLabels[i] + "/"; 
                // Chip 2 segment list goes under SegmentLists, named with the chip 2 IP and
                // array-CGH IDs.
                CreateMeanChromatinRemodelingProfilesRep1.ChromatinRemodelingSegmentsList
                    (	IP_chip2_vs_ArrayCGH_chip2_Exp_1,			  		
                        ipMeanProfilePath + "ChromRemodSegList_" + ipChip2[i] +		
                                                "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + ".txt");
            }

	    }
}
