/*
 * Exercises ParameterSet through OrderParameterSet, whose loadParameters builds three parameters:
 * an integer with a validator, a two-entry choice and a nested ContinuousAlphabetParameterSet. The
 * tests check that the list is built on first access and that a set read from XML gets its
 * parameters and values without calling loadParameters. They also check that a value the validator
 * refuses throws, and that clone copies the nested set as well.
 */
package de.beltavik.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.alphabets.ContinuousAlphabet.ContinuousAlphabetParameterSet;
import de.beltavik.parameters.validation.NumberValidator;

public class ParameterSetTest {

	/** A parameter set as the callers write them: loadParameters fills the list lazily. */
	public static class OrderParameterSet extends ParameterSet {

		/**
		 * Counts calls of loadParameters, so the tests can tell a list built by loading from one
		 * parsed from XML.
		 */
		int loads;

		public OrderParameterSet() {
			super();
		}

		public OrderParameterSet( StringBuffer xml ) throws NonParsableException {
			super( xml );
		}

		@Override
		protected void loadParameters() throws Exception {
			loads++;
			// parameters is null until this runs, as the first test asserts before any access.
			initParameterList();
			parameters.add( new SimpleParameter( DataType.INT, "order", "the order", true, new NumberValidator<Integer>( 0, 5 ) ) );
			// Labels map to values by position, so selecting "two" makes index 1 selected and the
			// value 2.
			parameters.add( new CollectionParameter( DataType.INT, new String[]{ "one", "two" }, new Integer[]{ 1, 2 }, null,
				"kind", "a choice", true ) );
			parameters.add( new ParameterSetContainer( "range", "nested", new ContinuousAlphabetParameterSet( -1, 1 ) ) );
		}
	}

	@Test
	public void parameterSetRoundTripsWithItsValues() throws Exception {
		OrderParameterSet ps = new OrderParameterSet();
		assertNull( ps.parameters );
		// This first access triggers the single load counted below.
		ps.getParameterAt( 0 ).setValue( 3 );
		ps.getParameterAt( 1 ).setValue( "two" );
		assertEquals( 1, ps.loads );

		OrderParameterSet r = new OrderParameterSet( ps.toXML() );
		// Zero loads means the three parameters come from the XML alone.
		assertEquals( 0, r.loads );
		assertEquals( 3, r.getNumberOfParameters() );
		assertEquals( Integer.valueOf( 3 ), r.getParameterAt( 0 ).getValue() );
		assertEquals( 1, ((CollectionParameter) r.getParameterAt( 1 )).getSelected() );
		assertEquals( Integer.valueOf( 2 ), r.getParameterAt( 1 ).getValue() );
		ParameterSet range = (ParameterSet) r.getParameterAt( 2 ).getValue();
		assertEquals( -1.0, range.getParameterAt( 0 ).getValue() );
		assertEquals( ContinuousAlphabetParameterSet.class, range.getClass() );
	}

	@Test( expected = SimpleParameter.IllegalValueException.class )
	public void valueOutsideTheValidatorIsRejected() throws Exception {
		new OrderParameterSet().getParameterAt( 0 ).setValue( 6 );
	}

	@Test
	public void cloneIsDeep() throws Exception {
		OrderParameterSet ps = new OrderParameterSet();
		ps.getParameterAt( 0 ).setValue( 1 );
		ParameterSet c = ps.clone();
		c.getParameterAt( 0 ).setValue( 4 );
		assertEquals( Integer.valueOf( 1 ), ps.getParameterAt( 0 ).getValue() );
		// The nested parameter set must be a separate object in the clone.
		assertNotSame( ps.getParameterAt( 2 ).getValue(), c.getParameterAt( 2 ).getValue() );
	}
}
