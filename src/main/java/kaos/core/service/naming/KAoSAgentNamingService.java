/*
 * Mints agent names from a fresh VMID validated against a KAoS URN prefix, and keeps no service
 * properties.
 */
package kaos.core.service.naming;

import java.io.Serializable;
import java.rmi.dgc.VMID;

import javax.agent.AgentName;
import javax.agent.service.ServiceProperties;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.naming.NamingException;
import javax.agent.service.naming.NamingFailure;

import kaos.core.util.NamespaceValidator;

import ri.acr.AcrAgentName;

public class KAoSAgentNamingService implements
		AgentNamingService, Serializable {

	private static final long serialVersionUID = -5038891335851480869L;

	public AgentName createAgentName() throws NamingException, NamingFailure {
		// Each VMID is meant to be unique across Java VMs, so repeated calls give distinct names.
		VMID vmid = new VMID();
		return new AcrAgentName(NamespaceValidator.validateURI(vmid.toString(), "urn:KAoS#"));
	}
	
	/**
	 * No properties are held: the getter returns null and the setter discards its argument.
	 */
	public ServiceProperties getServiceProperties() {
		return null;
	}

	public void setServiceProperties(ServiceProperties params) {
	}

}
