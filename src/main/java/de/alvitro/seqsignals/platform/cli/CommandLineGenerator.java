/*
 * Interactively walks the task parameter tree through prompts on standard input and prints a
 * '#'-separated command line that CommandLineExecutor.execute can replay. generate resets the
 * shared buffer cl and asks for the task; dfs then renders each parameter depth-first, descending
 * into a parameter's value once it has become a ParameterSet. Each render overload for the four
 * known parameter types appends exactly one token ending in '#', so the token order matches what
 * the executor consumes. The check flag that generate stores decides whether simple values are
 * validated before being recorded. Whenever a prompt meets the end of input, the process exits
 * with status 1.
 */
package de.alvitro.seqsignals.platform.cli;

import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.FileParameter;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.RangeParameter;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.selection.TaskLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * class for generating a commandline in this program to pass values to the main class
 *
 */
public class CommandLineGenerator {
	
	/**
	 * Every token is followed by '#', so the printed line ends with a trailing '#'; String.split
	 * drops the trailing empty string this produces when the executor splits the line.
	 */
	private static StringBuffer cl; // the commandline as a string
	private static String sep= "------------------------------------";
	/**
	 * A single shared reader is used for all prompts, so input it has already buffered is not lost
	 * between them.
	 */
	private static BufferedReader read= new BufferedReader(new InputStreamReader(System.in)); // wrapper for System.in
	private static boolean check;
	
	/**
	 * say if we want to check values for legal assignments or not, depending on runtime-parsing exceptions
	 * @param checkValues
	 */
	public static void generate(boolean checkValues){
		check= checkValues;
		cl= new StringBuffer();
		// task to run
		CollectionParameter par= TaskLibrary.getCollection("Tasks", "Choose a task from the list", 0);
		// Rendering the collection also sets its value, and dfs needs that value to reach the
		// chosen task's parameters.
		render(par);
		// parameters of the selected task
		dfs((ParameterSet)par.getValue());
		
		System.out.println(cl);
	}

	/*
	 * recursive DFS for enumerating parameters
	 */
	private static void dfs(ParameterSet pars){
		for(int i=0; i<pars.getNumberOfParameters(); i++){
			render(pars.getParameterAt(i));
			// Checked after render, because rendering a collection is what assigns its
			// ParameterSet value.
			if(pars.getParameterAt(i).getValue() instanceof ParameterSet){
				dfs((ParameterSet) pars.getParameterAt(i).getValue());
			}
		}
	}
	
	
	/**
	 * Every parameter gets the header, but a parameter of any other type adds no token, just as
	 * the executor reads none for it.
	 */
	private static void render(Parameter par){
		System.out.println(sep);
		System.out.println(par.getName()+": ");
		System.out.println(sep);
		System.out.println(par.getComment());
		System.out.println(sep);
		if(par instanceof CollectionParameter){
			render((CollectionParameter)par);
		}else if(par instanceof SimpleParameter){
			render((SimpleParameter) par);
		}else if(par instanceof RangeParameter){
			render((RangeParameter) par);
		}else if(par instanceof FileParameter){
			render((FileParameter)par);
		}
	}
	
	private static void render(FileParameter par){
		System.out.println("Enter the path to the input-file:");
		String in= null;
		// An IOException repeats the prompt. The path is not opened here; the executor reads the
		// file later.
		while(in==null){
			try {
				in= read.readLine();
				if(in==null){
					System.out.println("No more input available");
					System.exit(1);
				}
			} catch (IOException e) {
				System.out.println("Could not read path"); 
				in= null;
			}
		}
		cl.append(in+"#");
	}
	
	private static void render(RangeParameter par){
		System.out.println("0: Enter a single value");
		System.out.println("1: Enter a range of values");
		System.out.println("2: Enter a list of values");
		int r= -1;
		while(r== -1){
			try{
				String in= read.readLine();
				if(in==null){
					System.out.println("No more input available");
					System.exit(1);
				}
				r= Integer.parseInt(in);
			}catch(Exception e){
				System.out.println("Value could not be read.");
			}
			// A non-numeric line leaves r at -1 and a number outside 0 to 2 is reset to -1, so
			// either case repeats the menu.
			if(r<0||r>2){
				System.out.println("Not one of the possible values.");
				r= -1;
			}
		}
		
		try {
			// An invalid single value makes setValue throw, which reaches the outer catch and ends
			// the process.
			if(r==0){ // one value
				par.setShallBeRanged(0);
				System.out.println("Value:");
				String in= read.readLine();
				par.setValue(in);
				cl.append("n,"+in+"#");
			}
			else if(r==1){ // range
				boolean set= false;
				while(!set){
					par.setShallBeRanged(2);
					System.out.println("First value:");
					String in= read.readLine();
					System.out.println("Last value:");
					String last= read.readLine();
					System.out.println("Steps:");
					String steps= read.readLine();
					System.out.println("Scale");
					System.out.println("0: Linear scale");
					System.out.println("1: Logarithmic scale");
					System.out.println("2: Exponential scale");
					// A non-numeric scale throws out of the retry loop to the outer catch. Menu
					// entry 0 becomes code 2, 1 stays 1, 2 becomes 3, and other numbers pass
					// through unchanged.
					int scale= Integer.parseInt(read.readLine());
					// map the menu entry to the scale code of the parameter
					if(scale==0) scale= 2;
					else if(scale==1) scale= 1;
					else if(scale==2) scale= 3;
					try{
						par.setValues(in, Integer.parseInt(steps), last, scale);
						set= true;
						// The fields go in the order first, last, steps, scale to match the
						// executor's vals[1] to vals[4]. The scale is the code the parameter
						// reports, not the menu number.
						cl.append("r,"+in+","+last+","+steps+","+par.getScaleCode()+"#");
					}catch(SimpleParameter.IllegalValueException e){
						set= false;
						System.out.println("Error: "+par.getErrorMessage());
					}
				}
				
			}
			else if(r==2){ // list
				par.setShallBeRanged(1);
				System.out.println("Space-separated list:");
				String in= null;
				// The prompt repeats until the parameter accepts the list. Spaces in the stored
				// list become commas, so the token reads "l,a,b,c".
				while(in==null){
					in= read.readLine();
					try{
						par.setValues(in);
						cl.append("l,"+par.getList().replace(' ', ',')+"#");
					}catch(SimpleParameter.IllegalValueException e){
						in= null;
						System.out.println("List is malformed.");
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	private static void render(SimpleParameter par){
		String in= null;
		while(in==null){
			try{
				in= read.readLine();
				if(in==null){
					System.out.println("No more input available");
					System.exit(1);
				}
				// With check off, any line is recorded without validation, and bad values only
				// surface when the line is executed.
				if(check)
					par.setValue(in);
				cl.append(in+"#");
			}catch(Exception e){
				System.out.println("Value not allowed");
				in= null;
			}
		}
	}
	
	
	private static void render(CollectionParameter cp){
		ParameterSet pars= cp.getParametersInCollection();
		for(int i= 0; i<pars.getNumberOfParameters(); i++){
			System.out.println(i+": "+pars.getParameterAt(i).getName());
		}
		int selected= -1;
		while(selected<0||selected>=pars.getNumberOfParameters()){
			try{
				String in= read.readLine();
				if(in==null){
					System.out.println("No more input available");
					System.exit(1);
				}
				// A non-numeric line throws NumberFormatException, which the general catch turns
				// into selected = -1 and a fresh prompt.
				selected= Integer.parseInt(in);
				cp.setValue(pars.getParameterAt(selected).getName());
				cl.append(selected+"#");
			}catch(SimpleParameter.IllegalValueException e){
				System.out.println("The value "+selected+" is not a legal assignment");
			}catch(Exception e){
				selected= -1;
				System.out.println("You must enter an int between 0 and "+(pars.getNumberOfParameters()-1));
			}
		}
	}
}
