/*
 * Replays a '#'-separated argument string against the task parameter tree and runs the task it
 * selects. execute splits the string into the shared static args array and resets the cursor curr.
 * Each set overload consumes exactly one token by post-incrementing curr, so the tokens must come
 * in the depth-first order that dfs visits parameters: the task index first, then each parameter,
 * and, right after any parameter whose value is a ParameterSet, that set's own parameters. Once
 * the parameters are filled, the task is built by reflection, compute is called, and each result
 * is printed; errors caught along this path print a trace and end the process with status 1.
 */
package de.alvitro.seqsignals.platform.cli;

import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.FileParameter;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.RangeParameter;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.results.ResultSet;
import de.alvitro.seqsignals.platform.selection.TaskLibrary;
import de.alvitro.seqsignals.platform.tasks.Task;
import de.alvitro.seqsignals.platform.tasks.TaskParameterSet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * class to run tasks with values stored in a simple command line
 *
 */
public class CommandLineExecutor {

	/**
	 * Static state shared by all set overloads; execute reassigns both before any token is read.
	 */
	private static String[] args;
	private static int curr;
	
	
	public static void execute(String arg){
		// extract the commandline arguments
		args= arg.split("#");
		// Resetting the cursor makes a repeated call start again at the first token.
		curr= 0;
		// collection of the available tasks
		CollectionParameter par= TaskLibrary.getCollection("Tasks", "Choose a task from the list", 0);
		// select the task
		set(par);
		// parameters of the selected task
		dfs((ParameterSet)par.getValue());
		
		// construct task
		try{
			// The value chosen for the task collection must be a TaskParameterSet, and its
			// instance class needs a public no-argument constructor, because getConstructor only
			// returns public ones.
			TaskParameterSet ps= (TaskParameterSet) par.getValue();
			Task t= (Task) ps.getInstanceClass().getConstructor().newInstance();
			
			// The task receives the same parameter set that dfs has just filled.
			ResultSet rs= t.compute(ps);
			
			for(int i= 0; i<rs.getNumberOfResults(); i++){
				System.out.println(rs.getResultAt(i).toString());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/*
	 * Executes a DFS on the parameters and inserts the values delivered by the arguments
	 */
	private static void dfs(ParameterSet pars){
		for(int i=0; i<pars.getNumberOfParameters(); i++){
			set(pars.getParameterAt(i));
			// The value is checked after set, so the recursion follows whatever the token has just
			// assigned, for example the set belonging to a chosen collection entry.
			if(pars.getParameterAt(i).getValue() instanceof ParameterSet){
				dfs((ParameterSet) pars.getParameterAt(i).getValue());
			}
		}
	}
	
	/**
	 * A parameter of any other type consumes no token.
	 */
	private static void set(Parameter par){
		if(par instanceof CollectionParameter){
			set((CollectionParameter)par);
		}else if(par instanceof SimpleParameter){
			set((SimpleParameter) par);
		}else if(par instanceof RangeParameter){
			set((RangeParameter) par);
		}else if(par instanceof FileParameter){
			set((FileParameter)par);
		}
	}
	
	/**
	 * The token is a file path; the whole file is read into memory and stored together with its
	 * name, with "\n" appended to every line including the last. A missing file ends the process.
	 */
	private static void set(FileParameter par){
		String filename= args[curr++];
		StringBuffer buf= new StringBuffer();
		BufferedReader read= null;
		try {
			read= new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {
			System.out.println("File "+filename+" not found.");
			System.exit(1);
		}
		String tmp= null;
		try {
			while ((tmp= read.readLine())!=null){
				buf.append(tmp+"\n");
			}
			read.close();
			par.setValue(new FileParameter.FileRepresentation(filename, buf.toString()));
		} catch(Exception e){
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}
	
	/**
	 * The token is a mode letter followed by comma-separated fields. "n,3" sets a single value,
	 * using shall-be-ranged code 0. "l,1,2,3" sets a list with code 1 and passes "1,2,3", which is
	 * everything after the two-character prefix. "r,1,10,5,2" sets a range with code 2: first
	 * value 1, last value 10, 5 steps and scale code 2, passed on as setValues(first, steps, last,
	 * scale).
	 */
	private static void set(RangeParameter par){
		String val= args[curr++];
		String[] vals= val.split(",");
		int mode= -1;
		if(vals[0].equals("n")){
			mode= 0;
		}else if(vals[0].equals("r")){
			mode= 1;
		}else if(vals[0].equals("l")){
			mode= 2;
		}else{
			System.out.println("Wrong input: "+val);
			System.exit(1);
		}
		
		try {
			if(mode== 0){ // 1 value
				par.setShallBeRanged(0);
				par.setValue(vals[1]);
			}else if(mode==1){ // range
				par.setShallBeRanged(2);
				par.setValues(vals[1], Integer.parseInt(vals[3]), vals[2], Integer.parseInt(vals[4]));
				
			}else if(mode==2){ // list
				par.setShallBeRanged(1);
				par.setValues(val.substring(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	private static void set(SimpleParameter par){
		String val= args[curr++];
		try {
			par.setValue(val);
		} catch (SimpleParameter.IllegalValueException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	private static void set(CollectionParameter cp){
		// The token is the zero-based index of the entry, and the collection's value is set to
		// that entry's name.
		int selected= Integer.parseInt(args[curr++]);
		ParameterSet pars= cp.getParametersInCollection();
		try{ 
			cp.setValue(pars.getParameterAt(selected).getName());
		}catch(SimpleParameter.IllegalValueException e){
			e.printStackTrace();
			System.exit(1);
		}
	}
}
