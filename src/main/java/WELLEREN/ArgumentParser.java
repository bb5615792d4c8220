/*
 * Parses command-line arguments against a fixed list of parameter names. The constructor scans
 * args once and, for each "-name" flag, collects the following tokens up to the next known flag,
 * storing them space-joined and trimmed. The typed getters look up one parameter's stored string
 * through getParameterArguments and convert it. They throw an Exception when the name is not in
 * the list, has no arguments, or a token fails to parse. Construction fills every array; all later
 * calls only read them.
 */
package WELLEREN;

public class ArgumentParser {
	/**
	 * parameter, parameterArguments and parameterFound are parallel arrays indexed by the position
	 * of the name in the list given to the constructor.
	 */
	private String[] parameter;
    private int numberOfParameters;
    private int numberOfLoadedParameters;
    private String[] parameterArguments;
    private boolean[] parameterFound;
	
	public ArgumentParser(String[] parameters, String[] args, boolean output) throws Exception {
		int		N=			args.length;
		int		M=			parameters.length;
		
		numberOfParameters=M;
		// Getters search this copy by name, so its order must match the other two arrays.
		parameter=			parameters.clone();
		parameterFound=		new boolean[M];
		parameterArguments=	new String[M];
		
		// Starting each entry as "" keeps the += below from producing "null..." text, and leaves a
		// parameter that was never given as the empty string that getParameterArguments rejects.
		for (int j=0;j<M;j++) parameterArguments[j]="";
		
		for (int i=0;i<N;i++) {
			for (int j=0;j<M;j++) {
				// Flags match exactly and case-sensitively. Tokens seen before any flag are
				// ignored. A repeated flag appends to the same entry and is counted again, so
				// {-a,x,-a,y} yields "x y" and a count of 2.
				if (args[i].equals("-"+parameters[j])) {		// check if arg is a parameter
					parameterFound[j]=true;						// yes: this parameter exists
					numberOfLoadedParameters++;
					
					// On reaching the next known flag, i is set to t-1 so the outer i++ lands on
					// that flag, and t=N ends this loop. Example with names {a,b} and args
					// {-a,1,2,-b,3}: a collects "1 2 ", i becomes 2, the next pass starts at -b,
					// and b collects "3 ".
					for (int t=i+1;t<N;) {						// iterate over all args until next parameter occurs
						boolean nextArg=true;
						for (int d=0;d<M;d++) {
							if (args[t].equals("-"+parameters[d])) {
								nextArg=false;
								break;
							}
						}
						
						if (nextArg) {
							parameterArguments[j]+=args[t]+" ";
							t++;
						} else {
							i=t-1;
							t=N;								// leave loop
						}
					}
				}
			}
		}
		
		// trim arguments
		for (int i=0;i<M;i++) parameterArguments[i]=parameterArguments[i].trim();
		
		// Every listed parameter is printed, including ones left empty.
		if (output) {
			System.out.println("-----------------------");
			System.out.println("--- Argument Parser ---");
			System.out.println("-----------------------");
			for (int i=0;i<M;i++) System.out.println(parameters[i]+": "+parameterArguments[i]);
		}
	}
	
	/**
	 * Linear search by name. A listed name with an empty string (flag absent, or given without
	 * values) and an unlisted name raise different messages.
	 */
	public String getParameterArguments(String parameter) throws Exception{
    	for (int i=0;i<numberOfParameters;i++) {
    		if (parameter.equals(this.parameter[i])) {
    			if (parameterArguments[i].equals("")) {
    				throw new Exception("No arguments defined for parameter '"+parameter+"'!");
    			}
    			return parameterArguments[i];
    		}
    	}
    	throw new Exception("Error: No parameter '"+parameter+"' is specified for the program!");
    }
    
    /**
     * Tokens are recovered by splitting on single spaces, so an original argument that itself held
     * a space comes back as several entries.
     */
    public String[] getStringArrayForParameter(String parameter) throws Exception {
    	String arguments=getParameterArguments(parameter);
    	String[] parameters=arguments.split(" ");
    	
    	return parameters;
    }
    
    public boolean getBooleanForParameter(String parameter) throws Exception {
    	String	arguments=	getParameterArguments(parameter);
		Boolean res=		false;		
    	
		try {
			// Boolean.parseBoolean maps any text other than "true" to false. The explicit check
			// therefore accepts only true or false in any letter case, and turns everything else
			// into the error.
			if (!arguments.equalsIgnoreCase("true") && !arguments.equalsIgnoreCase("false"))
				throw new IllegalArgumentException(arguments);
			res=Boolean.parseBoolean(arguments);
		} catch (Exception e) {
			throw new Exception("Error: Argument '"+arguments+"' of parameter '"+parameter+"' cannot be cast to Boolean!");
		}
		
    	return res;
    }
    
    public int getIntForParameter(String parameter) throws Exception {
    	String	arguments=	getParameterArguments(parameter);
		int		res=		0;		
    	
		try {
			// The whole stored string is parsed, so a parameter given two values such as "3 4"
			// fails here.
			res=Integer.parseInt(arguments);
		} catch (Exception e) {
			throw new Exception("Error: Argument '"+arguments+"' of parameter '"+parameter+"' cannot be cast to Integer!");
		}
		
    	return res;
    }
    
    public double getDoubleForParameter(String parameter) throws Exception {
    	String	arguments=	getParameterArguments(parameter);
		double	res=		0;		
    	
		try {
			res=Double.parseDouble(arguments);
		} catch (Exception e) {
			// The parse exception is printed before it is replaced by the more general message.
			System.out.println(e.toString());
			throw new Exception("Error: Argument '"+arguments+"' of parameter '"+parameter+"' cannot be cast to Double!");
		}
		
    	return res;
    }
    
    public double[] getDoubleArrayForParameter(String parameter) throws Exception {
    	String 	arguments=		getParameterArguments(parameter);
    	String[]parameters=		arguments.split(" ");
    	int		N=				parameters.length,i;
    	double[]res=			new double[N];
    	
    	for (i=0;i<N;i++) {
    		try {
    			res[i]=Double.parseDouble(parameters[i]);
    		} catch (Exception e) {
    			// The message names the single token that failed, not the whole argument string.
    			throw new Exception("Error: Argument '"+parameters[i]+"' of parameter '"+parameter+"' cannot be cast to Double!");
    		}
    	}
    	
    	return res;
    }
    
    public double[] getDoubleArrayForParameter(String parameter, int numberOfArguments) throws Exception {
    	double res[]=getDoubleArrayForParameter(parameter);
    	
    	int N=res.length;
    	// The count is checked only after every token has parsed, so a bad token reports the cast
    	// error first.
    	if (N!=numberOfArguments) {
    		throw new Exception("Error: Parameter '"+parameter+"' expects "+numberOfArguments+" arguments!");
    	}
    	
    	return res;
    }
    
    public int[] getIntArrayForParameter(String parameter) throws Exception {
    	String 	arguments=		getParameterArguments(parameter);
    	String[]numbers=		arguments.split(" ");
    	int		N=				numbers.length,i;
    	int[]	res=			new int[N];
    	
    	for (i=0;i<N;i++) {
    		try {
    			res[i]=Integer.parseInt(numbers[i]);
    		} catch (Exception e) {
    			throw new Exception("Error: Argument '"+numbers[i]+"' of parameter '"+parameter+"' cannot be cast to Integer!");
    		}
    	}
    	
    	return res;
    }
    
    /**
     * Always at least 1, because an empty argument string already throws in getParameterArguments.
     */
    public int getNumberOfArguments(String parameter) throws Exception {
    	String arguments=getParameterArguments(parameter);
    	
    	return arguments.split(" ").length;
    }
    
    /**
     * Unlike the getters, an unknown name returns false instead of throwing. A flag given without
     * values still counts as present.
     */
    public boolean containsParameter(String parameter) throws Exception {
    	for (int i=0;i<numberOfParameters;i++) {
    		if (parameter.equals(this.parameter[i])) {
    			return parameterFound[i];
    		}
    	}
    	return false;
    }
    
    /**
     * True once any flag occurrence was matched during construction.
     */
    public boolean parametersGiven() {
    	if (numberOfLoadedParameters>0) return true;
    	return false;
    }


}
