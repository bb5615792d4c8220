/*
 * Parses command-line tokens into named parameters. A token equal to "-" followed by a known
 * identifier opens a parameter, and every following token up to the next known flag is stored,
 * space-joined, as that parameter's argument string. The constructor does all the parsing once.
 * Every getter then finds the key among the stored identifiers, fetches the trimmed string through
 * getParameterArguments, and splits or converts it. The object is not changed after construction.
 */
package LannoVo;

public class ArgumentParser
{
    /**
     * Identifiers used by the lookup methods; index j here matches index j in parameterArguments
     * and parameterFound.
     */
    private String[] parameter;
    private int numberOfParameters;
    /**
     * Counts every matched flag token, so a flag given twice counts twice.
     */
    private int numberOfLoadedParameters;

    /**
     * One space-joined, trimmed argument string per identifier; it stays empty when the flag is
     * absent or has no values.
     */
    private String[] parameterArguments;
    private boolean[] parameterFound;

    /**
     * Constructs the ArgumentParser object.
     * Parameters are loaded from the given command line arguments.
     *
     * @param parameters An array containing the parameter identifiers,
     *  	  having the format: String identifier.
     * 		  The order of parameters is irrelevant.
     * @param args 	  An array containing the command line
     * 		  arguments directly obtained from the main method.
     *
     * @param output  A flag, indicating whether all parameter arguments
     * 		  should be written to System.out.
     *
     * Important Notice: The implementation of ArgumentParser is based on
     * a separation of distinct Parameters within the command line call by the
     * prefix '-'. Each argument equal to '-' followed by one of the given
     * parameter identifiers will be interpreted as the next identifier.
     */
    public ArgumentParser(String[] parameters, String[] args, boolean output) throws Exception
    {
        // Initialise variables
        int N = args.length;
        int M = parameters.length;
        numberOfParameters = M;
        // Cloning gives this object its own array, so later changes to the caller's array do not
        // alter lookups.
        parameter = parameters.clone();

        // Initialise objects
        parameterFound = new boolean[M];
        // Starting each entry as "" lets the loop below append with += and lets
        // getParameterArguments treat "" as having no arguments.
        parameterArguments = new String[M];
        for(int j=0; j<M; j++)
            parameterArguments[j] = "";

        // Parse all arguments
        for(int i=0; i<N; i++)
        {
            // Compare the current argument with all valid parameters
            for(int j=0; j<M; j++)
            {
                // Check for new parameter
                if(args[i].equals("-" +parameters[j]))
                {
                    // Tokens before the first recognised flag never match here and are ignored. A
                    // repeated flag appends its new values to the old ones.
                    parameterFound[j] = true;
                    numberOfLoadedParameters ++;

                    // Collect all arguments
                    for(int t=i+1; t<N; t++)
                    {
                        // Check if next parameter is found
                        boolean nextArg = true;
                        // Only known identifiers end a parameter, so unknown flags and negative
                        // numbers such as "-5" are collected as values, unless the text after the
                        // dash is itself an identifier.
                        for(int d=0; d<M; d++)
                            if(args[t].equals("-" +parameters[d]))
                            {
                                nextArg = false;
                                break;
                            }

                        // Add argument
                        if(nextArg)
                            parameterArguments[j] += args[t] +" ";
                        else
                        {
                            // Setting i to t-1 makes the outer loop's i++ land on the next flag,
                            // and t = N ends the collection. For example, with args {"-a", "1",
                            // "2", "-b"} and a matched at 0, the loop stops at t = 3 and sets i =
                            // 2, so the next pass reads "-b".
                            i = t-1;
                            t = N;
                        }
                    }
                }
            }
        }

        // Trim all parameter arguments
        for(int i=0; i<M; i++)
            parameterArguments[i] = parameterArguments[i].trim();

        // Print all loaded parameters
        if(output)
        {
            // The output is printed after trimming, so each line shows the final argument string,
            // which is empty for absent flags.
            System.out.println("-----------------------");
            System.out.println("--- Argument Parser ---");
            System.out.println("-----------------------");
            for(int i=0; i<M; i++)
                System.out.println(parameters[i] +": " +parameterArguments[i]);
        }
    }

    /**
     * Returns the argument String for the given parameter key.
     *
     * @param parameter The parameter key for which the argument is requested.
     *
     * @return The argument of the given parameter in String format.
     *
     * @throws Exception in case the parameter key cannot be found or no
     * arguments are specified for this parameter.
     */
    public String getParameterArguments(String parameter) throws Exception
    {
        for(int i=0; i<numberOfParameters; i++)
            if(parameter.equals(this.parameter[i]))
            {
                // An empty string covers both a flag that was never given and a flag given without
                // values, so both throw; containsParameter tells the two apart.
                if(parameterArguments[i].equals(""))
                    throw new Exception("No arguments defined for parameter '" +parameter +"'!");
                else
                    return parameterArguments[i];
            }

        // Reached only when the key is not one of the identifiers passed to the constructor.
        throw new Exception("Error: No parameter '" +parameter +"' is specified for the program!");
    }

    /**
     * Returns the argument array of Strings for the given parameter key.
     *
     * @param parameter The parameter key for which the argument is requested.
     *
     * @return An array of Strings of the given parameter.
     *
     * @throws Exception in case the parameter key cannot be found or no
     * arguments are specified for this parameter.
     */
    public String[] getStringArrayForParameter(String parameter) throws Exception
    {
        String arguments = getParameterArguments(parameter);
        // Values were joined with single spaces, so splitting gives one token per value, except
        // that a value which itself contains a space is split into several tokens.
        String[] parameters = arguments.split(" ");

        // Return array of Strings
        return parameters;
    }

    /**
     * Returns the Boolean argument the given parameter key.
     *
     * @param parameter The parameter key for which the argument is requested.
     *
     * @return The argument of the given parameter as a Boolean value.
     *
     * @throws Exception in case the parameter key cannot be found or no
     * arguments are specified for this parameter.
     */
    public boolean getBooleanForParameter(String parameter) throws Exception
    {
        String arguments = getParameterArguments(parameter);
        Boolean res = false;

        try
        {
            // Boolean.parseBoolean returns true only for "true" in any letter case, and false for
            // any other text, including several values such as "true false".
            res = Boolean.parseBoolean(arguments);
        }
        catch(Exception e)
        {
            throw new Exception("Error: Argument '"+arguments +"' of parameter '" +parameter +"' cannot be cast to Boolean!");
        }
        return res;
    }

    /**
     * Returns the integer argument for the given parameter key.
     *
     * @param parameter The parameter key for which the argument is requested.
     *
     * @return The argument of the given parameter as an integer value.
     *
     * @throws Exception in case the parameter key cannot be found or no
     * arguments are specified for this parameter.
     */
    public int getIntForParameter(String parameter) throws Exception
    {
        String arguments = getParameterArguments(parameter);
        int res = 0;
        try
        {
            // The whole string is parsed, so a parameter given two values, such as "1 2", fails
            // here and raises the cast error.
            res = Integer.parseInt(arguments);
        }
        catch(Exception e)
        {
            throw new Exception("Error: Argument '"+arguments +"' of parameter '" +parameter +"' cannot be cast to Integer!");
        }
        return res;
    }

   /**
    * Returns the double argument for the given single
    * argument parameter key.
    *
    * @param parameter The parameter key for which the argument is requested.
    *
    * @return The argument of the given parameter as a double value.
    *
    * @throws Exception in case the parameter key cannot be found or no
    * arguments are specified for this parameter.
    */
   public double getDoubleForParameter(String parameter) throws Exception
   {
       String arguments = getParameterArguments(parameter);
       double res = 0;
       try
       {
           res = Double.parseDouble(arguments);
       }
       catch(Exception e)
       {
           // The original parse error is printed to System.out before the more general exception
           // below replaces it.
           System.out.println(e.toString());
           throw new Exception("Error: Argument '" +arguments +"' of parameter '" +parameter +"' cannot be cast to Double!");
       }
    return res;
   }

   /**
    * Returns the double array of arguments for the given parameter key.
    *
    * @param parameter The parameter key for which the argument is requested.
    *
    * @return An array of double argument values of the given parameter.
    *
    * @throws Exception in case the parameter key cannot be found or no
    * arguments are specified for this parameter.
    */
   public double[] getDoubleArrayForParameter(String parameter) throws Exception
   {
       // Parse all arguments specified for the parameter identifier
       String arguments = getParameterArguments(parameter);
       String[] parameters = arguments.split(" ");

       // Parse the double values of all arguments
       int N = parameters.length;
       double[] res = new double[N];
       for(int i=0; i<N; i++)
       {
           try
           {
               // Each token is parsed separately, and the first one that fails stops the method
               // with an error naming that token.
               res[i] = Double.parseDouble(parameters[i]);
           }
           catch(Exception e)
           {
               throw new Exception("Error: Argument '" +parameters[i] +"' of parameter '" +parameter +"' cannot be cast to Double!");
           }
       }
    return res;
   }

   /**
    * Returns the double array of arguments for the given parameter key.
    * The number of required arguments can be declared and checked explicitly.
    * An exception is thrown in case of a different argument number.
    *
    * @param parameter The parameter key for which the argument is requested.
    *
    * @param numberOfArguments The number of arguments which have to be passed
    * for the parameter.
    *
    * @return An array of double argument values of the given parameter.
    *
    * @throws Exception in case the parameter key cannot be found or no
    * arguments are specified for this parameter or in case of a different
    * number of arguments than numberOfArguments.
    */
   public double[] getDoubleArrayForParameter(String parameter, int numberOfArguments) throws Exception
   {
       // Parsing runs first, so an unparsable value is reported before a wrong count.
       double[] res = getDoubleArrayForParameter(parameter);

       int N = res.length;
       if(N != numberOfArguments)
           throw new Exception("Error: Parameter '" +parameter +"' expects " +numberOfArguments +" arguments!");

       return res;
   }

    /**
     * Returns the integer number(s) for the given parameter key.
     *
     * @param parameter The parameter key for which the argument is requested.
     *
     * @return An array of integer argument(s) of the given parameter.
     *
     * @throws Exception in case the parameter key cannot be found or no
     * arguments are specified for this parameter.
     */
    public int[] getIntArrayForParameter(String parameter) throws Exception
    {
        String arguments = getParameterArguments(parameter);
        String[] numbers = arguments.split(" ");

        int N = numbers.length;
        int[] res = new int[N];
        for(int i=0; i<N; i++)
        {
            try
            {
                res[i] = Integer.parseInt(numbers[i]);
            }
            catch(Exception e)
            {
                throw new Exception("Error: Argument '" +numbers[i] +"' of parameter '" +parameter +"' cannot be cast to Integer!");
            }
        }
        return res;
    }

    /**
     * @param parameter The parameter key for which the argument is requested.
     *
     * @return The number of arguments for the given parameter.
     */
    public int getNumberOfArguments(String parameter) throws Exception
    {
        String arguments = getParameterArguments(parameter);
        String[] numbers = arguments.split(" ");
        // Counts tokens without parsing them, and throws instead of returning 0 when the parameter
        // has no values.
        return numbers.length;
    }

    /**
     * @param parameter The parameter key which is checked.
     *
     * @return True, if the argument contains the parameter key.
     * False otherwise.
     */
    public boolean containsParameter(String parameter) throws Exception
    {
        for(int i=0; i<this.numberOfParameters; i++)
            if(parameter.equals(this.parameter[i]))
                return this.parameterFound[i];
        return false;
    }

    /**
     * @return True, if the argument loaded at least one parameter.
     * False otherwise.
     */
    public boolean parametersGiven() {
        // True once any known flag appeared, including a flag given with no values.
        if (numberOfLoadedParameters > 0)
            return true;
        else
            return false;
    }
}
