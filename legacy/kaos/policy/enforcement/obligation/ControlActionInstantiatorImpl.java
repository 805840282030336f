/*
 * Builds the control action instance that goes with a triggering action instance. The action class
 * and target roles come from a control description, and the actor comes from the trigger. Both
 * instantiate variants follow the same three paths. When the trigger carries a property populator
 * key, a populator from PropertyPopulatorFactory supplies properties whose instances become
 * targets. With no key and no control target roles, an instance with no targets is returned.
 * Otherwise each control role name is filled from the control description, then from the trigger.
 * The policy variant first tries the policy's role-value maps for each role.
 */
package kaos.policy.enforcement.obligation;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.ontology.repository.ActionInstanceDescription;
import kaos.ontology.repository.TargetInstanceDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.KAoSProperty;
import kaos.policy.information.PolicyInformation;

public final class ControlActionInstantiatorImpl implements ControlActionInstantiator {
    
    /**
     * Returns null when the populator named by the trigger cannot be found or yields no
     * properties. Otherwise it returns a new instance, possibly with an empty target set.
     */
    public ActionInstanceDescription instantiate(   BasicActionDescription controlBasicAD,
                                                    ActionInstanceDescription   triggerAID ) {
        
        printDebugString(".instantiate: received\n      *** controlBasicAD: \n     " + controlBasicAD +
                 "\n     *** triggerAID: \n       " + triggerAID, 4);
        
        triggerAID.getActionClassName();
        
        // The action class of the result comes from the control description, not the trigger.
        String actionName = controlBasicAD.getBaseActionClassName();
        
        // The returned instance carries the trigger's actor unchanged.
        Object actorObj = triggerAID.getActor();
        
        Vector controlPropertiesNames = controlBasicAD.getTargetRoleNames();
        printDebugString(".instantiate: controlPropertiesNames from controlBasicAD \n     " + controlPropertiesNames, 4);
        
        HashSet allTargetInstances = new HashSet();
        
        // When present, this key decides the path ahead of the control role names.
        String populatorKey = triggerAID.getPropertyPopulatorKey();
        
        // Roles that are null or empty are treated alike.
        if (controlPropertiesNames == null || controlPropertiesNames.isEmpty() ) {
            // ---- control AID has no targets
            if ( populatorKey == null ) {
                // there is no property populator, so CAID has no targets and neither controlBasicAD
                ActionInstanceDescription returnedInstance =  new ActionInstanceDescription(actionName, actorObj, new HashSet());
                printDebugString(".instantiate: returning control AID: \n" + returnedInstance, 4);
                return returnedInstance;
            }
            // use the property populator attached to the triggering AID
            PropertySpecializedPopulator propertyPopulator = PropertyPopulatorFactory.getInstance(populatorKey);
            if (propertyPopulator == null) return null;
            printDebugString(".instantiate: will use mapping: " + populatorKey + " and its property populator to populate properties.", 4);

            // A null or empty property set also yields null, so the caller receives no instance at
            // all.
            Set properties = propertyPopulator.populateProperties( controlBasicAD, triggerAID );
            if (properties == null || properties.isEmpty()) return null;
            printDebugString(".instantiate: received properties: " + properties,  4 );
            Iterator propsIt = properties.iterator();
            // Each property's name becomes the role name of every one of its instances. For
            // example, property "dest" with instances {x, y} gives targets (dest, x) and (dest,
            // y). Null properties are skipped.
            while (propsIt.hasNext()) {
               KAoSProperty prop =  (KAoSProperty)propsIt.next();
               if (prop != null) {
                   String propertyName = prop.getPropertyName();
                   Set propInstances  = prop.getAllInstances();
                   allTargetInstances.addAll(getTargetInstDescriptions(propertyName, propInstances));
               }
            }
        }
        else if ( populatorKey != null ) {
            // --------- control target roles names not null ---------
            // there is property populator attached to triggering AID
            PropertySpecializedPopulator propertyPopulator = PropertyPopulatorFactory.getInstance(populatorKey);
            if (propertyPopulator == null) return null;
            printDebugString(".instantiate: will use mapping: " + populatorKey + " and its property populator to populate properties.", 4);

            Set properties = propertyPopulator.populateProperties( controlBasicAD, triggerAID );
            if (properties == null || properties.isEmpty()) return null;
            printDebugString(".instantiate: received properties: " + properties,  4 );
            Iterator propsIt = properties.iterator();
            while (propsIt.hasNext()) {
               KAoSProperty prop =  (KAoSProperty)propsIt.next();
               if (prop != null) {
                   String propertyName = prop.getPropertyName();
                   Set propInstances  = prop.getAllInstances();
                   allTargetInstances.addAll(getTargetInstDescriptions(propertyName, propInstances));
               }
            }
        }
        else {   // just go through controlPropertiesNames; no use of KAoSProperties and KAoSPropertyPopulator
            for (Enumeration e = controlPropertiesNames.elements(); e.hasMoreElements(); ) {
                
                String controlPropertyName = (String)e.nextElement();
                printDebugString(".instantiate: getting instances for property: " + controlPropertyName, 4);
                
                // Control instances take precedence. The trigger is consulted only when the
                // control description has none for this role, so role "r" with none in control and
                // {i} in the trigger yields target (r, i).
                Set instances =  controlBasicAD.getInstancesForTarget(controlPropertyName);
                if ( instances == null )   {
                    // this property has no instances specified in control AID
                    instances = triggerAID.getInstancesForTarget(controlPropertyName);
                    if (instances == null) {
                        // this property has no instances specified in trigger AID
                        controlBasicAD.getTargetClassName(controlPropertyName);
                    }
                }
                // A role with no instances in either description contributes no target, and the
                // result simply lacks that role.
                if (instances != null) {
                    // add these instances to list of all instances
                    printDebugString(".instantiate: got instances:  \n     " + instances, 4);
                    // Wraps each instance under the control role name, the same work
                    // getTargetInstDescriptions does in the other paths.
                    Iterator it = instances.iterator();
                    while (it.hasNext()) {
                        Object propertyInstance = it.next();
                        TargetInstanceDescription targetDesc = new TargetInstanceDescription(controlPropertyName, propertyInstance);
                        printDebugString(".instantiate: adding TargetInstanceDescription \n     " + targetDesc, 4);
                        // Targets collect in a HashSet, so entries equal by
                        // TargetInstanceDescription.equals are kept once.
                        allTargetInstances.add(targetDesc);
                    }
                }
            }// for next  targetRoleName in controlAID
        } // else
        // Every non-null result is built here from the collected targets, which may be empty.
        ActionInstanceDescription returnedInstance =  new ActionInstanceDescription(actionName, actorObj, allTargetInstances);
        printDebugString(".instantiate: returning control AID: \n" + returnedInstance, 4);
        return returnedInstance;
        
    }
    
    /**
     * Works like the description variant, using the policy's control action, and logs at level 2
     * when no populator matches the key. In the role loop it first consults the policy's
     * role-value maps.
     */
    public ActionInstanceDescription instantiate(   PolicyInformation controlPolicy,
                                                    ActionInstanceDescription   triggerAID ) {
        
        // properties are taken from the control action of the policy
        BasicActionDescription controlBasicAD = controlPolicy.getControlsAction();
        
        printDebugString(".instantiate: received\n      *** policy info: \n     " + controlPolicy +
                 "\n     *** triggerAID: \n       " + triggerAID, 4);
        
        triggerAID.getActionClassName();
        
        String actionName = controlBasicAD.getBaseActionClassName();
        
        Object actorObj = triggerAID.getActor();
        
        Vector controlPropertiesNames = controlBasicAD.getTargetRoleNames();
        printDebugString(".instantiate: controlPropertiesNames from controlBasicAD \n     " + controlPropertiesNames, 4);
        
        HashSet allTargetInstances = new HashSet();
        
        String populatorKey = triggerAID.getPropertyPopulatorKey();
        
        // Roles that are null or empty take the no-target or populator path, exactly as in the
        // other variant.
        if (controlPropertiesNames == null || controlPropertiesNames.isEmpty()) {
            
            // ---- control BasicActionDescription has no target roles
            
            if ( populatorKey == null ) {
                // there is no property populator, so CAID has no targets and neither controlBasicAD
                ActionInstanceDescription returnedInstance =  new ActionInstanceDescription(actionName, actorObj, new HashSet());
                printDebugString(".instantiate: returning control AID: \n" + returnedInstance, 4);
                return returnedInstance;
            }
            // use the property populator attached to the triggering AID
            PropertySpecializedPopulator propertyPopulator = PropertyPopulatorFactory.getInstance(populatorKey);
            // Logged as a problem before returning null, so a missing populator is visible at
            // level 2.
            if (propertyPopulator == null) {
                printDebugString(".instantiate: cannot retrieve PropertySpecializedPopulator for: " + populatorKey +
                        " Unable to determine obligations!\n", 2);
                return null;
            }
            printDebugString(".instantiate: will use mapping: " + populatorKey + " and its property populator to populate properties.", 4);

            Set properties = propertyPopulator.populateProperties( controlBasicAD, triggerAID );
            // A populator that finds nothing yields null here too.
            if (properties == null || properties.isEmpty()) return null;
            printDebugString(".instantiate: received properties: " + properties,  4 );
            Iterator propsIt = properties.iterator();
            while (propsIt.hasNext()) {
               KAoSProperty prop =  (KAoSProperty)propsIt.next();
               if (prop != null) {
                   String propertyName = prop.getPropertyName();
                   Set propInstances  = prop.getAllInstances();
                   allTargetInstances.addAll(getTargetInstDescriptions(propertyName, propInstances));
               }
            }
        }
        else if ( populatorKey != null ) {
            // --------- control target roles names not null ---------
            // there is property populator attached to triggering AID
            PropertySpecializedPopulator propertyPopulator = PropertyPopulatorFactory.getInstance(populatorKey);
            if (propertyPopulator == null) {
                printDebugString(".instantiate: cannot retrieve PropertySpecializedPopulator for: " + populatorKey +
                        " Unable to determine obligations!\n", 2);
                return null;
            }
            printDebugString(".instantiate: will use mapping: " + populatorKey + " and its property populator to populate properties.", 4);

            Set properties = propertyPopulator.populateProperties( controlBasicAD, triggerAID );
            if (properties == null || properties.isEmpty()) return null;
            printDebugString(".instantiate: received properties: " + properties,  4 );
            Iterator propsIt = properties.iterator();
            while (propsIt.hasNext()) {
               KAoSProperty prop =  (KAoSProperty)propsIt.next();
               if (prop != null) {
                   String propertyName = prop.getPropertyName();
                   Set propInstances  = prop.getAllInstances();
                   allTargetInstances.addAll(getTargetInstDescriptions(propertyName, propInstances));
               }
            }
        }
        else {   // just go through controlPropertiesNames; no use of KAoSProperties and KAoSPropertyPopulator
            for (Enumeration e = controlPropertiesNames.elements(); e.hasMoreElements(); ) {
                
                String controlPropertyName = (String)e.nextElement();
                printDebugString(".instantiate: getting instances for property: " + controlPropertyName, 4);
                
                // we first follow control property value maps in this policy, if any
                Set instances =  getInstancesBasedOnRVM(controlPropertyName, controlPolicy, triggerAID);
                // Null arrives only when the policy has no map container or no maps for this
                // role's path.
                if (instances == null) {
                    // there is no policy rvm mapping for any property values
                    // then look first in controlBasicAD
                    instances =  controlBasicAD.getInstancesForTarget(controlPropertyName);
                    if ( instances == null )   {
                        // this property has no instances specified in control AID
                        instances = triggerAID.getInstancesForTarget(controlPropertyName);
                        if (instances == null) {
                            // this property has no instances specified in trigger AID
                            controlBasicAD.getTargetClassName(controlPropertyName);
                        }
                    }
                }
                if (instances != null) {
                    // add these instances to list of all instances
                    printDebugString(".instantiate: got instances:  \n     " + instances, 4);
                    // Instances found through the maps are the trigger's own objects and are
                    // wrapped here under the control role name.
                    allTargetInstances.addAll(getTargetInstDescriptions(controlPropertyName, instances));
                }
            }// for next  targetRoleName in controlAID
        } // else
        ActionInstanceDescription returnedInstance =  new ActionInstanceDescription(actionName, actorObj, allTargetInstances);
        printDebugString(".instantiate: returning control AID: \n" + returnedInstance, 4);
        return returnedInstance;
        
    }// end method instantiate
 
    /**
     * Returns null when the policy has no role-value map container or findMapsForSubPath returns
     * null. Otherwise it returns a set, possibly empty, of instances taken from the trigger.
     */
    private Set getInstancesBasedOnRVM(String controlPropertyName    ,
                                       PolicyInformation controlPolicy,
                                       ActionInstanceDescription   triggerAID ) {
        
        KAoSRoleValueMapContainer rvmContainer = controlPolicy.getPolicyRVM();
        
        if (rvmContainer == null) return null;
        
        Set allTargetInstances = null;
        
        // The sub-path pairs the controls concept with the role name, and it identifies maps that
        // constrain this control role.
        Vector subPath = new Vector();
        subPath.add(PolicyConcepts.controls());
        subPath.add(controlPropertyName);
        
        List maps = rvmContainer.findMapsForSubPath(subPath);
        if (maps != null) {
           // find all maps relevant to the same property
           allTargetInstances = new HashSet();
           Iterator mapsIT = maps.iterator();
           while (mapsIT.hasNext()) {
               KAoSRoleValueMap krvMap = (KAoSRoleValueMap)mapsIT.next();
               // Path sides are compared in string form. Whichever side starts with the sub-path's
               // string is taken as the control side, the first side winning if both match, and
               // the other side is the value path.
               String subPathString = subPath.toString();
               // get the value path to this property (in this map)
               List resultPath = null;
               if (krvMap.getFirstPath().toString().startsWith(subPathString)) {
                   resultPath = krvMap.getSecondPath();
               }
               else if (krvMap.getSecondPath().toString().startsWith(subPathString)) {
                   resultPath = krvMap.getFirstPath();
               }
               
               // The last element of the value path is cast to String and used as a role name on
               // the trigger. For a value path ending in "dest", the trigger's "dest" instances
               // are looked up.
               if (resultPath != null && resultPath.size() > 0) {
                   // the last element of the path names the value
                      String value = (String)resultPath.get(resultPath.size() - 1);
                      // Only equality and the two containment map types contribute. Maps of any
                      // other type are ignored.
                      if (krvMap.getMapType().equals(KAoSRoleValueMap.EQUALITY_MAP) 
                              || krvMap.getMapType().equals(KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP)
                              || krvMap.getMapType().equals(KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP))  {
                         // Instances from several matching maps accumulate in one set, and a
                         // trigger lacking the role adds nothing.
                         if ( triggerAID.isTargetPresent(value) ) {
                             // look up instances for this property in action description of trigger
                             Set triggerSInstances = triggerAID.getInstancesForTarget(value);
                             // add the trigger's instances themselves; the caller wraps them
                             // as target descriptions under the control role name.
                             if (triggerSInstances != null) allTargetInstances.addAll(triggerSInstances);
                         }
                      }// if equality or containment map, check against instances in triggering AID
                }// if value path is not empty
            }// for each relevant map 
       } // if maps != null
       // An empty set here is distinct from null: it tells the caller to stop looking elsewhere
       // for this role.
       return allTargetInstances;
    }// end method getInstancesBasedOnRVM
    
    /**
     * Pairs each instance with the given role name in a new HashSet. It returns an empty set,
     * never null, when instances is null.
     */
    private Set getTargetInstDescriptions( String propertyName, Set instances ) {
        
        HashSet allTargetInstances = new HashSet();
        if (instances != null) {
             // add these instances to list of all instances
             printDebugString(".getTargetInstDescriptions: got instances:  \n     " + instances, 4);
             Iterator it = instances.iterator();
             while (it.hasNext()) {
                 Object propertyInstance = it.next();
                 TargetInstanceDescription targetDesc = new TargetInstanceDescription(propertyName, propertyInstance);
                 printDebugString(".getTargetInstDescriptions: adding TargetInstanceDescription \n     " + targetDesc, 4);
                 allTargetInstances.add(targetDesc);
            }
         }
        return allTargetInstances;
    } 
    
    /**
     * Prefixes the class name. Level 2 marks failures and level 4 marks detail tracing in this
     * class.
     */
    protected void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + getClass().getName() + msg,  loggerDisplayLevel);
    }
    
    private Logger _logger = Logger.getLogger( this );
}
