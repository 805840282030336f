package kaos.core.csi;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kaos.ontology.util.SerializableOntModelImpl;

/**
 * <p>
 * Title:  OntInstanceDescription
 * </p>
 *
 * <p>
 * This interface covers methods that the instance description has to implement for 
 * Policy Engine (and other tool) use as well as for Registration to "support" the
 * CSI. 
 * </p>
 *
 * <p>
 * Note: It may be simpler to make this CSI interface an extension of on a more-general
 * service-specific interface that also defines methods that are NOT part of the CSI
 * per se. 
 * This will avoid a circularity in construction.
 * </p>
 *
 */

public interface OntInstanceDescription extends Cloneable {
	
	/**
       * Adds an individual to the instance's list of types.
       * @param type - the type of the individual.  Must start with
       * some namespace, ex: 'http://host/oil#tag'.
       * @throws URISyntaxException 
       */
      public void addType(String type) throws URISyntaxException;
	
	// why are these not just addProperty()?
  public void setProperty(OntPropertyDescription property);
  
  /**
   * This call returns the property description, and the overload above takes an existing one.
   */
  public OntPropertyDescription setProperty(String propertyName, String propertyValue);

  public void addProperty(OntPropertyDescription property);
  
  public OntPropertyDescription addProperty(String propertyName, String propertyValue);
  
  // When is this one used compared to one above with 2 args?
  public OntPropertyDescription addProperty(String propertyName, String propertyValue, Object propertyValueDescription);
  
  public String getName();
  
  public Set<String> getTypes();
  
  /**
   * With several types, which one comes first depends on the Set implementation.
   */
  public String getFirstType();

  public Set<OntPropertyDescription> getProperties();

  public Map<String, OntPropertyDescription> getPropertiesMap();
  
  public OntPropertyDescription getProperty(String name);
  
  public List<String> getAllValuesForProperty(String propName);

  public List<Object> getAllValueDescriptionsForProperty(String propName);
  
  /**
   * Only the first of possibly many values is returned. getAllValuesForProperty returns them all.
   */
  public String getFirstValueForProperty(String propName);

  public Object getDescriptionOfFirstValueForProperty(String propName);
  
  public OntPropertyDescription getNestedProperty(String name);
  
  public void removeType(String name);
  
  public void removeProperty(String name);

  // Might want to add other removal methods...
  
  public SerializableOntModelImpl getInstanceOntModel();

  public String getAsOWL();

  /**
   * Narrows the return type of Object.clone and makes it public, so callers need no cast.
   */
  public OntInstanceDescription clone();
}
