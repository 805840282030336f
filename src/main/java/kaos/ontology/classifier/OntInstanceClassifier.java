/*
 * Base for classifiers, resolving the class and instance descriptions that classify needs. Class
 * descriptions come from the argument, then a name-keyed cache, then the directory proxy set by
 * setOntologyInterfaces. Directory results are cached, so a later call with the same name and no
 * description skips the directory.
 */
package kaos.ontology.classifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.extension.classification.ClassifierException;
import kaos.core.csi.query.QueryState;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.spatial.Location3D;

public class OntInstanceClassifier
  extends KAoSExtensionComponentImpl
{
  /**
   * Keyed by class name. It holds only descriptions fetched from the directory, never ones passed
   * in by callers.
   */
  protected Map<String, KAoSOntClassBuilder> _cachedClasses = new HashMap<String, KAoSOntClassBuilder>();
  /**
   * Null until setOntologyInterfaces is called; while it is null, getOntClassDescription can only
   * use the cache.
   */
  protected DirectoryService _dirProxy;
  
  public OntInstanceClassifier() {}
  
  public OntInstanceClassifier(String name, List<String> captures)
  {
    super(name, captures);
  }
  
  public OntInstanceClassifier(String name, String capture)
  {
    super(name, capture);
  }
  
  /**
   * Returns the description when it is an OntInstanceDescription. A Location3D yields null so the
   * caller can build a description from it, and null or any other object throws.
   */
  protected OntInstanceDescription getOntInstanceDescription(String instanceName, Object ontInstanceDesc)
    throws ClassifierException
  {
    OntInstanceDescription retval = null;
    if (ontInstanceDesc == null) {
      throw new ClassifierException("Ontology definition not found for " + instanceName);
    }
    if ((ontInstanceDesc instanceof OntInstanceDescription))
    {
      retval = (OntInstanceDescription)ontInstanceDesc;
    }
    else if (!(ontInstanceDesc instanceof Location3D))
    {
      throw new ClassifierException("Ontology definition not found for " + instanceName);
    }
    return retval;
  }
  
  /**
   * An explicitly passed description that is not a KAoSOntClassBuilder throws. One that is a
   * KAoSOntClassBuilder is returned as is and is not cached.
   */
  protected KAoSOntClassBuilder getOntClassDescription(String className, Object ontClassDesc)
    throws ClassifierException
  {
    KAoSOntClassBuilder retval;
    if (ontClassDesc == null) {
      retval = _cachedClasses.get(className);
    } else {
      if ((ontClassDesc instanceof KAoSOntClassBuilder)) {
        retval = (KAoSOntClassBuilder)ontClassDesc;
      } else {
        throw new ClassifierException("Provided ontology description for " + className + " incorrect");
      }
    }
    if ((retval == null) && (_dirProxy != null))
    {
      SerializableOntModelImpl constructedOntologyStructure = null;
      try
      {
        constructedOntologyStructure = _dirProxy.getConstructedOntologyStructure(className);
        // Any failure, including a null structure, becomes the same ClassifierException as a
        // missing definition.
        if (constructedOntologyStructure==null) throw new QueryState.UnknownConceptException("Ontology definition not found for " + className);
        retval = new KAoSOntClassBuilderImpl(constructedOntologyStructure);
      }
      catch (Exception e)
      {
        throw new ClassifierException("Ontology definition not found for " + className);
      }
      if (retval == null) {
        throw new ClassifierException("Ontology definition not found for " + className);
      }
      _cachedClasses.put(className, retval);
    }
    if (retval == null) {
      throw new ClassifierException("Ontology definition not found for " + className);
    }
    return retval;
  }
  
  /**
   * When the static local directory service is set, it is used and the argument is ignored.
   */
  public void setOntologyInterfaces(DirectoryService dirProxy)
  {
    if (KAoSDirectoryService._localDirectoryService != null) {
      _dirProxy = KAoSDirectoryService._localDirectoryService;
    } else {
      _dirProxy = dirProxy;
    }
  }
}
