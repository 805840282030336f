/*
 * Publishes the IRIs of the ComputingAction ontology's action classes and properties as string
 * constants. Each constant is computed once, while the class initializes, by passing a full IRI
 * literal to OntologyLanguageTagSelector.selectLanguageForTag. Each static method of the same name
 * returns that stored value without running the selector again. The base URL is the one exception:
 * its accessor runs the selector on every call. No other state is shared, and no call order is
 * required.
 */
package kaos.ontology.vocabulary.computing;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
Ontology Concepts (constants) from the ontology: Computing

*/

public final class ComputingActionConcepts
{
	/**
	 * Raw base IRI, ending in '#'. None of the constants below is built from it; each literal
	 * repeats this prefix in full, so changing the base also means editing every literal.
	 */
	private static final String ComputingActionOwlURL = "http://ontology.ihmc.us/Computing/ComputingAction.owl#";
	
	/*  Classes  */	 
	public static final String SendDataUnreliablyAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataUnreliablyAction");
	/**
	 * Like every constant here, this value comes from a method call, so it is not a compile-time
	 * constant. Callers read it at run time rather than having it inlined, and it stays fixed once
	 * the class has initialized. Its fragment spells Unsequanced, which differs from
	 * SendDataUnsequencedAction further down, so the two fields hold different IRIs.
	 */
	public static final String SendDataUnsequancedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataUnsequancedAction");
	public static final String LoginAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#LoginAction");
	public static final String SendDataReliablyUnsequencedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataReliablyUnsequencedAction");
	public static final String SendDataUnreliablySequencedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataUnreliablySequencedAction");
	public static final String SendDataReliablySequencedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataReliablySequencedAction");
	public static final String SendDataReliablyAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataReliablyAction");
	public static final String SendDataSequencedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataSequencedAction");
	public static final String ReceiveDataAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#ReceiveDataAction");
	/**
	 * The fragment SendDataReliableAction is a different string from SendDataReliablyAction above,
	 * so code comparing against one will not match the other.
	 */
	public static final String SendDataReliableAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataReliableAction");
	public static final String SendDataUnreliablyUnsequencedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataUnreliablyUnsequencedAction");
	public static final String CloseSocketAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#CloseSocketAction");
	public static final String OpenSocketAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#OpenSocketAction");
	public static final String OpenConnectionAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#OpenConnectionAction");
	public static final String SendDataAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataAction");
	public static final String SendDataUnsequencedAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SendDataUnsequencedAction");
	public static final String CloseConnectionAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#CloseConnectionAction");
	public static final String SocketAction = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#SocketAction");
	/*  Properties  */	 
	public static final String hasRemotePort = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#hasRemotePort");
	/**
	 * Property IRIs go through the same selector as the class IRIs, so both kinds share whatever
	 * form the selector produces.
	 */
	public static final String hasLocalPort = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#hasLocalPort");
	public static final String hasUsername = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#hasUsername");
	public static final String hasPassword = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#hasPassword");
	public static final String hasBandwithRequirement = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#hasBandwithRequirement");
	public static final String hasLocalHost = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#hasLocalHost");
	public static final String hasRemoteHost = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingAction.owl#hasRemoteHost");
	
	/**
	 * Unlike the fields, this runs the selector each time it is called instead of returning a
	 * stored result. If the selector's output can change after class initialization, this method
	 * may therefore disagree with the constants fixed at startup.
	 */
	public static String ComputingActionOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL);
	}
	/**
	 * Each accessor from here on returns its field unchanged, giving callers a method form of the
	 * same value with no further selector call.
	 */
	public static String SendDataUnreliablyAction()
	{
		return SendDataUnreliablyAction;
	}
	public static String SendDataUnsequancedAction()
	{
		return SendDataUnsequancedAction;
	}
	public static String LoginAction()
	{
		return LoginAction;
	}
	public static String SendDataReliablyUnsequencedAction()
	{
		return SendDataReliablyUnsequencedAction;
	}
	public static String SendDataUnreliablySequencedAction()
	{
		return SendDataUnreliablySequencedAction;
	}
	public static String SendDataReliablySequencedAction()
	{
		return SendDataReliablySequencedAction;
	}
	public static String SendDataReliablyAction()
	{
		return SendDataReliablyAction;
	}
	public static String SendDataSequencedAction()
	{
		return SendDataSequencedAction;
	}
	public static String ReceiveDataAction()
	{
		return ReceiveDataAction;
	}
	public static String SendDataReliableAction()
	{
		return SendDataReliableAction;
	}
	public static String SendDataUnreliablyUnsequencedAction()
	{
		return SendDataUnreliablyUnsequencedAction;
	}
	public static String CloseSocketAction()
	{
		return CloseSocketAction;
	}
	public static String OpenSocketAction()
	{
		return OpenSocketAction;
	}
	public static String OpenConnectionAction()
	{
		return OpenConnectionAction;
	}
	public static String SendDataAction()
	{
		return SendDataAction;
	}
	public static String SendDataUnsequencedAction()
	{
		return SendDataUnsequencedAction;
	}
	public static String CloseConnectionAction()
	{
		return CloseConnectionAction;
	}
	public static String SocketAction()
	{
		return SocketAction;
	}
	/**
	 * Property accessors follow the same pattern as the class accessors: there is no lookup, only
	 * the value stored at class initialization.
	 */
	public static String hasRemotePort()
	{
		return hasRemotePort;
	}
	public static String hasLocalPort()
	{
		return hasLocalPort;
	}
	public static String hasUsername()
	{
		return hasUsername;
	}
	public static String hasPassword()
	{
		return hasPassword;
	}
	public static String hasBandwithRequirement()
	{
		return hasBandwithRequirement;
	}
	public static String hasLocalHost()
	{
		return hasLocalHost;
	}
	/**
	 * Adding a concept means adding both a field with its full IRI literal and a matching
	 * accessor, because nothing derives one from the other.
	 */
	public static String hasRemoteHost()
	{
		return hasRemoteHost;
	}
};
