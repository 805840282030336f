/*
 * Declares a node in a tree of domains. Parent and child links can be refused with
 * HasParentException or NotRegisteredException. Actor membership goes through registerAgent and
 * degisterAgent, which can fail with DomainFailure or a registration exception. Name, modality and
 * priority are plain string properties, each with its own setter and getter.
 */
package kaos.domain;

import java.util.List;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.KAoSActor;
import kaos.core.service.directory.HasParentException;
import kaos.domain.management.DomainFailure;

/**
 * A KAoS domain: a named group of actors with a parent domain, child domains, a modality and a
 * priority.
 */
public interface KAoSDomain {

	public List getChildren ();

	public void addChild (KAoSDomain childDomain) throws HasParentException;

	public void removeChild (KAoSDomain childDomain) throws NotRegisteredException;

	public void setName (String name);

	public String getName ();

	public void setParent (KAoSDomain parent) throws HasParentException;

	public KAoSDomain getParent ();

	public void removeParent (KAoSDomain parent) throws NotRegisteredException;

	public String getModality ();

	public void setModality (String modality);

	public String getPriority ();

	public void setPriority (String priority);

	public void registerAgent (KAoSActor agent) throws DomainFailure, AlreadyRegisteredException;

	public void degisterAgent (KAoSActor agent) throws DomainFailure, NotRegisteredException;
}
