/*
 * Splits a command-line argument array into the tokens that follow each declared flag, where a
 * flag is a declared name with a leading "-". The constructor does all the parsing once and
 * stores, for each declared name, whether its flag occurred and the tokens after it joined by
 * spaces. Every getter reads that stored string by name through getParameterArguments and converts
 * it to a string, boolean, int, double or array, with exact, case-sensitive name matching.
 */
package RENTARA;

/**
 * <p>Title: ArgumentParser</p>
 * <p>Description: This class parses user defined parameters and their arguments.</p>
 * <p>For further information check getParameterArguments(String) and getNumberOfArguments(String).</p>
 */
public class ArgumentParser
{
	/**
	 * Declared names without the dash; a name's index here is also its index in parameterArguments
	 * and parameterFound.
	 */
	private String[] parameter;
	private int numberOfParameters;
	/**
	 * Counts every flag occurrence in args, so a flag given twice counts twice; parametersGiven
	 * only tests whether it is above zero.
	 */
	private int numberOfLoadedParameters;
	/**
	 * An entry stays empty when its flag was absent or had nothing after it.
	 */
	private String[] parameterArguments;
	private boolean[] parameterFound;

	public ArgumentParser(String[] parameters, String[] args, boolean output) throws Exception
	{
		int N = args.length;
		int M = parameters.length;

		this.numberOfParameters = M;
		this.parameter = parameters.clone();
		this.parameterFound = new boolean[M];
		this.parameterArguments = new String[M];

		for(int j=0;j<M;j++)
		{
			this.parameterArguments[j] = "";
		}

		for(int i=0;i<N;i++)
		{
			for(int j=0;j<M;j++)
			{
				if(args[i].equals("-"+parameters[j]))
				{
					this.parameterFound[j] = true;

					this.numberOfLoadedParameters+=1;

					int t=i+1;
					
					// Collects tokens after the flag until the next declared flag or the end of
					// args; an undeclared "-x" is kept as an argument. With names n and m, args
					// {"-n","1","2","-m","3"} give n "1 2" and m "3".
					while(t<N)
					{
						boolean nextArg = true;

						for(int d=0;d<M;d++)
						{
							if(args[t].equals("-"+parameters[d]))
							{
								nextArg = false;
								break;
							}
						}
						if(nextArg)
						{
							// A repeated flag appends to the same entry, so "-n 1 -n 2" yields "1
							// 2".
							this.parameterArguments[j]+=args[t]+" ";
							t++;
						}
						else
						{
							// Moves i to just before the next flag so that the outer loop's
							// increment lands on it; t=N ends the collection.
							i=t-1;
							t=N;
						}
					}
				}
			}
		}
		for(int i=0;i<M;i++)
		{
			this.parameterArguments[i] = this.parameterArguments[i].trim();
		}

		if(output)
		{
			System.out.println("-----------------------");
			System.out.println("--- Argument Parser ---");
			System.out.println("-----------------------");

			for(int i=0;i<M;i++)
			{
				System.out.println(parameters[i]+": "+this.parameterArguments[i]);
			}
		}
	}
	/**
	 * Throws both for an undeclared name and for a declared name with no tokens, including a flag
	 * given with nothing after it.
	 */
	public String getParameterArguments(String parameter) throws Exception
	{
		for(int i=0;i<this.numberOfParameters;i++)
		{
			if(parameter.equals(this.parameter[i]))
			{
				if(this.parameterArguments[i].equals(""))
				{
					throw new Exception("No arguments defined for parameter '"+parameter+"'!");
				}
				else
				{
					return this.parameterArguments[i];
				}
			}
		}
		throw new Exception("Error: No parameter '" + parameter + "' is specified for the program!");
	}
	public String[] getStringArrayForParameter(String parameter) throws Exception
	{
		String arguments = this.getParameterArguments(parameter);
		// Tokens were joined by single spaces, so splitting on one space recovers them: "a b"
		// gives {"a","b"}.
		String[] parameters = arguments.split(" ");
		return parameters;
	}
	
	public boolean getBooleanForParameter(String parameter) throws Exception
	{
		String arguments = this.getParameterArguments(parameter);
		Boolean res = false;
		
		try
        {
			res = Boolean.parseBoolean(arguments);
			// Boolean.parseBoolean returns false for any text other than "true" ignoring case, so
			// false is accepted only if the text really is "false"; "yes" raises the error below.
			if(!res && !arguments.equalsIgnoreCase("false"))
			{
				throw new Exception();
			}
        }
		catch(Exception e)
		{
			throw new Exception("Error: Argument '"+arguments+"' of parameter '"+parameter+"' cannot be cast to Boolean!");
		}
		
		return res;
	}
	public int getIntForParameter(String parameter) throws Exception
	{
		String arguments = this.getParameterArguments(parameter);
		int res = 0;

		try
        {
			// Multi-token text such as "1 2" contains a space and fails to parse.
			res = Integer.parseInt(arguments);
			return res;
        }
		catch(Exception e)
		{
			throw new Exception("Error: Argument '" + arguments + "' of parameter '"+parameter+"' cannot be cast to Integer!");
		}
	}
	
	public double getDoubleForParameter(String parameter) throws Exception
	{
		String arguments = this.getParameterArguments(parameter);
		double res = 0.0;

		try
        {
			res = Double.parseDouble(arguments);
			return res;
        }
		catch(Exception e)
		{
			System.out.println(e.toString());
			throw new Exception("Error: Argument '" + arguments + "' of parameter '" + parameter + "' cannot be cast to Double!");
		}
	}
	
	public double[] getDoubleArrayForParameter(String parameter) throws Exception
	{
		String arguments = this.getParameterArguments(parameter);
		String[] parameters = arguments.split(" ");
		
		int N = parameters.length;
		double[] res = new double[N];
		
		for(int i=0;i<N;i++)
		{
			try
	        {
				res[i] = Double.parseDouble(parameters[i]);
	        }
			catch(Exception e)
			{
				throw new Exception("Error: Argument '" + parameters[i] + "' of parameter '" + parameter + "' cannot be cast to Double!");
			}
		}
		
		return res;
	}
	
	public double[] getDoubleArrayForParameter(String parameter, int numberOfArguments) throws Exception
	{
		double[] res = this.getDoubleArrayForParameter(parameter);
		
		int N = res.length;
		
		// "1 2" with numberOfArguments 3 throws.
		if(N != numberOfArguments)
		{
			throw new Exception("Error: Parameter '"+parameter+"' expects "+numberOfArguments+" arguments!");
		}
		
		return res;
	}
	
	public int[] getIntArrayForParameter(String parameter) throws Exception
	{
		String arguments = this.getParameterArguments(parameter);
		String[] numbers = arguments.split(" ");
		
		int N = numbers.length;
		int[] res = new int[N];
		
		for(int i=0;i<N;i++)
		{
			try
	        {
				res[i] = Integer.parseInt(numbers[i]);
	        }
			catch(Exception e)
			{
				throw new Exception("Error: Argument '"+numbers[i]+"' of parameter '"+parameter+"' cannot be cast to Integer!");
			}
		}
		
		return res;
	}
	public int getNumberOfArguments(String parameter) throws Exception
	{
		String arguments = this.getParameterArguments(parameter);
		
		// "1 2 3" gives 3; an empty argument list has already thrown, so the result is at least 1.
		return arguments.split(" ").length;
	}
	public boolean containsParameter(String parameter) throws Exception
	{
		for(int i=0;i<this.numberOfParameters;i++)
		{
			if(parameter.equals(this.parameter[i]))
			{
				// True if the flag appeared, even with nothing after it; undeclared names give
				// false.
				return this.parameterFound[i];
			}
		}
		return false;
	}
	public boolean parametersGiven()
	{
		if(this.numberOfLoadedParameters>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
