/*
 * Holds identifiers for the task action concepts and properties. Each identifier is computed once,
 * at class load, by appending a local name to the namespace and passing the result through
 * selectLanguageForTag. The result is stored in a public constant, and its accessor returns it
 * unchanged. A new concept needs both a constant and an accessor written in the same pattern.
 */
package kaos.ontology.vocabulary.task;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class TaskActionConcepts {
	
	/**
	 * Every constant below is built on this namespace, so changing it changes every identifier in
	 * the class.
	 */
	private static final String TaskActionOwlURL = "http://ontology.ihmc.us/Task/TaskAction.owl#";

		/**
		 * Computes the tagged namespace afresh on each call, whereas the concept accessors return
		 * values fixed when the class was initialized.
		 */
		public static String TaskActionOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL);
	}

	/**
	 * The namespace field is a compile-time constant string, so it is already available when these
	 * static initializers run in declaration order.
	 */
	public static final String TaskAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "TaskAction");
	public static String TaskAction() {
		return TaskAction;
	}

	public static final String TaskFailure = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "TaskFailure");
	public static String TaskFailure() {
		return TaskFailure;
	}

	public static final String TaskStatusNotificationAction = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "TaskStatusNotificationAction");
	public static String TaskStatusNotificationAction() {
		return TaskStatusNotificationAction;
	}

	public static final String TaskCompleted = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "TaskCompleted");
	public static String TaskCompleted() {
		return TaskCompleted;
	}

	public static final String TaskDelegation = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "TaskDelegation");
	public static String TaskDelegation() {
		return TaskDelegation;
	}

	public static final String TaskIntended = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "TaskIntended");
	public static String TaskIntended() {
		return TaskIntended;
	}

	public static final String NotificationMode = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "NotificationMode");
	public static String NotificationMode() {
		return NotificationMode;
	}

	public static final String TaskStarted = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "TaskStarted");
	public static String TaskStarted() {
		return TaskStarted;
	}

	/**
	 * Lower-case property names follow the same pattern: the constant name always equals the
	 * appended local name, so hasTask yields the namespace plus "hasTask".
	 */
	public static final String hasRequestInfo = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "hasRequestInfo");
	public static String hasRequestInfo() {
		return hasRequestInfo;
	}

	public static final String hasNotificationMode = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "hasNotificationMode");
	public static String hasNotificationMode() {
		return hasNotificationMode;
	}

	public static final String hasTask = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "hasTask");
	public static String hasTask() {
		return hasTask;
	}

	public static final String hasTaskRequestor = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "hasTaskRequestor");
	public static String hasTaskRequestor() {
		return hasTaskRequestor;
	}

	public static final String hasTaskStatus = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "hasTaskStatus");
	public static String hasTaskStatus() {
		return hasTaskStatus;
	}

	public static final String hasDelegee = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "hasDelegee");
	public static String hasDelegee() {
		return hasDelegee;
	}

	public static final String SpeechMode = 
		OntologyLanguageTagSelector.selectLanguageForTag(TaskActionOwlURL + "SpeechMode");
	public static String SpeechMode() {
		return SpeechMode;
	}

}
