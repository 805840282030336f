/*
 * Decides whether an instance string satisfies the XML Schema datatype tied to a class name.
 * classify finds a cached schema builder for the class, or builds one from a definition list taken
 * from the classDef argument or else fetched from the directory. It then asks that builder to
 * validate the instance. The directory is supplied by setOntologyInterfaces, and builders stay
 * cached on the shared instance handed out by getInstance.
 */
package kaos.xmlschema.classifier;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.extension.classification.ClassifierException;
import kaos.core.csi.extension.classification.InstanceClassifier;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.xmlschema.util.XMLSchemaBuilder;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

/**
 * 
 * <p>Title: XMLSchemaClassifier</p>
 * <p>Description: Used to test instances to see if they satisfy XML Schema restrictions
 * as defined by subclass meta data specified in the policy file.</p>
 */
public class XMLSchemaClassifier extends KAoSExtensionComponentImpl
implements InstanceClassifier {

	/**
	 * Builders are stored under the datatype name each builder reports, while classify looks them
	 * up by class name, so a builder is reused only when those two names are equal.
	 */
	private Map<String,XMLSchemaBuilder> _cachedSchemaBuilders = new Hashtable<String,XMLSchemaBuilder>();
	private DirectoryService _dirProxy;
	private static XMLSchemaClassifier myInstance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static XMLSchemaClassifier getInstance(){

	     if(myInstance == null){

	          myInstance = new XMLSchemaClassifier();

	     }

	     return myInstance;

	}

	private XMLSchemaClassifier(){
		
		super("XMLSchemaClassifier","http://www.w3.org/2001/XMLSchema#anyType");
	}

	/**
	 * Returns true only when a builder exists and accepts the instance; a null className or
	 * instance throws before any lookup or cache access.
	 */
	@Override
	public boolean classify(String className, Object classDef,String instance, Object instDef) throws ClassifierException {
		if((className == null) || (instance == null)) {
			throw new ClassifierException("Unable to contact directory to get XML schema for " + className
					+ " instance "+instance);
		}
		boolean result = false;
		XMLSchemaBuilder classBuilder = null;
		// See if the builder for this class has already been built and cached
		classBuilder = _cachedSchemaBuilders.get(className);   
		if (classBuilder == null) {
			List<String> schemaDef = null;
			// A List classDef is taken as the schema definitions; any other value is ignored.
			if ((classDef != null) && (classDef instanceof List))  {
				schemaDef = (List<String>) classDef;
			}
			// Without a List classDef and without a directory, schemaDef stays null and is handed
			// to the builder as is.
			if ((schemaDef == null) && (_dirProxy != null)) {
				try {
					schemaDef = _dirProxy.getSchema(className);
				} catch (DirectoryFailure e) {
					throw new ClassifierException(	"Unable to contact directory to get XML schema for " + className);
				} catch (DatatypeException e) {
					// A DatatypeException from the directory is reported as a missing schema.
					throw new ClassifierException(	"Unable to get XML schema for " + className);
				}
			}

			try {
				classBuilder = new XMLSchemaBuilderImpl(schemaDef);
			} catch (DatatypeException e) {
				throw new ClassifierException(
				"Incorrect XML schema for " + className);
			}
			_cachedSchemaBuilders.put(classBuilder.getCurrentDataTypeName(), 
					classBuilder);
		}

		if (classBuilder != null) {
			result =  classBuilder.isValid(instance);
		}
		return result;
	}

	@Override
	public void setOntologyInterfaces(DirectoryService _dirProxy) {
		// The process-wide local directory, when set, is used in place of the argument.
		if (KAoSDirectoryService._localDirectoryService != null) {
			this._dirProxy = KAoSDirectoryService._localDirectoryService;
		} else {
			this._dirProxy = _dirProxy;
		}
	}

}
