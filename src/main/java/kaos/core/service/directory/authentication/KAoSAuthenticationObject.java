/*
 * Holds one user's login record (name, password, privilege, priority, tab and template access,
 * authority proxies) and converts it to and from a model holding a single KAoSUser individual.
 * getUserOntModel writes each value as a datatype property of that individual, and the
 * model-reading constructor reads those same properties back, so a record can round-trip through
 * the repository. The user URN prefix is added on the way out when needed and stripped on the way
 * in. Callers read and write the public fields directly.
 */
package kaos.core.service.directory.authentication;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModelSpec;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Vector;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.KAoSSystemConcepts;

/**
 * Object for representing authentication
 * information: username, password, privilege,
 * accessible tabs and templates, etc.
 *
 */
public class KAoSAuthenticationObject implements Serializable {
	
	private static final long serialVersionUID = -2821896115520092856L;
	
	/**
	 * Links a user instance to the user or role instance it acts for; only the user instance id is
	 * required, and either proxy target may be null.
	 */
	public class UserAuthorityProxy implements Serializable {

		private static final long serialVersionUID = 5782609234256278017L;

		// Attributes.

		protected String _userInstanceId;
		protected String _proxyForUserInstanceId;
		protected String _proxyForRoleInstanceId;


		// Constructors.

		public UserAuthorityProxy(String userInstanceId, String proxyForUserInstanceId, String proxyForRoleInstanceId) {

			// A null user id is rejected here and in the setter, so getUserInstanceId never
			// returns null.
			if (userInstanceId == null) throw new InvalidParameterException();
			_userInstanceId = userInstanceId;
			_proxyForUserInstanceId = proxyForUserInstanceId;
			_proxyForRoleInstanceId = proxyForRoleInstanceId;
		}


		// Accessors.

		public String getUserInstanceId() {return _userInstanceId; }

		public void setUserInstanceId(String userInstanceId) {

			if (userInstanceId == null) throw new InvalidParameterException();
			_userInstanceId = userInstanceId;
		}


		public String getProxyForUserInstanceId() {return _proxyForUserInstanceId; }

		public void setProxyForUserInstanceId(String proxyForUserInstanceId) {
			_proxyForUserInstanceId = proxyForUserInstanceId;
		}


		public String getProxyForRoleInstanceId() {return _proxyForRoleInstanceId; }

		public void setProxyForRoleInstanceId(String proxyForRoleInstanceId) {
			_proxyForRoleInstanceId = proxyForRoleInstanceId;
		}
	}

	
	@Deprecated
	public int _priority;
	
	public String _username;
	public String _password;
	public Collection<String> _tabsList;
	public Collection<String> _templateList;
	public String _privilege;
	
	public Collection<String> _userRoles; 
	public Collection<UserAuthorityProxy> _userAuthorityProxies;

	private static Logger _logger = Logger.getLogger(KAoSAuthenticationObject.class);
	
	
	/**
	 * The collections are stored by reference, so later changes by the caller show through;
	 * priority stays 0, which getUserOntModel still writes out.
	 */
	public KAoSAuthenticationObject(String username, String password, Collection<String> tabsList, String privilege, Collection<String> templateList, Collection<UserAuthorityProxy> userAuthorityProxies) {
		
		_username = username;
		_password = password;
		_tabsList = tabsList;
		_privilege = privilege; 
		_templateList = templateList;
		_userAuthorityProxies = userAuthorityProxies;
	}
	
	@Deprecated
	public KAoSAuthenticationObject(String username, String password, Collection<String> tabsList, int priority, String privilege, Collection<String> templateList) {
		_username = username;
		_password = password;
		_tabsList = tabsList;
		_priority = priority;
		_privilege = privilege; 
		_templateList = templateList;		
	}
	
	/*
	 * Extracts the userPriority, password, privilege and lists of tabs and templates from a SerializableOntModelImpl
	 */
	@SuppressWarnings("deprecation")
	public KAoSAuthenticationObject(SerializableOntModelImpl iface) {		
		OntInstanceDescription description;
		try {
			description = new OntInstanceDescriptionImpl(iface, false);
		} catch (URISyntaxException e) {
			description = null;
			e.printStackTrace();
		}
		// When the description cannot be built, the constructor returns early and every field
		// stays null or 0, including _username.
		if (description == null)
			return;
		
		this._username = description.getName();
		// Strips the prefix that getUserOntModel may add, e.g. "urn:KAoSUser#user-alice" becomes
		// "alice"; names stored without the prefix are kept whole.
		if (this._username.startsWith("urn:KAoSUser#user-"))
			this._username = this._username.replaceAll("urn:KAoSUser#user-","");
			
		// The lists start empty rather than null, so a user with no tab or template properties
		// still gets usable collections.
		this._tabsList = new Vector<String>();
		this._templateList = new Vector<String>();
		
		for (OntPropertyDescription property: description.getProperties()) {
			String name = property.getName();
			if (name.equals(KAoSSystemConcepts.hasUserPriority())) {
				// Single-valued properties take only their first value; a non-numeric priority
				// throws NumberFormatException out of the constructor.
				this._priority = new Integer(property.getFirstValue());
			}
			else if (name.equals(KAoSSystemConcepts.hasPassword())) {
				this._password = property.getFirstValue();
			}
			else if (name.equals(KAoSSystemConcepts.hasPrivilege())) {
				this._privilege = property.getFirstValue();
			}
			else if (name.equals(KAoSSystemConcepts.hasAccessToKPATTab())) {
				// Multi-valued properties append every value; property names matching none of the
				// branches are skipped.
				for (String value: property.getValues())
					this._tabsList.add(value);
			}
			else if (name.equals(KAoSSystemConcepts.hasAccessToKPATTemplate())) {
				for (String value: property.getValues())
					this._templateList.add(value);
			}
		}		
	}
	
	/*
	 * Creates an Ontology Model which can then be added to the policy repository
	 */
	public SerializableOntModelImpl getUserOntModel() {
		// Import processing is switched off so building this model loads no other ontologies; the
		// spec has no model maker or reasoner factory.
		OntDocumentManager ontDocManager = new OntDocumentManager();
		ontDocManager.setProcessImports(false);
		OntModelSpec ontModelSpec = new OntModelSpec(
			null,
		    ontDocManager,
		    null,
		    OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		
		SerializableOntModelImpl ontModel = new SerializableOntModelImpl(ontModelSpec, null);
		// Example: if validating "alice" returns a different string, the individual is named
		// "urn:KAoSUser#user-alice", and the reading constructor strips that prefix again.
		String instanceName = _username;
		// Names that are not already valid URIs get the user URN prefix
		if (!instanceName.equals(NamespaceValidator.validateURI(instanceName)))
			instanceName = "urn:KAoSUser#user-"+instanceName;
		OntClass cls = ontModel.createClass(KAoSSystemConcepts.KAoSUser());
		
		Individual individual = ontModel.createIndividual(instanceName, cls);
		DatatypeProperty p1 = ontModel.createDatatypeProperty(KAoSSystemConcepts.hasUserPriority());
		// Priority is always written, even the default 0; the other values are added only when
		// non-null, and each tab or template becomes a separate value of the same property.
		individual.addProperty(p1, Integer.toString(_priority));
		
		DatatypeProperty p2 = ontModel.createDatatypeProperty(KAoSSystemConcepts.hasPassword());
		if (_password !=null) 
			individual.addProperty(p2, _password);
		
		DatatypeProperty p3 = ontModel.createDatatypeProperty(KAoSSystemConcepts.hasPrivilege());
		if (_privilege !=null)
			individual.addProperty(p3, _privilege);
		
		DatatypeProperty p4 = ontModel.createDatatypeProperty(KAoSSystemConcepts.hasAccessToKPATTab());
		if (_tabsList !=null) {
			for (String tab: _tabsList)
				individual.addProperty(p4, tab);
		}
		
		DatatypeProperty p5 = ontModel.createDatatypeProperty(KAoSSystemConcepts.hasAccessToKPATTemplate());
		if (_templateList !=null) {
			for (String temp: _templateList)
				individual.addProperty(p5, temp);
		}
		
		// The individual's URI doubles as the model's structure id, tying the model to this one
		// user.
		ontModel.setOntologyStructureId(instanceName);
		
		return ontModel;
	}
}
