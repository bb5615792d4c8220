package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.tasks.Task;
import de.alvitro.seqsignals.platform.tasks.TaskParameterSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * contains and manages available tasks
 *
 */
public class TaskLibrary {

	private static LinkedList<ClassParameterPair<Task, TaskParameterSet>> taskList = new LinkedList<ClassParameterPair<Task, TaskParameterSet>>();

	/**
	 * initializes library with information from XML file
	 */
	public static void init() {
		// load config file
		File file = new File(System.getProperty("config.file"));
		taskList = new LinkedList<ClassParameterPair<Task, TaskParameterSet>>();
		// read XML
		try {
			BufferedReader read = new BufferedReader(new FileReader(file));
			StringBuffer buf = new StringBuffer();
			String temp = "";
			while ((temp = read.readLine()) != null) {
				buf.append(temp);
			}
			read.close();
			try {
				StringBuffer buf2 = XMLParser.extractForTag(buf, "tasks");
				// loop over subtrees for instances
				StringBuffer buf3 = null;
				while ((buf3 = XMLParser.extractForTag(buf2, "task")) != null) {
					String className = XMLParser.extractStringForTag(buf3, "class-name");
					String parClassName = XMLParser.extractStringForTag(buf3, "parameter-class-name");

					try {
						// load classes
						Class tempC = Class.forName(className);
						Class tempP = Class.forName(parClassName);

						// check assignability and register
						if ((Task.class.isAssignableFrom(tempC)) && (TaskParameterSet.class.isAssignableFrom(tempP))) {
							registerTask((Class<Task>) tempC, (Class<TaskParameterSet>) tempP);
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * includes all available tasks with default parameters in a collection parameter
	 * @param displayName the name to display when collection parameter is shown
	 * @param displayComment the comment to display when collection parameter is shown
	 * @param uid the id of the user the tasks run for
	 * @return the new collection parameter
	 */
	public static CollectionParameter getCollection(String displayName, String displayComment, int uid) {
		// prepare arrays
		String[] names = new String[taskList.size()];
		Object[] vals = new Object[taskList.size()];
		String[] comments = new String[taskList.size()];
		// fill arrays
		for (int i = 0; i < names.length; i++) {
			try {
				ClassParameterPair<Task, TaskParameterSet> pair = taskList.get(i);
				Class<? extends Task> classClass = pair.getInstanceClass();
				Class<? extends TaskParameterSet> parClass = pair.getParametersClass();
				TaskParameterSet pars = (TaskParameterSet) parClass.getConstructor(classClass.getClass(), int.class).newInstance(classClass, uid);

				names[i] = pars.getInstanceName();
				vals[i] = pars;
				comments[i] = pars.getInstanceComment();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		// create parameter
		try {
			return new CollectionParameter(
					CollectionParameter.PARAMETERSET,
					names, vals, comments,
					displayName, displayComment,
					true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * registers a task
	 * @param task the task class
	 * @param parameters the parameter class
	 */
	private static void registerTask(
			Class<? extends Task> task,
			Class<? extends TaskParameterSet> parameters
			) {
		taskList.add(
				new ClassParameterPair<Task, TaskParameterSet>(task, parameters)
				);
	}
}
