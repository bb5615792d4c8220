package EllaLin;

public class ArgumentParser
{
	private String[] parameter;
	private int numberOfParameters;
	private int numberOfLoadedParameters;
	private String[] parameterArguments;
	private boolean[] parameterFound;
	
	// Konstruktor
	public ArgumentParser(String[] parameters, String[] args, boolean output) throws Exception
	{
		int argCount = args.length;
		int paramCount = parameters.length;
		
		this.numberOfParameters = paramCount;
		this.parameter = parameters.clone();
		parameterFound = new boolean[paramCount];
		
		// Liest alle Argumente aus, die ein bestimmtes Keyword hinter sich haben
		parameterArguments = new String[paramCount];
		for (int p=0; p<paramCount; p++)
			parameterArguments[p] = "";
		
		// Alle Argumente durchlaufen
		for (int i=0; i<argCount; i++) 
		{
			for (int p=0; p<paramCount; p++) 
			{
				if (args[i].equals("-"+parameters[p])) 
				{
					parameterFound[p] = true;
					numberOfLoadedParameters++;
					
					// Folgende Argumente bis zum naechsten Parameter gehoeren zu diesem Parameter
					for (int k=i+1; k<argCount; k++) 
					{
						boolean nextArg = true;
						
						for (int q=0; q<paramCount; q++) 
						{
							if (args[k].equals("-"+parameters[q])) 
							{
								nextArg = false;
								break;
							}
						}
						
						// Es handelt sich um eine weitere Variable des Parameters
						if (nextArg) 
						{
							parameterArguments[p] += args[k] + " ";
						}
						else 
						{
							i = k-1;
							k = argCount;
						}
					} // fuer Argument k
				}
			} // fuer Parameter p
		} // fuer Argument i		
		
		// Ueberfluessige Leerstellen entfernen
		for (int i=0; i<paramCount; i++)
		{
			parameterArguments[i] = parameterArguments[i].trim();
		}
		
		// Ausgabe der eingelesenen Daten
		if (output)
		{
			System.out.println("-----------------------");
			System.out.println("--- Argument Parser ---");
			System.out.println("-----------------------");
			
			for (int i=0; i<paramCount; i++) 
			{	
				System.out.println(parameters[i]+": " + parameterArguments[i]);
			} 
		}
	}
	
	// Liest den Argumentstring des Parameters aus
	public String getParameterArguments(String parameter) throws Exception
	{
		for (int i=0; i<numberOfParameters; i++)
		{
			if (parameter.equals(this.parameter[i]))
			{
				if (parameterArguments[i].equals(""))
				{
					throw new Exception("No arguments defined for parameter '"+parameter+"'!");
				}
				else
					return parameterArguments[i];
			}
		}
		
		throw new Exception("Error: No parameter '"+parameter+"' is specified for the program!");
	}
	
	// Liest ein String-Array des Parameters aus
	public String[] getStringArrayForParameter(String parameter) throws Exception
	{
		String arguments = getParameterArguments(parameter);
		String values[] = arguments.split(" ");
		return values;
	}
	
	// Liest einen Bool-Wert fuer den Parameter aus
	public boolean getBooleanForParameter(String parameter) throws Exception
	{
		String arguments = getParameterArguments(parameter);
		Boolean res = false;
		
		try 
		{
			if (!arguments.equalsIgnoreCase("true") && !arguments.equalsIgnoreCase("false"))
				throw new IllegalArgumentException(arguments);
			res = Boolean.parseBoolean(arguments);
		} 
		catch (Exception e) 
		{
			throw new Exception("Error: Argument '"+arguments+"' of parameter '"+parameter+"' cannot be cast to Boolean!");
		}
		
		return res;
	}	
	
	// Liest einen Integer-Wert fuer den Parameter aus
	public int getIntForParameter(String parameter) throws Exception
	{
		String arguments = getParameterArguments(parameter);
		int res = 0;
		
		try 
		{
			res = Integer.parseInt(arguments);
		} 
		catch (Exception e) 
		{	    	
			throw new Exception("Error: Argument '"+arguments+"' of parameter '"+parameter+"' cannot be cast to Integer!");
		}
		
		return res;
	}	
	
	// Liest einen Double-Wert fuer den Parameter aus
	public double getDoubleForParameter(String parameter) throws Exception
	{
		String arguments = getParameterArguments(parameter);
		double res = 0.0;
		
		try 
		{
			res = Double.parseDouble(arguments);
		} 
		catch (Exception e) 
		{	    	
			System.out.println(e.toString());
			throw new Exception("Error: Argument '"+arguments+"' of parameter '"+parameter+"' cannot be cast to Double!");
		}
		
		return res;
	}
	
	// Liest ein Double-Array des Parameters aus
	public double[] getDoubleArrayForParameter(String parameter) throws Exception
	{
		String arguments = getParameterArguments(parameter);
		String values[] = arguments.split(" ");
		int length = values.length;
		double res[] = new double[length];
		
		for (int i=0; i<length; i++) 
		{
			try 
			{
				res[i] = Double.parseDouble(values[i]);
			} 
			catch (Exception e) 
			{
				throw new Exception("Error: Argument '"+values[i]+"' of parameter '"+parameter+"' cannot be cast to Double!");
			}
		}
		
		return res;
	}
	
	// Liest ein Double-Array des Parameters aus mit bestimmter Anzahl von Elementen im Array
	public double[] getDoubleArrayForParameter(String parameter, int numberOfArguments) throws Exception
	{
		double[] res = getDoubleArrayForParameter(parameter);
		int length = res.length;
		
		if (length != numberOfArguments)
		{
			throw new Exception("Error: Parameter '"+parameter+"' expects "+numberOfArguments+" arguments!");
		}
		
		return res;
	}
	
	// Liest Integer-Array des Parameters aus
	public int[] getIntArrayForParameter(String parameter) throws Exception
	{
		String arguments = getParameterArguments(parameter);
		String numbers[] = arguments.split(" ");
		int length = numbers.length;
		int res[] = new int[length];
		
		for (int i=0; i<length; i++) 
		{
			try 
			{
				res[i] = Integer.parseInt(numbers[i]);
			} 
			catch (Exception e) 
			{
				throw new Exception("Error: Argument '"+numbers[i]+"' of parameter '"+parameter+"' cannot be cast to Integer!");
			}
		}	    	
		
		return res;
	}	
	
	// Gibt Anzahl an Argumenten zu einem Parameter zurueck
	public int getNumberOfArguments(String parameter) throws Exception
	{
		String arguments = getParameterArguments(parameter);
		String[] values = arguments.split(" ");
		return values.length;
	}		
	
	// True, wenn Parameter gefunden wurde
	public boolean containsParameter(String parameter) throws Exception
	{
		for (int i=0; i<numberOfParameters; i++)
		{
			if (parameter.equals(this.parameter[i]))
			{
				return parameterFound[i];
			}
		}
		
		return false;
	}
	
	// True, wenn mindestens ein Parameter in der Liste enthalten ist
	public boolean parametersGiven()
	{
		if (numberOfLoadedParameters>0)
		{
			return true;
		}
		else
			return false;
	}
}
