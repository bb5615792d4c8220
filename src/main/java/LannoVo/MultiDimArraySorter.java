/*
 * Copies each row of a double matrix and sorts the copies ascending by one chosen column. It then
 * answers mean, standard deviation and Pearson correlation over inclusive index ranges of the
 * sorted rows. Sorting happens once, in the constructor, and every statistic reads the sorted
 * copies, so later changes to the input matrix have no effect.
 */
package LannoVo;

import java.util.Arrays;

/**
 * This class sorts an unsorted multidimensional
 * array of primitive double values like 
 * 
 * double[][] unsorted
 * 
 * The full rows of the 2D array are sorted by one selected column.
 * 
 * double[][] unsorted = { {3.0, 2.0},
 * 						   {2.0, 3.0} }
 * 
 * mySorter = new MultiDimArraySorter( unsorted, 0 );
 * ---> rows sorted by the 1st position
 * 
 * mySorter = new MultiDimArraySorter( unsorted, 1 );
 * ---> rows sorted by the 2nd position
 * 
 * usage is simple:
 * sort once, inquire basic statistics multiple times.
 * 
 *
 */
public class MultiDimArraySorter {

	public static class Column implements Comparable {
		
		double[] column;
		/**
		 * Static, so every Column compares by the position given to the most recently constructed
		 * one. The constructor below passes the same value for all rows before sorting.
		 */
		static int sortPos;
		
		public Column( double[] column, int sortPos ) {
			// Copies the row so the sorter's data stays independent of the caller's matrix.
			this.column = column.clone();
			this.sortPos = sortPos;
		}
		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Object o) {
			Column c = (Column) o;
			if( column[ sortPos ] < c.column[sortPos] ) {
				return -1;
			}
			else if( column[ sortPos ] == c.column[ sortPos ] ) {
				return 0;
			}
			else {
				return 1;
			}
				
		}
		
		public double getValue( int column ) {
			return this.column[column];
		}
		
	}
	
	
	private int rows;
	private Column[] data;

	
	public MultiDimArraySorter( double[][] data, int sortPos ) {
		
		rows = data.length;
		this.data = new Column[rows];
		for( int i = 0; i < rows; i++ ) {
			this.data[i] = new Column( data[i], sortPos );
			
		}
		Arrays.sort( this.data );
		
	}
	
	/**
	 * Gets the mean of all entries in an interval within a given column.
	 * @param start
	 * @param end
	 * @param column
	 * @return double
	 */
	public double getMeanInInterval( int start, int end, int column ) {
		
		double mean = 0.0;
		for( int i = start; i <= end; i++ ) {
			
			mean += data[i].getValue(column);
			
		} // =====
		// Bounds are inclusive: start 2 and end 4 average three values.
		mean *= 1.0 / (end-start+1);
		
		return mean;
	}
	
	/**
	 * Get SD of interval within a given column.<br>
	 * Values are divided by n-1.
	 * @param start
	 * @param end
	 * @param column
	 * @return double
	 */
	public double getSdInInterval( int start, int end, int column ) {
		
		double sd = 0.0;
		
		double mean = getMeanInInterval( start, end, column );
		
		for( int i = start; i <= end; i++ ) {
			
			sd += Math.pow( data[i].getValue( column ) - mean, 2 );
			
		}// =====
		
		// Divides by n-1, which is end-start; a one-row interval divides 0 by 0 and yields NaN.
		sd *= 1.0 / (end-start);
		sd = Math.sqrt( sd );
		return sd;
	}
	
	/**
	 * Function computes the correlation between two given columns
	 * within an interval.<br>
	 * Values are scaled by degrees of freedom (n-1).
	 * @param start
	 * @param end
	 * @param column1
	 * @param column2
	 * @return double
	 */
	public double getCorrelationInInterval( int start, int end, int column1, int column2 ) {
		
		double correlation = 0.0;
		
		double mean1 = getMeanInInterval( start, end, column1 );
		double mean2 = getMeanInInterval( start, end, column2 );
		
		double sd1 = getSdInInterval( start, end, column1 );
		double sd2 = getSdInInterval( start, end, column2 );
		
		for( int i = start; i <= end; i++ ) {
			
			correlation += (data[i].getValue( column1 ) - mean1 ) * ( data[i].getValue( column2 ) - mean2 );
			
		} // =====
		
		// Sum of cross products divided by sd1*sd2*(n-1), which is Pearson's r; perfectly aligned
		// columns give 1.0.
		correlation /= sd1*sd2;
		correlation /= (end-start);
		return correlation;
	}
	
}
