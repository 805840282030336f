package kaos.policy.information;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.service.directory.DirectoryService;
import kaos.core.util.Logger;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.OWLConcepts;

import org.relaxng.datatype.DatatypeException;

/**
 * ClassPreComputer class creates the concrete OntClassDescription instance
 * containing the precomputed information needed by the policy services.  This
 * class needs to use proxy objects to the ontology service to obtain additional
 * ontology information seen using the OntClassBuilder interface.
 *  
 */
public class ClassPreComputer {
  /* reference to the directory service */
  private static DirectoryService _ontologyService;

  private static Logger _logger = Logger.getLogger(ClassPreComputer.class);

  /**
   *    Set the reference to the directory service.  This mechanism is used
   *    since extra property information must be obtained using ontology query
   *    methods available only through the directory service.
   */
  public static void setDirectorRef(DirectoryService ontologyService) {
    // Static and unsynchronised, so every later call to precomputeClass in the process uses the
    // service set here; precomputeClass dereferences it without a null check and must not run
    // before this is called.
    _ontologyService = ontologyService;
  }

  /**
   *    Takes an individual properly initialized KAoSOntClassBuilder and returns
   *    a concrete OntClassDescription object with precomputed domain
   *    information.  The KAoSOntClassBuilder may contain several inner
   *    individuals intialized with success previously.
   * 
   *    @param  builder                 KAoSOntClassBuilder object containing the
   *                                    class to be precomputed.
   *    @return OntClassDescription     Concrete class with all precomputed
   *                                    information.
   */
  public static OntClassDescription precomputeClass(KAoSOntClassBuilder builder) {
    // A null builder yields null rather than an empty description; callers such as
    // PolicyPreComputer pass possibly absent trigger classes straight through and rely on this.
    if (builder == null) {
      return null;
    }
    String currentPropertyRangeClass;
    String propertyName, basePropertyRangeClass;
    String className;
    SerializableOntModelImpl instanceStruct;
    OntInstanceDescription instanceDesc;
    OntClassDescription rangeDesc;

    // create and initialize the return class structure
    OntClassDescription ocdret = null;
    // Any failure in this block leaves ocdret null (if it came before construction) or partly
    // filled, and the method carries on to the property loop regardless.
    try {
      className = builder.getClassName();
      ocdret = new OntClassDescription(className);
      ocdret.setClassTypes(builder.getAllSuperclasses());
      
      Set subs = new HashSet();
      // Collects every subclass of every superclass, minus each superclass itself, so sibling
      // classes reachable through a shared parent are included too.
      for (Object cln : builder.getAllSuperclasses()) {
        String spr = (String) cln;
        Set subCln = _ontologyService.getSubClassesOf(spr);
        // getSubClassesOf evidently includes the queried class in its answer; removing it keeps
        // the superclass list and subclass set disjoint.
        subCln.remove(spr);
        subs.addAll(subCln);
      }
      ocdret.updateClassSubclasses(className, subs);
    }
    catch (ValueNotSet vns) {
      if (_logger.isEnabledFor(2)) {
        _logger.logMessage(".precomputeClass - " + vns, 2);
      }
    }
    catch (DirectoryFailure assf) {
      if (_logger.isEnabledFor(2)) {
        _logger.logMessage(".precomputeClass - " + assf, 2);
      }
    }
    catch (QueryState.UnknownConceptException uce) {
      if (_logger.isEnabledFor(4)) {
        _logger.logMessage(".precomputeClass - " + uce, 4);
      }
    }

    // now explore all properties of the class passed in
    for (Iterator it = builder.getPropertyNames().iterator(); it.hasNext();) {
      propertyName = (String) it.next();

      // this is the main class information object
      OntClassPropertyDescription ocpdesc = new OntClassPropertyDescription(propertyName);
      Set ranges = null;

      // Each property has its own try, so one property failing is logged and skipped without
      // losing the others; a skipped property is never added to ocdret.
      try {
        currentPropertyRangeClass = builder.getCurrentPropertyRangeClass(propertyName);
        basePropertyRangeClass = builder.getBasePropertyRangeClass(propertyName);
        ocpdesc.setRangeName(currentPropertyRangeClass);
        ocpdesc.setParentRangeName(basePropertyRangeClass);
        if (_ontologyService.testTrue(propertyName, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", 
                                        OWLConcepts.DatatypeProperty())) {
            ocpdesc.setDatatypeProperty(true);
        }
        // Class-based ranges report the base range class name, overriding the current range name
        // set just above.
        if (builder.isPropertyRangeBasedOnClass(propertyName)) {
          ocpdesc.setRangeName(basePropertyRangeClass);
          List l = null;
          // A non-empty schema list takes priority; instance collection and nested precomputation
          // happen only when no schema is found, so schema-typed ranges carry no instances.
          if ((l = _ontologyService.getSchema(basePropertyRangeClass)) != null && l.size() > 0) {
            ocpdesc.setSchema(l);
          } else {
            // try to go to the precomputing routing within the
            // directory service if the the ontology imported this
            // data structure
            SerializableOntModelImpl constructedStruct = null;
            // Any failure fetching the constructed structure is swallowed and treated as "no
            // structure", leaving the range description unset.
            try {
              constructedStruct = _ontologyService.getConstructedOntologyStructure(basePropertyRangeClass);
            }
            catch (Exception e) {
            }
            if (constructedStruct != null) {
              // Recursion into the range class; a range that refers back to an enclosing class is
              // not detected here and could recurse without end.
              KAoSOntClassBuilderImpl internalBuilder = new KAoSOntClassBuilderImpl(constructedStruct, currentPropertyRangeClass);
              if (internalBuilder != null) {
                rangeDesc = ClassPreComputer.precomputeClass(internalBuilder);
                // the range description may be missing, e.g. for a range
                // class without named individuals
                if (rangeDesc != null) {
                  ocpdesc.setRangeClassDesc(rangeDesc);
                }
              }
            }

            // collect the instances of the range class
            ranges = _ontologyService.getInstancesOf(basePropertyRangeClass);
          }
        } else {
          // the range of the property is instance
          ranges = builder.getPropertyRangeInstance(propertyName);
        }

        if (ranges != null) {
          String iName;
          Iterator rIt = ranges.iterator();

          while (rIt.hasNext()) {
            iName = (String)rIt.next();
            
            // Instance names may arrive as "#name" fragments; the leading "#" is stripped so
            // "#foo" and "foo" are stored under the same key.
            if (iName.startsWith("#")) {
              iName = iName.substring(1);
            }

            // The name is recorded even when its description cannot be fetched below, so the
            // instance list can be longer than the description map.
            ocpdesc.addInstance(iName);
            try {
              instanceStruct = null;
              try {
                // Structures built locally are preferred; an unknown concept here just falls back
                // to the directory's individual description.
                instanceStruct = _ontologyService.getConstructedOntologyStructure(iName);
              } catch (QueryState.UnknownConceptException uce) {}
              instanceDesc = null;
              if (instanceStruct != null) {
            	  instanceDesc = new OntInstanceDescriptionImpl(instanceStruct);
              } else {
                instanceDesc = _ontologyService.getIndividualDesc(iName);
              }

              if (instanceDesc != null) {
                for (Iterator itProp = instanceDesc.getProperties().iterator(); itProp.hasNext();) {
                  OntPropertyDescription pd = (OntPropertyDescription) itProp.next();
                  String val = pd.getFirstValue();
                  List l = null;
                  // getFirstValue is dereferenced unchecked, so a property with no value would
                  // throw out of this loop into the per-property handlers; only values with this
                  // prefix get a schema attached.
                  if (val.startsWith("urn:KAoSXMLSchema")) {
                    l = _ontologyService.getSchema(pd.getFirstValue());
                    pd.setValueDescForValue(pd.getFirstValue(), l);
                  }
                }
                ocpdesc.addInstanceDescription(iName, instanceDesc);
              }
            } catch (QueryState.UnknownConceptException uce) {
              if (_logger.isEnabledFor(4)) {
                _logger.logMessage(".precomputeClass - " + uce, 4);
              }
            } catch (OntologyService.ReasoningException re) {
              if (_logger.isEnabledFor(2)) {
                _logger.logMessage(".precomputeClass - " + re, 2);
              }
            } catch (IOException ioe) {
              if (_logger.isEnabledFor(2)) {
                _logger.logMessage(".precomputeClass - " + ioe, 2);
              }
            } catch (URISyntaxException urise) {
              if (_logger.isEnabledFor(2)) {
                _logger.logMessage(".precomputeClass - " + urise, 2);
              }
            }

          }
        }

        // we already have the base property.  Try to get the
        // subproperties
        Set subProperties = _ontologyService.getSubPropertiesOf(propertyName);
        if (subProperties != null) {
            ocpdesc.addSubpropertyNames(subProperties);
        }

        // set additional flags on the range as necessary 
        
        // set the complement restriction
        ocpdesc.setComplement(builder.isRangeComplement(propertyName));
        // set the restriction type
        ocpdesc.setRangeRestrictionType(builder.getRestrictionTypeName(propertyName));
        // make sure to add the new precomputed property to our gathered descriptions
        ocdret.addProperty(ocpdesc);

      } catch (ValueNotSet vns) {
        if (_logger.isEnabledFor(2)) {
          _logger.logMessage(".precomputeClass - " + vns, 2);
        }
      } catch (RangeIsBasedOnInstances ribi) {
        if (_logger.isEnabledFor(2)) {
          _logger.logMessage(".precomputeClass - " + ribi, 2);
        }
      } catch (RangeIsBasedOnAClass riboac) {
        if (_logger.isEnabledFor(2)) {
          _logger.logMessage(".precomputeClass - " + riboac, 2);
        }
      } catch (DirectoryFailure assf) {
          if (_logger.isEnabledFor(2)) {
            _logger.logMessage(".precomputeClass - " + assf, 2);
          }
      } catch (QueryState.UnknownConceptException uce) {
        if (_logger.isEnabledFor(4)) {
          _logger.logMessage(".precomputeClass - " + uce, 4);
        }
      } catch (OntologyService.ReasoningException re) {
    	 // Unlike the other handlers these print to standard error instead of the logger, and the
    	 // property is still dropped.
    	 re.printStackTrace();
      } catch (DatatypeException e) {
    	e.printStackTrace();
      }
    }
    return ocdret;
  }

  protected void printDebugString(String msg, int msgLevel) {
    _logger.logMessage("\n" + this.getClass().getName() + msg, msgLevel);
  }
}
