/*
 * Pairs each deployment's OWL document URL, kept private, with a public short name, and exposes
 * each URL only through a static accessor that returns whatever
 * OntologyLanguageTagSelector.selectLanguageForTag yields for it. Two public arrays gather these:
 * myDefaultOntologies holds accessor results, computed once when the class initializes, and
 * myDefaultOntologyNames holds the short names. The arrays are not parallel. The first has 23
 * entries and the second 19, in different orders, so an index into one does not pick the matching
 * entry of the other.
 */
package kaos.ontology;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * All members are static. The array of accessor results is filled during class initialization,
 * after the URL constants declared above it are set, so each of its 23 selectLanguageForTag calls
 * sees its URL. If one of those calls throws, the class fails to load with an
 * ExceptionInInitializerError, and every later use of the class fails too. Both arrays are final
 * only as references, so their elements can still be overwritten by any caller.
 */
public final class DefaultOntologies 
{
	
	/*
	 * Default deployments are defined below
	 */
		
	private static final String genericKAoSOntologyOWL
					= "http://ontology.ihmc.us/KAoSOntologies.owl";
	/**
	 * This short name is what myDefaultOntologyNames lists. It is not the value the
	 * genericKAoSOntology() accessor returns, which is derived from the URL above.
	 */
	public static final String genericKAoSOntology = "kaos";

	private static final String notificationOntologyOWL
					= "http://ontology.ihmc.us/Notification/NotificationOntologies.owl";
	/**
	 * The accessor for the URL above is notificationOntology(), not a method named after this
	 * field.
	 */
	public static final String notificationDemoOntology = "notification";
	
	private static final String javaOntologyOWL
					= "http://ontology.ihmc.us/Java/JavaOntologies.owl";
	public static final String javaOntology = "java";
	
	private static final String ultralogOntologyOWL
					= "http://ontology.ihmc.us/Ultralog/UltralogOntologies.owl";
	public static final String ultralogOntology = "ultralog";

	private static final String coaxOntologyOWL
					= "http://ontology.ihmc.us/CoAX/CoAXOntologies.owl";
	/**
	 * No short name is declared for this URL. The coax name below comes after both URLs, and
	 * myDefaultOntologyNames lists coax once, while myDefaultOntologies lists both coaxOntology()
	 * and arabelloOntology().
	 */
	private static final String arabelloOntologyOWL
					= "http://daml.bbn.com/coax/2002/5/ArabelloOntologies.owl";

	public static final String coaxOntology = "coax";

	private static final String brahmsOntologyOWL
					= "http://ontology.ihmc.us/NASA/BrahmsOntology.owl";
	public static final String brahmsOntology = "brahms";

	private static final String armyOntologyOWL
					= "http://ontology.ihmc.us/Army/ArmyOntologies.owl";
	public static final String armyOntology = "army";

	private static final String cosartsDemoOntologyOWL
					= "http://ontology.ihmc.us/CoSAR-TS/Demos/CoSAR-TS-Demo-Ontologies.owl";
	public static final String cosartsDemoOntology = "cosartsDemo";
	
	private static final String cosartsDemo2OntologyOWL
					= "http://ontology.ihmc.us/CoSAR-TS/CoSAR-TS-ServiceOntology.owl";
	public static final String cosartsDemo2Ontology = "cosartsDemo2";

	private static final String hyresOntologyOWL
					= "http://ontology.ihmc.us/Hyres/HyresOntologies.owl";
	/**
	 * The hyres, hrt and ihmcRobots short names are declared but absent from
	 * myDefaultOntologyNames, while their accessor results do appear in myDefaultOntologies.
	 */
	public static final String hyresDemoOntology = "hyres";

	private static final String hrtOntologyOWL
					= "http://ontology.ihmc.us/NASA/HRTDemoOntology.owl";
	public static final String hrtDemoOntology = "hrt"; 
	
	private static final String ihmcRobotsOntologyOWL
					= "http://ontology.ihmc.us/Robot/Names/ActualRobotClasses.owl";
	public static final String ihmcRobotsDemoOntology = "ihmcRobots"; 
	
	private static final String owlsOntologyOWL
            = "http://ontology.ihmc.us/SemanticServices/OWL-S-Ontology.owl";
    public static final String owlsOntology = "OWL-S"; 
    
    private static final String IKCOntologyOWL
            = "http://ontology.ihmc.us/SemanticServices/I-K-C/I-K-C-Ontology.owl";
    public static final String IKCOntology = "I-K-C"; 
    
    private static final String SemanticFirewallOntologyOWL
            = "http://ontology.ihmc.us/SemanticServices/SemanticFirewall/SemanticFirewallOntology.owl";
    public static final String SemanticFirewallOntology = "SemanticFirewall"; 
    
    private static final String SemanticFirewallExampleOntologyOWL
            = "http://ontology.ihmc.us/SemanticServices/SemanticFirewall/ExampleScenario/SF_ExampleScenarioOntology.owl";
    public static final String SemanticFirewallExampleOntology = "SemanticFirewallExample"; 
	  
    private static final String JBITargetingOntologyOWL
			= "http://ontology.ihmc.us/JBI/Targeting/TargetingOntologies.owl";
	public static final String JBITargetingOntology = "JBITargeting";
	
	private static final String ComputingOntologyOWL
	= "http://ontology.ihmc.us/Computing/ComputingOntology.owl";
    public static final String ComputingOntology = "Computing";
    
    private static final String LegacySystemOntologyOWL
	= "http://ontology.ihmc.us/Usecase/LegacySystem/LegacySystemOntologies.owl";
    public static final String LegacySystemOntology = "LegacySystemUsecase";
	    
    private static final String NetworkOntologyOWL
	    = "http://ontology.ihmc.us/Computing/Network/NetworkOntology.owl";
    public static final String NetworkOntology = "Network";
    
    private static final String RadioOntologyOWL
    = "http://ontology.ihmc.us/Radio/RadioOntologies.owl";
    public static final String RadioOntology = "Radio";
    
    private static final String MilitaryOntologyOWL
    = "http://ontology.ihmc.us/Military/MilitaryOntologies.owl";
    public static final String MilitaryOntology = "Military";
    
	/*
	 * Collections of deployments defined
	 */
		
	public final static String [] myDefaultOntologies = new String []
	{
			genericKAoSOntology(),
			ComputingOntology(), NetworkOntology(), RadioOntology(), MilitaryOntology(),
			notificationOntology(),
			JBITargetingOntology(),
			armyOntology(),
			ihmcRobotsOntology(),
			LegacySystemOntology(), 
			javaOntology(), ultralogOntology(),
			coaxOntology(), arabelloOntology(),brahmsOntology(),
			cosartsDemoOntology(),
			cosartsDemo2Ontology(),
			hyresOntology(),
			hrtOntology(),
			owlsOntology(),
			IKCOntology(),
			SemanticFirewallOntology(),
			SemanticFirewallExampleOntology()
			};
	
	/**
	 * Entries here are plain short names.
	 */
	public final static String [] myDefaultOntologyNames = new String []
	{ 
			genericKAoSOntology, 
			NetworkOntology,
			RadioOntology,
			MilitaryOntology,
			notificationDemoOntology,
			JBITargetingOntology,
			armyOntology,
			ComputingOntology,
			LegacySystemOntology, 
			ultralogOntology, javaOntology,
			coaxOntology,brahmsOntology,
			cosartsDemoOntology,
			cosartsDemo2Ontology,
			owlsOntology, 
			IKCOntology,
			SemanticFirewallOntology,
			SemanticFirewallExampleOntology
			};
	
	/**
	 * Each accessor calls selectLanguageForTag on every call, so its result is whatever the
	 * selector returns at that moment. The entries of myDefaultOntologies keep the values from
	 * class initialization.
	 */
	public static String genericKAoSOntology()
		{ return OntologyLanguageTagSelector.selectLanguageForTag(genericKAoSOntologyOWL);}
	
	public static String notificationOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(notificationOntologyOWL);}
	
	public static String javaOntology()
		{ return OntologyLanguageTagSelector.selectLanguageForTag(javaOntologyOWL);}
	
	public static String ultralogOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(ultralogOntologyOWL);}
	
	public static String coaxOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(coaxOntologyOWL);}

	/**
	 * This is the only accessor whose URL has no matching public short name.
	 */
	public static String arabelloOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(arabelloOntologyOWL);}

	public static String brahmsOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(brahmsOntologyOWL);}

	public static String armyOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(armyOntologyOWL);}

	public static String cosartsDemoOntology()
		{ return OntologyLanguageTagSelector.selectLanguageForTag(cosartsDemoOntologyOWL);}
	
	public static String cosartsDemo2Ontology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(cosartsDemo2OntologyOWL);}
  
	public static String hyresOntology()
		{ return OntologyLanguageTagSelector.selectLanguageForTag(hyresOntologyOWL);}
	
	public static String hrtOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(hrtOntologyOWL);}
	
	public static String ihmcRobotsOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(ihmcRobotsOntologyOWL);}
	
	public static String owlsOntology()
    { return OntologyLanguageTagSelector.selectLanguageForTag(owlsOntologyOWL);}
		
    public static String IKCOntology()
    { return OntologyLanguageTagSelector.selectLanguageForTag(IKCOntologyOWL);}
    
    public static String SemanticFirewallOntology()
    { return OntologyLanguageTagSelector.selectLanguageForTag(SemanticFirewallOntologyOWL);}
    
    public static String SemanticFirewallExampleOntology()
    { return OntologyLanguageTagSelector.selectLanguageForTag(SemanticFirewallExampleOntologyOWL);}
    
    public static String JBITargetingOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(JBITargetingOntologyOWL);}
	
    public static String ComputingOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(ComputingOntologyOWL);}
    
    public static String LegacySystemOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(LegacySystemOntologyOWL);}
	
    public static String NetworkOntology()
    { return OntologyLanguageTagSelector.selectLanguageForTag(NetworkOntologyOWL);}
    
    public static String RadioOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(RadioOntologyOWL);}
    
    /**
     * Computing, Network, Radio and Military follow the generic entry in myDefaultOntologies in
     * that order. In myDefaultOntologyNames, Computing instead comes after army.
     */
    public static String MilitaryOntology()
	{ return OntologyLanguageTagSelector.selectLanguageForTag(MilitaryOntologyOWL);}
    
}
