package kaos.ontology.repository;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;

import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;

/**
 * This class takes care of tasks related to group management. For now it only
 * performs the group registration for domains that were recently loaded.
 */
public class GroupOntologySupport {

	private static OntologyRepositoryService myContext;
	private static KAoSDirectoryService myKAoSDirectoryService;

	private static Logger _logger = Logger.getLogger(GroupOntologySupport.class);

	/**
	 * Sets the reasoning context for this class
	 */
	public static void setReasoningContext(OntologyRepositoryService context) {
		myContext = context;

	}

	public static void setNotificationRef(KAoSDirectoryService d){
		myKAoSDirectoryService = d;
	}
	/**
	 * Registers all the groups (KAoS Domains) of the recently loaded
	 * ontologies, together with the names of their parent and children
	 * 
	 * @param namespaces
	 *            - the namespaces of the recently loaded ontologies
	 */
	public static void registerGroupsFromLoadedOntology(Set namespaces)
			throws OntologyService.ReasoningException {

		// Any failure stops the loop and is thrown to the caller, so domains after the failing one
		// are not registered.
		long t1 = System.currentTimeMillis();
		try {

			Vector domains = getNewGroupsInOntology(namespaces);
			Iterator iter = domains.iterator();

			while (iter.hasNext()) {

				long t2 = System.currentTimeMillis();

				DomainDescription domainDescr = (DomainDescription) iter.next();
				if (_logger.isEnabledFor(5)) {
					printDebugString(
							".registerGroupsFromLoadedOntology: registering domain "
									+ domainDescr.getDomainName(), 5);
					printDebugString(
							".registerGroupsFromLoadedOntology: registering domain descr - "
									+ domainDescr, 5);
				}

				// Parents come first in the list, so each domain is registered after its parent
				// whenever the ordering step placed them that way.
				myKAoSDirectoryService.sendStatusUpdate("loadOntology", "Registering domain: " + domainDescr.getDomainName());
				
				try {

					// An already registered domain is only logged, and its membership class is
					// still added below.
					myKAoSDirectoryService.register(domainDescr);

				} catch (AlreadyRegisteredException registered) {
					printDebugString(
							".registerGroupsFromLoadedOntology: this domain was already registered - "
									+ domainDescr.getDomainName(), 3);
				}

				if (_logger.isEnabledFor(5)) {
					printDebugString(
							".registerGroupsFromLoadedOntology: duration of the domain registration - "
									+ (System.currentTimeMillis() - t2) + "ms\n",
							5);
				}
				
				myKAoSDirectoryService.sendStatusUpdate("loadOntology", "Duration of the domain registration: " + (System.currentTimeMillis() - t2) + "ms\n");
				
				addGroupMembershipClasses(domainDescr.getDomainName());

			}

		} catch (Exception e) {
			printDebugString(
					".registerGroupsFromLoadedOntology: exception " + e,
					2);
			e.printStackTrace();
			throw new OntologyService.ReasoningException(e.toString());
		}

		if (_logger.isEnabledFor(5)) {
			printDebugString(
					".registerGroupsFromLoadedOntology: duration of the method call - "
							+ (System.currentTimeMillis() - t1) + "ms\n",
					5);
		}
	}

	/**
	 * Adds a membership class for the group that was registered in KAoS; this
	 * class is a subclass of Actor and has as required value of the
	 * membership property the instance that represents the group
	 */

	public static void addGroupMembershipClasses(String groupName)
			throws OntologyService.ReasoningException {

		long t1 = System.currentTimeMillis();
		try {

			String _groupName = groupName;
			// Keeps only the part after '#' as the class suffix, e.g. "ns#Lab" gives
			// "urn:KAoSGroup#MembersOfDomainLab"; the full group name is still used as the
			// required value.
			if (_groupName.indexOf('#') != -1) {
				_groupName = _groupName.substring(_groupName.indexOf('#') + 1);
			}

			String className = "urn:KAoSGroup#MembersOfDomain" + _groupName;
			KAoSOntClassBuilder builder = new KAoSOntClassBuilderImpl(className);
			builder.addSuperlass(ActorConcepts.Actor());
			builder.addRequiredValueOnProperty(GroupConcepts.isMemberOf(),
					groupName);

			myContext.addConstructedOntologyStructure(builder.getOntModel());
			
			//send notification to all internal clients that the ontology has been updated
			myKAoSDirectoryService.notify ("OntologyUpdate", 
					   new Hashtable(),
					   builder.getOntModel()
					  );

			if (_logger.isEnabledFor(5)) {
				printDebugString(
						".addGroupMembershipClasses: created actor class for members of the group - "
								+ className, 5);
			}

		} catch (Exception e) {
			printDebugString(
					".addGroupMembershipClasses: error creating actor class for members of this group - " + e, 2);
			e.printStackTrace();
			
		}

		if (_logger.isEnabledFor(5)) {
			printDebugString(
					".addGroupMembershipClasses: duration of the group membership class assertion  - "
							+ (System.currentTimeMillis() - t1) + "ms\n",
					5);
		}
	}

	/**
	 * Returns a Vector of DomainDescription objects of the KAoS Domains (Group
	 * instances) whose namespace is among the given ones, ordered so that
	 * parents come before their children
	 * 
	 * @param namespaces - the namespaces of the recently loaded ontologies
	 */
	private static Vector getNewGroupsInOntology(Set namespaces)
			throws OntologyService.ReasoningException {
		if (_logger.isEnabledFor(5)) {
			printDebugString(
					".getNewGroupsInOntology: called for namespaces "
							+ namespaces, 5);
		}

		long t1 = System.currentTimeMillis();

		// final vector to be returned that contains DomainDescription objects
		// for groups that were recently loaded
		Vector orderedDomains = new Vector();

		try {

			// get all known domains
			Set knownDomains = myContext.getInstancesOf(GroupConcepts.Group());

			// a set to hold (temporarily) DomainDescription objects to be
			// passed to the register() method of the KAoSDirectoryService
			Set currentDomains = new HashSet();

			if (_logger.isEnabledFor(5)) {
				printDebugString(
						".getNewGroupsInOntology: all known domains  "
								+ knownDomains, 5);

			}

			Iterator iter = knownDomains.iterator();
			while (iter.hasNext()) {

				String currDomain = (String) iter.next();
				// A domain name without '#' gets an empty namespace and is kept only if the set
				// contains "".
				String currDomainNamespace = "";
				if (currDomain.indexOf('#') != -1) {
					currDomainNamespace = currDomain.substring(0, currDomain
							.indexOf('#'));
				}

				if (namespaces.contains(currDomainNamespace)) {

					// create a new DomainDescription object and set the domain name
					// for the current domain
					DefaultDomainDescription domainDescr = new DefaultDomainDescription();
					domainDescr.setDomainName(currDomain);

					if (_logger.isEnabledFor(5)) {
						printDebugString(
								".getNewGroupsInOntology: current domain recently loaded "
										+ currDomain, 5);
					}

					// find the parent and set it for the current domain
					Iterator parents = myContext
							.getResourcesWithValueForProperty(
									GroupConcepts.hasSubGroup(), currDomain)
							.iterator();
					// Only the first parent found is used; any further ones are ignored.
					if (parents.hasNext()) {
						String parent = (String) parents.next();
						domainDescr.setParentName(parent);

						if (_logger.isEnabledFor(5)) {
							printDebugString(
									".getNewGroupsInOntology: domain parent "
											+ parent, 5);
						}
					}

					// find the children for the current domain
					Iterator children = myContext
							.getResourcesWithValueForProperty(
									GroupConcepts.isSubGroupOf(), currDomain)
							.iterator();
					while (children.hasNext()) {
						String child = (String) children.next();
						domainDescr.addChildName(child);

						if (_logger.isEnabledFor(5)) {
							printDebugString(
									".getNewGroupsInOntology: domain child "
											+ child, 5);
						}
					}

					// add the current domain (with the parent and children
					// added as necessary) to the set
					currentDomains.add(domainDescr);
				}
			}

			if (_logger.isEnabledFor(5)) {
				printDebugString(".getNewGroupsInOntology: new domains "
						+ currentDomains, 5);
			}

			// next, we order the vector based on hierarchical relationships in
			// the domains
			// so that at registration time, the parents will be registered
			// before the children
			Iterator iter2 = currentDomains.iterator();
			while (iter2.hasNext()) {

				DomainDescription current = (DomainDescription) iter2.next();

				// name of the current domain
				String domainName = current.getDomainName();

				// flag to check whether the current domain has been inserted
				// in an ordered position in the final vector
				boolean inserted = false;

				if (_logger.isEnabledFor(5)) {
					printDebugString(
							".getNewGroupsInOntology: sorting  " + current,
							5);
				}

				ListIterator iterOrdered = orderedDomains.listIterator();
				while (iterOrdered.hasNext()) {

					DomainDescription currentInOrder = (DomainDescription) iterOrdered
							.next();
					String currentInOrderParentName = currentInOrder
							.getParentName();

					// if the current domain is the parent of the current in
					// order, we insert the current before it
					if ((currentInOrderParentName != null)
							&& (currentInOrderParentName.equals(domainName))) {

						// Replaces the child with the parent and then adds the child straight
						// after it. The loop keeps going, so a parent with several listed children
						// is inserted once for each of them.
						iterOrdered.set(current);
						iterOrdered.add(currentInOrder);
						inserted = true;

					}
				}

				// if the current domain cannot be inserted in an ordered
				// position, just add it at the end
				if (!inserted) {
					orderedDomains.add(current);
				}
			}

		} catch (Exception e) {
			printDebugString(".getNewGroupsInOntology: exception " + e,
					2);
			e.printStackTrace();
			
		}

		if (_logger.isEnabledFor(5)) {
			printDebugString(
					".getNewGroupsInOntology: duration of the method call - "
							+ (System.currentTimeMillis() - t1) + "ms\n",
					5);
		}

		return orderedDomains;
	}

	/**
	 * Printing string to logger.
	 * 
	 * @param str -
	 *            The string to print.
	 * @param priority -
	 *            Priority of print.
	 */
	private static void printDebugString(String str, int priority) {
		_logger.logMessage("**** GroupOntologySupport"
				+ "\n                " + str, priority);
	}
}
