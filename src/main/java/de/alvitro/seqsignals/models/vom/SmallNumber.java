/*
 * Holds a number as a mantissa times a power of ten, so products of many small factors keep their
 * magnitude in a long exponent instead of underflowing a double. Positive mantissas below 0.1 are
 * scaled up by ten while the exponent drops, but mantissas above one are never scaled down.
 * multiply and divide combine mantissas and exponents directly, add first aligns the exponents,
 * and getDouble or getLogAsDouble convert the result back.
 */
package de.alvitro.seqsignals.models.vom;

public class SmallNumber {
	private double value;
	/**
	 * Base-ten exponent: the number equals value times 10^dec, so 0.0005 is stored as 0.5 with
	 * exponent -3.
	 */
	private long dec = 0l;	
	private static double LN_10 = Math.log(10);
	
	public SmallNumber(double value){
		if(value > 0.0){
			// Only positive values are normalized. Zero or negative input keeps exponent 0, and
			// values of 0.1 or more are kept as they are, so the mantissa may exceed 1.
			while(value < 0.1){
				value *= 10.0;
				dec--;
			}
		}
		this.value = value;
	}
	
	public void setValue(double value){
		// Resets the exponent first, because the loop below only decrements it.
		this.dec = 0l;
		if(value > 0.0){
			while(value < 0.1){
				value *= 10.0;
				dec--;
			}
		}
		this.value = value;
	}
	public void multiply(SmallNumber sn){
		// A zero factor makes the product exactly zero and resets the exponent, which also skips
		// the normalization loops.
		if(this.value == 0.0 || sn.value == 0.0) {	
			value = 0.0;
			dec = 0l;
			return;
		}
		long dec2 = sn.dec;
		double value2 = sn.value;
		
		if(value2 > 0.0){
			while(value2 < 0.1){
				value2 *= 10.0;
				dec2--;
			}
		}
		
		// Example: 0.5e-1 times 0.5e-2 gives mantissa 0.25 and exponent -3, which is already at
		// least 0.1, so no further shift happens.
		this.value *= value2;
		this.dec += dec2;		
		
		if(this.value > 0.0){
			while(this.value < 0.1){
				this.value *= 10.0;
				dec--;
			}
		}	
		
		if(Double.isInfinite(value)){
			System.out.println("++");
		}
	}

	public void multiply(double value2){
		if(this.value == 0.0 || value2 == 0.0) {	
			value = 0.0;
			dec = 0l;  	
			return;
		}
		
		long digit = 0;
		
		// The raw factor is normalized into the local exponent digit before it is multiplied in,
		// so 0.005 becomes 0.5 with digit -2 instead of shrinking the mantissa.
		if(value2 > 0.0){
			while(value2 < 0.1){
				value2 *= 10.0;
				digit--;
			}
		}
		this.value = this.value * value2;
		dec += digit;

		if(this.value > 0.0){
			while(this.value < 0.1){
				this.value *= 10.0;
				dec--;
			}
		}
		
		if(Double.isInfinite(value)){
			System.out.println("+");
		}
	}
	

	
	public void divide(SmallNumber sn){
		if(sn.value == 0.0){	
			// A zero divisor mantissa yields positive infinity with exponent 0, whatever this
			// value is.
			value = Double.POSITIVE_INFINITY;
			dec = 0l;
			return;
		}
		
		this.value = this.value / sn.value;
		this.dec = this.dec - sn.dec;
		
		// A positive exponent is folded into the mantissa so dec never stays above zero. For
		// example, 0.5e-3 divided by 0.2e-5 gives 2.5 with exponent 2, which becomes 250 with
		// exponent 0.
		while(dec > 0){
			this.value = this.value * 10.0;
			this.dec--;
		}
		if(this.value > 0.0){
			while(this.value < 0.1){
				this.value *= 10.0;
				dec--;
			}
		}
	}
	

	public void add(SmallNumber sn) {
		// Adding to zero copies the other operand's mantissa and exponent.
		if(value == 0.0){
			this.value = sn.value;
			this.dec = sn.dec;
			return;
		}
		
		if(sn.value == 0.0) return;

		long dec1 = dec;
		long dec2 = sn.dec;
		long absdec2 = 0l;
		if(dec < dec2){
			absdec2 = (dec2-dec);
			// When the exponents differ by more than 250, the smaller operand is dropped and the
			// larger one is kept as it is.
			if(absdec2>250){
				this.value = sn.value;
				this.dec = sn.dec;	
			} else {
				// Aligns to the larger exponent. For example, 0.5e-3 plus 0.4e-1 gives 0.5 times
				// 0.01 plus 0.4, that is 0.405 with exponent -1; the sum is not renormalized.
				value = value*Math.pow(10, -absdec2) + sn.value;
				this.dec = sn.dec;
			}
		} else if(dec > dec2) {
			absdec2 = dec - dec2;
			if(absdec2>250){
				return;	
			} else {
				value = sn.value*Math.pow(10, -absdec2) + value;
			}
		} else {
			value += sn.value;
		}
		if(Double.isInfinite(value)){
			System.out.println("+++"+absdec2+","+dec2+","+dec1);
		}
		
	}
	
	
	public double getDouble() {
		double ret = value * Math.pow(10, dec);

		// Math.pow underflows to 0 for very negative exponents, so an infinite mantissa times that
		// power yields NaN, which is returned as 0.0.
		if(Double.isNaN(ret)){
			return 0.0;
		}
		return ret;
	}

	public double getLogAsDouble() {
		// Works in natural-log space, so numbers far below the double range still give a finite
		// result; a zero mantissa gives negative infinity.
		double ret = Math.log(value) + dec*LN_10;
		return ret;
	}
	
}
