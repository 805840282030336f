/*
 * Declares the single contract a directory service offers. It joins the policy, domain, ontology,
 * authentication, template, guard-synchronization and event-notifier interfaces, and adds two
 * snapshot operations. An implementation must therefore supply every inherited method as well as
 * the two declared here.
 */
package kaos.core.service.directory;

import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.csi.policy.PolicyAdvice;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.service.directory.authentication.AuthenticationInterface;
import kaos.domain.management.DomainDirectoryService;
import kaos.kpat.policyTemplates.DefinedPolicyTemplateInterface;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.management.PolicyAnalyzes;
import kaos.policy.management.PolicyModification;
import kaos.policy.management.PolicySetDirectory;

/** Defines the interface for the KAoS Directory Service. */
public interface DirectoryService extends PolicyManagement,
                                          PolicySetDirectory,
                                          PolicyAnalyzes,
                                          PolicyChecking,
                                          PolicyModification, 
	                                      DirectoryEventNotifier,
                                          DomainDirectoryService,
                                          PolicyAdvice,
                                          OntologyRepositoryService,
                                          AuthenticationInterface,
                                          DefinedPolicyTemplateInterface,
                                          GuardSynchronization
{
    /**
     * Declared to throw plain Exception, so callers must catch failures generically rather than by
     * a specific directory type.
     */
    public boolean isSnapshotLoaded() throws Exception;
	
    /**
     * Takes a name plus the list of action instance descriptions that make up the snapshot; both
     * are passed through to the implementation as given.
     */
    public void saveSnapshot(String snapshotName, List <ActionInstanceDescription> snapshotDescription) throws Exception;
}
