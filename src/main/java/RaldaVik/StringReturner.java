/*
 * Holds one name string, set once by the constructor and returned unchanged.
 */
package RaldaVik;

public class StringReturner {
	String name;
	
	public StringReturner(String name) {
		this.name=name;
	}
	
	public String getName() {
		return name;
	}
}
