/*
 * Publishes the IRIs of the ComputingPlaces ontology's classes as string constants. Each is
 * computed once at class initialization through OntologyLanguageTagSelector.selectLanguageForTag,
 * and a same-named static method returns it. The base-URL accessor runs the selector anew on each
 * call.
 */
package kaos.ontology.vocabulary.computing;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
Ontology Concepts (constants) from the ontology: Computing

*/

public final class ComputingPlacesConcepts
{
	/**
	 * The constants below repeat this prefix literally rather than building on this field.
	 */
	private static final String ComputingPlacesOwlURL = "http://ontology.ihmc.us/Computing/ComputingPlaces.owl#";
	
	/*  Classes  */	 
	public static final String Container = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingPlaces.owl#Container");
	public static final String Host = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingPlaces.owl#Host");
	public static final String VirtualMachine = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingPlaces.owl#VirtualMachine");
	public static final String ComputationalPlace = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingPlaces.owl#ComputationalPlace");
	public static final String SystemEnvironment = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingPlaces.owl#SystemEnvironment");
	
	/**
	 * This calls the selector on every use, whereas the fields keep the value from class
	 * initialization.
	 */
	public static String ComputingPlacesOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(ComputingPlacesOwlURL);
	}
	/**
	 * Each accessor returns its stored field; adding a class needs both a field and an accessor.
	 */
	public static String Container()
	{
		return Container;
	}
	public static String Host()
	{
		return Host;
	}
	public static String VirtualMachine()
	{
		return VirtualMachine;
	}
	public static String ComputationalPlace()
	{
		return ComputationalPlace;
	}
	public static String SystemEnvironment()
	{
		return SystemEnvironment;
	}
};
