/*
 * Decodes MeDIP profiles of wild type, ddm1 and several epiRIL sets with one continuous HMM into
 * per-probe state paths. It then picks the probes where the epiRIL disagrees with both parents:
 * state 0 in the epiRIL while both parents are above 0, or above 0 while both parents are at 0.
 * main drives the path: GFF_Loader profiles go through statePosteriorPaths, domainFinder_TileIds
 * collects the matching probe identifiers, and domainAnnotator annotates them, tests their
 * significance and writes summary files per group and category. domainsTable and domainsGFF merge
 * runs of equal nonzero states into domains of a minimum probe count, while createGFF_File writes
 * one GFF line per probe; these three build their text in a StringBuffer and overwrite the target
 * through writeStringToFile. Every per-chromosome array (state paths, identifiers, locations) must
 * be indexed by the same chromosome and probe position.
 */
package MidaVia;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static methods and no fields, so no state is shared between calls.
 */
public class DomainFinder {
    /**
    * Finds and annotates new methylation domains in the epiRIL data sets.
    */    
    public static void main(String args[]) throws Exception{
        int minRegionLength = 3;
            
        /**
         * Model selection.
         */
        String modelPath = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/Models/";
        /**
         * Three state HMM (normalized data connected)
         */
        String HMM = "MeDIP_wt_MQN_ThreeStateHMM_New.txt";

        // One model decodes all three data sets, so their state indices are comparable; the tests
        // below only distinguish state 0 from any state above 0.
        ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
        
        /**
         * wt.
         */
        String wt_exp = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/wt/NormalizedData/MeanNormalizedData/MeDIP_wt_MeanProfile.gff";
        
        /**
         * ddm1.
         */
        String ddm1_exp = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/ddm1/NormalizedData/MeanNormalizedData/MeDIP_ddm1_MeanProfile.gff";

        /**
         * epiRIL.
         */
        String epiRIL_path = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/epiRIL/";
        // Each name is used both as the input file stem, read as name plus .gff under epiRIL_path,
        // and as the experiment prefix of every output file.
        String[] epiRILs = {"MeDIP_epiRIL_98", "MeDIP_epiRIL_260"};
        int N = epiRILs.length;            
            
        /**
         * wt and ddm1.
         */
        GFF_Loader wt_dataLoader = new GFF_Loader(wt_exp);
        GFF_Loader ddm1_dataLoader = new GFF_Loader(ddm1_exp);    
        Sample_2 wt_data = wt_dataLoader.getProfiles();
        Sample_2 ddm1_data = ddm1_dataLoader.getProfiles();
        // The parental paths are decoded once and reused for every epiRIL, which relies on each
        // epiRIL profile having the same chromosomes and probe positions as the wild-type and ddm1
        // profiles.
        StateSequence[] statePost_wt = hmm.statePosteriorPaths(wt_data);
        StateSequence[] statePost_ddm1 = hmm.statePosteriorPaths(ddm1_data);
                
        /**
        * epiRILs.
        */
        String outputPath = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/GFFs/";
        // Each epiRIL set is loaded, decoded and annotated on its own; its outputs do not depend
        // on the other sets.
        for(int i = 0; i < N; i++){
            String epiRIL_set = epiRIL_path+epiRILs[i];
            GFF_Loader epiRIL_dataLoader = new GFF_Loader(epiRIL_set+".gff");
            Sample_2 epiRIL_data = epiRIL_dataLoader.getProfiles();
            StateSequence[] statePost_epiRIL = hmm.statePosteriorPaths(epiRIL_data);
            
            // Identifiers come from the epiRIL loader, so ids[c][t] names the probe at the same
            // chromosome and position as the state paths. Row 0 of the result holds probes
            // unmethylated only in the epiRIL, row 1 those methylated only in the epiRIL.
            String[][] ids = 
            domainFinder_TileIds(epiRIL_dataLoader.getShortProbeIdentifiers(),
                    statePost_wt, statePost_ddm1, statePost_epiRIL);
            
            // For MeDIP_epiRIL_98 this writes files such as MeDIP_epiRIL_98_unmethylated.txt and
            // MeDIP_epiRIL_98_methylated_gene_DetailedSummary.txt into outputPath.
            domainAnnotator(ids, epiRILs[i], outputPath);            
        }
    }
    
    /**
     * Earlier variant of the domain search on a single epiRIL data set.
     * @param args 
     */  
    public static void DomainFinder_StatusParisFebruar2011(String[] args) throws Exception{                
        /**
         * Model selection.
         */
        String modelPath = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/DataAnalysis/HMMs/";
        /**
         * Three state HMM (normalized data connected)
         */
        String HMM = "MeDIP_wt_ThreeStateHMM.txt";

        // Decodes the non-normalised profiles of a single epiRIL set with a separate model file
        // and computes the per-position codes of domainFinder for it.
        ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
        
        /**
         * wt.
         */
        String wt_exp = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/wt/MeDIP_wt.gff";
        
        /**
         * ddm1.
         */
        String ddm1_exp = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/ddm1/MeDIP_ddm1.gff";
        
        /**
         * epiRIL informations.
         */
        String epiRIL_set = "MeDIP_epiRIL_260.gff";
        String epiRIL_exp = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/epiRIL/"+epiRIL_set;

            
        GFF_Loader wt_dataLoader = new GFF_Loader(wt_exp);
        GFF_Loader ddm1_dataLoader = new GFF_Loader(ddm1_exp);    
        GFF_Loader epiRIL_dataLoader = new GFF_Loader(epiRIL_exp);
        
        Sample_2 wt_data = wt_dataLoader.getProfiles();
        Sample_2 ddm1_data = ddm1_dataLoader.getProfiles();
        Sample_2 epiRIL_data = epiRIL_dataLoader.getProfiles();
        
        String outputPath = "/home/researcher/CaseStudies/EpiRIL_MeDIP_Data/DataAnalysis/GFFs/";
            
        StateSequence[] statePost_wt = hmm.statePosteriorPaths(wt_data);
        StateSequence[] statePost_ddm1 = hmm.statePosteriorPaths(ddm1_data);
        StateSequence[] statePost_epiRIL = hmm.statePosteriorPaths(epiRIL_data);

        // domains holds, per chromosome and probe, -1, 0 or 1 as defined by domainFinder.
        int[][] domains = 
            domainFinder(statePost_wt, statePost_ddm1, statePost_epiRIL);

        int minRegionLength = 3;
    }
    
    
   /**
    * Function to find domains in the epiRIL mapping data sets.
    * @param wtSeq
    * @param ddm1Seq
    * @param epiRILSeq
    * @return -1 where only the epiRIL is in state 0, 1 where only the epiRIL
    * is in a state above 0, else 0.
    */
    public static int[][] domainFinder(
            StateSequence[] wtSeq,
            StateSequence[] ddm1Seq,
            StateSequence[] epiRILSeq
        ){
        // The chromosome count is fixed at five, so each of the three arrays must hold at least
        // five sequences; any further sequences are not examined.
        int numberOfChromosomes = 5;
        
        int[][] newDomainsIn_epiRIL = new int[numberOfChromosomes][];
        
        for(int c = 0; c < numberOfChromosomes; c++){
            // The length comes from the wild-type path alone; the ddm1 and epiRIL paths must be at
            // least this long on each chromosome, and positions beyond it are not examined.
            int T = wtSeq[c].getLength();
            newDomainsIn_epiRIL[c] = new int[T];
            for(int t = 0; t < T; t++){
                newDomainsIn_epiRIL[c][t] = 0;
                // The two tests exclude each other because one needs the wild-type state above 0
                // and the other needs it equal to 0. Example: wt 2, ddm1 1, epiRIL 0 gives -1; wt
                // 0, ddm1 0, epiRIL 1 gives 1; wt 0, ddm1 1, epiRIL 2 stays 0 because the parents
                // disagree.
                if(
                    (wtSeq[c].getInternalSymbolAt(t) > 0)&&
                    (ddm1Seq[c].getInternalSymbolAt(t) > 0)&&
                    (epiRILSeq[c].getInternalSymbolAt(t) == 0)
                ){
                    newDomainsIn_epiRIL[c][t] = -1;
                }
                if(
                    (wtSeq[c].getInternalSymbolAt(t) == 0)&&
                    (ddm1Seq[c].getInternalSymbolAt(t) == 0)&&
                    (epiRILSeq[c].getInternalSymbolAt(t) > 0)                    
                ){
                    newDomainsIn_epiRIL[c][t] = 1;
                }
            }
        }
        return newDomainsIn_epiRIL;
    }
    
    /**
    * Function to find domains in the epiRIL mapping data sets.
    * 
    * @param ids The probe identifiers per chromosome and position.
    * @param wtSeq
    * @param ddm1Seq
    * @param epiRILSeq
    * @return The identifiers of the unmethylated (first row) and the
    * methylated (second row) tiles.
    */
    public static String[][] domainFinder_TileIds(
            String[][] ids,
            StateSequence[] wtSeq,
            StateSequence[] ddm1Seq,
            StateSequence[] epiRILSeq
        ){
        // Applies the same two tests as domainFinder but collects probe identifiers instead of
        // codes, so ids must have at least five rows, each aligned position by position with the
        // state paths.
        int numberOfChromosomes = 5;
        
        int[][] newDomainsIn_epiRIL = new int[numberOfChromosomes][];
        
        // The lists receive identifiers in chromosome order, then position order; the capacity of
        // 1000 only presizes them. An identifier that occurs twice in ids is added twice.
        ArrayList<String> unmethylated = new ArrayList<String>(1000);
        ArrayList<String> methylated = new ArrayList<String>(1000);
        
        for(int c = 0; c < numberOfChromosomes; c++){
            int T = wtSeq[c].getLength();
            for(int t = 0; t < T; t++){
                if(
                    (wtSeq[c].getInternalSymbolAt(t) > 0)&&
                    (ddm1Seq[c].getInternalSymbolAt(t) > 0)&&
                    (epiRILSeq[c].getInternalSymbolAt(t) == 0)
                ){
                    unmethylated.add(ids[c][t]);
                }
                if(
                    (wtSeq[c].getInternalSymbolAt(t) == 0)&&
                    (ddm1Seq[c].getInternalSymbolAt(t) == 0)&&
                    (epiRILSeq[c].getInternalSymbolAt(t) > 0)                    
                ){
                    methylated.add(ids[c][t]);
                }
            }
        }
        // Row 0 is the unmethylated group and row 1 the methylated group, the order
        // domainAnnotator relies on; either row is empty when no probe passes its test.
        return new String[][]{
            unmethylated.toArray(new String[0]),
            methylated.toArray(new String[0])};
    }
    
    /**
     * Annotates the tiles of both domain groups and writes the summaries.
     * @param ids Array with the identifiers of the tiles in unmethylated
     * domains (first row) and in methylated domains (second row).
     * @param experiment The name of the experiment.
     * @param outputPath The directory for the output files.
     * @throws IOException
     */
    public static void domainAnnotator(
            String[][] ids,
            String experiment,
            String outputPath
        ) throws IOException{
        /*
         * Annotation of the chip.
         */
        String tairAnnoPath = "/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGenDAAD/";
        String tairAnnoFile = "Tiles_Annotation.txt";
        // The chip annotation maps each probe identifier to an AnnotatedTile; the significance
        // analyzer is built from the same annotation file.
        TAIR_AnnotationLoader anno_chip = 
                new TAIR_AnnotationLoader(
                    tairAnnoPath+tairAnnoFile,
                    5);
        /**
         * Analyzer that provided the significance of the hits in the unmethylated
         * and methylated domains.
         */
        TAIR_SignificanceAnalyzer signif =
                new TAIR_SignificanceAnalyzer(
                    tairAnnoPath+tairAnnoFile);

        // Positions in this list matter: the array returned by categ.getAnnotation is indexed with
        // positions looked up here, so the list must follow that array's order.
        String[] categories = {
            "CDS",
            "five_prime_UTR",
            "mRNA",
            "pseudogene",
            "exon",
            "gene",
            "miRNA",
            "ncRNA",
            "protein",
            "rRNA",
            "snoRNA",
            "snRNA",
            "three_prime_UTR",
            "transposable_element",
            "tRNA"
            };
        
        TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader(
            "/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/",
            5
        );
        
        String[] selectedCategories = {        
            "gene",
            "transposable_element"};
        int numberOfSelectedCategories = selectedCategories.length;
        // A linear search maps each selected name to its index in categories: gene gives 5 and
        // transposable_element gives 13, both printed as a check. A name absent from the list
        // keeps the default index 0, which is CDS.
        int[] selectedCategoriesPos = new int[numberOfSelectedCategories];
        for(int i = 0; i < numberOfSelectedCategories; i++){
            for(int t = 0; t < categories.length; t++){
                if(selectedCategories[i].equals(categories[t])){
                    selectedCategoriesPos[i] = t;
                    System.out.println(selectedCategories[i]+"\t"+t+"\t"+categories[t]);
                    break;
                }
            }
        }
        
        /**
         * Annotate both groups.
         */
        AnnotatedTile[][] tiles = new AnnotatedTile[2][];
        // Both groups are tested with 500 permutations at a threshold of 0.01.
        int permutations = 500;
        double pVal = 0.01;
        
        String[] label = new String[]{
            "unmethylated",
            "methylated"};
        
        // Group 0 reads the unmethylated row of ids and group 1 the methylated row, matching
        // label, which appears in every output file name.
        for(int i = 0; i < 2; i++){
            int K = ids[i].length;
            tiles[i] = new AnnotatedTile[K];
            for(int k = 0; k < K; k++){
                // Lookups run in the order of the ids row, giving K tiles in that order.
                tiles[i][k] = anno_chip.getAnnotation(ids[i][k]);
            }
            // Search counters are reset once per group, after all K lookups and before the next
            // group reuses the same loader.
            anno_chip.resetSearchCounters();

            // The test takes the group size K and the per-category counts summed over its tiles,
            // plus the permutation count and threshold set above.
            TAIR_SignificanceAnalyzer.SignificanceResults res =
                    signif.getSignificance(K, permutations, AnnotatedTile.getTotalCountsInCategories(tiles[i]), pVal);

            // This summary is written before sorting, so it sees the tiles in the order of ids.
            MelnoVan_2.writeStringToFile(outputPath+experiment+"_"+label[i]+".txt",
                    AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles[i], experiment, res));

            // Arrays.sort reorders tiles[i] in place by the natural ordering of AnnotatedTile; the
            // category lookup below receives the sorted array.
            Arrays.sort(tiles[i]);

            // Only the entries at selectedCategoriesPos are used, so just gene and
            // transposable_element are written out.
            TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles[i]);
            categ.resetSearchCounters();
            
            for(int k = 0; k < numberOfSelectedCategories; k++){
                // For experiment MeDIP_epiRIL_260, group methylated and category gene this is
                // MeDIP_epiRIL_260_methylated_gene_DetailedSummary.txt. FileWriter replaces an
                // existing file, and a failure to create it is printed and rethrown, ending the
                // run.
                String file = outputPath+experiment+"_"+label[i]+"_"+selectedCategories[k]+"_DetailedSummary.txt";
                FileWriter writer = null;
                try{
                    writer = new FileWriter(file);
                }catch(IOException e){
                    System.out.println("File: "+file+" not created!");
                    throw e;
                }
                writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
                writer.flush();
                writer.close();

                // The second file per category holds the unique gene identifiers and drops the
                // DetailedSummary suffix, e.g. MeDIP_epiRIL_260_methylated_gene.txt.
                file = outputPath+experiment+"_"+label[i]+"_"+selectedCategories[k]+".txt";
                writer = null;
                try{
                    writer = new FileWriter(file);
                }catch(IOException e){
                    System.out.println("File: "+file+" not created!");
                    throw e;
                }
                writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
                writer.flush();
                writer.close();        
            }
        }
    }
    
    /**
     * 
     * @param chrLabels
     * @param data
     * @param locations
     * @param stateSeq
     * @param file
     * @param dataSetName
     * @param HMM
     * @throws java.io.IOException
     */
    private static void createGFF_File(
            String[] chrLabels,
            Sample_2 data,
            int[][] locations,
            int[][] stateSeq,
            String file,
            String dataSetName,
            String HMM
        ) throws IOException {
        // Builds one GFF line per probe, using the probe's single location as both start and end.
        // locations and stateSeq must be indexed like data's sequences, and chrLabels needs one
        // entry per chromosome.
        StringBuffer table = new StringBuffer(10000);
        String anno = HMM;
        String arrayID = dataSetName+"_"+HMM;
        // The chromosome count comes from data here, not from a fixed five.
        int numberOfChromosomes = data.getNumberOfElements();
        for(int c = 0; c < numberOfChromosomes; c++){
            Sequence seq = data.getElementAt(c);
            int L = seq.length();
            for(int i = 0; i < L; i++){
                // 1. Chromosome name
                table.append(chrLabels[c]);
                table.append("\t");

                // 2. Annotation
                table.append(anno);
                table.append("\t");
                
                // 3. GFF run
                table.append(arrayID);
                table.append("\t");
                
                // 4. Start
                table.append(locations[c][i]);
                table.append("\t");
                
                // 5. End
                table.append(locations[c][i]);
                table.append("\t");
                
                // 6. Score
                table.append(seq.continuousVal(i));
                table.append("\t");
                
                // 7. Strand (not used)
                table.append(".");
                table.append("\t");
                
                // 8. Frame (not used)
                table.append(".");
                table.append("\t");
                
                // 9. Info (color)
                table.append(";color=");
                // State -1 gets 00FF00, 0 gets C0C0C0 and 2 gets FF0000; any other value, such as
                // 1, leaves the attribute as ";color=" with no code.
                switch(stateSeq[c][i]){
                    case -1:
                        table.append("00FF00");
                        break;
                    case 0:
                        table.append("C0C0C0");
                        break;
                    case 2:
                        table.append("FF0000");
                        break;
                }

                table.append("\n");
            }
        }
        // With append false the whole table replaces any existing file.
        writeStringToFile(file, table.toString(), false);    
    }

    /**
     * Writes a tab-separated table with one row per domain, a run of consecutive probes in one
     * nonzero state of viterbi spanning at least minRegionLength probes. Columns are chromosome
     * label, start of the first probe, stop of the last probe, probe count, mean profile value and
     * type, unmethylated for -1 and methylated for 1. Only labels chr1 to chr5 exist, so data can
     * hold at most five sequences.
     */
    private static void domainsTable(
            GFF_Loader dataLoader, int[][] viterbi, int minRegionLength, String file) throws Exception{
        Sample_2 data = dataLoader.getProfiles();
        int[][] startLocations = dataLoader.getProbeStartLocations();
        int[][] stopLocations = dataLoader.getProbeStopLocations();

        StringBuffer table = new StringBuffer(10000);
        String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5"};
        int numberOfChromosomes = data.getNumberOfElements();
        table.append("Chr\tStart\tEnd\tProbes\tMean\tType\n");
        for(int c = 0; c < numberOfChromosomes; c++){
            Sequence seq = data.getElementAt(c);
            int L = seq.length();
            for(int i = 0; i < L; i++){
                int currentState = viterbi[c][i];
                int start = startLocations[c][i];
                double mean = seq.continuousVal(i);
                int counter = 1;
                // State 0 never starts a domain; nonzero values are the domain codes, as in the
                // -1, 0, 1 output of domainFinder.
                if(currentState == 0){
                    continue;
                }
                // a single domain-state last probe after a normal probe forms its own domain
                if( (i == L-1)&&(i == 0 || viterbi[c][i-1] == 0)&&(1 >= minRegionLength) ){
                    table.append(chrLabels[c] + "\t" + start + "\t" + stopLocations[c][i] + "\t1\t" + mean + "\t" + (currentState == -1 ? "unmethylated" : "methylated") + "\n");
                }
                // The run grows while the state repeats, summing values into mean and counting
                // probes; the sum is divided by counter only when a row is written.
                for(int j = i+1; j < L; j++){
                    if(viterbi[c][j] == currentState){
                        counter++;
                        mean += seq.continuousVal(j);
                    }else{
                        // The run ends at j-1. Example: row [0,1,1,1,-1,0] with minRegionLength 3
                        // gives one methylated row from the start of probe 1 to the stop of probe
                        // 3, count 3; the lone -1 probe at 4 is too short and is dropped.
                        if(counter >= minRegionLength){
                            table.append(chrLabels[c]);
                            table.append("\t");
                            table.append(start);
                            table.append("\t");
                            table.append(stopLocations[c][j-1]);
                            table.append("\t");
                            table.append(counter);
                            table.append("\t");
                            table.append(mean/counter);
                            table.append("\t");
                            switch(currentState){
                                case -1:
                                    table.append("unmethylated");
                                    break;
                                case 1:
                                    table.append("methylated");
                                    break;
                            }
                            table.append("\n");
                        }
                        // Setting i to j-1 makes the outer i++ resume at j, the first probe of the
                        // next run, so each probe is visited once, either as a run start or inside
                        // a run.
                        i = j - 1;

                        // A last probe whose state differs from a nonzero run just before it is
                        // written here, because the check at the top of the outer loop needs a
                        // predecessor in state 0. Example: row [1,1,-1] with minRegionLength 1
                        // gives the run over probes 0 and 1, then this one-probe row for probe 2,
                        // and no duplicate later.
                        if( (j == L-1)&&(viterbi[c][L-1] != 0)&&(1 >= minRegionLength) ){
                            table.append(chrLabels[c]);
                            table.append("\t");
                            table.append(startLocations[c][L-1]);
                            table.append("\t");
                            table.append(stopLocations[c][L-1]);
                            table.append("\t");
                            table.append("1");
                            table.append("\t");
                            table.append(seq.continuousVal(L-1));
                            table.append("\t");
                            switch(viterbi[c][L-1]){
                                case -1:
                                    table.append("unmethylated");
                                    break;
                                case 1:
                                    table.append("methylated");
                                    break;
                            }
                            table.append("\n");
                        }
                        break;
                    }
                    
                    // Reached only when probe j still matches the run, so the run reaches the
                    // chromosome end; i = L-1 lets the outer loop finish after its increment.
                    if(j == L-1){
                        if(counter >= minRegionLength){
                            table.append(chrLabels[c]);
                            table.append("\t");
                            table.append(start);
                            table.append("\t");
                            table.append(stopLocations[c][j]);
                            table.append("\t");
                            table.append(counter);
                            table.append("\t");
                            table.append(mean/counter);
                            table.append("\t");
                            switch(currentState){
                                case -1:
                                    table.append("unmethylated");
                                    break;
                                case 1:
                                    table.append("methylated");
                                    break;
                            }
                            table.append("\n");
                        }
                        i = L-1;
                        break;
                    }
                }
            }
        }
        // The table replaces any existing file.
        writeStringToFile(file, table.toString(), false);    
    }

   /**
    * Creates a GFF-file from a GFF_Loader containing the domains for a certain
    * minimum region length.
    * 
    * 
    * @param dataLoader The data loaded by the GFF-loader.
    * @param viterbi The viterbi path of states.
    * @param minRegionLength The minimal region length that should be considered
    * as domain.
    * @param file The file for the GFF-file.
    * @param dataSetName The name of the data set.
    * @param HMM The name of the HMM.
    * @throws java.lang.Exception
    */
    public static void domainsGFF(
            GFF_Loader dataLoader, int[][] viterbi, int minRegionLength, String file, String dataSetName, String HMM) throws Exception{
        // Detects runs exactly as domainsTable does, but writes each domain as one GFF line:
        // source column HMM, feature column the data set name with the threshold, score the run
        // mean, color 00FF00 for state -1 and FF0000 for state 1.
        StringBuffer table = new StringBuffer(10000);
        String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5"};

        Sample_2 data = dataLoader.getProfiles();
        int[][] startLocations = dataLoader.getProbeStartLocations();
        int[][] stopLocations = dataLoader.getProbeStopLocations();

        String anno = HMM;
        // For data set wt and minRegionLength 3 the label reads wt_Domains>=3.
        String arrayID = dataSetName+"_Domains>="+minRegionLength;
        int numberOfChromosomes = data.getNumberOfElements();
        for(int c = 0; c < numberOfChromosomes; c++){
            Sequence seq = data.getElementAt(c);
            int L = seq.length();
            for(int i = 0; i < L; i++){
                int currentState = viterbi[c][i];
                if(currentState == 0){
                    continue;
                }
                int start = startLocations[c][i];
                double mean = seq.continuousVal(i);
                int counter = 1;
                // a single domain-state last probe after a normal probe forms its own domain
                if( (i == L-1)&&(i == 0 || viterbi[c][i-1] == 0)&&(1 >= minRegionLength) ){
                    table.append(chrLabels[c] + "\t" + anno + "\t" + arrayID + "\t" + start + "\t" + stopLocations[c][i] + "\t" + mean + "\t.\t.\t;color=" + (currentState == -1 ? "00FF00" : "FF0000") + "\n");
                }
                // A line is emitted when the state changes or the chromosome ends, provided
                // counter has reached minRegionLength.
                for(int j = i+1; j < L; j++){
                    if(viterbi[c][j] == currentState){
                        counter++;
                        mean += seq.continuousVal(j);
                    }else{
                        if(counter >= minRegionLength){
                            // 1. Chromosome name
                            table.append(chrLabels[c]);
                            table.append("\t");

                            // 2. Annotation
                            table.append(anno);
                            table.append("\t");

                            // 3. GFF run
                            table.append(arrayID);
                            table.append("\t");

                            // 4. Start
                            table.append(start);
                            table.append("\t");

                            //5. Stop
                            table.append(stopLocations[c][j-1]);
                            table.append("\t");

                            // 6. Score
                            table.append(mean/counter);
                            table.append("\t");

                            // 7. Strand (not used)
                            table.append(".");
                            table.append("\t");

                            // 8. Frame (not used)
                            table.append(".");
                            table.append("\t");

                            // 9. Info (color)
                            table.append(";color=");
                            // i still holds the run's first probe, as it is reassigned only after
                            // this block, so the color follows the run's state.
                            switch(viterbi[c][i]){
                                case -1:
                                    table.append("00FF00");
                                    break;
                                case 1:
                                    table.append("FF0000");
                                    break;
                            }

                            table.append("\n");
                        }
                        // The outer loop resumes at j, the first probe after the run.
                        i = j - 1;

                        // Writes the last probe alone when it follows a run in a different nonzero
                        // state, the case the check at the top of the outer loop misses.
                        if( (j == L-1)&&(viterbi[c][L-1] != 0)&&(1 >= minRegionLength) ){
                            // 1. Chromosome name
                            table.append(chrLabels[c]);
                            table.append("\t");

                            // 2. Annotation
                            table.append(anno);
                            table.append("\t");

                            // 3. GFF run
                            table.append(arrayID);
                            table.append("\t");

                            // 4. Start
                            table.append(startLocations[c][L-1]);
                            table.append("\t");

                            //5. Stop
                            table.append(stopLocations[c][L-1]);
                            table.append("\t");

                            // 6. Score
                            table.append(seq.continuousVal(L-1));
                            table.append("\t");

                            // 7. Strand (not used)
                            table.append(".");
                            table.append("\t");

                            // 8. Frame (not used)
                            table.append(".");
                            table.append("\t");

                            // 9. Info (color)
                            table.append(";color=");
                            switch(viterbi[c][L-1]){
                                case -1:
                                    table.append("00FF00");
                                    break;
                                case 1:
                                    table.append("FF0000");
                                    break;
                            }

                            table.append("\n");
                            
                        }
                        break;
                    }
                    
                    // At the chromosome end the run is closed with the stop location of probe j,
                    // which is L-1.
                    if(j == L-1){
                        if(counter >= minRegionLength){
                            // 1. Chromosome name
                            table.append(chrLabels[c]);
                            table.append("\t");

                            // 2. Annotation
                            table.append(anno);
                            table.append("\t");

                            // 3. GFF run
                            table.append(arrayID);
                            table.append("\t");

                            // 4. Start
                            table.append(start);
                            table.append("\t");

                            //5. Stop
                            table.append(stopLocations[c][j]);
                            table.append("\t");

                            // 6. Score
                            table.append(mean/counter);
                            table.append("\t");

                            // 7. Strand (not used)
                            table.append(".");
                            table.append("\t");

                            // 8. Frame (not used)
                            table.append(".");
                            table.append("\t");

                            // 9. Info (color)
                            table.append(";color=");
                            switch(viterbi[c][i]){
                                case -1:
                                    table.append("00FF00");
                                    break;
                                case 1:
                                    table.append("FF0000");
                                    break;
                            }

                            table.append("\n");
                            
                        }
                        i = L-1;
                        break;
                    }
                }
            }
        }
        writeStringToFile(file, table.toString(), false);    
    }

    /**
     * Writes a string to file.
     * @param file
     * @param data
     * @param append
     * @throws IOException
     */
    protected static void writeStringToFile(String file, String data, boolean append) throws IOException{
        // With append false the file is truncated and replaced, with true the data goes at its
        // end. An IOException on opening is printed with the path and rethrown to the caller.
        FileWriter writer = null;
        try{
            writer = new FileWriter(file, append);
        }catch(IOException e){
            System.out.println("File: "+file+" not created!");
            throw e;
        }
        writer.write(data);
        writer.close();
    }
}
