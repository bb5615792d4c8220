/*
 * Tests parameter sets from three sides. An alphabet-container parameter set is filled in, written
 * to XML and read back into a working alphabet container. A simple integer parameter must reject
 * values of the wrong type or outside its validator's range. A range parameter must spread its
 * values between the given ends on the logarithmic and exponential scales.
 */
package de.alvitro.seqsignals.platform.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.AlphabetContainerParameterSet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;

public class ParameterSetTest {

	@Test
	public void selectedAlphabetSurvivesTheXmlRoundTrip() throws Exception {
		AlphabetContainerParameterSet set = new AlphabetContainerParameterSet(false, false);
		// The first parameter is a collection of choices; choosing "Discrete alphabet" by name
		// makes getValue return that choice's nested parameter set, which the next lines fill.
		CollectionParameter<?> type = (CollectionParameter<?>) set.getParameterAt(0);
		type.setValue("Discrete alphabet");
		ParameterSet discrete = (ParameterSet) type.getValue();
		discrete.getParameterAt(0).setValue("a b c");
		discrete.getParameterAt(1).setValue("true");

		// The copy is built only from the XML text, so every check below shows what survived
		// serialization.
		AlphabetContainerParameterSet back = new AlphabetContainerParameterSet(set.toXML());
		assertEquals(AlphabetContainer.class, back.getInstanceClass());
		assertTrue(back.hasDefaultOrIsSet());
		AlphabetContainer con = new AlphabetContainer(back);
		assertEquals(3, (int) con.getAlphabetLengthAt(0));
		// "B" is upper case while the symbols were given as "a b c"; the expected code 1 is its
		// place in that list counted from 0.
		assertEquals(1, ((DiscreteAlphabet) con.getAlphabetAt(0)).getCode("B"));
	}

	@Test
	public void valuesAreCheckedAgainstDatatypeAndValidator() throws Exception {
		SimpleParameter p = new SimpleParameter(SimpleParameter.INT, "steps", "", true,
				new de.alvitro.seqsignals.platform.parameters.validation.NumberValidator(0, 10));
		p.setValue("7");
		assertEquals(7, p.getValue());
		// "11" lies above the validator's bound of 10, "2.5" and "x" are not integers, and 3.5 is
		// a Double rather than an int, so each must throw.
		for (Object wrong : new Object[] { "11", "2.5", "x", 3.5 }) {
			try {
				p.setValue(wrong);
				throw new AssertionError(wrong + " was accepted");
			} catch (SimpleParameter.IllegalValueException e) {
				// A rejected value must leave the earlier 7 in place.
				assertEquals(7, p.getValue());
			}
		}
	}

	@Test
	public void rangeKeepsItsBoundsOnEveryScale() throws Exception {
		RangeParameter log = new RangeParameter(new SimpleParameter(SimpleParameter.DOUBLE, "ess", "", true,
				new de.alvitro.seqsignals.platform.parameters.validation.NumberValidator(0, 10)));
		// Two steps on the logarithmic scale give equal ratios: 1, 10^0.5 = 3.1622776601683795,
		// 10.
		log.setValues("1", 2, "10", RangeParameter.LOGARITHMIC);
		assertEquals("1.0 3.1622776601683795 10.0", log.getList());
		RangeParameter exp = new RangeParameter(new SimpleParameter(SimpleParameter.DOUBLE, "x", "", true));
		exp.setValues("800", 2, "1000", RangeParameter.EXPONENTIAL);
		// The middle value lies ln 2 below the upper bound, so on this scale the values crowd
		// toward the end, and both bounds still appear unchanged.
		assertEquals("800.0 999.3068528194401 1000.0", exp.getList());
	}
}
