/*
 * Writes plain and extended segment lists for fused profiles of two chips. For each IP experiment,
 * it names the chip 1 and chip 2 profile files in one mark/label directory, builds a
 * CreateFusedChromatinRemodelingProfilesRep1 from them, and calls getSegmentLists and then
 * getExtendedSegmentLists with the same length, experiment string and output directory. This runs
 * in two passes. The first covers six Cvi experiments read from MeanChromatinRemodelingProfiles,
 * with array-CGH IDs that join two replicates. The second reassigns the same variables for three
 * C24 experiments read from DetailedChromatinRemodelingProfiles, with single array-CGH IDs.
 */
package WelteLix.ChromatinRemodelingProfiles;

/**
 * Creates segment lists of fused Chromatin Remodeling Profiles.
 */
public class SegmentListsFusedChromatinRemodelingProfilesRep1{
	
	public static void main(String[] args) throws Exception {
            
            // Passed to the constructor of every fused profile built in both passes.
            String method                       = "Analyst:HMM";            // Method for calculating epigenetic profiles
            // The threshold given to both segment list calls. A value of 1 admits segments of a
            // single tile, as the label text ">=1Tiles" shows.
            int minimalSegmentLength            = 1;                        // Minimal segment length for segment lists
            // Each experiment's input directory is this path plus mark and label folders.
            String loadPath                     = "/home/analyst/CaseStudies/SampleCaseStudy3/Analysis/MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
            String outputPath                   = "/home/analyst/CaseStudies/SampleCaseStudy3/Analysis/FusedChromatinRemodelingProfiles/";
            
            // IP experiments
            String[] ipChip1                  	= {"11994602","6302202","6302402","6300802","12051302","12051402"};	// Chip 1
            // ipChip1, ipChip2, ipLabels and ipHistoneMark are read with one index, so they must
            // align entry by entry.
            String[] ipChip2                  	= {"11992402","6302902","6303402","6301902","12001202","12001402"};	// Chip 2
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
            // These must match the array-CGH part of the input file names. For i = 0, chip 1 reads
            // ChromRemodProfile_11994602_vs_6487002_and_7357902.txt.
            String aCGHChip2                    = "6487602_and_7355302";
            // Only used to build the label strings.
            String bioRepNr                     = "BioRep_1";
            
            int numberOfIPExperiments   = ipChip1.length;
            for (int i = 0; i < numberOfIPExperiments; i++) {
                    String chip1 = "ChromRemodProfile_" + ipChip1[i] + "_vs_" + aCGHChip1 + ".txt";
                    String chip2 = "ChromRemodProfile_" + ipChip2[i] + "_vs_" + aCGHChip2 + ".txt";	
                    String experimentLoadPath = loadPath  + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // The constructor is given the directory, both file names and the method, and
                    // the resulting object serves both list calls below.
                    CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1(experimentLoadPath, chip1, chip2, method);

                    // Label and output location of joined profile
                    String label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Profile_" + bioRepNr;
                    // Names both chip pairings. For i = 0 it reads
                    // "11994602_vs_6487002_and_7357902_CombinedWith_11992402_vs_6487602_and_7355302".
                    String experiment = ipChip1[i] + "_vs_" + aCGHChip1 + "_CombinedWith_" + ipChip2[i] + "_vs_" + aCGHChip2;
                    String experimentOutputPath = outputPath + "ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // Generating segment lists of joined profile
                    label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Segments>=" + minimalSegmentLength + "Tiles_" + bioRepNr;
                    // This second value of experimentOutputPath is the one the list calls receive:
                    // SegmentLists/mark/label/.
                    experimentOutputPath = outputPath + "SegmentLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";
                    combinedChips.getSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);
                    // Gets the same three arguments as getSegmentLists, so both list kinds for an
                    // experiment land in one folder.
                    combinedChips.getExtendedSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);

            }


            // IP experiments of the C24 crosses
            loadPath                            = "/home/analyst/CaseStudies/SampleCaseStudy3/Analysis/DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
            // The second pass reads from DetailedChromatinRemodelingProfiles, and outputPath is
            // reassigned the value it already had.
            outputPath                          = "/home/analyst/CaseStudies/SampleCaseStudy3/Analysis/FusedChromatinRemodelingProfiles/";
            // All four IP arrays are replaced with three-element arrays and must stay equal in
            // length.
            ipChip1                  	= new String[]{"6301102","6301202","6301302"};	// Chip 1
            ipChip2                  	= new String[]{"6302002","6302302","6302502"};	// Chip 2
            ipLabels                 	= new String[]{"C24_vs_Col",
                                                           "Col_x_C24_vs_Col",
                                                           "Col_x_C24_vs_C24"};
            ipHistoneMark      		= new String[]{"K27",
                                                        "K27",
                                                        "K27"};
            // Array-CGH meta-data
            aCGHChip1                   = "6486702";
            // Single IDs without "_and_". For i = 0, chip 1 reads
            // ChromRemodProfile_6301102_vs_6486702.txt.
            aCGHChip2                   = "6487302";
            bioRepNr                    = "BioRep_1";

            // Despite its name, this counts IP experiments, taken from ipChip1.
            int numberOfArrayCGHExperiments     = ipChip1.length;
            for (int i = 0; i < numberOfArrayCGHExperiments; i++) {
                    String chip1 = "ChromRemodProfile_" + ipChip1[i] + "_vs_" + aCGHChip1 + ".txt";
                    String chip2 = "ChromRemodProfile_" + ipChip2[i] + "_vs_" + aCGHChip2 + ".txt";	
                    String experimentLoadPath = loadPath  + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // Uses the same method string as the first pass.
                    CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1(experimentLoadPath, chip1, chip2, method);

                    // Label and output location of joined profile
                    String label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Profile_" + bioRepNr;
                    // For i = 0 this gives "6301102_vs_6486702_CombinedWith_6302002_vs_6487302".
                    String experiment = ipChip1[i] + "_vs_" + aCGHChip1 + "_CombinedWith_" + ipChip2[i] + "_vs_" + aCGHChip2;
                    String experimentOutputPath = outputPath + "ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";

                    // Generating segment lists of joined profile
                    label = ipHistoneMark[i] +  "_" + ipLabels[i] + "_Segments>=" + minimalSegmentLength + "Tiles_" + bioRepNr;
                    experimentOutputPath = outputPath + "SegmentLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/";
                    // C24 lists share the SegmentLists tree with the first pass, separated by mark
                    // and label folders.
                    combinedChips.getSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);
                    combinedChips.getExtendedSegmentLists(minimalSegmentLength, experiment, experimentOutputPath);

            }
        }    		
}
