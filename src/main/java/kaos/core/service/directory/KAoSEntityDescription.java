/*
 * Declares the description an entity carries in the directory, extending AgentDescription with
 * accessors for a concept mapping name, domain names, execution environment, host name and
 * address, entity and ontological types, and policy-subject and running flags. String constants
 * give matching names in the kaos.core.service.directory namespace, including full-search and
 * search-parameter names. Execution environment and host values have remove methods that return a
 * String. The directory proxy keys remembered registrations by getEntityNameAsString and builds
 * the coordinator's description with setEntityNameAsString and addLocator.
 */
package kaos.core.service.directory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.agent.service.directory.AgentDescription;

import kaos.core.csi.registration.Property;

/**
 * CIS entity types
 *
 */
public interface KAoSEntityDescription extends AgentDescription {
    public static final String CONCEPT_MAPPING_NAME =
        "kaos.core.service.directory.concept-mapping-name";
    public static final String ENTITY_DOMAIN_NAMES =
        "kaos.core.service.directory.domain-names";
    public static final String ENTITY_TYPE =
        "kaos.core.service.directory.entity-type";
    public static final String ENTITY_ONTOLOGICAL_TYPES =
            "kaos.core.service.directory.entity-ontological-types";
    public static final String ENTITY_ONTOLOGICAL_TYPE_NAMES =
            "kaos.core.service.directory.entity-ontological-type.names";
    public static final String ENTITY_DAML_S_TYPES=
        "kaos.core.service.directory.entity-DAML-S-types";
    public static final String EXECUTION_ENVIRONMENT =
        "kaos.core.service.directory.execution-env";
    public static final String ENTITY_HOST_NAME =
        "kaos.core.service.directory.host-name";
    public static final String ENTITY_HOST_ADDRESS =
        "kaos.core.service.directory.host-address";
    public static final String IS_ENTITY_POLICY_SUBJECT =
        "kaos.core.service.directory.is-policy-subject";
    public static final String IS_ENTITY_RUNNING =
        "kaos.core.service.directory.is-entity-running";
    public static final String FULL_SEARCH =
        "kaos.core.service.directory.full-search";
    public static final String SEARCH_PARAMS =
        "kaos.core.service.directory.search-params";


    public String getConceptMappingName();
    public void setConceptMappingName(String name);
    
    public List<String> getDomainNames();
    public void setDomainNames(List<String> domainNames);
    public void addDomainName(String domainName);
    public boolean removeDomainName(String domainName);
    
    public void setExecutionEnv(String env);
    public String getExecutionEnv();
    public String removeExecutionEnv();

    public void setHostAddress(String address);
    public String getHostAddress();
    public String removeHostAddress();

    public void setHostName(String name);
    public String getHostName();
    public String removeHostName();

    /**
     * Plain-string entity name; the proxy uses it as the key for registrations it remembers for
     * shutdown deregistration.
     */
    public String getEntityNameAsString();
    public void setEntityNameAsString(String name);

    public void setEntityType(String type);
    public String getEntityType();
    public void setEntityOntologicalType(String type);
    public String getEntityOntologicalType();

    /**
     * Ontological types are held as a map from key to type name, with a set of names exposed
     * separately and removal done by type name.
     */
    public void addOntologicalTypeToEntity(String key, String type);
    public boolean removeOntologicalTypeFromEntity(String typename);
    public void setEntityOntologicalTypes(Map<String, String> typenames);
    public Map<String, String> getEntityOntologicalTypes();
    public Set<String> getEntityOntologicalTypeNames();
    
    public boolean isEntityPolicySubject();
    public void setIsEntityPolicySubject(boolean ipg);

    public boolean isEntityRunning();
    public void setIsEntityRunning(boolean ir);

    /**
     * Failure surfaces as ModificationException, which can carry the list of modifications that
     * failed.
     */
    public void modifyProperties(List<Property> props)
        throws ModificationException;

    /**
     * Clears the description's locators; the proxy reads only the first locator of announced
     * directory descriptions.
     */
    public void clearLocators();

    public void addDirProxy(DirectoryService dirProxy);
}
