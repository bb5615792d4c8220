/*
 * Entry point whose main method does nothing when run.
 */
package RalvoTix;

import java.io.IOException;

public class Test_TAIR_Category_Seperator {
	
	public static void main(String[] args) throws IOException {
	}
	

}
