/*
 * Builds an ontology class derived from ActionHistory whose intersection carries up to two
 * restrictions on the hasRegisteredAction property: an all-values-from restriction naming the
 * registered action class, and a minimum-cardinality restriction. Each setter creates its
 * restriction once and afterwards only updates it, so repeated calls never add extra operands.
 * getOntologyActionHistoryContainer packs this class and the registered action's model into a
 * container. readFromActionHistoryContainer reverses that, telling the two restrictions apart by
 * their labels. Both setters throw ClassNameNotSet when the inherited class model is null.
 */
package kaos.policy.history;

import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;

import java.util.Iterator;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ActionHistoryConcepts;

public class ActionHistoryBuilder extends KAoSClassBuilderImpl

{
   /**
    * Null until setMinCardinality or a model read sets it; while null, getMinCardinality throws
    * ValueNotSet.
    */
   private MinCardinalityRestriction _minCardinality;

   /**
    * Links hasRegisteredAction to the registered action class; once it exists, later
    * setRegisteredAction calls only change its range.
    */
   private Restriction _historyRestriction;

   /**
    * Property constrained by both restrictions; created in the constructor and replaced when a
    * stored model is read.
    */
   private OntProperty _hasRegisteredAction;

   /**
    * Null until setRegisteredAction or readFromActionHistoryContainer; the getters below throw
    * when it is null.
    */
   private KAoSClassBuilderImpl _registeredAction;
   /**
    * Carried unchanged into the container built by getOntologyActionHistoryContainer.
    */
   private KAoSRoleValueMapContainer _registeredActionRVMContainer;

   public ActionHistoryBuilder(String classURI)
   {
      super(classURI);

      try
      {
         // A failure here is only printed, so the builder is still constructed without the
         // ActionHistory base.
         super.addBaseClass(ActionHistoryConcepts.ActionHistory);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // Uses the class model prepared by the superclass constructor, so both restrictions can
      // refer to this property.
      _hasRegisteredAction = _currentClassModel
         .createObjectProperty(ActionHistoryConcepts.hasRegisteredAction());
   }

   public void setRegisteredAction(KAoSClassBuilderImpl action)
      throws ClassNameNotSet
   {
      // Assigned before the model check, so the action is recorded even when ClassNameNotSet is
      // thrown.
      _registeredAction = action;
      if (_currentClassModel == null)
      {
         throw new ClassNameNotSet();
      }

      OntClass newRangeCls = null;

      try
      {
         // Brings a class with the action's URI into this model so the restriction can use it as
         // its range.
         newRangeCls = _currentClassModel.createClass(action.getClassName());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      if (_historyRestriction == null)
      {
         // Numbered by the restrictions already held; with namespace "urn:x#" and two entries the
         // name is "urn:x#Restriction2".
         String restrictionName = _classNameSpace + "Restriction"
            + _restrictions.size();
         _historyRestriction = _currentClassModel
            .createAllValuesFromRestriction(restrictionName, _hasRegisteredAction,
               newRangeCls);

         // readActionHistoryFromModel recognises this restriction by this exact label.
         _historyRestriction.addLabel("coginst_Class", null);
         _restrictions.put(ActionHistoryConcepts.hasRegisteredAction(), _historyRestriction);

         // Becomes an operand of the intersection, so every registered action of a member must
         // belong to the range class.
         _currentClass.asIntersectionClass().addOperand(_historyRestriction);
         _propertyNames.add(ActionHistoryConcepts.hasRegisteredAction());
      }

      else
      {
         // Swapping the range in place avoids a second operand in the intersection.
         AllValuesFromRestriction avfr = _historyRestriction.asAllValuesFromRestriction();
         avfr.setAllValuesFrom(newRangeCls);
      }
   }

   public String getRegisteredActionClassName()
      throws ClassNameNotSet
   {
      // Ends in ClassNameNotSet when no action is registered or when its getClassName call fails.
      if (_registeredAction != null)
         try
         {
            return _registeredAction.getClassName();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      throw new ClassNameNotSet();
   }

   public KAoSClassBuilderImpl getRegisteredActionClass()
      throws ValueNotSet
   {
      if (_registeredAction != null)
         return _registeredAction;
      throw new ValueNotSet();
   }

   public SerializableOntModelImpl getRegisteredActionClassModel()
      throws ValueNotSet
   {
      if (_registeredAction != null)
         try
         {
            return _registeredAction.getOntClass();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      throw new ValueNotSet();
   }

   public void setMinCardinality(int count)
      throws ClassNameNotSet
   {
      if (_currentClassModel == null)
      {
         throw new ClassNameNotSet();
      }

      if (_minCardinality == null)
      {
         // The name is fixed per namespace, unlike the numbered all-values-from restriction,
         // because only one is ever created here.
         String restrictionName = _classNameSpace + "MinCardinalityRestriction";
         _minCardinality = _currentClassModel.createMinCardinalityRestriction(
            restrictionName, _hasRegisteredAction, count);

         // Any label other than "coginst_Class" is read back as the minimum-cardinality
         // restriction.
         _minCardinality.addLabel("coginst_Cardinality", null);

         _currentClass.asIntersectionClass().addOperand(_minCardinality);
      }

      else
      {
         MinCardinalityRestriction mcr = _minCardinality
            .asMinCardinalityRestriction();
         // Changes the count in place, for example from 1 to 3, without adding a new operand.
         mcr.setMinCardinality(count);
      }
   }

   public int getMinCardinality()
      throws ValueNotSet
   {
      if (_minCardinality != null)
         return _minCardinality.getMinCardinality();
      else
         throw new ValueNotSet();
   }

   public OntologyActionHistoryContainer getOntologyActionHistoryContainer()
   {
      OntologyActionHistoryContainer oac = null;

      try
      {
         // With no registered action, getRegisteredActionClassName throws; the error is printed
         // and the method returns null.
         oac = new OntologyActionHistoryContainer(
            getClassName(), getOntClass(), getRegisteredActionClassName(),
            getRegisteredActionClassModel());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // The role value map container is attached only when a container was built and one has been
      // set.
      if (oac != null && _registeredActionRVMContainer != null)
         oac.setRegisteredActionRVMContainer(_registeredActionRVMContainer);

      return oac;
   }

   public void setRegisteredActionRVMContainer(KAoSRoleValueMapContainer actionContainer)
   {
      _registeredActionRVMContainer = actionContainer;
   }

   public KAoSRoleValueMapContainer getRegisteredActionRVMContainer()
   {
      return _registeredActionRVMContainer;
   }

   public void readFromActionHistoryContainer(OntologyActionHistoryContainer oac)
   {
      try
      {
         SerializableOntModelImpl history = oac.getHistoryBuilderModel();
         String historyClass = oac.getHistoryBuilderClassName();

         // The history model is restored first, then the registered action rebuilt from its own
         // model and class name.
         readActionHistoryFromModel(history, historyClass);

         readRegisteredActionFromModel(
            oac.getRegisteredActionModel(), oac.getRegisteredActionClassName());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      
      // Kept in a separate try, so the container is still copied when reading the models failed.
      try
      {
         setRegisteredActionRVMContainer(oac.getRegisteredActionRVMContainer());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   private void readActionHistoryFromModel(SerializableOntModelImpl model, String classURI)
   {
      // Replaces the builder's model and namespace with the stored ones; the class URI serves as
      // the namespace.
      _currentClassModel = model;
      _classNameSpace = classURI;

      Restriction res = null;
      OntProperty dc = null;

      // Every restriction in the model is visited; if several carry the same label, the last one
      // visited wins.
      Iterator it = _currentClassModel.listRestrictions();

      while (it.hasNext())
      {
         res = (Restriction)it.next();

         String resType = res.getLabel(null);

         printDebugString("\n\n found restriction " + res.getURI(), 5);

         dc = res.getOnProperty();


         printDebugString("on property " + dc.getURI(), 5);

         // Matches the label written by setRegisteredAction; the property found on this
         // restriction becomes _hasRegisteredAction.
         if (resType.equals("coginst_Class"))
         {
            _historyRestriction = res.asAllValuesFromRestriction();
            _hasRegisteredAction = dc;

            String roleName = dc.getURI();

            _propertyNames.add(roleName);
            _restrictions.put(roleName, res);
         }

         else
         {
            // any other restriction is the minimum cardinality one
            _minCardinality = res.asMinCardinalityRestriction();
         }
      }
   }

   private void readRegisteredActionFromModel(SerializableOntModelImpl model, String classURI)
   {
      // Wraps the stored model in a new builder rather than reusing the original builder object.
      _registeredAction = new KAoSClassBuilderImpl(model, classURI);
   }

}
