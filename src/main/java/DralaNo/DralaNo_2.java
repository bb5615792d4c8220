/*
 * Computes basic statistics over double arrays: mean, sample and population variance and standard
 * deviation, covariance and Pearson correlation. Each statistic is built on the simpler ones, so
 * var calls mean, varBiased rescales var, std and stdBiased take square roots, and cor divides cov
 * by the product of two std results. All methods are static and keep no state.
 */
package DralaNo;

public class DralaNo_2
{
    /**
     * Calculates the mean of the values in the specified array.
     * 
     * @param data An array containing the values for which to calculate the mean.
     * @return The mean of the values in the specified array.
     */
    public static double mean(double[] data)
    {
        // An empty array gives 0.0/0, which is NaN.
        double res = 0;
        int L = data.length;
        for(int i=0; i<L; i++)
            res += data[i];
        return res/L;
    }
    
    
    /**
     * Calculates the variance of the values in the given array.
     * This value is an unbiased estimate of the variance (--> 1/(n-1)).
     * 
     * @param data An array containing the values for which to calculate the variance.
     * @return The variance of the values in the specified array.
     */
    public static double var(double[] data)
    {
        double res = 0;
        double mean = mean(data);
        int L = data.length;
        for(int i=0; i<L; i++)
            res += Math.pow(data[i] -mean, 2);
        // Dividing by L-1 gives the sample variance: for {1, 2, 3} the squared deviations from
        // mean 2 sum to 2, and 2/2 = 1. A single value gives 0/0, which is NaN.
        return res/(L-1);
    }
    
    
    /**
     * Calculates the variance of the values in the given array.
     * This value is a biased estimate of the variance (--> 1/n).
     * 
     * @param data An array containing the values for which to calculate the variance.
     * @return The variance of the values in the specified array.
     */
    public static double varBiased(double[] data)
    {
        double res = var(data);
        int L = data.length;
        // Rescaling by (L-1)/L turns the n-1 divisor into n: for {1, 2, 3} this gives 1 * 2/3 ≈
        // 0.667.
        return res * (L-1)/L;
    }
    
    
    /**
     * Calculates the standard deviation of the values in the given array.
     * This value is an unbiased estimate of the standard deviation (--> 1/(n-1)).
     * 
     * @param data An array containing the values for which to calculate the standard deviation.
     * @return The standard deviation of the values in the specified array.
     */
    public static double std(double[] data)
    {
        return Math.sqrt(var(data));
    }
    
    
    /**
     * Calculates the standard deviation of the values in the given array.
     * This value is a biased estimate of the standard deviation (--> 1/n).
     * 
     * @param data An array containing the values for which to calculate the standard deviation.
     * @return The standard deviation of the values in the specified array.
     */
    public static double stdBiased(double[] data)
    {
        return Math.sqrt(varBiased(data));
    }
    
    
    /**
     * Calculates the covariance of data1 and data2.
     * !The values in the arrays have to match in size and order!
     * 
     * @param data1 An array containing the values of the first sample.
     * @param data2 An array containing the values of the second sample. 
     * @return The covariance of data1 and data2.
     * @throws Exception if the size of the arrays does not match.
     */
    public static double cov(double[] data1, double[] data2) throws Exception
    {
        double res = 0;
        double mean1 = mean(data1);
        double mean2 = mean(data2);
        int L = data1.length;
        // The length check comes after both means, so arrays of different lengths are still read
        // before the exception is thrown.
        if(L != data2.length)
            throw new Exception("Data arrays must be of the same length!");
        for(int i=0; i<L; i++)
            res += data1[i]*data2[i];
        
        // Uses the identity sum((x-m1)(y-m2)) = sum(x*y) - L*m1*m2, so centred products are never
        // formed: for x = {1, 2, 3} and y = {2, 4, 6}, 28 - 3*2*4 = 4, and 4/2 = 2.
        res -= L*mean1*mean2;
        return res/(L-1);
    }
    
    
    /**
     * Calculates the Pearson correlation of data1 and data2.
     * !The values in the arrays have to match in size and order!
     * 
     * @param data1 An array containing the values of the first sample.
     * @param data2 An array containing the values of the second sample. 
     * @return The Pearson correlation of data1 and data2.
     * @throws Exception if the size of the arrays does not match.
     */
    public static double cor(double[] data1, double[] data2) throws Exception
    {
        double res = cov(data1, data2);
        double std1 = std(data1);
        double std2 = std(data2);
        // The n-1 divisors of cov and std cancel out; for the same x and y, 2/(1*2) = 1. A
        // constant array makes the denominator zero.
        return res/(std1*std2);
    }
}
