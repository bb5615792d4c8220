/*
 * Creates HMMs of special architectures. A profile HMM has length match states M_1..M_L with
 * discrete emissions, silent delete states D_1..D_L and insert states I_k with discrete emissions.
 * In the plan-9 layout every state of layer k (and the start) may go to M_{k+1}, D_{k+1} and I_k;
 * the states of the last layer go to I_L and, if wanted, to a silent end state that every path
 * has to reach. States are ordered layer by layer: [I_0], then M_k, D_k, I_k, and the end last.
 */
package de.beltavik.models.hmm;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.models.hmm.models.DifferentiableHigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.SilentEmission;
import de.beltavik.models.hmm.states.emissions.discrete.DiscreteEmission;
import de.beltavik.models.hmm.training.MaxHMMTrainingParameterSet;
import de.beltavik.models.hmm.training.NumericalHMMTrainingParameterSet;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;
import de.beltavik.utils.IntList;

import java.util.ArrayList;
import java.util.Arrays;

public class HMMFactory {

	public enum HMMType {
		PLAN9
	}

	/**
	 * Creates a profile HMM.
	 * 
	 * @param pars the training parameters; the profile HMM has silent states and is trained numerically,
	 *            so a {@link NumericalHMMTrainingParameterSet} is needed
	 * @param type the layout
	 * @param flankingInserts whether the insert states I_0 and I_L exist
	 * @param order the order of the transitions (only 1)
	 * @param length the number of match states
	 * @param con the discrete alphabet
	 * @param ess the equivalent sample size of the priors
	 * @param withEnd whether a silent end state has to be reached after the last symbol
	 * @param sharedInsertEmission whether all insert states share one emission
	 * @param insertEmission the emission of the insert states, <code>null</code> for a new discrete one
	 * @return the profile HMM, a {@link DifferentiableHigherOrderHMM}
	 */
	public static AbstractHMM createProfileHMM( MaxHMMTrainingParameterSet pars, HMMType type, boolean flankingInserts, int order, int length,
			AlphabetContainer con, double ess, boolean withEnd, boolean sharedInsertEmission, DifferentiableEmission insertEmission ) throws Exception {
		if( !( pars instanceof NumericalHMMTrainingParameterSet ) ) {
			throw new IllegalArgumentException( "A profile HMM has silent states and is trained numerically." );
		}
		if( order != 1 || length < 1 ) {
			throw new IllegalArgumentException( "Only profile HMMs of order 1 with at least one match state are supported." );
		}
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<DifferentiableEmission> em = new ArrayList<DifferentiableEmission>();
		IntList emIdx = new IntList();
		SilentEmission silent = new SilentEmission();
		em.add( silent );
		DifferentiableEmission ins = insertEmission == null ? new DiscreteEmission( con, ess ) : insertEmission;
		if( sharedInsertEmission ) {
			em.add( ins );
		}
		int[] m = new int[length + 1], d = new int[length + 1], in = new int[length + 1];
		Arrays.fill( in, -1 );
		for( int k = 0; k <= length; k++ ) {
			if( k > 0 ) {
				m[k] = names.size();
				names.add( "M" + k );
				emIdx.add( em.size() );
				em.add( new DiscreteEmission( con, ess ) );
				d[k] = names.size();
				names.add( "D" + k );
				emIdx.add( 0 );
			}
			if( flankingInserts || ( k > 0 && k < length ) ) {
				in[k] = names.size();
				names.add( "I" + k );
				if( sharedInsertEmission ) {
					emIdx.add( 1 );
				} else {
					emIdx.add( em.size() );
					em.add( insertEmission == null ? new DiscreteEmission( con, ess ) : (DifferentiableEmission)insertEmission.clone() );
				}
			}
		}
		int end = -1;
		if( withEnd ) {
			end = names.size();
			names.add( "END" );
			emIdx.add( 0 );
		}
		ArrayList<TransitionElement> te = new ArrayList<TransitionElement>();
		for( int k = 0; k <= length; k++ ) {
			int[] sources = k == 0 ? ( in[0] >= 0 ? new int[]{ -1, in[0] } : new int[]{ -1 } ) : ( in[k] >= 0 ? new int[]{ m[k], d[k], in[k] } : new int[]{ m[k], d[k] } );
			for( int src : sources ) {
				IntList children = new IntList();
				if( k < length ) {
					children.add( m[k + 1] );
					children.add( d[k + 1] );
				} else if( end >= 0 ) {
					children.add( end );
				}
				if( in[k] >= 0 ) {
					children.add( in[k] );
				}
				if( children.length() == 0 ) {
					continue;
				}
				double[] hyper = new double[children.length()];
				Arrays.fill( hyper, ess / hyper.length );
				te.add( new TransitionElement( src < 0 ? null : new int[]{ src }, children.toArray(), hyper ) );
			}
		}
		boolean[] strand = new boolean[names.size()];
		Arrays.fill( strand, true );
		return new DifferentiableHigherOrderHMM( (NumericalHMMTrainingParameterSet)pars, names.toArray( new String[0] ), emIdx.toArray(), strand,
				em.toArray( new DifferentiableEmission[0] ), true, ess, te.toArray( new TransitionElement[0] ) );
	}
}
