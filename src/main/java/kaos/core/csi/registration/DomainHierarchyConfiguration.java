/*
 * Declares how parent and child links between domains are set, added and removed, each taking the
 * parent and child as DomainDescription objects. Linking can fail with HasParentException,
 * unlinking with NotRegisteredException, and either with DirectoryFailure.
 */
package kaos.core.csi.registration;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.HasParentException;

public interface DomainHierarchyConfiguration{
    public void setParentForDomain(DomainDescription parent,
                                   DomainDescription child)
        throws DirectoryFailure, HasParentException;
    public void addChildToDomain(DomainDescription parent,
                                 DomainDescription child)
        throws DirectoryFailure, HasParentException;
    public void removeChildFromDomain(DomainDescription parent,
                                      DomainDescription child)
        throws DirectoryFailure, NotRegisteredException;
}
