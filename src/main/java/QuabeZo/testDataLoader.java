/*
 * Exercises ArgumentParser: a parser is built over five flag names from the command-line
 * arguments, then it prints whether -hh was given and every number given after -hd.
 */
package QuabeZo;

public class testDataLoader {
	public static void main(String[] args) throws Exception{
		String[] parameter = {"hh", "hd", "hg", "aa", "aaa"};
		ArgumentParser prog = new ArgumentParser(parameter, args, true);
		
		System.out.println(prog.containsParameter("hh"));
		// The array getter is called without a length here, so all values after -hd are printed.
		double[] w = prog.getDoubleArrayForParameter("hd");
		for (int i=0; i<w.length; i++){
			System.out.println(w[i]);
		}
		
	}
}
