/*
 * Moves ontology data between Jena models and RDF/XML strings. The parsing and merging methods
 * build a SerializableOntModelImpl from a spec with import processing off and the language
 * OntologyLanguageTagSelector reports at call time, so a language change affects only models built
 * afterwards. A model's structure id names its root: constructOntModelForConcept takes it from the
 * caller, constructOntModelForRootInstance searches for it, and minimizeOntModel reads it to
 * extract just that root. trimOntModel rewrites serialized text tag by tag, and the aggregate
 * methods merge several models into a new one.
 */
package kaos.ontology.util;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;

public class OntModelUtils {
	
	/**
	 * Shared by all trimOntModel calls and raised once per call, so node ids rewritten by
	 * different calls get different prefixes; the third call in a run writes TrimCounter3A....
	 */
	private static int currentTrimCounter = 0;
	private static Logger _logger = Logger.getLogger(OntModelUtils.class);
	
    /** Serializes the model as abbreviated RDF/XML. */
	public static String deconstructOntModel(OntModel model) {
		StringWriter out = new StringWriter();
		model.write(out,"RDF/XML-ABBREV");
		return out.toString();
	}

	public static SerializableOntModelImpl constructOntModelForConcept(String rdf, String ontologyStructureId) {
        StringReader in = new StringReader(rdf);
        OntDocumentManager dm = new OntDocumentManager();
        // With imports off, owl:imports in the input are not fetched, so the model holds only the
        // statements in the given string.
        dm.setProcessImports(false);
        OntModelSpec spec=new OntModelSpec(null,dm,null,OntologyLanguageTagSelector.getCurrentOntologyLanguage());
        SerializableOntModelImpl ontModel = new SerializableOntModelImpl(spec, null);
        // Reads with an empty base URI; a null language selects Jena's default RDF/XML reader.
        ontModel.read(in,"",null);
        ontModel.setOntologyStructureId(ontologyStructureId);
        return ontModel;
	}
	
	public static SerializableOntModelImpl constructOntModelForRootInstance(String rdf) {
        StringReader in = new StringReader(rdf);
        OntDocumentManager dm = new OntDocumentManager();
        dm.setProcessImports(false);
        OntModelSpec spec=new OntModelSpec(null,dm,null,OntologyLanguageTagSelector.getCurrentOntologyLanguage());
        SerializableOntModelImpl ontModel = new SerializableOntModelImpl(spec, null);
        ontModel.read(in,"",null);
        // The root is the first individual, in listing order, that no statement points at or that
        // is the object of an owl:sameAs statement; if none qualifies the structure id stays null.
        ExtendedIterator instances = ontModel.listIndividuals();
        while(instances.hasNext()) {
        	Individual current  = (Individual) instances.next();
        	StmtIterator stmts = ontModel.listStatements(null,null,current);
        	boolean found = false;
        	if(!stmts.hasNext()) {
        		found = true;
        	}
        	while(stmts.hasNext()) {
        		Statement currentStmt = stmts.next();
        		// A sameAs statement marks the root even when other statements also point at it:
        		// with only A p B, A is chosen, and B is chosen only if some x owl:sameAs B
        		// exists.
        		if(currentStmt.getPredicate().equals(OWL.sameAs)){
        			found = true;
        		}
        	}
        	if(found) {
        		// Blank nodes have no URI, so their id is written as _: followed by Jena's
        		// anonymous id.
        		ontModel.setOntologyStructureId(current.isAnon() ? "_:" + current.getId() : current.getURI());
        		break;
        	}
        }
        return ontModel;
	}
	
	public static SerializableOntModelImpl minimizeOntModel(SerializableOntModelImpl fromWhichExtract) {
		OntDocumentManager dm = new OntDocumentManager();
		dm.setProcessImports(false);
		OntModelSpec spec = new OntModelSpec(null,dm,null,OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		SerializableOntModelImpl currentModelMin = new SerializableOntModelImpl(spec,null);
		String rootId = fromWhichExtract.getOntologyStructureId();
		// Set before the checks so that even the empty model returned on failure names the root.
		currentModelMin.setOntologyStructureId(rootId);
        // Null is tested before equals to avoid a call on null; a null id, an empty id, or one
        // that NamespaceValidator.validateURI would change, yields the empty model.
        if (rootId == null) {
        	return currentModelMin;
        }
		if (rootId.equals("")) {
        	return currentModelMin;
        }
		String trueRootId = NamespaceValidator.validateURI(rootId);
		if (!trueRootId.equals(rootId)) {
			return currentModelMin;
		}
		
		// A class root goes through the class builder and an individual root through the instance
		// description; a root that is neither, or a builder that throws, leaves the empty model as
		// the result.
		if (fromWhichExtract.getOntClass(rootId)!=null) {
			KAoSOntClassBuilder ontClassBuilder = new KAoSOntClassBuilderImpl(fromWhichExtract);
			try {
				currentModelMin = ontClassBuilder.getOntModel();
			} catch (BuildingNotCompleted e) {
			} catch (ValueNotSet e) {
			} 
		} else if (fromWhichExtract.getIndividual(rootId)!=null) {
			try {
				OntInstanceDescriptionImpl builderInstance = new  OntInstanceDescriptionImpl(fromWhichExtract);
				currentModelMin = builderInstance.getInstanceOntModel();
			} catch (URISyntaxException e) {
			} 
		}
		return currentModelMin;
	}
	
	/**
	 * Rewrites serialized RDF/XML: drops descriptions of already loaded ontologies,
	 * maps rdfs classes to the current language, normalizes subClassOf tags and
	 * makes numeric blank node ids unique per call.
	 */
	public static String trimOntModel(String xmlSource,Set<String> loadedOntologies){
		if (_logger.isEnabledFor(5))
		{
			printDebugString(".trimOntModel: all Loaded Ontologies \n " + loadedOntologies,5);
			printDebugString(".trimOntModel: input string \n " + xmlSource,5);
		}
		
		currentTrimCounter++;
		
		// Both patterns expect single-quoted attribute values; tags written with double quotes do
		// not match them.
		String classTag = "rdf:Description rdf:about='";
		String matchString = "rdf:type rdf:resource='http://www.w3.org/2000/01/rdf-schema#Class'/";
		String everything = "";
		int currentPosition = 0;
		int startIndex = 0;
		int previousPosition = 0; 
		String currentLanguage = OntologyLanguageTagSelector.getCurrentOntologyLanguage();

		// Each pass takes the next tag without its brackets. changed stops the original tag from
		// being copied, ready copies the text up to the next '<', and pendingTag writes
		// currentString back as a rewritten tag.
		while(true) {
			// Returns once no '<' remains, so text after the last tag is not copied.
			currentPosition = xmlSource.indexOf("<", previousPosition);
			if(currentPosition < 0)
				return(everything);
			startIndex = currentPosition;
			previousPosition = xmlSource.indexOf(">", currentPosition);
			
			String currentString = xmlSource.substring(currentPosition + 1,previousPosition);
			
			boolean changed = false;
			boolean ready = false;
			boolean pendingTag = false;
			if(currentString.equals(matchString)) {
				if (currentLanguage.equals(OntologyLanguageTagSelector.DAMLplusOIL))
					everything = everything + "<rdf:type rdf:resource='http://www.daml.org/2001/03/daml+oil#Class'/>";
				else
					everything = everything + "<rdf:type rdf:resource='http://www.w3.org/2002/07/owl#Class'/>";
				changed = true;
				ready = true;
			}
			if(currentString.startsWith(classTag)) {
				// get the classId by removing <rdf:Description> tags and getting
				// the string minus its first and last values.
				int endTag = currentString.indexOf("'",0);
				String classId = currentString.substring(endTag + 1,currentString.length() - 1);
				int thePound = classId.indexOf("#");
				// Without a '#' the prefix is empty, so such descriptions are dropped whenever
				// loadedOntologies contains the empty string.
				if (thePound<0) {
					thePound = 0;
				}
				String ontologyPrefix = classId.substring(0,thePound);
				String classEnd = "</rdf:Description>";
				if(loadedOntologies.contains(ontologyPrefix)) {
					// An element with content is skipped through the first following
					// </rdf:Description>, and a self-closing one is only left out; ready stays
					// false, so the text after it is dropped too.
					if (!currentString.endsWith("/"))
						previousPosition = xmlSource.indexOf(classEnd, previousPosition) + classEnd.length();
					changed = true;
				}
			}

			// Any prefix before subClassOf becomes rdfs and the attributes are kept:
			// owl:subClassOf rdf:resource='#B'/ becomes rdfs:subClassOf rdf:resource='#B'/, and a
			// closing tag becomes /rdfs:subClassOf.
			if (currentString.indexOf(":subClassOf")!=-1) {
				String matchSubClass = ":subClassOf";
				if (currentString.startsWith("/")) {
					currentString = "/" +"rdfs:subClassOf";
				}
				else{ 
					currentString = "rdfs:subClassOf" + currentString.substring(currentString.indexOf(matchSubClass)+matchSubClass.length());
				}
				pendingTag = true;
				ready = true;
				changed = true;
			}
			
			if (currentString.indexOf("rdf:nodeID=\"A")!=-1) {
				int indexId =  currentString.indexOf("rdf:nodeID=\"A");
				// Offset 12 is the A and 13 the character after it, so idName is the text between
				// A and the closing double quote.
				int endIndexId = currentString.indexOf("\"",indexId+12);
				String idName = currentString.substring(indexId+13, endIndexId);
				boolean OnlyNumber = false;
				
				// Only a non-empty, all-digit idName counts as numeric; nodeID="A" or "A1b" takes
				// the normal copy path.
				for (int i=0; i<idName.length(); i++) {
					if ((idName.charAt(i)>='0') && (idName.charAt(i)<='9')) {
						OnlyNumber = true;
					}
					else 
					{
						OnlyNumber = false;
						break;
					}
				}
				if (!OnlyNumber)
					ready = true;
				else
				{
					// Inserts TrimCounter<n> before the A: with counter 3, rdf:nodeID="A12"
					// becomes rdf:nodeID="TrimCounter3A12". currentString may already hold the
					// subClassOf rewrite, and clearing pendingTag keeps the tag from being written
					// twice.
					everything = everything + "<";
					int tempIndex = currentString.indexOf("rdf:nodeID=\"A");
					everything = everything + currentString.substring(0,tempIndex);
					everything = everything + "rdf:nodeID=\"TrimCounter"+
							currentTrimCounter + "A";
					everything = everything + currentString.substring(tempIndex+13);
					everything = everything + ">";
					pendingTag = false;
					ready = true;
					changed = true;
				}
			}
			if (pendingTag) {
				everything = everything + "<" + currentString + ">";
			}
			
			if(!changed) {
				everything = everything + xmlSource.substring(startIndex,previousPosition + 1);
				ready = true;
			}
			if(ready) {
				// Copies the text between this tag and the next one.
				int index = xmlSource.indexOf("<", previousPosition);
				if(index > -1) {
					everything = everything + xmlSource.substring(previousPosition + 1,index);
				}
			}
		}
	}
	
	public static SerializableOntModelImpl aggregateOntStrings(Set<String> ontologyList) {
        Set<OntModel> ontModelSet = new HashSet<OntModel>();
        // Each string is parsed into its own model with the no-argument constructor before
        // merging; an empty set yields an empty model.
        for (String currentOntology : ontologyList) {
            SerializableOntModelImpl temp = new SerializableOntModelImpl();
            temp.readFromOWL(currentOntology);
            ontModelSet.add(temp);
        }
        return aggregateOntModels(ontModelSet);
    }

	public static SerializableOntModelImpl aggregateOntModels(Set<OntModel> ontologyModelList) {
		OntDocumentManager dm = new OntDocumentManager();
		dm.setProcessImports(false);
		OntModelSpec spec=new OntModelSpec(null ,dm,null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		SerializableOntModelImpl ontModel = new SerializableOntModelImpl(spec,null);
        // Statements are read into a fresh model, so duplicate triples across inputs collapse into
        // one, and the result has no structure id.
        for (OntModel currentModel : ontologyModelList) {
        	ontModel.add(currentModel,true);
        }
        return ontModel;
	}
	
	private static void printDebugString(String aMessage,int level)
	{
		_logger.logMessage("**** " + aMessage,level);
	}
	
	/**
	 * Replaces every rdf:type element naming the rdfs Class with its DAML+OIL or OWL form and
	 * copies all other text verbatim; an empty input returns an empty string.
	 */
	private static String replaceString(String xmlSource) {
		String currentLanguage = OntologyLanguageTagSelector.getCurrentOntologyLanguage();
		String replaceString = "<rdf:type rdf:resource='http://www.w3.org/2000/01/rdf-schema#Class'/>";
		String withString = "";
		if (currentLanguage.equals(OntologyLanguageTagSelector.DAMLplusOIL))
			withString = "<rdf:type rdf:resource='http://www.daml.org/2001/03/daml+oil#Class'/>";
		else 
			withString = "<rdf:type rdf:resource='http://www.w3.org/2002/07/owl#Class'/>";
		String everything = ""; 
		int currentPosition = 0;
		int startIndex = 0;
		int newPosition = 0;
		// Each pass copies text up to the next match and appends the replacement; once no match
		// remains, it copies the rest and stops.
		while(currentPosition<xmlSource.length()) {
			startIndex = currentPosition;
			newPosition = xmlSource.indexOf(replaceString, currentPosition);
			if((newPosition < 0)||(newPosition<startIndex)) {
				everything = everything + xmlSource.substring(currentPosition);
				break;
			} else {
				everything = everything + xmlSource.substring(currentPosition,newPosition);
				currentPosition = newPosition + replaceString.length();
				everything = everything + withString;
			}
		}
		return(everything);
	}
}
