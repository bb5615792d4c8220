package RENTANIX;

import de.beltavik.data.Sample_2;
import de.beltavik.models.hmm.AbstractHMM;

import java.lang.reflect.Method;

/**
 * Trains the AR(p)-HMM(m) of AR_HMM_Trainer on a sample, as its main does, for the tests of the
 * programs that read such models.
 */
class ARHMMs {

	static AbstractHMM train( int order, int arOrder, Sample_2 data ) throws Exception {
		Method build = AR_HMM_Trainer.class.getDeclaredMethod( "RENTANIX", int.class, int.class, double[].class, double.class, double.class,
				double[].class, double[].class, double[].class, double[].class, double[].class );
		build.setAccessible( true );
		AbstractHMM hmm = (AbstractHMM) build.invoke( null, order, arOrder, new double[]{ 0.1, 0.8, 0.1 }, 0.05, 9.0, new double[]{ -2, 0, 2 },
				new double[]{ 0.3, 0.5, 0.3 }, new double[]{ 15000, 1000, 15000 }, new double[]{ 10, 10, 10 }, new double[]{ 1E-4, 1E-4, 1E-4 } );
		hmm.setOutputStream( null );
		hmm.train( data );
		return hmm;
	}
}
