/*
 * Holds an agent's identifier, its domain names, its ontological type names and a map of
 * ontological operations, either passed in directly or read from ServiceProperties. The getters
 * return the stored collections themselves, so changes a caller makes to them are seen by this
 * object.
 */
package kaos.core.csi.registration;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.ServiceProperties;

import ri.service.boot.BootProperties;

public class AgentConfiguration {

    private String __agentId;
    private List __domains;
    private List __ontTypes;
    private Map __ontOps;

    public AgentConfiguration(String id, List domains, List ontTypes, Map ontOps){
        this.__agentId = id;
        this.__domains = domains;
        this.__ontTypes = ontTypes;
        this.__ontOps = ontOps;
    }

    /**
     * Domains and ontological types are the key sets of their BootProperties entries, copied into
     * Vectors; the operations entry may be absent, in which case the map stays empty.
     */
    public AgentConfiguration(ServiceProperties props){
        this.__agentId = (String)props.get("javax.agent.service.id");

        BootProperties bProps = (BootProperties)props.get("javax.agent.service.domains");
        this.__domains = new Vector(bProps.keySet());

        bProps = ((BootProperties)props.get("javax.agent.service.ontological-types"));
        this.__ontTypes = new Vector(bProps.keySet());

        bProps = ((BootProperties)props.get("javax.agent.service.OntologicalOperations"));
        this.__ontOps = new Hashtable();
        if(bProps != null){
            Iterator iter = (Iterator)bProps.keySet().iterator();
            while(iter.hasNext()){
                String name = (String)iter.next();
                this.__ontOps.put(name, bProps.get(name));
            }
        }
    }

    public String getAgentId(){
        return this.__agentId;
    }

    public List getDomains(){
        return this.__domains;
    }

    public List getOntologicalTypes(){
        return this.__ontTypes;
    }

    public Map getOntologicalOperations(){
        return this.__ontOps;
    }
}
