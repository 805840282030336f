/*
 * Publishes the IRIs of the ComputingEntity ontology's classes, properties and named individuals
 * as string constants. Each constant is computed once at class initialization by passing its full
 * IRI literal through OntologyLanguageTagSelector.selectLanguageForTag, and same-named static
 * methods return the stored values. Only the base-URL accessor calls the selector again on each
 * use. The fields are independent, so calls may come in any order.
 */
package kaos.ontology.vocabulary.computing;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
Ontology Concepts (constants) from the ontology: Computing

*/

public final class ComputingEntityConcepts
{
	/**
	 * Raw base IRI. The constants below do not use it; they repeat this prefix literally, so a new
	 * base must be written into every literal too.
	 */
	private static final String ComputingEntityOwlURL = "http://ontology.ihmc.us/Computing/ComputingEntity.owl#";
	
	/*  Classes  */	 
	public static final String ComputerState = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#ComputerState");
	/**
	 * Constants are assigned in declaration order when the class first initializes. If the
	 * selector throws for any one of them, the whole class fails to initialize, not just that
	 * field.
	 */
	public static final String DurationLimitedEntity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#DurationLimitedEntity");
	public static final String Computer = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#Computer");
	public static final String RateLimitedEntity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#RateLimitedEntity");
	public static final String QuantityLimitedEntity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#QuantityLimitedEntity");
	public static final String Socket = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#Socket");
	public static final String SizeLimitedEntity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#SizeLimitedEntity");
	public static final String ComputingDataTypes = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#ComputingDataTypes");
	public static final String File = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#File");
	public static final String CPUEntity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#CPUEntity");
	public static final String MemoryEntity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#MemoryEntity");
	public static final String DiskEntity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#DiskEntity");
	public static final String Connection = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#Connection");
	/*  Properties  */	 
	public static final String hasMaxDuration = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#hasMaxDuration");
	/**
	 * Property IRIs share the same prefix and pass through the same selector as the class IRIs.
	 */
	public static final String hasPath = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#hasPath");
	public static final String ssCpuRawUser = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#ssCpuRawUser");
	public static final String memTotalFree = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#memTotalFree");
	public static final String hasMaxQuantity = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#hasMaxQuantity");
	public static final String hasPort = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#hasPort");
	public static final String hasMaxRate = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#hasMaxRate");
	public static final String hasMaxSize = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#hasMaxSize");
	/*  Individuals  */	 
	public static final String Image = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#Image");
	/**
	 * Individuals are named instances rather than classes or properties, but they are still plain
	 * strings. The type gives callers no way to tell which kind of concept a constant names.
	 */
	public static final String Audio = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#Audio");
	public static final String Video = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#Video");
	public static final String Text = 
		OntologyLanguageTagSelector.selectLanguageForTag("http://ontology.ihmc.us/Computing/ComputingEntity.owl#Text");
	
	/**
	 * This re-runs the selector on every call. A change in the selector's output after startup
	 * would show here but not in the fields.
	 */
	public static String ComputingEntityOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL);
	}
	/**
	 * Accessors from here down hand back the value fixed at class initialization; none of them
	 * consults the selector.
	 */
	public static String ComputerState()
	{
		return ComputerState;
	}
	public static String DurationLimitedEntity()
	{
		return DurationLimitedEntity;
	}
	public static String Computer()
	{
		return Computer;
	}
	public static String RateLimitedEntity()
	{
		return RateLimitedEntity;
	}
	public static String QuantityLimitedEntity()
	{
		return QuantityLimitedEntity;
	}
	public static String Socket()
	{
		return Socket;
	}
	public static String SizeLimitedEntity()
	{
		return SizeLimitedEntity;
	}
	public static String ComputingDataTypes()
	{
		return ComputingDataTypes;
	}
	public static String File()
	{
		return File;
	}
	public static String CPUEntity()
	{
		return CPUEntity;
	}
	public static String MemoryEntity()
	{
		return MemoryEntity;
	}
	public static String DiskEntity()
	{
		return DiskEntity;
	}
	public static String Connection()
	{
		return Connection;
	}
	/**
	 * Property accessors behave like the class accessors and return the stored field.
	 */
	public static String hasMaxDuration()
	{
		return hasMaxDuration;
	}
	public static String hasPath()
	{
		return hasPath;
	}
	public static String ssCpuRawUser()
	{
		return ssCpuRawUser;
	}
	public static String memTotalFree()
	{
		return memTotalFree;
	}
	public static String hasMaxQuantity()
	{
		return hasMaxQuantity;
	}
	public static String hasPort()
	{
		return hasPort;
	}
	public static String hasMaxRate()
	{
		return hasMaxRate;
	}
	public static String hasMaxSize()
	{
		return hasMaxSize;
	}
	/**
	 * Accessors for the individuals follow the same pattern.
	 */
	public static String Image()
	{
		return Image;
	}
	public static String Audio()
	{
		return Audio;
	}
	public static String Video()
	{
		return Video;
	}
	/**
	 * To add a concept, write both the field with its full IRI literal and its accessor; nothing
	 * generates either from the other.
	 */
	public static String Text()
	{
		return Text;
	}
};
