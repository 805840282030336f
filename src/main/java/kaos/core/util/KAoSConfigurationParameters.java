/*
 * Holds the string keys under which KAoS reads its configuration settings, plus the two accepted
 * values for the logger type. Logger.getLoggerFactory looks up LOGGER_TYPE as a system property
 * and compares it with LOGGER_TYPE_LOG4J and LOGGER_TYPE_JAVA.
 */
package kaos.core.util;

/**
 * This file contains string configuration parameter values that are used in
 * any part of the KAoS policy system
 */
public class KAoSConfigurationParameters
{
	public final static String DIRECTORY_TRANSPORT = "directory.transport";
	public final static String DOMAIN_NAMES        = "kaos.core.domainNames";
	public final static String GLOBAL_SPATIAL_REASONER = "global.spatial.reasoner";
    
    public final static String GUARD_NAME = "guard.name"; //name of the guard.
    public final static String SERVICE_BOOT = "kaos.core.service.boot";
    public final static String POLICY_SERVICE_BOOTER = "kaos.core.policy.service.boot";
    public final static String AGENT_CONFIG_BOOT = "kaos.core.service.boot.agentConfig";
	// Pick one of these logger types
	public final static String LOGGER_TYPE = "kaos.logger.type";
	public final static String METRICS_CONFIG_FILE = "kaos.metrics.config";
	/**
	 * Matched case-sensitively with equals, so a value such as "javalogger" is ignored and the
	 * Log4j default stays.
	 */
	public final static String LOGGER_TYPE_JAVA = "JavaLogger";
    public final static String LOGGER_TYPE_LOG4J = "Log4j"; 
    
	// For the domainManagers               
    public final static String DOMAIN_MANAGER_NAME    = "kaos.core.domainManagerName"; // domain manager's name
	public final static String DIRECTORY_SNAPSHOT     = "directory.snapshot"; // initial directory snapshot
	
	//For the guards                                        
	public final static String GUARD_LOG_FILE        = "guard.log";  // guard log file name.
    public final static String KPAT_CONFIG_FILE      = "kpat.config";   // name of configuration file used by KPAT
    public final static String GUARD_STATE           = "kaos.guard.state";
    public final static String GUARD_CONNNECT_DS	 = "kaos.guard.connectDS";
    public final static String KAOS_TRANSPORT = "kaos.transport";
    
    public final static String MAX_REASONING_DEPTH = "kaos.ontology.repository.maxReasoningDepth";
    public final static String USED_ONTOLOGY_LANGUAGE = "kaos.ontology.util.OntologyLanguageTagSelector.currentOntologyLanguage";
	
	public final static String PREFERRED_NETWORK_INTERFACE = "preferred-network-interface";
	
	// proxy settings
	public final static String PROXY_HOST = "proxyHost";
	public final static String PROXY_PORT = "proxyPort";
    
    /**
     * These two match the JDK's standard HTTP proxy system property names, unlike the shorter
     * PROXY_HOST and PROXY_PORT keys above.
     */
    public final static String PROXY_HOST_LONG = "http.proxyHost";
    public final static String PROXY_PORT_LONG = "http.proxyPort";

	public final static String LEGACY_SYSTEM_ID = "use.old.legacy.system";
	
	public final static String AGENT_MSGTRANSPORT = "agent.msgtransport";
	
	/**
	 * The XML_ keys share the xml. prefix and differ only in their last part, so each must stay
	 * unique for lookups to tell them apart.
	 */
	public final static String XML_COMMAND = "xml.command";
	public final static String XML_REGISTER = "xml.register";
	public final static String XML_GET_POSE = "xml.get.pose";
	public final static String XML_AUTHORIZE = "xml.authorize";
	public final static String XML_GET_OBLIGATIONS = "xml.get.obligations";
	public final static String XML_TRANSMIT_FILE_NAME = "xml.transmit.file.name";

	public final static String PCERT_USE = "use.pcert";
	
	public static final String PCERT_HOME = "pcert.home";
	/**
	 * JAVA_HOME, USER_HOME, USER_DIR and OS_NAME are names of standard Java system properties, so
	 * System.getProperty with them returns values the JVM always sets.
	 */
	public static final String JAVA_HOME = "java.home";
	
	public static final String USER_HOME = "user.home";
	public static final String USER_DIR = "user.dir";
	
	public static final String OS_NAME = "os.name";
}
