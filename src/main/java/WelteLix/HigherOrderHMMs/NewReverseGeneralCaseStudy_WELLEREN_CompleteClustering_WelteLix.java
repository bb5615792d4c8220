package WelteLix.HigherOrderHMMs;

/**
 * This is an example of how to use the WelteLix.
 *
 * This example class performs multiple training runs of a WELLEREN of a given order.
 * The WELLEREN is trained for different equivalence class scores, in reversed order
 * to the ones in NewGeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.
 *
 * Arguments of main:
 *
 * args[0]: order of the WELLEREN
 * args[1]: mean of the emission of the '-' state
 * args[2]: first initialization number
 * args[3]: last initialization number
 * args[4]: case study number
 *
 */

public class NewReverseGeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix {

    public static void main(String[] args) throws Exception{

        String cluster = "true";
        String dataSetNumber = "6486702";
        String orderOfWELLEREN = args[0];
        String meanMinus = args[1];
        int startNumber = Integer.parseInt(args[2]);
        int stopNumber = Integer.parseInt(args[3]);
        String caseStudyNr = args[4];

        String[] ecs = {"10","0","-10","-20","-30","-40","-50","-60","-70",
                "-80","-90","-100","-200","-300","-400","-500","-600","-700",
                "-800","-900","-1000","-2000","-3000","-4000","-5000","-6000",
                "-7000","-8000","-9000","-10000","-11000","-12000","-13000",
                "-14000","-15000","-16000","-17000","-18000","-19000","-20000","-21000","-22000","-23000","-30000"};

        for (int r = startNumber; r <= stopNumber; r++){

            int N = ecs.length;

            for (int i = N-1; i >= 0 ; i--){

                args = new String[] {cluster, dataSetNumber, orderOfWELLEREN, r+"", ecs[i],meanMinus,caseStudyNr};
                System.out.println((i+1)+" of "+N+": ECS = "+ ecs[i]);
                NewGeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.startWELLEREN_Training(args);

            }

        }


    }

}
