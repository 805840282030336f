/*
 * Joins five registration interfaces and directory event notification in one type, adding
 * AgentConfiguration lookup with no argument or by name.
 */
package kaos.core.csi.registration;

import kaos.core.service.directory.DirectoryEventNotifier;

public interface Registration 
    extends DirectoryRegistration, DomainHierarchyConfiguration, 
            DomainRegistration, GroupRegistration, SpatialRegistration,
            DirectoryEventNotifier{

    public AgentConfiguration getAgentConfiguration();
    public AgentConfiguration getAgentConfiguration(String name);

}
