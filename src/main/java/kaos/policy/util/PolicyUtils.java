package kaos.policy.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.management.FullPolicyUpdate;
import kaos.policy.management.IncrementalPolicyUpdate;
import kaos.policy.management.PartialPolicyUpdate;
import kaos.policy.management.PolicyUpdate;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.repository.XMLSchemaContainer;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * Static helpers that work out which ontologies, constructed ontology structures and XML schemas a
 * set of policies refers to, by scanning the policies' serialized text.
 */
public class PolicyUtils
{
    private static Logger _logger = Logger.getLogger(PolicyUtils.class);

    /**
     * Adds ontology structures to the PolicyUpdate object sent to the subject.
     * Grabs the ontology structures for the specified policy update as well as
     * any schemas that are required by that policy.
     *
     * @param policyUpdate
     *                The policy update
     * @param ontRepos
     *                The ontology repository
     * @param xmlRepos
     *                The XML schema repository
     * @throws DirectoryFailure
     */
    public static void addOntologyStructuresToPolicyUpdate(
            PolicyUpdate policyUpdate, OntologyRepositoryService ontRepos,
            XMLRepository xmlRepos)
            throws DirectoryFailure
    {
        // figure out what policies we will be sending to subject
        ArrayList<PolicyMsg> policiesToSubject = new ArrayList<PolicyMsg>();
        // Only these three update kinds carry policies; any other PolicyUpdate leaves the list
        // empty, and nothing is attached to it.
        if (policyUpdate instanceof FullPolicyUpdate)
        {
            FullPolicyUpdate fullPolicyUpdate = (FullPolicyUpdate) policyUpdate;
            policiesToSubject.addAll(fullPolicyUpdate._currentPolicies);
        }
        else if (policyUpdate instanceof PartialPolicyUpdate)
        {
            PartialPolicyUpdate partialPolicyUpdate = (PartialPolicyUpdate) policyUpdate;
            policiesToSubject.addAll(partialPolicyUpdate._matchingPolicies);
        }
        else if (policyUpdate instanceof IncrementalPolicyUpdate)
        {
            IncrementalPolicyUpdate incrPolicyUpdate = (IncrementalPolicyUpdate) policyUpdate;
            policiesToSubject.addAll(incrPolicyUpdate._addedPolicies);
            policiesToSubject.addAll(incrPolicyUpdate._changedPolicies);
        }

        // the ontologies loaded in the repository; each one found to be used
        // is moved from this set to the set of used ontologies
        Set ontologiesOnSubject = ontRepos.getListOfLoadedOntologies();

        Map<String,SerializableOntModelImpl> constructedDatatypes = new HashMap<String,SerializableOntModelImpl>();
        Set<String> usedOntologies = new HashSet<String>();

        // now grab the schemas used by those policies
        Map<String, XMLSchemaContainer> schemasUsed = new HashMap<String, XMLSchemaContainer>();

        Iterator policyIterator = policiesToSubject.iterator();
        while(policyIterator.hasNext())
        {
            PolicyMsg msg = (PolicyMsg) policyIterator.next();
            String policy = msg.getOntologyPolicy().toString();
            PolicyUtils.getOntologyStructuresForPolicyStr(policy, constructedDatatypes,
                    ontRepos);

            // do the same for schemas used
            Set schemas = PolicyUtils.getSchemasForPolicyStr(policy);
            Iterator schemaIter = schemas.iterator();
            while(schemaIter.hasNext())
            {
                String currentSchemaName = (String) schemaIter.next();
                try
                {
                    // Walks the base-type chain: each schema's base type is added in turn until a
                    // name is already present or the base is not a KAoS schema. The containsKey
                    // check also ends cycles and skips chains that were already collected.
                    while (!schemasUsed.containsKey(currentSchemaName))
                    {
                        XMLSchemaBuilderImpl currentSchemaBuilder = new XMLSchemaBuilderImpl(
                                xmlRepos.getSchema(currentSchemaName));
                        schemasUsed.put(currentSchemaName, new XMLSchemaContainer(
                                currentSchemaBuilder.getCurrentDataTypeName(),
                                currentSchemaBuilder.convertToSchema()));
                        currentSchemaName = currentSchemaBuilder.getBaseDataTypeName();
                        // follow the base type chain only while it is itself a KAoS schema
                        if (!currentSchemaName.startsWith("urn:KAoSXMLSchema"))
                        {
                            break;
                        }
                    }
                }
                catch (Exception xcp) // in case there is a problem getting a schema
                {
                    _logger.logMessage("Problem getting schema " + currentSchemaName
                                    + " for policy " + msg.getId(), xcp, 2);
                }
            }

            // collect the loaded ontologies referenced by this policy
            Iterator ontIter = ontologiesOnSubject.iterator();
            while (ontIter.hasNext())
            {
                String currOnt = (String) ontIter.next();
                // A plain substring test, so an ontology name that is a prefix of a longer name
                // also counts as used.
                if (policy.indexOf(currOnt) >= 0)
                {
                    usedOntologies.add(currOnt);
                    ontIter.remove();
                }
            }
        }

        // also collect the loaded ontologies referenced by the constructed
        // ontology structures
        Iterator<SerializableOntModelImpl> constructedDatatypesIter = constructedDatatypes
                .values().iterator();
        while (constructedDatatypesIter.hasNext())
        {
            String currentConstructedDatatype = constructedDatatypesIter.next()
                    .getAsOWL();
            Iterator ontIter = ontologiesOnSubject.iterator();
            while (ontIter.hasNext())
            {
                String currOnt = (String) ontIter.next();
                if (currentConstructedDatatype.indexOf(currOnt) >= 0)
                {
                    usedOntologies.add(currOnt);
                    ontIter.remove();
                }
            }
        }

        // Setters are called only when something was found, so an empty result leaves the update's
        // existing value untouched.
        if (!constructedDatatypes.isEmpty())
            policyUpdate.setConstructedOntologyStructures(new HashSet<>(
                    constructedDatatypes.values()));
        if (!usedOntologies.isEmpty())
            policyUpdate.setOntologies(usedOntologies);
        if (!schemasUsed.isEmpty())
        {
            policyUpdate
                    .setSchemas(new HashSet<>(schemasUsed.values()));
        }
    }

    /**
     * Given a policy, extract all the constructed ontologies that are included in
     * the policy description.
     *
     * @param policy
     *                The policy
     * @param ontRepos
     *                The ontology repository
     * @return The constructed ontology structures, keyed by name
     */
    public static Map<String,SerializableOntModelImpl> getOntologyStructuresForPolicy(PolicyMsg policy,
            OntologyRepositoryService ontRepos)
    {
        Map<String, SerializableOntModelImpl> constructedDatatypes = new HashMap<String, SerializableOntModelImpl>();
        PolicyUtils.getOntologyStructuresForPolicyStr(policy.getOntologyPolicy().toString(),
                constructedDatatypes, ontRepos);
        return constructedDatatypes;
    }

    /**
     * Given a serialized policy, extract all the constructed ontologies that are
     * included in the policy description, following references recursively.
     *
     * @param policy
     *                The serialized policy
     * @param constructedDatatypes
     *                Map receiving the constructed ontology structures, keyed by name
     * @param ontRepos
     *                The ontology repository
     */
    private static void getOntologyStructuresForPolicyStr(String policy,
            Map<String, SerializableOntModelImpl> constructedDatatypes, OntologyRepositoryService ontRepos)
    {
        int index = -1;
        // A name runs from its prefix to the next double quote. index moves to that quote so the
        // next search starts after the name.
        while ((index = policy.indexOf("urn:KAoSGeneratedClass#", index + 1)) >= 0)
        {
            int endindex = policy.indexOf("\"", index);
            if (endindex >= 0)
            {
                String constructedDatatypeName = policy.substring(index, endindex);
                index = endindex;
                if (!constructedDatatypes.containsKey(constructedDatatypeName))
                {
                    // A failed lookup is logged and skipped without being put in the map, so the
                    // same name may be tried again if it appears later.
                    try
                    {
                        SerializableOntModelImpl om = ontRepos
                                .getConstructedOntologyStructure(constructedDatatypeName);
                        constructedDatatypes.put(constructedDatatypeName, om);
                        PolicyUtils.getOntologyStructuresForPolicyStr(om.getAsOWL(),
                                constructedDatatypes, ontRepos);
                    }
                    catch (Exception xcp)
                    {
                        _logger.logMessage("problem getting constructed ontology "
                                + constructedDatatypeName, xcp, 3);
                    }
                }
            }
            else
            {
                // Without a closing quote no later match could end either, so scanning stops here.
                System.err
                        .println("getOntologyStructuresForPolicy: could not find end quote for "
                                + policy.substring(index));
                break;
            }
        }

        // also check for anonymous classes
        index = -1;
        while ((index = policy.indexOf("urn:KAoSanonymous#", index + 1)) >= 0)
        {
            int endindex = policy.indexOf("\"", index);
            if (endindex >= 0)
            {
                String constructedDatatypeName = policy.substring(index, endindex);
                index = endindex;
                if (!constructedDatatypes.containsKey(constructedDatatypeName))
                {
                    try
                    {
                        SerializableOntModelImpl om = ontRepos
                                .getConstructedOntologyStructure(constructedDatatypeName);
                        constructedDatatypes.put(constructedDatatypeName, om);
                        PolicyUtils.getOntologyStructuresForPolicyStr(om.getAsOWL(),
                                constructedDatatypes, ontRepos);
                    }
                    catch (Exception xcp)
                    {
                        _logger.logMessage("problem getting constructed ontology "
                                + constructedDatatypeName, xcp, 3);
                    }
                }
            }
            else
            {
                System.err
                        .println("getOntologyStructuresForPolicy: could not find end quote for "
                                + policy.substring(index));
                break;
            }
        }
    }

    /**
     * Returns the distinct schema names quoted in the policy's serialized text.
     */
    public static Set<String> getSchemasForPolicy(PolicyMsg policy)
    {
        return PolicyUtils.getSchemasForPolicyStr(policy.getOntologyPolicy().toString());
    }

    /**
     * Given a serialized policy, return all XML schemas used in the policy.
     *
     * @param policy
     *                The serialized policy
     * @return The names of the schemas used
     */
    private static Set<String> getSchemasForPolicyStr(String policy)
    {
        Set<String> schemasUsed = new HashSet<String>();
        int index = -1;
        // Each match runs up to the next double quote, so a text such as urn:KAoSXMLSchema#A"
        // gives the name urn:KAoSXMLSchema#A. Because the result is a set, repeats are dropped.
        while ((index = policy.indexOf("urn:KAoSXMLSchema", index + 1)) >= 0)
        {
            int endindex = policy.indexOf("\"", index);
            if (endindex >= 0)
            {
                String curSchemaName = policy.substring(index, endindex);
                schemasUsed.add(curSchemaName);
                index = endindex;
            }
            else
            {
                System.err.println("getSchemasForPolicy: could not find end quote for "
                        + policy.substring(index));
                break;
            }
        }
        return schemasUsed;
    }
}
