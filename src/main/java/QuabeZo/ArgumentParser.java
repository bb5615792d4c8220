package QuabeZo;

/**
 * Class that parses global arguments of a specific main method
 * permitted:
 * 
 * parameters:           Array of strings, each representing a parameter for the parser
 * arguments:            Array of strings, containing the arguments given to the main method
 * outputArguments:      optional (boolean): If true, the arguments contained in the parser are reported to the console after initialization
 */
public class ArgumentParser 
{
	private String[] parameter;
	private int numberOfParameters;
	private int numberOfLoadedParameters;
	private String[] parameterArguments;
	private boolean[] parameterFound;
	
	//Constructor:
	public ArgumentParser(String[] parameters, String[] args, boolean outputArguments) throws Exception 
	{
		
		//Initialization of internal global variables:
		int argsNum = args.length;
		int parNum = parameters.length;
		this.numberOfParameters = parNum;
		this.parameter = parameters.clone();
		this.parameterFound = new boolean[parNum];
		this.parameterArguments = new String[parNum];
		
		for(int j = 0; j < parNum; j++)
		{
			parameterArguments[j] = "";
		}
		
		//Find arguments if matching a parameter:
		for(int i = 0; i < argsNum; i++)
		{
			for(int j = 0; j < parNum; j++)
			{
				//Check if parameter name (specified in parameters) is found at the current position:
				if(args[i].equals("-"+parameters[j]))
				{
					//Mark parameter j as found:
					this.parameterFound[j] = true;
					
					//Increase the number of loaded parameters:
					this.numberOfLoadedParameters++;
					
					//Check if there are more parameters given:
					int t = i+1;
					while(t < argsNum)
					{
						//Check if t is subordinate of current parameter (not found with -):
						boolean notfound = true;
						for(int d = 0; d < parNum; d++)
						{
							//Stop search if another parameter is found:
							if(args[t].equals("-"+parameters[d]))
							{
								notfound = false;
								break;
							}
						}
						//If no parameter is found, insert the string into the field:
						if(notfound){
							parameterArguments[j] = parameterArguments[j] + args[t] + " ";
							t++;
						}else{
							//Else switch to the next parameter:
							i = t-1;
							t = argsNum;
						}
					}
				}
			}
		}
		
		//Trim parameter values in order to prevent errors when casting them into numbers:
		for(int j = 0; j < parNum; j++)
		{
			//Values of each parameter are trimmed (start and end):
			parameterArguments[j] = parameterArguments[j].trim();
		}
		
		//Optional output of all arguments:
		if(outputArguments)
		{
			System.out.println("-----------------------");
			System.out.println("--- Argument Parser ---");
			System.out.println("-----------------------");
			for(int i = 0; i < parNum; i++)
			{
				System.out.println(parameters[i] + ": " + parameterArguments[i]);
			}
		}
	}
	
	//Method getParameterArguments:
	public String getParameterArguments(String parameter) throws Exception
	{
		
		//Check if the parameter is specified:
		String arguments = "";
		boolean exists = false;
		for(int i = 0; i < this.numberOfParameters; i++)
		{
			if(parameter.equals(this.parameter[i])){
				exists = true;
				if(this.parameterArguments[i].equals("")){
					throw new Exception("No arguments defined for parameter '" + parameter + "'!");
				}else 
				{
					arguments = this.parameterArguments[i];
				}
				break;
			}
		}
		if(!exists){
			throw new Exception("Error: No parameter '" + parameter + "' is specified for the program!");
		}
		
		return arguments;
	}
	
	//Method getStringArrayForParameter:
	public String[] getStringArrayForParameter(String parameter) throws Exception
	{
		
		//Get the arguments of the parameter:
		String arguments = this.getParameterArguments(parameter);
		
		//Split arguments at whitespaces:
		String[] parameters = arguments.split(" ");
		
		return parameters;
	}
	
	//Method getBooleanForParameter:
	public boolean getBooleanForParameter(String parameter) throws Exception
	{
		
		//Get the arguments of the parameter:
		String arguments = this.getParameterArguments(parameter);
		
		//Try to cast parameter into boolean:
		Boolean res = false;
		try
		{
			if(!arguments.equalsIgnoreCase("true") && !arguments.equalsIgnoreCase("false"))
			{
				throw new IllegalArgumentException(arguments);
			}
			res = Boolean.parseBoolean(arguments);
		}catch(Exception e)
		{
			throw new Exception("Error: Argument '" + arguments + "' of parameter '" + parameter + "' cannot be cast to Boolean!");
		}
		
		return res;
	}
	
	//Method getIntForParameter:
	public int getIntForParameter(String parameter) throws Exception
	{
		
		//Get the arguments of the parameter:
		String arguments = this.getParameterArguments(parameter);
		
		//Try to cast parameter into integer:
		int res = 0;
		try
		{
			res = Integer.parseInt(arguments);
		}catch(Exception e)
		{
			throw new Exception("Error: Argument '" + arguments + "' of parameter '" + parameter + "' cannot be cast to Integer!");
		}
		
		return res;
	}
	
	//Method getDoubleForParameter:
	public double getDoubleForParameter(String parameter) throws Exception
	{
		
		//Get the arguments of the parameter:
		String arguments = this.getParameterArguments(parameter);
		
		//Try to cast parameter into double:
		double res = 0;
		try
		{
			res = Double.parseDouble(arguments);
		}catch(Exception e)
		{
			System.out.println(e.toString());
			throw new Exception("Error: Argument '" + arguments + "' of parameter '" + parameter + "' cannot be cast to Double!");
		}
		
		return res;
	}
	
	//Method getDoubleArrayForParameter:
	public double[] getDoubleArrayForParameter(String parameter) throws Exception
	{
		
		//Get the arguments of the parameter:
		String arguments = this.getParameterArguments(parameter);
		
		//Split string at spaces:
		String[] parameters = arguments.split(" ");
		
		//Try to cast parameters into doubles:
		int argNum = parameters.length;
		double[] res = new double[argNum];
		for(int i = 0; i < argNum; i++)
		{
			try
			{
				res[i] = Double.parseDouble(parameters[i]);
			}catch(Exception e)
			{
				throw new Exception("Error: Argument '" + parameters[i] + "' of parameter '" + parameter + "' cannot be cast to Double!");
			}
		}
		
		return res;
	}
	
	//Method getDoubleArrayForParameter with specified number of arguments:
	public double[] getDoubleArrayForParameter(String parameter, int numberOfArguments) throws Exception
	{
		
		//Get double array:
		double[] res = this.getDoubleArrayForParameter(parameter);
		int argNum = res.length;
		
		//Check if the number of arguments is correct:
		if(argNum!=numberOfArguments)
		{
			throw new Exception("Error: Parameter '" + parameter + "' expects " + numberOfArguments + " arguments!");
		}
		
		return res;
	}
	
	//Method getIntArrayForParameter:
	public int[] getIntArrayForParameter(String parameter) throws Exception
	{
		
		//Get the arguments of the parameter:
		String arguments = this.getParameterArguments(parameter);
		
		//Split string at spaces:
		String[] parameters = arguments.split(" ");
		
		//Try to cast parameters into integers:
		int argNum = parameters.length;
		int[] res = new int[argNum];
		for(int i = 0; i < argNum; i++)
		{
			try
			{
				res[i] = Integer.parseInt(parameters[i]);
			}catch(Exception e)
			{
				throw new Exception("Error: Argument '" + parameters[i] + "' of parameter '" + parameter + "' cannot be cast to Integer!");
			}
		}
		
		return res;
	}
	
	//Method getNumberOfArguments:
	public int getNumberOfArguments(String parameter) throws Exception
	{
		
		//Get the arguments of the parameter:
		String arguments = this.getParameterArguments(parameter);
		
		//Split the arguments at white spaces:
		return arguments.split(" ").length;
	}
	
	//Method to check if a given parameter is specified in parameter (mind the case):
	public boolean containsParameter(String parameter) throws Exception
	{
		for (int i=0; i<this.numberOfParameters; i++)
		{
			if (parameter.equals(this.parameter[i]))
			{
				return this.parameterFound[i];
			}
		}
		return false;
	}	
	
	//Method parametersGiven:
	public boolean parametersGiven()
	{
		
		//If at least one parameter was given:
		if(this.numberOfLoadedParameters>0)
		{
			return true;
		}
		
		return false;
	}
	
}
