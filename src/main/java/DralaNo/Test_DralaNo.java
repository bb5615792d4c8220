/*
 * Prints every DralaNo_2 statistic for two fixed six-element samples.
 */
package DralaNo;

public class Test_DralaNo
{
    public static void main(String[] args) throws Exception
    {
       double[] data1 =  {-1.38650407, 0.49456364, 1.72885064, 0.54732060, -0.01709533, -1.82903307};
       double[] data2 =  {-0.92457667, 0.66413056, 0.15139845, -0.44124166, -0.06024506, 1.00731453};
       
       System.out.println("Mean = " +DralaNo_2.mean(data1));
       System.out.println("Var  = " +DralaNo_2.var(data1));
       System.out.println("Std  = " +DralaNo_2.std(data1));
       // cov and cor need arrays of equal length whose elements are paired by position, as these
       // two are.
       System.out.println("Cov  = " +DralaNo_2.cov(data1, data2));
       System.out.println("Cor  = " +DralaNo_2.cor(data1, data2));
    }
}
