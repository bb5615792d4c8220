/*
 * Writes plain and extended segment lists for the second biological replicate's fused profiles,
 * using the same two-pass flow with CreateFusedChromatinRemodelingProfilesRep1. The first pass
 * covers six Cvi experiments. Their input names, e.g.
 * ChromRemodProfile_14986402_vs_6487002_and_7357902.txt, and their directory under
 * SampleCaseStudy5/Analysis/MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles match what
 * CreateMeanChromatinRemodelingProfilesRep2 writes, so that program has to run first. The second
 * pass reassigns the arrays and paths for three C24 experiments read from
 * DetailedChromatinRemodelingProfiles. For each experiment, getSegmentLists runs before
 * getExtendedSegmentLists, and both get the same arguments.
 */
package WelteLix.ChromatinRemodelingProfiles;

/**
 * Creates segment lists of fused Chromatin Remodeling Profiles.
 */
public class SegmentListsFusedChromatinRemodelingProfilesRep2{
	
	public static void main(String[] args) throws Exception {
            
            // Passed unchanged to every constructor call in both passes.
            String method                       = "Analyst:HMM";            // Method for calculating epigenetic profiles
            // The threshold given to both segment list calls, also written into the label text.
            int minimalSegmentLength            = 1;                        // Minimal segment length for segment lists
            // Must equal chromatinRemodelingPath plus
            // MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/ as used by the mean
            // profile writer, or the input files are not found.
            String loadPath                     = "/home/analyst/CaseStudies/SampleCaseStudy5/Analysis/MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
            String outputPath                   = "/home/analyst/CaseStudies/SampleCaseStudy5/Analysis/FusedChromatinRemodelingProfiles/";
            
            // IP experiments
            String[] ipChip1                  	= {"14986402","16410302","16408402","14984002","14980502","14981802"};	// Chip 1
            // These IP IDs match those of CreateMeanChromatinRemodelingProfilesRep2, index by
            // index, so the file names line up.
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

            // Array-CGH meta-data
            String aCGHChip1                    = "6487002_and_7357902";
            // Matches that program's joined replicate IDs, arrayCGHChip2[0] + "_and_" +
            // arrayCGHChip2[1].
            String aCGHChip2                    = "6487602_and_7355302";
            // Only used to build the label strings.
            String bioRepNr                     = "BioRep_2";
            
            int numberOfIPExperiments   = ipChip1.length;
            // Each iteration builds its own fused object, so there is no state shared between
            // experiments.
            for (int i = 0; i < numberOfIPExperiments; i++) {
                    String chip1 = "ChromRemodProfile_" + ipChip1[i] + "_vs_" + aCGHChip1 + ".txt";
                    String chip2 = "ChromRemodProfile_" + ipChip2[i] + "_vs_" + aCGHChip2 + ".txt";	
                    String experimentLoadPath = loadPath  + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // Uses the Rep1-named class. For i = 0 it reads
                    // ChromRemodProfile_14986402_vs_... and ChromRemodProfile_14992802_vs_... from
                    // the K4/Cvi_vs_Col folder.
                    CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1(experimentLoadPath, chip1, chip2, method);

                    // Label and output location of joined profile
                    String label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Profile_" + bioRepNr;
                    // For i = 0 this gives
                    // "14986402_vs_6487002_and_7357902_CombinedWith_14992802_vs_6487602_and_7355302".
                    String experiment = ipChip1[i] + "_vs_" + aCGHChip1 + "_CombinedWith_" + ipChip2[i] + "_vs_" + aCGHChip2;
                    String experimentOutputPath = outputPath + "ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // Generating segment lists of joined profile
                    label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Segments>=" + minimalSegmentLength + "Tiles_" + bioRepNr;
                    // The list calls receive this SegmentLists/mark/label/ path, not the earlier
                    // one.
                    experimentOutputPath = outputPath + "SegmentLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";
                    combinedChips.getSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);
                    // Same inputs as getSegmentLists, so both outputs for an experiment share a
                    // directory.
                    combinedChips.getExtendedSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);

            }


            // IP experiments of the C24 crosses
            loadPath                            = "/home/analyst/CaseStudies/SampleCaseStudy5/Analysis/DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
            // The second pass switches the input root to DetailedChromatinRemodelingProfiles,
            // while outputPath keeps its value.
            outputPath                          = "/home/analyst/CaseStudies/SampleCaseStudy5/Analysis/FusedChromatinRemodelingProfiles/";
            // New three-element arrays replace the six-element ones, and all four must align.
            ipChip1                  	= new String[]{"14984302","14984402","14986002"};	// Chip 1
            ipChip2                  	= new String[]{"14986502","16408502","14990002"};	// Chip 2
            ipLabels                 	= new String[]{"C24_vs_Col",
                                                           "Col_x_C24_vs_Col",
                                                           "Col_x_C24_vs_C24"};
            ipHistoneMark      		= new String[]{"K27",
                                                        "K27",
                                                        "K27"};
            // Array-CGH meta-data
            aCGHChip1                   = "6486702";
            // Single array-CGH IDs. For i = 0, chip 2 reads
            // ChromRemodProfile_14986502_vs_6487302.txt.
            aCGHChip2                   = "6487302";
            bioRepNr                    = "BioRep_2";

            // Counts IP experiments from ipChip1, whatever its name suggests.
            int numberOfArrayCGHExperiments     = ipChip1.length;
            for (int i = 0; i < numberOfArrayCGHExperiments; i++) {
                    String chip1 = "ChromRemodProfile_" + ipChip1[i] + "_vs_" + aCGHChip1 + ".txt";
                    String chip2 = "ChromRemodProfile_" + ipChip2[i] + "_vs_" + aCGHChip2 + ".txt";	
                    String experimentLoadPath = loadPath  + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // Each C24 experiment is read from the K27 folder of its label.
                    CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1(experimentLoadPath, chip1, chip2, method);

                    // Label and output location of joined profile
                    String label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Profile_" + bioRepNr;
                    // For i = 1 this gives "14984402_vs_6486702_CombinedWith_16408502_vs_6487302".
                    String experiment = ipChip1[i] + "_vs_" + aCGHChip1 + "_CombinedWith_" + ipChip2[i] + "_vs_" + aCGHChip2;
                    String experimentOutputPath = outputPath + "ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // Generating segment lists of joined profile
                    label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Segments>=" + minimalSegmentLength + "Tiles_" + bioRepNr;
                    experimentOutputPath = outputPath + "SegmentLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";
                    combinedChips.getSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);
                    // Runs after getSegmentLists with identical arguments, for each of the three
                    // C24 experiments.
                    combinedChips.getExtendedSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);

            }
        }    		
}
