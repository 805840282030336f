/*
 * Converts between KAoS action descriptions and OWL held in Jena ontology models. In the outbound
 * direction, getOWL and getKAoSInstanceBuilder turn a BasicActionDescription into a single named
 * instance and serialise it. In the inbound direction, the text is parsed with base "urn:KAoS#"
 * and each individual that no statement refers to is expanded recursively into a KAoSInstance.
 * That instance is then optionally wrapped as an ActionInstanceDescription or
 * BasicActionDescription. readFromClassModel fills a BasicActionDescription from a
 * KAoSClassBuilderImpl and an OntologyInterfaces lookup. Class objects used for type dispatch are
 * cached in static fields that loadClass fills on first use.
 */
package kaos.ontology.util;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.ontology.repository.ActionInstanceDescription;
import kaos.ontology.repository.TargetInstanceDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.KAoSInstance;
import kaos.policy.information.KAoSProperty;
import kaos.policy.information.OntologyInterfaces;

public class OntConversionUtils {
	/**
	 * Class cache filled on first use by the ternary at each use site, so the class is looked up
	 * by name only while the field is still null.
	 */
	static Class ontConversionUtilsClass;

	/**
	 * Built during class initialisation; a class that cannot be found surfaces as
	 * NoClassDefFoundError from loadClass rather than a checked exception.
	 */
	private static Logger _logger = Logger
			.getLogger((ontConversionUtilsClass == null) ? (ontConversionUtilsClass = loadClass("kaos.ontology.util.OntConversionUtils"))
					: ontConversionUtilsClass);

	static Class basicActionDescriptionClass;

	static Class actionInstanceDescriptionClass;

	/**
	 * Compared with the actionClass argument in getActionDescriptions to select which wrapper
	 * type, if any, each converted instance becomes.
	 */
	static Class kaosInstanceClass;

	/**
	 * Returns the builder's serialisation decoded as UTF-8, or an empty string if that decoding
	 * throws.
	 */
	public static String getOWL(BasicActionDescription bad) {
		KAoSInstanceBuilder kib = OntConversionUtils.getKAoSInstanceBuilder(bad);

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		kib.write(os);

		String result = "";

		try {
			result = os.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The instance is typed with the full action name, and its properties come from every property
	 * of the description except the Action property. Each value goes into the builder as an object
	 * or datatype value depending on whether it contains '#'.
	 */
	public static KAoSInstanceBuilder getKAoSInstanceBuilder(
			BasicActionDescription ad) {
		//Creating the return instance builder with the correct name

		//Getting the actionName
		String actionName = new String();

		Set actionTypes = ad.getActionTypes();

		Iterator atIter = actionTypes.iterator();

		// Keeps only the last element the iterator returns; with no action types the name stays
		// empty.
		while (atIter.hasNext()) {
			actionName = atIter.next().toString();
		}

		String shortActionName = actionName;

		// Only the text after the first '#' is kept, e.g. "urn:X#Send" gives "Send". A name
		// without '#' is used whole.
		int hashIdx = actionName.indexOf('#');

		if (hashIdx >= 0) {
			shortActionName = shortActionName.substring(hashIdx + 1);
		}

		//Getting the actorName
		String actorName = new String();

		Set actorNames = ad.getAllActorInstances();

		Iterator anIter = actorNames.iterator();

		// As with the action type, only the last actor instance returned counts.
		while (anIter.hasNext()) {
			actorName = anIter.next().toString();
		}

		String shortActorName = actorName;

		hashIdx = actorName.indexOf('#');

		if (hashIdx >= 0) {
			shortActorName = shortActorName.substring(hashIdx + 1);
		}

		//Constructing the instance name
		String instanceName = "urn:KAoS#" + shortActionName + "-For-"
				+ shortActorName + "-" + System.currentTimeMillis();

		// With action "urn:X#Send", actor "urn:X#AgentA" and a clock of 1000 ms, the instance is
		// "urn:KAoS#Send-For-AgentA-1000".
		KAoSInstanceBuilderImpl kib = new KAoSInstanceBuilderImpl(actionName,
				instanceName);

		Enumeration adPropEnum = ad.getAllProperties();

		while (adPropEnum.hasMoreElements()) {
			KAoSProperty adProp = (KAoSProperty) adPropEnum.nextElement();

			String adPropName = adProp.getPropertyName();

			// The action type is already carried by the class passed to the builder constructor,
			// so the Action property is not repeated as a value.
			if (!ActionConcepts.Action().equals(adPropName)) {
				Set adTargetSet = adProp.getAllInstances();

				Iterator adTargetIter = adTargetSet.iterator();

				while (adTargetIter.hasNext()) {
					String adTarget = adTargetIter.next().toString();

					try {
						//Values containing a '#' are treated as references to instances
						if (adTarget.indexOf('#') >= 0) {
							kib.addObjectPropertyValue(adPropName, adTarget);
						} else {
							kib.addDatatypePropertyValue(adPropName, adTarget);
						}
					} catch (ValueNotSet e) {
						// A value that cannot be set is reported and skipped; the remaining values
						// and properties are still added.
						e.printStackTrace();
					}
				}
			}
		}

		return kib;
	}

	/**
	 * Parses the text and returns the first BasicActionDescription produced, in the model's
	 * individual order, or null if none is produced.
	 */
	public static BasicActionDescription getBasicActionDescription(String owl) {
		Vector adVector = getActionDescriptions(owl,
				(basicActionDescriptionClass == null) ? (basicActionDescriptionClass = loadClass("kaos.policy.information.BasicActionDescription"))
						: basicActionDescriptionClass);

		if (adVector.size() > 0) {
			return (BasicActionDescription) adVector.elementAt(0);
		}

		return null;
	}

	/**
	 * Reads directly from the builder's model, so no original OWL text is attached to the result.
	 */
	public static BasicActionDescription getBasicActionDescription(
			KAoSInstanceBuilder kib) {
		Vector adVector = getActionDescriptions(kib,
				(basicActionDescriptionClass == null) ? (basicActionDescriptionClass = loadClass("kaos.policy.information.BasicActionDescription"))
						: basicActionDescriptionClass);

		if (adVector.size() > 0) {
			return (BasicActionDescription) adVector.elementAt(0);
		}

		return null;
	}

	/**
	 * Same as the string overload for BasicActionDescription, but wraps the first top-level
	 * individual as an ActionInstanceDescription.
	 */
	public static ActionInstanceDescription getActionInstanceDescription(
			String owl) {
		Vector aidVector = getActionDescriptions(owl,
				(actionInstanceDescriptionClass == null) ? (actionInstanceDescriptionClass = loadClass("kaos.ontology.repository.ActionInstanceDescription"))
						: actionInstanceDescriptionClass);

		if (aidVector.size() > 0) {
			return (ActionInstanceDescription) aidVector.elementAt(0);
		}

		return null;
	}

	/**
	 * Given an ontology and the name of an instance, this method constructs and
	 * returns a KAoSInstance representing the information contained
	 * in that instance.
	 */
	protected static KAoSInstance getKAoSInstance(OntModel ontModel,
			String instanceName) {
		// Starts the recursion with an empty path of instances being expanded.
		return getKAoSInstance(ontModel, instanceName, new HashSet());
	}

	/**
	 * Returns null when the name is not an individual in the model. Otherwise every statement
	 * about the individual becomes one KAoSProperty: rdf:type values are recorded as class names,
	 * and other values are either expanded recursively or kept as strings.
	 */
	private static KAoSInstance getKAoSInstance(OntModel ontModel,
			String instanceName, Set path) {

		Individual ontInst = ontModel.getIndividual(instanceName);

		if (ontInst == null) {
			return null;
		}

		// The URI is added before its properties are walked and removed afterwards. As a result,
		// only ancestors on the current branch block expansion, and an individual reached through
		// two separate branches is expanded in each.
		path.add(instanceName);

		// The type comes from getRDFType(true), which asks Jena for a direct type of the
		// individual.
		KAoSInstance ret = new KAoSInstance(ontInst.getRDFType(true).getURI(),
				instanceName);

		for (Iterator propIter = ontInst.listProperties(); propIter.hasNext();) {
			Statement stmt = (Statement) propIter.next();

			if (stmt.getObject() == null) {
				continue;
			}

			// Literals contribute their lexical form without datatype or language tag; resources
			// contribute their toString form, which is the URI for named resources.
			String propVal = (stmt.getObject() instanceof Literal) ? ((Literal) stmt
					.getObject()).getLexicalForm() : stmt.getObject().toString();

			//Creating property
			KAoSProperty kp = new KAoSProperty(stmt.getPredicate().getURI());

			if ((stmt.getPredicate().getURI())
					.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
				//In this case the "value" is a class instead of an instance
				kp.addInstance(propVal);
				kp.setClassName(propVal);
			} else {
				// A value that names an individual in the model is converted recursively unless it
				// is already being converted higher up; anything else is kept as its string form
				// and tagged "String".
				Individual checkInst = ontModel.getIndividual(propVal);

				// For A referring to B and B referring back to A, the inner reference to A is on
				// the path and is stored as the string of its URI.
				if (checkInst == null || path.contains(propVal)) {
					//XML literal
					kp.addInstance(propVal);
					kp.setClassName("String");
				} else {
					// Individuals on the current conversion path are not expanded again, so
					// loops terminate.
					kp.addInstance(getKAoSInstance(ontModel, propVal, path));
					kp.setClassName("KAoSInstance");
				}
			}

			ret.addProperty(kp);
		}

		path.remove(instanceName);

		return ret;
	}

	/**
	 * Converts the individuals in the builder's instance model without parsing any text.
	 */
	public static Vector getActionDescriptions(KAoSInstanceBuilder kib,
			Class actionClass) {
		OntModel instanceModel = kib.getInstanceOntModel();

		return getActionDescriptions(instanceModel, actionClass);
	}

	public static Vector getActionDescriptions(String owl, Class actionClass) {
		// getBytes uses the platform default charset, so the text is encoded with it before Jena
		// parses it.
		ByteArrayInputStream bis = new ByteArrayInputStream(owl.getBytes());

		SerializableOntModelImpl instanceModel = new SerializableOntModelImpl();

		String baseURI = "urn:KAoS#";

		instanceModel.read(bis, baseURI);

		Vector retVector = getActionDescriptions(instanceModel, actionClass);

		for (int i = 0; i < retVector.size(); i++) {
			// Each result is cast to KAoSInstance and given the source text, so it can later
			// return the OWL it was read from.
			KAoSInstance ki = (KAoSInstance) retVector.elementAt(i);

			ki.setOriginalOWL(owl);
		}

		return retVector;
	}

	/**
	 * This method takes an OWL description of a repository ontology and returns
	 * a Vector containing the name(s) of any classes defined in the ontology
	 * whose label is KAOS_CLASS. Such classes are considered action classes.
	 */
	public static Vector retrieveActionClassNames(String owl) {
		// Parses the text the same way as getActionDescriptions, using base "urn:KAoS#", then
		// scans the classes of the resulting model.
		ByteArrayInputStream bis = new ByteArrayInputStream(owl.getBytes());

		SerializableOntModelImpl model = new SerializableOntModelImpl();

		String baseURI = "urn:KAoS#";

		model.read(bis, baseURI);

		return retrieveActionClassNames(model);
	}

	public static Vector retrieveActionClassNames(OntModel model) {
		Vector retVector = new Vector();

		for (Iterator classIter = model.listClasses(); classIter.hasNext();) {
			OntClass cls = (OntClass) classIter.next();

			// getLabel(null) accepts a label with any language tag; classes without a label are
			// skipped.
			if ((cls.getLabel(null) != null)
					&& cls.getLabel(null).equals("KAOS_CLASS")) {
				retVector.add(cls.getURI().toString());
			}
		}

		return retVector;
	}

	/**
	 * Walks every individual in the model and converts those that are not the object of any
	 * statement. A null actionClass or the KAoSInstance class returns raw KAoSInstance objects.
	 * ActionInstanceDescription and BasicActionDescription return wrapped ones, and any other
	 * class produces nothing for that individual.
	 */
	public static Vector getActionDescriptions(OntModel instanceModel,
			Class actionClass) {
		Vector retVector = new Vector();

		for (Iterator indivIter = instanceModel.listIndividuals(); indivIter
				.hasNext();) {
			Individual instance = (Individual) indivIter.next();

			// Only top-level individuals (not referenced by other statements) are converted
			if (instanceModel.listStatements(null, null, instance).hasNext()) {
				continue;
			}

			KAoSInstance ki = OntConversionUtils.getKAoSInstance(instanceModel,
					instance.getURI());

			if ((actionClass == null)
					|| actionClass
							.equals((kaosInstanceClass == null) ? (kaosInstanceClass = loadClass("kaos.policy.information.KAoSInstance"))
									: kaosInstanceClass)) {
				retVector.add(ki);
			} else {
				try {
					if (actionClass
							.equals((actionInstanceDescriptionClass == null) ? (actionInstanceDescriptionClass = loadClass("kaos.ontology.repository.ActionInstanceDescription"))
									: actionInstanceDescriptionClass)) {
						ActionInstanceDescription aid = new ActionInstanceDescription(
								ki);

						retVector.add(aid);
					}

					if (actionClass
							.equals((basicActionDescriptionClass == null) ? (basicActionDescriptionClass = loadClass("kaos.policy.information.BasicActionDescription"))
									: basicActionDescriptionClass)) {
						BasicActionDescription bad = new BasicActionDescription(
								ki);

						retVector.add(bad);
					}
				} catch (Exception e) {
					_logger
							.logMessage("Failed to convert action "
									+ instance.getURI() + " to "
									+ actionClass.getName(), e,
									3);
				}
			}
		}

		return retVector;
	}

	/**
	 * Uses the first action type (or null) as the action class and the first actor instance (or
	 * null) as the actor. Every value of every other property becomes one
	 * TargetInstanceDescription.
	 */
	public static ActionInstanceDescription getActionInstanceDescription(
			BasicActionDescription bad) {
		String actionClass = null;

		Set actionTypes = bad.getActionTypes();

		Iterator atIter = actionTypes.iterator();

		if (atIter.hasNext()) {
			actionClass = atIter.next().toString();
		}

		Object actorInst = null;

		Set actorInstances = bad.getAllActorInstances();

		Iterator aiIter = actorInstances.iterator();

		if (aiIter.hasNext()) {
			actorInst = aiIter.next();
		}

		HashSet tidSet = new HashSet();

		Enumeration propsEnum = bad.getAllProperties();

		while (propsEnum.hasMoreElements()) {
			KAoSProperty prop = (KAoSProperty) propsEnum.nextElement();

			String propName = prop.getPropertyName();

			// These two properties are already represented by the actor and action class
			// arguments, so they are not repeated as targets.
			if (propName.equals(ActionConcepts.performedBy())
					|| propName.equals(ActionConcepts.Action())) {
				continue;
			}

			Set propInstSet = prop.getAllInstances();

			Iterator propInstIter = propInstSet.iterator();

			while (propInstIter.hasNext()) {
				Object propInst = propInstIter.next();

				TargetInstanceDescription tid = new TargetInstanceDescription(
						propName, propInst);

				tidSet.add(tid);
			}
		}

		ActionInstanceDescription aid = new ActionInstanceDescription(
				actionClass, actorInst, tidSet);

		return aid;
	}

	/**
	 * This method sets the Action class, the subclasses of the action class and the property Info.
	 */
	public static BasicActionDescription readFromClassModel(
			KAoSClassBuilderImpl model, OntologyInterfaces ont) {
		// Action types end up as the base classes, then the class name, then every subclass of the
		// immediate base class. Elements are appended to the Vector returned by getBaseClasses.
		// Any exception during these lookups returns null, before properties are read.
		BasicActionDescription bad = new BasicActionDescription();

		Vector tvec = null;

		Set actionSubclasses = null;

		String actionName = null;

		try {
			tvec = model.getBaseClasses();

			//include the action name as well. 
			tvec.addElement(model.getClassName());

			// The level check keeps the Vector from being turned into a string when detail logging
			// is off.
			if (_logger.isEnabledFor(4))
				_logger.logMessage("\n the base action classes: " + tvec,
						4);

			actionName = model.getImmediateBaseClass();

			actionSubclasses = ont.getSubClassesOf(actionName);

			bad.setBaseActionClassName(model.getImmediateBaseClass());
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}

		// A null set means the lookup returned nothing; the types then hold only the base classes
		// and class name.
		if (actionSubclasses != null) {
			_logger.logMessage("\n following subclasses found for action class: "
					+ actionName, 4);

			for (Iterator it = actionSubclasses.iterator(); it.hasNext();) {
				Object next = it.next();
				_logger.logMessage("\n" + next.toString(),
						4);
				tvec.addElement(next);
			}
		} else {
			_logger.logMessage("\n no subclasses found for action class: "
					+ actionName, 4);
		}

		bad.setActionTypes(tvec);
		readPropertiesFromClassModel(model, bad, ont);

		return bad;
	}

	/**
	 * This method sets the Action class, the subclasses of the action class and the property Info.
	 */
	public static void readFromClassModel(KAoSClassBuilderImpl model,
			BasicActionDescription bad, OntologyInterfaces ont) {
		//If detailed logging, announce the class model
		if (_logger.isEnabledFor(4)) {
			// Fills a caller-supplied description the same way as the returning overload. Here an
			// exception in the lookups is only printed, and the method still goes on to set the
			// action types and read the properties.
			_logger.logMessage("\n the class model \n ",
					4);
		}

		Vector tvec = null;

		Set actionSubclasses = null;

		String actionName = null;

		try {
			tvec = model.getBaseClasses();

			//include the action name as well. 
			tvec.addElement(model.getClassName());

			if (_logger.isEnabledFor(4))
				_logger.logMessage("\n the base action classes: " + tvec,
						4);

			actionName = model.getImmediateBaseClass();

			actionSubclasses = ont.getSubClassesOf(actionName);

			bad.setBaseActionClassName(model.getImmediateBaseClass());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (actionSubclasses != null) {
			_logger.logMessage("\n following subclasses found for action class: "
					+ actionName, 4);

			for (Iterator it = actionSubclasses.iterator(); it.hasNext();) {
				Object next = it.next();

				_logger.logMessage("\n" + next.toString(),
						4);
				tvec.addElement(next);
			}
		} else {
			_logger.logMessage("\n no subclasses found for action class: "
					+ actionName, 4);
		}

		bad.setActionTypes(tvec);

		readPropertiesFromClassModel(model, bad, ont);

		//If detailed logging, dump the contents of the BAD being returned
		if (_logger.isEnabledFor(4)) {
			_logger.logMessage("\n the BAD after reading \n " + bad.toString()
					+ "\n", 4);
		}
	}

	/**
	 * This method reads and sets the property info. 
	 */
	private static void readPropertiesFromClassModel(
			KAoSClassBuilderImpl model, BasicActionDescription bad,
			OntologyInterfaces ont) {
		// For each property name, instances come either from all instances of the range's base
		// class, looked up through ont, or from the model's own range instances. Complement,
		// restriction type and parent class are then copied. An exception stops the loop, and
		// properties already added stay on the description.
		Vector propNames = model.getPropertyNames();

		try {
			for (int i = 0; i < propNames.size(); i++) {
				String name = (String) propNames.elementAt(i);

				KAoSProperty prop = new KAoSProperty(name);

				if (_logger.isEnabledFor(5)) {
					_logger.logMessage("Working on property " + name,
							5);
				}

				String[] inst = null;

				if (model.isPropertyRangeBasedOnClass(name)) {
					String parent = model.getBasePropertyRangeClass(name);

					prop.setClassName(parent);

					if (_logger.isEnabledFor(5)) {
						_logger.logMessage("Based on Class " + parent,
								5);
					}

					Set instSet = ont.getInstancesOf(parent);

					// A class with no known instances still yields the property, just with no
					// instances.
					if (instSet == null) {
						instSet = new HashSet();
					}

					inst = new String[instSet.size()];

					Object[] obj = instSet.toArray();

					for (int j = 0; j < obj.length; j++) {
						inst[j] = (String) obj[j];

						if (_logger.isEnabledFor(5)) {
							_logger.logMessage("Obtained instance[" + j
									+ "] = " + inst[j], 5);
						}
					}
				} else {
					inst = model.getPropertyRangeInstance(name);
				}

				for (int j = 0; j < inst.length; j++) {
					// A local reference such as "#AgentA" is stored as "AgentA".
					if (inst[j].startsWith("#")) {
						inst[j] = inst[j].substring(1);
					}

					prop.addInstance(inst[j]);
				}

				prop.setComplement(model.isRangeComplement(name));

				prop.setRestrictionType(model.getRestrictionTypeName(name));

				String parClassName = model.getParentPropertyRangeClass(name);

				// The parent range class is set only when the model reports one, leaving the
				// property's default otherwise.
				if (parClassName != null) {
					prop.setParentClassName(parClassName);
				}

				bad.addProperty(prop);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wrapping ClassNotFoundException in the unchecked NoClassDefFoundError lets the static
	 * initialiser and the inline caching expressions call this without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
