/*
 * Draws one three-component Dirichlet sample with concentration 1.0 and prints its components and
 * their total. It then averages 10000 gamma draws and their inverse square roots and prints both
 * means.
 */
package WelteLix.HigherOrderHMMs;

import de.alvitro.utils.random.DirichletMRG;
import de.alvitro.utils.random.DirichletMRGParams;
import de.alvitro.utils.random.RandomNumberGenerator;

public class DirichletRealization {

    public static void main(String[] args) {

        double alpha=1.0;
        int dimension=3;
        DirichletMRGParams dirichletParameters=new DirichletMRGParams(alpha,dimension);
        DirichletMRG dirichlet=new DirichletMRG();
        double[] res;
        res=dirichlet.generate(dimension,dirichletParameters);
        int N=res.length;
        double sum=0;
        for(int i=0;i<N;++i){
            sum+=res[i];
            System.out.println(res[i]);
        }
        System.out.println("Sum = "+sum);
        RandomNumberGenerator r=new RandomNumberGenerator();
        double meanVal=0;
        double gammaMean=0;
        int M=10000;
        double value;
        // nextGamma gets 30000 and 0.0001 unchanged. meanVal sums value^-0.5 and gammaMean sums
        // value, so the two printed means can be compared directly.
        for(int i=0;i<M;++i){
            value=r.nextGamma(30000,0.0001);
            meanVal+=Math.pow(1.0/value,0.5);
            gammaMean+=value;
        }
        System.out.println("Mean = "+(meanVal/M));
        System.out.println("Mean = "+(gammaMean/M));

    }
}
