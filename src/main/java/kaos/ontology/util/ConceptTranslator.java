package kaos.ontology.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.directory.KAoSGuardDescription;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.KAoSSystemConcepts;

/**
 * ConceptTranslator contains translations for ontological classes and instances.
 * Currently, it accepts two types of translations: 
 * <li> Translation from a given {@link kaos.core.csi.ActionInstanceDescription <code>ActionInstanceDescription</code>} 
 * to a "KAoS" <code>ActionInstanceDescription</code>.
 * <li> Translation of the ontological types of a 
 * {@link KAoSEntityDescription <code>KAoSEntityDescription</code>}, i.e. body of 
 * a KAoSGuard or of a KAoSAgent, into KAoS types.
 *  
 * When an <code>ActionInstanceDescription</code> or <code>KAoSEntityDescription</code> 
 * is received, the translation stored under the concept mapping name specified will be 
 * loaded and applied.
 * 
 * <br><a name="Mapfile">
 * Every mapping file is a properties file of pairs original concept's name=KAoS concept name.
 * For instance, realizing the translation from a Class named <code>TestRealClass</code> 
 * to the one named <code>TestKAoSClass</code> can be written as:
 * <li> Writing into the translation file (named conventionally <code>my_translation.translation</code>): 
 * <code>TestRealClass=TestKAoSClass</code>
 * <li> Storing thus defined translation:
 * <code>setMapping(myMapping,"../path/to/translation/file/my_translation.translation")</code>
 * <li> Using newly defined translation:
 * Say that we have a <code>KAoSEntityDescription</code>
 * <code>ed</code> with the <code>TestRealClass</code> ontological type. what we need to do is to set 
 * <code>ed.setConceptMappingName(myMapping)</code> before attempting to translate:
 * <li> <code>KAoSEntityDescription result = ConceptTranslator.translateKAoSEntityDescription(ed);</code> with a result 
 * in which we shall see the type <code>TestKAoSClass</code>
 * <li><font color="#FF0000" size=3>IMPORTANT:</font> only one translation can
 * be defined for the same original name.
 * <li><font color="#FF0000" size=3>Attention</font>: as opposed to the <code>ActionInstanceDescription</code>, when a <code>KAoSEntityDescription</code> is translated,
 * the ontological types not present in the corresponding translation file are dropped (only a log message is written).
 * The <code>KAoSGuard</code> and <code>Actor</code> types are not translated; they are added again for
 * <code>KAoSGuardDescription</code> and <code>KAoSAgentDescription</code> entities respectively.
 */
public final class ConceptTranslator {

	/**
	 * Default mapping. The <code>ConceptTranslator</code> will assume that 
	 * the entity/action passed in to be translated is already in KAoS.
	 */
	public final static String KAOS_MAPPING="KAoS";
    /**
     * Holds the Properties loaded by setMapping, keyed by mapping name. It is static, so it is
     * shared by every caller, and it is never cleared. Storing under a name already in use
     * replaces the earlier mapping.
     */
    private final static Hashtable MAPPINGS=new Hashtable();

    private static Logger _logger = Logger.getLogger(ConceptTranslator.class);

	//A private constructor to override a default public constructor so that
	//the class cannot be instantiated
	private ConceptTranslator() {}

	/**
	 * Receives and stores a mapping (translation) file for later use. The translation should be in the form of properties file
	 * which contains pairs:original name=KAoS name. @see <a href=#Mapfile>Mapping Files</a>
	 * @param mappingName name under which the mapping is stored for later use. 
	 * !! Must be also set as the conceptMappingName in 
	 * {@link kaos.core.csi.ActionInstanceDescription <code>ActionInstanceDescription</code>} or
	 * {@link KAoSEntityDescription <code>KAoSEntityDescription</code>}
	 * @param sourcePath path of the source of the mapping
	 * @return true if successfully stored and false otherwise.
	 */ 
	public static boolean setMapping(String mappingName, String sourcePath) {
		// Properties.load reads lines of the form original=KAoS name. A key repeated in the file
		// keeps only its last value, so each original name has a single translation.
		Properties props = new Properties();
		FileInputStream finput = null;
		boolean storedFlag = false;
		try {
			printDebugString(".setMapping: storing mapping: "+mappingName+" source: "+sourcePath,4);
			finput = new FileInputStream(sourcePath);
			props.load(finput);
		}
		catch(FileNotFoundException e) {
			// Leaving finput null makes the store step below skip, so nothing is stored and false
			// is returned.
			finput=null;			
			printDebugString(".setMapping: Can't find mapping source: "+sourcePath+" Mapping: "+mappingName+" will not be stored! ",4);
		}
		catch(IOException ex) {
		    printDebugString(".setMapping: Can't open mapping source: "+sourcePath+" Mapping: "+mappingName+" will not be stored! ",4);
		    // A read error leaves any mapping already stored under this name in place.
		    return storedFlag;
		}
		
		//could load properly from a given source
		if (finput!=null) {
			 // The mapping is stored only after the whole file has loaded, so a partly read file
			 // is never stored.
			 MAPPINGS.put(mappingName,props);
			 storedFlag = true;
			 
			 //close the stream
			 try {
                 finput.close();
             }
             catch (IOException e) {
                 // A close failure does not undo the store, and true is still returned.
                 printDebugString(".setMapping: Can't close  FileInputStream for file: "+sourcePath+" Mapping: "+mappingName+" has been stored! ",4);
             }
			 printDebugString(".setMapping: Mapping: "+mappingName+" has been successfully stored!",4);
		}
		return storedFlag;
	}//setMapping()


	/**
	 * Translates the received original action instance into a "KAoS" one, by substituting
	 * all the names for actions and properties from the original to their KAoS equivalents.
	 * Every name must be found in the translation file, otherwise the translation fails. Thus, the names
	 * which stay the same must be re-written in the translation file with the same name
	 * (PersonnelDatabase=PersonnelDatabase, HelicopterRefuel=HelicopterRefuel, GetAirfield=GetAirfield and so on...)  
	 * @param actionInstanceDescription to translate
	 * @return <code>ActionInstanceDescription</code> with all the names substituted, or null if the translation failed.
	 */
	public static ActionInstanceDescription translateAID(ActionInstanceDescription actionInstanceDescription) {
		printDebugString(".translateAID: received:\n "+actionInstanceDescription,4);
        // The argument must be non-null. Every null or unknown name below makes the whole call
        // return null, never a partial translation.
        ActionInstanceDescription translatedAction = null;

        //defensive checks, if anything in actionInstanceDescription is null, return null
        String mappingName = actionInstanceDescription.getConceptMappingName();
        // A null mapping name is a failure, not a request for the KAoS mapping.
        if (mappingName==null) {
            printDebugString(".translateAID: mappingName is null! Requested translation failed for AID:\n "+actionInstanceDescription,2);
            return null;
        }//if
        
        //second, if the received action instance is already with KAoS names
        if (mappingName.equals(KAOS_MAPPING)) {
            printDebugString(".translateAID: mappingName is KAoS! No translation necessary! ",3);  
            // The same object is returned rather than a copy, so callers share it with the
            // original.
            return actionInstanceDescription;
        }//if
         
		//then load the proper mapping
        Properties MAPPING = (Properties)MAPPINGS.get(mappingName);
        // The name must have been registered through setMapping first.
        if (MAPPING==null) { //the mapping cannot be found
			printDebugString(".translateAID: Mapping: "+mappingName+" cannot be found! Requested translation failed for:\n"+actionInstanceDescription,2);
			return null;
        }//if


		/*
		 * 1. Translate ACTION class name
		 */
		//action name
	    String action = actionInstanceDescription.getActionClassName();
		//acquire the translation action name
	    action = MAPPING.getProperty(action);
		//check that the translated action name indeed has been found in the mapping 
	    if (action==null) {
	        // Names that stay the same still need an identity entry. For example,
	        // GetAirfield=GetAirfield is needed, or this returns null.
	        printDebugString(".translateAID: actionClassName: "+actionInstanceDescription.getActionClassName()+" cannot be found in the "+mappingName+
				" mapping! Requested translation failed for:\n"+actionInstanceDescription,2); 
	        return null;
	    }//if


		/*
		 * 2. Translate property names and copy the corresponding values
		 */
		//check that targets could be found
		Set targets = actionInstanceDescription.getProperties();
		// A null property set fails the translation, but an empty set gives an action with no
		// properties.
		if (targets==null) {
		    printDebugString(".translateAID: targets are null. Requested translation failed for:\n"+actionInstanceDescription,2);
			return null;
		}//if
			
		//actual translation
		//before proceeding any further check that the translated action name is a good URI
		try {
		    // The translated action name must form a valid URI. The instance name and actor are
		    // carried over untranslated.
		    translatedAction = new ActionInstanceDescriptionImpl(actionInstanceDescription.getName(),action, actionInstanceDescription.getActor());
		}
		catch (URISyntaxException e1) {
		    e1.printStackTrace();
		    return null;
		}//catch

		Iterator allTargets = targets.iterator();
		while (allTargets.hasNext()) {
			// Every property must be an OntPropertyDescriptionImpl, or the cast throws
			// ClassCastException.
			OntPropertyDescriptionImpl target = (OntPropertyDescriptionImpl)allTargets.next();
			//first, the name of the target role
			String targetRole = target.getName();
			// A property with a null name is silently left out instead of failing the translation.
			if (targetRole==null) continue;
			targetRole=MAPPING.getProperty(targetRole);
			// Unlike the entity translation, an unmapped property name fails the whole action.
			if (targetRole==null) {
				printDebugString(".translateAID: targetRole: "+target.getName()+" cannot be found in the "+mappingName+
					" mapping! Requested translation failed for:\n"+actionInstanceDescription,2); 
				return null;
			}//if
			
			//so we add the same property- i.e. the same role but translated;
			//the translated target must be a good URI
			OntPropertyDescription od;
			try {
			    od = new OntPropertyDescriptionImpl(targetRole);
			}
			catch (URISyntaxException e) {
			    e.printStackTrace();
			    return null;
			}//catch
            //then the values
			Iterator it = target.getValues().iterator();
			// Values are copied unchanged and are not looked up in the mapping. Each one must be a
			// String.
			while (it.hasNext()) {
				od.addValue((String)it.next());
			}//while 
			// The result is a new object, and the received action is not modified.
			translatedAction.addProperty(od);
		}//while
		
		printDebugString(".translateAID: returning \n   "+translatedAction, 4);					
		return translatedAction;
	}//translateAID()


    /**
     * Translates the received ontological instance name using the 
     * mapping with the received mappingName.
     * @param concept name of the concept to translate
     * @param mappingName name of the mapping to use for the translation
     * @return translated name, or null if the mapping or the concept in it cannot be found
     */
    public static String translateConceptInMapping(String concept, String mappingName) {
        // A null for either argument gives null before the mapping table is consulted.
        if (mappingName==null || concept==null) {
            printDebugString(".translateConceptInMapping: mappingName or concept name is null! Requested translation failed for:\n concept: "+concept+
                    " mappingName: "+mappingName,2);
            return null;
        }//if
        
        //1.if the received concept is already with KAoS names
        if (mappingName.equals(KAOS_MAPPING)) {
            printDebugString(".translateConceptInMapping: mappingName is KAoS! No translation necessary! ",3);  
            // With the KAoS mapping the concept comes back as is, even if no file was ever loaded.
            return concept;
        }//if
        
        //2.then load the proper mapping
        Properties MAPPING = (Properties)MAPPINGS.get(mappingName);
        if (MAPPING==null) { //the mapping cannot be found
            printDebugString(".translateConceptInMapping: Mapping: "+mappingName+" cannot be found! Requested translation failed for:\n"+concept,2);
            return null;
        }//if        
        // This is null when the concept has no key in the mapping; the mapping's existence is no
        // guarantee of a result.
        return MAPPING.getProperty(concept);

    }//translateConceptInMapping()
    
	
	/**
	 * Translates the received entityDescription, by substituting its ontological
	 * type name(s) to their KAoS equivalents.
	 * The translation is performed only for the names found in the translation file; the other names are dropped. Thus, the names to be
	 * translated and not deleted must be re-written in the translation file with the same name
	 * (PersonnelDatabase=PersonnelDatabase, HelicopterRefuel=HelicopterRefuel, GetAirfield=GetAirfield and so on...)
	 * The KAoSGuard and Actor types are not translated; KAoSGuard is added for every
	 * <code>KAoSGuardDescription</code> and Actor for every <code>KAoSAgentDescription</code>.
	 * @see kaos.ontology.vocabulary.ActorConcepts
	 * @see kaos.ontology.vocabulary.KAoSSystemConcepts
	 * @param entityDescription to translate
	 * @return <code>KAoSEntityDescription</code> with all the names substituted into their KAoS equivalents, or null if the translation failed.
	 */
	public static KAoSEntityDescription translateKAoSEntityDescription(KAoSEntityDescription entityDescription) {
	    printDebugString(".translateKAoSEntityDescription: received:\n "+entityDescription,4);
        // Unlike translateAID, this method modifies the received entity and returns that same
        // object.
        Hashtable translatedConcepts=null;
        Map allConcepts=null;

        //1. defensive checks, if anything in entity is null, return null
        String mappingName = entityDescription.getConceptMappingName();
        if (mappingName==null) {
            printDebugString(".translateKAoSEntityDescription: mappingName is null! Requested translation failed for:\n "+entityDescription,2);
            return null;
        }//if
        
        //2. if the received entityDescription is already with KAoS names, do nothing
        if (mappingName.equals(KAOS_MAPPING)) {
            printDebugString(".translateKAoSEntityDescription: mappingName is KAoS! No translation necessary for:\n "+entityDescription,3);  
            return entityDescription;
        }//if
         
        //3. then load the proper mapping
        Properties MAPPING = (Properties)MAPPINGS.get(mappingName);
        if (MAPPING==null) { //the mapping cannot be found
            printDebugString(".translateKAoSEntityDescription: Mapping: "+mappingName+" cannot be found! Requested translation failed for:\n"+entityDescription,2);
            return null;
        }//if

        //4. check that there are concepts which should be translated; if there aren't just return the entity
        if (entityDescription.getEntityOntologicalTypeNames()==null) {            
            // With no type names there is nothing to translate, and the entity is returned
            // untouched.
            return entityDescription;            
        }//if
        
        /*
         * 5. First, get all the concept names and their "types" then form a new map with the same types but with translated concept names!
         */
        allConcepts=entityDescription.getEntityOntologicalTypes();
        // Hashtable rejects null keys and values, so every type name must have a non-null value in
        // allConcepts. If two original names map to the same KAoS name, the later one overwrites
        // the earlier.
        translatedConcepts = new Hashtable(allConcepts.size());//make it of the proper size
                
        Set allOntTypeNames = entityDescription.getEntityOntologicalTypeNames();
        String result,temp=null;
        //get the map and then from it one by one get all the concepts
        for (Iterator leafs = allOntTypeNames.iterator();leafs.hasNext();) {
            temp=(String)leafs.next();//this is the name/key under which some concept type is veiled
            
            //skip the CSI body types KAoSGuard and Actor; they are added again below
            if (temp.equals(KAoSSystemConcepts.KAoSGuard())||temp.equals(ActorConcepts.Actor())) {
                // The body types are excluded here because they are re-added after the new map is
                // set.
                continue;
            }//if

            result = MAPPING.getProperty(temp);//found the concept, now translate
            if (result==null) {
                // Unmapped names are dropped, not treated as a failure. For example, with
                // TestRealClass=TestKAoSClass, types {TestRealClass, Other} become
                // {TestKAoSClass}.
                printDebugString(".translateKAoSEntityDescription:  name: "+temp+" cannot be found in the "+mappingName+
                    " mapping! Default will be used: "+ActorConcepts.Actor(),3); 
                continue;
            }//if
            translatedConcepts.put(result, (String)allConcepts.get(temp));            
        }/*for loop*/
        
        // The translated map replaces the entity's types, and names that were not translated are
        // gone from this point on.
        entityDescription.setEntityOntologicalTypes(translatedConcepts);
        
        /*
         * 6. Declare the entity also as instance of its CSI body type:
         * <code>KAoSGuard</code> for guards and <code>Actor</code> for agents.
         */
        if (entityDescription instanceof KAoSGuardDescription) {
            // The body type is added with an empty value after the replacement above, so it is not
            // lost.
            entityDescription.addOntologicalTypeToEntity(KAoSSystemConcepts.KAoSGuard(),"");
        }
        // This check is separate from the guard check, so an entity that is both kinds gets both
        // types.
        if (entityDescription instanceof KAoSAgentDescription) {
            entityDescription.addOntologicalTypeToEntity(ActorConcepts.Actor(),"");
        }
        
        printDebugString(".translateKAoSEntityDescription: returning \n   "+entityDescription, 4);					
        return entityDescription;
	}//translateKAoSEntityDescription()
	
	/* Prints debug string.
	 */
	protected static void printDebugString(String s,int dlevel)
	{
		// In this class, level 2 marks failed translations, level 3 marks no-ops and dropped
		// names, and level 4 traces input and output.
		_logger.logMessage(s, dlevel);
	}

	
}//ConceptTranslator
