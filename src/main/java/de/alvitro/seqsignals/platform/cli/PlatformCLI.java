/*
 * Entry point. args[0] names the config file, which is published as the system property
 * "config.file" before the six selection libraries are initialized. args[1] chooses the mode: -gc
 * or -gn builds a command line interactively, with or without value checks; -e runs the line given
 * in args[2]; -d starts the local daemon. Missing arguments or an unknown mode end up in the
 * catch, which prints the trace and the usage text.
 */
package de.alvitro.seqsignals.platform.cli;

import de.alvitro.seqsignals.platform.daemon.LocalDaemon;
import de.alvitro.seqsignals.platform.selection.ClassifierLibrary;
import de.alvitro.seqsignals.platform.selection.ClassifierSourceLibrary;
import de.alvitro.seqsignals.platform.selection.InputDataSourceLibrary;
import de.alvitro.seqsignals.platform.selection.ModelLibrary;
import de.alvitro.seqsignals.platform.selection.ModelSourceLibrary;
import de.alvitro.seqsignals.platform.selection.TaskLibrary;

/**
 * class for testing the library via a command line
 *
 */
public class PlatformCLI {

	public static void main(String[] args) {
		try {
			// Set before any library init call, so the property is already in place while they
			// run.
			System.setProperty("config.file", args[0]);
			// init libraries
			InputDataSourceLibrary.init();
			ModelLibrary.init();
			ClassifierLibrary.init();
			TaskLibrary.init();
			ClassifierSourceLibrary.init();
			ModelSourceLibrary.init();
			
			// depending on the command, generate commandline or execute
			if(args[1].equals("-gc")){
				CommandLineGenerator.generate(true);
			}else if(args[1].equals("-gn")){ // no check on primitive type parse
				CommandLineGenerator.generate(false);
			}else if(args[1].equals("-e")){
				CommandLineExecutor.execute(args[2]);
			}else if(args[1].equals("-d")){ // run the jobs stored in the database
				new LocalDaemon().start();
			}else{
				// An unrecognised mode reuses the catch below to print the usage text.
				throw new Exception();
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("usage:\nto generate a command line:");
			System.out.println("\tcheck primitive types:\n\t\tjava PlatformCLI <config-file> -gc");
			System.out.println("\tdo not check primitive types:\n\t\tjava PlatformCLI <config-file> -gn");
			System.out.println("to execute a command line:\n\t\tjava PlatformCLI <config-file> -e <arguments>");
			System.out.println("to run the jobs stored in the database:\n\t\tjava PlatformCLI <config-file> -d");
		}
	}
	
}
